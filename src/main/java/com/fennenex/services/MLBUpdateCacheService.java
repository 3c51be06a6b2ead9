/*
 * Keeps an on-disk image cache in step with a server. The handled intent supplies the URLs, cache
 * folder and options. The service first applies an initial image list. It then keeps asking the
 * server for changes since the stored timestamp, applying each returned list and saving the new
 * timestamp before the next request, until the server reports nothing new or a request fails. The
 * timestamp is kept in default shared preferences as comma-separated "key:date" pairs. Each image
 * entry is "name:action", where the action selects delete, fetch-if-missing or replace.
 */
package com.fennenex.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.fennenex.lib.imagedownloader.DownloadStatic;
import com.fennenex.lib.utils.Md5FtbFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MLBUpdateCacheService extends IntentService {
	public static final String UPDATE_SERVICE="com.fennenex.services.MLBUpdateCacheService";
	/**
	 * Preference key under which the "key:date" timestamp list is stored.
	 */
	public static final String SHARED_PREFS_TIMESTAMP="updatesImagenes";

	public static final String EXTRA_GAME_URL = "gameUrlExtra";
	public static final String EXTRA_CDN_URL = "cdnUrlExtra";
	public static final String EXTRA_CACHE_PATH = "cachePathExtra";
	public static final String EXTRA_TICKET =	"ticketExtra";
	public static final String EXTRA_IMAGE_PRE = "imagePreExtra";
	public static final String EXTRA_LIC = "licenciaExtra";
	public static final String EXTRA_NAME_GENERATOR = "nameGeneratorExtra";
	public static final String EXTRA_INITIAL_IMAGE_LIST = "initialList";
	public static final String EXTRA_INITIAL_TIMESTAMP = "initialTimestamp";
	public static final String EXTRA_INITIAL_PRIORITY = "initialPriority";

	/**
	 * Values for EXTRA_NAME_GENERATOR; the intent default of 0 selects the hash-code generator.
	 */
	public static final int HASHCODE_FILENAME_GENERATOR = 0;
	public static final int MD5_FILENAME_GENERATOR = 1;
	
	private String gameUrl;
	private String cdnUrl;
	private String cachePath;
	private String ticket;
	private String imagePre;
	private int lic;
	private FileNameGenerator fileNameGenerator;
	private SharedPreferences userPrefs;
	private String timeStamp;
	
	public MLBUpdateCacheService() {
		super(UPDATE_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent i) {
		gameUrl = i.getStringExtra(EXTRA_GAME_URL);
		cdnUrl = i.getStringExtra(EXTRA_CDN_URL);
		cachePath = i.getStringExtra(EXTRA_CACHE_PATH);
		ticket = i.getStringExtra(EXTRA_TICKET);
		imagePre = i.getStringExtra(EXTRA_IMAGE_PRE);
		lic = i.getIntExtra(EXTRA_LIC, 0);
	
		int nameGenerator = i.getIntExtra(EXTRA_NAME_GENERATOR, 0);
		
		// Any other value matches no case and leaves fileNameGenerator as it was.
		switch(nameGenerator){
		case MD5_FILENAME_GENERATOR:
			fileNameGenerator = new Md5FtbFileNameGenerator();
			break;
		case HASHCODE_FILENAME_GENERATOR:
			fileNameGenerator = new HashCodeFileNameGenerator();
			break;
		}
		
		userPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		timeStamp = userPrefs.getString(SHARED_PREFS_TIMESTAMP, "");
		
		String initialImageList = i.getStringExtra(EXTRA_INITIAL_IMAGE_LIST);
		String initialTimestamp = i.getStringExtra(EXTRA_INITIAL_TIMESTAMP);
		String initialPriority = i.getStringExtra(EXTRA_INITIAL_PRIORITY);
		
		// Updates are requested only when an initial list is given; with an empty or absent list
		// nothing more happens after reading the preferences.
		if((null != initialImageList) && (initialImageList.length() > 0)) {
			downloadInitialImages(initialImageList, initialTimestamp, initialPriority);
			requestUpdatedImages(obtainEndpoint());
		}
	}
	
	private String obtainEndpoint() {
		// The stored timestamp string and the image prefix go into the query. The ticket is
		// appended only when non-empty, and lic only when positive.
		String endpoint = String.format("%slistado_imagenes_background.php?updatesImagenes=%s&prefijoImagenes=%s",
				gameUrl, timeStamp, imagePre);
		if(!TextUtils.isEmpty(ticket)) endpoint = String.format("%s&ticket=%s", endpoint, ticket);
		if(lic > 0) endpoint = String.format("%s&lic=%s", endpoint, lic);
		
		return endpoint;
	}
	
	private void downloadInitialImages(String initialImageList, String initialTimestamp, String initialPriority) {
		// Merged into the field that obtainEndpoint reads next, then committed so the timestamp
		// outlives this service run.
		addTimeStamp(initialPriority, initialTimestamp);
		SharedPreferences.Editor editor = userPrefs.edit();
		editor.putString(SHARED_PREFS_TIMESTAMP, timeStamp);
		editor.commit();
		
		final String[] images = initialImageList.split(",");
		updateImages(images);
	}
	
	public void requestUpdatedImages(final String url) {
		Log.d("UpdateCacheService","Requesting cache update...");

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget;
		ResponseHandler<String> responseHandler;
		
		try {
			httpget = new HttpGet(url);
			responseHandler = new BasicResponseHandler();
			String response = httpclient.execute(httpget, responseHandler);
			
			JSONObject json = new JSONObject(response);
			// The payload sits under "datos"; optJSONObject yields null when it is missing or not
			// an object, and hasDataToProcess treats that as nothing to do.
			json = json.optJSONObject("datos");
			
			if(!hasDataToProcess(json)) {
				Log.d("UpdateCacheService", "No more updates.");
				return;
			}
			
			json.optString("listado");
			String[] images = json.optString("listado").split(",");
			addTimeStamp(json.optString("prioridad"), json.optString("fecha"));
			SharedPreferences.Editor editor = userPrefs.edit();
			editor.putString(SHARED_PREFS_TIMESTAMP, timeStamp);
			editor.commit();
			
			updateImages(images);
			
			// Each round asks again with the updated timestamp. The recursion ends when
			// hasDataToProcess returns false or an exception is caught and logged.
			requestUpdatedImages(obtainEndpoint());
		} catch (ClientProtocolException e) {
			Log.d("UpdateCacheService","Failed to update cache images: " + e.getMessage());
		} catch (IOException e) {
			Log.d("UpdateCacheService","Failed to update cache images: " + e.getMessage());
		} catch (JSONException e) {
			Log.d("UpdateCacheService","Failed to update cache images, JSON exception: " + e.getMessage());
		}
	}
	
	private boolean hasDataToProcess(JSONObject json) {
		// Returns false for a missing or empty object, an empty "listado", or a server "fecha"
		// exactly equal to the stored timestamp string.
		if(null == json) return false;
		if(json.length() == 0) return false;
		String images = json.optString("listado");
		if(null == images) return false;
		if(images.length() == 0) return false;
		
		String serverDate = json.optString("fecha");
		return !timeStamp.equals(serverDate);
	}
	
	/**
	 * Merges one key:date pair into timeStamp: a matching key gets the new date, otherwise the
	 * pair is appended. Example: "a:1,b:2" with key b and date 5 gives "a:1,b:5"; with key c it
	 * gives "a:1,b:2,c:5". Every entry with that key is updated.
	 */
	private void addTimeStamp(String key, String date) {
		String newTimeStamp = "";
		boolean updated = false;
		if(null != timeStamp && timeStamp.length() > 0) {
			String[] tss = timeStamp.split(",");
			for(int i=0; i<tss.length; i++){
				String[] ts = tss[i].split(":");
				if(key.equals(ts[0])){
					ts[1] = date;
					updated = true;
				}
				if(newTimeStamp.length() > 0)
					newTimeStamp += ",";
				newTimeStamp += ts[0] + ":" + ts[1];
			}
		}
		if(!updated){
			if(newTimeStamp.length() > 0)
				newTimeStamp += ",";
			newTimeStamp += key + ":" + date;
		}
			
		timeStamp = newTimeStamp;
	}
	
	private void updateImages(String[] imgs) {
		Log.d("UpdateCacheService", "Updating " + imgs.length + " images");
		int total = imgs.length;
		for(int i=0; i<total; i++){
			// An entry such as "logo:1" splits into the image name and the action code.
			String[] img = imgs[i].split(":");
			String accion = (null == img[1])?"":img[1];
			if(img == null || img.length == 0) continue;
			
			String imagen = (null == img[0])?"":img[0];
			
			// The remote URL is cdnUrl + imagePre + "." + name, and the local path is cachePath
			// plus the generator's file name for that URL, so cached files are named by URL.
			final String urlS = cdnUrl + imagePre + "." + imagen;
			final String rutaInterna = cachePath + fileNameGenerator.generate(urlS);
			
			Log.d("UpdateCacheService","Url: " + urlS);
			Log.d("UpdateCacheService", "Ruta: " + rutaInterna);
			//Borrar
			if(accion.equals("0")){
				// A failed delete, for example when the file is absent, is only logged.
				File f = new File(rutaInterna);
			    if(f.delete())
			    	Log.d("UpdateCacheService", "File deleted: " + f.getAbsolutePath());
			    else
			    	Log.d("UpdateCacheService", "Unable to delete file: " + f.getAbsolutePath());
			}
			//Crear
			else if(accion.equals("1")){
				File f = new File(rutaInterna);
				// Downloads only when no file exists yet, so an existing copy is kept.
				if(!f.exists()){
					if(downloadImage(urlS, rutaInterna)) {
						Log.d("UpdateCacheService", "Image downloaded: " + urlS);
					}
				}
			}
			//Sobreescribir
			else if(accion.equals("2")){
				File f = new File(rutaInterna);
			    // The delete is attempted first, and the download runs whether or not it
			    // succeeded.
			    if(f.delete())
			    	Log.d("UpdateCacheService", "File deleted: " + f);
			    else
			    	Log.d("UpdateCacheService", "Unable to delete file: " + f);
				
				if(downloadImage(urlS, rutaInterna)) {
					Log.d("UpdateCacheService", "Image downloaded: " + urlS);
				}
			}
		}
	}

	private boolean downloadImage(String urlS, String rutaInterna) {
		Log.d("UpdateCacheService", "Downloading :" + urlS + " , " + rutaInterna);
		
		// Tries .png, then .jpg, then .gif; || stops at the first call that returns true, so false
		// means all three failed.
		return  DownloadStatic.downloadImg(urlS, rutaInterna, ".png")
			 || DownloadStatic.downloadImg(urlS, rutaInterna, ".jpg")
			 || DownloadStatic.downloadImg(urlS, rutaInterna, ".gif");
	}
}
