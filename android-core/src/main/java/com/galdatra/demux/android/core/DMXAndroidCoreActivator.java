/*
 * Starts the core Android bundle by registering an Android application object, opening a tracker
 * that passes each main activity service to ActivityServiceCustomizer, and registering an
 * exception handler service. Stopping closes the tracker, while the application and exception
 * service registrations are left for the framework to withdraw when the bundle stops.
 */
package com.galdatra.demux.android.core;

import com.galdatra.demux.android.core.app.DMXAndroidApplication;
import com.galdatra.demux.android.core.app.DMXMainActivityService;
import com.galdatra.demux.android.core.exception.AndroidExceptionHandlerService;
import com.galdatra.demux.android.core.exception.DMXAndroidExceptionHandler;
import com.galdatra.demux.core.app.DMXApplication;
import com.galdatra.demux.core.exception.DMXExceptionHandlerService;
import com.galdatra.demux.core.log.DMXLogger;
import com.galdatra.demux.core.log.DMXLoggerFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Bundle activator for core Android bundle. Performs initialization of core application
 * elements.
 */
public class DMXAndroidCoreActivator implements BundleActivator {

    private static final DMXLogger LOGGER = DMXLoggerFactory.getLogger("DMXAndroidCoreActivator");

    private ServiceTracker activityServiceTracker;

    @Override
    public void start(BundleContext bc) throws Exception {
        DMXApplication application = new DMXAndroidApplication();
        bc.registerService(DMXApplication.class, application, null);

        // Opening the tracker calls addingService at once for each main activity service already
        // registered, and later for each one that appears.
        activityServiceTracker = new ServiceTracker(bc, DMXMainActivityService.class, new ActivityServiceCustomizer(bc));
        activityServiceTracker.open();

        LOGGER.debug("Started DMXAndroidCoreActivator");

        DMXAndroidExceptionHandler exceptionHandler = new DMXAndroidExceptionHandler();

        AndroidExceptionHandlerService exceptionService = new AndroidExceptionHandlerService(exceptionHandler);
        bc.registerService(DMXExceptionHandlerService.class, exceptionService, null);

    }

    @Override
    public void stop(BundleContext bc) throws Exception {
        // Closing calls removedService for each tracked service, so the customizer unregisters its
        // adapter and view manager and releases the service.
        activityServiceTracker.close();
    }

}
