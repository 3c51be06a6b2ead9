/*
 * Runs the finances menu screen: six buttons, four opening other screens (Banco, Socios,
 * CiudadDeportiva, ContratarEmpleado), one showing a coming-soon notice and one calling
 * LoadCompartirFanCode. The screen also has a background, a finance employee portrait, a
 * pending-requests badge and an optional MoPub banner. onActivityCreated fills images, labels,
 * listeners and the badge, then the ad, before the button rows animate in. moPubView is the only
 * field: loadAds creates it and destroyAd, run from onDestroyView, releases it. An
 * UpdateFinancesResources event reloads just the portrait.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.animations.HomeAnimations;
import com.fennenex.busevents.finances.UpdateFinancesResources;
import com.fennenex.commons.CommonFragment;
import com.fennenex.controllers.TypefaceHelper;
import com.fennenex.core.city.CiudadDeportiva;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.views.SolidColorImageViewPulsado;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.mopub.mobileads.MoPubView;

import java.util.LinkedList;

public class Finanzas extends CommonFragment {
	/**
	 * Banner currently in the ad container, or null; a non-null value keeps loadAds from creating
	 * another one.
	 */
	private MoPubView moPubView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.finanzas, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadResources();
		loadTextos();
		loadListeners();
		// The badge count is set only here; the UpdateFinancesResources handler does not refresh
		// it.
		updateSolicitudes();
		loadAds();
		HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.finanzas_ll_buttons));
		HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.finanzas_ll_text_buttons));
	}

	/**
	 * Adds a banner only when an AdsManager exists, the view is alive and the layout has an
	 * adContainer.
	 */
	private void loadAds() {
		if(AdsManager.getInstance() != null && getView() != null && getView().findViewById(R.id.adContainer) != null) {
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			// Uses the "finanzas" placement for the ad decision; the null check stops a second
			// call from adding another banner.
			if (AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, "finanzas") && moPubView == null) {
				ViewGroup adContainer = (ViewGroup)getView().findViewById(R.id.adContainer);
				moPubView = new MoPubView(getActivity().getApplicationContext());
				FrameLayout.LayoutParams mopubViewParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				moPubView.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.mopub_banner));
				adContainer.addView(moPubView, mopubViewParams);
				moPub.showBanner(moPubView, moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
			}
			else if(moPub != null && moPubView != null){
				moPub.destroyBanner(moPubView);
			}
		}
	}

	/**
	 * Releases the banner and clears moPubView so a later loadAds can start over; it acts only
	 * while the view and adContainer are still found.
	 */
	private void destroyAd() {
		if(AdsManager.getInstance() != null && getView() != null && getView().findViewById(R.id.adContainer) != null) {
			if (moPubView != null) {
				AdsManager.getInstance().getMoPub().destroyBanner(moPubView);
				moPubView = null;
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The banner is released before the base class tears down the view.
		destroyAd();
		super.onDestroyView();
	}

	private void loadResources() {
		loadEmployerResources();
		// Background is the CDN base URL from Config plus a fixed file name, faded in with the
		// shared background image options.
		ImageDownloader.setImageCache(
				Config.config_cdn_base_url + "mobile.menu_background.default.jpg",
				(ImageView)getView().findViewById(R.id.finanzas_iv_background),
				AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in),
				ImageOptions.getInstance().getImageBackgroundOptions());

		
	}
	/**
	 * Logs the event, then reloads only the employee portrait; labels, badge and ad are left
	 * alone.
	 */
	public void onEventMainThread(UpdateFinancesResources updateFinancesResources) {
		Functions.myLog("kelvin", "onEvent");
		loadEmployerResources();
	}
	private void loadEmployerResources() {
		// An event can arrive when the fragment has no view; in that case the handler does nothing
		// instead of looking up views.
		if(getView()!=null){
			// The image comes from the finance employee type, the level of the finance employee
			// record and the team color id.
			ImageDownloader.setImageEmployed((ImageView)getView().findViewById(R.id.finanzas_iv_jugador),
					Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel(),
					Functions.getColorIdTeam());

		}
	}
	/**
	 * Four buttons replace the current screen through miInterfaz with slide-in-left and
	 * slide-out-right animations; the other two do not switch fragments.
	 */
	private void loadListeners(){

		getView().findViewById(R.id.finanzas_iv_banco).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new Banco(),false,R.anim.fragment_transition_slide_in_left,android.R.anim.slide_out_right);
			}
		});
		getView().findViewById(R.id.finanzas_iv_socios).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new Socios(),false,R.anim.fragment_transition_slide_in_left,android.R.anim.slide_out_right);
			}
		});
		getView().findViewById(R.id.finanzas_iv_instalaciones).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new CiudadDeportiva(),false,R.anim.fragment_transition_slide_in_left,android.R.anim.slide_out_right);
			}
		});
		getView().findViewById(R.id.finanzas_iv_contratar_empleado).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new ContratarEmpleado(Constant.EMPLEADO_FINANCIERO),false,R.anim.fragment_transition_slide_in_left,android.R.anim.slide_out_right);
			}
		});
		getView().findViewById(R.id.finanzas_iv_trabajos).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// No screen exists for this button yet, so a shared coming-soon notice is shown
				// instead.
				Functions.loadCommingSoon(miInterfaz, getActivity());
			}
		});
		getView().findViewById(R.id.finanzas_iv_compartir).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The invite button goes through LoadCompartirFanCode rather than
				// cambiarDeFragment.
				LoadCompartirFanCode();
			}
		});
		
		
	}
	/**
	 * Shows the pending member-requests badge when the count is positive, for example 3 makes both
	 * views visible with "3" on a red circle; 0 or less hides both.
	 */
	protected void updateSolicitudes() {
		if(Usuario.getInstance().getNumSolicitudesSocios()>0){
			getView().findViewById(R.id.finanzas_tv_solicitudes_pendientes).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.finanzas_iv_solicitudes_pendientes_back).setVisibility(View.VISIBLE);
			// The circle is tinted red on every call; the count is later concatenated to ""
			// because an int passed to setText would be read as a string resource id.
			Functions.tintCircle(((ImageView)getView().findViewById(R.id.finanzas_iv_solicitudes_pendientes_back)), getResources().getColor(R.color.red));
			((TextView)getView().findViewById(R.id.finanzas_tv_solicitudes_pendientes)).setText(""+Usuario.getInstance().getNumSolicitudesSocios());
		}
		else{
			// GONE, not INVISIBLE, so the hidden badge also takes no layout space.
			getView().findViewById(R.id.finanzas_tv_solicitudes_pendientes).setVisibility(View.GONE);
			getView().findViewById(R.id.finanzas_iv_solicitudes_pendientes_back).setVisibility(View.GONE);
		}
	}
	/**
	 * Sets the six button labels, applies the condensed Roboto face to all of them and tints each
	 * button image with the franchise's main color.
	 */
	private void loadTextos() {
		// init vars
		AbstractFontFactory fontFactory = new RobotoFontFactory(getActivity());
		TypefaceHelper typefaceHelper = TypefaceHelper.getInstance();
		TextView banco = (TextView) getView().findViewById(R.id.finanzas_tv_banco);
		TextView socios = (TextView) getView().findViewById(R.id.finanzas_tv_socios);
		TextView instalaciones = (TextView) getView().findViewById(R.id.finanzas_tv_instalaciones);
		TextView trabajos = (TextView) getView().findViewById(R.id.finanzas_tv_trabajos);
		TextView compartir = (TextView) getView().findViewById(R.id.finanzas_tv_compartir);
		TextView contratar_director = (TextView) getView().findViewById(R.id.finanzas_tv_contratar_empleado);
		
		

		// set texts
		banco.setText(Lang.get("seccion", "banco"));
		socios.setText(Lang.get("seccion", "socios"));
		// This label is not taken from Lang: it is the user's team name followed by " CITY".
		instalaciones.setText(Usuario.getInstance().getNombreEquipo() + " CITY");
		trabajos.setText(Lang.get("seccion", "trabajos"));
		compartir.setText(Lang.get("seccion", "invitar_amigos"));
		contratar_director.setText(Lang.get("seccion", "contratar_director"));

		// change font
		LinkedList<TextView> textsToRobotize = new LinkedList<TextView>();
		textsToRobotize.add(banco);
		textsToRobotize.add(socios);
		textsToRobotize.add(instalaciones);
		textsToRobotize.add(trabajos);
		textsToRobotize.add(compartir);		
		textsToRobotize.add(contratar_director);
		
		// One call gives the condensed font to every label collected in the list.
		typefaceHelper.setTypefaceToGivenTexts(textsToRobotize, fontFactory.getCondensedFont());
		((SolidColorImageViewPulsado)getView().findViewById(R.id.finanzas_iv_banco)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.finanzas_iv_socios)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.finanzas_iv_instalaciones)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.finanzas_iv_trabajos)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.finanzas_iv_compartir)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.finanzas_iv_contratar_empleado)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));

	}


}
