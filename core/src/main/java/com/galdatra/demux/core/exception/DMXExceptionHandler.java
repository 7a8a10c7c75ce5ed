package com.galdatra.demux.core.exception;

/**
 * Application exception handler.
 */
public interface DMXExceptionHandler {
}
