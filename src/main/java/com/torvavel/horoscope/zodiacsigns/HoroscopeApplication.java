package com.torvavel.horoscope.zodiacsigns;

import android.app.Application;

/**
 * The application named in the manifest. isApplicationRunning counts the started BaseActivity
 * screens (BaseActivity.onStart and onStop); AlarmReceiver reads it to tell whether a screen is up.
 */
public class HoroscopeApplication extends Application {
    public static int isApplicationRunning = 0;
}
