/*
 * Builds the game's popup views in code: alerts, yes/no confirmations, a help page with an
 * embedded WebView, and a player sheet whose content depends on one of four FICHA_JUGADOR_* modes.
 * Most builders inflate a layout, give the root view that layout's resource id, fill its texts
 * from Lang, and wire buttons whose default action removes that layer through the static
 * miInterfaz by the same id. The player sheet is the largest path. createFichaJugador fills the
 * common data, then calls loadPlayerValue and loadPlayerStats. loadPlayerStats builds one bar per
 * entry of the player's Mlbpa_info and passes the selected entry to updatePlayerStats. miInterfaz
 * must be assigned before createFichaJugador runs or any default close handler fires, because
 * those paths call it without a null check.
 */
package com.fennenex.controllers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.core.Tienda;
import com.fennenex.core.improve.ImproveFragment;
import com.fennenex.core.improve.SlotManagerImprove;
import com.fennenex.core.training.SlotManager;
import com.fennenex.core.training.TrainingFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so the only state shared across calls is
 * miInterfaz and the FICHA_JUGADOR_* mode values.
 */
public class DialogController {

	/**
	 * Host interface used to push and remove layers and to switch fragments. It starts as null and
	 * is read by the click handlers at the moment they run, not when their view is built.
	 */
	public static MiInterfaz miInterfaz = null;
	/**
	 * Mode values compared against the tipo argument of createFichaJugador. Any other value skips
	 * all four mode branches and shows only the common sheet, with neither the value nor the stats
	 * sections wired up.
	 */
	public static int FICHA_JUGADOR_NORMAL = 1;
	public static int FICHA_JUGADOR_SUBASTA = 2;
	public static int FICHA_JUGADOR_PLANTILLA = 3;
	public static int FICHA_JUGADOR_LIMITED = 4;

	/**
	 * Convenience overload that shows the employee image for Empleados.TYPE_DIRECTIVO at
	 * Empleados.MAXLEVEL_DIRECTIVO.
	 */
	public static View createViewAlert(Context ctx, String title, String msg,
									   int msgSize, String txtBtn, View.OnClickListener onClickListener) {
		return createViewAlert(ctx, title, msg, msgSize, txtBtn, onClickListener,
				Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO);
	}

	/**
	 * Returns the inflated alert, or null when Layer.inflar yields null. Nothing is added to the
	 * screen here, so the caller must show the returned view.
	 */
	public static View createViewAlert(Context ctx, String title, String msg,
									   int msgSize, String txtBtn, View.OnClickListener onClickListener,
									   int type, int level) {
		View v = Layer.inflar(ctx, R.layout.inc_alerta, null, false);
		if (v != null) {
			// The root view takes the layout's resource id so that
			// removeLayerById(R.layout.inc_alerta) in the handlers below finds this same view.
			v.setId(R.layout.inc_alerta);

			// A null title is written as an empty string rather than leaving the title text
			// untouched.
			if (title != null) {
				((TextView) v.findViewById(R.id.inc_alerta_tv_title))
						.setText(title);
			} else {
				((TextView) v.findViewById(R.id.inc_alerta_tv_title))
						.setText("");
			}
			final View rlContent = v.findViewById(R.id.inc_alerta_rl_content);
			final TextView tvMsg = (TextView) v.findViewById(R.id.inc_alerta_tv_msg);
			tvMsg.setText(msg);
			// Only sizes above 10 are applied: 14 overrides the layout's size, while 10 or any
			// smaller value leaves the layout's size in place.
			if (msgSize > 10) {
				tvMsg.setTextSize(msgSize);
			}
			final TextView tvAceptar = (TextView) v
					.findViewById(R.id.inc_alerta_tv_aceptar);
			// A null button text falls back to the localized comun/btn_aceptar string.
			tvAceptar
					.setText(txtBtn == null ? Lang.get("comun", "btn_aceptar")
							: txtBtn);
			// With no listener supplied, the accept button just closes the alert by id. A supplied
			// listener replaces that behavior entirely, so it must close the alert itself if
			// needed.
			tvAceptar
					.setOnClickListener(onClickListener == null ? new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta);
						}
					}
							: onClickListener);

			((ImageView) v.findViewById(R.id.inc_alerta_iv_cerrar))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The close icon always removes the alert by id, whatever listener was
							// given for the accept button.
							miInterfaz.removeLayerById(R.layout.inc_alerta);
						}
					});
			final ImageView ivEmployed = (ImageView) v
					.findViewById(R.id.inc_alerta_iv_character);

			// The entry animation captures the content, image, message and button views as finals.
			// It is handed to setImageEmployed as a callback instead of being run here, so when it
			// plays depends on that call.
			final Runnable callback = new Runnable() {
				@Override
				public void run() {
					DialogsAnimations.showEnterAlert(rlContent, ivEmployed, tvMsg, tvAceptar);
				}
			};

			// The image is chosen from the employee type and level plus the current team color id.
			ImageDownloader.setImageEmployed(ivEmployed, type, level,
					Functions.getColorIdTeam(), callback);
		}

		return v;
	}

	/**
	 * Unlike createViewAlert, no defaults are filled in: the title and both listeners are used
	 * exactly as passed, and the buttons are labelled with comun/si and comun/no.
	 */
	public static View createViewConfirm(Context ctx, String title,
										 String msg, int msgSize, int typeEmployed, int levelEmployed,
										 View.OnClickListener onAcceptClickListener,
										 View.OnClickListener onCancelClickListener) {
		final View v = Layer.inflar(ctx, R.layout.inc_alerta_confirmacion_sino,
				null, false);
		if (v != null) {
			v.setId(R.layout.inc_alerta_confirmacion_sino);
			// One font factory supplies the condensed typeface applied to the title, the message
			// and both buttons.
			AbstractFontFactory fontFactory = new RobotoFontFactory(ctx);

			((TextView) v.findViewById(R.id.inc_alerta_confirmacion_sino_tv_title))
					.setText(title);
			((TextView) v.findViewById(R.id.inc_alerta_confirmacion_sino_tv_title))
					.setTypeface(fontFactory.getCondensedFont());

			final TextView tvMsg = (TextView) v
					.findViewById(R.id.inc_alerta_confirmacion_sino_tv_mensaje);
			tvMsg.setText(msg);
			// Same rule as createViewAlert: only sizes above 10 replace the layout's text size.
			if (msgSize > 10) {
				tvMsg.setTextSize(msgSize);
			}
			tvMsg.setTypeface(fontFactory.getCondensedFont());

			final TextView tvAccept = (TextView) v
					.findViewById(R.id.inc_alerta_confirmacion_sino_tv_si);
			tvAccept.setText(Lang.get("comun", "si"));
			tvAccept.setTypeface(fontFactory.getCondensedFont());
			tvAccept.setOnClickListener(onAcceptClickListener);

			final TextView tvCancel = (TextView) v
					.findViewById(R.id.inc_alerta_confirmacion_sino_tv_no);
			tvCancel.setText(Lang.get("comun", "no"));
			tvCancel.setTypeface(fontFactory.getCondensedFont());
			tvCancel.setOnClickListener(onCancelClickListener);

			final ImageView ivEmployed = (ImageView) v
					.findViewById(R.id.inc_alerta_confirmacion_sino_iv_character);

			// The entry animation looks up the content container from the final root view when it
			// runs. As in the alert, it is passed to setImageEmployed rather than started
			// directly.
			Runnable callback = new Runnable() {
				@Override
				public void run() {
					DialogsAnimations.showEnterConfirm(v.findViewById(R.id.inc_alerta_confirmacion_sino_rl_content),
							ivEmployed, tvMsg, tvAccept, tvCancel);
				}
			};
			ImageDownloader.setImageEmployed(ivEmployed, typeEmployed, levelEmployed,
					Functions.getColorIdTeam(), callback);
		}
		return v;
	}

	/**
	 * Shows a title, a description and the page at url in a WebView. runnable is handed to the
	 * exit animation when the close icon is tapped.
	 */
	public static View createViewAyuda(Context ctx, String title,
									   String titleDesc, String url, final Runnable runnable) {
		final View v = Layer.inflar(ctx, R.layout.ayuda, null, false);
		if (v != null) {
			v.setId(R.layout.ayuda);

			int c;
			// The accent color is the fixed blue resource when Config.id_franquicia is 0 and the
			// team's primary color otherwise. It tints both the title and the line strip further
			// down.
			if (Config.id_franquicia == 0) {
				c = ctx.getResources().getColor(R.color.blue);
			} else {
				c = Functions.getColorPrincipalTeam();
			}
			final ImageView ivEmployed = (ImageView) v
					.findViewById(R.id.ayuda_iv_employed);

			int level = Empleados.MAXLEVEL_DIRECTIVO;

			// This overload takes no callback, so unlike the alerts, the entry animation here does
			// not wait on the image.
			ImageDownloader.setImageEmployed(ivEmployed,
					Empleados.TYPE_DIRECTIVO, level,
					Functions.getColorIdTeam());

			TextView tv = (TextView) v.findViewById(R.id.ayuda_tv_titulo);
			tv.setTextColor(c);
			tv.setText(title);

			((TextView) v.findViewById(R.id.ayuda_tv_titulo_desc))
					.setText(titleDesc);
			v.findViewById(R.id.ayuda_iv_cerrar).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View vv) {
							// Closing runs the exit animation on the line strip, the title and the
							// WebView and passes runnable along to it. The view itself is not
							// removed in this method.
							DialogsAnimations.showExitHelpPopup(v.findViewById(R.id.ayuda_rl_lineas),
									v.findViewById(R.id.ayuda_rl_titulo),
									v.findViewById(R.id.ayuda_wv), runnable);
						}
					});

			WebView w = (WebView) v.findViewById(R.id.ayuda_wv);
			// The client only logs when a page finishes loading. Installing any WebViewClient also
			// makes link navigation load inside this WebView instead of going to another app.
			w.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					Functions.myLog("loadUrl", "Finish");
				}
			});
			// JavaScript is enabled before loadUrl, so the page's scripts can run from the first
			// load.
			w.getSettings().setJavaScriptEnabled(true);

			w.loadUrl(url);

			final View t = v.findViewById(R.id.ayuda_rl_lineas);
			t.setBackgroundColor(c);

			// Posting defers the entry animation until the view's message queue runs it, after
			// this builder and its caller have finished.
			v.post(new Runnable() {

				@Override
				public void run() {
					DialogsAnimations.showEnterHelpPopup(t, v.findViewById(R.id.ayuda_rl_titulo),
							(WebView) v.findViewById(R.id.ayuda_wv));
				}
			});

		}
		return v;
	}

	/**
	 * Builds the player sheet, registers it with miInterfaz.setLayer and also returns it. It
	 * returns null, without registering anything, when the layout cannot be inflated. parent must
	 * already have a view, because the context comes from parent.getView().
	 */
	public static View createFichaJugador(final int id_franquicia,int tipo, final Jugador j, final CommonFragment parent) {
		final Context ctx = parent.getView().getContext();
		final AbstractFontFactory fontFactory = new RobotoFontFactory(ctx);
		final TypefaceHelper typefaceHelper = TypefaceHelper.getInstance();
		// Collects every TextView that should get the condensed font. The mode branches below
		// append to it, so the font is applied once at the end, after all of them.
		final LinkedList<TextView> textViewListToRobotize = new LinkedList<>();
		// Two-element array read as feet then inches. For 6 and 2 the sheet shows 6' 2'', and the
		// metric field shows parseAltura(6, 2) followed by m.
		final int[] alturaPies = j.getAltura_pies();
		View vFichaJugador = Layer.inflar(ctx, R.layout.inc_ficha_jugador,
				null, false);
		if (vFichaJugador == null) {
			return null;
		}
		// Auction sheets hide the value circles from the start. loadPlayerValue is never called
		// for them, and the expand arrow that would toggle the circles is hidden further down.
		if(tipo == FICHA_JUGADOR_SUBASTA){
			((RelativeLayout) vFichaJugador
					.findViewById(R.id.inc_ficha_jugador_ll_circulos))
					.setVisibility(View.GONE);
		}

		vFichaJugador.setId(R.layout.inc_ficha_jugador);

		vFichaJugador
				.setAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_in_quick));

		// FILL THE DATA IN TEXTVIEWS
		vFichaJugador.findViewById(R.id.inc_ficha_jugador_top)
				.setBackgroundColor(Functions.getColorPrincipalTeam(id_franquicia));

		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_nombre))
				.setText(j.getNombre().toUpperCase() + " "
						+ j.getApellido().toUpperCase());
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_posicion))
				.setText(Functions.getPosString(j.getPosicion()));
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_date_born))
				.setText(j.getNacimientoString());
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_yearspro))
				.setText("" + j.getAnyos_pro());
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_height_pies))
				.setText(alturaPies[0] + "' " + alturaPies[1] + "''");
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_peso_lbs))
				.setText(j.getPeso_lbs() + " lbs.");
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_prior))
				.setText(j.getMLBPA_school());
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_height_metros))
				.setText(Functions.parseAltura(alturaPies[0], alturaPies[1])
						+ "m");
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_peso_kg))
				.setText(Functions.parsepeso(j.getPeso_lbs()) + " kg.");

		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_years))
				.setText(Lang
						.get("ficha_jugador", "anyos_edad")
						.replace("$$$",
								j.getNacimiento() == null ? "" : "" + Functions.calcularEdad(j.getNacimiento())));

		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_texto_born))
				.setText(Lang.get("ficha_jugador", "nacido"));
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_texto_height))
				.setText(Lang.get("ficha_jugador", "altura"));
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_texto_peso))
				.setText(Lang.get("ficha_jugador", "peso"));
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_texto_yearspro))
				.setText(Lang.get("ficha_jugador", "anyos_pro"));
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_texto_prior))
				.setText(Lang.get("ficha_jugador", "antes_nba_pais"));

		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_total_value))
				.setText(j.getPlayerValue() + "");
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_fp))
				.setText(j.getPtos_fantasy() + "");
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_level))
				.setText(j.getNivel_fantasy() + "");
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_training))
				.setText(j.getEf_fantasy() + "");
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_equipment))
				.setText(j.getVg_fantasy() + "");
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_value))
				.setText(Lang.get("ficha_jugador", "player_value"));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_fp))
				.setText(Lang.get("puntos", "ptos_fantasy"));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_level))
				.setText(Lang.get("ficha_jugador", "bonus_nivel").replace(
						"$$$", "" + j.getNivel()));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_training))
				.setText(Lang.get("ficha_jugador", "bonus_entrenamiento"));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_equipment))
				.setText(Lang.get("ficha_jugador", "bonus_equipamiento"));

		// Every label filled above is queued for the condensed font. A field left out of this list
		// keeps the layout's font.
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_nombre));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_posicion));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_date_born));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_yearspro));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_height_pies));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_peso_lbs));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_prior));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_height_metros));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_peso_kg));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_years));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_born));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_height));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_peso));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_yearspro));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_prior));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_total_value));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_fp));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_level));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_training));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_equipment));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_value));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_fp));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_level));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_training));
		textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_equipment));

		ImageView ivLvl = (ImageView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_iv_nivel);
		// The level icon URL joins the CDN base, the device type and the level; level 3, for
		// example, ends in .icon_level3.png.
		ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+".icon_level"
				+ j.getNivel() + ".png", ivLvl,
				AnimationUtils.loadAnimation(vFichaJugador.getContext(),
						R.anim.fade_in));

		View jugador = vFichaJugador.findViewById(R.id.inc_jugador);

		// Applies the skin for this player's id and franchise to the included player view.
		DownloadSkinPlayer.setSkinJugador(jugador, j.getIdJugador(),id_franquicia);

		ImageDownloader.setImagePlayerLevel(
				(ImageView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_iv_nivel),
				j.getNivel());

		Functions.setShieldTeam(
				id_franquicia,
				(ImageView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_iv_logo), ctx);

		// Final alias so the anonymous listeners and the posted runnable can reach the sheet.
		final View view1 = vFichaJugador;
		vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_cerrar)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<View> views = new ArrayList<>();
						views.add(view1.findViewById(R.id.inc_ficha_jugador_top));
						views.add(view1.findViewById(R.id.inc_ficha_jugador_ll_ficha));
						// Closing first animates the top bar and the sheet body out. The layer is
						// removed by id only in the completion runnable, so the exit animation can
						// finish before the view goes away.
						DialogsAnimations.showCloseStepsPopup(views, new Runnable() {

							@Override
							public void run() {
								miInterfaz
										.removeLayerById(R.layout.inc_ficha_jugador);

							}
						});
					}
				});

		// Normal sheets allow the Add shortcuts. Limited sheets show the same value and stats
		// sections with allowAdd false.
		if (tipo == FICHA_JUGADOR_NORMAL) {
			loadPlayerValue(ctx,vFichaJugador, j, id_franquicia, true);

			loadPlayerStats(ctx,vFichaJugador, j, id_franquicia);
		} else if (tipo == FICHA_JUGADOR_LIMITED) {
			loadPlayerValue(ctx, vFichaJugador, j, id_franquicia, false);

			loadPlayerStats(ctx, vFichaJugador, j, id_franquicia);
		} else if (tipo == FICHA_JUGADOR_SUBASTA) {
			// The auction branch fills the extra area with the bidding panel instead of the stats,
			// so the value expander is hidden.
			vFichaJugador.findViewById(
					R.id.inc_ficha_jugador_iv_expand_value).setVisibility(
					View.GONE);

			LayoutInflater inflate = LayoutInflater.from(ctx);
			// The two-argument inflate attaches the bidding layout to ll_more. That is why its
			// views can be found through vFichaJugador right after.
			inflate.inflate(
					R.layout.inc_ficha_jugador_fichajes,
					(LinearLayout) vFichaJugador
							.findViewById(R.id.inc_ficha_jugador_ll_more));

			// Limited players cannot be bid on, so the fichar section is hidden. The field shows
			// the remaining units when fecha_limited is 0; otherwise it shows fecha_limited passed
			// through getFormattedTextFromSecsChrono.
			if (j.isLimitado()) {
				vFichaJugador.findViewById(
						R.id.inc_ficha_jugador_fichajes_ll_fichar)
						.setVisibility(View.GONE);

				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades))
						.setText(j.getFecha_limited() == 0 ? j.getUnidades()
								+ " " + Lang.get("comun", "unidades")
								: Functions.getFormattedTextFromSecsChrono(j
								.getFecha_limited()));
				// With no time limit set, the termina_en label is cleared.
				if (j.getFecha_limited() == 0) {
					((TextView) vFichaJugador
							.findViewById(R.id.inc_ficha_jugador_fichajes_tv_termina_en))
							.setText("");
				}
			} else {

				((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_tu_oferta))
						.setText(Lang.get("subasta", "tu_oferta"));
				((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_elige_metodo))
						.setText(Lang.get("subasta", "elige_metodo"));
				((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_pujar))
						.setText(Lang.get("subasta", "pujar"));
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_banco))
						.setText(Lang.get("seccion", "banco"));
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_presupuesto))
						.setText(Lang.get("comun", "cash"));
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_banco_pujar))
						.setText(Lang.get("subasta", "pujar"));
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_presupuesto_pujar))
						.setText(Lang.get("subasta", "pujar"));
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_tienes_banco))
						.setText(Lang.get("comun", "tienes"));
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_tienes_presupuesto))
						.setText(Lang.get("comun", "tienes"));

				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades))
						.setText(Functions.getFormattedTextFromSecsChrono(j
								.getFecha_limited()));
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tienes_banco))
						.setText(Functions.formatearNumero(Usuario
								.getInstance().getBanco()));
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tienes_pres))
						.setText(Functions.formatearNumero(Usuario
								.getInstance().getPresupuesto()));
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_puja_banco))
						.setText(Config.config_coste_puja_subastas + "");
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_puja_pres))
						.setText(Config.config_coste_puja_subastas + "");

				((TextView) vFichaJugador
						.findViewById(R.id.item_ficha_jugador_fichajes_tv_coste))
						.setText(Functions.formatearNumero(j
								.getPrecio_siguiente()));

				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_fichajes_tv_termina_en))
						.setText(Lang.get("subasta", "subasta_termina_en"));

				// The method picker stays hidden until the pujar label is tapped; the click
				// handler below reveals it.
				vFichaJugador.findViewById(
						R.id.inc_ficha_jugador_subastas_ll_elige_metodo)
						.setVisibility(View.GONE);

				// These bidding labels exist only in this branch, so they are queued for the font
				// here rather than with the common fields.
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_tu_oferta));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_elige_metodo));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_pujar));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_banco));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_presupuesto));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_banco_pujar));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_presupuesto_pujar));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_tienes_banco));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_tienes_presupuesto));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tienes_banco));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tienes_pres));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_puja_banco));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_puja_pres));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.item_ficha_jugador_fichajes_tv_coste));
				textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_termina_en));
			}

			((TextView) vFichaJugador
					.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_compra_ya))
					.setText(Lang.get("subasta", "compra_ya_por"));
			((TextView) vFichaJugador
					.findViewById(R.id.inc_ficha_jugador_fichajes_tv_coste_compra_ya))
					.setText(j.getEscudos()
							+ " " + Lang.get("comun", "escudos"));

			// The buy-now labels are queued for both limited and non-limited auction sheets.
			textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_compra_ya));
			textViewListToRobotize.add((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_coste_compra_ya));

			// Tapping pujar hides that label, shows the payment method picker and plays an expand
			// animation on it. Nothing in this class hides the picker again afterwards.
			vFichaJugador.findViewById(
					R.id.inc_ficha_jugador_fichajes_tv_texto_pujar)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							view1
									.findViewById(
											R.id.inc_ficha_jugador_subastas_ll_elige_metodo)
									.setVisibility(View.VISIBLE);
							view1.findViewById(
									R.id.inc_ficha_jugador_fichajes_tv_texto_pujar)
									.setVisibility(View.GONE);

							final Animation anim = AnimationUtils
									.loadAnimation(ctx,
											R.anim.expand_from_top_alpha);

							view1
									.findViewById(
											R.id.inc_ficha_jugador_subastas_ll_elige_metodo)
									.setAnimation(anim);
						}
					});

		} else if (tipo == FICHA_JUGADOR_PLANTILLA) {
			// Squad sheets show the value section without Add shortcuts, then a sell section, then
			// the stats. The sell section is appended before loadPlayerStats, so it sits above the
			// recent games block in ll_more.
			loadPlayerValue(ctx, vFichaJugador, j, id_franquicia, false);

			// Inflated with ll_more as parent but not attached; the explicit addView below
			// attaches it. A null result simply skips the sell section.
			View vDespedir = Layer.inflar(ctx,
					R.layout.inc_ficha_jugador_despedir,
					(LinearLayout) vFichaJugador
							.findViewById(R.id.inc_ficha_jugador_ll_more),
					false);
			if (vDespedir != null) {
				((TextView) vDespedir
						.findViewById(R.id.inc_ficha_jugador_despedir_tv_despedir))
						.setText(Lang.get("ficha_equipo", "vender"));
				((TextView) vDespedir
						.findViewById(R.id.inc_ficha_jugador_despedir_tv_descripcion))
						.setText(Lang.get("ficha_equipo", "recupera_ficha")
								.replace("$$$",
										j.getNombre() + " " + j.getApellido()));
				vDespedir
						.findViewById(
								R.id.inc_ficha_jugador_despedir_tv_despedir)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Selling is delegated to the parent fragment, together with the
								// sheet's layout id, the same id used to remove this layer
								// elsewhere.
								parent.venderJugador(
										R.layout.inc_ficha_jugador, j);
							}
						});
				((LinearLayout) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_ll_more))
						.addView(vDespedir);
			}

			loadPlayerStats(ctx,vFichaJugador, j, id_franquicia);
		}

		// Applied only after every branch has added its labels. Moving this earlier would leave
		// the auction labels in the layout's font.
		typefaceHelper.setTypefaceToGivenTexts(textViewListToRobotize, fontFactory.getCondensedFont());

		// The open animation on the top bar and the sheet body is posted, so it runs after this
		// method has registered the sheet below.
		vFichaJugador.post(new Runnable() {

			@Override
			public void run() {

				ArrayList<View> views = new ArrayList<View>();

				views.add(view1.findViewById(R.id.inc_ficha_jugador_top));
				views.add(view1
						.findViewById(R.id.inc_ficha_jugador_ll_ficha));

				DialogsAnimations.showOpenStepsPopup(views);
			}
		});

		// The only builder in this class that shows its own view; the others leave that step to
		// the caller.
		miInterfaz.setLayer(vFichaJugador);

		return vFichaJugador;
	}

	/**
	 * Fills the value circles and the Add shortcuts and wires the expander. All three Add labels
	 * start hidden and appear only when allowAdd is true and their own condition holds. With
	 * allowAdd false, the circles are still colored.
	 */
	private static void loadPlayerValue(final Context ctx, final View vFichaJugador,
			final Jugador j, final int id_franquicia, boolean allowAdd) {

		TextView tvAddLevel = (TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_add_level);

		TextView tvAddTrain = (TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_add_train);

		TextView tvAddEquip = (TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_add_equip);

		tvAddTrain.setVisibility(View.GONE);
		tvAddLevel.setVisibility(View.GONE);
		tvAddEquip.setVisibility(View.GONE);

		if (allowAdd) {
			tvAddLevel.setText(Lang.get("ficha_jugador", "anyadir"));
			tvAddEquip.setText(Lang.get("ficha_jugador", "anyadir"));
			tvAddTrain.setText(Lang.get("ficha_jugador", "anyadir"));

			// The improve shortcut needs an equipo object in the user's active buttons with a
			// non-null mejorar_jugador, the player on the BENCH field position, and the player not
			// training. A missing equipo object makes the whole check false.
			if (Usuario.getInstance().getBotonesActivos()
					.optJSONObject("equipo") != null
					&& !Usuario.getInstance().getBotonesActivos()
							.optJSONObject("equipo").isNull("mejorar_jugador")
					&& j.getId_pos_campo() == Constant.BaseballerFieldPos.BENCH.ordinal()
					&& !j.isEntrenando()) {
				tvAddLevel.setVisibility(View.VISIBLE);
				tvAddLevel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The player is stored in SlotManagerImprove before the sheet is removed
						// and ImproveFragment is shown. The training shortcut below follows the
						// same order, using SlotManager.
						SlotManagerImprove.setPlayerFromFichaJugador(j);
						miInterfaz
								.removeLayerById(R.layout.inc_ficha_jugador);
						miInterfaz.cambiarDeFragment(new ImproveFragment());

					}
				});
			}
			// The training shortcut is offered unless the player's state is MEJORANDO or
			// TRABAJANDO, or the player is already training.
			if (j.getEstado_jugador() != Jugador.MEJORANDO && !j.isEntrenando()
					&& j.getEstado_jugador() != Jugador.TRABAJANDO) {
				tvAddTrain.setVisibility(View.VISIBLE);
				tvAddTrain.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SlotManager.setPlayerFromFichaJugador(j);
						miInterfaz
								.removeLayerById(R.layout.inc_ficha_jugador);
						miInterfaz.cambiarDeFragment(new TrainingFragment());

					}
				});
			}
		}
		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_total_value))
				.setTextColor(Functions.getColorPrincipalTeam(id_franquicia));

		((ImageView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_iv_circulo_fp))
				.setColorFilter(Functions.getColorPrincipalTeam(id_franquicia));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_fp))
				.setTextColor(Functions.getColorPrincipalTeam(id_franquicia));

		// The level, training and equipment circles take the team color only when their bonus is
		// above 0. At 0 they keep the layout's colors.
		if (j.getNivel_fantasy() > 0) {
			((ImageView) vFichaJugador
					.findViewById(R.id.inc_ficha_jugador_iv_circulo_level))
					.setColorFilter(Functions.getColorPrincipalTeam(id_franquicia));
			((TextView) vFichaJugador
					.findViewById(R.id.inc_ficha_jugador_tv_level))
					.setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		}

		if (j.getEf_fantasy() > 0) {
			((ImageView) vFichaJugador
					.findViewById(R.id.inc_ficha_jugador_iv_circulo_training))
					.setColorFilter(Functions.getColorPrincipalTeam(id_franquicia));
			((TextView) vFichaJugador
					.findViewById(R.id.inc_ficha_jugador_tv_training))
					.setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		}
		// With an equipment bonus of 0 or less and allowAdd true, the equipment Add label instead
		// closes the sheet and opens the Tienda fragment.
		if (j.getVg_fantasy() > 0) {
			((ImageView) vFichaJugador
					.findViewById(R.id.inc_ficha_jugador_iv_circulo_equipment))
					.setColorFilter(Functions.getColorPrincipalTeam(id_franquicia));
			((TextView) vFichaJugador
					.findViewById(R.id.inc_ficha_jugador_tv_equipment))
					.setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		} else if (allowAdd) {
			tvAddEquip.setVisibility(View.VISIBLE);
			tvAddEquip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					miInterfaz
							.removeLayerById(R.layout.inc_ficha_jugador);

					miInterfaz.cambiarDeFragment(new Tienda());
				}
			});
		}

		// One listener toggles the circles from both the row and the arrow. Opening sets VISIBLE
		// at once with an expand animation and rotates the arrow to -180. Closing rotates the
		// arrow back to 0 and sets GONE only in onAnimationEnd, so the contract animation plays on
		// a view that is still visible.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (vFichaJugador.findViewById(
						R.id.inc_ficha_jugador_ll_circulos).getVisibility() != View.VISIBLE) {
					vFichaJugador.findViewById(
							R.id.inc_ficha_jugador_ll_circulos).setAnimation(
							AnimationUtils.loadAnimation(ctx,
									R.anim.expand_from_top_alpha));
					vFichaJugador.findViewById(
							R.id.inc_ficha_jugador_ll_circulos).setVisibility(
							View.VISIBLE);

					ObjectAnimator
							.ofFloat(
									vFichaJugador
											.findViewById(R.id.inc_ficha_jugador_iv_expand_value),
									"rotation", 0f, -180f).start();
				} else {

					final Animation anim = AnimationUtils.loadAnimation(ctx,
							R.anim.contra_from_top_alpha);

					ObjectAnimator
							.ofFloat(
									vFichaJugador
											.findViewById(R.id.inc_ficha_jugador_iv_expand_value),
									"rotation", -180f, 0f).start();

					vFichaJugador.findViewById(
							R.id.inc_ficha_jugador_ll_circulos)
							.startAnimation(anim);

					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							vFichaJugador.findViewById(
									R.id.inc_ficha_jugador_ll_circulos)
									.setVisibility(View.GONE);
						}
					});
				}
			}
		};

		vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_expand_value)
				.setOnClickListener(onClickListener);
		vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_expand_value)
				.setOnClickListener(onClickListener);
	}


	/**
	 * Builds the recent games chart: one bar per Mlbpa_info entry, an average marker, and a stats
	 * panel that starts hidden. When Mlbpa_info is null, only the static labels and the toggle are
	 * set up.
	 */
	private static void loadPlayerStats(final Context ctx,final View vFichaJugador, final Jugador j,
										final int id_franquicia) {
		// Both start at 0. max_value tracks the largest total, and media_value first sums the
		// totals and then becomes their average.
		int media_value = 0;
		int max_value = media_value;

		LayoutInflater inflate = LayoutInflater.from(ctx);
		// Attaches the recent games layout to ll_more. ll_barras and the stats views are looked up
		// only after this call.
		inflate.inflate(R.layout.inc_recent_games,
				(LinearLayout) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_ll_more));

		final LinearLayout ll_barras = (LinearLayout) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_ll_barras);

		vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_stats)
				.setVisibility(View.GONE);

		// Toggle for the stats panel, built like the circles toggle in loadPlayerValue: GONE is
		// set only after the contract animation ends. A bar click can also trigger it, through
		// performClick on the arrow.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vFichaJugador.findViewById(
						R.id.inc_ficha_jugador_ll_stats).getVisibility() == View.VISIBLE) {

					ObjectAnimator
							.ofFloat(
									vFichaJugador
											.findViewById(R.id.inc_ficha_jugador_iv_expand_stats),
									"rotation", -180f, 0f).start();
					final Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.contra_from_top_alpha);

					vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_stats)
							.startAnimation(anim);

					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							vFichaJugador.findViewById(
									R.id.inc_ficha_jugador_ll_stats)
									.setVisibility(View.GONE);
						}
					});
				} else {
					ObjectAnimator
							.ofFloat(
									vFichaJugador
											.findViewById(R.id.inc_ficha_jugador_iv_expand_stats),
									"rotation", 0f, -180f).start();

					vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_stats).setAnimation(
							AnimationUtils.loadAnimation(ctx,
									R.anim.expand_from_top_alpha));
					vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_stats).setVisibility(
							View.VISIBLE);
				}
			}
		};

		vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_expand_stats)
				.setOnClickListener(onClickListener);
		vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_expand_stats)
				.setOnClickListener(onClickListener);

		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_last5))
				.setText(Lang.get("ficha_jugador", "ultimo_partido"));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_last5))
				.setTextColor(Functions.getColorPrincipalTeam(id_franquicia));

		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_recent_titulo))
				.setText(Lang.get("ficha_jugador", "redimiento_vida_real"));

		((TextView) vFichaJugador
				.findViewById(R.id.inc_ficha_jugador_tv_games))
				.setText(Lang.get("ficha_jugador", "partidos"));

		if (j.getMlbpa_info() != null) {
			try {
				// First pass: inflate a bar for each entry, track the maximum and the running sum
				// of total, and set the bar's labels. A tipo of 1 labels the bar temporada; any
				// other value labels it partidos.
				for (int i = 0; i < j.getMlbpa_info().length(); i++) {
					final View vMLBPA_info = Layer.inflar(ctx,
							R.layout.inc_barra_rendimiento,
							(LinearLayout) vFichaJugador
									.findViewById(R.id.inc_ficha_jugador_ll_barras),
							false);

					// The cast expects every entry to be a JSONObject. A JSONException from get(i)
					// jumps to the catch below and skips the rest of the chart.
					final JSONObject partido = (JSONObject) j.getMlbpa_info()
							.get(i);

					// optInt yields 0 for a missing or non-numeric total, so such an entry counts
					// as 0 for the max, the sum and the label.
					if (partido.optInt("total") > max_value) {
						max_value = partido.optInt("total");
					}
					media_value += partido.optInt("total");

					if (partido.optInt("tipo") == 1) {
						((TextView) vMLBPA_info
								.findViewById(R.id.inc_barra_rendimiento_tv_partidos))
								.setText(Lang.get("ficha_jugador", "temporada"));
					} else {
						((TextView) vMLBPA_info
								.findViewById(R.id.inc_barra_rendimiento_tv_partidos))
								.setText(Lang.get("ficha_jugador", "partidos"));
					}
					((TextView) vMLBPA_info
							.findViewById(R.id.inc_barra_rendimiento_tv_num_partidos))
							.setText(partido.optString("titulo"));
					((TextView) vMLBPA_info
							.findViewById(R.id.inc_barra_rendimiento_tv_value))
							.setText(Functions.formatearNumero(partido
									.optInt("total")));

					// The last entry starts selected: its bar takes the team color and its data
					// fills the stats panel.
					if (i == j.getMlbpa_info().length() - 1) {
						vMLBPA_info
								.findViewById(R.id.inc_barra_rendimiento_ll_barra)
								.setBackgroundColor(Functions
										.getColorPrincipalTeam(id_franquicia));
						updatePlayerStats(vFichaJugador, partido, id_franquicia,j.getPosicion());
					}

					// Selecting a bar repaints every child of ll_barras brown1, highlights this
					// one and reloads the panel with this entry. If the panel is hidden, it is
					// opened through the arrow's click handler.
					vMLBPA_info.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int i = 0; i < ll_barras.getChildCount(); i++) {
								ll_barras
										.getChildAt(i)
										.findViewById(R.id.inc_barra_rendimiento_ll_barra)
										.setBackgroundColor(
												ctx.getResources()
														.getColor(R.color.brown1));
							}
							vMLBPA_info
									.findViewById(R.id.inc_barra_rendimiento_ll_barra)
									.setBackgroundColor(
											Functions
													.getColorPrincipalTeam(id_franquicia));

							updatePlayerStats(vFichaJugador, partido, id_franquicia,j.getPosicion());

							if (vFichaJugador.findViewById(
									R.id.inc_ficha_jugador_ll_stats)
									.getVisibility() == View.GONE) {
								vFichaJugador.findViewById(
										R.id.inc_ficha_jugador_iv_expand_stats)
										.performClick();
							}
						}
					});

					ll_barras.addView(vMLBPA_info);
				}

				// Usable bar height in dp: the graph height minus the bar label height, the label
				// margin and the average marker height, all read in pixels and converted once.
				int alturaBarra = (int) Functions
						.convertPixelsToDp(vFichaJugador
								.getResources().getDimension(
										R.dimen.inc_ficha_jugador_rl_graficos_height)
								- vFichaJugador
										.getResources()
										.getDimension(
												R.dimen.inc_barra_rendimiento_ll_texto_height)
								- vFichaJugador
										.getResources()
										.getDimension(
												R.dimen.inc_barra_rendimiento_ll_texto_margin)
								- vFichaJugador
										.getResources()
										.getDimension(
												R.dimen.inc_ficha_jugador_ll_media_height));

				// Integer average, guarded against an empty array. Totals 10, 20 and 30 give 60 /
				// 3 = 20, with max_value 30.
				if (j.getMlbpa_info().length() > 0) {
					media_value = media_value / j.getMlbpa_info().length();
				}
				((TextView) vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_tv_media))
						.setText(Functions.formatearNumero(media_value));

				View ll_media = vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_ll_media);

				RelativeLayout.LayoutParams lp_media = (RelativeLayout.LayoutParams) ll_media
						.getLayoutParams();

				float altura_media = 0;

				if (max_value > 0) {
					// The product is divided in integer math before the float is stored. With
					// alturaBarra 90, average 20 and max 30, the marker sits 60 dp up; with
					// max_value 0 it stays at 0.
					altura_media = (alturaBarra * media_value) / max_value;
				}
				// The bottom margin in pixels is the marker height plus the label height minus the
				// label margin.
				lp_media.bottomMargin = (int) (Functions
						.convertDpToPixel(altura_media)
						+ vFichaJugador
								.getResources()
								.getDimension(
										R.dimen.inc_barra_rendimiento_ll_texto_height) - vFichaJugador
						.getResources().getDimension(
								R.dimen.inc_barra_rendimiento_ll_texto_margin));



				ll_media.setLayoutParams(lp_media);

				LinearLayout.LayoutParams lpBarras = (LinearLayout.LayoutParams) ll_barras
						.getLayoutParams();

				// The content width starts at _65dp, and the loop below adds each bar's width to
				// it.
				int currentWidthScroll = (int) vFichaJugador.getResources()
						.getDimension(R.dimen._65dp);

				// Second pass sizes each bar. It relies on child i of ll_barras being the bar
				// inflated for entry i in the first pass.
				for (int i = 0; i < j.getMlbpa_info().length(); i++) {

					JSONObject partido = (JSONObject) j.getMlbpa_info().get(i);

					final View barra = ll_barras.getChildAt(i).findViewById(
							R.id.inc_barra_rendimiento_ll_barra);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) barra
							.getLayoutParams();

					final View barraBack = ll_barras.getChildAt(i).findViewById(
							R.id.inc_barra_rendimiento_ll_barra_back);

					RelativeLayout.LayoutParams lpBack = (RelativeLayout.LayoutParams) barraBack
							.getLayoutParams();

					float alto = 0;
					if (max_value > 0) {
						// Bar height scales total against the largest total with integer division:
						// total 20, alturaBarra 90 and max 30 give 60 dp. A max_value of 0 leaves
						// every bar at 0.
						alto = (partido.optInt("total") * alturaBarra)
								/ max_value;
					}

					lp.height = (int) Functions.convertDpToPixel(alto);

					// The width is added before the 80% shrink below, so the sum uses each bar's
					// full layout width.
					currentWidthScroll += lp.width;

					// Every bar except the last is narrowed to 80%, loses its icon and is painted
					// brown1. The last keeps its width and the team color.
					if (i < j.getMlbpa_info().length() - 1) {
						lp.width = (int) (lp.width * 0.8f);
						ll_barras.getChildAt(i)
								.findViewById(
										R.id.inc_barra_rendimiento_iv_icon)
								.setVisibility(View.GONE);
						barra.setBackgroundColor(ctx.getResources().getColor(
								R.color.brown1));
					} else {
						barra.setBackgroundColor(Functions
								.getColorPrincipalTeam(id_franquicia));
					}

					barra.setLayoutParams(lp);

					// The background bar spans the full usable height, matches the final bar width
					// and sits above the label row.
					lpBack.height = (int) Functions.convertDpToPixel(alturaBarra);
					lpBack.width  = lp.width;
					lpBack.bottomMargin = (int) vFichaJugador.getResources().getDimension(R.dimen.inc_barra_rendimiento_ll_texto_height);

					barraBack.setLayoutParams(lpBack);

				}

				// The available width is the media width minus two _30dp margins. When the bars
				// need less than that, ll_barras is set to that width minus _70dp.
				int scrollWidth = (int) vFichaJugador.getResources()
						.getDimension(R.dimen.inc_ficha_jugador_ll_media_width)
						- (int) (vFichaJugador.getResources().getDimension(
						R.dimen._30dp) * 2);

				Functions.myLog("widthScroll=" + currentWidthScroll
						+ " screenWidth=" + scrollWidth);

				if (currentWidthScroll < scrollWidth) {
					lpBarras.width = scrollWidth
							- (int) vFichaJugador.getResources().getDimension(R.dimen._70dp);
					ll_barras.setLayoutParams(lpBarras);
				}

				// After 100 ms the scroll view jumps to its right end, showing the last, selected
				// entry. The no-argument Handler binds to the calling thread's Looper, so this
				// code must run on the UI thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						((HorizontalScrollView) vFichaJugador
								.findViewById(R.id.inc_ficha_jugador_hsv_barras))
								.fullScroll(View.FOCUS_RIGHT);
					}
				}, 100);

			} catch (JSONException e) {
				// A JSON error is only logged; every step after the failing line, such as sizing
				// and scrolling, is skipped.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the stats panel from one entry. kMaxWidth is the bar track width in dp, and each bar
	 * is scaled against it with its own divisor.
	 */
	private static void updatePlayerStats(final View v,
										  final JSONObject est,
										  final int id_franquicia,
										  final int posicionJugador) {
		final int kMaxWidth = (int) Functions.convertPixelsToDp(v.getContext().getResources().getDimension(R.dimen.inc_ficha_jugador_est_rl_barrita));
		final int color = Functions.getColorPrincipalTeam(id_franquicia);


		((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_titulo))
				.setTextColor(color);

		// tipo 0, 1 and 2 choose the matches, season or career heading. Any other tipo leaves the
		// heading text unchanged.
		if (est.optInt("tipo") == 0) {
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_titulo))
					.setText(Lang.get("ficha_jugador", "media_puntos_partidos")
							+ " " + est.optString("titulo"));
		} else if (est.optInt("tipo") == 1) {
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_titulo))
					.setText(Lang.get("ficha_jugador", "media_puntos_temporada")
							+ " " + est.optString("titulo"));
		} else if (est.optInt("tipo") == 2) {
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_titulo))
					.setText(Lang.get("ficha_jugador", "media_puntos_carrera")
							+ " " + est.optString("titulo"));
		}

		// Position 2 shows strikeouts and ERA instead of the batting stats
		if(posicionJugador == Jugador.PITCHER) {

			((View) v.findViewById(R.id.inc_ficha_jugador_tv_pa).getParent()).setVisibility(View.GONE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_r).getParent()).setVisibility(View.GONE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_h).getParent()).setVisibility(View.GONE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_rbi).getParent()).setVisibility(View.GONE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_hr).getParent()).setVisibility(View.GONE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_so).getParent()).setVisibility(View.VISIBLE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_era).getParent()).setVisibility(View.VISIBLE);

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_so_antes))
					.setText(Functions.formatearNumero(est.optDouble("so"), 1, true));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_so_despues))
					.setText(Functions.formatearNumero(est.optDouble("mlbpa_so"), 0, false));

			// optDouble yields NaN for a missing era, which is replaced by 0.0 before formatting.
			Double era = Double.isNaN(est.optDouble("era")) ? 0.0 : est.optDouble("era");
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_era_antes))
					.setText(Functions.formatearNumero(era,2,true));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_era_despues))
					.setText(Functions.formatearNumero(est.optDouble("mlbpa_era"), 0, false));

			TextView tvTotalPerformance = (TextView) v.findViewById(R.id.inc_ficha_jugador_tv_est_total_texto);
			tvTotalPerformance.setText(Lang.get("ficha_jugador", "rendimiento_total"));

			// The multiplier defaults to 1; any other value is appended to the label and scales
			// the total. For example, total 12.4 with x1.5 shows 19. A missing total gives NaN,
			// which Math.round turns into 0.
			double multiplier = est.optDouble("mlbpa_multiplier", 1);
			if (multiplier != 1) {
				tvTotalPerformance.setText(tvTotalPerformance.getText().toString() + " (x" + multiplier + ")");
			}

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_est_total_num))
					.setText(Math.round(est.optDouble("total") * multiplier) + "");

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_so)).setText(Lang.get("ficha_jugador", "strikeouts"));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_era)).setText(Lang.get("ficha_jugador", "earned_runs_average"));


			final ImageView iv_so = (ImageView) v.findViewById(R.id.inc_ficha_jugador_iv_barrita_so);
			// Posted to run later on the UI thread. This bar starts from its current measured
			// width; the other bars start from their layout params width. Strikeouts scale over
			// 10, so 5 fills half of kMaxWidth.
			iv_so.post(new Runnable() {
				@Override
				public void run() {

					final float ancho = (float) (est.optDouble("so") * kMaxWidth) / 10.0f;
					new SimpleAnimation()
							.newAnimation(iv_so, "width", iv_so.getWidth(),
									Functions.convertDpToPixel(ancho))
							.start();
				}
			});

			final ImageView iv_era = (ImageView) v.findViewById(R.id.inc_ficha_jugador_iv_barrita_era);
			final RelativeLayout.LayoutParams lp_era = (RelativeLayout.LayoutParams) iv_era.getLayoutParams();
			iv_era.post(new Runnable() {
				@Override
				public void run() {
					float ancho;
					// The ERA bar animates to kMaxWidth minus the scaled value, so a lower era
					// gives a longer bar. An era of 3 over 6 fills half the track, and an era of 6
					// or more empties it. An mlbpa_era of 0 or below sets the target width to 0.
					if(est.optDouble("mlbpa_era") <= 0) {
						ancho = kMaxWidth;
					} else {
						ancho = (float) (est.optDouble("era") * kMaxWidth) / 6.0f;
					}
					new SimpleAnimation()
							.newAnimation(iv_era, "width", lp_era.width, Functions.convertDpToPixel(kMaxWidth - ancho))
							.start();
				}
			});

			iv_so.setColorFilter(color);
			iv_era.setColorFilter(color);

		} else {
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_so).getParent()).setVisibility(View.GONE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_era).getParent()).setVisibility(View.GONE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_pa).getParent()).setVisibility(View.VISIBLE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_r).getParent()).setVisibility(View.VISIBLE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_h).getParent()).setVisibility(View.VISIBLE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_rbi).getParent()).setVisibility(View.VISIBLE);
			((View) v.findViewById(R.id.inc_ficha_jugador_tv_hr).getParent()).setVisibility(View.VISIBLE);

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_pa_antes))
					.setText(Functions.formatearNumero(est.optDouble("pa"), 1, true));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_pa_despues))
					.setText(Functions.formatearNumero(est.optDouble("mlbpa_pa"), 0, false));

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_r_antes))
					.setText(Functions.formatearNumero(est.optDouble("runs"), 1, true));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_r_despues))
					.setText(Functions.formatearNumero(est.optDouble("mlbpa_runs"), 0, false));

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_h_antes))
					.setText(Functions.formatearNumero(est.optDouble("hits"), 1, true));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_h_despues))
					.setText(Functions.formatearNumero(est.optDouble("mlbpa_hits"), 0, false));

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_rbi_antes))
					.setText(Functions.formatearNumero(est.optDouble("rbi"), 1, true));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_rbi_despues))
					.setText(Functions.formatearNumero(est.optDouble("mlbpa_rbi"), 0, false));

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_hr_antes))
					.setText(Functions.formatearNumero(est.optDouble("hr"), 1, true));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_hr_despues))
					.setText(Functions.formatearNumero(est.optDouble("mlbpa_hr"), 0, false));

			// Same label and multiplier handling as the pitcher branch.
			TextView tvTotalPerformance = (TextView) v.findViewById(R.id.inc_ficha_jugador_tv_est_total_texto);
			tvTotalPerformance.setText(Lang.get("ficha_jugador", "rendimiento_total"));

			double multiplier = est.optDouble("mlbpa_multiplier", 1);
			if (multiplier != 1) {
				tvTotalPerformance.setText(tvTotalPerformance.getText().toString() + " (x" + multiplier + ")");
			}

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_est_total_num))
					.setText(Math.round(est.optDouble("total") * multiplier) + "");

			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_pa)).setText(Lang.get("ficha_jugador", "plate_appearence"));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_r)).setText(Lang.get("ficha_jugador", "runs"));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_h)).setText(Lang.get("ficha_jugador", "hits"));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_rbi)).setText(Lang.get("ficha_jugador", "reached_base_impulsed"));
			((TextView) v.findViewById(R.id.inc_ficha_jugador_tv_hr)).setText(Lang.get("ficha_jugador", "homeruns"));

			final ImageView iv_pa = (ImageView) v.findViewById(R.id.inc_ficha_jugador_iv_barrita_pa);
			final RelativeLayout.LayoutParams lp_pa = (RelativeLayout.LayoutParams) iv_pa.getLayoutParams();
			// Batting bars scale over 25 for plate appearances, 10 for runs and hits, 6 for RBI
			// and 4 for home runs. For example, 2 home runs fill half the track, and values past
			// the divisor give a bar wider than kMaxWidth.
			iv_pa.post(new Runnable() {
				@Override
				public void run() {
					final float ancho = (float) (est.optDouble("pa") * kMaxWidth) / 25.0f;
					new SimpleAnimation()
							.newAnimation(iv_pa, "width", lp_pa.width,
									Functions.convertDpToPixel(ancho))
							.start();
				}
			});

			final ImageView iv_r = (ImageView) v.findViewById(R.id.inc_ficha_jugador_iv_barrita_r);
			final RelativeLayout.LayoutParams lp_r = (RelativeLayout.LayoutParams) iv_r.getLayoutParams();
			iv_r.post(new Runnable() {
				@Override
				public void run() {
					float ancho = (float) (est.optDouble("runs") * kMaxWidth) / 10.0f;
					new SimpleAnimation()
							.newAnimation(iv_r, "width", lp_r.width, Functions.convertDpToPixel(ancho))
							.start();
				}
			});

			final ImageView iv_h = (ImageView) v.findViewById(R.id.inc_ficha_jugador_iv_barrita_h);
			final RelativeLayout.LayoutParams lp_h = (RelativeLayout.LayoutParams) iv_h.getLayoutParams();
			iv_h.post(new Runnable() {
				@Override
				public void run() {
					final float ancho = (float) (est.optDouble("hits") * kMaxWidth) / 10.0f;
					new SimpleAnimation()
							.newAnimation(iv_h, "width", lp_h.width, Functions.convertDpToPixel(ancho))
							.start();
				}
			});

			final ImageView iv_rbi = (ImageView) v.findViewById(R.id.inc_ficha_jugador_iv_barrita_rbi);
			final RelativeLayout.LayoutParams lp_rbi = (RelativeLayout.LayoutParams) iv_rbi.getLayoutParams();
			iv_rbi.post(new Runnable() {
				@Override
				public void run() {
					final float ancho = (float) (est.optDouble("rbi") * kMaxWidth) / 6.0f;
					new SimpleAnimation()
							.newAnimation(iv_rbi, "width", lp_rbi.width, Functions.convertDpToPixel(ancho))
							.start();
				}
			});

			final ImageView iv_hr = (ImageView) v.findViewById(R.id.inc_ficha_jugador_iv_barrita_hr);
			final RelativeLayout.LayoutParams lp_hr = (RelativeLayout.LayoutParams) iv_hr.getLayoutParams();
			iv_hr.post(new Runnable() {
				@Override
				public void run() {
					final float ancho = (float) (est.optDouble("hr") * kMaxWidth) / 4.0f;
					new SimpleAnimation()
							.newAnimation(iv_hr, "width", lp_hr.width, Functions.convertDpToPixel(ancho))
							.start();
				}
			});

			// The tint is applied right away; the widths change later, when the posted runnables
			// run.
			iv_pa.setColorFilter(color);
			iv_r.setColorFilter(color);
			iv_h.setColorFilter(color);
			iv_rbi.setColorFilter(color);
			iv_hr.setColorFilter(color);
		}

	}

	/**
	 * A msgSize of 0 is passed, so the message keeps the layout's default text size.
	 */
	public static View loadPaymentCompleteDialog(final Context mContext){
		// Uses an empty title, the payment complete text and the comun/btn_aceptar label. The
		// button removes whatever layer is on top when tapped, not the alert by id. The view is
		// returned without being shown.
		final String consumeOkMessage = Lang.get("shieldcash", "wac_pago_completado");
		View dialog = DialogController.createViewAlert(mContext, "", consumeOkMessage, 0, Lang.get("comun", "btn_aceptar"),
				new View.OnClickListener() {

					@Override
					public void onClick(View vv) {
						miInterfaz.removeLastLayer();
					}
				});

		return dialog;
	}

	/**
	 * Only inflates the gray popup layout; no id, text or listener is set, and the result can be
	 * null, as with the other Layer.inflar calls in this class.
	 */
	public static View buildGrayPopup(Context context) {
		return Layer.inflar(context, R.layout.gray_popup_dialog, null, false);
	}
}
