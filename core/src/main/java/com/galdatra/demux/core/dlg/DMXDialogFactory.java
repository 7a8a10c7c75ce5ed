package com.galdatra.demux.core.dlg;

/**
 * Factory that creates application dialogs.
 */
public interface DMXDialogFactory {

    /**
     * Create dialog that shows view with supplied ID.
     *
     * @param viewId view ID
     * @param title dialog title, or null for none
     * @return dialog instance
     */
    DMXDialog createDialog(String viewId, String title);
}
