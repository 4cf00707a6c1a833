/* Stand-in for the Google API client (not rebuilt here): only used as a field type, so it is empty. */
package com.google.android.gms.common.api;

public interface GoogleApiClient {
}
