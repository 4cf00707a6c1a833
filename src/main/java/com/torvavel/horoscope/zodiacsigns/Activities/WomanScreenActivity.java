/*
 * Shows the woman-profile text for the zodiac sign currently selected in the SignDataManager
 * singleton, with the sign's name and image, a native ad, and a button bar tinted in that sign's
 * colour. onCreateView binds every view first and then calls updateUI, which loads an HTML asset
 * named after the sign and renders it. Each tab button writes an isHoroscope flag into the hosting
 * activity's preferences, moves the BaseActivity pager to a fixed page and calls that page's
 * onResume. The back button resets the selection and swaps this container for the sign list. The
 * share dialog is built lazily and reused.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Must be hosted by a BaseActivity, because every navigation handler casts getActivity() to it and
 * reaches into its pager and PAGES array.
 */
public class WomanScreenActivity extends Fragment {

    ImageView signImage;
    TextView signNameText;
    TextView matchInfoText;

    /**
     * Process-wide singleton whose selectedSign decides which sign this screen renders when its
     * view is created.
     */
    private SignDataManager signDataManager;

    Button horoscopeButton, infoButton, manButton, womanButton, symbolButton, historyButton;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Null until the first share tap. openShareDialog builds it and wires its buttons only once,
     * then reuses it.
     */
    private ShareDialog shareDialog;

    NativeExpressAdView mAdView;
    ScrollView scrollView;

    /**
     * Assigned after updateUI runs, which is fine because it is read only inside the click
     * handlers.
     */
    SharedPreferences mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_text_screen, container, false);

        super.onCreate(savedInstanceState);

        ButterKnife.bind(this.getActivity());

        mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView1);
        // An empty request, with no targeting or extras, is sent for the native ad slot.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        signDataManager = SignDataManager.getInstance(getActivity());

        signImage = (ImageView) rootView.findViewById(R.id.image_sign);
        signNameText = (TextView) rootView.findViewById(R.id.txt_sign_name);
        matchInfoText = (TextView) rootView.findViewById(R.id.txt_match_info);

        horoscopeButton = (Button) rootView.findViewById(R.id.btn_horoscope);
        infoButton = (Button) rootView.findViewById(R.id.btn_info);
        manButton = (Button) rootView.findViewById(R.id.btn_man);
        womanButton = (Button) rootView.findViewById(R.id.btn_woman);
        symbolButton = (Button) rootView.findViewById(R.id.btn_symbol);
        historyButton = (Button) rootView.findViewById(R.id.btn_history);
        infoButton = (Button) rootView.findViewById(R.id.btn_info);

        // This must run after all the findViewById calls above, because updateUI tints every
        // button and writes to the text views. The enum constant's name becomes the asset name;
        // for example, Aquarius yields "Aquarius-woman.txt", which readTxt lowercases to
        // "aquarius-woman.txt".
        updateUI(signDataManager.selectedSign.name());

        // These are the hosting activity's own preferences, so the isHoroscope flag written below
        // is readable by any code using that activity's preferences.
        mPref = getActivity().getPreferences(Context.MODE_PRIVATE);

        ImageButton btn_back = (ImageButton) rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back stores 0 in the flag, while every tab button below stores 1.
                mPref.edit().putInt("isHoroscope", 0).commit();

                SignDataManager signDataManager = SignDataManager.getInstance(getActivity());
                // The shared selection is reset to Aquarius before returning to the list, so other
                // screens reading the singleton see that sign from now on.
                signDataManager.selectedSign = SignDataManager.ZodiacSigns.Aquarius;

                BaseActivity baseActivity = ((BaseActivity)getActivity());
                // Pages 4 and 6, the ones the man and symbol buttons open, get onResume called by
                // hand right after the reset.
                baseActivity.PAGES[4].onResume();
                baseActivity.PAGES[6].onResume();

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The transaction is not added to the back stack, so the system back button will
                // not bring this screen back after the replace.
                transaction.replace(R.id.woman_screen, new ListScreenActivity3());
                transaction.commit();
            }
        });

        horoscopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab button follows the same pattern with its own pager index: horoscope 0,
                // info 3, man 4, woman 5, symbol 6, history 7. onResume is called directly so the
                // target page reruns its resume logic on every tap, even if the pager already
                // keeps it alive.
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = ((BaseActivity)getActivity());
                baseActivity.mViewPager.setCurrentItem(0);
                baseActivity.PAGES[0].onResume();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = ((BaseActivity)getActivity());
                baseActivity.mViewPager.setCurrentItem(3);
                baseActivity.PAGES[3].onResume();
            }
        });

        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = ((BaseActivity)getActivity());
                baseActivity.mViewPager.setCurrentItem(4);
                baseActivity.PAGES[4].onResume();
            }
        });

        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = ((BaseActivity)getActivity());
                baseActivity.mViewPager.setCurrentItem(5);
                baseActivity.PAGES[5].onResume();
            }
        });

        symbolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = ((BaseActivity)getActivity());
                baseActivity.mViewPager.setCurrentItem(6);
                baseActivity.PAGES[6].onResume();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt("isHoroscope", 1).commit();

                BaseActivity baseActivity = ((BaseActivity)getActivity());
                baseActivity.mViewPager.setCurrentItem(7);
                baseActivity.PAGES[7].onResume();
            }
        });

        ImageButton btn_share = (ImageButton) rootView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareDialog();
            }
        });

        LinearLayout layout_love_compatibility = (LinearLayout) rootView.findViewById( R.id.layout_love_compatibility );
        layout_love_compatibility.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed sign becomes the first partner for the compatibility picker before
                // that screen starts.
                signDataManager.sign1 = signDataManager.selectedSign;

                Intent intent = new Intent(
                        getActivity(),
                        LoveCompatibleSelectScreenActivity.class
                );
                startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Copies the whole asset into memory one byte at a time and decodes it with the platform
     * default charset. The name is lowercased first. On any IOException, such as a missing asset,
     * it prints the trace and returns the empty string, so the info text shows blank.
     */
    private String readTxt(String fileName) {
        AssetManager am = getActivity().getAssets();
        String text = "";
        try {
            InputStream inputStream = am.open(fileName.toLowerCase());

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();

            text = byteArrayOutputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    private void updateUI(String sign) {
        // The index comes from selectedSign, not from the sign argument, which is used only for
        // the file name. The colors and signs arrays must therefore both be ordered by the enum's
        // getValue().
        int signIndex = signDataManager.selectedSign.getValue();
        int bgColor = signDataManager.colors[signIndex];

        signNameText.setText(signDataManager.signs[signIndex]);
        // The drawable is looked up by the lowercased display name, so each sign needs a drawable
        // resource with exactly that name.
        signImage.setImageResource(getResources().getIdentifier(signDataManager.signs[signIndex].toLowerCase(), "drawable", getActivity().getPackageName()));

        // Marking this button selected lets the button_color_state text colours show it as the
        // active tab.
        womanButton.setSelected(true);

        // MULTIPLY blends each button's background with the sign colour, so the bar takes on the
        // sign's hue.
        horoscopeButton.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
        infoButton.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
        manButton.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
        womanButton.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
        symbolButton.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
        historyButton.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);

        horoscopeButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        infoButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        manButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        womanButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        symbolButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));
        historyButton.setTextColor(getResources().getColorStateList(R.color.button_color_state));

        String fileName = sign + "-woman.txt";
        String infoText = readTxt(fileName);
        // The asset holds HTML markup, so it is parsed into styled text rather than set as a raw
        // string.
        matchInfoText.setText(Html.fromHtml(infoText));
    }

    private void openShareDialog()
    {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
            // The notification button opens the setup screen but leaves the dialog showing, unlike
            // the rate, share and recommend buttons, which hide it.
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
                    shareDialog.hide();
                }
            });
        }

        shareDialog.show();
    }

    private void openNotificationDialog()
    {
        Intent intent = new Intent(
                getActivity(),
                NotificationSetupScreenActivity.class
        );
        // The setup screen is started with request code 10000.
        startActivityForResult(intent, 10000);
    }

    private void shareText()
    {
        String shareBody = "%s \n\nCopyright \"Daily Horoscope\" App by Starchart-Readings.example\nApple:\n%s \nAndriod:\n%s \nWebsite:\n%s";
        // The four %s slots are filled in order: the displayed profile text, then the apple,
        // google and website URL strings from resources.
        shareBody = String.format(shareBody, matchInfoText.getText(), getString(R.string.apple_url), getString(R.string.google_url), getString(R.string.website_url));
        signDataManager.shareApp(shareBody);
    }
}
