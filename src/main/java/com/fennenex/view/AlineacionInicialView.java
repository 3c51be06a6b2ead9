/*
 * Fills a horizontal pager with six pages and plays through them. initContentLoad clears the pager
 * and sorts the user's squad from the Usuario singleton into four player pages: catchers,
 * pitchers, infielders and outfielders. It then adds a budget page and a shields page, returns to
 * screen 0 and locks touch. showAnimation is meant to follow it: it moves through screens 1 to 5
 * in two-second steps, unlocks touch and then calls its callback.
 */
package com.fennenex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

public class AlineacionInicialView extends HorizontalPager{
	public AlineacionInicialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlineacionInicialView(Context context) {
		super(context);
	}
	
	/**
	 * Each step is posted from the previous one on the same Handler, so screen 5 is reached about
	 * 10 seconds after the call. The no-argument Handler binds to the calling thread's Looper, so
	 * call this from the UI thread. onEnd must not be null.
	 */
	public void showAnimation(final Runnable onEnd){
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setCurrentScreen(1, true);
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						setCurrentScreen(2, true);
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								setCurrentScreen(3, true);
								h.postDelayed(new Runnable() {
									@Override
									public void run() {
										setCurrentScreen(4, true);
										h.postDelayed(new Runnable() {
											@Override
											public void run() {
												setCurrentScreen(5, true);
												// Touch comes back only here, undoing the lock set
												// in initContentLoad.
												setTouchable(true);
												onEnd.run();
											}
										}, 2000);
									}
								}, 2000);
							}
						}, 2000);
					}
				}, 2000);
			}
		}, 2000);
	}
	
	
	public void initContentLoad(Runnable onEnd){
		setFadingEdgeLength(60);
		// Clearing first keeps repeated loads from stacking extra pages.
		removeAllViews();
		setItemDivider(1);
		
		setCurrentScreen(0, false);
		
		List<Jugador> catchers = new ArrayList<Jugador>();
		List<Jugador> pitchers = new ArrayList<Jugador>();
		List<Jugador> infielders = new ArrayList<Jugador>();
		List<Jugador> outfielders = new ArrayList<Jugador>();
		
		// Players whose position matches none of the four constants get no page slot.
		for(Jugador j : Usuario.getInstance().getListaPlantilla()){
			if(j.getPosicion() == Jugador.CATCHER){
				catchers.add(j);
			}
			else if(j.getPosicion() == Jugador.PITCHER){
				pitchers.add(j);
			}
			else if(j.getPosicion() == Jugador.INFIELDER){
				infielders.add(j);
			}
			else if(j.getPosicion() == Jugador.OUTFIELDER){
				outfielders.add(j);
			}
		}
		
		// Page order is fixed: indices 0-3 are the positions, 4 is the budget and 5 the shields,
		// matching the screens showAnimation visits.
		addView(loadPlayerPage(this, catchers));
		addView(loadPlayerPage(this, pitchers));
		addView(loadPlayerPage(this, infielders));
		addView(loadPlayerPage(this, outfielders));
		
		View cash = Layer.inflar(getContext(), R.layout.item_alta_03, null, false);
		((TextView)cash.findViewById(R.id.item_alta_03_tv_cantidad)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
		((TextView)cash.findViewById(R.id.item_alta_03_tv_cantidad)).setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		if(cash != null) addView(cash);
		
		// Uses the same layout as the budget page; only the image and the amount differ.
		View shields = Layer.inflar(getContext(), R.layout.item_alta_03, null, false);
		((TextView)shields.findViewById(R.id.item_alta_03_tv_cantidad)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
		((TextView)shields.findViewById(R.id.item_alta_03_tv_cantidad)).setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((ImageView)shields.findViewById(R.id.item_alta_03_iv)).setImageResource(R.drawable.coins_inicio_android);
		if(shields != null) addView(shields);
		
		setTouchable(false);
		
		// The callback runs synchronously, before any animation starts.
		onEnd.run();
	}
	
	/**
	 * Five player slots per page, filled in list order from slot 0.
	 */
	private static final int ll_ids[] = {
		R.id.item_alta_02_ll_hijo_00, R.id.item_alta_02_ll_hijo_01, R.id.item_alta_02_ll_hijo_02,
		R.id.item_alta_02_ll_hijo_03, R.id.item_alta_02_ll_hijo_04
	};
	
	/**
	 * All slots and both anchors start GONE, and each player then reveals the slot at its index.
	 * With 3 players, slots 0-2 show and the centre anchor turns INVISIBLE; with 4 or more, the
	 * second-row anchor does too.
	 */
	private View loadPlayerPage(ViewGroup vg, List<Jugador> players) {
		View v = Layer.inflar(getContext(), R.layout.item_alta_02, vg, false);
		int totalPlayers = players.size();
		
		for(int i=0;i<ll_ids.length;i++){
			v.findViewById(ll_ids[i]).setVisibility(View.GONE);
		}
		
		v.findViewById(R.id.item_alta_02_anchor_center).setVisibility(View.GONE);
		v.findViewById(R.id.item_alta_02_ll_02_anchor).setVisibility(View.GONE);
		
		if(totalPlayers >= 3){
			// INVISIBLE, unlike GONE, still takes layout space, so the anchor shifts the slots
			// around it.
			v.findViewById(R.id.item_alta_02_anchor_center).setVisibility(View.INVISIBLE);
		}
		
		if(totalPlayers >= 4){
			v.findViewById(R.id.item_alta_02_ll_02_anchor).setVisibility(View.INVISIBLE);
		}
		
		for(int i=0;i<totalPlayers;i++){
			Jugador j = players.get(i);
			LinearLayout ll = (LinearLayout) v.findViewById(ll_ids[i]);
			
			ll.setVisibility(View.VISIBLE);
			
			View vJugador = ll.findViewById(R.id.inc_jugador);
			
			// The skin is chosen by player id and the current franchise.
			DownloadSkinPlayer.setSkinJugador(vJugador, j.getId(), Config.id_franquicia);
			String nombre = j.getNombre()+" "+j.getApellido();
			((TextView) ll.findViewById(R.id.item_jugador_tv_nombre)).setText(nombre.toUpperCase());
			((TextView) ll.findViewById(R.id.item_jugador_tv_equipo)).setText(j.getEquipoSiglas().toUpperCase());
		}
		return v;
	}
}
