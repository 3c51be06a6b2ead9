/*
 * Hosts the training screen. After the layout is inflated, onActivityCreated builds the view
 * holder, runs the background animations, lets SlotManager show the slots and then adds an ad
 * banner when allowed. The order matters because the background calls advance the shared animation
 * delay that slot animations continue from. onPause resets the static delays, and onDestroyView
 * removes the banner and cancels each slot's timer.
 */
package com.fennenex.core.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennenex.ads.AdsConfig;
import com.fennenex.commons.CommonFragment;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.mlbpamanager14.R;
import com.mopub.mobileads.MoPubView;

public class TrainingFragment extends CommonFragment
{	
	private TrainingXML _xml;
	private SlotManager _gapManager;
	private MoPubView moPubView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.training, container, false);
	}
	
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		setCabeceraLayout();
		
		// TrainingXML reads the screen size from the activity here, and initViews needs getView,
		// so both must follow onCreateView; loadTexts relies on the root that initViews stores.
		_xml = new TrainingXML(this);
		
		_xml.initViews();
			
		_xml.loadTexts();
		
	
		TrainingAnimations.downBackgrounds(_xml);
		
		TrainingAnimations.fadeInBackgrond(_xml);
		
		_gapManager = new SlotManager(_xml, this);
		
		_gapManager.showGaps();
		loadAds();
	}
	
	private void loadAds() {
		// Runs only when an ads manager, the view and its ad container all exist. A banner is
		// created only while moPubView is null; when ads are not allowed, an existing banner is
		// destroyed instead.
		if(AdsManager.getInstance() != null && getView() != null && getView().findViewById(R.id.adContainer) != null) {
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, "equipo_entrenamiento") && moPubView == null) {
				ViewGroup adContainer = (ViewGroup) getView().findViewById(R.id.adContainer);
				moPubView = new MoPubView(getActivity().getApplicationContext());
				FrameLayout.LayoutParams mopubViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				moPubView.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.mopub_banner));
				adContainer.addView(moPubView, mopubViewParams);
				moPub.showBanner(moPubView, moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
			} else {
				if(moPub != null && moPubView != null) {
					moPub.destroyBanner(moPubView);
				}
			}
		}
	}
	
	@Override
	public void onPause() 
	{

		super.onPause();
		
		// Resetting here makes the next entry animate from offset zero.
		TrainingAnimations.cleanStaticsReferences();
		
		SlotTraining.cleanStaticsReferences();
	}
	
	private void destroyAd() {
		if(AdsManager.getInstance() != null && getView() != null && getView().findViewById(R.id.adContainer) != null && moPubView != null) {
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			moPub.destroyBanner(moPubView);
		}
		moPubView = null;
	}
	
	@Override
	public void onDestroyView() {
		destroyAd();
		// Stops each slot's timer and clears the reference before the views are torn down.
		for(SlotTraining gap : _gapManager._gaps){
			if(gap.timer != null){
				gap.timer.cancel();
				gap.timer= null;
			}
	   }
		super.onDestroyView();
	}

}
