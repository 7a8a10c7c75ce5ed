package com.galdatra.demux.core.config;

import java.util.Dictionary;

/**
 * Object that is notified when its configuration changes.
 */
public interface DMXConfigurable {

    /**
     * Called when configuration changes.
     *
     * @param properties configuration properties
     */
    void configChanged(Dictionary<String, ?> properties);
}
