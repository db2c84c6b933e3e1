/*
 * Tests the database adapters directly, without the screen: which pages a number range returns and
 * in what order, how the next page is chosen across sections and a language's local list,
 * favorites kept per base URL, and the read history. Each test ends by checking that no cursor
 * window was left open.
 */
package com.calriren.scp.foundation.db.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calriren.scp.foundation.db.online.database.DBAdapter;
import com.calriren.scp.foundation.db.online.database.DBFavoriteAdapter;
import com.calriren.scp.foundation.db.online.database.DBHistoryAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

public class DatabaseRulesTest extends AppTestBase {
    private static final String EN = "http://www.scp-wiki.net";
    private static final String KO = "http://ko.scp-wiki.net";

    /**
     * Joins the scp_number values with single spaces, for example "100 173 199".
     */
    private static String numbers(JSONArray pages) throws JSONException {
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < pages.length(); i++) {
            numbers.append(pages.getJSONObject(i).getString("scp_number")).append(' ');
        }
        return numbers.toString().trim();
    }

    @Test
    public void pagesForRangeAreInclusiveNumericAndFlagFavorites() throws Exception {
        DBAdapter db = DBAdapter.getInstance(context);
        // Both ends of the range are included, and "9" comes before "10", so numbers sort as
        // numbers and not as text. An append of "" and an append of null give the same rows.
        assertEquals("2 9 10 49 99", numbers(db.getPagesForRange(1, 99, "")));
        assertEquals("100 173 199", numbers(db.getPagesForRange(100, 199, null)));

        // Only 173, the second row of the range, becomes a favorite; the first row (100) stays
        // unmarked.
        DBFavoriteAdapter.getInstance(context).addOrRemoveFavoritePage(EN + "/scp-173", "Stone Figure", "173", "", EN, "2");
        JSONArray pages = db.getPagesForRange(100, 199, "");
        assertFalse(pages.getJSONObject(0).getBoolean("is_favorite"));
        assertTrue(pages.getJSONObject(1).getBoolean("is_favorite"));
        assertEquals(0, openCursorWindows());
    }

    @Test
    public void nextPageIsNextInSectionThenOtherSectionThenMainList() throws Exception {
        DBAdapter db = DBAdapter.getInstance(context);
        // Within the main list the next page follows in number order.
        assertEquals("10", db.getNextPage("9", "").getString("scp_number"));
        // English has no local list: past its last page the main list starts again, in text order.
        assertEquals("10", db.getNextPage("200", "").getString("scp_number"));

        // Switches to language 1, then rebuilds the database so that it holds that language's
        // lists.
        Variables.getInstance(context).getSharedPreferences().edit().putInt("current_language", 1).apply();
        DBAdapter.resetDB(context);
        db = DBAdapter.getInstance(context);
        // After 150 comes 173, the next number in that language's list.
        assertEquals("173", db.getNextPage("150", "").getString("scp_number"));
        // Past 173 the next page comes from the local list, so its append is "KO" and its number
        // is "1".
        assertEquals("KO", db.getNextPage("173", "").getString("append"));
        assertEquals("1", db.getNextPage("173", "").getString("scp_number"));
        // From a page of the local list the next page can come from the main list, whose append is
        // "".
        assertEquals("", db.getNextPage("120", "KO").getString("append"));
        assertEquals(0, openCursorWindows());
    }

    @Test
    public void favoriteIsAddedThenRemovedPerBaseUrl() throws Exception {
        DBFavoriteAdapter favorites = DBFavoriteAdapter.getInstance(context);
        String link = EN + "/scp-002";
        // The first call adds the page and returns true. The same call again removes it and
        // returns false.
        assertTrue(favorites.addOrRemoveFavoritePage(link, "Quiet Room", "2", "", EN, "2"));
        assertTrue(favorites.isPageInFavoriteList(link, EN));
        // The same link stored under one base URL is not a favorite under another.
        assertFalse(favorites.isPageInFavoriteList(link, KO));
        assertEquals(1, favorites.getAllFavoriteList(EN).length());
        assertEquals(0, favorites.getAllFavoriteList(KO).length());

        assertFalse(favorites.addOrRemoveFavoritePage(link, "Quiet Room", "2", "", EN, "2"));
        assertFalse(favorites.isPageInFavoriteList(link, EN));
        assertEquals(0, favorites.getAllFavoriteList(EN).length());
        assertEquals(0, openCursorWindows());
    }

    @Test
    public void historyKeepsReadLinksBesideFavorites() throws Exception {
        String link = EN + "/scp-002";
        // The favorites database is opened first, so the history calls below run while it is
        // already in use.
        DBFavoriteAdapter.getInstance(context).isPageInFavoriteList(link, EN);
        DBHistoryAdapter history = DBHistoryAdapter.getInstance(context);
        // Marking a link that has not been read returns true.
        assertTrue(history.markPageAsRead(link));
        assertTrue(history.isPageRead(link, EN));
        assertFalse(history.isPageRead(EN + "/scp-010", EN));
        // Runs on a handle it opens itself, as the other queries do.
        history.directExecute("DELETE FROM history");
        assertEquals(0, history.getAllHistoryList(EN).length());
        assertEquals(0, openCursorWindows());
    }
}
