/*
 * Shows the user's inbox in two tabs, server messages and Facebook friend requests, and lets the
 * user read, delete and act on them. loadDatos fetches both lists. updateData stores the messages
 * JSON array and rebuilds peticionesFB. showMessages or showFacebook then sets visibility, and
 * populateList fills the adapter that tab_activa selects. Opening a message animates content out
 * and contentmensaje in, and the state field tracks this so the back runnable closes the message
 * before leaving the fragment. Deleting, marking as read and accepting requests each send a
 * request, and on a reply that passes ErrorManager they refresh what they affect.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.MasAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.PeticionFB;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.listeners.SwipeDismissListViewTouchListener;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.ConnectWithFacebook;
import com.fennenex.myaccount.UserAccounts;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mensajes extends CommonFragment implements AdapterView.OnItemClickListener{
	/**
	 * NONE holds before any message is opened and while a message view is animating in or out.
	 * MESSAGE_LIST is set when closing finishes and MESSAGE when opening finishes. Only MESSAGE
	 * makes the back action close the message instead of finishing the fragment.
	 */
	private enum MenssagesState{
		NONE,MESSAGE_LIST,MESSAGE
	}
	/**
	 * Both values are child indices in mensajes_ll_sections as used by setTabActive, so 0
	 * highlights the first child and 1 the second; populateList compares tab_activa against them.
	 */
	private static int TAB_MESSAGES = 1, TAB_FACEBOOK = 0;
	/**
	 * Stays -1 until showMessages or showFacebook runs setTabActive; while it is -1, populateList
	 * fills neither adapter.
	 */
	private int tab_activa = -1;
	private RelativeLayout content;
	private RelativeLayout contentmensaje;
	private MensajesAdapter menadapter = new MensajesAdapter();
	private AmigosAdapter amigosAdapter = new AmigosAdapter();
	private ListView lvMensajes;
	private ListView lvAmigos;
	/**
	 * Rebuilt by updatePeticionesFB. AmigosAdapter rows are built from it in the same order, so
	 * row i and element i share the tick that getRecoger and getRecogerOtros read.
	 */
	private ArrayList<PeticionFB> peticionesFB = new ArrayList<PeticionFB>();
	private AbstractFontFactory fontFactory;
	/**
	 * Holds the last messages array from a reply. It starts empty, so showMessages shows the
	 * no-messages text if it runs before any data arrives.
	 */
	private JSONArray mensajes = new JSONArray();
	private MenssagesState state = MenssagesState.NONE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mensajes, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Friends are loaded when a Facebook user is connected but the friend list is still
		// missing. updatePeticionesFB looks requesters up with getFriendByID and keeps only
		// requests whose friend is found.
		if(ConnectWithFacebook.getInstance().getCurrentFBUser() != null && ConnectWithFacebook.getInstance().getFriends() == null)
			ConnectWithFacebook.getInstance().getFriendsFB();
		
		if(getView() != null){
			// Created before loadTextos, which applies its condensed font.
			fontFactory = new RobotoFontFactory(getActivity());

			setAmigosList();
			setMensajesList();

			// Configurar el checkBack
			miInterfaz.checkBackRunnable(true, new Runnable() {
				@Override
				public void run() {
					// With a message open, back closes it and registers this same runnable again,
					// so the next back comes here too. In any other state, including NONE during
					// an open or close animation, back finishes the fragment and clears the
					// handler.
					if(state == MenssagesState.MESSAGE){
						closeMensaje();
						miInterfaz.checkBackRunnable(true, this);
					}else{
						miInterfaz.finishFragment();
						miInterfaz.checkBackRunnable(true, null);
					}
				}
			});

			// Obtener vistas
			content = (RelativeLayout)getView().findViewById(R.id.mensajes_rl_mensajes);
			// content and contentmensaje must be found before loadDatos, since its reply runs
			// showMessages or showFacebook, and openMensaje and closeMensaje animate between the
			// two.
			contentmensaje = (RelativeLayout)getView().findViewById(R.id.mensajes_rl_mensaje_opened);

			// Listeners
			setListeners();

			// Textos
			loadTextos();

			// Datos
			loadDatos();
		}
	}
	
	private void setAmigosList() {
		if(getView() != null){
			lvAmigos = (ListView)getView().findViewById(R.id.amigos_lv);
			lvAmigos.setAdapter(amigosAdapter);
		}
	}
	
	private void setMensajesList() {
		if(getView() != null){
			lvMensajes = (ListView)getView().findViewById(R.id.mensajes_lv);
			// Taps go to onItemClick, which opens the tapped message.
			lvMensajes.setOnItemClickListener(this);
			lvMensajes.setAdapter(menadapter);
			
			// Deslizar un mensaje pide confirmacion para borrarlo
			SwipeDismissListViewTouchListener touchListener =
					new SwipeDismissListViewTouchListener(
							lvMensajes,
							new SwipeDismissListViewTouchListener.DismissCallbacks() {
								@Override
								public boolean canDismiss(int position) {
									// Every row can be swiped.
									return true;
								}

								@Override
								public void onDismiss(ListView listView, int[] reverseSortedPositions) {
									// Each swiped position only opens a confirmation through
									// loadEliminarUno. The row stays in the adapter until a
									// confirmed delete's reply rebuilds the list through
									// populateList; notifyDataSetChanged redraws the rows in the
									// meantime.
									for (int position : reverseSortedPositions) {
										MensajesAdapter.Holder h = menadapter.getItem(position);
										loadEliminarUno(h);
									}
									menadapter.notifyDataSetChanged();
								}
							});
			// The same object handles touches and, through the listener it builds, scroll events.
			lvMensajes.setOnTouchListener(touchListener);
			lvMensajes.setOnScrollListener(touchListener.makeScrollListener());
		}
	}
	
	private void setTabActive(View v, int id){
		// The tab strip's children are visited in order. The child whose index equals id gets the
		// team colour bar and brown text, and every other child gets the unselected colours; for
		// example, id 1 highlights the second child and dims the first.
		LinearLayout ll = (LinearLayout)v.findViewById(R.id.mensajes_ll_sections);
		for(int i=0;i<ll.getChildCount();i++){
			
			if(i==id) {
				ll.getChildAt(i).findViewById(R.id.active_bar).setBackgroundColor(Functions.getColorPrincipalTeam());
				((TextView)ll.getChildAt(i).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.brown));
			} else {
				ll.getChildAt(i).findViewById(R.id.active_bar).setBackgroundColor(getResources().getColor(R.color.tab_bar_my_account_selector_not_pressed));
				((TextView)ll.getChildAt(i).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.brown1));
			}
		}
		// Recorded so populateList knows which adapter to fill.
		tab_activa = id;
	}
	
	/**
	 * The messages array is replaced whenever the reply carries one, also an empty one, so after
	 * "delete all" no message is shown; a reply without it keeps the previous array.
	 */
	private void updateData(){
		//Mensajes
		if(Data.getInstance(receivedData).getJSONObject("datos").toJSONObject().has("mensajes"))
			mensajes = Data.getInstance(receivedData).getJSONObject("datos").getJSONArray("mensajes").toJSONArray();
		
		//Peticiones de amigos
		updatePeticionesFB(Data.getInstance(receivedData).getJSONObject("datos").getJSONArray("peticiones").toJSONArray());
	}
	
	private void loadDatos(){
		// On an error reply the previous receivedData is put back and the fragment closes.
		// Otherwise the stored data is refreshed, and the Facebook tab opens for a user logged in
		// with Facebook, the messages tab for anyone else.
		Runnable rData = new Runnable() {
			@Override
			public void run() {
				if(ErrorManager.getInstance().check(receivedData)) {
					//restaurar receivedData
					receivedData = lastReceivedData;
					miInterfaz.finishFragment();
				} else {					
					updateData();
					
					if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB))
						showFacebook();
					else
						showMessages();
				}
			}
		};
		ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();
		// rData reads the reply from receivedData.
		dataAT.execute(new Connect_Holder("mensajes.php", "op=dame_datos", 2, rError, rData));
	}
	
	private void setListeners() {
		if(getView() != null){
			
			// Switching tab while a message is open first animates it closed, so the opened
			// message does not stay over the other tab's views.
			View.OnClickListener oclMessages = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(state == MenssagesState.MESSAGE)
						closeMensaje();
					showMessages();
				}
			};
			View.OnClickListener oclFacebook = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(state == MenssagesState.MESSAGE)
						closeMensaje();
					showFacebook();
				}
			};
			// Each tab include holds a view with the Facebook SDK's button id, and that view is
			// the tab's click target.
			getView().findViewById(R.id.mensajes_rl_tab_amigos).findViewById(com.facebook.android.R.id.button).setOnClickListener(oclFacebook);
			getView().findViewById(R.id.mensajes_rl_tab_mensajes).findViewById(com.facebook.android.R.id.button).setOnClickListener(oclMessages);
			// Delete-all only opens a confirmation; the request is sent from that dialog's accept
			// handler.
			getView().findViewById(R.id.mensajes_tv_deleteall).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadEliminarTodos();
				}
			});

			//Click en aceptar social
			getView().findViewById(R.id.mensajes_tv_aceptar_social).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ticked requests are split by type: tipoPeticion 1 goes out as a JSON array
					// in recoger_otros, tipoPeticion 2 as a comma-separated id list in recoger.
					// Nothing is sent when nothing is ticked.
					final JSONArray recoger_otros = getRecogerOtros();
					final String recoger = getRecoger();
					if(recoger.length() != 0 || recoger_otros.length() != 0){
						Runnable rAmigos = new Runnable(){
							@Override
							public void run() {
								// The Facebook requests are deleted only after a reply that passes
								// ErrorManager. Each id_fb_request may hold several ids separated
								// by commas, so a value with two ids leads to two deleteFBRequest
								// calls. updateData and showFacebook then redraw the tab from the
								// reply.
								if(!ErrorManager.getInstance().check(receivedData)){
									//Borrar cada uno de los fb_request de forma individual
									for(int i=0; i < recoger_otros.length(); i++){
										String[] request = recoger_otros.optJSONObject(i).optString("id_fb_request").split(",");
										for(String r : request)
										Functions.deleteFBRequest(r);
									}									
									
									updateData();
									showFacebook();
								}
							}
						};
						ConnectToServerAsyncTask amigosAT = new ConnectToServerAsyncTask();
						// Each optional parameter is appended only when non-empty. With ticked
						// tipo-2 ids 5 and 9 and no tipo-1 ticks, the query ends in &recoger=5,9
						// after the id_fb part.
						amigosAT.execute(new Connect_Holder("facebook.php", "op=procesar_peticiones&id_fb="+Usuario.getInstance().getAccounts().getFBId()+(recoger_otros.length() == 0 ? "" : "&recoger_otros="+recoger_otros.toString())+(recoger.length() == 0  ? "" : "&recoger="+recoger), 2, rError, rAmigos));
					}
				}
			});
			
			//Click en seleccionar todos social
			getView().findViewById(R.id.mensajes_tv_seleccionar_todos_social).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ticks every row and its request, then redraws.
					amigosAdapter.selTodos();
				}
			});
			
			//Click en conectar con Facebook
			View esteView=(View)getView().findViewById(R.id.mensajes_tv_login_fb);
			esteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Funcion callback que se ejecutara al terminar el conectar con fb
					Runnable myFacebookCallback = new Runnable() {
						@Override
						public void run() {
							//Comprobamos que se ha logeado correctamente
							if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB) && ConnectWithFacebook.getInstance().getCurrentFBUser() != null){
								//borrar mensaje conectar con facebook
								getView().findViewById(R.id.mensajes_ll_connect_facebook).setVisibility(View.GONE);
								
								// Reloading now picks the Facebook tab, since the callback only
								// gets here once the account is marked as logged in with Facebook
								// and a current Facebook user exists.
								loadDatos();
							}
						}
					};
					
					//Conectamos con facebook
					ConnectWithFacebook.getInstance().connect(null, myFacebookCallback);
				}
			});
		}
	}
	
	/**
	 * Builds one object per ticked request with tipoPeticion 1, holding the friend's user_id, tipo
	 * and id_fb_request. A failure while building one object is logged and that request is left
	 * out; the result is an empty array when none qualify.
	 */
	protected JSONArray getRecogerOtros(){
		JSONArray recogerOtros = new JSONArray();
		
		if(peticionesFB != null && peticionesFB.size() != 0){
			for(PeticionFB peti : peticionesFB)
				if(peti.isTick() && peti.getTipoPeticion() == 1){
					try{
						JSONObject o = new JSONObject();
						o.putOpt("user_id",peti.getAmigo().getUser_id());
						o.putOpt("tipo",peti.getTipo());
						o.putOpt("id_fb_request",peti.getFb_request());
						recogerOtros.put(o);
					}catch(Exception e){
						Functions.myLog("error",e.getMessage());
					}
				}
		}
		
		return recogerOtros;
	}
	
	/**
	 * Joins the ids of ticked requests with tipoPeticion 2. The separator is empty before the
	 * first id and a comma after it, so ids 5 and 9 give "5,9" and no match gives an empty string,
	 * which the accept handler treats as nothing to send.
	 */
	protected String getRecoger(){
		StringBuilder result = new StringBuilder();
		String coma="";
		if(peticionesFB != null && peticionesFB.size() != 0){
			for(PeticionFB peti : peticionesFB)
				if(peti.isTick() && peti.getTipoPeticion() == 2){
					result.append(coma);
					coma=",";
					result.append(peti.getId());
				}
		}
		return result.toString();
	}
	
	/**
	 * Hides the message-only views. It then shows the friend list with its buttons, or the
	 * empty-list text, when a Facebook user is connected, and the connect prompt otherwise.
	 */
	private void showFacebook() {
		if(getView() != null){
			setTabActive(getView(), TAB_FACEBOOK);
			content.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.mensajes_rl_subheader).setVisibility(View.GONE);
			getView().findViewById(R.id.mensajes_lv).setVisibility(View.GONE);
			getView().findViewById(R.id.cabecera_02_iv_historico_borrar).setVisibility(View.GONE);
			getView().findViewById(R.id.mensajes_tv_no_mensajes).setVisibility(View.GONE);
	
			// Both the account flag and a current Facebook user are required; if either is
			// missing, the connect prompt shows.
			if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB) && ConnectWithFacebook.getInstance().getCurrentFBUser() != null) {
				getView().findViewById(R.id.amigos_lv).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.mensajes_ll_connect_facebook).setVisibility(View.GONE);
				// populateList runs only when there are requests, after setTabActive above has
				// made tab_activa TAB_FACEBOOK.
				if(peticionesFB != null && !peticionesFB.isEmpty()) {
					getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.amigos_tv_lv_empty).setVisibility(View.GONE);
					populateList();
				}else{
					getView().findViewById(R.id.amigos_lv).setVisibility(View.GONE);
					getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.GONE);
					getView().findViewById(R.id.amigos_tv_lv_empty).setVisibility(View.VISIBLE);
				}
			} else {
				getView().findViewById(R.id.mensajes_ll_connect_facebook).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.GONE);
			}
		}
	}
	
	private void showMessages() {
		if(getView() != null){
			// Setting the tab first makes populateList below fill the messages adapter.
			setTabActive(getView(), TAB_MESSAGES);
			getView().findViewById(R.id.mensajes_rl_subheader).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.mensajes_lv).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.amigos_lv).setVisibility(View.GONE);
			getView().findViewById(R.id.mensajes_ll_connect_facebook).setVisibility(View.GONE);
			getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.GONE);
			getView().findViewById(R.id.amigos_tv_lv_empty).setVisibility(View.GONE);
			// The counter text is refreshed from Usuario each time this tab opens.
			updateNumMensajesNoLeidos();
		
			// With no messages, the whole content area hides and only the no-messages text shows.
			if(mensajes.length() == 0){
				content.setVisibility(View.GONE);
				getView().findViewById(R.id.mensajes_tv_no_mensajes).setVisibility(View.VISIBLE);
			}else{
				content.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.mensajes_tv_no_mensajes).setVisibility(View.GONE);
				populateList();
			}
		}
	}
	
	private void loadEliminarTodos(){
		// Back stays disabled while the confirmation layer is up; the cancel handler and a
		// successful reply turn it back on.
		miInterfaz.setBackEnabled(false);
		View v = DialogController.createViewConfirm(
				getActivity(),
				Lang.get("alertas", "borrar_mensajes"),
				Lang.get("mensajes", "eliminar_todos"),
				0,
				Empleados.TYPE_DIRECTIVO,
				Empleados.MAXLEVEL_DIRECTIVO,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
						
						Runnable rEliminarTodos = new Runnable() {
							@Override
							public void run() {
								if(ErrorManager.getInstance().check(receivedData)){
									//restaurar receivedData
									receivedData = lastReceivedData;
								} else {
									// num_mensajes_no_leidos is read with -1 as default, so the
									// stored unread count changes only when the reply carries the
									// field.
									JSONObject mensajesEliminados = receivedData.optJSONObject("datos");
									//Eliminar mensajes y actualizar cabecera
									if(mensajesEliminados.optInt("num_mensajes_no_leidos", -1) != -1)
										Usuario.getInstance().setNum_mensajes_no_leidos(receivedData.optJSONObject("datos").optInt("num_mensajes_no_leidos"));
									// The list is rebuilt from the reply for whichever tab is
									// active, the counter is redrawn, and any open message is
									// animated closed.
									updateData();
									populateList();
									updateNumMensajesNoLeidos();
									closeMensaje();
									// The task's onPostExecute has already re-enabled back, on
									// an error reply as well.
									miInterfaz.setBackEnabled(true);
								}
							}
						};
						ConnectToServerAsyncTask eliminarTodosAT = new ConnectToServerAsyncTask();
						eliminarTodosAT.execute(new Connect_Holder("mensajes.php", "op=eliminar_mensajes", 2, null, rEliminarTodos));
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
						miInterfaz.setBackEnabled(true);
					}
				}
		);
		miInterfaz.setLayer(v);
	}
	
	private void loadEliminarUno(final MensajesAdapter.Holder h){
		miInterfaz.setBackEnabled(false);
		// Same flow as loadEliminarTodos, but with an empty title and deleting only h.
		// Swipe-to-dismiss and the delete button in an opened message both lead here.
		View v = DialogController.createViewConfirm(
				getActivity(),
				"",
				Lang.get("mensajes", "eliminar_uno"),
				0,
				Empleados.TYPE_DIRECTIVO,
				Empleados.MAXLEVEL_DIRECTIVO,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
						
						Runnable rEliminarTodos = new Runnable() {
							@Override
							public void run() {
								if(ErrorManager.getInstance().check(receivedData)){
									//restaurar receivedData
									receivedData = lastReceivedData;
								} else {
									JSONObject mensajesEliminados = receivedData.optJSONObject("datos");
									//Eliminar mensajes y actualizar cabecera
									if(mensajesEliminados.optInt("num_mensajes_no_leidos", -1) != -1)
										Usuario.getInstance().setNum_mensajes_no_leidos(receivedData.optJSONObject("datos").optInt("num_mensajes_no_leidos"));
									updateData();
									populateList();
									updateNumMensajesNoLeidos();
									closeMensaje();
									miInterfaz.setBackEnabled(true);
								}
							}
						};
						ConnectToServerAsyncTask eliminarTodosAT = new ConnectToServerAsyncTask();
						// The request identifies the message by h.id together with its especial
						// value.
						eliminarTodosAT.execute(new Connect_Holder("mensajes.php", "op=eliminar_mensaje&id_mensaje="+h.id+"&especial="+h.especial, 2, null, rEliminarTodos));
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
						miInterfaz.setBackEnabled(true);
					}
				}
		);
		miInterfaz.setLayer(v);
	}
	
	/**
	 * A null array keeps the previous requests; otherwise the list is cleared and rebuilt. An
	 * entry is added only when getAmigo() is non-null after the friend lookup.
	 */
	private void updatePeticionesFB(JSONArray peticionesJSON){
		if(peticionesJSON != null)	{
			JSONObject peticionJSON = null;
			if(peticionesFB == null)
				peticionesFB = new ArrayList<PeticionFB>();
			else
				peticionesFB.clear();
			
			for(int i=0; i < peticionesJSON.length(); i++){
				PeticionFB peti = new PeticionFB();
				// tipo_peticion decides where the requester is found. Type 1 names it in
				// id_usuario_solicitante and keeps the Facebook request id in extra; type 2 nests
				// it under amigo inside the JSON text of peticion.
				switch (Data.getInstance(peticionesJSON).getJSONObject(i).getInt("tipo_peticion").toInt()) {
				case 1: //petición
					peti.setAmigo(ConnectWithFacebook.getInstance().getFriendByID(""+Data.getInstance(peticionesJSON).getJSONObject(i).getInt("id_usuario_solicitante").toInt()));
					if (peti.getAmigo() != null) {
						peti.setTipo(peticionesJSON.optJSONObject(i).optInt("tipo"));
						peti.setFb_request(peticionesJSON.optJSONObject(i).optString("extra"));
						//Intento de coger el item
						try{
							// peticion is itself JSON text; if it does not parse, the failure is
							// logged and the request is kept without an item id.
							peti.setItem_id(new JSONObject(peticionesJSON.optJSONObject(i).optString("peticion")).optInt("id_item"));
						}catch(JSONException e){
							Functions.myLog("FACEBOOK","No se ha podido obtener el id del item en una peticion de FB");
						}
					}
					break;
				case 2: //mensaje
					try {
						peticionJSON = new JSONObject(peticionesJSON.optJSONObject(i).optString("peticion"));
					} 
					catch (JSONException e) {
						e.printStackTrace();
						// For type 2, a peticion that does not parse ends the case before setAmigo
						// is called.
						break;
					}
					peti.setAmigo(ConnectWithFacebook.getInstance().getFriendByID(""+Data.getInstance(peticionJSON).getJSONObject("amigo").getInt("user_id").toInt()));
					if (peti.getAmigo() != null)
					{
						// Here id and id_item come from the outer entry, while tipo and
						// id_fb_request come from the parsed peticion.
						peti.setId(peticionesJSON.optJSONObject(i).optInt("id"));
						peti.setTipo(peticionJSON.optInt("tipo"));
						peti.setFb_request(peticionJSON.optString("id_fb_request"));
						peti.setItem_id(peticionesJSON.optJSONObject(i).optInt("id_item"));
					}
					break;
				}
				
				// Fields common to both types are filled only for a request with a friend, and
				// every kept request starts unticked.
				if(peti.getAmigo() != null)
				{
					peti.setTiempo(peticionesJSON.optJSONObject(i).optString("tiempo"));
					peti.setFecha(peticionesJSON.optJSONObject(i).optInt("fecha"));
					peti.setTipoPeticion(peticionesJSON.optJSONObject(i).optInt("tipo_peticion"));
					peti.setTick(false);
					peticionesFB.add(peti);
				}
			}
			if(peticionesFB != null){
				for(PeticionFB fb : peticionesFB)
					Functions.myLog("facebook", fb.getAmigo().getNombre());
			}
		}
	}
	
	/**
	 * Fills only the active tab's adapter and shows its list; while tab_activa is still -1,
	 * nothing changes.
	 */
	private void populateList() {
		if(tab_activa == TAB_FACEBOOK){
			lvMensajes.setVisibility(View.GONE);
			lvAmigos.setVisibility(View.VISIBLE);
			amigosAdapter.add();
		}else if(tab_activa == TAB_MESSAGES){
			lvAmigos.setVisibility(View.GONE);
			lvMensajes.setVisibility(View.VISIBLE);
			menadapter.add(mensajes);
		}
	}
	
	/**
	 * Actualiza el numero de mensajes no leidos tanto en el subheader como en la cabecera
	 */
	public void updateNumMensajesNoLeidos(){
		if(getView() != null){
			if(mensajes != null){
				// The count comes from Usuario, not from the mensajes array. It replaces $$$ in
				// the localized template, so a count of 3 puts "3" where $$$ stood.
				int m = Usuario.getInstance().getNum_mensajes_no_leidos();
				((TextView)getView().findViewById(R.id.mensajes_tv_subheader_nummsgs)).setText(Lang.get("mensajes", "mensajes_sin_leer").replace("$$$", ""+m));
			}else ((TextView)getView().findViewById(R.id.mensajes_tv_subheader_nummsgs)).setText(Lang.get("mensajes", "mensajes_sin_leer").replace("$$$", "" + 0));
			
			// The host then refreshes its own copy of the counter.
			miInterfaz.updateNumMensajesNoLeidos();
		}
	}
	
	private void loadTextos() {
		if(getView() != null){
			// The title view is null-checked, so a layout without it is skipped.
			if(getView().findViewById(R.id.cabecera_02_tv_titulo) != null) {
				((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("mensajes", "bandeja_entrada"));
				((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
			}

			((TextView)getView().findViewById(R.id.mensajes_rl_tab_amigos).findViewById(R.id.text)).setText(Lang.get("comun", "amigos"));
			((TextView)getView().findViewById(R.id.mensajes_rl_tab_mensajes).findViewById(R.id.text)).setText(Lang.get("seccion", "mensajes"));
			((TextView)getView().findViewById(R.id.mensajes_tv_aceptar_social)).setText(Lang.get("comun", "btn_aceptar"));
			((TextView)getView().findViewById(R.id.mensajes_tv_seleccionar_todos_social)).setText(Lang.get("social", "seleccionar_todos"));
			((TextView)getView().findViewById(R.id.mensajes_tv_texto_facebook)).setText(Lang.get("social", "conecta_cuenta"));
			((TextView)getView().findViewById(R.id.mensajes_tv_deleteall)).setText(Lang.get("alertas", "borrar_mensajes"));
			((TextView)getView().findViewById(R.id.amigos_tv_lv_empty)).setText(Lang.get("social", "no_peticiones"));
			((TextView)getView().findViewById(R.id.mensajes_tv_login_fb)).setText(Lang.get("social", "conectar_con_facebook"));
			((TextView)getView().findViewById(R.id.mensajes_tv_no_mensajes)).setText(Lang.get("mensajes", "sin_mensajes"));
	
			// Tipografías
			((TextView)getView().findViewById(R.id.mensajes_tv_aceptar_social)).setTypeface(fontFactory.getCondensedFont());
			((TextView)getView().findViewById(R.id.mensajes_tv_seleccionar_todos_social)).setTypeface(fontFactory.getCondensedFont());
			((TextView)getView().findViewById(R.id.mensajes_tv_texto_facebook)).setTypeface(fontFactory.getCondensedFont());
			((TextView)getView().findViewById(R.id.mensajes_tv_deleteall)).setTypeface(fontFactory.getCondensedFont());
			((TextView)getView().findViewById(R.id.amigos_tv_lv_empty)).setTypeface(fontFactory.getCondensedFont());
			((TextView)getView().findViewById(R.id.mensajes_tv_login_fb)).setTypeface(fontFactory.getCondensedFont());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long idItem) {
		// getItemAtPosition returns the MensajesAdapter.Holder that add built for that row.
		MensajesAdapter.Holder h = (MensajesAdapter.Holder) adapter.getItemAtPosition(pos);
		openMensaje(h,v);
	}
	
	@Override
	public void onDestroyView() {
		idr.updateHome();
		//Liberar el listview
		LiberarMemoria.unbindDrawablesSingle((ListView)lvMensajes);
		// The messages list's drawables are unbound and the field cleared before the base class
		// tears the view down.
		lvMensajes = null;
		super.onDestroyView();
	}
	
	/**
	 * Tipos 1, 2 and 3 each have an on icon for unread and an off icon for read; any other tipo
	 * leaves the image unchanged.
	 */
	private void updateIcon(int tipo, boolean leido, ImageView v){
		switch(tipo){
		case 1:
			if(!leido) v.setImageResource(R.drawable.icon_msg_competicion_on_android);
			else v.setImageResource(R.drawable.icon_msg_competicion_off_android);
			break;
		case 2:
			if(!leido) v.setImageResource(R.drawable.icon_msg_equipo_on_android);
			else v.setImageResource(R.drawable.icon_msg_equipo_off_android);
			break;
		case 3:
			if(!leido) v.setImageResource(R.drawable.icon_msg_finanzas_on_android);
			else v.setImageResource(R.drawable.icon_msg_finanzas_off_android);
			break;
		}
	}
	
	private void closeMensaje(){
		// NONE during the animation makes a back press finish the fragment; MESSAGE_LIST is set
		// only when the animation ends.
		state = MenssagesState.NONE;
		MasAnimations.showChangeSection(contentmensaje, content, new Runnable() {
			@Override
			public void run() {
				state = MenssagesState.MESSAGE_LIST;
			}
		});
	}

	private void openMensaje(final MensajesAdapter.Holder h, View v){
		// The new marker hides at once on the tapped row; the read request below only updates the
		// counters.
		v.findViewById(R.id.item_mensajes_v_nuevo).setVisibility(View.GONE);

		// Creamos la vista del mensaje
		View vMensaje = Layer.inflar(getActivity(), R.layout.inc_mensaje, null, false);

		if(vMensaje != null) {
			// The inflated view gets the id that LayoutIds maps for inc_mensaje.
			vMensaje.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_mensaje));


			// Only unread messages send lee_mensaje. On a reply that passes ErrorManager, the
			// stored unread count is replaced from the reply and the counter is redrawn.
			if(!h.leido){
				ConnectToServerAsyncTask updateMensajeAT = new ConnectToServerAsyncTask();
				Runnable rUpdateMensaje = new Runnable() {
					@Override
					public void run() {
						if(!ErrorManager.getInstance().check(receivedData)){
							Usuario.getInstance().setNum_mensajes_no_leidos(receivedData.optJSONObject("datos").optInt("num_mensajes_no_leidos"));
							updateNumMensajesNoLeidos();
						}
					}
				};
				updateMensajeAT.execute(new Connect_Holder("mensajes.php", "op=lee_mensaje&id_mensaje="+h.id+"&especial="+h.especial, 2, null, rUpdateMensaje));
			}

			// Modificar icono del mensaje seleccionado
			updateIcon(h.tipo, true, (ImageView)v.findViewById(R.id.item_mensajes_iv_icon));

			// Modificar icono del mensaje a mostrar
			switch(h.tipo){
				// Only tipos 2 and 3 set a big icon; other tipos keep the layout's own image.
				case 2:
					((ImageView)vMensaje.findViewById(R.id.inc_mensaje_iv_icon)).setImageResource(R.drawable.team_icon_big);
					break;
				case 3:
					((ImageView)vMensaje.findViewById(R.id.inc_mensaje_iv_icon)).setImageResource(R.drawable.finances_icon_big);
					break;
			}

			// Poner campos del mensaje a mostrar
			((TextView)vMensaje.findViewById(R.id.inc_mensaje_tv_titulo)).setText(h.titulo);
			// The header image URL is the CDN base, then the img_cab string, a dot and h.imagen.
			ImageDownloader.setImageCache(
					Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+"."+h.imagen,
					(ImageView)vMensaje.findViewById(R.id.inc_mensaje_iv_imagen),
					AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in),
					ImageOptions.getInstance().getImageMensaje()
			);
			((TextView)vMensaje.findViewById(R.id.inc_mensaje_tv_hace)).setText(h.fecha.toUpperCase());
			((TextView)vMensaje.findViewById(R.id.inc_mensaje_tv_descripcion)).setText(Html.fromHtml(h.desc));
			((TextView)vMensaje.findViewById(R.id.inc_mensaje_tv_delete)).setText(Lang.get("comun", "borrar").toUpperCase());
			vMensaje.findViewById(R.id.inc_mensaje_tv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					loadEliminarUno(h);
				}
			});
			// enlace_seccion values -1 and 1 hide the go button; optInt gives 0 for a missing
			// field, which shows it. The button and the image both close the fragment and jump to
			// h.enlace_seccion with h.enlace.
			if(h.enlace_seccion != -1 && h.enlace_seccion != 1){
				vMensaje.findViewById(R.id.inc_mensaje_tv_ir).setVisibility(View.VISIBLE);
				View.OnClickListener goToListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeAllViews();
						miInterfaz.finishFragment();
						goTo(h.enlace_seccion, h.enlace);
					}
				};
				vMensaje.findViewById(R.id.inc_mensaje_tv_ir).setOnClickListener(goToListener);
				vMensaje.findViewById(R.id.inc_mensaje_iv_imagen).setOnClickListener(goToListener);
			}else{
				vMensaje.findViewById(R.id.inc_mensaje_tv_ir).setVisibility(View.GONE);
			}

			// Clearing first keeps only the message just opened inside contentmensaje.
			contentmensaje.removeAllViews();
			contentmensaje.addView(vMensaje);

			MasAnimations.showChangeSection(content, contentmensaje, new Runnable() {
				@Override
				public void run() {
					// MESSAGE is set only after the animation finishes.
					state = MenssagesState.MESSAGE;
				}
			});
		}
	}
	
	/**
	 * Shows peticionesFB as tickable rows; add builds its Holder list from peticionesFB index for
	 * index.
	 */
	private class AmigosAdapter extends BaseAdapter{
		private List<Holder> list = new ArrayList<AmigosAdapter.Holder>();
		
		public void clear(){
			list.clear();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Holder getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final Holder h = list.get(position);
			final ViewHolder vh;
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_amigos, parent, false);
				vh = new ViewHolder();
				vh.item_amigos_iv_tick = (ImageView)view.findViewById(R.id.item_amigos_iv_tick);
				vh.item_amigos_iv_img = (ImageView)view.findViewById(R.id.item_amigos_iv_img);
				vh.item_amigos_tv_desc = (TextView)view.findViewById(R.id.item_amigos_tv_desc);
				vh.item_amigos_tv_hace = (TextView)view.findViewById(R.id.item_amigos_tv_hace);
				vh.item_amigos_tv_titulo = (TextView)view.findViewById(R.id.item_amigos_tv_titulo);
				view.setTag(vh);
			}else{
				vh = (ViewHolder)view.getTag();
			}
			
			// Recycled rows get their tick image reset from the holder.
			if(h.tick)
			{
				vh.item_amigos_iv_tick.setImageResource(R.drawable.tick_mensajes_social);
			}
			else
			{
				vh.item_amigos_iv_tick.setImageResource(R.drawable.circulito_amigos_off_android);
			}
			
			final int pos = position;
			final ViewHolder holder = vh;
			// A click toggles both the row holder and the peticionesFB entry at the same position,
			// which getRecoger and getRecogerOtros read later.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!h.tick){
						holder.item_amigos_iv_tick.setImageResource(R.drawable.tick_mensajes_social);
						peticionesFB.get(pos).setTick(true);
						h.tick = true;
					}else{
						holder.item_amigos_iv_tick.setImageResource(R.drawable.circulito_amigos_off_android);
						peticionesFB.get(pos).setTick(false);
						h.tick = false;
					}
				}
			});
			vh.item_amigos_tv_hace.setText(h.fecha.toUpperCase());
			vh.item_amigos_tv_titulo.setText(h.titulo);
			vh.item_amigos_tv_desc.setText(h.desc);
			// The picture comes from Config.urlBaseGraphFacebook, followed by the friend's
			// Facebook id and /picture?redirect=true.
			ImageDownloader.setImageCache(Config.urlBaseGraphFacebook+h.id_fb+"/picture?redirect=true", 
					vh.item_amigos_iv_img, 
					AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in),null);
			return view;
		}
		
		/**
		 * Pairs list and peticionesFB by position, which match when add built list from the
		 * current peticionesFB.
		 */
		public void selTodos()
		{
			for(int i=0; i< peticionesFB.size(); i++)
			{
				Holder h = list.get(i);
				h.tick=true;
				peticionesFB.get(i).setTick(true);
			}
			notifyDataSetChanged();
		}

		/**
		 * Rebuilds all rows from peticionesFB with unticked holders. Type 1 uses the received
		 * title and a msj_recibido_ key, other types the collect title and a msj_recoger_ key,
		 * each key suffixed with tipo; for a type 1 request with tipo 3, the key is
		 * msj_recibido_3, with $$$ replaced by the friend's name.
		 */
		public void add() {
			clear();
			for(int i=0; i<peticionesFB.size(); i++){
				PeticionFB peti = peticionesFB.get(i);
				Holder h = new Holder();
				if(peti.getTipoPeticion() == 1)
				{
					h.titulo = Lang.get("social","msj_tit_recibido");
					h.desc = Lang.get("social","msj_recibido_"+peti.getTipo()).replace("$$$", peti.getAmigo().getNombre());
				}
				else
				{
					h.titulo = Lang.get("social","msj_tit_recoger");
					h.desc = Lang.get("social","msj_recoger_"+peti.getTipo()).replace("$$$", peti.getAmigo().getNombre());
				}
				h.id = peti.getId();
				h.id_usu = peti.getAmigo().getUser_id();
				h.id_fb = peti.getAmigo().getFb_id();
				h.fecha = peti.getTiempo();
				h.tipo = peti.getTipo();
				h.tipo_peticion = peti.getTipoPeticion();
				h.tick = false;
				list.add(h);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Views cached in the row tag so recycled rows skip findViewById.
		 */
		private class ViewHolder{
			ImageView item_amigos_iv_tick;
			ImageView item_amigos_iv_img;
			TextView item_amigos_tv_hace;
			TextView item_amigos_tv_titulo;
			TextView item_amigos_tv_desc;
		}
		
		/**
		 * Row data built from one PeticionFB.
		 */
		public class Holder{
			int id_usu;
			String id_fb;
			int id;
			int tipo;
			int tipo_peticion;
			String fecha;
			String desc;
			String titulo;
			boolean tick;
		}
	}
		
	/**
	 * Shows the messages array as rows. add rebuilds the list from JSON, and getItem returns the
	 * Holder that onItemClick and the swipe callback pass on.
	 */
	private class MensajesAdapter extends BaseAdapter{
		private List<Holder> list = new ArrayList<MensajesAdapter.Holder>();

		public void clear(){
			list.clear();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Holder getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder h = list.get(position);
			ViewHolder vh;
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mensajes, parent, false);
				vh = new ViewHolder();
				vh.item_mensajes_v_nuevo = view.findViewById(R.id.item_mensajes_v_nuevo);
				vh.item_mensajes_iv_icon = (ImageView)view.findViewById(R.id.item_mensajes_iv_icon);
				vh.item_mensajes_tv_desc = (TextView)view.findViewById(R.id.item_mensajes_tv_desc);
				vh.item_mensajes_tv_hace = (TextView)view.findViewById(R.id.item_mensajes_tv_hace);
				vh.item_mensajes_tv_titulo = (TextView)view.findViewById(R.id.item_mensajes_tv_titulo);
				view.setTag(vh);
			}else{
				vh = (ViewHolder)view.getTag();
			}
			
			// The new marker shows for unread rows; recycled views are reset either way.
			if(h.leido) vh.item_mensajes_v_nuevo.setVisibility(View.GONE);
			else vh.item_mensajes_v_nuevo.setVisibility(View.VISIBLE);
			
			updateIcon(h.tipo,h.leido,vh.item_mensajes_iv_icon);
			// desc is rendered as HTML.
			vh.item_mensajes_tv_desc.setText(Html.fromHtml(h.desc));
			vh.item_mensajes_tv_hace.setText(h.fecha.toUpperCase());
			vh.item_mensajes_tv_titulo.setText(h.titulo);
			return view;
		}

		/**
		 * Clears the list and rebuilds it from msgs. leido is true only when the field equals 1,
		 * and missing numeric fields become 0 through optInt.
		 */
		public void add(JSONArray msgs) {
			clear();
			if(msgs != null)
			{
				for(int i=0; i<msgs.length(); i++){
					JSONObject msg = msgs.optJSONObject(i);
					Holder h = new Holder();
					h.id = msg.optInt("id");
					h.tipo = msg.optInt("tipo");
					h.titulo = msg.optString("titulo");
					h.leido = msg.optInt("leido") == 1;
					h.enlace_seccion = msg.optInt("enlace_seccion");
					h.imagen = msg.optString("imagen");
					h.enlace = msg.optString("enlace");
					h.especial = msg.optInt("especial");
					h.fecha = msg.optString("fecha");
					h.desc = msg.optString("desc");
					list.add(h);
				}

				notifyDataSetChanged();
			}
		}
		
		/**
		 * Views cached in the row tag so recycled rows skip findViewById.
		 */
		private class ViewHolder{
			View item_mensajes_v_nuevo;
			ImageView item_mensajes_iv_icon;
			TextView item_mensajes_tv_hace;
			TextView item_mensajes_tv_titulo;
			TextView item_mensajes_tv_desc;
		}
		
		/**
		 * Copy of one message entry; id and especial identify it in the delete and read requests.
		 */
		public class Holder{
			int id;
			int tipo;
			String titulo;
			boolean leido;
			int enlace_seccion;
			String enlace;
			String imagen;
			int especial;
			String fecha;
			String desc;
		}
	}
}
