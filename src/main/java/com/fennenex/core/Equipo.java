/*
 * Runs the team menu screen: four buttons that each open another screen, a background image, a
 * coach portrait and an optional MoPub banner. onActivityCreated fills images, labels, click
 * handlers and the ad in that order, then animates the button rows in. moPubView is the only state
 * kept between calls: loadAds creates it and destroyAd, run from onDestroyView, releases and
 * clears it. An UpdateTeamResources event reloads just the portrait.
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
import com.fennenex.busevents.team.UpdateTeamResources;
import com.fennenex.commons.CommonFragment;
import com.fennenex.controllers.TypefaceHelper;
import com.fennenex.core.improve.ImproveFragment;
import com.fennenex.core.training.TrainingFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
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

public class Equipo extends CommonFragment{
	/**
	 * Banner currently attached to the ad container, or null when there is none; a non-null value
	 * stops loadAds from adding a second one.
	 */
	private MoPubView moPubView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.equipo, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each step below looks its views up through getView(), so they can only run once
		// onCreateView has returned the inflated layout.
		loadResources();
		loadTextos();
		setListeners();
		loadAds();
		HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.equipo_ll_buttons));
		HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.equipo_ll_button_texts));
	}

	/**
	 * Adds a banner only when an AdsManager exists, the view is alive and the layout has an
	 * adContainer; if any of these is missing, nothing happens.
	 */
	private void loadAds() {
		if(AdsManager.getInstance() != null && getView() != null && getView().findViewById(R.id.adContainer) != null) {
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			// canShowAd decides for the "equipo" placement, and the moPubView check keeps a
			// repeated call from stacking banners in the container.
			if (AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, "equipo") && moPubView == null) {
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
	 * Releases the banner and nulls moPubView so a later loadAds can build a new one; it only acts
	 * while the view and its adContainer can still be found.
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
		destroyAd();
		super.onDestroyView();
	}

	private void setListeners() {
		// Only the lineup button calls setTransition(true) before switching; the other three
		// switch directly, all with the same slide-in-left and slide-out-right animations.
		getView().findViewById(R.id.equipo_iv_alineacion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.setTransition(true);
				miInterfaz.cambiarDeFragment(new Alineacion(),false,R.anim.fragment_transition_slide_in_left,android.R.anim.slide_out_right);
			}
		});
		getView().findViewById(R.id.equipo_iv_entrenamiento).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new TrainingFragment(),false,R.anim.fragment_transition_slide_in_left,android.R.anim.slide_out_right);
			}
		});
		getView().findViewById(R.id.equipo_iv_mejorar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new ImproveFragment(),false,R.anim.fragment_transition_slide_in_left,android.R.anim.slide_out_right);
			}
		});
		getView().findViewById(R.id.equipo_iv_entrenador).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new ContratarEmpleado(Constant.EMPLEADO_ENTRENADOR),false,R.anim.fragment_transition_slide_in_left,android.R.anim.slide_out_right);
			}
		});

	}
	/**
	 * Refreshes only the employee portrait when team resources change; the background, labels and
	 * ad stay as they are.
	 */
	public void onEventMainThread(UpdateTeamResources updateTeamResources) {
		loadEmploeydResources();
	}
	public void loadResources() {
		loadEmploeydResources();
		// The background URL is the CDN base from Config plus a fixed file name, shown with a
		// fade-in and the shared background image options.
		ImageDownloader.setImageCache(
				Config.config_cdn_base_url + "mobile.menu_background.default.jpg",
				(ImageView)getView().findViewById(R.id.equipo_iv_background),
				AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in),
				ImageOptions.getInstance().getImageBackgroundOptions());

	}
	/**
	 * Requires the fragment's view to exist, since the portrait view is looked up through
	 * getView().
	 */
	private void loadEmploeydResources() {
		ImageView ivEmployed = (ImageView)getView().findViewById(R.id.equipo_iv_jugador);
		int level = Empleados.getSegundoEntrenadorEmp().getNivel();
		// The picture is chosen from the coach employee type, the level read from the second-coach
		// record, and the team color id.
		ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_ENTRENADOR, level, Functions.getColorIdTeam());

	}

	/**
	 * Fills the four button labels from Lang's "seccion" strings, gives them the condensed Roboto
	 * face and tints each button image with the franchise's main color.
	 */
	private void loadTextos() {
		// init vars
		AbstractFontFactory fontFactory = new RobotoFontFactory(getActivity());
		TypefaceHelper typefaceHelper = TypefaceHelper.getInstance();
		TextView tvAlineacion = (TextView) getView().findViewById(R.id.equipo_tv_alineacion);
		TextView tvEntrenamiento = (TextView) getView().findViewById(R.id.equipo_tv_entrenamiento);
		TextView tvMejorar = (TextView) getView().findViewById(R.id.equipo_tv_mejorar);
		TextView tvEntrenador = (TextView) getView().findViewById(R.id.equipo_tv_entrenador);

		// set texts
		tvAlineacion.setText(Lang.get("seccion", "alineacion"));
		tvEntrenamiento.setText(Lang.get("seccion", "entrenamiento"));
		tvMejorar.setText(Lang.get("seccion", "mejorar_jugador"));
		tvEntrenador.setText(Lang.get("seccion", "contratar_entrenador"));

		// change font
		LinkedList<TextView> textsToRobotize = new LinkedList<TextView>();
		textsToRobotize.add(tvAlineacion);
		textsToRobotize.add(tvEntrenamiento);
		textsToRobotize.add(tvMejorar);
		textsToRobotize.add(tvEntrenador);
		
		typefaceHelper.setTypefaceToGivenTexts(textsToRobotize, fontFactory.getCondensedFont());
		((SolidColorImageViewPulsado)getView().findViewById(R.id.equipo_iv_alineacion)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.equipo_iv_entrenamiento)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.equipo_iv_mejorar)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.equipo_iv_entrenador)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
	}


}
