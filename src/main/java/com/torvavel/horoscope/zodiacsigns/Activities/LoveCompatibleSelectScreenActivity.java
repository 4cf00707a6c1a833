/*
 * Lets the user pick a second sign to match against the first one for love compatibility. The
 * header shows sign1 from the shared SignDataManager, and the grid lists the signs. Tapping one
 * stores it as sign2 and finishes with RESULT_FIRST_USER, while the close button finishes with
 * RESULT_OK. The caller reads the choice from the singleton, not from the result intent.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvavel.horoscope.zodiacsigns.Adapters.ZodaicSignAdapter;
import com.torvavel.horoscope.zodiacsigns.BaseActivity;
import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LoveCompatibleSelectScreenActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    /**
     * Fetched when the activity is constructed; sign1 and sign2 are exchanged with the caller
     * through this singleton.
     */
    private SignDataManager signDataManager = SignDataManager.getInstance(this);

    private GoogleApiClient client;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Bind(R.id.grid_view_noti) StaggeredGridView mGridView;
    @Bind(R.id.txt_love_match) TextView loveMatchText;
    @Bind(R.id.image_sign) ImageView signImage;
    private ZodaicSignAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_compatibility_screen);
        // Must run after setContentView and before initUI, since the @Bind fields stay null until
        // they are bound.
        ButterKnife.bind(this);
        initUI();
    }

    private void initUI() {
        // sign1's value indexes the signs name array, and the name fills the love_match format
        // string.
        loveMatchText.setText(getResources().getString(R.string.love_match, signDataManager.signs[signDataManager.sign1.getValue()]));
        // The lowercased sign name is used as a drawable resource name; getIdentifier returns 0
        // when no drawable has that name.
        signImage.setImageResource(getResources().getIdentifier(signDataManager.signs[signDataManager.sign1.getValue()].toLowerCase(), "drawable", getPackageName()));
        mAdapter = new ZodaicSignAdapter(LoveCompatibleSelectScreenActivity.this, R.id.grid_view_noti);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(LoveCompatibleSelectScreenActivity.this);
        mGridView.setOnItemClickListener(LoveCompatibleSelectScreenActivity.this);
        mGridView.setOnItemLongClickListener(LoveCompatibleSelectScreenActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "LoveCompatibility View : "  +signDataManager.sign1.name());
    }


    @OnClick(R.id.btn_close)
    public void ButtonAction(View v){
        // Closing returns RESULT_OK, while picking a sign returns RESULT_FIRST_USER. The
        // caller can tell a cancel from a choice by the result code alone.
        if(v.getId()==R.id.btn_close){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Marks the tapped cell as selected and redraws the grid before the activity finishes.
        mAdapter.selectedIndex = position;
        mAdapter.notifyDataSetChanged();

        // The grid position is used as the enum ordinal, so position 0 stores the first
        // ZodiacSigns constant as sign2.
        signDataManager.sign2 = SignDataManager.ZodiacSigns.values()[position];

        Intent returnIntent = new Intent();

        // The result intent is empty; the chosen sign travels only through signDataManager.sign2.
        setResult(Activity.RESULT_FIRST_USER, returnIntent);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}
