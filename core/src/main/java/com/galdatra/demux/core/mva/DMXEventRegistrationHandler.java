package com.galdatra.demux.core.mva;

/**
 * Handler that registers a UI framework's event handler on components.
 *
 * @param <T> type of the UI framework's event handler
 */
public interface DMXEventRegistrationHandler<T> {

    /**
     * Get event handler to register.
     *
     * @return event handler
     */
    T getEventHandler();
}
