package com.fennenex.lib.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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

/**
 * IntentService que se encargará de consultar las actualizaciones en un hilo propio
 *
 */
public class UpdateCacheService extends IntentService
{
	/**
	 * Selects the file-name generator; this must match the one the image loader uses, or cached
	 * files will not be found. A missing extra defaults to HASHCODE_FILENAME_GENERATOR.
	 */
	public final static int HASHCODE_FILENAME_GENERATOR		= 0; 
	public final static int MD5_FILENAME_GENERATOR			= 1; 
	
	public final static String UPDATE_SERVICE				= "com.fennenex.lib.services.UpdateCacheService";
	public final static String EXTRA_GAME_URL				= "gameUrlExtra";
	public final static String EXTRA_CDN_URL				= "cdnUrlExtra";
	public final static String EXTRA_IMAGE_PRE				= "imagePreExtra";
	public final static String EXTRA_CACHE_PATH				= "cachePathExtra";
	public final static String EXTRA_LIC					= "licenciaExtra";
	public final static String EXTRA_TICKET					= "ticketExtra";
	public final static String EXTRA_NAME_GENERATOR			= "nameGeneratorExtra";
	public final static String EXTRA_INITIAL_IMAGE_LIST		= "initialList";
	public final static String EXTRA_INITIAL_PRIORITY		= "initialPriority";
	public final static String EXTRA_INITIAL_TIMESTAMP		= "initialTimestamp";
	
	public final static String SHARED_PREFS_TIMESTAMP		= "updatesImagenes";
	
	private String gameUrl;
	private String cdnUrl;
	private String imagePre;
	private String cachePath;
	private int lic;
	private String ticket;
	private FileNameGenerator fileNameGenerator;
	private SharedPreferences userPrefs;
	private String timeStamp;

	/**
	 * Constructor vacio por defecto.
	 */
	public UpdateCacheService(){
		super(UPDATE_SERVICE);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Recogemos los extra y los personalizamos
		gameUrl = intent.getStringExtra(EXTRA_GAME_URL);
		cdnUrl = intent.getStringExtra(EXTRA_CDN_URL);
		cachePath = intent.getStringExtra(EXTRA_CACHE_PATH);
		ticket = intent.getStringExtra(EXTRA_TICKET);
		imagePre = intent.getStringExtra(EXTRA_IMAGE_PRE);;
		lic = intent.getIntExtra(EXTRA_LIC, 0);
		// Establecemos el generador de nombres de archivo.
		switch(intent.getIntExtra(EXTRA_NAME_GENERATOR, HASHCODE_FILENAME_GENERATOR)){
		case HASHCODE_FILENAME_GENERATOR:
			fileNameGenerator = new HashCodeFileNameGenerator();
			break;
		case MD5_FILENAME_GENERATOR:
			fileNameGenerator = new Md5FtbFileNameGenerator();
			break;
		default:
			break;
		}
		
		// Obtenemos la fecha guardada en las preferencias
		userPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The stored value is a list of "priority:timestamp" pairs, for example "1:100,2:200". It
		// is empty before the first saved update.
		timeStamp = userPrefs.getString(SHARED_PREFS_TIMESTAMP, "");
		
		// Recogemos (si los hay) los extra opcionales con el timeStamp y listado inicial 
		// que no necesitan consultar al servidor
		String initialList = intent.getStringExtra(EXTRA_INITIAL_IMAGE_LIST);
		String initialTimeStamp = intent.getStringExtra(EXTRA_INITIAL_TIMESTAMP);
		String initialPriority = intent.getStringExtra(EXTRA_INITIAL_PRIORITY);
		
		// The initial list is applied and saved first, so the server request below already uses
		// the timestamps it carries.
		if(initialList!=null && !initialList.equals("")){
			downloadInitialImages(initialList, initialTimeStamp, initialPriority);
		}
		
		// Creamos la url con los extras
		String url = gameUrl + "DownloadMedia/getMedia?ticket=" + ticket + "&updatesImagenes="+ timeStamp + "&prefijoImagenes="+imagePre + (lic > 0 ? "&lic="+lic:"");
		
		// Solicitamos las nuevas actualizaciones
		requestUpdatedImages(url);
	}
	
	/**
	 * Applies a list shipped with the intent without querying the server. The timestamp is saved
	 * before any image is downloaded.
	 */
	private void downloadInitialImages(String initialImageList, String initialTimeStamp, String initialPriority){
		// Añadimos la nueva fecha de la actualización
		addTimeStamp(initialPriority, initialTimeStamp);
				
		// Guardamos la nueva fecha
		SharedPreferences.Editor editor = userPrefs.edit();
		editor.putString(SHARED_PREFS_TIMESTAMP, timeStamp);
		editor.commit();
		
		// Separamos los arrays
		String[] imgs = initialImageList.split(",");
		
		//Descargamos las imagenes
		updateImages(imgs);
	}
	
	/**
	 * Solicita las imagenes actualizadas en el servidor
	 */
	public void requestUpdatedImages(String url)
	{
		Log.d("UpdateCacheService", "Requesting cache update...");
		
		HttpClient httpclient = new DefaultHttpClient();
		try
		{
			/*
			 * Respuesta:
			 * 
			 * {
			 * 		datos: {
			 * 				prioridad:"1",
			 * 				fecha:"1321876312323",
			 * 				listado:"img1:0,img2:1,img3:0"
			 * 		}
			 * }
			 * 
			 * Los nombres con valor 0 significa que es un fichero que se debe borrar, los de valor con 1 es un fichero que se acaba de agregar
			 * a través de ese flujo JSON, los de valor 2 son los que han sido modificados, por lo que hay que borrarlos y descargarlos de nuevo.
			 */
			HttpGet httpget = new HttpGet(url);
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws HttpResponseException, a ClientProtocolException, for
			// any status of 300 or above. That case ends in the first catch.
			String response = httpclient.execute(httpget, responseHandler);
			JSONObject datos = new JSONObject(response).optJSONObject("datos");
			// A response without "datos" means there are no newer pages, and it stops the loop.
			if(datos==null){
				Log.d("UpdateCacheService", "No more updates.");
			}else{
				// Añadimos la nueva fecha de la actualización
				addTimeStamp(datos.optString("prioridad"), datos.optString("fecha"));
				
				// Guardamos la nueva fecha
				SharedPreferences.Editor editor = userPrefs.edit();
				editor.putString(SHARED_PREFS_TIMESTAMP, timeStamp);
				editor.commit();
				
				// Separamos los arrays
				String[] imgs = datos.optString("listado").split(",");
				
				//Descargamos las imagenes
				updateImages(imgs);

				// Repetimos
				requestUpdatedImages(gameUrl + "DownloadMedia/getMedia?ticket=" + ticket + "&updatesImagenes="+ timeStamp +"&prefijoImagenes="+imagePre+ (lic > 0 ? "&lic="+lic:""));
			}
		}
		catch(ClientProtocolException e)
		{
			Log.d("UpdateCacheService", "Failed to update cache images: "+e.getMessage());
		}
		catch(IOException e)
		{
			Log.d("UpdateCacheService", "Failed to update cache images: "+e.getMessage());
		}
		catch(JSONException e)
		{
			Log.d("UpdateCacheService", "Failed to update cache images, JSON exception: "+e.getMessage());
		}
	}
	
	/**
	 * Añade una relación de prioridad y timestamp al campo timeStamp que se utilizará como criterio de paginación del listado.
	 * @param priority	prioridad a la que pertenece la actualización
	 * @param ts fecha de la actualización
	 */
	private void addTimeStamp(String priority, String ts){
		String aux = "";
		boolean encontrado = false;
		if(timeStamp!=null && timeStamp.length()>0){
			// Separamos los arrays
			String[] tss = this.timeStamp.split(",");
			String[] current;
			for(int i=0;i<tss.length;i++){
				current = tss[i].split(":");
				if(priority.equals(current[0])){
					current[1]=ts;
					encontrado = true;
				}
				if(aux.length()>0){
					aux+= ",";
				}
				aux+=current[0]+":"+current[1];
			}
		}
		if(!encontrado){
			if(aux.length()>0){
				aux+= ",";
			}
			aux+=priority+":"+ts;
		}
		this.timeStamp = aux;
	}
	
	/**
	 * Actualiza individualmente las imagenes del array pasado por parámetro
	 * @param arrayImages	Array de imagenes que se desea actualizar.
	 */
	private void updateImages(String[] arrayImages)
	{
		// Each entry is "name:action". An entry without an action gets an empty action and is
		// skipped, as is any action other than 0, 1 or 2.
		Log.d("UpdateCacheService", "Updating "+arrayImages.length+" images");
		
		// Creamos una serie de objetos que utilizaremos múltiples veces
		String imagen;
		String accion;
		String urlS;
		String rutaInterna;
		String[] img;
		int n=arrayImages.length;
		for(int i=0;i<n;i++){
			img=arrayImages[i].split(":");
			if(img.length<2 || img[1]==null){
				accion="";
			}else{
				accion=img[1];
			}
			if(img!=null&&img.length!=0){
				if(img[0]==null){
					imagen="";
				}else{
					imagen=img[0];
				}
				urlS=cdnUrl + imagePre + "." + imagen;
				// The cache file name comes from the generator applied to the full URL, the same
				// key the loader would compute.
				rutaInterna=cachePath + fileNameGenerator.generate(urlS);
				
				Log.d("UpdateCacheService", "Url: "+urlS);
				Log.d("UpdateCacheService", "Ruta: "+rutaInterna);
				
				// Accion 0 - En este caso se tiene que borrar la imagen
				if(accion.equals("0")){
					File f=new File(rutaInterna);
					if(f.delete()){
						Log.d("UpdateCacheService", "File deleted: "+f.getAbsolutePath());
					}else{
						Log.d("UpdateCacheService", "Unable to delete file: "+f.getAbsolutePath());
					}
				// Accion 1 - En este caso hay que descargar la imagen
				}else if(accion.equals("1")){
					File f=new File(rutaInterna);
					// Action 1 never overwrites a file that already exists, while action 2 always
					// deletes and downloads it again.
					if(!f.exists()){
						if(downloadImage(urlS, rutaInterna)){
							Log.d("UpdateCacheService", "Image downloaded: "+urlS);	
						}
					}
					
				// Accion 2 - En este caso hay que borrar y descargar la imagen
				}else if(accion.equals("2")){
					File f=new File(rutaInterna);
					if(f.delete()){
						Log.d("UpdateCacheService", "File deleted: "+f);
					}else{
						Log.d("UpdateCacheService", "Unable to delete file: "+f);
					}
					if(downloadImage(urlS, rutaInterna)){
						Log.d("UpdateCacheService", "Image downloaded: "+urlS);	
					}
				}	
			}
		}
	}
	
	/**
	 * Tries the extensions .png, .jpg and .gif in that order and stops at the first download that
	 * succeeds. It returns false only when all three fail.
	 */
	private boolean downloadImage(String srcUrl, String dstUrl){
		Log.d("UpdateCacheService", "Downloading :"+srcUrl+" , "+dstUrl);
		
		return 	DownloadStatic.downloadImg(srcUrl, dstUrl, ".png") || 
				DownloadStatic.downloadImg(srcUrl, dstUrl, ".jpg") || 
				DownloadStatic.downloadImg(srcUrl, dstUrl, ".gif");
	}
}
