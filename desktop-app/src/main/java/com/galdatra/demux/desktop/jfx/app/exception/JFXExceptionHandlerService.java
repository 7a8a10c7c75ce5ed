package com.galdatra.demux.desktop.jfx.app.exception;

import com.galdatra.demux.core.exception.DMXExceptionHandler;
import com.galdatra.demux.core.exception.DMXExceptionHandlerService;

/**
 * JFX implementation of {@code DMXExceptionHandlerService}.
 */
public class JFXExceptionHandlerService implements DMXExceptionHandlerService {
    
    /** Exception handler. */
    private final JFXDefaultExceptionHandler handler;
    
    /**
     * Create new instance of {@code JFXExceptionHandlerService}.
     * 
     * @param handler exception handler
     */
    public JFXExceptionHandlerService(final JFXDefaultExceptionHandler handler) {
        this.handler = handler;
    }

    /** {@inheritDoc} */
    @Override
    public DMXExceptionHandler getExceptionHandler() {
        // Always returns the handler given to the constructor, so every caller shares one
        // instance. It is null if null was passed in.
        return handler;
    }
    
}
