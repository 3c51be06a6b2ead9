/*
 * Fragment for the improve screen. A static pending player can be set before the fragment exists;
 * onActivityCreated binds the views, plays the intro animations, builds the slot manager, loads a
 * banner and then handles that request. Each request is cleared after it is passed on, so it runs
 * once. Tearing down the view cancels pending animations, removes the banner and stops slot
 * timers.
 */
package com.fennenex.core.improve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennenex.ads.AdsConfig;
import com.fennenex.commons.CommonFragment;
import com.fennenex.data.Jugador;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.mlbpamanager14.R;
import com.mopub.mobileads.MoPubView;

public class ImproveFragment extends CommonFragment {

	/**
	 * Static so callers can set these before the screen opens. If both are set, speed-up wins and
	 * the level-up request stays pending.
	 */
	private static Jugador _playerToSpeedUp = null;
	private static Jugador _playerToShowLevelUp = null;

	private ImproveXML _xml;
	private SlotManagerImprove _gapManager;
	private MoPubView moPubView;

	public static void setPlayerToSpeedUp(Jugador playerToSpeedUp) {
		ImproveFragment._playerToSpeedUp = playerToSpeedUp;
	}

	public static void setPlayerToShowLevelUp(Jugador playerToShowLevelUp) {
		ImproveFragment._playerToShowLevelUp = playerToShowLevelUp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.improve, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setCabeceraLayout();
		// A destroyed earlier view leaves this flag true, which would block the slot fill-ins of
		// this new view.
		ImproveAnimations.cancelAnimation = false;
		// ImproveXML measures the screen in its constructor, and initViews needs getView, so both
		// must come before the animations that use them.
		_xml = new ImproveXML(this);
		_xml.initViews();
		_xml.loadTexts();
		ImproveAnimations.downBackgrounds(_xml);
		ImproveAnimations.fadeInBackgrond(_xml);
		_gapManager = new SlotManagerImprove(_xml, this);
		_gapManager.showGaps();
		loadAds();

		if (_playerToSpeedUp != null)
			speedUpImprove(_playerToSpeedUp);
		else if (_playerToShowLevelUp != null)
			showLevelUp(_playerToShowLevelUp);
	}

	/**
	 * Does nothing without the ads manager, the view or the ad container. A banner is created only
	 * while none exists and ads are allowed here; otherwise any existing banner is destroyed.
	 */
	private void loadAds(){
		if(AdsManager.getInstance()==null || getView() == null || getView().findViewById(R.id.adContainer) == null)
			return;
		MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
		if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub,"mejorar_jugador") && moPubView == null){
			ViewGroup adContainer = getView().findViewById(R.id.adContainer);
			moPubView = new MoPubView(getActivity().getApplicationContext());
			ViewGroup.LayoutParams mopubViewParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			moPubView.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.mopub_banner));
			adContainer.addView(moPubView, mopubViewParams);
			moPub.showBanner(moPubView, moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
		}else if(moPub != null && moPubView != null){
			moPub.destroyBanner(moPubView);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resets the shared delays so that animations after resuming do not start late.
		ImproveAnimations.cleanStaticsReferences();
		SlotImprove.cleanStaticsReferences();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ImproveAnimations.cancelAnimation = true;
		if (moPubView != null) {
			MoPubAdsLoader moPub = AdsManager.getInstance() != null ? AdsManager.getInstance().getMoPub() : null;
			if (moPub != null)
				moPub.destroyBanner(moPubView);
			moPubView = null;
		}
		// Slot timers keep running after the view is gone unless they are cancelled here.
		for (SlotImprove gap : _gapManager._gaps) {
			if (gap.timer != null) {
				gap.timer.cancel();
				gap.timer = null;
			}
		}
	}

	/**
	 * Builds a new slot manager over the same views, then handles any pending request again;
	 * before _xml exists only the request handling runs.
	 */
	public void refresh() {
		if (_xml != null) {
			_gapManager = new SlotManagerImprove(_xml, this);
			_gapManager.showGaps();
		}
		if (_playerToSpeedUp != null)
			speedUpImprove(_playerToSpeedUp);
		else if (_playerToShowLevelUp != null)
			showLevelUp(_playerToShowLevelUp);
	}

	private void speedUpImprove(Jugador player) {
		_gapManager.speedUpImprove(player);
		// Cleared after being handed on, so the next refresh does not repeat it.
		_playerToSpeedUp = null;
	}

	private void showLevelUp(Jugador player) {
		_gapManager.showLevelUp(player);
		_playerToShowLevelUp = null;
	}

}
