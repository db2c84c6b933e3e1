package com.calriren.scp.foundation.db.online;

import android.os.Environment;

/**
 * Fixed paths of the app.
 */
public class Constants {
    /**
     * Folder of the files that outlive a language change (scp_favorite.db, scp_history.db): the
     * app's own folder on external storage, which it may write without a permission. Ends in a
     * separator.
     */
    public static final String PATH_SAVE_DATA = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.calriren.scp.foundation.db.online/files/";
}
