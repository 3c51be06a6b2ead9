/*
 * Sends a support ticket as a form POST over HTTP and reports the result to a Handler. sendTicket
 * copies the ticket's fields into static fields, adds a block of device, app and manager details
 * to the description, and starts a new thread that runs post. post URL-encodes the fields, writes
 * the request body, logs each line of the response, and sends a Message whose "submit" string is
 * "successfully" or "failed". Because the fields are static, sendTicket is synchronized, and the
 * thread receives its own copies of the text.
 */
package com.fennenex.data;

import android.os.Handler;
import android.os.Message;

import com.fennenex.tools.Functions;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Zendesk {
	private static final String TAG = "Zendesk";

	private static String url = Config.config_zendesk_url;
	private static String description = "", subject = "", email = "", tag = "android";
	private static String tipoIncidencia = "", nombreDelJuego = Config.config_zendesk_team, deviceModel = "", deviceuid = "", deviceVersion = "", appVersion = "";
	private static String managerName = "", managerId = "", idioma = "", servidor = "";

	/**
	 * Asynchronous background processing thread
	 */
	private static void post(String description, String email, String subject, Handler toastHandler) {
			Message message = new Message();
			try {
				String reqTag		= "set_tags="		+ URLEncoder.encode(tag, 			"UTF-8");
				String reqDesc   	= "description="	+ URLEncoder.encode(description, 	"UTF-8");
				String reqEmail  	= "email="			+ URLEncoder.encode(email, 			"UTF-8");
				String reqSubject	= "subject="		+ URLEncoder.encode(subject, 		"UTF-8");

				// Each value is URL-encoded separately, so characters such as '&' or '=' in the
				// user's text cannot break up the form fields.
				String reqContent   = reqDesc  	+ "&" + reqEmail  + "&" + reqSubject	+ "&" + reqTag + "&via_id=17&commit=";

				URL url2 = new URL(url);
				Functions.myLog(TAG,"Sending Request " + url2.toExternalForm());
				Functions.myLog(TAG,"Sending Request Post " + reqContent);
				HttpURLConnection c = (HttpURLConnection) url2.openConnection();
				c.setConnectTimeout(5000);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The encoded body is ASCII, so its byte count matches its length in characters.
				c.setRequestProperty("Content-Length", "" + Integer.toString(reqContent.getBytes().length));
				c.addRequestProperty("X-Zendesk-Mobile-API", "2.0");

				c.setUseCaches (false);
				c.setDoInput(true);
				c.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream (c.getOutputStream());
				wr.writeBytes (reqContent);
				wr.flush ();
				wr.close ();

				// Reading the response waits until the server has accepted the request; an HTTP
				// error status makes getInputStream throw, which is reported as "failed".
				InputStreamReader isr = new InputStreamReader(c.getInputStream());
				BufferedReader br = new BufferedReader(isr, 8192);

				String line;
				while ((line = br.readLine()) != null) {
					Functions.myLog(TAG,line);
				}
				br.close();

				message.getData().putString("submit", "successfully");
				// Sent from the worker thread; the Handler delivers the message on its own looper,
				// where a toast can be shown.
				toastHandler.sendMessage(message);

			} catch (Exception e) {
				message.getData().putString("submit", "failed");
				toastHandler.sendMessage(message);
				e.printStackTrace();
				Functions.myLog(TAG,"Error while, submit request"); 
			}
	}

	/**
	 * Sends ticket to zendesk endpoint
	 * 
	 * @param t ticket data
	 * @param h handler that receives the submit result
	 */
	public static synchronized void sendTicket(Ticket t, Handler h) {
		description = t.getDescription();
		subject = t.getSubject();
		email = t.getEmail();

		tipoIncidencia = t.getTipoIncidencia();
		
		deviceModel = t.getDeviceModel();
		deviceuid = t.getDeviceuid();
		deviceVersion = t.getDeviceVersion();
		appVersion = t.getAppVersion();

		managerName = t.getManagerName();
		managerId = t.getManagerId();
		
		idioma = t.getIdioma();
		servidor = t.getServidor();
		// The appended block follows the user's text after blank lines, with one labelled line for
		// each detail; the manager ID is prefixed with the server.
		description += "\n\n\n\n\n\n" +
				"PLATAFORMA: " + tag + "\n" +
				"TIPO DE INCIDENCIA: " + tipoIncidencia + "\n" +
				"NOMBRE DEL JUEGO: " + nombreDelJuego + "\n" +
				"DEVICE MODEL: " + deviceModel + "\n" +
				"DEVICE UID: " + deviceuid + "\n" +
				"DEVICE VERSION: " + deviceVersion + "\n" +
				"APP VERSION: " + appVersion + "\n" +
				"MANAGER NAME: " + managerName + "\n" +
				"MANAGER ID: " + servidor + ":" + managerId + "\n" +
				"IDIOMA: " + idioma + "\n\n";

		// The final copies are taken while the lock is held, so a later sendTicket that overwrites
		// the static fields does not change a request that is already running.
		final String d = description, e = email, s = subject;
		(new Thread(new Runnable() {
			public void run() {
				post(d, e, s, h);
			}
		})).start();
	}
}
