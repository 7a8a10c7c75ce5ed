/*
 * Hosts an embedded Felix OSGi framework for the lifetime of this activity. onCreate makes the
 * system bundle run the Demux core, Android core and main activators, starts the framework and
 * registers a preference service. The last of those activators receives a service wrapping this
 * activity. onDestroy stops the framework and waits for it before the activity is torn down. Other
 * code reaches the framework's services through getBundleContext, which works only after onCreate.
 */
package com.galdatra.demux.android.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galdatra.demux.android.core.DMXAndroidCoreActivator;
import com.galdatra.demux.android.main.svc.DMXMainActivityServiceImpl;
import com.galdatra.demux.core.DemuxActivator;
import com.galdatra.demux.core.prefs.DMXBasicPreferenceService;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.PreferencesService;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Main activity of the application. It embeds the OSGi framework, whose system bundle runs the
 * Demux activators.
 *
 */
public class DMXMainActivity extends FragmentActivity {

    /** embedded OSGi framework */
    private Felix felix;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> config = new HashMap<>();
        config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, Arrays.asList(new DemuxActivator(),
                new DMXAndroidCoreActivator(), new AndroidMainActivator(new DMXMainActivityServiceImpl(this))));
        // Storage lives in the app's cache directory under "felix" and is cleaned on the first
        // init of each framework instance, so bundle state from an earlier run does not carry
        // over.
        config.put(FelixConstants.FRAMEWORK_STORAGE, new File(getCacheDir(), "felix").getPath());
        config.put(FelixConstants.FRAMEWORK_STORAGE_CLEAN, FelixConstants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        felix = new Felix(config);
        // Any failure is rethrown unchecked, so the activity fails to create rather than running
        // without a framework.
        try {
            felix.init();
            felix.start();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        // Registered through the system bundle's context after start, so PreferencesService
        // lookups made from then on find this basic implementation.
        getBundleContext().registerService(PreferencesService.class, new DMXBasicPreferenceService(), null);
    }

    /**
     * Get bundle context of the embedded framework.
     *
     * @return framework's bundle context
     */
    public BundleContext getBundleContext() {
        return felix.getBundleContext();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        try {
            felix.stop();
            // A timeout of 0 waits with no limit, so the framework is fully stopped before
            // super.onDestroy runs.
            felix.waitForStop(0);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        super.onDestroy();
    }
}
