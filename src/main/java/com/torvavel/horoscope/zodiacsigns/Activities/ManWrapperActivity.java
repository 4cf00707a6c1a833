package com.torvavel.horoscope.zodiacsigns.Activities;

import com.torvavel.horoscope.zodiacsigns.R;

/**
 * Pager page: ListScreenActivity2 in man_screen, or ManScreenActivity once a sign is chosen.
 */
public class ManWrapperActivity extends WrapperActivity {
    public ManWrapperActivity() {
        super(R.layout.activity_man_main, R.id.man_screen, ListScreenActivity2.class, ManScreenActivity.class);
    }
}
