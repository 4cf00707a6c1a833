/*
 * Shows the zodiac signs as a grid with a native ad, and serves as the entry point for settings,
 * sign-in and run-count prompts. onCreateView starts the Facebook and Backendless SDKs before
 * anything calls Backendless.UserService, then wires the grid and its listeners. If the host
 * intent came from a notification, it opens that sign's horoscope page. Tapping a sign stores the
 * choice in the shared SignDataManager and swaps in a HoroscopeScreenActivity fragment. The
 * settings and login dialogs are each built once, on first use, and reused; their Backendless
 * calls report back through async callbacks that show toasts or alert dialogs.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.UserService;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.async.callback.BackendlessCallback;
import com.backendless.exceptions.BackendlessFault;
import com.torvavel.horoscope.zodiacsigns.Adapters.ZodaicSignAdapter;
import com.torvavel.horoscope.zodiacsigns.Dialogs.LogInDialog;
import com.torvavel.horoscope.zodiacsigns.Dialogs.SettingsDialog;
import com.torvavel.horoscope.zodiacsigns.BaseActivity;
import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.etsy.android.grid.StaggeredGridView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListScreenActivity extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ZodaicSignAdapter mAdapter;
    StaggeredGridView mGridView;

    /**
     * Log tag, used only by handleFacebookAccessToken.
     */
    private static final String TAG = "HomeScreen Activity";
    /**
     * Created in onCreateView and handed to loginWithFacebookSdk. onActivityResult forwards
     * results to it, so the Facebook login can finish.
     */
    CallbackManager mCallbackManager;
    ImageButton settingsButton;
    NativeExpressAdView mAdView;
    SharedPreferences mPref;
    BackendlessUser mUser;
    /**
     * Reassigned to getActivity() in several methods so the toasts and dialogs raised later from
     * callbacks use the current host activity.
     */
    private Context mContext;
    SignDataManager signDataManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
             container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_home_screen, container,
                false);

        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        AppEventsLogger.activateApp(getActivity());

        ButterKnife.bind(getActivity());

        String version = "v1";
        // Must run before any Backendless.UserService call. showAlertsIfMeetsConditions, further
        // down this same method, may call loggedInUser, so this order matters.
        Backendless.initApp( getActivity(), getString(R.string.BACKENDLESS_APP_ID), getString(R.string.BACKENDLESS_SECRET_KEY), version );

        mContext = getActivity();

        mAdapter = new ZodaicSignAdapter(getActivity(), R.id.grid_view);

        settingsButton = (ImageButton)rootView.findViewById(R.id.btn_settings);

        mGridView = (StaggeredGridView)rootView.findViewById(R.id.grid_view);
        // The adapter is attached before the height calculation below, which reads it back through
        // getAdapter().
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        mGridView.deferNotifyDataSetChanged();
        // Three columns: setGridViewHeightBasedOnChildren turns the adapter count into a row count
        // using this value.
        setGridViewHeightBasedOnChildren( mGridView, 3 );

        mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        signDataManager = SignDataManager.getInstance(mContext);
        // Defaults to false, so a normal launch skips the block. The "Sign" extra is used only
        // when this flag is true.
        boolean notification = getActivity().getIntent().getBooleanExtra("Notification", false);
        if(notification)
        {
            int zodiacIndex = getActivity().getIntent().getIntExtra("Sign", 0);
            // The extra is used directly as an ordinal of ZodiacSigns, so it must lie within
            // values(). A missing extra falls back to index 0.
            signDataManager.selectedSign = SignDataManager.ZodiacSigns.values()[zodiacIndex];
            // Acted on once: the horoscope page of the sign is shown through the pager, as the
            // detail pages' Horoscope button does.
            getActivity().getIntent().removeExtra("Notification");
            // Same flag that onItemClick writes. commit() stores it synchronously, before the
            // pager is moved to page 0 and that page's onResume is called by hand.
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("isHoroscope", 1).commit();
            ((BaseActivity) getActivity()).mViewPager.setCurrentItem(0);
            ((BaseActivity) getActivity()).PAGES[0].onResume();
        }

        mCallbackManager = CallbackManager.Factory.create();

        final ImageButton btn_settings = (ImageButton) rootView.findViewById(R.id.btn_settings);
        // Each tap calls ButtonAction, which builds the settings dialog on the first tap and only
        // shows it again on later taps.
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAction();
            }
        });

        // started is static, so it counts view creations across every instance of this fragment in
        // the process. The prompts run only on the second creation: 1 skips, 2 runs, and 3 and
        // beyond never equal 2 again.
        started++;
        if(started == 2)
        {
            showAlertsIfMeetsConditions();
        }

        return rootView;

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * Sizes the grid so it shows every row without scrolling inside itself, using the first item's
     * measured height for all rows. Rows come from integer division of one less plus one: 10 signs
     * in 3 columns give 9 / 3 = 3, plus 1 = 4 rows, so the height is 4 times the first item's height.
     */
    public void setGridViewHeightBasedOnChildren( StaggeredGridView gridView, int columns ) {
        // With no adapter the layout height is left unchanged.
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        final int count = listAdapter.getCount();
        // Only item 0 is measured, so every row is assumed to be as tall as the first item.
        View listItem = listAdapter.getView(0, null, gridView);
        // A MeasureSpec of 0 means UNSPECIFIED with size 0, so the item reports its own preferred
        // height.
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();

        // With count at or below columns everything fits in one row, and the height stays at a
        // single item's height.
        if( count > columns ) {
            totalHeight *= (count - 1) / columns + 1;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Static counter that onCreateView increments. It is never reset in this class.
     */
    public static int started = 0;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //launch horoscope screen

        SignDataManager manager = SignDataManager.getInstance(getActivity());
        // position is used as the ZodiacSigns ordinal, so grid order must match enum order.
        // Tapping the third cell selects values()[2].
        manager.selectedSign = SignDataManager.ZodiacSigns.values()[position];

        SharedPreferences mPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is already stored when the replacement
        // fragment is created below.
        mPref.edit().putInt("isHoroscope", 1).commit();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces whatever sits in the horoscope_screen container with a fresh fragment on every
        // tap. No back-stack entry is added.
        transaction.replace(R.id.horoscope_screen, new HoroscopeScreenActivity());
        transaction.commit();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning false leaves the long-press unconsumed, so it has no effect here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Facebook callback manager. Without this,
        // loginWithFacebookSdk would never get its result back.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /////////////////////////Logic for when ALERT DIALOGS show/////////////////////////////
    public void showAlertsIfMeetsConditions(){
        // numRun is read from the activity's private preferences. Prompts only appear on
        // the listed run numbers from 3 to 30. load_times is bumped only while numRun is 30 or
        // below.
        int numberOfLoadsTotal = signDataManager.prefser.get("load_times", Integer.class, 1);

        mPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        int start_numRun = mPref.getInt("numRun", 0);

        // The case groups below do not overlap, so each call shows at most one prompt. For
        // example, numRun 8 falls under the notification group and shows askNotificationSetup only
        // if isNotificationSetup is still false.
        if(start_numRun <= 30) {

            switch (start_numRun) {
                case 3:
                case 6:
                case 9:

                    UserService service = Backendless.UserService;
                    // An empty string is taken to mean nobody is signed in. In that case the login
                    // dialog opens in register mode.
                    String user = service.loggedInUser();
                    if(user.isEmpty()) {
                        showLoginDialog(true);
                    }
                    break;
                case 4:
                case 8:
                case 12:
                case 18:
                case 25:
                case 30:
                    Boolean isNotificationSetup = signDataManager.prefser.get("isNotificationSetup", Boolean.class, false);
                    if (!isNotificationSetup) {
                        askNotificationSetup();
                    }
                    break;
                case 7:
                case 10:
                case 15:
                case 20:
                    Boolean isRated = signDataManager.prefser.get("isAppRated", Boolean.class, false);
                    if (!isRated) {
                        askRateApp();
                    }
                    break;
            }
            // load_times is increment-only here. The switch itself depends only on numRun.
            signDataManager.prefser.put("load_times", numberOfLoadsTotal + 1);
        }
    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
    }

    /**
     * Non-cancelable, so only one of the two buttons closes it. Nothing in this method writes
     * isAppRated, so "Maybe Later" lets the prompt return at the next listed run.
     */
    private void askRateApp()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);

        // set title
        alertDialogBuilder.setTitle("Like Our App?");

        // set dialog message
        alertDialogBuilder
                .setMessage("We do our very best everyday to bring you the words of the stars above. Show us some love with a few stars of your own!")
                .setCancelable(false)
                .setPositiveButton("Rate App",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        signDataManager.rateApp();
                    }
                })
                .setNegativeButton("Maybe Later",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Same two-button, non-cancelable pattern as askRateApp. "Setup" goes to the same screen as
     * the settings dialog's notification button.
     */
    private void askNotificationSetup()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);

        // set title
        alertDialogBuilder.setTitle("Daily Horoscope Notifications");

        // set dialog message
        alertDialogBuilder
                .setMessage("Did you Know you can set daily notifications for your horoscope sign? Click \"Setup\" and never miss your horoscope again.")
                .setCancelable(false)
                .setPositiveButton("Setup",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        openNotificationDialog();
                    }
                })
                .setNegativeButton("No Thanks",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    private SettingsDialog settingsDialog;
    private LogInDialog loginDialog;

    /**
     * Builds the settings dialog and attaches its listeners only when settingsDialog is null, so
     * the listeners are attached once. The sign-in label is refreshed on every call because the
     * login state may have changed in between.
     */
    public void ButtonAction()
    {
        mContext = getActivity();

        if(settingsDialog == null)
        {
            settingsDialog = new SettingsDialog(mContext);

            settingsDialog.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationDialog();
                    // The dialog is hidden, not dismissed, so the same instance can be shown again
                    // by the next ButtonAction.
                    settingsDialog.hide();
                }
            });

            settingsDialog.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SignDataManager.getInstance(mContext).rateApp();
                    settingsDialog.hide();
                }
            });

            settingsDialog.aboutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.about-page.example"));
                    startActivity(browserIntent);
                    settingsDialog.hide();
                }
            });

            settingsDialog.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Contact Request From App");
                    i.putExtra(Intent.EXTRA_TEXT, "We do your best to respond to most emails.");
                    // A missing handler raises ActivityNotFoundException, which is turned into a
                    // toast. The dialog is hidden in either case.
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {

                        Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    settingsDialog.hide();
                }
            });

            settingsDialog.signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserService service = Backendless.UserService;
                    String user = service.loggedInUser();
                    // A non-empty loggedInUser means someone is signed in, so this button signs
                    // them out. Otherwise it closes settings and opens the login dialog in sign-in
                    // mode, not register mode.
                    if(!user.isEmpty()) {
                        Backendless.UserService.logout(new BackendlessCallback<Void>(){
                            @Override
                            public void handleResponse( Void response ) {
                                Toast.makeText(mContext, "Sign out successfully", Toast.LENGTH_SHORT).show();
                                settingsDialog.hide();
                            }
                            @Override
                            public void handleFault( BackendlessFault fault ) {
                                Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                                settingsDialog.hide();
                            }
                        });

                    } else {
                        settingsDialog.hide();
                        showLoginDialog(false);
                    }
                }
            });
        }


        UserService service = Backendless.UserService;
        String user = service.loggedInUser();
        // Same empty-string test as the click handler, so the label and the action always agree at
        // the moment the dialog is shown.
        if(user.isEmpty()) {
            settingsDialog.signInButton.setText(getResources().getString(R.string.signin_register));
        } else {
            settingsDialog.signInButton.setText(getResources().getString(R.string.sign_out));
        }

        // The first call creates the dialog above, so settingsDialog is non-null here.
        settingsDialog.show();
    }

    /**
     * isRegisterMode chooses which view the reused dialog shows. showAlertsIfMeetsConditions
     * passes true, and the settings sign-in button passes false.
     */
    private void showLoginDialog(boolean isRegisterMode)
    {
        mContext = getActivity();

        if(loginDialog == null)
        {
            // The listeners below are attached once. They read loginDialog's fields at click time,
            // so they always see the current input.
            loginDialog = new LogInDialog(mContext);

            loginDialog.facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogInByFacebook();
                }
            });

            loginDialog.signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = loginDialog.nameEdit.getText().toString();
                    String email = loginDialog.emailEdit.getText().toString();
                    String password = loginDialog.passwordEdit.getText().toString();
                    Date birthday = loginDialog.birthday;

                    // The dialog's own mode flag decides which path runs. Sign-in needs email and
                    // password. Registering also needs a name, while the birthday is passed
                    // through unchecked.
                    if (loginDialog.isSignInMode) {
                        if (email.isEmpty() || password.isEmpty()) {
                            Toast.makeText(mContext, "Input required field correctly.", Toast.LENGTH_LONG).show();
                        } else {
                            LoginByEmail( email, password );
                        }
                    } else {
                        if (email.isEmpty() || password.isEmpty() || name.isEmpty()) {
                            Toast.makeText(mContext, "Input required field correctly.", Toast.LENGTH_LONG).show();
                        } else {
                            RegisterByEmail( name, email, password, birthday );
                        }
                    }
                }
            });
        }

        if( isRegisterMode)
            loginDialog.showRegisterView();
        else
            loginDialog.showLoginView();

        loginDialog.show();
    }

    private void LogInByFacebook()
    {
        mContext = getActivity();

       Map<String, String> facebookFieldMappings = new HashMap<>();
       // Maps the Facebook "email" field onto the Backendless user property "fb_email". The
       // "email" permission is requested so that the field can be returned.
       facebookFieldMappings.put("email", "fb_email");

      List<String> permissions = new ArrayList<>();
      permissions.add("email");

      UserService userService = Backendless.UserService;
      // The login request is sent with this callback below, as in the other list screens.
      AsyncCallback<BackendlessUser> facebookCallback = new AsyncCallback<BackendlessUser>() {
           @Override
           public void handleResponse(BackendlessUser fbUser ) {

                Toast.makeText(mContext, "Sign in by facebook successfully",Toast.LENGTH_SHORT).show();

                // Stores the returned user as the current Backendless user. After that,
                // loggedInUser is expected to be non-empty and the settings label to read
                // sign-out.
                Backendless.UserService.setCurrentUser(fbUser);

                loginDialog.hide();
           }

           @Override
           public void handleFault(BackendlessFault fault) {
               Toast.makeText(mContext, "Failed to Sign in by facebook.", Toast.LENGTH_LONG).show();
               loginDialog.hide();
           }
       };
      // mCallbackManager is what links this request to onActivityResult above. A result that never
      // reaches it leaves the callback waiting.
      userService.loginWithFacebookSdk(getActivity(), facebookFieldMappings, permissions, mCallbackManager, facebookCallback, true);
    }

    private void LoginByEmail( final String email, final String password )
    {
        BackendlessUser user = new BackendlessUser();
        user.setEmail( email );
        user.setPassword( password );

        // The dialog closes on success and on failure alike. On failure, the typed email is kept
        // for the password reset offer.
        Backendless.UserService.login( email, password, new BackendlessCallback<BackendlessUser>()
        {
            @Override
            public void handleResponse( BackendlessUser backendlessUser )
            {
                Toast.makeText(mContext, "Signed in successfully", Toast.LENGTH_LONG).show();

                loginDialog.hide();
            }

            @Override
            public void handleFault( BackendlessFault backendlessFault )
            {
                loginDialog.hide();

                Log.i("Reg Fault","failed login");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        mContext);

                // set title
                alertDialogBuilder.setTitle("Sign In Failed");

                // set dialog message
                alertDialogBuilder.setMessage("Wrong email/password.")
                        .setCancelable(false)
                        .setPositiveButton("Forgot Password?",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Sends a restore request for the same email that just failed to
                                // sign in.
                                forgotPassword(email);
                            }
                        })
                        .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        }, true );
    }

    /**
     * Besides email and password, the name and birthday are stored as the custom properties "name"
     * and "user_birthday".
     */
    private void RegisterByEmail( final String name, final String email, final String password, final Date birthday ) {
        BackendlessUser user = new BackendlessUser();
        user.setEmail( email );
        user.setPassword( password );
        user.setProperty( "name", name );
        user.setProperty( "user_birthday", birthday);

        Backendless.UserService.register(user, new BackendlessCallback<BackendlessUser>() {
            @Override
            public void handleResponse(BackendlessUser registeredUser) {
                Log.i("Registration", registeredUser.getEmail() + " successfully registered");

                // After registering, the new user is set as current and a normal email login
                // follows, reusing the captured password. Both this handler and LoginByEmail's
                // handlers hide loginDialog.
                Backendless.UserService.setCurrentUser(registeredUser);
                LoginByEmail(registeredUser.getEmail(), password);

                Toast.makeText(mContext, "Registered successfully.", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                // The dialog is hidden before the error alert, so the alert is not stacked on top
                // of the form.
                loginDialog.hide();

                Log.i("Reg Fault", "failed register");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        mContext);

                // set title
                alertDialogBuilder.setTitle("Register Failed");

                // set dialog message
                alertDialogBuilder.setMessage("Error with Backendless.")
                        .setCancelable(false)
                        .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });
    }

    /**
     * Reports only through toasts. Nothing about the login dialog or user state changes here.
     */
    private void forgotPassword(String email)
    {
        Backendless.UserService.restorePassword( email, new BackendlessCallback<Void>() {
            @Override
            public void handleResponse( Void response ) {
                Toast.makeText(mContext, "New Password sent to your email.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void handleFault( BackendlessFault fault ) {
                Toast.makeText(mContext, "Can't restore password now. Try again!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shared by the settings dialog's notification button and the "Setup" button of
     * askNotificationSetup. Both lead to the same activity.
     */
    private void openNotificationDialog()
    {
        //pop up notification setup
        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        getActivity().startActivity(intent);
    }


}
