package com.galdatra.demux.core.resources;

/**
 * Handles resources of one kind, and notifies its listeners when they change.
 */
public interface DMXResourceHandler {

    /**
     * Add listener to be notified of resource events.
     *
     * @param listener listener to add
     */
    void addResourceListener(ResourceListener listener);
}
