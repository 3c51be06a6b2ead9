package com.fennenex.mlbpamanager14;

public final class R {

    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010005, 0x7f010006, 0x7f010007 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AutoScaleTextView = { 0x7f010008 };
        public static final int AutoScaleTextView_minTextSize = 0;
        public static final int[] AutofitTextView = { 0x7f010009, 0x7f01000a, 0x7f01000b };
        public static final int AutofitTextView_minTextSizeAutoFix = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
        public static final int[] CustomTypefaceTextView = { 0x7f01000c };
        public static final int CustomTypefaceTextView_customTypefacePath = 0;
        public static final int[] EasterEggTextView = { 0x7f01000d, 0x7f01000e };
        public static final int EasterEggTextView_maxDuration = 1;
        public static final int EasterEggTextView_tapLimit = 0;
        public static final int[] ImprovePlayerStatusCircle = { 0x7f01000f, 0x7f010010, 0x7f010011 };
        public static final int ImprovePlayerStatusCircle_animDuration = 1;
        public static final int ImprovePlayerStatusCircle_beginStopped = 2;
        public static final int ImprovePlayerStatusCircle_innerColor = 0;
        public static final int[] InfiniteBackground = { 0x7f010012, 0x7f010013, 0x7f010014 };
        public static final int InfiniteBackground_scrollDirection = 2;
        public static final int InfiniteBackground_scrollGap = 1;
        public static final int InfiniteBackground_scrollSpeed = 0;
        public static final int[] LoadingImageView = { 0x7f010015, 0x7f010016, 0x7f010017 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] ResizableImageView = { 0x7f010018, 0x7f010019 };
        public static final int ResizableImageView_gravity = 1;
        public static final int ResizableImageView_onHeight = 0;
        public static final int[] ShaderImageView = { 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022 };
        public static final int ShaderImageView_siArrowPosition = 0;
        public static final int ShaderImageView_siBorderAlpha = 7;
        public static final int ShaderImageView_siBorderColor = 5;
        public static final int ShaderImageView_siBorderType = 1;
        public static final int ShaderImageView_siBorderWidth = 6;
        public static final int ShaderImageView_siForeground = 8;
        public static final int ShaderImageView_siRadius = 9;
        public static final int ShaderImageView_siShape = 11;
        public static final int ShaderImageView_siSquare = 4;
        public static final int ShaderImageView_siStrokeCap = 2;
        public static final int ShaderImageView_siStrokeJoin = 3;
        public static final int ShaderImageView_siStrokeMiter = 12;
        public static final int ShaderImageView_siTriangleHeight = 10;
        public static final int[] com_facebook_friend_picker_fragment = { 0x7f010023 };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_like_view = { 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028 };
        public static final int com_facebook_like_view_auxiliary_view_position = 3;
        public static final int com_facebook_like_view_foreground_color = 0;
        public static final int com_facebook_like_view_horizontal_alignment = 4;
        public static final int com_facebook_like_view_object_id = 1;
        public static final int com_facebook_like_view_style = 2;
        public static final int[] com_facebook_login_view = { 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int[] com_facebook_picker_fragment = { 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033 };
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int[] com_facebook_place_picker_fragment = { 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037 };
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int[] com_facebook_profile_picture_view = { 0x7f010038, 0x7f010039 };
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
        public static final int Theme_IAPTheme = 0x7f090002;
        public static final int autoScaleTextView = 0x7f090003;
        public static final int carreras_text_animacion_partido = 0x7f090004;
        public static final int com_facebook_loginview_default_style = 0x7f090005;
        public static final int com_facebook_loginview_silver_style = 0x7f090006;
        public static final int connect_button = 0x7f090007;
        public static final int login_button = 0x7f090008;
        public static final int logout_button = 0x7f090009;
        public static final int tooltip_bubble_text = 0x7f09000a;
    }

    public static final class string {
        public static final int accept = 0x7f07003b;
        public static final int app_id = 0x7f07003c;
        public static final int app_name = 0x7f07003d;
        public static final int boxcash_ = 0x7f07003e;
        public static final int boxshield_ = 0x7f07003f;
        public static final int btn_aceptar = 0x7f070040;
        public static final int check_inet = 0x7f070041;
        public static final int check_inet_title = 0x7f070042;
        public static final int com_crashlytics_android_build_id = 0x7f070043;
        public static final int com_facebook_choose_friends = 0x7f07001f;
        public static final int com_facebook_dialogloginactivity_ok_button = 0x7f070020;
        public static final int com_facebook_image_download_unknown_error = 0x7f070021;
        public static final int com_facebook_internet_permission_error_message = 0x7f070022;
        public static final int com_facebook_internet_permission_error_title = 0x7f070023;
        public static final int com_facebook_like_button_liked = 0x7f070044;
        public static final int com_facebook_like_button_not_liked = 0x7f070045;
        public static final int com_facebook_loading = 0x7f070024;
        public static final int com_facebook_loginview_cancel_action = 0x7f070025;
        public static final int com_facebook_loginview_log_in_button = 0x7f070026;
        public static final int com_facebook_loginview_log_out_action = 0x7f070027;
        public static final int com_facebook_loginview_log_out_button = 0x7f070028;
        public static final int com_facebook_loginview_logged_in_as = 0x7f070029;
        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f07002a;
        public static final int com_facebook_logo_content_description = 0x7f07002b;
        public static final int com_facebook_nearby = 0x7f07002c;
        public static final int com_facebook_picker_done_button_text = 0x7f07002d;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f07002e;
        public static final int com_facebook_placepicker_subtitle_format = 0x7f07002f;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f070030;
        public static final int com_facebook_requesterror_password_changed = 0x7f070031;
        public static final int com_facebook_requesterror_permissions = 0x7f070032;
        public static final int com_facebook_requesterror_reconnect = 0x7f070033;
        public static final int com_facebook_requesterror_relogin = 0x7f070034;
        public static final int com_facebook_requesterror_web_login = 0x7f070035;
        public static final int com_facebook_tooltip_default = 0x7f070046;
        public static final int com_facebook_usersettingsfragment_log_in_button = 0x7f070036;
        public static final int com_facebook_usersettingsfragment_logged_in = 0x7f070037;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 0x7f070038;
        public static final int common_android_wear_notification_needs_update_text = 0x7f070000;
        public static final int common_android_wear_update_text = 0x7f070001;
        public static final int common_android_wear_update_title = 0x7f070002;
        public static final int common_google_play_services_enable_button = 0x7f070003;
        public static final int common_google_play_services_enable_text = 0x7f070004;
        public static final int common_google_play_services_enable_title = 0x7f070005;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070006;
        public static final int common_google_play_services_install_button = 0x7f070007;
        public static final int common_google_play_services_install_text_phone = 0x7f070008;
        public static final int common_google_play_services_install_text_tablet = 0x7f070009;
        public static final int common_google_play_services_install_title = 0x7f07000a;
        public static final int common_google_play_services_invalid_account_text = 0x7f07000b;
        public static final int common_google_play_services_invalid_account_title = 0x7f07000c;
        public static final int common_google_play_services_needs_enabling_title = 0x7f07000d;
        public static final int common_google_play_services_network_error_text = 0x7f07000e;
        public static final int common_google_play_services_network_error_title = 0x7f07000f;
        public static final int common_google_play_services_notification_needs_installation_title = 0x7f070010;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f070011;
        public static final int common_google_play_services_notification_ticker = 0x7f070012;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f070013;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f070014;
        public static final int common_google_play_services_unknown_issue = 0x7f070015;
        public static final int common_google_play_services_unsupported_text = 0x7f070016;
        public static final int common_google_play_services_unsupported_title = 0x7f070017;
        public static final int common_google_play_services_update_button = 0x7f070018;
        public static final int common_google_play_services_update_text = 0x7f070019;
        public static final int common_google_play_services_update_title = 0x7f07001a;
        public static final int common_open_on_phone = 0x7f07001b;
        public static final int common_signin_button_text = 0x7f07001c;
        public static final int common_signin_button_text_long = 0x7f07001d;
        public static final int commono_google_play_services_api_unavailable_text = 0x7f07001e;
        public static final int create_calendar_message = 0x7f070047;
        public static final int create_calendar_title = 0x7f070048;
        public static final int decline = 0x7f070049;
        public static final int gamehelper_app_misconfigured = 0x7f07004a;
        public static final int gamehelper_license_failed = 0x7f07004b;
        public static final int gamehelper_sign_in_failed = 0x7f07004c;
        public static final int gamehelper_unknown_error = 0x7f07004d;
        public static final int img_cab = 0x7f070039;
        public static final int lorem = 0x7f07004e;
        public static final int menu_settings = 0x7f07004f;
        public static final int only_in_highdp = 0x7f07003a;
        public static final int punto = 0x7f070050;
        public static final int store_picture_message = 0x7f070051;
        public static final int store_picture_title = 0x7f070052;
        public static final int texto_mantenimiento = 0x7f070053;
        public static final int titulo_mantenimiento = 0x7f070054;
    }

    public static final class raw {
        public static final int gtm_analytics = 0x7f060000;
        public static final int imgview_diamond = 0x7f060001;
        public static final int imgview_heart = 0x7f060002;
        public static final int imgview_hexagon = 0x7f060003;
        public static final int imgview_octogon = 0x7f060004;
        public static final int imgview_pentagon = 0x7f060005;
        public static final int imgview_star = 0x7f060006;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }

    public static final class menu {
        public static final int activity_main = 0x7f0c0000;
    }

}
