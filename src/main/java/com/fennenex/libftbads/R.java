package com.fennenex.libftbads;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010005;
        public static final int adSizes=0x7f010006;
        public static final int adUnitId=0x7f010007;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f0a001e;
        public static final int common_signin_btn_dark_text_default=0x7f0a001f;
        public static final int common_signin_btn_dark_text_disabled=0x7f0a0020;
        public static final int common_signin_btn_dark_text_focused=0x7f0a0021;
        public static final int common_signin_btn_dark_text_pressed=0x7f0a0022;
        public static final int common_signin_btn_default_background=0x7f0a0023;
        public static final int common_signin_btn_light_text_default=0x7f0a0024;
        public static final int common_signin_btn_light_text_disabled=0x7f0a0025;
        public static final int common_signin_btn_light_text_focused=0x7f0a0026;
        public static final int common_signin_btn_light_text_pressed=0x7f0a0027;
        public static final int common_signin_btn_text_dark=0x7f0a007b;
        public static final int common_signin_btn_text_light=0x7f0a007c;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f02024b;
        public static final int common_ic_googleplayservices=0x7f02024c;
        public static final int common_signin_btn_icon_dark=0x7f02024d;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02024e;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02024f;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020250;
        public static final int common_signin_btn_icon_disabled_light=0x7f020251;
        public static final int common_signin_btn_icon_focus_dark=0x7f020252;
        public static final int common_signin_btn_icon_focus_light=0x7f020253;
        public static final int common_signin_btn_icon_light=0x7f020254;
        public static final int common_signin_btn_icon_normal_dark=0x7f020255;
        public static final int common_signin_btn_icon_normal_light=0x7f020256;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020257;
        public static final int common_signin_btn_icon_pressed_light=0x7f020258;
        public static final int common_signin_btn_text_dark=0x7f020259;
        public static final int common_signin_btn_text_disabled_dark=0x7f02025a;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02025b;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02025c;
        public static final int common_signin_btn_text_disabled_light=0x7f02025d;
        public static final int common_signin_btn_text_focus_dark=0x7f02025e;
        public static final int common_signin_btn_text_focus_light=0x7f02025f;
        public static final int common_signin_btn_text_light=0x7f020260;
        public static final int common_signin_btn_text_normal_dark=0x7f020261;
        public static final int common_signin_btn_text_normal_light=0x7f020262;
        public static final int common_signin_btn_text_pressed_dark=0x7f020263;
        public static final int common_signin_btn_text_pressed_light=0x7f020264;
        public static final int ic_launcher=0x7f020367;
        public static final int ic_plusone_medium_off_client=0x7f020368;
        public static final int ic_plusone_small_off_client=0x7f020369;
        public static final int ic_plusone_standard_off_client=0x7f02036a;
        public static final int ic_plusone_tall_off_client=0x7f02036b;
    }
    public static final class id {
        public static final int none=0x7f0d000b;
        public static final int normal=0x7f0d0014;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0b0000;
    }
    public static final class string {
        public static final int accept=0x7f07003b;
        public static final int app_name=0x7f07003d;
        public static final int common_android_wear_notification_needs_update_text=0x7f070000;
        public static final int common_android_wear_update_text=0x7f070001;
        public static final int common_android_wear_update_title=0x7f070002;
        public static final int common_google_play_services_enable_button=0x7f070003;
        public static final int common_google_play_services_enable_text=0x7f070004;
        public static final int common_google_play_services_enable_title=0x7f070005;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f070006;
        public static final int common_google_play_services_install_button=0x7f070007;
        public static final int common_google_play_services_install_text_phone=0x7f070008;
        public static final int common_google_play_services_install_text_tablet=0x7f070009;
        public static final int common_google_play_services_install_title=0x7f07000a;
        public static final int common_google_play_services_invalid_account_text=0x7f07000b;
        public static final int common_google_play_services_invalid_account_title=0x7f07000c;
        public static final int common_google_play_services_needs_enabling_title=0x7f07000d;
        public static final int common_google_play_services_network_error_text=0x7f07000e;
        public static final int common_google_play_services_network_error_title=0x7f07000f;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f070010;
        public static final int common_google_play_services_notification_needs_update_title=0x7f070011;
        public static final int common_google_play_services_notification_ticker=0x7f070012;
        public static final int common_google_play_services_unknown_issue=0x7f070015;
        public static final int common_google_play_services_unsupported_text=0x7f070016;
        public static final int common_google_play_services_unsupported_title=0x7f070017;
        public static final int common_google_play_services_update_button=0x7f070018;
        public static final int common_google_play_services_update_text=0x7f070019;
        public static final int common_google_play_services_update_title=0x7f07001a;
        public static final int common_open_on_phone=0x7f07001b;
        public static final int common_signin_button_text=0x7f07001c;
        public static final int common_signin_button_text_long=0x7f07001d;
        public static final int create_calendar_message=0x7f070047;
        public static final int create_calendar_title=0x7f070048;
        public static final int decline=0x7f070049;
        public static final int store_picture_message=0x7f070051;
        public static final int store_picture_title=0x7f070052;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int Theme_IAPTheme=0x7f090002;
    }
    public static final class styleable {
        public static final int[] AdsAttrs={0x7f010005, 0x7f010006, 0x7f010007};
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adSizes=1;
        public static final int AdsAttrs_adUnitId=2;
    }
}
