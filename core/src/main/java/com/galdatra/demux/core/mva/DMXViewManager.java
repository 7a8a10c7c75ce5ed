package com.galdatra.demux.core.mva;

import com.galdatra.demux.core.config.DMXPreferenceEvent;
import com.galdatra.demux.core.dlg.DMXDialogFactory;
import com.galdatra.demux.core.extension.DMXViewCallback;
import com.galdatra.demux.core.resources.ResourceEvent;
import com.galdatra.demux.core.task.GUIBlockingScope;

import java.util.Map;
import java.util.Set;

/**
 * Interface that must be implemented by all view managers for different UI frameworks.
 *
 */
public interface DMXViewManager {

    /**
     * Register new view.
     *
     * @param view view instance
     */
    void registerView(DMXView view);

    /**
     * Select view with given ID, and pass given arguments to it.
     * @param id view ID
     * @param o arguments for the view
     */
    void selectView(String id, Map<String, Object> o);

    /**
     * Get view with supplied ID.
     *
     * @param name view ID
     * @return view instance or null if view with supplied ID is not found
     */
    DMXView getView(String name);

    /**
     * Get IDs of data used by the view.
     *
     * @param viewId view identifier
     * @return set of data IDs used b y the view, or null if view with supplied ID is not registered
     */
    Set<String> getViewDataIds(String viewId);

    /**
     * Get list of IDs of views which use data with given ID.
     *
     * @param dataId data identifier
     * @return set of views names which use data with this ID
     */
    Set<String> getViewIdsForData(String dataId);


    /**
     * Update view with given ID with given data. Each map key<->value pair must contain data id and its value
     * that needs to be updated in the view.
     *
     * @param viewId view identifier
     * @param data map with data values
     */
    void updateView(String viewId, Map<String, Object> data);

    /**
     * Inform views about data that needs to be updated in the UI.
     *
     * @param data map with data that needs to be updated in different views.
     */
    void updateViewData(Map<String, Object> data);

    /**
     * Register view built from class declared with
     * {@link com.galdatra.demux.core.annotations.DMXViewDeclaration}.
     *
     * @param clazz view class
     * @return registered view, or null if class is not declared as a view
     */
    DMXView registerView(Class clazz);

    /**
     * Handle resource event.
     *
     * @param event resource event
     */
    void handleResourceEvent(ResourceEvent event);

    /**
     * Block or unblock parts of GUI.
     *
     * @param state {@code true} to block, {@code false} to unblock
     * @param scope blocking scope
     * @param ids IDs of components to block
     */
    void blockGui(boolean state, GUIBlockingScope scope, String... ids);

    /**
     * Get factory for creating application dialogs.
     *
     * @return dialog factory
     */
    DMXDialogFactory getDialogFactory();

    /**
     * Handle preference change.
     *
     * @param event preference event
     */
    void preferenceChanged(DMXPreferenceEvent event);

    /**
     * Set extension callback for view with given ID.
     *
     * @param viewId view ID
     * @param callback extension callback
     */
    void setViewExtensionCallback(String viewId, DMXViewCallback callback);

    /**
     * Register event handler on UI components.
     *
     * @param handler event registration handler
     */
    void registerEventHandler(DMXEventRegistrationHandler handler);

}
