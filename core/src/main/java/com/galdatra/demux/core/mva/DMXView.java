package com.galdatra.demux.core.mva;

import com.galdatra.demux.core.mva.model.DMXLocalModel;

import java.util.Set;

/**
 * Interface for all views. All views that belong to some hierarchy must implement this interface.
 *
 */
public interface DMXView {

    /**
     * Render the view.
     */
    void render();

    /**
     * Get unique view ID.
     *
     * @return unique view ID which is unique across all views in the application.
     */
    String getViewId();

    /**
     * Get parent view ID.
     *
     * @return parent view ID or null if there is no parent
     */
    String getParentViewId();

    /**
     * Get constraint value  which imposes how a child view must be added to this view.
     *
     * @return constraint value, or null if no constraints should apply
     */
    Object viewPlacementConstraint();

    /**
     * Add child view to this view.
     *
     * @param view view to be added
     */
    void addChildView(DMXView view);

    /**
     * Get IDs of data used in the view.
     *
     * @return set of data IDs used in the view
     */
    Set<String> getViewDataIds();

    /**
     * Update view from model.
     *
     * @param data model data
     */
    void updateFromModel(DMXLocalModel data);

    /**
     * Get native view object.
     *
     * @return native UI
     *
     */
    Object getViewUI();

    /**
     * Construct native UI of the view.
     */
    void constructUI();

    /**
     * Set child view with supplied ID active or inactive.
     *
     * @param id child view ID
     * @param state {@code true} to activate the child view
     */
    void setViewActive(String id, boolean state);

    /**
     * Remove child view from this view.
     *
     * @param childId child view ID
     */
    void removeChildView(String childId);
}
