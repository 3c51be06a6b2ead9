/*
 * Shows the auction section: it fetches current auctions from subastas.php, turns them into
 * Jugador objects kept in listaCompleta, and lets SubastaAdapter build a filtered list of rows
 * from them. A Timer ticks once a second on a background thread. Each tick lowers every positive
 * countdown and refreshes the visible time labels and any open player sheet. When a countdown
 * reaches zero, the tick posts an "update" message to a Handler that reloads the data. Tapping a
 * row opens a player sheet where the user can bid with bank money or budget, or buy a limited
 * player with shields, each after a confirmation layer and a server request. Rebuilding the list
 * and ticking share the fragment's monitor, so the timer never walks listaCompleta while it is
 * being rebuilt.
 */
package com.fennenex.core;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.fennenex.ads.AdsConfig;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.views.ImageViewPulsado;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.listeners.PlayerTouchListener;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;
import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class Subastas extends CommonFragment {
	/**
	 * Compared against Jugador.getIdJugador() after each load; -1 means no sheet should open
	 * automatically. It is reset to -1 once matched, so later reloads do not reopen the sheet.
	 */
	private int id_jugador_overlay;
	/**
	 * The timer and its task are created in onActivityCreated and are cancelled and nulled in
	 * onDestroyView; the task runs off the main thread.
	 */
	private Timer countdownTimer;
	private TimerTask countdownTask;
	private SubastaAdapter subadapter;
	/**
	 * Created on the thread that runs onActivityCreated, so the timer thread's update messages
	 * make loadDatos run there rather than on the timer thread.
	 */
	private Handler mHandler;
	private MoPubView moPubView;
	private AbstractFontFactory fontFactory;
	
	/**
	 * Filter toggles, indexed like the filter bar's children. The first four each enable one
	 * position (catcher, pitcher, infielder, outfielder, as tested in SubastaAdapter.add), and the
	 * fifth restricts the list to the user's own bids. All positions start on and the own-bids
	 * filter starts off.
	 */
	private boolean filtros[] = {true, true, true, true, false};
	/**
	 * Drawables for each filter's on and off state, at the same index as filtros; loadListeners
	 * picks one by the current flag.
	 */
	private int filtros_on[] = {R.drawable.tab_c_on_android, R.drawable.tab_p_on_android, R.drawable.tab_if_on_android, R.drawable.tab_of_on_android, R.drawable.tab_mispujas_on_android};
	private int filtros_off[] = {R.drawable.tab_c_off_android, R.drawable.tab_p_off_android, R.drawable.tab_if_off_android, R.drawable.tab_of_off_android, R.drawable.tab_mispujas_off_android};
	
	/**
	 * The player sheet last opened by showPlayerData. Its time label's tag holds the player's
	 * getId(), which updateContadoresUI uses to find whose countdown to show.
	 */
	private View layerView = null;
	/**
	 * Every auction from the last response, unfiltered; the adapter's own list is the filtered
	 * subset. Cleared and nulled in onDestroyView.
	 */
	private List<Jugador> listaCompleta = new ArrayList<Jugador>();
	
	/**
	 * Opens no player sheet when data loads.
	 */
	public Subastas() {
		this.id_jugador_overlay  = -1;
	}
	
	/**
	 * Opens the sheet of the auction whose getIdJugador() equals id_jugador once its data arrives.
	 */
	public Subastas(int id_jugador){
		this.id_jugador_overlay  = id_jugador;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The font factory must exist before the adapter, which reads the condensed font once in
		// its constructor.
		fontFactory = new RobotoFontFactory(getActivity());
		subadapter = new SubastaAdapter(fontFactory);
		// onDestroyView nulls the list, so a fragment whose view is created again needs a fresh
		// one.
		if(listaCompleta == null) listaCompleta = new ArrayList<Jugador>();

		return inflater.inflate(R.layout.subastas, container, false);
	}
	
	public void setIdJugadorOverlay(int id_jugador_overlay){
		this.id_jugador_overlay = id_jugador_overlay;
	}
	
	/**
	 * Texts and filter listeners need the inflated view, so they run first. loadDatos and loadAds
	 * follow, and the handler and the timer are set up last.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		loadTextos();
		loadListeners();
		loadDatos();
		loadAds();
		
		// Only an "update" flag set to true triggers a reload; decrementarContadores sends that
		// flag when a countdown reaches zero.
		mHandler = new Handler(){
			@Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.getData() != null){
                	boolean update = msg.getData().getBoolean("update");
                	if(update) loadDatos();
                }
            }
		};
		
		// Each tick first lowers the counters, then redraws the time labels of the visible rows.
		// Both steps take the fragment's monitor, so a tick never overlaps a rebuild of
		// listaCompleta.
		countdownTask = new TimerTask() {
		    @Override
		    public synchronized void run() {
		    	if(subadapter != null){
		    		subadapter.decrementarContadores(mHandler);
			    	subadapter.updateContadoresUI((ListView) getView().findViewById(R.id.subastas_lv));
		    	}
		    }
		};
		
		countdownTimer = new Timer();
		// The first run is immediate, then one runs every 1000 ms. At fixed rate, late ticks are
		// caught up, so the counters stay close to wall-clock seconds.
		countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
	}
	
	/**
	 * Adds a MoPub banner to adContainer when the ad percentages allow one for the "subastas"
	 * section and none exists yet; otherwise an existing banner is destroyed. Nothing happens
	 * without an AdsManager, a view or the container.
	 */
	private void loadAds(){
        if(AdsManager.getInstance() != null && getView() != null && getView().findViewById(R.id.adContainer) != null ){
            MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();

            //Mira si toca enseñar el banner de MoPub en esta sección
            if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, "subastas") && moPubView == null){
                ViewGroup adContainer = (ViewGroup)getView().findViewById(R.id.adContainer);

                moPubView = new MoPubView(getActivity().getApplicationContext());
                FrameLayout.LayoutParams mopubViewParams= new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                moPubView.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.mopub_banner));

                adContainer.addView(moPubView, mopubViewParams);
                moPub.showBanner(moPubView, moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
            } else if(moPub != null) {
                if(moPubView != null) {
                    moPub.destroyBanner(moPubView);
                }
            }
        }
    }
	
	/**
	 * Destroys the banner and clears moPubView so a later loadAds can add a new one; it uses the
	 * same guards as loadAds.
	 */
	private void destroyAd(){
		if(AdsManager.getInstance() != null && getView() != null && getView().findViewById(R.id.adContainer) != null ){
            if(moPubView != null) {
                MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
                moPub.destroyBanner(moPubView);
                moPubView = null;
            }
        }
	}
	
	/**
	 * Fills the header, the empty-list message and the own-bids label from Lang; only the header
	 * is upper-cased.
	 */
	private void loadTextos(){
		TextView tv_cabecera 		= (TextView) getView().findViewById(R.id.cabecera_02_tv_titulo);
		TextView tv_no_puja 		= (TextView) getView().findViewById(R.id.subastas_tv_no_puja);
		TextView tv_pujas 			= (TextView) getView().findViewById(R.id.subastas_tv_mis_pujas);
		
		tv_cabecera.setText(Lang.get("seccion", "subasta").toUpperCase());
		tv_no_puja.setText(Lang.get("subasta","no_tienes_pujas"));
		tv_pujas.setText(Lang.get("subasta","mis_pujas"));
		
		tv_cabecera.setTypeface(fontFactory.getCondensedFont());
		tv_no_puja.setTypeface(fontFactory.getCondensedFont());
		tv_pujas.setTypeface(fontFactory.getCondensedFont());
	}
	
	/**
	 * Requests the auction data. In the callback it attaches the adapter, rebuilds listaCompleta
	 * and redraws the rows. The callback does nothing when ErrorManager reports an error or the
	 * view or list is gone, for example after the view was destroyed while the request was
	 * pending.
	 */
	public void loadDatos(){
		Runnable rDatos = new Runnable(){
			public void run(){
				if(!ErrorManager.getInstance().check(receivedData) && getView() != null && getView().findViewById(R.id.subastas_lv) != null){
					ListView lv 	= (ListView) getView().findViewById(R.id.subastas_lv);
					
					lv.setAdapter(subadapter);
					// Pauses Universal Image Loader downloads while the list scrolls and while it
					// flings.
					lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
					loadJugadores();
					populateList();
				}
			}
		};
		
		ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
		// Request to subastas.php with op=dame_datos; rDatos runs when the request finishes.
		datosAT.execute(new Connect_Holder("subastas.php", "op=dame_datos", 2, null, rDatos));
	}
	
	/**
	 * Rebuilds listaCompleta from datos.subastas_actuales in receivedData and empties the adapter.
	 * It is synchronized on the fragment, like the timer's work, so the timer sees either the old
	 * list or the new one.
	 */
	private synchronized void loadJugadores(){
		// Both datos and subastas_actuales must be present; otherwise listaCompleta and the
		// adapter keep their old contents.
		if(receivedData != null && receivedData.optJSONObject("datos") != null){
			JSONArray subastas = receivedData.optJSONObject("datos").optJSONArray("subastas_actuales");
			if(subastas != null){
				listaCompleta.clear(); //Borro la lista entera
				if(subadapter != null) subadapter.clear();  //Limpio el subadapter que monta las celdas
				
				//Creo los jugadores a partir de los datos del servidor
				for(int i = 0 ; i < subastas.length() ; i++){
					Jugador j = new Jugador(subastas.optJSONObject(i));
					listaCompleta.add(j);
					
					// Opens the sheet for the requested player during the first load that contains
					// it.
					if(j.getIdJugador() == id_jugador_overlay){
						showPlayerData(j);
						id_jugador_overlay = -1;
					}
				}
			}
		}
	}
	
	/**
	 * Binds a toggle to each child of the filter bar, using the child index as the filtros index.
	 * The last child is the own-bids button, which sits inside a container and also recolors its
	 * label.
	 */
	private void loadListeners(){
		LinearLayout ll_filtros = (LinearLayout) getView().findViewById(R.id.subastas_ll_filtros);
		
		for(int i = 0 ; i < ll_filtros.getChildCount() ; i++){
			final int fi = i;
			View hijo = ll_filtros.getChildAt(fi);
			ImageView iv, iv2;
			
			//Es el boton especial de mis pujas
			if((i+1) == ll_filtros.getChildCount()){
				iv = (ImageView) hijo.findViewById(R.id.subastas_iv_mis_subasta);
				iv2 = iv;
				
				// The initial image reflects the default flag; for example, index 4 starts off and
				// shows tab_mispujas_off.
				iv.setImageResource(filtros[fi] ? filtros_on[fi] : filtros_off[fi]);
				
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vv) {
						// Flips the flag, redraws the icon and the label color (brown when on,
						// white when off), then rebuilds the rows from listaCompleta with the new
						// flags.
						filtros[fi] = !filtros[fi];
						iv2.setImageResource(filtros[fi] ? filtros_on[fi] : filtros_off[fi]);
						
						((TextView) hijo.findViewById(R.id.subastas_tv_mis_pujas)).setTextColor(filtros[fi] ? getResources().getColor(R.color.brown) : getResources().getColor(com.fennenex.lib.R.color.white));
						populateList();
					}
				});
				
			}else{
				// Position tabs are the ImageView children themselves.
				iv = (ImageView) hijo;
				iv2 = iv;
				
				iv.setImageResource(filtros[fi] ? filtros_on[fi] : filtros_off[fi]);
				
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vv) {
						filtros[fi] = !filtros[fi];
						iv2.setImageResource(filtros[fi] ? filtros_on[fi] : filtros_off[fi]);
						populateList();
					}
				});
			}
		}
	}
	
	/**
	 * Refilters listaCompleta into the adapter, refreshes the list and shows the count of the
	 * user's bids. That count covers every position, not only the rows shown. Synchronized with
	 * the timer's work.
	 */
	private synchronized void populateList(){
		subadapter.add(getView().findViewById(R.id.subastas_tv_no_puja)); //Cargo los elementos del subadapter desde "listacompleta"
		subadapter.notifyDataSetChanged();
		((TextView) getView().findViewById(R.id.subastas_tv_num_mis_pujas)).setText(subadapter.misPujas+"");
	}

	/**
	 * Adapter over the filtered subset of listaCompleta. It also owns the per-second countdown
	 * logic and the live update of the time labels in rows and in the open player sheet.
	 */
	private class SubastaAdapter extends BaseAdapter {
		private List<Jugador> list = new ArrayList<Jugador>();
		/**
		 * Number of players in listaCompleta with bid state 1 or 2. add recomputes it and
		 * populateList reads it.
		 */
		public int misPujas = 0;
		private Typeface condensedFont;
        private SubastaAdapter(AbstractFontFactory fontFactory) {
            condensedFont = fontFactory.getCondensedFont();
        }

		/**
		 * Resets both the rows and the own-bids count; add calls this before refiltering.
		 */
		public void clear(){
			list.clear();
			misPujas = 0;
		}
		
		@Override
		public int getCount() { return list.size(); }

		@Override
		public Jugador getItem(int pos) { return list.get(pos); }

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int id) { return 0; }
		
		/**
		 * Counts players in the whole of listaCompleta with bid state 1, ignoring the filters;
		 * checkIfFullRoster adds this to the roster size. Example: three players with states 1, 2
		 * and 1 give 2.
		 */
		public int getPujasActivas(){
			int pujasActivas = 0;
			for(Jugador jugador : listaCompleta){
				if (jugador.getEstado_puja() == 1){
					pujasActivas++;
				}
			}
			return pujasActivas;
		}

		/**
		 * Recycles rows through a MostrarViewHolder. Each row holds both a bidding part and a
		 * limited part and shows one of them. Listeners, visibility and tags are set again on
		 * every bind, because a recycled row may have shown a different player or kind of auction.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			final Jugador j = list.get(pos);
			MostrarViewHolder holder;

			// Lookups and fonts are done once per inflated row; recycled rows reuse the holder
			// stored as the tag.
			if (convertView == null){
				holder = new MostrarViewHolder();
				
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_subasta_general, parent, false);
				
				holder.item_subasta_limitada_tv_precio_especial = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_precio_especial);
				holder.item_subasta_limitada_tv_precio_original = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_precio_original);
				holder.item_subasta_limitada_inc_jugador = convertView.findViewById(R.id.inc_jugador_limitada);
				holder.item_subasta_limitada_tv_nombre_jugador = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_nombre_jugador);
				holder.item_subasta_limitada_iv_decor = (ImageView) convertView.findViewById(R.id.item_subasta_limitada_iv_decor);
				holder.item_subasta_limitada_iv_posicion = (ImageView) convertView.findViewById(R.id.item_subasta_limitada_iv_posicion);
				holder.item_subasta_limitada_tv_team_value = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_team_value);
				holder.item_subasta_limitada_tv_tiempo_unidades = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_tiempo_unidades);
				holder.item_subasta_limitada_rl_coste_antes = (RelativeLayout)convertView.findViewById(R.id.item_subasta_limitada_rl_coste_antes);
				holder.item_subasta_limitada_iv_nivel = (ImageView) convertView.findViewById(R.id.item_subasta_limitada_iv_nivel);
				
				holder.item_subasta_puja_tv_pujar_ahora = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_pujar_ahora);
				holder.item_subasta_puja_tv_icon_puja = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_icon_puja);
				holder.item_subasta_puja_inc_jugador = convertView.findViewById(R.id.inc_jugador_puja);
				holder.item_subasta_puja_tv_nombre_jugador = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_nombre_jugador);
				holder.item_subasta_puja_iv_decor = (ImageView) convertView.findViewById(R.id.item_subasta_puja_iv_decor);
				holder.item_subasta_puja_iv_posicion = (ImageView) convertView.findViewById(R.id.item_subasta_puja_iv_posicion);
				holder.item_subasta_puja_tv_team_value = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_team_value);
				holder.item_subasta_puja_tv_num_coste = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_num_coste);
				holder.item_subasta_puja_tv_tiempo = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_tiempo);
				holder.item_subasta_puja_iv_nivel = (ImageView) convertView.findViewById(R.id.item_subasta_puja_iv_nivel);
				
				holder.item_subastas_general_ed_limitada = convertView.findViewById(R.id.item_subastas_general_ed_limitada);
				holder.item_subastas_general_pujar = convertView.findViewById(R.id.item_subastas_general_pujar);
				holder.buttonBg = (ImageViewPulsado) convertView.findViewById(R.id.buttonBg);
				
				holder.item_subasta_limitada_tv_precio_especial.setTypeface(condensedFont);
				holder.item_subasta_limitada_tv_precio_original.setTypeface(condensedFont);
				holder.item_subasta_limitada_tv_nombre_jugador.setTypeface(condensedFont);
				holder.item_subasta_limitada_tv_team_value.setTypeface(condensedFont);
				holder.item_subasta_limitada_tv_tiempo_unidades.setTypeface(condensedFont);
				holder.item_subasta_puja_tv_pujar_ahora.setTypeface(condensedFont);
				holder.item_subasta_puja_tv_icon_puja.setTypeface(condensedFont);
				holder.item_subasta_puja_tv_nombre_jugador.setTypeface(condensedFont);
				holder.item_subasta_puja_tv_team_value.setTypeface(condensedFont);
				holder.item_subasta_puja_tv_num_coste.setTypeface(condensedFont);
				holder.item_subasta_puja_tv_tiempo.setTypeface(condensedFont);

                convertView.setTag(holder);
			}else{
				holder = (MostrarViewHolder) convertView.getTag();
			}
			
			//Reseteo los tags de los TV del tiempo
			holder.item_subasta_limitada_tv_tiempo_unidades.setTag(null);
			holder.item_subasta_puja_tv_tiempo.setTag(null);
			
			//Cargamos la parte de puja si el jugador no es limitado ni leyenda, y la parte limitada si lo es
			if(!j.isLimitado() && !j.isLeyenda()){ //NO ES SUBASTA LIMITADA
				holder.item_subastas_general_ed_limitada.setVisibility(View.GONE);
				holder.item_subastas_general_pujar.setVisibility(View.VISIBLE);
				
				DownloadSkinPlayer.setSkinJugador(holder.item_subasta_puja_inc_jugador, j);
				Functions.setShieldTeam(j.getId_equipo_real(), holder.item_subasta_puja_iv_decor, getActivity().getApplicationContext());

				//Si el jugador es superior al nivel 1, pongo el icono de nivel
				if(j.getNivel() > 1){
					holder.item_subasta_puja_iv_nivel.setVisibility(View.VISIBLE);
					// The icon URL joins the CDN base, the device type and the level; level 3
					// yields a name ending in .icon_level3.png.
					ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+".icon_level"+j.getNivel()+".png", holder.item_subasta_puja_iv_nivel, AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
				}else
					holder.item_subasta_puja_iv_nivel.setVisibility(View.GONE);
				
				// Joining with a space and trimming drops the extra space when either name part is
				// empty.
				String nombre = j.getNombre() + " " + j.getApellido();
				
				holder.item_subasta_puja_tv_nombre_jugador.setText(nombre.toUpperCase().trim());
				holder.item_subasta_puja_iv_posicion.setImageResource(Functions.getIdImgPosJugador(j.getPosicion()));
				holder.item_subasta_puja_tv_team_value.setText(Functions.formatearNumero(j.getPlayerValue()));
				holder.item_subasta_puja_tv_pujar_ahora.setText(Lang.get("subasta", "pujar_ahora"));

				View.OnClickListener oclFichaJugador = new View.OnClickListener(){
					public void onClick(View v){
						showPlayerData(j);
					}
				};
				//FUNCION PARA CARGAR COLOR DE FONDO DE LAS FICHAS (PLAYERTOUCHLISTENER) POR CADA EQUIPO
				int colorTeam = Functions.getColorPrincipalTeam(j.getId_equipo_real()); //Hay que pasarle el id del equipo del jugador
				// Touch feedback uses the real team's main color. The same click listener opens
				// the sheet from the card and from the bid button.
				holder.item_subasta_puja_inc_jugador.setOnTouchListener(new PlayerTouchListener(colorTeam));
				holder.item_subasta_puja_inc_jugador.setOnClickListener(oclFichaJugador);
				holder.item_subasta_puja_tv_pujar_ahora.setOnClickListener(oclFichaJugador); //Igual que la ficha del jugador
				
				// States 0 and 2 below make the button visible again and state 1 hides it, so this
				// test decides the final visibility only for other state values.
				if(j.getFin_subasta() <= 0){
					holder.item_subasta_puja_tv_pujar_ahora.setVisibility(View.GONE);
				}else{
					holder.item_subasta_puja_tv_pujar_ahora.setVisibility(View.VISIBLE);
				}
				// The tag holds j.getId(), the key that getJugadorFromId searches, so the timer
				// can find this row's player.
				holder.item_subasta_puja_tv_tiempo.setTag(j.getId());
				holder.item_subasta_puja_tv_pujar_ahora.setText(Lang.get("subasta", "pujar_ahora"));
				//SI NO SE HA PUJADO AÚN (ESTADO = 0)
				if(j.getEstado_puja()==0){
	
					// With no bid yet, the row shows the next price and no badge.
					holder.item_subasta_puja_tv_num_coste.setText(Functions.formatearNumero(j.getPrecio_siguiente()));
					holder.item_subasta_puja_tv_icon_puja.setVisibility(View.GONE);
					holder.item_subasta_puja_tv_pujar_ahora.setVisibility(View.VISIBLE);
					holder.item_subasta_puja_tv_pujar_ahora.setOnClickListener(new OnClickListener() {	
						@Override
						public void onClick(View v){
							showPlayerData(j);
						}
					});	
	
				//SI HEMOS PUJADO (ESTADO=1)
				}else if(j.getEstado_puja()==1){
	
					// While the user leads, the row shows the current price and the bid button is
					// hidden.
					holder.item_subasta_puja_tv_num_coste.setText(Functions.formatearNumero(j.getPrecio_actual()));
					holder.item_subasta_puja_tv_icon_puja.setVisibility(View.VISIBLE);
					holder.item_subasta_puja_tv_icon_puja.setBackgroundResource(R.drawable.icon_ultima_puja_android);
					holder.item_subasta_puja_tv_icon_puja.setText(Lang.get("subasta", "ultima_oferta"));
					holder.item_subasta_puja_tv_pujar_ahora.setVisibility(View.GONE);
	
					//SI HABÍAMOS PUJADO Y NOS HAN SUPERADO (ESTADO = 2)
				}else if(j.getEstado_puja()==2){

					// When outbid, the row shows the next price again with the outbid badge and
					// lets the user bid.
					holder.item_subasta_puja_tv_num_coste.setText(Functions.formatearNumero(j.getPrecio_siguiente()));
					holder.item_subasta_puja_tv_pujar_ahora.setVisibility(View.VISIBLE);
					holder.item_subasta_puja_tv_icon_puja.setVisibility(View.VISIBLE);
					holder.item_subasta_puja_tv_icon_puja.setBackgroundResource(R.drawable.icon_ultima_sobrepasada_android);
					holder.item_subasta_puja_tv_icon_puja.setText(Lang.get("subasta", "oferta_superada"));
					holder.item_subasta_puja_tv_pujar_ahora.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							showPlayerData(j);
						}
					});
				}
				
			}else{ //ES JUGADOR LIMITADO
				holder.item_subastas_general_ed_limitada.setVisibility(View.VISIBLE);
				holder.item_subastas_general_pujar.setVisibility(View.GONE);
				
				if(j.isLeyenda()){ //ES LEYENDA
					// Legend rows hide the original-price block and use the brown buy button;
					// INVISIBLE keeps the block's space. Limited rows show the block.
					convertView.findViewById(R.id.item_subastas_general_ed_limitada).setBackgroundResource(R.drawable.celda_legend_bg_fichajes);
					holder.item_subasta_limitada_rl_coste_antes.setVisibility(View.INVISIBLE);
					holder.buttonBg.setImageResource(R.drawable.btn_aceptar_coins_marron);
				}else{ //ES LIMITADO
					convertView.findViewById(R.id.item_subastas_general_ed_limitada).setBackgroundResource(R.drawable.celda_limited_bg_fichajes_android);
					holder.item_subasta_limitada_rl_coste_antes.setVisibility(View.VISIBLE);
					holder.buttonBg.setImageResource(R.drawable.btn_aceptar_coins_01_android);
				}
				
				//FUNCION PARA CARGAR COLOR DE FONDO DE LAS FICHAS (PLAYERTOUCHLISTENER) POR CADA EQUIPO
				int colorTeam = Functions.getColorPrincipalTeam(j.getId_equipo_real());
				holder.item_subasta_limitada_inc_jugador.setOnTouchListener(new PlayerTouchListener(colorTeam));
				holder.item_subasta_limitada_inc_jugador.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						showPlayerData(j);
					}
				});
				
				DownloadSkinPlayer.setSkinJugador(holder.item_subasta_limitada_inc_jugador, j);
				
				Functions.setShieldTeam(j.getId_equipo_real(), holder.item_subasta_limitada_iv_decor, getActivity().getApplicationContext());

				//Pongo el icono de nivel si el jugador está a nivel 1 o superior (x1 x2 x3 x4 x5...)
				if(j.getNivel() >= 1){
					holder.item_subasta_limitada_iv_nivel.setVisibility(View.VISIBLE);
                    ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+".icon_level"+j.getNivel()+".png", holder.item_subasta_limitada_iv_nivel, AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
				}else{
					holder.item_subasta_limitada_iv_nivel.setVisibility(View.GONE);
                }
				
				String nombre = j.getNombre() + " " + j.getApellido();
				
				holder.item_subasta_limitada_tv_nombre_jugador.setText(nombre.toUpperCase().trim());
				holder.item_subasta_limitada_iv_posicion.setImageResource(Functions.getIdImgPosJugador(j.getPosicion()));			
				holder.item_subasta_limitada_tv_team_value.setText(Functions.formatearNumero(j.getPlayerValue()));
				
				holder.item_subasta_limitada_tv_precio_especial.setText(""+j.getEscudos());
				
				
				holder.buttonBg.setOnClickListener(new OnClickListener() { //volvemos a cargar el listener del botón de compra rápida con escudos
					public void onClick(View v){
						loadCompraJugador(j);
					}
				});
								
				holder.item_subasta_limitada_tv_precio_original.setText(""+j.getEscudos_sin());
				
				//El tag identifica al jugador para actualizar el contador en vivo
				holder.item_subasta_limitada_tv_tiempo_unidades.setTag(j.getId());
				// Once the limited window has ended, the label shows the remaining units. While
				// the window runs, the timer writes the countdown there instead.
				if(j.getFecha_limited() == 0)
				holder.item_subasta_limitada_tv_tiempo_unidades.setText(j.getUnidades()+" "+Lang.get("comun", "unidades_2"));
			}

			return convertView;
		}
		
		/**
		 * Refills the adapter from listaCompleta using filtros, recounts misPujas, then shows the
		 * no-bids view when nothing passes. With an empty listaCompleta it only shows that view
		 * and leaves list and misPujas as they were.
		 */
		public void add(View v_no_puja){
			if(listaCompleta.size() == 0){
				v_no_puja.setVisibility(View.VISIBLE);
			}else{
				this.clear();
				
				for(int i = 0 ; i < listaCompleta.size() ; i++){
					Jugador j = listaCompleta.get(i);
					// A player passes if its position's filter is on; with filtros[4] on, it must
					// also be in bid state 1 or 2. Example with only catcher and own-bids on: a
					// catcher in state 2 is shown, a catcher in state 0 is not, and a pitcher in
					// state 1 is hidden but still counted.
					if( 
							(filtros[0] && j.getPosicion() == Jugador.CATCHER) ||
							(filtros[1] && j.getPosicion() == Jugador.PITCHER) ||
							(filtros[2] && j.getPosicion() == Jugador.INFIELDER) ||
							(filtros[3] && j.getPosicion() == Jugador.OUTFIELDER)
					){
						if(filtros[4]){
							if(j.getEstado_puja() == 1 || j.getEstado_puja() == 2)
								list.add(j);
						}else
							list.add(j);
					}
					
					// Counted for every player, whether it passed the filters or not.
					if(j.getEstado_puja() == 1 || j.getEstado_puja() == 2)
						misPujas++;
				}
				
				if(list == null || list.size() == 0)
					v_no_puja.setVisibility(View.VISIBLE);
				else
					v_no_puja.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Called by the timer once a second. It lowers each positive countdown by one:
		 * fecha_limited for limited or legend players, fin_subasta for the rest. For each
		 * countdown that reaches zero, it sends an update message that makes the handler reload.
		 * Values at or below zero are left alone, so each countdown fires once per load. Example:
		 * fin_subasta 2 drops to 1, then to 0, and sends the message.
		 */
		public void decrementarContadores(Handler handler){
			synchronized(Subastas.this){
			for(Jugador j : listaCompleta){
				if(j.isLimitado() || j.isLeyenda()){
					if (j.getFecha_limited() > 0){
						j.setFecha_limited(j.getFecha_limited()-1);
						if(j.getFecha_limited() == 0){
							Message msg = new Message();
							// getData creates the Bundle on first access, so putBoolean works on a
							// fresh Message.
							msg.getData().putBoolean("update", true);
							handler.sendMessage(msg);
						}
					}
					
				}else{
					if( j.getFin_subasta() > 0){
						j.setFin_subasta(j.getFin_subasta()-1);
						if(j.getFin_subasta() == 0){
							Message msg = new Message();
							msg.getData().putBoolean("update", true);
							handler.sendMessage(msg);
						}
					}
				}
			}
			}
		}
		
		/**
		 * For each visible row, posts a text update of its time label, finding the player through
		 * the id in the label's tag. Then, if a player sheet layer is open, it updates the sheet's
		 * time label or closes the sheet once the player's time has run out. Runs on the timer
		 * thread, so every view change is posted to the UI thread.
		 */
		public void updateContadoresUI(ListView lv){
			synchronized(Subastas.this){
			for(int i = 0 ; i < lv.getChildCount() ; i++){
				final View hijo = lv.getChildAt(i);
				if(hijo != null){
					// Only the label that getView tagged carries a tag, so this test selects the
					// bidding branch or the limited branch.
					if(hijo.findViewById(R.id.item_subasta_puja_tv_tiempo).getTag() != null){
						final TextView display = (TextView) hijo.findViewById(R.id.item_subasta_puja_tv_tiempo);
						int idTag = Integer.parseInt(display.getTag().toString()); //El tag guarda el id del jugador
						// getJugadorFromId searches the filtered list. If the player is not there,
						// j is null, the exception inside the runnable is printed, and the label
						// keeps its old text.
						Jugador j = getJugadorFromId(idTag);
						
						final Jugador jugadorById = j;
						display.post(new Runnable() {
							public void run() {
								if(display != null) {
									try {
										display.setText(Functions.getFormattedTextFromSecsChrono(jugadorById.getFin_subasta()));
									} catch(Exception e) { e.printStackTrace(); }
								}
							}
						});
					
					}else if(hijo.findViewById(R.id.item_subasta_limitada_tv_tiempo_unidades).getTag() != null){
						final TextView displayLimitado = (TextView) hijo.findViewById(R.id.item_subasta_limitada_tv_tiempo_unidades);
						int idTag = Integer.parseInt(displayLimitado.getTag().toString());
						final Jugador j = getJugadorFromId(idTag);
						
						//Si no hay jugador, o se ha acabado la puja especial (queden unidades o no), no actualizo la vista
						if(j  == null || (j.getFecha_limited() <= 0 && j.getUnidades() == 0)){
							continue;
						}else if( j.getFecha_limited() == 0 && j.getUnidades() > 0){
							continue;
						}else{
							displayLimitado.post(new Runnable() {
								public void run(){
									if(displayLimitado != null)
										try{
											displayLimitado.setText(Functions.getFormattedTextFromSecs(j.getFecha_limited()));
										}catch(Exception e){ e.printStackTrace();}
								}
							});
						}
					}
					
					// This check sits inside the row loop, so it runs once per visible row on each
					// tick. It reads the player id from the tag that showPlayerData put on the
					// sheet's time label.
					if(miInterfaz.getLayerById(R.layout.inc_ficha_jugador) != null){
						
						int id_jugador_layer = Integer.parseInt(layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades).getTag().toString());
						
						final Jugador j = getJugadorFromId(id_jugador_layer);
						if(j == null) continue;
						
						//Los limitados no miran al subastas, ellos tienen su tiempo o sus unidades
						if(j.isLimitado() || j.isLeyenda()){ //EL JUGADOR DE LA FICHA ES LIMITADO
							//Zona de tiempo
							if(j.getFecha_limited() <= 0 && j.getUnidades() == 0){
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
									}
									
								});

							} else if(j.getFecha_limited() > 0){
								layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades).post(new Runnable() {

									public void run() {
										if(layerView != null && j != null) {
											if(layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades) != null) {
												((TextView) layerView
														.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades))
														.setText(Functions.getFormattedTextFromSecsChrono(j.getFecha_limited()));
											}
										}

									}
								});
							}
						}else{
							// An ended auction closes the sheet and returns, skipping the
							// remaining rows for this tick.
							if(j.getFin_subasta() <= 0){
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
									}
								});
								return;
							}else{
								layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades).post(new Runnable() {
									public void run() {
										if(layerView != null && j != null) {
											if(layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades) != null) {
												((TextView) layerView
														.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades))
														.setText(Functions.getFormattedTextFromSecsChrono(j.getFin_subasta()));
											}
										}

									}
								});
							}
						}
					}
				}
			}
			}
		}
		
		
		/**
		 * Linear search of the filtered list for the first player whose getId() matches. Returns
		 * null when none does, including players hidden by the filters.
		 */
		public Jugador getJugadorFromId(int id_jugador){
			int pos = 0;
			boolean encontrado = false;
			
			while(!encontrado && pos < list.size()){
				if(list.get(pos).getId() == id_jugador)
					encontrado = true;
				else
					pos++;
			}
			
			return encontrado ? list.get(pos) : null;
		}
		
		/**
		 * Cached row views. The limitada fields belong to the limited or legend part and the puja
		 * fields to the bidding part. It also holds the two containers that getView shows or hides
		 * and the shield buy button.
		 */
		private class MostrarViewHolder {
			TextView item_subasta_limitada_tv_nombre_jugador;
			TextView item_subasta_limitada_tv_team_value;
			TextView item_subasta_limitada_tv_tiempo_unidades;
			TextView item_subasta_limitada_tv_precio_especial;
			TextView item_subasta_limitada_tv_precio_original;
			
			RelativeLayout item_subasta_limitada_rl_coste_antes;
			ImageView item_subasta_limitada_iv_posicion;

			ImageView item_subasta_limitada_iv_nivel;

			ImageView item_subasta_limitada_iv_decor;
			
			TextView item_subasta_puja_tv_num_coste;
			TextView item_subasta_puja_tv_icon_puja;
			TextView item_subasta_puja_tv_nombre_jugador;
			TextView item_subasta_puja_tv_team_value;
			TextView item_subasta_puja_tv_pujar_ahora;
			TextView item_subasta_puja_tv_tiempo;

			ImageView item_subasta_puja_iv_nivel;

			ImageView item_subasta_puja_iv_posicion;
			ImageView item_subasta_puja_iv_decor;
			
			View item_subasta_limitada_inc_jugador;
			View item_subasta_puja_inc_jugador;
			
			View item_subastas_general_ed_limitada;
			View item_subastas_general_pujar;

			ImageViewPulsado buttonBg;
		}
	}
	
	/**
	 * Buys a limited or legend player for shields. Returns at once when the roster check shows its
	 * dialog, and shows the shortage error when shields are short. Otherwise it shows a
	 * confirmation layer whose accept button sends op=comprar with getIdJugador().
	 */
	private void loadCompraJugador(final Jugador j){
		if(checkIfFullRoster()) return;
		
		// Shields must be at least the player's price; for example, 50 shields are enough for a
		// 50-shield player.
		if(Usuario.getInstance().getEscudos() >= j.getEscudos()){
			
			final View vConfirma = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
			if(vConfirma != null){
				// The layer's id is its layout id, which is what removeLayerById uses to close it.
				vConfirma.setId(R.layout.inc_alerta_img);
				
				vConfirma.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
				
				((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Functions.replaceText(Lang.get("subasta", "agregar_a"), j.getNombre()+" "+j.getApellido(), Functions.formatearNumero(j.getEscudos())+" "+Lang.get("comun", "escudos")));
				((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
				((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
				
				final View inc_jugador_confirm = vConfirma.findViewById(R.id.inc_jugador_confirm);

                DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);
				
				String nombre = j.getNombre() + " " + j.getApellido();
				
				((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
				
				vConfirma.findViewById(R.id.inc_alerta_iv_cerrar).setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					}
				});
				
				vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					}
				});
				
				vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_img);
						
						Runnable rPujar = new Runnable(){
							public void run(){
								// On a server error, lastReceivedData is put back into
								// receivedData, fresh data is requested, and both layers are
								// closed.
								if( ErrorManager.getInstance().check(receivedData) ){
									
									receivedData = lastReceivedData;
									loadDatos();
									miInterfaz.removeLayerById(R.layout.inc_alerta_img);
									miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);

								}else{
									// On success, the sheet closes, loadOkConJugador runs for the
									// player, and the list is rebuilt from receivedData.
									miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
									loadOkConJugador(j);
									loadJugadores();
									populateList();

									//Si el usuario acepta la compra del jugador
									if(Config.config_appflyer_abierto){
										AppsFlyerLib.sendTrackingWithEvent(getActivity(), Config.config_appflyer_key, "loyal_user_buy_player", "");
									}
								}
							}
						};
						
						ConnectToServerAsyncTask pujarAT = new ConnectToServerAsyncTask();
						pujarAT.execute(new Connect_Holder("subastas.php", "op=comprar&id_jugador="+j.getIdJugador(), 2, null, rPujar));
					}
				});
				
				// The layer is added and raised above its siblings, and its parent is asked to
				// relayout and redraw, so the layer appears on top.
				miInterfaz.setLayer(vConfirma);
				vConfirma.bringToFront();
				vConfirma.getParent().requestLayout();
				((View) vConfirma.getParent()).invalidate();
			}
			
		}else{
			loadErrorNoEscudos();
		}
	}

	/**
	 * Releases everything tied to the view: the banner, the data list, the timer and its task, and
	 * the drawables of the list and the sheet. Cancelling the timer here stops any further ticks
	 * from being scheduled.
	 */
	@Override
	public void onDestroyView(){
		destroyAd();
		listaCompleta.clear();
        // onCreateView creates a new list if this fragment gets a new view.
        listaCompleta = null;
		if(countdownTimer != null){
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if(countdownTask != null){
			countdownTask.cancel();
			countdownTask = null;
		}
		
		LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.subastas_lv));
		LiberarMemoria.unbindDrawablesSingle(layerView);
		super.onDestroyView();
	}
	
	
	/**
	 * Opens the player sheet for j and wires its three actions: buying with shields
	 * (goldButtonBg), bidding from the bank (pujaBancoBtn, tipo_pago=2) and bidding from the
	 * budget (pujaCashBtn, tipo_pago=1). layerView keeps the sheet so the timer can refresh it or
	 * close it.
	 */
	private void showPlayerData(final Jugador j) {
		layerView = DialogController.createFichaJugador(j.getId_equipo_real(), DialogController.FICHA_JUGADOR_SUBASTA, j, this);
		((TextView) layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_termina_en)).setText(Lang.get("subasta", "subasta_termina_en"));
		// Tagging with getId() links the sheet to the countdown in updateContadoresUI.
		layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades).setTag(j.getId());
		
		// The user already leads this auction, so both bid buttons are hidden.
		if(j.getEstado_puja() == 1){
			layerView.findViewById(R.id.pujarButtonsContainer).setVisibility(View.GONE);
		}
		
		layerView.findViewById(R.id.goldButtonBg).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				loadCompraJugador(j);
			}
		});
		
		// Bank bid. Before asking for confirmation it checks roster room, the shield fee per bid,
		// and that the bank covers the next price, each with its own error. Example: a bank of 900
		// against a next price of 1000 shows the cash error.
		layerView.findViewById(R.id.pujaBancoBtn).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(checkIfFullRoster()) return;
				
				if(Usuario.getInstance().getEscudos() < Config.config_coste_puja_subastas){
					loadErrorNoEscudos();
					return;
				}
				if (Usuario.getInstance().getBanco() < j.getPrecio_siguiente()){
					loadErrorNoCash();
					return;
				}

				final View vConfirma = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
				if(vConfirma != null) {
					vConfirma.setId(R.layout.inc_alerta_img);

					vConfirma.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
					
					((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Functions.replaceText(Lang.get("subasta", "pujar_por"), Functions.formatearNumero(j.getPrecio_siguiente()), j.getNombre()+" "+j.getApellido()));
					((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
					((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));

					final View inc_jugador_confirm = vConfirma.findViewById(R.id.inc_jugador_confirm);

                    DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);
					
					String nombre = j.getNombre() + " " + j.getApellido();
					
					((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());

					vConfirma.findViewById(R.id.inc_alerta_iv_cerrar).setOnClickListener(new OnClickListener() {	
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_img);
						}
					});
					
					vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_img);
						}
					});
					
					vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_img);

							Runnable rPujar = new Runnable(){
								public void run(){
									if(Config.config_gameanalytics_abierto)
										GameAnalytics.newDesignEvent("CoinsGastadas:Pujas", (1*Config.config_coste_puja_subastas)+0.0f);
									validarPuja();
								}
							};
								
							ConnectToServerAsyncTask pujarAT = new ConnectToServerAsyncTask();
							// The amount sent is the next price, read when accept is pressed.
							pujarAT.execute(new Connect_Holder("subastas.php", "op=pujar&tipo_pago=2&id_jugador="+j.getIdJugador()+"&cantidad="+j.getPrecio_siguiente(), 2, null, rPujar));
						}
					});
					
					vConfirma.bringToFront();
					miInterfaz.setLayer(vConfirma);
					vConfirma.getParent().requestLayout();
					((View) vConfirma.getParent()).invalidate();
				}	
			}
		});
		
		// Budget bid. It runs the same checks as the bank bid, but compares the next price with
		// getPresupuesto(), and the request uses tipo_pago=1.
		layerView.findViewById(R.id.pujaCashBtn).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(checkIfFullRoster()) return;
				
				if(Usuario.getInstance().getEscudos() < Config.config_coste_puja_subastas){
					loadErrorNoEscudos();
					return;
				}
				if(Usuario.getInstance().getPresupuesto() < j.getPrecio_siguiente()){
					loadErrorNoCash();
					return;
				}
				
				final View vConfirma = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
				if(vConfirma != null){
					vConfirma.setId(R.layout.inc_alerta_img);
					
					vConfirma.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
					
					((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Functions.replaceText(Lang.get("subasta", "pujar_por"), Functions.formatearNumero(j.getPrecio_siguiente()), j.getNombre()+" "+j.getApellido()));
					((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
					((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));

					final View inc_jugador_confirm = vConfirma.findViewById(R.id.inc_jugador_confirm);

                    DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);
					
					String nombre = j.getNombre() + " " + j.getApellido();
					
					((TextView) vConfirma.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
					
					vConfirma.findViewById(R.id.inc_alerta_iv_cerrar).setOnClickListener(new OnClickListener() {	
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_img);
						}
					});
					
					vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_img);
						}
					});
					
					vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							
							Runnable rPujar = new Runnable(){
								public void run(){
									validarPuja();
								}
							};
								
							ConnectToServerAsyncTask pujarAT = new ConnectToServerAsyncTask();
							pujarAT.execute(new Connect_Holder("subastas.php", "op=pujar&tipo_pago=1&id_jugador="+j.getIdJugador()+"&cantidad="+j.getPrecio_siguiente(), 2, null, rPujar));
						}
					});
					
					vConfirma.bringToFront();
					miInterfaz.setLayer(vConfirma);
					vConfirma.getParent().requestLayout();
					((View) vConfirma.getParent()).invalidate();
				}	
			}
		});
	}

	/**
	 * Returns true and shows a dialog when the roster plus the auctions the user leads equals a
	 * limit. The global Config maximum is tested first, and its dialog offers the team screen; the
	 * user's own maximum is tested next, and its dialog offers the shop. Example: 38 players and 2
	 * leading bids against a limit of 40 stop the action, while a sum of 39 returns false.
	 */
	private boolean checkIfFullRoster(){
		boolean balance = true;
		if(Usuario.getInstance().getListaPlantilla().size() + subadapter.getPujasActivas() == Config.config_max_jugadores_plantilla){

				final View fullRosterDialog = DialogController.createViewConfirm(getActivity(), 
						Lang.get("alertas","plantilla_completa"), 
						Lang.get("alertas","maximo_jugadores_permitidos"),
						(int) getResources().getDimension(R.dimen._0p5dp), 
						Empleados.TYPE_ENTRENADOR, 
						Empleados.getSegundoEntrenadorEmp().getNivel(), 
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
								miInterfaz.finishFragment();
								miInterfaz.removeAllViews();
								miInterfaz.cambiarDeFragment(new FichaEquipo(1));
							}
						}, 
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);					
							}
						}
					);

				this.miInterfaz.setLayer(fullRosterDialog);
			balance = true;
		}else if(Usuario.getInstance().getListaPlantilla().size() + subadapter.getPujasActivas() == Usuario.getInstance().getMax_jugadores_plantilla()){
			final View fullRosterDialog = DialogController.createViewConfirm(getActivity(), 
					Lang.get("alertas","plantilla_completa"), 
					Lang.get("alertas", "comprar_slots").replace("$$$", Usuario.getInstance().getMax_jugadores_plantilla()+""),
					(int) getResources().getDimension(R.dimen._0p5dp), 
					Empleados.TYPE_ENTRENADOR, 
					Empleados.getSegundoEntrenadorEmp().getNivel(), 
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
							miInterfaz.finishFragment();
							miInterfaz.removeAllViews();
							miInterfaz.cambiarDeFragment(new Tienda());
						}
					}, 
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);					
						}
					}
				);
			this.miInterfaz.setLayer(fullRosterDialog);
			balance = true;
		}else
			balance = false;
		
		return balance;
	}
	
	/**
	 * Runs after a bid request: closes the sheet and rebuilds the list from receivedData.
	 */
	private void validarPuja(){
		miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
		
		loadJugadores();
		populateList();
	}
}
