/*
 * Reports the platform API level and its release label, routes display, activity and scroll calls
 * to level-specific helpers by that level, and reads device, telephony and package identifiers
 * with fallbacks. The static block looks up the SDK_INT field by reflection once. version() reads
 * that field on each call and falls back to level 3 when the field was not found or cannot be
 * read. getUniqueUserID hashes the outputs of the three identifier readers, and getScreenSize
 * feeds the scale and label helpers.
 */
package com.fennenex.compat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

import com.fennenex.data.Config;
import com.fennenex.tools.FileUtils;

import java.lang.reflect.Field;

@SuppressWarnings("deprecation")

public class Compatibility
{
	public static boolean debuggable = false;
	private static final String TAG = "##Compat##";
	
	/**
	 * Stays null when SDK_INT is absent; version() then catches the exception from reading it and
	 * reports 3.
	 */
	static Field mSDK_INT = null;
	public static int Intent_FLAG_ACTIVITY_NO_ANIMATION;
	static
	{
		try {
			mSDK_INT = Build.VERSION.class.getField("SDK_INT");
		} catch (NoSuchFieldException ok) {
		}
		
		if (version() < 5)
		{
		}
		
		Intent_FLAG_ACTIVITY_NO_ANIMATION = 0x00010000;
	}
	
	/** Returns android version index */
	public static int version()
	{
		int sdk = 3;
		try {
			sdk = mSDK_INT.getInt(null);
		} catch (Exception e) {
		}
		return sdk;
	}
	
	/** Returns android version label */
	public static String versionName()
	{
		int ver = version();
		String ver_name;
		// Every level above 17 shares the label "+4.2"; for example, level 19 yields "+4.2".
		switch (ver)
		{
			case 1: ver_name = "1.0"; break;
			case 2: ver_name = "1.1"; break;
			case 3: ver_name = "1.5"; break;
			case 4: ver_name = "1.6"; break;
			case 5: ver_name = "2.0"; break;
			case 6: ver_name = "2.0.1"; break;
			case 7: ver_name = "2.1"; break;
			case 8: ver_name = "2.2"; break;
			case 9: ver_name = "2.3.1"; break;
			case 10: ver_name = "2.3.3"; break;
			case 11: ver_name = "3.0"; break;
			case 12: ver_name = "3.1"; break;
			case 13: ver_name = "3.2"; break;
			case 14: ver_name = "4.0"; break;
			case 15: ver_name = "4.0.3"; break;
			case 16: ver_name = "4.1"; break;
			case 17: ver_name = "4.2"; break;
			default: ver_name = "+4.2"; break;
		}
		return ver_name;
	}
	
	
	
	//////// API3 replacements ////////
	
	/**  Now deprecated. In >2.2 returns the orientation of the screen Orientation:
	 *  Rotation constant: 0 = 0 degrees rotation (natural orientation)
	 *  1 = 90 degrees rotation
	 *  2 = 180 degrees rotation
	 *  3 = 270 degrees rotation
	 */
	public static int Display_getRotation(Display display)
	{
		// Below level 8 the Api3 helper answers, and from level 8 upward the Api8 helper answers.
		return version() < Build.VERSION_CODES.FROYO? 
				Api3.Display_getRotation(display) 
				: Api8.Display_getRotation(display);
	}
	
	
	//////// API5 replacments ////////
	
	public static void Activity_overridePendingTransition(Activity me, int enterAnim, int exitAnim)
	{
		// On levels below 5 the call is skipped, so no transition override takes place.
		if (version() >= 5)
			Api5.Activity_overridePendingTransition(me, enterAnim, exitAnim);
	}
	
	public static void ScrollView_setScrollbarFadingEnabled(ScrollView me, boolean fadeScrollbars)
	{
		if (version() >= 5)
			Api5.ScrollView_setScrollbarFadingEnabled(me, fadeScrollbars);
	}
	
	/** IMSI */
	public static String getUserIMSI(Context context)
	{
		String id = null;
		try
		{
			TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tMgr.getSubscriberId();
		} catch (Exception e) {
			if (debuggable) e.printStackTrace();
		}
		// A missing subscriber ID, or one shorter than 14 characters, is replaced by the Android
		// ID string, so this can return a value that is not an IMSI.
		if(id == null || id.length() < 14)
		{
			id = getDeviceAndroID(context);
		}
		if (id == null) id = "";
		return id;
	}

	/** IMEI */
	public static String getDeviceIMEI(Context context)
	{
		String id = null;
		try
		{
			TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tMgr.getDeviceId();
		} catch (Exception e) {
			if (debuggable) e.printStackTrace();
		}
		if (id == null) id = "";
		return id;
	}	
	
	/** ANDROID ID */
	public static String getDeviceAndroID(Context context)
	{
		// Concatenating with "" turns a null setting into the text "null" instead of returning
		// null.
		return "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/** MD5 of IMSI, Android ID and IMEI joined with '#' */
	public static String getUniqueUserID(Context context)
	{						
		// Each reader returns a non-null string, and the IMEI reader returns "" on failure; when
		// the IMSI is missing, the Android ID fills both of the first two slots before the MD5
		// hash.
		String cad = getUserIMSI(context) + "#" + getDeviceAndroID(context) + "#" + getDeviceIMEI(context);
		
		return FileUtils.md5(cad);
	}		
	
	public static String getDeviceManufacturer(){
		return android.os.Build.MANUFACTURER; 
	}
	
	public static String getDeviceModel(){
		return android.os.Build.MODEL; 
	}
	
	public static int getAppVersionCode(Context context) {
		// Stays 0 when the package lookup throws.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		}catch (Exception e) {
		}
		return versionCode;
	}
	
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Besides returning the name, this stores it in the shared Config.version_name field;
			// on failure that field keeps its old value and "" is returned.
			Config.version_name = pi.versionName;
			versionName = pi.versionName;
		}catch (Exception e) {
		}
		return versionName;
	}
	
    public static int[] getScreenSize(Activity activity){
    	// Slots 0 and 1 hold the two sides and slot 2 holds the density in dpi; the swap below
    	// puts the shorter side in slot 0.
    	int res[] = new int[3];
    	
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        res[0] = (int) Math.rint(metrics.widthPixels * metrics.density);
        res[1] = (int) Math.rint(metrics.heightPixels * metrics.density);
        res[2] = metrics.densityDpi;
        
        // The shorter side always goes first
        if(res[0] > res[1])	{ int aux = res[0]; res[0] = res[1]; res[1] = aux; }
    	
    	return res;
    }
    
    public static float getScreenScale(Activity activity){
        // Divides the shorter side by 320, so a shorter side of 480 gives 1.5.
        return ((float)getScreenSize(activity)[0])/((float)320);
    }

    
    public static String getScreenSizeString(Activity activity){
    	int res[] = getScreenSize(activity);
    	// Formats the result as shorter x longer @ dpi, for example "480x800@240".
    	return res[0] + "x" + res[1] + "@" + res[2];   	
    }
}
