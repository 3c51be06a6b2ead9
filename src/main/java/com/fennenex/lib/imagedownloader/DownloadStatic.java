/*
 * Fetches one URL with HTTP GET and copies the body to a local file in 8 KB chunks. The streams
 * and the connection are closed in finally whatever happens.
 */
package com.fennenex.lib.imagedownloader;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking image download used by the cache update services (call it off the UI thread).
 */
public class DownloadStatic {
	
	private static final String TAG = "DownloadStatic";
	
	/**
	 * Downloads srcUrl + extension (e.g. ".png") and stores it in the file dstPath. Returns true
	 * when the server answered 200 and the whole body was written; otherwise returns false and
	 * leaves no file behind.
	 */
	public static boolean downloadImg(String srcUrl, String dstPath, String extension) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File dst = new File(dstPath);
		boolean ok = false;
		
		try {
			conn = (HttpURLConnection) new URL(srcUrl + extension).openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			
			// On any other code no file is opened, so nothing is written or deleted, and a file
			// already at dstPath stays as it was.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				out = new FileOutputStream(dst);
				
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.flush();
				// ok is set only after the last chunk and the flush, so an exception in the middle
				// of the copy leaves it false.
				ok = true;
			} else {
				Log.d(TAG, "Not downloaded (" + conn.getResponseCode() + "): " + srcUrl + extension);
			}
		} catch (IOException e) {
			Log.d(TAG, "Failed to download " + srcUrl + extension + ": " + e.getMessage());
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
			// A failed close may mean buffered bytes were lost, so it also counts as a failed
			// download and the file is deleted below.
			try { if (out != null) out.close(); } catch (IOException e) { ok = false; }
			if (conn != null) conn.disconnect();
		}
		
		// A partly written file would be taken for a cached image, so it is removed.
		if (!ok && out != null) dst.delete();
		
		return ok;
	}
}
