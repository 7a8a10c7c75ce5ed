/*
 * Holds one shared map of model values that view managers pass to views; since there is a single
 * instance, each set replaces the values that any earlier caller set.
 */
package com.galdatra.demux.core.mva.model;

import java.util.Map;

/**
 * Model data handed to views when they are updated.
 */
public final class DMXLocalModel {

    /** The single instance. */
    private static final DMXLocalModel INSTANCE = new DMXLocalModel();

    /** Current data values. */
    private Map<String, Object> data = Map.of();

    /**
     * Create the single instance.
     */
    private DMXLocalModel() {
    }

    /**
     * Get the local model.
     *
     * @return local model instance
     */
    public static DMXLocalModel instance() {
        return INSTANCE;
    }

    /**
     * Set current data values.
     *
     * @param values map with data IDs and their values
     * @return this model
     */
    public DMXLocalModel set(Map<String, Object> values) {
        // The caller's map is kept itself, not copied, so later changes to that map show through
        // get.
        data = values;
        // Returning this lets a caller set the values and pass the model in one expression, as
        // JFXViewManager.updateView does.
        return this;
    }

    /**
     * Get value of data with supplied ID.
     *
     * @param dataId data identifier
     * @return data value, or null if it is not set
     */
    public Object get(String dataId) {
        // Gives null both for an ID that is absent and for an ID mapped to null; until the first
        // set the map is empty.
        return data.get(dataId);
    }
}
