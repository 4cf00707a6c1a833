/* Stand-in for the Backendless SDK entry point (not rebuilt here): no network, only the in-memory UserService. */
package com.backendless;

import android.content.Context;

public final class Backendless {
    /** The one in-memory sign-in service the app talks to. */
    public static final UserService UserService = new UserService();

    private Backendless() {
    }

    /** Accepts the app's keys and does nothing else: there is no server to connect to. */
    public static void initApp(Context context, String appId, String secretKey, String version) {
    }
}
