/*
 * Shows one tournament screen: it requests the tournament from torneos.php, then draws either a
 * league or group-stage round or a knockout round from the "torneo" object inside receivedData,
 * listing matches through PartidosAdapter. The arrow buttons change selectedJornada and redraw
 * from the same cached torneo object without a new request. The continue button sends
 * op=disputar_jornada, then shows the round just played with the user's own match in a fixed panel
 * and the other results animated in the list. Standings popups are pushed as layers (ClasifAdapter
 * for leagues, a bracket view for knockouts), and closing them runs rCheckTorneoEnd, which
 * replaces this screen with the tournament map when the response carries a "recompensa".
 * receivedData, selectedJornada and currentJornada are shared by the drawing methods and the
 * adapter, so a redraw must follow any change to them.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.challenges.BackgroundPreviewChallengesFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.IBoxPreview;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.ClasificacionEliminatoriaView;
import com.fennenex.view.TDSEliminatoria;
import com.gameanalytics.android.GameAnalytics;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every drawing method and click listener reads getView() directly, so they need the fragment view
 * to exist when server callbacks and clicks arrive.
 */
public class TorneoInside extends CommonFragment
{
	/**
	 * Banner created by loadAds and cleared only by destroyAd; while it is non-null, loadAds will
	 * not build a second one.
	 */
	private MoPubView moPubView = null;
	
	/**
	 * Defaults to 1 when the no-argument constructor is used and no saved state holds a value;
	 * sent as id_torneo in the dame_datos request and written to the saved state bundle.
	 */
	private int id_torneo = 1;
	/**
	 * selectedJornada is the round on screen; negative values are knockout codes, and -7 to -3 get
	 * labels from getReferenciaElim. currentJornada is set only by the league view and lets the
	 * adapter tell past rounds, whose scores it shows, from the current one.
	 */
	private int selectedJornada = 0, currentJornada = 0;
	
	/**
	 * One adapter instance for the whole fragment; each redraw clears and refills it, then calls
	 * notifyDataSetChanged.
	 */
	private PartidosAdapter partidosAdapter = new PartidosAdapter();
	
	/**
	 * Stays true until rCheckTorneoEnd leaves for the tournament map; while true, onDestroyView
	 * passes receivedData to idr.updateTorneos.
	 */
	private boolean updateTorneos = true;
	
	/**
	 * Needed because Android re-creates fragments through a public no-argument constructor;
	 * id_torneo then comes from the saved state or its default.
	 */
	public TorneoInside(){}
	
	/**
	 * The id is kept only in the field, not in the arguments bundle, so it survives re-creation
	 * only through onSaveInstanceState.
	 */
	public TorneoInside(int id_torneo)
	{
		this.id_torneo = id_torneo;
	}
	
	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.torneos_inside, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A saved id overrides the constructor value; getInt falls back to the current id when the
		// key is absent.
		if(savedInstanceState != null)
			id_torneo = savedInstanceState.getInt("id_torneo", id_torneo);
		
		// The adapter is attached before loadData so the asynchronous response can fill it later.
		ListView lv = (ListView) getView().findViewById(R.id.torneos_inside_lv);
		lv.setAdapter(partidosAdapter);
		
		// Texts come first, then the request; the list stays empty until the dame_datos callback
		// runs.
		loadTextos();
		setListeners();
		loadData();
		loadAds();
	}
	
	/**
	 * Creates a MoPub banner in adContainer when the ad percentages allow the "torneos_ronda"
	 * placement and no banner exists yet: a full-width, wrap-content MoPubView built on the
	 * application context gets an id from LayoutIds and is passed to showBanner with the
	 * configured banner key. The whole method does nothing if AdsManager, the view or the
	 * container is missing.
	 */
	private void loadAds()
	{
		if(AdsManager.getInstance() != null && getView() != null && getView().findViewById(R.id.adContainer) != null)
		{
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			
			// The moPubView == null test keeps repeated calls from stacking several banners in the
			// container.
			if( AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, "torneos_ronda") && moPubView == null )
			{
				ViewGroup adContainer = (ViewGroup) getView().findViewById(R.id.adContainer);
				moPubView = new MoPubView(getActivity().getApplicationContext());
				
				FrameLayout.LayoutParams mopubViewParams = new FrameLayout.LayoutParams(
		    			FrameLayout.LayoutParams.MATCH_PARENT,
		    			FrameLayout.LayoutParams.WRAP_CONTENT
		        );
				
				moPubView.setId( LayoutIds.getInstance().getSafeLayoutId(R.layout.mopub_banner) );
				// Added before showBanner so the banner loads into a view already placed in the
				// layout.
				adContainer.addView(moPubView, mopubViewParams);
				
				// carga el banner de MoPub
				moPub.showBanner(moPubView, moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
			}
			else if(moPub != null && moPubView != null)
			{
				moPub.destroyBanner(moPubView);
			}
		}
	}
	
	/**
	 * Requests the tournament data; the callback draws the current round only when
	 * ErrorManager.check(receivedData) returns false, so an error response leaves the screen
	 * unchanged.
	 */
	public void loadData()
	{
		Runnable rData = new Runnable(){
			public void run()
			 {
				 if( ! ErrorManager.getInstance().check(receivedData) )
				 {
					 loadJornadas(false);
				 }
			}
		};
		ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();
		// The query uses the id_torneo field, which may have been restored from saved state.
		dataAT.execute(new Connect_Holder("torneos.php", "op=dame_datos&id_torneo=" + id_torneo, 2, null, rData));
	}
	
	/**
	 * Resets selectedJornada to the server's jornada_actual on every call, so each redraw returns
	 * to the current round. Non-negative rounds go to loadCurrentJornada; negative ones go to the
	 * knockout view. For example jornada_actual -4 draws the knockout view with the semifinal
	 * label. Nothing is drawn if "datos" or "torneo" is missing.
	 */
	public void loadJornadas(boolean show)
	{
		if (receivedData != null && receivedData.optJSONObject("datos") != null)
		{
			final JSONObject torneo = receivedData.optJSONObject("datos").optJSONObject("torneo");
			if(torneo != null)
			{
				selectedJornada = torneo.optInt("jornada_actual");
				if(selectedJornada < 0)
				{
					// Values -2 and -10 are excluded here, so for either of them this method draws
					// nothing.
					if(selectedJornada != -2 && torneo.optInt("jornada_actual") != -10 && torneo.optInt("jornada_actual") != -2)
						loadCurrentJornadaElim(torneo);
				}
				else
				{
					loadCurrentJornada(torneo);
				}
			}
		}
	}
	
	/**
	 * Maps the knockout codes -7 to -3 to the Lang keys under "torneos"; any other value yields an
	 * empty string, so the title then carries only the match number.
	 */
	private String getReferenciaElim(int jornada)
	{
		String txt = "";
		switch (jornada)
		{
			case -7: txt = Lang.get("torneos", "dieciseisavos_final"); break;
			case -6: txt = Lang.get("torneos", "octavos_final"); break;
			case -5: txt = Lang.get("torneos", "cuartos_final"); break;
			case -4: txt = Lang.get("torneos", "semifinal"); break;
			case -3: txt = Lang.get("torneos", "final"); break;
		}
		return txt;
	}

	/**
	 * Tournaments of tipo 3 go to the group-stage view for positive rounds or -2; all others, and
	 * tipo 3 at round 0, go to the league view.
	 */
	private void loadCurrentJornada(final JSONObject torneo)
	{
		if(torneo != null)
		{
			if(torneo.optInt("tipo") == 3 && (selectedJornada > 0 || selectedJornada == -2))
				loadCurrentJornadaChampionsFaseGrupos(torneo);
			else
				loadCurrentJornadaLiga(torneo);
		}
	}
	
	/**
	 * Draws the header of a group-stage round: arrow visibility, the "jornada_de" title,
	 * navigation listeners and the continue button. When jornada_actual is -2 the continue button
	 * sends faseFinal true, which skips the energy check, and shows the "pasar_eliminatorias" text
	 * with cost 0.
	 */
	private void loadCurrentJornadaChampionsFaseGrupos(final JSONObject torneo)
	{
		// With jornada_actual -2, a selected value of -2 is replaced by 6 before the title and
		// arrows are computed; a positive selected value is kept.
		if(torneo.optInt("jornada_actual") == -2)
			selectedJornada = selectedJornada == -2 ? 6 : selectedJornada;
		// The forward arrow hides at the last round and the back arrow at round 1; with 6 rounds
		// and round 1 selected, only the forward arrow shows.
		if(selectedJornada == torneo.optInt("total_jornadas"))
			getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.INVISIBLE);
		else
			getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.VISIBLE);
		if(selectedJornada > 1)
			getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.VISIBLE);
		else
			getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.INVISIBLE);
		
		((TextView) getView().findViewById(R.id.torneos_inside_tv_titulo)).setText(
				Lang.get("comun", "jornada_de").replace("$$$", "" + selectedJornada) + " " + torneo.optInt("total_jornadas"));
		
		// Listeners capture this torneo object, so paging redraws from cached data without a
		// server request.
		getView().findViewById(R.id.torneos_inside_iv_posterior).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				selectedJornada++;
				loadCurrentJornada(torneo);
			}
		});
		getView().findViewById(R.id.torneos_inside_iv_anterior).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				selectedJornada--;
				loadCurrentJornada(torneo);
			}
		});
		getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				miInterfaz.cambiarDeFragment(new Tienda());
			}
		});
		
		TextView tvContinuar = (TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_jornada);
		// The text set here is replaced further down by the continue or knockout-phase label.
		tvContinuar.setText( Lang.get("torneos", "reforzar_equipo").toUpperCase() );
		tvContinuar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// faseFinal is true only when the server round is -2, which makes procesarJornada
				// skip the energy check.
				procesarJornada(torneo, torneo.optInt("jornada_actual") == -2);
			}
		});
		
		String text;
		if(torneo.optInt("jornada_actual") == -2)
			text = Lang.get("torneos", "pasar_eliminatorias");
		else
			text = Lang.get("comun", "continuar");
		
		tvContinuar.setText(text.toUpperCase());
		((TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_jornada_coste)).setText(torneo.optInt("jornada_actual") == -2
				? "0" : Config.config_torneos_coste_partido+"");
	}
	
	/**
	 * Draws a knockout round from jornadas keyed by the selected code as a string, e.g. "-3". The
	 * title joins the round label with the "partido" template, whose $$$ becomes p1.local.jugados
	 * + 1, so a final whose first local side has played 2 games reads as match 3. Nothing is drawn
	 * when "jornadas" or that round key is missing.
	 */
	private void loadCurrentJornadaElim(final JSONObject torneo)
	{
		if(torneo.optJSONObject("jornadas") != null)
		{
			final JSONObject jJornada = torneo.optJSONObject("jornadas").optJSONObject(selectedJornada+"");
			if(jJornada != null)
			{
				// Shows the round header and the continue bar and hides the play bar that
				// loadJornadaPreviewNormal uses.
				getView().findViewById(R.id.torneos_inside_rl_cabecera).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.torneos_inside_ll_botonera_continuar).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.torneos_inside_ll_botonera_jugar).setVisibility(View.GONE);
								
				if(selectedJornada == torneo.optInt("total_jornadas"))
					getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.INVISIBLE);
				else
					getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.VISIBLE);
				if(selectedJornada > 1)
					getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.VISIBLE);
				else
					getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.INVISIBLE);
				
				((TextView) getView().findViewById(R.id.torneos_inside_tv_titulo)).setText(
						getReferenciaElim(selectedJornada)+" "+Lang.get("torneos", "partido").replace("$$$", ""+(torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada).optJSONObject("p1").optJSONObject("local").optInt("jugados")+1)));
				
				// Setting both arrows to GONE overrides the visibility chosen above, so knockout
				// rounds cannot be paged.
				getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.GONE);
				getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.GONE);

				partidosAdapter.clear();
				// playoff true makes the adapter show series summaries and per-game scores instead
				// of table positions.
				partidosAdapter.add(torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada),
						torneo.optJSONArray("clasificacion"), true);
				partidosAdapter.notifyDataSetChanged();
				
				getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View vv)
					{
						miInterfaz.cambiarDeFragment(new Tienda());
					}
				});
				((TextView)getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo)).setText(Lang.get("torneos", "reforzar_equipo").toUpperCase());
				
				TextView tvContinuar = (TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_jornada);
				tvContinuar.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						procesarJornada(torneo, false);
					}
				});
				tvContinuar.setText(Lang.get("comun", "continuar").toUpperCase());
				((TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_jornada_coste)).setText(
						Config.config_torneos_coste_partido+"");

				// Continue is enabled only when the round shown is the server's current round; any
				// other round gets the disabled animation and ignores clicks.
				if(selectedJornada == torneo.optInt("jornada_actual"))
				{
					tvContinuar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
					tvContinuar.setEnabled(true);
					tvContinuar.setClickable(true);
				}
				else
				{
					tvContinuar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disabled));
					tvContinuar.setEnabled(false);
					tvContinuar.setClickable(false);
				}
			}
		}
	}
	
	/**
	 * Draws a league round from jornadas keyed by selectedJornada as a string, with paging arrows,
	 * the uppercased "jornada_de" title, shop and continue buttons, then refills the list with
	 * playoff false. Nothing is drawn when "jornadas" or that key is missing.
	 */
	private void loadCurrentJornadaLiga(final JSONObject torneo)
	{
		if(torneo.optJSONObject("jornadas") != null)
		{
			final JSONObject jJornada = torneo.optJSONObject("jornadas").optJSONObject(selectedJornada+"");
			if(jJornada != null)
			{
				// Only assignment of currentJornada; the adapter compares it with selectedJornada
				// to decide whether scores are shown.
				currentJornada = torneo.optInt("jornada_actual");
				
				getView().findViewById(R.id.torneos_inside_rl_cabecera).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.torneos_inside_ll_botonera_continuar).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.torneos_inside_ll_botonera_jugar).setVisibility(View.GONE);
								
				if(selectedJornada == torneo.optInt("total_jornadas"))
					getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.INVISIBLE);
				else
					getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.VISIBLE);
				if(selectedJornada > 1)
					getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.VISIBLE);
				else
					getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.INVISIBLE);
				
				// With round 3 of 10, $$$ in the template becomes 3 and " 10" is appended before
				// uppercasing.
				String text = Lang.get("comun", "jornada_de").replace("$$$", ""+selectedJornada) +" "+torneo.optInt("total_jornadas");
				((TextView) getView().findViewById(R.id.torneos_inside_tv_titulo)).setText(text.toUpperCase());
				
				// Paging past either end is prevented only by hiding the arrows; if the key for
				// the new round is missing, the redraw does nothing.
				getView().findViewById(R.id.torneos_inside_iv_posterior).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						selectedJornada++;
						loadCurrentJornada(torneo);
					}
				});
				getView().findViewById(R.id.torneos_inside_iv_anterior).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						selectedJornada--;
						loadCurrentJornada(torneo);
					}
				});
				getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View vv)
					{
						miInterfaz.cambiarDeFragment(new Tienda());
					}
				});
				((TextView)getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo)).setText(Lang.get("torneos", "reforzar_equipo").toUpperCase());
				
				TextView tvContinuar = (TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_jornada);
				tvContinuar.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						procesarJornada(torneo, false);
					}
				});
				tvContinuar.setText(Lang.get("comun", "continuar").toUpperCase());
				((TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_jornada_coste)).setText(
						Config.config_torneos_coste_partido+"");

				// Earlier or later rounds can be browsed, but only the current one can be played.
				if(selectedJornada == currentJornada)
				{
					tvContinuar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
					tvContinuar.setEnabled(true);
					tvContinuar.setClickable(true);
				}
				else
				{
					tvContinuar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disabled));
					tvContinuar.setEnabled(false);
					tvContinuar.setClickable(false);
				}
				
				// The list is filled after the buttons are set up; playoff false gives table
				// positions and single scores.
				partidosAdapter.clear();
				partidosAdapter.add(torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada),
						torneo.optJSONArray("clasificacion"), false);
				partidosAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void procesarJornada(final JSONObject torneo, final boolean faseFinal)
	{
		// Energy is checked locally before a paid request; the server call is only made when the user
		// can pay the match cost. Moving to the knockout phase is free.
		if(!faseFinal && Usuario.getInstance().getEnergia() < Config.config_torneos_coste_partido)
		{
			// Shown instead of sending the request when energy is below the match cost.
			loadErrorNoEnergia();
		}
		else
		{
			// On success, logs the energy spent as a GameAnalytics design event when analytics is
			// enabled and the step is paid, then shows the result preview for a played match or
			// redraws the round after the free move to the knockout phase.
			Runnable rJornada = new Runnable(){
				public void run()
				 {
					if( ! ErrorManager.getInstance().check(receivedData) )
					{
						if(!faseFinal && Config.config_gameanalytics_abierto) GameAnalytics.newDesignEvent("EnergiaGastada:Torneos", Config.config_torneos_coste_partido*1f);
						if( ! faseFinal)
							loadJornadaPreview();
						else
							loadJornadas(true);
					}
				}
			};
			ConnectToServerAsyncTask jornadaAT = new ConnectToServerAsyncTask();
			// The id comes from the torneo JSON, not the id_torneo field; the final argument
			// differs from the dame_datos request.
			jornadaAT.execute(new Connect_Holder("torneos.php", "op=disputar_jornada&id_torneo="+
					torneo.optInt("id"), 2, null, rJornada, 22));
		}
	}

	/**
	 * Chooses the result preview from the new response; selectedJornada still holds the round
	 * drawn before the request, so tipo 3 with a positive round takes the group-stage path.
	 */
	private void loadJornadaPreview()
	{
		if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONObject("torneo") != null)
		{
			JSONObject torneo = receivedData.optJSONObject("datos").optJSONObject("torneo");
			
			if(torneo.optInt("tipo") == 3 && selectedJornada > 0)
				loadJornadaPreviewChampionsFaseGrupos(torneo);
			else
				loadJornadaPreviewNormal(torneo);
		}
	}
	
	private void loadJornadaPreviewChampionsFaseGrupos(JSONObject torneo)
	{
	}
	
	/**
	 * Replaces the round view with the result of the match just played: the header and continue
	 * bar hide, the play bar shows the user's match, and the list shows the other matches in
	 * preview mode with animated scores. Its continue button opens
	 * BackgroundPreviewChallengesFragment with the side the user played on and the full response.
	 */
	private void loadJornadaPreviewNormal(final JSONObject torneo)
	{
		final JSONObject jJornada;
		
		boolean soylocal = false;
		
		getView().findViewById(R.id.torneos_inside_rl_cabecera).setVisibility(View.GONE);
		partidosAdapter.clear();
		
		getView().findViewById(R.id.torneos_inside_ll_botonera_continuar).setVisibility(View.GONE);
		getView().findViewById(R.id.torneos_inside_ll_botonera_jugar).setVisibility(View.VISIBLE);
				
		// Back stays disabled until setBackEnabled(true) is called; in this class only
		// rCheckTorneoEnd does so.
		miInterfaz.setBackEnabled(false);
		// Knockout rounds read the key given by jornada_actual; when jornada_actual is -10, key
		// "-3" is used if its p1.local is non-empty, otherwise the previously selected round.
		if(selectedJornada < 0)
		{
			if(torneo.optInt("jornada_actual") != -10)
			{
				jJornada = torneo.optJSONObject("jornadas").optJSONObject(""+torneo.optInt("jornada_actual"));
			}
			else
			{
				if(torneo.optJSONObject("jornadas").optJSONObject("-3") != null &&
						torneo.optJSONObject("jornadas").optJSONObject("-3").optJSONObject("p1").optJSONObject("local") != null &&
						torneo.optJSONObject("jornadas").optJSONObject("-3").optJSONObject("p1").optJSONObject("local").length() > 0)
				{
					jJornada = torneo.optJSONObject("jornadas").optJSONObject("-3");
				}
				else
					jJornada = torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada);
			}
			partidosAdapter.clear();
			// preview true and playoff true: the user's match is skipped and scores are read from
			// puntos_p<jugados>.
			partidosAdapter.add(jJornada, torneo.optJSONArray("clasificacion"), true, true);
			partidosAdapter.notifyDataSetChanged();
		}
		else
		{
			// League rounds read the key one below jornada_actual; with jornada_actual 5 the key
			// is "4".
			jJornada = torneo.optJSONObject("jornadas").optJSONObject(""+(torneo.optInt("jornada_actual")-1));
			partidosAdapter.clear();
			partidosAdapter.add(jJornada, torneo.optJSONArray("clasificacion"), true, false);
			partidosAdapter.notifyDataSetChanged();
		}
		
		// Scans p1 to pN, where N is the number of keys in the round, for the match containing the
		// user's id as local or visitante, and draws it into the play bar.
		for(int i=0; i<jJornada.length(); i++)
		{
			if(jJornada.optJSONObject("p"+(i+1)).optJSONObject("local").optInt("id")
					== Usuario.getInstance().getUserId()
					||
				jJornada.optJSONObject("p"+(i+1)).optJSONObject("visitante").optInt("id")
					== Usuario.getInstance().getUserId())
			{
				final JSONObject miPartido = jJornada.optJSONObject("p"+(i+1));
				
				View vPartido = getView().findViewById(R.id.torneos_inside_ll_botonera_jugar);
				
				// The user's name takes the team color and the rival's name brown; soylocal
				// records which side the user played.
				if(Usuario.getInstance().getUserId() == miPartido.optJSONObject("local").optInt("id") )
				{
					soylocal = true;
					((TextView) vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_izq)).setTextColor(Functions.getColorPrincipalTeam());
					((TextView) vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_der)).setTextColor(getResources().getColor(R.color.brown));
				}
				else
				{
					soylocal = false;
					((TextView) vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_izq)).setTextColor(getResources().getColor(R.color.brown));
					((TextView) vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_der)).setTextColor(Functions.getColorPrincipalTeam());
				}
				
				// Scores stay hidden in this panel; only the two names, shields and the vs image
				// are shown.
				vPartido.findViewById(R.id.item_torneo_inside_partido_rl).setBackgroundColor(Functions.getColorPrincipalTeam());
				vPartido.findViewById(R.id.item_torneos_inside_iv_vs).setVisibility(View.VISIBLE);
				vPartido.findViewById(R.id.item_torneos_inside_tv_guion).setVisibility(View.INVISIBLE);
				vPartido.findViewById(R.id.item_torneos_inside_tv_puntos_izq).setVisibility(View.INVISIBLE);
				vPartido.findViewById(R.id.item_torneos_inside_tv_puntos_der).setVisibility(View.INVISIBLE);
				((TextView) vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_izq)).setText(miPartido.optJSONObject("local").optString("nombre").toUpperCase());
				((TextView) vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_der)).setText(miPartido.optJSONObject("visitante").optString("nombre").toUpperCase());
				((TextView) vPartido.findViewById(R.id.item_torneos_inside_tv_puntos_izq)).setText("");
				((TextView) vPartido.findViewById(R.id.item_torneos_inside_tv_puntos_der)).setText("");
				
				Functions.setShieldTeam(
						miPartido.optJSONObject("local").optInt("id_equipo"), (ImageView) vPartido.findViewById(R.id.item_torneos_inside_iv_decor_izq), getActivity().getApplicationContext());
				Functions.setShieldTeam(
						miPartido.optJSONObject("visitante").optInt("id_equipo"), (ImageView) vPartido.findViewById(R.id.item_torneos_inside_iv_decor_der), getActivity().getApplicationContext());
			}
		}

		((TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_partido)).setText(Lang.get("comun", "continuar"));
		
		// Copied to a final local so the anonymous click listener can read it.
		final boolean soylocalfinal = soylocal;
		getView().findViewById(R.id.torneos_inside_tv_jugar_partido).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View vv)
			{
				// After opening the preview fragment, the round view underneath is redrawn from
				// receivedData.
				miInterfaz.cambiarDeFragment(new BackgroundPreviewChallengesFragment(soylocalfinal, receivedData));
				loadJornadas(true);
			}
		});
	}
	
	/**
	 * Opens the league standings as a popup layer: it animates in once posted, fills ClasifAdapter
	 * from "clasificacion", and offers close, continue and shop exits. Close and continue free the
	 * popup's drawables, remove the layer and run rCheckTorneoEnd; the shop exit does not run it.
	 */
	private void loadRankingLiga(final JSONObject torneo)
	{
		final View vClasif = Layer.inflar(getActivity(), R.layout.inc_torneo_clasificacion,null, false);
		if(vClasif != null)
		{
			// With a reward present, back is disabled so the popup can only be left through its
			// buttons.
			if(!receivedData.optJSONObject("datos").isNull("recompensa"))
				miInterfaz.setBackEnabled(false);
			
			// The layout id doubles as the view id so removeLayerById with the same constant finds
			// this popup.
			vClasif.setId(R.layout.inc_torneo_clasificacion);
			// post defers the opening animation to a later pass of the UI thread, after setLayer
			// at the end of this method has added the popup.
			vClasif.post(new Runnable() 
			{
			    public void run() 
			    {
			    	View insideContainer = vClasif;
			    	ArrayList<View> views = new ArrayList<View>();
		    		views.add( insideContainer.findViewById(R.id.inc_cabecera_popup_rl_lineas) );
		    		views.add( insideContainer.findViewById(R.id.inc_cabecera_popup_rl_titulo) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneo_clasificacion_ll_cabecera_lista) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneo_clasificacion_lv) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneo_clasificacion_ll_botones) );
		    		DialogsAnimations.showOpenStepsPopup(views);
			    }
			});
			
			vClasif.findViewById(R.id.inc_cabecera_popup_iv_close).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View vv) 
				{
					View insideContainer = vClasif;
					ArrayList<View> views = new ArrayList<View>();
		    		views.add( insideContainer.findViewById(R.id.inc_cabecera_popup_rl_lineas) );
		    		views.add( insideContainer.findViewById(R.id.inc_cabecera_popup_rl_titulo) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneo_clasificacion_ll_cabecera_lista) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneo_clasificacion_lv) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneo_clasificacion_ll_botones) );
					// The completion runnable removes the layer only after the closing animation
					// ends.
					DialogsAnimations.showCloseStepsPopup(views, new Runnable(){
						public void run() 
						{
							LiberarMemoria.unbindDrawablesSingle(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
							LiberarMemoria.unbindDrawablesSingle(vClasif);
							miInterfaz.removeLayerById(R.layout.inc_torneo_clasificacion);
							rCheckTorneoEnd.run();
						}
					});
				}
			});
			
			// The header icon path is the CDN base, the img_cab string, then ".icono_torneo_" plus
			// the tournament id and ".png".
			ImageDownloader.setImageCache(
					Config.config_cdn_base_url + getResources().getString(R.string.img_cab) + ".icono_torneo_" + torneo.optInt("id") + ".png",
					(ImageView) vClasif.findViewById(R.id.inc_cabecera_popup_iv_escudo),
					AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
			
			((TextView) vClasif.findViewById(R.id.inc_cabecera_popup_tv_titulo1)).setText(Lang.get("torneos", "clasificacion"));
			((TextView) vClasif.findViewById(R.id.inc_cabecera_popup_tv_titulo2)).setText(torneo.optString("torneo_nombre").toUpperCase());
			
			((TextView) vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_reforzar)).setText(
					Lang.get("torneos", "reforzar_equipo").toUpperCase());
			((TextView) vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_continuar)).setText(Lang.get("comun", "continuar"));
			
			((TextView) vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pos)).setText(Lang.get("clasificacion", "pos"));
			((TextView) vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_nombre)).setText(Lang.get("clasificacion", "usuario"));
			((TextView) vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pg)).setText(Lang.get("clasificacion", "pg"));
			((TextView) vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pp)).setText(Lang.get("clasificacion", "pp"));
			((TextView) vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_v)).setText(Lang.get("clasificacion", "porcentaje_victorias"));
			((TextView) vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pf)).setText(Lang.get("clasificacion", "pf"));
			((TextView) vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pc)).setText(Lang.get("clasificacion", "pc"));
			
			vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_continuar).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					LiberarMemoria.unbindDrawablesSingle(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
					LiberarMemoria.unbindDrawablesSingle(vClasif);
					miInterfaz.removeLayerById(R.layout.inc_torneo_clasificacion);
					rCheckTorneoEnd.run();
				}
			});
			// Leaving for the shop skips rCheckTorneoEnd, so a pending reward does not trigger the
			// move to the map here.
			vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_reforzar).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					LiberarMemoria.unbindDrawablesSingle(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
					LiberarMemoria.unbindDrawablesSingle(vClasif);
					miInterfaz.removeLayerById(R.layout.inc_torneo_clasificacion);
					miInterfaz.cambiarDeFragment(new Tienda());
				}
			});
			
			final ClasifAdapter clasifAdapter = new ClasifAdapter();
			((ListView) vClasif.findViewById(R.id.inc_torneo_clasificacion_lv)).setAdapter(clasifAdapter);

			// add clears the adapter first, so the rows match the array exactly.
			clasifAdapter.add(torneo.optJSONArray("clasificacion"));
			clasifAdapter.notifyDataSetChanged();
			
			miInterfaz.setLayer(vClasif);
		}
	}
	
	private void setListeners()
	{
		
	}
	
	/**
	 * Sets the section header title from Lang.
	 */
	private void loadTextos()
	{
		((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText( Lang.get("seccion", "torneos") );
	}
	
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onActivityCreated so a re-created fragment shows the same
		// tournament.
		outState.putInt("id_torneo", id_torneo);
	}
	
	public void onStart()
	{
		super.onStart();
	}
	
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Destroys the banner and nulls the field so a later loadAds can build a new one; it needs the
	 * view and adContainer, so it must run before the view is gone.
	 */
	private void destroyAd()
	{
		if(AdsManager.getInstance() != null && getView() != null && getView().findViewById(R.id.adContainer) != null)
		{
			if(moPubView != null)
			{
				AdsManager.getInstance().getMoPub().destroyBanner(moPubView);
				moPubView = null;
			}
		}
	}
	
	/**
	 * Keeps the last response in lastReceivedData, releases the banner and list drawables, and
	 * passes the data to idr.updateTorneos unless rCheckTorneoEnd has already left for the map.
	 * These steps call getView(), so they run before super.onDestroyView.
	 */
	public void onDestroyView() 
	{
		lastReceivedData = receivedData;
		this.destroyAd();
		removeView();
		if(updateTorneos)
			idr.updateTorneos(receivedData);
		super.onDestroyView();
	}
	
	/**
	 * Knockout rounds (negative except -2) open the bracket popup; other rounds open the league
	 * table only when tipo is not 3, so group-stage tournaments show no popup here.
	 */
	public void loadRanking()
	{
		if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONObject("torneo") != null)
		{
			JSONObject torneo = receivedData.optJSONObject("datos").optJSONObject("torneo");
			if(torneo.optInt("jornada_actual") < 0 && torneo.optInt("jornada_actual") != -2)
				loadRankingEliminatorias(torneo);
			else
			{
				if(torneo.optInt("tipo") != 3)
					loadRankingLiga(receivedData.optJSONObject("datos").optJSONObject("torneo"));
			}
		}
	}
	
	/**
	 * Opens the knockout standings popup: it registers rCerrar as the back action, slides the
	 * buttons up with a 500 delay while the rest animates open, links the bracket's scrolling to a
	 * small preview marker, and initialises the bracket view from the torneo object.
	 */
	private void loadRankingEliminatorias(final JSONObject torneo)
	{
		final View v = Layer.inflar(getActivity(), R.layout.inc_torneos_ranking_eliminatorias, null, false);
		if(v != null)
		{
			v.setId(R.layout.inc_torneos_ranking_eliminatorias);
			
			// rCerrar removes the popup and redraws the current round; close and continue both run
			// it.
			final Runnable rCerrar = new Runnable(){
				public void run() 
				{
					miInterfaz.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
					loadJornadas(true);
				}
			};
			
			// Each exit path below calls checkBackRunnable(false, null) before leaving, undoing
			// this registration.
			miInterfaz.checkBackRunnable(true, rCerrar);
			
			if(!receivedData.optJSONObject("datos").isNull("recompensa"))
				miInterfaz.setBackEnabled(false);
			
			v.post(new Runnable() 
			{
			    public void run() 
			    {
			    	View insideContainer = v;
			    	ArrayList<View> views = new ArrayList<View>();
		    		views.add( insideContainer.findViewById(R.id.inc_cabecera_popup_rl_lineas) );
		    		views.add( insideContainer.findViewById(R.id.inc_cabecera_popup_rl_titulo) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneos_ranking_eliminatorias_ll_cuadro_info) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneos_ranking_eliminatoria_tdse) );
		    		// The button row starts invisible, 200 pixels lower, and rises to its place
		    		// after the delay.
		    		new SimpleAnimation()
		    			.setStartDelayGeneral(500)
		    			.newAnimation(insideContainer.findViewById(R.id.inc_torneos_ranking_buttons), "translationY", 200, 0)
						.setVisibilityInitial(View.INVISIBLE)
						.start();
		    		DialogsAnimations.showOpenStepsPopup(views);
			    }
			});
			
			v.findViewById(R.id.inc_cabecera_popup_iv_close).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View vv) 
				{
					View insideContainer = v;
					ArrayList<View> views = new ArrayList<View>();
		    		views.add( insideContainer.findViewById(R.id.inc_cabecera_popup_rl_lineas) );
		    		views.add( insideContainer.findViewById(R.id.inc_cabecera_popup_rl_titulo) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneos_ranking_eliminatorias_ll_cuadro_info) );
		    		views.add( insideContainer.findViewById(R.id.inc_torneos_ranking_eliminatoria_tdse) );
		    		new SimpleAnimation()
		    			.newAnimation(insideContainer.findViewById(R.id.inc_torneos_ranking_buttons), "translationY", 0, 200)
		    			.start();
					// The button row slides back down while the other views run their closing
					// animation.
					DialogsAnimations.showCloseStepsPopup(views, new Runnable(){
						public void run() 
						{
							LiberarMemoria.unbindDrawablesSingle(v);
							miInterfaz.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
							miInterfaz.checkBackRunnable(false, null);
							// rCerrar removes the layer a second time and redraws the round, then
							// rCheckTorneoEnd may leave for the map.
							rCerrar.run();
							rCheckTorneoEnd.run();
						}
					});
				}
			});
			
			ImageDownloader.setImageCache(
					Config.config_cdn_base_url + getResources().getString(R.string.img_cab) + ".icono_torneo_" + torneo.optInt("id") + ".png",
					(ImageView) v.findViewById(R.id.inc_cabecera_popup_iv_escudo),
					AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
			
			((TextView) v.findViewById(R.id.inc_cabecera_popup_tv_titulo1)).setText(Lang.get("comun", "clasificacion"));
			((TextView) v.findViewById(R.id.inc_cabecera_popup_tv_titulo1)).setTextColor(Functions.getColorPrincipalTeam());
			((TextView) v.findViewById(R.id.inc_cabecera_popup_tv_titulo2)).setText(torneo.optString("torneo_nombre"));
			
			((TextView) v.findViewById(R.id.inc_torneos_ranking_tv_reforzar)).setText(
					Lang.get("torneos", "reforzar_equipo").toUpperCase());
			((TextView) v.findViewById(R.id.inc_torneos_ranking_tv_continuar)).setText(Lang.get("comun", "continuar"));
			
			v.findViewById(R.id.inc_torneos_ranking_tv_reforzar).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					LiberarMemoria.unbindDrawablesSingle(v);
					miInterfaz.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
					miInterfaz.checkBackRunnable(false, null);
					miInterfaz.cambiarDeFragment(new Tienda());
				}
			});
			// Continue skips the closing animation but otherwise leaves the same way as close.
			v.findViewById(R.id.inc_torneos_ranking_tv_continuar).setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					miInterfaz.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
					miInterfaz.checkBackRunnable(false, null);
					rCerrar.run();
					rCheckTorneoEnd.run();
				}
			});
			
			final TDSEliminatoria tdse = (TDSEliminatoria) v.findViewById(R.id.inc_torneos_ranking_eliminatoria_tdse);
			tdse.setInterface(new IBoxPreview()
			{
				// Moves the preview marker in proportion to the bracket scroll: x_offset = scrollX
				// * 100dp / maxScrollX, so scrolling 300 of 600 pixels gives half of 100dp, and
				// leftMargin is 5dp plus that offset. With maxScrollX 0 the float result is NaN or
				// infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
				public void moveLittleBox(int scrollX, int scrollY, int maxScrollX, int maxScrollY)
				{
					if(v != null)
					{
						ImageView iv = (ImageView) v.findViewById(R.id.inc_torneos_ranking_eliminatorias_iv_preview);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
						if(iv != null)
						{
							int max_left_margin = (int) getResources().getDimension(R.dimen._100dp);
							int x_offset = (int) ((float)scrollX*max_left_margin/maxScrollX);
							
							lp.leftMargin = (int) getResources().getDimension(R.dimen._5dp) + x_offset;
							iv.setLayoutParams(lp);
						}
					}
				}

				// The bracket reports a section key, which is looked up under "torneos" for the
				// displayed name.
				public void titleSeccion(String seccion)
				{
					if(v != null)
						((TextView) v.findViewById(R.id.inc_torneos_ranking_eliminatorias_tv_nombre)).setText( Lang.get("torneos", seccion) );
				}
			});
			// The arrows page the bracket through TDSEliminatoria rather than changing
			// selectedJornada.
			v.findViewById(R.id.inc_torneos_ranking_eliminatorias_iv_anterior).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					tdse.anterior();
				}
			});
			v.findViewById(R.id.inc_torneos_ranking_eliminatorias_iv_posterior).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					tdse.posterior();
				}
			});
			
			ClasificacionEliminatoriaView cev = (ClasificacionEliminatoriaView) v.findViewById(R.id.inc_torneos_ranking_eliminatorias_view);
			// The bracket view builds itself from the whole torneo object.
			cev.init(torneo);
			
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Frees the drawables of the match list; called from onDestroyView.
	 */
	private void removeView()
	{
		LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.torneos_inside_lv));
	}
	
	/**
	 * Acts only when "datos.recompensa" is non-null: removes the reward layer, re-enables back,
	 * copies id_pack, conferencia_pack and ultimo_pack from this fragment's arguments into a new
	 * TorneosMapa, clears updateTorneos so onDestroyView skips idr.updateTorneos, finishes two
	 * fragments and opens the map. The arguments bundle must be set when a reward arrives.
	 */
	Runnable rCheckTorneoEnd = new Runnable()
	{
		public void run()
		{
			if (!receivedData.optJSONObject("datos").isNull("recompensa"))
			{
				miInterfaz.removeLayerById(R.layout.inc_recompensa_torneo);
				miInterfaz.setBackEnabled(true);
				
				TorneosMapa tm = new TorneosMapa();
				Bundle b = new Bundle();
				b.putInt("id_pack", getArguments().getInt("id_pack"));
				b.putInt("conferencia_pack", getArguments().getInt("conferencia_pack"));
				b.putInt("ultimo_pack", getArguments().getInt("ultimo_pack"));
				tm.setArguments(b);
				updateTorneos = false;
				miInterfaz.finishFragment();
				miInterfaz.finishFragment();
				miInterfaz.cambiarDeFragment(tm);
			}
		}
	};
	
	/**
	 * Builds one row per match from a round object whose keys are p1, p2 and so on; preview and
	 * playoff are set by add and apply to every row.
	 */
	private class PartidosAdapter extends BaseAdapter
	{
		private List<Holder> list = new ArrayList<Holder>();
		private boolean preview; // indica si se muestran, animados, los resultados de la jornada recién disputada
		/**
		 * Playoff rows show a series summary and per-game scores instead of table positions.
		 */
		private boolean playoff;

		public void clear()
		{
			list.clear();
		}

		public int getCount()
		{
			return list.size();
		}

		public Holder getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int id)
		{
			return 0;
		}

		/**
		 * Rows are recycled through ViewHolder, so each call first resets background, vs image,
		 * dash and score visibility before applying this row's state.
		 */
		public View getView(final int position, View view, ViewGroup parent)
		{
			final Holder h = list.get(position);
			ViewHolder vh;

			if (view == null)
			{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_torneos_inside_partido, parent, false);
				vh = new ViewHolder();

				vh.item_torneo_inside_partido_rl_fondo = (RelativeLayout) view.findViewById(R.id.item_torneo_inside_partido_rl);
				vh.item_torneos_inside_partido_tv_resumen = (TextView) view.findViewById(R.id.item_torneos_inside_partido_tv_resumen);
				vh.item_torneos_inside_partido_tv_resumen.setVisibility(View.VISIBLE);
				vh.item_torneos_inside_iv_vs = (ImageView) view.findViewById(R.id.item_torneos_inside_iv_vs);
				vh.item_torneos_inside_tv_guion = view.findViewById(R.id.item_torneos_inside_tv_guion);
				vh.item_torneos_inside_tv_nombre_izq = (TextView) view.findViewById(R.id.item_torneos_inside_tv_nombre_izq);
				vh.item_torneos_inside_tv_nombre_der = (TextView) view.findViewById(R.id.item_torneos_inside_tv_nombre_der);
				vh.item_torneos_inside_iv_decor_izq = (ImageView) view.findViewById(R.id.item_torneos_inside_iv_decor_izq);
				vh.item_torneos_inside_iv_decor_der = (ImageView) view.findViewById(R.id.item_torneos_inside_iv_decor_der);
				vh.item_torneos_inside_tv_puntos_izq = (TextView) view.findViewById(R.id.item_torneos_inside_tv_puntos_izq);
				vh.item_torneos_inside_tv_puntos_der = (TextView) view.findViewById(R.id.item_torneos_inside_tv_puntos_der);

				view.setTag(vh);
			}
			else
				vh = (ViewHolder) view.getTag();

			vh.item_torneo_inside_partido_rl_fondo.setBackgroundColor( getResources().getColor(R.color.transparent) );
			vh.item_torneos_inside_iv_vs.setVisibility(View.VISIBLE);
			vh.item_torneos_inside_tv_guion.setVisibility(View.INVISIBLE);
			vh.item_torneos_inside_tv_puntos_izq.setVisibility(View.INVISIBLE);
			vh.item_torneos_inside_tv_puntos_der.setVisibility(View.INVISIBLE);
			
			// The user's match is highlighted with the team color; its scores show only for
			// earlier league rounds.
			if(Usuario.getInstance().getUserId() == h.id_local
					|| Usuario.getInstance().getUserId() == h.id_visitante)
			{
				vh.item_torneos_inside_tv_puntos_izq.setText("");
				vh.item_torneos_inside_tv_puntos_der.setText("");
				vh.item_torneo_inside_partido_rl_fondo.setBackgroundColor(Functions.getColorPrincipalTeam());
				if(Usuario.getInstance().getUserId() == h.id_local)
					vh.item_torneos_inside_tv_nombre_izq.setTextColor(Functions.getColorPrincipalTeam());
				else
					vh.item_torneos_inside_tv_nombre_der.setTextColor(Functions.getColorPrincipalTeam());
				// currentJornada is set only by the league view, so this comparison uses the last
				// league round drawn.
				if(selectedJornada < currentJornada)
				{
					if( ! playoff)
					{
						vh.item_torneos_inside_iv_vs.setVisibility(View.GONE);
						vh.item_torneos_inside_tv_guion.setVisibility(View.VISIBLE);
						vh.item_torneos_inside_tv_puntos_izq.setVisibility(View.VISIBLE);
						vh.item_torneos_inside_tv_puntos_der.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				vh.item_torneos_inside_tv_nombre_izq.setTextColor( getResources().getColor(R.color.brown) );
				vh.item_torneos_inside_tv_nombre_der.setTextColor( getResources().getColor(R.color.brown) );
				
				// && binds tighter than ||, so preview rows always show scores, while other rows
				// show them only for earlier non-playoff rounds.
				if(preview || selectedJornada < currentJornada && !playoff)
				{
					vh.item_torneos_inside_iv_vs.setVisibility(View.GONE);
					vh.item_torneos_inside_tv_guion.setVisibility(View.VISIBLE);
					vh.item_torneos_inside_tv_puntos_izq.setVisibility(View.VISIBLE);
					vh.item_torneos_inside_tv_puntos_der.setVisibility(View.VISIBLE);
					
					if(preview)
					{
						// Each score shrinks from three times its size to normal while fading in,
						// then the dash fades in; the delay passed to setStartDelayGeneral is 300
						// × (position + 1), so row 0 gets 300 and row 2 gets 900, which staggers
						// the reveal down the list.
						new SimpleAnimation()
							.newAnimation(vh.item_torneos_inside_tv_puntos_izq, "scaleXY", 3, 1)
								.setDuration(300)
								.addAnimation("alpha", 0, 1)
									.playWithLast()
									.setDuration(100)
									.setVisibilityInitial(View.INVISIBLE)
							.newAnimation(vh.item_torneos_inside_tv_puntos_der, "scaleXY", 3, 1)
								.setDuration(300)
								.addAnimation("alpha", 0, 1)
									.playWithLast()
									.setVisibilityInitial(View.INVISIBLE)
									.setDuration(300)
							.newAnimation(vh.item_torneos_inside_tv_guion, "alpha", 0, 1)
								.setDuration(100)
								.setVisibilityInitial(View.INVISIBLE)
								.setStartDelayGeneral(300 * (position + 1))
							.start();
					}
				}
			}
			
			// Playoff rows show the series summary and plain names; league rows wrap names with
			// positions, e.g. position 2 and name Lions give "2º - LIONS" on the left.
			if(playoff)
			{
				vh.item_torneos_inside_partido_tv_resumen.setText(h.resumen_playoff);
				vh.item_torneos_inside_tv_nombre_izq.setText(h.nombre_local.toUpperCase());
				vh.item_torneos_inside_tv_nombre_der.setText(h.nombre_visitante.toUpperCase());
			}
			else
			{
				vh.item_torneos_inside_partido_tv_resumen.setText("");
				vh.item_torneos_inside_tv_nombre_izq.setText(h.pos_local +"\u00BA - "+ h.nombre_local.toUpperCase());
				vh.item_torneos_inside_tv_nombre_der.setText( h.nombre_visitante.toUpperCase() + " - " + h.pos_visitante +"\u00BA" );
			}
			// Scores are set on every row, even when hidden, so recycled views never keep a stale
			// score.
			vh.item_torneos_inside_tv_puntos_izq.setText(h.puntos_local);
			vh.item_torneos_inside_tv_puntos_der.setText(h.puntos_visitante);

			Functions.setShieldTeam(h.id_equipo_local, vh.item_torneos_inside_iv_decor_izq, getActivity().getApplicationContext());
			Functions.setShieldTeam(h.id_equipo_visitante, vh.item_torneos_inside_iv_decor_der, getActivity().getApplicationContext());
			
			return view;
		}
		
		/**
		 * Shorthand for add with preview false.
		 */
		public void add(JSONObject partidos, JSONArray clasificacion, boolean playoff)
		{
			add(partidos, clasificacion, false, playoff);
		}
		
		/**
		 * Clears the list and stores the flags, then builds rows for p1 to pN where N is the
		 * number of keys in the round. In preview mode the user's match is skipped, since
		 * loadJornadaPreviewNormal draws it separately.
		 */
		public void add(JSONObject partidos, JSONArray clasificacion, boolean preview, boolean playoff)
		{
			clear();
			this.preview = preview;
			this.playoff = playoff;
			
			for(int i=0; i<partidos.length(); i++)
			{
				JSONObject j = partidos.optJSONObject("p"+(i+1));
				Holder h = new Holder();
				
				if(preview
						&& (j.optJSONObject("local").optInt("id") == Usuario.getInstance().getUserId()
							|| j.optJSONObject("visitante").optInt("id") == Usuario.getInstance().getUserId()))
					continue;
				
				// Positions are the 1-based index in "clasificacion"; an id not found leaves the
				// position at 0, and a repeated id keeps the last index.
				for(int k=0; k<clasificacion.length(); k++)
				{
					if(clasificacion.optJSONObject(k).optInt("id") == j.optJSONObject("local").optInt("id"))
						h.pos_local = k+1;
					if(clasificacion.optJSONObject(k).optInt("id") == j.optJSONObject("visitante").optInt("id"))
						h.pos_visitante = k+1;
				}
				
				h.id_equipo_local = j.optJSONObject("local").optInt("id_equipo");
				h.id_local = j.optJSONObject("local").optInt("id");
				h.nombre_local = j.optJSONObject("local").optString("nombre");
				h.id_equipo_visitante = j.optJSONObject("visitante").optInt("id_equipo");
				h.id_visitante = j.optJSONObject("visitante").optInt("id");
				h.nombre_visitante = j.optJSONObject("visitante").optString("nombre");
				
				if(playoff)
				{
					h.jugados_local = j.optJSONObject("local").optInt("jugados");
					h.jugados_visitante = j.optJSONObject("visitante").optInt("jugados");
					h.ganados_local = j.optJSONObject("local").optInt("ganados");
					h.ganados_visitante = j.optJSONObject("visitante").optInt("ganados");
					// Preview reads the game already counted in jugados, otherwise the next one:
					// with jugados 2, preview reads puntos_p2 and the round view reads puntos_p3.
					if(preview)
					{
						h.puntos_local = j.optJSONObject("local").optString("puntos_p"+(h.jugados_local));
						h.puntos_visitante = j.optJSONObject("visitante").optString("puntos_p"+(h.jugados_visitante));
					}
					else
					{
						h.puntos_local = j.optJSONObject("local").optString("puntos_p"+(h.jugados_local+1));
						h.puntos_visitante = j.optJSONObject("visitante").optString("puntos_p"+(h.jugados_visitante+1));
					}
					
					// The side with more wins leads the summary with its wins first, e.g. 3-1;
					// equal wins use the "partido_empata" template.
					if(h.ganados_local > h.ganados_visitante)
						h.resumen_playoff = Lang.get("torneos", "partido_lidera").replace("$$$1", h.nombre_local).replace("$$$2", h.ganados_local+"-"+h.ganados_visitante);
					else if(h.ganados_local < h.ganados_visitante)
						h.resumen_playoff = Lang.get("torneos", "partido_lidera").replace("$$$1", h.nombre_visitante).replace("$$$2", h.ganados_visitante+"-"+h.ganados_local);
					else
						h.resumen_playoff = Lang.get("torneos", "partido_empata").replace("$$$", h.ganados_local+"-"+h.ganados_visitante);
				}
				else
				{
					// League rows take a single "puntos" value per side.
					h.puntos_visitante = j.optJSONObject("visitante").optString("puntos");
					h.puntos_local = j.optJSONObject("local").optString("puntos");
				}

				list.add(h);
			}
		}

		/**
		 * Cached child views of a recycled match row, so findViewById runs only when a row is
		 * first inflated.
		 */
		private class ViewHolder
		{
			RelativeLayout item_torneo_inside_partido_rl_fondo;
			TextView item_torneos_inside_partido_tv_resumen;
			ImageView item_torneos_inside_iv_vs;
			View item_torneos_inside_tv_guion;
			TextView item_torneos_inside_tv_nombre_izq;
			TextView item_torneos_inside_tv_nombre_der;
			ImageView item_torneos_inside_iv_decor_izq;
			ImageView item_torneos_inside_iv_decor_der;
			TextView item_torneos_inside_tv_puntos_izq;
			TextView item_torneos_inside_tv_puntos_der;
		}
		
		/**
		 * One match row: names, ids, table positions and, for playoffs, games played, wins, score
		 * and summary text.
		 */
		private class Holder
		{
			String puntos_local, puntos_visitante, resumen_playoff;
			String nombre_local, nombre_visitante;
			int id_equipo_local, id_equipo_visitante;
			int id_local, id_visitante;
			int jugados_local, jugados_visitante, ganados_local, ganados_visitante;
			int pos_local, pos_visitante;
		}
	}
	
	/**
	 * Lists the standings in the order of the "clasificacion" array, with the row index as the
	 * position.
	 */
	private class ClasifAdapter extends BaseAdapter
	{
		private List<Holder> list = new ArrayList<Holder>();
		
		public void clear()
		{
			list.clear();
		}

		public int getCount()
		{
			return list.size();
		}

		public Holder getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int id)
		{
			return 0;
		}
		
		public View getView(int position, View view, ViewGroup parent)
		{
			Holder h = list.get(position);
			ViewHolder vh;

			if (view == null)
			{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_torneo_clasificacion, parent, false);
				vh = new ViewHolder();
				vh.item_torneo_clasificacion_iv_color = (ImageView) view.findViewById(R.id.item_torneo_clasificacion_iv_color);
				vh.item_torneo_clasificacion_tv_pos = (TextView) view.findViewById(R.id.item_torneo_clasificacion_tv_pos);
				vh.item_torneo_clasificacion_tv_nombre = (TextView) view.findViewById(R.id.item_torneo_clasificacion_tv_nombre);
				vh.item_torneo_clasificacion_iv_decorate = (ImageView) view.findViewById(R.id.item_torneo_clasificacion_iv_decorate);
				vh.item_torneo_clasificacion_tv_pg = (TextView) view.findViewById(R.id.item_torneo_clasificacion_tv_pg);
				vh.item_torneo_clasificacion_tv_pp = (TextView) view.findViewById(R.id.item_torneo_clasificacion_tv_pp);
				vh.item_torneo_clasificacion_tv_v = (TextView) view.findViewById(R.id.item_torneo_clasificacion_tv_v);
				vh.item_torneo_clasificacion_tv_pf = (TextView) view.findViewById(R.id.item_torneo_clasificacion_tv_pf);
				vh.item_torneo_clasificacion_tv_pc = (TextView) view.findViewById(R.id.item_torneo_clasificacion_tv_pc);
				view.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) view.getTag();
			}
			
			// The user's row gets the team color on its marker and name.
			Functions.setShieldTeam(h.id_equipo, vh.item_torneo_clasificacion_iv_decorate, getActivity().getApplicationContext());
			if(Usuario.getInstance().getUserId() == h.id)
			{
				vh.item_torneo_clasificacion_iv_color.setBackgroundColor(Functions.getColorPrincipalTeam());
				vh.item_torneo_clasificacion_tv_nombre.setTextColor(Functions.getColorPrincipalTeam());
			}
			else
			{
				// Clearing the background removes the team color a recycled row may carry from the
				// user's row.
				vh.item_torneo_clasificacion_iv_color.setBackgroundDrawable(null);
				vh.item_torneo_clasificacion_tv_nombre.setTextColor( getResources().getColor(R.color.brown) );
			}
			
			// The position is the list index plus 1, so the server's array order is the ranking.
			vh.item_torneo_clasificacion_tv_pos.setText( (position + 1) + "" );
			vh.item_torneo_clasificacion_tv_nombre.setText(h.nombre + "");
			vh.item_torneo_clasificacion_tv_pg.setText(h.pg + "");
			vh.item_torneo_clasificacion_tv_pp.setText(h.pp + "");
			vh.item_torneo_clasificacion_tv_v.setText(h.v + "");
			vh.item_torneo_clasificacion_tv_pf.setText(h.pf + "");
			vh.item_torneo_clasificacion_tv_pc.setText(h.pc + "");
			
			return view;
		}
		
		/**
		 * Replaces the rows with one per array entry; the v column is filled from the field pj,
		 * while pf and pc come from ptsf and ptsc.
		 */
		public void add(JSONArray clasif)
		{
			clear();
			for(int i=0; i<clasif.length(); i++)
			{
				JSONObject j = clasif.optJSONObject(i);
				Holder h = new Holder();
				
				h.id = j.optInt("id");
				h.id_equipo = j.optInt("id_equipo");
				h.nombre = j.optString("nombre");
				h.pg = j.optInt("pg");
				h.pp = j.optInt("pp");
				h.v = j.optInt("pj");
				h.pf = j.optInt("ptsf");
				h.pc = j.optInt("ptsc");
				
				list.add(h);
			}
		}
		
		/**
		 * Cached child views of a recycled standings row.
		 */
		private class ViewHolder
		{
			ImageView item_torneo_clasificacion_iv_color;
			TextView item_torneo_clasificacion_tv_pos;
			TextView item_torneo_clasificacion_tv_nombre;
			ImageView item_torneo_clasificacion_iv_decorate;
			TextView item_torneo_clasificacion_tv_pg;
			TextView item_torneo_clasificacion_tv_pp;
			TextView item_torneo_clasificacion_tv_v;
			TextView item_torneo_clasificacion_tv_ur;
			TextView item_torneo_clasificacion_tv_pf;
			TextView item_torneo_clasificacion_tv_pc;
		}
		
		/**
		 * One standings entry: user id, team id for the shield, name and the five numeric columns.
		 */
		private class Holder
		{
			int id;
			int id_equipo;
			String nombre;
			int pg, pp, v, pf, pc;
		}
	}
}
