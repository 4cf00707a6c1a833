/*
 * Shows the zodiac-sign grid inside a BaseActivity and runs the settings, sign-in and registration
 * flows. onCreateView starts the Facebook SDK and Backendless, fills a staggered grid from
 * ZodaicSignAdapter sized to show every row, and loads a native ad. If the activity was opened
 * from a notification, it selects that sign and moves the pager to its horoscope page. A tap on a
 * sign stores it in SignDataManager.selectedSign, sets the isHoroscope preference flag, resumes
 * two other pager pages and swaps InfoScreenActivity into the character screen container. The
 * settings button opens a SettingsDialog built on first use, which leads to notification setup,
 * rating, an about page, a mail chooser, and Backendless sign-in or sign-out through a LogInDialog
 * also built on first use.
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
 * Acts as the grid's scroll, click and long-click listener. Only the click handler does anything;
 * the scroll callbacks are empty and a long click is not consumed.
 */
public class ListScreenActivity1 extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "HomeScreen Activity";
    StaggeredGridView mGridView;
    NativeExpressAdView mAdView;
    SignDataManager signDataManager;
    private ZodaicSignAdapter mAdapter;
    /**
     * Context used by the toasts and alert dialogs; ButtonAction, showLoginDialog and
     * LogInByFacebook set it again from getActivity() before they build dialogs.
     */
    private Context mContext;
    BackendlessUser mUser;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared with the Facebook login call in LogInByFacebook; onActivityResult feeds it the result
     * of that login.
     */
    CallbackManager mCallbackManager;
    /**
     * Built on the first ButtonAction call and then reused, so its button listeners are wired only
     * once.
     */
    private SettingsDialog settingsDialog;
    /**
     * Built on the first showLoginDialog call and reused; its field values are read when the
     * sign-in button is clicked, not when the dialog opens.
     */
    private LogInDialog loginDialog;

    ImageButton settingsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_home_screen, container, false);

        // Both SDKs are started before the grid is built, so later Facebook login and Backendless
        // user calls in this class find them ready.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        AppEventsLogger.activateApp(getActivity());

        ButterKnife.bind(getActivity());
        String appVersion = "v1";
        // Backendless gets its application id and secret key from string resources, plus the fixed
        // version string above; every UserService call below depends on this.
        Backendless.initApp(getActivity(), getString(R.string.BACKENDLESS_APP_ID), getString(R.string.BACKENDLESS_SECRET_KEY), appVersion);

        mContext = getActivity();

        // The adapter's item positions are used as indexes into
        // SignDataManager.ZodiacSigns.values() in onItemClick and must follow the enum's order.
        mAdapter = new ZodaicSignAdapter(getActivity(), R.id.grid_view);

        settingsButton = (ImageButton) rootView.findViewById(R.id.btn_settings);

        mGridView = (StaggeredGridView) rootView.findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        mGridView.deferNotifyDataSetChanged();
        // Three columns are passed, so the height covers ceil(items / 3) rows of the first item's
        // height.
        setGridViewHeightBasedOnChildren(mGridView, 3);

        mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The ad request has no targeting options and is sent once per view creation.
        mAdView.loadAd(adRequest);

        signDataManager = SignDataManager.getInstance(mContext);

        // if opened from notification, then show horoscope for selected sign
        if (getActivity().getIntent().getBooleanExtra("Notification", false)) {
            // Falls back to index 0 when the intent has no "Sign" extra; the value must be within
            // the ZodiacSigns range, or the array lookup below throws.
            int index = getActivity().getIntent().getIntExtra("Sign", 0);
            // selectedSign is set on the shared SignDataManager before the horoscope page is
            // shown.
            signDataManager.selectedSign = SignDataManager.ZodiacSigns.values()[index];
            // Acted on once: the horoscope page of the sign is shown through the pager, as the
            // detail pages' Horoscope button does.
            getActivity().getIntent().removeExtra("Notification");
            // commit writes the flag synchronously, so it is stored before the pager switches to
            // page 0 and that page's onResume is called directly.
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("isHoroscope", 1).commit();
            ((BaseActivity) getActivity()).mViewPager.setCurrentItem(0);
            ((BaseActivity) getActivity()).PAGES[0].onResume();
        }


        // Created after the grid and the ad but before any button can be clicked, so
        // LogInByFacebook always receives a non-null manager.
        mCallbackManager = CallbackManager.Factory.create();

        ImageButton btn_settings = (ImageButton) rootView.findViewById(R.id.btn_settings);
        // Clicks go straight to ButtonAction, which opens the settings dialog.
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAction();
            }
        });

        return rootView;
    }

    /**
     * Gives the grid a fixed pixel height tall enough for all its rows, taking each row to be as
     * tall as the first item. A grid with no adapter is left untouched. The adapter must hold at
     * least one item, because position 0 is requested without a check.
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

        View listItem = listAdapter.getView(0, null, gridView);
        // measure(0, 0) passes UNSPECIFIED specs of size zero, so the item reports its natural
        // height.
        listItem.measure(0, 0);
        // With one to three items this single height is the result; rows stays 0 and is not used.
        totalHeight = listItem.getMeasuredHeight();

        // With at most `columns` items, one row's height is used. Otherwise integer division of one
        // less plus one gives the rows: 7 items in 3 columns give 6/3 = 2, so 3 rows. 12 items give
        // 11/3 = 3, so 4 rows.
        if (items > columns) {
            rows = (items - 1) / columns + 1;
            totalHeight *= rows;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // For example, 7 items at 200 pixels each give 3 rows and a height of 600.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position picks the sign by enum order: position 0 is the first ZodiacSigns
        // constant. A position beyond the enum's length would throw.
        SignDataManager.getInstance(getActivity()).selectedSign = SignDataManager.ZodiacSigns.values()[position];

        SharedPreferences mPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Same flag and key that the notification path in onCreateView sets.
        mPref.edit().putInt("isHoroscope", 1).commit();

        BaseActivity baseActivity = (BaseActivity) getActivity();
        // onResume is called directly on pages 2 and 4, after selectedSign and the flag are set,
        // so anything they read there sees the newly chosen sign.
        baseActivity.PAGES[2].onResume();
        baseActivity.PAGES[4].onResume();

        // Create new fragment and transaction
        Fragment newFragment = new InfoScreenActivity();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Replace whatever is in the character screen view with this fragment
        transaction.replace(R.id.character_screen, newFragment);

        // Commit the transaction
        transaction.commit();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed, so the platform treats it as
        // unhandled.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding here lets the Facebook login started in LogInByFacebook receive its result
        // through mCallbackManager.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void handleFacebookAccessToken(AccessToken token) {
        // Only logs the token; it has no other effect.
        Log.d(TAG, "handleFacebookAccessToken:" + token);
    }

    /**
     * Non-cancelable prompt: only its buttons close it. "Rate App" hands off to
     * SignDataManager.rateApp, and "Maybe Later" just cancels.
     */
    private void askRateApp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Like Our App?");
        alertDialogBuilder
                .setMessage("We do our very best everyday to bring you the words of the stars above. Show us some love with a few stars of your own!")
                .setCancelable(false)
                .setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        signDataManager.rateApp();
                    }
                })
                .setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Non-cancelable prompt whose "Setup" button opens the same notification setup screen that the
     * settings dialog uses.
     */
    private void askNotificationSetup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Daily Horoscope Notifications");
        alertDialogBuilder
                .setMessage("Did you Know you can set daily notifications for your horoscope sign? Click \"Setup\" and never miss your horoscope again.")
                .setCancelable(false)
                .setPositiveButton("Setup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openNotificationDialog();
                    }
                })
                .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * On the first call, builds the settings dialog and wires its five buttons. On every call,
     * sets the sign-in button's label from the current Backendless login state and shows the
     * dialog. Because of that relabelling, a sign-out finished while the dialog was hidden is
     * reflected when it opens again.
     */
    public void ButtonAction() {

        mContext = getActivity();
        if (settingsDialog == null) {
            settingsDialog = new SettingsDialog(mContext);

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
                    // Opens the about page in whatever app handles ACTION_VIEW for that address.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-homepage.example"));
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

                    try {
                        // The chooser lists apps that accept plain-text ACTION_SEND. If none can
                        // start, the catch shows a toast instead of crashing, and the dialog is
                        // hidden either way.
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
                    // A non-empty loggedInUser string counts as signed in; then the button signs
                    // out asynchronously and only hides the dialog in the callback. Otherwise it
                    // closes settings and opens the login dialog in sign-in mode.
                    if (!Backendless.UserService.loggedInUser().isEmpty()) {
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
                    } else {
                        settingsDialog.hide();
                        showLoginDialog(false);
                    }
                }
            });
        }

        // The same empty-string test as the click handler picks the label, so the label and the
        // action agree.
        if (Backendless.UserService.loggedInUser().isEmpty()) {
            settingsDialog.signInButton.setText(getResources().getString(R.string.signin_register));
        } else {
            settingsDialog.signInButton.setText(getResources().getString(R.string.sign_out));
        }

        settingsDialog.show();
    }

    /**
     * Shows the shared login dialog either in register mode (true) or in sign-in mode (false).
     * Listeners are attached only when the dialog is first built.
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
                    String name = loginDialog.nameEdit.getText().toString();
                    String email = loginDialog.emailEdit.getText().toString();
                    String password = loginDialog.passwordEdit.getText().toString();
                    Date birthday = loginDialog.birthday;

                    // Sign-in needs a non-empty email and password; registration also needs a
                    // name. The birthday is passed on unchecked. Empty required fields only raise
                    // a toast and the dialog stays open.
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

    /**
     * Logs in through the Facebook SDK and maps Facebook's email field to the Backendless property
     * fb_email, asking only for the email permission. The result comes back through
     * mCallbackManager, so onActivityResult must keep forwarding to it. The dialog is hidden on
     * both success and failure.
     */
    private void LogInByFacebook() {
        mContext = getActivity();
        Map<String, String> facebookFieldMappings = new HashMap<String, String>();
        facebookFieldMappings.put("email", "fb_email");

        List<String> permissions = new ArrayList<String>();
        permissions.add("email");

        Backendless.UserService.loginWithFacebookSdk(getActivity(), facebookFieldMappings, permissions, mCallbackManager, new AsyncCallback<BackendlessUser>() {
            @Override
            public void handleResponse(BackendlessUser loggedInUser) {
                Toast.makeText(mContext, "Sign in by facebook successfully", Toast.LENGTH_SHORT).show();
                // The returned user is set as the current Backendless user, so the next
                // ButtonAction call shows the sign-out label.
                Backendless.UserService.setCurrentUser(loggedInUser);

                loginDialog.hide();
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                Toast.makeText(mContext, "Failed to Sign in by facebook.", Toast.LENGTH_LONG).show();
                loginDialog.hide();
            }
        }, true);
    }

    /**
     * Logs in asynchronously with the given credentials. On success it shows a toast and hides the
     * login dialog. On failure it hides the dialog and shows an alert whose "Forgot Password?"
     * button sends the same email to forgotPassword.
     */
    private void LoginByEmail(String email, String password) {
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
            public void handleFault(BackendlessFault fault) {
                loginDialog.hide();
                Log.i("Reg Fault", "failed login");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle("Sign In Failed");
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
                                dialog.cancel();
                            }
                        });


                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }, true);
    }

    /**
     * Registers a new Backendless user with the email, password, a name property and a
     * user_birthday property. On failure an alert is shown after the login dialog is hidden.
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
                // After registering, the new user is made current and an email login follows with
                // the returned user's email and the password typed in.
                Backendless.UserService.setCurrentUser(backendlessUser);
                // The login runs asynchronously, so the toast and hide below happen before its
                // result arrives; its own callbacks then hide the already hidden dialog again.
                LoginByEmail(backendlessUser.getEmail(), password);
                Toast.makeText(mContext, "Registered successfully.", Toast.LENGTH_LONG).show();

                loginDialog.hide();
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                loginDialog.hide();
                Log.i("Reg Fault", "failed register");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle("Register Failed");
                alertDialogBuilder
                        .setMessage("Error with Backendless.")
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Asks Backendless to restore the password for the given email and reports the outcome only
     * through a toast.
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

    /**
     * Starts NotificationSetupScreenActivity as a separate activity rather than showing a dialog;
     * it is reached from both the settings dialog and the setup prompt.
     */
    private void openNotificationDialog() {
        Intent intent = new Intent(getActivity(), NotificationSetupScreenActivity.class);
        startActivity(intent);
    }
}
