/*
 * Holds one process-wide instance that Init creates from a list of ad providers, building a loader
 * only for each listed provider. The host Activity's lifecycle calls are forwarded to the loaders
 * that handle them, each gated on whether its provider is in the list, and the latest Activity
 * seen is kept for getActivity. The instance also carries the show-probability rules used by
 * canShowAd and a list of JSON items sorted by their order field. Init must run before getInstance
 * returns anything but null, and later Init calls only log an error.
 */
package com.fennenex.libftbads;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsManager
{
	private Activity _activity;
	/**
	 * The default is an anonymous empty subclass, so no id has a percent and canShowAd returns
	 * false until percents are added or the rules are replaced through setPercents.
	 */
	private AbstractAdsPercents _percents = new AbstractAdsPercents() {};
	
	private AdColonyAdsLoader _adColonyAds;
	private MoPubAdsLoader _moPubAds;
	private ChartboostAdsLoader _chartboostAds;
	private TapJoyAdsLoader _tapJoyAds;
	private SupersonicAdsLoader _supersonicAds; 

    private List<JSONObject> itemsOrder = new ArrayList<JSONObject>();
	// Implement the singleton pattern
	private static AdsManager _instance;
	List<AdProvider> proveedores;

	public static AdsManager getInstance()
	{
		// Returns null until Init has run.
		return (_instance != null) ? _instance : null;
	}
	
	public static void Init(List<AdProvider> _proveedores)
	{
		if (_instance != null)
		{
			Log.e("AdsManager", "AdsManager ya inicializado");
			return;
		}

		_instance = new AdsManager(_proveedores);
	}
	
	public List<JSONObject> getItemsOrder() {
        return itemsOrder;
    }

    public void setItemsOrder(JSONArray jItemsOrder) {
        if(jItemsOrder!= null){
            List<JSONObject> tmp = new ArrayList<JSONObject>();

            for (int i = 0; i < jItemsOrder.length(); i++) {
                JSONObject item = jItemsOrder.optJSONObject(i);
                tmp.add(item);
            }
            // Items are sorted ascending by their orden value (missing counts as 0), and the
            // sorted list replaces the old one; a null array leaves the current list unchanged.
            Collections.sort(tmp, new OrderComparator());
            itemsOrder.clear();

            itemsOrder = tmp;
        }

    }
    private AdsManager(List<AdProvider> _proveedores){
		proveedores=_proveedores;
		// With a null or empty list no loader is created and every loader getter returns null.
		if(proveedores ==null || proveedores.size()==0){
			return;
		}else{

			if(_proveedores.contains(AdProvider.AdColony)){
				_adColonyAds= new AdColonyAdsLoader();

			}
			if(_proveedores.contains(AdProvider.MoPub)){
				_moPubAds= new MoPubAdsLoader();
			}
			if(_proveedores.contains(AdProvider.Chartboost)){
				_chartboostAds= new ChartboostAdsLoader();
			}
			if(_proveedores.contains(AdProvider.TapJoy)){
				_tapJoyAds= new TapJoyAdsLoader();
			}
			if(_proveedores.contains(AdProvider.Supersonic)){
				_supersonicAds= new SupersonicAdsLoader();
			}
		}

	}

	public void onCreate(Activity activity)
	{
		_activity = activity;
		// Each loader is touched only if its provider was listed, which matches the loaders built
		// in the constructor, so unlisted providers' null fields are not dereferenced here.
		if(proveedores.contains(AdProvider.Chartboost)){
			_chartboostAds.onCreate(activity);
		}
		if(proveedores.contains(AdProvider.AdColony)){	
			_adColonyAds.onCreate(activity);
		}
		if(proveedores.contains(AdProvider.Supersonic)){ 
			_supersonicAds.onCreate(activity);
		}
	}
	
	public void onStart(Activity activity)
	{
		_activity = activity;
		if (proveedores.contains(AdProvider.Chartboost))
		{
			_chartboostAds.onStart(activity);
		}
		if(proveedores.contains(AdProvider.TapJoy)){
			_tapJoyAds.onStart(activity);
		}
	}

	public void onDestroy(Activity activity)
	{
		_activity = activity;
		if (proveedores.contains(AdProvider.Chartboost))
		{
			_chartboostAds.onDestroy(activity);
		}
		if (proveedores.contains(AdProvider.Supersonic))
		{
			_supersonicAds.onDestroy(activity);
		}
	}
	
	public void onPause(final Activity activity)
	{
		if (proveedores.contains(AdProvider.Chartboost))
		{
			 _chartboostAds.onPause(activity);
		}
		
		if (proveedores.contains(AdProvider.AdColony))
		{
			 _adColonyAds.onPause(activity);
		}
		if (proveedores.contains(AdProvider.Supersonic))
		{
			 _supersonicAds.onPause(activity);
		}
	}

	public void onStop(final Activity activity)
	{
		_activity = activity;
		if (proveedores.contains(AdProvider.Chartboost))
		{
			 _chartboostAds.onStop(activity);
		}
	}

	public void onResume(Activity activity)
	{
		_activity = activity;
		if (proveedores.contains(AdProvider.Chartboost))
		{
			_chartboostAds.onResume(activity);
		}
		
		if (proveedores.contains(AdProvider.AdColony))
		{
			_adColonyAds.onResume(activity);
		}
		if (proveedores.contains(AdProvider.Supersonic))
		{
			_supersonicAds.onResume(activity);
		}
	}

	public void onBackPressed()
	{
		if (proveedores.contains(AdProvider.Chartboost))
		{
			 _chartboostAds.onBackPressed();
		}
	}
	/**
	 * Package-private; returns the Activity last passed to onCreate, onStart, onResume, onStop or
	 * onDestroy, since onPause does not record it.
	 */
	Activity getActivity()
	{
		return _activity;
	}
	
	public boolean hasProvider(AdProvider provider){
		return proveedores.contains(provider);
	}

	public AdColonyAdsLoader getAdColony()
	{
		return _adColonyAds;
	}

	public ChartboostAdsLoader getChartboost()
	{
		return _chartboostAds;
	}

	public MoPubAdsLoader getMoPub()
	{
		return _moPubAds;
	}
	public TapJoyAdsLoader getTapJoy()
	{
		return _tapJoyAds;
	}
	public SupersonicAdsLoader getSupersonic()
	{
		return _supersonicAds;
	}

	public AbstractAdsPercents getPercents()
	{
		return _percents;
	}

	public void setPercents(AbstractAdsPercents percents)
	{
		_percents = percents;
	}
	
	public enum AdProvider
	{
		MoPub, Chartboost, TapJoy, AdColony,Supersonic
	}
}
