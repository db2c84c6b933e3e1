package com.calriren.scp.foundation.db.online.fragments;

import android.os.Bundle;

/**
 * Interface for event forwarding from fragments
 */
public interface OnFragmentInteractionListener {
    /**
     * This interface does not fix the type values or the Bundle keys. Senders and implementers
     * must agree on them.
     */
    public void onFragmentInteraction(int type, Bundle data);
}
