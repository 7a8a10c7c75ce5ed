/*
 * Lets a JavaFX event handler carry the event type it handles and hand itself back as the handler
 * to register, so one object is both the callback and the registration record; subclasses supply
 * handle and the type is fixed when the object is built.
 */
package com.galdatra.demux.desktop.jfx.gui;

import com.galdatra.demux.core.mva.DMXEventRegistrationHandler;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;

/**
 * Base class for JavaFX event handlers that are registered on menu and toolbar items.
 *
 * @param <T> type of handled event
 */
public abstract class JFXEventHandler<T extends Event> implements EventHandler<T>, DMXEventRegistrationHandler<EventHandler<T>> {

    /** Type of handled event. */
    private final EventType<T> eventType;

    /**
     * Create new instance of {@code JFXEventHandler}.
     *
     * @param eventType type of handled event
     */
    protected JFXEventHandler(final EventType<T> eventType) {
        this.eventType = eventType;
    }

    /**
     * Get type of handled event.
     *
     * @return event type
     */
    public EventType<T> getEventType() {
        return eventType;
    }

    /** {@inheritDoc} */
    @Override
    public EventHandler<T> getEventHandler() {
        // Returns the same instance, so registration code gets the very object whose handle method
        // runs when the event fires.
        return this;
    }
}
