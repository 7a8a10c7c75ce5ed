/*
 * Builds Android alert dialogs around views that a DMXAndroidViewManager already holds.
 * createDialog looks the view up by ID and puts its UI object into an AlertDialog owned by the
 * activity, with a title and an OK button. It then returns a DMXDialog whose show and close calls
 * both act on that one AlertDialog.
 */
package com.galdatra.demux.android.core.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.galdatra.demux.android.core.R;
import com.galdatra.demux.android.core.app.DMXAndroidViewManager;
import com.galdatra.demux.core.dlg.DMXDialog;
import com.galdatra.demux.core.dlg.DMXDialogFactory;
import com.galdatra.demux.core.resources.DMXResourceManager;

/**
 * Creates Android dialogs that show registered views.
 *
 */
public class DMXAndroidDialogFactory implements DMXDialogFactory {

    /** view manager holding the views shown in dialogs */
    private final DMXAndroidViewManager viewManager;
    /** activity that owns the dialogs */
    private final Activity activity;
    /** resource manager of the application */
    private DMXResourceManager resourceManager;

    /**
     * Constructor.
     *
     * @param viewManager view manager holding the views shown in dialogs
     * @param activity    activity that owns the dialogs
     */
    public DMXAndroidDialogFactory(DMXAndroidViewManager viewManager, Activity activity) {
        this.viewManager = viewManager;
        this.activity = activity;
    }

    /**
     * Set resource manager of the application.
     *
     * @param resourceManager resource manager
     */
    public void setResourceManager(DMXResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DMXDialog createDialog(String viewId, String title) {
        // The dialog is built at once, so the view must already be registered and its UI
        // constructed. The UI object is cast to View, and Android lets a View have only one
        // parent, so it must not be attached elsewhere when the dialog is shown. The OK button has
        // no listener of its own, because Android dismisses an alert dialog when any of its
        // buttons is clicked.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView((View) viewManager.getView(viewId).getViewUI())
                .setPositiveButton(activity.getString(R.string.dialog_button_ok), null)
                .create();
        return new DMXDialog() {
            @Override
            public void showDialog() {
                dialog.show();
            }

            @Override
            public void closeDialog() {
                // dismiss keeps the built dialog, so a later showDialog shows the same instance
                // again.
                dialog.dismiss();
            }
        };
    }
}
