package com.fennenex.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
		/** <p>Must be a floating point value, such as "<code>1.2</code>".
		*/
		public static final int animDuration=0x7f010010;
		/** <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
or to a theme attribute in the form "<code>?[package:][type:]name</code>".
		*/
		public static final int autoScaleTextViewStyle=0x7f010000;
		/** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		*/
		public static final int beginStopped=0x7f010011;
		/** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		*/
		public static final int circleCrop=0x7f010017;
		/** <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character;
		*/
		public static final int customTypefacePath=0x7f01000c;
		/** <p>Must be one or more (separated by '|') of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
<tr><td><code>center_horizontal</code></td><td>0x01</td><td></td></tr>
<tr><td><code>center</code></td><td>0x11</td><td></td></tr>
<tr><td><code>top</code></td><td>0x30</td><td></td></tr>
<tr><td><code>bottom</code></td><td>0x50</td><td></td></tr>
<tr><td><code>left</code></td><td>0x03</td><td></td></tr>
<tr><td><code>right</code></td><td>0x05</td><td></td></tr>
</table>
		*/
		public static final int gravity=0x7f010019;
		/** <p>Must be a floating point value, such as "<code>1.2</code>".
		*/
		public static final int imageAspectRatio=0x7f010016;
		/** <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>none</code></td><td>0</td><td></td></tr>
<tr><td><code>adjust_width</code></td><td>1</td><td></td></tr>
<tr><td><code>adjust_height</code></td><td>2</td><td></td></tr>
</table>
		*/
		public static final int imageAspectRatioAdjust=0x7f010015;
		/** <p>Must be a color value, in form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
		*/
		public static final int innerColor=0x7f01000f;
		/** <p>Must be an integer value, such as "<code>100</code>".
		*/
		public static final int maxDuration=0x7f01000e;
		/** <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
		*/
		public static final int minTextSize=0x7f010008;
		/** <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
		*/
		public static final int minTextSizeAutoFix=0x7f010009;
		/** <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
		*/
		public static final int precision=0x7f01000a;
		/** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		*/
		public static final int sizeToFit=0x7f01000b;
		/** <p>Must be an integer value, such as "<code>100</code>".
		*/
		public static final int tapLimit=0x7f01000d;
		/** <p>Must be an integer value, such as "<code>100</code>".
		*/
		public static final int scrollDirection=0x7f010014;
		/** <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
		*/
		public static final int scrollGap=0x7f010013;
		/** <p>Must be an integer value, such as "<code>100</code>".
		*/
		public static final int scrollSpeed=0x7f010012;
		/** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		*/
		public static final int onHeight=0x7f010018;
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
		public static final int green=0x7f0a0052;
		public static final int white=0x7f0a0078;
	}
	public static final class dimen {
		public static final int _1dp=0x7f080030;
		public static final int _3dp=0x7f080082;
		public static final int _4dp=0x7f0800ac;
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
		public static final int green_circle=0x7f020328;
		public static final int ic_launcher=0x7f020367;
		public static final int ic_plusone_medium_off_client=0x7f020368;
		public static final int ic_plusone_small_off_client=0x7f020369;
		public static final int ic_plusone_standard_off_client=0x7f02036a;
		public static final int ic_plusone_tall_off_client=0x7f02036b;
		public static final int white_circle=0x7f020690;
	}
	public static final class id {
		public static final int adjust_height=0x7f0d0009;
		public static final int adjust_width=0x7f0d000a;
		public static final int backCircle=0x7f0d01a7;
		public static final int bottom=0x7f0d000c;
		public static final int center=0x7f0d000d;
		public static final int frontCircle=0x7f0d01a9;
		public static final int left=0x7f0d0000;
		public static final int middleCircle=0x7f0d01a8;
		/**  No aspect ratio enforcement. 
		 */
		public static final int none=0x7f0d000b;
		public static final int right=0x7f0d0001;
		public static final int top=0x7f0d000e;
	}
	public static final class integer {
		public static final int google_play_services_version=0x7f0b0000;
	}
	public static final class layout {
		public static final int improve_player_status_circle=0x7f040028;
	}
	public static final class string {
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
		public static final int common_google_play_services_sign_in_failed_text=0x7f070013;
		public static final int common_google_play_services_sign_in_failed_title=0x7f070014;
		public static final int common_google_play_services_unknown_issue=0x7f070015;
		public static final int common_google_play_services_unsupported_text=0x7f070016;
		public static final int common_google_play_services_unsupported_title=0x7f070017;
		public static final int common_google_play_services_update_button=0x7f070018;
		public static final int common_google_play_services_update_text=0x7f070019;
		public static final int common_google_play_services_update_title=0x7f07001a;
		public static final int common_open_on_phone=0x7f07001b;
		public static final int common_signin_button_text=0x7f07001c;
		public static final int common_signin_button_text_long=0x7f07001d;
		public static final int commono_google_play_services_api_unavailable_text=0x7f07001e;
		public static final int gamehelper_app_misconfigured=0x7f07004a;
		public static final int gamehelper_license_failed=0x7f07004b;
		public static final int gamehelper_sign_in_failed=0x7f07004c;
		public static final int gamehelper_unknown_error=0x7f07004d;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f090000;
		public static final int autoScaleTextView=0x7f090003;
	}
	public static final class styleable {
		/** Attributes that can be used with a AutoScaleTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AutoScaleTextView_minTextSize com.fennenex.lib:minTextSize}</code></td><td></td></tr>
           </table>
           @see #AutoScaleTextView_minTextSize
         */
		public static final int[] AutoScaleTextView={
			0x7f010008
		};
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#minTextSize}
          attribute's value can be found in the {@link #AutoScaleTextView} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#minTextSize
          @attr name com.fennenex.lib:minTextSize
        */
		public static final int AutoScaleTextView_minTextSize=0;
		/** Attributes that can be used with a AutofitTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AutofitTextView_minTextSizeAutoFix com.fennenex.lib:minTextSizeAutoFix}</code></td><td></td></tr>
           <tr><td><code>{@link #AutofitTextView_precision com.fennenex.lib:precision}</code></td><td></td></tr>
           <tr><td><code>{@link #AutofitTextView_sizeToFit com.fennenex.lib:sizeToFit}</code></td><td></td></tr>
           </table>
           @see #AutofitTextView_minTextSizeAutoFix
           @see #AutofitTextView_precision
           @see #AutofitTextView_sizeToFit
         */
		public static final int[] AutofitTextView={
			0x7f010009, 0x7f01000a, 0x7f01000b
		};
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#minTextSizeAutoFix}
          attribute's value can be found in the {@link #AutofitTextView} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#minTextSizeAutoFix
          @attr name com.fennenex.lib:minTextSizeAutoFix
        */
		public static final int AutofitTextView_minTextSizeAutoFix=0;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#precision}
          attribute's value can be found in the {@link #AutofitTextView} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#precision
          @attr name com.fennenex.lib:precision
        */
		public static final int AutofitTextView_precision=1;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#sizeToFit}
          attribute's value can be found in the {@link #AutofitTextView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#sizeToFit
          @attr name com.fennenex.lib:sizeToFit
        */
		public static final int AutofitTextView_sizeToFit=2;
		/** Attributes that can be used with a CustomTypefaceTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CustomTypefaceTextView_customTypefacePath com.fennenex.lib:customTypefacePath}</code></td><td></td></tr>
           </table>
           @see #CustomTypefaceTextView_customTypefacePath
         */
		public static final int[] CustomTypefaceTextView={
			0x7f01000c
		};
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#customTypefacePath}
          attribute's value can be found in the {@link #CustomTypefaceTextView} array.


          <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character;
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#customTypefacePath
          @attr name com.fennenex.lib:customTypefacePath
        */
		public static final int CustomTypefaceTextView_customTypefacePath=0;
		/** Attributes that can be used with a EasterEggTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #EasterEggTextView_maxDuration com.fennenex.lib:maxDuration}</code></td><td></td></tr>
           <tr><td><code>{@link #EasterEggTextView_tapLimit com.fennenex.lib:tapLimit}</code></td><td></td></tr>
           </table>
           @see #EasterEggTextView_maxDuration
           @see #EasterEggTextView_tapLimit
         */
		public static final int[] EasterEggTextView={
			0x7f01000d, 0x7f01000e
		};
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#maxDuration}
          attribute's value can be found in the {@link #EasterEggTextView} array.


          <p>Must be an integer value, such as "<code>100</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#maxDuration
          @attr name com.fennenex.lib:maxDuration
        */
		public static final int EasterEggTextView_maxDuration=1;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#tapLimit}
          attribute's value can be found in the {@link #EasterEggTextView} array.


          <p>Must be an integer value, such as "<code>100</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#tapLimit
          @attr name com.fennenex.lib:tapLimit
        */
		public static final int EasterEggTextView_tapLimit=0;
		/** Attributes that can be used with a ImprovePlayerStatusCircle.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ImprovePlayerStatusCircle_innerColor com.fennenex.lib:innerColor}</code></td><td></td></tr>
           <tr><td><code>{@link #ImprovePlayerStatusCircle_animDuration com.fennenex.lib:animDuration}</code></td><td></td></tr>
           <tr><td><code>{@link #ImprovePlayerStatusCircle_beginStopped com.fennenex.lib:beginStopped}</code></td><td></td></tr>
           </table>
           @see #ImprovePlayerStatusCircle_innerColor
           @see #ImprovePlayerStatusCircle_animDuration
           @see #ImprovePlayerStatusCircle_beginStopped
         */
		public static final int[] ImprovePlayerStatusCircle={
			0x7f01000f, 0x7f010010, 0x7f010011
		};
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#animDuration}
          attribute's value can be found in the {@link #ImprovePlayerStatusCircle} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#animDuration
          @attr name com.fennenex.lib:animDuration
        */
		public static final int ImprovePlayerStatusCircle_animDuration=1;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#beginStopped}
          attribute's value can be found in the {@link #ImprovePlayerStatusCircle} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#beginStopped
          @attr name com.fennenex.lib:beginStopped
        */
		public static final int ImprovePlayerStatusCircle_beginStopped=2;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#innerColor}
          attribute's value can be found in the {@link #ImprovePlayerStatusCircle} array.


          <p>Must be a color value, in form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#innerColor
          @attr name com.fennenex.lib:innerColor
        */
		public static final int ImprovePlayerStatusCircle_innerColor=0;
		/** Attributes that can be used with a InfiniteBackground.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #InfiniteBackground_scrollSpeed com.fennenex.lib:scrollSpeed}</code></td><td></td></tr>
           <tr><td><code>{@link #InfiniteBackground_scrollGap com.fennenex.lib:scrollGap}</code></td><td></td></tr>
           <tr><td><code>{@link #InfiniteBackground_scrollDirection com.fennenex.lib:scrollDirection}</code></td><td></td></tr>
           </table>
           @see #InfiniteBackground_scrollSpeed
           @see #InfiniteBackground_scrollGap
           @see #InfiniteBackground_scrollDirection
         */
		public static final int[] InfiniteBackground={
			0x7f010012, 0x7f010013, 0x7f010014
		};
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#scrollDirection}
          attribute's value can be found in the {@link #InfiniteBackground} array.


          <p>Must be an integer value, such as "<code>100</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#scrollDirection
          @attr name com.fennenex.lib:scrollDirection
        */
		public static final int InfiniteBackground_scrollDirection=2;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#scrollGap}
          attribute's value can be found in the {@link #InfiniteBackground} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#scrollGap
          @attr name com.fennenex.lib:scrollGap
        */
		public static final int InfiniteBackground_scrollGap=1;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#scrollSpeed}
          attribute's value can be found in the {@link #InfiniteBackground} array.


          <p>Must be an integer value, such as "<code>100</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#scrollSpeed
          @attr name com.fennenex.lib:scrollSpeed
        */
		public static final int InfiniteBackground_scrollSpeed=0;
		/** Attributes that can be used with a LoadingImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.fennenex.lib:imageAspectRatioAdjust}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.fennenex.lib:imageAspectRatio}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingImageView_circleCrop com.fennenex.lib:circleCrop}</code></td><td></td></tr>
           </table>
           @see #LoadingImageView_imageAspectRatioAdjust
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_circleCrop
         */
		public static final int[] LoadingImageView={
			0x7f010015, 0x7f010016, 0x7f010017
		};
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#circleCrop
          @attr name com.fennenex.lib:circleCrop
        */
		public static final int LoadingImageView_circleCrop=2;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#imageAspectRatio
          @attr name com.fennenex.lib:imageAspectRatio
        */
		public static final int LoadingImageView_imageAspectRatio=1;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>none</code></td><td>0</td><td></td></tr>
<tr><td><code>adjust_width</code></td><td>1</td><td></td></tr>
<tr><td><code>adjust_height</code></td><td>2</td><td></td></tr>
</table>
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#imageAspectRatioAdjust
          @attr name com.fennenex.lib:imageAspectRatioAdjust
        */
		public static final int LoadingImageView_imageAspectRatioAdjust=0;
		/** Attributes that can be used with a ResizableImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ResizableImageView_onHeight com.fennenex.lib:onHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #ResizableImageView_gravity com.fennenex.lib:gravity}</code></td><td></td></tr>
           </table>
           @see #ResizableImageView_onHeight
           @see #ResizableImageView_gravity
         */
		public static final int[] ResizableImageView={
			0x7f010018, 0x7f010019
		};
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#gravity}
          attribute's value can be found in the {@link #ResizableImageView} array.


          <p>Must be one or more (separated by '|') of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
<tr><td><code>center_horizontal</code></td><td>0x01</td><td></td></tr>
<tr><td><code>center</code></td><td>0x11</td><td></td></tr>
<tr><td><code>top</code></td><td>0x30</td><td></td></tr>
<tr><td><code>bottom</code></td><td>0x50</td><td></td></tr>
<tr><td><code>left</code></td><td>0x03</td><td></td></tr>
<tr><td><code>right</code></td><td>0x05</td><td></td></tr>
</table>
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#gravity
          @attr name com.fennenex.lib:gravity
        */
		public static final int ResizableImageView_gravity=1;
		/**
          <p>This symbol is the offset where the {@link com.fennenex.lib.R.attr#onHeight}
          attribute's value can be found in the {@link #ResizableImageView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @see com.fennenex.lib.R.attr#onHeight
          @attr name com.fennenex.lib:onHeight
        */
		public static final int ResizableImageView_onHeight=0;
	};
}
