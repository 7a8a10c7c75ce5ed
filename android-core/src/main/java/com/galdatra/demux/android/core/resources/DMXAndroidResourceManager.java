/*
 * Hands out the resource handler of one activity for any requested handler type.
 */
package com.galdatra.demux.android.core.resources;

import android.app.Activity;

import com.galdatra.demux.core.resources.DMXResourceHandler;
import com.galdatra.demux.core.resources.DMXResourceManager;
import com.galdatra.demux.core.resources.ResourceHandlerType;

/**
 * Resource manager of Android applications.
 *
 */
public class DMXAndroidResourceManager implements DMXResourceManager {

    /** handler of the activity's resources */
    private final DMXAndroidResourceHandler handler;

    /**
     * Constructor.
     *
     * @param activity activity whose resources are managed
     */
    public DMXAndroidResourceManager(Activity activity) {
        // The handler is created once and the same instance is returned on every call, so
        // listeners added through it survive across lookups.
        handler = new DMXAndroidResourceHandler(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DMXResourceHandler getResourceHandler(ResourceHandlerType type) {
        // ANDROID is the only handler type.
        return handler;
    }
}
