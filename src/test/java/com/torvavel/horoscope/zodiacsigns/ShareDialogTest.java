/*
 * Robolectric test of the share dialog on the sign pages. It opens Leo on page 0, waits for the
 * horoscope text, and then checks what the share, rate, recommend, notification and home buttons
 * do on pages 0, 3 and 4. open taps a page's share button and returns the newest ShareDialog.
 * press opens a fresh dialog, taps the button that a function picks from it and returns the next
 * started intent. chosen unwraps a chooser into its plain-text send intent, and assertShare and
 * assertOtherButtons check the extras of that intent.
 */
package com.torvavel.horoscope.zodiacsigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.github.pwittchen.prefser.library.Prefser;
import com.torvavel.horoscope.zodiacsigns.Activities.NotificationSetupScreenActivity;
import com.torvavel.horoscope.zodiacsigns.Dialogs.ShareDialog;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager.ZodiacSigns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Function;

/** The share dialog of the sign pages and what each of its buttons sends. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void shareDialogButtonsSendTheirIntents() throws Exception {
        BaseActivity activity = AppDriver.start();
        AppDriver.tapSign(activity, 0, ZodiacSigns.Leo);
        // The horoscope text fills in later, so the test waits until it is non-empty before
        // reading it.
        AppDriver.await(() -> AppDriver.text(activity, 0, R.id.txt_horoscope).length() > 0);
        String horoscope = AppDriver.text(activity, 0, R.id.txt_horoscope);
        assertTrue(horoscope, horoscope.startsWith("Leo, today"));
        ShareDialog dialog = open(activity, 0);
        assertEquals(R.drawable.leo, AppDriver.imageRes(dialog.signImageView));
        // The shared subject is the sign name and the shared text starts with the page's own text.
        assertShare(press(activity, 0, d -> d.shareButton), horoscope, "Leo");
        assertOtherButtons(activity, 0);

        AppDriver.showPage(activity, 3);
        // Page 3 shows Leo without a new tap: the sign chosen on page 0 carries over.
        assertEquals("Leo", AppDriver.text(activity, 3, R.id.txt_sign_name));
        assertOtherButtons(activity, 3);

        AppDriver.showPage(activity, 4);
        // Back is tapped first so that page 4 shows its grid for the Virgo tap.
        AppDriver.tap(activity, 4, R.id.btn_back);
        AppDriver.tapSign(activity, 4, ZodiacSigns.Virgo);
        String manText = AppDriver.text(activity, 4, R.id.txt_match_info);
        assertFalse(manText.isEmpty());
        assertShare(press(activity, 4, d -> d.shareButton), manText, "Virgo");
        ShareDialog manDialog = open(activity, 4);
        assertEquals(R.drawable.virgo, AppDriver.imageRes(manDialog.signImageView));
        AppDriver.tap(manDialog.homeButton);
        assertFalse(manDialog.isShowing());
        assertFalse(activity.isFinishing());

        AppDriver.showPage(activity, 0);
        AppDriver.tap(open(activity, 0).homeButton);
        assertTrue(activity.isFinishing());
    }

    private static void assertOtherButtons(BaseActivity activity, int page) {
        Intent rate = press(activity, page, d -> d.rateButton);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), rate.getDataString());
        // Rating stores isAppRated, read here through a new Prefser with false as the default.
        assertTrue(new Prefser(activity).get("isAppRated", Boolean.class, false));

        Intent recommend = chosen(press(activity, page, d -> d.recommendButton));
        assertEquals("I recommend Daily Horoscope", recommend.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.google_url)));

        Intent notification = press(activity, page, d -> d.notificationButton);
        assertEquals(NotificationSetupScreenActivity.class.getName(), notification.getComponent().getClassName());
    }

    private static void assertShare(Intent chooser, String pageText, String sign) {
        Intent send = chosen(chooser);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must be the page text, then a space and two newlines, then all three link
        // strings checked below.
        assertTrue(text, text.startsWith(pageText + " \n\n"));
        Context app = RuntimeEnvironment.getApplication();
        for (int url : new int[] {R.string.apple_url, R.string.google_url, R.string.website_url}) {
            assertTrue(text, text.contains(app.getString(url)));
        }
        assertEquals(sign, send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    private static ShareDialog open(BaseActivity activity, int page) {
        AppDriver.tap(activity, page, R.id.btn_share);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Opens the page's share dialog, taps the button and returns the activity it started. */
    private static Intent press(BaseActivity activity, int page, Function<ShareDialog, Button> button) {
        ShareDialog dialog = open(activity, page);
        AppDriver.tap(button.apply(dialog));
        return shadowOf(activity).getNextStartedActivity();
    }
}
