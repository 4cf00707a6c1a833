/*
 * Shows one zodiac sign's info page as a Fragment: the sign's picture, name and date range, plus a
 * text block that a segmented control switches between four categories. onCreateView inflates the
 * layout, starts an ad load, looks up every view, attaches the segment listener and calls updateUI
 * to fill the page from the shared SignDataManager selection. Each tab button writes an
 * "isHoroscope" flag into the activity's private preferences, moves the host BaseActivity's
 * ViewPager to a fixed page and calls onResume on that page's entry in PAGES. The share button
 * opens a ShareDialog that is built once and reused.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torvavel.horoscope.zodiacsigns.BaseActivity;
import com.torvavel.horoscope.zodiacsigns.Dialogs.ShareDialog;
import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.hoang8f.android.segmented.SegmentedGroup;

public class InfoScreenActivity extends Fragment implements RadioGroup.OnCheckedChangeListener {
    ImageView signImage;
    /**
     * Shared singleton holding selectedSign and the arrays (colors, signs, dateRange, traits,
     * love, social, money) that are all indexed by the selected sign's value.
     */
    private SignDataManager signDataManager;
    Button horoscopeButton;
    Button infoButton;
    Button manButton;
    Button womanButton;
    Button symbolButton;
    Button historyButton;
    ScrollView scrollView;
    SegmentedGroup segmentedGroup;

    TextView signNameText;
    TextView signDateRangeText;
    TextView horoscopeLabel;
    TextView horoscopeText;

    /**
     * Created on the first openShareDialog call and reused after that, so its button listeners are
     * wired only once.
     */
    private ShareDialog shareDialog;

    NativeExpressAdView mAdView;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Assigned in onCreateView after updateUI has run, and read only inside the click handlers.
     */
    SharedPreferences mPref;

    public InfoScreenActivity() {}


    /**
     * Category shown in the text block. updateInfo switches on the constant itself, not on its
     * number.
     */
    public enum InfoType {
        Traits(0),
        Love(1),
        Social(2),
        Money(3);

        private int value;

        private InfoType(int val) {
            value = val;
        }
        public int getValue() { return value; }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_info_screen, container, false);
        ButterKnife.bind(getActivity());
        signDataManager = SignDataManager.getInstance(getActivity());

        // The request is built and loaded into the view
        mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);

        // A plain request with no extra options, issued on every view creation.
        mAdView.loadAd(new AdRequest.Builder()
                .build());

        signImage = (ImageView) rootView.findViewById(R.id.image_sign);
        signNameText = (TextView) rootView.findViewById(R.id.txt_sign_name);
        signDateRangeText = (TextView) rootView.findViewById(R.id.txt_date_range);

        horoscopeButton = (Button) rootView.findViewById(R.id.btn_horoscope);
        manButton = (Button) rootView.findViewById(R.id.btn_man);
        womanButton = (Button) rootView.findViewById(R.id.btn_woman);
        symbolButton = (Button) rootView.findViewById(R.id.btn_symbol);
        historyButton = (Button) rootView.findViewById(R.id.btn_history);
        infoButton = (Button) rootView.findViewById(R.id.btn_info);

        segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.segment_horoscope);
        horoscopeLabel = (TextView) rootView.findViewById(R.id.label_horoscope);
        horoscopeText = (TextView) rootView.findViewById(R.id.txt_horoscope);

        // The listener is attached before updateUI, so the check() call at the end of updateUI can
        // also reach onCheckedChanged and refill the Traits text.
        segmentedGroup.setOnCheckedChangeListener(this);

        updateUI();

        // Must be set before any button handler runs, because each handler commits a value through
        // it.
        mPref  = getActivity().getPreferences(Context.MODE_PRIVATE);

        ImageButton btn_back = (ImageButton) rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back writes 0, while every other tab writes 1, so other screens reading
                // "isHoroscope" can tell whether the user left through Back.
                mPref.edit().putInt("isHoroscope", 0).commit();

                // reset the selected sign to Aquarius
                SignDataManager mgr = SignDataManager.getInstance(getActivity());
                // The selection lives in the singleton, so this reset is seen by every page that
                // reads selectedSign afterwards.
                mgr.selectedSign = SignDataManager.ZodiacSigns.Aquarius;

                BaseActivity baseActivity = (BaseActivity)getActivity();
                // Pages 2 and 4 are resumed by hand so they reread the reset selection without
                // waiting for a real lifecycle event.
                baseActivity.PAGES[2].onResume();
                baseActivity.PAGES[4].onResume();

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Swaps the list screen into the same character_screen container, replacing this
                // fragment.
                transaction.replace(R.id.character_screen, new ListScreenActivity1());
                transaction.commit();
            }
        });

        horoscopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = (BaseActivity)getActivity();
                // Fixed page mapping used by these handlers: horoscope goes to 0, man to 4, woman
                // to 5, symbol to 6 and history to 7.
                baseActivity.mViewPager.setCurrentItem(0);
                // Calling onResume directly refreshes the target page even when the pager already
                // has it created and does not resume it again.
                baseActivity.PAGES[0].onResume();
            }
        });

        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = (BaseActivity)getActivity();
                baseActivity.mViewPager.setCurrentItem(4);
                baseActivity.PAGES[4].onResume();
            }
        });

        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = (BaseActivity)getActivity();
                baseActivity.mViewPager.setCurrentItem(5);
                baseActivity.PAGES[5].onResume();
            }
        });

        symbolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = (BaseActivity)getActivity();
                baseActivity.mViewPager.setCurrentItem(6);
                baseActivity.PAGES[6].onResume();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = (BaseActivity)getActivity();
                baseActivity.mViewPager.setCurrentItem(7);
                baseActivity.PAGES[7].onResume();
            }
        });

        ImageButton btn_share = (ImageButton) rootView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShareDialog();
            }
        });

        return rootView;
    }

    /**
     * Request code 1 moves the pager to page 1. Every other code goes to page 3, including 10000
     * from openNotificationDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            BaseActivity baseActivity = (BaseActivity)getActivity();
            baseActivity.mViewPager.setCurrentItem(1);
        }
        else {
            BaseActivity baseActivity = (BaseActivity)getActivity();
            baseActivity.mViewPager.setCurrentItem(3);
        }
    }

    /**
     * Redraws the whole page from the current selection. For example, a sign whose value is 3
     * reads colors[3], signs[3] and dateRange[3], so every array needs an entry for each sign
     * value.
     */
    private void updateUI(){
        int selectedSignIndex = signDataManager.selectedSign.getValue();
        int color = signDataManager.colors[selectedSignIndex];

        // Marks this page's own tab as selected, and the text color state list applied below is
        // resolved against that state.
        infoButton.setSelected(true);

        // MULTIPLY tints each button's existing background with the sign color instead of
        // replacing it.
        horoscopeButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        infoButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        manButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        womanButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        symbolButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        historyButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // Set a Color State List as text color
        horoscopeButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        infoButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        manButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        womanButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        symbolButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        historyButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));

        signNameText.setText(signDataManager.signs[selectedSignIndex]);
        signDateRangeText.setText(signDataManager.dateRange[selectedSignIndex]);
        // The drawable is looked up by the lowercased sign name, for example "Aries" becomes
        // "aries", so a drawable with that exact name must exist.
        signImage.setImageResource(getResources().getIdentifier(signDataManager.signs[selectedSignIndex].toLowerCase(),
                "drawable", getActivity().getPackageName()));

        horoscopeLabel.setText("Traits");
        horoscopeLabel.setTextColor(color);

        updateInfo(signDataManager.selectedSign, InfoType.Traits);

        // The segment tint and the label color follow the same sign color as the buttons.
        segmentedGroup.setTintColor(color);
        // Always resets the segment to Traits, matching the updateInfo call above.
        segmentedGroup.check(R.id.btn_segment_traits);
    }

    /**
     * On the first call it builds the dialog and wires its five buttons. Later calls only show it
     * again.
     */
    private void openShareDialog() {
        if(shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());

            // set notification dialog action
            shareDialog.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the other four actions, this one leaves the share dialog open.
                    openNotificationDialog();
                }
            });

            // set rate dialog action
            shareDialog.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signDataManager.rateApp();
                    shareDialog.hide();
                }
            });

            // set share dialog action
            shareDialog.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareText();
                    shareDialog.hide();
                }


            });

            // set recommend dialog action
            shareDialog.recommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signDataManager.recommendApp();
                    shareDialog.hide();
                }
            });

            // set home dialog action
            shareDialog.homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoHome();
                    shareDialog.hide();
                }
            });
        }

        // Runs whether the dialog was just built or reused.
        shareDialog.show();
    }

    private void openNotificationDialog() {
        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        // Request code 10000 is not 1, so when the setup screen returns, onActivityResult moves
        // the pager to page 3.
        startActivityForResult(intent, 10000);
    }

    private void gotoHome() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private void shareText() {
        // Shares whatever category text is on screen now, for example the Love text if that
        // segment is selected, followed by the three store and website links from string
        // resources.
        String desc = String.format("%s \n\nCopyright \"Daily Horoscope\" App by stars-app.example\nApple:\n%s \nAndriod:\n%s \nWebsite:\n%s"
                , horoscopeText.getText(), getString(R.string.apple_url), getString(R.string.google_url), getString(R.string.website_url));
        // SignDataManager handles the actual share, and this method only builds the text.
        signDataManager.shareApp(desc);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps each segment id to its InfoType. An id not listed here leaves the text unchanged.
        switch (checkedId){
            case R.id.btn_segment_traits: {
                updateInfo(signDataManager.selectedSign, InfoType.Traits);
                break;
            }
            case R.id.btn_segment_love: {
                updateInfo(signDataManager.selectedSign, InfoType.Love);
                break;
            }
            case R.id.btn_segment_social: {
                updateInfo(signDataManager.selectedSign, InfoType.Social);
                break;
            }
            case R.id.btn_segment_money: {
                updateInfo(signDataManager.selectedSign, InfoType.Money);
                break;
            }
        }
    }

    /**
     * Sets the label and fills the text from the array that matches the type, indexed by the
     * sign's value. For example, Love with sign value 5 shows love[5].
     */
    private void updateInfo(SignDataManager.ZodiacSigns sign, InfoType type){
        switch (type){
            case Traits: {
                horoscopeLabel.setText("Traits");
                horoscopeText.setText(signDataManager.traits[sign.getValue()]);
                break;
            }
            case Love: {
                horoscopeLabel.setText("Love");
                horoscopeText.setText(signDataManager.love[sign.getValue()]);
                break;
            }
            case Social: {
                horoscopeLabel.setText("Social");
                horoscopeText.setText(signDataManager.social[sign.getValue()]);
                break;
            }
            case Money: {
                horoscopeLabel.setText("Money");
                horoscopeText.setText(signDataManager.money[sign.getValue()]);
                break;
            }
            // All four current constants have their own case, so this branch repeats the Traits
            // fill as a fallback.
            default: {
                horoscopeLabel.setText("Traits");
                horoscopeText.setText(signDataManager.traits[sign.getValue()]);
                break;
            }
        }
    }
}
