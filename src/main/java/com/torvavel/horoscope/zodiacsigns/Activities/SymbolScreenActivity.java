/*
 * Shows the symbol and ruler images and texts for the selected sign as one page of the host
 * BaseActivity's pager, and starts an ad load when the view is created. The sign comes from the
 * shared SignDataManager. Its getValue() indexes the name, color and four text arrays, and its
 * enum name builds the drawable names for the symbol and the two ruler images. The six section
 * buttons write the "isHoroscope" flag as 1, switch the pager, and call onResume on the target
 * page. The back button writes 0, resets the sign and swaps this page's container for a list
 * screen. A share dialog is built on first use and reused after that.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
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

public class SymbolScreenActivity extends Fragment {

    Button historyButton;
    Button infoButton;
    Button horoscopeButton;
    Button manButton;
    Button womanButton;
    Button symbolButton;
    ScrollView scrollView;
    /**
     * Receives a default ad request in onCreateView; loading runs asynchronously, and the view
     * fills when an ad arrives.
     */
    NativeExpressAdView mAdView;

    ImageView signImage;
    ImageView symbolImage;
    ImageView firstRulerImage;
    ImageView secondRulerImage;
    TextView signNameText;
    TextView symbolInfo;
    TextView rulerInfo;
    TextView firstInfo;
    TextView secondInfo;
    /**
     * Shared instance whose selectedSign decides everything shown. It is set in onCreateView
     * before updateUI, which depends on it.
     */
    private SignDataManager signDataManager;

    /**
     * Activity-scoped preferences holding the "isHoroscope" flag. This is assigned after updateUI,
     * so only the click handlers use it.
     */
    SharedPreferences mPref;

    private ShareDialog shareDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Inflates the layout, starts the ad, looks up the views, fills them through updateUI and then
     * wires the handlers. updateUI needs every button and text field, so it follows the lookups.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_symbol_screen, container, false);

        super.onCreate(savedInstanceState);
        ButterKnife.bind(getActivity());

        mAdView = (NativeExpressAdView)rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        signDataManager = SignDataManager.getInstance(getActivity());

        signImage = (ImageView) rootView.findViewById(R.id.image_sign);
        symbolImage = (ImageView) rootView.findViewById(R.id.image_symbol);
        firstRulerImage = (ImageView) rootView.findViewById(R.id.image_first);
        secondRulerImage = (ImageView) rootView.findViewById(R.id.image_second);
        signNameText = (TextView) rootView.findViewById(R.id.txt_sign_name);
        symbolInfo = (TextView) rootView.findViewById(R.id.txt_symbol_info);
        rulerInfo = (TextView) rootView.findViewById(R.id.txt_ruler_info);
        firstInfo = (TextView) rootView.findViewById(R.id.image_first_info);
        secondInfo = (TextView) rootView.findViewById(R.id.image_second_info);

        horoscopeButton = (Button) rootView.findViewById(R.id.btn_horoscope);
        infoButton = (Button) rootView.findViewById(R.id.btn_info);
        manButton = (Button) rootView.findViewById(R.id.btn_man);
        womanButton = (Button) rootView.findViewById(R.id.btn_woman);
        symbolButton = (Button) rootView.findViewById(R.id.btn_symbol);
        historyButton = (Button) rootView.findViewById(R.id.btn_history);
        infoButton = (Button) rootView.findViewById(R.id.btn_info);

        // Passes the enum constant name, not the display name; updateUI uses it only to build the
        // symbol and ruler drawable names.
        String sign = signDataManager.selectedSign.name();
        updateUI(sign);

        mPref = getActivity().getPreferences(Context.MODE_PRIVATE);

        ImageButton btn_back = (ImageButton) rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                // Back first resets the flag to 0 and the shared selection to Aquarius, so pages 5
                // and 7 are resumed after the reset.
                mPref.edit().putInt("isHoroscope", 0).commit();

                SignDataManager signDataManager = SignDataManager.getInstance(SymbolScreenActivity.this.getActivity());
                signDataManager.selectedSign = SignDataManager.ZodiacSigns.Aquarius;

                BaseActivity base = ((BaseActivity) SymbolScreenActivity.this.getActivity());
                base.PAGES[5].onResume();
                base.PAGES[7].onResume();
                // Replaces whatever fragment occupies the symbol_screen container with a new
                // ListScreenActivity4. commit() schedules the change on the main thread instead of
                // running it at once.
                FragmentManager fragmentManager = SymbolScreenActivity.this.getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.symbol_screen, new ListScreenActivity4());
                transaction.commit();
            }
        });

        // Each section button writes 1, moves to its fixed page (horoscope 0, info 3, man 4, woman
        // 5, symbol 6, history 7), then calls onResume on the fragment at the same index of the
        // host's PAGES.
        horoscopeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity base = ((BaseActivity) SymbolScreenActivity.this.getActivity());
                base.mViewPager.setCurrentItem(0);

                base.PAGES[0].onResume();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity base = ((BaseActivity) SymbolScreenActivity.this.getActivity());
                base.mViewPager.setCurrentItem(3);

                base.PAGES[3].onResume();
            }
        });

        manButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity base = ((BaseActivity) SymbolScreenActivity.this.getActivity());
                base.mViewPager.setCurrentItem(4);

                base.PAGES[4].onResume();
            }
        });

        womanButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity base = ((BaseActivity) SymbolScreenActivity.this.getActivity());
                base.mViewPager.setCurrentItem(5);

                base.PAGES[5].onResume();
            }
        });

        symbolButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity base = ((BaseActivity) SymbolScreenActivity.this.getActivity());
                base.mViewPager.setCurrentItem(6);

                base.PAGES[6].onResume();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity base = ((BaseActivity) SymbolScreenActivity.this.getActivity());
                base.mViewPager.setCurrentItem(7);

                base.PAGES[7].onResume();
            }
        });

        ImageButton btn_share = (ImageButton) rootView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {
                SymbolScreenActivity.this.openShareDialog();
            }
        });

        LinearLayout layout_love_compatibility = (LinearLayout)rootView.findViewById(R.id.layout_love_compatibility);
        // The chosen sign reaches the compatibility screen through the shared manager's sign1, not
        // through the intent, which carries no extras.
        layout_love_compatibility.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)  {

                signDataManager.sign1 = signDataManager.selectedSign;
                Intent intent = new Intent(SymbolScreenActivity.this.getActivity(), LoveCompatibleSelectScreenActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Takes the enum name as sign: lowercased and given a suffix, it names the drawables, so
     * Aquarius gives aquarius_symbol, aquarius_ruler1 and aquarius_ruler2. The sign image instead
     * uses the lowercased display name from signs[selected]. getIdentifier yields 0 for any name
     * with no matching drawable.
     */
    private void updateUI(String sign){

        int selected = signDataManager.selectedSign.getValue();
        int color = signDataManager.colors[selected];

        signNameText.setText(signDataManager.signs[selected]);

        int signId = this.getResources().getIdentifier(
                signDataManager.signs[selected].toLowerCase(), "drawable", getActivity().getPackageName());
        signImage.setImageResource(signId);

        int symbolId = this.getResources().getIdentifier(
                sign.toLowerCase() + "_symbol", "drawable", getActivity().getPackageName());
        symbolImage.setImageResource(symbolId);

        int firstId = this.getResources().getIdentifier(
                sign.toLowerCase() + "_ruler1", "drawable", getActivity().getPackageName());
        firstRulerImage.setImageResource(firstId);

        int secondId = this.getResources().getIdentifier(
                sign.toLowerCase() + "_ruler2", "drawable", getActivity().getPackageName());
        secondRulerImage.setImageResource(secondId);

        // Marks this page's own button as selected, a view state that state lists such as the text
        // colors set below can match.
        symbolButton.setSelected(true);

        // MULTIPLY tints each background by the sign color, and setting a new filter replaces the
        // earlier one.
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

        // Each text array is indexed by selected, so every array must have an entry for each sign
        // value. An index past an array's end throws ArrayIndexOutOfBoundsException.
        String temp = getContext().getResources().getStringArray(R.array.array_symbol_symbol_info)[selected];
        symbolInfo.setText(temp);

        temp = getContext().getResources().getStringArray(R.array.array_symbol_ruler_info)[selected];
        rulerInfo.setText(temp);

        temp = getContext().getResources().getStringArray(R.array.array_symbol_first_info)[selected];
        firstInfo.setText(temp);

        temp = getContext().getResources().getStringArray(R.array.array_symbol_second_info)[selected];
        secondInfo.setText(temp);
    }
    /**
     * Started from the fragment with request code 10000, so the result is delivered to this
     * fragment rather than to the host activity.
     */
    private void openNotificationDialog(){
        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        startActivityForResult(intent, 10000);
    }
    /**
     * Creates the dialog and its five listeners only on the first call, then shows the same
     * instance on later calls. The notification button leaves the dialog open, while the other
     * four hide it.
     */
    private void openShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());

            shareDialog.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    SymbolScreenActivity.this.openNotificationDialog();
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

                    shareDialog.hide();
                }
            });

        }
        shareDialog.show();
    }

    /**
     * Reads the name from signNameText, so the shared text matches the name updateUI last
     * displayed.
     */
    private void shareText() {
        // The four %s take the sign name, then the apple, google and website strings.
        String shareBody = String.format("Read more information about the %s Zodiac Sign. Copyright \"Daily Horoscope\" App\nApple:\n%s \nAndriod:\n%s \nWebsite:\n%s",
                signNameText.getText(), getString(R.string.apple_url), getString(R.string.google_url), getString(R.string.website_url));
        signDataManager.shareApp(shareBody);
    }
}
