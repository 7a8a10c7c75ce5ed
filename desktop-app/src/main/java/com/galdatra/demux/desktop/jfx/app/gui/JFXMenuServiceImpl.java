/*
 * Attaches one menu bar to the top VBox of the stage's BorderPane root, then places menus, menu
 * items, submenus and separators into it. Every UI change is queued with Platform.runLater, so
 * changes run on the JavaFX thread in the order they were submitted. The same tasks record added
 * elements that also implement the resource, model or configuration listener interfaces. Resource
 * and model events are passed to those recorded listeners on the FX thread. Configuration comes
 * from a ConfigurationAdmin that is found at construction or tracked through service events, and
 * is pushed to configurables when they are added and when updated is called.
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
import com.galdatra.demux.desktop.gui.DMXMenuService;
import com.galdatra.demux.desktop.jfx.gui.JFXEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.BorderPane;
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
 * Implementation of {@code DMXMenuService} for JFX desktop apps.
 * 
 *
 */
public class JFXMenuServiceImpl implements DMXMenuService<Menu, MenuItem>, ManagedService, ServiceListener {
	
	/** Root application pane. */
    private final BorderPane root;
    /** Menu bar associated with application. */
    private final MenuBar menuBar;
    /** Associated adapter. */
    private final DMXAdapter adapter;
    /** Items which implement resource listener interface. */
    private final List<ResourceListener> resourceListeners;
    /** Items which implement model listener interface. */
    private final List<ModelChangeListener> modelListeners;
    /** Items which implement configuration listener interface. */
    private final List<DMXConfigurable> configs;
    /** Bundle context of current bundle. */
    private final BundleContext context;
    /** Configuration admin. */
    private volatile ConfigurationAdmin configAdmin;
    
    /**
     * Create new instance of {@code JFXMenuServiceImpl}.
     * @param stage primary stage for the app
     * @param adapter adapter instance
     * @param ctx bundle context instance
     */
    public JFXMenuServiceImpl(final Stage stage, final DMXAdapter adapter, final BundleContext ctx) {
        // Fields are assigned before init because init reads context and menuBar. The scene root
        // must be a BorderPane, otherwise this cast throws ClassCastException.
        this.adapter = adapter;
        this.context = ctx;
        root = (BorderPane) stage.getScene().getRoot();
        menuBar = new MenuBar();
        resourceListeners = new ArrayList<>();
        modelListeners = new ArrayList<>();
        // configs is a copy-on-write list because updated iterates it on the caller's thread while
        // additions happen inside FX tasks. The other two lists are only read and written inside
        // runLater tasks.
        configs = new CopyOnWriteArrayList<>();
        init();
    }
    
    /**
     * Initialize menu service.
     */
    private void init() {
        // The top node must be a VBox, or this task fails with ClassCastException on the FX
        // thread. The toolbar service later inserts its container at index 1 of the same VBox, so
        // that needs this menu bar to be present first.
        Platform.runLater(() -> {
            ((VBox) root.getTop()).getChildren().add(menuBar);
        });
        
        // lookup configuration admin
        if(context.getServiceReference(ConfigurationAdmin.class) != null) {
        	// Only the ConfigurationAdmin present at construction is taken here. Later
        	// registrations and unregistrations are handled in serviceChanged.
        	configAdmin = context.getService(context.getServiceReference(ConfigurationAdmin.class));
        }
        // The listener is registered without a filter, so it receives every service event in the
        // framework. serviceChanged does the filtering.
        context.addServiceListener(this);
    }

    /**
     * If submitted object is configurable, apply current configuration to all configurable items.
     * @param object object to check
     */
    private void applyConfigs(final Object object){
    	// Menu items that are not configurable skip configuration entirely, even though configs
    	// may already hold other items.
    	if(!(object instanceof DMXConfigurable)) {
    		return;
    	}

    	// apply configs
    	if(configAdmin != null) {
    		 try {
    		        // The configuration under this fixed PID is re-read and sent to every
    		        // registered configurable, not only the new one. For example, when a third
    		        // configurable menu is added, all three receive configChanged again.
    		        Configuration conf  = configAdmin.getConfiguration("com.galdatra.demux.jfx.config.menuService");
    		        for(DMXConfigurable param : configs) {
    		            if(conf != null && conf.getProperties() != null) {
    		                param.configChanged(conf.getProperties());
    		            }
    		        }
    		    } catch (Exception ex) {
    		        // Any failure is rethrown unchecked inside the FX task, which stops the loop
    		        // for the remaining configurables.
    		        throw new RuntimeException(ex);
    		    }
    	}

	    
    }
    
    /**
     * Check which listener interfaces are implemented by submitted object.
     * <p>Object may implement multiple listener interfaces.</p>
     * @param object object to check interface support
     */
    private void checkSupportedInterfaces(final Object object) {
    	// One object can implement several interfaces, so it can be added to all three lists. Each
    	// check is independent of the others.
    	if(object instanceof ResourceListener) {
            resourceListeners.add((ResourceListener) object);
        }
        
        if(object instanceof ModelChangeListener) {
            modelListeners.add((ModelChangeListener) object);
        }
	
        if(object instanceof DMXConfigurable) {
        	configs.add((DMXConfigurable)object);
        }
        
    }
    

    /** {@inheritDoc} */
    @Override
    public void appendToMenuBar(final Menu menu) {
        Platform.runLater(() -> {
            menuBar.getMenus().add(menu);
            checkSupportedInterfaces(menu);
            applyConfigs(menu);
        });
    }

    /** {@inheritDoc} */
    @Override
    public void addAfterMenu(final String menuId, final Menu menu) {
        Platform.runLater(() -> {
            // A null menuId means there is no anchor menu, so the menu is appended at the end.
            if(menuId == null) {
                menuBar.getMenus().add(menu);
                checkSupportedInterfaces(menu);
                applyConfigs(menu);
                return;
            }
            // Example: with menus [file, edit, view] and menuId "edit", the match is found at i=1
            // and the new menu goes to index 2, just before view.
            for(int i = 0; i < menuBar.getMenus().size(); i++) {
                Menu curMenu = menuBar.getMenus().get(i);
                if(curMenu.getId() != null && menuId.equals(curMenu.getId())) {
                    menuBar.getMenus().add(i+1, menu);
                    checkSupportedInterfaces(menu);
                    applyConfigs(menu);
                    return;
                }
            }
            // If no menu has that id, the new menu is appended at the end.
            menuBar.getMenus().add(menu);
            checkSupportedInterfaces(menu);
            applyConfigs(menu);
        });
    }

    /** {@inheritDoc} */
    @Override
    public void insertAtIndex(final int index, final Menu menu) {
        Platform.runLater(() -> {
            // Example: with 3 menus, index 1 inserts at position 1, while index 5 appends at
            // position 3.
            if(menuBar.getMenus().size() > index) {
                menuBar.getMenus().add(index, menu);
            } else {
                menuBar.getMenus().add(menu);
            }
            checkSupportedInterfaces(menu);
            applyConfigs(menu);
        });
    }

    /** {@inheritDoc} */
    @Override
    public void addMenuItemToMenu(final String menuId, final MenuItem menuItem) {
        Platform.runLater(() -> {
            // Only top-level menus of the bar are searched, and the first match wins. If nothing
            // matches, the item is attached nowhere but is still registered as a listener and
            // configured.
            for (Menu menu : menuBar.getMenus()) {
                if(menu.getId() != null && menu.getId().equals(menuId)) {
                    menu.getItems().add(menuItem);
                    break;
                }
            }
            checkSupportedInterfaces(menuItem);
            applyConfigs(menuItem);

        });
    }

    /** {@inheritDoc} */
    @Override
    public void insertMenuItem(final String menuId, final int index, final MenuItem menuItem) {
        Platform.runLater(() -> {
            for (Menu menu : menuBar.getMenus()) {
                if(menu.getId() == null || !menu.getId().equals(menuId)) {
                    continue;
                }
                // An index at or past the item count appends the item instead of failing.
                if(menu.getItems().size() > index) {
                    menu.getItems().add(index, menuItem);
                } else {
                    menu.getItems().add(menuItem);
                }
                break;
            }
            checkSupportedInterfaces(menuItem);
            applyConfigs(menuItem);

        });
    }

    /**
     * As with menu items, only top-level menus are searched. A submenu whose target is missing
     * still gets registered as a listener.
     */
    @Override
    public void addSubmenuToMenu(final String menuId, Menu subMenu) {
        Platform.runLater(() -> {
            for (Menu menu : menuBar.getMenus()) {
                if(menu.getId() != null && menu.getId().equals(menuId)) {
                    menu.getItems().add(subMenu);
                    break;
                }
            }
            checkSupportedInterfaces(subMenu);
            applyConfigs(subMenu);

        });
    }

    @Override
    public void insertSeparator(final String menuId, final int index) {
         Platform.runLater(() -> {
            for (Menu menu : menuBar.getMenus()) {
                if(menu.getId() == null || !menu.getId().equals(menuId)) {
                    continue;
                }
                // Unlike insertMenuItem, an index at or past the item count adds no separator at
                // all.
                if(menu.getItems().size() > index) {
                    menu.getItems().add(index, new SeparatorMenuItem());
                } 
                break;
            }
        });
    }

    @Override
    public void registerControllerForAction(final String menuItemId, final String controllerId, final Object... params) {
            Platform.runLater(() -> {
                // If the lookup returns null, nothing happens. setOnAction replaces any earlier
                // action handler, and the params array is captured and passed to the controller on
                // every action.
                MenuItem menuItem = JavaFXUtils.findMenuItemById(menuBar, menuItemId);
                if(menuItem != null) {
                    menuItem.setOnAction(new JFXActionControllerInvoker(adapter, controllerId, params));
                }
        });
    }

    @Override
    public void registerEventHandlerForMenuItem(final String menuItemId, final DMXEventRegistrationHandler handler) {
        // The type check runs on the calling thread, so the IllegalArgumentException reaches the
        // caller immediately, while attaching is deferred. addEventHandler adds to existing
        // handlers rather than replacing them.
        if(handler instanceof JFXEventHandler) {
            Platform.runLater(() -> {
                JFXEventHandler jhandler = (JFXEventHandler) handler;
                MenuItem menuItem = JavaFXUtils.findMenuItemById(menuBar, menuItemId);
                if(menuItem != null) {
                    menuItem.addEventHandler(jhandler.getEventType(), jhandler);
                }
            });
        } else {
            throw new IllegalArgumentException("Invalid event handler type, required com.galdatra.demux.desktop.jfx.gui.JFXEventHandler");
        }
    }
    
    

	@Override
	public void onResourceEvent(final ResourceEvent event) {
		 Platform.runLater(() -> {
			 // The dispatch happens on the FX thread because the listener list is only modified
			 // inside FX tasks.
			 resourceListeners.forEach(listener -> listener.onResourceEvent(event));
		 });
		
	}
	
	/**
	 * Return resource manager instance.
	 * @return resource manager instance.
	 */
	public DMXResourceManager getResourceManager(){
		return adapter.getResourceManager();
	}

	@Override
	public void modelDataChanged(final DMXModelEvent modelEvent) {
		Platform.runLater(() -> {
			modelListeners.forEach(listener -> listener.modelDataChanged(modelEvent));
		 });
		
	}
	
	@Override
	public void serviceChanged(final ServiceEvent se) {
		int eventType = se.getType();
		 // OBJECTCLASS holds the service's interface names as a String array. Only events for
		 // ConfigurationAdmin change state here, and MODIFIED events are ignored.
		 if(context != null && Arrays.asList((String[]) se.getServiceReference().getProperty(Constants.OBJECTCLASS)).contains(ConfigurationAdmin.class.getName())) {
			 if(eventType == ServiceEvent.REGISTERED) {
				configAdmin = (ConfigurationAdmin) context.getService(se.getServiceReference());
			 } else if(eventType == ServiceEvent.UNREGISTERING) {
				 // The field is cleared before ungetService, so later applyConfigs calls skip
				 // configuration instead of using a departing service.
				 configAdmin = null;
				 context.ungetService(se.getServiceReference());
			 }
		  }
		
	}

	@Override
	public void updated(final Dictionary<String, ?> properties) throws ConfigurationException {
		   // One FX task is queued per configurable. properties is passed through unchanged,
		   // including null when no configuration exists.
		   for(DMXConfigurable conf : configs) {
        	   Platform.runLater(() -> {
				conf.configChanged(properties);
        	   });
           }		
	}

}
