/*
 * Static helpers used across the app for time and number formatting, device, network and keyboard
 * queries, team colour and image lookups, bitmap masking, a reversible string cipher, and
 * comparators for sorting players and equipment. Nothing here keeps state of its own: many methods
 * read static values from Config (display metrics, current franchise id, store id, CDN base URL),
 * so those must be filled in before the first call. User-facing text comes from Lang with section
 * and key pairs. Most lookup methods map small integer codes to drawable ids, colours or acronyms,
 * and fall back to a default for unknown codes.
 */
package com.fennenex.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.fennenex.compat.Compatibility;
import com.fennenex.controllers.DialogController;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Equipamiento;
import com.fennenex.data.Equipo;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.mlbpamanager14.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class Functions {
	/**
	 * Default log tag used by the one-argument myLog overload.
	 */
	private static final String TAG = "#FTB_DEBUG#";
	/**
	 * Accepts a local part of letters, digits, '_', '-' and '+', optionally in dot-separated
	 * segments, then '@', one or more domain labels, and a final dot label of at least two
	 * letters.
	 */
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	/**
	 * The pattern is compiled again on every call, and matches() requires the whole input to fit,
	 * not just a substring; a null argument makes the matcher throw.
	 */
	public static boolean validateExpression(String hex){
	    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
	    Matcher matcher = pattern.matcher(hex);
	    return matcher.matches();
	}
	
	public static boolean isValidEmail(String email){
		return validateExpression(email);
	}
	
	/**
	 * Log simplificado solo visible en una compilacion no release
	 * @param text
	 */
	public static void myLog(String text){
		myLog(TAG, text);
	}
	
	/**
	 * Log simplificado solo visible en una compilacion no release
	 * @param tag
	 * @param text
	 */
	public static void myLog(String tag, String text){
		if (Compatibility.debuggable) {
			Log.d(tag, text);
		}
	}
	
	/**
	 * Looks only at the Wi-Fi network info, so it is false when the device is online over mobile
	 * data alone.
	 */
	public static boolean isWifiOn(Context cxt) {
		boolean conectado;
		ConnectivityManager connManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			conectado = true;
		} else {
			conectado = false;
		}
		return conectado;
	}
	
	/**
	 * Compares the fully qualified class name of every running service the ActivityManager
	 * reports; the name must match exactly, including the package.
	 */
	public static boolean isServiceRunning(Context cxt, String serviceName) {
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				isServiceRunning = true;
				break;
			}
		}
		return isServiceRunning;
	}
	
	/**
	 * Convierte un long que representa los segundos de la cuenta atras en un texto
	 * para mostrar en los temporizadores de cuenta atras de la aplicacion.
	 * 
	 * @param secs
	 *            Segundos del temporizador de cuenta atras.
	 * @return Cadena de texto formateada unicamente a mostrar.
	 */
	public static String getFormattedTextFromSecs(long secs) {
		// Splits secs into days, hours, minutes and seconds by repeated division. cad is still
		// empty at the day check, so days appear only when nonzero, and hours appear when nonzero
		// or when days were written. Minutes and seconds always appear. Each part has a leading
		// space and a localized unit suffix; for example, 3725 gives " 1<p_hora> 2<p_min>
		// 5<p_seg>".
		String cad = "";
		
		int d = (int) (secs / 86400);
		secs -= (d * 86400L);
		if (d != 0 || !cad.equals("")) {
			cad += " " + d + Lang.get("comun", "p_dia");
		}
		
		int h = (int) (secs / 3600);
		secs -= (h * 3600);
		if (h != 0 || !cad.equals("")) {
			cad += " " + h + Lang.get("comun", "p_hora");
		}
		
		int m = (int) (secs / 60);
		secs -= (m * 60);
		cad += " " + m + Lang.get("comun", "p_min");
		
		int s = (int) secs;
		cad += " " + s + Lang.get("comun", "p_seg");
		return cad;
	}
	
	/**
	 * Version para el reloj de leaderboards
	 * @param secs
	 * @return formattedTimeArray
	 */
	public static String[] getLeaderboardFormattedTextFromSecs(long secs) {
		String cad = "";
		
		// Uses the same breakdown as getFormattedTextFromSecs, but the caller receives the four
		// parts as zero-padded strings.
		int d = (int) (secs / 86400);
		secs -= (d * 86400L);
		if (d != 0 || !cad.equals("")) {
			cad += " " + d + Lang.get("comun", "p_dia");
		}
		
		int h = (int) (secs / 3600);
		secs -= (h * 3600);
		if (h != 0 || !cad.equals("")) {
			cad += " " + h + Lang.get("comun", "p_hora");
		}
		
		int m = (int) (secs / 60);
		secs -= (m * 60);
		cad += " " + m + Lang.get("comun", "p_min");
		
		int s = (int) secs;
		cad += " " + s + Lang.get("comun", "p_seg");
		
		// Returns day, hour, minute and second in that order, each padded to at least two digits;
		// for example, 90061 becomes {"01","01","01","01"}, and a 100-day value gives "100" in the
		// first slot.
		String[] formattedTimeArray= {new DecimalFormat("00").format(d), new DecimalFormat("00").format(h), new DecimalFormat("00").format(m), new DecimalFormat("00").format(s)};
		
		return formattedTimeArray;
	}
	
	/**
	 * Convierte un long que representa los segundos de la cuenta atras en un texto
	 * para mostrar en los temporizadores de cuenta atras de la aplicacion.
	 * 
	 * @param secs
	 *            Segundos del temporizador de cuenta atras.
	 * @return Cadena de texto formateada unicamente a mostrar.
	 */
	public static String getFormattedTextFromSecsTorneos(long secs) {
		String cad = "";
		
		// Always writes all four fields, two digits each for values up to 99, separated by three
		// spaces; for example, 90061 gives "01   01   01   01".
		int d = (int) (secs / 86400);
		secs -= (d * 86400L);
		cad += (d <= 9 ? "0" : "") + d;
		
		int h = (int) (secs / 3600);
		secs -= (h * 3600);
		cad += "   " + (h <= 9 ? "0" : "") + h;
		
		int m = (int) (secs / 60);
		secs -= (m * 60);
		cad += "   " + (m <= 9 ? "0" : "") + m;
		
		int s = (int) secs;
		cad += "   " + (s <= 9 ? "0" : "") + s;
		return cad;
	}

	/**
	 * The returned Runnable must run after the delegate has been laid out, usually posted to the
	 * parent, because getHitRect reads the view's current bounds in the parent.
	 */
	public static Runnable getTouchDelegateRun(final View parent, final View delegate, final int leftPadding, final int topPadding, final int rightPadding, final int bottomPadding){
		return new Runnable() {
			@Override public void run() {
		        Rect topRect = new Rect();
		        delegate.getHitRect(topRect);
		        // Negative paddings are clamped to zero, so the touch area can grow but never
		        // shrink; for example, a hit rect of (10,10,50,50) with 20 on every side becomes
		        // (-10,-10,70,70).
		        topRect.top = topRect.top - Math.max(0, topPadding);
		        topRect.bottom = topRect.bottom + Math.max(0, bottomPadding);
		        topRect.left = topRect.left - Math.max(0, leftPadding);
		        topRect.right = topRect.right + Math.max(0, rightPadding);
		        // A View holds a single TouchDelegate, so this replaces any delegate the parent
		        // already had.
		        TouchDelegate topTouchDelegate = new TouchDelegate(topRect, delegate);
		        parent.setTouchDelegate(topTouchDelegate);
			}
		};
	}
	
	/**
	 * Convierte pixeles independientes de densidad (dp) a pixeles segun la densidad de pantalla.
	 * @param dp
	 * @return pixeles
	 */
	public static float convertDpToPixel(float dp){
	    // Adding 0.5 prepares the value for rounding, but the result is returned as a float
	    // without truncation; at density 2, 10dp gives 20.5, and the caller should cast to int to
	    // get 20 or 21.
	    float px = (float) (dp * (Config.displayMetrics.density) + 0.5);
	    return px;    
	}
	/**
	 * Convierte pixeles a pixeles independientes de densidad (dp) segun la densidad de pantalla.
	 * @param px
	 * @return dp
	 */
	public static float convertPixelsToDp(float px){
	    // Divides by densityDpi/160, the density scale; at densityDpi 320 the divisor is 2, so
	    // 41px gives 20.5dp.
	    float dp = px / (Config.displayMetrics.densityDpi / 160f);
	    return dp;
	}
	
	/**
	 * Runs the app's own shutdown through MainActivity.ireset when it is set, then ends the
	 * process, so no code after this call runs.
	 */
	public static void exit() {
		myLog("Salimos del todo");
		if(MainActivity.ireset!=null) {
			MainActivity.ireset.salirDelTodo();
		}
		System.exit(0);
	}
	
	public static String getPost(Activity act) {
		return getPost(act, null);
	}
	
	/**
	 * Builds an ampersand-separated key=value body that identifies the device, app version,
	 * language and store; each value is appended as Compatibility and Locale return it, with no
	 * encoding.
	 */
	public static String getPost(Activity act, String extra) {
		String result = "deviceuid=" + Compatibility.getUniqueUserID(act.getApplicationContext());
		result += "&devicemaker=" + Compatibility.getDeviceManufacturer();
		result += "&appversion=" + Compatibility.getAppVersionName(act.getApplicationContext());
		result += "&devicemodel=" + Compatibility.getDeviceModel();
		result += "&devicescreen=" + Compatibility.getScreenSizeString(act);
		result += "&deviceversion=" + Compatibility.versionName();
		result += "&idioma=" + Locale.getDefault().getLanguage();
		result += "&store=" + Config.config_id_store;
		
		// extra is joined with '&' unless it already starts with one, so both "a=1" and "&a=1"
		// give "...&a=1".
		if(extra != null) {
			result += (extra.startsWith("&")?"":"&") + extra;
		}
		
		return result;
	}
	
	/**
	 * Reverses encriptar_chorizo: Base64-decodes the text as ISO-8859-1 and subtracts each key
	 * character code from the matching character code. A Base64 or encoding failure is printed and
	 * returns an empty string. An empty key makes the modulo below throw ArithmeticException.
	 */
	public static String desencriptarChorizo(String encripted, String key){
		String res = "";
		try {
			CharSequence chorizo = new String(Base64.decode(encripted.getBytes("ISO-8859-1")),"ISO-8859-1");
			char[] resultado = new char[chorizo.length()];
			
			for (int i = 0; i < chorizo.length(); i++) {
				char chartmp = substr(chorizo, i, 1).charAt(0);
				// The key index is (i mod keyLength) minus 1, and substr maps -1 to the last
				// character; with key "abc", positions 0,1,2,3 use 'c','a','b','c'. This offset
				// must match encriptar_chorizo exactly, or decryption gives wrong text.
				char keychar = substr(key, (i % key.length()) - 1, 1).charAt(0);
				
				int charCode = Integer.valueOf(chartmp);
				int keyCode = Integer.valueOf(keychar);
							
				// The cast to char wraps modulo 65536, so a character code below its key code
				// wraps around instead of failing.
				char fchar = (char) (charCode - keyCode);
				resultado[i] = fchar;
			}
			
			res = new String(resultado);
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		myLog("chorizo","Chorizo encriptado -> "+encripted);
		myLog("chorizo","Chorizo desencriptado -> "+res);
		
		return res;
	}
	
	/**
	 * Works like a PHP-style substring: a negative start counts back from the end, so -1 on "abc"
	 * gives "c". An empty string, a start at or past the end, or a length of zero or less gives
	 * "". A start or length that reaches outside the string still throws from subSequence; the
	 * callers here pass only a length of 1 and a start of at least -1.
	 */
	private static CharSequence substr (CharSequence str, int start, int length){
	    if (str.length() <= 0) {
	        return "";
	    }
	    else if (str.length() <= start){
	        return "";
	    }
	    else {
	        if (start < 0) { start = str.length() + start; }
	        if (length == 0) {
	            return "";
	        }
	        else if (length < 0) {
	            return "";
	        }
	        else {
	            return str.subSequence(start, start + length);
	        }
	    }
	}
	
	/**
	 * Adds each key character code to the matching text character code, using the same shifted key
	 * index as desencriptarChorizo, then Base64-encodes the ISO-8859-1 bytes. Sums above 255 do
	 * not fit ISO-8859-1 and are written as '?', so round trips are exact only while text code
	 * plus key code stays within that range.
	 */
	public static String encriptar_chorizo(String txt, String secretKey){
		char[] resultado = new char[txt.length()];
		
		for (int i = 0; i < txt.length(); i++) {
			char chartmp = substr(txt, i, 1).charAt(0);
			char keychar = substr(secretKey, (i % secretKey.length()) - 1, 1).charAt(0);
					
			int charCode = Integer.valueOf(chartmp);
			int keyCode = Integer.valueOf(keychar);
			
			char fchar = (char) (charCode + keyCode);
			resultado[i] = fchar;
		}
		
		String res = new String(resultado);
		
		String chorizo = "";
		try {
			chorizo = new String(Base64.encode(res.getBytes("ISO-8859-1")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		myLog("chorizo", "Desencriptado: "+txt);
		myLog("chorizo", "Encriptado: "+chorizo);
		
		return chorizo;
	}
	
	/**
	 * Prefers the configured default language when it is non-null and non-empty; otherwise it uses
	 * the device locale's language code, such as "es".
	 */
	public static String getDefaultLanguage() {
		return Config.config_idioma_por_defecto != null && Config.config_idioma_por_defecto.length() > 0 ? Config.config_idioma_por_defecto : Locale.getDefault().getLanguage();
	}
	
	public static String formatearNumero(int num) {
		return formatearNumero(Double.valueOf(num * 1.0));
	}
			
	/**
	 * Groups thousands and keeps up to three decimals with no trailing zeros, using the default
	 * locale's separators; 1234567.8912 gives "1,234,567.891" in an English locale.
	 */
	public static String formatearNumero(Double num){
        DecimalFormat myFormatter=new DecimalFormat("###,###.###");
        return myFormatter.format(num);
	}
	
	public static String formatearNumero(Double num, int decimales, boolean fixedDecimals){
		
		// With fixed decimals the integer part keeps at least one digit and the decimals keep
		// their zeros: decimales 2 gives "###,##0.00", so 3.5 becomes "3.50". Without fixed
		// decimals, "###,###.##" turns 3.5 into "3.5" and 0.5 into ".5".
		String entireTxt = fixedDecimals ? "###,##0" : "###,###";
		
		String decimalesTxt = fixedDecimals ? ".0000" : ".####";
		
		DecimalFormat myFormatter;
		
		// decimales+1 characters are taken from a five-character suffix, so the valid range is 0
		// to 4; larger values throw StringIndexOutOfBoundsException.
		if(decimales>0)
			myFormatter=new DecimalFormat(entireTxt+decimalesTxt.substring(0,decimales+1));
		else
			myFormatter=new DecimalFormat(entireTxt);
        return myFormatter.format(num);
	}
	
	/**
	 * Codes 2 to 6 pick their own image; 1 and every other value keep the range1 image.
	 */
	public static int getRangeImg(int rango) {
		int i = R.drawable.lineup_range1;
		
		switch (rango) {
		case 2:
			i = R.drawable.lineup_range2;
			break;
		case 3:
			i = R.drawable.lineup_range3;
			break;
		case 4:
			i = R.drawable.lineup_range4;
			break;
		case 5:
			i = R.drawable.lineup_range5;
			break;
		case 6:
			i = R.drawable.lineup_range6;
			break;
		}
		
		return i;
	}
	
	private static int getLevelImage(boolean cartaPeq, int level) {
		return 0;
	}
	
	/**
	 * Position 2 and 3 get their own popup background; all other positions fall back to the gk
	 * image.
	 */
	public static int getImageBackgroundSelector(int pos) {
		int i = R.drawable.substitute_gk_popup;
		switch (pos) {
		case 2:
			i = R.drawable.substitute_df_popup;
			break;
		case 3:
			i = R.drawable.substitute_md_popup;
			break;
		}
		
		return i;
	}
	
	/**
	 * Uses the same 1 to 4 position-type coding as getPosCampoTypeAcronym and
	 * getPosCampoTypeColor; any other value gives an empty string.
	 */
	public static String getPosString(int position){
		String pos;
		switch (position) {
		case 1: pos = Lang.get("comun", "catcher");break;//C
		case 2: pos = Lang.get("comun", "pitcher");break;//P
		case 3: pos = Lang.get("comun", "infielder");break;//IF
		case 4: pos = Lang.get("comun", "outfielder");break;//OF
		default:pos = "";
		}
		return pos;
	}
	
	/**
	 * Finds the first list index whose player has an equal getId(), or -1 when there is none; this
	 * is a linear scan.
	 */
	public static int getPosInList(Jugador jugador, List<Jugador> list){
		for(int i = 0; i < list.size(); i++) {
			if(jugador.getId() == list.get(i).getId()){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Reports whether a player of the given type may occupy the given lineup slot. The four base
	 * slots need INFIELDER, the four pitcher slots need PITCHER, and the three outfield slots need
	 * OUTFIELDER.
	 */
	public static boolean isPlayerPos(int type, Constant.BaseballerFieldPos fieldPos){
		boolean visible = false;
		
		switch (fieldPos) {
		case FIRST_BASEMAN:
		case SECOND_BASEMAN:
		case SHORT_STOP:
		case THIRD_BASEMAN: visible = type == Jugador.INFIELDER; break;
		case CATCHER: 
			visible = type == Jugador.CATCHER; break;
		case PITCHER_CLOSER:
		case PITCHER_STARTER:
		case PITCHER_MIDDLE1:
		case PITCHER_MIDDLE2: visible = type == Jugador.PITCHER; break;
		case CENTER_FIELDER:
		case LEFT_FIELDER:
		case RIGHT_FIELDER: visible = type == Jugador.OUTFIELDER; break;
		}
		
		return visible;
	}
	
	/**
	 * Treats every key of js as one player entry and builds a Jugador from its value. A null
	 * object gives an empty list, and a value that is not a JSON object reaches the constructor as
	 * null from optJSONObject.
	 */
	public static List<Jugador> getListFromJSON(JSONObject js){
		List<Jugador> list = new ArrayList<Jugador>();
		if(js != null){
			Iterator<?> it = js.keys();
			while(it.hasNext()){
				String k = (String) it.next();
				list.add(new Jugador(js.optJSONObject(k)));
			}
		}
		return list;
	}
	
	public static int getImgResIdRepeatBar(int ef) {
		
		// Maps an efficiency value to one of four bar images: up to 29, 30 to 59, 60 to 94, and
		// everything else. Negatives therefore use the first image and values above 100 use the
		// last; for example, 60 picks the 60_94 image.
		return ef <=29 ?
				R.drawable.entrenamiento_repeat_0_29
				: ef >=30 && ef <= 59 ?
						R.drawable.entrenamiento_repeat_30_59
						: ef >= 60 && ef <= 94 ?
								R.drawable.entrenamiento_repeat_60_94
								: R.drawable.entrenamiento_repeat_95_100;
	}

	public static int getImgResIdFromDivision(int division) {
		return getImgResIdFromDivision(division, true);
	}
	
	public static int getImgResIdFromDivision(int division, boolean grande){
		return 0;
	}

	/**
	 * toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
	 * showing hides it; v is not consulted.
	 */
	public static void showKeyboard(Context cxt, View v){
		InputMethodManager imm = (InputMethodManager)cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public static void hideKeyboard(Context cxt, Activity a){
		InputMethodManager mgr = (InputMethodManager) cxt.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of the focused view, so nothing happens when the activity
		// has no window, no focused view, or no token.
		if(a.getWindow() != null && a.getWindow().getCurrentFocus() != null && a.getWindow().getCurrentFocus().getWindowToken() != null){
			IBinder iBinder = a.getWindow().getCurrentFocus().getWindowToken();
			int flags = 0;
			if(Build.VERSION.SDK_INT >= 11){
				flags = InputMethodManager.HIDE_NOT_ALWAYS;
			}
			mgr.hideSoftInputFromWindow(iBinder, flags);
		}
	}
	
	/**
	 * Codes 0 to 4 map to the filter icons; any other value returns 0, which is not a valid
	 * resource id.
	 */
	public static int getIdImgPosJugador(int pos){
		int id = 0;
		switch (pos) {
		case 0:
			id = R.drawable.icon_all;
			break;
		case 1:
			id = R.drawable.icon_catchers_android;
			break;
		case 2:
			id = R.drawable.icon_pitchers_android;
			break;
		case 3:
			id = R.drawable.icon_infielders_android;
			break;
		case 4:
			id = R.drawable.icon_outfielders_android;
			break;
		}
		return id;
	}
	/**
	 * Uses the same mapping as getIdImgPosJugador, so codes outside 0 to 4 also return 0.
	 */
	public static int getIdImgPosTienda(int pos){
		int id = 0;
		switch (pos) {
		case 0:
			id = R.drawable.icon_all;
			break;
		case 1:
			id = R.drawable.icon_catchers_android;
			break;
		case 2:
			id = R.drawable.icon_pitchers_android;
			break;
		case 3:
			id = R.drawable.icon_infielders_android;
			break;
		case 4:
			id = R.drawable.icon_outfielders_android;
			break;
		}
		return id;
	}
	
	/**
	 * Replaces placeholders &PARAM1&, &PARAM2&, and so on, with params in order. The closing '&'
	 * keeps &PARAM1& from matching inside &PARAM10&. A null or empty txt, or no params, returns
	 * txt unchanged, and a null element in params throws.
	 */
	public static String replaceText(String txt, String... params){
		String out = txt;
		if(txt != null && txt.length() != 0 && params.length != 0){
			for(int i = 0; i < params.length; i++){
				String parametro = "&PARAM#&".replace("#", (i + 1) + "");
				out = out.replace(parametro, params[i]);
			}
		}
		return out;
	}
	
	/**
	 * Negative ids name the special shields (-1 all, -2 nationals, -3 americans, -4 facebook); any
	 * other id is appended as a number, so 12 gives "shield_12".
	 */
	public static String getShieldName(int idTeam) {
		String shieldName = "shield_";
		
		switch (idTeam) {
		case -1:
			shieldName += "all";
			break;
		case -4:
			shieldName += "facebook";
			break;
		case -2:
			shieldName += "nationals";
			break;
		case -3:
			shieldName += "americans";
			break;
		default:
			shieldName += idTeam;
		}
		
		return shieldName;
	}
	
	/**
	 * The URL is the CDN base, the img_cab string resource, '.', the shield name and ".png".
	 * ImageDownloader handles loading, caching and the entry animation, and a null ImageView does
	 * nothing.
	 */
	public static void setShieldTeam(int idTeam, ImageView imageView, Context context, Animation anim){
		if(imageView != null){
				String url = Config.config_cdn_base_url + context.getResources().getString(R.string.img_cab) +"."+ getShieldName(idTeam) + ".png";
				ImageDownloader.setImageCache(url, imageView, anim, ImageOptions.getInstance().getImageShieldOptions());
		}
	}
	
	/**
	 * Loads a fresh fade_in animation on each call, so views never share an Animation instance.
	 */
	public static void setShieldTeam(int idTeam, ImageView imageView, Context context){
		setShieldTeam(idTeam, imageView, context, AnimationUtils.loadAnimation(context, R.anim.fade_in));
	}
	
	/**
	 * Builds the shirt URL the same way as the shield URL, with "shirt_<id>" in place of the
	 * shield name.
	 */
	public static void setShirtPlayer(int idTeam, ImageView imageView, Context context){
		if(imageView != null){
				String url = Config.config_cdn_base_url + context.getResources().getString(R.string.img_cab) +".shirt_"+ idTeam + ".png";
				ImageDownloader.setImageCache(url, imageView, AnimationUtils.loadAnimation(context, R.anim.fade_in), ImageOptions.getInstance().getImageFichajesOptionCamiseta());
		}
	}

	/**
	 * Franchise ids 1 to 15 share one conference colour and 16 to 30 share the other; zero,
	 * negatives and ids above 30 get the neutral colour.
	 */
	public static int getColorConferencia(int id_franquicia){
		int color;
		if(id_franquicia > 0 && id_franquicia < 16) color = Color.parseColor("#2a8cbc");
		else if(id_franquicia > 15 && id_franquicia < 31) color = Color.parseColor("#ee214a");
		else color = Color.parseColor("#eaeaea");
		return color;
	}
	
	public static int getColorPrincipalTeam(){
		return getColorPrincipalTeam(Config.id_franquicia);
	}
	
	/**
	 * Works in two steps: getColorIdTeam maps the team to a palette index from 1 to 8, and the
	 * switch turns that index into a colour. For example, team 13 gives palette 6. Unknown teams
	 * land on palette 8, which has the same colour as the default branch.
	 */
	public static int getColorPrincipalTeam(int idTeam){
		int color;
		switch (Functions.getColorIdTeam(idTeam)) {
		case 1:color = Color.parseColor("#F37E30");break;
		case 2:color = Color.parseColor("#FCB333");break;
		case 3:color = Color.parseColor("#E74C3D");break;
		case 4:color = Color.parseColor("#0072BC");break;
		case 5:color = Color.parseColor("#004370");break;
		case 6:color = Color.parseColor("#2BB673");break;
		case 7:color = Color.parseColor("#876FB2");break;
		case 8:color = Color.parseColor("#414141");break;
		default:color = Color.parseColor("#414141");
		}
		return color;
	}
	
	public static int getColorIdTeam(){
		return getColorIdTeam(Config.id_franquicia);
	}
	
	/**
	 * Every franchise from 1 to 30 is assigned a palette index; any other id falls back to 8.
	 */
	public static int getColorIdTeam(int idTeam){
		int colorId;
		switch (idTeam) {
		case 1:case 6:case 14:case 15:case 24:case 26: colorId = 5;break;//AZUL MARINO
		case 2:case 10:case 12:case 17:case 19:case 20:case 21:case 30: colorId = 3;break;//ROJO
		case 3:case 4:case 7:case 9:case 11:case 16:case 22:case 23:case 28: colorId = 4;break;//AZUL
		case 5:case 18: colorId = 1;break;//NARANJA
		case 8:case 27: colorId = 8;break;//GRIS OSCURO
		case 13: colorId = 6;break; //VERDE
		case 25: colorId = 2;break; //AMARILLO
		case 29: colorId = 7;break; //MORADO
		default: colorId = 8;//GRIS OSCURO
		}
		return colorId;
	}
	
	/**
	 * Shows a fixed placeholder alert as the interface's current layer, with one OK button and no
	 * callback.
	 */
	public static void loadCommingSoon(MiInterfaz interfaz, Context ctx){
		interfaz.setLayer(DialogController.createViewAlert(ctx, "COMING SOON", "WORK IN PROGRESS", 0, "OK", null));
	}
	
	/**
	 * Crea un string con formato mm:ss segun los milisegundos especificados.
	 * 
	 * @param millis milisegundos a formatear.
	 * @return string con formato mm:ss.
	 */
	public static String getFormatedTime(long millis){
		// Minutes are not wrapped at 60 and seconds are truncated; 3,725,000 ms gives "62:05".
		String salida = String.format("%02d:%02d",
			    TimeUnit.MILLISECONDS.toMinutes(millis),
			    TimeUnit.MILLISECONDS.toSeconds(millis) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
		return salida;
	}
	
	/**
	 * Devuelve si el dispositivo tiene conexion a Inet.
	 * @return true/false.
	 */
	public static boolean isThereInet(Context cxt){
		ConnectivityManager conMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	/**
	 * Devuelve si la app se encuentra en primer plano.
	 * @return devuelve true si la aplicacion esta en la pantalla principal y false si no lo esta.
	 */
	public static boolean isAppRunning(Context cxt){ return isAppRunning(cxt, true); }
	
	/**
	 * Devuelve si la app se encuentra activa.
	 * @param current booleano que indica si queremos saber si la app se encuentra en primer plano o si se encuentra abierta pero en segundo plano.
	 * @return devuelve true si la aplicacion se encuentra activa/primer plano y false si no lo se encuentra activa o primer plano (segun el valor del parametro <i>current</i>)
	 */
	public static boolean isAppRunning(Context cxt, boolean current){
		// In the current case, success requires that the single most recent task's top activity
		// belongs to this package. The other case scans up to 100 tasks and stops at the first
		// match.
		boolean encontrado = true;
		ActivityManager am = (ActivityManager)cxt.getSystemService(Context.ACTIVITY_SERVICE);
		if(current){
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			// The list is empty when the app has no task (closed, only a service running).
			if(taskInfo.isEmpty() || !taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(cxt.getPackageName()))
				encontrado = false;
		}else{
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
			encontrado = false;
			for(int i = 0; i < taskInfo.size() && !encontrado; i++) {
				ComponentName componentInfo = taskInfo.get(i).topActivity;
				if(componentInfo.getPackageName().equalsIgnoreCase(cxt.getPackageName()))
					encontrado = true;
			}
		}
		return encontrado;
	}
	
	/**
	 * 
	 * @param feet  pies
	 * @param inches pulgadas
	 * @return metros con dos decimales
	 */
	public static float parseAltura(float feet, float inches){
		// Converts to metres and rounds to two decimals; 6 ft 2 in gives 1.8288 + 0.0508 = 1.8796,
		// which becomes 1.88.
		return Math.round(( feet*0.3048f+inches*0.0254f)*100.0f)/100.0f;
	}
	
	/**
	 * 
	 * @param lbs libras
	 * @return kilogramos con dos decimales
	 */
	public static float parsepeso(float lbs){
		// 200 lbs gives 90.718472 kg, scaled to 9071.8472, rounded to 9072, and returned as 90.72.
		return Math.round(lbs*0.45359236f*100.0f)/100.0f;
	}
	
	/**
	 * Calcula la edad.
	 * 
	 * @param d fecha en java.util.Date.
	 * @return Edad en valor numerico entero.
	 */
	public static int calcularEdad(Date d){
	    Calendar fechaAct = Calendar.getInstance();
	    fechaAct.setTime(new Date());
	
	    Calendar fechaNac = Calendar.getInstance();
	    fechaNac.setTime(d);
	
	    int dif_anios = fechaAct.get(Calendar.YEAR) - fechaNac.get(Calendar.YEAR);
	    int dif_meses = fechaAct.get(Calendar.MONTH) - fechaNac.get(Calendar.MONTH);
	    int dif_dias = fechaAct.get(Calendar.DAY_OF_MONTH) - fechaNac.get(Calendar.DAY_OF_MONTH);
	
	    // Takes off one year when the birthday has not yet come this year; someone born on day 15
	    // and checked on day 10 of the same month, 24 calendar years later, is 23.
	    if(dif_meses < 0 || (dif_meses == 0 && dif_dias < 0)) {
	        dif_anios--; 
	    }
	
	    return dif_anios; 
	}
	
	/**
	 * Formatea segundos a formato H:m:s
	 * @param secs cantidad de segundos.
	 * @return cadena con formato.
	 */
	public static String getFormattedTextFromSecsChrono(long secs) {
		// The cleared Calendar starts at the epoch in the default time zone, and the formatter
		// uses the same zone, so only the added seconds show. The output wraps every 24 hours, so
		// 90061 gives "01:01:01", and the int cast cuts off values beyond the int range.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.add(Calendar.SECOND, (int)secs);
		return sdf.format(c.getTime());
	}
	
	/**
	 * Obtiene el drawable de la copa segun el numero de trofeos obtenidos.
	 * @param trofeo numero de trofeos obtenidos en el torneo.
	 * @return id del drawable correspondiente.
	 */
	public static int getIdImgCupTorneo(int trofeo){
		// Counts of 1 to 3 choose their own star image; 0 and any other count keep the 00 image.
		int id = R.drawable.star_grande_00_android;
		switch (trofeo) {
		case 1: id = R.drawable.star_grande_01_android;break;
		case 2: id = R.drawable.star_grande_02_android;break;
		case 3: id = R.drawable.star_grande_03_android;break;
		}
		
		return id;
	}
	
	/**
	 * Retorna el revenue para Tracking Purpose
	 * @param sku
	 * @return
	 */
	public static float getRevenue(String sku){
		// Matches by substring in the order pack1 to pack6, so the first pack name found in the
		// sku decides the amount. An unknown sku gives 0, and a null sku throws.
		float amount = 0f;
		if(sku.contains("pack1")) amount = 0.623f;
		else if(sku.contains("pack2")) amount = 2.513f;
		else if(sku.contains("pack3")) amount = 5.593f;
		else if(sku.contains("pack4")) amount = 12.593f;
		else if(sku.contains("pack5")) amount = 25.193f;
		else if(sku.contains("pack6")) amount = 62.993f;
		return amount;
	}
	
	/**
	 * Retorna el costo en $ dependiendo del sku
	 * @param sku
	 * @return
	 */
	public static float getAmount(String sku){
		// Uses the same pack order and substring test as getRevenue, so both tables must stay
		// aligned pack by pack.
		float amount = 0f;
		if(sku.contains("pack1")) amount = 0.89f;
		else if(sku.contains("pack2")) amount = 3.59f;
		else if(sku.contains("pack3")) amount = 7.99f;
		else if(sku.contains("pack4")) amount = 17.99f;
		else if(sku.contains("pack5")) amount = 35.99f;
		else if(sku.contains("pack6")) amount = 89.99f;
		return amount;
	}
	
	/**
	 * Texto que ordena, segun valor numerico, dias (primero, segundo, tercero, cuarto, quinto). 
	 * @return  String que contiene el correspondiente valor a los dias. 
	 */
	public static String getNumOrdinal(int num){
		// Only days 1 to 5 have localized text; other numbers give an empty string.
		String ordinal = "";
		switch (num) {
		case 1: ordinal = Lang.get("daily", "dia_1"); break;
		case 2: ordinal = Lang.get("daily", "dia_2"); break;
		case 3: ordinal = Lang.get("daily", "dia_3"); break;
		case 4: ordinal = Lang.get("daily", "dia_4"); break;
		case 5: ordinal = Lang.get("daily", "dia_5"); break;
		}
		return ordinal;
	}
	
	/**
	 * Unlike isThereInet, this also returns true while the active network is still connecting.
	 */
	public static boolean isOnline(Context cxt) {  
	    ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();  
	    return (netInfo != null && netInfo.isConnectedOrConnecting());  
	}  
	
	@SuppressWarnings("deprecation")
	public static Bitmap getRoundedCornerBitmap(Drawable drawable, boolean square) {
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
		int width, height;
		
		// In square mode both sides take the smaller dimension. Because the source and destination
		// rects below both start at (0,0), the bitmap is cropped from the top-left corner rather
		// than centred.
		if(square) {
			if(bitmap.getWidth() < bitmap.getHeight()) {
				width = bitmap.getWidth();
				height = bitmap.getWidth();
			} else {
				width = bitmap.getHeight();
				height = bitmap.getHeight();
			}
		} else {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		
	    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    
	    Canvas canvas = new Canvas(output);
	    Paint paint = new Paint();
	    
	    Rect rect = new Rect(0, 0, width, height);
	    RectF rectF = new RectF(rect);

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    
	    //corners
	    canvas.drawRoundRect(rectF, 90, 90, paint);

	    // SRC_IN keeps the bitmap's pixels only where the mask was drawn, so everything outside
	    // the rounded shape stays transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
	    canvas.drawBitmap(bitmap, rect, rect, paint);

	    return output;
	}
	
	/**
	 * Sends a Graph API DELETE for the given request id using the active Facebook session. The
	 * callback only logs, so the caller never learns whether the delete succeeded.
	 */
	public static void deleteFBRequest( String inRequestId ) {
        Request  request = new Request( Session.getActiveSession(), inRequestId, null, HttpMethod.DELETE,
            new Request.Callback() {
              @Override
              public void onCompleted( Response inResponse ) {
            	  Functions.myLog("jdoe", "request deleted");
              }
            }
          );

          // This asynchronously performs the HTTP request.
          Request.executeBatchAsync(request);
      }
	
	/**
	 * Treats any device with a telephony radio type other than PHONE_TYPE_NONE as a phone.
	 */
	public static boolean isSmartphone(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	/**
     * Metodo para expandir todos los elementos del GridView dentro de la list
     * @param myListView
     * @param cols
     */
	public static void setListViewSize(GridView myListView, int cols){

	    // Get list adapter of the previous list
	    ListAdapter myListAdapter = myListView.getAdapter();
	    if (myListAdapter == null) {
	        // Do nothing if null, such as during initialization
	        return;
	    }

	    int totalHeight = 0;
	    int items = myListAdapter.getCount();
	    if(items > 0){
	    	View item = myListAdapter.getView(0, null, myListView);
	    	// Rounds rows up; for example, 7 items in 3 columns give ceil(2.33) = 3 rows.
	    	int filas = (int) Math.ceil((items*1.0 / cols*1.0));
	    	totalHeight = (item.getLayoutParams().height * (filas));
	    	int separacion = 10;
	    	// Adds a fixed 10 pixels per row for spacing; with an item height of 100 and 3 rows
	    	// the grid becomes 300 + 30 = 330 pixels tall.
	    	totalHeight += (filas*separacion);
	    	
	    	// Set list height
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			myLog("XXXXXX","item="+item.getMeasuredHeight()+
					", rows="+((int) Math.ceil((double)items/cols))+
					", total="+totalHeight+
					"  item.getLayoutParams().height -> "+item.getLayoutParams().height);
			params.height = totalHeight;
	    	myListView.setLayoutParams(params);
		}	
	}

	public static String getPosCampoAcronym(int position) {
		// The int is used as an ordinal into BaseballerFieldPos.values(), so it follows the enum's
		// declaration order, and a value out of range throws ArrayIndexOutOfBoundsException.
		Constant.BaseballerFieldPos mEnum=Constant.BaseballerFieldPos.values()[position];
		return getPosCampoAcronym(mEnum);
	}
	
	/**
	 * Both middle pitcher slots share "RP"; a null pos throws from the switch.
	 */
	public static String getPosCampoAcronym(Constant.BaseballerFieldPos pos) {
		String acronym;
		switch (pos) {
			case CATCHER: acronym = "C"; break;
			case FIRST_BASEMAN: acronym = "1B"; break;
			case SECOND_BASEMAN: acronym = "2B"; break;
			case SHORT_STOP: acronym = "SS"; break;
			case THIRD_BASEMAN: acronym = "3B"; break;
			case LEFT_FIELDER: acronym = "LF"; break;
			case RIGHT_FIELDER: acronym = "RF"; break;
			case CENTER_FIELDER: acronym = "CF"; break;
			case PITCHER_STARTER: acronym = "SP"; break;
			case PITCHER_MIDDLE1: 
			case PITCHER_MIDDLE2: acronym = "RP"; break;
			case PITCHER_CLOSER: acronym = "CL"; break;
			default: acronym = "??"; break;
		}
		return acronym;
	}
	
	public static String getPosCampoTypeAcronym(int pos) {
		String acronym;
		switch (pos) {
			case 1: acronym = "C"; break;
			case 2: acronym = "P"; break;
			case 3: acronym = "IF"; break;
			case 4: acronym = "OF"; break;
			default: acronym = "??"; break;
		}
		return acronym;
	}
	
	/**
	 * Returns a colour resource id, not a colour value; callers must resolve it through the
	 * resources before painting.
	 */
	public static int getPosCampoTypeColor(int pos) {
		int color;
		switch (pos) {
			case 1: color = R.color.green; break;
			case 2: color = R.color.red; break;
			case 3: color = R.color.yellow; break;
			case 4: color = R.color.blue; break;
			default: color = R.color.black; break;
		}
		return color;
	}
	
	
	/**
	 * Euclidean distance; (0,0) to (3,4) gives 5.
	 */
	public static double calculateDistance(float x1, float y1, float x2, float y2){
		return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}
	
	@SuppressLint("NewApi")
	public static int[] getScreenDimensions(Context context){
		int[] dimensions = {0, 0};
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// From API 13, Display.getSize fills a Point; older devices use the deprecated getWidth
		// and getHeight. Index 0 is the width and index 1 is the height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    Point size = new Point();
		    w.getDefaultDisplay().getSize(size);
		    dimensions[0] = size.x;
		    dimensions[1] = size.y;
		}else{
			Display d = w.getDefaultDisplay();
		    dimensions[0] = d.getWidth();
		    dimensions[1] = d.getHeight();
		}
		return dimensions;
	}
	
	/**
	 * Draws input onto a new w by h bitmap with rounded corners, and the four flags keep chosen
	 * corners square. The input is drawn unscaled at (0,0), so a larger bitmap is cropped and a
	 * smaller one leaves transparent areas.
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels , int w , int h, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR ) {
	    Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    float densityMultiplier = context.getResources().getDisplayMetrics().density;        

	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, w, h);
	    final RectF rectF = new RectF(rect);

	    //make sure that our rounded corner is scaled appropriately
	    final float roundPx = pixels*densityMultiplier;

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    //draw rectangles over the corners we want to be square
	    if (squareTL ){
	        // Each square flag fills a whole quadrant of the mask, which covers the rounded corner
	        // in that quadrant and makes it a right angle.
	        canvas.drawRect(0, 0, w/2, h/2, paint);
	    }
	    if (squareTR ){
	        canvas.drawRect(w/2, 0, w, h/2, paint);
	    }
	    if (squareBL ){
	        canvas.drawRect(0, h/2, w/2, h, paint);
	    }
	    if (squareBR ){
	        canvas.drawRect(w/2, h/2, w, h, paint);
	    }
	    
	    // As in the single-radius version, SRC_IN keeps input pixels only inside the mask that was
	    // just painted.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(input, 0,0, paint);

	    return output;
	}
	
	/**
	 * SRC_ATOP recolours the drawable's visible pixels and keeps their alpha, so a circle stays a
	 * circle in the new colour; a missing view or drawable is ignored.
	 */
	public static void tintCircle(ImageView circle, int color){
		if(circle != null && circle.getDrawable() != null)
			circle.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
	
	/**
	 * A tipo of 0 returns an app-scheme URI for the store's own app, and any other tipo returns a
	 * web URL. The configured store id chooses Amazon or Google Play, and the package name is
	 * appended as the app id.
	 */
	public static String getURLStore(int tipo, Context ctx){
		String store;
		if(tipo == 0){
			if(Config.config_id_store == Constant.STORE_AMAZON) store = "amzn://apps/android?p=";
			else store = "market://details?id=";
		}
		else {
			if(Config.config_id_store == Constant.STORE_AMAZON) store = "http://www.amazon.com/gp/mas/dl/android?p=";
			else store = "http://play.google.com/store/apps/details?id=";
		}
		
		return store+ctx.getPackageName();
	}
	
	public static ShapeDrawable getDrawableRing(View view, int strokeWidth, int color) {
		// Integer division truncates before the float conversion, so a height of 45 gives a radius
		// of 22.0. The view must already be laid out, or the height is 0 and the ring has no size.
		float radio = view.getHeight() / 2;
	    float[] outerRadii = new float[] {
	    	radio,
	    	radio,
	    	radio,
	    	radio,
	    	radio,
	    	radio,
	    	radio,
	    	radio
	    };
	    
	    // An inset of strokeWidth on every side cuts a hole in the filled round rect, leaving a
	    // ring strokeWidth pixels thick; the inner radii keep the hole rounded.
	    RectF insetRectangle = new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);

	    float[] innerRadii = new float[] {
	    	radio,
	    	radio,
	    	radio,
	    	radio,
	    	radio,
	    	radio,
	    	radio,
	    	radio
	    };

	    ShapeDrawable oval = new ShapeDrawable(new RoundRectShape(outerRadii, insetRectangle, innerRadii));
	    oval.setIntrinsicHeight(view.getHeight());
	    oval.setIntrinsicWidth(view.getWidth());
	    oval.getPaint().setColor(color);
	    oval.getPaint().setStyle(Paint.Style.FILL);
	    
	    return oval;
	}
	
	@Deprecated
	public static ShapeDrawable getDrawableLine(){
		// The path visits five points of a 100 by 100 box in star order and closes back on the
		// start, giving a star outline drawn as a yellow stroke.
		Path p = new Path();
		p.moveTo(50, 0);
		p.lineTo(25,100);
		p.lineTo(100,50);
		p.lineTo(0,50);
		p.lineTo(75,100);
		p.lineTo(50,0);
		ShapeDrawable star = new ShapeDrawable(new PathShape(p,100,100));
		star.setIntrinsicHeight(100);
		star.setIntrinsicWidth(100);
		star.getPaint().setColor(Color.YELLOW);
		star.getPaint().setStyle(Paint.Style.STROKE);
		return star;
	}

	/**
	 * Finds the drawable id by reading the static field of that name on R.drawable through
	 * reflection. A missing name prints the exception and returns 0.
	 */
	public static int getResIdDrawable(String resource){
        int resId=0;
        try {
            resId = R.drawable.class.getField(resource).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;

    }

	/**
	 * Looks the name up as an "id" resource, meaning a view id rather than a layout, and returns 0
	 * when it does not exist.
	 */
	public static int getResIdLayout(Context cxt, String resource){
		return cxt.getResources().getIdentifier(resource, "id",
				cxt.getPackageName());
    }
	
	public static int getColorContrastePrincipalTeam(){
		return getColorContrastePrincipalTeam(Config.id_franquicia);
	}
	
	/**
	 * Gives each of the 30 franchises the text colour that reads best on its main colour; any id
	 * outside 1 to 30 gets color1.
	 */
	public static int getColorContrastePrincipalTeam(int id){
		String color1 = "#312e30";//Gris oscuro
		String color2 = "#ffffff";//Blanco
		int color;
		switch (id) {
			case 1: color = Color.parseColor(color2); break;
			case 2: color = Color.parseColor(color1); break;
			case 3: color = Color.parseColor(color2); break;
			case 4: color = Color.parseColor(color2); break;
			case 5: color = Color.parseColor(color2); break;
			case 6: color = Color.parseColor(color2); break;
			case 7: color = Color.parseColor(color1); break;
			case 8: color = Color.parseColor(color2); break;
			case 9: color = Color.parseColor(color1); break;
			case 10: color = Color.parseColor(color2); break;
			case 11: color = Color.parseColor(color2); break;
			case 12: color = Color.parseColor(color2); break;
			case 13: color = Color.parseColor(color2); break;
			case 14: color = Color.parseColor(color1); break;
			case 15: color = Color.parseColor(color2); break;
			case 16: color = Color.parseColor(color1); break;
			case 17: color = Color.parseColor(color2); break;
			case 18: color = Color.parseColor(color1); break;
			case 19: color = Color.parseColor(color2); break;
			case 20: color = Color.parseColor(color1); break;
			case 21: color = Color.parseColor(color1); break;
			case 22: color = Color.parseColor(color2); break;
			case 23: color = Color.parseColor(color2); break;
			case 24: color = Color.parseColor(color1); break;
			case 25: color = Color.parseColor(color1); break;
			case 26: color = Color.parseColor(color1); break;
			case 27: color = Color.parseColor(color2); break;
			case 28: color = Color.parseColor(color1); break;
			case 29: color = Color.parseColor(color1); break;
			case 30: color = Color.parseColor(color2); break;
			default: color = Color.parseColor(color1); break;
		}
		return color;
	}
	public static int getColorContrasteSecundarioTeam(){
		return getColorContrasteSecundarioTeam(Config.id_franquicia);
	}
	
	/**
	 * Works like getColorContrastePrincipalTeam, with its own per-franchise table for the
	 * secondary colour; ids outside 1 to 30 get color1.
	 */
	public static int getColorContrasteSecundarioTeam(int id){
		String color1 = "#312e30";//Gris oscuro
		String color2 = "#ffffff";//Blanco
		int color;
		switch (id) {
			case 1: color = Color.parseColor(color1); break;
			case 2: color = Color.parseColor(color1); break;
			case 3: color = Color.parseColor(color2); break;
			case 4: color = Color.parseColor(color2); break;
			case 5: color = Color.parseColor(color1); break;
			case 6: color = Color.parseColor(color1); break;
			case 7: color = Color.parseColor(color2); break;
			case 8: color = Color.parseColor(color2); break;
			case 9: color = Color.parseColor(color1); break;
			case 10: color = Color.parseColor(color2); break;
			case 11: color = Color.parseColor(color1); break;
			case 12: color = Color.parseColor(color2); break;
			case 13: color = Color.parseColor(color1); break;
			case 14: color = Color.parseColor(color1); break;
			case 15: color = Color.parseColor(color1); break;
			case 16: color = Color.parseColor(color1); break;
			case 17: color = Color.parseColor(color1); break;
			case 18: color = Color.parseColor(color1); break;
			case 19: color = Color.parseColor(color2); break;
			case 20: color = Color.parseColor(color2); break;
			case 21: color = Color.parseColor(color1); break;
			case 22: color = Color.parseColor(color2); break;
			case 23: color = Color.parseColor(color1); break;
			case 24: color = Color.parseColor(color1); break;
			case 25: color = Color.parseColor(color1); break;
			case 26: color = Color.parseColor(color2); break;
			case 27: color = Color.parseColor(color2); break;
			case 28: color = Color.parseColor(color2); break;
			case 29: color = Color.parseColor(color2); break;
			case 30: color = Color.parseColor(color1); break;
			default: color = Color.parseColor(color1); break;
		}
		return color;
	}
	
	/**
	 *  Comparador de equipos por nombre alfabeticamente
	 */
	public static class ComparadorEquipos implements Comparator<Equipo>{
		public int compare(Equipo e1, Equipo e2) {
			// Uses String.compareTo, which is case-sensitive, so upper-case names sort before
			// lower-case ones; a null name throws.
			return e1.getNombre().compareTo(e2.getNombre());
		}
	}
	
	/**
	 *  Comparador de equipamientos
	 */
	public static class ComparadorEquipamientos implements Comparator<Equipamiento>{

		public int compare(Equipamiento e1, Equipamiento e2) {
			// Sorts limited items first. Within the same limited state, unlocked items come before
			// locked ones, and locked items are sorted by minimum level in ascending order.
			long result = 0;
			// A position of 0 is treated as 1000, which puts unpositioned items after all
			// positioned ones.
			int pos1 = e1.getPosicion() == 0 ? 1000 : e1.getPosicion();
			int pos2 = e2.getPosicion() == 0 ? 1000 : e2.getPosicion();
			
			if((e1.isLimitado() && e2.isLimitado()) || (!e1.isLimitado() && !e2.isLimitado())){
				if(!e1.isBloqueado() && !e2.isBloqueado()){
					// The nested checks work out as follows: a lower position, or an equal one
					// with a null second name, returns -1. A higher position, or a null first
					// name, returns 1. Only equal positions with both names present reach the cost
					// comparison.
					if(pos1 <= pos2 && e1.getNombre() != null){
						if(pos1 >= pos2 && e2.getNombre() != null){
							// Coin costs are multiplied by 50000 so they can be compared with the
							// other currency; a coin cost of 2 (100000) therefore sorts after a
							// non-coin cost of 50000.
							int coste1 = e1.getTipo() == Equipamiento.TIPO_COINS ? e1.getCoste() * 50000 : e1.getCoste();
							int coste2 = e2.getTipo() == Equipamiento.TIPO_COINS ? e2.getCoste() * 50000 : e2.getCoste();
							result = coste1 < coste2 ? -1 : coste1 > coste2 ? 1 : 0;
						}else result = -1;
					}else result = 1;
				}else
					if(e1.isBloqueado() && e2.isBloqueado())
						result = e1.getMin_nivel() < e2.getMin_nivel() ? -1 : e1.getMin_nivel() > e2.getMin_nivel() ? 1 : 0;
					else if(e1.isBloqueado()) result = 1;
					else result = -1;
			}else if(e1.isLimitado()) result = -1;
			else result = 1;
			return (int)result;
		}
	}
	
	public static class ComparadorIdPosCampo implements Comparator<Jugador> {
		
		/**
		 * Comparador para ordenar lista de jugadores por id de la posicion de campo desde la linea de inicio hasta el banquillo
		 */
		public int compare(Jugador j1, Jugador j2) {
			// A field position id of 0 is treated as 1000, so players without a field slot sort
			// after everyone placed on the field.
			int num1 = j1.getId_pos_campo() == 0 ? 1000 : j1.getId_pos_campo();
			int num2 = j2.getId_pos_campo() == 0 ? 1000 : j2.getId_pos_campo();
			return num1 < num2 ? -1 : num1 > num2 ? 1 : 0;
		}
	}
	
	public static class CompararPorTiendoEntrenandoCreciente implements Comparator<Jugador>{
		
		/**
		 * Comparador para ordenar lista de jugadores por entrenamiento
		 */
		@Override
		public int compare(Jugador j1, Jugador j2) {
			// Sorts in descending order, so players with larger training start values come first.
			return j1.getInicioEntrenamiento() < j2.getInicioEntrenamiento() ? 1 : j1.getInicioEntrenamiento() > j2.getInicioEntrenamiento() ? -1 : 0;
		}
	}
	
	public static class CompararPorPosicionesCampo implements Comparator<Jugador>{
		
		/**
		 * Comparador para ordenar lista de jugadores por posicion en el campo
		 */
		@Override
		public int compare(Jugador j1, Jugador j2) {
			// Sorts by field position id in ascending order, and then by player state when
			// positions are equal, both by subtraction.
			int result = j1.getId_pos_campo() - j2.getId_pos_campo();
			if(result == 0) result = j1.getEstado_jugador() - j2.getEstado_jugador();
			return result;
		}
	}
	
	public static class CompararPorPosiciones implements Comparator<Jugador>{
		
		/**
		 * Comparador para ordenar lista de jugadores por posicion en el vestuario
		 */
		@Override
		public int compare(Jugador j1, Jugador j2) {
			return j1.getPosicion() - j2.getPosicion();
		}
	}
	/**
	 * Comparador para ordenar lista de jugadores por peso, de mayor a menor
	 */
	public static class ComparadorPeso implements Comparator<Jugador> {
		@Override
		public int compare(Jugador j1, Jugador j2) {
			// Sorts in descending order, so heavier players come first.
			return j1.getPeso() < j2.getPeso() ? 1 : j1.getPeso() > j2.getPeso() ? -1 : 0;
		}
	}

	public static class ComparadorFantasyPoints implements Comparator<Jugador> {
		@Override
		public int compare(Jugador j1, Jugador j2) {
			// Sorts in descending order of getPlayerValue, so higher values come first.
			return j1.getPlayerValue() < j2.getPlayerValue() ? 1 : j1.getPlayerValue() > j2.getPlayerValue() ? -1 : 0;
		}
	}
	
	public static float round(float d, int decimalPlace) {
	    if (decimalPlace<0) throw new IllegalArgumentException();
	    // Going through Float.toString rounds the decimal text that is shown rather than the exact
	    // binary value, so 2.675f with 2 places gives 2.68 under HALF_UP. A negative place count
	    // throws, and NaN or infinity makes the BigDecimal constructor throw.
	    BigDecimal bd = new BigDecimal(Float.toString(d));
	    bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
	    return bd.floatValue();
	}
	
	public static double round(double value, int decimalPlace) {
	    if (decimalPlace<0) throw new IllegalArgumentException();
	    // Uses the same decimal-string approach as the float overload, so 1.005 with 2 places
	    // gives 1.01 rather than 1.0.
	    BigDecimal bd = new BigDecimal(Double.toString(value));
	    bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
}
