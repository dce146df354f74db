package com.umeng.message.push;

/**
 * 友盟推送资源文件
 */

public final class R {
    private R() {}

    /**
     * 布局文件.
     */
    public static final class layout {
        public static final int upush_bar_image_notification = 0x7f0b00b2;
        public static final int upush_notification_banner = 0x7f0b00b3;
        private layout() {}
    }

    /**
     * 字符串.
     */
    public static final class string {
        public static final int app_name = 0x7f0e001c;
        private string() {}
    }

    /**
     * 标识.
     */
    public static final class id {
        public static final int notification_bar_image = 0x7f080154;
        public static final int u_push_notification_banner_image = 0x7f080231;
        public static final int u_push_notification_content = 0x7f080232;
        public static final int u_push_notification_icon = 0x7f080233;
        public static final int u_push_notification_title = 0x7f080234;
        public static final int u_push_notification_top = 0x7f080235;
        private id() {}
    }
}
