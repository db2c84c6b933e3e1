/*
 * Static holder for one OnFragmentInteractionListener, which the settings screens use to report
 * changes; a later set replaces the earlier listener.
 */
package com.calriren.scp.foundation.db.online.settings;

import com.calriren.scp.foundation.db.online.fragments.OnFragmentInteractionListener;

public class SettingsChanger {

    private static OnFragmentInteractionListener mListener;

    public static void setListener( OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public static OnFragmentInteractionListener getListener() {
        return mListener;
    }
}
