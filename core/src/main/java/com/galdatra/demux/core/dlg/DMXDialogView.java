package com.galdatra.demux.core.dlg;

import com.galdatra.demux.core.mva.DMXView;

/**
 * View that is shown in a dialog.
 */
public interface DMXDialogView extends DMXView {

    /**
     * Check if dialog is modal.
     *
     * @return {@code true} if dialog is modal
     */
    boolean isModal();
}
