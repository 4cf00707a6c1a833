/* Stand-in for Facebook app-event logging (not rebuilt here): nothing is logged or sent. */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
