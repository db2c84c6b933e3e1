/*
 * Stores, toggles and lists favorite pages in a separate SQLite database opened through an
 * SDCardSQLiteOpenHelper subclass. A singleton instance holds the helper. Each public operation
 * takes LOCK_DB, opens the database if it is closed, and closes it again only if it opened it.
 * addOrRemoveFavoritePage checks membership and then either deletes or inserts. getAllFavoriteList
 * returns one base URL's favorites as JSON, which DBAdapter searches to flag pages.
 */
package com.calriren.scp.foundation.db.online.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.calriren.scp.foundation.db.online.Constants;
import com.calriren.scp.foundation.db.online.MLog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favorites live in their own file, "scp_favorite.db", under Constants.PATH_SAVE_DATA, apart from
 * the per-language database, so DBAdapter.resetDB leaves them untouched. Rows carry base_url so
 * one file holds every language.
 */
public class DBFavoriteAdapter implements DBConstants {
    private static final int VERSION_DB = 1;
    /**
     * The log tag is the helper class's simple name, not this class's name.
     */
    private static final String CLASS_TAG = SDCardSQLiteOpenHelper.class.getSimpleName();

    // Database creation SQL statement
    private static final String DATABASE_CREATE_FAVORITE = "create table "
            + DATABASE_TABLE_FAVORITE
            + " (" + KEY_ID + " integer primary key autoincrement, "
            + KEY_DATE + " text not null, "
            + KEY_SCP_APPEND + " text, "
            + KEY_PAGE_URL_LINK + " text not null, "
            + KEY_SCP_TITLE + " text, "
            + KEY_SCP_NUMBER + " text, "
            + KEY_SCP_TYPE + " text, "

            + KEY_BASE_URL + " text not null, "
            + "unique (" + KEY_PAGE_URL_LINK + ")"
            + ");";

    /**
     * Interned literal distinct from DBAdapter's "dblock", so the two adapters lock separate
     * monitors.
     */
    public static final String LOCK_DB = "dblock_favorite";
    private static DBFavoriteAdapter dbFavoriteAdapter;

    /**
     * Created once with the first context passed; contexts passed in later calls are ignored.
     */
    public static DBFavoriteAdapter getInstance(Context context) throws IOException {
        if (dbFavoriteAdapter == null) {
            dbFavoriteAdapter = new DBFavoriteAdapter(context);
        }
        return dbFavoriteAdapter;
    }

    /**
     * Passes Constants.PATH_SAVE_DATA as the directory for the database file.
     */
    private static class OpenParametersHelper extends SDCardSQLiteOpenHelper {
        public OpenParametersHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(Constants.PATH_SAVE_DATA, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            synchronized (LOCK_DB) {
                // Runs when the file has no schema yet. Date, link and base URL are declared not
                // null.
                db.execSQL(DATABASE_CREATE_FAVORITE);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            synchronized (LOCK_DB) {
                // Any version change drops the table, discarding every stored favorite, and then
                // recreates it empty.
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FAVORITE);
                db.execSQL(DATABASE_CREATE_FAVORITE);
            }
        }
    }

    private SQLiteDatabase db;
    private final Context mContext;
    private OpenParametersHelper dbHelper;

    public DBFavoriteAdapter(Context _context) {
        mContext = _context;
        // Version 1; raising VERSION_DB makes the helper run onUpgrade and its drop.
        dbHelper = new OpenParametersHelper(_context, "scp_favorite.db", null, VERSION_DB);
    }

    public void close() {
        synchronized (LOCK_DB) {
            db.close();
        }
    }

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
     * Toggles membership and returns true only when the page was just inserted. A removal always
     * returns false, and a failed insert also returns false.
     */
    public boolean addOrRemoveFavoritePage(String link, String title, String scpNumber, String append, String baseUrl, String type) {
        MLog.d(CLASS_TAG, "addOrRemoveFavoritePage url: " + link +
                "; title: " + title +
                "; number: " + scpNumber +
                "; append: " + append +
                "; baseUrl: " + baseUrl +
                "; type: " + type
        );
        boolean isAdded = false;
        // Membership is matched on both the link and the base URL.
        if (isPageInFavoriteList(link, baseUrl)) {
            MLog.d(CLASS_TAG, "addOrRemoveFavoritePage isPageInFavoriteList");
            isAdded = removePageFromFavorite(link, baseUrl);
        } else {
            MLog.d(CLASS_TAG, "addOrRemoveFavoritePage not isPageInFavoriteList");
            isAdded = addPageToFavorite(link, title, scpNumber, append, baseUrl, type);
        }
        return isAdded;
    }

    private boolean removePageFromFavorite(String link, String baseUrl) {
        synchronized (LOCK_DB) {
            boolean need_open = db == null || !db.isOpen();
            if (need_open) {
                open();
            }
            // At most one row can match, because page_link is unique; zero matches is not an
            // error.
            db.delete(DATABASE_TABLE_FAVORITE, KEY_PAGE_URL_LINK + " = ? AND " + KEY_BASE_URL + " = ?", new String[]{link, baseUrl});

            if (need_open) {
                close();
            }
        }

        return false;
    }

    private boolean addPageToFavorite(String link, String title, String scpNumber, String append, String baseUrl, String type) {
        ContentValues values = new ContentValues();
        values.put(KEY_PAGE_URL_LINK, link);
        values.put(KEY_SCP_TITLE, title);
        values.put(KEY_SCP_NUMBER, scpNumber);
        values.put(KEY_SCP_APPEND, append);
        values.put(KEY_DATE, String.valueOf(System.currentTimeMillis()));
        values.put(KEY_BASE_URL, baseUrl);
        values.put(KEY_SCP_TYPE, type);

        synchronized (LOCK_DB) {
            boolean need_open = db == null || !db.isOpen();
            if (need_open) {
                open();
            }

            long result = -1;
            try {
                // page_link is unique across the whole table, so a link already saved, even under
                // another base URL, makes insertOrThrow throw. A null link, date or base URL
                // breaks a not-null rule the same way. The exception is swallowed and false is
                // returned.
                result = db.insertOrThrow(DATABASE_TABLE_FAVORITE, null, values);
            } catch (Exception e) {
            }
            if (need_open) {
                close();
            }
            return result != -1;
        }
    }

    public boolean isPageInFavoriteList(String link, String baseUrl) {
        synchronized (LOCK_DB) {
            boolean isInFavorite = false;
            boolean need_open = db == null || !db.isOpen();
            if (need_open) {
                open();
            }

            try {
                String orderBy = KEY_DATE + " DESC";

                // Only whether a row exists matters; the date ordering and the selected id do not
                // change the result. An SQL error counts as not a favorite.
                Cursor cursor = db.query(true, DATABASE_TABLE_FAVORITE, new String[]{KEY_ID},
                        KEY_PAGE_URL_LINK + " = ? AND "
                        + KEY_BASE_URL + " = ?",
                                        new String[]{link, baseUrl}, null, null, orderBy, null);
                if ((cursor.getCount() != 0) && cursor.moveToFirst()) {
                    isInFavorite = true;
                }
                cursor.close();
            } catch (SQLException e) {
            }
            if (need_open) {
                close();
            }
            return isInFavorite;
        }
    }

    /**
     * Returns the favorites of one base URL sorted by section, then numerically by scp_number,
     * each with is_favorite true. Example: rows with append "" come before any non-empty append,
     * and "9" comes before "10". An empty result or an SQL error gives an empty array rather than
     * null.
     */
    public JSONArray getAllFavoriteList(String baseUrl) {
        JSONArray jArrayOfPages = new JSONArray();
        synchronized (LOCK_DB) {
            boolean need_open = db == null || !db.isOpen();
            if (need_open) {
                open();
            }
            try {
                // order by append, then by scp_number
                Cursor cursor = db.query(true, DATABASE_TABLE_FAVORITE,
                        new String[]{KEY_PAGE_URL_LINK, KEY_SCP_TITLE, KEY_SCP_NUMBER,KEY_SCP_TYPE,  KEY_SCP_APPEND},
                        KEY_BASE_URL + "= ?",
                        new String[]{baseUrl}, null, null, KEY_SCP_APPEND + " ASC, cast(" + KEY_SCP_NUMBER + " as integer) ASC", null);

                if ((cursor.getCount() != 0) && cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        JSONObject jObject = new JSONObject();
                        putSqlResponseInJSON(jObject, cursor, KEY_PAGE_URL_LINK);
                        putSqlResponseInJSON(jObject, cursor, KEY_SCP_TITLE);
                        putSqlResponseInJSON(jObject, cursor, KEY_SCP_NUMBER);
                        putSqlResponseInJSON(jObject, cursor, KEY_SCP_TYPE);
                        putSqlResponseInJSON(jObject, cursor, KEY_SCP_APPEND);

                        try {
                            jObject.put(KEY_IS_FAVORITE, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jArrayOfPages.put(jObject);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (SQLException e) {
            }
            if (need_open) {
                close();
            }
        }
        return jArrayOfPages;
    }

    /**
     * Same copy rule as DBAdapter's helper: a NULL or empty column becomes "", so every listed key
     * is present.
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
     * Executes on the current handle without the lock and without an automatic open, so open()
     * must come first.
     */
    public void directExecute(String query) {
        db.execSQL(query);
    }
}
