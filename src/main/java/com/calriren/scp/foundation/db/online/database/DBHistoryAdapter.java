/*
 * Records which page links have been read, in a one-table SQLite file named "scp_history.db" that
 * the nested helper places under Constants.PATH_SAVE_DATA. Callers share one adapter obtained
 * through getInstance. Each public operation holds the LOCK_DB monitor, opens the database only if
 * no open handle exists, does its work, and closes again only if it did the opening. A caller that
 * calls open() first therefore keeps one handle across several operations and must call close()
 * itself.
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

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHistoryAdapter implements DBConstants {
    /**
     * Passed to the helper as the schema version; raising it makes onUpgrade drop and recreate the
     * table, which discards all stored links.
     */
    private static final int VERSION_DB = 1;
    private static final String CLASS_TAG = SDCardSQLiteOpenHelper.class.getSimpleName();
    /**
     * The monitor for every database access, including the helper's onCreate and onUpgrade. Those
     * run inside open() while this lock is already held, which works because Java monitors are
     * reentrant.
     */
    private static final String LOCK_DB = "dblock_history";

    private static DBHistoryAdapter dbHistoryAdapter;

    /**
     * The unique constraint on page_link makes a second insert of the same link fail, so
     * markPageAsRead returns false for it.
     */
    private static final String DATABASE_CREATE_HISTORY =
            "create table history (id integer primary key autoincrement, "
                    + "page_link text not null, unique (page_link));";

    private final Context mContext;
    private   SQLiteDatabase db;
    private   OpenParametersHelper dbHelper;

    public DBHistoryAdapter(Context context) {
        // Only configures the helper; the file is opened or created later, on the first
        // getWritableDatabase call in open().
        dbHelper = new OpenParametersHelper(context, "scp_history.db", null, VERSION_DB);
        mContext = context;

    }

    public static DBHistoryAdapter getInstance(Context context) throws IOException {
        if(dbHistoryAdapter == null) {
            dbHistoryAdapter = new DBHistoryAdapter(context);
        }
        return dbHistoryAdapter;
    }

    public void close() {
        synchronized (LOCK_DB) {
            db.close();
        }
    }

    /**
     * If a writable handle cannot be obtained, a read-only one is used instead; inserts through it
     * then fail and are reported as false by markPageAsRead.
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
     * Returns true only when the insert created a new row. insertOrThrow throws on a duplicate
     * link or any other failure, the exception is swallowed and toreturn stays -1. For example,
     * marking "x" twice gives true, then false.
     */
    public boolean markPageAsRead(String link){
        ContentValues values = new ContentValues();
        values.put("page_link", link);

        boolean need_open, return_result;

        synchronized (LOCK_DB) {
            need_open = true;
            if (db != null) {
                if (db.isOpen()) {
                    need_open = false;
                }
            }
            if (need_open) {
                open();
            }

            long toreturn = -1;
            try {
                toreturn = db.insertOrThrow("history", null,
                        values);
            } catch (Exception ex) {
            }

            // Closing only when this call opened the database keeps a handle that the caller
            // opened explicitly alive.
            if (need_open) {
                close();
            }

            if (toreturn == -1) {
                return_result = false;
            } else {
                return_result = true;
            }
        }
        return return_result;
    }


    /**
     * True when a row whose page_link equals link exactly exists; an SQLException leaves the
     * result false.
     */
    public boolean isPageRead(String link, String baseUrl) {
        boolean toreturn = false;

        boolean need_open;
        synchronized (LOCK_DB) {
            need_open = true;
            if (db != null) {
                if (db.isOpen()) {
                    need_open = false;
                }
            }

            if (need_open) {
                open();
            }

            try {
                String[] columns = {"id"};

                Cursor cursor = db.query(true, "history", columns,
                        "page_link = ?", new String[]{link}, null, null,
                        null, null);

                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        toreturn = true;
                    }
                }
                cursor.close();
            } catch (SQLException e) {
            }

            if (need_open) {
                close();
            }
        }

        return toreturn;
    }

    /**
     * Builds one JSON object per distinct stored link, {"page_link": link, "is_read": true}, in
     * query order. An empty table or an SQLException yields an empty array.
     */
    public JSONArray getAllHistoryList(String baseUrl) {
        JSONArray toreturn = new JSONArray();

        boolean need_open;
        synchronized (LOCK_DB) {
            need_open = true;

            if (db != null) {
                if (db.isOpen()) {
                    need_open = false;
                }
            }

            if (need_open) {
                open();
            }

            try {
                String[] columns = {"page_link"};

                Cursor cursor = db.query(true, "history", columns,
                        null, null, null, null, null, null);

                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        // The cursor is already on the first row, and moveToNext at the end of
                        // each pass advances it, so getCount passes visit each row once.
                        for (int i=0; i<cursor.getCount(); i++) {
                            JSONObject jObject = new JSONObject();

                            putSqlResponseInJSON(jObject, cursor, "page_link");

                            try {
                                jObject.put("is_read", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            toreturn.put(jObject);

                            cursor.moveToNext();
                        }
                    }
                }
                cursor.close();
            } catch (SQLException e) {

            }

            if (need_open) {
                close();
            }
        }
        return toreturn;
    }

    /**
     * Copies the column value into jObj under the same key, turning null or empty into "", and
     * returns the stored string.
     */
    private String putSqlResponseInJSON(JSONObject jObj, Cursor cursor, String key) {
        String toreturn = "";

        try {
            toreturn = cursor.getString(cursor.getColumnIndex(key));
            if (TextUtils.isEmpty(toreturn)) {
                toreturn = "";
            }

            jObj.put(key, toreturn);
        } catch (JSONException e) {
        }
        return toreturn;
    }

    /**
     * Runs the given SQL with the same open-if-needed pattern; unlike the other methods, an
     * exception from execSQL is not caught and reaches the caller.
     */
    public void directExecute(String query){
        synchronized (LOCK_DB) {
            boolean need_open = db == null || !db.isOpen();
            if (need_open) {
                open();
            }
            db.execSQL(query);
            if (need_open) {
                close();
            }
        }
    }

    private static class OpenParametersHelper extends SDCardSQLiteOpenHelper {
        public OpenParametersHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The file lives under Constants.PATH_SAVE_DATA rather than the app's default
            // database directory.
            super(Constants.PATH_SAVE_DATA, name, factory, version);
        }

        /**
         * Called by the helper when the file has no schema yet, to create the history table.
         */
        @Override
        public void onCreate(SQLiteDatabase _db) {
            synchronized (LOCK_DB) {
                _db.execSQL(DATABASE_CREATE_HISTORY);
            }
        }

        /**
         * Any version change drops the history table with all marked links, then recreates it
         * empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            synchronized (LOCK_DB) {
                _db.execSQL("DROP TABLE IF EXISTS history");
                _db.execSQL(DATABASE_CREATE_HISTORY);
            }
        }
    }
}
