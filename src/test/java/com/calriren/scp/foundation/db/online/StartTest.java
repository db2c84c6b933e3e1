/*
 * Drives MainActivity through its start, drawer and page flows, then checks the list rows, the
 * action bar title, the web view's HTML and the stored preferences. Some tests write preference
 * keys such as selected_fragment_view and scp_page before starting, because those keys decide
 * whether start reopens a page or shows a list. Page tests read the HTML the web view got for a
 * URL and poll for the title, since it may settle later than the call that loads the page.
 */
package com.calriren.scp.foundation.db.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.calriren.scp.foundation.db.online.fragments.ScpObjectsListFragment;
import com.calriren.scp.foundation.db.online.fragments.WebViewFragment;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsDrawerAndStoredSection() {
        MainActivity main = startOnSection100();
        assertEquals("173", rows(main).getScpNumber(1));
        assertEquals(3, rows(main).getCount());
        assertEquals("100-199", main.getSupportActionBar().getTitle());
        ListView drawer = (ListView) main.findViewById(R.id.listViewDrawer);
        // The drawer holds 33 entries, and the favorites title is at index 0.
        assertEquals(33, drawer.getAdapter().getCount());
        assertEquals(main.getString(R.string.title_section_favorites), drawer.getAdapter().getItem(0));
        ScpObjectsListFragment list = (ScpObjectsListFragment) shown(main);
        // getFragmentId is only checked after setUp, which is the call that passes in the
        // container id.
        list.setUp(R.id.container, (DrawerLayout) main.findViewById(R.id.drawerLayout));
        assertEquals(R.id.container, list.getFragmentId());
    }

    @Test
    public void tappedRowOpensPageThenLinkThenBackTwice() throws Exception {
        MainActivity main = startOnSection100();
        tapRow(main, 1);
        String html = pageHtml(main, PAGE_173);
        assertTrue(html.contains("Stone Figure"));
        assertFalse(html.contains("query-area"));
        assertTrue(html.contains("style_white.css"));
        assertEquals("Stone Figure", main.getSupportActionBar().getTitle());
        assertTrue(webView(main).getSettings().getLoadsImagesAutomatically());

        // Takes the first href in the page and resolves it against the page URL, so a relative
        // link becomes an absolute address.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        String linked = URI.create(PAGE_173).resolve(link.group(1)).toString();
        // Calls the web view client's override hook directly, as a tap on that link would, so the
        // app's own link handling loads the next page.
        shadowOf(webView(main)).getWebViewClient().shouldOverrideUrlLoading(webView(main), linked);
        assertTrue(pageHtml(main, "http://www.scp-wiki.net/scp-199").contains("Tree of Hands"));
        waitFor(() -> "Tree of Hands".equals(main.getSupportActionBar().getTitle()));

        // The first back press returns to the first page; the second must leave the pages and show
        // the list again, with "199" at row 2.
        main.onBackPressed();
        pageHtml(main, PAGE_173);
        waitFor(() -> "Stone Figure".equals(main.getSupportActionBar().getTitle()));
        main.onBackPressed();
        assertEquals("199", rows(main).getScpNumber(2));
        // A value of 0 records that the list, not a page, is the view to reopen on the next start.
        assertEquals(0, Variables.getInstance(context).getSharedPreferences().getInt("selected_fragment_view", -1));
    }

    @Test
    public void favoritesEntryListsStoredFavorites() throws Exception {
        // The favorite is stored before start, so the favorites entry must show exactly this one
        // row.
        com.calriren.scp.foundation.db.online.database.DBFavoriteAdapter.getInstance(context)
                .addOrRemoveFavoritePage(PAGE_173, "Stone Figure", "173", "", "http://www.scp-wiki.net", "2");
        MainActivity main = startMain().get();
        rows(main);
        tapDrawer(main, 0);
        waitFor(() -> main.getString(R.string.title_section_favorites).equals(main.getSupportActionBar().getTitle()));
        assertEquals(1, rows(main).getCount());
        assertEquals(PAGE_173, rows(main).getLinkForPosition(0));
    }

    @Test
    public void licenceEntryStartsBrowser() {
        MainActivity main = startMain().get();
        rows(main);
        // Entry 31 opens the licence, which leaves the app as a VIEW intent rather than a
        // fragment.
        tapDrawer(main, 31);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://creativecommons.org/"));
    }

    @Test
    public void startReopensStoredPageOrListWhenCleared() {
        Variables.getInstance(context).getSharedPreferences().edit().putInt("selected_fragment_view", 1)
                .putString("scp_page", PAGE_173).putString("scp_number", "173").putString("scp_title", "Stone Figure")
                .putString("scp_append", "").putString("scp_type", "2").apply();
        MainActivity main = startMain().get();
        assertTrue(shown(main) instanceof WebViewFragment);
        assertTrue(pageHtml(main, PAGE_173).contains("Stone Figure"));
        // Backing out of the reopened page shows a list whose first row is "2".
        main.onBackPressed();
        assertEquals("2", rows(main).getScpNumber(0));

        // With selected_fragment_view still 1 but scp_page empty, start must fall back to the
        // list.
        Variables.getInstance(context).getSharedPreferences().edit().putInt("selected_fragment_view", 1)
                .putString("scp_page", "").apply();
        MainActivity next = startMain().get();
        assertTrue(shown(next) instanceof ScpObjectsListFragment);
    }

    @Test
    public void pageTheSiteDoesNotServeShowsConnectionError() {
        // The site returns 404 for scp-999, so the web view shows the app's connection error page
        // instead.
        Variables.getInstance(context).getSharedPreferences().edit().putInt("selected_fragment_view", 1)
                .putString("scp_page", "http://www.scp-wiki.net/scp-999").putString("scp_number", "999").apply();
        MainActivity main = startMain().get();
        String html = pageHtml(main, "http://www.scp-wiki.net");
        assertTrue(html.contains(main.getString(R.string.connection_error)));
    }
}
