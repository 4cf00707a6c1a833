/*
 * Shows the love match for two signs that the list screen stored in the `SignDataManager`
 * singleton as `sign1` and `sign2`. `onCreateView` looks up every view, loads an ad and then calls
 * `updateUI`. `updateUI` sets both sign images, tints the buttons with the selected sign's color
 * and fills the text from the asset `<sign1>-<sign2>.txt` rendered as HTML. Six navigation buttons
 * share one pattern: store `isHoroscope` = 1 in the activity's preferences, switch
 * `BaseActivity`'s pager to a fixed page and call that page's `onResume`. Back returns to the list
 * fragment, and share opens a `ShareDialog` that is built once and then reused.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torvavel.horoscope.zodiacsigns.BaseActivity;
import com.torvavel.horoscope.zodiacsigns.Dialogs.ShareDialog;
import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoveMatchInfoScreenActivity extends Fragment{

    NativeExpressAdView mAdView;
    TextView matchText;
    TextView matchInfoText;
    ScrollView scrollView;
    ImageView signImage1;
    ImageView signImage2;

    Button horoscopeButton;
    Button infoButton;
    Button manButton;
    Button womanButton;
    Button symbolButton;
    Button historyButton;

    /**
     * Shared singleton that carries `sign1`, `sign2`, `selectedSign` and the color table; the list
     * fragment sets both signs before it creates this fragment.
     */
    private SignDataManager signDataManager;
    /**
     * Stays null until the first share tap, then holds the same dialog and its listeners for every
     * later tap.
     */
    private ShareDialog shareDialog;
    /**
     * The host activity's private preferences; only the navigation button listeners write to it.
     */
    SharedPreferences mPref;
    private int percent[][] = {{50, 99, 75, 40, 80, 99, 74}, {50, 50, 35, 1, 50, 40, 38}, {65, 86, 90, 40, 30, 99, 68}, {15, 20, 10, 15, 1, 5, 11},
            {85, 90, 99, 40, 95, 99, 85}, {1, 35, 55, 50, 10, 25, 31}, {30, 50, 10, 45, 1, 35, 20}, {95, 99, 60, 65, 50, 90, 77},
            {40, 30, 50, 15, 20, 10, 28}, {90, 95, 99, 70, 25, 95, 79}, {40, 1, 60, 10, 45, 5, 27}, {99, 99, 70, 75, 70, 90, 84},
            {75, 50, 60, 99, 80, 75, 73}, {20, 1, 70, 5, 35, 40, 29}, {99, 80, 95, 99, 85, 70, 88}, {15, 1, 20, 1, 5, 15, 10},
            {85, 70, 85, 99, 25, 70, 72}, {1, 1, 35, 15, 20, 10, 14}, {99, 65, 85, 95, 75, 99, 86}, {50, 1, 5, 15, 60, 40, 29},
            {70, 65, 90, 99, 75, 85, 81}, {30, 1, 85, 30, 65, 90, 50}, {99, 85, 65, 90, 45, 70, 76}, {65, 55, 85, 75, 95, 95, 75},
            {65, 85, 40, 60, 90, 40, 63}, {90, 40, 85, 60, 75, 50, 74}, {70, 50, 20, 70, 40, 30, 47}, {90, 60, 90, 99, 95, 65, 83},
            {10, 70, 30, 20, 50, 70, 42}, {80, 40, 55, 99, 70, 30, 62}, {50, 90, 20, 1, 40, 99, 48}, {95, 70, 90, 90, 70, 99, 87},
            {5, 99, 20, 1, 60, 40, 38}, {95, 75, 50, 99, 95, 99, 86}, {5, 10, 60, 35, 1, 25, 23}, {95, 99, 80, 99, 80, 90, 91},
            {50, 60, 5, 20, 1, 40, 29}, {85, 75, 90, 85, 50, 55, 73}, {35, 30, 5, 25, 40, 65, 33}, {95, 80, 75, 99, 99, 85, 89},
            {25, 5, 50, 25, 60, 20, 31}, {85, 99, 85, 90, 90, 85, 89}, {80, 50, 99, 70, 99, 99, 83}, {5, 25, 70, 10, 1, 15, 21},
            {90, 45, 95, 85, 99, 80, 82}, {5, 1, 80, 55, 70, 30, 40}, {80, 95, 60, 90, 55, 85, 78}, {1, 5, 20, 1, 20, 40, 15},
            {90, 99, 99, 95, 70, 99, 92}, {1, 50, 25, 1, 5, 10, 15}, {65, 99, 90, 99, 99, 55, 85}, {30, 50, 10, 45, 1, 35, 29},
            {95, 99, 60, 65, 50, 90, 77}, {40, 30, 50, 15, 20, 10, 28}, {90, 95, 99, 70, 25, 95, 79}, {40, 1, 60, 10, 45, 5, 27},
            {99, 99, 70, 75, 70, 90, 84}, {50, 70, 65, 90, 99, 85, 78}, {5, 65, 50, 1, 35, 55, 35}, {90, 40, 85, 99, 75, 60, 75},
            {5, 65, 30, 1, 35, 40, 29}, {99, 80, 85, 80, 65, 40, 75}, {5, 40, 60, 1, 50, 5, 27}, {30, 70, 99, 25, 80, 85, 65},
            {1, 25, 60, 1, 30, 65, 30}, {65, 90, 99, 75, 70, 55, 76}, {30, 1, 65, 10, 50, 35, 32}, {65, 99, 90, 54, 80, 65, 77},
            {65, 35, 80, 50, 99, 80, 68}, {45, 1, 55, 25, 10, 35, 29}, {90, 5, 85, 99, 75, 70, 71}, {15, 80, 35, 1, 50, 25, 34},
            {65, 40, 70, 55, 90, 75, 68}, {25, 1, 80, 10, 35, 30, 30}, {60, 90, 70, 35, 30, 99, 64}, {65, 99, 99, 10, 99, 70, 74},
            {5, 10, 75, 55, 20, 60, 38}, {40, 80, 65, 30, 80, 75, 62}};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_match_info_screen, container, false);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(getActivity());
        signDataManager = SignDataManager.getInstance(getActivity());

        signImage1 = (ImageView) view.findViewById(R.id.image_sign1);
        signImage2 = (ImageView) view.findViewById(R.id.image_sign2);
        matchText = (TextView) view.findViewById(R.id.txt_match);
        matchInfoText = (TextView) view.findViewById(R.id.txt_match_info);

        horoscopeButton = (Button) view.findViewById(R.id.btn_horoscope);
        infoButton = (Button) view.findViewById(R.id.btn_info);
        manButton = (Button) view.findViewById(R.id.btn_man);
        womanButton = (Button) view.findViewById(R.id.btn_woman);
        symbolButton = (Button) view.findViewById(R.id.btn_symbol);
        historyButton = (Button) view.findViewById(R.id.btn_history);

        infoButton = (Button) view.findViewById(R.id.btn_info);

        // Ad view; the request is built and loaded
        mAdView = (NativeExpressAdView) view.findViewById(R.id.adView);
        // A default request with no extra targeting, loaded into the native ad slot of this
        // layout.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Must run after all the `findViewById` calls above, because `updateUI` writes to the
        // images, buttons and text views. It gets the enum constant names, so for constants A and
        // B it reads the asset `a-b.txt`.
        updateUI(signDataManager.sign1.name(),signDataManager.sign2.name());

        // Obtained after `updateUI` because only the click listeners use it, and they run later.
        mPref = getActivity().getPreferences(Context.MODE_PRIVATE);

        ImageButton btn_back = (ImageButton) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the list fragment back into the `match_main` container. The transaction is
                // not added to the back stack, so the system back key does not return to this
                // screen.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.match_main, new LoveMatchListScreenActivity());
                transaction.commit();
            }
        });

        horoscopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseActivity baseActivity = (BaseActivity) getActivity();

                // `commit()` writes synchronously, unlike `apply()`, so the flag is stored before
                // the pager moves to the page.
                mPref.edit().putInt("isHoroscope", 1).commit();
                // Page 0 of the host pager; every navigation button below repeats this with its
                // own index: info 3, man 4, woman 5, symbol 6, history 7.
                baseActivity.mViewPager.setCurrentItem(0);
                // The target page's `onResume` is called directly instead of waiting for a
                // lifecycle event, so the page updates right after the switch.
                baseActivity.PAGES[0].onResume();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseActivity baseActivity = (BaseActivity) getActivity();

                mPref.edit().putInt("isHoroscope", 1).commit();
                baseActivity.mViewPager.setCurrentItem(3);
                baseActivity.PAGES[3].onResume();

            }
        });

        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseActivity baseActivity = (BaseActivity) getActivity();

                mPref.edit().putInt("isHoroscope", 1).commit();
                baseActivity.mViewPager.setCurrentItem(4);
                baseActivity.PAGES[4].onResume();

            }
        });

        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseActivity baseActivity = (BaseActivity) getActivity();

                mPref.edit().putInt("isHoroscope", 1).commit();
                baseActivity.mViewPager.setCurrentItem(5);
                baseActivity.PAGES[5].onResume();

            }
        });

        symbolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseActivity baseActivity = (BaseActivity) getActivity();

                mPref.edit().putInt("isHoroscope", 1).commit();
                baseActivity.mViewPager.setCurrentItem(6);
                baseActivity.PAGES[6].onResume();

            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseActivity baseActivity = (BaseActivity) getActivity();

                mPref.edit().putInt("isHoroscope", 1).commit();
                baseActivity.mViewPager.setCurrentItem(7);
                baseActivity.PAGES[7].onResume();

            }
        });


        // The share button only opens the dialog; the actions themselves are wired in
        // `openShareDialog`.
        ImageButton btn_share = (ImageButton) view.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareDialog();
            }
        });

        return view;
    }

    //read assets folder
    private String readTxt(String fileName) {

        // Reads the whole asset into memory one byte at a time and decodes it with the platform
        // default charset through `ByteArrayOutputStream.toString()`. The name is lower-cased
        // first, so `A-B.txt` opens `a-b.txt`. If the open or a read throws `IOException`, the
        // stack trace is printed and `""` is returned, so the match text view shows nothing.
        AssetManager am = getActivity().getAssets();

        InputStream inputStream;
        String output = "";
        try {
            inputStream = am.open(fileName.toLowerCase());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int i = inputStream.read();
            while (i != -1){
                outputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
            output = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return output;

    }

    private void updateUI(String sign1, String sign2) {

        // The tint comes from `selectedSign`, not from either match sign; its `getValue()` is used
        // as an index into `colors` and must be within that array.
        int index = signDataManager.selectedSign.getValue();
        int color = signDataManager.colors[index];

        // `getIdentifier` returns 0 when no drawable has the lower-cased enum name, so every sign
        // needs a drawable named like its constant.
        int userSign1Resource = getResources().getIdentifier(sign1.toLowerCase(), "drawable", getActivity().getPackageName());
        signImage1.setImageResource(userSign1Resource);

        int userSign2Resource = getResources().getIdentifier(sign2.toLowerCase(), "drawable", getActivity().getPackageName());
        signImage2.setImageResource(userSign2Resource);

        // MULTIPLY blends the sign color into each button's existing background drawable, keeping
        // its shading instead of replacing it.
        horoscopeButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        infoButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        manButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        womanButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        symbolButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        historyButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // A color state list, so the text color changes with button state such as pressed.
        horoscopeButton.setTextColor(getResources().getColorStateList( R.color.button_color_state));
        infoButton.setTextColor(getResources().getColorStateList( R.color.button_color_state));
        manButton.setTextColor(getResources().getColorStateList( R.color.button_color_state));
        womanButton.setTextColor(getResources().getColorStateList( R.color.button_color_state));
        symbolButton.setTextColor(getResources().getColorStateList( R.color.button_color_state));
        historyButton.setTextColor(getResources().getColorStateList( R.color.button_color_state));

        // The `match_text` string resource must contain two format placeholders, filled with the
        // two names in order.
        matchText.setText(getString(R.string.match_text, sign1, sign2));
        // The asset name takes `sign1` first, so the order of the two taps on the list screen
        // decides which file is read.
        String text = readTxt(sign1+"-"+ sign2 + ".txt");
        matchInfoText.setText(Html.fromHtml(text));
    }

    /**
     * Listeners are attached only when the dialog is first created, so they are never registered
     * twice. Rate, share, recommend and home hide the dialog after acting. The notification action
     * opens the setup screen and leaves the dialog as it is.
     */
    private void openShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
            shareDialog.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNotificationDialog();
                }
            });
            shareDialog.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signDataManager.rateApp();
                    shareDialog.hide();
                }
            });
            shareDialog.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    shareText();
                    shareDialog.hide();
                }
            });
            shareDialog.recommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signDataManager.recommendApp();
                    shareDialog.hide();
                }
            });
            shareDialog.homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.hide();
                }
            });

        }
        shareDialog.show();
    }

    private void openNotificationDialog() {

        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        // Started from the fragment, so the result is delivered with request code 10000.
        startActivityForResult(intent, 10000);
    }

    private void shareText() {

        // The four `%s` slots are filled in order: the match text, then the three URL string
        // resources.
        String shareBodyTemplate = "%s \n\n" +
                "Copyright \"Daily Horoscope\" App by publisher.example" + "\n" +
                "Apple:" + "\n" +
                "%s \n" +
                "Andriod:" + "\n" +
                "%s \n" +
                "Website:" + "\n" +
                "%s";
        // `matchInfoText.getText()` holds the styled text from `Html.fromHtml`; `%s` converts it
        // with `toString()`, so the shared body is plain text without markup.
        String bodyText = String.format(shareBodyTemplate, matchInfoText.getText(),
                getString(R.string.apple_url), getString(R.string.google_url),getString(R.string.website_url));

        signDataManager.shareApp(bodyText);
    }
}
