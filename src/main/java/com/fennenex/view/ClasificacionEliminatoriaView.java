/*
 * Builds a horizontal knockout bracket from a tournament JSON object. init clears the view and
 * adds columns in a fixed order: the left half from the E_16 phase inward, then the final, then
 * the right half mirrored from the semifinal outward. Each column is inflated from a layout, and
 * fillItemData fills its match cells from "pN" entries under that phase's key in "jornadas". Each
 * cell gets a top margin in dp from getVerticalMargin, converted to pixels. Curve columns between
 * match columns use the same margins, so each curve joins the centres of two matches. The full
 * flag, set when E_16 data exists, decides whether later columns use their own positions or shift
 * one level outward, so add16avos must run before the others.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

public class ClasificacionEliminatoriaView extends LinearLayout{
	

	/**
	 * Set true by add16avos whenever the E_16 phase exists. add8avos, addCuartos, addSemifinales
	 * and the union methods read it to pick their own phase's positions or those of the phase one
	 * step further out. Only init's call order makes sure it is set before they read it.
	 */
	private boolean full;
	
	/**
	 * Phase keys, growing toward the final. String.valueOf turns each into the key of an entry
	 * under "jornadas", e.g. "-7". fillItemData also compares them against "jornada_actual".
	 */
	private static final int E_16		= -7;
	private static final int E_8		= -6;
	private static final int E_4		= -5;
	private static final int E_2		= -4;
	private static final int E_1		= -3;
	
	/**
	 * Static, so every instance shares these values; each constructor reloads them from its own
	 * context's resources.
	 */
	private static int BROWN; 
	private static int GREY;
	
	/**
	 * Held in dp, not pixels: resource dimensions are converted back to dp so getVerticalMargin
	 * can add them directly, and callers convert its results with convertDpToPixel.
	 */
	private static int DEFAULT_TOP_MARGIN, TOP_MARGIN_IN_DP, HEIGHT_CELDA_IN_DP;
	
	/**
	 * Tournament kept by init; the add and fill methods read "jornadas", "jornada_actual", "id"
	 * and "torneo_nombre" from it.
	 */
	private JSONObject torneo;

	public ClasificacionEliminatoriaView(Context context) {
		super(context);
		full = false;
		initConstants();
	}
	
	public ClasificacionEliminatoriaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		full = false;
		initConstants();
	}
	
	/**
	 * Needs the context's resources, so both constructors call it before any init.
	 */
	private void initConstants(){
		DEFAULT_TOP_MARGIN 	= (int) Functions.convertPixelsToDp(getContext().getResources().getDimension(R.dimen._110dp));
		TOP_MARGIN_IN_DP	= (int) Functions.convertPixelsToDp(getContext().getResources().getDimension(R.dimen._100dp));
		HEIGHT_CELDA_IN_DP	= (int) Functions.convertPixelsToDp(getContext().getResources().getDimension(R.dimen._32dp));
		
		BROWN 				= getContext().getResources().getColor(R.color.brown);
		GREY 				= getContext().getResources().getColor(R.color.grey);
	}
	
	/**
	 * Precondition: a non-null torneo must contain a "jornadas" object, since every add method
	 * reads it without a null check. A null torneo changes nothing and leaves any earlier bracket
	 * on screen. Left columns go outermost first and right columns innermost first, which makes
	 * the horizontal layout a mirror image around the final.
	 */
	public void init(JSONObject torneo){
		setOrientation(HORIZONTAL);
		this.torneo = torneo;
		if(torneo != null){
			// Drops the previous bracket, so calling init again replaces the columns instead of
			// appending a second set.
			removeAllViews();
			
			//borde izquierdo
			add16avos(true);
			add8avos(true);
			addCuartos(true);
			addSemifinales(true);
			
			//final
			addFinal();
			
			//borde derecho
			addSemifinales(false);
			addCuartos(false);
			add8avos(false);
			add16avos(false);
		}
	}
	
	/**
	 * Returns a match cell's top offset in dp for phase fase and match index grupo within a
	 * column. E_1 and any unknown phase give 0.
	 */
	private int getVerticalMargin(int fase, int grupo){
		// Example with DEFAULT_TOP_MARGIN 110, HEIGHT_CELDA 32 and TOP_MARGIN 100: groups 0 to 7
		// give 110, 192, 324, 406, 538, 620, 752, 834. Matches inside a pair are 82 apart (cell
		// plus half margin), and pairs are 132 apart (cell plus full margin).
		if(fase == E_16){ //16 avos
			if(grupo == 0) return DEFAULT_TOP_MARGIN;
			// For groups of 2 or more, each group adds the cell height plus half the margin when
			// odd or the full margin when even, on top of the previous group's offset. Recursion
			// depth is grupo - 1.
			if(grupo == 1) return DEFAULT_TOP_MARGIN + (HEIGHT_CELDA_IN_DP + (TOP_MARGIN_IN_DP/2));
			else return HEIGHT_CELDA_IN_DP + //altura con l partido
					(TOP_MARGIN_IN_DP/((grupo%2) != 0 ? 2 : 1)) + //margen segun la cantidad de partidos de la misma fase
					getVerticalMargin(fase, grupo - 1); //margen en el partido anterior
		} else if(fase == E_8){ //8 avos
			// Midpoint of the two E_16 matches feeding this one; the added heights cancel, leaving
			// m(2g) + (m(2g+1) - m(2g))/2. Group 0 gives 110 + 82/2 = 151, then 365, 579 and 793.
			return (getVerticalMargin(E_16, grupo*2) + 
					((getVerticalMargin(E_16, grupo*2 + 1 ) + HEIGHT_CELDA_IN_DP) - 
							(getVerticalMargin(E_16, grupo*2) + HEIGHT_CELDA_IN_DP))/2);
		} else if(fase == E_4){ //4 avos
			// Midpoint of the first and fourth E_16 matches of its block, which equals the
			// midpoint of the two E_8 matches feeding it. Group 0 gives 110 + (406 - 110)/2 = 258;
			// group 1 gives 538 + 148 = 686.
			return (getVerticalMargin(E_16, grupo*4)) + 
					((getVerticalMargin(E_16, (grupo+1)*4 - 1) - (getVerticalMargin(E_16, grupo*4))))/2;
		} else if(fase == E_2){ //semifinales
			// The single semifinal is centred between the first and eighth E_16 matches,
			// whatever grupo is passed. Example: 110 + (834 - 110)/2 = 472.
			return (getVerticalMargin(E_16, 0)) + 
					((getVerticalMargin(E_16, 7) - (getVerticalMargin(E_16, 0))))/2;
		}
		// The final column is not positioned through this method.
		return 0;
	}
	
	/**
	 * Fills one match cell with names (uppercased), shields and a results strip. It marks the
	 * logged-in user's side with a stripe in the team's main colour. left decides the reading
	 * direction of the strip, and jornada is the phase key compared with "jornada_actual". Nothing
	 * is set when item or jugador is null or when either side is missing.
	 */
	private void fillItemData(View item, JSONObject jugador, boolean left, int jornada){
		if(jugador != null && item != null){
			JSONObject local = jugador.optJSONObject("local");
			JSONObject visitante = jugador.optJSONObject("visitante");
			
			if(local != null && visitante != null) {
				((TextView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_tv_nombre_1)).
					setText(local.optString("nombre").toUpperCase());
				
				Functions.setShieldTeam(local.optInt("id_equipo"), (ImageView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_iv_fondo_1), item.getContext());
				
				// Matches the side's "id" against the user's id; optInt gives 0 when the key is
				// absent.
				if(local.optInt("id") == Usuario.getInstance().getUserId()){
					item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_iv_franja1).setVisibility(View.VISIBLE);
					
					((TextView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_tv_nombre_1)).setTextColor(Functions.getColorPrincipalTeam());
					((ImageView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_iv_franja1)).setBackgroundColor(Functions.getColorPrincipalTeam());
				} else {
					((TextView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_tv_nombre_1))	.setTextColor(BROWN);
					// Non-user local names are brown, while non-user visitor names further down
					// are grey.
					item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_iv_franja1).setVisibility(View.GONE);
				}
				
				((TextView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_tv_nombre_2)).
					setText(visitante.optString("nombre").toUpperCase());
				
				
				Functions.setShieldTeam(visitante.optInt("id_equipo"), (ImageView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_iv_fondo_2), item.getContext());
				
				LinearLayout ll_resultados = (LinearLayout) item.findViewById(R.id.item_torneos_clasif_eliminatorias_single_ll_resultados); 
				
				if(left){
					//se muestran las jornadas de izq a derecha para las izquierdas
					for(int i = 0; i < ll_resultados.getChildCount(); i++) {
						LinearLayout ll_result_partido = (LinearLayout)ll_resultados.getChildAt(i);
						
						// A phase is over once the current jornada is past it. For example,
						// jornada_actual -5 marks E_16 (-7) and E_8 (-6) as finished, and those
						// cells then show only total games won, in the first cell.
						if(torneo.optInt("jornada_actual")>jornada){
							if(i == 0){
								ll_result_partido.setVisibility(View.VISIBLE);
								
								((TextView)ll_result_partido.getChildAt(0)).setText(local.optString("ganados"));
								((TextView)ll_result_partido.getChildAt(1)).setText(visitante.optString("ganados"));
								
								// Equal totals fall into else, so a tie colours the visitor brown
								// and the local grey; the per-game comparisons below do the same.
								if(local.optInt("ganados") > visitante.optInt("ganados")){
									((TextView)ll_result_partido.getChildAt(0)).setTextColor(BROWN);
									((TextView)ll_result_partido.getChildAt(1)).setTextColor(GREY);
								}
								else{
									((TextView)ll_result_partido.getChildAt(0)).setTextColor(GREY);
									((TextView)ll_result_partido.getChildAt(1)).setTextColor(BROWN);
								}
							} else ll_result_partido.setVisibility(View.GONE);
						} else if(local.optInt("jugados")<=4 && (i > 3)) {
							// A phase still in play with local "jugados" at 4 or less hides cells
							// past index 3, leaving games 1 to 4.
							ll_result_partido.setVisibility(View.GONE);
						} else { 
							// Cell i shows game i+1 through keys puntos_p1, puntos_p2 and so on. A
							// missing key gives empty text from optString and 0 from optInt in the
							// comparison.
							ll_result_partido.setVisibility(View.VISIBLE);
							
							((TextView)ll_result_partido.getChildAt(0)).setText(local.optString("puntos_p" + (i + 1)));
							((TextView)ll_result_partido.getChildAt(1)).setText(visitante.optString("puntos_p" + (i + 1)));
							
							if(local.optInt("puntos_p" + (i + 1)) > visitante.optInt("puntos_p" + (i + 1))){
								((TextView)ll_result_partido.getChildAt(0)).setTextColor(BROWN);
								((TextView)ll_result_partido.getChildAt(1)).setTextColor(GREY);
							}
							else{
								((TextView)ll_result_partido.getChildAt(0)).setTextColor(GREY);
								((TextView)ll_result_partido.getChildAt(1)).setTextColor(BROWN);
							}
						}
					}
				} else {
					//se muestran las jornadas de der a izq para las derechas
					for(int i = ll_resultados.getChildCount()-1, cont = 1; i > -1; i--, cont++) {
						// Walks from the last cell back while cont counts games from 1, so the
						// rightmost cell shows game 1 and the strip mirrors the left half.
						LinearLayout ll_result_partido = (LinearLayout)ll_resultados.getChildAt(i);
						
						if(torneo.optInt("jornada_actual")>jornada){
							// On a finished phase the total goes in the last cell, on the outer
							// edge of the right half.
							if(i == (ll_resultados.getChildCount()-1)){
								ll_result_partido.setVisibility(View.VISIBLE);
								
								((TextView)ll_result_partido.getChildAt(0)).setText(local.optString("ganados"));
								((TextView)ll_result_partido.getChildAt(1)).setText(visitante.optString("ganados"));
								if(local.optInt("ganados") > visitante.optInt("ganados")){
									((TextView)ll_result_partido.getChildAt(0)).setTextColor(BROWN);
									((TextView)ll_result_partido.getChildAt(1)).setTextColor(GREY);
								}
								else{
									((TextView)ll_result_partido.getChildAt(0)).setTextColor(GREY);
									((TextView)ll_result_partido.getChildAt(1)).setTextColor(BROWN);
								}
							} else ll_result_partido.setVisibility(View.GONE);
						} else if(local.optInt("jugados")<=4 && (i < 3)) {
							// Mirror of the left-side rule: cells below index 3 are hidden,
							// keeping those nearest the right edge, which carry games 1 onward.
							ll_result_partido.setVisibility(View.GONE);
						} else {
							ll_result_partido.setVisibility(View.VISIBLE);
							
							((TextView)ll_result_partido.getChildAt(0)).setText(local.optString("puntos_p" + (cont)));
							((TextView)ll_result_partido.getChildAt(1)).setText(visitante.optString("puntos_p" + (cont)));
							
							if(local.optInt("puntos_p" + (cont)) > visitante.optInt("puntos_p" + (cont))){
								((TextView)ll_result_partido.getChildAt(0)).setTextColor(BROWN);
								((TextView)ll_result_partido.getChildAt(1)).setTextColor(GREY);
							}
							else{
								((TextView)ll_result_partido.getChildAt(0)).setTextColor(GREY);
								((TextView)ll_result_partido.getChildAt(1)).setTextColor(BROWN);
							}
						}
					}
				}
				
				// The visitor's highlight uses the same user-id check as the local one.
				if(visitante.optInt("id") == Usuario.getInstance().getUserId()){
					item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_iv_franja2).setVisibility(View.VISIBLE);
					
					((TextView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_tv_nombre_2)).setTextColor(Functions.getColorPrincipalTeam());
					((ImageView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_iv_franja2)).setBackgroundColor(Functions.getColorPrincipalTeam());
				} else {
					((TextView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_tv_nombre_2)).setTextColor(GREY);
					item.findViewById(R.id.item_torneos_clasif_eliminatoria_single_iv_franja2).setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Fills the centre column: the tournament icon with a ring behind it, the tournament name, the
	 * "final" label, the per-game results, and a head-to-head with names, total wins and shields.
	 * Icon and texts are set even when local or visitante is missing; only the results and the
	 * head-to-head need both. torneo must be set, which init guarantees.
	 */
	private void fillItemDataFinal(View item, JSONObject jugador){
		if(jugador != null && item != null){
			//OBJETOS
			JSONObject local = jugador.optJSONObject("local");
			JSONObject visitante = jugador.optJSONObject("visitante");
			
			//anillo de fondo del escudo
			final ImageView escudoBack = ((ImageView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_clumnafinal_izq_iv_escudo_background));
			// Deferred with post, so the ring drawable is built on a later UI-thread pass instead
			// of while the item is still being filled.
			escudoBack.post(new Runnable() {
				@Override
				public void run() {
					final int strokeWidth = (int) getResources().getDimension(R.dimen._10dp);
					final int color = getResources().getColor(com.fennenex.lib.R.color.white);
					escudoBack.setImageDrawable(Functions.getDrawableRing(escudoBack, strokeWidth, color));
				}
			});
			
			//icono del torneo
			ImageDownloader.setImageCache(Config.config_cdn_base_url + getResources().getString(R.string.img_cab) + ".icono_torneo_" + torneo.optInt("id") + ".png", ((ImageView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_clumnafinal_izq_iv_escudo)));	
			
			//nombre del torneo y texto de la final
			((TextView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_clumnafinal_izq_tv_nombre_equipo)).setText(torneo.optString("torneo_nombre").toUpperCase());
			((TextView)item.findViewById(R.id.item_torneos_clasif_eliminatoria_clumnafinal_izq_tv_texto_final)).setText(Lang.get("torneos", "final").toUpperCase());
			
			//resultados de la final
			if(local != null && visitante != null) {
				// Each result cell holds three texts: local points, a label from Lang with "$$$"
				// replaced by the game number, and visitor points.
				LinearLayout ll_resultados = (LinearLayout) item.findViewById(R.id.item_torneos_clasif_eliminatoria_columnfinal_izq_ll_resultados); 
				for(int i = 0; i < ll_resultados.getChildCount(); i++) {
					LinearLayout ll_result_partido = (LinearLayout)ll_resultados.getChildAt(i);
					// Same four-game rule as fillItemData: with local "jugados" at 4 or less, only
					// cells 0 to 3 show; otherwise every cell is shown.
					if(local.optInt("jugados")<=4) {
						if(i <= 3){
							ll_result_partido.setVisibility(View.VISIBLE);
							((TextView)ll_result_partido.getChildAt(0)).setText(local.optString("puntos_p" + (i + 1)));
							((TextView)ll_result_partido.getChildAt(1)).setText(Lang.get("torneos", "partido").replace("$$$", ""+(i+1)));
							((TextView)ll_result_partido.getChildAt(2)).setText(visitante.optString("puntos_p" + (i + 1)));
						} else ll_result_partido.setVisibility(View.GONE);
					} else {
						ll_result_partido.setVisibility(View.VISIBLE);
						((TextView)ll_result_partido.getChildAt(0)).setText(local.optString("puntos_p" + (i + 1)));
						((TextView)ll_result_partido.getChildAt(1)).setText(Lang.get("torneos","partido").replace("$$$", ""+(i+1)));
						((TextView)ll_result_partido.getChildAt(2)).setText(visitante.optString("puntos_p" + (i + 1)));
					}
				}
				
				//PREPARACIÓN DE PARAMETROS PARA CARGAR LOS DATOS
				TextView tvPuntos = (TextView)item.findViewById(R.id.item_torneos_inside_tv_puntos_izq);
				//Cambio los parametros para el puntos_izq
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tvPuntos.getLayoutParams();
				// Places the left points text beside the vs image. addRule changes the existing
				// params, and setLayoutParams applies the change. The cast means this text must
				// sit inside a RelativeLayout.
				param.addRule(RelativeLayout.LEFT_OF, R.id.item_torneos_inside_iv_vs);
				tvPuntos.setLayoutParams(param);
				
				//Cambio los parametros para el puntos_der
				tvPuntos = (TextView)item.findViewById(R.id.item_torneos_inside_tv_puntos_der);
				param = (RelativeLayout.LayoutParams) tvPuntos.getLayoutParams();
				// Places the right points text on the other side of the same image.
				param.addRule(RelativeLayout.RIGHT_OF, R.id.item_torneos_inside_iv_vs);
				tvPuntos.setLayoutParams(param);
				
				//IZQUIERDA DE INSIDE
				//nombre
				((TextView)item.findViewById(R.id.item_torneos_inside_tv_nombre_izq)).setText(local.optString("nombre"));
				//puntos
				((TextView)item.findViewById(R.id.item_torneos_inside_tv_puntos_izq)).setText(local.optString("ganados"));
				
				//icono del equipo local
				Functions.setShieldTeam(local.optInt("id_equipo"), (ImageView)item.findViewById(R.id.item_torneos_inside_iv_decor_izq), item.getContext());
				
				//DERECHA DE  INSIDE
				//nombre
				((TextView)item.findViewById(R.id.item_torneos_inside_tv_nombre_der)).setText(visitante.optString("nombre"));
				//puntos
				((TextView)item.findViewById(R.id.item_torneos_inside_tv_puntos_der)).setText(visitante.optString("ganados"));
				
				//icono del equipo visitante
				Functions.setShieldTeam(visitante.optInt("id_equipo"), (ImageView)item.findViewById(R.id.item_torneos_inside_iv_decor_der), item.getContext());
			}
		}
	}
	
	
	/**
	 * Adds the outermost column for one half. On the left it fills the cells from p1, then adds
	 * the curves. On the right it adds the curves first, then the cells from p9. On both halves
	 * the curves therefore sit between this column and the next one inward. Sets full whenever the
	 * E_16 phase exists.
	 */
	private void add16avos(boolean left){
		if(left){
			if(!torneo.optJSONObject("jornadas").isNull(String.valueOf(E_16))){
				full = true;
				
				//Se instancia la vista con los cruces de los equipos
				RelativeLayout izq_16 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column8_izq, ClasificacionEliminatoriaView.this, false);
				
				if(izq_16 != null){
					JSONObject p1 = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_16)).optJSONObject("p1");
					// Cell 0 keeps the top margin from its layout; only cells from index 1 get a
					// computed one.
					fillItemData(izq_16.getChildAt(0), p1, left, E_16);
					//se repite para cada partido 
					for(int i = 1; i < izq_16.getChildCount(); i++){
						JSONObject ptmp = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_16)).optJSONObject("p" + (i+1));
						fillItemData(izq_16.getChildAt(i), ptmp, left, E_16);
						
						//margen superior
						int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin(E_16, i));
						LinearLayout ll_child = (LinearLayout) izq_16.getChildAt(i);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_child.getLayoutParams();
						lp.topMargin = vertical_margin;
						ll_child.setLayoutParams(lp);
					}
					addView(izq_16);
					addUniones8_4(left);
				}
			}
		} else {
			if(!torneo.optJSONObject("jornadas").isNull(String.valueOf(E_16))){
				full = true;
				
				//Se instancia la vista con los cruces de los equipos
				RelativeLayout izq_16 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column8_der, ClasificacionEliminatoriaView.this, false);
				
				if(izq_16 != null){
					addUniones8_4(left);
					// Right-side keys continue after the left half: cell 0 reads p9 and cell i
					// reads p(i+9).
					JSONObject p1 = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_16)).optJSONObject("p9");
					fillItemData(izq_16.getChildAt(0), p1, left, E_16);
					//se repite para cada partido 
					for(int i = 1; i < izq_16.getChildCount(); i++){
						JSONObject ptmp = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_16)).optJSONObject("p" + (i+9));
						fillItemData(izq_16.getChildAt(i), ptmp, left, E_16);
						
						//margen superior
						int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin(E_16, i));
						LinearLayout ll_child = (LinearLayout) izq_16.getChildAt(i);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_child.getLayoutParams();
						lp.topMargin = vertical_margin;
						ll_child.setLayoutParams(lp);
					}
					addView(izq_16);
				}
			}
		}
	}
	
	/**
	 * Sizes curve i to span from the centre of E_16 match 2i to the centre of match 2i+1. For i =
	 * 0 the top is 110 + 16 = 126 dp and the bottom 192 + 16 = 208 dp, giving 82 dp. Both ends are
	 * converted to pixels, and the height is the pixel bottom minus the pixel top.
	 */
	private void addUniones8_4(boolean left){
		if(left){
			//Se instancia la vista con las lineas de union
			RelativeLayout uniones_8_4 = (RelativeLayout) Layer.inflar(
					getContext(), R.layout.item_torneos_clasif_eliminatoria_column8_izq_curvas
					, ClasificacionEliminatoriaView.this, false);
			//se recorre el layout de las lineas y se le asigna su posicion y alto
			for(int i = 0; i < uniones_8_4.getChildCount(); i++){
				View child = uniones_8_4.getChildAt(i);
				//obtencion del margen superior
				int vertical_margin = (int) Functions.convertDpToPixel(
						getVerticalMargin(E_16, i*2) + (HEIGHT_CELDA_IN_DP/2));
				
				//obtecion de la altura ajustada a las distancia entre los partidos de 16avos
				int child_height = ((int) Functions.convertDpToPixel(
						getVerticalMargin(E_16, i*2 + 1 ) + (HEIGHT_CELDA_IN_DP/2))) - vertical_margin;
				
				//se setea
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
				lp.topMargin = vertical_margin;
				lp.height = child_height;
				child.setLayoutParams(lp);
			}
			addView(uniones_8_4);
		} else {
			//Se instancia la vista con las lineas de union
			RelativeLayout uniones_8_4 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column8_izq_curvas, ClasificacionEliminatoriaView.this, false);
			//se recorre el layout de las lineas y se le asigna su posicion y alto
			for(int i = 0; i < uniones_8_4.getChildCount(); i++){
				// The right half reuses the left curve layout and flips each curve with
				// setDirection(false). The cast requires every child of that layout to be a
				// CurveView.
				CurveView child = (CurveView) uniones_8_4.getChildAt(i);
				child.setDirection(false);
				
				//obtencion del margen superior
				int vertical_margin = (int) Functions.convertDpToPixel(
						getVerticalMargin(E_16, i*2) + (HEIGHT_CELDA_IN_DP/2));
				
				//obtecion de la altura ajustada a las distancia entre los partidos de 16avos
				int child_height = ((int) Functions.convertDpToPixel(
						getVerticalMargin(E_16, i*2 + 1 ) + (HEIGHT_CELDA_IN_DP/2))) - vertical_margin;
				
				//se setea
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
				lp.topMargin = vertical_margin;
				lp.height = child_height;
				child.setLayoutParams(lp);
			}
			addView(uniones_8_4);
		}
	}
	
	/**
	 * With full, cells take E_8 positions, centred between E_16 pairs. Without an E_16 phase they
	 * take E_16 positions, because this column is then the outermost one. The right half reads
	 * from p5, and its curves go before the column, as in add16avos.
	 */
	private void add8avos(boolean left){
		if(left){
			if(!torneo.optJSONObject("jornadas").isNull(String.valueOf(E_8))){
				//Se instancia la vista con los cruces de los equipos
				RelativeLayout izq_8 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column4_izq, ClasificacionEliminatoriaView.this, false);
				if(izq_8 != null){
					//se repite para cada partido 
					for(int i = 0; i < izq_8.getChildCount(); i++){
						JSONObject ptmp = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_8)).optJSONObject("p" + (i+1));
						fillItemData(izq_8.getChildAt(i), ptmp, left, E_8);
						
						//margen superior
						int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_8:E_16), i));
						LinearLayout ll_child = (LinearLayout) izq_8.getChildAt(i);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_child.getLayoutParams();
						lp.topMargin = vertical_margin;
						ll_child.setLayoutParams(lp);
					}
					addView(izq_8);
					addUniones4_2(left);
				}
			}
		}else{
			if(!torneo.optJSONObject("jornadas").isNull(String.valueOf(E_8))){
				//Se instancia la vista con los cruces de los equipos
				RelativeLayout izq_8 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column4_der, ClasificacionEliminatoriaView.this, false);
				if(izq_8 != null){
					addUniones4_2(left);
					//se repite para cada partido 
					for(int i = 0; i < izq_8.getChildCount(); i++){
						JSONObject ptmp = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_8)).optJSONObject("p" + (i+5));
						fillItemData(izq_8.getChildAt(i), ptmp, left, E_8);
						
						//margen superior
						int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_8:E_16), i));
						LinearLayout ll_child = (LinearLayout) izq_8.getChildAt(i);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_child.getLayoutParams();
						lp.topMargin = vertical_margin;
						ll_child.setLayoutParams(lp);
					}
					addView(izq_8);
				}
			}
		}
	}
	
	/**
	 * Joins E_8 match centres in pairs, picking positions the same way add8avos does. With full,
	 * curve 0 runs from 151 + 16 = 167 dp to 365 + 16 = 381 dp, 214 dp tall; without full it falls
	 * back to E_16 centres.
	 */
	private void addUniones4_2(boolean left){
		if(left){
			//Se instancia la vista con las lineas de union
			RelativeLayout uniones_4_2 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column4_izq_curvas, ClasificacionEliminatoriaView.this, false);
			//se recorre el layout de las lineas y se le asigna su posicion y alto
			for(int i = 0; i < uniones_4_2.getChildCount(); i++){
				View child = uniones_4_2.getChildAt(i);
				//obtencion del margen superior
				int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_8:E_16), i*2) + (HEIGHT_CELDA_IN_DP/2));
				//obtecion de la altura ajustada a las distancia entre los partidos
				int child_height = ((int) Functions.convertDpToPixel(getVerticalMargin((full?E_8:E_16), i*2 + 1 ) + (HEIGHT_CELDA_IN_DP/2))) - vertical_margin;
				//se setea
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
				lp.topMargin = vertical_margin;
				lp.height = child_height;
				child.setLayoutParams(lp);
			}
			addView(uniones_4_2);
		} else {
			//Se instancia la vista con las lineas de union
			RelativeLayout uniones_4_2 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column4_izq_curvas, ClasificacionEliminatoriaView.this, false);
			//se recorre el layout de las lineas y se le asigna su posicion y alto
			for(int i = 0; i < uniones_4_2.getChildCount(); i++){
				// Same flip as the other right-side curve columns; the left layout is reused.
				CurveView child = (CurveView) uniones_4_2.getChildAt(i);
				child.setDirection(false);
				
				//obtencion del margen superior
				int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_8:E_16), i*2) + (HEIGHT_CELDA_IN_DP/2));
				//obtecion de la altura ajustada a las distancia entre los partidos
				int child_height = ((int) Functions.convertDpToPixel(getVerticalMargin((full?E_8:E_16), i*2 + 1 ) + (HEIGHT_CELDA_IN_DP/2))) - vertical_margin;
				//se setea
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
				lp.topMargin = vertical_margin;
				lp.height = child_height;
				child.setLayoutParams(lp);
			}
			addView(uniones_4_2);
		}
	}

	/**
	 * Same pattern one level in: E_4 positions with full, E_8 otherwise. The left half reads from
	 * p1 and the right from p3. Curves follow the left column and precede the right one.
	 */
	private void addCuartos(boolean left){
		if(left){
			if(!torneo.optJSONObject("jornadas").isNull(String.valueOf(E_4))){
				//Se instancia la vista con los cruces de los equipos
				RelativeLayout izq_4 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column2_izq, ClasificacionEliminatoriaView.this, false);
				if(izq_4 != null){
					//se repite para cada partido 
					for(int i = 0; i < izq_4.getChildCount(); i++){
						JSONObject ptmp = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_4)).optJSONObject("p" + (i+1));
						fillItemData(izq_4.getChildAt(i), ptmp, left, E_4);
						
						//margen superior
						int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_4:E_8), i));
						LinearLayout ll_child = (LinearLayout) izq_4.getChildAt(i);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_child.getLayoutParams();
						lp.topMargin = vertical_margin;
						ll_child.setLayoutParams(lp);
					}
					addView(izq_4);
					addUniones2_1(left);
				}
			}
		} else {
			if(!torneo.optJSONObject("jornadas").isNull(String.valueOf(E_4))){
				//Se instancia la vista con los cruces de los equipos
				RelativeLayout izq_4 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column2_der, ClasificacionEliminatoriaView.this, false);
				if(izq_4 != null){
					addUniones2_1(left);
					//se repite para cada partido 
					for(int i = 0; i < izq_4.getChildCount(); i++){
						JSONObject p1 = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_4)).optJSONObject("p" + (i+3));
						fillItemData(izq_4.getChildAt(i), p1, left, E_4);
						
						//margen superior
						int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_4:E_8), i));
						LinearLayout ll_child = (LinearLayout) izq_4.getChildAt(i);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_child.getLayoutParams();
						lp.topMargin = vertical_margin;
						ll_child.setLayoutParams(lp);
					
					}
					addView(izq_4);
				}
			}
		}
	}
	
	/**
	 * Joins the two quarter-final centres: with full, from 258 + 16 = 274 dp to 686 + 16 = 702 dp,
	 * 428 dp tall; otherwise from E_8 centres.
	 */
	private void addUniones2_1(boolean left){
		if(left){
			//Se instancia la vista con las lineas de union
			RelativeLayout uniones_2_1 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column2_izq_curvas, ClasificacionEliminatoriaView.this, false);
			//se recorre el layout de las lineas y se le asigna su posicion y alto
			for(int i = 0; i < uniones_2_1.getChildCount(); i++){
				View child = uniones_2_1.getChildAt(i);
				//obtencion del margen superior
				int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_4:E_8), i*2) + (HEIGHT_CELDA_IN_DP/2));
				//obtecion de la altura ajustada a las distancia entre los partidos
				int child_height = ((int) Functions.convertDpToPixel(getVerticalMargin((full?E_4:E_8), i*2 + 1 ) + (HEIGHT_CELDA_IN_DP/2))) - vertical_margin;
				//se setea
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
				lp.topMargin = vertical_margin;
				lp.height = child_height;
				child.setLayoutParams(lp);
			}
			addView(uniones_2_1);
		} else {
			//Se instancia la vista con las lineas de union
			RelativeLayout uniones_2_1 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column2_izq_curvas, ClasificacionEliminatoriaView.this, false);
			//se recorre el layout de las lineas y se le asigna su posicion y alto
			for(int i = 0; i < uniones_2_1.getChildCount(); i++){
				CurveView child = (CurveView) uniones_2_1.getChildAt(i);
				child.setDirection(false);
				
				//obtencion del margen superior
				int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_4:E_8), i*2) + (HEIGHT_CELDA_IN_DP/2));
				//obtecion de la altura ajustada a las distancia entre los partidos
				int child_height = ((int) Functions.convertDpToPixel(getVerticalMargin((full?E_4:E_8), i*2 + 1 ) + (HEIGHT_CELDA_IN_DP/2))) - vertical_margin;
				//se setea
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
				lp.topMargin = vertical_margin;
				lp.height = child_height;
				child.setLayoutParams(lp);
			}
			addView(uniones_2_1);
		}
	}
	
	/**
	 * One semifinal per half: p1 on the left and p2 on the right, both at the same offset. That
	 * offset is 472 dp with full, and otherwise E_4 group 0, 258 dp. No curve column is added next
	 * to it.
	 */
	private void addSemifinales(boolean left){
		if(left){
			if(!torneo.optJSONObject("jornadas").isNull(String.valueOf(E_2))){
				//Se instancia la vista con el cruce de la semifinal
				RelativeLayout izq_2 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column1_izq, ClasificacionEliminatoriaView.this, false);
				if(izq_2 != null){
					JSONObject ptmp = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_2)).optJSONObject("p1");
					fillItemData(izq_2.getChildAt(0), ptmp, left, E_2);
					
					//margen superior
					int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_2:E_4), 0));
					LinearLayout ll_child = (LinearLayout) izq_2.getChildAt(0);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_child.getLayoutParams();
					lp.topMargin = vertical_margin;
					ll_child.setLayoutParams(lp);
					
					addView(izq_2);
				} 
			}
		} else {
			if(!torneo.optJSONObject("jornadas").isNull(String.valueOf(E_2))){
				//Se instancia la vista con el cruce de la semifinal
				RelativeLayout izq_2 = (RelativeLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_column1_der, ClasificacionEliminatoriaView.this, false);
				if(izq_2 != null){
					JSONObject ptmp = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_2)).optJSONObject("p2");
					fillItemData(izq_2.getChildAt(0), ptmp, left, E_2);
					
					//margen superior
					int vertical_margin = (int) Functions.convertDpToPixel(getVerticalMargin((full?E_2:E_4), 0));
					LinearLayout ll_child = (LinearLayout) izq_2.getChildAt(0);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_child.getLayoutParams();
					lp.topMargin = vertical_margin;
					ll_child.setLayoutParams(lp);
					
					addView(izq_2);
				}
			}
		}
	}

	/**
	 * Adds the centre column from the final's p1 entry when the E_1 phase exists. No top margin is
	 * computed for it.
	 */
	private void addFinal(){
		if(!torneo.optJSONObject("jornadas").isNull(String.valueOf(E_1))){
			//Se instancia la vista con el cruce de la final
			LinearLayout izq_1 = (LinearLayout) Layer.inflar(getContext(), R.layout.item_torneos_clasif_eliminatoria_columnfinal_izq, ClasificacionEliminatoriaView.this, false);
			if(izq_1 != null){
				JSONObject ptmp = torneo.optJSONObject("jornadas").optJSONObject(String.valueOf(E_1)).optJSONObject("p1");
				fillItemDataFinal(izq_1, ptmp);
				
				// Unqualified LayoutParams is LinearLayout.LayoutParams, inherited from the
				// superclass; the params are read and set back unchanged.
				LayoutParams lp = (LayoutParams) izq_1.getLayoutParams();
				izq_1.setLayoutParams(lp);
				addView(izq_1);
			}
		}
	}
}
