/*
 * Table and column names shared by both adapters, which implement this interface so they can use
 * the names unqualified. KEY_IS_FAVORITE is only a JSON flag added to query results; neither
 * create statement shown defines it as a column.
 */
package com.calriren.scp.foundation.db.online.database;

public interface DBConstants {

    // Table name
    String DATABASE_TABLE_SCP = "scp";
    String DATABASE_TABLE_FAVORITE = "favorite";
    String DATABASE_TABLE_HISTORY = "history";

    // Field names
    String KEY_ID = "id";
    String KEY_PAGE_URL_LINK = "page_link";
    String KEY_SCP_TITLE = "scp_title";
    String KEY_SCP_NUMBER = "scp_number";
    String KEY_SCP_TYPE = "scp_type";
    String KEY_SCP_APPEND = "append";
    String KEY_DATE = "date";
    String KEY_BASE_URL = "base_url";
    String KEY_RATE_LIKE = "rate_like";
    String KEY_RATE_DISLIKE = "rate_dislike";

    String KEY_IS_READ = "is_read";
    String KEY_IS_FAVORITE = "is_favorite";

}
