/*
 * Abstract fragment base: setUp stores an id, finds that view in the host activity and keeps the
 * drawer layout. It needs an attached fragment, since getActivity() returns null before
 * attachment.
 */
package com.calriren.scp.foundation.db.online.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

abstract public class ScpFragment extends Fragment {
    protected int mFragmentId;

    protected View mFragmentContainerView;

    protected DrawerLayout mDrawerLayout;

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentId = fragmentId;
        mFragmentContainerView = getActivity().findViewById(fragmentId);

        mDrawerLayout = drawerLayout;
    }

    public int getFragmentId() {
        return mFragmentId;
    }
}
