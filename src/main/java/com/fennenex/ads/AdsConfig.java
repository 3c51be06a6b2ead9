/*
 * Reads the server's advertising JSON and pushes it into the AdsManager singleton. add first
 * configures each provider from its own sub-object, then wraps the whole object in AdsPercents and
 * hands that to AdsManager. Provider methods write into config objects held by AdsManager and
 * return nothing. Ids read from the JSON are passed through Functions.desencriptarChorizo with
 * Config.config_private_key_chorizo before being stored. getProviders reads the same JSON on its
 * own to list the providers, and isPromoAd scans the shared "coins_gratis" array for TapJoy and
 * Supersonic.
 */
package com.fennenex.ads;

import com.fennenex.data.Config;
import com.fennenex.data.Usuario;
import com.fennenex.lib.data.Data;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.config.MoPubConfig;
import com.fennenex.libftbads.config.SupersonicAdsConfig;
import com.fennenex.libftbads.config.TapJoyConfig;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsConfig {
	public static String LOCATION_LEVEL_UP = "ON_LEVEL_UP";
	public static String LOCATION_BANK_SAVE = "ON_BANK_SAVE";
	
	/**
	 * Used both as the key read from the "mopub" object and as the key the resulting value is
	 * stored under in MoPubConfig.
	 */
	public static String ID_BANNER_MOPUB = "banner_key_android";
	public static String ID_INTERSTICIAL_MOPUB = "interstitial_key_android";

	/**
	 * Provider configs are applied before percentages, so an exception in any provider step
	 * propagates before AdsManager receives new percents.
	 */
	public static void add(JSONObject publicidad) {	
		setAdsProviderConfig(publicidad);
		setAdsPercent(publicidad);
	}

	private static void setAdsPercent(JSONObject publicidad) {
		AdsPercents percents = new AdsPercents(publicidad);
		AdsManager.getInstance().setPercents(percents);
	}

	/**
	 * Each provider sees only its own sub-object; TapJoy and Supersonic also receive the
	 * "coins_gratis" array, fetched separately for each call.
	 */
	private static void setAdsProviderConfig(JSONObject publicidad) {
		addMoPub(Data.getInstance(publicidad).getJSONObject("mopub").toJSONObject());
		addChartboost(Data.getInstance(publicidad).getJSONObject("charboost").toJSONObject());
		addTapJoy(Data.getInstance(publicidad).getJSONObject("tapjoy").toJSONObject(), Data.getInstance(publicidad).getJSONArray("coins_gratis").toJSONArray());
		addAdColony(Data.getInstance(publicidad).getJSONObject("adcolony").toJSONObject());
		addSupersonic(Data.getInstance(publicidad).getJSONObject("supersonic").toJSONObject(), Data.getInstance(publicidad).getJSONArray("coins_gratis").toJSONArray());
	}

	public static void addAdColony(JSONObject adcolony) {
		//TODO Aqui deberais añadir adcolony, de forma similar al resto
	}

	public static void addTapJoy(JSONObject tapjoy, JSONArray coins_gratis) {
		// Skips configuration unless the object is non-empty and has "key_android", leaving
		// TapJoyConfig untouched otherwise.
		if(tapjoy.length() != 0 && tapjoy.has("key_android")) {
			TapJoyConfig tjConfig = AdsManager.getInstance().getTapJoy().getConfig();
			
			// Only the string "1" turns a flag on, and "abierto" has "0" as its fallback value, so
			// leaving it out disables TapJoy.
			tjConfig.setEnabled(Data.getInstance(tapjoy).getString("abierto", "0").toString().equals("1"));
			tjConfig.setEnabledOfferwall(Data.getInstance(tapjoy).getString("oferwall_activo").toString().equals("1"));
			tjConfig.setEnabledIncentivized(Data.getInstance(tapjoy).getString("ofertas_incentivadas_activas").toString().equals("1"));
			tjConfig.setEnabledVideos(Data.getInstance(tapjoy).getString("videos_activo").toString().equals("1"));
			tjConfig.setId(Functions.desencriptarChorizo(Data.getInstance(tapjoy).getString("key_android").toString(), Config.config_private_key_chorizo));
			tjConfig.setSecretKey(Functions.desencriptarChorizo(Data.getInstance(tapjoy).getString("secret_android").toString(), Config.config_private_key_chorizo));
			// The user id is the server id and the user id joined by a colon, e.g. server 3 and
			// user 1234 give "3:1234".
			tjConfig.setUserId(Config.config_id_servidor+":"+Usuario.getInstance().getUserId());
			// The promo offerwall is on only if coins_gratis holds an entry named "tapjoy" with
			// promo 1.
			tjConfig.set_enabledPromoOfferwall(coins_gratis != null && isPromoAd(coins_gratis, "tapjoy"));
		}
	}

	public static void addChartboost(JSONObject chartboost) {
		//TODO Aqui deberías añadir chartboost , de forma similar al resto
	}

	public static void addMoPub(JSONObject mopub) {
		// The guard accepts any "abierto" other than "0", but the next line enables MoPub only for
		// "1". A value such as "2" still registers the keys while MoPub stays disabled.
		if(!Data.getInstance(mopub).getString("abierto", "0").toString().equals("0")){
			MoPubConfig mpConfig = AdsManager.getInstance().getMoPub().getConfig();
			
			mpConfig.setEnabled(Data.getInstance(mopub).getString("abierto", "0").toString().equals("1"));
			mpConfig.addAdKey(
					ID_BANNER_MOPUB,
					Functions.desencriptarChorizo(
							Data.getInstance(mopub)
							.getString(ID_BANNER_MOPUB)
							.toString(),
					Config.config_private_key_chorizo));
			
			mpConfig.addAdKey(
					ID_INTERSTICIAL_MOPUB, 
					Functions.desencriptarChorizo(
							Data.getInstance(mopub)
							.getString(ID_INTERSTICIAL_MOPUB)
							.toString(),
							Config.config_private_key_chorizo));
			
			// InMobi ids are optional and are only set when their key is present.
			if(mopub.has("inmobi_banner_key_android")){
				AdsManager.getInstance().getMoPub().setInMobiBannerId(Functions.desencriptarChorizo(Data.getInstance(mopub).getString("inmobi_banner_key_android").toString(), Config.config_private_key_chorizo));
			}
			
			if(mopub.has("inmobi_interstitial_key_android")){
				AdsManager.getInstance().getMoPub().setInMobiInterstitialId(Functions.desencriptarChorizo(Data.getInstance(mopub).getString("inmobi_interstitial_key_android").toString(), Config.config_private_key_chorizo));
			}
		}
	}

	public static void addSupersonic(JSONObject supersonic, JSONArray coins_gratis) {
		if(supersonic.has("key_android")) {
			SupersonicAdsConfig ssConfig = AdsManager.getInstance().getSupersonic().getConfig();
			
			ssConfig.setEnabled(Data.getInstance(supersonic).getString("abierto", "0").toString().equals("1"));
			ssConfig.setAppKey(Functions.desencriptarChorizo(Data.getInstance(supersonic).getString("key_android").toString(), Config.config_private_key_chorizo));
			ssConfig.setUserId(Config.config_id_servidor+":"+Usuario.getInstance().getUserId());
			ssConfig.setEnabledOfferwall(Data.getInstance(supersonic).getString("oferwall_activo").toString().equals("1"));
			ssConfig.setEnabledVideos(Data.getInstance(supersonic).getString("videos_activo").toString().equals("1"));
			ssConfig.set_enabledPromoOfferwall(coins_gratis != null && isPromoAd(coins_gratis, "supersonic"));
		}
	}


	/**
	 * Builds the list from the JSON alone, without touching AdsManager. MoPub needs "abierto"
	 * equal to "1", while TapJoy and Supersonic only need "key_android" present, whatever their
	 * "abierto" says. Null or empty input yields an empty list, and the order is MoPub, TapJoy,
	 * Supersonic.
	 */
	public static List<AdsManager.AdProvider> getProviders(JSONObject publicidad) {
		List<AdsManager.AdProvider> listProviders;
		
		if(publicidad==null || publicidad.length()==0)
			listProviders = new ArrayList<AdsManager.AdProvider>();
		else {
			listProviders = new ArrayList<AdsManager.AdProvider>();
			if(Data.getInstance(publicidad).getJSONObject("mopub").getString("abierto", "0").toString().equals("1")) {
				listProviders.add(AdsManager.AdProvider.MoPub);
			}
			
			if(Data.getInstance(publicidad).getJSONObject("tapjoy").toJSONObject().has("key_android")) {
				listProviders.add(AdsManager.AdProvider.TapJoy);
			}
			
			if(Data.getInstance(publicidad).getJSONObject("supersonic").toJSONObject().has("key_android")) {
				listProviders.add(AdsManager.AdProvider.Supersonic);
			}
		}
			
		return listProviders;
	}
	
	/**
	 * IMPORTANT: solo para supersonic y tapjoy
	 */
	private static boolean isPromoAd(JSONArray coins_gratis, String adName) {
		// Returns true at the first entry whose "nombre" equals adName and whose "promo" is 1,
		// with 0 as the fallback for "promo". For example, [{"nombre":"tapjoy","promo":1}] gives
		// true for "tapjoy" and false for "supersonic".
		if(coins_gratis != null) {
			for(int i=0; i<coins_gratis.length(); i++) {
				JSONObject ad = Data.getInstance(coins_gratis).getJSONObject(i).toJSONObject();
				if(Data.getInstance(ad).getString("nombre").toString().equals(adName)
				&& Data.getInstance(ad).getInt("promo", 0).toInt() == 1) return true;
			}
		}
		
		return false;
	}
}
