/*
 * Reads the per-language page list from SQLite and turns rows into JSON objects. One DBAdapter is
 * kept as a singleton whose database file is named by the current LanguageScp, and resetDB
 * replaces it so later calls use the database of the language chosen at that time. Each query
 * method takes LOCK_DB, opens the database only if it is closed, and closes it again only if it
 * opened it, so a caller that called open() keeps its handle. getPagesForRange also asks
 * DBFavoriteAdapter for the current base URL's favorites to flag each page, and every row is
 * copied through putSqlResponseInJSON, so null columns become empty strings.
 */
package com.calriren.scp.foundation.db.online.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.calriren.scp.foundation.db.online.MLog;
import com.calriren.scp.foundation.db.online.Variables;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter implements DBConstants {
    private static final String CLASS_TAG = "DBAdapter";

    // Database creation SQL statement
    private static final String DATABASE_CREATE_SCP = "create table "
            + DATABASE_TABLE_SCP
            + " (" + KEY_ID + " integer primary key autoincrement, "
            + KEY_DATE + " text, "
            + KEY_SCP_APPEND + " text, "

            + KEY_PAGE_URL_LINK + " text not null, "
            + KEY_SCP_TITLE + " text, "
            + KEY_SCP_NUMBER + " text, "
            + KEY_BASE_URL + " text not null, "
            + KEY_SCP_TYPE + " text, "
            + KEY_RATE_LIKE + " string, "
            + KEY_RATE_DISLIKE + " string, "

            + "unique (" + KEY_PAGE_URL_LINK + ")"
            + ");";

    // Database creation SQL statement
    private static final String DATABASE_CREATE_FAVORITE = "create table "
            + DATABASE_TABLE_FAVORITE
            + " (" + KEY_ID + " integer primary key autoincrement, "

            + KEY_SCP_APPEND + " text, "
            + KEY_PAGE_URL_LINK + " text not null, "
            + KEY_SCP_TITLE + " text, "
            + KEY_SCP_NUMBER + " text, "

            + KEY_BASE_URL + " text not null, "
            + "unique (" + KEY_PAGE_URL_LINK + ")"
            + ");";

    /**
     * The monitor is the interned string literal, so any code that synchronizes on the same
     * literal shares it. DBFavoriteAdapter locks a different literal, which lets getPagesForRange
     * hold this lock while it reads favorites.
     */
    public static final String LOCK_DB = "dblock";

    private static DBAdapter dbAdapter;

    /**
     * Static, and rewritten by every constructor call: the app's data directory plus
     * "/databases/".
     */
    private static String DB_PATH;

    /**
     * Created on the first call and bound to the database name of the language current at that
     * moment. Later language changes take effect only through resetDB.
     */
    public static DBAdapter getInstance(Context context) throws IOException {
        if (dbAdapter == null) {
            dbAdapter = new DBAdapter(context);
        }
        return dbAdapter;
    }

    /**
     * Builds a fresh adapter so its helper points at the database file of the language current
     * now.
     */
    public static void resetDB(Context context) throws IOException {
        dbAdapter = new DBAdapter(context);
    }

    private SQLiteDatabase db;
    private final Context context;
    private DatabaseHelper dbHelper;

    /**
     * Reads the database name through Variables once, so this instance's helper stays tied to that
     * one file.
     */
    public DBAdapter(Context _context) throws IOException {
        context = _context;
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        dbHelper = new DatabaseHelper(context, DB_PATH, Variables.getInstance(context).getLanguageScp().getDatabaseName());
    }

    /**
     * Call only after open() or after a query has opened the handle; it closes the handle that
     * open() stored.
     */
    public void close() {
        synchronized (LOCK_DB) {
            db.close();
        }
    }

    /**
     * If no writable handle can be obtained, it falls back to a read-only one so queries still
     * work. A failure of the read-only open propagates as SQLiteException.
     */
    public void open() throws SQLiteException {
        synchronized (LOCK_DB) {
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException ex) {
                db = dbHelper.getReadableDatabase();
            }
        }
    }

    /**
     * Returns the pages of one section whose numbers lie in rangeFrom..rangeTo inclusive, compared
     * as integers and ordered numerically, each with is_favorite set. Example: range 100..199 with
     * section "" matches scp_number "100" through "199" but not "099", because the cast gives 99.
     * No match or an SQL error yields an empty array.
     */
    public JSONArray getPagesForRange(int rangeFrom, int rangeTo, String sectionAppend) {
        JSONArray jArrayOfPages = new JSONArray();

        synchronized (LOCK_DB) {
            boolean need_open = db == null || !db.isOpen();
            if (need_open) {
                open();
            }
            try {
                // A null section means the main list, whose rows are stored with an empty append
                // value, so the bound argument is never null.
                if (sectionAppend == null) {
                    sectionAppend = "";
                }

                MLog.d(CLASS_TAG, "getPagesForRange: " + rangeFrom + " - " + rangeTo + " " + sectionAppend);
                // The range ints are concatenated into the SQL and only the section is a bound
                // argument. The cast lets text numbers such as "005" compare as 5.
                Cursor cursor = db.query(true, DATABASE_TABLE_SCP, new String[]{KEY_SCP_NUMBER, KEY_SCP_TITLE, KEY_SCP_TYPE, KEY_PAGE_URL_LINK, KEY_SCP_APPEND, KEY_RATE_LIKE}, "cast(" + KEY_SCP_NUMBER + " as integer) >= " + rangeFrom + " AND " +
                        "cast(" + KEY_SCP_NUMBER + " as integer) <= " + rangeTo + " AND " +
                        KEY_SCP_APPEND + " = ?", new String[]{sectionAppend}, null, null, "cast(" + KEY_SCP_NUMBER + " as integer) ASC", null);

                if ((cursor.getCount() != 0) && cursor.moveToFirst()) {
                    JSONArray jArrayFavoriteList = new JSONArray();
                    try {
                        // Favorites are filtered by the current language's base URL, so a page
                        // saved under another language is not marked here. If the favorite adapter
                        // cannot be built, the list stays empty and no page is flagged.
                        jArrayFavoriteList = DBFavoriteAdapter.getInstance(context).getAllFavoriteList(Variables.getInstance(context).getLanguageScp().getBaseUrl());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Walks the cursor by count and moveToNext, reading each column by name into a
                    // new JSON object.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        JSONObject jObject = new JSONObject();
                        putSqlResponseInJSON(jObject, cursor, KEY_PAGE_URL_LINK);
                        putSqlResponseInJSON(jObject, cursor, KEY_SCP_TITLE);
                        putSqlResponseInJSON(jObject, cursor, KEY_SCP_NUMBER);
                        putSqlResponseInJSON(jObject, cursor, KEY_SCP_TYPE);
                        putSqlResponseInJSON(jObject, cursor, KEY_SCP_APPEND);
                        putSqlResponseInJSON(jObject, cursor, KEY_RATE_LIKE);

                        try {
                            // Set to false first, so every page carries the flag even when the
                            // check below finds nothing or throws.
                            jObject.put(KEY_IS_FAVORITE, false);
                            if (jArrayFavoriteList != null) {
                                String currentPageUrlLink = jObject.getString(KEY_PAGE_URL_LINK);
                                if (!TextUtils.isEmpty(currentPageUrlLink)) {
                                    // The favorite list is searched as serialized text, where
                                    // org.json writes "/" as "\/", so the link is escaped the same
                                    // way before matching. Example: "a/b" becomes "a\/b" and is
                                    // searched as "\"a\/b\"". The surrounding quotes require a
                                    // whole value to match, not a prefix of a longer link.
                                    currentPageUrlLink = currentPageUrlLink.replaceAll("/", "\\\\/");

                                    String favoriteListStringRepresentation = jArrayFavoriteList.toString();
                                    if ((!TextUtils.isEmpty(favoriteListStringRepresentation)) && favoriteListStringRepresentation.contains("\"" + currentPageUrlLink + "\"")) {
                                        jObject.put(KEY_IS_FAVORITE, true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jArrayOfPages.put(jObject);
                        cursor.moveToNext();
                    }
                } else {
                    MLog.e(CLASS_TAG, "getPagesForRange not have any results");
                }
                cursor.close();
            } catch (SQLException e) {
                MLog.e(CLASS_TAG, "getPagesForRange " + e.toString());
            }
            if (need_open) {
                close();
            }
        }
        return jArrayOfPages;
    }

    /**
     * Picks one row from any section with ORDER BY RANDOM() LIMIT 1. An empty table or an SQL
     * error returns an empty JSON object, so callers must check for keys before reading them.
     */
    public JSONObject getRandomPage() {
        JSONObject jObject = new JSONObject();
        synchronized (LOCK_DB) {
            boolean need_open = db == null || !db.isOpen();
            if (need_open) {
                open();
            }
            try {
                String orderBy = " RANDOM()";
                String limit = "1";
                Cursor cursor = db.query(true, DATABASE_TABLE_SCP, new String[]{KEY_SCP_NUMBER, KEY_SCP_TITLE, KEY_SCP_TYPE, KEY_PAGE_URL_LINK, KEY_SCP_APPEND, KEY_RATE_LIKE}, null, null, null, null, orderBy, limit);

                if ((cursor.getCount() != 0) && cursor.moveToFirst()) {
                    putSqlResponseInJSON(jObject, cursor, KEY_PAGE_URL_LINK);
                    putSqlResponseInJSON(jObject, cursor, KEY_SCP_TITLE);
                    putSqlResponseInJSON(jObject, cursor, KEY_SCP_NUMBER);
                    putSqlResponseInJSON(jObject, cursor, KEY_SCP_TYPE);
                    putSqlResponseInJSON(jObject, cursor, KEY_SCP_APPEND);
                    putSqlResponseInJSON(jObject, cursor, KEY_RATE_LIKE);
                }
                cursor.close();
            } catch (SQLException e) {
                MLog.e(CLASS_TAG, e.toString());
            }
            if (need_open) {
                close();
            }
        }
        return jObject;
    }

    /**
     * Returns the next page after scpNumber in the same section. If there is none, it returns
     * the first page of the other section, then the first page of the main list.
     */
    public JSONObject getNextPage(String scpNumber, String sectionAppend) {
        JSONObject jObject = new JSONObject();
        synchronized (LOCK_DB) {
            boolean need_open = db == null || !db.isOpen();
            if (need_open) {
                open();
            }
            try {
                boolean needAnotherSection = false;
                String anotherSectionAppend = "";
                // An empty or null section means the main list, and its other section is the
                // language's local list id. A non-empty section keeps "" as its other section,
                // which is the main list.
                if (TextUtils.isEmpty(sectionAppend)) {
                    sectionAppend = "";
                    anotherSectionAppend = Variables.getInstance(context).getLanguageScp().getLocalScpListId();
                }
                // The two sections are equal only when the main list is current and the local list
                // id is itself empty; in that case no second section is tried.
                if (!anotherSectionAppend.equals(sectionAppend)) {
                    needAnotherSection = true;
                }

                String orderBy = "cast(" + KEY_SCP_NUMBER + " as integer) ASC";
                String limit = "1";
                // Integer.parseInt throws NumberFormatException for a non-numeric scpNumber, which
                // is caught below and leaves the result empty. Example: "173" in section ""
                // selects the smallest number above 173 in that section.
                Cursor cursor = db.query(true, DATABASE_TABLE_SCP, new String[]{KEY_SCP_NUMBER, KEY_SCP_TITLE, KEY_SCP_TYPE, KEY_PAGE_URL_LINK, KEY_SCP_APPEND, KEY_RATE_LIKE},
                        "cast(" + KEY_SCP_NUMBER + " as integer) > " + Integer.parseInt(scpNumber) + " AND " +
                                KEY_SCP_APPEND + " = ?",
                        new String[]{sectionAppend}, null, null, orderBy, limit);
                if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
                    // no next page in this section: jump to the first page of the other section
                    if (needAnotherSection) {
                        cursor.close();
                        // Takes the first row of the other section, ordered by scp_number as
                        // stored text.
                        cursor = db.query(true, DATABASE_TABLE_SCP, new String[]{KEY_SCP_NUMBER, KEY_SCP_TITLE, KEY_SCP_TYPE, KEY_PAGE_URL_LINK, KEY_SCP_APPEND, KEY_RATE_LIKE},
                                KEY_SCP_APPEND + " = ?",
                                new String[]{anotherSectionAppend}, null, null, KEY_SCP_NUMBER + " ASC", limit);
                    }

                    // Reached when the other section was skipped or had no rows. Whichever empty
                    // cursor is current is closed and replaced by the first row of the main list.
                    if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
                        cursor.close();
                        cursor = db.query(true, DATABASE_TABLE_SCP, new String[]{KEY_SCP_NUMBER, KEY_SCP_TITLE, KEY_SCP_TYPE, KEY_PAGE_URL_LINK, KEY_SCP_APPEND, KEY_RATE_LIKE},
                                KEY_SCP_APPEND + " = ''",
                                null, null, null, KEY_SCP_NUMBER + " ASC", limit);
                    }
                }

                // If the table has no rows at all, jObject stays empty even after every fallback.
                if ((cursor.getCount() != 0) && cursor.moveToFirst()) {
                    putSqlResponseInJSON(jObject, cursor, KEY_PAGE_URL_LINK);
                    putSqlResponseInJSON(jObject, cursor, KEY_SCP_TITLE);
                    putSqlResponseInJSON(jObject, cursor, KEY_SCP_NUMBER);
                    putSqlResponseInJSON(jObject, cursor, KEY_SCP_TYPE);
                    putSqlResponseInJSON(jObject, cursor, KEY_SCP_APPEND);
                    putSqlResponseInJSON(jObject, cursor, KEY_RATE_LIKE);
                }
                cursor.close();
            } catch (SQLException e) {
                MLog.e(CLASS_TAG, e.toString());
            } catch (NumberFormatException e) {
                MLog.e(CLASS_TAG, e.toString());
            }
            if (need_open) {
                close();
            }
        }
        return jObject;
    }

    /**
     * Copies one column, found by name, as a string. An SQL NULL or an empty value is stored as
     * "", so the key is present for later getString calls. A JSONException is ignored, and the
     * returned value is discarded by callers here.
     */
    private String putSqlResponseInJSON(JSONObject jObj, Cursor cursor, String key) {
        String value = "";
        try {
            int columnIndex = cursor.getColumnIndex(key);
            value = cursor.getString(columnIndex);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            jObj.put(key, value);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Copies a string from the JSON into the content values with each "<br>" turned into a
     * newline; for example, "a<br>b" is stored as "a", a newline, then "b". A missing key leaves
     * the content unchanged and returns "".
     */
    protected String addJsonObjectToContent(ContentValues content, JSONObject json, String key) {
        String value = "";
        try {
            value = json.getString(key).replaceAll("<br>", "\n");
            content.put(key, value);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Runs raw SQL on the current handle with no lock and no automatic open, so open() must be
     * called first.
     */
    public void directExecute(String query) {
        db.execSQL(query);
    }
}
