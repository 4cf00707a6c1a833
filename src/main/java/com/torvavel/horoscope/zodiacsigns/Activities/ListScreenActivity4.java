/*
 * Shows the zodiac signs in a three-column grid with an ad below it, and provides a settings menu
 * and Backendless account flows. onCreateView sets up the Facebook SDK and Backendless, builds the
 * grid and loads the ad. If the host activity was started from a notification, it also selects
 * that sign and moves the host BaseActivity's pager to page 0. Tapping a sign stores it in the
 * SignDataManager singleton, writes the "isHoroscope" preference, resumes two pager pages and
 * swaps SymbolScreenActivity into the symbol_screen container. The settings button opens a lazily
 * built SettingsDialog, whose sign-in entry leads to a LogInDialog for email login, registration
 * or Facebook login; Facebook results return through onActivityResult to the shared
 * CallbackManager.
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
 * Serves as the grid's own scroll, click and long-click listener; only the click callback does any
 * work.
 */
public class ListScreenActivity4 extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Log tag, used only by handleFacebookAccessToken.
     */
    private static final String TAG = "HomeScreen Activity";
    /**
     * Assigned from the singleton in onCreateView; askRateApp reads this field, so it must run
     * after the view is created, while the click handlers fetch the singleton again.
     */
    SignDataManager signDataManager;
    StaggeredGridView mGridView;
    private Context mContext;
    /**
     * onItemClick indexes ZodiacSigns.values() by the clicked position, so this adapter's item
     * order must match the enum's declaration order.
     */
    private ZodaicSignAdapter mAdapter;
    ImageButton settingsButton;
    NativeExpressAdView mAdView;
    /**
     * Created in onCreateView and passed to loginWithFacebookSdk; onActivityResult forwards every
     * result to it, so it must exist before any Facebook flow starts.
     */
    CallbackManager mCallbackManager;
    /**
     * Built on the first ButtonAction call and reused afterwards, so its button listeners are
     * attached exactly once.
     */
    private SettingsDialog settingsDialog;
    /**
     * Built on the first showLoginDialog call and reused; it is hidden rather than dismissed, so
     * later calls only switch its mode and show it again.
     */
    private LogInDialog loginDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    BackendlessUser mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_home_screen, container, false);

        /****************** facebook / backend setup ******************/
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        AppEventsLogger.activateApp(getActivity());
        ButterKnife.bind(getActivity());
        final String appVersion = "v1";

        // Backendless is initialized each time the view is created, before the settings and login
        // dialogs make any UserService call.
        Backendless.initApp(getActivity(),
                getString(R.string.BACKENDLESS_APP_ID),
                getString(R.string.BACKENDLESS_SECRET_KEY),
                appVersion);

        // The host activity serves as context for dialogs and toasts; ButtonAction and the login
        // methods read it again because the fragment can be attached to a new activity instance.
        mContext = getActivity();
        //Construct the grid view
        mAdapter = new ZodaicSignAdapter(getActivity(), R.id.grid_view);
        //get the buttons
        settingsButton = (ImageButton) rootView.findViewById(R.id.btn_settings);

        //Get the grid view, and assign a number of passed in parameters
        mGridView = (StaggeredGridView) rootView.findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter); //assign the adpater
        mGridView.setOnScrollListener(this); //set the scroll listener
        mGridView.setOnItemClickListener(this); //assign the item click listener
        mGridView.setOnItemLongClickListener(this); //assign the item long click listener
        mGridView.deferNotifyDataSetChanged();
        // Passes three columns; see setGridViewHeightBasedOnChildren for how the height is worked
        // out.
        setGridViewHeightBasedOnChildren(mGridView, 3);

        //Set up the AdMob Ad
        mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad loads asynchronously with a default request and fills its view when it arrives.
        mAdView.loadAd(adRequest);

        signDataManager = SignDataManager.getInstance(mContext);
        // A launch from a notification carries "Notification" and "Sign" extras; a missing "Sign"
        // defaults to index 0, and an index outside ZodiacSigns.values() throws
        // ArrayIndexOutOfBoundsException.
        if (getActivity().getIntent().getBooleanExtra("Notification", false)) {
            int signIndex = (getActivity().getIntent().getIntExtra("Sign", 0));
            // get the sign from the index position
            signDataManager.selectedSign = SignDataManager.ZodiacSigns.values()[signIndex];
            // Acted on once: the horoscope page of the sign is shown through the pager, as the
            // detail pages' Horoscope button does.
            getActivity().getIntent().removeExtra("Notification");
            // commit writes synchronously, so the flag is already stored when the page's onResume
            // runs two lines later.
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("isHoroscope", 1).commit();
            ((BaseActivity) getActivity()).mViewPager.setCurrentItem(0);
            ((BaseActivity) getActivity()).PAGES[0].onResume();
        }

        /****** for facebook login **********/
        mCallbackManager = CallbackManager.Factory.create();

        // The click is handled by ButtonAction, which builds or reuses the settings dialog.
        ImageButton btn_settings = (ImageButton) rootView.findViewById(R.id.btn_settings);
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAction();
            }
        });
        return rootView;
    }

    // Sizes the grid to hold all rows, using the first item's measured height as the row height
    public void setGridViewHeightBasedOnChildren(StaggeredGridView gridView, int columns) {
        // A missing adapter leaves the layout untouched. Position 0 is always requested, so the
        // adapter is expected to hold at least one item.
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null) {

            int items = listAdapter.getCount();
            int rows = 0;

            int totalHeight = 0;

            View listItem = listAdapter.getView(0, null, gridView);
            // Passing 0 for both specs means UNSPECIFIED, so the item reports its natural size
            // without a parent constraint.
            listItem.measure(0, 0);
            totalHeight = listItem.getMeasuredHeight();

            // With no more items than columns, one row suffices and the single item height is
            // kept. For 12 items: (12 - 1) / 3 + 1 = 3 + 1 = 4 rows, so the height is four item
            // heights. For 7 items: 6 / 3 + 1 = 3 rows.
            if (items > columns) {
                // Both operands are int, so the quotient is truncated.
                rows = (items - 1) / columns + 1;
                totalHeight *= rows;
            }

            // The existing LayoutParams are reused, and setting them back makes the grid request a
            // new layout at the computed height.
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Required by OnScrollListener; scroll events are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Position 0 maps to the first ZodiacSigns constant, position 1 to the second, and so on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get the sign from the index position
        SignDataManager.getInstance(getActivity()).selectedSign = SignDataManager.ZodiacSigns.values()[position];
        // remember that the horoscope page was selected
        SharedPreferences mPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // commit is synchronous, so the flag is stored before the pages below are resumed.
        mPref.edit().putInt("isHoroscope", 1).commit();
        //move to suitable fragment

        BaseActivity baseActivity = (BaseActivity) getActivity();
        // Calling onResume on pages 5 and 7 directly makes them run their resume logic with the
        // new sign already stored.
        baseActivity.PAGES[5].onResume();
        baseActivity.PAGES[7].onResume();
        // The transaction is not added to the back stack, so Back does not undo this replacement
        // of the symbol_screen content.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.symbol_screen, new SymbolScreenActivity());
        transaction.commit();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed, so it has no effect here.
        return false;

    }

    /**
     * Without this forwarding, the Facebook login started by LogInByFacebook would never receive
     * its result. mCallbackManager is null until onCreateView has run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
     * Builds a non-cancelable two-button dialog. "Rate App" delegates to SignDataManager.rateApp
     * through the field set in onCreateView; "Maybe Later" just cancels it.
     */
    private void askRateApp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // set title
        alertDialogBuilder.setTitle("Like Our App?");

        // set dialog message
        alertDialogBuilder
                .setMessage("We do our very best everyday to bring you the words of the stars above. Show us some love with a few stars of your own!")
                .setCancelable(false)
                .setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, call the rating app method for the signDataManger
                        signDataManager.rateApp();
                    }
                })
                .setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {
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
     * Same pattern as askRateApp, except that "Setup" opens the notification setup screen through
     * openNotificationDialog.
     */
    private void askNotificationSetup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // set title
        alertDialogBuilder.setTitle("Daily Horoscope Notifications");

        // set dialog message
        alertDialogBuilder
                .setMessage("Did you Know you can set daily notifications for your horoscope sign? Click \"Setup\" and never miss your horoscope again.")
                .setCancelable(false)
                .setPositiveButton("Setup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, call the notification setup dialog
                        openNotificationDialog();
                    }
                })
                .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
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
     * Listeners are attached only when the dialog is first created. The sign-in label is refreshed
     * on every call, because the login state can change between openings.
     */
    public void ButtonAction() {
        mContext = getActivity();
        if (settingsDialog == null) {
            settingsDialog = new SettingsDialog(mContext);
            settingsDialog.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationDialog();
                    // Each action hides the dialog rather than dismissing it, keeping the single
                    // instance reusable.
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
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example"));
                    // Unlike the contact action, this startActivity has no
                    // ActivityNotFoundException handler.
                    startActivity(browserIntent);
                    settingsDialog.hide();
                }
            });
            settingsDialog.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a plain-text message through a chooser. If no app can handle it, the
                    // catch shows a toast and the dialog is still hidden.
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
                    // A non-empty logged-in user id is treated as signed in, so this button signs
                    // out; otherwise it opens the login dialog.
                    if (!Backendless.UserService.loggedInUser().isEmpty()) {
                        // Logout is asynchronous; the dialog is hidden only in the callback, after
                        // the toast reports the outcome.
                        Backendless.UserService.logout(new BackendlessCallback<Void>() {
                            @Override
                            public void handleResponse(Void aVoid) {
                                Toast.makeText(mContext, "Sign out successfully", Toast.LENGTH_SHORT).show();
                                settingsDialog.hide();
                            }

                            @Override
                            public void handleFault(BackendlessFault backendlessFault) {
                                Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                                settingsDialog.hide();
                            }
                        });
                    } else {
                        settingsDialog.hide();
                        // false opens the dialog in sign-in mode rather than registration mode.
                        showLoginDialog(false);
                    }
                }
            });
        }

        // Uses the same empty-id test as the sign-in button, so the label always matches what a
        // click will do.
        if (Backendless.UserService.loggedInUser().isEmpty()) {
            settingsDialog.signInButton.setText(getResources().getString(R.string.signin_register));
        } else {
            settingsDialog.signInButton.setText(getResources().getString(R.string.sign_out));
        }

        settingsDialog.show();
    }

    /**
     * isRegisterMode picks which view the dialog shows; button listeners are added only on first
     * creation.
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
                    // Field values are read at click time, so they reflect whatever the user has
                    // typed when pressing the button.
                    String name = loginDialog.nameEdit.getText().toString();
                    String email = loginDialog.emailEdit.getText().toString();
                    String password = loginDialog.passwordEdit.getText().toString();
                    Date birthday = loginDialog.birthday;

                    // The dialog's own isSignInMode flag decides the branch. Sign-in needs email
                    // and password; registration also needs a name. Empty fields only show a toast
                    // and keep the dialog open.
                    if (loginDialog.isSignInMode) {
                        if (email.isEmpty() || password.isEmpty())
                            Toast.makeText(mContext, "Input required field correctly.", Toast.LENGTH_LONG).show();
                        else
                            LoginByEmail(email, password);
                    } else {
                        if (email.isEmpty() || password.isEmpty() || name.isEmpty())
                            Toast.makeText(mContext, "Input required field correctly.", Toast.LENGTH_LONG).show();
                        else
                            RegisterByEmail(name, email, password, birthday);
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

    /**
     * Requests the "email" permission and maps Facebook's email field to the user property
     * "fb_email". The result comes back through mCallbackManager once onActivityResult forwards
     * it.
     */
    private void LogInByFacebook() {
        mContext = getActivity();
        Map<String, String> facebookFieldMappings = new HashMap<String, String>();
        facebookFieldMappings.put( "email", "fb_email" );

        List<String> permissions = new ArrayList<>();
        permissions.add( "email" );

        Backendless.UserService.loginWithFacebookSdk( getActivity(), facebookFieldMappings, permissions, mCallbackManager,new AsyncCallback<BackendlessUser>()
        {
            @Override
            public void handleResponse( BackendlessUser user )
            {
                Toast.makeText(mContext, "Sign in by facebook successfully", Toast.LENGTH_SHORT).show();
                // The returned user is stored as the current Backendless user before the dialog is
                // hidden.
                Backendless.UserService.setCurrentUser(user);
                loginDialog.hide();
            }

            @Override
            public void handleFault( BackendlessFault fault )
            {
                // On failure the login dialog is hidden as well, so the user must reopen it from
                // settings to try again.
                Toast.makeText(mContext, "Failed to Sign in by facebook.", Toast.LENGTH_LONG).show();
                loginDialog.hide();

            }
        }, true );
    }

    /**
     * email is final so the failure dialog's "Forgot Password?" button can pass it to
     * forgotPassword.
     */
    private void LoginByEmail(final String email, String password){
        BackendlessUser user = new BackendlessUser();
        user.setEmail(email);
        user.setPassword(password);

        Backendless.UserService.login(email, password, new BackendlessCallback<BackendlessUser>() {
            @Override
            public void handleResponse(BackendlessUser user) {
                Toast.makeText(mContext, "Signed in successfully", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }

            @Override
            public void handleFault(final BackendlessFault fault) {
                // The login dialog is hidden before the error alert is built, so the alert is not
                // shown behind it.
                loginDialog.hide();
                Log.i("Reg Fault", "failed login");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                // set title
                alertDialogBuilder.setTitle("Sign In Failed");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Wrong email/password.")
                        .setCancelable(false)
                        .setPositiveButton("Forgot Password?", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                forgotPassword(email);
                            }
                        })
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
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
        }, true);
    }

    /**
     * Stores name and birthday as custom user properties next to email and password.
     */
    private void RegisterByEmail(String name, final String email, String password, Date birthday){
        BackendlessUser user = new BackendlessUser();
        user.setEmail(email);
        user.setPassword(password);
        user.setProperty("name", name);
        user.setProperty("user_birthday", birthday);

        Backendless.UserService.register(user, new BackendlessCallback<BackendlessUser>() {
            @Override
            public void handleResponse(BackendlessUser user) {
                Log.i("Registration", user.getEmail() + " successfully registered");
                // After a successful registration the user is set as current, then signed in with
                // the same credentials. password is captured by this inner class, so it must stay
                // effectively final.
                Backendless.UserService.setCurrentUser(user);
                LoginByEmail(user.getEmail(), password);
                Toast.makeText(mContext, "Registered successfully.", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }

            @Override
            public void handleFault(final BackendlessFault fault) {
                // Any registration fault produces the same generic alert; the fault details are
                // not shown.
                loginDialog.hide();
                Log.i("Reg Fault", "failed register");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                // set title
                alertDialogBuilder.setTitle("Register Failed");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Error with Backendless.")
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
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
        });
    }

    /**
     * Asks Backendless to restore the password for the email from the failed login and reports the
     * outcome in a toast.
     */
    private void forgotPassword(String email) {
        Backendless.UserService.restorePassword(email, new BackendlessCallback<Void>() {
            @Override
            public void handleResponse(Void aVoid) {
                Toast.makeText(mContext, "New Password sent to your email.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void handleFault(BackendlessFault backendlessFault) {
                Toast.makeText(mContext, "Can't restore password now. Try again!", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Shared by the settings menu and askNotificationSetup; it opens
     * NotificationSetupScreenActivity as a separate activity.
     */
    private void openNotificationDialog(){
        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        startActivity(intent);
    }
}
