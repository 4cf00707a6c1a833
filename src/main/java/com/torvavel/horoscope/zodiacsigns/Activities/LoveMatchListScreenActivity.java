/*
 * Shows the twelve-item sign grid where the user taps two signs to pick a love match. The first
 * tap stores `sign1` in `SignDataManager` and shows its image; the second stores `sign2`, resets
 * the count and replaces this fragment with `LoveMatchInfoScreenActivity`, which reads both signs.
 * `onCreateView` also starts the Facebook and Backendless SDKs, loads an ad, and acts once on a
 * launch intent that came from a notification. Activity results go to the Facebook
 * `CallbackManager` created in `onCreateView`.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;

import butterknife.ButterKnife;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.torvavel.horoscope.zodiacsigns.Adapters.ZodaicSignAdapter;
import com.torvavel.horoscope.zodiacsigns.Dialogs.LogInDialog;
import com.torvavel.horoscope.zodiacsigns.Dialogs.SettingsDialog;
import com.torvavel.horoscope.zodiacsigns.BaseActivity;
import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.etsy.android.grid.StaggeredGridView;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Fragment listing the zodiac signs; picking two of them opens the love match info.
 *
 */
public class LoveMatchListScreenActivity extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "loveMatchList Activity";

    NativeExpressAdView mAdView;
    /**
     * Counts taps within the current pair: 0 before any tap, 1 after the first, and back to 0 when
     * the second tap completes the pair.
     */
    public Integer selectedCount = 0;

    ImageButton settingsButton;

    BackendlessUser mUser;
    CallbackManager mCallbackManager;

    StaggeredGridView mGridView;
    private ZodaicSignAdapter mAdapter;
    private Context mContext;
    private SettingsDialog settingsDialog;
    private LogInDialog loginDialog;
    SignDataManager signDataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_love_match_list, container, false);

        // The Facebook SDK is initialized and app activation is logged every time this view is
        // created, not once per process.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        AppEventsLogger.activateApp(getActivity());
        ButterKnife.bind(getActivity());
        String version = "v1";
        // Backendless is started here with the app id and secret from string resources and the
        // fixed version label.
        Backendless.initApp(getActivity(), getString(R.string.BACKENDLESS_APP_ID), getString(R.string.BACKENDLESS_SECRET_KEY), version);
        mContext = getActivity();

        mAdapter = new ZodaicSignAdapter(getActivity(), R.id.grid_view);
        mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);

        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        // The grid height is set only after the adapter is attached, because
        // `setGridViewHeightBasedOnChildren` reads the adapter from the grid.
        mGridView.deferNotifyDataSetChanged();
        setGridViewHeightBasedOnChildren(mGridView, 3);

        // Ad view; the request is built and loaded
        mAdView = (NativeExpressAdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        signDataManager = SignDataManager.getInstance(mContext);

        // The `Sign` extra is an index into `ZodiacSigns.values()` and must be in range; a missing
        // extra falls back to index 0.
        if (getActivity().getIntent().getBooleanExtra("Notification", false)) {
            int index = getActivity().getIntent().getIntExtra("Sign", 0);
            signDataManager.selectedSign = SignDataManager.ZodiacSigns.values()[index];
            // Acted on once: the horoscope page of the sign is shown through the pager, as the
            // detail pages' Horoscope button does.
            getActivity().getIntent().removeExtra("Notification");
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("isHoroscope", 1).commit();
            ((BaseActivity) getActivity()).mViewPager.setCurrentItem(0);
            ((BaseActivity) getActivity()).PAGES[0].onResume();
        }

        // Created after the rest of the setup; `onActivityResult` relies on it being non-null.
        mCallbackManager = CallbackManager.Factory.create();

        return view ;
    }

    /**
     * Sets the grid tall enough for every row so it does not scroll inside itself. Only item 0 is
     * measured, unconstrained, and its height is used for every row. For 12 items in 3 columns:
     * 11/3 + 1 = 4 rows. 3 or fewer items give one row.
     */
    public void setGridViewHeightBasedOnChildren(StaggeredGridView gridView, int columns) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int count = listAdapter.getCount();

        // Calls `getView(0)` without checking the count, so the adapter must contain at least one
        // item.
        View listItem = listAdapter.getView(0, null, gridView);
        listItem.measure(0,0);
        totalHeight = listItem.getMeasuredHeight();

        // Height of one item times the number of rows
        if (count > columns) {
            int x = (count - 1) / columns + 1;
            totalHeight = totalHeight * x;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The computed pixel height overrides whatever height the layout file gave the grid.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Incremented before the checks, so a value of 1 means this is the first sign of a pair.
        selectedCount++;

        if (this.selectedCount == 1) {
            // The grid position is used directly as the index into `ZodiacSigns.values()` and into
            // `signs`, so the adapter order must match the enum order.
            SignDataManager.getInstance(getActivity()).sign1 = SignDataManager.ZodiacSigns.values()[position];
            // Looked up from the window's root view, not from this fragment's view, so
            // `image_sign_1` can be anywhere in the activity layout.
            ImageView signImage1 = (ImageView) parent.getRootView().findViewById(R.id.image_sign_1);


            int userSign1Resource = getContext().getResources().getIdentifier(
                    SignDataManager.getInstance(mContext).signs[position].toLowerCase(), "drawable", getContext().getPackageName());

            signImage1.setImageResource(userSign1Resource);

        } else if (selectedCount == 2) {

            // Reset before the fragment is swapped, so the next tap starts a new pair.
            selectedCount = 0;
            SignDataManager.getInstance(getActivity()).sign2 = SignDataManager.ZodiacSigns.values()[position];
            ImageView signImage2 = (ImageView) parent.getRootView().findViewById(R.id.image_sign_2);

            int userSign2Resource = getContext().getResources().getIdentifier(
                    SignDataManager.getInstance(mContext).signs[position].toLowerCase(), "drawable", getContext().getPackageName());

            signImage2.setImageResource(userSign2Resource);


            // The info fragment reads `sign1` and `sign2` in its `onCreateView`, so both must be
            // stored before this commit.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.match_main, new LoveMatchInfoScreenActivity());
            transaction.commit();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning false leaves the long press unconsumed, so it has no effect here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to the Facebook `CallbackManager` so the callbacks registered with
        // it can complete.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
