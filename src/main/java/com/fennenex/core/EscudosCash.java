/*
 * Runs an in-app store for either shields or cash, chosen by a fragment argument, and shows it as
 * a layer on top of an empty fragment view. The product list comes from a server call to
 * shieldcash.php and is cached in Config.products_pagos. loadData then either fetches or draws
 * from that cache, and onDestroyView clears it so the next opening fetches again. Purchases go
 * through IabManager on Google Play, whose status messages arrive in mHandler, or through Amazon
 * PurchasingManager, whose results arrive in the AppPurchasingObserverListener callbacks. A "free
 * shields" entry opens a grid of ad-network and account-linking offers, built by
 * EscudosGratisAdapter.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.appsflyer.AppsFlyerLib;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Contador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.iab.IabManager;
import com.fennenex.iapamazon.AppPurchasingObserver;
import com.fennenex.iapamazon.AppPurchasingObserverListener;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.TapJoyAdsLoader;
import com.fennenex.libftbads.config.SupersonicAdsConfig;
import com.fennenex.libftbads.config.TapJoyConfig;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.MyAccountFragment;
import com.fennenex.tools.Functions;
import com.fennenex.view.HorizontalPager;
import com.gameanalytics.android.GameAnalytics;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Store fragment; it also receives Amazon purchasing events by implementing
 * AppPurchasingObserverListener.
 */
public class EscudosCash extends CommonFragment implements AppPurchasingObserverListener
{
	/**
	 * Countdown for the megapremio offer. It is stopped in onDestroyView and replaced whenever a
	 * new one is built.
	 */
	private Contador countdown;
	/**
	 * Bundle key read in onActivityCreated to choose between the shields store and the cash store.
	 */
	public static String IS_ESCUDOS = "isEscudos";
	/**
	 * Shared failure path: passed to the server task as its error runnable, and also run from rSc
	 * when ErrorManager flags the response. Either way the whole fragment closes.
	 */
	final Runnable rscError = new Runnable() {
		public void run() {
			miInterfaz.finishFragment();
		}
	};
	
	/**
	 * Types for the free-shields grid. Each EscudosGratisAdapter entry stores one of these, and
	 * getView switches on it to pick the text, image and click action.
	 */
	public static final int BOTON_ESCUDOS_GRATIS_TAPJOY = 1;
	public static final int BOTON_ESCUDOS_GRATIS_VIDEOS = 2;
	public static final int BOTON_ESCUDOS_GRATIS_SUPERSONIC = 3;
	public static final int BOTON_ESCUDOS_GRATIS_FTB = 4;
	public static final int BOTON_ESCUDOS_GRATIS_FB = 5;
	public static final int BOTON_ESCUDOS_GRATIS_EMAIL = 6;
	
	/**
	 * Product id of the synthetic free-shields entry. It is the only id the page builder compares
	 * against, so that page gets "get" and free texts instead of a purchase button.
	 */
	private static final String GRATIS_PRODUCT_ID = "ESCUDOS_GRATIS";
    /**
     * One store page: the values read from a products_pagos entry, plus the computed megapremio
     * flag used for sorting, the offer background and the countdown.
     */
    private class Holder
	{
		String product;
		int escudos;
		int escudos_gratis;
		int cash;
		int cash_gratis;
		String nombre;
		int popular;
		String precio;
		boolean megapremio;
	}
    
    /**
     * Pages for the current view. It is cleared at the start of each load and read later by a
     * posted runnable and by the Amazon callbacks, so its contents belong to the most recent load.
     */
    private final List<Holder> list = new ArrayList<Holder>();
    
	//Amazon ids and object
	public static String TAG_AMAZON = "iapAmazon";
	/**
	 * Maps Amazon purchase request ids to product ids. It is read by the user-id and
	 * purchase-success callbacks.
	 */
	AppPurchasingObserver.PurchaseDataStorage purchaseDataStorage = null; 
	/**
	 * Handler used by actualizarVista to post counter updates. It is created in inicializarAmazon.
	 */
	private Handler guiThreadHandler;
	EscudosGratisAdapter escudosGratisAdapter; 
	
	/**
	 * True shows shields (tipo 1 products); false shows cash (tipo 2). It stays true when no
	 * arguments were passed.
	 */
	private boolean isEscudos = true;
	
	/**
	 * Balance TextView of whichever store view was loaded last. actualizarVista writes into it.
	 */
	private TextView tvNumEscCash = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment's own view is a placeholder. All store content is added as layers through
		// miInterfaz.setLayer.
		return inflater.inflate(R.layout.vacio, container, false);
	}
	
	/**
	 * With arguments present, getBoolean returns false when the key is absent, so a Bundle without
	 * IS_ESCUDOS opens the cash store. Null arguments keep the default of shields.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Params
		if(getArguments() != null) isEscudos = getArguments().getBoolean(IS_ESCUDOS);
		//Inicialización de iab
		Log.i("shopdebug", "onActivityCreated: " + Config.config_android_inappbilling + " " + Config.config_id_store);
		// IabManager is only set up when billing is enabled and the store is not Amazon. It is
		// handed to miInterfaz because the buy buttons call miInterfaz.getIabManager(). Its
		// messages arrive in mHandler, where response 1001 starts the first loadData.
		if(Config.config_android_inappbilling && Config.config_id_store!=Constant.STORE_AMAZON){
			iabManager = new IabManager(getActivity(), mHandler, Config.config_google_public_publisher_key);
			iabManager.setIsEscudos(isEscudos);
			iabManager.setDebugLogging(false);
			iabManager.startSetup();
			miInterfaz.setIabManager(iabManager);
		}
	}
    
    @Override
    public void onDestroyView()
    {
    	// Stops the countdown so its end runnable cannot rebuild views after this fragment's views
    	// are gone.
    	if(this.countdown!=null)
			this.countdown.stop();
    	
        // Lets the home screen and team info pick up balances that may have changed during
        // purchases.
        idr.updateHome();
        idr.updateTeamInfoGeneralValues();
        // Dropping the cache forces the next opening to call getDataFromServer instead of drawing
        // stale products.
        Config.products_pagos = null;
    	super.onDestroyView();
    }
	
	
	
	/**
	 * Runs when the megapremio countdown ends and rebuilds the current store on the UI thread.
	 * vTienda already exists at that point, so the rebuild reuses the layer and does not add a
	 * second one.
	 */
	private Runnable rEndCountdownMegapremio = new Runnable() {
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(isEscudos) loadEscudosView();
					else loadCashView();
				}
			});
		}
	};
	
	private IabManager iabManager = null;
    /**
     * Receives IabManager status codes in the "response" int. A 1 locks back navigation and turns
     * the transition on, a 0 or -3 unlocks both, and 1001 loads the store contents.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.getData()!=null){
            	Log.i("shopdebug", "response: "+msg.getData().getInt("response"));
	            // A 0 response forces a home refresh and redraws the store and its balances
	            // through refreshUI.
	            if(msg.getData().getInt("response")==0) {
	            	miInterfaz.setBackEnabled(true);
	        		miInterfaz.setTransition(false);
	        		Usuario.getInstance().setForzarHome(true);
	            	refreshUI();
	            }else if(msg.getData().getInt("response")==-3){
	            	// A -3 response shows the generic payment error alert after unlocking
	            	// navigation.
	            	miInterfaz.setBackEnabled(true);
	        		miInterfaz.setTransition(false);
	            	loadErrorPago();
	            	// Sends a GameAnalytics design event with value 10 only when that integration
	            	// is enabled.
	            	if(Config.config_gameanalytics_abierto)
	        			GameAnalytics.newDesignEvent("Pagos:TransactionFailed", (float) 10);
	            }else if(msg.getData().getInt("response")==1){
	            	// Stays locked until a later 0 or -3 message arrives.
	            	miInterfaz.setBackEnabled(false);
	        		miInterfaz.setTransition(true);
	            }else if(msg.getData().getInt("response")==1001){
	            	loadData();
	            }
            }
	    }
	};
	
	/**
	 * Root of the store layer. It is inflated once, and later loads repopulate the same view.
	 */
	private View vTienda = null;
	
	/**
	 * Two-pass flow. With no cache it fetches from the server, and the server callback stores
	 * products_pagos and calls this method again, which then takes the else branch.
	 */
	private void loadData(){
		if (Config.products_pagos == null) {
			getDataFromServer();
		} else {
			// Asks IabManager to refresh its inventory before the pages are drawn; the 200
			// argument is passed through as given.
			iabManager.refreshInventory(200);
			
			if(isEscudos) loadEscudosView();
			else loadCashView();
		}
	}
	
	/**
	 * Requests the product list for the current mode from shieldcash.php. rSc runs on success and
	 * rscError on connection failure.
	 */
	private void getDataFromServer() {
		final Runnable rSc = new Runnable() {
    		public void run() {
        		// A response flagged by ErrorManager closes the fragment through rscError, and
        		// nothing is cached.
        		if(ErrorManager.getInstance().check(receivedData)){
        			rscError.run();
        			return;
        		}
        		//Obtención de los datos de Amazon
        		if (Config.config_amazon_inappbilling && Config.config_id_store!=Constant.STORE_GOOGLE_PLAY) {
					// For Amazon, an empty "datos" array returns here, before products_pagos is
					// set and before loadData is called again, so no pages are drawn.
					if (Data.getInstance(receivedData).getJSONArray("datos").toJSONArray().length()==0) return;
					Set<String> myskus = new HashSet<String>();
					for (int i=0;i<Data.getInstance(receivedData).getJSONArray("datos").toJSONArray().length ();i++)
					{
						// Only entries with a non-empty "product" are sent to Amazon. Repeated ids
						// collapse because the set is a HashSet.
						if (Data.getInstance(receivedData).getJSONArray("datos").getJSONObject(i).getString("product", "").toString() != "")
							myskus.add(Data.getInstance(receivedData).getJSONArray("datos").getJSONObject(i).getString("product").toString());
					}
					PurchasingManager.initiateItemDataRequest(myskus);
				}
        		//Fin amazon
        		Config.products_pagos = Data.getInstance(receivedData).getJSONArray("datos").toJSONArray();
        		// products_pagos is now set, so this call draws the view instead of fetching
        		// again.
        		loadData();
    		} 
    	};
    	ConnectToServerAsyncTask scAT = new ConnectToServerAsyncTask();
		// Query op=dame_datos, with tipo "shields" or "cash" taken from isEscudos.
		scAT.execute(new Connect_Holder("shieldcash.php", "op=dame_datos&tipo="+((isEscudos)? "shields" : "cash"), 2, rscError, rSc));
	}
	
	/**
	 * Builds the shields pages. It filters products_pagos to tipo 1, adds the free entry when
	 * Tapjoy is open, sorts megapremio pages first, then inflates the pages after the pager's next
	 * layout pass.
	 */
	private void loadEscudosView() {
		list.clear();
		boolean addLayer = false;
		// addLayer records whether this call created vTienda. Only a fresh view is pushed as a
		// layer, so reloads do not stack duplicates.
		if(vTienda==null) {
			vTienda = Layer.inflar(getActivity(), R.layout.tienda_shields, null, false);
			addLayer = true;
		}
		// If inflation fails, the fragment closes instead of drawing.
		if(vTienda==null) miInterfaz.finishFragment();
		else {
			// The layout id doubles as the view id, so removeLayerById and refreshUI's
			// getLayerById can find this layer.
			vTienda.setId(R.layout.tienda_shields);
			((TextView) vTienda.findViewById(R.id.tienda_shields_tv_comprar_escudos)).setText(Lang.get("shieldcash", "comprar_escudos"));
			((TextView) vTienda.findViewById(R.id.tienda_shields_tv_escudos)).setText(Lang.get("comun", "escudos"));
			vTienda.findViewById(R.id.tienda_iv_cerrar).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.tienda_shields);
					miInterfaz.finishFragment();
				}
			});
			
			((TextView) vTienda.findViewById(R.id.tienda_shields_tv_shields)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
			// Keeps the shields counter for actualizarVista, replacing any cash counter stored by
			// loadCashView.
			tvNumEscCash = ((TextView) vTienda.findViewById(R.id.tienda_shields_tv_shields));
			final HorizontalPager parent = (HorizontalPager) vTienda.findViewById(R.id.tienda_shields_hp);
			parent.setFadingEdgeLength(60); //setea el edge del horizontal scroll para que muestre una parte del siguiente item
			parent.removeAllViews(); //limpiamos el recycler por si queda alguna View vieja
			parent.setCurrentScreen(0, false);
			// With zero products the pager is hidden. The free-shields entry may still be added to
			// list, but it is drawn into this hidden pager.
			if(Data.getInstance(Config.products_pagos).toJSONArray().length()==0) parent.setVisibility(View.GONE);

			for(int i=0; i<Data.getInstance(Config.products_pagos).toJSONArray().length(); i++) {
				final Holder h = new Holder();

				// tipo 1 marks shield products; other entries get a Holder that is dropped.
				if (Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("tipo").toInt() == Integer.parseInt("1"))
				{
					h.product = Data.getInstance(Config.products_pagos).getJSONObject(i).getString("product").toString();
					h.escudos = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("escudos").toInt();
					h.escudos_gratis = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("escudos_gratis").toInt();
					h.nombre = Data.getInstance(Config.products_pagos).getJSONObject(i).getString("nombre").toString();
					h.popular = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("popular").toInt();
					h.precio = Data.getInstance(Config.products_pagos).getJSONObject(i).getString("precio").toString();
					h.cash = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("cash").toInt();
					h.cash_gratis = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("cash_gratis").toInt();
					// The beginner offer applies when the pack's shield count equals
					// config_escudos_principiante and the user's promotion flag is 1. Both must
					// hold.
					if (Config.config_escudos_principiante == h.escudos && Usuario.getInstance().getPromocionActiva() == 1) 
						h.megapremio = true;
					else
						h.megapremio = false;
					
					list.add(h);
				}
			}

			// The free entry is inserted at position 0. The stable sort keeps it first unless a
			// megapremio page exists, which moves ahead of it.
			if (Config.config_tapjoy_abierto) {
				final Holder h = new Holder();
				h.product = GRATIS_PRODUCT_ID;
				h.escudos = 0;
				h.escudos_gratis = 0;
				h.nombre = Lang.get("shieldcash", "escudos_gratis");
				h.popular = 0;
				h.cash = 0;
				h.cash_gratis = 0;
				h.precio = Lang.get("comun", "gratis");
				h.megapremio = false;
				list.add(0,h); //Se añade el boton de escudos gratis como primera plaza (por eso se pone el 0)
				
			}
			
			// Collections.sort is stable, so apart from pulling megapremio pages to the front, the
			// server order is kept.
			Collections.sort(list, new CompararPorItemEscudosMegapremio());
			
			// Page creation is deferred to the pager's message queue. It reads the field list at
			// that time, so a clear from another load before it runs changes what is drawn.
			parent.post(new Runnable() {
		        @Override
		        public void run() {
		            for (int i = 0; i < list.size(); i++) {
		                final View item = Layer.inflar(getActivity(), R.layout.item_tienda_comprar_escudos, null, false);
		                final Holder h = list.get(i);
		                // A failed inflation stops the loop, so the remaining pages and the page
		                // indicator are not set up.
		                if(item==null) return;

		                String img_bg = getResources().getString(R.string.boxshield_);
		                // The free entry opens the free-shields selector instead of a purchase,
		                // and uses the background suffix "pack0".
		                if (h.product.equals(GRATIS_PRODUCT_ID)) {
		                    ((TextView) item.findViewById(R.id.item_tienda_comprar_escudos_tv_comprar)).setText(Lang.get("ficha_equipo", "conseguir"));
		                    ((TextView) item.findViewById(R.id.item_tienda_comprar_escudos_tv_title)).setText(Lang.get("shieldcash", "escudos_gratis"));
		                    ((TextView) item.findViewById(R.id.item_tienda_comprar_escudos_tv_popular)).setText(Lang.get("comun", "gratis"));
		                    item.findViewById(R.id.item_tienda_comprar_escudos_tv_popular).setVisibility(View.VISIBLE);
		                    item.findViewById(R.id.item_tienda_comprar_escudos_tv_comprar).setOnClickListener(new OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		                            loadSelectorEscudosGratis();
		                        }
		                    });
		                    img_bg += "pack0";
		                    // The image URL is the CDN base, the img_cab string, ".", the
		                    // background name and ".png". The image is shown with a fade-in.
		                    ImageDownloader.setImageCache(Config.config_cdn_base_url + getResources().getString(R.string.img_cab) + "." + img_bg + ".png", (ImageView)item.findViewById(R.id.item_tienda_comprar_escudos_iv_fondo), AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
		                
		                } else {

		                    // Background choice: megapremio pages use the "offer" suffix.
		                    // Otherwise, if the product id splits into at least four parts on the
		                    // punto separator, the fourth part (index 3) is appended. With fewer
		                    // parts, the bare boxshield_ name is used.
		                    if(h.megapremio)
		                        img_bg += "offer";
		                    else if(h.product.split(getResources().getString(R.string.punto)).length >= 4)
		                        img_bg += h.product.split(getResources().getString(R.string.punto))[3];

		                    ImageDownloader.setImageCache(Config.config_cdn_base_url + getResources().getString(R.string.img_cab) + "." + img_bg + ".png", (ImageView)item.findViewById(R.id.item_tienda_comprar_escudos_iv_fondo), AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));

		                    // The countdown text is only visible on megapremio pages.
		                    item.findViewById(R.id.item_tienda_comprar_escudos_tv_mega_countdown).setVisibility(h.megapremio?View.VISIBLE:View.GONE);
		                    ((TextView)item.findViewById(R.id.item_tienda_comprar_escudos_tv_title)).setText(h.nombre);
		                    ((TextView) item.findViewById(R.id.item_tienda_comprar_escudos_tv_escudos_totales)).setText(Functions.formatearNumero(h.escudos));

		                    // A server "popular" value of 1 shows the popular label; any other
		                    // value hides it.
		                    if(h.popular==1) {
		                        item.findViewById(R.id.item_tienda_comprar_escudos_tv_popular).setVisibility(View.VISIBLE);
		                        ((TextView) item.findViewById(R.id.item_tienda_comprar_escudos_tv_popular)).setText(Lang.get("shieldcash", "popular"));
		                    }else{
		                        item.findViewById(R.id.item_tienda_comprar_escudos_tv_popular).setVisibility(View.GONE);
		                    }

		                    // A pack with 0 shields hides its total.
		                    item.findViewById(R.id.item_tienda_comprar_escudos_tv_escudos_totales).setVisibility(h.escudos==0 ? View.GONE : View.VISIBLE);

		                    // Split display when there are bonus shields. For example, escudos 120
		                    // and escudos_gratis 20 show base 100 and "+20 gratis". A megapremio
		                    // page instead shows the full 120 as base and
		                    // config_oferta_principiante as the bonus.
		                    if(h.escudos_gratis>0) {
		                        item.findViewById(R.id.item_tienda_comprar_escudos_tv_escudos_base).setVisibility(View.VISIBLE);
		                        item.findViewById(R.id.item_tienda_comprar_escudos_tv_escudos_gratis).setVisibility(View.VISIBLE);
		                        ((TextView) item.findViewById(R.id.item_tienda_comprar_escudos_tv_escudos_base)).setText(Functions.formatearNumero(h.megapremio?h.escudos:h.escudos - h.escudos_gratis));
		                        ((TextView) item.findViewById(R.id.item_tienda_comprar_escudos_tv_escudos_gratis)).setText("+" + Functions.formatearNumero(h.megapremio?Config.config_oferta_principiante:h.escudos_gratis) + " " + Lang.get("comun", "gratis"));
		                    }else{
		                        item.findViewById(R.id.item_tienda_comprar_escudos_tv_escudos_base).setVisibility(View.GONE);
		                        item.findViewById(R.id.item_tienda_comprar_escudos_tv_escudos_gratis).setVisibility(View.GONE);
		                    }

		                    //Para mostrar el contador en el megapremio
		                    if (h.megapremio && (long)(Usuario.getInstance().getTime_promocion() - ((System.currentTimeMillis() - Usuario.getInstance().getLastDataRead()) / 1000)) > 0) {
		                        // Only one countdown is kept; if several megapremio items qualify,
		                        // each new Contador stops and replaces the last one, and onDestroyView
		                        // stops the latest.
		                        if(countdown!=null) countdown.stop();
		                        // Remaining seconds are the promotion time minus the seconds since
		                        // the last data read. For example, 3600 with 600000 ms elapsed
		                        // gives 3000. The countdown is only built when that value is above
		                        // 0.
		                        countdown = new Contador((long)(Usuario.getInstance().getTime_promocion() - ((System.currentTimeMillis() - Usuario.getInstance().getLastDataRead()) / 1000)), (TextView)item.findViewById(R.id.item_tienda_comprar_escudos_tv_mega_countdown), rEndCountdownMegapremio);
		                        countdown.start();
		                    }
		                    item.findViewById(R.id.item_tienda_comprar_escudos_iv_comprar).setOnClickListener(new OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		                            // Google Play purchases go through the IabManager registered
		                            // in onActivityCreated with request code 1000; any other store
		                            // uses the Amazon path.
		                            if (Config.config_id_store==Constant.STORE_GOOGLE_PLAY)
		                                miInterfaz.getIabManager().launchPurchaseFlow(h.product, 1000);
		                            else loadPagoAmazon(h);
		                        }
		                    });
		                    ((TextView) item.findViewById(R.id.item_tienda_comprar_escudos_tv_comprar)).setText(Lang.get("comun", "comprar"));
		                }
						
		                // Pages are added in sorted list order, so index 0 of the pager is the
		                // first sorted item.
		                parent.addView(item);
		            }
		            // The page indicator is attached after all pages are added.
		            parent.setSeparadorView((LinearLayout) vTienda.findViewById(R.id.tienda_shields_ll_pageindicator));
		        }
		    });
			
			// Only a newly inflated vTienda is pushed, so countdown-driven reloads reuse the layer
			// already shown.
			if(addLayer) miInterfaz.setLayer(vTienda);
		}
	}

	
	/**
	 * Cash counterpart of loadEscudosView. It keeps tipo 2 products, adds no free entry and no
	 * sort, and builds no countdown.
	 */
	private void loadCashView() {
		list.clear();
		boolean addLayer = false;
		if(vTienda==null) {
			vTienda = Layer.inflar(getActivity(), R.layout.tienda_cash, null, false);
			addLayer = true;
		}
		if(vTienda==null) miInterfaz.finishFragment();
		else {
			vTienda.setId(R.layout.tienda_cash);
			((TextView) vTienda.findViewById(R.id.tienda_cash_tv_comprar_cash)).setText(Lang.get("shieldcash", "comprar_cash"));
			((TextView) vTienda.findViewById(R.id.tienda_cash_tv_cash)).setText(Lang.get("comun", "cash"));
			vTienda.findViewById(R.id.tienda_iv_cerrar).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.tienda_cash);
					miInterfaz.finishFragment();
				}
			});
			
			

			((TextView) vTienda.findViewById(R.id.tienda_cash_tv_cash_total)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
			tvNumEscCash = ((TextView) vTienda.findViewById(R.id.tienda_cash_tv_cash_total));
			final HorizontalPager parent = (HorizontalPager) vTienda.findViewById(R.id.tienda_cash_hp);
			parent.setFadingEdgeLength(60); //setea el edge del horizontal scroll para que muestre una parte del siguiente item
			parent.removeAllViews(); //limpiamos el recycler por si queda alguna View vieja
			parent.setCurrentScreen(0, false); //resetamos el scroll al primer item
			if(Data.getInstance(Config.products_pagos).toJSONArray().length()==0) parent.setVisibility(View.GONE);
			
			for(int i=0; i<Data.getInstance(Config.products_pagos).toJSONArray().length(); i++) {
				final Holder h = new Holder();
				// tipo 2 marks cash products.
				if (Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("tipo").toInt() == Integer.parseInt("2"))
				{
					h.product = Data.getInstance(Config.products_pagos).getJSONObject(i).getString("product").toString();
					h.escudos = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("escudos").toInt();
					h.escudos_gratis = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("escudos_gratis").toInt();
					h.cash = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("cash").toInt();
					h.cash_gratis = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("cash_gratis").toInt();
					h.nombre = Data.getInstance(Config.products_pagos).getJSONObject(i).getString("nombre").toString();
					h.popular = Data.getInstance(Config.products_pagos).getJSONObject(i).getInt("popular").toInt();
					h.precio = Data.getInstance(Config.products_pagos).getJSONObject(i).getString("precio").toString();
					// Cash packs never use the megapremio offer, so the "offer" branch below does
					// not trigger for them.
					h.megapremio = false;
					list.add(h);
				}
			}
			
			
			parent.post(new Runnable() {
		        @Override
		        public void run() {
					for(int i=0; i<list.size(); i++) {
						final View item = Layer.inflar(getActivity(), R.layout.item_tienda_comprar_cash, null, false);
						final Holder h = list.get(i);
						
						if(item==null) return;

						
						String img_bg = getResources().getString(R.string.boxcash_);
						// Same background rule as the shields pages, based on boxcash_. There is
						// no fade animation here.
						if(h.megapremio) img_bg += "offer";
						else if(h.product.split(getResources().getString(R.string.punto)).length>=4) img_bg += h.product.split(getResources().getString(R.string.punto))[3];
						ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+"."+img_bg+".png", (ImageView)item.findViewById(R.id.item_tienda_comprar_cash_iv_fondo));			
						
						((TextView)item.findViewById(R.id.item_tienda_comprar_cash_tv_title)).setText(h.nombre);
						((TextView)item.findViewById(R.id.item_tienda_comprar_cash_tv_cash_totales)).setText(Functions.formatearNumero(h.cash));
		
						// For example, cash 550 and cash_gratis 50 show base 500 and "+50 gratis".
						// With no bonus, both labels are hidden and only the total shows.
						if(h.cash_gratis>0) {
							item.findViewById(R.id.item_tienda_comprar_cash_tv_cash_base).setVisibility(View.VISIBLE);
							item.findViewById(R.id.item_tienda_comprar_cash_tv_cash_gratis).setVisibility(View.VISIBLE);
							((TextView)item.findViewById(R.id.item_tienda_comprar_cash_tv_cash_base)).setText(Functions.formatearNumero(h.cash - h.cash_gratis));
							((TextView)item.findViewById(R.id.item_tienda_comprar_cash_tv_cash_gratis)).setText("+"+Functions.formatearNumero(h.cash_gratis)+" "+Lang.get("comun", "gratis"));
						}else{
							item.findViewById(R.id.item_tienda_comprar_cash_tv_cash_base).setVisibility(View.GONE);
							item.findViewById(R.id.item_tienda_comprar_cash_tv_cash_gratis).setVisibility(View.GONE);
						}
		
						if(h.popular==1) {
							item.findViewById(R.id.item_tienda_comprar_cash_tv_popular).setVisibility(View.VISIBLE);
							((TextView)item.findViewById(R.id.item_tienda_comprar_cash_tv_popular)).setText(Lang.get("shieldcash", "popular"));
						}else item.findViewById(R.id.item_tienda_comprar_cash_tv_popular).setVisibility(View.GONE);
		
						((TextView)item.findViewById(R.id.item_tienda_comprar_cash_tv_comprar)).setText(Lang.get("comun", "comprar"));
						// Routes the purchase by store, as on the shields pages. Request code 1000
						// is passed to IabManager.
						item.findViewById(R.id.btnComprarCash).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (Config.config_id_store==Constant.STORE_GOOGLE_PLAY)
								{
									Log.i("shopdebug", "isnull:" + ((miInterfaz.getIabManager()==null) ? "true" : "false") + " Product:" + h.product);
									miInterfaz.getIabManager().launchPurchaseFlow(h.product, 1000);
								}
								else loadPagoAmazon(h);
							}
						});
						
						parent.addView(item);
		
					}
					parent.setSeparadorView((LinearLayout) vTienda.findViewById(R.id.tienda_cash_ll_pageindicator));	
		        }
		    });		
			
			if(addLayer) miInterfaz.setLayer(vTienda);
		}
	}
	
	/**
	 * Called after a successful Google Play purchase. loadData redraws the pages from the cache,
	 * and the posted runnable updates the balance on the current layer and the header.
	 */
	private void refreshUI() {
		if(getActivity()==null) return;
		loadData();
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Finds the layer by the layout id assigned in loadEscudosView or loadCashView.
				View v = miInterfaz.getLayerById(isEscudos? R.layout.tienda_shields : R.layout.tienda_cash);
				if(v!=null) {
					// Whichever counter exists in that layer is updated, so the shields total is
					// used when found and the cash total otherwise.
					if(v.findViewById(R.id.tienda_shields_tv_shields)!=null) ((TextView)v.findViewById(R.id.tienda_shields_tv_shields)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
					else if(v.findViewById(R.id.tienda_cash_tv_cash_total)!=null) ((TextView)v.findViewById(R.id.tienda_cash_tv_cash_total)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
					if(idr!=null) idr.updateHeader();
				}
			}
		});
	}
    
	/*
	 * Alerta error de pago.
	 * 
	 */
	private void loadErrorPago(){
		// Skips the alert when the fragment is detached, since the dialog needs an activity.
		if(getActivity()==null) return;
		View alert = DialogController.createViewAlert(miInterfaz, "", Lang.get("error", "error_generico"), 0, Lang.get("comun", "btn_aceptar"), new View.OnClickListener() {
			public void onClick(View view) {
				// The accept button removes the alert by its inc_alerta layout id.
				miInterfaz.removeLayerById(R.layout.inc_alerta);
			}
		});
		miInterfaz.setLayer(alert);
	}
	
	
	
	/* AMAZON INTEGRATION                                                                     */
	/* ********************************************************************************************/
	private void loadAmazonIAP() {
		/*
		 * Create a new PurchaseDataStorage instance and allow users to set
		 * RequestId to Receipt mapping. Then create and register our observer.
		 */
		purchaseDataStorage = new AppPurchasingObserver.PurchaseDataStorage(getActivity());

		// The observer reports Amazon results back to this fragment through the listener callbacks
		// below. Registering it with PurchasingManager is what routes those results here.
		final AppPurchasingObserver purchasingObserver = new AppPurchasingObserver(getActivity(), purchaseDataStorage);
		purchasingObserver.setListener(EscudosCash.this);
		/*
		 * Pass our observer to the PurchasingManager. The observer will be
		 * notified when the async calls return.
		 */

		PurchasingManager.registerObserver(purchasingObserver);
	}
    

    /**
     * Creates the handler used by actualizarVista, requests the Amazon user id and requests item
     * data for every product in the current list.
     */
    private void inicializarAmazon(){
		guiThreadHandler = new Handler();
    	PurchasingManager.initiateGetUserIdRequest();
    	Set<String> myskus = new HashSet<String>();
    	for (int i=0;i<list.size ();i++)
    		myskus.add(list.get(i).product);
    	PurchasingManager.initiateItemDataRequest(myskus);
  	
	}
    
    /**
     * If AppPurchasingObserver reports an Amazon error, the error alert is shown and no request is
     * sent.
     */
    private void loadPagoAmazon(Holder h){
    	if(AppPurchasingObserver.errorAmazon){
			loadErrorPago();
		}else{
	    	// The request id returned by Amazon is stored with the product id, so later callbacks
	    	// can link the response back to this product.
	    	final String requestId = PurchasingManager.initiatePurchaseRequest(h.product);
	    	//Configuramos una request de compra a amazon.
	    	purchaseDataStorage.newPurchaseData(requestId, h.product);
		}
    }
    
    @Override
	public void onGetUserIdResponseSuccessful(final String userId, final boolean userChanged) {
        // After the user id arrives, each stored request whose data exists, whose state is not
        // "sent" and whose token is not yet fulfilled is marked fulfilled, both by token and by
        // request id.
        final Set<String> requestIds = purchaseDataStorage.getAllRequestIds();
        for (final String requestId : requestIds) {
            final AppPurchasingObserver.PurchaseData purchaseData = purchaseDataStorage.getPurchaseData(requestId);
            if (purchaseData != null && !purchaseDataStorage.isRequestStateSent(requestId) && !purchaseData.isPurchaseTokenFulfilled()) {
            	purchaseDataStorage.setPurchaseTokenFulfilled(purchaseData.getPurchaseToken());
            	purchaseDataStorage.setRequestStateFulfilled(requestId);
            }
         }
    }

    @Override
    public void onGetUserIdResponseFailed(final String requestId) {
    	Functions.myLog(TAG_AMAZON,"onGetUserIdResponseFailed for requestId (" + requestId + ")");
    }
    
   

    @Override
    public void onItemDataResponseSuccessfulWithUnavailableSkus(final Set<String> unavailableSkus){
    	Functions.myLog(TAG_AMAZON,"onItemDataResponseSuccessfulWithUnavailableSkus no hay items");
    }
    
    @Override
    public void onItemDataResponseSuccessful(final Map<String, Item> itemData) {
        // Only logs SKUs that match a product in the current list. It changes no buttons or state.
        for (final Map.Entry<String, Item> entry : itemData.entrySet()) {
            final String sku = entry.getKey();
            final Item item = entry.getValue();
            for(int i=0; i<list.size(); i++) {
				if (list.get(i).product.equals(sku)){
					Functions.myLog(TAG_AMAZON,"onItemDataResponseSuccessful:enablebuyItem " + sku);
				}
			}
        }
    }

    @Override
    public void onItemDataResponseFailed(final String requestId) {
    	Functions.myLog(TAG_AMAZON,"onItemDataResponseFailed: for requestId ("+requestId+")");
    }
    
    
    /**
     * Posts to guiThreadHandler so the TextView is touched on that handler's thread. true shows
     * the shield balance and false the cash budget.
     */
    public void actualizarVista(final boolean escudos){
    	guiThreadHandler.post( new Runnable() {
    		@Override 
    		public void run(){
    			if(tvNumEscCash!=null){
	    			if(escudos){
	    				tvNumEscCash.setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
	    			}else{
	    				tvNumEscCash.setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
	    			}
    			}
    		}
    	});
    	
    }
    
    @Override
    public void onPurchaseResponseSuccess(final String userId, final String sku,final String purchaseToken) {
    	Functions.myLog(TAG_AMAZON,"onPurchaseResponseSuccess: for userId ("+userId+") sku ("+sku+")");
    	final AppPurchasingObserver.SKUData skuData = purchaseDataStorage.getSKUData(sku);
    	// Only a SKU with stored SKU data counts as a success here: tracking is sent and the
    	// counter refreshed. Any other SKU is only logged.
    	if(skuData != null) {
            if(Config.config_appflyer_abierto&&getActivity()!=null){
            	// AppsFlyer events are sent only when enabled and attached. A "purchase" event
            	// carries the amount, and a loyal_user event for cash or shields carries the
            	// revenue.
            	AppsFlyerLib.sendTrackingWithEvent(getActivity(), Config.config_appflyer_key, "purchase",""+Functions.getAmount(sku));
            	if(sku.contains("cash")) AppsFlyerLib.sendTrackingWithEvent(getActivity(), Config.config_appflyer_key, "loyal_user_cash",""+Functions.getRevenue(sku));
            	else if(sku.contains("shield")) AppsFlyerLib.sendTrackingWithEvent(getActivity(), Config.config_appflyer_key, "loyal_user_shield",""+Functions.getRevenue(sku));
            }
    		// A SKU containing "shield" updates the shield balance; any other SKU updates the cash
    		// balance.
    		actualizarVista(sku.contains("shield"));
    	}
    }
    
    @Override
    public void onPurchaseResponseAlreadyEntitled(final String userId, final String sku) {
    	// Already-entitled, invalid SKU, failed purchase, revoked SKU and failed update responses
    	// all show the same generic error alert.
    	loadErrorPago();
    	Functions.myLog(TAG_AMAZON,"onPurchaseResponseAlreadyEntitled: for userId ("+userId+") sku ("+sku+")");
    }
    
    @Override
    public void onPurchaseResponseInvalidSKU(final String userId, final String sku) {
    	loadErrorPago();
    	Functions.myLog(TAG_AMAZON,"SKU INVALIDO: for userId ("+userId+") sku ("+sku+")");
    }

    @Override
    public void onPurchaseResponseFailed(final String requestId, final String sku) {
    	loadErrorPago();
    	Functions.myLog(TAG_AMAZON,"onPurchaseResponseFailed: for requestId ("+requestId+") sku ("+sku+")");
    }

    @Override
    public void onPurchaseUpdatesResponseSuccess(final String userId, final String sku, final String purchaseToken) {
    	Functions.myLog(TAG_AMAZON,"onPurchaseUpdatesResponseSuccess: for userId ("+userId+") sku ("+sku+") purchaseToken ("+purchaseToken+")");
    }

    @Override
    public void onPurchaseUpdatesResponseSuccessRevokedSku(final String userId, final String revokedSku) {
    	loadErrorPago();
    	Functions.myLog(TAG_AMAZON,"onPurchaseUpdatesResponseSuccessRevokedSku: for userId ("+userId+")");
    }

    @Override
    public void onPurchaseUpdatesResponseFailed(final String requestId) {
    	loadErrorPago();
    	Functions.myLog(TAG_AMAZON,"onPurchaseUpdatesResponseFailed: for requestId ("+requestId+")");
    }
	
    @Override
    public void backendPurchaseFinishedCorrectly(){
    	// Shown once the backend has completed a purchase, as a layer over the store.
    	View v = DialogController.loadPaymentCompleteDialog(getActivity());
		miInterfaz.setLayer(v);
    }
    
    /*
     *	Adaptador del nuevo layout con seleccion de escudos gratis;
     *  cada elemento guarda el tipo de escudos gratis (BOTON_ESCUDOS_GRATIS_*)
     */
    
    public class EscudosGratisAdapter extends BaseAdapter{
    	 
		/**
		 * Free-offer types in the order they were added; one grid cell per entry.
		 */
		private List<HolderEscudosGratis> list;
		public EscudosGratisAdapter(){
			list = new ArrayList<HolderEscudosGratis>();
		}
		
		public void clear() {
			list.clear();
		}
	
		public int getCount() {
			return list.size();
		}
		
		public HolderEscudosGratis getItem(int position) {
			return list.get(position);
		}
	
		/**
		 * Item ids are not used, so every position reports 0.
		 */
		public long getItemId(int id) {
			return 0; //no nos interesa devolver la id
		}
		
		public View getView(int position, View view, ViewGroup parent) {
			final HolderEscudosGratis h = list.get(position);
			
			// A recycled cell is reused, so each case below sets its own visibility, image and
			// click listener on top of the previous values.
			if(view==null)
				view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_escudos_gratis, parent, false);
			
		    // Per-account data, read again for every cell. Each linking case reads its shield
		    // count from a different key of this object.
		    final JSONObject ci = Usuario.getInstance().getConnectionInfo();
		    
		    // Shared by the account-linking cells. It clears the current views and opens
		    // MyAccountFragment with a slide-in from the top.
		    OnClickListener conectarClickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					miInterfaz.removeAllViews();
					miInterfaz.cambiarDeFragment(new MyAccountFragment(),
							true,
							R.anim.fragment_transition_slide_in_top,
							android.R.anim.slide_out_right);
				}
			};
			
			// Unknown types fall to default and keep whatever the inflated or recycled view
			// already shows.
			switch (h.tipo) {
			    case BOTON_ESCUDOS_GRATIS_TAPJOY:
			    	//Configura el botón de Tapjoy
			    	((TextView)view.findViewById(R.id.item_escudos_gratis_tv_titulo)).setText("");
			    	view.findViewById(R.id.item_escudos_gratis_tv_num_coins).setVisibility(View.GONE);
			    	((ImageView)view.findViewById(R.id.item_escudos_gratis_iv_bg)).setImageResource(R.drawable.btn_tapjoy_escudos_android);
			    	view.findViewById(R.id.item_escudos_gratis_iv_bg).setOnClickListener( new OnClickListener() {
		    			public void onClick(View view) {
		    				loadTapjoyAlerta();
		    			}
		    		});
					break;
				case BOTON_ESCUDOS_GRATIS_VIDEOS:
					//Configura el botón de ver videos
					((TextView)view.findViewById(R.id.item_escudos_gratis_tv_titulo)).setText(Lang.get("shieldcash", "ver_videos"));
					view.findViewById(R.id.item_escudos_gratis_tv_num_coins).setVisibility(View.GONE);
					((ImageView)view.findViewById(R.id.item_escudos_gratis_iv_bg)).setImageResource(R.drawable.btn_videos_escudos_android);
					view.findViewById(R.id.item_escudos_gratis_iv_bg).setOnClickListener( new OnClickListener() {
		    			public void onClick(View view) {
			    				loadVideoEscudos();
		    			}
		    		});
					break;
				case BOTON_ESCUDOS_GRATIS_SUPERSONIC:
					//Configura el botón de SuperSonic
					view.findViewById(R.id.item_escudos_gratis_tv_num_coins).setVisibility(View.GONE);
					((ImageView)view.findViewById(R.id.item_escudos_gratis_iv_bg)).setImageResource(R.drawable.btn_supersonic_escudos_android);
					view.findViewById(R.id.item_escudos_gratis_iv_bg).setOnClickListener( new OnClickListener() {
		    			public void onClick(View view) {
		    				loadSupersonicAlerta();
		    			}
		    		});
					break;
				case BOTON_ESCUDOS_GRATIS_FTB:
					//Configura el botón de ftb 
					((TextView)view.findViewById(R.id.item_escudos_gratis_tv_titulo)).setText("");
					// The FTB cell reads its shield count from key "3".
					int escFTB = Data.getInstance(ci).getJSONObject("3").getInt("escudos").toInt();
					((TextView)view.findViewById(R.id.item_escudos_gratis_tv_num_coins)).setText(Functions.formatearNumero(escFTB));
					view.findViewById(R.id.item_escudos_gratis_tv_num_coins).setVisibility(View.VISIBLE);
					((TextView)view.findViewById(R.id.item_escudos_gratis_tv_titulo)).setText(Lang.get("mi_cuenta", "ftbaccount"));
					((ImageView)view.findViewById(R.id.item_escudos_gratis_iv_bg)).setImageResource(R.drawable.btn_ftbaccount_escudos_android);
					view.findViewById(R.id.item_escudos_gratis_iv_bg).setOnClickListener(conectarClickListener);
					break;
				case BOTON_ESCUDOS_GRATIS_FB:
					//Configura el botón de fb
					((TextView)view.findViewById(R.id.item_escudos_gratis_tv_titulo)).setText("");
					// The Facebook cell reads its shield count from key "2".
					int escFB = Data.getInstance(ci).getJSONObject("2").getInt("escudos").toInt();
					((TextView)view.findViewById(R.id.item_escudos_gratis_tv_num_coins)).setText(Functions.formatearNumero(escFB));
					view.findViewById(R.id.item_escudos_gratis_tv_num_coins).setVisibility(View.VISIBLE);
					((TextView)view.findViewById(R.id.item_escudos_gratis_tv_titulo)).setText("FACEBOOK CONNECT");
						
					((ImageView)view.findViewById(R.id.item_escudos_gratis_iv_bg)).setImageResource(R.drawable.btn_facebook_escudos_android);
					view.findViewById(R.id.item_escudos_gratis_iv_bg).setOnClickListener(conectarClickListener);
					break;
				case BOTON_ESCUDOS_GRATIS_EMAIL:
					//Configura el botón de mail
					((TextView)view.findViewById(R.id.item_escudos_gratis_tv_titulo)).setText(Lang.get("mi_cuenta", "email"));
					// The email cell reads its shield count from key "1".
					int escMail = Data.getInstance(ci).getJSONObject("1").getInt("escudos").toInt();
					((TextView)view.findViewById(R.id.item_escudos_gratis_tv_num_coins)).setText(Functions.formatearNumero(escMail));
					view.findViewById(R.id.item_escudos_gratis_tv_num_coins).setVisibility(View.VISIBLE);
					view.findViewById(R.id.item_escudos_gratis_iv_bg).setOnClickListener(conectarClickListener);
					break;
				default:
					break;
			}
			return view;
		}
	
		/**
		 * Adds one cell of the given BOTON_ESCUDOS_GRATIS_* type. The caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void add(int elemento) {
			final HolderEscudosGratis hg = new HolderEscudosGratis();
			hg.tipo = elemento;
			list.add(hg);
		}
		
		private class HolderEscudosGratis{
			int tipo;
		}
    	
    }
    /**
     * Builds the free-shields grid in the order given by AdsManager.getItemsOrder, adding only
     * offers whose conditions hold, then shows it as a layer.
     */
    private void loadSelectorEscudosGratis(){
    	View v = Layer.inflar(getActivity(), R.layout.inc_escudos_gratis, null, false);
		if (v != null) {
			// The same safe id is computed again on close, so removeLayerById finds this layer.
			v.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_escudos_gratis));
			
			ImageView iv_close = (ImageView)v.findViewById(R.id.inc_escudos_gratis_iv_cerrar);
			iv_close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_escudos_gratis));
				}
			});
			
			final TextView title = (TextView) v.findViewById(R.id.inc_escudos_gratis_tv_titulo);
			title.setText(Lang.get("shieldcash", "escudos_gratis")); 
			escudosGratisAdapter = new EscudosGratisAdapter(); 
			
			//mis cuentas
			JSONObject ci = Usuario.getInstance().getConnectionInfo();
			//ofertas
			List<JSONObject> itemsOrder = AdsManager.getInstance().getItemsOrder();
			// Names that match none of the branches are skipped, so the server-side order decides
			// both which cells appear and where.
			for(int i=0; i<itemsOrder.size();i++){
				JSONObject jItem = itemsOrder.get(i);
				String itemName = Data.getInstance(jItem).getString("nombre").toString();
				if(itemName.equals("facebook")){
					int escFB = Data.getInstance(ci).getJSONObject("2").getInt("escudos").toInt();
					// The Facebook cell appears when that account grants shields and id_fb is
					// below 1 (0 when missing). The FTB branch uses the same rule with key "3" and
					// id_ftb.
					if(escFB != 0 && Data.getInstance(ci).getJSONObject("2").getInt("id_fb", 0).toInt() < 1){
						escudosGratisAdapter.add(BOTON_ESCUDOS_GRATIS_FB);
					}
						
				}else if(itemName.equals("ftb")){
					int escFTB = Data.getInstance(ci).getJSONObject("3").getInt("escudos").toInt();
					if(escFTB != 0 && Data.getInstance(ci).getJSONObject("3").getInt("id_ftb", 0).toInt() < 1){
						escudosGratisAdapter.add(BOTON_ESCUDOS_GRATIS_FTB);
					}
				}else if(itemName.equals("tapjoy")){
					// Returning here leaves the selector without showing its layer.
					if(AdsManager.getInstance() == null) 
						return;
					TapJoyConfig tConfig = AdsManager.getInstance().getTapJoy().getConfig();
					if(tConfig.isEnabledOfferwall()){
						escudosGratisAdapter.add(BOTON_ESCUDOS_GRATIS_TAPJOY);
					}
				}else if(itemName.equals("adcolony")){
					if(AdsManager.getInstance() == null) 
						return;
					 // The "adcolony" entry adds the videos cell when either Tapjoy or Supersonic
					 // has videos enabled.
					 TapJoyConfig tConfig = (AdsManager.getInstance().getTapJoy()==null?null:AdsManager.getInstance().getTapJoy().getConfig());
					 SupersonicAdsConfig sConfig = (AdsManager.getInstance().getSupersonic()==null?null:AdsManager.getInstance().getSupersonic().getConfig());
					 if(tConfig.isEnabledVideos()||sConfig.isEnabledVideos()){
						 escudosGratisAdapter.add(BOTON_ESCUDOS_GRATIS_VIDEOS);
					 }
				}else if(itemName.equals("supersonic")){
					if(AdsManager.getInstance() == null) 
						return;
					// Supersonic appears only when it exists and its offerwall is enabled.
					if(AdsManager.getInstance().getSupersonic()!=null){
						SupersonicAdsConfig sConfig = AdsManager.getInstance().getSupersonic().getConfig();
						if(sConfig.isEnabledOfferwall()){
							escudosGratisAdapter.add(BOTON_ESCUDOS_GRATIS_SUPERSONIC);
						}
					}
				}
			}
			
			// Notifying after setAdapter makes the grid draw the cells added above.
			final GridView parent = (GridView) v.findViewById(R.id.inc_escudos_gtatis_gv);
			parent.setAdapter(escudosGratisAdapter);
			escudosGratisAdapter.notifyDataSetChanged();
			miInterfaz.setLayer(v);
		}
    }
    /**
     * Warns that the reward may take time. Accepting closes the alert and opens the Tapjoy
     * offerwall.
     */
    private void loadTapjoyAlerta(){
    	View vAlerta = DialogController.createViewAlert(getActivity(), null, Lang.get("shieldcash", "puede_tardar"), 0, null, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(R.layout.inc_alerta);
				AdsManager.getInstance().getTapJoy().showOfferwall();
			}
		});
    	miInterfaz.setLayer(vAlerta);
    }
    
    /**
     * Same alert as the Tapjoy one, but accepting opens the Supersonic offerwall.
     */
    private void loadSupersonicAlerta(){
    	View vAlerta = DialogController.createViewAlert(getActivity(), null, Lang.get("shieldcash", "puede_tardar"), 0, null, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(R.layout.inc_alerta);
				AdsManager.getInstance().getSupersonic().showOfferwall();
			}
		});
    	miInterfaz.setLayer(vAlerta);
    }
    
    /**
     * Tries Tapjoy's "ver_video" event first. If that event does not load, Supersonic rewarded
     * video is used when enabled; otherwise a "no videos" dialog is shown. The transition flag is
     * set on start and cleared on each terminal callback.
     */
    private void loadVideoEscudos(){
    	OnRewardedVideoListener supersonicCallback = new OnRewardedVideoListener() {
			
			@Override
			public void onRVNoMoreOffers() {
				Functions.myLog("SUPERSONIC: no hay mas videos posibles");
				miInterfaz.setTransition(false);
			}
			
			@Override
			public void onRVInitSuccess(AdUnitsReady adUnitsReady) {
				Functions.myLog("SUPERSONIC: video ready");
				// The video is shown only after Supersonic reports its init succeeded.
				AdsManager.getInstance().getSupersonic().showRewardedVideo();
			}
			
			@Override
			public void onRVInitFail(String error) {
				Functions.myLog("SUPERSONIC: video not ready");
				// Init failure shows the no-videos alert and clears the transition.
				View vDialog = DialogController.createViewAlert(getActivity(), null, Lang.get("shieldcash", "videos_no_disponibles"), 0, null, null);
				miInterfaz.setLayer(vDialog);
				miInterfaz.setTransition(false);
			}
			
			@Override
			public void onRVGeneric(String message1, String message2) {
				Functions.myLog("SUPERSONIC: Evento "+message1+" | "+message2);
			}
			
			@Override
			public void onRVAdCredited(int credits) {
				Functions.myLog("SUPERSONIC: creditos entregados "+ credits);
				// Both crediting and closing clear the transition, so the flag is reset whichever
				// of the two arrives.
				miInterfaz.setTransition(false);
			}
			
			@Override
			public void onRVAdClosed() {
				Functions.myLog("SUPERSONIC: cerrados los videos");
				miInterfaz.setTransition(false);
			}
		};
    	
    	TapJoyAdsLoader.OnTapJoyEventLoaded tapjoyCallback = new TapJoyAdsLoader.OnTapJoyEventLoaded() {
			
			@Override
			public void onEventLoaded() {
				Functions.myLog("Listo video de tapjoy");
				// Posting to the fragment view runs the show call and the transition reset on that
				// view's thread.
				getView().post(new Runnable() {
					
					@Override
					public void run() {
						AdsManager.getInstance().getTapJoy().showEvent();
						miInterfaz.setTransition(false);
					}
				});
				
				
			}

			@Override
			public void onEventNotLoaded() {
				// The Supersonic fallback is used only when its videos are enabled.
				if(AdsManager.getInstance().getSupersonic().getConfig().isEnabledVideos()){
					AdsManager.getInstance().getSupersonic().loadRewardedVideo(supersonicCallback);
				}else{
					View vDialog = DialogController.createViewAlert(getActivity(), null, Lang.get("shieldcash", "videos_no_disponibles"), 0, null, null);
					miInterfaz.setLayer(vDialog);
					miInterfaz.setTransition(false);
				}
			}
		};
		
		// The transition flag is raised before any ad request. Each branch below, or its
		// callbacks, is what clears it.
		miInterfaz.setTransition(true);
		
		// Tapjoy takes priority. With neither network enabled for videos, the flag is cleared at
		// once.
		if(AdsManager.getInstance().getTapJoy().getConfig().isEnabledVideos())
			AdsManager.getInstance().getTapJoy().sendEvent(getActivity(), "ver_video", tapjoyCallback);
		else if(AdsManager.getInstance().getSupersonic().getConfig().isEnabledVideos())	
			AdsManager.getInstance().getSupersonic().loadRewardedVideo(supersonicCallback);
		else
			miInterfaz.setTransition(false);
    	
    }

    /**
     * Orders megapremio Holders before all others and treats any two with the same flag as equal.
     */
    public static class CompararPorItemEscudosMegapremio implements Comparator<EscudosCash.Holder>
    {
    	// Comparador para ordenar los megapremios por delante de todos los productos, sin especificar orden entre ellos
    	
    	@Override
		public int compare(EscudosCash.Holder h1, EscudosCash.Holder h2) {
			int i = 0;
			
			//h1 y h2 son ambos megapremios o no (entonces lo mismo)
			if ((h1.megapremio && h2.megapremio) || (!h1.megapremio && !h2.megapremio)) {
				i=0;
			}
			else
			if (h1.megapremio && !h2.megapremio) {
				
				//h1 va antes de h2
				i = -1;
			}
			else
			{
				//h1 va despues de h2
				i = 1;	
			}
			
			
			// Returns -1, 0 or 1. For example, a megapremio item against a regular one returns -1,
			// and the reverse returns 1.
			return i;
		
    	}
    }

}
