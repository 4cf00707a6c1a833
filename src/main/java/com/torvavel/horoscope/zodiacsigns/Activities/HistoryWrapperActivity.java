package com.torvavel.horoscope.zodiacsigns.Activities;

import com.torvavel.horoscope.zodiacsigns.R;

/**
 * Pager page: ListScreenActivity5 in hisotry_screen, or HistoryScreenActivity once a sign is chosen.
 */
public class HistoryWrapperActivity extends WrapperActivity {
    public HistoryWrapperActivity() {
        super(R.layout.activity_history_main, R.id.hisotry_screen, ListScreenActivity5.class, HistoryScreenActivity.class);
    }
}
