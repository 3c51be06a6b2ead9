/*
 * Shows the player's partner ("socios") screen: current partners, received and sent invitations, a
 * form to send an invitation by code, and rewards unlocked by partner count. loadDatos fetches
 * everything from socios.php once. updateJSONS copies the response's arrays into the four
 * JSONArray fields. The load* methods then switch the single ListView between SociosAdapter
 * (partners or invitations, by type) and SociosPremiosAdapter (rewards). Every server action (next
 * page, send, accept, reject, collect) posts a Runnable that reads receivedData, refreshes those
 * arrays and redraws a section, and the badges and the partner total are recomputed from the
 * arrays and totalSocios after each change.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.listeners.PlayerTouchListener;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields hold the last server arrays, shared by both adapters; they stay null until the first
 * successful dame_datos response, and the badge and section methods read them directly.
 */
public class Socios extends CommonFragment{
	/**
	 * Both adapters are created once and reused; loadTusSocios, loadRecibidos and loadEnviadas
	 * rebuild socadap's rows by type instead of creating new adapters.
	 */
	private SociosAdapter socadap = new SociosAdapter();
	private SociosPremiosAdapter premiosAdapter = new SociosPremiosAdapter();
	/**
	 * updateJSONS overwrites one of these arrays only when the response contains that key, so a
	 * response without a key keeps the previous array.
	 */
	private JSONArray premiosJSON;
	private JSONArray sociosJSON;
	private JSONArray enviadasJSON;
	private JSONArray recibidasJSON;
	private AbstractFontFactory fontFactory;
	/**
	 * Second child of socios_ll_invitar; its text is sent as codigo_amigo when the send button is
	 * pressed.
	 */
	private EditText socios_et_cod;

	/**
	 * Count of rewards whose threshold is reached but not yet collected, recomputed from
	 * premiosJSON by checkPremiosPendientes.
	 */
	private int premiosPendientes=0;
	/**
	 * Partner total reported by the server, also raised locally after an accepted invitation; it
	 * is the numerator of every reward's progress.
	 */
	private int totalSocios=0;
	/**
	 * Paging state for the partners list: loading is true while a page is awaited or before the
	 * first items arrive, and previousTotal is the item count seen when the last page arrived.
	 */
	private boolean loading = true;
	/**
	 * True only while tab 0 (partners) is active, so infinite scrolling never fires on the
	 * invitation lists.
	 */
	private boolean miSociosVisibles = false;
	private int previousTotal = 0;

	// publicidad
	private MoPubView moPubView;

	/**
	 * Row types for SociosAdapter.add, choosing which array fills the list and which footer each
	 * row gets.
	 */
	private static final int TIPO_MISOCIO = 1;
	private static final int TIPO_RECIBIDAS = 2;
	private static final int TIPO_ENVIADAS = 3;

	/**
	 * Reward types as read from recompensa.tipo; coins and cash carry a quantity, boost and
	 * equipment carry a datos object.
	 */
	private static final int TIPO_PREMIO_COINS = 1;
	private static final int TIPO_PREMIO_CASH = 2;
	private static final int TIPO_PREMIO_BOOST = 3;
	private static final int TIPO_PREMIO_EQUIPMENTS = 4;

	/**
	 * Dropdown items for selectDropdownItem; the values match its switch cases, and 0 matches
	 * none, so all three options keep their default colours.
	 */
	private static final int DD_INVITACION = 1;
	private static final int DD_RECIBIDAS = 2;
	private static final int DD_ENVIADAS = 3;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout; all wiring waits for onActivityCreated, which needs getView()
		// and getActivity().
		View v = inflater.inflate(R.layout.socios, container, false);
		return v;
	}

	/**
	 * Setup runs in order: fonts, the code field, hidden content, listeners, fixed texts, the data
	 * request, the banner, and finally the user's own partner code label.
	 */
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The font factory must exist before loadTextos and the load* methods, which all ask it
		// for the condensed font.
		fontFactory=new RobotoFontFactory(getActivity());
		LinearLayout ll_invitar= (LinearLayout) getView().findViewById(R.id.socios_ll_invitar);
		// Takes the edit field by position, so the socios_ll_invitar layout must keep it as its
		// second child.
		socios_et_cod=(EditText)ll_invitar.getChildAt(1);
		// Content stays hidden until the first dame_datos response succeeds, so no section is
		// drawn from null arrays.
		getView().findViewById(R.id.socios_ll_content).setVisibility(View.GONE);
		loadListeners();
		loadTextos();
		// Starts the network request; the section shown is chosen later, in its callback.
		loadDatos();
		loadAds();
		// Código de socio
		((TextView) getView().findViewById(R.id.socios_tv_codigo_socio)).setText(Usuario.getInstance().getCodigoSocio());
		((TextView) getView().findViewById(R.id.socios_tv_codigo_socio)).setTypeface(fontFactory.getCondensedFont());
	}

	/**
	 * Adds a banner only when the provider allows a MoPub ad for the "fans" placement and no
	 * banner view exists yet; in every other case an existing banner is destroyed through the
	 * loader.
	 */
	private void loadAds(){
		if(AdsManager.getInstance()!=null && getView()!=null && getView().findViewById(R.id.adContainer)!=null){
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, "fans") && moPubView==null){
				FrameLayout.LayoutParams mopubViewParams;
				ViewGroup adContainer = (ViewGroup) getView().findViewById(R.id.adContainer);
				// The banner view uses the application context and gets its id from LayoutIds,
				// keyed by the banner layout.
				moPubView = new MoPubView(getActivity().getApplicationContext());
				mopubViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				moPubView.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.mopub_banner));
				adContainer.addView(moPubView, mopubViewParams);
				moPub.showBanner(moPubView, moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
			}else{
				if(moPub != null && moPubView!=null){
					moPub.destroyBanner(moPubView);
				}
			}
		}
	}

	/**
	 * Destroys and forgets the banner, so a later loadAds can create a fresh one; it does nothing
	 * when the view or its ad container can no longer be found.
	 */
	private void destroyAd(){
		if(AdsManager.getInstance()!=null && getView()!=null && getView().findViewById(R.id.adContainer)!=null){
			if (moPubView!= null) {
				AdsManager.getInstance().getMoPub().destroyBanner(moPubView);
				moPubView = null;
			}
		}
	}

	/**
	 * Fetches all partner data with op=dame_datos. On a response with no error and a datos object,
	 * it fills the arrays, refreshes both badges, picks the opening section and reveals the
	 * content.
	 */
	public void loadDatos(){
		Runnable rSocios = new Runnable(){				
			public void run() {						
				// Requires the datos object; an error, or a response without it, leaves the
				// content hidden.
				if(!ErrorManager.getInstance().check(receivedData) && receivedData.optJSONObject("datos")!=null){
					totalSocios= receivedData.optJSONObject("datos").optInt("total_socios");
					updateJSONS();
					checkInvitacionesRestantes();
					checkPremiosPendientes();
					// Both badge backgrounds are tinted red here once; their visibility is decided
					// by the two check methods.
					Functions.tintCircle((ImageView)getView().findViewById(R.id.socios_iv_notif_premios_back), getResources().getColor(R.color.red));
					Functions.tintCircle((ImageView)getView().findViewById(R.id.socios_iv_notif_invitaciones_back), getResources().getColor(R.color.red));
					// Opening section: partners when there is at least one, else received
					// invitations when any exist, else the invite form. For example, 0 partners
					// and 2 received invitations opens the received list.
					if(totalSocios>0)
						loadTusSocios();
					else if(recibidasJSON.length()>0)
						loadRecibidos();
					else
						loadInvitar();
					getView().findViewById(R.id.socios_ll_content).setVisibility(View.VISIBLE);
				}
			}
		};
		ConnectToServerAsyncTask sociosAT = new ConnectToServerAsyncTask();//Cliente HTTP
		sociosAT.execute(
				new Connect_Holder("socios.php","op=dame_datos",2,null,rSocios)
		);
	}
	/**
	 * Copies the four arrays out of receivedData.datos; callers must only use it after a response
	 * that has a datos object, since it reads that object for each key.
	 */
	private void updateJSONS(){
		if(receivedData.optJSONObject("datos").optJSONArray("socios")!=null)
			sociosJSON = receivedData.optJSONObject("datos").optJSONArray("socios");

		if(receivedData.optJSONObject("datos").optJSONArray("premios")!=null)
			premiosJSON = receivedData.optJSONObject("datos").optJSONArray("premios");

		if(receivedData.optJSONObject("datos").optJSONArray("enviadas")!=null)
			enviadasJSON = receivedData.optJSONObject("datos").optJSONArray("enviadas");

		if(receivedData.optJSONObject("datos").optJSONArray("recibidas")!=null)
			recibidasJSON = receivedData.optJSONObject("datos").optJSONArray("recibidas");
	}
	/**
	 * Shows the partners list: tab 0, which enables paging, with the dropdown closed, the form
	 * hidden and the rows rebuilt from sociosJSON.
	 */
	private void loadTusSocios(){
		updateFiltros(0);
		// Recomputing here keeps the invitation badge and partner total current whenever this
		// section opens.
		checkInvitacionesRestantes();
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.GONE);

		(getView().findViewById(R.id.socios_lv)).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.socios_ll_invitar).setVisibility(View.GONE);
		socadap.clear();
		socadap.add(TIPO_MISOCIO);
		((ListView)(getView().findViewById(R.id.socios_lv))).setAdapter(socadap);
		// The scroll listener set next is the only trigger for updateSocios, and it only acts
		// while miSociosVisibles is true.
		socadap.notifyDataSetChanged();
		((ListView)(getView().findViewById(R.id.socios_lv))).setOnScrollListener(osl);
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("socios", "tus_socios"));
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setTypeface(fontFactory.getCondensedFont());

		// Shows the localized empty message when the partner total is zero.
		if(totalSocios==0){
			(getView().findViewById(R.id.socios_tv_no_datos)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.socios_tv_no_datos)).setText(Lang.get("socios", "no_socios"));
			((TextView)getView().findViewById(R.id.socios_tv_no_datos)).setTypeface(fontFactory.getCondensedFont());
		}
	}
	/**
	 * Infinite-scroll listener, for example: on the first callback with 20 items, loading is true
	 * and 20 > previousTotal 0, so loading becomes false and previousTotal becomes 20. With 8 rows
	 * visible, 20-8=12 <= first+8 holds once firstVisibleItem reaches 4, so updateSocios runs and
	 * loading stays true until the count grows past 20.
	 */
	AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener(){		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		} 	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			//solo se hace el metodo para la listview mis socios
			if(miSociosVisibles)
			{						
				if (loading) {
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
					}
				}
				// Fires when the rows left below the window number no more than the first visible
				// index plus the window size, which requests the next page well before the end.
				if(!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleItemCount)){				   				       				   
					updateSocios();
					// Blocks further requests until onScroll sees more items than previousTotal.
					loading = true;
				}				
			}
		}
	};
	/**
	 * Requests the next page with op=mas_socios, passing the number of partners already held as
	 * the offset. It then appends the new entries to sociosJSON and rebuilds every row from the
	 * whole array.
	 */
	private void updateSocios(){
		Runnable rSocios = new Runnable(){				
			public void run() {						
				// An error or a missing socios array adds nothing; since the item count then never
				// grows past previousTotal, loading stays true and no further page is requested.
				if(!ErrorManager.getInstance().check(receivedData) && receivedData.optJSONObject("datos").optJSONArray("socios")!=null){
					JSONArray masSocios=receivedData.optJSONObject("datos").optJSONArray("socios");
					if(sociosJSON == null)
						sociosJSON = new JSONArray();
					// Appends instead of replacing, so the offset grows with each page: 20 held
					// plus 20 received sends socios_mostrados=40 next time.
					for(int i=0; i<masSocios.length();i++)
						sociosJSON.put(masSocios.opt(i));

					if(socadap==null)
						socadap = new SociosAdapter();
					// add(TIPO_MISOCIO) clears and re-reads the full sociosJSON, so the ListView
					// shows the old rows plus the new page.
					socadap.add(TIPO_MISOCIO);
					socadap.notifyDataSetChanged();
				}
			}
		};
		ConnectToServerAsyncTask sociosAT = new ConnectToServerAsyncTask(true);//Cliente HTTP
		sociosAT.execute(
				new Connect_Holder("socios.php","op=mas_socios&socios_mostrados="+sociosJSON.length(),2,null,rSocios)
		);
	}
	/**
	 * Shows the invite form in place of the list, under tab 2, and wires its send button.
	 */
	private void loadInvitar(){
		updateFiltros(2);
		checkInvitacionesRestantes();
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);

		(getView().findViewById(R.id.socios_lv)).setVisibility(View.GONE);
		(getView().findViewById(R.id.socios_ll_invitar)).setVisibility(View.VISIBLE);
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("socios", "invitar"));

		((TextView)getView().findViewById(R.id.socios_tv_introduce)).setText(Lang.get("socios", "introduce_codigo"));
		((TextView)getView().findViewById(R.id.socios_tv_enviar_inv)).setText(Lang.get("socios", "btn_enviar_inv"));
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.socios_tv_introduce)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.socios_tv_enviar_inv)).setTypeface(fontFactory.getCondensedFont());
		// The listener is set again each time the form is shown; setOnClickListener replaces the
		// previous one, so a send never runs twice.
		getView().findViewById(R.id.socios_tv_enviar_inv).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Runnable rInvitar = new Runnable(){				
							public void run() {						
								// On error the previous response is put back into receivedData, so
								// later reads of it still see the last good data.
								if(ErrorManager.getInstance().check(receivedData)){
									receivedData = lastReceivedData;
								}
								else{
									if (Config.config_gameanalytics_abierto) {
										GameAnalytics.newDesignEvent("Fans:Enviada", 1f);
									}
									// On success the arrays are refreshed from this response and
									// the sent list is shown, which then includes the new
									// invitation.
									updateJSONS();
									loadEnviadas();
									//MOSTRAR intersticial si toca
									loadIntersticial("invitacion_enviada");
								}
							}
						};
						// The friend's code is appended unchanged to the query string as
						// codigo_amigo.
						ConnectToServerAsyncTask rechazarAT = new ConnectToServerAsyncTask();//Cliente HTTP
						rechazarAT.execute(
								new Connect_Holder("socios.php","op=enviar_invitacion&codigo_amigo="+socios_et_cod.getEditableText().toString(),2,null,rInvitar)
						);
					}
				}
		);
	}

	/**
	 * Index 0 is the partners tab, 1 rewards, 2 invitations; only 0 enables paging, and the index
	 * also picks the highlighted tab.
	 */
	private void updateFiltros(int index){
		if(index == 0)
			miSociosVisibles = true;
		else
			miSociosVisibles = false;
		setTabActive(index);
	}
	/**
	 * Highlights child id of socios_ll_selector with the team colour and brown text and resets
	 * every other child, so the selector's children must follow the indices used by updateFiltros.
	 */
	private void setTabActive(int id){

		LinearLayout ll = (LinearLayout)getView().findViewById(R.id.socios_ll_selector);
		for(int i=0; i<ll.getChildCount(); i++){
			if(i==id){
				((TextView)ll.getChildAt(i).findViewById(R.id.active_bar)).setBackgroundColor(Functions.getColorPrincipalTeam());
				((TextView)ll.getChildAt(i).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.brown));
			}
			else{
				((TextView)ll.getChildAt(i).findViewById(R.id.active_bar)).setBackgroundColor(getResources().getColor(R.color.tab_bar_my_account_selector_not_pressed));
				((TextView)ll.getChildAt(i).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.brown1));
			}
		}
	}

	/**
	 * Shows received invitations with accept and reject buttons, rebuilt from recibidasJSON; an
	 * empty array adds the no-invitations message.
	 */
	private void loadRecibidos(){
		updateFiltros(2);
		checkInvitacionesRestantes();
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_lv).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.socios_ll_invitar).setVisibility(View.GONE);
		socadap.clear();
		socadap.add(TIPO_RECIBIDAS);
		((ListView)(getView().findViewById(R.id.socios_lv))).setAdapter(socadap);
		socadap.notifyDataSetChanged();
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("socios", "inv_recibidas"));
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setTypeface(fontFactory.getCondensedFont());
		if(recibidasJSON.length()==0){
			(getView().findViewById(R.id.socios_tv_no_datos)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.socios_tv_no_datos)).setText(Lang.get("socios", "no_hay_inv"));
			((TextView)getView().findViewById(R.id.socios_tv_no_datos)).setTypeface(fontFactory.getCondensedFont());
		}
	}
	/**
	 * Shows sent invitations with a status footer per row; it is also the screen reached after a
	 * successful send.
	 */
	private void loadEnviadas(){
		updateFiltros(2);
		checkInvitacionesRestantes();
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
		(getView().findViewById(R.id.socios_lv)).setVisibility(View.VISIBLE);
		(getView().findViewById(R.id.socios_ll_invitar)).setVisibility(View.GONE);
		socadap.clear();
		socadap.add(TIPO_ENVIADAS);
		((ListView)(getView().findViewById(R.id.socios_lv))).setAdapter(socadap);
		socadap.notifyDataSetChanged();
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("socios", "inv_enviadas"));
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setTypeface(fontFactory.getCondensedFont());
		if(enviadasJSON.length()==0){
			(getView().findViewById(R.id.socios_tv_no_datos)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.socios_tv_no_datos)).setText(Lang.get("socios", "no_hay_inv"));
			((TextView)getView().findViewById(R.id.socios_tv_no_datos)).setTypeface(fontFactory.getCondensedFont());
		}
	}

	/**
	 * Wires the three tabs, the three dropdown options and the share button; it must run after the
	 * view exists, as every listener finds its views through getView().
	 */
	private void loadListeners(){
		((RelativeLayout)(getView().findViewById(R.id.socios_rl_tab_tussocios).findViewById(R.id.button))).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 0 matches no dropdown case, so going to partners or rewards clears the dropdown
				// highlight.
				selectDropdownItem(0);
				(getView().findViewById(R.id.socios_tv_no_datos)).setVisibility(View.GONE);
				loadTusSocios();
			}
		});
		((RelativeLayout)(getView().findViewById(R.id.socios_rl_tab_premios).findViewById(R.id.button))).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectDropdownItem(0);
				loadPremios();
			}
		});
		((RelativeLayout)(getView().findViewById(R.id.socios_rl_tab_invitaciones).findViewById(R.id.button))).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The invitations tab only toggles the dropdown layer; the list changes when an
				// option inside it is picked.
				if(getView().findViewById(R.id.socios_ll_capa_selector).getVisibility()==View.VISIBLE)
					getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
				else{
					// Opening the dropdown refreshes the received label with the current count,
					// e.g. the label followed by (3) for three received invitations.
					getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.VISIBLE);
					((TextView)getView().findViewById(R.id.socios_tv_option_recibidos)).setText(Lang.get("socios", "recibidas")+" ("+recibidasJSON.length()+")");
					((TextView)getView().findViewById(R.id.socios_tv_option_recibidos)).setTypeface(fontFactory.getCondensedFont());
				}
			}
		});
		((TextView)(getView().findViewById(R.id.socios_tv_option_invitar))).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectDropdownItem(DD_INVITACION);
				(getView().findViewById(R.id.socios_tv_no_datos)).setVisibility(View.GONE);
				loadInvitar();
			}
		});
		((LinearLayout)(getView().findViewById(R.id.socios_ll_option_recibidos))).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectDropdownItem(DD_RECIBIDAS);
				(getView().findViewById(R.id.socios_tv_no_datos)).setVisibility(View.GONE);
				loadRecibidos();
			}
		});
		((TextView)(getView().findViewById(R.id.socios_tv_option_enviados))).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectDropdownItem(DD_ENVIADAS);
				(getView().findViewById(R.id.socios_tv_no_datos)).setVisibility(View.GONE);
				loadEnviadas();
			}
		});

		// botón - codigo de socio
		getView().findViewById(R.id.socios_iv_codigo_de_socio).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				LoadCompartirFanCode();
			}
		});
	}
	/**
	 * Resets the three options to their fixed brown shades, then paints the chosen one in the team
	 * colour; any value other than 1, 2 or 3 leaves all three reset.
	 */
	private void selectDropdownItem(int item){
		((TextView)getView().findViewById(R.id.socios_tv_option_invitar)).setBackgroundColor(getResources().getColor(R.color.brown5));
		((TextView)getView().findViewById(R.id.socios_tv_option_recibidos)).setBackgroundColor(getResources().getColor(R.color.brown1));
		((TextView)getView().findViewById(R.id.socios_tv_option_enviados)).setBackgroundColor(getResources().getColor(R.color.brown));
		switch (item) {
		case 1:
			((TextView)getView().findViewById(R.id.socios_tv_option_invitar)).setBackgroundColor(Functions.getColorPrincipalTeam());
			break;
		case 2:
			((TextView)getView().findViewById(R.id.socios_tv_option_recibidos)).setBackgroundColor(Functions.getColorPrincipalTeam());
			break;
		case 3:
			((TextView)getView().findViewById(R.id.socios_tv_option_enviados)).setBackgroundColor(Functions.getColorPrincipalTeam());
			break;
		}
	}

	/**
	 * Shows the rewards list under tab 1; while premiosJSON is still null only the tab and
	 * visibility change, and the list adapter and title are left as they were.
	 */
	private void loadPremios(){
		updateFiltros(1);
		checkInvitacionesRestantes();
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
		(getView().findViewById(R.id.socios_lv)).setVisibility(View.VISIBLE);
		(getView().findViewById(R.id.socios_ll_invitar)).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.GONE);
		if(premiosJSON!=null){
			premiosAdapter.add(premiosJSON);			
			((ListView)(getView().findViewById(R.id.socios_lv))).setAdapter(premiosAdapter);
			premiosAdapter.notifyDataSetChanged();
			// checkPremiosPendientes, called right after, recounts from premiosJSON and overwrites
			// this value.
			premiosPendientes --;
			checkPremiosPendientes();
			((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("comun", "premios"));
		}
	}

	/**
	 * Sets every fixed label from Lang and applies the condensed font; section titles and empty
	 * messages are set by the load* methods instead.
	 */
	private void loadTextos(){
		((TextView)(getView().findViewById(R.id.cabecera_02_tv_titulo))).setText(Lang.get("seccion", "socios"));
		((TextView)(getView().findViewById(R.id.socios_tv_socios))).setText(Lang.get("seccion", "socios"));
		((TextView)(getView().findViewById(R.id.socios_iv_codigo_de_socio))).setText(Lang.get("comun", "compartir"));
		((TextView)(getView().findViewById(R.id.socios_tv_codigo_de_socio))).setText(Lang.get("socios", "codigo_socio"));

		((TextView)(getView().findViewById(R.id.socios_rl_tab_tussocios).findViewById(R.id.text))).setText(Lang.get("socios", "tus_socios"));
		((TextView)(getView().findViewById(R.id.socios_rl_tab_invitaciones).findViewById(R.id.text))).setText(Lang.get("socios", "invitaciones"));
		((TextView)(getView().findViewById(R.id.socios_rl_tab_premios).findViewById(R.id.text))).setText(Lang.get("comun", "premios"));

		((TextView)(getView().findViewById(R.id.socios_tv_option_invitar))).setText(Lang.get("socios", "invitar"));
		((TextView)(getView().findViewById(R.id.socios_tv_option_enviados))).setText(Lang.get("socios", "enviadas"));
		((TextView)(getView().findViewById(R.id.cabecera_02_tv_titulo))).setTypeface(fontFactory.getCondensedFont());
		((TextView)(getView().findViewById(R.id.socios_tv_socios))).setTypeface(fontFactory.getCondensedFont());
		((TextView)(getView().findViewById(R.id.socios_iv_codigo_de_socio))).setTypeface(fontFactory.getCondensedFont());
		((TextView)(getView().findViewById(R.id.socios_tv_codigo_de_socio))).setTypeface(fontFactory.getCondensedFont());

		((TextView)(getView().findViewById(R.id.socios_rl_tab_tussocios).findViewById(R.id.text))).setTypeface(fontFactory.getCondensedFont());
		((TextView)(getView().findViewById(R.id.socios_rl_tab_invitaciones).findViewById(R.id.text))).setTypeface(fontFactory.getCondensedFont());
		((TextView)(getView().findViewById(R.id.socios_rl_tab_premios).findViewById(R.id.text))).setTypeface(fontFactory.getCondensedFont());

		((TextView)(getView().findViewById(R.id.socios_tv_option_invitar))).setTypeface(fontFactory.getCondensedFont());
		((TextView)(getView().findViewById(R.id.socios_tv_option_enviados))).setTypeface(fontFactory.getCondensedFont());
	}
	/**
	 * Counts rewards not yet collected (recogido other than 1) whose partner threshold is at or
	 * below totalSocios. With totalSocios 5 and thresholds 3, 5 and 10, none collected, the count
	 * is 2. The badge is shown only when the count is above zero.
	 */
	private void checkPremiosPendientes(){
		premiosPendientes =0; 		
		for(int i=0; i<premiosJSON.length();i++)
			if(premiosJSON.optJSONObject(i).optInt("recogido")!=1 && premiosJSON.optJSONObject(i).optInt("socios")<=totalSocios)
				premiosPendientes++;

		if(premiosPendientes > 0){
			getView().findViewById(R.id.socios_tv_notif_premios).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.socios_iv_notif_premios_back).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.socios_tv_notif_premios)).setText(""+premiosPendientes);
		}
		else{
			getView().findViewById(R.id.socios_tv_notif_premios).setVisibility(View.GONE);
			getView().findViewById(R.id.socios_iv_notif_premios_back).setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the received-invitations badge with the array's length when the array is non-empty,
	 * and also refreshes the partner total label; it expects recibidasJSON to be set already.
	 */
	private void checkInvitacionesRestantes(){
		if(recibidasJSON.length()>0){
			getView().findViewById(R.id.socios_tv_notif_invitaciones).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.socios_iv_notif_invitaciones_back).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.socios_tv_notif_invitaciones)).setText(""+recibidasJSON.length());
		}
		else{
			getView().findViewById(R.id.socios_tv_notif_invitaciones).setVisibility(View.GONE);
			getView().findViewById(R.id.socios_iv_notif_invitaciones_back).setVisibility(View.GONE);
		}

		((TextView)getView().findViewById(R.id.socios_tv_num_socios)).setText(""+totalSocios);
	}
	@Override
	public void onStart() {
	    super.onStart();
 
	}
	@Override
    public void onStop() {
    	super.onStop();

    }
	/**
	 * Drops the adapters and arrays and unbinds drawables from the edit field and the list before
	 * the view goes away.
	 */
	@Override
	public void onDestroyView(){
		if(socadap != null)
			socadap = null;
		if(premiosAdapter != null)
			premiosAdapter = null;
		sociosJSON = null;
		recibidasJSON = null;
		premiosJSON = null;
		enviadasJSON = null;
		// Uses socios_et_cod before the field is cleared below, so this order must stay.
		LiberarMemoria.unbindDrawablesSingle(socios_et_cod);
		LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.socios_lv));
		socios_et_cod = null;
		idr.updateFinanzas();
		// destroyAd only acts while getView() can still find the ad container, so it runs before
		// super.onDestroyView().
		destroyAd();
		super.onDestroyView();
	}

	//ADAPTER	
	public class SociosAdapter extends BaseAdapter{
		private int tipo = 0;
		/**
		 * Row data copied from one JSON object; player_onfire stays null when the object has no
		 * player entry.
		 */
		private class Holder{
			Jugador player_onfire;
			int id;
			int id_franquicia;
			int server;
			int nivel;
			String nombre;
			int estado;
		}
		private List<Holder> list = new ArrayList<Holder>();
		public SociosAdapter(){
		}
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
		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		/**
		 * All rows report disabled, so the ListView offers no row selection; clicks are handled by
		 * listeners on child views set in getView.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Reuses a recycled view through the ViewHolder kept in its tag, then binds every field
		 * and listener again, because a recycled view still carries the previous row's state.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {	
			final Holder h = list.get(position);
			final ViewHolder vh;
			if (view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_socios, parent, false);
				vh = new ViewHolder();
				vh.item_socios_ll_contenedor = (LinearLayout)view.findViewById(R.id.item_socios_ll_contenedor);
				vh.item_socios_iv_shield = (ImageView)view.findViewById(R.id.item_socios_iv_shield);

				vh.item_socios_tv_nombre_usuario = (TextView)view.findViewById(R.id.item_socios_tv_nombre_usuario);

				vh.item_socios_tv_level = (TextView)view.findViewById(R.id.item_socios_tv_level);
				vh.item_socios_tv_player_onfire = (TextView)view.findViewById(R.id.item_socios_tv_player_onfire_nombre);


				vh.item_socios_rl_player_onfire = (RelativeLayout)view.findViewById(R.id.item_socios_rl_player_onfire);
				vh.item_socios_tv_player_onfire_nombre = (TextView)view.findViewById(R.id.item_socios_tv_player_onfire_nombre);
				vh.item_socios_tv_player_onfire_value = (TextView)view.findViewById(R.id.item_socios_tv_player_onfire_value);

				vh.item_socios_ll_ver_ficha = (ImageView)view.findViewById(R.id.item_socios_iv_ver_ficha);
				vh.item_socios_ll_pregunta_invitacion = (LinearLayout)view.findViewById(R.id.item_socios_ll_pregunta_invitacion);				
				vh.item_socios_tv_pregunta_rechazar = (TextView)view.findViewById(R.id.item_socios_tv_pregunta_rechazar);
				vh.item_socios_tv_pregunta_aceptar = (TextView)view.findViewById(R.id.item_socios_tv_pregunta_aceptar);
				vh.item_socios_ll_respuesta_invitacion = (LinearLayout)view.findViewById(R.id.item_socios_ll_respuesta_invitacion);
				vh.item_socios_tv_respuesta_invitacion = (TextView)view.findViewById(R.id.item_socios_tv_respuesta_invitacion);
				
				vh.playerLayout = (RelativeLayout)view.findViewById(R.id.item_socios_iv_player_onfire);
				

				vh.item_socios_tv_nombre_usuario.setTypeface(fontFactory.getCondensedFont());
				vh.item_socios_tv_level.setTypeface(fontFactory.getCondensedFont());
				vh.item_socios_tv_player_onfire.setTypeface(fontFactory.getCondensedFont());
				vh.item_socios_tv_player_onfire_nombre.setTypeface(fontFactory.getCondensedFont());
				vh.item_socios_tv_player_onfire_value.setTypeface(fontFactory.getCondensedFont());
				vh.item_socios_tv_pregunta_rechazar.setTypeface(fontFactory.getCondensedFont());
				vh.item_socios_tv_pregunta_aceptar.setTypeface(fontFactory.getCondensedFont());
				vh.item_socios_tv_respuesta_invitacion.setTypeface(fontFactory.getCondensedFont());
				view.setTag(vh);
			}
			else
				vh = (ViewHolder) view.getTag();
			//Listeners
			vh.item_socios_ll_ver_ficha.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the detail icon and the whole row open the team sheet for this
					// partner's franchise, id and server.
					miInterfaz.cambiarDeFragment(new FichaEquipo(true,h.id_franquicia,h.id,h.server));
				}
			});
			vh.item_socios_ll_contenedor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.cambiarDeFragment(new FichaEquipo(true,h.id_franquicia,h.id,h.server));
				}
			});

			vh.item_socios_tv_level.setText(Lang.get("comun", "nivel") + " " + h.nivel);
			vh.item_socios_tv_nombre_usuario.setText(h.nombre);
			Functions.setShieldTeam(h.id_franquicia, vh.item_socios_iv_shield, getActivity().getApplicationContext());

			// Rows without a "player" object clear and hide the player section of the recycled view.
			if(h.player_onfire!=null){
				vh.playerLayout.setVisibility(View.VISIBLE);
				vh.item_socios_rl_player_onfire.setVisibility(View.VISIBLE);
				vh.item_socios_tv_player_onfire.setText(Lang.get("comun", "player_on_fire"));
				vh.item_socios_tv_player_onfire_value.setText(Functions.formatearNumero(h.player_onfire.getPlayerValue()));
				vh.item_socios_tv_player_onfire_nombre.setText(h.player_onfire.getApodo());
				DownloadSkinPlayer.setSkinJugador(vh.item_socios_rl_player_onfire, h.player_onfire);

				//Ponemos el color del equipo al tocar al jugador
				int colorTeam = Functions.getColorPrincipalTeam(h.id_franquicia);
				// The touch listener tints the player with the partner's own team colour, not the
				// user's.
				view.findViewById(R.id.item_socios_iv_player_onfire).setOnTouchListener(new PlayerTouchListener(colorTeam));

				view.findViewById(R.id.item_socios_iv_player_onfire).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogController.createFichaJugador(h.id_franquicia, DialogController.FICHA_JUGADOR_NORMAL, h.player_onfire, Socios.this);
					}
				});

			}
			else{
				vh.item_socios_tv_player_onfire_value.setText("");
				vh.item_socios_tv_player_onfire_nombre.setText("");
				vh.item_socios_rl_player_onfire.setVisibility(View.INVISIBLE);
				vh.playerLayout.setOnTouchListener(null);
				vh.playerLayout.setOnClickListener(null);
				vh.playerLayout.setVisibility(View.INVISIBLE);
			}

			// Footer by type: partners show none, sent invitations a status footer, received
			// invitations the accept or reject question.
			if(tipo == TIPO_MISOCIO){
				vh.item_socios_ll_pregunta_invitacion.setVisibility(View.GONE);
				vh.item_socios_ll_respuesta_invitacion.setVisibility(View.GONE);
			}
			else if(tipo == TIPO_ENVIADAS){
				vh.item_socios_ll_pregunta_invitacion.setVisibility(View.GONE);
				vh.item_socios_ll_respuesta_invitacion.setVisibility(View.VISIBLE);
				// estado 0 shows pending, 1 rejected, and any other value accepted.
				if(h.estado==0){
					vh.item_socios_tv_respuesta_invitacion.setBackgroundResource(R.drawable.footer_pendiente_celda_fans_android);
					vh.item_socios_tv_respuesta_invitacion.setText(Lang.get("socios", "inv_pendiente"));
				}
				else if(h.estado==1){
					vh.item_socios_tv_respuesta_invitacion.setBackgroundResource(R.drawable.footer_rechazada_celda_fans_android);
					vh.item_socios_tv_respuesta_invitacion.setText(Lang.get("socios", "inv_rechazada"));
				}
				else{
					vh.item_socios_tv_respuesta_invitacion.setBackgroundResource(R.drawable.footer_aceptada_celda_fans_android);
					vh.item_socios_tv_respuesta_invitacion.setText(Lang.get("socios", "inv_aceptada"));
				}					
			}
			else if(tipo == TIPO_RECIBIDAS){
				vh.item_socios_ll_pregunta_invitacion.setVisibility(View.VISIBLE);
				vh.item_socios_ll_respuesta_invitacion.setVisibility(View.GONE);
				vh.item_socios_tv_pregunta_aceptar.setText(Lang.get("socios", "aceptar_inv"));
				vh.item_socios_tv_pregunta_rechazar.setText(Lang.get("socios", "rechazar_inv"));
				// Reject is only wired when the row has a positive id; otherwise the button is
				// hidden.
				if(h.id > 0)
					vh.item_socios_tv_pregunta_rechazar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Runnable rRechazar = new Runnable(){				
								public void run() {						
									if(ErrorManager.getInstance().check(receivedData)){
										receivedData = lastReceivedData;
									}
									else{
										if (Config.config_gameanalytics_abierto) {
											GameAnalytics.newDesignEvent("Fans:Rechazada", 1f);
										}
										// On success the arrays are refreshed, the user's
										// pending-request count drops by one, the host is told to
										// refresh its counter, and the received list is redrawn
										// without the handled invitation.
										updateJSONS();
										Usuario.getInstance().setNumSolicitudesSocios(Usuario.getInstance().getNumSolicitudesSocios() - 1);
										miInterfaz.updateNumSolicitudesSocios();
										loadRecibidos();
									}
								}
							};
							ConnectToServerAsyncTask rechazarAT = new ConnectToServerAsyncTask();//Cliente HTTP
							rechazarAT.execute(
									new Connect_Holder("socios.php","op=rechazar_invitacion&id_usuario="+h.id+"&server="+h.server,2,null,rRechazar)
							);
						}
					});
				else
					vh.item_socios_tv_pregunta_rechazar.setVisibility(View.GONE);
				vh.item_socios_tv_pregunta_aceptar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Runnable rAceptar = new Runnable(){				
							public void run() {						
								if(ErrorManager.getInstance().check(receivedData)){
									receivedData = lastReceivedData;																		
								}
								else{
									if (Config.config_gameanalytics_abierto) {
										GameAnalytics.newDesignEvent("Fans:Aceptada", 1f);
									}
									updateJSONS();
									Usuario.getInstance().setNumSolicitudesSocios(Usuario.getInstance().getNumSolicitudesSocios() - 1);
									miInterfaz.updateNumSolicitudesSocios();
									// The partner total is raised locally before loadTusSocios, so
									// the partner label and the reward progress include the new
									// partner without a new dame_datos request.
									totalSocios ++;
									loadTusSocios();
									// The reward recount that follows uses the raised totalSocios
									// against the refreshed premiosJSON, so a newly reached
									// threshold lights the rewards badge.
									updateJSONS();
									checkPremiosPendientes();
								}
							}
						};
						ConnectToServerAsyncTask rechazarAT = new ConnectToServerAsyncTask();//Cliente HTTP
						rechazarAT.execute(
								new Connect_Holder("socios.php","op=aceptar_invitacion&id_usuario="+h.id+"&server="+h.server,2,null,rAceptar)
						);
					}
				});
			}
			return view;
		}
		/**
		 * Rebuilds all rows from the array chosen by tipo; an unknown tipo keeps the empty new
		 * array and gives zero rows. Missing keys read as 0 or empty through optInt and optString.
		 */
		public void add(int tipo){
			clear();
			JSONArray j = new JSONArray();
			if(tipo==TIPO_MISOCIO)
				j = sociosJSON;
			else if(tipo==TIPO_ENVIADAS)
				j = enviadasJSON;
			else if(tipo==TIPO_RECIBIDAS)
				j = recibidasJSON;

			for(int i=0; i<j.length(); i++){
				JSONObject jj = j.optJSONObject(i);
				Holder h = new Holder();
				h.id = jj.optInt("id");
				h.nombre = jj.optString("nombre");
				h.server = jj.optInt("server");
				h.estado = jj.optInt("estado");
				h.nivel = jj.optInt("nivel");
				if(jj.optJSONObject("player")!=null)
					h.player_onfire = new Jugador(jj.optJSONObject("player"));
				h.id_franquicia = jj.optInt("id_franquicia");
				list.add(h);
			}		
			// tipo is stored after the rows are built; getView reads it to pick each row's footer.
			this.tipo = tipo;
		}

		public class ViewHolder{
			LinearLayout item_socios_ll_contenedor;

			ImageView item_socios_iv_shield;
			TextView item_socios_tv_nombre_usuario;
			TextView item_socios_tv_level;
			TextView item_socios_tv_player_onfire;

			RelativeLayout item_socios_rl_player_onfire;
			TextView item_socios_tv_player_onfire_nombre;
			TextView item_socios_tv_player_onfire_value;

			ImageView item_socios_ll_ver_ficha;
			LinearLayout item_socios_ll_pregunta_invitacion;
			TextView item_socios_tv_pregunta_rechazar;
			TextView item_socios_tv_pregunta_aceptar;
			LinearLayout item_socios_ll_respuesta_invitacion;
			TextView item_socios_tv_respuesta_invitacion;
			RelativeLayout playerLayout;

		}
	}
	/**
	 * Adapter for partner-count rewards: each row shows the threshold, a progress bar or a tick,
	 * and the reward as a currency amount or an item.
	 */
	public class SociosPremiosAdapter extends BaseAdapter{
		private class Holder{
			int socios;
			JSONObject recompensa;
			/**
			 * Values 1 to 4 match the TIPO_PREMIO constants; cantidad_recompensa is set only for
			 * coins and cash, recompensa only for boost and equipment.
			 */
			int tipo_recompensa;
			int cantidad_recompensa;
			boolean isRecogido;
			/**
			 * Progress toward the threshold in whole percent, capped at 100 by add.
			 */
			int porcentaje;
			//TIPO RECOMPENSA: 1 coins, 2 cash, 3 boost, 4 equips
		}

		private List<Holder> list = new ArrayList<Holder>();
		public SociosPremiosAdapter(){
		}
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
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {	
			final Holder h = list.get(position);
			final ViewHolder vh;
			if (view == null){
				view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_socios_premio, parent, false);
				vh = new ViewHolder();
				vh.item_socios_premio_rl_back = (RelativeLayout)view.findViewById(R.id.item_socios_premio_rl);
				vh.item_socios_premio_tv_num_socios = (TextView)view.findViewById(R.id.item_socios_premio_tv_num_socios);

				vh.item_socios_premio_iv_barra_back = (ImageView)view.findViewById(R.id.item_socios_premio_iv_barra_back);
				vh.item_socios_premio_fl_barra = (FrameLayout)view.findViewById(R.id.item_socios_premio_fl_barra);


				vh.item_socios_premio_ll_coins = (LinearLayout)view.findViewById(R.id.item_socios_premio_ll_coins);
				vh.item_socios_premio_ll_equip = (LinearLayout)view.findViewById(R.id.item_socios_premio_ll_equip);
				vh.item_socios_premio_iv_tick = (ImageView)view.findViewById(R.id.item_socios_premio_iv_tick);
				vh.item_socios_premio_tv_recoger = (TextView)view.findViewById(R.id.item_socios_premio_tv_recoger);
				vh.item_socios_premio_tv_progreso = (TextView)view.findViewById(R.id.item_socios_premio_tv_percent);

				vh.item_socios_premio_iv_coin = (ImageView)view.findViewById(R.id.item_socios_premio_iv_coin);
				vh.item_socios_premio_tv_coin = (TextView)view.findViewById(R.id.item_socios_premio_tv_coin);

				vh.item_socios_premio_iv_equip = (ImageView)view.findViewById(R.id.item_socios_premio_iv_equip);
				vh.item_socios_premio_tv_nombre_equip = (TextView)view.findViewById(R.id.item_socios_premio_tv_nombre_equip);
				vh.item_socios_premio_tv_partidos_equip = (TextView)view.findViewById(R.id.item_socios_premio_tv_partidos_equip);
				view.setTag(vh);
			}
			else
				vh = (ViewHolder) view.getTag();
			//ocultar o mostrar
			vh.item_socios_premio_tv_recoger.setVisibility(h.porcentaje == 100?View.GONE:View.VISIBLE);
			vh.item_socios_premio_tv_progreso.setVisibility(h.porcentaje == 100?View.GONE:View.VISIBLE);
			vh.item_socios_premio_fl_barra.setVisibility(h.porcentaje == 100?View.GONE:View.VISIBLE);
			vh.item_socios_premio_iv_barra_back.setVisibility(h.porcentaje == 100?View.GONE:View.VISIBLE);
			vh.item_socios_premio_iv_tick.setVisibility(h.porcentaje == 100?View.VISIBLE:View.GONE);

			vh.item_socios_premio_tv_num_socios.setText(""+h.socios);
			vh.item_socios_premio_tv_num_socios.setTextColor(h.porcentaje == 100?getResources().getColor(com.fennenex.lib.R.color.white):getResources().getColor(R.color.brown));
			if(h.porcentaje == 100)
				vh.item_socios_premio_rl_back.setBackgroundResource(R.drawable.celda_ok_misiones_list);
			else
				vh.item_socios_premio_rl_back.setBackgroundResource(R.drawable.celda_off_misiones_list);

			// Collect appears only for a reached, uncollected reward; a collected one keeps only
			// the tick.
			if(h.porcentaje == 100 && !h.isRecogido){
				vh.item_socios_premio_tv_recoger.setVisibility(View.VISIBLE);
				vh.item_socios_premio_tv_recoger.setText(Lang.get("comun", "recoger"));
				vh.item_socios_premio_tv_recoger.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						recogerPremio(h);
					}
				});
			}
			else{
				vh.item_socios_premio_tv_recoger.setVisibility(View.GONE);
				if(h.porcentaje<100)
					vh.item_socios_premio_fl_barra.post(new Runnable() {
						public void run() {
							float portion = (float)h.porcentaje/100;
							float max = vh.item_socios_premio_iv_barra_back.getWidth();
							float width = max*portion;
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.item_socios_premio_fl_barra.getLayoutParams();
							lp.width = 0;
							vh.item_socios_premio_fl_barra.setLayoutParams(lp);

							new SimpleAnimation().newAnimation(vh.item_socios_premio_fl_barra, "width", 0f, width).start();
						}
					});
				vh.item_socios_premio_tv_progreso.setText(h.porcentaje+"%");
			}

			//RECOMPENSA
			switch(h.tipo_recompensa){
			case TIPO_PREMIO_COINS:
			case TIPO_PREMIO_CASH: 
				vh.item_socios_premio_ll_coins.setVisibility(View.VISIBLE);
				vh.item_socios_premio_ll_equip.setVisibility(View.GONE);
				// 500 coins, for example, renders as "x", the formatted 500, a space and the
				// uppercased localized escudos text.
				vh.item_socios_premio_tv_coin.setText("x" + Functions.formatearNumero(h.cantidad_recompensa) + " "
						+ Lang.get("comun", h.tipo_recompensa == TIPO_PREMIO_COINS ? "escudos" : "cash").toUpperCase());
				if (h.tipo_recompensa == TIPO_PREMIO_COINS){
					// Usamos siempre el escudo.
					ImageDownloader.setImageCache(Config.config_cdn_base_url+ getResources().getString(R.string.img_cab) + ".personalizada.icobig_shield.png",
							vh.item_socios_premio_iv_coin, AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
				} else{
					vh.item_socios_premio_iv_coin.setImageResource(R.drawable.cash_inicio_android);
				}

				break;
			case TIPO_PREMIO_BOOST:				
			case TIPO_PREMIO_EQUIPMENTS:
				vh.item_socios_premio_ll_coins.setVisibility(View.GONE);
				vh.item_socios_premio_ll_equip.setVisibility(View.VISIBLE);
				vh.item_socios_premio_tv_nombre_equip.setText(h.recompensa.optString("nombre").toUpperCase());
				vh.item_socios_premio_tv_partidos_equip.setText("x"+Functions.formatearNumero(h.recompensa.optInt("partidos_valido")));
				ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab) + "." + h.recompensa.optString("imagen"), vh.item_socios_premio_iv_equip, AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in),
						ImageOptions.getInstance().getImageTiendaGeneralDefault());

				break;
			default:
				vh.item_socios_premio_ll_coins.setVisibility(View.GONE);
				vh.item_socios_premio_ll_equip.setVisibility(View.GONE);
				break;
			}
			return view;
		}
		/**
		 * Rebuilds rows from the reward array and reads totalSocios at call time, so it must run
		 * after totalSocios is updated.
		 */
		public void add(JSONArray jPremios){
			clear();
			for(int i=0; i<jPremios.length();i++){
				Holder h = new Holder();
				JSONObject j = jPremios.optJSONObject(i);
				h.socios = j.optInt("socios");
				h.tipo_recompensa = j.optJSONObject("recompensa").optInt("tipo");
				if(h.tipo_recompensa == TIPO_PREMIO_COINS || h.tipo_recompensa == TIPO_PREMIO_CASH)
					h.cantidad_recompensa = j.optJSONObject("recompensa").optInt("cantidad");
				else if(h.tipo_recompensa == TIPO_PREMIO_EQUIPMENTS || h.tipo_recompensa == TIPO_PREMIO_BOOST)					
					h.recompensa = j.optJSONObject("recompensa").optJSONObject("datos");

				h.isRecogido = j.optInt("recogido")==1?true:false;
				// Integer percentage: 3 partners against a threshold of 5 gives 300/5 = 60; 12
				// against a threshold of 10 gives 120, which is capped to 100.
				h.porcentaje = totalSocios*100/h.socios;
				if(h.porcentaje > 100)
					h.porcentaje = 100;
				list.add(h);
			}
		}
		/**
		 * Sends op=recoger_premio with the reward's threshold to identify it. On success it logs
		 * coin or cash analytics with the amount, refreshes the arrays and rebuilds the rewards
		 * list from the new premiosJSON.
		 */
		private void recogerPremio(final Holder h){
			Runnable rRecoger = new Runnable(){				
				public void run() {						
					if(!ErrorManager.getInstance().check(receivedData)){
						if (Config.config_gameanalytics_abierto) {
							if(h.tipo_recompensa == Socios.TIPO_PREMIO_COINS){
								GameAnalytics.newDesignEvent("Coins:Fans", 1f*h.cantidad_recompensa);
							}
							else if(h.tipo_recompensa == Socios.TIPO_PREMIO_CASH){
								GameAnalytics.newDesignEvent("Cash:Fans", 1f*h.cantidad_recompensa);
							}
						}
						updateJSONS();
						loadPremios();
					}						
				}
			};			
			ConnectToServerAsyncTask recogerAT = new ConnectToServerAsyncTask();//Cliente HTTP
			recogerAT.execute(
					new Connect_Holder("socios.php","op=recoger_premio&cantidad_socios="+h.socios,2,null,rRecoger)
			);
		}

		private class ViewHolder{
			RelativeLayout item_socios_premio_rl_back;
			TextView item_socios_premio_tv_num_socios;

			ImageView item_socios_premio_iv_barra_back;
			FrameLayout item_socios_premio_fl_barra;
			LinearLayout item_socios_premio_ll_coins;
			LinearLayout item_socios_premio_ll_equip;
			ImageView item_socios_premio_iv_tick;
			TextView item_socios_premio_tv_recoger;
			TextView item_socios_premio_tv_progreso;

			ImageView item_socios_premio_iv_coin;
			TextView item_socios_premio_tv_coin;

			ImageView item_socios_premio_iv_equip;
			TextView item_socios_premio_tv_nombre_equip;
			TextView item_socios_premio_tv_partidos_equip;
		}
	}
}
