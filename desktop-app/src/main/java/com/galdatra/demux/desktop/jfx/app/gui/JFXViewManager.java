/*
 * Applies model updates to JavaFX views. updateViewData moves onto the JavaFX thread, refreshes
 * each registered view that declares any changed data ID, and then notifies the model change
 * listeners given at construction. View lookup and the data-ID index come from
 * AbstractViewManager, and every other manager operation throws UnsupportedOperationException.
 */
package com.galdatra.demux.desktop.jfx.app.gui;

import com.galdatra.demux.core.config.DMXPreferenceEvent;
import com.galdatra.demux.core.dlg.DMXDialogFactory;
import com.galdatra.demux.core.extension.DMXViewCallback;
import com.galdatra.demux.core.mva.AbstractViewManager;
import com.galdatra.demux.core.mva.DMXEventRegistrationHandler;
import com.galdatra.demux.core.mva.DMXView;
import com.galdatra.demux.core.mva.model.DMXLocalModel;
import com.galdatra.demux.core.mva.model.DMXModelEvent;
import com.galdatra.demux.core.mva.model.ModelChangeListener;
import com.galdatra.demux.core.resources.ResourceEvent;
import com.galdatra.demux.core.task.GUIBlockingScope;

import java.util.Map;
import java.util.Set;

import javafx.application.Platform;

/**
 * View manager for JavaFX desktop apps. Views are updated on the JavaFX thread, and model changes
 * are handed to the desktop's model change listeners, the menu and toolbar services.
 */
public class JFXViewManager extends AbstractViewManager {

	/** Listeners notified of model changes. */
	private final ModelChangeListener[] modelListeners;

	/**
	 * Create new instance of {@code JFXViewManager}.
	 *
	 * @param modelListeners listeners notified of model changes
	 */
	public JFXViewManager(final ModelChangeListener... modelListeners) {
		// The array is kept as passed; DMXDesktopStart passes the menu and toolbar services.
		this.modelListeners = modelListeners;
	}

	/** {@inheritDoc} */
	@Override
	public void updateView(final String viewId, final Map<String, Object> data) {
		DMXView view = getView(viewId);
		// An unknown view ID is ignored.
		if (view != null) {
			// The shared DMXLocalModel is reset to this data just before the view reads it, so
			// updates must not run on two threads at once; updateViewData calls this only on the
			// JavaFX thread.
			view.updateFromModel(DMXLocalModel.instance().set(data));
			// Rendering comes after the update so the view draws the new values.
			view.render();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void updateViewData(final Map<String, Object> data) {
		// runLater returns at once and the map is read later on the JavaFX thread, so the caller
		// must not change it after this call.
		Platform.runLater(() -> {
			for (String dataId : data.keySet()) {
				Set<String> viewIds = getViewIdsForData(dataId);
				// null means that no view declares this ID.
				if (viewIds != null) {
					// Each view gets the whole change map, and a view that declares two changed
					// IDs is updated and rendered once for each: a change to name and age updates
					// a view showing both twice.
					viewIds.forEach(viewId -> updateView(viewId, data));
				}
			}
			// One event covers the whole change, and it is sent only after all views are updated.
			DMXModelEvent event = new DMXModelEvent(data);
			for (ModelChangeListener listener : modelListeners) {
				listener.modelDataChanged(event);
			}
		});
	}

	@Override
	protected void processDeferredViews(final String parentId, final Set<String> deferred) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void removeFromParent(final String viewId) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void selectView(final String id, final Map<String, Object> o) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public DMXView registerView(final Class clazz) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void handleResourceEvent(final ResourceEvent event) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void blockGui(final boolean state, final GUIBlockingScope scope, final String... ids) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public DMXDialogFactory getDialogFactory() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void preferenceChanged(final DMXPreferenceEvent event) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setViewExtensionCallback(final String viewId, final DMXViewCallback callback) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void registerEventHandler(final DMXEventRegistrationHandler handler) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
