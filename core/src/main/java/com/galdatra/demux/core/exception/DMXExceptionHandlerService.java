package com.galdatra.demux.core.exception;

/**
 * Service that gives the application's exception handler.
 */
public interface DMXExceptionHandlerService {

    /**
     * Get exception handler.
     *
     * @return exception handler
     */
    DMXExceptionHandler getExceptionHandler();
}
