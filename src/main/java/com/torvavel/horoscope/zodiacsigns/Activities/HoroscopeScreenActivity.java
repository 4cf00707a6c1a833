/*
 * Shows the horoscope page for the sign selected in the shared SignDataManager, inside a pager
 * owned by a BaseActivity host. onCreateView finds the views and tints them through updateUI. It
 * also wires buttons that move the host's pager, go back to the list, or open a share dialog.
 * Checking the today segment in updateUI fires onCheckedChanged, which calls updateHoroscope. Each
 * period's text is fetched once with Ion and kept in a four-slot array indexed by HoroscopeTime
 * value, with shownIndex deciding which reply may reach the screen.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * A Fragment that is also the listener for the period segments. The pager buttons cast
 * getActivity() to BaseActivity, so the host must be one.
 */
public class HoroscopeScreenActivity extends Fragment implements RadioGroup.OnCheckedChangeListener {

    SegmentedGroup segmentedGroup;
    Button horoscopeButton;
    Button infoButton;
    Button manButton;
    Button womanButton;
    Button symbolButton;
    Button historyButton;
    TextView horoscopeLabel;
    TextView signNameText;
    TextView signDateRangeText;
    TextView horoscopeText;
    ImageView signImage;
    ImageView indicator;
    ScrollView scrollView;
    SharedPreferences mPref;
    private FirebaseAnalytics mFirebaseAnalytics;

    NativeExpressAdView mAdView;

    /**
     * Each value is both the slot in horoscopes and the value compared with shownIndex, so the
     * values must stay within 0 to 3 to fit the four-slot array.
     */
    public enum HoroscopeTime {
        YESTERDAY (0),
        TODAY     (1),
        THIS_WEEK (2),
        THIS_MONTH(3);
        private int value;
        private HoroscopeTime(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }
    }

    private SignDataManager signDataManager;
    /**
     * The cache has one slot per period. Null means the period has not been fetched yet or its
     * last fetch failed. Slots are not keyed by sign, so each holds the text for whichever sign
     * was selected when it was fetched.
     */
    private String[] horoscopes = new String[4];

    /** The period last chosen; only its answer may fill the text and stop the indicator. */
    private int shownIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_horoscope_screen, container, false);
        super.onCreate(savedInstanceState);

        ButterKnife.bind(getActivity());

        signDataManager = SignDataManager.getInstance(getActivity());

        this.mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        // An ad load is requested with a default request as soon as the view exists.
        this.mAdView.loadAd(new AdRequest.Builder().build());

        signImage = (ImageView)rootView.findViewById(R.id.image_sign);
        signNameText = (TextView)rootView.findViewById(R.id.txt_sign_name);
        signDateRangeText = (TextView)rootView.findViewById(R.id.txt_date_range);

        horoscopeButton = (Button)rootView.findViewById(R.id.btn_horoscope);
        infoButton = (Button)rootView.findViewById(R.id.btn_info);
        manButton = (Button)rootView.findViewById(R.id.btn_man);
        womanButton = (Button)rootView.findViewById(R.id.btn_woman);
        symbolButton = (Button)rootView.findViewById(R.id.btn_symbol);
        historyButton = (Button)rootView.findViewById(R.id.btn_history);

        segmentedGroup = (SegmentedGroup)rootView.findViewById(R.id.segment_horoscope);
        horoscopeLabel = (TextView)rootView.findViewById(R.id.label_horoscope);
        horoscopeText = (TextView)rootView.findViewById(R.id.txt_horoscope);

        indicator = (ImageView)rootView.findViewById(R.id.img_indicator);

        // The listener is registered before updateUI, because updateUI checks the today segment
        // and that check is what starts the first fetch.
        segmentedGroup.setOnCheckedChangeListener(this);

        // Must run after signDataManager is assigned and every view is found, since it reads the
        // selected sign and touches the buttons, texts and segments.
        updateUI();

        mPref = getActivity().getPreferences(getActivity().MODE_PRIVATE);
        ImageButton btn_back = (ImageButton) rootView.findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back writes isHoroscope as 0, the only place that does so. It resets the
                // selected sign to Aquarius and replaces the horoscope_screen container with a new
                // list fragment.
                mPref.edit().putInt("isHoroscope", 0).commit();
                SignDataManager signDataManager = SignDataManager.getInstance(getActivity());
                signDataManager.selectedSign = SignDataManager.ZodiacSigns.Aquarius;
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                tx.replace(R.id.horoscope_screen, new ListScreenActivity());
                tx.commit();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                mPref.edit().putInt("isHoroscope", 1).commit();
                // Pager index and PAGES index match: info 3, man 4, woman 5, symbol 6, history 7.
                // After moving the pager, the page's onResume is called directly.
                baseActivity.mViewPager.setCurrentItem(3);
                baseActivity.PAGES[3].onResume();
            }
        });

        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            mPref.edit().putInt("isHoroscope", 1).commit();
            BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.mViewPager.setCurrentItem(4);
                baseActivity.PAGES[4].onResume();
            }
        });

        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt("isHoroscope", 1).commit();
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.mViewPager.setCurrentItem(5);
                baseActivity.PAGES[5].onResume();
            }
        });

        symbolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            mPref.edit().putInt("isHoroscope", 1).commit();
            BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.mViewPager.setCurrentItem(6);
                baseActivity.PAGES[6].onResume();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt("isHoroscope", 1).commit();
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.mViewPager.setCurrentItem(7);
                baseActivity.PAGES[7].onResume();
            }
        });

        ImageButton btn_share = (ImageButton)rootView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareDialog();
            }
        });

        return rootView;
    }

    // Handles the result of the notification setup screen.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_FIRST_USER goes to pager page 1. Any other result, including a cancel, goes to
        // page 0 and sets isHoroscope to 1. requestCode is not checked.
        if(resultCode == Activity.RESULT_FIRST_USER) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.mViewPager.setCurrentItem(1);
        } else
        {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            mPref.edit().putInt("isHoroscope", 1).commit();
            baseActivity.mViewPager.setCurrentItem(0);
        }
    }

    private void updateUI() {
        // One index drives everything: the tint colour, the name, the date range and the image.
        // For example, a colors entry at that index tints all six buttons, the label and the
        // segments.
        int selectedSignIndex = signDataManager.selectedSign.getValue();
        int color = signDataManager.colors[selectedSignIndex];

        mPref = getActivity().getPreferences(getActivity().MODE_PRIVATE);
        // Writes isHoroscope as 1 whenever this page's UI is built.
        mPref.edit().putInt("isHoroscope", 1).commit();
        // Marks the horoscope button as the current page. Its text colour then comes from the
        // selected state of the button_color_state list.
        horoscopeButton.setSelected(true);

        // MULTIPLY combines the sign colour with each background's own pixels, so the drawable's
        // shading survives the tint.
        horoscopeButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        infoButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        manButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        womanButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        symbolButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        historyButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        horoscopeButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        infoButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        manButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        womanButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        symbolButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        historyButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));

        signNameText.setText(signDataManager.signs[selectedSignIndex]);
        signDateRangeText.setText(signDataManager.dateRange[selectedSignIndex]);

        // The lowercased sign name must equal a drawable resource name. getIdentifier returns 0
        // when no such drawable exists.
        signImage.setImageResource(getResources().getIdentifier(signDataManager.signs[selectedSignIndex].toLowerCase(), "drawable", getActivity().getPackageName()));

        horoscopeLabel.setTextColor(color);

        // UI for segmented group.
        segmentedGroup.setTintColor(color);
        // On a freshly inflated group nothing is checked yet, so this check changes the selection.
        // That change fires onCheckedChanged and loads today's text.
        segmentedGroup.check(R.id.btn_segment_today);
    }

    private ShareDialog shareDialog;

    private void openShareDialog() {
        // The dialog and its listeners are built only on the first call, and later calls just show
        // it again. Rate, share, recommend and home hide the dialog after acting, but the
        // notification button leaves it open while the setup screen starts.
        if(shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());

            shareDialog.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationDialog();
                }
            });

            shareDialog.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signDataManager.rateApp();
                    shareDialog.hide();
                }
            });

            shareDialog.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareText();
                    shareDialog.hide();
                }
            });

            shareDialog.recommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signDataManager.recommendApp();
                    shareDialog.hide();
                }
            });

            shareDialog.homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoHome();
                    shareDialog.hide();
                }
            });
        }

        shareDialog.show();
    }

    private void shareText() {
        // Placeholders are filled in order: the horoscope text currently on screen, then the
        // apple, google and website string resources. If a fetch is still running, the first part
        // is empty.
        String format = "%s \n\nCopyright \"Daily Horoscope\" App by Skyward-Charts.example\nApple:\n%s \nAndriod:\n%s \nWebsite:\n%s";
        String shareBody =  String.format(format, horoscopeText.getText(), getString(R.string.apple_url), getString(R.string.google_url), getString(R.string.website_url));
        signDataManager.shareApp(shareBody);
    }

    private void openNotificationDialog() {
        Intent intent = new Intent(this.getActivity(), NotificationSetupScreenActivity.class);
        // The result returns to onActivityResult on this fragment, which ignores the request code
        // 10000.
        startActivityForResult(intent,10000);
    }

    private void gotoHome() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids outside the four segment buttons are ignored, leaving text and indicator unchanged.
        switch(checkedId) {
            case R.id.btn_segment_yesterday:
                updateHoroscope(signDataManager.selectedSign, HoroscopeTime.YESTERDAY);
                break;
            case R.id.btn_segment_today:
                updateHoroscope(signDataManager.selectedSign, HoroscopeTime.TODAY);
                break;
            case R.id.btn_segment_week:
                updateHoroscope(signDataManager.selectedSign, HoroscopeTime.THIS_WEEK);
                break;
            case R.id.btn_segment_month:
                updateHoroscope(signDataManager.selectedSign, HoroscopeTime.THIS_MONTH);
                break;
        }
    }

    private void updateHoroscope(SignDataManager.ZodiacSigns sign, HoroscopeTime type) {
        // shownIndex is set before the cache check so that any pending request for an earlier
        // choice cannot overwrite the screen. For example, pick week (2) and a fetch starts; pick
        // month (3) and shownIndex becomes 3. When the week reply then arrives, it fills slot 2
        // and leaves the text alone.
        shownIndex = type.getValue();
        if(horoscopes[type.getValue()] != null) {
            horoscopeText.setText(horoscopes[type.getValue()]);
            stopLoadingIndicator();
        } else {
            // The switch overwrites this start value for all four constants, so it only matters if
            // a new constant is added without a case.
            String time = "today";
            switch(type) {
                case YESTERDAY:
                    time = "yesterday";
                    break;
                case TODAY:
                    time = "today";
                    break;
                case THIS_WEEK:
                    time = "week";
                    break;
                case THIS_MONTH:
                    time = "month";
                    break;
            }

            final int index = type.getValue();
            // Clearing the text first keeps the previous period's text from showing under the
            // spinner.
            horoscopeText.setText("");
            showLoadingIndicator();
            // The query carries the period word and the lowercased sign name. Choosing the same
            // uncached period again before a reply arrives starts a second request, since the slot
            // is filled only on completion.
            Ion.with(HoroscopeScreenActivity.this).load("http://www.skyward-charts.example/api/call.php?time=" + time + "&sign=" + signDataManager.signs[sign.getValue()].toLowerCase()).asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Both branches stop the indicator while their period is still the
                            // one chosen; a late answer for another period only fills its slot.
                            // On error the cache slot stays null.
                            if(e != null) {
                                if(index == shownIndex) stopLoadingIndicator();
                                // The alert appears even when the failed period is no longer the
                                // one chosen.
                                ShowAlert("Error", "Connection error");
                            } else {
                                // Any successful reply, even an empty string, is non-null and is
                                // therefore served from the cache on later picks.
                                horoscopes[index] = result;
                                if(index == shownIndex) {
                                    horoscopeText.setText(result);
                                    stopLoadingIndicator();
                                }
                            }
                        }
                    });
        }
    }

    private void stopLoadingIndicator() {
        // The animation is cleared before hiding, so the view is not left animating while gone.
        this.indicator.clearAnimation();
        this.indicator.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_anim);
        // The duration is set to 1000 ms here, overriding whatever the progress_anim resource
        // declares.
        animation.setDuration(1000);
        this.indicator.startAnimation(animation);
        this.indicator.setVisibility(View.VISIBLE);

    }

    private void ShowAlert(String title, String msg) {
        // setCancelable(false) means back or an outside touch do not dismiss it; only OK does.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }
}
