package com.galdatra.demux.core.resources;

/**
 * Manages the application's resource handlers.
 */
public interface DMXResourceManager {

    /**
     * Get resource handler of supplied type.
     *
     * @param type handler type
     * @return resource handler
     */
    DMXResourceHandler getResourceHandler(ResourceHandlerType type);
}
