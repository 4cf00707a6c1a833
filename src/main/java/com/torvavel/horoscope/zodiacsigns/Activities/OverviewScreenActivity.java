/*
 * Shows one zodiac sign's overview as a page of the host BaseActivity's view pager, and lets the
 * user pick another sign on a twelve-slot wheel. The current sign is selectedSign in the shared
 * SignDataManager instance. updateUI uses its getValue() as the index into that manager's parallel
 * arrays of names, date ranges, elements, qualities, days, rulers and colors. Each navigation
 * button writes the "isHoroscope" flag to the activity's private preferences and then switches the
 * pager page: the back button writes 0 and resets the sign, the others write 1. The share dialog
 * is built on first use and reused after that.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torvavel.horoscope.zodiacsigns.BaseActivity;
import com.torvavel.horoscope.zodiacsigns.Dialogs.ShareDialog;
import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.torvavel.horoscope.zodiacsigns.Utils.WheelMenu;
import com.google.firebase.analytics.FirebaseAnalytics;

public class OverviewScreenActivity extends Fragment implements WheelMenu.WheelChangeListener {
    Button horoscopeButton;
    Button infoButton;
    Button manButton;
    Button womanButton;
    Button symbolButton;
    Button historyButton;

    ImageView signImage;
    TextView signText;
    TextView dateRangeText;
    TextView elementText;
    TextView qualityText;
    TextView dayText;
    TextView rulerText;
    WheelMenu wheelMenu;
    /**
     * Shared instance: writing selectedSign here changes the selection for any code that reads the
     * same instance.
     */
    SignDataManager signDataManager;

    /**
     * Activity-scoped preferences from getPreferences. This is assigned in onCreateView only after
     * updateUI has run, which is why updateUI opens its own handle instead of using this field.
     */
    SharedPreferences mPref;
    /**
     * Null until the share button is first pressed, then kept for the life of this fragment.
     */
    private ShareDialog shareDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Inflates the layout, looks up every view, configures the wheel and fills the texts, then
     * wires the click handlers. The lookups must come before updateUI, which touches all six
     * buttons and all text views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_overview_screen, container, false);

        signDataManager = SignDataManager.getInstance(getActivity());
        ButterKnife.bind(getActivity());

        wheelMenu = (WheelMenu) rootView.findViewById(R.id.wheelMenu);

        horoscopeButton = (Button) rootView.findViewById(R.id.btn_horoscope);
        infoButton = (Button) rootView.findViewById(R.id.btn_info);
        manButton = (Button) rootView.findViewById(R.id.btn_man);
        womanButton = (Button) rootView.findViewById(R.id.btn_woman);
        symbolButton = (Button) rootView.findViewById(R.id.btn_symbol);
        historyButton = (Button) rootView.findViewById(R.id.btn_history);

        signImage = (ImageView) rootView.findViewById(R.id.image_sign);
        dateRangeText = (TextView) rootView.findViewById(R.id.txt_date_range);
        signText = (TextView) rootView.findViewById(R.id.txt_sign_name);
        elementText = (TextView) rootView.findViewById(R.id.txt_sign_element);
        qualityText = (TextView) rootView.findViewById(R.id.txt_sign_quality);
        dayText = (TextView) rootView.findViewById(R.id.txt_sign_day);
        rulerText = (TextView) rootView.findViewById(R.id.txt_sign_ruler);

        BaseActivity base = ((BaseActivity) getActivity());
        // The cast assumes the host is a BaseActivity; any other host throws ClassCastException
        // here and in every handler below that repeats the cast.
        wheelMenu.setParent(base);
        // One division per sign: onSelectionChange maps the slot index straight into
        // ZodiacSigns.values().
        wheelMenu.setDivCount(12);
        wheelMenu.setWheelImage(R.drawable.wheel);
        wheelMenu.setWheelChangeListener(this);
        // The wheel is positioned from getValue(), while onSelectionChange maps slots back through
        // values(). Each sign's value must therefore equal its position in values() for the wheel
        // and the texts to agree.
        wheelMenu.setSelectedPosition(signDataManager.selectedSign.getValue());

        updateUI();

        mPref = getActivity().getPreferences(Context.MODE_PRIVATE);

        ImageButton btn_back = (ImageButton) rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                // commit() writes synchronously, so the 0 is stored before the page changes.
                mPref.edit().putInt("isHoroscope", 0).commit();

                SignDataManager signDataManager = SignDataManager.getInstance(OverviewScreenActivity.this.getActivity());
                // Back always restores Aquarius as the selection before returning to page 0.
                signDataManager.selectedSign = SignDataManager.ZodiacSigns.Aquarius;

                BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
                base.mViewPager.setCurrentItem(0);
            }
        });

        // Each remaining button writes 1 and then moves to a fixed page: horoscope 0, info 3, man
        // 4, woman 5, symbol 6, history 7.
        horoscopeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
                mPref.edit().putInt("isHoroscope", 1).commit();
                base.mViewPager.setCurrentItem(0);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
                mPref.edit().putInt("isHoroscope", 1).commit();
                base.mViewPager.setCurrentItem(3);
            }
        });

        manButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
                mPref.edit().putInt("isHoroscope", 1).commit();
                base.mViewPager.setCurrentItem(4);
            }
        });

        womanButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
                mPref.edit().putInt("isHoroscope", 1).commit();
                base.mViewPager.setCurrentItem(5);
            }
        });

        symbolButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
                mPref.edit().putInt("isHoroscope", 1).commit();
                base.mViewPager.setCurrentItem(6);
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
                mPref.edit().putInt("isHoroscope", 1).commit();
                base.mViewPager.setCurrentItem(7);
            }
        });

        ImageButton btn_share = (ImageButton) rootView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                OverviewScreenActivity.this.openShareDialog();
            }
        });

        return rootView;

    }

    /**
     * Called by the framework and also called directly by other pages through the host's PAGES
     * array.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Other pages change the selection and call this to refresh the page: turn the wheel too.
        wheelMenu.setSelectedPosition(signDataManager.selectedSign.getValue());
        updateUI();
    }

    /**
     * Receives the result of the notification setup screen, which openNotificationDialog starts
     * from this fragment with request code 10000.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only Activity.RESULT_FIRST_USER leads to page 1. Every other code, including
        // RESULT_CANCELED (0) and RESULT_OK (-1), leads to page 2. requestCode is not checked, so
        // any result delivered here takes one of the two branches.
        if(resultCode == Activity.RESULT_FIRST_USER){
            BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
            base.mViewPager.setCurrentItem(1);
        }
        else {
            BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
            base.mViewPager.setCurrentItem(2);
        }
    }

    /**
     * Called by the wheel with the chosen slot. For example, 0 selects values()[0]; an index
     * outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException before anything else
     * changes.
     */
    @Override
    public void onSelectionChange(int selectedIndex) {

        signDataManager.selectedSign = SignDataManager.ZodiacSigns.values()[selectedIndex];

        BaseActivity base = ((BaseActivity) OverviewScreenActivity.this.getActivity());
        base.mViewPager.disableScroll(false);
        updateUI();
        // Written after updateUI, so the flag read inside updateUI still gets the previous value.
        mPref.edit().putInt("isHoroscope", 1).commit();

        // Refreshes the fragment at index 3 of the host's PAGES directly, so that page follows the
        // new sign without waiting for the pager.
        base.PAGES[3].onResume();

        // Parameters are category "Screen" and a name built from the enum constant name; for
        // example, Aquarius gives "Aquarius Overview View".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, signDataManager.selectedSign.name() + " Overview View");

    }

    /**
     * Repaints the page from the current selection. With selected = selectedSign.getValue(), every
     * text and the color come from index selected of the manager's arrays, so each of those arrays
     * must hold at least selected + 1 entries.
     */
    private void updateUI(){
        int selected = signDataManager.selectedSign.getValue();
        Activity activity = this.getActivity();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        int showButton = preferences.getInt("isHoroscope", 0);

        String sign = signDataManager.signs[selected];
        String dateRange = signDataManager.dateRange[selected];
        String element = signDataManager.elements[selected];
        String quality = signDataManager.qualities[selected];
        String day = signDataManager.days[selected];
        String ruler = signDataManager.rulers[selected];
        int color = signDataManager.colors[selected];

        // MULTIPLY tints each button background by the sign color. Setting a new filter on a
        // drawable replaces the previous one, so repeated calls do not stack tints.
        horoscopeButton.getBackground().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        infoButton.getBackground().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        manButton.getBackground().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        womanButton.getBackground().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        symbolButton.getBackground().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        historyButton.getBackground().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);

        horoscopeButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        infoButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        manButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        womanButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        symbolButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        historyButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));

        // The drawable is looked up by the lowercased display name; for example, "Aquarius"
        // resolves to a drawable named aquarius. getIdentifier returns 0 when no drawable has that
        // name.
        int resID = getResources().getIdentifier(sign.toLowerCase(), "drawable", getActivity().getPackageName());
        signImage.setImageResource(resID);
        signText.setText(sign);
        dateRangeText.setText(dateRange);
        elementText.setText(element);
        qualityText.setText(quality);
        dayText.setText(day);
        rulerText.setText(ruler);
    }

    /**
     * Creates the dialog and wires its five buttons only on the first call; later calls show the
     * same instance. The notification button leaves the dialog open, while the other four hide it
     * after acting.
     */
    private void openShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());

            shareDialog.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    OverviewScreenActivity.this.openNotificationDialog();
                }
            });

            shareDialog.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    signDataManager.rateApp();
                    shareDialog.hide();
                }
            });

            shareDialog.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    shareText();
                    shareDialog.hide();
                }
            });

            shareDialog.recommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    signDataManager.recommendApp();
                    shareDialog.hide();
                }
            });

            shareDialog.homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    gotoHome();
                    shareDialog.hide();
                }
            });

        }
        shareDialog.show();
    }

    /**
     * The four %s take, in order, the display name at selectedSign.getValue() and the apple,
     * google and website URL strings. The finished text goes to SignDataManager.shareApp.
     */
    private void shareText() {
        String shareBodyText = "Read more information about the %s Zodiac Sign. Copyright \"Daily Horoscope\" App by StarAppsStudio.example\nApple:\n%s \nAndriod:\n%s \nWebsite:\n%s";
        String fModel = signDataManager.signs[signDataManager.selectedSign.getValue()];
        String shareBody = String.format(shareBodyText, fModel, getString(R.string.apple_url), getString(R.string.google_url), getString(R.string.website_url));

        signDataManager.shareApp(shareBody);

    }

    /**
     * Started from the fragment rather than the activity, so the result with request code 10000
     * returns to this fragment's onActivityResult.
     */
    private void openNotificationDialog(){
        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        startActivityForResult(intent, 10000);
    }
    /**
     * Finishing the host activity closes every page of its pager with it.
     */
    private void gotoHome(){

        OverviewScreenActivity.this.getActivity().finish();
    }
}
