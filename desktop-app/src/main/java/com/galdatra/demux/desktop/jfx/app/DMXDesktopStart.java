/*
 * Boots the JavaFX desktop program. It builds the main window, starts an embedded Felix OSGi
 * framework, registers the adapter, menu, toolbar, exception handler and preference services in
 * it, and then installs and starts every jar in the bundles directory before showing the window.
 * The menu and toolbar services fill the window's top area, and hiding the window stops the
 * framework. start returns the running framework so that callers can reach its bundle context.
 */
package com.galdatra.demux.desktop.jfx.app;

import com.galdatra.demux.core.DMXConstants;
import com.galdatra.demux.core.exception.DMXExceptionHandlerService;
import com.galdatra.demux.core.mva.DMXAdapter;
import com.galdatra.demux.core.prefs.DMXBasicPreferenceService;
import com.galdatra.demux.desktop.gui.DMXMenuService;
import com.galdatra.demux.desktop.gui.DMXToolbarService;
import com.galdatra.demux.desktop.jfx.app.exception.JFXDefaultExceptionHandler;
import com.galdatra.demux.desktop.jfx.app.exception.JFXExceptionHandlerService;
import com.galdatra.demux.desktop.jfx.app.gui.JFXMenuServiceImpl;
import com.galdatra.demux.desktop.jfx.app.gui.JFXToolbarServiceImpl;
import com.galdatra.demux.desktop.jfx.app.gui.JFXViewManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.service.cm.ManagedService;
import org.osgi.service.prefs.PreferencesService;

/**
 * Start of the JavaFX desktop program. It embeds Felix, registers the desktop services, and
 * installs and starts the bundles found in the bundles directory.
 */
public final class DMXDesktopStart {

    /**
     * No instances.
     */
    private DMXDesktopStart() {
    }

    /**
     * Start the desktop program.
     *
     * @param args command line arguments (not used)
     */
    public static void main(final String[] args) {
        // Platform.startup starts the JavaFX runtime and runs the lambda on the JavaFX thread,
        // which start needs; it throws IllegalStateException if the runtime was already started.
        Platform.startup(() -> {
            try {
                start(new Stage());
            } catch (Exception ex) {
                // Exceptions from start are rethrown unchecked because a Runnable cannot declare
                // checked exceptions.
                throw new RuntimeException(ex);
            }
        });
    }

    /**
     * Build the primary stage, start the framework with the desktop services, and start the bundles
     * of the bundles directory. Must run on the JavaFX thread.
     *
     * @param stage primary stage
     * @return running framework
     * @throws Exception if the framework or a bundle fails to start
     */
    public static Framework start(final Stage stage) throws Exception {
        BorderPane root = new BorderPane();
        // Empty VBox that the menu and toolbar services fill; the tests find the menu bar at index
        // 0 and the toolbar row at index 1.
        root.setTop(new VBox());
        stage.setScene(new Scene(root, 800, 600));
        stage.setTitle("Demux");

        Map<String, Object> config = new HashMap<>();
        // Each run gets a new temporary storage directory, cleaned on first init, so no bundle
        // state carries over from an earlier run.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("demux-felix").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // The system bundle also exports the ConfigAdmin and Preferences API packages, so bundles
        // use the same classes as the services registered here.
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.osgi.service.cm;version=1.6.1,org.osgi.service.prefs;version=1.1.2");
        // Boot delegation makes every bundle load JavaFX and the core and desktop packages from
        // outside the framework, so a bundle and this launcher see the same classes, for example
        // the same DMXAdapter.
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "javafx.*,com.galdatra.demux.core.*,com.galdatra.demux.desktop.*");
        // Boot-delegated classes come from the class loader that loaded the framework.
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        Framework framework = new Felix(config);
        // init comes before the registrations, so the services exist before any bundle starts;
        // start follows once all of them are registered.
        framework.init();
        BundleContext context = framework.getBundleContext();

        DMXAdapter adapter = new DMXAdapter();
        // the menu service goes first: the toolbar row is placed under the menu bar
        JFXMenuServiceImpl menuService = new JFXMenuServiceImpl(stage, adapter, context);
        JFXToolbarServiceImpl toolbarService = new JFXToolbarServiceImpl(stage, adapter, context);
        // The menu and toolbar services become the view manager's model change listeners, so both
        // hear every model update.
        adapter.setViewManager(new JFXViewManager(menuService, toolbarService));

        context.registerService(DMXAdapter.class, adapter, null);
        // Also registered as a ManagedService under a PID, so ConfigurationAdmin delivers the
        // configuration stored under that PID.
        context.registerService(new String[] {DMXMenuService.class.getName(), ManagedService.class.getName()},
                menuService, pid("com.galdatra.demux.jfx.config.menuService"));
        context.registerService(new String[] {DMXToolbarService.class.getName(), ManagedService.class.getName()},
                toolbarService, pid("com.galdatra.demux.jfx.config.toolbarService"));
        context.registerService(DMXExceptionHandlerService.class,
                new JFXExceptionHandlerService(new JFXDefaultExceptionHandler()), null);
        context.registerService(PreferencesService.class, new DMXBasicPreferenceService(), null);
        framework.start();

        // The directory comes from a system property with a default name; listFiles returns null
        // when the path is not a directory, and then no bundles are installed.
        File[] jars = new File(System.getProperty(DMXConstants.PROP_DMX_BUNDLES_DIR, DMXConstants.DEFAULT_BUNDLES_DIR_NAME))
                .listFiles((dir, name) -> name.endsWith(".jar"));
        List<Bundle> bundles = new ArrayList<>();
        if (jars != null) {
            // Sorting by path keeps the install order, and with it the start order, the same on
            // every run.
            Arrays.sort(jars);
            for (File jar : jars) {
                bundles.add(context.installBundle(jar.toURI().toString()));
            }
        }
        // All bundles are installed before any of them starts, so a bundle's imports can resolve
        // against bundles later in the list.
        for (Bundle bundle : bundles) {
            bundle.start();
        }

        // Hiding the main window stops the framework, which stops every installed bundle.
        stage.setOnHidden(event -> {
            try {
                framework.stop();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        stage.show();
        return framework;
    }

    /**
     * Service properties that name a configuration PID.
     *
     * @param pid configuration PID
     * @return service properties
     */
    private static Hashtable<String, Object> pid(final String pid) {
        // Hashtable is used because registerService takes a Dictionary.
        Hashtable<String, Object> props = new Hashtable<>();
        props.put(Constants.SERVICE_PID, pid);
        return props;
    }
}
