/*
 * Gives the framework access to one activity's Android resources: it resolves id resources by name
 * and switches the locale of the activity's resources. After a locale change, every listener added
 * earlier receives an event whose source is this handler, in the order the listeners were added.
 */
package com.galdatra.demux.android.core.resources;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.galdatra.demux.core.resources.DMXResourceHandler;
import com.galdatra.demux.core.resources.ResourceEvent;
import com.galdatra.demux.core.resources.ResourceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Handler of an activity's Android resources.
 *
 */
public class DMXAndroidResourceHandler implements DMXResourceHandler {

    /** activity whose resources are handled */
    private final Activity activity;
    /** listeners notified of resource events */
    private final List<ResourceListener> listeners = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param activity activity whose resources are handled
     */
    public DMXAndroidResourceHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addResourceListener(ResourceListener listener) {
        listeners.add(listener);
    }

    /**
     * Get numeric ID of an id resource.
     *
     * @param name resource name, e.g. "android:text1" or a name in the activity's package
     * @return resource ID, or 0 if there is no such resource
     */
    public int getId(String name) {
        // The type is fixed to "id" and the activity's package is the default; a name carrying its
        // own package prefix, such as "android:text1", is looked up in that package instead.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Set locale of the activity's resources, and notify listeners.
     *
     * @param locale new locale
     */
    public void setLocale(Locale locale) {
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        // The configuration from getResources is changed in place and then applied with
        // updateConfiguration, so resources read afterwards use the new locale.
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        ResourceEvent event = new ResourceEvent(this);
        // Listeners run only after the configuration is applied, so one that re-renders reads
        // strings in the new locale; a listener added twice is notified twice.
        for (ResourceListener listener : listeners) {
            listener.onResourceEvent(event);
        }
    }
}
