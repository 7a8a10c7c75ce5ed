/*
 * Carries one batch of changed data IDs and values to model change listeners; JFXViewManager
 * builds one per updateViewData call.
 */
package com.galdatra.demux.core.mva.model;

import java.util.Map;

/**
 * Event that carries changed model data.
 */
public class DMXModelEvent {

    /** Changed data IDs and their values. */
    private final Map<String, Object> data;

    /**
     * Create new instance of the event.
     *
     * @param data changed data IDs and their values
     */
    public DMXModelEvent(Map<String, Object> data) {
        // The map is stored as given, the same map the views were updated from.
        this.data = data;
    }

    /**
     * Get changed data.
     *
     * @return changed data IDs and their values
     */
    public Map<String, Object> getData() {
        return data;
    }
}
