/*
 * Shows a support screen as a layer. It fetches help categories from the server, lets the user
 * open a category's questions and answers, and from there fill in a contact form that is sent as a
 * ticket. loadData makes the request, and on success loadView builds the main layer and fills
 * SoporteAdapter. Tapping a category calls cargarPreguntas, which fills SoporteFAQSAdapter and
 * slides in the FAQ panel; its support button calls cargarReporte to slide in the form. The state
 * field records the visible panel so that one back hook can close the right one.
 */
package com.fennenex.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.animations.MasAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.Ticket;
import com.fennenex.data.Usuario;
import com.fennenex.data.Zendesk;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Soporte extends CommonFragment {

	/**
	 * Which panel is showing; back presses act on it. It is NONE from the start of each transition
	 * until that animation's end callback sets the next state, so back presses during an animation
	 * do nothing.
	 */
	private SupportState state;
	/**
	 * Host for the FAQ layer; filled by openFAQ and emptied once closeFAQ's animation ends.
	 */
	private RelativeLayout faqcontent;
	/**
	 * Container inside the FAQ layer that receives the contact form; it is assigned in
	 * cargarPreguntas, so openContact and closeContact need that call first.
	 */
	private RelativeLayout contactcontent;
	/**
	 * Main panel of the support layer; it slides out when a category opens and back in when the
	 * FAQ panel closes.
	 */
	private RelativeLayout content;

	/**
	 * Shared failure path: passed to the request as its error callback and also run when
	 * ErrorManager flags the received response; either way the fragment is closed.
	 */
	final Runnable rError = new Runnable() {
		@Override
		public void run() {
			miInterfaz.finishFragment();
		}
	};

	/**
	 * Both adapters are created once in the constructor and reused, so opening another category
	 * refills the same FAQ adapter.
	 */
	private SoporteAdapter soporteAdapter;
	private SoporteFAQSAdapter faqsAdapter;
	
	
	public Soporte() {
		super();
		soporteAdapter = new SoporteAdapter();
		faqsAdapter = new SoporteFAQSAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns an empty placeholder layout; the real screen is added as a layer through
		// miInterfaz once the data arrives.
		return inflater.inflate(R.layout.vacio, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	/**
	 * Starts the support request. The success runnable builds the view first, so the category list
	 * is already attached to soporteAdapter when the faqs array is loaded into it.
	 */
	private void loadData()
	{
		Runnable rSoporte = new Runnable() {
			@Override
			public void run() {
				if(ErrorManager.getInstance().check(receivedData))
					rError.run();
				else
				{
					loadView();
					// Both levels are read with opt calls, so a missing datos object skips
					// filling. A missing faqs array leaves the adapter unchanged, since add
					// ignores null.
					if(receivedData != null && receivedData.optJSONObject("datos") != null)
					{
						soporteAdapter.add(receivedData.optJSONObject("datos").optJSONArray("faqs"));
						soporteAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		ConnectToServerAsyncTask soporteAT = new ConnectToServerAsyncTask();
		soporteAT.execute(new Connect_Holder("soporte.php", null, 2, rError, rSoporte));
	}
	
	/**
	 * Builds the main layer, wires its buttons and back handling, and shows it with an opening
	 * animation; only then does the state become MAIN.
	 */
	private void loadView()
	{
		final View v = Layer.inflar(getActivity(), R.layout.soporte, null, false);
		if(v != null)
		{
			// The layout resource id doubles as the view id so that finish can later remove this
			// exact layer with removeLayerById.
			v.setId(R.layout.soporte);
			((ListView)v.findViewById(R.id.soporte_listview)).setAdapter(soporteAdapter);
			content = ((RelativeLayout)v.findViewById(R.id.soporte_rl_main_content));
			faqcontent = ((RelativeLayout)v.findViewById(R.id.soporte_rl_s_content));
				
			v.findViewById(R.id.soporte_iv_cerrar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clicked) {
					close(v);
				}
			});
			
			v.findViewById(R.id.soporte_tv_ftb).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clicked) {
					// Clears the layers, hands the forum address to whatever app handles
					// ACTION_VIEW, then tears down this fragment.
					miInterfaz.removeAllViews();
					String url = Config.config_url_ftb_foro;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

					finish();
				}
			});

			((TextView)v.findViewById(R.id.soporte_tv_ftb)).setText(Lang.get("soporte", "ven_foro"));
			((TextView)v.findViewById(R.id.soporte_tv_titulo)).setText(Lang.get("soporte", "sobre_dudas"));
			((TextView)v.findViewById(R.id.soporte_tv_titulo_big)).setText(Lang.get("seccion", "soporte"));
			v.findViewById(R.id.soporte_rl_lineas).setBackgroundColor(Functions.getColorPrincipalTeam());
			((TextView)v.findViewById(R.id.soporte_tv_titulo_big)).setTextColor(Functions.getColorPrincipalTeam());

			// One back hook serves all three panels: MAIN closes the whole screen, FAQ returns to
			// the category list, and CONTACT returns to the questions. NONE, set during
			// animations, ignores the press.
			miInterfaz.checkBackRunnable(true, new Runnable() {
				@Override
				public void run() {
					Functions.myLog("dario", "BACK:" + String.valueOf(state));
					switch (state) {
					case MAIN:
						close(v);
						break;
					case FAQ:
						closeFAQ();
						break;
					case CONTACT:
						closeContact();
						break;
					case NONE:
						break;
					}
					// The same runnable is registered again after each press so that later back
					// presses keep reaching this switch.
					miInterfaz.checkBackRunnable(true, this);
					Functions.myLog("dario", "BACK END");
				}
			});
			
			miInterfaz.setLayer(v);		
			//animaciones
			v.post(new Runnable() {
				@Override
				public void run() {
					// Posted to the view so the step animation runs after the current pass, once
					// the layer added by setLayer is in place; close animates the same three views
					// in reverse.
					ArrayList<View> views = new ArrayList<View>();
					views.add(v.findViewById(R.id.soporte_rl_lineas));
					views.add(v.findViewById(R.id.soporte_rl_titulo));
					views.add(v.findViewById(R.id.soporte_rl_content));
					DialogsAnimations.showOpenStepsPopup(views);
				}
			});
			
			ImageDownloader.setImageEmployed((ImageView)v.findViewById(R.id.soporte_iv_employed), Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel(), Functions.getColorIdTeam(), null);
			this.state = SupportState.MAIN;
		}
	}

	/**
	 * The back hook is cleared first so no further press reaches the state switch; then the layer
	 * is removed and the fragment closed.
	 */
	private void finish() {
		this.miInterfaz.checkBackRunnable(false, null);
		this.miInterfaz.removeLayerById(R.layout.soporte);
		miInterfaz.finishFragment();
	}

	/**
	 * Setting NONE before the closing animation means a second back press during it is ignored;
	 * finish runs only when the animation ends.
	 */
	private void close(final View v) {
		ArrayList<View> views = new ArrayList<View>();
		views.add(v.findViewById(R.id.soporte_rl_lineas));
		views.add(v.findViewById(R.id.soporte_rl_titulo));
		views.add(v.findViewById(R.id.soporte_rl_content));
		this.state = SupportState.NONE;
		DialogsAnimations.showCloseStepsPopup(views, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	/**
	 * Opens one category. The title goes on the header, the questions fill the shared FAQ adapter,
	 * and the support button forwards this category's title and type to cargarReporte.
	 */
	public void cargarPreguntas(final JSONArray faqs, final String titulo, final String seccion){
		 final View vPreguntas = Layer.inflar(getActivity(), R.layout.soporte_faqs, null, false);
		if(vPreguntas != null)
		{
			vPreguntas.setId(R.layout.soporte_faqs);
			((TextView)vPreguntas.findViewById(R.id.soporte_faqs_tv_titulo)).setText(titulo);
			((TextView)vPreguntas.findViewById(R.id.soporte_faqs_tv_pie)).setText(Lang.get("soporte","dudas_no_resueltas").toUpperCase());
			((TextView)vPreguntas.findViewById(R.id.soporte_faqs_tv_support)).setText(Lang.get("soporte","soporte"));
			
			((ListView)vPreguntas.findViewById(R.id.soporte_faqs_listview)).setAdapter(faqsAdapter);
			// add replaces the list only when faqs is non-null. If a category has no array_faqs,
			// optJSONArray gives null and the list keeps the questions of the category shown
			// before.
			faqsAdapter.add(faqs);
			faqsAdapter.notifyDataSetChanged();
			
			vPreguntas.findViewById(R.id.soporte_faqs_tv_support).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cargarReporte(titulo,seccion);
				}
			});
			
			// keeps the parent from stealing the list's scroll gestures
			((ListView)vPreguntas.findViewById(R.id.soporte_faqs_listview)).setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Functions.myLog("dario", "parent touch");
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Returning false leaves the touch to the list itself, so only the parent's
					// interception is blocked.
					return false;
				}
			});
			
			contactcontent = (RelativeLayout)vPreguntas.findViewById(R.id.soporte_faqs_contact);
			
			openFAQ(vPreguntas);
		}
	}
	
	/**
	 * Builds the contact form and slides it in over the questions. The first argument fills the
	 * subject field and the second is stored as the ticket's incident type; when called from
	 * cargarPreguntas these are the category name and its tipo.
	 */
	private void cargarReporte(String seccion, final String tipo){
		final View vItemSoportePregunta = Layer.inflar(getActivity(), R.layout.item_soporte_pregunta, null, false);
		final String email = Usuario.getInstance().getEmail();
			
		// A known email is filled in and locked; otherwise the field stays editable with a
		// localized hint.
		if(email != null && email.length() != 0) 
		{
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).setText(email);
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).setEnabled(false);
		}
		else
		{
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).setHint(Lang.get("soporte", "email").toUpperCase());
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).setEnabled(true);
		}
		((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_desc)).setHint(Lang.get("soporte", "descripcion").toUpperCase());
		// With no subject given, the localized word for subject is written as the field's text,
		// not as a hint, so it is sent unless the user edits it.
		if(seccion == null || seccion.equals(""))
		{
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_asunto)).setText(Lang.get("soporte", "asunto").toUpperCase());
		}
		else
		{
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_asunto)).setText(seccion);
		}
		
		
		((TextView)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_tv_enviar)).setText(Lang.get("comun", "enviar"));
		
		vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_tv_enviar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The ticket takes the form's three fields as they stand at tap time, plus device,
				// app and user details read from Compatibility, Usuario and Config.
				final Ticket t = new Ticket();
				t.setAppVersion(Compatibility.getAppVersionName(getActivity()));
				t.setDescription(((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_desc)).getEditableText().toString());
				t.setDeviceModel(Compatibility.getDeviceManufacturer()+" - "+Compatibility.getDeviceModel());
				t.setDeviceuid(Compatibility.getUniqueUserID(getActivity()));
				t.setDeviceVersion(Compatibility.versionName());
				t.setEmail(((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).getEditableText().toString());
				t.setIdioma(Usuario.getInstance().getIdioma());
				// Concatenating with an empty string turns the numeric ids into text.
				t.setManagerId(""+Usuario.getInstance().getUserId());
				t.setManagerName(Usuario.getInstance().getNombre());
				t.setSubject(((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_asunto)).getEditableText().toString());
				t.setTipoIncidencia(tipo);
				t.setServidor(""+Config.config_id_servidor);
				
				// Created inside onClick, so the Handler is bound to the main thread's looper and
				// handleMessage can touch views when the send result arrives.
				Handler h = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						
						miInterfaz.setTransition(false);
						
						// The title stays empty and msgSize zero; only the message text depends on
						// the result. A submit value equal to successfully picks envio_ok, and any
						// other value picks envio_fail.
						String titulo = "";
						String txt="";
						int msgSize = 0;
						String txtBtn = Lang.get("comun", "btn_aceptar");
						OnClickListener onClickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								miInterfaz.checkBackRunnable(false, null);
								miInterfaz.removeAllViews();
								miInterfaz.finishFragment();
							}
						};
						// Either outcome shows an alert whose button clears the back hook and the
						// layers and closes the whole fragment.
						if(msg.getData().getString("submit").equals("successfully"))
							txt = Lang.get("soporte", "envio_ok");
						else
							txt = Lang.get("soporte", "envio_fail");
						
						View v = DialogController.createViewAlert(getActivity(), titulo, txt, msgSize, txtBtn, onClickListener);
						miInterfaz.setLayer(v);
					}
				};
				
				// The request is started before the transition is switched on; handleMessage
				// switches it off again when the result arrives.
				Zendesk.sendTicket(t, h);
				miInterfaz.setTransition(true);		
			}
		});
		
		openContact(vItemSoportePregunta);
	}
	
	/**
	 * Puts the FAQ layer into faqcontent, replacing any earlier one, and slides from the main
	 * panel to it. The state becomes FAQ only when the animation ends.
	 */
	private void openFAQ(View faq)
	{
		faqcontent.removeAllViews();
		faqcontent.addView(faq);
		
		this.state = SupportState.NONE;
		MasAnimations.showChangeSection(content, faqcontent, new Runnable() {
			@Override
			public void run() {
				state = SupportState.FAQ;
			}
		});
	}
	
	private void openContact(View contact)
	{
		// c is the questions panel inside the current FAQ layer; it slides out here and back in on
		// closeContact.
		View c = faqcontent.findViewById(R.id.soporte_faqs_main_content);
		
		contactcontent.removeAllViews();
		contactcontent.addView(contact);
		
		this.state = SupportState.NONE;
		MasAnimations.showChangeSection(c, contactcontent, new Runnable() {
			@Override
			public void run() {
				state = SupportState.CONTACT;
			}
		});
	}
	
	/**
	 * The FAQ layer is removed only after the slide back finishes, so it stays visible during the
	 * animation.
	 */
	private void closeFAQ(){
		this.state = SupportState.NONE;
		MasAnimations.showChangeSection(faqcontent, content, new Runnable() {
			@Override
			public void run() {
				faqcontent.removeAllViews();
				state = SupportState.MAIN;
			}
		});
	}
	
	/**
	 * Mirrors openContact: slides back to the questions panel, then empties the form container and
	 * returns to FAQ.
	 */
	private void closeContact(){
		View c = faqcontent.findViewById(R.id.soporte_faqs_main_content);
		this.state = SupportState.NONE;
		MasAnimations.showChangeSection(contactcontent, c, new Runnable() {
			@Override
			public void run() {
				contactcontent.removeAllViews();
				state = SupportState.FAQ;
			}
		});
	}
	
	
	/**
	 * Lists the questions of one category; each row shows the question, and tapping it toggles the
	 * answer.
	 */
	private class SoporteFAQSAdapter extends BaseAdapter {
		private List<Holder> list;
		public SoporteFAQSAdapter() {
			super();
			list = new ArrayList<Holder>();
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
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			
			final Holder h = list.get(position);
			if(view == null)
			{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_soporte_faqs, parent, false);
				vh = new ViewHolder();
				vh.item_soporte_faqs_tv_pregunta = (TextView)view.findViewById(R.id.item_soporte_faqs_tv_pregunta);
				vh.item_soporte_faqs_tv_respuesta = (TextView)view.findViewById(R.id.item_soporte_faqs_tv_respuesta);
				vh.item_soporte_faqs_sv_respuesta = (ScrollView)view.findViewById(R.id.item_soporte_faqs_sv_respuesta);
				view.setTag(vh);
			}
			else
				vh = (ViewHolder)view.getTag();
			
			vh.item_soporte_faqs_tv_pregunta.setText(h.pregunta);
			vh.item_soporte_faqs_tv_respuesta.setText(h.respuesta);
			final ViewHolder holder = vh;
			// The listener is set on every bind because recycled rows are reused for other
			// positions, and it captures this row's holder. Visibility is not reset here, so a
			// recycled row keeps the open or closed state it had.
			vh.item_soporte_faqs_tv_pregunta.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clicked) {
					if(holder.item_soporte_faqs_sv_respuesta.getVisibility() == View.VISIBLE)
						holder.item_soporte_faqs_sv_respuesta.setVisibility(View.GONE);
					else
						holder.item_soporte_faqs_sv_respuesta.setVisibility(View.VISIBLE);
				}
			});
			
			return view;
		}
		
		/**
		 * Replaces the whole list; questions are upper-cased for display while answers are kept as
		 * given.
		 */
		public void add(JSONArray faqs){
			if(faqs != null)
			{
				list.clear();
				for(int i = 0; i < faqs.length(); i++) {
					Holder h = new Holder();
					h.pregunta = faqs.optJSONObject(i).optString("pregunta").toUpperCase();
					h.respuesta = faqs.optJSONObject(i).optString("respuesta");
					list.add(h);
				}
			}
		}
		
		private class Holder
		{
			String pregunta;
			String respuesta;
		}
		private class ViewHolder
		{
			TextView item_soporte_faqs_tv_pregunta;
			TextView item_soporte_faqs_tv_respuesta;
			@SuppressWarnings("unused")
			LinearLayout item_soporte_faqs_rl_content;
			ScrollView item_soporte_faqs_sv_respuesta;
		}
	}

	/**
	 * Lists the support categories; tapping a row's name opens that category through
	 * cargarPreguntas with its questions, name and type.
	 */
	private class SoporteAdapter extends BaseAdapter {
		private List<Holder> list;
		
		
		public SoporteAdapter() {
			super();
			list = new ArrayList<Holder>();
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
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			final Holder h = list.get(position);
			if(view == null)
			{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_soporte, parent, false);
				vh = new ViewHolder();
				vh.item_soporte_tv_nombre = (TextView) view.findViewById(R.id.item_soporte_tv_nombre);
				view.setTag(vh);
			}
			else 
				vh = (ViewHolder)view.getTag();
			
			vh.item_soporte_tv_nombre.setText(h.nombre);
			vh.item_soporte_tv_nombre.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cargarPreguntas(h.preguntas, h.nombre, h.tipo);
				}
			});

			return view;
		}
		
		/**
		 * Replaces the list with one entry per category, upper-casing the name; a null array
		 * leaves the current list untouched.
		 */
		public void add(JSONArray faqs){
			if(faqs != null)
			{
				list.clear();
				for(int i = 0; i < faqs.length(); i++) {
					Holder h = new Holder();
					h.tipo = faqs.optJSONObject(i).optString("tipo");
					h.nombre = faqs.optJSONObject(i).optString("nombre").toUpperCase();
					h.preguntas = faqs.optJSONObject(i).optJSONArray("array_faqs");
					list.add(h);
				}
			}
		}
		
		private class Holder
		{
			String tipo;
			String nombre;
			JSONArray preguntas;
		}
		private class ViewHolder
		{
			TextView item_soporte_tv_nombre;
		}
	}
	
	/**
	 * NONE means a transition is in progress or the screen is closing.
	 */
	private enum SupportState{
		NONE, MAIN, FAQ, CONTACT
	}
}
