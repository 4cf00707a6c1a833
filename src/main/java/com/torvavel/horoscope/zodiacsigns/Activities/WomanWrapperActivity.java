package com.torvavel.horoscope.zodiacsigns.Activities;

import com.torvavel.horoscope.zodiacsigns.R;

/**
 * Pager page: ListScreenActivity3 in woman_screen, or WomanScreenActivity once a sign is chosen.
 */
public class WomanWrapperActivity extends WrapperActivity {
    public WomanWrapperActivity() {
        super(R.layout.activity_woman_main, R.id.woman_screen, ListScreenActivity3.class, WomanScreenActivity.class);
    }
}
