/*
 * Wraps a java.util.logging logger with two levels: debug logs at FINE and info logs at INFO.
 */
package com.galdatra.demux.core.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger over {@link java.util.logging.Logger}.
 */
public class DMXLogger {

    /** Underlying logger. */
    private final Logger logger;

    /**
     * Create new instance of logger.
     *
     * @param logger underlying logger
     */
    DMXLogger(Logger logger) {
        // The constructor is package-private, so code outside this package gets instances only
        // through DMXLoggerFactory.
        this.logger = logger;
    }

    /**
     * Log debug message.
     *
     * @param message message
     */
    public void debug(String message) {
        // FINE is below the INFO threshold that java.util.logging uses by default, so debug
        // messages are dropped unless the logger or handler level is lowered.
        logger.log(Level.FINE, message);
    }

    /**
     * Log info message.
     *
     * @param message message
     */
    public void info(String message) {
        logger.log(Level.INFO, message);
    }
}
