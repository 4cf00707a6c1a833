/*
 * Fragment that shows the history text for the sign held in the shared SignDataManager, along with
 * the sign's image, its name and a row of section buttons tinted in the sign's colour.
 * onCreateView inflates the layout, finds the views, requests an ad and calls updateUI to fill the
 * content from a text asset before wiring the listeners. The section and back buttons store an
 * "isHoroscope" flag in the activity's preferences. Their clicks cast the host to BaseActivity and
 * drive its view pager and page array by index. The share button opens one lazily built
 * ShareDialog.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HistoryScreenActivity extends Fragment {

    ImageView signImage;
    TextView signNameText;
    TextView matchInfoText;
    /**
     * Preferences of the hosting activity, assigned after updateUI runs; the click listeners store
     * the "isHoroscope" flag here, and BaseActivity resets it to 0 on create.
     */
    SharedPreferences mPref;

    ScrollView scrollView;

    Button horoscopeButton;
    Button infoButton;
    Button manButton;
    Button womanButton;
    Button symbolButton;
    Button historyButton;
    NativeExpressAdView mAdView;
    private SignDataManager signDataManager;
    /**
     * Created on the first openShareDialog call and then reused, so its listeners are attached
     * once.
     */
    private ShareDialog shareDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_text_screen, container, false);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(getActivity());
        // Singleton shared across screens; its selectedSign decides which sign this fragment
        // renders.
        signDataManager = SignDataManager.getInstance(getActivity());

        mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView1);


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

        // The ad loads with a default request that carries no targeting options.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        mAdView.loadAd(adRequestBuilder.build());

        // The enum name, e.g. Aquarius, is what updateUI turns into asset and drawable names.
        updateUI(signDataManager.selectedSign.name());

        // Taken from the activity, so it is the same preferences file that BaseActivity reads and
        // writes through its own getPreferences.
        mPref = getActivity().getPreferences(getActivity().MODE_PRIVATE);

        final ImageButton btn_back = (ImageButton) rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the page switch below.
                mPref.edit().putInt("isHoroscope", 0).commit();
                SignDataManager signDataManager = SignDataManager.getInstance(getActivity());
                // The selection is reset to Aquarius before leaving, so the list screen and page 6
                // start from that sign rather than the one just viewed.
                signDataManager.selectedSign = SignDataManager.ZodiacSigns.Aquarius;
                BaseActivity baseActivity = (BaseActivity) getActivity();
                // Calls onResume directly on the page fragment held in BaseActivity.PAGES, so that
                // page refreshes from the new state without a lifecycle change.
                baseActivity.PAGES[6].onResume();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Replaces the content of the container with id hisotry_screen (spelled as in the
                // resources) with a new list fragment, swapping out this history view.
                fragmentTransaction.replace(R.id.hisotry_screen, new ListScreenActivity5());
                fragmentTransaction.commit();
            }
        });

        horoscopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each section button sets the flag to 1 and then moves the pager. The indices
                // follow the order of BaseActivity.PAGES (0 Horoscope, 3 Characteristics, 4 Man, 5
                // Woman, 6 Symbol, 7 History), so reordering that array changes where these
                // buttons lead.
                mPref.edit().putInt("isHoroscope", 1).commit();
                BaseActivity baseActivity = (BaseActivity) getActivity();

                baseActivity.mViewPager.setCurrentItem(0);
                // onResume is called by hand so the target page reloads for the current sign even
                // if its fragment is already resumed.
                baseActivity.PAGES[0].onResume();

            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt("isHoroscope", 1).commit();
                BaseActivity baseActivity = (BaseActivity) getActivity();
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
                // Index 7 is this screen's own History page.
                baseActivity.mViewPager.setCurrentItem(7);
                baseActivity.PAGES[7].onResume();

            }
        });


        final ImageButton btn_share = (ImageButton) rootView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareDialog();
            }
        });

        LinearLayout layout_love_compatibility = (LinearLayout) rootView.findViewById(R.id.layout_love_compatibility);
        layout_love_compatibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewed sign is stored as sign1 so the compatibility screen opens with it
                // already chosen as the first sign.
                signDataManager.sign1 = signDataManager.selectedSign;
                Intent intent = new Intent(getActivity(), LoveCompatibleSelectScreenActivity.class);
                startActivity(intent);
            }
        });


        return rootView;
    }

    /**
     * Reads an asset into a String one byte at a time and decodes it with the platform default
     * charset once the stream ends. The name is lower-cased first, so "Leo-history.txt" opens
     * "leo-history.txt". If opening or reading throws IOException, the stack trace is printed and
     * an empty string is returned, because text is only assigned after the whole file has been
     * read.
     */
    private String readTxt(String fileName) {
        AssetManager assetManager = getActivity().getAssets();
        String text = "";
        try {
            InputStream inputStream = assetManager.open(fileName.toLowerCase());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int i = inputStream.read();
            while (i != -1) {
                outputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
            text = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    private void updateUI(String sign) {
        // getValue gives the sign's index, which is used into both colors and signs; both arrays
        // need an entry for every sign.
        int selectedSignIndex = signDataManager.selectedSign.getValue();
        int color = signDataManager.colors[selectedSignIndex];

        // Marks this screen's button as selected, so the button_color_state list shows it
        // differently from the others.
        historyButton.setSelected(true);
        // MULTIPLY tints each button background with the sign colour while keeping the drawable's
        // shading.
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

        // getIdentifier maps a lower-cased name to a drawable resource id and returns 0 when no
        // drawable has that name.
        int resId = getResources().getIdentifier(sign.toLowerCase(), "drawable", getActivity().getPackageName());
        signImage.setImageResource(resId);
        signNameText.setText(signDataManager.signs[selectedSignIndex]);

        // The second lookup uses the lower-cased display name from signs instead of the enum name,
        // and its image is the one left showing.
        resId = getResources().getIdentifier(signDataManager.signs[selectedSignIndex].toLowerCase(), "drawable", getActivity().getPackageName());
        signImage.setImageResource(resId);

        // For sign Aquarius this reads "Aquarius-history.txt", which readTxt opens as
        // aquarius-history.txt; the file content is HTML rendered by Html.fromHtml.
        String infoText = readTxt(sign + "-history.txt");
        matchInfoText.setText(Html.fromHtml(infoText));

    }

    private void openShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
            // The notification button opens another screen and, unlike the other buttons, leaves
            // the dialog open.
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
                    // hide keeps the dialog instance, so the next openShareDialog can show it
                    // again without rebuilding it.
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

    private void openNotificationDialog() {
        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        // Request code 10000 tags the result of the notification setup screen.
        startActivityForResult(intent, 10000);
    }

    private void shareText() {
        // The four placeholders are filled in order: the shown text, then the apple_url,
        // google_url and website_url string resources.
        final String message = "%s \n\nCopyright \"Daily Horoscope\" App by example-publisher.example\nApple:\n%s \nAndriod:\n%s \nWebsite:\n%s";
        // Concatenating with "" turns the displayed CharSequence into a String; it holds the
        // rendered text, not the HTML source.
        String text = matchInfoText.getText() + "";
        String content = String.format(message, text, getString(R.string.apple_url), getString(R.string.google_url), getString(R.string.website_url));

        // SignDataManager handles sending the composed message.
        signDataManager.shareApp(content);
    }
}
