package com.galdatra.demux.core.task;

/**
 * Defines which part of GUI is blocked from user interaction.
 */
public enum GUIBlockingScope {
    /** Components with given IDs are blocked. */
    COMPONENTS
}
