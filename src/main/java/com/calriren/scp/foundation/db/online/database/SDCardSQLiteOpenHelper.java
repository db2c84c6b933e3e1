package com.calriren.scp.foundation.db.online.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Does for a file in a given folder what SQLiteOpenHelper does in the app's databases folder:
 * creates the folder and the file, runs onCreate on a new file and onUpgrade when the stored
 * version differs, then stores the version.
 */
public abstract class SDCardSQLiteOpenHelper {
    private final String mFolder;
    private final String mPath;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;

    public SDCardSQLiteOpenHelper(String folder, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mFolder = folder;
        mPath = folder + name;
        mFactory = factory;
        mNewVersion = version;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        new File(mFolder).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
        int version = db.getVersion();
        if (version != mNewVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, version, mNewVersion);
                }
                db.setVersion(mNewVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return db;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return SQLiteDatabase.openDatabase(mPath, mFactory, SQLiteDatabase.OPEN_READONLY);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
