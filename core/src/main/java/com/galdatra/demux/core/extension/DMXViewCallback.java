package com.galdatra.demux.core.extension;

import com.galdatra.demux.core.mva.DMXView;

/**
 * View of an extension, handed to the view it extends.
 */
public interface DMXViewCallback extends DMXView {
}
