/* Stand-in for the Backendless result callback (not rebuilt here): one answer, either a response or a fault. */
package com.backendless.async.callback;

import com.backendless.exceptions.BackendlessFault;

public interface AsyncCallback<T> {
    void handleResponse(T response);

    void handleFault(BackendlessFault fault);
}
