package com.galdatra.demux.android.core;

import com.galdatra.demux.android.core.app.DMXAndroidViewManager;
import com.galdatra.demux.android.core.app.DMXMainActivityService;
import com.galdatra.demux.android.core.resources.DMXAndroidResourceManager;
import com.galdatra.demux.core.mva.DMXAdapter;
import com.galdatra.demux.core.mva.DMXDefaultAdapter;
import com.galdatra.demux.core.mva.DMXViewManager;
import com.galdatra.demux.core.resources.DMXResourceManager;
import com.galdatra.demux.core.resources.ResourceHandlerType;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Tracker callback that, for each main activity service, builds the resource manager, adapter and
 * view manager, then publishes the adapter as a DMXAdapter service. When the main activity service
 * goes away, both registrations are withdrawn and the service is released.
 */
public class ActivityServiceCustomizer implements ServiceTrackerCustomizer<DMXMainActivityService, DMXMainActivityService> {

    private BundleContext context;

    /** adapter and view manager registrations made for each main activity service */
    private final Map<ServiceReference<DMXMainActivityService>, ServiceRegistration<?>[]> registrations = new HashMap<>();

    public ActivityServiceCustomizer(BundleContext context) {
        this.context = context;
    }

    @Override
    public DMXMainActivityService addingService(ServiceReference<DMXMainActivityService> sr) {
        DMXMainActivityService svc = context.getService(sr);
        // let's create resoruce manager first, since adapter needs to know about it
        DMXResourceManager manager = new DMXAndroidResourceManager(svc.getMainActivity());
        DMXDefaultAdapter adapter = new DMXDefaultAdapter(manager);
        // The adapter listens on the Android resource handler, so resource events raised there
        // reach it.
        manager.getResourceHandler(ResourceHandlerType.ANDROID).addResourceListener(adapter);

        DMXAndroidViewManager viewManager = new DMXAndroidViewManager(svc.getMainActivity(), adapter);
        // Adapter and view manager point at each other. The view manager constructor already takes
        // the adapter, so the link back can only be set afterwards.
        adapter.setViewManager(viewManager);

        // register adapter as service
        registrations.put(sr, new ServiceRegistration<?>[] {context.registerService(DMXAdapter.class, adapter, null),
                context.registerService(DMXViewManager.class, viewManager, null)});
        // Returning the service keeps it tracked. A null return would make the tracker ignore this
        // service.
        return svc;

    }

    @Override
    public void modifiedService(ServiceReference<DMXMainActivityService> sr, DMXMainActivityService service) {

    }

    @Override
    public void removedService(ServiceReference<DMXMainActivityService> sr, DMXMainActivityService service) {
        for (ServiceRegistration<?> registration : registrations.remove(sr)) {
            registration.unregister();
        }
        context.ungetService(sr);
    }


}
