/*
 * Runs a four-step daily bonus overlay, drawn as a baseball hit that reaches one base per day. The
 * flow starts at show, which reads the "daily" object from the fragment's receivedData. If a bonus
 * is still pending, it inflates the layer, plays the entrance animation and wires the buttons. The
 * hit button sends an "op=recoger" request; its callback re-reads the data and plays the hit
 * animation, which reveals the reached base and the award. All state lives in static fields shared
 * by every method, so show must run before anything else and only one overlay can be tracked at a
 * time.
 */
package com.fennenex.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyBonus 
{
	/**
	 * Codes matched against the "tipo" value of each bonus entry; they choose the analytics event,
	 * the base icon and the award layout.
	 */
	private static final int
		TIPO_COINS = 1,
		TIPO_CASH = 2,
		TIPO_BOOST = 3,
		TIPO_EQUIPMENTS = 4;

	/**
	 * Views of the inflated layer, filled by loadViews; they stay null until a pending bonus has
	 * been loaded.
	 */
	private static View 
		back = null, 
		cartel = null,
		balls = null,
		ball = null, 
		plumb = null, 
		flechas = null;
	private static RelativeLayout field = null;
	private static TextView
		tvCartelTitle = null, 
		desc = null;
	/**
	 * One view per base, indexed by day_in_row, so day_in_row must stay within 0..3 wherever these
	 * are used.
	 */
	private static View[] 
	    bases = {null,null,null,null};
	private static RelativeLayout
		rlPremio = null;
	private static TextView
		btnContinue = null,
		tvHits = null,
		btnHit = null;
	private static CommonFragment 
		commonFragment = null;
	/**
	 * Both are reset to null on every getJSONObjects call; each method that reads bonus entries
	 * depends on them being set.
	 */
	private static JSONObject
		daily = null;
	private static JSONArray
		bonus = null;
	/**
	 * Index of today's entry in bonus and bases; getJSONObjects updates it only when a bonus array
	 * exists, so otherwise it keeps its previous value.
	 */
	private static int day_in_row = 0;
	/**
	 * Runs once the overlay is dismissed, or at once when there is no bonus to show.
	 */
	private static Runnable
		onEnd = null;

	/**
	 * Back navigation is disabled before loading; dailyBonusLoad or the continue button turns it
	 * back on.
	 */
	public	static void show(CommonFragment commonFragment, Runnable end)
	{
		commonFragment.miInterfaz.setBackEnabled(false);
		DailyBonus.commonFragment = commonFragment;
		DailyBonus.onEnd = end;
		dailyBonusLoad();
	}
	
	/**
	 * Walks receivedData -> "datos" -> "daily" -> "bonus"; any missing level leaves daily or bonus
	 * null. "day_inRow" falls back to 0 through optInt when absent.
	 */
	private static void getJSONObjects()
	{       
		DailyBonus.daily = null;
		DailyBonus.bonus = null;
		if(commonFragment.receivedData != null)
		if(commonFragment.receivedData.optJSONObject("datos") != null)
		{
			DailyBonus.daily = commonFragment.receivedData.optJSONObject("datos").optJSONObject("daily");
			if(DailyBonus.daily != null)
			{
				DailyBonus.bonus = DailyBonus.daily.optJSONArray("bonus");
				if(DailyBonus.bonus != null)
					DailyBonus.day_in_row = DailyBonus.daily.optInt("day_inRow");
			}
		}
	}
	
	/**
	 * A missing "hasRecibidoHoy" reads as 0 through optInt, so the bonus counts as pending unless
	 * the flag is exactly 1.
	 */
	private static boolean hasDailyBonus()
	{
		return DailyBonus.daily != null && DailyBonus.bonus != null && daily.optInt("hasRecibidoHoy") != 1;
	}
	
	private static View loadViews()
	{
		View v = Layer.inflar(DailyBonus.commonFragment.getActivity(), R.layout.inc_dailybonus, null, false);
		// Tags the root with the layout id so the continue button can later remove this layer
		// through removeLayerById.
		v.setId(R.layout.inc_dailybonus);        		
		if(v != null)
		{
			DailyBonus.back = v.findViewById(R.id.inc_dailybonus_rl_back);
			DailyBonus.cartel = v.findViewById(R.id.inc_dailybonus_rl_cartel);
			DailyBonus.field = (RelativeLayout)v.findViewById(R.id.inc_dailybonus_rl_field);
			DailyBonus.tvCartelTitle = (TextView)v.findViewById(R.id.inc_dailybonus_tv_cartel_title);
			DailyBonus.balls = v.findViewById(R.id.inc_dailybonus_iv_pelotas);
			DailyBonus.desc = (TextView)v.findViewById(R.id.inc_dailybonus_tv_desc_text);
			DailyBonus.ball = v.findViewById(R.id.inc_dailybonus_iv_ball);
			DailyBonus.plumb = v.findViewById(R.id.inc_dailybonus_iv_plump);
			DailyBonus.flechas = v.findViewById(R.id.inc_dailybonus_iv_flechas);
			DailyBonus.bases[0] = v.findViewById(R.id.inc_dailybonus_iv_base1);
			DailyBonus.bases[1] = v.findViewById(R.id.inc_dailybonus_iv_base2);
			DailyBonus.bases[2] = v.findViewById(R.id.inc_dailybonus_iv_base3);
			DailyBonus.bases[3] = v.findViewById(R.id.inc_dailybonus_iv_base4);
			DailyBonus.rlPremio = (RelativeLayout)v.findViewById(R.id.inc_dailybonus_rl_award);
			DailyBonus.btnContinue = (TextView)v.findViewById(R.id.inc_dailybonus_tv_continue);
			DailyBonus.tvHits = (TextView)v.findViewById(R.id.inc_dailybonus_tv_hits);
			DailyBonus.btnHit = (TextView)v.findViewById(R.id.inc_dailybonus_tv_hit);
		}
		return v;
	}

	/**
	 * The hit button only sends the request; the work after the response is in rRecoger, which is
	 * passed as the callback of the Connect_Holder.
	 */
	private static void setupListener()
	{
		DailyBonus.btnHit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				Runnable rRecoger = new Runnable(){
					@Override
					public void run(){
						// The rest runs only when ErrorManager.check does not flag the received
						// data.
						if(!ErrorManager.getInstance().check(((CommonFragment)DailyBonus.commonFragment).receivedData)){
							// Only coin and cash awards send an analytics event; the amount is
							// taken from "cantidad" of entry day_in_row.
							if(Config.config_gameanalytics_abierto){
								if(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optInt("tipo") == TIPO_COINS){
									GameAnalytics.newDesignEvent("Coins:Daily", (float) DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optInt("cantidad")*1);
								}else if(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optInt("tipo") == TIPO_CASH){
									GameAnalytics.newDesignEvent("Cash:Daily", (float) DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optInt("cantidad")*1);
								}
							}
							// Marking the day as received locally makes hasDailyBonus report no
							// pending bonus afterwards; a JSONException here is ignored.
							try
							{
								((CommonFragment)DailyBonus.commonFragment).receivedData.optJSONObject("datos").optJSONObject("daily").put("hasRecibidoHoy", 1);
							}
							catch (JSONException e)
							{
							}
							// Re-reads daily, bonus and day_in_row, so the following check uses
							// the current contents of receivedData.
							DailyBonus.getJSONObjects();
							if(DailyBonus.daily != null && DailyBonus.bonus != null)
							{
								// If today's entry is not marked "recogido", the screen goes back
								// to its initial texts so the user can press hit again.
								if(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optInt("recogido") == 1)
								{
									showAnimationDailyBonusHit();
								}
								else
								{
									setInitialTexts();
								}
							}
						}
					}
				};
				
				CommonFragment.ConnectToServerAsyncTask recogerAT = DailyBonus.commonFragment.new ConnectToServerAsyncTask();
				recogerAT.execute( new Connect_Holder("daily_bonus.php", "op=recoger", 2, null, rRecoger) );
			}
		});
		// Removes the layer by the id set in loadViews, then restores back navigation before
		// handing control to onEnd.
		DailyBonus.btnContinue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				DailyBonus.commonFragment.miInterfaz.removeLayerById(R.layout.inc_dailybonus);
				DailyBonus.commonFragment.miInterfaz.setBackEnabled(true);
				if(DailyBonus.onEnd != null)DailyBonus.onEnd.run();
			}
		});
	}

	/**
	 * Used both on first display and after a collect that did not succeed. It hides the plumb and
	 * balls, clears any award and hides continue.
	 */
	private static void setInitialTexts()
	{
		DailyBonus.plumb.setVisibility(View.GONE);
		DailyBonus.balls.setVisibility(View.GONE);
		// Shows bases already reached, e.g. day_in_row 2 gives "2/4".
		DailyBonus.tvHits.setText(day_in_row + "/4");
		DailyBonus.btnHit.setText(Lang.get("daily", "hit_now"));
		DailyBonus.btnHit.setVisibility(View.VISIBLE);
		DailyBonus.tvCartelTitle.setText(Lang.get("comun", "enhorabuena"));
		DailyBonus.desc.setText(Lang.get("daily", "titulo"));
		DailyBonus.rlPremio.removeAllViews();
		DailyBonus.btnContinue.setVisibility(View.GONE);
	}
	
	/**
	 * Runs after the hit, so the counter moves one ahead: day_in_row 2 gives "3/4". The
	 * description comes from today's entry.
	 */
	private static void setHitTexts()
	{
		DailyBonus.tvHits.setText((day_in_row + 1) + "/4");
		DailyBonus.desc.setText(DailyBonus.bonus.optJSONObject(day_in_row).optString("desc"));
		DailyBonus.btnContinue.setText(Lang.get("comun", "continuar"));
		DailyBonus.balls.setVisibility(View.GONE);
		updateCartelTitle();
	}

	/**
	 * Indexes 0 to 2 get the "gran_golpe" title. Index 3, the fourth base, gets "homerun" and also
	 * redraws its award icon.
	 */
	private static void updateCartelTitle()
	{
		if(DailyBonus.day_in_row < 3)
		{
			DailyBonus.tvCartelTitle.setText(Lang.get("daily", "gran_golpe"));
		}
		else
		{
			DailyBonus.tvCartelTitle.setText(Lang.get("daily", "homerun"));
			dailyBonusPutAwardIcon(DailyBonus.day_in_row);
		}
		Animations.viewBlinking(DailyBonus.tvCartelTitle, 50, 20);
	}
	
	/**
	 * Order matters: loadViews fills the static views that the text, animation, icon and listener
	 * steps use, and setLayer shows the result last.
	 */
	private static void dailyBonusLoad()
	{
		DailyBonus.getJSONObjects();
		if(hasDailyBonus())
		{
			View v = loadViews();
			if(v != null)
			{
				DailyBonus.setInitialTexts();
				showAnimationEnterDailyBonus();
				DailyBonus.dailyBonusPutAwardIcons();
				DailyBonus.setupListener();
				DailyBonus.commonFragment.miInterfaz.setLayer(v);
			}
		}
		else
		{
			// With no pending bonus, nothing is inflated; back is re-enabled and onEnd runs
			// straight away.
			DailyBonus.commonFragment.miInterfaz.setBackEnabled(true);
			if(onEnd != null)onEnd.run();
		}
	}
	
	/**
	 * Hides one field child per bonus entry, then offers icons for positions 0 up to and including
	 * day_in_row. For example, with day_in_row 2, children 0 to 2 become visible only where their
	 * entry is "recogido". Children beyond bonus.length() are left untouched.
	 */
	private static void dailyBonusPutAwardIcons()
	{
		for(int i=0; i<DailyBonus.bonus.length(); i++)
		{
			View vista = DailyBonus.field.getChildAt(i);
			if(vista != null)
			{
				vista.setVisibility(View.GONE);
				if(i <= DailyBonus.day_in_row)
					dailyBonusPutAwardIcon(i);
			}
		}
	}

	/**
	 * Changes field child pos only when its entry is "recogido" 1. An unrecognised tipo leaves the
	 * child visible with whatever image it already had.
	 */
	private static void dailyBonusPutAwardIcon(int pos)
	{
		int tipo = DailyBonus.bonus.optJSONObject(pos).optInt("tipo");
		if(DailyBonus.bonus.optJSONObject(pos).optInt("recogido") == 1)
		{
			((ImageView)DailyBonus.field.getChildAt(pos)).setVisibility(View.VISIBLE);
			switch (tipo) 
			{
				case TIPO_COINS:
					((ImageView)DailyBonus.field.getChildAt(pos)).setImageResource(R.drawable.base_big_coins_dailybonus_android);
					break;
				case TIPO_CASH:
					((ImageView)DailyBonus.field.getChildAt(pos)).setImageResource(R.drawable.base_cash_dailybonus_android);
					break;
				case TIPO_BOOST:
					((ImageView)DailyBonus.field.getChildAt(pos)).setImageResource(R.drawable.base_estimulo_dailybonus_android);
					break;
				case TIPO_EQUIPMENTS:
					((ImageView)DailyBonus.field.getChildAt(pos)).setImageResource(R.drawable.base_equipamiento_dailybonus_android);
					break;
			}
		}
	}
	
	/**
	 * Builds the award card for today's entry inside rlPremio. Coins and cash show "+" with the
	 * formatted "cantidad". Boosts and equipment read their fields from the entry's "datos" object
	 * and load the image from config_cdn_base_url + device_type + "." + "imagen".
	 */
	private static void dailyBonusShowAward()
	{
		int tipo = DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optInt("tipo");
        
        // Stays null for an unrecognised tipo, in which case rlPremio keeps its current content.
        View premio = null;

        if(tipo == TIPO_COINS)
		{
			premio = Layer.inflar(DailyBonus.commonFragment.getActivity(), R.layout.item_daily_escudos, DailyBonus.rlPremio, false);
        	if(premio == null)return;
        	((TextView)premio.findViewById(R.id.item_daily_escudos_tv_cantidad)).setText("+" + Functions.formatearNumero(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optInt("cantidad")));
			((TextView)premio.findViewById(R.id.item_daily_escudos_tv_shields)).setText(Lang.get("comun", "escudos"));
		}
		else if(tipo == TIPO_CASH)
		{
			premio = Layer.inflar(DailyBonus.commonFragment.getActivity(), R.layout.item_daily_presupuesto, DailyBonus.rlPremio, false);
        	if(premio == null)return;
        	((TextView)premio.findViewById(R.id.item_daily_presupuesto_tv_cantidad)).setText("+" + Functions.formatearNumero(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optInt("cantidad")));
			((TextView)premio.findViewById(R.id.item_daily_presupuesto_tv_cash)).setText(Lang.get("comun", "cash"));
		}
		else if(tipo == TIPO_BOOST)
		{
			premio = Layer.inflar(DailyBonus.commonFragment.getActivity(), R.layout.item_daily_estimulos, DailyBonus.rlPremio, false);
			((TextView)premio.findViewById(R.id.item_daily_estimulos_tv_nombre)).setText(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optJSONObject("datos").optString("nombre"));
			((TextView)premio.findViewById(R.id.item_daily_estimulos_tv_desc)).setText(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optJSONObject("datos").optString("desc"));
			ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + "." + DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optJSONObject("datos").optString("imagen"), ((ImageView)premio.findViewById(R.id.item_daily_estimulos_iv)), AnimationUtils.loadAnimation(DailyBonus.commonFragment.getActivity(), R.anim.fade_in));
		}
		else if(tipo == TIPO_EQUIPMENTS)
		{
			premio = Layer.inflar(DailyBonus.commonFragment.getActivity(), R.layout.item_daily_equipamientos, DailyBonus.rlPremio, false);
			((TextView)premio.findViewById(R.id.item_daily_equipamientos_tv_nombre)).setText(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optJSONObject("datos").optString("nombre"));
			((TextView)premio.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setText(Functions.formatearNumero(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optJSONObject("datos").optInt("team_value")));
			((TextView)premio.findViewById(R.id.item_daily_equipamientos_tv_duracion)).setText("x" + Functions.formatearNumero(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optJSONObject("datos").optInt("partidos_valido")) + " " + Lang.get("comun", "partidos"));
			((ImageView)premio.findViewById(R.id.item_daily_equipamientos_iv_pos)).setImageResource(Functions.getIdImgPosJugador(DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optJSONObject("datos").optInt("posicion")));
			ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + "." + DailyBonus.bonus.optJSONObject(DailyBonus.day_in_row).optJSONObject("datos").optString("imagen"), ((ImageView)premio.findViewById(R.id.item_daily_equipamientos_iv)), AnimationUtils.loadAnimation(DailyBonus.commonFragment.getActivity(), R.anim.fade_in));
		}
        // Replacing all children keeps at most one award card in the container.
        if(premio != null)
        {
        	DailyBonus.rlPremio.removeAllViews();
	        DailyBonus.rlPremio.addView(premio);
        }
	}
	
	/**
	 * Every view starts transparent, then the sets run as a chain through
	 * Animations.getAnimatorListener: back, cartel, field, then title. After the title, the ball
	 * animations start and the description and hit button rise into view.
	 */
	private static void showAnimationEnterDailyBonus()
	{
		final int duration = Animations.ANIM_DURATION_DEFAULT / 2;
		
		// The alphas must be zeroed here so nothing flashes at full opacity during the 500 ms
		// start delay of the first set.
		DailyBonus.back.setAlpha(0);
		DailyBonus.cartel.setAlpha(0);
		DailyBonus.tvCartelTitle.setAlpha(0);
		DailyBonus.field.setAlpha(0);
		DailyBonus.desc.setAlpha(0);
		DailyBonus.btnHit.setAlpha(0);
		
		// The back panel slides up from 500 px below and fades in; the cartel drops from -500, and
		// the field shrinks from 5x scale.
		AnimatorSet tempAnimBack = new AnimatorSet();
        tempAnimBack.playTogether( ObjectAnimator.ofFloat(DailyBonus.back, "translationY", 500, 0), ObjectAnimator.ofFloat(DailyBonus.back, "alpha", 0, 1) );
        tempAnimBack.setInterpolator(new DecelerateInterpolator());
        tempAnimBack.setDuration(duration);
        tempAnimBack.setStartDelay(500);
        
        final AnimatorSet tempAnimCartel = new AnimatorSet();
        tempAnimCartel.playTogether( ObjectAnimator.ofFloat(DailyBonus.cartel, "translationY", -500, 0), ObjectAnimator.ofFloat(DailyBonus.cartel, "alpha", 0, 1) );
        tempAnimCartel.setInterpolator(new DecelerateInterpolator());
        tempAnimCartel.setDuration(duration);
        
        final AnimatorSet tempAnimField = new AnimatorSet();
        tempAnimField.playTogether( ObjectAnimator.ofFloat(DailyBonus.field, "scaleX", 5, 1), ObjectAnimator.ofFloat(DailyBonus.field, "scaleY", 5, 1), ObjectAnimator.ofFloat(DailyBonus.field, "alpha", 0, 1) );
        tempAnimField.setDuration(duration);
        
        final AnimatorSet tempAnimCartelTitle = new AnimatorSet();
        tempAnimCartelTitle.playTogether( ObjectAnimator.ofFloat(DailyBonus.tvCartelTitle, "alpha", 0, 1) );
        tempAnimCartelTitle.setInterpolator(new DecelerateInterpolator());
        tempAnimCartelTitle.setDuration(200);
        
        tempAnimBack.addListener(Animations.getAnimatorListener(new Runnable(){
        	@Override
        	public void run(){
        		tempAnimCartel.start();
        	}
        }));
        
        tempAnimCartel.addListener(Animations.getAnimatorListener(new Runnable(){
			@Override
			public void run(){
				tempAnimField.start();
			}
        }));
        
        tempAnimField.addListener(Animations.getAnimatorListener(new Runnable(){
			@Override
			public void run(){
				tempAnimCartelTitle.start();
			}
        }));
        
        tempAnimCartelTitle.addListener(Animations.getAnimatorListener(new Runnable(){
			@Override
			public void run(){
				// Casting getBackground to AnimationDrawable requires these drawable resources to
				// be animation lists.
				DailyBonus.ball.setBackgroundResource(R.drawable.animacion_pelota);
				AnimationDrawable ballAnim = (AnimationDrawable) DailyBonus.ball.getBackground();
				ballAnim.start();
				
				DailyBonus.balls.setVisibility(View.VISIBLE);
				DailyBonus.balls.setBackgroundResource(R.drawable.animacion_pelotas);
				AnimationDrawable ballsAnim = (AnimationDrawable) DailyBonus.balls.getBackground();
				ballsAnim.start();
				
				Animations.appearFromBottom(DailyBonus.desc, duration);
				Animations.appearFromBottom(DailyBonus.btnHit, duration);
			}
        }));
        
        tempAnimBack.start();
	}
	
	/**
	 * The ball drops to the plumb, then flies off while the base for day_in_row bounces in. Timed
	 * Handler callbacks then show the icon, the texts and finally the award.
	 */
	private static void showAnimationDailyBonusHit()
	{
		final int duration = Animations.ANIM_DURATION_DEFAULT/2;
		
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)DailyBonus.plumb.getLayoutParams();
        // Target drop distance: half the field height minus the plumb's bottom margin and half its
        // height. For example, field 800, margin 100 and height 60 give 400 - 100 - 30 = 270.
        int moveToY = (int)(DailyBonus.field.getHeight()/2 - lp.bottomMargin - lp.height/2);
        
        Random rand = new Random();
        
		// Random horizontal distance from 0 to W inclusive, where W is the screen width (index 0
		// of getScreenDimensions) passed through convertPixelsToDp.
		int randomNum = rand.nextInt((int) Functions.convertPixelsToDp(Functions.getScreenDimensions(plumb.getContext())[0]) - 0 + 1) + 0;
        
        Random rand2 = new Random();
        
        int min = -1;
        int max = 1;
        
        int randomNum2 = rand2.nextInt(2);
        
        // Horizontal direction of the hit: left (-1) or right (1)
        if(randomNum2 < 1){
        	min = -1;
        	max = -1;
        }else{
        	min = 1;
        	max = 1;
        }
        
        // Since min equals max, nextInt(1) is always 0, so this is exactly -1 or 1. The horizontal
        // offset is therefore plus or minus randomNum.
        int randomNum3 = rand.nextInt(max - min + 1) + min;
        
        Functions.myLog("pelota", "moveToX=" + (randomNum3*randomNum) + " moveToY=" + moveToY);
        
        // The first stage only drops the ball; its end shows the plumb and starts the flight.
        final ObjectAnimator animBall = ObjectAnimator.ofFloat(DailyBonus.ball, "translationY", 0, moveToY);
        animBall.setDuration(duration);
        
        // The flight runs over the full default duration: the ball moves from the drop point up to
        // -1000 while drifting sideways by the signed random offset.
        final AnimatorSet tempAnimBall = new AnimatorSet();
        tempAnimBall.playTogether( 
        	ObjectAnimator.ofFloat(DailyBonus.ball, "translationY", moveToY, -1000),
        	ObjectAnimator.ofFloat(DailyBonus.ball, "translationX", 0, randomNum3*randomNum)
        );
        tempAnimBall.setInterpolator(new DecelerateInterpolator());
        tempAnimBall.setDuration(Animations.ANIM_DURATION_DEFAULT);
        
        animBall.addListener(Animations.getAnimatorListener(new Runnable(){
        	@Override
        	public void run(){
        		DailyBonus.plumb.setVisibility(View.VISIBLE);
        		tempAnimBall.start();
        	}
        }));
        
        // Scales today's base from half to full size with a bounce; it is started later by a
        // Handler callback, not by a listener.
        final AnimatorSet baseAnim = new AnimatorSet();
        baseAnim.playTogether( 
        	ObjectAnimator.ofFloat(DailyBonus.bases[day_in_row], "scaleY", 0.5f, 1f), 
        	ObjectAnimator.ofFloat(DailyBonus.bases[day_in_row], "scaleX", 0.5f, 1f) 
        );
        baseAnim.setInterpolator(new BounceInterpolator());
        baseAnim.setDuration(Animations.ANIM_DURATION_DEFAULT);
        
        // The sequence is keyed to the start of the flight, and the ball is hidden when the flight
        // ends.
        final Animator.AnimatorListener animatorListenerShowTexts = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				DailyBonus.plumb.setVisibility(View.VISIBLE);
				
				// Delay grows with the bases run: for example, day_in_row 2 gives 3 * 300 = 900 ms
				// before the base appears.
				final int endOfAnimation = (day_in_row + 1) * 300;
				
				int flechasId;
				
				// Picks the arrow animation for bases 1 to 4; any other value falls back to the
				// first.
				switch(day_in_row + 1){
				case 1:
					flechasId = R.drawable.animacion_base1;
				break;
				case 2:
					flechasId = R.drawable.animacion_base2;
				break;
				case 3:
					flechasId = R.drawable.animacion_base3;
				break;
				case 4:
					flechasId = R.drawable.animacion_base4;
				break;
				default:
					flechasId = R.drawable.animacion_base1;
				break;
				}
					
				DailyBonus.flechas.setBackgroundResource(flechasId);
				AnimationDrawable ballAnim = (AnimationDrawable) DailyBonus.flechas.getBackground();
				ballAnim.start();
				
				// The Handler is bound to the looper of the thread running the listener. The three
				// delays are all measured from the start of the flight.
				Handler handler = new Handler();
				
				handler.postDelayed(new Runnable() {            
					@Override
					public void run() {
						DailyBonus.plumb.setVisibility(View.GONE);
					}
				}, 500);
				
				// At endOfAnimation, today's icon and base appear, the base bounces and the texts
				// switch to their hit versions.
				handler.postDelayed(new Runnable() {            
					@Override
					public void run() {
						dailyBonusPutAwardIcon(day_in_row);
						DailyBonus.bases[day_in_row].setVisibility(View.VISIBLE);
						baseAnim.start();
						setHitTexts();
					}
				}, endOfAnimation);
				
				// The award card, continue button and description rise one default duration after
				// the base appears.
				handler.postDelayed(new Runnable() {            
					@Override
					public void run() {
						dailyBonusShowAward();
						Animations.appearFromBottom(DailyBonus.rlPremio, duration);
						Animations.appearFromBottom(DailyBonus.btnContinue, duration);
						Animations.appearFromBottom(DailyBonus.desc, duration);
					}
				}, Animations.ANIM_DURATION_DEFAULT + endOfAnimation);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			// Hiding the ball once it has flown off keeps it from sitting at its final off-screen
			// translation.
			@Override
			public void onAnimationEnd(Animator animation) {
				DailyBonus.ball.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		};
        
        tempAnimBall.addListener(animatorListenerShowTexts);
        // The description and hit button leave first, which also stops a second hit during the
        // animation, then the drop starts the chain.
        Animations.disappearToBottom(DailyBonus.desc, duration);
    	Animations.disappearToBottom(DailyBonus.btnHit, duration);
		animBall.start();
	}
}
