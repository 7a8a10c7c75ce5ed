package com.galdatra.demux.core.config;

/**
 * Event raised when a preference changes.
 */
public class DMXPreferenceEvent {
}
