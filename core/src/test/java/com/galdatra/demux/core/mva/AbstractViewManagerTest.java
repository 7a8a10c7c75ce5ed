/*
 * Checks how AbstractViewManager indexes views by their data IDs and holds back a child whose
 * parent is not yet registered. A stub view records the children it is given, and a minimal
 * manager runs deferred processing right after each registration and attaches each deferred view
 * to its parent. All other abstract methods are empty stubs.
 */
package com.galdatra.demux.core.mva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galdatra.demux.core.config.DMXPreferenceEvent;
import com.galdatra.demux.core.dlg.DMXDialogFactory;
import com.galdatra.demux.core.extension.DMXViewCallback;
import com.galdatra.demux.core.mva.model.DMXLocalModel;
import com.galdatra.demux.core.resources.ResourceEvent;
import com.galdatra.demux.core.task.GUIBlockingScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * View registration of {@link AbstractViewManager}: data mapping and deferred children.
 */
public class AbstractViewManagerTest {

    /** View with fixed IDs that records its children. */
    static class View implements DMXView {
        /**
         * Fixed values returned by the view methods below; children collects whatever the manager
         * attaches.
         */
        final String id;
        final String parent;
        final Set<String> dataIds;
        final List<DMXView> children = new ArrayList<>();

        View(String id, String parent, String... dataIds) {
            this.id = id;
            this.parent = parent;
            // Set.of throws IllegalArgumentException on repeated or null data IDs, so each test
            // view must list distinct IDs.
            this.dataIds = Set.of(dataIds);
        }

        public void render() { }
        public String getViewId() { return id; }
        public String getParentViewId() { return parent; }
        public Object viewPlacementConstraint() { return null; }
        public void addChildView(DMXView view) { children.add(view); }
        public Set<String> getViewDataIds() { return dataIds; }
        public void updateFromModel(DMXLocalModel data) { }
        public Object getViewUI() { return null; }
        public void constructUI() { }
        public void setViewActive(String childId, boolean state) { }
        public void removeChildView(String childId) { }
    }

    /** Manager that attaches deferred children as soon as their parent is registered. */
    static class Manager extends AbstractViewManager {
        @Override
        public void registerView(DMXView view) {
            super.registerView(view);
            // This runs after super.registerView, so the view just registered can already be found
            // by getView when its deferred children are attached.
            afterInitialViewRegistration(view);
        }

        protected void processDeferredViews(String parentId, Set<String> deferred) {
            // Both parent and child are looked up by ID, so every deferred ID must already be
            // registered; an unknown parent ID would throw NullPointerException here.
            deferred.forEach(id -> getView(parentId).addChildView(getView(id)));
        }

        protected void removeFromParent(String viewId) { }
        public void selectView(String id, Map<String, Object> o) { }
        public void updateView(String viewId, Map<String, Object> data) { }
        public void updateViewData(Map<String, Object> data) { }
        public DMXView registerView(Class clazz) { return null; }
        public void handleResourceEvent(ResourceEvent event) { }
        public void blockGui(boolean state, GUIBlockingScope scope, String... ids) { }
        public DMXDialogFactory getDialogFactory() { return null; }
        public void preferenceChanged(DMXPreferenceEvent event) { }
        public void setViewExtensionCallback(String viewId, DMXViewCallback callback) { }
        public void registerEventHandler(DMXEventRegistrationHandler handler) { }
    }

    @Test
    public void dataIdsMapToViewsAndDeferredChildrenAttachOnceTheirParentIsRegistered() {
        Manager manager = new Manager();
        View child = new View("child", "parent", "name", "age");
        // other shares the data ID name with child, so name must map to both views.
        View other = new View("other", "", "name");
        // child names a parent that is not registered yet, so the manager has to hold it back.
        manager.registerView(child);
        manager.registerView(other);
        View parent = new View("parent", "");

        // Data IDs map to the set of view IDs that declare them: name to child and other, age only
        // to child.
        assertEquals(Set.of("child", "other"), manager.getViewIdsForData("name"));
        assertEquals(Set.of("child"), manager.getViewIdsForData("age"));
        assertEquals(Set.of("name", "age"), manager.getViewDataIds("child"));
        // A data ID that no view declares gives null, not an empty set, which is why
        // JFXViewManager checks the result for null.
        assertNull(manager.getViewIdsForData("unused"));

        // Registering parent attaches the held-back child exactly once.
        manager.registerView(parent);
        assertEquals(List.of(child), parent.children);
        // Registering a new view under the same ID leaves the first parent with its single child.
        manager.registerView(new View("parent", ""));
        assertEquals(1, parent.children.size());
        // getView returns the registered instance itself.
        assertSame(child, manager.getView("child"));
    }
}
