/*
 * Turns server JSON replies into on-screen feedback for a CommonActivity. handler reads the
 * integer "status" and sends each code to a loader. Each loader either builds a view and pushes it
 * with setLayer, or restarts the activity when the session has ended. Most message loaders end in
 * the shared five-argument loadOkConMensaje, which builds an alert through DialogController. The
 * closed, banned and outdated game states are inflated from their own layouts, and the closed and
 * banned ones exit the app on any tap. loadErrorFacebook is outside the status routing and is
 * called directly with a message.
 */
package com.fennenex.error;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Layer;
import com.fennenex.controllers.DialogController;
import com.fennenex.core.ContratarEmpleado;
import com.fennenex.core.Login;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

public class ErrorHandler {
	
	/**
	 * Returns true unless the status is 0 or 99, so callers can stop on errors; a null reply also
	 * returns true with nothing shown. Because optInt yields 0 for a missing or non-numeric
	 * "status", a reply without that key counts as success. Unknown codes show nothing but still
	 * return true, and 613 shows a message yet returns true: {"status":613,"mensaje":"x"} gives an
	 * alert and true.
	 */
	public static boolean handler(JSONObject receivedData, final CommonActivity miInterfaz){	
		boolean hayError = true;
		if(receivedData != null){
			switch(receivedData.optInt("status")){
			case 0:
				// SIN ERROR
				hayError = false;
				break;
			case 1:
				loadErrorConMensaje(receivedData, miInterfaz);
				break;
			// 99 is a success that still carries a message for the user, so it shows an untitled
			// alert and clears the error flag.
			case 99:
				loadOkConMensaje(receivedData, miInterfaz);
				hayError = false;
				break;
			case -1:
				loadErrorJuegoCerrado(receivedData, miInterfaz);
				break;
			case -2:
				loadErrorConMensaje(receivedData, miInterfaz);
				break;
			case -5:
				loadErrorSessionOut(receivedData, miInterfaz);
				break;
			case -6:
				loadErrorBloqueado(receivedData, miInterfaz);
				break;
			// -7 always asks for the mandatory update screen; the optional variant is reached only
			// by calling loadErrorJuegoObsoleto directly.
			case -7:
				loadErrorJuegoObsoleto(Constant.OBSOLETIZACION_FUERTE, receivedData, miInterfaz);
				break;
			case -100:
				loadErrorConMensaje(receivedData, miInterfaz);
			break;
			case 606:
				loadErrorConMensaje(receivedData, miInterfaz);
				break;
			case 607:
				loadErrorConMensajeContratarEmpleado(receivedData, miInterfaz);
				break;
			case 608:
				loadErrorConMensaje(receivedData, miInterfaz);
				break;
			// 609 and 610 show the server's title and message under the trainer employee type, at
			// the current assistant coach's level.
			case 609:
			case 610:
				loadCoach(receivedData, miInterfaz);
				break;
			case 611:
			case 612:
				loadMarketing(receivedData, miInterfaz);
				break;
			case 613:
				loadOkConMensaje(receivedData, miInterfaz);
				break;
			// 614 shows a message and then falls into default, which does nothing more.
			case 614:
				loadErrorConMensaje(receivedData, miInterfaz);
			default:
				break;
			}
		}
		
		return hayError;
	}
		
	/**
	 * Reads the finance employee's current level, so Empleados.getFinanzasEmp() must return an
	 * employee when a 611 or 612 arrives.
	 */
	public static void loadMarketing(JSONObject receivedData, final CommonActivity miInterfaz) {
		String titulo 	= receivedData.optString("titulo");
		String msg 	 	= receivedData.optString("mensaje");
		
		loadOkConMensaje(titulo, msg, miInterfaz, Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel());
	}


	/**
	 * Same as loadMarketing, but it reads the level from the assistant coach.
	 */
	public static void loadCoach(JSONObject receivedData, final CommonActivity miInterfaz) {
		String titulo 	= receivedData.optString("titulo");
		String msg 	 	= receivedData.optString("mensaje");
		
		loadOkConMensaje(titulo, msg, miInterfaz, Empleados.TYPE_ENTRENADOR, Empleados.getSegundoEntrenadorEmp().getNivel());
	}

	/**
	 * A server message replaces the localized generic text only when it is non-empty, and a tap
	 * anywhere on the layer calls Functions.exit().
	 */
	protected static void loadErrorBloqueado(JSONObject receivedData, final CommonActivity miInterfaz) {
		View li = Layer.inflar(miInterfaz, R.layout.inc_juego_banneado, null, false);
		
    	if(li != null){
    		// determinamos el texto que se muestra, si se recibe un mensaje especial se coge ese mensaje sino el mensaje generico.
			if(receivedData != null
					&& receivedData.optString("mensaje") != null
					&& !receivedData.optString("mensaje").equals("")){
				((TextView) li.findViewById(R.id.inc_juego_banneado_tv_texto)).setText(receivedData.optString("mensaje"));
			}else{
				((TextView) li.findViewById(R.id.inc_juego_banneado_tv_texto)).setText(Lang.get("consejos", "txt_bloqueado"));
			}
			
			li.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// salida
					Functions.exit();
				}
			});
    		
			miInterfaz.setLayer(li);
    	}
	}
	
	/**
	 * The reply content is not used; the activity restarts itself.
	 */
	private static void loadErrorSessionOut(JSONObject receivedData, CommonActivity miInterfaz) {
		
		miInterfaz.reiniciar();
	}

	/**
	 * Same pattern as the banned layer, but the fallback text is the maintenance string resource
	 * rather than a Lang entry.
	 */
	public static void loadErrorJuegoCerrado(JSONObject receivedData, final CommonActivity miInterfaz) {		
		
    	View li = Layer.inflar(miInterfaz, R.layout.inc_juego_cerrado, null, false);
    	
    	if(li != null){
    		// determinamos el texto que se muestra, si se recibe un mensaje especial se coge ese mensaje sino el mensaje generico.
			if(receivedData != null
					&& receivedData.optString("mensaje") != null
					&& !receivedData.optString("mensaje").equals("")){
				((TextView) li.findViewById(R.id.inc_juego_cerrado_tv_texto)).setText(receivedData.optString("mensaje"));
			}else{
				((TextView) li.findViewById(R.id.inc_juego_cerrado_tv_texto)).setText(miInterfaz.getString(R.string.texto_mantenimiento));
			}
			
			li.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// salida
					Functions.exit();
				}
			});
    		
			miInterfaz.setLayer(li);
    	}	
	}

	/**
	 * Needs a non-null reply, which handler guarantees. Missing keys become empty strings through
	 * optString. The alert uses the directive employee type at its maximum level.
	 */
	private static void loadErrorConMensaje(JSONObject receivedData, final CommonActivity miInterfaz) {		
		
	    String titulo 	= receivedData.optString("titulo");
	    String msg 	    = receivedData.optString("mensaje");
	    
	    loadOkConMensaje(titulo, msg, miInterfaz, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO);
	}
	
	/**
	 * Ignores any server title, so the alert is untitled.
	 */
	private static void loadOkConMensaje(JSONObject receivedData, final CommonActivity miInterfaz) {	
	    String titulo 	= "";
	    String msg 	    = receivedData.optString("mensaje");
	    
	    loadOkConMensaje(titulo, msg, miInterfaz, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO);
	}
	
	/**
	 * Common sink for message alerts. msgSize is passed as 0 and the button label comes from Lang.
	 * The accept button removes the layer with id R.layout.inc_alerta, so closing depends on the
	 * alert view being registered under that id.
	 */
	private static void loadOkConMensaje(String titulo, String msg, final CommonActivity miInterfaz, int emp_type, int emp_level) {
		Context ctx 			= miInterfaz;
		int msgSize 			= 0;
		String txtBtn 			= Lang.get("comun", "btn_aceptar");
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cerramos el dialog
				miInterfaz.removeLayerById(R.layout.inc_alerta);
			}
		};
		
		View v = DialogController.createViewAlert(ctx, titulo, msg, msgSize, txtBtn, onClickListener, emp_type, emp_level);
		
		miInterfaz.setLayer(v);
	}

	/**
	 * A tipo of 0 means no alert. OBSOLETIZACION_FUERTE shows only the mandatory block with an
	 * update button, and no dismiss handler is attached. OBSOLETIZACION_DEBIL shows the optional
	 * block with a "later" button. On a Login screen, that button resumes login type selection
	 * before removing the layer. Any other non-zero tipo adds the layer with neither block
	 * configured.
	 */
	public static void loadErrorJuegoObsoleto(final int tipo, JSONObject receivedData, final CommonActivity miInterfaz) {
		if(tipo == 0) // si no hay que cargar alerta salimos.
			return;
		
		final Context ctx = miInterfaz;
		View v		= Layer.inflar(ctx, R.layout.inc_juego_obsoleto, null, false);
		
		if(v != null){
			// Opens this package's page in the store app, choosing the Amazon or Google Play
			// scheme from Config.config_id_store. If no app handles that URI,
			// ActivityNotFoundException leads to the same store's web page instead.
			View.OnClickListener oclUpdate = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String store;
						if(Config.config_id_store == Constant.STORE_AMAZON){
							store = "amzn://apps/android?p=";
						}else{
							store = "market://details?id=";
						}
					    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(store+ctx.getPackageName()));
					    ctx.startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// si no hay tienda instalada lo llevamos a la web de este juego en la tienda
						String store;
						if(Config.config_id_store == Constant.STORE_AMAZON){
							store = "http://www.amazon.com/gp/mas/dl/android?p=";
						}else{
							store = "http://play.google.com/store/apps/details?id=";
						}
					    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(store+ctx.getPackageName()));
					    ctx.startActivity(intent);
					}		
				}
			};
			
			// seteamos el id a la capa.
		    v.setId(R.layout.inc_juego_obsoleto);
		    
		    // The layer's id was set to the layout id just before this, which lets the later
		    // button's removeLayerById(R.layout.inc_juego_obsoleto) find it.
		    if(tipo == Constant.OBSOLETIZACION_FUERTE){
		    	// versión del juego obligatoria
				v.findViewById(R.id.inc_juego_obsoleto_ll_obligatorio).setVisibility(View.VISIBLE);
				v.findViewById(R.id.inc_juego_obsoleto_ll_actualizable).setVisibility(View.GONE);
				
				((TextView)v.findViewById(R.id.inc_juego_obsoleto_tv_obsoleto)).setText(receivedData.optString("mensaje"));
	
				// The button background follows the configured store, so the badge matches where
				// oclUpdate sends the player.
				if(Config.config_id_store == Constant.STORE_AMAZON)	((TextView)v.findViewById(R.id.inc_juego_obsoleto_tv_googleplay_obsoleto)).setBackgroundResource(R.drawable.btn_amazon);
				else							((TextView)v.findViewById(R.id.inc_juego_obsoleto_tv_googleplay_obsoleto)).setBackgroundResource(R.drawable.btn_googleplay);
				
				v.findViewById(R.id.inc_juego_obsoleto_tv_googleplay_obsoleto).		setOnClickListener(oclUpdate);
		    }else if(tipo == Constant.OBSOLETIZACION_DEBIL){
		    	// versión del juego NO obligatoria
				v.findViewById(R.id.inc_juego_obsoleto_ll_obligatorio).setVisibility(View.GONE);
				v.findViewById(R.id.inc_juego_obsoleto_ll_actualizable).setVisibility(View.VISIBLE);
				
				((TextView)v.findViewById(R.id.inc_juego_obsoleto_tv_actualizable)).setText(Lang.get("error", "version_obsoleta"));
				((TextView)v.findViewById(R.id.inc_juego_obsoleto_tv_mastarde)).setText(Lang.get("alertas", "actualizar_mas_tarde"));
	
				if(Config.config_id_store == Constant.STORE_AMAZON)	((TextView)v.findViewById(R.id.inc_juego_obsoleto_iv_googleplay_update)).setBackgroundResource(R.drawable.btn_amazon);
				else							((TextView)v.findViewById(R.id.inc_juego_obsoleto_iv_googleplay_update)).setBackgroundResource(R.drawable.btn_googleplay);
				
				v.findViewById(R.id.inc_juego_obsoleto_tv_mastarde).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// actualización opcional: cerramos la capa
						if(miInterfaz instanceof Login)
							((Login)miInterfaz).loadTipoLogin();
						
						miInterfaz.removeLayerById(R.layout.inc_juego_obsoleto);
					}
				});	
				v.findViewById(R.id.inc_juego_obsoleto_iv_googleplay_update).	setOnClickListener(oclUpdate);
		    }

			miInterfaz.setLayer(v);
		}	
	}
	
	/**
	 * Shows an untitled alert without employee styling. Accepting clears every view and switches
	 * to the hiring fragment for a trainer.
	 */
	private static void loadErrorConMensajeContratarEmpleado(JSONObject receivedData, final CommonActivity miInterfaz) {		
		Context ctx 			= miInterfaz;
		String titulo 			= "";
	    String msg 				= receivedData.optString("mensaje");
		int msgSize	= 0;
	    
		String txtBtn 			= Lang.get("comun", "btn_aceptar");
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeAllViews();
				miInterfaz.cambiarDeFragment(new ContratarEmpleado(Constant.EMPLEADO_ENTRENADOR));
			}
		};
		
		View v = DialogController.createViewAlert(ctx, titulo, msg, msgSize, txtBtn, onClickListener);
		
		miInterfaz.setLayer(v);
	}

	/**
	 * The active Facebook session is closed and its token cleared before the alert is built. The
	 * alert view is built with the application context, unlike the other alerts, which pass the
	 * activity.
	 */
	public static void loadErrorFacebook(String msg, final CommonActivity commonActivity) {
		String titulo 	= "";
		int msgSize = 0;
		String txtBtn 	= Lang.get("comun", "btn_aceptar");
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cerramos el dialog
				commonActivity.removeLayerById(R.layout.inc_alerta);				
			}
		};
		
		Session.getActiveSession().closeAndClearTokenInformation();
		
		View v = DialogController.createViewAlert(commonActivity.getApplicationContext(), titulo, msg, msgSize, txtBtn, onClickListener);
		
		commonActivity.setLayer(v);		
	}
}
