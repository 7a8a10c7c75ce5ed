/*
 * Checked exception for a mapping with no controller; the adapter test expects it as the cause of
 * the RuntimeException that invokeController throws.
 */
package com.galdatra.demux.core.mva;

/**
 * Thrown when no controller is registered under the requested mapping.
 */
public class NoSuchControllerException extends Exception {

    /**
     * Create new instance of the exception.
     *
     * @param message failure description
     */
    public NoSuchControllerException(String message) {
        super(message);
    }
}
