/*
 * Shows one side of a challenge match: team name, team value, level, franchise color and shield,
 * and one row per equipment item with a total value computed from the roster. The side flag and
 * the whole match JSON travel in the arguments Bundle. This lets the system rebuild the fragment
 * through the empty constructor. onCreate parses them and picks the "local" or "visitante" object.
 * onActivityCreated then fills texts, sets the shield and inflates the equipment rows into the
 * container. onDestroyView empties that container.
 */
package com.fennenex.core.challenges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Equipamiento;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RetosDetalles extends CommonFragment{
	private JSONObject datos = null;
	private int id_franquicia;
	
	private boolean equipacionVisitante = false;
	private String nombre, value, nivel;
	
	/** For the system, which creates the screen again from its arguments (local, partido). */
	public RetosDetalles(){}
	
	/**
	 * The match is stored as its string form because a Bundle cannot hold a JSONObject; onCreate
	 * parses it back.
	 */
	public RetosDetalles(boolean local, JSONObject miPartido){
		super();
		Bundle b = new Bundle();
		b.putBoolean("local", local);
		b.putString("partido", miPartido.toString());
		setArguments(b);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean local = getArguments().getBoolean("local");
		JSONObject miPartido = null;
		// If parsing fails, miPartido stays null and the lines below throw.
		try{ miPartido = new JSONObject(getArguments().getString("partido")); }catch(JSONException e){ e.printStackTrace(); }

		//Si es equipación visitante
		if(!local && miPartido.optJSONObject("local").optInt("id_franquicia")==miPartido.optJSONObject("visitante").optInt("id_franquicia")){
			equipacionVisitante = true;
		}
		
		// datos is the chosen side's object; everything shown later comes from it.
		datos = miPartido.optJSONObject(local?"local":"visitante");
		id_franquicia = datos.optInt("id_franquicia");
		nombre = datos.optString("nombre");	
		// Value and level are formatted once here and only placed into views later.
		value = Functions.formatearNumero(datos.optInt("team_value"));
		nivel = Functions.formatearNumero(datos.optInt("nivel"));		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.retos_detalles, container, false);
	}

	@Override
	public void onDestroyView() {
		// Removes the equipment rows added by inflarEquipamientos before the view is torn down.
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.retos_detalles_lv);
		ll.removeAllViews();
		super.onDestroyView();		
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Cargamos los textos
		loadTextos();
		//Cargamos los recursos
		loadResources();
		//Inflamos los equipamientos
		inflarEquipamientos();		
	}
	
	private void loadTextos(){
		((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "retos"));
		((TextView) getView().findViewById(R.id.retos_detalles_tv_nombre)).setText(nombre);
		((TextView) getView().findViewById(R.id.retos_detalles_tv_value)).setText(value);
		((TextView) getView().findViewById(R.id.retos_detalles_tv_value)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		((TextView) getView().findViewById(R.id.retos_detalles_tv_nivel)).setText(Lang.get("comun", "nivel")+": "+nivel);
		((TextView) getView().findViewById(R.id.retos_detalle_tv_equipamientos)).setText(Lang.get("comun", "equipamientos"));
	}
	
	private void loadResources(){
		Functions.setShieldTeam(id_franquicia, (ImageView) getView().findViewById(R.id.retos_detalles_tv_decor_team), getActivity().getApplicationContext());
	}
	
	private void inflarEquipamientos(){
		// Without an "equipamientos" array no rows are added at all.
		if(datos.optJSONArray("equipamientos")!=null){
			View v;
			TextView tv;
			ImageView iv;
			LinearLayout ll = (LinearLayout) getView().findViewById(R.id.retos_detalles_lv);

			// The roster is rebuilt from every key of "plantilla". When that object is missing,
			// the list is empty and every row's total is 0.
			ArrayList<Jugador> plantilla = new ArrayList<Jugador>();
			
			// Obtenemos todos los jugadores del objeto plantilla
			JSONObject jg = datos.optJSONObject("plantilla");
			if(jg!=null){ 
				String k;
				Jugador j;
				Iterator<?> it = jg.keys();
				while (it.hasNext()) {
					k = (String) it.next();
					j = new Jugador(jg.optJSONObject(k));
					plantilla.add(j);
				}
			}
			
			Equipamiento e; int sumaEquip;
			// Each pass inflates one row with attachToRoot false, builds the Equipamiento,
			// computes its total and fills the row, then adds it to the container.
			for(int i = 0; i<datos.optJSONArray("equipamientos").length(); i++){
				
				v = Layer.inflar(getActivity(), R.layout.item_retos_equipamiento, ll, false);
				e = new Equipamiento(datos.optJSONArray("equipamientos").optJSONObject(i), false, false, false);
				
				sumaEquip = 0;
				// Calculamos la value del equipamiento con los jugadores
				for(Jugador j : plantilla){
					// Equipment with position 0 applies to every player. With a value of 100 and a
					// position matching 3 starters and 2 bench players, the total is 3×100 + 2×50
					// = 400.
					if(j.getPosicion()==e.getPosicion() || e.getPosicion()==0){
						// Players with field position id 6 count the full value whatever their
						// state.
						if(j.getEstado_jugador()==Jugador.TITULAR || j.getId_pos_campo()==6){
							sumaEquip += e.getTeam_value();
						}else if(j.getEstado_jugador()==Jugador.BANQUILLO){
							// Integer division, so a value of 75 adds 37 per bench player.
							sumaEquip += e.getTeam_value()/2;
						}
					}
				}
				
				tv = (TextView) v.findViewById(R.id.item_retos_equipamiento_tv_nombre);
				tv.setText(e.getNombre());
				
				tv = (TextView) v.findViewById(R.id.item_retos_equipamiento_tv_suma_value);
				// Shows the per-player value, while the line below shows the summed total.
				tv.setText("+"+ e.getTeam_value());
				
				tv = (TextView) v.findViewById(R.id.item_retos_equipamiento_tv_total_value);
				tv.setText(Functions.formatearNumero(sumaEquip));
				tv.setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
				
				tv = (TextView) v.findViewById(R.id.item_retos_equipamiento_tv_partidos);
				tv.setText("(" + Functions.formatearNumero(e.getPartidos_valido()) +" "+ Lang.get("comun", "partidos") + ")");
				
				iv = (ImageView) v.findViewById(R.id.item_retos_equipamiento_iv);
		    	// The image URL is the CDN base, then the img_cab string resource, a dot and the
		    	// equipment's image name; it fades in when loaded.
		    	ImageDownloader.setImageCache(
		    			Config.config_cdn_base_url + getResources().getString(R.string.img_cab) + "." + e.getImagen(), 
		    			iv, 
		    			AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in)
		    		);
		    	
		    	//Imagen de posicion
				iv = (ImageView) v.findViewById(R.id.item_retos_equipamiento_iv_position);
				iv.setImageResource(Functions.getIdImgPosTienda(e.getPosicion()));
				
				ll.addView(v);
			}
		}
	}
}
