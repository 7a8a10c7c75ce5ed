package com.galdatra.demux.core.mva.model;

/**
 * Listener notified when model data changes.
 */
public interface ModelChangeListener {

    /**
     * Called when model data changes.
     *
     * @param modelEvent event with the changed data
     */
    void modelDataChanged(DMXModelEvent modelEvent);
}
