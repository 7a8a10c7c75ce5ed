package com.galdatra.demux.core.extension;

/**
 * View that can be extended by an extension's view.
 */
public interface DMXExtendable {

    /**
     * Set callback of the extension.
     *
     * @param callback extension callback
     */
    void setExtensionCallback(DMXViewCallback callback);
}
