/*
 * Adapter that also listens for resource events and hands each event on to its view manager.
 */
package com.galdatra.demux.core.mva;

import com.galdatra.demux.core.resources.DMXResourceManager;
import com.galdatra.demux.core.resources.ResourceEvent;
import com.galdatra.demux.core.resources.ResourceListener;

/**
 * Adapter with a resource manager. Resource events it receives are handed to its view manager.
 */
public class DMXDefaultAdapter extends DMXAdapter implements ResourceListener {

    /**
     * Create new instance of the adapter.
     *
     * @param resourceManager resource manager used by the application
     */
    public DMXDefaultAdapter(DMXResourceManager resourceManager) {
        // Only the resource manager is set here; the view manager is set separately.
        this.resourceManager = resourceManager;
    }

    @Override
    public void onResourceEvent(ResourceEvent event) {
        // The inherited viewManager is dereferenced, so it must be set before the first resource
        // event arrives or this throws NullPointerException.
        viewManager.handleResourceEvent(event);
    }
}
