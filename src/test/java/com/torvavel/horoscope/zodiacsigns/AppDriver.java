package com.torvavel.horoscope.zodiacsigns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.backendless.Backendless;
import com.koushikdutta.ion.Ion;
import com.torvavel.horoscope.zodiacsigns.Activities.ListScreenActivity;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;

import horoscopeapi.HoroscopeApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** Drives the app from its start as a user would, for the tests. */
public final class AppDriver {
    private AppDriver() {}

    private static HoroscopeApiServer server;

    /**
     * Clears what an earlier test's app left in static fields, as a new process would, and points
     * the app's HTTP client at the horoscope API stand-in, so no test goes out to the network.
     */
    public static void reset() throws Exception {
        Field instance = SignDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ListScreenActivity.started = 0;
        HoroscopeApplication.isApplicationRunning = 0;
        Backendless.UserService.setCurrentUser(null);
        // Ion keeps its default instance in a static map, built on an earlier test's application.
        Field instances = Ion.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        useServer();
    }

    /** Points the app's Ion at the stand-in server that the tests share, on 127.0.0.1. */
    public static void useServer() throws Exception {
        if (server == null) server = HoroscopeApiServer.start(0);
        pointIonAt(server.port());
    }

    public static BaseActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class));
    }

    public static BaseActivity start(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until the condition holds, for answers that come from other threads. */
    public static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static View page(BaseActivity activity, int page) {
        return activity.PAGES[page].getView();
    }

    public static View view(BaseActivity activity, int page, int id) {
        return page(activity, page).findViewById(id);
    }

    public static String text(BaseActivity activity, int page, int id) {
        return ((TextView) view(activity, page, id)).getText().toString();
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static void tap(BaseActivity activity, int page, int id) {
        tap(view(activity, page, id));
    }

    /** Taps the tab title, as a user changes the page. */
    public static void showPage(BaseActivity activity, int page) {
        tap(tabTitle(activity, page));
    }

    public static TextView tabTitle(BaseActivity activity, int page) {
        return (TextView) ((android.view.ViewGroup) activity.tabs.getChildAt(0)).getChildAt(page);
    }

    /** Taps the sign at that position of the grid (or grid_view_noti) on the page. */
    public static void tapSign(View root, int gridId, int position) {
        AdapterView<?> grid = (AdapterView<?>) root.findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    public static void tapSign(BaseActivity activity, int page, SignDataManager.ZodiacSigns sign) {
        tapSign(page(activity, page), R.id.grid_view, sign.ordinal());
    }

    /** Lets the pager finish its scroll, as frames do on a device (Robolectric draws none). */
    public static void settle(BaseActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.mViewPager.computeScroll();
        activity.mViewPager.computeScroll();
        idle();
    }

    /** The resource an ImageView was given. */
    public static int imageRes(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The asset as the app's AssetManager gives it, rendered as the screens render it. */
    public static String asset(Context context, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(name)) {
            for (int b = in.read(); b != -1; b = in.read()) out.write(b);
        }
        assertTrue(name, out.size() > 0);
        return Html.fromHtml(out.toString("UTF-8")).toString();
    }

    /** Points the app's Ion at a server on 127.0.0.1 with Ion's proxy setting; the app's URL stays. */
    public static void pointIonAt(int port) {
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", port);
    }

    /** A finger drag from (x1, y1) to (x2, y2) in steps, sent to the view. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }
}
