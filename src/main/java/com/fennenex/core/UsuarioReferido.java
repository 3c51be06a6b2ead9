/*
 * Shows a one-time referral reward overlay on top of a CommonFragment. show() stores the fragment
 * and the end callback in static fields, then reads the "referido" object and its "premios" array
 * from the fragment's received data. With no data it re-enables back navigation and runs the
 * callback at once; otherwise it inflates a layer with three face-down slots. Tapping a slot
 * assigns the prizes, throws the animated ball at that slot and flips it, then flips the other
 * two. After the third flip the result block and the exit buttons appear. All view references and
 * progress live in static fields, so each show() replaces the previous state.
 */
package com.fennenex.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.Flip3dAnimation;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.view.ReferidoAwardView;
import com.gameanalytics.android.GameAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsuarioReferido
{
	/**
	 * Codes compared against each prize's "tipo" field in SetAwards; any other value leaves that
	 * slot's image unchanged.
	 */
	private static final int TIPO_COINS 		= 1;
	private static final int TIPO_CASH 			= 2;
	private static final int TIPO_BOOST 		= 3;
	private static final int TIPO_EQUIPMENTS 	= 4;

	private static TextView titulo 				= null;
	private static TextView instrucciones 		= null;
	private static TextView tvPremio			= null;
	private static TextView subTituloPremio		= null;
	private static TextView preTituloPremio		= null;
	/**
	 * Both arrays are index-aligned: slot i's hidden question view flips into awards[i].
	 */
	private static View[] interrogaciones 		= {null, null, null};
	private static ReferidoAwardView[] awards 	= {null, null, null};
	private static View bloque_pelota			= null;
	private static View ball					= null;
	private static ViewGroup vPremioConseguido	= null;
	private static TextView btnContinue			= null;
	private static View btnSalir				= null;
	private static View bloqueContinue			= null;
	private static View ivFlechas				= null;
	
	/**
	 * Set by getJSONObjects; isReferido needs both this and premios to be non-null before the
	 * overlay is shown.
	 */
	private static JSONObject referido			= null;
	private static JSONArray premios			= null;
	private static CommonFragment commonFragment= null;
	private static Runnable onEnd				= null;
	
	/**
	 * Counts finished flips for the current launch; SetAwards resets it and SetFinalVisibilities
	 * increments it.
	 */
	private static int awardsShowed			= 0;
	
	public static void show(CommonFragment fragment, Runnable onEnd)
	{
		// Back stays disabled until a close path (either button or the no-data branch) turns it on
		// again.
		fragment.miInterfaz.setBackEnabled(false);
		UsuarioReferido.commonFragment	= fragment;
		UsuarioReferido.onEnd			= onEnd;
		usuarioReferidoLoad();
	}
	private static void getJSONObjects()
	{
		referido	= null;
		premios		= null;
		
		if(commonFragment.receivedData != null && commonFragment.receivedData.optJSONObject("datos") != null)
		{
			referido	= commonFragment.receivedData.optJSONObject("datos").optJSONObject("referido");
			// The "referido" entry is removed after reading, so a later show() on the same
			// received data finds nothing and ends at once.
			commonFragment.receivedData.optJSONObject("datos").remove("referido");
			if(referido != null)
			{
				premios = referido.optJSONArray("premios");
				if(premios == null)
				{
				}
			}
		}
	}
	private static boolean isReferido()
	{
		return(referido != null && premios != null);
	}

	private static View loadViews()
	{
		View v = null;
		v = Layer.inflar(commonFragment.getActivity(), R.layout.inc_usuarioreferido, null, false);
		if(v != null)
		{
			// The root gets the layout resource id as its view id so both buttons can remove the
			// same layer with removeLayerById.
			v.setId(R.layout.inc_usuarioreferido);
			
			titulo = (TextView) v.findViewById(R.id.inc_usuarioreferido_tv_titulo);
			instrucciones = (TextView) v.findViewById(R.id.inc_usuarioreferido_tv_instrucciones);
			subTituloPremio = (TextView) v.findViewById(R.id.inc_usuarioreferido_tv_subtitulopremio);
			preTituloPremio = (TextView) v.findViewById(R.id.inc_usuarioreferido_tv_pretitulopremio); 
			bloque_pelota = v.findViewById(R.id.inc_usuarioreferido_rl_bloque_pelota);
			interrogaciones[0] = v.findViewById(R.id.inc_usuarioreferido_rl_interrogacion1);
			interrogaciones[1] = v.findViewById(R.id.inc_usuarioreferido_rl_interrogacion2);
			interrogaciones[2] = v.findViewById(R.id.inc_usuarioreferido_rl_interrogacion3);
			awards[0] = (ReferidoAwardView) v.findViewById(R.id.inc_usuarioreferido_iv_award1);
			awards[1] = (ReferidoAwardView) v.findViewById(R.id.inc_usuarioreferido_iv_award2);
			awards[2] = (ReferidoAwardView) v.findViewById(R.id.inc_usuarioreferido_iv_award3);
			tvPremio = (TextView) v.findViewById(R.id.inc_usuarioreferido_tv_titulopremio);
			vPremioConseguido = (ViewGroup) v.findViewById(R.id.inc_usuarioreferido_rl_bloquetitulorecompensa);
			btnContinue = (TextView) v.findViewById(R.id.inc_usuarioreferido_tv_continue);
			btnSalir = v.findViewById(R.id.inc_usuarioreferido_iv_close);
			bloqueContinue = v.findViewById(R.id.inc_usuarioreferido_rl_continue);
			ivFlechas = v.findViewById(R.id.inc_usuarioreferido_iv_flechas);
			ball 			= (ImageView) v.findViewById(R.id.inc_usuarioreferido_iv_pelota);
		}
		return(v);
	}
	private static void setupListener()
	{
		interrogaciones[0].setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAnimationUsuarioReferidoLaunch(0);
			}
		});
		interrogaciones[1].setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAnimationUsuarioReferidoLaunch(1);
			}
		});
		interrogaciones[2].setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAnimationUsuarioReferidoLaunch(2);
			}
		});
		// Both buttons remove the layer, re-enable back and run onEnd; only this one then also
		// calls LoadCompartirFanCode, after onEnd.
		btnContinue.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				commonFragment.miInterfaz.removeLayerById(R.layout.inc_usuarioreferido);
				commonFragment.miInterfaz.setBackEnabled(true);
				if(onEnd != null) onEnd.run();
				commonFragment.LoadCompartirFanCode();
			}
		});
		btnSalir.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				commonFragment.miInterfaz.removeLayerById(R.layout.inc_usuarioreferido);
				commonFragment.miInterfaz.setBackEnabled(true);
				if(onEnd != null) onEnd.run();
			}
		});
	}
	private static void setInitialTexts()
	{
		titulo.setText(Lang.get("comun", "enhorabuena"));
		// The "$$$" placeholder in the localized text is replaced by the referido's "amigo" value;
		// optString gives an empty string if that key is absent.
		instrucciones.setText(Lang.get("usuario_referido", "amigo_empezado").replace("$$$", referido.optString("amigo")));
		preTituloPremio.setText(Lang.get("levelup", "has_conseguido"));
		subTituloPremio.setText(Lang.get("usuario_referido", "invita_amigos"));
		btnContinue.setText(Lang.get("seccion", "invitar_amigos"));
		// The continue block and close button stay hidden until all three slots have flipped.
		bloqueContinue.setVisibility(View.GONE);
		btnSalir.setVisibility(View.GONE);
	}
	private static void usuarioReferidoLoad()
	{
		getJSONObjects();
		if(isReferido())
		{
			View v = loadViews();
			if(v != null)
			{
				// Texts and listeners use the static fields that loadViews just filled, so they
				// must come after it; the layer is attached last.
				setInitialTexts();
				showAnimationEnterUsuarioReferido();
				setupListener();
				commonFragment.miInterfaz.setLayer(v);
			}
		}
		else
		{
			commonFragment.miInterfaz.setBackEnabled(true);
			if(onEnd != null) onEnd.run();
		}
	}
	private static void showAnimationEnterUsuarioReferido()
	{
		bloque_pelota.setVisibility(View.VISIBLE);
		vPremioConseguido.setVisibility(View.GONE);
		instrucciones.setVisibility(View.VISIBLE);
		bloqueContinue.setVisibility(View.GONE);
		btnSalir.setVisibility(View.GONE);
		// The posted runnable builds a 1.5 s alpha pulse that fades the arrows out and back in
		// without end; SetFinalVisibilities later hides the arrows.
		ivFlechas.post(new Runnable()
		{
			@Override
			public void run()
			{
				AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
			    fadeOut.setDuration(1500);
			    fadeOut.setRepeatCount(AlphaAnimation.INFINITE);
			    fadeOut.setRepeatMode(AlphaAnimation.REVERSE);
			    fadeOut.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{}
			
					@Override
					public void onAnimationRepeat(Animation animation)
					{}
			
					@Override
					public void onAnimationEnd(Animation animation)
					{}
				});
			    ivFlechas.setAnimation(fadeOut);
			}
		});
	}
    private static void setAnimBall(View dest)
    {
        int[] destpos = new int[]{0,0};
        dest.getLocationOnScreen(destpos);
        // The target is moved up and left by two-thirds of the slot's size. For example, a 90x90
        // slot at (300,600) gives (240,540); a ball at (100,800) then has distances (140,-260),
        // and the translation runs to twice that, (280,-520).
        destpos[0] -= (dest.getWidth()/3) * 2;
        destpos[1] -= (dest.getHeight()/3) * 2;
        int[] orgpos = new int[]{0,0};
        ball.getLocationOnScreen(orgpos);
        float distX = destpos[0] - orgpos[0];
        float distY = destpos[1] - orgpos[1];
        
    		AnimatorSet set = new AnimatorSet();
            // Translation and shrinking to 20% run together for 1000 ms at a linear rate.
            set.playTogether(
        		ObjectAnimator.ofFloat(ball, "translationX", 0f, distX * 2), 
                ObjectAnimator.ofFloat(ball, "translationY", 0f, distY * 2),
                ObjectAnimator.ofFloat(ball, "scaleX", 1f, 0.2f),
                ObjectAnimator.ofFloat(ball, "scaleY", 1f, 0.2f)
            );
    	
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(1000);
        set.start();
    }
    private static void flipViews(final View origen, final View destino, final boolean first, final int target)
	{
		// The chosen slot waits 500 ms and the others 300 ms. The slot's center is read inside the
		// runnable, when the view has its measured size.
		origen.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				final float centerX = origen.getWidth() / 2.0f;
		    	final float centerY = origen.getHeight() / 2.0f;
		    	Flip3dAnimation flipout = new Flip3dAnimation(0, -90, centerX, centerY, true);
		    	flipout.setDuration(300);
		    	flipout.setInterpolator(new LinearInterpolator());
		    	flipout.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{}
					@Override
					public void onAnimationRepeat(Animation animation)
					{}
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The flip turns the origin edge-on (0 to -90 degrees), swaps visibility,
						// then turns the destination in from 90 to 0. fillAfter keeps it at its
						// final angle.
						origen.setVisibility(View.GONE);
				    	destino.setVisibility(View.VISIBLE);	    	
				    	Flip3dAnimation flipin = new Flip3dAnimation(90, 0, centerX, centerY, true);
				    	flipin.setDuration(300);
				    	flipin.setInterpolator(new LinearInterpolator());
				    	flipin.setFillAfter(true);
				    	destino.startAnimation(flipin);
				    	// Only the first flip starts the others, and it passes first=false, so
				    	// each launch runs exactly three flips: the chosen one and then the two
				    	// remaining.
				    	if(first)
				    	{
				    		if(target != 0) flipViews(interrogaciones[0], awards[0], false, 0);
				    		if(target != 1) flipViews(interrogaciones[1], awards[1], false, 1);
				    		if(target != 2) flipViews(interrogaciones[2], awards[2], false, 2);
				    	}
				    	// Runs once at the end of each of the three flips, so the third call
				    	// completes the count.
				    	SetFinalVisibilities();
					}
				});
		    	origen.startAnimation(flipout);
			}
		}, first ? 500 : 300);
	}
	private static void showAnimationUsuarioReferidoLaunch(int target)
	{
		bloque_pelota.setVisibility(View.VISIBLE);
		vPremioConseguido.setVisibility(View.GONE);
		instrucciones.setVisibility(View.VISIBLE);
		bloqueContinue.setVisibility(View.GONE);
		btnSalir.setVisibility(View.GONE);
		// Prizes are assigned before any flip starts, because SetAwards also resets awardsShowed.
		SetAwards(target);
		// The ball's background is replaced by the frame animation drawable, and the cast relies
		// on that drawable being an AnimationDrawable.
		ball.setBackgroundResource(R.drawable.animacion_pelota_referido);
		AnimationDrawable ball_anim = (AnimationDrawable) ball.getBackground();
		ball_anim.start();
		setAnimBall(interrogaciones[target]);
		flipViews(interrogaciones[target], awards[target], true, target);
	}

    private static void SetFinalVisibilities()
    {
    	awardsShowed++;
    	// Only the last of the three flips reaches this branch, which switches the overlay to the
    	// result state.
    	if(awardsShowed == awards.length)
    	{
			vPremioConseguido.setVisibility(View.VISIBLE);
			ivFlechas.setVisibility(View.GONE);
			bloque_pelota.setVisibility(View.GONE);
			bloqueContinue.setVisibility(View.VISIBLE);
			instrucciones.setVisibility(View.INVISIBLE);
			btnSalir.setVisibility(View.VISIBLE);
			titulo.setText(Lang.get("usuario_referido", "has_encestado"));
    	}
    }
    private static void SetAwards(int target)
    {
    	awardsShowed = 0;
    	for(int i=0;i<awards.length;i++)
    	{
    		// The chosen slot always gets the first prize; the others get the rest in order
    		int posicion;
    		// Slot mapping: with target 0 the slots get prizes 0,1,2. With target 1 they get 1,0
    		// and then 3, which is clamped to 2. With target 2 they get 1,2,0. So each of
    		// premios[0..2] is used once, and the array is read at those three indices.
    		if(i == target) posicion = 0;
    		else if(target == 0) posicion = i;
    		else posicion = i+1;
    		
    		if(posicion == 3) posicion = 2;
    		
    		int tipo = premios.optJSONObject(posicion).optInt("tipo");
    		if(tipo == TIPO_COINS)
    			awards[i].setImageResource(R.drawable.coins_inicio_android);
    		else if(tipo == TIPO_CASH)
    			awards[i].setImageResource(R.drawable.cash_inicio_android);
    		else if(tipo == TIPO_BOOST)	
    		{
    			// Boost images load from the CDN base plus the prize image name. Equipment images
    			// below add the device type and a dot before the name. Both fade in once loaded.
    			ImageDownloader.setImageCache(Config.config_cdn_base_url + premios.optJSONObject(posicion).optJSONObject("datos").optString("imagen"), awards[i], AnimationUtils.loadAnimation(commonFragment.getActivity(), R.anim.fade_in));    			
    		}
    		else if(tipo == TIPO_EQUIPMENTS)
    		{
    			ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + "." + premios.optJSONObject(posicion).optJSONObject("datos").optString("imagen"), awards[i], AnimationUtils.loadAnimation(commonFragment.getActivity(), R.anim.fade_in));
    		} 
    		// Only the chosen slot shows its description, a green background and full color; the
    		// others are grey and greyscale.
    		if(i == target)
    		{
    			String desc = premios.optJSONObject(posicion).optString("desc");
    			tvPremio.setText(desc);
    			awards[i].SetBackColor(commonFragment.getResources().getColor(R.color.green));
    			awards[i].SetGreyscale(false);
    			// Analytics are only sent for the chosen slot, and only for coin or cash prizes,
    			// with "cantidad" passed as a float.
    			if(Config.config_gameanalytics_abierto)
    			{
    				if(tipo == TIPO_COINS)
    					GameAnalytics.newDesignEvent("Coins:LanzarBolaReferido", premios.optJSONObject(posicion).optInt("cantidad") * 1f);
    				else if(tipo == TIPO_CASH)
    					GameAnalytics.newDesignEvent("Cash:LanzarBolaReferido", premios.optJSONObject(posicion).optInt("cantidad") * 1f);
    			}
    		}
    		else
    		{
    			awards[i].SetBackColor(commonFragment.getResources().getColor(R.color.grey));
    			awards[i].SetGreyscale(true);
    		}
    	}
    }
    
}
