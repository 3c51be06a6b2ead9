package com.fennenex.connect;

import com.fennenex.compat.Compatibility;
import com.fennenex.data.Config;
import com.fennenex.tools.Functions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Utilidades para la conexión con la red
 * 
 */
public class NetUtils
{

	private static final int MAX_INTENTOS = 3;
	private static final String TAG = "#NETUTILS#";

	/**
	 * Realiza una conexión
	 * 
	 * @param aurl
	 * @return
	 */
	public static byte[] doConnect(String aurl, String post)
	{
		return doConnect(aurl, post, 0);
	}

	/**
	 * Realiza una conexión
	 * 
	 * @param aurl
	 *            url donde conectarnos
	 * @param post
	 *            parámetros del post
	 * @param intentos
	 *            número de intentos
	 * @return
	 */
	public static byte[] doConnect(String aurl, String post, int intentos)
	{
		return doConnect(aurl, post, intentos, true);
	}

	/**
	 * Realiza la conexión
	 * 
	 * @param aurl
	 *            url a la conectar
	 * @param post
	 *            parámetros en el caso que se envie un post.
	 * @param intentos
	 *            Número de intentos recursivos.
	 * @param mandarReportes
	 *            Sin uso actualmente.
	 * @return El array de bytes con la información recibida o null.
	 */
	public static byte[] doConnect(String aurl, String post, int intentos,
			boolean mandarReportes)
	{
		byte[] fileBin = null;

		// Condición de retorno
		if (intentos >= MAX_INTENTOS)
		{
			return null;
		} else
		{
			System.setProperty("http.keepAlive", "false");

			URLConnection conexion = null;
			byte[] buffer = new byte[16384];

			try
			{
				URL url;
				OutputStreamWriter wr;

				// Relative paths are prefixed with Config.gameURL.
				if (!aurl.startsWith("http")) aurl = Config.gameURL + aurl;
				url = new URL(aurl);
				conexion = url.openConnection();
				conexion.setRequestProperty("User-Agent", "FromTheBench Client");
				conexion.setRequestProperty("Connection", "close");
				conexion.setConnectTimeout(10000);
				conexion.setReadTimeout(15000);
				
				// Genero las cabeceras para el post
				if (post != null)
				{
					conexion.setDoOutput(true);
					conexion.setRequestProperty("METHOD", "POST");
					conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// Writing the body sends a POST. The METHOD header is only a request property.
					wr = new OutputStreamWriter(conexion.getOutputStream());
					wr.write(post);
					wr.flush();
					wr.close();
				}

				// Conectamos
				conexion.connect();

				conexion.getContentLength();
				// Casting to HttpURLConnection assumes an http or https URL; any other scheme
				// lands in the catch block.
				Functions.myLog(TAG, "responseCode: "+((HttpURLConnection) conexion).getResponseCode());
				int responseCode =((HttpURLConnection) conexion).getResponseCode(); 
				
				// Only a -1 response code is retried. Any status other than -1 or 200 leaves
				// fileBin null.
				if(responseCode == -1)
				{
					// El error es de conexión probablemente. Repetimos la conexión
					fileBin = doConnect(aurl,post, ++intentos);
					
				}else if(responseCode == HttpURLConnection.HTTP_OK)
				{

					// Criterio, tamaño inicial (preasignado) 8K
					ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
					DataInputStream dis = new DataInputStream(conexion.getInputStream());

					int count = 0;

					// Bucle de lectura
					while ((count = dis.read(buffer, 0, buffer.length)) > 0)
					{
						// Escribo en el array de bytes
						baos.write(buffer, 0, count);
					}

					// Capturo los datos.
					fileBin = baos.toByteArray();

					//Cierro los streams
					dis.close();
					// The raw bytes are kept as a fallback. The stream is then decoded again as
					// GZIP, and decoded data replaces the raw bytes only if decompression
					// succeeds.
					baos.close();

					try
					{
						// Intento descomprimir la respuesta como GZIP
						dis = new DataInputStream(new GZIPInputStream(
								new ByteArrayInputStream(baos.toByteArray())));

						// Nuevo buffer para los datos descomprimidos
						baos = new ByteArrayOutputStream(0);

						// Bucle de lectura
						while ((count = dis.read(buffer, 0, buffer.length)) > 0)
						{
							// Escribo en el array de bytes
							baos.write(buffer, 0, count);
						}

						// Capturo los datos
						fileBin = baos.toByteArray();
					}
					// Si no viene comprimido se quedan los datos tal cual
					catch (Exception IGNORED)
					{
					}
					dis.close();
					baos.close();

					Functions.myLog(TAG, fileBin.toString());
				}

			} 
			catch (Exception e)
			{
				if (Compatibility.debuggable) e.printStackTrace();
				{
					try
					{
						// Reads and logs only the number of bytes in the error body, then returns
						// the null fileBin.
						InputStream es = ((HttpURLConnection) conexion)
								.getErrorStream();
						int ret = 0;
						while ((ret = es.read(buffer)) > 0)
						{
							Functions.myLog(ret+"");
						}
						es.close();
						Functions.myLog(TAG, "Error: " + buffer.toString());
					} catch (Exception ignore)
					{
						// Nothing to do here
					}

				}
			}
			finally
			{
				// Desasigno lo que esté asignado
				conexion = null;
				buffer = null;
			}
		}
		
		return fileBin;
	}

	public static byte[] sendFile(String aurl, File file, String mime, HashMap<String, String> map) {
		// Crear un nuevo cliente HTTP
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		byte[] ret = null;
		
		try{
			HttpPost httppost = new HttpPost(aurl);
  
			// Create a FileEntity from Apache for reading the file
			if(file != null) {
				if(mime == null) mime = "application/octet-stream";
				FileEntity fentity = new FileEntity(file, mime);
				// set the uploading file for the post requesest
				httppost.setEntity(fentity);
			}
			if(map != null) {
				Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					httppost.addHeader(entry.getKey(), entry.getValue());
				}
			}
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
	  
			if(resEntity != null) {
				InputStream is = resEntity.getContent();
				// The whole body is read into a growing buffer, whatever the content length.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[16384];
				int read;
				while((read = is.read(buf, 0, buf.length)) > 0) out.write(buf, 0, read);
				ret = out.toByteArray();
				is.close();
				resEntity.consumeContent();
			}
		}catch(Exception e){
		}
		// When HttpClient instance is no longer needed,
		// shut down the connection manager to ensure
		// immediate deallocation of all system resources
		if (httpclient != null){
			httpclient.getConnectionManager().shutdown();
		}
		
		return ret;
		
	}
	
	public byte[] readUncompressAll(InputStream is, int count)
	{
		byte[] fileBin = null;
		try
		{
			int read;
			int pos = 0;

			// Reads until end of stream or until count bytes have arrived, whichever comes first.
			fileBin = new byte[count];
			while ((read = is.read(fileBin, pos, fileBin.length - pos)) > 0)
			{
				pos += read;
			}

		} catch (Exception e)
		{
		}
		return fileBin;
	}
	
	
	public static InputStream OpenHttpConnection(String strURL) throws IOException{
        InputStream inputStream = null;
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();
 
        try{
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
 
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }                    
        }
        catch (Exception ex)
        {
        }
        // Returns null when the response is not 200 or the connection fails. Exceptions from
        // opening the URL are still thrown.
        return inputStream;
    }

	
	
}
