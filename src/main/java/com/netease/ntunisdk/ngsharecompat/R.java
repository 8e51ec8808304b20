package com.netease.ntunisdk.ngsharecompat;

public final class R {
    private R() {}

    public static final class bool {
        private bool() {}
        public static final int unisdk_common_isTablet = 2131034115;
        public static final int unisdk__config_landscape = 2131034114;
    }
    public static final class color {
        private color() {}
        public static final int unisdk_alert_dialog__selector_font_h15 = 2131099746;
        public static final int unisdk__anti_addiction_font_15 = 2131099741;
        public static final int unisdk__anti_addiction_font_13 = 2131099740;
        public static final int unisdk__font_h15 = 2131099742;
        public static final int unisdk__font_h16 = 2131099744;
        public static final int unisdk__font_h15_pressed = 2131099743;
        public static final int unisdk__transparent = 2131099745;
    }
    public static final class dimen {
        private dimen() {}
        public static final int unisdk__window_inner_02_height = 2131165325;
        public static final int unisdk__btn_02_width = 2131165313;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131165317;
        public static final int unisdk__font_h16 = 2131165316;
        public static final int unisdk__space_20 = 2131165320;
        public static final int unisdk__anti_addiction_font_15 = 2131165311;
        public static final int unisdk__anti_addiction_font_13 = 2131165310;
        public static final int unisdk__space_15 = 2131165319;
        public static final int unisdk__window_inner_02_width = 2131165326;
        public static final int unisdk__font_h15 = 2131165315;
        public static final int unisdk__anti_addiction_dialog_width = 2131165309;
        public static final int unisdk__space_10 = 2131165318;
        public static final int unisdk__btn_02_height = 2131165312;
        public static final int unisdk__dialog_content_max_height = 2131165314;
        public static final int unisdk__space_53 = 2131165322;
        public static final int unisdk__space_5 = 2131165321;
        public static final int unisdk__space_6 = 2131165323;
        public static final int unisdk__space_9 = 2131165324;
    }
    public static final class drawable {
        private drawable() {}
        public static final int unisdk_alert_dialog__negative_btn = 2131230852;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131230854;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131230857;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131230856;
        public static final int unishare_compat_floating_circle = 2131231034;
        public static final int unisdk_webview_close = 2131230858;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131230853;
        public static final int unisdk_alert_dialog__img_bg = 2131230851;
        public static final int unisdk_alert_dialog__positive_btn = 2131230855;
    }
    public static final class id {
        private id() {}
        public static final int unisdk__alert_title = 2131296499;
        public static final int unisdk__alert_dialog_footer = 2131296494;
        public static final int unisdk__alert_btn_divider = 2131296493;
        public static final int progressBar1 = 2131296396;
        public static final int unisdk__alert_positive = 2131296498;
        public static final int unisdk__alert_negative = 2131296497;
        public static final int unisdk__alert_message = 2131296496;
        public static final int unisdk__alert_dialog_selector = 2131296495;
    }
    public static final class layout {
        private layout() {}
        public static final int unisdk_webview_progressdialog = 2131492928;
        public static final int unisdk_alert_dialog_view = 2131492926;
    }
    public static final class string {
        private string() {}
        public static final int unishare_compat_float_reject = 2131558784;
        public static final int unishare_compat_float_again_to_back = 2131558781;
        public static final int unisdk_alert_dialog_info = 2131558449;
        public static final int unisdk_alert_dialog_positive = 2131558450;
        public static final int unisdk_alert_dialog_tips = 2131558451;
        public static final int unishare_compat_float_agree = 2131558782;
        public static final int unishare_compat_float_message = 2131558783;
        public static final int unishare_compat_noapp_btn_download = 2131558785;
        public static final int unishare_compat_noapp_message = 2131558786;
        public static final int unishare_compat_noapp_title = 2131558787;
    }
    public static final class style {
        private style() {}
        public static final int NeteaseUniSDK_Shadow_02 = 2131624728;
        public static final int unisdk_webview_dialog = 2131624315;
        public static final int NeteaseUniSDK_Window = 2131624729;
        public static final int NeteaseUniSDK = 2131624719;
        public static final int NeteaseUniSDK_FontTheme_H16 = 2131624726;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 2131624723;
        public static final int NeteaseUniSDK_AntiAddiction = 2131624720;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 2131624721;
        public static final int NeteaseUniSDK_FontTheme_H15 = 2131624725;
        public static final int NeteaseUniSDK_Window_02_Dialog = 2131624731;
        public static final int NeteaseUniSDK_Shadow = 2131624727;
        public static final int NeteaseUniSDK_Window_02 = 2131624730;
        public static final int NeteaseUniSDK_FontTheme = 2131624724;
        public static final int NeteaseUniSDK_AlertDialog = 2131624732;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 2131624722;
    }
    public static final class xml {
        private xml() {}
        public static final int sharecompat_file_paths = 2131755020;
    }
}
