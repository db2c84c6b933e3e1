/*
 * Holds one language's settings, fixed at construction: the database file name DBAdapter opens,
 * the base URL that filters favorites, the section id that DBAdapter.getNextPage treats as the
 * other list, and a menu list. The first constructor argument is that section id, not the base
 * URL. Getters return the stored references, so the menu array is shared rather than copied.
 */
package com.calriren.scp.foundation.db.online.container;

public class LanguageScp {
    private String mBaseUrl;
    private String mDataBaseName;
    private String mAppendLocalScpListId;
    private String[] mMenuList;

    public LanguageScp(String localAppendToScpList, String baseUrl, String databaseName,  String[] menuList) {
        mBaseUrl = baseUrl;
        mDataBaseName = databaseName;
        mAppendLocalScpListId = localAppendToScpList;
        mMenuList = menuList;

    }

    /**
     * Get menu list
     */
    public String[] getMenuList() {
        return mMenuList;
    }

    /**
     * Get appendLocalScpListId
     */
    public String getLocalScpListId() {
        return mAppendLocalScpListId;
    }

    /**
     * Get base url
     */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Get base database name
     */
    public String getDatabaseName() {
        return mDataBaseName;
    }
}
