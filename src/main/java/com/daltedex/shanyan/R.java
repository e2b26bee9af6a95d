package com.daltedex.shanyan;

public final class R {

    private R() { /* cannot be instantiated */
    }


    public static final class drawable {
        public static final int login_weixin = 2131165344;
        public static final int mobile_logo = 2131165367;
        public static final int sysdk_login_bg = 2131165418;
        public static final int umcsdk_mobile_logo = 2131165425;
        public static final int daltedex_bt_bg_black = 2131165442;
        public static final int daltedex_bt_bg_grey = 2131165443;
        public static final int daltedex_bt_bg_orange = 2131165444;
        public static final int daltedex_bt_bg_yellow = 2131165445;
        public static final int daltedex_check_image = 2131165447;
        public static final int daltedex_douyin_logo = 2131165449;
        public static final int daltedex_login__close = 2131165450;
        public static final int daltedex_sy_button_bg = 2131165451;
        public static final int daltedex_uncheck_image = 2131165453;
        public static final int daltedex_weixin_logo = 2131165454;

        private drawable() {
        }
    }

    public static final class style {
        public static final int ActivityDialogStyle = 2131755008;
        public static final int  Theme_ActivityDialogStyle = 2131755534;

        private style() {
        }
    }
}
