/*
 * Builds an HBox below the first child of the top VBox of the stage's BorderPane root and holds
 * JavaFX toolbars in it. Every change runs through Platform.runLater, so changes run in the order
 * they were submitted on the FX thread. Added toolbars that implement resource, model or
 * configuration listener interfaces are recorded, and events and configuration are later passed to
 * them. ConfigurationAdmin is looked up at start and tracked through service events. Each toolbar
 * addition, and each style change, re-applies the stored configuration to every recorded
 * configurable.
 */
package com.galdatra.demux.desktop.jfx.app.gui;

import com.galdatra.demux.core.config.DMXConfigurable;
import com.galdatra.demux.core.mva.DMXAdapter;
import com.galdatra.demux.core.mva.DMXEventRegistrationHandler;
import com.galdatra.demux.core.mva.model.DMXModelEvent;
import com.galdatra.demux.core.mva.model.ModelChangeListener;
import com.galdatra.demux.core.resources.DMXResourceManager;
import com.galdatra.demux.core.resources.ResourceEvent;
import com.galdatra.demux.core.resources.ResourceListener;
import com.galdatra.demux.desktop.gui.DMXToolbarService;
import com.galdatra.demux.desktop.jfx.gui.JFXEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedService;

/**
 * Implementation of {@code DMXToolbarService} for JavaFX.
 * 
 *
 */
public class JFXToolbarServiceImpl implements DMXToolbarService<ToolBar>, ManagedService, ServiceListener {

	/** Insets around {@code HBox} that holds the toolbar. */
	private static final int DEFAULT_TOOLBAR_INSETS = 3;
	/** Default space between elements inside {@code HBox}. */
	private static final int DEFAULT_SPACING = 5;

	/** Top container of the root pane. */
	private final VBox topContainer;
	/** Main container which holds toolbar. */
	private HBox toolbarContainer;
	/** Synchronization helper. */
	private final Object sync = new Object();
	/** Associated adapter. */
	private final DMXAdapter adapter;
	/** Items which implement resource listener interface. */
	private final List<ResourceListener> resourceListeners;
	/** Items which implement model listener interface. */
	private final List<ModelChangeListener> modelListeners;
	/** Associated bundle context. */
	private final BundleContext context;
	/** Configuration admin. */
	private volatile ConfigurationAdmin configAdmin;
    /** Items which implement configuration listener interface. */
    private final List<DMXConfigurable> configs;
	
	/**
	 * Construct new instance of {@code JFXToolbarServiceImpl}.
	 * @param stage primary stage for the application
	 * @param adapter adapter instance
	 * @param ctx context
	 */
	public JFXToolbarServiceImpl(final Stage stage, final DMXAdapter adapter, final BundleContext ctx) {
	    // The root must be a BorderPane whose top is a VBox, or these casts throw
	    // ClassCastException.
	    topContainer =  (VBox) ((BorderPane) stage.getScene().getRoot()).getTop();
	    this.adapter = adapter;
	    context = ctx;
	    resourceListeners = new ArrayList<>();
	    modelListeners = new ArrayList<>();
	    configs = new CopyOnWriteArrayList<>();
	    init();
	}
	
	/**
	 * Initialize toolbar container.
	 */
	private void init() {
	    // toolbarContainer is created inside this FX task. Later tasks see it because runLater
	    // runs tasks in the order they are posted.
	    Platform.runLater(() -> {
            toolbarContainer = new HBox();
            toolbarContainer.setPadding(new Insets(DEFAULT_TOOLBAR_INSETS));
            toolbarContainer.setSpacing(DEFAULT_SPACING);
            // Inserting at index 1 needs the VBox to already hold at least one child when this
            // task runs, such as the menu bar. Otherwise add throws IndexOutOfBoundsException.
            topContainer.getChildren().add(1, toolbarContainer);
        });
		
		// The listener has no filter, so serviceChanged sees every service event and picks out
		// ConfigurationAdmin.
		context.addServiceListener(this);
		// lookup configuration admin
		if(context.getServiceReference(ConfigurationAdmin.class) != null) {
			configAdmin = context.getService(context.getServiceReference(ConfigurationAdmin.class));
		}
	}
	
	
	/**
	 * Apply current configuration to all configurable items.
	 */
	 private void applyConfigs(){
	    	// apply configs
	    	if(configAdmin != null) {
	    		 try {
	    		        // There is no instanceof guard here, unlike the menu service. The
	    		        // configuration under this fixed PID goes to all recorded configurables
	    		        // each time this runs.
	    		        Configuration conf  = configAdmin.getConfiguration("com.galdatra.demux.jfx.config.toolbarService");
	    		        for(DMXConfigurable param : configs) {
	    		            if(conf != null && conf.getProperties() != null) {
	    		                param.configChanged(conf.getProperties());
	    		            }
	    		        }
	    		    } catch (Exception ex) {
	    		        // Failures surface as unchecked exceptions inside the FX task, and the
	    		        // remaining configurables in the loop are skipped.
	    		        throw new RuntimeException(ex);
	    		    }
	    	}
	    }

	/** {@inheritDoc} */
	@Override
	public void addToolbar(ToolBar toolbar) {
		Platform.runLater(() -> {
            // The toolbar is appended after any already present, so the display order follows the
            // order of the calls.
            toolbarContainer.getChildren().add(toolbar);
            if(toolbar instanceof ResourceListener) {
                resourceListeners.add((ResourceListener) toolbar);
            }
            
            if(toolbar instanceof ModelChangeListener) {
                modelListeners.add((ModelChangeListener) toolbar);
            }
            
            if(toolbar instanceof DMXConfigurable) {
                configs.add((DMXConfigurable) toolbar);
            }
            
            // This runs even when the new toolbar is not configurable, so earlier configurables
            // receive the properties again.
            applyConfigs();

        });
	}

	/** {@inheritDoc} */
	@Override
	public void insertToolbarAtIndex(final int index, final ToolBar toolbar) {
		Platform.runLater(() -> {
			synchronized (sync) {
				// The index is not clamped. An index above the child count, or a negative index,
				// makes add throw IndexOutOfBoundsException on the FX thread, and then the toolbar
				// is not registered.
				toolbarContainer.getChildren().add(index, toolbar);
	            if(toolbar instanceof ResourceListener) {
	                resourceListeners.add((ResourceListener) toolbar);
	            }
	            
	            if(toolbar instanceof ModelChangeListener) {
	                modelListeners.add((ModelChangeListener) toolbar);
	            }
	            if(toolbar instanceof DMXConfigurable) {
	            	configs.add((DMXConfigurable) toolbar);
	            }
			}
			applyConfigs();

        });
	}

    @Override
    public void setToolbarStyle(final String style) {
        Platform.runLater(() -> {
            toolbarContainer.setStyle(style);
            // A style change also re-sends the stored configuration to every configurable.
            applyConfigs();
        });
    }

    @Override
    public void registerEventHandlerForId(final String id, final DMXEventRegistrationHandler handler) {
        // The handler type is checked on the caller's thread, so a wrong type fails immediately,
        // before any FX work is queued.
        if(handler instanceof JFXEventHandler) {
            Platform.runLater(() -> {
                JFXEventHandler jhandler = (JFXEventHandler) handler;
                // lookup matches a CSS id selector against the container and its descendants and
                // returns only the first match. Toolbar items are descendants once CSS is applied.
                toolbarContainer.applyCss();
                Node n = toolbarContainer.lookup("#" + id);
                // An id with no matching node is ignored.
                if(n != null) {
                    n.addEventHandler(jhandler.getEventType(), jhandler);
                }
            });
        } else {
            throw new IllegalArgumentException("Invalid event handler type, required com.galdatra.demux.desktop.jfx.gui.JFXEventHandler");
        }
    }

    @Override
    public void registerControllerForAction(final String id, final String controllerId, final Object... params) {
        Platform.runLater(() -> {
            synchronized (sync) {
                // Children that are not ToolBar nodes are skipped, and toolbars are searched in
                // display order.
                for(Node node : toolbarContainer.getChildren()) {
                    if(node instanceof ToolBar) {
                        Node result = JavaFXUtils.findToolbarItemById((ToolBar) node, id);
                        // Only ButtonBase matches receive the controller action, and setOnAction
                        // replaces any earlier action.
                        if(result != null && result instanceof ButtonBase) {
                            ((ButtonBase) result).setOnAction(new JFXActionControllerInvoker(adapter, controllerId, params));
                        }
                        // The search stops at the first toolbar that contains the id, even when
                        // the matching node is not a button. In that case no action is set.
                        if(result != null) {
                            break;
                        }
                    }
                }
            }
        });

    }
    
    /**
     * Get resource manager associated with this toolbar.
     * @return resource manager instance
     */
    public DMXResourceManager getResourceManager(){
        return adapter.getResourceManager();
    }

    @Override
    public void onResourceEvent(final ResourceEvent event) {
        Platform.runLater(() -> {
        	 // The dispatch happens on the FX thread, where the listener lists are modified.
        	 resourceListeners.forEach(listener -> listener.onResourceEvent(event));
       });       
    }
    
    @Override
    public void modelDataChanged(final DMXModelEvent event) {
    	Platform.runLater(() -> {
       	 modelListeners.forEach(listener -> listener.modelDataChanged(event));
      });       
       
    }

	@Override
	public void updated(final Dictionary<String, ?> properties) throws ConfigurationException {
		   // One FX task is queued per configurable. The copy-on-write list lets this run off the
		   // FX thread while additions happen on it.
		   configs.forEach(conf -> {
        	   Platform.runLater(() -> {
				conf.configChanged(properties);
        	   });
           });	
	}

	@Override
	public void serviceChanged(final ServiceEvent se) {
		int eventType = se.getType();

		 // Only events whose object-class names include ConfigurationAdmin are acted on, and
		 // MODIFIED events are ignored.
		 if(context != null && Arrays.asList((String[]) se.getServiceReference().getProperty(Constants.OBJECTCLASS)).contains(ConfigurationAdmin.class.getName())) {
			 if(eventType == ServiceEvent.REGISTERED) {
				configAdmin = (ConfigurationAdmin) context.getService(se.getServiceReference());
			 } else if(eventType == ServiceEvent.UNREGISTERING) {
				 // The reference is cleared before ungetService, so applyConfigs skips
				 // configuration once the service leaves.
				 configAdmin = null;
				 context.ungetService(se.getServiceReference());
			 }
		  }
	
		
	}

}
