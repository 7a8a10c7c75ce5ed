package com.galdatra.demux.core.dlg;

/**
 * Application dialog.
 */
public interface DMXDialog {

    /**
     * Show dialog.
     */
    void showDialog();

    /**
     * Close dialog.
     */
    void closeDialog();
}
