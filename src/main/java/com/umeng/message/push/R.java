package com.umeng.message.push;

/**
 * 正常情况下不用手动写,以防出错
 */
public final class R {

    private R() {
    }

    public static final class color {
        public static final int upush_notification_content_color = 0x7f0502ee;
        public static final int upush_notification_title_color = 0x7f0502ef;

        private color() {
        }
    }

    public static final class drawable {
        public static final int umeng_p_btn_blue = 0x7f0700fa;
        public static final int umeng_p_fb_close = 0x7f0700fb;
        public static final int umeng_p_fb_mark = 0x7f0700fc;
        public static final int umeng_p_fi_close = 0x7f0700fd;
        public static final int umeng_p_fi_mark = 0x7f0700fe;
        public static final int umeng_p_interstitial_mark = 0x7f0700ff;
        public static final int umeng_p_sound_off = 0x7f070100;
        public static final int umeng_p_sound_on = 0x7f070101;

        private drawable() {
        }
    }

    public static final class id {
        public static final int um_interstitial_bottom = 0x7f0801fe;
        public static final int um_interstitial_btn_detail = 0x7f0801ff;
        public static final int um_interstitial_content = 0x7f080200;
        public static final int um_interstitial_frame = 0x7f080201;
        public static final int um_interstitial_iv_close = 0x7f080202;
        public static final int um_interstitial_iv_logo = 0x7f080203;
        public static final int um_interstitial_mark = 0x7f080204;
        public static final int um_interstitial_tv_content = 0x7f080205;
        public static final int um_interstitial_tv_title = 0x7f080206;
        public static final int umeng_fi_close = 0x7f080207;
        public static final int umeng_fi_img = 0x7f080208;
        public static final int umeng_fi_mark = 0x7f080209;
        public static final int upush_notification_app_name = 0x7f08020e;
        public static final int upush_notification_banner = 0x7f08020f;
        public static final int upush_notification_content = 0x7f080210;
        public static final int upush_notification_content_layout = 0x7f080211;
        public static final int upush_notification_date = 0x7f080212;
        public static final int upush_notification_large_iv = 0x7f080213;
        public static final int upush_notification_shade_iv = 0x7f080214;
        public static final int upush_notification_small_icon = 0x7f080215;
        public static final int upush_notification_title = 0x7f080216;
        public static final int upush_notification_top_layout = 0x7f080217;

        private id() {
        }
    }

    public static final class layout {
        public static final int umeng_p_fi_layout = 0x7f0b0072;
        public static final int umeng_p_interstitial_btm_layout = 0x7f0b0073;
        public static final int umeng_p_interstitial_layout = 0x7f0b0074;
        public static final int upush_notification_banner_layout = 0x7f0b0075;
        public static final int upush_notification_shade_layout = 0x7f0b0076;

        private layout() {
        }
    }

    public static final class string {
        public static final int umeng_p_btn_detail = 0x7f0f00ab;

        private string() {
        }
    }

}
