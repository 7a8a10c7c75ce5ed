/*
 * OSGi bundle activator whose start and stop callbacks do no work when the framework starts or
 * stops the bundle.
 */
package com.galdatra.demux.core;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for DEMUX bundle.
 *
 */
public class DemuxActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) {
    }

    @Override
    public void stop(BundleContext context) {
    }
}
