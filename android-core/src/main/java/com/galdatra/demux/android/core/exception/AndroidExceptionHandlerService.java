/*
 * Wraps one DMXAndroidExceptionHandler as a DMXExceptionHandlerService, so every caller of
 * getExceptionHandler shares the instance given to the constructor.
 */
package com.galdatra.demux.android.core.exception;

import com.galdatra.demux.core.exception.DMXExceptionHandler;
import com.galdatra.demux.core.exception.DMXExceptionHandlerService;

/**
 * Service that gives the Android exception handler.
 *
 */
public class AndroidExceptionHandlerService implements DMXExceptionHandlerService {

    /** exception handler given by this service */
    private final DMXAndroidExceptionHandler handler;

    /**
     * Constructor.
     *
     * @param handler exception handler given by this service
     */
    public AndroidExceptionHandlerService(DMXAndroidExceptionHandler handler) {
        // The handler is stored as given, with no null check, and is never replaced.
        this.handler = handler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DMXExceptionHandler getExceptionHandler() {
        return handler;
    }
}
