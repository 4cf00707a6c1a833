/*
 * Covers the Love Match tab and the love-compatibility picker. On the tab, the first tapped sign
 * shows in image_sign_1 and the second shows the pair's text. That text is the asset named
 * first-second.txt, so order matters. The picker is opened from the Man page, and each test then
 * checks what it stores in SignDataManager and which result it finishes with.
 */
package com.torvavel.horoscope.zodiacsigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvavel.horoscope.zodiacsigns.Activities.LoveCompatibleSelectScreenActivity;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager.ZodiacSigns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Love Match tab and the love-compatibility picker. */
@RunWith(RobolectricTestRunner.class)
public class LoveMatchTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void twoTapsShowTheMatchOfThePairInTheOrderTapped() throws Exception {
        BaseActivity activity = AppDriver.start();
        AppDriver.showPage(activity, 1);

        AppDriver.tapSign(activity, 1, ZodiacSigns.Leo);
        assertEquals(R.drawable.leo, AppDriver.imageRes((ImageView) AppDriver.view(activity, 1, R.id.image_sign_1)));
        // After one tap the grid stays up, waiting for the second sign.
        assertNotNull("still the list after one tap", AppDriver.view(activity, 1, R.id.grid_view));
        AppDriver.tapSign(activity, 1, ZodiacSigns.Aries);
        assertEquals("Leo and Aries", AppDriver.text(activity, 1, R.id.txt_match));
        // Read through the app's AssetManager and rendered with Html.fromHtml, as the screen
        // renders it, so the strings compare equal.
        String leoAries = AppDriver.asset(activity, "leo-aries.txt");
        assertEquals(leoAries, AppDriver.text(activity, 1, R.id.txt_match_info));

        AppDriver.tap(activity, 1, R.id.btn_back);
        assertNotNull("back shows the list", AppDriver.view(activity, 1, R.id.grid_view));
        AppDriver.tapSign(activity, 1, ZodiacSigns.Aries);
        AppDriver.tapSign(activity, 1, ZodiacSigns.Leo);
        assertEquals("Aries and Leo", AppDriver.text(activity, 1, R.id.txt_match));
        String ariesLeo = AppDriver.asset(activity, "aries-leo.txt");
        // The two orders must have different texts; otherwise the order check below would prove
        // nothing.
        assertNotEquals(leoAries, ariesLeo);
        assertEquals(ariesLeo, AppDriver.text(activity, 1, R.id.txt_match_info));
    }

    @Test
    public void pickerFromManPageTakesThatSignAndReturnsTheSecond() throws Exception {
        LoveCompatibleSelectScreenActivity picker = openPickerFromManPage(ZodiacSigns.Virgo);
        assertEquals("Find your love match for Virgo", text(picker, R.id.txt_love_match));
        assertEquals(R.drawable.virgo, AppDriver.imageRes((ImageView) picker.findViewById(R.id.image_sign)));

        // The picker's grid is grid_view_noti, searched from the content root; the sign's ordinal
        // is its grid position.
        AppDriver.tapSign(picker.findViewById(android.R.id.content), R.id.grid_view_noti, ZodiacSigns.Pisces.ordinal());
        // getInstance gives the singleton that reset cleared, so sign1 and sign2 hold only what
        // the Man page and this picker set.
        SignDataManager manager = SignDataManager.getInstance(picker);
        assertEquals(ZodiacSigns.Virgo, manager.sign1);
        assertEquals(ZodiacSigns.Pisces, manager.sign2);
        assertTrue(picker.isFinishing());
        // Picking a sign finishes with result code 1, which differs from RESULT_OK (-1) returned
        // by Close.
        assertEquals(1, shadowOf(picker).getResultCode());
    }

    @Test
    public void pickerCloseReturnsOkWithoutChangingTheSecondSign() throws Exception {
        LoveCompatibleSelectScreenActivity picker = openPickerFromManPage(ZodiacSigns.Gemini);
        // Recorded before Close, so the test can show that closing leaves the second sign as it
        // was.
        ZodiacSigns before = SignDataManager.getInstance(picker).sign2;
        assertFalse(picker.isFinishing());
        AppDriver.tap(picker.findViewById(R.id.btn_close));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(before, SignDataManager.getInstance(picker).sign2);
    }

    /** Man tab, tap the sign, tap the love-compatibility row, and start the activity it asked for. */
    private static LoveCompatibleSelectScreenActivity openPickerFromManPage(ZodiacSigns sign) {
        BaseActivity activity = AppDriver.start();
        AppDriver.showPage(activity, 4);
        AppDriver.tapSign(activity, 4, sign);
        assertEquals(sign.name(), AppDriver.text(activity, 4, R.id.txt_sign_name));
        AppDriver.tap(activity, 4, R.id.layout_love_compatibility);
        // Robolectric records the intent the Man page asked for without launching it, so the
        // picker is built from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoveCompatibleSelectScreenActivity.class.getName(), intent.getComponent().getClassName());
        LoveCompatibleSelectScreenActivity picker =
                Robolectric.buildActivity(LoveCompatibleSelectScreenActivity.class, intent).setup().get();
        // Lets the picker's posted layout work run before its views are read.
        AppDriver.idle();
        return picker;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
