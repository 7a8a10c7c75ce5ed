/*
 * Hands out, through the DMXMainActivityService interface, the DMXMainActivity given at
 * construction as a FragmentActivity.
 */
package com.galdatra.demux.android.main.svc;

import android.support.v4.app.FragmentActivity;

import com.galdatra.demux.android.core.app.DMXMainActivityService;
import com.galdatra.demux.android.main.DMXMainActivity;

/**
 * Implementation for {@link com.galdatra.demux.android.core.app.DMXMainActivityService}.
 * <p>
 */
public class DMXMainActivityServiceImpl implements DMXMainActivityService {

    private final DMXMainActivity activity;

    public DMXMainActivityServiceImpl(final DMXMainActivity activity) {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FragmentActivity getMainActivity() {
        // Returns the same instance on every call; this compiles only because DMXMainActivity is a
        // FragmentActivity.
        return activity;
    }
}
