/*
 * Shows a staggered grid of zodiac signs with a settings button, and runs the app's account and
 * settings actions from it. onCreateView starts the Facebook SDK and Backendless, wires the grid
 * and ad, and handles a launch from a daily notification by jumping the host pager to the
 * horoscope page. Tapping a sign stores it in the shared SignDataManager singleton, sets the
 * "isHoroscope" preference and swaps HistoryScreenActivity into the history container. The
 * settings button builds SettingsDialog once; its buttons lead to notification setup, rating, an
 * about page, a contact email, or sign-in/out. Sign-in goes through LogInDialog to Facebook, email
 * login or registration, each an async Backendless call that reports by toast and hides the
 * dialog.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.app.AlertDialog;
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
 * Of the three listener interfaces, only item click does any work; the scroll and long-click
 * handlers are empty.
 */
public class ListScreenActivity5 extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Found in onCreateView and loaded there once with a default AdRequest.
     */
    NativeExpressAdView mAdView;
    StaggeredGridView mGridView;
    /**
     * Supplies the sign cells for the grid; created with the grid's id in onCreateView.
     */
    private ZodaicSignAdapter mAdapter;
    ImageButton settingsButton;
    /**
     * Reassigned to getActivity() in ButtonAction, showLoginDialog and LogInByFacebook, so the
     * dialogs and callback toasts use the current host activity.
     */
    private Context mContext;
    /**
     * Built on the first settings tap and kept for reuse; its button listeners are attached only
     * at that creation.
     */
    private SettingsDialog settingsDialog;
    private static final String TAG = "HomeScreen Activity";
    /**
     * Created lazily like settingsDialog, with its listeners wired once, and reused by later
     * sign-in requests.
     */
    private LogInDialog loginDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    //BACKENDLESS AND FACEBOOK
    CallbackManager mCallbackManager;
    BackendlessUser mUser;
    /**
     * Shared singleton that holds the selected sign; assigned in onCreateView and used by the
     * rate-app dialog.
     */
    SignDataManager signDataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.activity_home_screen, container, false);

        // The Facebook SDK is initialised with the application context before app events are
        // logged and before the CallbackManager is created further down.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(getActivity());
        // Binds the host activity's annotated fields, not this fragment's views; this fragment
        // looks up its own views with findViewById.
        ButterKnife.bind(getActivity());

        String appVersion = "v1";
        // Backendless is set up every time the view is created, with the app id and secret key
        // taken from string resources. It must be ready before any UserService call made from the
        // settings or login dialogs.
        Backendless.initApp(getActivity(),
                getString(R.string.BACKENDLESS_APP_ID),
                getString(R.string.BACKENDLESS_SECRET_KEY),
                appVersion);

        mContext = getActivity();
        mAdapter = new ZodaicSignAdapter(getActivity(), R.id.grid_view);
        settingsButton = (ImageButton)rootView.findViewById(R.id.btn_settings);
        mGridView=(StaggeredGridView)rootView.findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        mGridView.deferNotifyDataSetChanged();
        // Runs after setAdapter, so getAdapter() inside returns mAdapter rather than null; the 3
        // is the column count used for the row arithmetic.
        setGridViewHeightBasedOnChildren(mGridView,3);
          mAdView = (NativeExpressAdView)rootView.findViewById(R.id.adView);
        NativeExpressAdView mAdView;
        AdRequest adrequest=new AdRequest.Builder().build();
        // The this. qualifier reaches the field found two lines up, because the plain name now
        // refers to the local declared on the line before.
        this.mAdView.loadAd(adrequest);

        // The same singleton instance is fetched again in onItemClick and the rate button
        // listener.
        signDataManager = SignDataManager.getInstance(mContext);

        // The "Notification" extra marks a launch from a daily notification. "Sign" is used
        // directly as an index into ZodiacSigns.values() and defaults to 0, the first constant; an
        // index past the last constant throws ArrayIndexOutOfBoundsException.
        if(getActivity().getIntent().getBooleanExtra("Notification", false) == true)
        {
            int signIndex = getActivity().getIntent().getIntExtra("Sign", 0);
            signDataManager.selectedSign = SignDataManager.ZodiacSigns.values()[signIndex];
            // Acted on once: the horoscope page of the sign is shown through the pager, as the
            // detail pages' Horoscope button does.
            getActivity().getIntent().removeExtra("Notification");
            // commit() writes synchronously, so the flag is stored before the pager moves and
            // PAGES[0].onResume() runs.
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("isHoroscope", 1).commit();
            ((BaseActivity) getActivity()).mViewPager.setCurrentItem(0);
            ((BaseActivity) getActivity()).PAGES[0].onResume();
        }

        // onActivityResult and LogInByFacebook both use this manager, so they rely on onCreateView
        // having run first.
        mCallbackManager = CallbackManager.Factory.create();

        // Same id as settingsButton above, looked up again as a local to attach the click handler.
        ImageButton btn_settings = (ImageButton)rootView.findViewById(R.id.btn_settings);
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                ButtonAction();
            }
        });
        return rootView;
    }


    // Sizes the grid to hold all rows, using the first item's height as the row height.
    public void setGridViewHeightBasedOnChildren(StaggeredGridView gridView, int columns) {
        // Needs at least one item, because row height is taken from getView(0). (items - 1) /
        // columns is integer division, so 12 items in 3 columns give 3, 4 rows and 4 ×
        // itemHeight, while 7 items give 2, then 3 rows. Up to 3 items keep the height of a single
        // item.
        ListAdapter listAdapter = gridView.getAdapter();
        // Null only when no adapter has been set; the height is then left unchanged.
        if (listAdapter != null) {

            int items = listAdapter.getCount();
            int rows = 0;

            // A fresh cell is built, with no recycled view, and measured with both specs 0
            // (UNSPECIFIED), so it reports its natural height.
            View listItem = listAdapter.getView(0, null, gridView);
            listItem.measure(0, 0);
            int totalHeight = listItem.getMeasuredHeight();


            if( items > columns ){
                rows = (items-1)/columns + 1;
                totalHeight *= rows;
            }

            // Writing the height back through setLayoutParams triggers a new layout at the fixed
            // size.
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            gridView.setLayoutParams(params);

        }
    }

    /**
     * Empty, as OnScrollListener requires both callbacks.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }
    /**
     * Selects a sign and moves on to the history screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // The grid position is used as the enum ordinal, so position 0 selects the first
        // ZodiacSigns constant.
        SignDataManager.getInstance(getActivity()).selectedSign = SignDataManager.ZodiacSigns.values()[position];

        SharedPreferences mPref = this.getActivity().getPreferences(Context.MODE_PRIVATE);
        // The flag is written synchronously before PAGES[6] is resumed on the next lines.
        mPref.edit().putInt("isHoroscope", 1).commit();
        BaseActivity baseActivity = (BaseActivity)getActivity();
        baseActivity.PAGES[6].onResume();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Replaces whatever is in the hisotry_screen container with a new HistoryScreenActivity
        // fragment. The transaction is not added to the back stack, so Back does not undo it.
        transaction.replace(R.id.hisotry_screen, new HistoryScreenActivity());

        // Commit the transaction
        transaction.commit();
    }

    /**
     * Returns false, reporting the long press as not handled.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        return false;
    }

    /**
     * Forwards every result to Facebook's CallbackManager, so the result of the Facebook login
     * started in LogInByFacebook reaches its Backendless callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only logs the token.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
    }

    /**
     * Asks for a rating in a dialog that back and outside taps cannot close. "Rate App" calls
     * signDataManager.rateApp(), and "Maybe Later" just cancels.
     */
    private void askRateApp()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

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

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same dialog pattern as askRateApp; "Setup" opens the notification setup screen.
     */
    private void askNotificationSetup()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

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

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Handles the settings button: builds the dialog and its listeners once, then refreshes the
     * sign-in label and shows the dialog on every call.
     */
    public void ButtonAction(){
        mContext = getActivity();

        // The listeners are attached only inside this block, so each one is registered a single
        // time however often settings is opened.
        if(settingsDialog == null)
        {
            settingsDialog = new SettingsDialog(this.mContext);
            settingsDialog.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationDialog();
                    // hide() rather than dismiss() keeps the dialog object alive for reuse through
                    // the settingsDialog field.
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
                    // Opens the about page in whatever app handles ACTION_VIEW for the web
                    // address.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.stars-app.example"));
                    startActivity(browserIntent);
                    settingsDialog.hide();
                }
            });

            settingsDialog.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SEND with text/plain and a subject and body, but no recipient. The
                    // chooser lists every app that accepts this, and ActivityNotFoundException is
                    // caught to show a toast.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Contact Request From App");
                    i.putExtra(Intent.EXTRA_TEXT   , "We do your best to respond to most emails.");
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
                    // A non-empty logged-in user id means a session exists, so the button acts as
                    // sign-out; otherwise it opens the login dialog.
                    if(!Backendless.UserService.loggedInUser().isEmpty())
                    {
                        Backendless.UserService.logout(new BackendlessCallback<Void>()
                        {
                            @Override
                            public void handleResponse(Void response)
                            {
                                // Runs on the async logout response; mContext is whichever
                                // activity was current when ButtonAction last ran.
                                Toast.makeText(mContext, "Sign out successfully", Toast.LENGTH_SHORT).show();
                                settingsDialog.hide();
                            }

                            @Override
                            public void handleFault(BackendlessFault fault)
                            {
                                Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                                settingsDialog.hide();
                            }
                        });
                    }
                    else
                    {
                        settingsDialog.hide();
                        // false opens the login dialog in its sign-in view, not the register view.
                        showLoginDialog(false);
                    }
                }
            });
        }

        // Evaluated on every call, so the label matches the login state after any earlier sign-in
        // or sign-out.
        if(Backendless.UserService.loggedInUser().isEmpty())
        {
            settingsDialog.signInButton.setText(getResources().getString(R.string.signin_register));
        }
        else
        {
            settingsDialog.signInButton.setText(getResources().getString(R.string.sign_out));
        }

        settingsDialog.show();
    }

    /**
     * Shows the login dialog, creating it and its listeners on first use.
     */
    private void showLoginDialog(boolean isRegisterMode)
    {
        mContext = getActivity();

        if(loginDialog == null)
        {
            loginDialog = new LogInDialog(mContext);
            loginDialog.facebookButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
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

                    // Sign-in needs only an email and a password; registration also needs a name.
                    // The birthday is passed through without a check.
                    if(loginDialog.isSignInMode)
                    {
                        if(email.isEmpty() || password.isEmpty())
                        {
                            Toast.makeText(mContext, "Input required field correctly.", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            LoginByEmail(email, password);
                        }
                    }
                    else
                    {
                        if(email.isEmpty() || password.isEmpty() || name.isEmpty())
                        {
                            Toast.makeText(mContext, "Input required field correctly.", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            RegisterByEmail(name, email, password, birthday);
                        }
                    }
                }
            });
        }

        /*If isRegisterMode is TRUE, then Register view is showed.
         * Otherwise, Sign In view is showed.
         */
        if(isRegisterMode)
        {
            loginDialog.showRegisterView();
        }
        else
        {
            loginDialog.showLoginView();
        }

        // Shown only after the view is chosen, so it opens in the requested mode.
        loginDialog.show();
    }

    /**
     * Logs in through the Facebook SDK: the Facebook "email" field is mapped to the Backendless
     * user property "fb_email", and only the "email" permission is requested. Passing
     * mCallbackManager is what lets onActivityResult deliver the result here.
     */
    private void LogInByFacebook()
    {
        mContext = getActivity();

        Map<String, String> facebookFieldMappings = new HashMap<String, String>();
        facebookFieldMappings.put("email", "fb_email");

        List<String> permissions = new ArrayList<String>();
        permissions.add("email");

        Backendless.UserService.loginWithFacebookSdk( getActivity(), facebookFieldMappings, permissions, mCallbackManager, new AsyncCallback<BackendlessUser>() {
            @Override
            public void handleResponse(BackendlessUser loggedInUser)
            {
                Toast.makeText(mContext, "Sign in by facebook successfully", Toast.LENGTH_SHORT).show();
                // Makes the returned user the current Backendless session user before the dialog
                // closes.
                Backendless.UserService.setCurrentUser(loggedInUser);
                loginDialog.hide();
            }

            @Override
            public void handleFault(BackendlessFault fault)
            {
                Toast.makeText(mContext, "Failed to Sign in by facebook.", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }
        }, true );
    }

    /**
     * email is final because the forgot-password listener inside the failure callback captures it.
     */
    private void LoginByEmail(final String email, String password)
    {
        BackendlessUser user = new BackendlessUser();
        user.setEmail(email);
        user.setPassword(password);

        // The trailing true asks Backendless to keep the login across app restarts.
        Backendless.UserService.login(email, password, new BackendlessCallback<BackendlessUser>()
        {
            @Override
            public void handleResponse(BackendlessUser response)
            {
                Toast.makeText(mContext, "Signed in successfully", Toast.LENGTH_LONG).show();

                loginDialog.hide();
            }

            @Override
            public void handleFault(BackendlessFault fault)
            {
                // The login dialog closes before the failure alert appears; the alert offers a
                // reset email for the same address.
                loginDialog.hide();

                Log.i("Reg Fault", "failed login");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                // set title
                alertDialogBuilder.setTitle("Sign In Failed");
                // set dialog message
                alertDialogBuilder
                        .setMessage("Wrong email/password.")
                        .setCancelable(false)
                        .setPositiveButton("Forgot Password?",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                forgotPassword(email);
                            }
                        })
                        .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }, true );
    }

    /**
     * Registers a new user with email, password and the name and user_birthday properties, then
     * signs in with the same credentials.
     */
    private void RegisterByEmail(String name, String email, String password, Date birthday)
    {
        BackendlessUser user = new BackendlessUser();
        user.setEmail(email);
        user.setPassword(password);
        user.setProperty("name", name);
        user.setProperty("user_birthday", birthday);

        Backendless.UserService.register(user, new BackendlessCallback<BackendlessUser>()
        {
            @Override
            public void handleResponse(BackendlessUser backendlessUser)
            {
                Log.i("Registration", backendlessUser.getEmail() + " successfully registered");
                Backendless.UserService.setCurrentUser(backendlessUser);

                // The follow-up login is asynchronous, so the success toast and hide() on the next
                // lines run before it completes. On success it hides loginDialog again.
                LoginByEmail(backendlessUser.getEmail(), password);

                Toast.makeText(mContext, "Registered successfully.", Toast.LENGTH_LONG).show();

                loginDialog.hide();
            }

            @Override
            public void handleFault(BackendlessFault fault)
            {
                loginDialog.hide();

                Log.i("Reg Fault", "failed register");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                // set title
                alertDialogBuilder.setTitle("Register Failed");
                // set dialog message
                alertDialogBuilder
                        .setMessage("Error with Backendless.")
                        .setCancelable(false)
                        .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Asks Backendless to send a password reset to the given address and reports the outcome in a
     * toast.
     */
    private void forgotPassword(String email)
    {
        Backendless.UserService.restorePassword(email, new BackendlessCallback<Void>() {
            @Override
            public void handleResponse(Void backendlessUser) {
                Toast.makeText(mContext, "New Password sent to your email.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                Toast.makeText(mContext, "Can't restore password now. Try again!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the notification setup screen with an explicit intent; it is used by both the settings
     * button and the notification prompt.
     */
    private void openNotificationDialog()
    {
        Intent  intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        startActivity(intent);
    }
}
