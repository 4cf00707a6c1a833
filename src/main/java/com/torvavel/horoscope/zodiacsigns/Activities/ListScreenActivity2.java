/*
 * A Fragment that shows the zodiac signs in a staggered grid and hosts the settings, sign-in and
 * prompt dialogs. onCreateView starts the Facebook SDK and Backendless, fills the grid, loads a
 * native ad, and, when the host intent carries the Notification extra, selects that sign and moves
 * the pager to page 0. A grid tap stores the chosen sign in the SignDataManager singleton, writes
 * isHoroscope = 1 to the activity's preferences, refreshes pages 3 and 5 of BaseActivity and swaps
 * in ManScreenActivity. The settings button builds SettingsDialog once and reuses it, and its
 * sign-in button leads to LogInDialog, whose handlers call Backendless UserService and hide the
 * dialog on both success and failure. Facebook login results reach the SDK through
 * onActivityResult and the shared CallbackManager.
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
import com.backendless.async.callback.AsyncCallback;
import com.backendless.async.callback.BackendlessCallback;
import com.backendless.exceptions.BackendlessFault;
import com.torvavel.horoscope.zodiacsigns.Adapters.ZodaicSignAdapter;
import com.torvavel.horoscope.zodiacsigns.BaseActivity;
import com.torvavel.horoscope.zodiacsigns.Dialogs.LogInDialog;
import com.torvavel.horoscope.zodiacsigns.Dialogs.SettingsDialog;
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

/**
 * Implements the grid's scroll, click and long-click listener interfaces so the grid can register
 * this fragment itself; only the click handler does any work.
 */
public class ListScreenActivity2 extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "HomeScreen Activity";

    StaggeredGridView mGridView;
    ImageButton settingsButton;
    /**
     * The item positions of this adapter are used by onItemClick as indices into
     * SignDataManager.ZodiacSigns.values().
     */
    private ZodaicSignAdapter mAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Reassigned from getActivity() at the start of ButtonAction, showLoginDialog and
     * LogInByFacebook; the dialogs, toasts and async callbacks below use whatever value it holds
     * when they run.
     */
    private Context mContext;

    /**
     * Both dialogs are created lazily on first use and kept, so their listeners are attached once
     * and later calls only refresh and show them.
     */
    private SettingsDialog settingsDialog;
    private LogInDialog loginDialog;

    BackendlessUser mUser;
    /**
     * Created in onCreateView and handed to the Facebook login call; onActivityResult forwards
     * results into it, so it must exist before any login result arrives.
     */
    CallbackManager mCallbackManager;

    SignDataManager signDataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_home_screen, container, false);

        // The SDK is initialised before AppEventsLogger.activateApp, which logs through it.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        AppEventsLogger.activateApp(getActivity());

        /* bind the views of the hosting activity */
        ButterKnife.bind(getActivity());

        String version = "v1";
        // Backendless must be initialised before any UserService call made from the settings or
        // login dialogs.
        Backendless.initApp(getActivity(), getString(R.string.BACKENDLESS_APP_ID), getString(R.string.BACKENDLESS_SECRET_KEY), version);
        mContext = getActivity();
        mAdapter = new ZodaicSignAdapter(getActivity() , R.id.grid_view);
        settingsButton = (ImageButton)rootView.findViewById(R.id.btn_settings);

        mGridView = (StaggeredGridView) rootView.findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        // Sizes the grid for three columns; it reads the adapter set above, so it has to run after
        // setAdapter.
        mGridView.deferNotifyDataSetChanged();
        setGridViewHeightBasedOnChildren(mGridView, 3);

        /* admob initialize */
        mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        signDataManager = SignDataManager.getInstance(mContext);

        /* Open horoscope screen if launched through a notification */
        if (getActivity().getIntent().getBooleanExtra("Notification", false)){
            // A missing Sign extra gives 0, which selects the first enum constant; a value outside
            // the enum's range throws ArrayIndexOutOfBoundsException.
            int signID = getActivity().getIntent().getIntExtra("Sign",0);
            signDataManager.selectedSign = SignDataManager.ZodiacSigns.values()[signID];
            // Acted on once: the horoscope page of the sign is shown through the pager, as the
            // detail pages' Horoscope button does.
            getActivity().getIntent().removeExtra("Notification");
            // commit() writes synchronously, so the flag is stored before PAGES[0].onResume() runs
            // two lines below.
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("isHoroscope", 1).commit();
            ((BaseActivity) getActivity()).mViewPager.setCurrentItem(0);
            ((BaseActivity) getActivity()).PAGES[0].onResume();
        }

        mCallbackManager = CallbackManager.Factory.create();

        //settings button click listener
        ImageButton btn_settings = (ImageButton) rootView.findViewById(R.id.btn_settings);
        // Opens the settings dialog through ButtonAction; the settingsButton field is found from
        // the same view id.
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAction();
            }
        });

        return rootView;
    }
    /**
     * Sets the grid's layout height so every row fits without scrolling: one cell's measured
     * height times the row count. Only item 0 is measured, so all cells are taken to be as tall as
     * the first. When items <= columns the height stays one cell, so 2 items in 3 columns give a
     * single row.
     */
    public void setGridViewHeightBasedOnChildren(StaggeredGridView gridView, int columns) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int items = listAdapter.getCount();
        int rows = 0;

        // height of one cell, multiplied by the row count below
        View listItem = listAdapter.getView(0, null, gridView);
        // 0 is MeasureSpec.UNSPECIFIED with size 0, so the cell reports its natural size with no
        // parent limits.
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();

        if (items > columns){
            // (items-1)/columns is integer division: 12 items in 3 columns give 1 + 3 = 4 rows,
            // and 13 items give 5 rows, so the height is 4 or 5 times one cell's height.
            rows = 1 + (items-1)/columns;
            totalHeight = totalHeight * rows;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * No-op; present only to satisfy AbsListView.OnScrollListener, as is onScroll below.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * position indexes ZodiacSigns.values() directly, so the adapter must list the signs in the
     * enum's order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* select sign based on user select */
        SignDataManager.getInstance(getActivity()).selectedSign = SignDataManager.ZodiacSigns.values()[position];

        /* mark horoscope mode and refresh the dependent pages */
        final SharedPreferences mPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Committed before the pages are refreshed so their onResume sees horoscope mode already
        // stored.
        mPref.edit().putInt("isHoroscope", 1).commit();
        BaseActivity mActivity = (BaseActivity) getActivity();
        // Fixed indices 3 and 5, so BaseActivity.PAGES needs at least six entries.
        mActivity.PAGES[3].onResume();
        mActivity.PAGES[5].onResume();

        /* go to main screen */
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Replaces whatever fragment sits in the man_screen container; the transaction is not
        // added to the back stack.
        fragmentTransaction.replace(R.id.man_screen, new ManScreenActivity());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Returning false leaves the long press unconsumed, so the view may go on to its default
        // long-press handling.
        return false;
    }

    /* admob */
    NativeExpressAdView mAdView;

    /* social integration */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to the Facebook CallbackManager, which completes a login started in
        // LogInByFacebook.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
    }

    /* show ask rate dialog */
    private void askRateApp(){
        // setCancelable(false) means back presses and outside taps cannot dismiss it; only the two
        // buttons close it. Rate App uses the signDataManager field set in onCreateView.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Like Our App?");
        alertDialogBuilder.setMessage("We do our very best everyday to bring you the words of the stars above. Show us some love with a few stars of your own!")
                .setCancelable(false)
                .setPositiveButton("Rate App",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        signDataManager.rateApp();
                    }
                })

                .setNegativeButton("Maybe Later",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Same non-cancelable prompt as askRateApp; Setup opens NotificationSetupScreenActivity
     * through openNotificationDialog.
     */
    private void askNotificationSetup(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Daily Horoscope Notifications");
        alertDialogBuilder.setMessage("Did you Know you can set daily notifications for your horoscope sign? Click \"Setup\" and never miss your horoscope again.")
                .setCancelable(false)
                .setPositiveButton("Setup",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openNotificationDialog();
                    }
                })

                .setNegativeButton("No Thanks",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * The first call builds the settings dialog and attaches its five button listeners; every call
     * then relabels the sign-in button from the current Backendless login state and shows the
     * dialog. The label is set on each call because sign-in or sign-out may have happened since
     * the dialog was last shown.
     */
    public void ButtonAction() {
        //set dialog view
        mContext = getActivity();
        if (settingsDialog == null) {
            settingsDialog = new SettingsDialog(mContext);

            // Each settings action hides the dialog after starting its action, leaving the dialog
            // object for reuse.
            settingsDialog.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationDialog();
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
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-homepage.example"));
                    startActivity(browserIntent);
                    settingsDialog.hide();
                }
            });

            settingsDialog.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a plain-text intent through a chooser; ActivityNotFoundException is
                    // caught when no installed app can handle it, and a toast reports that.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Contact Request From App");
                    i.putExtra(Intent.EXTRA_TEXT   , "We do your best to respond to most emails."
                    );
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                    settingsDialog.hide();
                }
            });

            settingsDialog.signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty id from loggedInUser() means no one is signed in; otherwise this
                    // button signs out, and the dialog closes whether logout succeeds or fails.
                    if (!Backendless.UserService.loggedInUser().isEmpty()){
                        //signed in user
                        Backendless.UserService.logout(new BackendlessCallback<Void>() {
                            @Override
                            public void handleResponse(Void response) {
                                Toast.makeText(mContext,"Sign out successfully", Toast.LENGTH_SHORT).show();
                                settingsDialog.hide();
                            }

                            @Override
                            public void handleFault(BackendlessFault fault) {
                                Toast.makeText(mContext,"Something went wrong.", Toast.LENGTH_LONG).show();
                                settingsDialog.hide();
                            }
                        });
                    }else {
                        //open login dialog
                        settingsDialog.hide();
                        showLoginDialog(false);
                    }
                }
            });
        }

        if (Backendless.UserService.loggedInUser().isEmpty()){
            settingsDialog.signInButton.setText(getResources().getString(R.string.signin_register));
        }else{
            settingsDialog.signInButton.setText(getResources().getString(R.string.sign_out));
        }

        settingsDialog.show();
    }

    /**
     * Creates LogInDialog once, wiring its Facebook and sign-in buttons, then shows it in register
     * or login view as isRegisterMode asks. The only call in this class passes false.
     */
    private void showLoginDialog(final boolean isRegisterMode) {

        mContext = getActivity();
        if (loginDialog == null){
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
                    String username   = loginDialog.nameEdit.getText().toString();
                    String password = loginDialog.passwordEdit.getText().toString();
                    String email = loginDialog.emailEdit.getText().toString();
                    Date birthday = loginDialog.birthday;

                    // isSignInMode picks the flow: signing in needs email and password,
                    // registering also needs a name. The birthday is passed on unchecked, whatever
                    // the dialog holds.
                    if (loginDialog.isSignInMode){
                        if (email.isEmpty() || password.isEmpty()){
                            Toast.makeText(mContext,"Input required field correctly.", Toast.LENGTH_LONG).show();
                        }else{
                            LoginByEmail(email,password);
                        }
                    }else{
                        if (email.isEmpty() || password.isEmpty() || username.isEmpty()){
                            Toast.makeText(mContext,"Input required field correctly.", Toast.LENGTH_LONG).show();
                        }else{
                            RegisterByEmail(username,email,password,birthday);
                        }
                    }
                }
            });
        }

        if (isRegisterMode){
            loginDialog.showRegisterView();
        }else{
            loginDialog.showLoginView();
        }

        loginDialog.show();
    }

    /**
     * fieldsMapping copies the Facebook email field into the Backendless user property fb_email,
     * and the email permission is requested so that field is returned. The result comes back
     * through onActivityResult into mCallbackManager, and the login dialog is hidden on success
     * and on failure.
     */
    private void LogInByFacebook(){
        mContext = getActivity();
        Map<String, String> fieldsMapping = new HashMap<>();
        fieldsMapping.put("email", "fb_email");

        List<String> permissions = new ArrayList<>();
        permissions.add( "email" );

        Backendless.UserService.loginWithFacebookSdk(getActivity(), fieldsMapping, permissions, mCallbackManager, new AsyncCallback<BackendlessUser>() {
            @Override
            public void handleResponse(BackendlessUser backendlessUser) {
                Toast.makeText(mContext,"Sign in by facebook successfully", Toast.LENGTH_SHORT).show();
                // The returned user is set as the current user, so loggedInUser() is non-empty the
                // next time ButtonAction labels the sign-in button.
                Backendless.UserService.setCurrentUser(backendlessUser);
                loginDialog.hide();
            }

            @Override
            public void handleFault(BackendlessFault backendlessFault) {
                Toast.makeText(mContext,"Failed to Sign in by facebook.", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }
        }, true);

    }

    /**
     * email is final because the failure handler passes it to forgotPassword when the user taps
     * Forgot Password?. The login dialog is hidden on both outcomes.
     */
    private void LoginByEmail(final String email, String password) {
        BackendlessUser user = new BackendlessUser();

        user.setEmail( email );
        user.setPassword(password);

        Backendless.UserService.login( email, password, new BackendlessCallback<BackendlessUser>()
        {
            @Override
            public void handleResponse( BackendlessUser registeredUser )
            {
                Toast.makeText(mContext,"Signed in successfully", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }

            @Override
            public void handleFault( BackendlessFault fault )
            {
                loginDialog.hide();
                Log.i("Reg Fault", "failed login");
                // Non-cancelable, so the user must choose a password reset or OK.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle("Sign In Failed");
                alertDialogBuilder.setMessage("Wrong email/password.")
                        .setCancelable(false)
                        .setPositiveButton("Forgot Password?",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                forgotPassword(email);
                            }
                        })

                        .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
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
     * Registers a user with email and password plus two extra properties, name and user_birthday,
     * from the dialog fields.
     */
    private void RegisterByEmail(String username, String email, String password, Date birthday){
        BackendlessUser user = new BackendlessUser();
        user.setEmail(email);
        user.setPassword(password);
        user.setProperty("name",username);
        user.setProperty("user_birthday", birthday);

        Backendless.UserService.register( user, new BackendlessCallback<BackendlessUser>()
        {
            @Override
            public void handleResponse( BackendlessUser registeredUser )
            {
                // On success the returned user becomes the current user, and a login is then
                // started with its email and the password typed in.
                Log.i("Registration", registeredUser.getEmail() + " successfully registered");
                Backendless.UserService.setCurrentUser( registeredUser );
                LoginByEmail(registeredUser.getEmail(), password);
                // The toast and hide run right after LoginByEmail is started, before its result
                // arrives, so the login outcome is reported separately afterward.
                Toast.makeText(mContext,"Registered successfully.", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }

            @Override
            public void handleFault( BackendlessFault fault )
            {
                // On failure the dialog closes before the alert shows, so the typed fields are not
                // visible again until showLoginDialog is called.
                loginDialog.hide();
                Log.i("Reg Fault", "failed register");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle("Register Failed");
                alertDialogBuilder.setMessage("Error with Backendless.")
                        .setCancelable(false)
                        .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        } );
    }

    /**
     * Asks Backendless to start password recovery for the given email; the outcome is only
     * reported with a toast.
     */
    private void forgotPassword(String email){
        Backendless.UserService.restorePassword( email, new BackendlessCallback<Void>()
        {
            @Override
            public void handleResponse(Void response) {
                Toast.makeText(mContext,"New Password sent to your email.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void handleFault( BackendlessFault fault )
            {
                Toast.makeText(mContext,"Can't restore password now. Try again!", Toast.LENGTH_LONG).show();
            }
        } );
    }

    /**
     * Shared by the settings notification button and the Setup button of askNotificationSetup.
     */
    private void openNotificationDialog(){
        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        startActivity(intent);
    }

}
