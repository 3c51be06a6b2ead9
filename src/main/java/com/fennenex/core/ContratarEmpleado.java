/*
 * Shows the staff a user can hire, either coaches or finance staff depending on tipo, as pages of
 * a horizontal pager, and lets them hire one. onActivityCreated reads tipo back from the
 * arguments, sets up the font factory, fills the header, then asks the server for the list and
 * loads an ad banner. Each server call is given a runnable that checks the shared receivedData and
 * then rebuilds the pager through updateUI and getItemView. A hire goes from the page's button to
 * a funds check and a confirm dialog, then to a "mejora" request whose success rebuilds the same
 * pager from the new response.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.busevents.finances.UpdateFinancesResources;
import com.fennenex.busevents.team.UpdateTeamResources;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.EntrenadorEmp;
import com.fennenex.data.FinanzasEmp;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.HorizontalPager;
import com.gameanalytics.android.GameAnalytics;
import com.mopub.mobileads.MoPubView;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContratarEmpleado extends CommonFragment{
	/**
	 * Kept after the first banner is built so that a later loadAds call sees it and does not add a
	 * second view to adContainer.
	 */
	private MoPubView moPubView;
	private AbstractFontFactory fontFactory;
	/**
	 * Compared with Constant.EMPLEADO_ENTRENADOR and Constant.EMPLEADO_FINANCIERO in getItemView
	 * to pick which model each page uses, and sent as the tipo parameter in both server requests.
	 */
	private int tipo;
	
	/** For the system, which creates the screen again with its arguments (tipo). */
	public ContratarEmpleado(){}
	
	//Constructor
	public ContratarEmpleado(int tipo){
		// Also stored in the arguments Bundle, because onActivityCreated overwrites the field from
		// there; a fragment recreated through the empty constructor gets tipo only that way.
		this.tipo = tipo;
		Bundle b = new Bundle();
		b.putInt("tipo", tipo);
		setArguments(b);
	}
	
	//Inflar la vista
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.contratar_empleado, container, false);
	}
	
	//Cargar la vista
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		tipo = getArguments().getInt("tipo");
		
		//Instanciar primero el factory
		fontFactory = new RobotoFontFactory(getActivity()); 
		
		//Carga de la página
		loadTextos();
		// Runs after fontFactory is created, since getItemView sets the condensed font on every
		// text of every page it builds.
		loadData();
		loadAds();
	}
	
	private void loadAds(){		
		// Returns without doing anything when there is no AdsManager, the view is gone, or the
		// inflated layout has no adContainer to hold a banner.
		if(AdsManager.getInstance()==null || getView()==null || getView().findViewById(R.id.adContainer)==null) return;

		MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
		
		// A banner is built only when the ad percentages allow MoPub for "mejorar_empleado" and
		// none exists yet. In every other case, including a repeat call while a banner already
		// exists, the else branch destroys any existing banner.
		if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, "mejorar_empleado") && moPubView == null){
			ViewGroup adContainer = (ViewGroup) getView().findViewById(R.id.adContainer);
			
	        moPubView = new MoPubView(getActivity().getApplicationContext());
	        FrameLayout.LayoutParams mopubViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

	        // The id comes from LayoutIds for the mopub_banner layout rather than a fixed resource
	        // id, and is set before the view is added and the banner is requested.
	        moPubView.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.mopub_banner));
	        adContainer.addView(moPubView, mopubViewParams);
	        
	        moPub.showBanner(moPubView, moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
			
		}else{
			if(moPub != null && moPubView != null){
				moPub.destroyBanner(moPubView);
			}
		}
		
	}
	
	//Cargar datos
	private void loadData(){
        // updateUI runs only when ErrorManager.check finds nothing to report in receivedData, the
        // field this fragment's server requests fill.
        Runnable rData = new Runnable(){
			public void run(){
				if(!ErrorManager.getInstance().check(receivedData)){
					updateUI();
				}
			}
        };
		ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();
		// Asks the server for the list of staff of the current tipo; the runnable then renders the
		// list from receivedData.
		dataAT.execute(new Connect_Holder("empleados.php", "op=dame_datos&tipo="+tipo, 2, null, rData));
	}
	
	//UI
	private void updateUI(){
		// Each level of datos.empleados is checked in turn. A missing object, a missing array or
		// an empty array all close the screen, so the pager is never left with zero pages.
		if(receivedData==null || receivedData.optJSONObject("datos")==null 
				|| receivedData.optJSONObject("datos").optJSONArray("empleados")==null 
				|| receivedData.optJSONObject("datos").optJSONArray("empleados").length()==0){
			miInterfaz.finishFragment(); //Cerrar página
			return;
		}
		
		HorizontalPager hp = (HorizontalPager) getView().findViewById(R.id.contratar_empleado_hp);
		hp.setItemDivider(1f);
		((LinearLayout) getView().findViewById(R.id.contratar_empleado_ll_pageindicator)).removeAllViews(); //TIENES QUE LIMPIAR LOS VIEWS
		hp.removeAllViews(); //TIENES QUE LIMPIAR LOS VIEWS
		JSONArray empleados = receivedData.optJSONObject("datos").optJSONArray("empleados");
		for(int i=0; i<empleados.length(); i++){
			// The index is passed so getItemView can treat the first entry differently; a null
			// page is skipped rather than added.
			View v = getItemView(empleados.optJSONObject(i),i);
			if(v!=null) hp.addView(v);
		}
		// The indicator is attached only after all pages exist, then the pager jumps to the first
		// page.
		hp.setSeparadorView((LinearLayout) getView().findViewById(R.id.contratar_empleado_ll_pageindicator));
		hp.setCurrentScreen(0, true);
	}

	/**
	 * Builds one pager page from a JSON entry. Only one of entrenador and financiero is built,
	 * chosen by tipo; if tipo matches neither, the inflated layout is returned with no data filled
	 * in.
	 */
	private View getItemView(JSONObject empleadoJSON, final int idx){
		final EntrenadorEmp entrenador;
		if(tipo==Constant.EMPLEADO_ENTRENADOR) entrenador = new EntrenadorEmp(empleadoJSON, true);
		else entrenador = null;
		final FinanzasEmp financiero;
		if(tipo==Constant.EMPLEADO_FINANCIERO) financiero = new FinanzasEmp(empleadoJSON, true);
		else financiero = null;
		View v = Layer.inflar(getActivity().getApplicationContext(), R.layout.item_contratar_empleado, null, false);
		if(v==null) v = null;
		else if(entrenador!=null){
			ImageView ivEmployed = (ImageView) v.findViewById(R.id.item_contratar_empleado_iv_foto);
			int level = entrenador.getNivel();
			// The level picks the portrait; -1 is passed through as given.
			ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_ENTRENADOR, level, -1);
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_title)).setText(entrenador.getNombre());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_nivel)).setText("* "+Lang.get("comun", "nivel")+": "+entrenador.getNivel());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_title)).setTypeface(fontFactory.getCondensedFont());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_nivel)).setTypeface(fontFactory.getCondensedFont());
			
			// A hire button is shown only for entries that are not mejorable and not at index 0;
			// every other entry gets the "hired" stamp. Example: three entries that are all not
			// mejorable give a stamp on page 0 and hire buttons on pages 1 and 2.
			if(!entrenador.isMejorable() && idx!=0){
				v.findViewById(R.id.item_contratar_empleado_iv_contratado).setVisibility(View.GONE);
				v.findViewById(R.id.item_contratar_empleado_ll_contratar).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.item_contratar_empleado_iv_contratar)).setText(Lang.get("empleados", "contratar"));
				((TextView) v.findViewById(R.id.item_contratar_empleado_iv_contratar)).setTypeface(fontFactory.getCondensedFont());
				// The listener captures this page's entrenador, so each page's button asks to hire
				// its own coach.
				v.findViewById(R.id.item_contratar_empleado_iv_contratar).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadContratarMejorarConfirmacion(entrenador);
					}
				});
				((TextView) v.findViewById(R.id.item_contratar_empleado_tv_coste)).setText(Lang.get("subasta", "coste")+": ");
				// A tipoCoste of 1 shows the coin icon; any other value shows the cash icon,
				// though the funds check treats only 1 and 2 as costs.
				if(entrenador.getTipoCoste()==1) ((ImageView) v.findViewById(R.id.item_contratar_iv_escudos)).setImageResource(R.drawable.icon_coin_android);
				else ((ImageView) v.findViewById(R.id.item_contratar_iv_escudos)).setImageResource(R.drawable.icon_cash_android);  
				((TextView) v.findViewById(R.id.item_contratar_empleado_tv_coste_value)).setText(Functions.formatearNumero(entrenador.getCosteCantidad()));
				((TextView) v.findViewById(R.id.item_contratar_empleado_tv_coste_value)).setTypeface(fontFactory.getCondensedFont());
			}else{
				// Stamp branch: the hire controls are hidden and the stamp is shown and animated
				// in.
				v.findViewById(R.id.item_contratar_empleado_ll_contratar).setVisibility(View.GONE);
				v.findViewById(R.id.item_contratar_empleado_iv_contratado).setVisibility(View.VISIBLE);
				v.findViewById(R.id.item_contratar_empleado_iv_contratado).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_center));
				// Scales the stamp from six times its size down to normal size around its centre,
				// over 800 ms with a bounce, so it appears to drop onto the page.
				ScaleAnimation sa = new ScaleAnimation(6, 1, 6, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setDuration(800);
				sa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// When the stamp lands, the pager scrolls to its last page. getView is
						// read at that moment: null once the screen has been left.
						if(getView()==null) return;
						HorizontalPager hp = (HorizontalPager) getView().findViewById(R.id.contratar_empleado_hp);
						if(hp!=null) hp.setCurrentScreen(hp.getChildCount()-1, true);
					}
				});
				sa.setInterpolator(new BounceInterpolator());
				// startAnimation begins the scale at once; its end listener then moves the pager
				// as described.
				v.findViewById(R.id.item_contratar_empleado_iv_contratado).startAnimation(sa);
			}
			
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_01)).setText(Lang.get("empleados", "huecos_mejora").replace("$$$", ""+entrenador.getHuecosMejora()));
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_02)).setText(Lang.get("empleados", "max_nivel_mejora").replace("$$$", ""+entrenador.getMaxNivelMejora()));
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_03)).setText(Lang.get("empleados", "huecos_entrenamiento").replace("$$$", ""+entrenador.getHuecosEntrenamiento()));
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_01)).setTypeface(fontFactory.getCondensedFont());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_02)).setTypeface(fontFactory.getCondensedFont());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_03)).setTypeface(fontFactory.getCondensedFont());
		}else if(financiero!=null){
			// Finance staff use the same page layout and view ids as coaches; only the portrait
			// type and the three stat texts below differ.
			ImageView ivEmployed = (ImageView) v.findViewById(R.id.item_contratar_empleado_iv_foto);
			int level = financiero.getNivel();
			ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_FINANZAS, level, -1);
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_title)).setText(financiero.getNombre());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_nivel)).setText("* "+Lang.get("comun", "nivel")+": "+financiero.getNivel());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_title)).setTypeface(fontFactory.getCondensedFont());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_nivel)).setTypeface(fontFactory.getCondensedFont());
			
			// Same rule as for coaches: a hire button appears only for an entry that is not
			// mejorable and not at index 0.
			if(!financiero.isMejorable() && idx!=0){
				v.findViewById(R.id.item_contratar_empleado_iv_contratado).setVisibility(View.GONE);
				v.findViewById(R.id.item_contratar_empleado_ll_contratar).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.item_contratar_empleado_iv_contratar)).setText(Lang.get("empleados", "contratar"));
				((TextView) v.findViewById(R.id.item_contratar_empleado_iv_contratar)).setTypeface(fontFactory.getCondensedFont());
				v.findViewById(R.id.item_contratar_empleado_iv_contratar).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadContratarMejorarConfirmacion(financiero);
					}
				});
				((TextView) v.findViewById(R.id.item_contratar_empleado_tv_coste)).setText(Lang.get("subasta", "coste")+": ");
				((TextView) v.findViewById(R.id.item_contratar_empleado_tv_coste)).setTypeface(fontFactory.getCondensedFont());
				// Same icon rule as the coach branch: 1 shows coins, any other value shows cash.
				if(financiero.getTipoCoste()==1) ((ImageView) v.findViewById(R.id.item_contratar_iv_escudos)).setImageResource(R.drawable.icon_coin_android);
				else ((ImageView) v.findViewById(R.id.item_contratar_iv_escudos)).setImageResource(R.drawable.icon_cash_android);
				((TextView) v.findViewById(R.id.item_contratar_empleado_tv_coste_value)).setText(Functions.formatearNumero(financiero.getCosteCantidad()));
				((TextView) v.findViewById(R.id.item_contratar_empleado_tv_coste_value)).setTypeface(fontFactory.getCondensedFont());
			}else{
				v.findViewById(R.id.item_contratar_empleado_ll_contratar).setVisibility(View.GONE);
				v.findViewById(R.id.item_contratar_empleado_iv_contratado).setVisibility(View.VISIBLE);
				v.findViewById(R.id.item_contratar_empleado_iv_contratado).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_center));
				// Same 6x-to-1x bounce stamp as the coach branch, with the same pager jump when it
				// ends.
				ScaleAnimation sa = new ScaleAnimation(6, 1, 6, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setDuration(800);
				sa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The view may be gone by the time the animation ends, so it is checked
						// before the pager is looked up.
						if(getView()==null) return;
						HorizontalPager hp = (HorizontalPager) getView().findViewById(R.id.contratar_empleado_hp);
						if(hp!=null) hp.setCurrentScreen(hp.getChildCount()-1, true);
					}
				});
				sa.setInterpolator(new BounceInterpolator());
				v.findViewById(R.id.item_contratar_empleado_iv_contratado).startAnimation(sa);
			}
			
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_01)).setText(Lang.get("empleados", "millones_banco").replace("$$$", ""+financiero.getMillonesBanco()));
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_02)).setText(Lang.get("empleados", "trabajos_nivel").replace("$$$", ""+financiero.getMax_nivel_instalaciones()));
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_03)).setText(Lang.get("empleados", "trabajos_simultaneos").replace("$$$", ""+financiero.getMax_trabajos()));
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_01)).setTypeface(fontFactory.getCondensedFont());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_02)).setTypeface(fontFactory.getCondensedFont());
			((TextView) v.findViewById(R.id.item_contratar_empleado_tv_03)).setTypeface(fontFactory.getCondensedFont());
		}
		// May be a bare layout when tipo matched neither kind; updateUI still adds it as a page.
		return v;
	}
	
	//Cargar textos
	private void loadTextos(){
		((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "contratar_empleado"));
		((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
	}
	
	//Cada vez que se inicia y se cierra
	public void onStart(){
		super.onStart();
	}
	public void onStop(){
		super.onStop();
	}
	
	/**
	 * idr.updateEquipo is called when the view is torn down, before the superclass handles the
	 * teardown.
	 */
	public void onDestroyView(){
		idr.updateEquipo();
		super.onDestroyView();
	}
	
	//Cargar contratación mejora
	private void loadContratarMejorarConfirmacion(final EntrenadorEmp entrenador){
		// The balance is checked before any dialog opens. A tipoCoste of 1 is compared with
		// escudos and 2 with presupuesto; any other value skips the check. Example: escudos 40 and
		// a cost of 50 show the no-shields error and stop.
		if(entrenador.getTipoCoste()==1){
			if(Usuario.getInstance().getEscudos() < entrenador.getCosteCantidad()){
				loadErrorNoEscudos();
				return;
			}
		}else if(entrenador.getTipoCoste()==2){
			if(Usuario.getInstance().getPresupuesto() < entrenador.getCosteCantidad()){
				loadErrorNoCash();
				return;
			}
		}
		
		// The confirm button removes the dialog layer first and then sends the hire; the cancel
		// button only removes the layer.
		View v = DialogController.createViewConfirm(getActivity(), Lang.get("alertas", "nuevo_empleado"), Functions.replaceText(Lang.get("empleados", "seguro_contratar"), entrenador.getNombre(), Functions.formatearNumero(entrenador.getCosteCantidad())), 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
				contratarEmpleado(entrenador);
			}
		}, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
			}
		});
		miInterfaz.setLayer(v);
	}
	/**
	 * Finance version of the same flow: funds check, then a confirm dialog that leads to
	 * contratarEmpleado for this FinanzasEmp.
	 */
	private void loadContratarMejorarConfirmacion(final FinanzasEmp financiero){
		if(financiero.getTipoCoste()==1){
			if(Usuario.getInstance().getEscudos() < financiero.getCosteCantidad()){
				loadErrorNoEscudos();
				return;
			}
		}else if(financiero.getTipoCoste()==2){
			if(Usuario.getInstance().getPresupuesto() < financiero.getCosteCantidad()){
				loadErrorNoCash();
				return;
			}
		}
		
		View v = DialogController.createViewConfirm(getActivity(), Lang.get("alertas", "nuevo_empleado"), Functions.replaceText(Lang.get("empleados", "seguro_contratar"), financiero.getNombre(), Functions.formatearNumero(financiero.getCosteCantidad())), 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
				contratarEmpleado(financiero);
			}
		}, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
			}
		});
		miInterfaz.setLayer(v);
	}
	
	//Acción de contratar o mejorar empleado viniendo desde los botones uis
	private void contratarEmpleado(final EntrenadorEmp e){
        // On success, spending is logged to GameAnalytics only when that config flag is set. The
        // game's staff data is then reloaded, the pager rebuilt and a team-resources event posted
        // for other screens listening on the EventBus.
        Runnable rContratar = new Runnable(){
			public void run(){
				if(!ErrorManager.getInstance().check(receivedData)){
					if(Config.config_gameanalytics_abierto){
						if(e.getTipoCoste()==1) GameAnalytics.newDesignEvent("CoinsGastadas:Empleados", e.getCosteCantidad()*1f);
						else if(e.getTipoCoste()==2) GameAnalytics.newDesignEvent("CashGastado:Empleado", e.getCosteCantidad()*1f);
					}
					// updateUI then reads datos.empleados from this same hire response; if the
					// response lacks it, updateUI closes the screen.
					Empleados.loadEmpleados(receivedData.optJSONObject("empleados"));
					updateUI();
					EventBus.getDefault().post(new UpdateTeamResources());
				}
			}
        };
		ConnectToServerAsyncTask contratarAT = new ConnectToServerAsyncTask();
		// Sends the hire request for the current tipo; the result is handled by rContratar.
		contratarAT.execute(new Connect_Holder("empleados.php", "op=mejora&&tipo="+tipo, 2, null, rContratar));
	}
	private void contratarEmpleado(final FinanzasEmp f){
        Runnable rContratar = new Runnable(){
			public void run(){
				if(!ErrorManager.getInstance().check(receivedData)){
					if(Config.config_gameanalytics_abierto){
						// Cost type 1 is logged as coins spent and 2 as cash spent, with the
						// amount converted to float for the event value.
						if(f.getTipoCoste()==1) GameAnalytics.newDesignEvent("CoinsGastadas:Empleados", f.getCosteCantidad()*1f);
						else if(f.getTipoCoste()==2) GameAnalytics.newDesignEvent("CashGastado:Empleado", f.getCosteCantidad()*1f);
					}
					Empleados.loadEmpleados(receivedData.optJSONObject("empleados"));
					updateUI();
					// Unlike the coach hire, this posts UpdateFinancesResources, so listeners of
					// finance data refresh rather than those of team data.
					EventBus.getDefault().post(new UpdateFinancesResources());
				}
			}
        };
		ConnectToServerAsyncTask contratarAT = new ConnectToServerAsyncTask();
		// Same endpoint and parameters as the coach hire; the only difference is which runnable
		// handles the response.
		contratarAT.execute(new Connect_Holder("empleados.php", "op=mejora&&tipo="+tipo, 2, null, rContratar));
	}
}
