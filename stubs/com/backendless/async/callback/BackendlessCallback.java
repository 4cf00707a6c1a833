/* Stand-in for the Backendless callback base class (not rebuilt here): the app overrides both methods. */
package com.backendless.async.callback;

public abstract class BackendlessCallback<T> implements AsyncCallback<T> {
}
