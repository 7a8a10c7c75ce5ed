package com.galdatra.demux.android.core;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int demux_android_msg_icon_error=0x7f020000;
        public static int demux_android_msg_icon_info=0x7f020001;
        public static int demux_android_msg_icon_question=0x7f020002;
        public static int demux_android_msg_icon_warning=0x7f020003;
    }
    public static final class string {
        /** Cancel button text
         */
        public static int dialog_button_cancel=0x7f030001;
        /** No button text
         */
        public static int dialog_button_no=0x7f030003;
        /** Ok button text
         */
        public static int dialog_button_ok=0x7f030000;
        /** Yes button text
         */
        public static int dialog_button_yes=0x7f030002;
    }
}
