/*
 * Sends a request through NetUtils.doConnect, turns the returned bytes into text and parses it
 * into a JSONObject. The raw text is kept in the shared lastResponse field. The static result and
 * buffer fields are shared across calls and are reset at the start of each call.
 */
package com.fennenex.connect;

import com.fennenex.compat.Compatibility;
import com.fennenex.tools.Functions;

import java.net.URLDecoder;

import org.json.JSONObject;

public class JSON
{
	private static final String TAG = "#JSON#";
	public static String lastResponse = "";	
	private static JSONObject retParse = null;
	private static JSONObject retConnect = null;	
	private static byte[] bufConnect = null;	
	
	
	public static JSONObject parse(String text)
	{
		JSONObject object = null;
		if(text != null) {
			retParse=null;
			try {
				// An empty body parses as an empty object; unparsable text is logged and yields
				// null, and null input also yields null.
				if(text.equals("")) text = "{}";
				retParse=new JSONObject(text);
			} catch (Exception e) {
				Functions.myLog("json_parse", text);
				if (Compatibility.debuggable) e.printStackTrace();
			}
			object = retParse;
		}
		return object;
	}	
	
	
	public static JSONObject connect(String url)
	{
		return connect(url, null);
	}
	
	public static JSONObject connect(String url, String post)
	{
		// NetUtils therefore always receives a non-null post.
		if  (post == null) 	post = ""; 
			
		Functions.myLog(TAG, "URL:"+url + "?"+ URLDecoder.decode(post));
		Functions.myLog("DEVLOG", post);
		retConnect=null;
		bufConnect = null;
		String tmp = null;
		try
		{
								
			bufConnect = NetUtils.doConnect(url, post);
			if (bufConnect != null)
			{
				tmp = new String(bufConnect);  
				tmp = tmp.intern();
				bufConnect = null;
				retConnect = parse(tmp);
				// Updated only when bytes arrive, so after a failed connection it still holds the
				// previous response text.
				lastResponse = tmp;
				Functions.myLog("#JSON#", retConnect.toString(4));
			}
		}
		catch (Exception e)
		{			
			if (Compatibility.debuggable) e.printStackTrace(); 
		}
		catch(OutOfMemoryError ofm)
		{
			if (Compatibility.debuggable)ofm.printStackTrace();
			retConnect = null;
			System.gc();
		}
		
		return retConnect;
	}
	
	
}
