/*
 * Shows a one-time overlay that lists how each changed player's points moved, then animates a team
 * value tally. show() loads the "cambios_puntuacion" array into a reused static instance, inflates
 * the layer and starts showNextPlayer, which adds one player row per second. createPlayerView
 * builds each row: headers, per-game lines drawn by a season-dependent strategy, per-game averages
 * and an optional bonus block. The skip button swaps the list for the team value panel, where
 * showTeamValueUpdate counts from the value before the changes up to the user's current value.
 * Every exit path goes through close(), which marks the overlay as shown so that later show()
 * calls return false.
 */
package com.fennenex.core.updatevalue;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.animations.HeightAnimation;
import com.fennenex.animations.UpdateValueAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.controllers.TypefaceHelper;
import com.fennenex.core.Alineacion;
import com.fennenex.core.updatevalue.displaygamestrategy.AbstractDisplayGameStrategy;
import com.fennenex.core.updatevalue.displaygamestrategy.OffseasonDisplayGameStrategy;
import com.fennenex.core.updatevalue.displaygamestrategy.PostSeasonDisplayGameStrategy;
import com.fennenex.core.updatevalue.displaygamestrategy.RegularSeasonDisplayGameStrategy;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.views.ResizableImageView;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateValue
{
	/**
	 * Single instance shared by every show() call; each call overwrites its fields rather than
	 * creating a new object.
	 */
	private static UpdateValue _instance = null;
	/**
	 * Set by close() and never cleared here. Once true, show() aborts at once and any pending
	 * showNextPlayer tick returns without adding rows.
	 */
	private static boolean isAnimPuntosMostrado = false;
	/**
	 * Both font helpers are reassigned on each show() call and are read by every row builder, so
	 * show() must set them before the first row is created.
	 */
	private static AbstractFontFactory fontFactory;
	private static TypefaceHelper typefaceHelper;
	/**
	 * Entries of "cambios_puntuacion" for the current showing; close() sets it back to null.
	 */
	private JSONArray players;
	private MiInterfaz miInterfaz;
	private View view;
	private LinearLayout playerList;
	private Runnable onEnd;
	/**
	 * Team value currently printed in the panel. updateTeamValue moves it step by step toward
	 * Usuario's team value.
	 */
	private int showedTeamValue;
	/**
	 * Index of the next player entry to try. It also counts entries that createPlayerView skipped.
	 */
	private int showedPlayers = 0;
	/**
	 * Points added or removed per counting tick. It is also a factor in circle_time.
	 */
	private int VALUE_ANIM_INC = 10;
	/**
	 * Delay in milliseconds between counting ticks.
	 */
	private int VALUE_ANIM_TIME = 10;

	/**
	 * Returns true when the overlay layer was added. Returns false when there are no changes, the
	 * overlay was already shown, or inflation failed. In each false case close() has already run
	 * onEnd, so onEnd runs in both outcomes: either right away or when the overlay is closed.
	 */
	public static boolean show(JSONObject receivedData, CommonFragment fr, Runnable onEnd)
	{
		//Crear instancia
		if(_instance == null) _instance = new UpdateValue();
		// Fonts are rebuilt from the fragment's activity on every call.
		fontFactory = new RobotoFontFactory(fr.getActivity());
		typefaceHelper = TypefaceHelper.getInstance();

		//Obtener cambios en jugadores
		_instance.players = Data.getInstance(receivedData).getJSONObject("datos").getJSONArray("cambios_puntuacion").toJSONArray();

		//Cargar datos
		_instance.miInterfaz = fr.miInterfaz;
		// miInterfaz and onEnd are loaded before the abort check below because close() uses both
		// of them.
		_instance.onEnd = onEnd;

		//Si no hay cambios o ya se mostraron abortar la carga
		if(_instance.players.length() == 0 || isAnimPuntosMostrado)
		{
			// Even when nothing is shown, close() sets the shown flag and runs onEnd, so a second
			// call also returns false.
			_instance.close();
			return false;
		}

		//Obtener la vista
		View vRoot = Layer.inflar((Context) _instance.miInterfaz, R.layout.update_value, null, false);
		if(vRoot == null)
		{
			_instance.close();
			return false;
		}

		//Crear datos del fragment
		_instance.view = vRoot;

		//Ocultar panel de team value
		vRoot.findViewById(R.id.update_value_rl_content_team_value).setVisibility(View.GONE);

		//Cargar lista de jugadores
		_instance.configBackground(vRoot);
		// playerList must be assigned before showNextPlayer, because rows are added to it. The
		// first row appears only after that method's 1000 ms delay.
		_instance.playerList = (LinearLayout) vRoot.findViewById(R.id.update_value_ll_players);
		_instance.showNextPlayer(fr.getView().getContext());

		//Textos
		_instance.loadTexts();

		//Listeners
		_instance.addListeners();

		//Animacion de entrada
		UpdateValueAnimations.showEnterPlayerList(vRoot);

		//Crear capa
		vRoot.setId(R.layout.update_value);
		// The layer keeps the layout id as its view id, so close() can remove it by the same id.
		// Back navigation is turned off while the layer is up.
		fr.miInterfaz.setBackEnabled(false);
		fr.miInterfaz.setLayer(vRoot);

		return true;
	}
	/**
	 * Wires the three buttons. Skip leads to the team value panel, while the lineup and accept
	 * buttons both end in close().
	 */
	private void addListeners()
	{
		view.findViewById(R.id.update_value_tv_skip).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View vi)
			{
				// The list's exit animation runs first, and its completion callback opens the team
				// value panel.
				UpdateValueAnimations.showSkipPlayerList(view, new Runnable()
				{
					@Override
					public void run()
					{
						//Mostrar panel de teamvalue
						_instance.showTeamValueUpdate();
					}
				});
			}
		});
		// Opens the lineup fragment with a transition, then closes the overlay, which also runs
		// onEnd.
		view.findViewById(R.id.update_value_tv_alineacion).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View vi)
			{
				miInterfaz.setTransition(true);
				miInterfaz.cambiarDeFragment(new Alineacion());
				close();
			}
		});
		view.findViewById(R.id.update_value_tv_aceptar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View vi)
			{
				close();
			}
		});
	}

	/**
	 * Fills the five fixed texts from Lang and gives them the condensed font.
	 */
	private void loadTexts()
	{
		TextView valueTvSkip = (TextView) view.findViewById(R.id.update_value_tv_skip);
		TextView valueTvAlineacion = (TextView) view.findViewById(R.id.update_value_tv_alineacion);
		TextView valueTvAccept = (TextView) view.findViewById(R.id.update_value_tv_aceptar);
		TextView valueTvMsg = (TextView) view.findViewById(R.id.update_value_tv_msg);
		TextView valueTvTitle = (TextView) view.findViewById(R.id.update_value_tv_title);

		valueTvSkip.setText(Lang.get("comun", "saltar"));
		valueTvAlineacion.setText(Lang.get("seccion", "alineacion"));
		valueTvAccept.setText(Lang.get("comun", "btn_aceptar"));
		valueTvMsg.setText(Lang.get("puntos", "team_value_cambiado"));
		valueTvTitle.setText(Lang.get("puntos", "actualizacion_rendimiento"));

		LinkedList<TextView> textViewsToSetTypeface = new LinkedList<>();
		textViewsToSetTypeface.add(valueTvSkip);
		textViewsToSetTypeface.add(valueTvAlineacion);
		textViewsToSetTypeface.add(valueTvAccept);
		textViewsToSetTypeface.add(valueTvMsg);
		textViewsToSetTypeface.add(valueTvTitle);
		typefaceHelper.setTypefaceToGivenTexts(textViewsToSetTypeface, fontFactory.getCondensedFont());
	}

	/**
	 * Sets up two copies of the same background image that scroll sideways forever. The animation
	 * is built only after the first layout pass, because it needs the measured width.
	 */
	private void configBackground(View root)
	{
		ResizableImageView bg1 = (ResizableImageView) root.findViewById(R.id.update_value_background1);
		ResizableImageView bg2 = (ResizableImageView) root.findViewById(R.id.update_value_background2);

		bg1.setImageResource(R.drawable.bg_reto_mlbpa);
		bg2.setImageResource(R.drawable.bg_reto_mlbpa);
		bg1.setOnHeight(true);
		bg2.setOnHeight(true);

		ViewTreeObserver vto = root.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself first, so the animator set is created and started
				// once rather than on every layout pass.
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				ImageView bg1 = (ImageView) root.findViewById(R.id.update_value_background1);
				ImageView bg2 = (ImageView) root.findViewById(R.id.update_value_background2);

				int bgwidth = bg1.getMeasuredWidth();

				bg1.setVisibility(View.VISIBLE);
				bg2.setVisibility(View.VISIBLE);

				// bg1 slides from 0 to 1 minus its width while bg2 slides from width to 0. With a
				// width of 1080, bg1 goes 0 to -1079 and bg2 goes 1080 to 0, so the second copy
				// fills the space the first leaves. Each cycle lasts 80 seconds and repeats at a
				// linear speed.
				ObjectAnimator bg1anim = ObjectAnimator.ofFloat(bg1, "translationX", 0,1-bgwidth);
				bg1anim.setRepeatCount(ValueAnimator.INFINITE);
				bg1anim.setDuration(80000);

				ObjectAnimator bg2anim = ObjectAnimator.ofFloat(bg2, "translationX", bgwidth,0);
				bg2anim.setRepeatCount(ValueAnimator.INFINITE);
				bg2anim.setDuration(80000);

				AnimatorSet set = new AnimatorSet();
				set.playTogether(bg1anim, bg2anim);
				set.setInterpolator(new LinearInterpolator());
				set.start();
			}
		});
	}

	/**
	 * The flag is set first so pending row ticks stop. onEnd runs before the references are
	 * cleared. The instance and its view are kept for later calls.
	 */
	private void close()
	{
		isAnimPuntosMostrado = true;
		miInterfaz.removeLayerById(R.layout.update_value);
		if(onEnd != null) onEnd.run();
		miInterfaz = null;
		players = null;
		playerList = null;
		onEnd = null;
	}

	/**
	 * Replaces the player list with the team value panel. It works out the net change, shows the
	 * value as it was before the change, then starts counting toward the current value.
	 */
	private void showTeamValueUpdate()
	{
		//Mostrar panel de team value
		view.findViewById(R.id.update_value_rl_content_team_value).setVisibility(View.VISIBLE);

		//Ocultar otros
		view.findViewById(R.id.update_value_tv_team_value_diff).setVisibility(View.GONE);
		view.findViewById(R.id.update_value_ll_content_players).setVisibility(View.GONE);
		view.findViewById(R.id.update_value_iv_icon_performance).setVisibility(View.GONE);
		view.findViewById(R.id.update_value_tv_msg).setVisibility(View.GONE);
		view.findViewById(R.id.update_value_tv_alineacion).setVisibility(View.GONE);
		view.findViewById(R.id.update_value_tv_aceptar).setVisibility(View.GONE);

		//Titulo
		((TextView)view.findViewById(R.id.update_value_tv_title)).setText(Lang.get("puntos", "team_value_update"));

		//Preparar modulo team value
		final TextView value_diff = (TextView) view.findViewById(R.id.update_value_tv_team_value_diff);
		value_diff.setVisibility(View.GONE);
		final TextView value = (TextView) view.findViewById(R.id.update_value_tv_team_value);
		value.setVisibility(View.GONE);
		value.setTextColor(Functions.getColorPrincipalTeam());

		//Calcular diferencia de puntos con el team value
		int diff = 0;
		try
		{
			for(int i = 0; i < players.length(); i++)
			{
				JSONObject player = players.getJSONObject(i);
				int pdiff = player.getInt("fantasy_ptos_diff");

				// id_pos_campo is used as an ordinal into BaseballerFieldPos. For both
				// PITCHER_MIDDLE positions the change counts half, using integer division that
				// truncates toward zero: 7 becomes 3 and -7 becomes -3.
				Constant.BaseballerFieldPos ppos = Constant.BaseballerFieldPos.values()[player.getInt("id_pos_campo")];
				if(ppos == (Constant.BaseballerFieldPos.PITCHER_MIDDLE1) || ppos == (Constant.BaseballerFieldPos.PITCHER_MIDDLE2)) pdiff /= 2;

				diff += pdiff;
			}

			// Starting point is the current team value minus the net change. For example, a value
			// of 5000 with a diff of 120 starts the display at 4880, and updateTeamValue then
			// counts up to 5000.
			showedTeamValue = Usuario.getInstance().getTeamValue() - diff;
			value.setText(Functions.formatearNumero(showedTeamValue));

			String sign = "";
			// Only a positive diff gets an explicit "+" and green text. Zero and negative values
			// get no added sign and keep the default color.
			if(diff > 0)
			{
				sign = "+";
				value_diff.setTextColor(view.getResources().getColor(R.color.green));
			}
			value_diff.setText(sign + Functions.formatearNumero(diff));


		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Both constants are 10, so circle_time equals diff. A diff of 250 runs the increment
		// circle for 250. A diff of zero or below goes to the decrement branch with the negated
		// value, which is 0 for no change.
		final int circle_time = VALUE_ANIM_INC*diff/VALUE_ANIM_TIME;

		//Mostrar todo
		UpdateValueAnimations.showEnterTeamValue(view, new Runnable()
		{
			@Override
			public void run()
			{
				// Counting starts 500 ms after the panel's enter animation finishes.
				updateTeamValue(value, 500);
				if(circle_time > 0) UpdateValueAnimations.showCircleIncrement(view, circle_time);
				else UpdateValueAnimations.showCircleDecrement(view, -circle_time);
			}
		});
	}

	/**
	 * Moves showedTeamValue by VALUE_ANIM_INC toward Usuario's team value each tick, clamping at
	 * the target, and reschedules itself until the two are equal. From 1000 toward 1035 the
	 * display shows 1010, 1020, 1030 and then 1035, after which the follow-up animation runs.
	 */
	private void updateTeamValue(final TextView v, int delay)
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The clamp keeps the last step from overshooting the target, in either direction.
				if(Usuario.getInstance().getTeamValue() > showedTeamValue)
				{
					showedTeamValue += VALUE_ANIM_INC;
					if(showedTeamValue > Usuario.getInstance().getTeamValue()) showedTeamValue = Usuario.getInstance().getTeamValue();
				}
				else
				{
					showedTeamValue -= VALUE_ANIM_INC;
					if(showedTeamValue < Usuario.getInstance().getTeamValue()) showedTeamValue = Usuario.getInstance().getTeamValue();
				}

				v.setText(Functions.formatearNumero(showedTeamValue));

				// Each tick posts the next one through a new Handler on the current thread's
				// looper, VALUE_ANIM_TIME ms later.
				if(Usuario.getInstance().getTeamValue() != showedTeamValue) updateTeamValue(v, VALUE_ANIM_TIME);
				else UpdateValueAnimations.showEnterTeamValueAfterPoints(view);
			}
		}, delay);
	}

	/**
	 * Every second, adds at most one visible player row. Entries for which createPlayerView
	 * returns null are skipped in the same tick. Adding a row schedules the next tick, so the
	 * chain stops after the last visible row or once close() sets the flag.
	 */
	private void showNextPlayer(final Context ctx)
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (isAnimPuntosMostrado) {
					return;
				}

				View item = null;
				do
				{
					// Reached on the second pass only after a row was added, so each tick adds
					// exactly one row.
					if(item != null) return;
					item = _instance.createPlayerView(ctx, showedPlayers);
					if(item != null)
					{
						playerList.addView(item);
						UpdateValueAnimations.showEnterPlayer(item);
						// The next tick is scheduled before showedPlayers is incremented. Because
						// it runs 1000 ms later, it sees the updated index.
						if(showedPlayers < players.length()) showNextPlayer(ctx);
					}
					showedPlayers++;
				}
				while(showedPlayers < players.length());
			}
		}, 1000);
	}

	/**
	 * Builds one row from players[index]. Returns null when both the current and previous points
	 * are 0, so showNextPlayer skips that entry.
	 */
	private View createPlayerView(Context ctx, int index)
	{
		View v = null;
		try
		{
			//Define a list of views to apply the roboto_condensed typeface
			LinkedList<TextView> textViewsToSetTypeface= new LinkedList<>();


			final JSONObject player = (JSONObject) players.get(index);
			final int ptos = Integer.parseInt(player.getString("fantasy_ptos"));
			int ptosPrev = Integer.parseInt(player.getString("fantasy_ptos_anterior"));
			// A player with 0 points now and 0 before gets no row at all.
			if(ptos == 0 && ptosPrev == 0) return null;

			//Inflar vistas
			LayoutInflater inflate = LayoutInflater.from(ctx);
			// Inflated against playerList only for layout parameters. It is not attached here,
			// because showNextPlayer adds it.
			v = inflate.inflate(R.layout.item_update_value, playerList, false);

			//Obtener vistas
			final ViewHolder vh = new ViewHolder();
			vh.item_update_value_tv_player_name =   (TextView) v.findViewById(R.id.item_update_value_tv_player_name);
			vh.item_update_value_tv_average_value = (TextView) v.findViewById(R.id.item_update_value_tv_average_value);
			vh.item_update_value_tv_total_value   = (TextView) v.findViewById(R.id.item_update_value_tv_total_value);
			vh.item_update_value_tv_prev_ptos     = (TextView) v.findViewById(R.id.item_update_value_tv_prev_ptos);
			vh.item_update_value_tv_current_ptos  = (TextView) v.findViewById(R.id.item_update_value_tv_current_ptos);
			vh.item_update_value_tv_diff          = (TextView) v.findViewById(R.id.item_update_value_tv_diff_ptos);
			vh.item_update_value_tv_date          = (TextView) v.findViewById(R.id.item_update_value_tv_date);
			//Adding the textviews to the list to set the Roboto Condensed typeface
			textViewsToSetTypeface.add(vh.item_update_value_tv_player_name);
			textViewsToSetTypeface.add(vh.item_update_value_tv_average_value);
			textViewsToSetTypeface.add(vh.item_update_value_tv_total_value);
			textViewsToSetTypeface.add(vh.item_update_value_tv_prev_ptos);
			textViewsToSetTypeface.add(vh.item_update_value_tv_current_ptos);
			textViewsToSetTypeface.add(vh.item_update_value_tv_diff);
			textViewsToSetTypeface.add(vh.item_update_value_tv_date);

			vh.item_update_value_iv_shield = (ImageView) v.findViewById(R.id.item_update_value_iv_shield);
			vh.item_update_value_iv_arrow = (ImageView) v.findViewById(R.id.item_update_value_iv_arrow);
			vh.item_update_value_rl_player = (RelativeLayout) v.findViewById(R.id.item_update_value_rl_player);
			vh.item_update_value_ll_details = (LinearLayout) v.findViewById(R.id.item_update_value_ll_details);

			vh.item_line1 = v.findViewById(R.id.item_update_value_inc_line1);
			vh.item_line2 = v.findViewById(R.id.item_update_value_inc_line2);
			vh.item_line3 = v.findViewById(R.id.item_update_value_inc_line3);
			vh.item_line4 = v.findViewById(R.id.item_update_value_inc_line4);
			vh.item_line5 = v.findViewById(R.id.item_update_value_inc_line5);
			vh.item_line6 = v.findViewById(R.id.item_update_value_inc_line6);
			vh.item_line7 = v.findViewById(R.id.item_update_value_inc_line7);
			vh.item_line8 = v.findViewById(R.id.item_update_value_inc_line8);
			vh.item_line9 = v.findViewById(R.id.item_update_value_inc_line9);
			vh.item_line10 = v.findViewById(R.id.item_update_value_inc_line10);

			//Ocultar por defecto
			v.setVisibility(View.GONE);

			//Cargar datos del jugador
			vh.item_update_value_tv_player_name.setText(player.getString("nombre").toUpperCase() + " " +
					player.getString("apellidos").toUpperCase());

			vh.item_update_value_tv_prev_ptos.setText(player.getString("fantasy_ptos_anterior"));
			vh.item_update_value_tv_current_ptos.setText(player.getString("fantasy_ptos"));
			vh.item_update_value_tv_total_value.setText(player.getString("fantasy_ptos"));
			// This label lives inside the row even though its id uses the update_value prefix.
			TextView updateValueTvTotal = (TextView) v.findViewById(R.id.update_value_tv_total);
			updateValueTvTotal.setText(Lang.get("comun", "total"));
			textViewsToSetTypeface.add(updateValueTvTotal);

			//Cambio de formato en la fecha
			SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try
			{
				date = formatoDelTexto.parse(player.getString("fecha_modificacion"));
			}
			catch (ParseException ex)
			{
				ex.printStackTrace();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("MMM d,y");
			if(date != null) vh.item_update_value_tv_date.setText(sdf.format(date));

			// Zero and positive changes get a "+" prefix. Negative ones get none and rely on the
			// formatted number. The colors are red for negative, green for positive and grey for
			// zero.
			int diff = Integer.parseInt(player.getString("fantasy_ptos_diff"));
			String sign = "+";
			if(diff < 0)
			{
				sign = "";
				vh.item_update_value_tv_diff.setTextColor(ctx.getResources().getColor(R.color.red));
			}
			else if(diff > 0) vh.item_update_value_tv_diff.setTextColor(ctx.getResources().getColor(R.color.green));
			else vh.item_update_value_tv_diff.setTextColor(ctx.getResources().getColor(R.color.grey));

			vh.item_update_value_tv_diff.setText(sign + Functions.formatearNumero(diff));

			//Preparar flecha animable
			ObjectAnimator.ofFloat(vh.item_update_value_iv_arrow, "rotation", 0, 180).start();

			//Listeners animacion
			vh.item_update_value_iv_arrow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Taps are ignored while an open or close animation is running, so the
					// expanded flag and the height animation stay in step.
					if(vh.animating) return;
					if(!vh.expanded) openPlayerStats(vh);
					else closePlayerStats(vh);
				}
			});

			//Insertar escudo y foto del jugador
			Functions.setShieldTeam(player.getInt("id_equipo_real"), vh.item_update_value_iv_shield, ctx);
			DownloadSkinPlayer.setSkinJugador(vh.item_update_value_rl_player,
					player.getInt("id"), player.getInt("id_equipo_real"));

			((TextView)v.findViewById(R.id.item_update_value_tv_average)).setText(Lang.get("ficha_jugador", "media"));
			((TextView)v.findViewById(R.id.item_update_bonus_tv)).setText(Lang.get("comun", "bonus"));
			((TextView)v.findViewById(R.id.item_update_value_tv_date_detail)).setText(Lang.get("ficha_jugador", "fecha"));
			((TextView)v.findViewById(R.id.item_update_value_tv_result)).setText(Lang.get("ficha_jugador", "resultado"));

			//Add text views to the roboto condensed typeface setter
			textViewsToSetTypeface.add((TextView)v.findViewById(R.id.item_update_value_tv_average));
			textViewsToSetTypeface.add((TextView)v.findViewById(R.id.item_update_bonus_tv));
			textViewsToSetTypeface.add((TextView)v.findViewById(R.id.item_update_value_tv_date_detail));
			textViewsToSetTypeface.add((TextView)v.findViewById(R.id.item_update_value_tv_result));


			//Obtener posicion del jugador
			final Constant.BaseballerFieldPos ppos = Constant.BaseballerFieldPos.values()[player.getInt("id_pos_campo")];

			//Colocaion de los datos en la cabecera
			setGameHeader(v, ppos);

			//Marcar el primer jugador como activo
			if(index == 0) v.post(new Runnable()
			{
				@Override
				public void run()
				{
					openPlayerStats(vh);
				}
			});

			PlayerInfo info = new PlayerInfo();

			// All ten game lines start hidden, and only the strategy called for each game entry
			// deals with the lines it is given.
			vh.item_line1.setVisibility(View.GONE);
			vh.item_line2.setVisibility(View.GONE);
			vh.item_line3.setVisibility(View.GONE);
			vh.item_line4.setVisibility(View.GONE);
			vh.item_line5.setVisibility(View.GONE);
			vh.item_line6.setVisibility(View.GONE);
			vh.item_line7.setVisibility(View.GONE);
			vh.item_line8.setVisibility(View.GONE);
			vh.item_line9.setVisibility(View.GONE);
			vh.item_line10.setVisibility(View.GONE);

			JSONArray games = new JSONArray(player.getString("mlbpa_act_data"));
			JSONArray infoPartidos = new JSONArray(player.getString("mlbpa_info_partidos"));
			// Game i goes to line i+1. Entries from index 9 onward all go to line10, so each later
			// one draws over the same line. PlayerInfo collects totals across the loop for
			// setGameAverage.
			for(int i = 0; i < games.length(); i++)
			{
				View itemView;
				switch(i+1) {
					case 1:
						itemView = vh.item_line1;
						break;
					case 2:
						itemView = vh.item_line2;
						break;
					case 3:
						itemView = vh.item_line3;
						break;
					case 4:
						itemView = vh.item_line4;
						break;
					case 5:
						itemView = vh.item_line5;
						break;
					case 6:
						itemView = vh.item_line6;
						break;
					case 7:
						itemView = vh.item_line7;
						break;
					case 8:
						itemView = vh.item_line8;
						break;
					case 9:
						itemView = vh.item_line9;
						break;
					default:
						itemView = vh.item_line10;
						break;
				}
				setGameInfo(itemView, games.getJSONObject(i),
						ppos, info, infoPartidos);
			}

			// Bonus data comes from the last entry of mlbpa_info_partidos. bonustype defaults to 1
			// and bonusMultiplier to 0 when the key is absent.
			info.bonustype = infoPartidos.optJSONObject(infoPartidos.length()-1).optInt("mlbpa_multiplier",1);
			info.bonusName = infoPartidos.optJSONObject(infoPartidos.length()-1).optString("titulo","Bonus name");
			info.bonusMultiplier = infoPartidos.optJSONObject(infoPartidos.length()-1).optDouble("mlbpa_multiplier",0);


			// With no multiplier the average cell shows fantasy_ptos. Otherwise it shows
			// mlbpa_pv_avg from that same last entry.
			if(info.bonusMultiplier == 0)
				vh.item_update_value_tv_average_value.setText(player.getString("fantasy_ptos"));
			else {
				JSONObject partidoActual = infoPartidos.optJSONObject(infoPartidos.length()-1);
				vh.item_update_value_tv_average_value.setText(partidoActual.getString("mlbpa_pv_avg"));
			}

			// Whether the average label is reset is decided only from the first game entry's
			// "tipo".
			setGameAverage(v, ppos, info,isAnOffseasonResume(games.getJSONObject(0)));
			setPostSeasonBonus(v, ppos, info);

			//Apply the roboto condensed typeface
			typefaceHelper.setTypefaceToGivenTexts(textViewsToSetTypeface, fontFactory.getCondensedFont());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		//Devolver el player
		return v;
	}

	/**
	 * Sets expanded at once so the next tap closes the panel. The panel is made visible and the
	 * rest is posted, so getHeight() returns its laid-out height. The panel then grows from 0 to
	 * that height over 500 ms, and animating stays true until the animation's callback clears it.
	 */
	private void openPlayerStats(final ViewHolder vh)
	{
		vh.expanded = true;

		ObjectAnimator.ofFloat(vh.item_update_value_iv_arrow, "rotation", 180, 0).start();

		vh.item_update_value_ll_details.setVisibility(View.VISIBLE);
		vh.item_update_value_ll_details.post(new Runnable()
		{
			@Override
			public void run()
			{
				HeightAnimation animation = new HeightAnimation(vh.item_update_value_ll_details, 0,
						vh.item_update_value_ll_details.getHeight());
				animation.setDuration(500);
				vh.item_update_value_ll_details.startAnimation(animation);
				vh.animating = true;

				Animations.setCallback(new Runnable()
				{
					@Override
					public void run()
					{
						vh.animating = false;
					}
				}, animation);
			}
		});
	}

	/**
	 * Shrinks the details panel from its current height to 0 over 500 ms. When finished, it hides
	 * the panel and clears the animating flag.
	 */
	private void closePlayerStats(final ViewHolder vh)
	{
		vh.expanded = false;

		ObjectAnimator.ofFloat(vh.item_update_value_iv_arrow, "rotation", 0, 180).start();

		vh.item_update_value_ll_details.post(new Runnable()
		{
			@Override
			public void run()
			{
				final int height = vh.item_update_value_ll_details.getHeight();

				HeightAnimation animation = new HeightAnimation(vh.item_update_value_ll_details,
						height, 0);
				animation.setDuration(500);
				vh.animating = true;

				Animations.setCallback(new Runnable()
				{
					@Override
					public void run()
					{
						// Putting the measured height back before hiding lets the next
						// openPlayerStats, which reads getHeight(), grow to the full height.
						vh.item_update_value_ll_details.getLayoutParams().height = height; // <-- restaurar
						vh.item_update_value_ll_details.requestLayout();
						vh.item_update_value_ll_details.clearAnimation();
						vh.item_update_value_ll_details.setVisibility(View.GONE);

						vh.animating = false;
					}
				}, animation);
				vh.item_update_value_ll_details.startAnimation(animation);
			}
		});
	}

	/**
	 * Labels the five stat columns of a row. When Functions.isPlayerPos(2, pos) holds, columns 1
	 * to 3 are hidden and columns 4 and 5 show strikeouts and earned run average. Otherwise all
	 * five columns show batting labels.
	 */
	private void setGameHeader (View v, Constant.BaseballerFieldPos pos)
	{
		LinkedList<TextView> textsToSetTypeface = new LinkedList<>();
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_stat1_header));
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_stat2_header));
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_stat3_header));
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_stat4_header));
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_stat5_header));

		if(Functions.isPlayerPos(2, pos))
		{
			((TextView)v.findViewById(R.id.item_update_value_tv_stat1_header)).setVisibility(View.INVISIBLE);
			((TextView)v.findViewById(R.id.item_update_value_tv_stat2_header)).setVisibility(View.INVISIBLE);
			((TextView)v.findViewById(R.id.item_update_value_tv_stat3_header)).setVisibility(View.INVISIBLE);
			((TextView)v.findViewById(R.id.item_update_value_tv_stat4_header)).setText(Lang.get("ficha_jugador", "strikeouts"));
			((TextView)v.findViewById(R.id.item_update_value_tv_stat5_header)).setText(Lang.get("ficha_jugador", "earned_runs_average"));
		}
		else
		{
			((TextView)v.findViewById(R.id.item_update_value_tv_stat1_header)).setText(Lang.get("ficha_jugador", "plate_appearence"));
			((TextView)v.findViewById(R.id.item_update_value_tv_stat2_header)).setText(Lang.get("ficha_jugador", "runs"));
			((TextView)v.findViewById(R.id.item_update_value_tv_stat3_header)).setText(Lang.get("ficha_jugador", "hits"));
			((TextView)v.findViewById(R.id.item_update_value_tv_stat4_header)).setText(Lang.get("ficha_jugador", "reached_base_impulsed"));
			((TextView)v.findViewById(R.id.item_update_value_tv_stat5_header)).setText(Lang.get("ficha_jugador", "homeruns"));
		}
		typefaceHelper.setTypefaceToGivenTexts(textsToSetTypeface, fontFactory.getCondensedFont());
	}

	/**
	 * Writes per-game averages into the same columns that setGameHeader labeled, dividing the
	 * totals gathered in PlayerInfo by info.games. The position test matches setGameHeader, so
	 * each value lines up with its header.
	 */
	private void setGameAverage (View v, Constant.BaseballerFieldPos pos, PlayerInfo info, boolean isAnOffSeasonResume) {
		LinkedList<TextView> textsToSetTypeface = new LinkedList<>();
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_average));
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_av1));
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_av2));
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_av3));
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_av4));
		textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_value_tv_av5));

		if (isAnOffSeasonResume) {
			((TextView) v.findViewById(R.id.item_update_value_tv_average)).setText(Lang.get("ficha_jugador", "media"));
		}

		// The pattern gives at most one decimal and drops a trailing zero: 2.333 prints as "2.3"
		// and 2.0 as "2".
		DecimalFormat decimalFormatter = new DecimalFormat("0.#");

		if (Functions.isPlayerPos(2, pos)) {
			((TextView) v.findViewById(R.id.item_update_value_tv_av1)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_av2)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_av3)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_av4))
					.setText(decimalFormatter.format(info.so / info.games) + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av5))
					.setText(decimalFormatter.format(info.era / info.games) + "");
		} else {
			((TextView) v.findViewById(R.id.item_update_value_tv_av1))
					.setText(decimalFormatter.format(info.pa / info.games) + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av2))
					.setText(decimalFormatter.format(info.r / info.games) + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av3))
					.setText(decimalFormatter.format(info.h / info.games) + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av4))
					.setText(decimalFormatter.format(info.rbi / info.games) + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av5))
					.setText(decimalFormatter.format(info.hr / info.games) + "");
		}
		typefaceHelper.setTypefaceToGivenTexts(textsToSetTypeface, fontFactory.getCondensedFont());
	}

	/**
	 * Shows the bonus block only when bonustype differs from 1, which means the last info entry's
	 * mlbpa_multiplier, read as an int, is present and not 1. In that case the bonus and total
	 * rows appear, the average icon is hidden, and the label reads "x" followed by the multiplier.
	 */
	private void setPostSeasonBonus (View v, Constant.BaseballerFieldPos pos, PlayerInfo info)
	{
		if(info.bonustype != 1){
			LinkedList<TextView> textsToSetTypeface = new LinkedList<>();
			textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_bonus_tv));
			textsToSetTypeface.add((TextView) v.findViewById(R.id.update_bonus_tv_tipo));
			textsToSetTypeface.add((TextView) v.findViewById(R.id.item_update_bonus_tv_average_value));
			typefaceHelper.setTypefaceToGivenTexts(textsToSetTypeface, fontFactory.getCondensedFont());

			v.findViewById(R.id.item_update_ll_bonus).setVisibility(View.VISIBLE);
			v.findViewById(R.id.item_update_ll_total).setVisibility(View.VISIBLE);
			v.findViewById(R.id.item_update_value_iv_icono_total_media).setVisibility(View.GONE);

			((TextView)v.findViewById(R.id.update_bonus_tv_tipo)).setText(info.bonusName);
			((TextView)v.findViewById(R.id.item_update_bonus_tv_average_value)).setText("x" + info.bonusMultiplier);

			typefaceHelper.setTypefaceToGivenTexts(textsToSetTypeface, fontFactory.getCondensedFont());
		}
	}

	/**
	 * Chooses how one game line is drawn. A per-entry "tipo" of 1 wins first; otherwise the global
	 * config flag picks the PostSeason strategy; otherwise the regular one is used. The chosen
	 * strategy also adds this game's stats to info.
	 */
	private void setGameInfo(View line, JSONObject mlbpaActDataItem, Constant.BaseballerFieldPos pos, PlayerInfo info, JSONArray mlbpaInfoPartidos)
	{
		AbstractDisplayGameStrategy displayGameStrategy;
		if(isAnOffseasonResume(mlbpaActDataItem)){
			displayGameStrategy = new OffseasonDisplayGameStrategy();
		} else if (isAPostSeasonResume()) {
			displayGameStrategy = new PostSeasonDisplayGameStrategy();
		} else {
			displayGameStrategy = new RegularSeasonDisplayGameStrategy();
		}
		displayGameStrategy.executeDisplayGameStrategy(typefaceHelper, fontFactory, line, mlbpaActDataItem, pos, info);
	}

	/**
	 * A missing "tipo" reads as -1, so only an explicit 1 counts.
	 */
	private boolean isAnOffseasonResume (JSONObject mlbpaActDataItem) {
		return mlbpaActDataItem.optInt("tipo", -1) == 1;
	}

	/**
	 * Depends only on Config.config_offseason_activo being 1, not on the game entry.
	 */
	private boolean isAPostSeasonResume () {
		return Config.config_offseason_activo == 1;
	}

	/**
	 * Views and state for one player row. Each row has its own holder, captured by the arrow
	 * listener and the open and close runnables.
	 */
	private class ViewHolder
	{
		TextView item_update_value_tv_player_name,
				item_update_value_tv_prev_ptos,
				item_update_value_tv_current_ptos,
				item_update_value_tv_diff,
				item_update_value_tv_average_value,
				item_update_value_tv_total_value,
				item_update_value_tv_date;

		ImageView item_update_value_iv_shield,
				item_update_value_iv_arrow;

		RelativeLayout item_update_value_rl_player;
		LinearLayout item_update_value_ll_details;

		View item_line1,
				item_line2,
				item_line3,
				item_line4,
				item_line5,
				item_line6,
				item_line7,
				item_line8,
				item_line9,
				item_line10;

		/**
		 * expanded tracks whether the details panel is open. animating blocks arrow taps until the
		 * current height animation finishes.
		 */
		boolean expanded = false,
				animating = false;
	}

}
