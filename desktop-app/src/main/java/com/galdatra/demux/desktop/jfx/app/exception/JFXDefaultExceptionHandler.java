package com.galdatra.demux.desktop.jfx.app.exception;

import com.galdatra.demux.core.exception.DMXExceptionHandler;

/**
 * Default JFX exception handler.
 */
public class JFXDefaultExceptionHandler implements DMXExceptionHandler {
}
