package com.selveren.documentscanlib;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130772388;
        public static final int circleCrop = 2130772322;
        public static final int colorScheme = 2130772389;
        public static final int imageAspectRatio = 2130772321;
        public static final int imageAspectRatioAdjust = 2130772320;
        public static final int scopeUris = 2130772390;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131689613;
        public static final int common_google_signin_btn_text_dark_default = 2131689520;
        public static final int common_google_signin_btn_text_dark_disabled = 2131689521;
        public static final int common_google_signin_btn_text_dark_focused = 2131689522;
        public static final int common_google_signin_btn_text_dark_pressed = 2131689523;
        public static final int common_google_signin_btn_text_light = 2131689614;
        public static final int common_google_signin_btn_text_light_default = 2131689524;
        public static final int common_google_signin_btn_text_light_disabled = 2131689525;
        public static final int common_google_signin_btn_text_light_focused = 2131689526;
        public static final int common_google_signin_btn_text_light_pressed = 2131689527;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837701;
        public static final int common_google_signin_btn_icon_dark = 2130837702;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837703;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837704;
        public static final int common_google_signin_btn_icon_light = 2130837707;
        public static final int common_google_signin_btn_icon_light_focused = 2130837708;
        public static final int common_google_signin_btn_icon_light_normal = 2130837709;
        public static final int common_google_signin_btn_text_dark = 2130837711;
        public static final int common_google_signin_btn_text_dark_focused = 2130837712;
        public static final int common_google_signin_btn_text_dark_normal = 2130837713;
        public static final int common_google_signin_btn_text_light = 2130837716;
        public static final int common_google_signin_btn_text_light_focused = 2130837717;
        public static final int common_google_signin_btn_text_light_normal = 2130837718;
    }

    public static final class id {
        public static final int adjust_height = 2131755099;
        public static final int adjust_width = 2131755100;
        public static final int auto = 2131755063;
        public static final int dark = 2131755081;
        public static final int icon_only = 2131755120;
        public static final int light = 2131755082;
        public static final int none = 2131755041;
        public static final int standard = 2131755121;
        public static final int wide = 2131755122;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558407;
    }

    public static final class string {
        public static final int app_name = 2131296677;
        public static final int common_google_play_services_enable_button = 2131296315;
        public static final int common_google_play_services_enable_text = 2131296316;
        public static final int common_google_play_services_enable_title = 2131296317;
        public static final int common_google_play_services_install_button = 2131296318;
        public static final int common_google_play_services_install_text = 2131296319;
        public static final int common_google_play_services_install_title = 2131296320;
        public static final int common_google_play_services_notification_ticker = 2131296321;
        public static final int common_google_play_services_unknown_issue = 2131296322;
        public static final int common_google_play_services_unsupported_text = 2131296323;
        public static final int common_google_play_services_update_button = 2131296324;
        public static final int common_google_play_services_update_text = 2131296325;
        public static final int common_google_play_services_update_title = 2131296326;
        public static final int common_google_play_services_updating_text = 2131296327;
        public static final int common_google_play_services_wear_update_text = 2131296328;
        public static final int common_open_on_phone = 2131296329;
        public static final int common_signin_button_text = 2131296330;
        public static final int common_signin_button_text_long = 2131296331;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130772320, 2130772321, 2130772322};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {2130772388, 2130772389, 2130772390, 2130772391, 2130772392};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
