package com.galdatra.demux.android.main;

import com.galdatra.demux.android.core.app.DMXMainActivityService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for Demux main Android bundle. Main responsibility is to register DMXMainActivityService
 * as OSGi service.
 * <p>
 */
public class AndroidMainActivator implements BundleActivator {

    // main activity service
    private DMXMainActivityService mainActivityService;

    public AndroidMainActivator(final DMXMainActivityService mainActivityService) {
        this.mainActivityService = mainActivityService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(final BundleContext bc) throws Exception {
        // Registered under the interface type with no properties. Stop needs no unregister call,
        // since the OSGi framework unregisters a bundle's services when that bundle stops.
        bc.registerService(DMXMainActivityService.class, mainActivityService, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(final BundleContext bc) throws Exception {
    }

}
