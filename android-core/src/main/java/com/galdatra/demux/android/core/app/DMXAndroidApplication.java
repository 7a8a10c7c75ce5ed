package com.galdatra.demux.android.core.app;

import com.galdatra.demux.core.app.DMXApplication;

/**
 * Android application service.
 *
 */
public class DMXAndroidApplication implements DMXApplication {
}
