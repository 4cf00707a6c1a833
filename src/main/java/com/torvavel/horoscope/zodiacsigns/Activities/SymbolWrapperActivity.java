package com.torvavel.horoscope.zodiacsigns.Activities;

import com.torvavel.horoscope.zodiacsigns.R;

/**
 * Pager page: ListScreenActivity4 in symbol_screen, or SymbolScreenActivity once a sign is chosen.
 */
public class SymbolWrapperActivity extends WrapperActivity {
    public SymbolWrapperActivity() {
        super(R.layout.activity_symbol_main, R.id.symbol_screen, ListScreenActivity4.class, SymbolScreenActivity.class);
    }
}
