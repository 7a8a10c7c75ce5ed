/*
 * Starts the real desktop program once for all tests and checks menu placement, actions wired to
 * controllers and handlers, toolbar layout, configuration delivery and the registered services.
 * JavaFX work goes through fx, which runs a call on the JavaFX thread and waits up to ten seconds
 * for its result, and waitFor polls a condition there for effects that arrive later. All tests
 * share one window and one set of services, so whatever one test adds stays visible to the others.
 */
package com.galdatra.demux.desktop.jfx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galdatra.demux.core.config.DMXConfigurable;
import com.galdatra.demux.core.exception.DMXExceptionHandlerService;
import com.galdatra.demux.core.mva.DMXAbstractController;
import com.galdatra.demux.core.mva.DMXAdapter;
import com.galdatra.demux.core.mva.model.DMXModelEvent;
import com.galdatra.demux.core.mva.model.ModelChangeListener;
import com.galdatra.demux.core.prefs.DMXBasicPreferenceService;
import com.galdatra.demux.core.resources.ResourceEvent;
import com.galdatra.demux.core.resources.ResourceListener;
import com.galdatra.demux.desktop.gui.DMXMenuService;
import com.galdatra.demux.desktop.gui.DMXToolbarService;
import com.galdatra.demux.desktop.jfx.app.exception.JFXDefaultExceptionHandler;
import com.galdatra.demux.desktop.jfx.gui.JFXEventHandler;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.namespace.PackageNamespace;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.prefs.PreferencesService;

/**
 * What the desktop program does, run from its start with the example bundle and ConfigAdmin installed.
 */
public class DMXDesktopStartTest {

    /**
     * Shared by all tests and set once in startDesktop.
     */
    private static BundleContext context;
    private static VBox top;
    private static DMXMenuService<Menu, MenuItem> menus;
    private static DMXToolbarService<ToolBar> toolbars;

    @BeforeClass
    public static void startDesktop() throws Exception {
        // Starts the JavaFX runtime with no work so the test can call start itself and keep the
        // returned framework, which main does not return.
        Platform.startup(() -> { });
        // A Stage must be created on the JavaFX thread.
        Stage stage = fx(Stage::new);
        // start also runs on the JavaFX thread, as it requires.
        context = fx(() -> DMXDesktopStart.start(stage)).getBundleContext();
        // The top VBox is where the menu bar and the toolbar row are placed.
        top = (VBox) ((BorderPane) stage.getScene().getRoot()).getTop();
        // The services are fetched from the framework's own context, so these are the instances
        // that start registered.
        menus = context.getService(context.getServiceReference(DMXMenuService.class));
        toolbars = context.getService(context.getServiceReference(DMXToolbarService.class));
    }

    /**
     * Runs the call on the JavaFX thread and blocks for its result; a failure in the call comes
     * back as an ExecutionException from get, and no result within 10 seconds gives a
     * TimeoutException. Calling this from the JavaFX thread would block until the timeout.
     */
    private static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 100 checks, 100 ms apart, about ten seconds in total.
        for (int i = 0; i < 100 && !fx(condition::getAsBoolean); i++) {
            Thread.sleep(100);
        }
        // One last check asserts the condition, so a condition that never holds fails the test.
        assertTrue(fx(condition::getAsBoolean));
    }

    /**
     * Sets the ID and returns the same item so it can be built inline.
     */
    private static <T extends MenuItem> T item(T item, String id) {
        item.setId(id);
        return item;
    }

    private static List<String> ids(List<? extends MenuItem> items) {
        // Separators show as "-" so their positions can be compared.
        return items.stream().map(i -> i instanceof SeparatorMenuItem ? "-" : i.getId()).collect(Collectors.toList());
    }

    private static MenuBar menuBar() {
        // The menu bar is the first child of the top VBox.
        return (MenuBar) top.getChildren().get(0);
    }

    @Test
    public void menusArePlacedAsAsked() throws Exception {
        menus.appendToMenuBar(item(new Menu("A"), "a"));
        menus.addAfterMenu("a", item(new Menu("B"), "b"));
        // The anchor none does not exist, so C is appended.
        menus.addAfterMenu("none", item(new Menu("C"), "c"));
        // A null anchor appends D as well.
        menus.addAfterMenu(null, item(new Menu("D"), "d"));
        // Index 0 puts E in front of the example bundle's menu.
        menus.insertAtIndex(0, item(new Menu("E"), "e"));
        // Index 99 is past the end, so F is appended.
        menus.insertAtIndex(99, item(new Menu("F"), "f"));
        menus.addMenuItemToMenu("a", item(new MenuItem("1"), "a1"));
        // Index 0 puts a0 in front of a1, and index 99 below appends a9.
        menus.insertMenuItem("a", 0, item(new MenuItem("0"), "a0"));
        menus.insertMenuItem("a", 99, item(new MenuItem("9"), "a9"));
        // The submenu is appended after a9.
        menus.addSubmenuToMenu("a", item(new Menu("S"), "sub"));
        // The separator at index 1 sits between a0 and a1.
        menus.insertSeparator("a", 1);
        // A separator at an index past the end is not added, unlike the item at 99 above, so only
        // one "-" is expected.
        menus.insertSeparator("a", 99);
        assertEquals(List.of("e", "example.menu", "a", "b", "c", "d", "f"), fx(() -> ids(menuBar().getMenus())));
        // Index 2 is menu a, after e and the example menu.
        Menu a = fx(() -> menuBar().getMenus().get(2));
        assertEquals(List.of("a0", "-", "a1", "a9", "sub"), fx(() -> ids(a.getItems())));
    }

    @Test
    public void menuActionsInvokeControllersAndHandlers() throws Exception {
        // Item 0 of the example menu is fired and item 2 shows the click count; both positions
        // come from the example bundle.
        MenuItem count = fx(() -> menuBar().getMenus().stream().filter(m -> "example.menu".equals(m.getId()))
                .findFirst().get().getItems().get(0));
        MenuItem clicks = fx(() -> count.getParentMenu().getItems().get(2));
        fx(() -> { count.fire(); return null; });
        // The label changes after the action, not during fire, so it is polled.
        waitFor(() -> "Clicks: 1".equals(clicks.getText()));

        List<ActionEvent> handled = new ArrayList<>();
        menus.appendToMenuBar(item(new Menu("H"), "h"));
        menus.addMenuItemToMenu("h", item(new MenuItem("Go"), "go"));
        menus.registerEventHandlerForMenuItem("go", new JFXEventHandler<ActionEvent>(ActionEvent.ACTION) {
            @Override
            public void handle(ActionEvent event) {
                handled.add(event);
            }
        });
        // The last menu is h, appended just above, and its first item is go.
        fx(() -> { menuBar().getMenus().get(menuBar().getMenus().size() - 1).getItems().get(0).fire(); return null; });
        // The handler ran during fire, so no wait is needed.
        assertEquals(1, handled.size());
        // Registering a handler given as a lambda that supplies null is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> menus.registerEventHandlerForMenuItem("go", () -> null));
    }

    @Test
    public void toolbarsGoUnderTheMenuBarAndBindItems() throws Exception {
        // This is the adapter that the toolbar service invokes when an action fires.
        DMXAdapter adapter = context.getService(context.getServiceReference(DMXAdapter.class));
        List<Object> executed = new ArrayList<>();
        DMXAbstractController controller = new DMXAbstractController() {
            @Override
            public void updateFromModel(Map<String, Object> data) {
            }

            @Override
            public void execute(Object... args) {
                executed.add(args[0]);
            }

            @Override
            protected void updateDataMapFromFields() {
            }
        };
        adapter.registerController(controller);
        Button run = new Button("Run");
        run.setId("run");
        ToolBar second = new ToolBar(run);
        ToolBar first = new ToolBar();
        // second is added first, then first is inserted at index 0 in front of it.
        toolbars.addToolbar(second);
        toolbars.insertToolbarAtIndex(0, first);
        toolbars.setToolbarStyle("-fx-background-color: gray;");
        // A click on the node with ID run must invoke the controller by its mapping with "arg" as
        // the argument.
        toolbars.registerControllerForAction("run", controller.getMapping(), "arg");
        List<ActionEvent> handled = new ArrayList<>();
        toolbars.registerEventHandlerForId("run", new JFXEventHandler<ActionEvent>(ActionEvent.ACTION) {
            @Override
            public void handle(ActionEvent event) {
                handled.add(event);
            }
        });
        // The toolbar row is the second child of top, under the menu bar.
        HBox row = fx(() -> (HBox) top.getChildren().get(1));
        // first must be at index 0 and second at the end of the row.
        assertSame(first, fx(() -> row.getChildren().get(0)));
        assertSame(second, fx(() -> row.getChildren().get(row.getChildren().size() - 1)));
        // The style is set on the row, not on each toolbar.
        assertEquals("-fx-background-color: gray;", fx(row::getStyle));
        // One click must reach both the controller binding and the event handler.
        fx(() -> { run.fire(); return null; });
        assertEquals(List.of("arg"), executed);
        // Both results are checked right after fire, without waiting.
        assertEquals(1, handled.size());
    }

    /** Menu item that records what the menu service passes to it. */
    static class Listening extends MenuItem implements ResourceListener, ModelChangeListener, DMXConfigurable {
        /**
         * Records configuration labels, resource events and model events in the order they arrive.
         */
        final List<Object> events = new ArrayList<>();

        @Override
        public void onResourceEvent(ResourceEvent event) {
            events.add(event);
        }

        @Override
        public void modelDataChanged(DMXModelEvent modelEvent) {
            events.add(modelEvent);
        }

        @Override
        public void configChanged(Dictionary<String, ?> properties) {
            // Only the label value is recorded.
            events.add(properties.get("label"));
        }
    }

    /** Toolbar that records the configuration the toolbar service passes to it. */
    static class ConfiguredToolbar extends ToolBar implements DMXConfigurable {
        /**
         * Records the label of each configuration the toolbar gets.
         */
        final List<Object> labels = new ArrayList<>();

        @Override
        public void configChanged(Dictionary<String, ?> properties) {
            labels.add(properties.get("label"));
        }
    }

    @Test
    public void itemsGetEventsAndConfigurationFromConfigAdmin() throws Exception {
        // ConfigAdmin starts after the services, so they reach it only through serviceChanged
        ConfigurationAdmin admin = context.getService(context.getServiceReference(ConfigurationAdmin.class));
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("label", "Configured");
        // Each PID reaches the ManagedService that DMXDesktopStart registered under it.
        admin.getConfiguration("com.galdatra.demux.jfx.config.menuService", null).update(props);
        admin.getConfiguration("com.galdatra.demux.jfx.config.toolbarService", null).update(props);
        // Item 4 of the example menu is the one that takes its text from the label property.
        MenuItem example = fx(() -> menuBar().getMenus().stream().filter(m -> "example.menu".equals(m.getId()))
                .findFirst().get().getItems().get(4));
        // ConfigAdmin delivers configuration later, not during update, so the label is polled.
        waitFor(() -> "Configured".equals(example.getText()));

        Listening listening = new Listening();
        // These items are added after the configuration arrived, yet the first recorded value
        // shows that each gets the current configuration when added.
        menus.addMenuItemToMenu("example.menu", listening);
        ConfiguredToolbar toolbar = new ConfiguredToolbar();
        toolbars.addToolbar(toolbar);
        ResourceEvent resourceEvent = new ResourceEvent(this);
        DMXModelEvent modelEvent = new DMXModelEvent(Map.of("x", 1));
        // The menu service hands resource and model events on to its items that listen for them.
        menus.onResourceEvent(resourceEvent);
        menus.modelDataChanged(modelEvent);
        // The expected order is the configuration on add, then the resource event, then the model
        // event.
        assertEquals(List.of("Configured", resourceEvent, modelEvent), fx(() -> new ArrayList<>(listening.events)));
        // The toolbar is a DMXConfigurable and receives the configuration, but implements no
        // listener, so it gets no events.
        assertEquals(List.of("Configured"), fx(() -> new ArrayList<>(toolbar.labels)));

        props.put("label", "Updated");
        // A later update must also reach a toolbar added earlier.
        admin.getConfiguration("com.galdatra.demux.jfx.config.toolbarService", null).update(props);
        waitFor(() -> toolbar.labels.contains("Updated"));
    }

    @Test
    public void menuAndToolbarServicesTakeNoOtherServices() {
        // A service unrelated to menus and toolbars, registered only to see whether anything
        // fetches it.
        ServiceRegistration<Runnable> other = context.registerService(Runnable.class, () -> { }, null);
        // getUsingBundles gives null when no bundle holds the service, so neither the menu nor the
        // toolbar service took it.
        assertNull(other.getReference().getUsingBundles());
        other.unregister();
    }

    @Test
    public void exceptionHandlerServiceGivesTheJavaFxHandlerAndPreferencesAreServed() {
        DMXExceptionHandlerService service = context.getService(context.getServiceReference(DMXExceptionHandlerService.class));
        // The registered service hands out the default JavaFX exception handler.
        assertTrue(service.getExceptionHandler() instanceof JFXDefaultExceptionHandler);
        // The preferences service registered at start is DMXBasicPreferenceService.
        assertTrue(context.getService(context.getServiceReference(PreferencesService.class)) instanceof DMXBasicPreferenceService);
        // app bundles reach the service only through the package that the system bundle exports
        assertTrue(context.getBundle(0).adapt(BundleWiring.class).getCapabilities(PackageNamespace.PACKAGE_NAMESPACE).stream()
                .anyMatch(c -> PreferencesService.class.getPackageName().equals(c.getAttributes().get(PackageNamespace.PACKAGE_NAMESPACE))));
    }
}
