/*
 * Checks the sign pages of tabs 3 to 7. Tapping a sign in a tab's grid must show that sign's page,
 * and back must bring the grid back. assertSignPage picks what to compare by page: string arrays
 * indexed by the enum ordinal on page 3, drawables and arrays on page 6, and a text asset named
 * after the sign on pages 4, 5 and 7. isHoroscope reads the activity's private preference: 1 while
 * a sign page shows and 0 after back. showPage and press let the activity settle after each step.
 */
package com.torvavel.horoscope.zodiacsigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.ImageView;

import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager.ZodiacSigns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign pages of the Characteristics, Man, Woman, Symbol and History tabs, and moving between them. */
@RunWith(RobolectricTestRunner.class)
public class SignPagesTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void eachTabsGridOpensThatSignsPageAndBackReturnsToGrid() throws Exception {
        BaseActivity app = AppDriver.start();
        for (int page = 3; page <= 7; page++) {
            // Two signs per tab, each going grid → page → back, so back must fully restore the
            // grid before the next tap.
            for (ZodiacSigns sign : new ZodiacSigns[] {ZodiacSigns.Pisces, ZodiacSigns.Scorpio}) {
                showPage(app, page);
                AppDriver.tapSign(app, page, sign);
                assertSignPage(app, page, sign);
                assertEquals(1, isHoroscope(app));

                press(app, page, R.id.btn_back);
                assertGrid(app, page);
                // Back resets the selected sign to Aquarius, whichever sign was shown.
                assertEquals(ZodiacSigns.Aquarius, SignDataManager.getInstance(app).selectedSign);
                assertEquals(0, isHoroscope(app));
            }
        }
    }

    @Test
    public void buttonsShowTheSameSignOnOtherTabs() throws Exception {
        BaseActivity app = AppDriver.start();
        showPage(app, 6);
        AppDriver.tapSign(app, 6, ZodiacSigns.Leo);
        // Each pair is a button and the page it must land on. Each step starts from the previous
        // landing page, and the walk ends on page 6, where the horoscope button is then pressed.
        int[][] walk = {{R.id.btn_man, 4}, {R.id.btn_info, 3}, {R.id.btn_history, 7}, {R.id.btn_woman, 5}, {R.id.btn_symbol, 6}};
        int from = 6;
        for (int[] step : walk) {
            press(app, from, step[0]);
            from = step[1];
            assertEquals(from, app.mViewPager.getCurrentItem());
            assertSignPage(app, from, ZodiacSigns.Leo);
        }
        press(app, 6, R.id.btn_horoscope);
        // The horoscope button goes to page 0, which now shows the same sign.
        assertEquals(0, app.mViewPager.getCurrentItem());
        assertEquals("Leo", AppDriver.text(app, 0, R.id.txt_sign_name));
    }

    @Test
    public void backAfterMovingBetweenTabsShowsTheGridsAgain() throws Exception {
        BaseActivity app = AppDriver.start();
        showPage(app, 3);
        AppDriver.tapSign(app, 3, ZodiacSigns.Virgo);
        // The woman button moves from tab 3 to tab 5 and keeps Virgo.
        press(app, 3, R.id.btn_woman);
        assertSignPage(app, 5, ZodiacSigns.Virgo);

        press(app, 5, R.id.btn_back);
        assertGrid(app, 5);
        assertEquals(ZodiacSigns.Aquarius, SignDataManager.getInstance(app).selectedSign);
        assertEquals(0, isHoroscope(app));
        // Back on page 5 restores the grids of the other tabs too, and the page 7 grid must still
        // open a sign.
        for (int page : new int[] {4, 3, 6, 7}) {
            showPage(app, page);
            assertGrid(app, page);
        }
        AppDriver.tapSign(app, 7, ZodiacSigns.Gemini);
        assertSignPage(app, 7, ZodiacSigns.Gemini);
    }

    private static void showPage(BaseActivity app, int page) {
        AppDriver.showPage(app, page);
        AppDriver.settle(app);
    }

    private static void press(BaseActivity app, int page, int id) {
        AppDriver.tap(app, page, id);
        AppDriver.settle(app);
    }

    private static void assertSignPage(BaseActivity app, int page, ZodiacSigns sign) throws Exception {
        // The ordinal indexes every array. The lower-case name builds resource names, so Leo gives
        // "leo_symbol" or "leo-man.txt".
        int i = sign.ordinal();
        String lower = sign.name().toLowerCase();
        assertEquals(sign.name(), AppDriver.text(app, page, R.id.txt_sign_name));
        assertEquals(drawable(app, lower), image(app, page, R.id.image_sign));
        if (page == 3) {
            assertEquals(entry(app, R.array.array_sign_date_range, i), AppDriver.text(app, 3, R.id.txt_date_range));
            assertEquals(entry(app, R.array.array_sign_traits, i), AppDriver.text(app, 3, R.id.txt_horoscope));
            // Traits is tapped last, so the text ends as it began; each tap swaps txt_horoscope to
            // that segment's array entry.
            int[] segments = {R.id.btn_segment_love, R.id.btn_segment_social, R.id.btn_segment_money, R.id.btn_segment_traits};
            int[] arrays = {R.array.array_sign_love, R.array.array_sign_social, R.array.array_sign_money, R.array.array_sign_traits};
            for (int k = 0; k < 4; k++) {
                AppDriver.tap(app, 3, segments[k]);
                assertEquals(entry(app, arrays[k], i), AppDriver.text(app, 3, R.id.txt_horoscope));
            }
        } else if (page == 6) {
            assertEquals(drawable(app, lower + "_symbol"), image(app, 6, R.id.image_symbol));
            assertEquals(drawable(app, lower + "_ruler1"), image(app, 6, R.id.image_first));
            assertEquals(drawable(app, lower + "_ruler2"), image(app, 6, R.id.image_second));
            int[] arrays = {R.array.array_symbol_symbol_info, R.array.array_symbol_ruler_info, R.array.array_symbol_first_info, R.array.array_symbol_second_info};
            int[] texts = {R.id.txt_symbol_info, R.id.txt_ruler_info, R.id.image_first_info, R.id.image_second_info};
            for (int k = 0; k < 4; k++) assertEquals(entry(app, arrays[k], i), AppDriver.text(app, 6, texts[k]));
        } else {
            // Page 4 reads "-man.txt", page 5 "-woman.txt", and any other page, here 7,
            // "-history.txt"; for example Pisces on page 7 reads "pisces-history.txt".
            String text = AppDriver.asset(app, lower + (page == 4 ? "-man.txt" : page == 5 ? "-woman.txt" : "-history.txt"));
            assertEquals(text, AppDriver.text(app, page, R.id.txt_match_info));
        }
    }

    private static void assertGrid(BaseActivity app, int page) {
        // A grid is present and no back button means the page shows its grid, not a sign page.
        assertNotNull("grid " + page, AppDriver.view(app, page, R.id.grid_view));
        assertNull("sign page " + page, AppDriver.view(app, page, R.id.btn_back));
    }

    private static String entry(BaseActivity app, int array, int i) {
        return app.getResources().getStringArray(array)[i];
    }

    private static int isHoroscope(BaseActivity app) {
        // -1 means the key was never written.
        return app.getPreferences(Context.MODE_PRIVATE).getInt("isHoroscope", -1);
    }

    private static int drawable(BaseActivity app, String name) {
        int id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
        // getIdentifier returns 0 for an unknown name, so this fails naming the drawable instead
        // of letting two zero ids compare equal.
        assertNotEquals("drawable " + name, 0, id);
        return id;
    }

    private static int image(BaseActivity app, int page, int id) {
        return AppDriver.imageRes((ImageView) AppDriver.view(app, page, id));
    }
}
