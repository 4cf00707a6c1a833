/*
 * Turns the wheel on page 2 with synthetic finger motions sent through the window's decor view,
 * and checks that the selected sign and the six overview fields follow. Each entry of ARRAYS pairs
 * with the TEXTS entry at the same index: the text view must show the array's entry at the sign's
 * ordinal. turn moves the finger along an arc around the wheel's centre and checks after every
 * event that the pager does not scroll. After turning, a swipe below the wheel must still change
 * the page, and page 3 must show the wheel's sign.
 */
package com.torvavel.horoscope.zodiacsigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager.ZodiacSigns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Turning the Zodiac Wheel selects the sign of the division it settles on. */
@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    /**
     * Same order and length as TEXTS, since assertOverview walks both with one index.
     */
    private static final int[] ARRAYS = {R.array.array_sign_name, R.array.array_sign_date_range, R.array.array_sign_element,
            R.array.array_sign_quality, R.array.array_sign_day, R.array.array_sign_ruler};
    private static final int[] TEXTS = {R.id.txt_sign_name, R.id.txt_date_range, R.id.txt_sign_element,
            R.id.txt_sign_quality, R.id.txt_sign_day, R.id.txt_sign_ruler};

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void draggingTheWheelSelectsTheSignItSettlesOn() {
        BaseActivity app = AppDriver.start();
        AppDriver.showPage(app, 2);
        AppDriver.settle(app);
        View wheel = AppDriver.view(app, 2, R.id.wheelMenu);
        // Layout must have sized the wheel; with zero size, turn's centre and radius would
        // collapse.
        assertTrue(wheel.getWidth() > 0 && wheel.getHeight() > 0);
        assertOverview(app, ZodiacSigns.Aquarius);

        turn(app, wheel, -90, 30); // one division clockwise: the previous sign
        assertOverview(app, ZodiacSigns.Capricorn);
        turn(app, wheel, -150, -80); // 2.7 divisions counter-clockwise, across atan2's seam: three on
        assertOverview(app, ZodiacSigns.Aries);
        turn(app, wheel, 0, 14); // under half a division: snaps back
        assertOverview(app, ZodiacSigns.Aries);

        // Once settled the pager swipes again (below the wheel), and the Characteristics page follows the wheel.
        int[] wheelAt = new int[2], pagerAt = new int[2];
        wheel.getLocationInWindow(wheelAt);
        app.mViewPager.getLocationInWindow(pagerAt);
        // Ten pixels above the pager's bottom must lie below the wheel's bottom edge, measured
        // from the pager's top, so the drag lands on the pager and not on the wheel.
        float y = app.mViewPager.getHeight() - 10;
        assertTrue(y > wheelAt[1] - pagerAt[1] + wheel.getHeight());
        // Dragging from 90% to 10% of the width swipes to the next page, 3.
        AppDriver.drag(app.mViewPager, app.mViewPager.getWidth() * 0.9f, y, app.mViewPager.getWidth() * 0.1f, y);
        assertEquals(3, app.mViewPager.getCurrentItem());
        assertEquals("Aries", AppDriver.text(app, 3, R.id.txt_sign_name));
        assertEquals(app.getResources().getStringArray(R.array.array_sign_traits)[ZodiacSigns.Aries.ordinal()],
                AppDriver.text(app, 3, R.id.txt_horoscope));
    }

    /** A sign picked on the Characteristics grid refreshes the (still created) wheel page: the wheel must turn to it too. */
    @Test
    public void wheelStandsOnASignChosenOnTheNextTab() {
        BaseActivity app = AppDriver.start();
        AppDriver.showPage(app, 3);
        AppDriver.tapSign(app, 3, ZodiacSigns.Leo);
        AppDriver.showPage(app, 2);
        AppDriver.settle(app);
        assertOverview(app, ZodiacSigns.Leo);
        // From Leo, the same one-division clockwise turn as in the first test lands on the
        // previous sign, Cancer.
        turn(app, AppDriver.view(app, 2, R.id.wheelMenu), -90, 30);
        assertOverview(app, ZodiacSigns.Cancer);
    }

    private static void assertOverview(BaseActivity app, ZodiacSigns sign) {
        assertEquals(sign, SignDataManager.getInstance(app).selectedSign);
        for (int k = 0; k < TEXTS.length; k++) {
            assertEquals(app.getResources().getStringArray(ARRAYS[k])[sign.ordinal()], AppDriver.text(app, 2, TEXTS[k]));
        }
    }

    /** A finger on the wheel, sent through the window, turning byDeg degrees (clockwise positive) from fromDeg. */
    private static void turn(BaseActivity app, View wheel, double fromDeg, double byDeg) {
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        // The centre is in window coordinates because events enter at the decor view; a radius of
        // a third of the width keeps the finger inside the wheel.
        float cx = at[0] + wheel.getWidth() / 2f, cy = at[1] + wheel.getHeight() / 2f, r = wheel.getWidth() / 3f;
        int pagerX = app.mViewPager.getScrollX();
        long down = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        // Eleven points ten milliseconds apart: DOWN at i = 0, then MOVE. For fromDeg −90 and
        // byDeg 30 the angles are −90, −87, … −60. Screen y grows downward, so a rising angle is
        // clockwise.
        for (int i = 0; i <= 10; i++) {
            double a = Math.toRadians(fromDeg + byDeg * i / 10);
            x = cx + (float) (r * Math.cos(a));
            y = cy + (float) (r * Math.sin(a));
            send(app, down, i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            assertEquals(pagerX, app.mViewPager.getScrollX());
        }
        // The UP comes at 120 ms on the last point; idling then lets the wheel settle before the
        // page and scroll are checked.
        send(app, down, 120, MotionEvent.ACTION_UP, x, y);
        AppDriver.idle();
        assertEquals(2, app.mViewPager.getCurrentItem());
        assertEquals(pagerX, app.mViewPager.getScrollX());
    }

    private static void send(BaseActivity app, long down, long after, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, down + after, action, x, y, 0);
        app.getWindow().getDecorView().dispatchTouchEvent(event);
        // Recycling after dispatch returns the event to MotionEvent's pool.
        event.recycle();
    }
}
