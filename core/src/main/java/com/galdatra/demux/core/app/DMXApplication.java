package com.galdatra.demux.core.app;

/**
 * Application service.
 */
public interface DMXApplication {
}
