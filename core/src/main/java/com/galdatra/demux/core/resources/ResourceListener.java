package com.galdatra.demux.core.resources;

/**
 * Listener notified of resource events.
 */
public interface ResourceListener {

    /**
     * Called when resources change.
     *
     * @param event resource event
     */
    void onResourceEvent(ResourceEvent event);
}
