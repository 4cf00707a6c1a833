/*
 * Starts the app as a user would and checks that it opens on page 0 with the twelve-sign Horoscope
 * grid and one started screen counted. It then visits each of the eight pages by tapping its tab
 * title, and checks every title and which one is highlighted. A second test drags across the pager
 * and checks that it moves to the next page.
 */
package com.torvavel.horoscope.zodiacsigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts on the Horoscope tab and every one of the eight pages opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Index i is the page number that showPage and tabTitle take, so the order must match the tab
     * strip.
     */
    private static final String[] TITLES = {"Horoscope", "Love Match", "Zodiac Wheel", "Characteristics", "Man", "Woman", "Symbol", "History"};

    @Before
    public void setUp() throws Exception {
        // Clears the static state that an earlier test left, so each test starts as a fresh
        // process would.
        AppDriver.reset();
    }

    @Test
    public void startsOnHoroscopeGridAndOpensEveryPage() {
        BaseActivity activity = AppDriver.start();
        assertEquals(0, activity.mViewPager.getCurrentItem());
        AdapterView<?> grid = (AdapterView<?>) AppDriver.view(activity, 0, R.id.grid_view);
        assertEquals(12, grid.getAdapter().getCount());
        // Only the one BaseActivity has been started, so the counter reads 1.
        assertEquals(1, HoroscopeApplication.isApplicationRunning);

        for (int page = 0; page < TITLES.length; page++) {
            AppDriver.showPage(activity, page);
            assertEquals(page, activity.mViewPager.getCurrentItem());
            assertNotNull(TITLES[page], AppDriver.page(activity, page));
            for (int i = 0; i < TITLES.length; i++) {
                assertEquals(TITLES[i], AppDriver.tabTitle(activity, i).getText().toString());
                // Only the current page's title is white (0xFFFFFFFF); the other seven stay grey
                // (0xFF888888).
                assertEquals(i == page ? 0xFFFFFFFF : 0xFF888888, AppDriver.tabTitle(activity, i).getCurrentTextColor());
            }
        }
    }

    @Test
    public void swipeChangesPage() {
        BaseActivity activity = AppDriver.start();
        int width = activity.mViewPager.getWidth();
        // Drags right to left at y 200, from 90% to 10% of the width (900 to 100 on a 1000 px
        // pager), which moves one page forward.
        AppDriver.drag(activity.mViewPager, width * 0.9f, 200, width * 0.1f, 200);
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals(0xFFFFFFFF, AppDriver.tabTitle(activity, 1).getCurrentTextColor());
    }
}
