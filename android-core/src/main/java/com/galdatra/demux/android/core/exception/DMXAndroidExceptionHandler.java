package com.galdatra.demux.android.core.exception;

import com.galdatra.demux.core.exception.DMXExceptionHandler;

/**
 * Exception handler of Android applications.
 *
 */
public class DMXAndroidExceptionHandler implements DMXExceptionHandler {
}
