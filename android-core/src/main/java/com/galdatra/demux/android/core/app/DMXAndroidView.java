package com.galdatra.demux.android.core.app;

import android.content.Context;

/**
 * View that needs Android context to build its UI.
 *
 */
public interface DMXAndroidView {

    /**
     * Set context used to build the view's UI.
     *
     * @param context Android context
     */
    void setContext(Context context);
}
