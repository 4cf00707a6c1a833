package com.torvavel.horoscope.zodiacsigns.Activities;

import com.torvavel.horoscope.zodiacsigns.R;

/**
 * Pager page: ListScreenActivity1 in character_screen, or InfoScreenActivity once a sign is chosen.
 */
public class CharacterScreenActivity extends WrapperActivity {
    public CharacterScreenActivity() {
        super(R.layout.activity_character_main, R.id.character_screen, ListScreenActivity1.class, InfoScreenActivity.class);
    }
}
