package com.torvavel.horoscope.zodiacsigns.Activities;

import com.torvavel.horoscope.zodiacsigns.R;

/**
 * Pager page: ListScreenActivity in horoscope_screen, or HoroscopeScreenActivity once a sign is chosen.
 */
public class HomeScreenActivity extends WrapperActivity {
    public HomeScreenActivity() {
        super(R.layout.activity_horoscope_main, R.id.horoscope_screen, ListScreenActivity.class, HoroscopeScreenActivity.class);
    }
}
