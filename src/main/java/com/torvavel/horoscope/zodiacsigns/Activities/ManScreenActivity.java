/*
 * Shows the "man" description for the zodiac sign currently selected in the shared SignDataManager
 * singleton, inside a fragment tinted with that sign's color. onCreateView inflates the layout,
 * looks up the views, starts an ad load, fills the screen through updateUI, and then wires the
 * buttons. Each section button writes isHoroscope=1 to the host activity's preferences, moves the
 * host BaseActivity's view pager to a fixed page, and calls that page's onResume. Back writes 0,
 * resets the selected sign and swaps in a list screen. The share button builds one ShareDialog on
 * first use and reuses it after that.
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
 * The click handlers cast getActivity() to BaseActivity, so hosting this fragment in any other
 * activity throws a ClassCastException on the first navigation click.
 */
public class ManScreenActivity extends Fragment {

    /**
     * Shared singleton that supplies selectedSign, the parallel colors and signs arrays, and sign1
     * for the compatibility flow.
     */
    private SignDataManager signDataManager ;

    ImageView signImage;
    TextView signNameText;
    TextView matchInfoText;

    Button horoscopeButton;
    Button infoButton;
    Button manButton;
    Button womanButton;
    Button symbolButton;
    Button historyButton;

    TextView signDateRangeText;
    ScrollView scrollView;
    NativeExpressAdView mAdView;

    /**
     * Null until the first share click; after that the same instance is shown again.
     */
    private ShareDialog shareDialog;
    /**
     * Comes from getPreferences, so the isHoroscope flag lives in preferences private to the host
     * activity and is shared with other code that reads that activity's preferences.
     */
    SharedPreferences mPref;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_text_screen, container, false);
        super.onCreate(savedInstanceState);

        ButterKnife.bind(getActivity());

        // Must be set before updateUI below, which reads selectedSign, colors and signs from it.
        signDataManager = SignDataManager.getInstance(getActivity());

        signImage = (ImageView)rootView.findViewById(R.id.image_sign);
        signNameText = (TextView)rootView.findViewById(R.id.txt_sign_name);
        matchInfoText = (TextView)rootView.findViewById(R.id.txt_match_info);

        horoscopeButton = (Button)rootView.findViewById(R.id.btn_horoscope);
        infoButton = (Button)rootView.findViewById(R.id.btn_info);
        manButton = (Button)rootView.findViewById(R.id.btn_man);
        womanButton = (Button)rootView.findViewById(R.id.btn_woman);
        symbolButton = (Button)rootView.findViewById(R.id.btn_symbol);
        historyButton = (Button)rootView.findViewById(R.id.btn_history);
        infoButton= (Button)rootView.findViewById(R.id.btn_info);

        mAdView = (NativeExpressAdView) rootView.findViewById( R.id.adView1 );
        // Uses a default request with no targeting; the ad loads asynchronously and does not block
        // the rest of setup.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Must come after every view lookup above, or updateUI dereferences null views. It passes
        // the enum constant name, for example "Aquarius", which is used only to build the text
        // asset name.
        updateUI(signDataManager.selectedSign.name());

        // Assigned after updateUI because only the click handlers use it, and they run later.
        mPref = getActivity().getPreferences( Context.MODE_PRIVATE);

        // back button
        ImageButton btn_back = (ImageButton)rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the 0 flag is stored before the pages below
                // are resumed.
                mPref.edit().putInt( "isHoroscope", 0 ).commit();

                // back to Zodiac List
                SignDataManager signDataManager = SignDataManager.getInstance( getActivity() );
                // Resets the selection to Aquarius before the onResume calls below, so any page
                // that reads the selection during those calls sees Aquarius rather than the sign
                // just viewed.
                signDataManager.selectedSign = SignDataManager.ZodiacSigns.Aquarius;

                BaseActivity baseActivity = (BaseActivity)getActivity();
                // Calls onResume directly on the page fragments at indexes 3 and 5 of PAGES; those
                // same pages are reached by the info and woman buttons.
                baseActivity.PAGES[3].onResume();
                baseActivity.PAGES[5].onResume();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Replaces whatever fragment occupies the man_screen container with a new list
                // screen, which takes this screen's place.
                fragmentTransaction.replace( R.id.man_screen, new ListScreenActivity2() );
                fragmentTransaction.commit();
            }
        } );


        // Horoscope button clicked
        horoscopeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every section button follows this pattern: set the flag to 1, switch the pager,
                // then call onResume on the fragment at the same index so it refreshes even if the
                // pager keeps it alive. For example, horoscope uses page 0 and history uses page
                // 7.
                mPref.edit().putInt( "isHoroscope", 1 ).commit();
                BaseActivity baseActivity = (BaseActivity)getActivity();
                baseActivity.mViewPager.setCurrentItem( 0 );
                baseActivity.PAGES[0].onResume();
            }
        } );

        // Info button clicked
        infoButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt( "isHoroscope", 1 ).commit();
                BaseActivity baseActivity = (BaseActivity)getActivity();
                baseActivity.mViewPager.setCurrentItem( 3 );
                baseActivity.PAGES[3].onResume();
            }
        } );

        // Man button clicked
        manButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt( "isHoroscope", 1 ).commit();
                BaseActivity baseActivity = (BaseActivity)getActivity();
                baseActivity.mViewPager.setCurrentItem( 4 );
                baseActivity.PAGES[4].onResume();
            }
        } );

        // WomanButton clicked
        womanButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt( "isHoroscope", 1 ).commit();
                BaseActivity baseActivity = (BaseActivity)getActivity();
                baseActivity.mViewPager.setCurrentItem( 5 );
                baseActivity.PAGES[5].onResume();
            }
        } );

        // Symbol Button clicked
        symbolButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            mPref.edit().putInt( "isHoroscope", 1 ).commit();
            BaseActivity baseActivity = (BaseActivity)getActivity();
            baseActivity.mViewPager.setCurrentItem( 6 );
            baseActivity.PAGES[6].onResume();
            }
        } );

        // History button clicked
        historyButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPref.edit().putInt( "isHoroscope", 1 ).commit();
                BaseActivity baseActivity = (BaseActivity)getActivity();
                baseActivity.mViewPager.setCurrentItem( 7 );
                baseActivity.PAGES[7].onResume();
            }
        } );

        ImageButton btn_share = (ImageButton)rootView.findViewById( R.id.btn_share );
        btn_share.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareDialog();
            }
        } );


        LinearLayout layout_love_compatibility = (LinearLayout)rootView.findViewById( R.id.layout_love_compatibility );
        layout_love_compatibility.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current sign as sign1 in the shared manager before
                // LoveCompatibleSelectScreenActivity starts, so the value is already set when that
                // activity opens.
                signDataManager.sign1 = signDataManager.selectedSign;
                Intent intent = new Intent( getActivity(), LoveCompatibleSelectScreenActivity.class );
                startActivity( intent );
            }
        } );

        return rootView;
    }

    /**
     * Reads a whole asset file into a string after lowercasing the name. Bytes are copied one at a
     * time until read() returns -1 and are then decoded with the platform default charset. If an
     * IOException occurs, for example when the asset is missing, the stack trace is printed and an
     * empty string is returned, so the screen shows no text instead of crashing.
     */
    private String readTxt( String fileName ) {
        AssetManager am = getActivity().getAssets();
        String text = "";
        try
        {
            InputStream assetsInputStream = am.open( fileName.toLowerCase() );
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int i = assetsInputStream.read();
            while(i != -1)
            {
                byteArrayOutputStream.write(i);
                i = assetsInputStream.read();
            }
            assetsInputStream.close();
            text = byteArrayOutputStream.toString();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return text;
    }


    /**
     * The array index comes from selectedSign.getValue(), not from the sign argument. For example,
     * a value of 0 picks colors[0] and signs[0]. The argument only names the text asset.
     */
    private void updateUI( String sign) {
        int index = signDataManager.selectedSign.getValue();
        int color = signDataManager.colors[index];

        signNameText.setText(signDataManager.signs[index]);
        // The drawable is found by the lowercased display name of the sign; getIdentifier returns
        // 0 when no drawable has that name.
        signImage.setImageResource( getResources().getIdentifier(signDataManager.signs[index].toLowerCase(), "drawable", getActivity().getPackageName()));

        // set default button selected..

        manButton.setSelected( true );

        // set button background color

        horoscopeButton.getBackground().setColorFilter( color, PorterDuff.Mode.MULTIPLY );
        // MULTIPLY multiplies each background pixel by the sign color, so every button keeps its
        // shape and shading but takes on the sign's tint.
        infoButton.getBackground().setColorFilter( color, PorterDuff.Mode.MULTIPLY );
        manButton.getBackground().setColorFilter( color, PorterDuff.Mode.MULTIPLY );
        womanButton.getBackground().setColorFilter( color, PorterDuff.Mode.MULTIPLY);
        symbolButton.getBackground().setColorFilter( color, PorterDuff.Mode.MULTIPLY );
        historyButton.getBackground().setColorFilter( color, PorterDuff.Mode.MULTIPLY );

        // set text color on state change...

        horoscopeButton.setTextColor( getResources().getColorStateList( R.color.button_color_state ) );
        // The color state list picks the text color from each button's state, so manButton, marked
        // selected above, shows the selected color.
        infoButton.setTextColor( getResources().getColorStateList( R.color.button_color_state ) );
        manButton.setTextColor( getResources().getColorStateList( R.color.button_color_state ) );
        womanButton.setTextColor( getResources().getColorStateList( R.color.button_color_state ) );
        symbolButton.setTextColor( getResources().getColorStateList( R.color.button_color_state ) );
        historyButton.setTextColor( getResources().getColorStateList( R.color.button_color_state ) );


        // Example: sign "Aquarius" becomes "Aquarius-man.txt", which readTxt opens as
        // "aquarius-man.txt".
        String info = this.readTxt( sign + "-man.txt" );

        // fromHtml interprets the asset as HTML, so tags in the text file control formatting; an
        // empty string from a failed read leaves the view blank.
        matchInfoText.setText( Html.fromHtml( info ) );
    }

    /**
     * Listeners are attached only when the dialog is first created, so repeated share clicks do
     * not stack handlers. The rate, share, recommend and home actions hide the dialog; the
     * notification action opens the setup screen and leaves the dialog as it is.
     */
    private void openShareDialog() {
        if( shareDialog == null) {
            shareDialog = new ShareDialog(this.getActivity());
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
        Intent intent = new Intent(this.getActivity(), NotificationSetupScreenActivity.class);
        // Request code 10000; the setup screen sets RESULT_OK when its close button finishes it.
        startActivityForResult(intent, 10000);
    }
    private void shareText() {

        // The body is the current match text followed by a fixed credit line and three URLs taken
        // from string resources, in the order apple, google, website to match the %s placeholders.
        String body = String.format( "%s \n\nCopyright \"Daily Horoscope\" App by Example-Publisher.example\nApple:\n%s \nAndriod:\n%s \nWebsite:\n%s",
                matchInfoText.getText(), getString( R.string.apple_url ), getString( R.string.google_url ), getString( R.string.website_url ) );
        signDataManager.shareApp( body );

    }
}
