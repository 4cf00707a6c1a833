/*
 * Robolectric tests that drive the main activity through its settings dialog, its sign-in dialog
 * and the prompts shown on certain run counts. Results are read through Robolectric shadows: the
 * newest dialog, the newest toast and the next started activity intent. The helpers build on each
 * other: settings(page) taps the page's settings button and returns the newest dialog, signIn taps
 * that dialog's sign-in button and casts the newest dialog to LogInDialog, and signOut expects the
 * same button to read "Sign Out". Because dialog() and toast() only see the latest ones, each
 * assertion has to come right after the tap that produced it.
 */
package com.torvavel.horoscope.zodiacsigns;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.torvavel.horoscope.zodiacsigns.Activities.NotificationSetupScreenActivity;
import com.torvavel.horoscope.zodiacsigns.Dialogs.LogInDialog;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The grids' settings dialog, the sign-in dialog and the run-count prompts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSignInTest {
    /**
     * Activity started by each test. The instance helpers settings, signIn and signOut tap its
     * pages, so a test must set it before calling them; prompt builds its own activity instead.
     */
    private BaseActivity app;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void settingsButtons() {
        app = AppDriver.start();
        // Before anyone has signed in, the button reads "Sign In / Register"; signOut later
        // expects "Sign Out" in the same button.
        assertEquals("Sign In / Register", text(settings(0), R.id.btn_signin));
        // settings(0) is called again before each button, so every tap goes to the newest settings
        // dialog.
        tap(settings(0), R.id.btn_notification);
        assertEquals(NotificationSetupScreenActivity.class.getName(), next().getComponent().getClassName());
        tap(settings(0), R.id.btn_rate);
        assertView("https://play.google.com/store/apps/details?id=" + app.getPackageName());
        // Rating also stores isAppRated; the false passed here is the value returned when the key
        // was never written.
        assertTrue(SignDataManager.getInstance(app).prefser.get("isAppRated", Boolean.class, false));
        tap(settings(0), R.id.btn_about);
        assertView("http://www.about-page.example");
        tap(settings(0), R.id.btn_contact);
        // Contact starts a chooser that wraps an ACTION_SEND intent, rather than starting the send
        // intent directly.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // With activity checking on, Robolectric makes startActivity throw when no activity
        // resolves the intent, so the second contact tap ends in the no-email-client toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(settings(0), R.id.btn_contact);
        assertEquals("There are no email clients installed.", toast());
    }

    @Test
    public void registerSignOutSignInWrongPassword() {
        app = AppDriver.start();
        LogInDialog login = signIn(0);
        // btn_signup switches the dialog to registering, which also needs the name and birthday
        // fields.
        tap(login, R.id.btn_signup);
        fill(login, "ann@reg.example", "secret");
        ((TextView) login.findViewById(R.id.edit_name)).setText("Ann");
        // The birthday field opens its date picker on a touch, so a raw ACTION_DOWN at (5, 5) is
        // dispatched instead of a click.
        login.findViewById(R.id.edit_birthday).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months count from zero, so (1990, 2, 15) is 15 March, which the field shows
        // as "1990.3.15".
        picker.getDatePicker().updateDate(1990, 2, 15);
        AppDriver.tap(picker.getButton(BUTTON_POSITIVE));
        assertEquals("1990.3.15", text(login, R.id.edit_birthday));
        tap(login, R.id.btn_signin);
        assertEquals("Registered successfully.", toast());
        // showedToast searches every toast shown so far, because the latest one is the
        // registration message.
        assertTrue("signed in after registering", ShadowToast.showedToast("Signed in successfully"));
        signOut(0);
        // signOut leaves the old dialog behind, so login is reassigned to the dialog a fresh
        // signIn opens.
        fill(login = signIn(0), "ann@reg.example", "secret");
        tap(login, R.id.btn_signin);
        assertEquals("Signed in successfully", toast());
        signOut(0);
        fill(login = signIn(0), "ann@reg.example", "wrong");
        tap(login, R.id.btn_signin);
        // A wrong password brings up the "Sign In Failed" alert, and its positive button asks for
        // a new password for this registered address.
        forgotPassword("New Password sent to your email.");
    }

    @Test
    public void emptyFieldsAndUnknownEmail() {
        app = AppDriver.start();
        LogInDialog login = signIn(0);
        // An empty mail field fails the check even though a password is given.
        fill(login, "", "secret");
        tap(login, R.id.btn_signin);
        assertEquals("Input required field correctly.", toast());
        tap(login, R.id.btn_signup);
        // In register mode the name and birthday stay empty, so mail and password alone still fail
        // the check.
        fill(login, "bob@err.example", "secret");
        // Clearing the recorded toasts means the next assertion can pass only if the register tap
        // shows the message again.
        ShadowToast.reset();
        tap(login, R.id.btn_signin);
        assertEquals("Input required field correctly.", toast());
        tap(login, R.id.btn_close);
        // Closing and reopening gives a dialog in sign-in mode again; this address gets the
        // failure answer when it asks for a new password.
        fill(login = signIn(0), "nobody@err.example", "secret");
        tap(login, R.id.btn_signin);
        forgotPassword("Can't restore password now. Try again!");
    }

    @Test
    public void facebookOnEveryGrid() {
        app = AppDriver.start();
        // Pages 0 and 3 to 7 are visited; pages 1 and 2 are not.
        for (int page : new int[] {0, 3, 4, 5, 6, 7}) {
            AppDriver.showPage(app, page);
            LogInDialog login = signIn(page);
            tap(login, R.id.btn_facebook);
            assertEquals("Sign in by facebook successfully", toast());
            // A successful sign-in dismisses the dialog; signOut then resets the state before the
            // next page.
            assertFalse(login.isShowing());
            signOut(page);
        }
    }

    @Test
    public void promptsOnTheirRunCounts() throws Exception {
        // On run 3 the prompt is a LogInDialog that is not in sign-in mode, that is, the register
        // form.
        assertFalse(((LogInDialog) prompt(3)).isSignInMode);
        // Runs 5 and 10 show no prompt. Runs 4 and 7 each show an alert, and the rate alert's
        // positive button starts a view intent.
        assertEquals("Daily Horoscope Notifications", title(prompt(4)));
        assertNull(prompt(5));
        AlertDialog rate = (AlertDialog) prompt(7);
        assertEquals("Like Our App?", title(rate));
        AppDriver.tap(rate.getButton(BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        assertNull(prompt(10));
    }

    /** Run n of the app, left and resumed: the prompt then showing, or null. */
    private static Dialog prompt(int n) throws Exception {
        AppDriver.reset();
        // numRun is written as n − 1 in the "BaseActivity" preferences before the activity exists,
        // so this launch counts as run n.
        RuntimeEnvironment.getApplication().getSharedPreferences("BaseActivity", 0).edit().putInt("numRun", n - 1).commit();
        Dialog before = dialog();
        ActivityController<BaseActivity> app = Robolectric.buildActivity(BaseActivity.class).setup();
        AppDriver.idle();
        // Setup alone must add no dialog; any prompt appears only after the later resume.
        assertSame(before, dialog());
        // Pause, stop, restart and resume act out leaving the app and coming back.
        app.pause().stop().restart().resume();
        AppDriver.idle();
        // Null when no newer dialog appeared, or when the newest one is already dismissed.
        return dialog() == before || !dialog().isShowing() ? null : dialog();
    }

    private Dialog settings(int page) {
        AppDriver.tap(app, page, R.id.btn_settings);
        return dialog();
    }

    private LogInDialog signIn(int page) {
        tap(settings(page), R.id.btn_signin);
        return (LogInDialog) dialog();
    }

    private void signOut(int page) {
        Dialog settings = settings(page);
        assertEquals("Sign Out", text(settings, R.id.btn_signin));
        tap(settings, R.id.btn_signin);
        assertEquals("Sign out successfully", toast());
    }

    private static void forgotPassword(String answer) {
        assertEquals("Sign In Failed", title(dialog()));
        AppDriver.tap(((AlertDialog) dialog()).getButton(BUTTON_POSITIVE));
        assertEquals(answer, toast());
    }

    private static void fill(Dialog dialog, String mail, String password) {
        ((TextView) dialog.findViewById(R.id.edit_mail)).setText(mail);
        ((TextView) dialog.findViewById(R.id.edit_password)).setText(password);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void tap(Dialog dialog, int id) {
        AppDriver.tap(dialog.findViewById(id));
    }

    private static void assertView(String uri) {
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getDataString());
    }

    private static String title(Dialog alert) {
        return shadowOf((AlertDialog) alert).getTitle().toString();
    }

    /**
     * Returns the most recently shown dialog even after it is dismissed, which is why prompt also
     * checks isShowing.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each call removes one intent from the started-activity queue, so calls must match starts one
     * for one and in order.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
