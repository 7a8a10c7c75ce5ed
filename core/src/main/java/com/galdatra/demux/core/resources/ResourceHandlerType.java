package com.galdatra.demux.core.resources;

/**
 * Types of resource handlers.
 */
public enum ResourceHandlerType {
    /** Android resources. */
    ANDROID
}
