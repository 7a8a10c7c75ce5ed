/*
 * Factory that wraps named java.util.logging loggers in DMXLogger.
 */
package com.galdatra.demux.core.log;

import java.util.logging.Logger;

/**
 * Creates loggers.
 */
public final class DMXLoggerFactory {

    /**
     * No instances.
     */
    private DMXLoggerFactory() {
    }

    /**
     * Get logger with supplied name.
     *
     * @param name logger name
     * @return logger instance
     */
    public static DMXLogger getLogger(String name) {
        // Logger.getLogger returns the same logger for the same name, but every call creates a new
        // wrapper around it.
        return new DMXLogger(Logger.getLogger(name));
    }
}
