/*
 * Bundle start-up wiring: it fetches the menu, toolbar and adapter services, registers a
 * click-counting controller, builds a menu with a submenu and a toolbar button, then binds actions
 * to the controller and to a printing handler by element ID. The count lives in the controller and
 * travels to the model under COUNT, while CountItem shows it from model events. Items are found
 * later only through the IDs set here, so each ID must be set before its add or register call.
 */
package com.galdatra.demux.example;

import com.galdatra.demux.core.config.DMXConfigurable;
import com.galdatra.demux.core.mva.DMXAbstractController;
import com.galdatra.demux.core.mva.DMXAdapter;
import com.galdatra.demux.core.mva.model.DMXModelEvent;
import com.galdatra.demux.core.mva.model.ModelChangeListener;
import com.galdatra.demux.desktop.gui.DMXMenuService;
import com.galdatra.demux.desktop.gui.DMXToolbarService;
import com.galdatra.demux.desktop.jfx.gui.JFXEventHandler;

import java.util.Dictionary;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Example app bundle: adds a menu, a toolbar, a controller that counts clicks, and an event handler.
 */
public class ExampleActivator implements BundleActivator {

    /** Data ID of the click count. */
    static final String COUNT = "example.count";

    @Override
    public void start(BundleContext context) {
        // Each lookup expects its service to be registered already when this bundle starts.
        DMXMenuService<Menu, MenuItem> menuService = context.getService(context.getServiceReference(DMXMenuService.class));
        DMXToolbarService<ToolBar> toolbarService = context.getService(context.getServiceReference(DMXToolbarService.class));
        DMXAdapter adapter = context.getService(context.getServiceReference(DMXAdapter.class));
        adapter.registerController(new CountController());

        Menu menu = new Menu("Example");
        menu.setId("example.menu");
        // The menu goes into the menu bar first, because the calls below add items by its ID
        // "example.menu".
        menuService.appendToMenuBar(menu);
        menuService.addMenuItemToMenu("example.menu", item("example.countItem", "Count"));
        menuService.addMenuItemToMenu("example.menu", new CountItem());
        // Two items are in the menu at this point, so index 1 falls between the Count item and the
        // clicks item.
        menuService.insertSeparator("example.menu", 1);
        Menu submenu = new Menu("More");
        submenu.setId("example.more");
        // The hello item joins the submenu before the submenu is added; the handler is bound to
        // its ID "example.hello" further down.
        submenu.getItems().add(item("example.hello", "Say hello"));
        menuService.addSubmenuToMenu("example.menu", submenu);
        menuService.addMenuItemToMenu("example.menu", new ConfiguredItem());

        Button button = new Button("Count");
        button.setId("exampleCountButton");
        toolbarService.addToolbar(new ToolBar(button));

        // Binding is by the controller's class name, which matches the instance registered with
        // the adapter above.
        menuService.registerControllerForAction("example.countItem", CountController.class.getName());
        toolbarService.registerControllerForAction("exampleCountButton", CountController.class.getName());
        // One anonymous instance handles ACTION events for both the hello menu item and the count
        // button, so that button triggers both the controller and this print.
        JFXEventHandler<ActionEvent> hello = new JFXEventHandler<ActionEvent>(ActionEvent.ACTION) {
            @Override
            public void handle(ActionEvent event) {
                System.out.println("Hello from the example bundle");
            }
        };
        menuService.registerEventHandlerForMenuItem("example.hello", hello);
        toolbarService.registerEventHandlerForId("exampleCountButton", hello);
    }

    /**
     * Nothing that start registered is undone here.
     */
    @Override
    public void stop(BundleContext context) {
    }

    /**
     * Create menu item.
     *
     * @param id item ID
     * @param text item text
     * @return menu item
     */
    private static MenuItem item(String id, String text) {
        MenuItem item = new MenuItem(text);
        item.setId(id);
        return item;
    }

    /**
     * Controller that counts clicks.
     */
    public static class CountController extends DMXAbstractController {

        /** Click count. */
        private int count;

        @Override
        public void updateFromModel(Map<String, Object> data) {
            // If the map has no value under COUNT, the null unboxes and throws
            // NullPointerException.
            count = (Integer) data.get(COUNT);
        }

        @Override
        public void execute(Object... args) {
            // Arguments are ignored; the new value reaches dataMap only through
            // updateDataMapFromFields, e.g. count 2 becomes 3 and is stored as COUNT=3.
            count++;
        }

        @Override
        protected void updateDataMapFromFields() {
            dataMap.put(COUNT, count);
        }
    }

    /**
     * Menu item that shows the click count.
     */
    static class CountItem extends MenuItem implements ModelChangeListener {

        /**
         * Create the item.
         */
        CountItem() {
            super("Clicks: 0");
            setId("example.clicks");
        }

        @Override
        public void modelDataChanged(DMXModelEvent modelEvent) {
            // With COUNT 3 in the event data the text becomes "Clicks: 3"; a missing value shows
            // as "Clicks: null".
            setText("Clicks: " + modelEvent.getData().get(COUNT));
        }
    }

    /**
     * Menu item whose text is configured under key "label" of the menu service's configuration.
     */
    static class ConfiguredItem extends MenuItem implements DMXConfigurable {

        /**
         * Create the item.
         */
        ConfiguredItem() {
            super("Not configured");
            setId("example.configured");
        }

        @Override
        public void configChanged(Dictionary<String, ?> properties) {
            // A null dictionary or a missing label keeps the current text; String.valueOf turns
            // any non-string value into text.
            if (properties != null && properties.get("label") != null) {
                setText(String.valueOf(properties.get("label")));
            }
        }
    }
}
