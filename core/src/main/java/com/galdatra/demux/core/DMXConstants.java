package com.galdatra.demux.core;

/**
 * Class holding the framework constants.
 *
 */
public final class DMXConstants {

    /** System property whose value is directory where bundles are located. */
    public static final String PROP_DMX_BUNDLES_DIR = "dmx.bundles.dir";

    /** Default bundles directory name. */
    public static final String DEFAULT_BUNDLES_DIR_NAME = "bundles";

    /**
     * Create new instance of DMX constants.
     */
    private DMXConstants() {
    }
}
