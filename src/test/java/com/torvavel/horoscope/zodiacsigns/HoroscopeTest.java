/*
 * Exercises the Horoscope tab against HTTP servers on 127.0.0.1. The shared API server covers the
 * normal path. A private server that the test stops triggers the connection-error dialog. A JDK
 * HttpServer holds back the week answer, to show that a late answer does not overwrite the chosen
 * period. awaitText polls the main looper until the text view is filled, and gives stray answers
 * time to land before the next tap.
 */
package com.torvavel.horoscope.zodiacsigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager.ZodiacSigns;

import horoscopeapi.HoroscopeApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The Horoscope tab loads each period's text for the chosen sign from the web API. */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void showsEachPeriodOfTheChosenSignFromTheServer() throws Exception {
        // Each segment tap sends a new request, and its answer arrives off the main thread, so
        // every read goes through awaitText.
        BaseActivity activity = AppDriver.start();
        AppDriver.tapSign(activity, 0, ZodiacSigns.Leo);
        assertEquals("Leo", AppDriver.text(activity, 0, R.id.txt_sign_name));
        String leoToday = awaitText(activity);
        assertTrue(leoToday, leoToday.startsWith("Leo, today ("));

        AppDriver.tap(activity, 0, R.id.btn_segment_yesterday);
        String leoYesterday = awaitText(activity);
        assertTrue(leoYesterday, leoYesterday.startsWith("Leo, yesterday ("));
        AppDriver.tap(activity, 0, R.id.btn_segment_week);
        assertTrue(awaitText(activity).startsWith("Leo, week of "));
        AppDriver.tap(activity, 0, R.id.btn_segment_month);
        assertTrue(awaitText(activity).startsWith("Leo, month of "));
        AppDriver.tap(activity, 0, R.id.btn_segment_today);
        // Back on Today, the text must equal the first Today answer exactly.
        assertEquals(leoToday, AppDriver.text(activity, 0, R.id.txt_horoscope));

        // Back returns page 0 to the grid, so a second sign can be tapped there.
        AppDriver.tap(activity, 0, R.id.btn_back);
        AppDriver.tapSign(activity, 0, ZodiacSigns.Scorpio);
        String scorpioToday = awaitText(activity);
        assertTrue(scorpioToday, scorpioToday.startsWith("Scorpio, today ("));
        assertNotEquals(leoToday, scorpioToday);
    }

    @Test
    public void failedRequestShowsAlertAndIsRetried() throws Exception {
        // A separate server instance on a free port (0), so stopping it leaves the shared server
        // up for other tests.
        HoroscopeApiServer server = HoroscopeApiServer.start(0);
        AppDriver.pointIonAt(server.port());
        BaseActivity activity = AppDriver.start();
        AppDriver.tapSign(activity, 0, ZodiacSigns.Aries);
        awaitText(activity);

        // With the server stopped, the week request cannot connect.
        server.stop();
        AppDriver.tap(activity, 0, R.id.btn_segment_week);
        // The alert is raised from the request's failure callback, so the looper is polled until
        // it exists.
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals("Error", shadowOf(alert).getTitle().toString());
        assertEquals("Connection error", shadowOf(alert).getMessage().toString());
        // The failed period leaves the horoscope text empty rather than showing the previous
        // answer.
        assertEquals("", AppDriver.text(activity, 0, R.id.txt_horoscope));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(alert.isShowing());

        // Points Ion back at the shared live server, so later taps act as retries that succeed.
        AppDriver.useServer();
        AppDriver.tap(activity, 0, R.id.btn_segment_today);
        assertTrue(AppDriver.text(activity, 0, R.id.txt_horoscope).startsWith("Aries, today ("));
        AppDriver.tap(activity, 0, R.id.btn_segment_week);
        assertTrue(awaitText(activity).startsWith("Aries, week of "));
    }

    @Test
    public void lateAnswerForAnEarlierPeriodLeavesTheChosenOne() throws Exception {
        // Answers with the period's name; the week's answer waits until the test lets it go.
        CountDownLatch release = new CountDownLatch(1), weekSent = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        slow.createContext("/", ex -> {
            // Pulls the value of time= out of the query, so a query that contains time=month gives
            // "month". The answer body is just that word.
            String time = ex.getRequestURI().getQuery().replaceAll(".*time=(\\w+).*", "$1");
            // Only the week request blocks, waiting on its own pool thread until release is
            // counted down.
            if (time.equals("week")) try { release.await(); } catch (InterruptedException e) { return; }
            byte[] body = time.getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // Counted down only after the body is written and the exchange closed, so the test
            // knows the late answer has left the server.
            if (time.equals("week")) weekSent.countDown();
        });
        // A cached pool gives each request its own thread, so the held week request doesn't block
        // the today and month answers.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        try {
            AppDriver.pointIonAt(slow.getAddress().getPort());
            BaseActivity activity = AppDriver.start();
            AppDriver.tapSign(activity, 0, ZodiacSigns.Leo);
            assertEquals("today", awaitText(activity));
            // Week then month are tapped back to back: the week request stays held while month's
            // answer arrives.
            AppDriver.tap(activity, 0, R.id.btn_segment_week);
            AppDriver.tap(activity, 0, R.id.btn_segment_month);
            assertEquals("month", awaitText(activity));

            // Lets the week answer go, waits until it has been sent, then allows 500 ms for the
            // client to deliver it to the page.
            release.countDown();
            AppDriver.await(() -> weekSent.getCount() == 0);
            long landed = System.currentTimeMillis() + 500;
            AppDriver.await(() -> System.currentTimeMillis() > landed);
            // The late week answer must not replace the month text that the user chose last.
            assertEquals("month", AppDriver.text(activity, 0, R.id.txt_horoscope));
            AppDriver.tap(activity, 0, R.id.btn_segment_week);
            // A new week request is answered at once, because the latch is already at zero.
            assertEquals("week", awaitText(activity));
        } finally {
            // Stops with no delay, in finally, so a failed assertion still frees the port and
            // threads.
            slow.stop(0);
        }
    }

    /** Waits for the text of the horoscope page to be filled and returns it. */
    private static String awaitText(BaseActivity activity) throws Exception {
        AppDriver.await(() -> AppDriver.text(activity, 0, R.id.txt_horoscope).length() > 0);
        // The page checks Today with RadioGroup.check, which reports the change twice, so a second
        // Today answer may still be on its way: let it land before the next tap.
        long settled = System.currentTimeMillis() + 300;
        AppDriver.await(() -> System.currentTimeMillis() > settled);
        return AppDriver.text(activity, 0, R.id.txt_horoscope);
    }
}
