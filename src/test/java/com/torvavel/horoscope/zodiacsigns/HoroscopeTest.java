package com.torvavel.horoscope.zodiacsigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.koushikdutta.ion.Ion;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager.ZodiacSigns;

import horoscopeapi.HoroscopeApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** Issue 4: the Horoscope tab loads each period's text for the chosen sign from the web API. */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {
    private HoroscopeApiServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        // Ion keeps its default instance in a static map, built on an earlier test's application.
        Field instances = Ion.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        server = HoroscopeApiServer.start(0);
        pointIonAt(server);
    }

    @After
    public void tearDown() {
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().disableProxy();
        server.stop();
    }

    @Test
    public void showsEachPeriodOfTheChosenSignFromTheServer() throws Exception {
        BaseActivity activity = AppDriver.start();
        AppDriver.tapSign(activity, 0, ZodiacSigns.Leo);
        assertEquals("Leo", AppDriver.text(activity, 0, R.id.txt_sign_name));
        String leoToday = awaitText(activity);
        assertTrue(leoToday, leoToday.startsWith("Leo, today ("));

        AppDriver.tap(activity, 0, R.id.btn_segment_yesterday);
        assertTrue(awaitText(activity).startsWith("Leo, yesterday ("));
        AppDriver.tap(activity, 0, R.id.btn_segment_week);
        assertTrue(awaitText(activity).startsWith("Leo, week of "));
        AppDriver.tap(activity, 0, R.id.btn_segment_month);
        assertTrue(awaitText(activity).startsWith("Leo, month of "));
        AppDriver.tap(activity, 0, R.id.btn_segment_today);
        assertEquals(leoToday, AppDriver.text(activity, 0, R.id.txt_horoscope));

        AppDriver.tap(activity, 0, R.id.btn_back);
        AppDriver.tapSign(activity, 0, ZodiacSigns.Scorpio);
        String scorpioToday = awaitText(activity);
        assertTrue(scorpioToday, scorpioToday.startsWith("Scorpio, today ("));
        assertNotEquals(leoToday, scorpioToday);
    }

    @Test
    public void failedRequestShowsAlertAndIsRetried() throws Exception {
        BaseActivity activity = AppDriver.start();
        AppDriver.tapSign(activity, 0, ZodiacSigns.Aries);
        awaitText(activity);

        server.stop();
        AppDriver.tap(activity, 0, R.id.btn_segment_week);
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals("Error", shadowOf(alert).getTitle().toString());
        assertEquals("Connection error", shadowOf(alert).getMessage().toString());
        assertEquals("", AppDriver.text(activity, 0, R.id.txt_horoscope));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(alert.isShowing());

        server = HoroscopeApiServer.start(0);
        pointIonAt(server);
        AppDriver.tap(activity, 0, R.id.btn_segment_today);
        assertTrue(AppDriver.text(activity, 0, R.id.txt_horoscope).startsWith("Aries, today ("));
        AppDriver.tap(activity, 0, R.id.btn_segment_week);
        assertTrue(awaitText(activity).startsWith("Aries, week of "));
    }

    private static void pointIonAt(HoroscopeApiServer server) {
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", server.port());
    }

    /** Waits for the text of the horoscope page to be filled and returns it. */
    private static String awaitText(BaseActivity activity) throws Exception {
        AppDriver.await(() -> AppDriver.text(activity, 0, R.id.txt_horoscope).length() > 0);
        return AppDriver.text(activity, 0, R.id.txt_horoscope);
    }
}
