package com.calriren.scp.foundation.db.online.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.calriren.scp.foundation.db.online.MLog;
import com.calriren.scp.foundation.db.online.Variables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that is copied from the application assets into the given directory.
 */
public class DatabaseHelper  extends SQLiteOpenHelper {
    public SQLiteDatabase myDataBase;
    private String DB_NAME;
    // Directory holding the database file.
    private String DB_PATH;

    private static final int DATABASE_VERSION = 4;

    private Context mContext;
    private static final String CLASS_TAG = "DatabaseHelper";
    /**
     * Keeps a reference of the passed context in order to access the
     * application assets, copies the database if needed and opens it.
     *
     * @param context
     * @throws IOException
     */
    public DatabaseHelper(Context context, String storage, String name) throws IOException {
        super(context, name, null, DATABASE_VERSION);
        mContext = context;
        DB_PATH = storage;
        DB_NAME = name;
        // If the file exists and its stored version is not 2, it is deleted and copied again
        // before opening. If the file is missing, the copy is opened only if the file now exists.
        boolean dbexist = checkDatabaseExist();
        MLog.d(CLASS_TAG, "DatabaseHelper constructor");
        if (dbexist) {
            MLog.d(CLASS_TAG, "DatabaseHelper Database exists");
            checkDatabaseVersion();
            openDatabase();
        } else {
            MLog.d(CLASS_TAG, "DatabaseHelper Database doesn't exist");
            createDatabase();
            if(checkDatabaseExist())
                openDatabase();
        }
    }

    /**
     * Creates the database copying initial database in the assets folder
     *
     * @throws IOException
     */
    public void createDatabase() throws IOException {
        copyDatabase();
    }

    /**
     * Deletes the database and copies it again from the assets folder
     * when the stored version differs.
     *
     * @throws IOException
     */
    private void checkDatabaseVersion() throws IOException {
        // The version is kept in shared preferences under the file name and defaults to 0. A file
        // with no stored version is therefore replaced.
        long dbversion = Variables.getInstance(mContext).getSharedPreferences().getInt(DB_NAME, 0);
        if(dbversion != 2) {
            MLog.d(CLASS_TAG, "checkDatabaseVersion Version not equal");
            // The path is plain concatenation, so DB_PATH must end with a separator.
            String myPath = DB_PATH + DB_NAME;
            File file = new File(myPath);

            boolean deleted = file.delete();

            // If the delete fails, the old file stays and is opened as it is.
            if (deleted) {
                MLog.d(CLASS_TAG, "checkDatabaseVersion deleted successful");
                createDatabase();
            }
        }
    }
    /**
     * @return True if the database file exists
     */
    private boolean checkDatabaseExist() {
        boolean isExist = false;
        try {
            MLog.d(CLASS_TAG, "checkDatabaseExist");
            String myPath = DB_PATH + DB_NAME;
            File dbFile = new File(myPath);
            isExist = dbFile.exists();
        } catch (SQLiteException e) {
            MLog.e(CLASS_TAG,"checkDatabaseExist Database doesn't exist: " + e);
        }
        MLog.d(CLASS_TAG, "checkDatabaseExist is exist: " + isExist);
        return isExist;
    }

    /**
     * Copies the database from the local assets-folder into the database
     * directory and stores its version. This is done by transferring bytestream.
     *
     * @throws IOException
     */
    private void copyDatabase() throws IOException {
        MLog.d(CLASS_TAG, "copyDatabase");
        // Releases any open handle before the file is overwritten.
        close();

        // Get AssetManager to read assets from your apk,inputStream to get our db in assest
        InputStream dbInput = mContext.getAssets().open(DB_NAME);
        MLog.d(CLASS_TAG, "copyDatabase dbInput " + dbInput);
        MLog.d(CLASS_TAG, "copyDatabase DB_NAME " + DB_NAME);
        // Path to the db file
        String outFilename = DB_PATH + DB_NAME;
        MLog.d(CLASS_TAG, "copyDatabase outFilename " + outFilename);
        // if directory doesn't exist
        File databaseFile = new File(DB_PATH);
        if (!databaseFile.exists()) {
            // mkdir creates only the last directory level, so its parents must already exist.
            databaseFile.mkdir();
        }
        OutputStream dbOutput = null;
        try {
            // Open the db file as the output stream
            dbOutput = new FileOutputStream(outFilename);
            MLog.d(CLASS_TAG, "copyDatabase dbOutput " + dbOutput);
            // Transfer bytes from the dbInput to the dbOutput
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream. A zero-length read also ends the loop.
            while ((length = dbInput.read(buffer)) > 0) {
                dbOutput.write(buffer, 0, length);
            }
            MLog.d(CLASS_TAG, "copyDatabase after while");
            dbOutput.flush();
        } finally {
            // Close the streams, also when the copy fails
            if (dbOutput != null) {
                dbOutput.close();
            }
            dbInput.close();
        }

        // The version is recorded only after the streams close. An exception earlier leaves the
        // stored value unchanged.
        SharedPreferences.Editor editor = Variables.getInstance(mContext).getSharedPreferences().edit();
        editor.putInt(DB_NAME, 2);
        editor.apply();
        MLog.d(CLASS_TAG, "copyDatabase end");
    }
    /**
     * Open the database connection.
     */
    public void openDatabase() throws SQLException {
        MLog.d(CLASS_TAG,"openDatabase");
        String myPath = DB_PATH + DB_NAME;
        // Opens the file directly instead of through SQLiteOpenHelper, so onCreate and onUpgrade
        // are not run for this handle.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Reopens the file read-write on every call, closing the handle before, and returns the new one.
     */
    public SQLiteDatabase openWritableDatabase(){
        if (myDataBase != null) {
            myDataBase.close();
        }
        openDatabase();
        return myDataBase ;
    }

    /**
     * Close the database connection.
     */
    @Override
    public synchronized void close() {
        MLog.d(CLASS_TAG,"close");
        if (myDataBase != null) {
            myDataBase.close();
        }
        // super.close closes only the handle the helper itself opened.
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MLog.d(CLASS_TAG,"onCreate");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MLog.d(CLASS_TAG,"onUpgrade");
    }
}
