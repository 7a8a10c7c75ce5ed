/*
 * Resource change event; EventObject throws IllegalArgumentException when the source is null.
 */
package com.galdatra.demux.core.resources;

import java.util.EventObject;

/**
 * Event raised when resources change, e.g. when the locale is set.
 */
public class ResourceEvent extends EventObject {

    /**
     * Create new instance of the event.
     *
     * @param source object that raised the event
     */
    public ResourceEvent(Object source) {
        super(source);
    }
}
