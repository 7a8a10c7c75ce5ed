package com.galdatra.demux.desktop.gui;

import com.galdatra.demux.core.mva.DMXEventRegistrationHandler;
import com.galdatra.demux.core.mva.model.ModelChangeListener;
import com.galdatra.demux.core.resources.DMXResourceManager;
import com.galdatra.demux.core.resources.ResourceListener;

/**
 * Manages the application toolbars, where T is the toolbar type. Unlike the menu service there is
 * no separate item type, so items are reached only by string id. Implementations must also handle
 * the ResourceListener and ModelChangeListener callbacks this interface inherits.
 */
public interface DMXToolbarService<T> extends ResourceListener, ModelChangeListener {

    /**
     * Adds the toolbar to the application.
     * @param toolbar toolbar to add.
     */
    void addToolbar(T toolbar);

    /**
     * Inserts the <code>toolbar</code> at the specific index.
     * @param index index to insert at
     * @param toolbar toolbar to insert.
     */
    void insertToolbarAtIndex(int index, T toolbar);

    /**
     * Sets the style to be used on toolbar(s).
     * @param style toolbar style.
     */
    void setToolbarStyle(String style);

    /**
     * Register handler to be notified when event occurs on item with specific id.
     * @param id identifier of toolbar/toolbar item
     * @param handler event handler to register
     */
    void registerEventHandlerForId(String id, DMXEventRegistrationHandler handler);

    /**
     * Register specific action to be used by item with specific id.
     * @param id identifier of toolbar/toolbar item
     * @param actionId action id
     * @param parameters parameters for the action
     */
    void registerControllerForAction(String id, String actionId, Object...parameters);

    /**
     * Get resource manager to be used by this toolbar service.
     *
     * @return {@link DMXResourceManager} instance.
     */
    DMXResourceManager getResourceManager();
}
