package com.galdatra.demux.core.mva;

import java.util.Map;
import java.util.Set;

/**
 * Interface for all controllers. A controller is registered on {@link DMXAdapter} under its mapping,
 * gets the model values it names, executes, and hands its results back to the model.
 */
public interface DMXController {

    /**
     * Get ID of the view to show after this controller runs.
     *
     * @return view ID
     */
    String getNextViewId();

    /**
     * Get mapping under which this controller is registered.
     *
     * @return controller mapping
     */
    String getMapping();

    /**
     * Get data values that are to be written back to the model after execution.
     *
     * @return map with data IDs and their values
     */
    Map<String, Object> updateModel();

    /**
     * Get data defined by this controller.
     *
     * @return map with data IDs and their values
     */
    Map<String, Object> getControllerDataMap();

    /**
     * Get IDs of data used by this controller.
     *
     * @return set of data IDs
     */
    Set<String> getControllerDataNames();

    /**
     * Set controller's data from the model's current values.
     *
     * @param data map with data IDs and their values
     */
    void updateFromModel(Map<String, Object> data);

    /**
     * Execute controller.
     *
     * @param args arguments for execution
     * @throws ExecutionException if execution fails
     */
    void execute(Object... args) throws ExecutionException;
}
