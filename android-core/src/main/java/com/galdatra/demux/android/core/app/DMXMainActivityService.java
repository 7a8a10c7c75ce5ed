package com.galdatra.demux.android.core.app;

import android.support.v4.app.FragmentActivity;

/**
 * Service that is implemented by Android application's main activity.
 *
 */
public interface DMXMainActivityService {

    /**
     * Gets main activity of the application.
     *
     * @return activity instance
     */
    FragmentActivity getMainActivity();

}
