/*
 * Shows the zodiac signs in a staggered grid as a fragment inside BaseActivity's pager, and hosts
 * the settings, sign-in, registration and password-recovery flows backed by Backendless.
 * onCreateView starts the Facebook and Backendless SDKs, wires the grid to this fragment as its
 * scroll and click listener, sizes the grid to fit every row, and loads a native ad. When the
 * activity was opened from a notification, it also selects the sign and jumps to the first page.
 * Tapping a sign stores it in the SignDataManager singleton, sets the "isHoroscope" preference,
 * refreshes two pager pages and swaps in WomanScreenActivity. The settings button opens a lazily
 * built SettingsDialog; its sign-in path opens a lazily built LogInDialog, and the Backendless
 * callbacks show toasts and dialogs through mContext.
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
import android.support.v4.app.FragmentManager;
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
 * The fragment is its own scroll, click and long-click listener so onCreateView can register this
 * on the grid; the scroll callbacks do nothing and a long press is not consumed.
 */
public class ListScreenActivity3 extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Used only by the log line in handleFacebookAccessToken.
     */
    private static final String TAG = "HomeScreen Activity";
    /**
     * Built on the first ButtonAction call and reused afterwards, so its button listeners are
     * attached exactly once.
     */
    private SettingsDialog settingsDialog;
    ImageButton settingsButton;
    /**
     * Built on the first showLoginDialog call and reused; the login and registration callbacks
     * call hide() on it, so they rely on showLoginDialog having run first.
     */
    private LogInDialog loginDialog;
    StaggeredGridView mGridView;
    /**
     * Reassigned to the hosting activity in several entry points; every toast and AlertDialog in
     * the callbacks uses it.
     */
    private Context mContext;

    private ZodaicSignAdapter mAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    NativeExpressAdView mAdView;
    SignDataManager signDataManager;
    /**
     * Created in onCreateView; both onActivityResult and LogInByFacebook dereference it, so they
     * depend on the view having been created.
     */
    CallbackManager mCallbackManager;
    BackendlessUser mUser;

    /**
     * Measures only the first item and multiplies its height by the row count, so every item is
     * assumed to be as tall as the first. The result becomes the grid's fixed layout height,
     * letting all rows show at full size. With a null adapter nothing changes. The adapter must
     * hold at least one item, because position 0 is requested unconditionally.
     */
    public void setGridViewHeightBasedOnChildren(StaggeredGridView gridView, int columns) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null) {
            int items = listAdapter.getCount();


            int totalHeight;
            // A null convertView makes the adapter build a fresh, unattached item view just for
            // measuring.
            View listItem = listAdapter.getView(0, null, gridView);
            // A measure spec of 0 is UNSPECIFIED with size 0, so the item reports its natural
            // height with no parent limit.
            listItem.measure(0, 0);
            totalHeight = listItem.getMeasuredHeight();


            // With items <= columns the height stays at one item. Otherwise rows = (items - 1) /
            // columns + 1: 7 items in 3 columns gives 2 + 1 = 3 rows, and 12 items in 3 columns
            // gives 3 + 1 = 4 rows.
            if (items > columns){
                totalHeight *= (items-1)/columns + 1;
            }

            // Writing the height back through setLayoutParams makes the grid request a new layout
            // with the computed height.
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            gridView.setLayoutParams(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_home_screen, container, false);

        // The SDK is initialised before AppEventsLogger and CallbackManager are used below.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        AppEventsLogger.activateApp(getActivity());


        // Binds against the hosting activity, not rootView; the views this fragment uses are
        // looked up with findViewById instead.
        ButterKnife.bind(getActivity());

        String version = "v1";

        // Must run before any Backendless.UserService call made from the settings and login
        // dialogs.
        Backendless.initApp(getActivity(), getString(R.string.BACKENDLESS_APP_ID), getString(R.string.BACKENDLESS_SECRET_KEY), version);


        mContext = getActivity();
        mAdapter = new ZodaicSignAdapter(getActivity(), R.id.grid_view);

        settingsButton = (ImageButton) rootView.findViewById(R.id.btn_settings);

        mGridView = (StaggeredGridView) rootView.findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        // The height calculation runs only after the adapter is set, because it reads
        // gridView.getAdapter(); 3 is the column count used for the row arithmetic.
        mGridView.deferNotifyDataSetChanged();
        setGridViewHeightBasedOnChildren(mGridView,3);

        mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        // A default request with no targeting is sent for the native ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The singleton is shared with the other pages, and its selectedSign field is how the
        // chosen sign reaches them.
        signDataManager = SignDataManager.getInstance(mContext);

        // opened from a notification: show the horoscope of the given sign
        if (getActivity().getIntent().getBooleanExtra("Notification", false)) {
            // A missing "Sign" extra defaults to 0, the first enum constant; an index outside the
            // enum throws ArrayIndexOutOfBoundsException.
            int signIndex = getActivity().getIntent().getIntExtra("Sign", 0);
            signDataManager.selectedSign = SignDataManager.ZodiacSigns.values()[signIndex];
            // Acted on once: the horoscope page of the sign is shown through the pager, as the
            // detail pages' Horoscope button does.
            getActivity().getIntent().removeExtra("Notification");
            // The flag is written before PAGES[0].onResume() is called, so that page already sees
            // the value when it resumes.
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("isHoroscope", 1).commit();
            ((BaseActivity) getActivity()).mViewPager.setCurrentItem(0);
            ((BaseActivity) getActivity()).PAGES[0].onResume();
        }

        mContext = getActivity();

        // Collects the Facebook login result that onActivityResult forwards to it.
        mCallbackManager = CallbackManager.Factory.create();

        // Looks up the same view as settingsButton; the click opens the settings dialog through
        // ButtonAction.
        ImageButton btn_settings = (ImageButton) rootView.findViewById(R.id.btn_settings);

        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAction();
            }
        });
        return rootView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        // The grid position is used directly as the enum ordinal, so the adapter must list signs
        // in ZodiacSigns order; tapping position 0 selects the first constant.
        SignDataManager manager = SignDataManager.getInstance(getActivity());
        manager.selectedSign = SignDataManager.ZodiacSigns.values()[position];
        SharedPreferences mPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The sign and the flag are stored before the pages are refreshed below, so the refreshed
        // pages see the new selection.
        mPref.edit().putInt("isHoroscope", 1).commit();

        BaseActivity baseActivity = (BaseActivity) getActivity();

        // onResume is called directly on pages 4 and 6 so they react to the new selection; the
        // indices depend on the order of PAGES in BaseActivity.
        baseActivity.PAGES[4].onResume();
        baseActivity.PAGES[6].onResume();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Each tap puts a new WomanScreenActivity fragment into the R.id.woman_screen container,
        // replacing whatever was there. The transaction is not added to the back stack.
        fragmentTransaction.replace(R.id.woman_screen, new WomanScreenActivity());

        fragmentTransaction.commit();

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Returning false leaves the long press unconsumed, so it has no effect of its own.
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the CallbackManager lets the Facebook SDK finish a login that
        // was started by loginWithFacebookSdk.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only logs the token; nothing else is done with it here.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
    }


    /**
     * Builds a dialog that cannot be dismissed by Back or by tapping outside it. "Rate App"
     * delegates to SignDataManager.rateApp() and "Maybe Later" just cancels the dialog.
     */
    private void askRateApp(){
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

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Same non-cancelable pattern as askRateApp; "Setup" opens the notification setup screen
     * through openNotificationDialog.
     */
    private void askNotificationSetup(){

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

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Builds the settings dialog and its listeners only on the first call. The sign-in button
     * label is recomputed on every call, because the login state may have changed since the dialog
     * was last shown.
     */
    public void ButtonAction() {
        mContext = getActivity();
        if (settingsDialog == null) {
            settingsDialog = new SettingsDialog(mContext);
            // Each settings action hides the dialog after doing its work, so the dialog can be
            // shown again later through ButtonAction.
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
                    // Opens the site in whichever app handles ACTION_VIEW for a web URI.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example"));
                    startActivity(browserIntent);
                    settingsDialog.hide();
                }
            });

            settingsDialog.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a plain-text share intent through a chooser; the catch below shows a
                    // toast when no app can handle it.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Contact Request From App");
                    i.putExtra(Intent.EXTRA_TEXT, "We do your best to respond to most emails.");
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
                    // loggedInUser() returns the current user's id string, and an empty string
                    // means nobody is signed in. A signed-in user is logged out; otherwise the
                    // login dialog opens.
                    if(!Backendless.UserService.loggedInUser().isEmpty()){
                        Backendless.UserService.logout(new BackendlessCallback<Void>() {
                            @Override
                            public void handleResponse(Void user) {
                                Toast.makeText(mContext, "Sign out successfully", Toast.LENGTH_SHORT).show();
                                settingsDialog.hide();
                            }

                            @Override
                            public void handleFault(BackendlessFault fault) {
                                Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                                settingsDialog.hide();
                            }
                        });
                    }
                    else{
                        settingsDialog.hide();
                        // false opens the dialog in sign-in mode rather than registration mode.
                        showLoginDialog(false);
                    }
                }
            });
        }

        // Uses the same empty-id test as the sign-in listener, so the label matches what a click
        // will do.
        if (Backendless.UserService.loggedInUser().isEmpty()) {
            settingsDialog.signInButton.setText(getResources().getString(R.string.signin_register));
        } else {
            settingsDialog.signInButton.setText(getResources().getString(R.string.sign_out));
        }

        settingsDialog.show();
    }

    /**
     * The mode flag picks which view the reused LogInDialog shows; the dialog's own isSignInMode
     * then decides which request the button sends.
     */
    private void showLoginDialog(boolean isRegisterMode) {
        mContext = getActivity();
        if (loginDialog == null) {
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
                    // The fields are read at click time, so the values are whatever the user last
                    // typed.
                    String name = loginDialog.nameEdit.getText().toString();
                    String email = loginDialog.emailEdit.getText().toString();
                    String password = loginDialog.passwordEdit.getText().toString();
                    Date birthday = loginDialog.birthday;

                    // Sign-in needs only a non-empty email and password; registration also needs a
                    // non-empty name. Birthday is passed on without any check.
                    if (loginDialog.isSignInMode) {
                        if (!email.isEmpty() && !password.isEmpty()) {
                            LoginByEmail(email, password);
                        } else {
                            Toast.makeText(mContext, "Input required field correctly.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (!email.isEmpty() && !password.isEmpty() && !name.isEmpty()) {
                            RegisterByEmail(name, email, password, birthday);
                        } else {
                            Toast.makeText(mContext, "Input required field correctly.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        if (isRegisterMode) {
            loginDialog.showRegisterView();
        } else {
            loginDialog.showLoginView();
        }


        loginDialog.show();
    }

    private void LogInByFacebook() {
        mContext = getActivity();

        // Maps the Facebook "email" field onto the Backendless user property "fb_email", and the
        // permission list asks Facebook for the email scope.
        Map<String, String> facebookFieldMappings = new HashMap<String, String>();
        facebookFieldMappings.put( "email", "fb_email" );

        List<String> permissions = new ArrayList<String>();
        permissions.add( "email" );

        Backendless.UserService.loginWithFacebookSdk( getActivity(), facebookFieldMappings, permissions, mCallbackManager, new AsyncCallback<BackendlessUser>()
        {
            @Override
            public void handleResponse( BackendlessUser user)
            {
                // user has been logged in
                Toast.makeText(mContext, "Sign in by facebook successfully", Toast.LENGTH_SHORT).show();
                // Stores the returned user as the current Backendless user before the dialog
                // closes.
                Backendless.UserService.setCurrentUser(user);
                loginDialog.hide();
            }

            @Override
            public void handleFault( BackendlessFault fault )
            {
                Toast.makeText(mContext, "Failed to Sign in by facebook.", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }
        },
        true);
    }

    private void LoginByEmail(final String email, String password) {

        BackendlessUser user = new BackendlessUser();
        user.setEmail(email);
        user.setPassword(password);

        // email is final because the fault dialog's "Forgot Password?" button captures it for
        // forgotPassword.
        Backendless.UserService.login(email, password, new BackendlessCallback<BackendlessUser>()
                {
                    @Override
                    public void handleResponse( BackendlessUser registeredUser )
                    {
                        Toast.makeText(mContext, "Signed in successfully", Toast.LENGTH_LONG).show();
                        loginDialog.hide();
                    }

                    @Override
                    public void handleFault( BackendlessFault fault )
                    {
                        // The login dialog is hidden before the failure alert is shown, so the
                        // alert is the only dialog on screen.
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
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();

                    }
                },
                true );

    }

    /**
     * Builds the new user from the form values plus two custom properties, "name" and
     * "user_birthday"; the birthday is stored exactly as LogInDialog holds it.
     */
    private void RegisterByEmail(String name, String email, String password, Date birthday) {
        BackendlessUser user = new BackendlessUser();
        user.setEmail(email);
        user.setPassword(password);
        user.setProperty("name", name);
        user.setProperty("user_birthday", birthday);

        Backendless.UserService.register(user, new BackendlessCallback<BackendlessUser>() {
            @Override
            public void handleResponse(BackendlessUser backendlessUser) {
                Log.i("Registration", backendlessUser.getEmail() + " successfully registered");
                // After a successful registration the user is set as current, and then a normal
                // email login is started with the same password. That login reports its own result
                // later, through its own toast and a second hide() call.
                Backendless.UserService.setCurrentUser(backendlessUser);
                LoginByEmail(backendlessUser.getEmail(), password);
                Toast.makeText(mContext, "Registered successfully.", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                loginDialog.hide();
                Log.i("Reg Fault", "failed register");
                // Any registration fault leads to the same generic alert, whatever the fault
                // contains.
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

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
        });

    }

    /**
     * Asks Backendless to start password recovery for the given email and reports the outcome with
     * a toast.
     */
    private void forgotPassword(String email) {
        Backendless.UserService.restorePassword(email, new BackendlessCallback<Void>() {
            @Override
            public void handleResponse(Void aVoid) {
                Toast.makeText(mContext, "New Password sent to your email.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                Toast.makeText(mContext, "Can't restore password now. Try again!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openNotificationDialog() {
        // Starts the separate notification setup activity; it is reached from both the settings
        // dialog and askNotificationSetup.
        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        startActivity(intent);
    }
}
