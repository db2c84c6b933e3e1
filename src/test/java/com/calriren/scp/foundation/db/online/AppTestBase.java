/*
 * Base class for the Robolectric tests. Before each test it starts the page server once per run,
 * clears the list database and the favorites file, and resets the section last opened. Helpers
 * then start the main screen, tap drawer and list rows, press menu items and read back the rows,
 * hearts, HTML and cursor leaks. Helpers that depend on background loads go through waitFor, which
 * idles the main looper between checks so that results posted from other threads are delivered.
 */
package com.calriren.scp.foundation.db.online;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;


import com.calriren.scp.foundation.db.online.database.DBAdapter;
import com.calriren.scp.foundation.db.online.fragments.ScpObjectsListFragment;
import com.calriren.scp.foundation.db.online.list.ListViewAdapter;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowWebView;

import site.SiteStandIn;

/**
 * Starts the app as its launcher does, with the site stand-in as the HTTP proxy, and undoes what
 * the app's singletons kept from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The link of the second row of section 3 (100-199).
     */
    protected static final String PAGE_173 = "http://www.scp-wiki.net/scp-173";
    private static SiteStandIn sSite;
    protected Context context;

    @Before
    public void resetApp() throws Exception {
        // Static, so the server starts on the first test and later tests in the same process reuse
        // it.
        if (sSite == null) {
            sSite = SiteStandIn.startAsProxy(new File("stubs/site/pages"));
        }
        context = RuntimeEnvironment.getApplication();
        // The list database is rebuilt and the favorites file deleted, so no favorite carries over
        // from an earlier test.
        DBAdapter.resetDB(context);
        new File(Constants.PATH_SAVE_DATA, "scp_favorite.db").delete();
        // A static field survives between tests in one process, and a list reporting type 0 would
        // otherwise store a section from an earlier test as list_position.
        ScpObjectsListFragment.sLastOpenedSection = 0;
    }

    protected ActivityController<MainActivity> startMain() {
        // setup() runs create, start, postCreate, resume and visible, as a real launch does.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Starts on the section 100-199, whose second row is PAGE_173.
     */
    protected MainActivity startOnSection100() {
        // Stored before the start so that onCreate's showSection reads section 3.
        Variables.getInstance(context).getSharedPreferences().edit().putInt("list_position", 3).apply();
        return startMain().get();
    }

    /**
     * Runs the main looper until the condition holds: background loads run on real threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms and gives up after 20 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the main-thread tasks posted so far, such as results from background loads,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The rows of the list shown, once they are loaded.
     */
    protected static ListViewAdapter rows(MainActivity activity) {
        // Waits until the frame holds a list fragment whose ListView has its adapter, meaning the
        // rows have loaded.
        waitFor(() -> shown(activity) instanceof ScpObjectsListFragment && shown(activity).getView() != null
                && ((ListView) shown(activity).getView()).getAdapter() != null);
        return (ListViewAdapter) ((ListView) shown(activity).getView()).getAdapter();
    }

    protected static void tapRow(MainActivity activity, int position) {
        // Waits for the rows before the click. The click passes a null view, and idling afterwards
        // lets the resulting fragment transaction commit.
        rows(activity);
        ((ListView) shown(activity).getView()).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tapDrawer(MainActivity activity, int position) {
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        ((ListView) activity.findViewById(R.id.listViewDrawer)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void menu(MainActivity activity, int id) {
        // Calls the handler directly with a fake item of that id; ids that MainActivity does not
        // handle fall through to the default handling.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource of the heart that the shown list draws on that row.
     */
    protected static int heart(MainActivity activity, int position) {
        // Builds the row's view from the adapter; getCreatedFromResId gives the resource that the
        // heart's drawable was loaded from.
        ImageView heart = (ImageView) rows(activity).getView(position, null, null).findViewById(R.id.imageViewFavorite);
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    /**
     * Cursor windows still open: a cursor that is never closed keeps its window.
     */
    protected static long openCursorWindows() {
        // Counts the CloseGuard errors whose message mentions CursorWindow.
        return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("CursorWindow")).count();
    }

    protected static WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.webViewScpPage);
    }

    /**
     * The HTML of the page shown once it has loaded the page of that link.
     */
    protected static String pageHtml(MainActivity activity, String link) {
        // Waits until the last loadDataWithBaseURL used this link as its base URL, so a load from
        // an earlier page does not count.
        waitFor(() -> webView(activity) != null && shadowOf(webView(activity)).getLastLoadDataWithBaseURL() != null
                && link.equals(shadowOf(webView(activity)).getLastLoadDataWithBaseURL().baseUrl));
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView(activity)).getLastLoadDataWithBaseURL();
        return loaded.data;
    }
}
