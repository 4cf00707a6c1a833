/*
 * Covers the daily-notification setup screen, reached through the settings dialog on the Horoscope
 * grid. Each add picks a sign in grid_view_noti, sets the time picker and confirms. Tests check
 * the list rows, the duplicate toast, one daily repeating alarm per sign, that a swipe-delete
 * cancels its alarm, and that the list survives reset. The alarm tests fire the scheduled
 * PendingIntent. With no started screen (counter 0) it posts a notification whose tap opens that
 * sign's horoscope. With a screen up it starts that screen directly.
 */
package com.torvavel.horoscope.zodiacsigns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.torvavel.horoscope.zodiacsigns.Activities.NotificationSetupScreenActivity;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager.ZodiacSigns;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;

/** The daily notification setup screen and the alarm it schedules. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Robolectric's application, whose alarm and notification services record what the app
     * schedules and posts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void addsListsRejectsDuplicateAndSwipeDeletes() throws Exception {
        NotificationSetupScreenActivity setup = openSetup(AppDriver.start()).get();
        add(setup, ZodiacSigns.Leo, 7, 5);
        add(setup, ZodiacSigns.Aries, 21, 30);
        // Leo again, at 09:00, is refused with a toast; the 07:05 row stays unchanged.
        add(setup, ZodiacSigns.Leo, 9, 0);
        assertEquals("You already added Notification for Leo", ShadowToast.getTextOfLatestToast());
        ListView list = setup.findViewById(R.id.listView);
        // Rows read "name hh:mm" with two-digit fields, so hour 7 and minute 5 give "Leo 07:05".
        assertRows(list, "Leo 07:05", "Aries 21:30");
        // One alarm per listed sign, and at least the next one to fire repeats every INTERVAL_DAY.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);

        int width = list.getWidth();
        // The drag works in pixels, so the list must have been laid out.
        assertTrue("list laid out", width > 0);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The middle of the first row, which holds Leo.
        int y = row.getTop() + row.getHeight() / 2;
        // Drags 180 px leftward, starting 20 px inside the right edge, to open the row's swipe
        // menu.
        AppDriver.drag(list, width - 20, y, width - 200, y);
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        // The row is scrolled by exactly the menu's width, so the menu is fully open.
        assertEquals(menu.getMeasuredWidth(), row.getScrollX());
        AppDriver.tap(menu.getChildAt(0)); // "Delete"

        assertRows(list, "Aries 21:30");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The remaining alarm carries Aries's ordinal in its "Sign" extra, so deleting Leo
        // cancelled Leo's alarm.
        PendingIntent left = shadowOf(alarms).peekNextScheduledAlarm().operation;
        assertEquals(ZodiacSigns.Aries.ordinal(), shadowOf(left).getSavedIntent().getIntExtra("Sign", -1));

        AppDriver.reset(); // a new process reads the saved list back
        // Only Aries comes back, so the delete was saved as well as the adds.
        assertRows((ListView) openSetup(AppDriver.start()).get().findViewById(R.id.listView), "Aries 21:30");
    }

    @Test
    public void cancelKeepsNothingAndCloseFinishesOk() throws Exception {
        NotificationSetupScreenActivity setup = openSetup(AppDriver.start()).get();
        AppDriver.tap(setup.findViewById(R.id.btn_add));
        // A sign is picked but never confirmed, so Cancel must drop it.
        AppDriver.tapSign(setup.findViewById(android.R.id.content), R.id.grid_view_noti, 6);
        AppDriver.tap(setup.findViewById(R.id.btn_cancel));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.layout_list).getVisibility());
        // With the form closed, OK stays disabled until a new add.
        assertFalse(setup.findViewById(R.id.btn_ok).isEnabled());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        AppDriver.tap(setup.findViewById(R.id.btn_close));
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    }

    @Test
    public void alarmWithNoScreenPostsNotificationThatOpensTheSignHoroscope() throws Exception {
        // Built directly rather than through AppDriver.start, so the test can drive its lifecycle
        // down.
        ActivityController<BaseActivity> base = Robolectric.buildActivity(BaseActivity.class).setup();
        schedule(base.get(), ZodiacSigns.Virgo);
        // Stopping the only screen brings the running counter back to 0, so the alarm sees no
        // screen up.
        base.pause().stop().destroy();
        assertEquals(0, HoroscopeApplication.isApplicationRunning);

        // Fires the alarm by sending its PendingIntent, as the system would at 08:00.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        AppDriver.idle();
        // With no screen up, nothing is started; the only visible effect is the notification.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(nm).size());
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Daily Horoscope", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Virgo for Today", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification starts the intent checked below.
        posted.contentIntent.send();
        assertOpensHoroscopeOnce(shadowOf(app).getNextStartedActivity(), "Virgo");
    }

    @Test
    public void alarmWithScreenRunningGoesStraightToTheSignHoroscope() throws Exception {
        schedule(AppDriver.start(), ZodiacSigns.Scorpio);
        assertEquals(1, HoroscopeApplication.isApplicationRunning);

        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        AppDriver.idle();
        // With a screen running, no notification is posted; the activity is started at once
        // instead.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        Intent open = shadowOf(app).getNextStartedActivity();
        // Exactly these two flags: a new task, and any screens above the target cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());
        assertOpensHoroscopeOnce(open, "Scorpio");
    }

    /** Shows the sign's horoscope on page 0 once: after Back, pages rebuilt by a tab tour stay on the grid. */
    private static void assertOpensHoroscopeOnce(Intent open, String sign) {
        // Started with that intent, the app opens on page 0 showing the sign's horoscope.
        BaseActivity activity = AppDriver.start(open);
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertEquals(sign, AppDriver.text(activity, 0, R.id.txt_sign_name));
        AppDriver.tap(activity, 0, R.id.btn_back);
        // Visits several tabs and returns to page 0, so page 0 is shown again after the tour.
        for (int page : new int[] {1, 3, 7, 4, 0}) AppDriver.showPage(activity, page);
        assertNotNull(AppDriver.view(activity, 0, R.id.grid_view));
        // No segment_horoscope view on page 0, so the sign from the intent was not shown a second
        // time.
        assertNull("not the horoscope again", AppDriver.view(activity, 0, R.id.segment_horoscope));
    }

    /** Settings button on the Horoscope grid, then Notifications in the dialog. */
    private static ActivityController<NotificationSetupScreenActivity> openSetup(BaseActivity activity) {
        // The settings button opens a dialog, and its Notifications button asks for the setup
        // screen.
        AppDriver.tap(activity, 0, R.id.btn_settings);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_notification));
        // The setup activity is built from the intent that BaseActivity asked Robolectric to
        // start.
        return Robolectric.buildActivity(NotificationSetupScreenActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** Adds the sign at 08:00 on the setup screen, then closes it. */
    private static void schedule(BaseActivity activity, ZodiacSigns sign) {
        ActivityController<NotificationSetupScreenActivity> setup = openSetup(activity);
        add(setup.get(), sign, 8, 0);
        AppDriver.tap(setup.get().findViewById(R.id.btn_close));
        // Takes the setup screen through its lifecycle down to destroy, after Close.
        setup.pause().stop().destroy();
    }

    private static void add(Activity setup, ZodiacSigns sign, int hour, int minute) {
        AppDriver.tap(setup.findViewById(R.id.btn_add));
        // Add opens the sign grid, and the tapped sign fills the form before the time is set.
        AppDriver.tapSign(setup.findViewById(android.R.id.content), R.id.grid_view_noti, sign.ordinal());
        TimePicker picker = setup.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        AppDriver.tap(setup.findViewById(R.id.btn_ok));
    }

    private static void assertRows(ListView list, String... rows) {
        // Lets posted adapter updates run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            // Child 0 of each row holds the name and time; child 1 is the swipe menu used in the
            // delete test.
            View row = ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(0);
            TextView name = row.findViewById(R.id.txt_sign_name), time = row.findViewById(R.id.txt_time);
            assertEquals(rows[i], name.getText() + " " + time.getText());
        }
    }
}
