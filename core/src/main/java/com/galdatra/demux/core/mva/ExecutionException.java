/*
 * Checked exception a controller's execute throws, with the underlying failure kept as its cause.
 */
package com.galdatra.demux.core.mva;

/**
 * Thrown when controller execution fails.
 */
public class ExecutionException extends Exception {

    /**
     * Create new instance of the exception.
     *
     * @param message failure description
     * @param cause failure cause
     */
    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
