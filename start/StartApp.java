/*
 * Runs as a single Robolectric test. It starts HoroscopeApiServer, sets Ion's default proxy to it,
 * resolves the launcher activity through the package manager and builds it, then prints the tab
 * titles and the horoscope grid's rows. If the -Dsign property matches a row, it clicks that row
 * and polls for the horoscope text. The server is stopped in finally, even when a step throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.torvavel.horoscope.zodiacsigns.R;

import horoscopeapi.HoroscopeApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's start, with Robolectric as its host: runs the horoscope API stand-in on 127.0.0.1,
 * points the app's HTTP client (Ion) at it through Ion's proxy setting, starts the launcher
 * activity the manifest names and prints what its first screen shows: the tab titles and the
 * Horoscope tab's signs. With -Dsign=NAME it then taps that sign and prints its Today horoscope.
 * Run: mvn -B -ntp -q test -Dtest=StartApp [-Dsign=leo]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 is passed in, and the port actually used is read back from server.port().
        HoroscopeApiServer server = HoroscopeApiServer.start(0);
        try {
            Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", server.port());
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            // The first resolved launcher is taken; with none, get(0) throws before any output.
            Class<? extends android.app.Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(android.app.Activity.class);
            android.app.Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
            // idle runs the main looper, sleeps so background work can finish, and runs the looper
            // again to deliver its results.
            idle(200);

            // The tabs' first child holds one TextView per tab title.
            LinearLayout titles = (LinearLayout) ((com.torvavel.horoscope.zodiacsigns.BaseActivity) activity).tabs.getChildAt(0);
            StringBuilder line = new StringBuilder("Tabs:");
            for (int i = 0; i < titles.getChildCount(); i++) line.append(" [").append(((TextView) titles.getChildAt(i)).getText()).append(']');
            System.out.println(line);

            android.widget.AdapterView<?> grid = activity.findViewById(R.id.horoscope_screen).findViewById(R.id.grid_view);
            ListAdapter signs = (ListAdapter) grid.getAdapter();
            System.out.println("Horoscope tab signs:");
            int chosen = -1;
            for (int i = 0; i < signs.getCount(); i++) {
                // Passing a null convertView makes the adapter build a fresh row on each call,
                // twice per row here.
                String name = ((TextView) signs.getView(i, null, grid).findViewById(R.id.txt_sign_name)).getText().toString();
                String dates = ((TextView) signs.getView(i, null, grid).findViewById(R.id.txt_date_range)).getText().toString();
                System.out.println("  " + name + "  " + dates);
                // The match ignores case, so -Dsign=leo finds "Leo"; if several rows match, the
                // last one wins.
                if (name.equalsIgnoreCase(System.getProperty("sign", ""))) chosen = i;
            }

            if (chosen >= 0) {
                grid.performItemClick(signs.getView(chosen, null, grid), chosen, chosen);
                TextView text = null;
                // Up to 250 tries of idle(20), a few seconds in all. The text view is looked up
                // again on every try, and the loop stops once it has text.
                for (int tries = 0; tries < 250 && (text == null || text.getText().length() == 0); tries++) {
                    idle(20);
                    View page = activity.findViewById(R.id.horoscope_screen);
                    text = page.findViewById(R.id.txt_horoscope);
                }
                // Prints an empty value if the text never arrived.
                System.out.println("Today: " + (text == null ? "" : text.getText()));
            }
        } finally {
            server.stop();
        }
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
