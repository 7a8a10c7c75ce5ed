package com.galdatra.demux.android.core.app;

import com.galdatra.demux.core.mva.DMXAdapter;
import com.galdatra.demux.core.mva.DMXEventRegistrationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for Android event handlers.
 *
 */
public abstract class AndroidEventHandler<T> implements DMXEventRegistrationHandler<T> {

    /** adapter instance */
    protected DMXAdapter adapter;
    /** component ids of components that event is connected to */
    private final List<String> componentIds;

    /**
     * Constructor.
     *
     * @param adapter adapter instance
     */
    protected AndroidEventHandler(DMXAdapter adapter) {
        this.adapter = adapter;
        // Ids keep insertion order, and duplicates are kept.
        componentIds = new ArrayList<>();
    }

    /**
     * Get all components ids.
     *
     * @return array of component ids
     */
    public String[] getComponentIds() {
        // Returns a new array. Changing it does not affect the stored ids.
        return componentIds.toArray(new String[componentIds.size()]);
    }

    /**
     * Set component ids.
     *
     * @param componentIds component id to set
     */
    public void setComponentIds(String... componentIds) {
        // Despite the name, this appends to the ids already held and never clears them.
        this.componentIds.addAll(Arrays.asList(componentIds));
    }

    /**
     * Set component ids as integer. This methods converts passed integer values to
     * {@code java.lang.String} ids.
     *
     * @param componentIds component ids as integerd
     */
    public void setComponentIds(int ... componentIds) {
        for(int id : componentIds) {
            // Integer ids become decimal strings, e.g. 42 becomes "42". The view manager turns
            // all-digit ids back into numeric view ids.
            this.componentIds.add(Integer.toString(id));
        }
    }

    /**
     * Add component id.
     *
     * @param id    id to add
     */
    public void addComponentId(String id) {
        componentIds.add(id);
    }

    /**
     * Adds component id.
     *
     * @param id id to add
     */
    public void addComponentId(int id) {
        componentIds.add(Integer.toString(id));
    }
}
