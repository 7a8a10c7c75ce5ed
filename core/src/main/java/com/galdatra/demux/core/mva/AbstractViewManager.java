package com.galdatra.demux.core.mva;

import com.galdatra.demux.core.extension.DMXViewCallback;
import com.galdatra.demux.core.resources.ResourceListener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract base class for {@link DMXViewManager} implementations. This class contains logic for handling
 * view registration.
 *
 */
public abstract class AbstractViewManager implements DMXViewManager {

    /** Map of all registered views. */
    protected Map<String, DMXView> registeredViews;

    /** Registered views that listen to resource events. */
    protected List<ResourceListener> localeListeners;

    /** Map with deferred views and their parents. */
    private Map<String, Set<String>> deferredViews;

    /** Map with view IDs and their contents. */
    private Map<String, Set<String>> viewDataContents;

    /** Map with data ids and view ids those data ids are used in. */
    private Map<String, Set<String>> dataToViewMapping;

    /** Adapter used to connect controllers and view managers. */
    protected DMXAdapter adapter;

    /**
     * Create new instance of view manager.
     */
    protected AbstractViewManager() {

        // These maps reject null keys and values, so a view with a null ID or null data ID set
        // fails here with NullPointerException.
        registeredViews = new ConcurrentSkipListMap<>();
        deferredViews = new ConcurrentSkipListMap<>();
        viewDataContents = new ConcurrentSkipListMap<String, Set<String>>();
        dataToViewMapping = new ConcurrentSkipListMap<>();
        localeListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Process any deferred views.
     *
     * @param parentId ID of the parent view in hierarchy
     * @param deferred views that are deferred
     */
    protected abstract void processDeferredViews(String parentId, Set<String> deferred);

    /**
     * Remove view with supplied ID from its parent view.
     *
     * @param viewId view ID
     */
    protected abstract void removeFromParent(String viewId);

    /**
     * Remove view with supplied ID from the UI.
     *
     * @param viewId view ID
     */
    public void removeView(String viewId) {
        removeFromParent(viewId);
    }

    @Override
    public void registerView(DMXView view) {
        mapViewData(view);

        String parentId = view.getParentViewId();
        if (parentId != null && !parentId.isEmpty()) {
            // get registered view
            boolean registered = registeredViews.containsKey(parentId);
            // Only a missing parent is recorded. The child is already stored above, and nothing
            // here attaches it to a parent that is registered.
            if (!registered) {
                // parent is not yet registered, so wait with child registration
                if (deferredViews.containsKey(parentId)) {
                    deferredViews.get(parentId).add(view.getViewId());
                } else {
                    Set<String> ids = new HashSet<String>();
                    ids.add(view.getViewId());
                    deferredViews.put(parentId, ids);
                }
            }
        }

        if (view instanceof ResourceListener) {
            localeListeners.add((ResourceListener) view);
        }
    }

    /**
     * Attach child views that were deferred until the supplied view is registered. View managers
     * call this once the view's UI is constructed.
     *
     * @param view registered view
     */
    protected void afterInitialViewRegistration(DMXView view) {
        // check if any child views are deferred until this parent is registered
        String viewId = view.getViewId();
        // Runs after this view is stored, so processDeferredViews can find the parent via getView.
        // The entry is removed afterwards, so the waiting children are processed once.
        if (deferredViews.containsKey(viewId)) {
            processDeferredViews(viewId, deferredViews.get(viewId));
            deferredViews.remove(viewId);
        }
    }

    /**
     * Record the view of an extension and its data IDs, so that model updates reach it.
     *
     * @param callback extension's view
     */
    protected void handleExtensionData(DMXViewCallback callback) {
        mapViewData(callback);
    }

    /**
     * Store view and map its data IDs to it.
     *
     * @param view view to store
     */
    private void mapViewData(DMXView view) {
        // register view's content
        registeredViews.put(view.getViewId(), view);
        Set<String> viewDataIds = view.getViewDataIds();
        viewDataContents.put(view.getViewId(), viewDataIds);
        // A data ID used by several views maps to all of their IDs. Registering the same view
        // again adds no duplicate.
        for(String entry : view.getViewDataIds()) {
            if(dataToViewMapping.containsKey(entry)) {
                dataToViewMapping.get(entry).add(view.getViewId());
            } else {
                Set<String> viewIds = new HashSet<>();
                viewIds.add(view.getViewId());
                dataToViewMapping.put(entry, viewIds);
            }
        }
    }

    @Override
    public DMXView getView(String name) {
        return registeredViews.get(name);
    }

    @Override
    public Set<String> getViewDataIds(String viewId) {
        // Returns null for an unregistered view.
        return viewDataContents.get(viewId);
    }

    @Override
    public Set<String> getViewIdsForData(String dataId) {
        // Returns null when no view uses this data ID.
        return dataToViewMapping.get(dataId);
    }

}
