/*
 * Runs the main menu screen and, for a new account, the three-step welcome that comes before it.
 * onActivityCreated takes the host's first payload into receivedData and either starts the welcome
 * (loadBienvenida, then loadBienvenida02 and loadBienvenida03, which ends in loadHome) or calls
 * loadHome at once. loadHome sets texts, listeners and images, then loadData chains the
 * update-value, referral and daily-bonus popups before it fills the promotion, message, mission,
 * sprint, support, Play Games and improving-player widgets from receivedData and the Usuario
 * singleton. Overlays go through miInterfaz.setLayer, and each one's view id is its layout id so
 * that removeLayerById can find it later. loadDelayedData asks the server for fresh data and runs
 * loadData again on the reply, while the timers tRoad and tMejora and the contadorPromos countdown
 * update the widgets every second until they are cancelled.
 */
package com.fennenex.core;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.animations.HomeAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.connect.Response_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.controllers.MissionController;
import com.fennenex.controllers.TypefaceHelper;
import com.fennenex.core.challenges.Retos;
import com.fennenex.core.improve.ImproveFragment;
import com.fennenex.core.roadtoring.RoadToRingFragment;
import com.fennenex.core.updatevalue.UpdateValue;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Contador;
import com.fennenex.data.Empleados;
import com.fennenex.data.Equipamiento;
import com.fennenex.data.GestorAlarmas;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.iab.IabManager;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.lib.views.AutoScaleTextView;
import com.fennenex.lib.views.SolidColorImageViewPulsado;
import com.fennenex.lib.views.TextViewPulsado;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.AlineacionInicialView;
import com.fennenex.view.HorizontalPager;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends CommonFragment {

    /**
     * Counts how often updateProgreso has run during the welcome image download; it is only
     * written to the debug log.
     */
    int totalVeces = 0;
    // contadores globales
    private Timer tRoad;
    private Timer tProteccion;

    /**
     * One-second timer that refreshes the improving-player banner countdown; it is cancelled and
     * set to null when no player is improving and in onDestroyView.
     */
    private Timer tMejora;

    // Time donde viene si esta mejorando el jugador y las instalaciones
    private int remain_time_mejora = -1;
    /**
     * Both counters are in milliseconds (updateMejora and updateInstalacion divide them by 1000
     * before formatting seconds) and lose PORTION_TIME per step; a negative value means nothing is
     * running, and once both are negative the next step cancels tMejora.
     */
    private int remain_time_instalacion = -1;

    // Porcentaje en el que se encuentra la instalación
    private float progress_instalacion = 0.0f;

    // vista para el megapremio --PROMOCIONES--
    private View vIncMegaPremio = null;
    // solo tiempo para las promociones --PROMOCIONES--
    Contador contadorPromos;
    // JSON con los datos de una promocion --PROMOCIONES--
    private JSONObject promocionJSON = new JSONObject();
    /**
     * Reward promotion read from datos.promociones by loadPromocion; oclLoadPromocion reads its
     * images, texts and prize from it, and it becomes null when the user closes the overlay after
     * collecting.
     */
    private JSONObject promocion;
    /**
     * Milliseconds taken off remain_time_mejora and remain_time_instalacion per update step: 1500
     * becomes 1400 after one step and falls below zero after fifteen.
     */
    private static final int PORTION_TIME = 100;
    /**
     * Set in onActivityCreated before any overlay can open; the promotion overlay listeners read
     * it, so they rely on that order.
     */
    private AbstractFontFactory fontFactory;

    /**
     * Opens the mega prize overlay and builds its own countdown, back handler, close button and
     * continue button, all of which stop that countdown and remove the overlay by its layout id.
     */
    private final OnClickListener oclLoadMegapremio = new OnClickListener() {

        public void onClick(View v) {
            vIncMegaPremio = Layer.inflar(getActivity(), R.layout.inc_megapremio, null, false);
            if (vIncMegaPremio != null) {
                vIncMegaPremio.setId(R.layout.inc_megapremio);

                // Counts down from the promotion time stored in Usuario into the overlay's counter
                // text; when it ends it removes the overlay itself.
                final Contador c = new Contador(Usuario.getInstance().getTime_promocion(), (TextView) vIncMegaPremio.findViewById(R.id.inc_megapremio_contador), new Runnable() {
                    @Override
                    public void run() {
                        miInterfaz.removeLayerById(R.layout.inc_megapremio);
                    }
                });

                // The check reads promocionJSON, but the countdown starts from Usuario's time;
                // loadNewMegaPremio copies time_megapremio into Usuario, so the two agree. With no
                // time left the counter text is hidden and the overlay stays until closed.
                if (Data.getInstance(promocionJSON).getInt("time_megapremio").toInt() > 0) {
                    c.start();
                } else
                    vIncMegaPremio.findViewById(R.id.inc_megapremio_contador).setVisibility(View.GONE);

                // While the overlay is up, back clears the reference and stops the countdown
                // before it removes the layer, so the countdown's end runnable does not try to
                // remove it a second time.
                miInterfaz.checkBackRunnable(true, new Runnable() {

                    @Override
                    public void run() {
                        vIncMegaPremio = null;
                        c.stop();
                        miInterfaz.removeLayerById(R.layout.inc_megapremio);
                    }
                });

                ((TextView) vIncMegaPremio.findViewById(R.id.inc_megapremio_bt_continuar)).setText(Lang.get("comun", "continuar"));
                ((TextView) vIncMegaPremio.findViewById(R.id.inc_megapremio_titulo)).setText(Lang.get("oferta_principiante", "titulo"));
                ((TextView) vIncMegaPremio.findViewById(R.id.inc_megapremio_subtit1)).setText(Lang.get("oferta_principiante", "antes_de").replace("$$$", "" + Config.config_escudos_principiante));
                ((TextView) vIncMegaPremio.findViewById(R.id.inc_megapremio_subtit2)).setText(Lang.get("oferta_principiante", "regalamos").replace("$$$", Functions.formatearNumero(Config.config_oferta_principiante)));
                ((TextView) vIncMegaPremio.findViewById(R.id.inc_megapremio_subtit3)).setText(Lang.get("oferta_principiante", "no_puedes"));

                vIncMegaPremio.findViewById(R.id.inc_megapremio_iv_close).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        vIncMegaPremio = null;
                        c.stop();
                        miInterfaz.removeLayerById(R.layout.inc_megapremio);
                    }
                });

                vIncMegaPremio.findViewById(R.id.inc_megapremio_bt_continuar).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The back handler is turned off before the fragment switch, since the
                        // overlay it guards is gone; the store then opens with IS_ESCUDOS set to
                        // true.
                        miInterfaz.removeLayerById(R.layout.inc_megapremio);
                        vIncMegaPremio = null;
                        c.stop();

                        miInterfaz.checkBackRunnable(false, null);

                        EscudosCash ec = new EscudosCash();
                        Bundle b = new Bundle();
                        b.putBoolean(EscudosCash.IS_ESCUDOS, true);

                        ec.setArguments(b);

                        miInterfaz.cambiarDeFragment(ec);
                    }
                });

                // Shown last, after every text and listener is in place; the id set on the view
                // earlier is what removeLayerById(R.layout.inc_megapremio) matches.
                miInterfaz.setLayer(vIncMegaPremio);
            }
        }
    };

    /**
     * Created with the fragment, so it posts to the looper of the thread that builds the fragment;
     * only loadDelayedData and onDestroyView use it, to post and cancel rUpdateData.
     */
    private Handler handler = new Handler();

    /**
     * Two-stage overlay for a reward promotion: first the promotion image, title and description
     * with a collect button, then, after the server replies to recoger_promocion.php, the same
     * view is rewritten to show the prize.
     */
    private final OnClickListener oclLoadPromocion = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Final so the collect callback can rewrite this same overlay after the server reply
            // arrives.
            final View vPromo = Layer.inflar(getActivity(), R.layout.inc_promocion, null, false);
            if (vPromo != null) {
                vPromo.setId(R.layout.inc_promocion);
                // The image address is the CDN base, the device type, a dot and the promotion's
                // imagen_overlay name, faded in through the fade_in animation.
                ImageDownloader.setImageCache(
                        Config.config_cdn_base_url + Config.device_type + "." + promocion.optString("imagen_overlay"),
                        (ImageView) vPromo.findViewById(R.id.inc_promocion_iv_imagen),
                        AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in)
                );

                // primero los ocultos
                vPromo.findViewById(R.id.inc_promocion_subtit1).setVisibility(View.VISIBLE);
                // All three prize sections start hidden; only one of them is shown, and only after
                // the prize is known.
                vPromo.findViewById(R.id.inc_promocion_ll_regalo).setVisibility(View.GONE);
                vPromo.findViewById(R.id.inc_promocion_ll_equipamiento).setVisibility(View.GONE);
                vPromo.findViewById(R.id.inc_promocion_ll_estimulo).setVisibility(View.GONE);

                // textos
                ((TextView) vPromo.findViewById(R.id.inc_promocion_titulo)).setText(promocion.optString("titulo"));
                ((TextView) vPromo.findViewById(R.id.inc_promocion_subtit1)).setText(promocion.optString("descripcion"));
                ((TextView) vPromo.findViewById(R.id.inc_promocion_bt_continuar)).setText(Lang.get("comun", "recoger"));

                ((TextView) vPromo.findViewById(R.id.inc_promocion_titulo)).setTypeface(fontFactory.getCondensedFont());
                ((TextView) vPromo.findViewById(R.id.inc_promocion_subtit1)).setTypeface(fontFactory.getCondensedFont());
                ((TextView) vPromo.findViewById(R.id.inc_promocion_bt_continuar)).setTypeface(fontFactory.getCondensedFont());

                vPromo.findViewById(R.id.inc_promocion_iv_close).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        miInterfaz.removeLayerById(R.layout.inc_promocion);
                    }
                });

                vPromo.findViewById(R.id.inc_promocion_bt_continuar).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // recogemos promocion
                        final Runnable rRecoger = new Runnable() {
                            @Override
                            public void run() {
                                // On a server error the callback stops here and the overlay keeps
                                // its first-stage content and collect button.
                                if (ErrorManager.getInstance().check(receivedData))
                                    return;

                                Equipamiento eq = null;
                                int tipo = 0;
                                int cantidad = 0;

                                // A premio in the server reply replaces the one already inside
                                // promocion; a JSONException is ignored, and then whatever premio
                                // promocion held before is used.
                                try {
                                    if (receivedData != null)
                                        if (
                                                receivedData.optJSONObject("premio") != null
                                        )
                                            promocion.put("premio", receivedData.optJSONObject("premio"));
                                } catch (JSONException e) {
                                }

                                // With no premio, tipo and cantidad stay 0 and eq stays null, so
                                // the prize display falls through to the generic gift branch and
                                // shows 0 with no type icon set here.
                                if (promocion.optJSONObject("premio") != null) {
                                    tipo = promocion.optJSONObject("premio").optInt("tipo");
                                    cantidad = promocion.optJSONObject("premio").optInt("cantidad");

                                    if (promocion.optJSONObject("premio").optJSONObject("datos") != null)
                                        eq = new Equipamiento(promocion.optJSONObject("premio").optJSONObject("datos"), false, false, false);
                                }

                                // a1 is the bounce animation loadPromocion put on the home
                                // promotion icon; it is combined with a two-second fade-out whose
                                // end hides the icon, so it disappears from the home screen once
                                // collected.
                                Animation a1 = getView().findViewById(R.id.home_iv_promocion).getAnimation();
                                AlphaAnimation a2 = (AlphaAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

                                a2.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        getView().findViewById(R.id.home_iv_promocion).setVisibility(View.GONE);
                                    }
                                });

                                a2.setDuration(2000);
                                AnimationSet as = new AnimationSet(true);
                                as.addAnimation(a1);
                                as.addAnimation(a2);
                                getView().findViewById(R.id.home_iv_promocion).startAnimation(as);

                                // The description gives way to exactly one prize section, chosen
                                // by tipo in the branches below.
                                vPromo.findViewById(R.id.inc_promocion_subtit1).setVisibility(View.GONE);

                                // Tipo 3 shows the estimulo section, using the equipment image in
                                // place of the promotion image, and fills its name and description
                                // from the Equipamiento built from premio.datos.
                                if (tipo == Integer.parseInt("3")) {
                                    vPromo.findViewById(R.id.inc_promocion_ll_estimulo).setVisibility(View.VISIBLE);
                                    vPromo.findViewById(R.id.inc_promocion_ll_regalo).setVisibility(View.GONE);
                                    vPromo.findViewById(R.id.inc_promocion_ll_equipamiento).setVisibility(View.GONE);
                                    vPromo.findViewById(R.id.inc_promocion_iv_imagen).setVisibility(View.GONE);
                                    vPromo.findViewById(R.id.inc_promocion_iv_equipamiento).setVisibility(View.VISIBLE);

                                    if (eq == null) {
                                        return;
                                    }

                                    ImageDownloader.setImageCache(
                                            Config.config_cdn_base_url + Config.device_type + "." + eq.getImagen(),
                                            ((ImageView) vPromo.findViewById(R.id.inc_promocion_iv_equipamiento)),
                                            null
                                    );
                                    // nombre y description
                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_estimulos_tv_nombre)).setText(eq.getNombre());
                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_estimulos_tv_desc)).setText(eq.getDescripcion());

                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_estimulos_tv_nombre)).setTypeface(fontFactory.getCondensedFont());
                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_estimulos_tv_desc)).setTypeface(fontFactory.getCondensedFont());
                                } else if (
                                        tipo == Integer.parseInt("4")
                                ) {

                                    vPromo.findViewById(R.id.inc_promocion_ll_regalo).setVisibility(View.GONE);
                                    vPromo.findViewById(R.id.inc_promocion_ll_estimulo).setVisibility(View.GONE);
                                    vPromo.findViewById(R.id.inc_promocion_ll_equipamiento).setVisibility(View.VISIBLE);
                                    vPromo.findViewById(R.id.inc_promocion_iv_imagen).setVisibility(View.GONE);

                                    vPromo.findViewById(R.id.inc_promocion_iv_equipamiento).setVisibility(View.VISIBLE);

                                    if (eq == null)
                                        return;

                                    ImageDownloader.setImageCache(
                                            Config.config_cdn_base_url + Config.device_type + "." + eq.getImagen(),
                                            ((ImageView) vPromo.findViewById(R.id.inc_promocion_iv_equipamiento)),
                                            AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in)
                                    );

                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_equipamientos_tv_nombre)).setText(eq.getNombre());
                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_equipamientos_tv_team_value)).setText(Functions.formatearNumero(eq.getTeam_value()));
                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_equipamientos_tv_duracion)).setText(Lang.get("subasta", "duracion") + ": " + Functions.formatearNumero(eq.getPartidos_valido()));
                                    ((ImageView) vPromo.findViewById(R.id.inc_promocion_equipamientos_iv_pos)).setImageResource(Functions.getIdImgPosJugador(eq.getPosicion()));

                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_equipamientos_tv_team_value)).setTextColor(Functions.getColorPrincipalTeam());

                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_equipamientos_tv_nombre)).setTypeface(fontFactory.getCondensedFont());
                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_equipamientos_tv_team_value)).setTypeface(fontFactory.getCondensedFont());
                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_equipamientos_tv_duracion)).setTypeface(fontFactory.getCondensedFont());
                                } else {
                                    // Any other tipo shows the gift section with the promotion
                                    // image; tipo 1 gets the coin icon, tipo 2 the cash icon, and
                                    // other values keep the layout's icon, with cantidad formatted
                                    // beside it (for example 1500 shown through formatearNumero).
                                    vPromo.findViewById(R.id.inc_promocion_ll_equipamiento).setVisibility(View.GONE);
                                    vPromo.findViewById(R.id.inc_promocion_ll_estimulo).setVisibility(View.GONE);

                                    vPromo.findViewById(R.id.inc_promocion_ll_regalo).setVisibility(View.VISIBLE);
                                    vPromo.findViewById(R.id.inc_promocion_iv_imagen).setVisibility(View.VISIBLE);
                                    vPromo.findViewById(R.id.inc_promocion_iv_equipamiento).setVisibility(View.GONE);

                                    // imagenes
                                    if (tipo == Integer.parseInt("1"))
                                        ((ImageView) vPromo.findViewById(R.id.inc_promocion_iv_tipo_regalo)).setImageResource(R.drawable.coin_mini);
                                    else if (tipo == Integer.parseInt("2"))
                                        ((ImageView) vPromo.findViewById(R.id.inc_promocion_iv_tipo_regalo)).setImageResource(R.drawable.icon_cash);

                                    // texto
                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_tv_regalo)).setText(Functions.formatearNumero(cantidad));
                                    ((TextView) vPromo.findViewById(R.id.inc_promocion_tv_regalo)).setTypeface(fontFactory.getCondensedFont());
                                }

                                ((TextView) vPromo.findViewById(R.id.inc_promocion_bt_continuar)).setText(Lang.get("comun", "continuar"));
                                ((TextView) vPromo.findViewById(R.id.inc_promocion_bt_continuar)).setTypeface(fontFactory.getCondensedFont());

                                // Replaces the collect listener, so a second press only clears
                                // promocion and closes the overlay and does not call the server
                                // again.
                                vPromo.findViewById(R.id.inc_promocion_bt_continuar).setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        promocion = null;
                                        miInterfaz.removeLayerById(R.layout.inc_promocion);
                                    }
                                });

                                // Marks no promotion as active and removes the home icon's
                                // listener, so the collected promotion cannot be opened again from
                                // the home screen while it fades out.
                                Usuario.getInstance().setPromocionActiva(0);
                                getView().findViewById(R.id.home_iv_promocion).setOnClickListener(null);
                            }
                        };

                        // Arguments in order: server script, no parameters, mode 2 (as for every
                        // request here), no error runnable, and rRecoger on success; rRecoger then
                        // reads the reply through receivedData.
                        ConnectToServerAsyncTask recogerAT = new ConnectToServerAsyncTask();
                        recogerAT.execute(
                                new Connect_Holder(
                                        "recoger_promocion.php",
                                        null,
                                        2,
                                        null,
                                        rRecoger
                                )
                        );

                    }
                });

                miInterfaz.setLayer(vPromo);
            }
        }
    };

    private View.OnClickListener oclMejorarJugador = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Shows the support notice: the title comes from the localised strings in the franchise's main
     * colour, and the body from datos.alerta_soporte.aviso; when that object is missing the body
     * keeps the layout's text.
     */
    private View.OnClickListener oclNotificationOpen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final View vNotif = Layer.inflar(getActivity(), R.layout.inc_notification, null, false);
            if (vNotif != null) {
                vNotif.setId(R.layout.inc_notification);
                ((TextView) vNotif.findViewById(R.id.inc_notification_tv_titulo)).setText(Lang.get("soporte", "aviso_soporte"));
                if (receivedData != null)
                    if (receivedData.optJSONObject("datos") != null)
                        if (receivedData.optJSONObject("datos").optJSONObject("alerta_soporte") != null) {

                            ((TextView) vNotif.findViewById(R.id.inc_notification_texto)).setText(receivedData.optJSONObject("datos").optJSONObject("alerta_soporte").optString("aviso", ""));

                        }

                ((TextView) vNotif.findViewById(R.id.inc_notification_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));

                vNotif.findViewById(R.id.inc_notification_iv_close).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        miInterfaz.removeLayerById(R.layout.inc_notification);
                    }
                });

                miInterfaz.setLayer(vNotif);
            }
        }
    };

    /**
     * Inflated without attaching to the container; the fragment manager attaches the returned
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home, container, false);
    }

    /**
     * The font factory is built first because overlay listeners use it; lastReceivedData keeps the
     * same first payload.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fontFactory = new RobotoFontFactory(getActivity());

        receivedData = miInterfaz.getHomeFirstData();
        lastReceivedData = receivedData;

        // A payload with loadBienvenida equal to 1 starts the welcome, and loadBienvenida03
        // removes that key and calls loadHome at its end; any other payload, or none, goes
        // straight to the home screen.
        if (receivedData != null && receivedData.optInt("loadBienvenida") == 1) {
            loadBienvenida();
        } else {
            loadHome();
        }
    }

    /**
     * Must run after the view exists: loadResources, loadTextos and setListeners call getView()
     * without a null check.
     */
    public void loadHome() {
        miInterfaz.updateNumMensajesNoLeidos();
        miInterfaz.updateNumSolicitudesSocios();

        loadResources();
        loadTextos();
        setListeners();
        loadData();
        errorManager();
        // Sets pending alarms for the kinds "3" and "1" through the host's schedule client, then
        // lets Usuario set its notifications through the same client.
        GestorAlarmas.getInstance().setAllPendingAlarms(miInterfaz.getScheduleClient(), "3");
        GestorAlarmas.getInstance().setAllPendingAlarms(miInterfaz.getScheduleClient(), "1");

        Usuario.getInstance().setNotifs(miInterfaz.getScheduleClient());

        // Plays the entrance animation on the button row and on the row of labels under it.
        HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.home_ll_buttons));
        HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.home_ll_button_texts));
    }


    /**
     * Asks escritorio.php for fresh home data; on success rData checks the reply for errors and
     * reruns loadData on the new receivedData, and on failure the error runnable only writes a log
     * line.
     */
    private Runnable rUpdateData = new Runnable() {
        @Override
        public void run() {
            Runnable rData = new Runnable() {

                @Override
                public void run() {
                    if (ErrorManager.getInstance().check(receivedData))
                        return;

                    loadData();
                }
            };

            Functions.myLog("andres", "rUpdateData");

            ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask(true);
            dataAT.execute(
                    new Connect_Holder(
                            "escritorio.php",
                            null,
                            2,
                            new Runnable() {
                                @Override
                                public void run() {
                                    Functions.myLog("andres", "error rUpdateEscritorio");
                                }
                            },
                            rData
                    )
            );
        }
    };

    /**
     * Schedules a refresh on the fragment's handler. A refresh still pending is replaced, so calls
     * close together make one request. onDestroyView removes the pending callback so that it
     * cannot fire on a dead view.
     */
    public void loadDelayedData(int mTime) {
        // mTime is the delay in milliseconds; loadDelayedData(500) called twice 200 ms apart makes
        // one request, 500 ms after the second call.
        handler.removeCallbacks(rUpdateData);
        handler.postDelayed(rUpdateData, mTime);
    }


    /**
     * Nothing is reloaded on resume; data is loaded in onActivityCreated and through
     * loadDelayedData.
     */
    public void onResume() {
        super.onResume();

    }


    /**
     * The three popups are chained through their continuation runnables, so each one shows only
     * after the one before it finishes; the last continuation fills every home widget from the
     * current receivedData.
     */
    public void loadData() {
        if (getView() != null) {

            UpdateValue.show(receivedData, this, new Runnable() {
                @Override
                public void run() {
                    UsuarioReferido.show(Home.this, new Runnable() {
                        @Override
                        public void run() {
                            DailyBonus.show(Home.this, new Runnable() {
                                @Override
                                public void run() {
                                    LevelUp.show(Home.this);
                                    Newspaper.show(receivedData, Home.this);
                                    // loadPromociones runs before the others and may strip
                                    // datos.promociones from receivedData, so later reloads of the
                                    // same payload rely on the promotion flag kept in Usuario.
                                    loadPromociones();
                                    loadMensajes();
                                    loadMisiones();
                                    loadSprints();
                                    loadNotificacionSubasta();
                                    loadAlertaSoporte();
                                    updateGPS();

                                    loadPagosPendientes();

                                    loadMejorando();
                                    loadAvisoFTB();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows a one-button alert with an empty title and a message size of 0 when
     * datos.mostrar_aviso_vinculacion_ftb is 1; the flag is removed once the view exists, so a
     * later loadData on the same payload does not show it again.
     */
    private void loadAvisoFTB() {
        if(receivedData != null && receivedData.optJSONObject("datos") != null &&
                receivedData.optJSONObject("datos").optInt("mostrar_aviso_vinculacion_ftb") == 1)
        {
            final String titulo = "";
            final String msg = Lang.get("alertas", "activar_ftb_account");
            final int msgSize = 0;
            final String txtBtn = Lang.get("comun", "btn_aceptar");
            final OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    miInterfaz.removeLayerById(R.layout.inc_alerta);
                }
            };

            final View v = DialogController.createViewAlert(getActivity(), titulo, msg, msgSize, txtBtn, onClickListener);

            if (v != null) {
                receivedData.optJSONObject("datos").remove("mostrar_aviso_vinculacion_ftb");
            }

            miInterfaz.setLayer(v);
        }
    }

    /**
     * Routes a pending notification from the host by its accion value to one of four overlays; any
     * other value is ignored.
     */
    private void loadNotificacionSubasta() {
        Bundle b = miInterfaz.getHomeNotificacion();
        if (b != null) {
            String tipo = b.getString("accion");
            if (tipo.equals("SUBASTA"))
                miInterfaz.loadSubastaLayer(b);
            else if (tipo.equals("ENTRENAMIENTO"))
                miInterfaz.loadEntrenandoLayer(b);
            else if (tipo.equals("MEJORAR"))
                miInterfaz.loadMejorarLayer(b);
            else if (tipo.equals("SOCIOS"))
                miInterfaz.loadSociosLayer(b);
        }
    }

    /**
     * The sprint button shows only while sprints are open in the config and the inicio.sprint flag
     * is missing or not 0; for example {"inicio":{"sprint":0}} in botonesActivos hides it.
     */
    private void loadSprints() {
        if (getView() != null && getView().findViewById(R.id.home_rl_sprint) != null) {
            if (Config.config_sprint_abierto &&
                    (
                            Usuario.getInstance().getBotonesActivos() == null ||
                                    Usuario.getInstance().getBotonesActivos().optJSONObject("inicio") == null ||

                                    Usuario.getInstance().getBotonesActivos().optJSONObject("inicio").optInt("sprint", 0) != 0
                    )

                    ) {
                getView().findViewById(R.id.home_rl_sprint).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.home_text_rl_sprints).setVisibility(View.VISIBLE);

                // With time left, the label reads live, the clock drawable animates, the title
                // moves up by the _n15dp dimension and a one-second countdown starts.
                if (Usuario.getInstance().getTime_remaining_sprint() > 0) {
                    //Mostrar el reloj y el texto live
                    ((TextView) getView().findViewById(R.id.home_tv_live_sprint_texto)).setText(Lang.get("sprints", "live"));
                    AnimationDrawable rocketAnimation = (AnimationDrawable) ((ImageView) getView().findViewById(R.id.home_iv_sprint_reloj)).getDrawable();
                    rocketAnimation.start();

                    AutoScaleTextView homeTvSprint = (AutoScaleTextView) getView().findViewById(R.id.home_tv_sprint);
                    RelativeLayout.LayoutParams homeTvSprintParams = (RelativeLayout.LayoutParams) homeTvSprint.getLayoutParams();
                    homeTvSprintParams.topMargin = getResources().getDimensionPixelSize(R.dimen._n15dp);
                    homeTvSprint.setLayoutParams(homeTvSprintParams);

                    // The old timer is cancelled first; without this each call to loadSprints
                    // would add another timer, and the shared remaining time would fall by more
                    // than one second per second.
                    if (tRoad != null)
                        tRoad.cancel();

                    tRoad = new Timer();
                    // The task runs on the Timer thread: it lowers the time in Usuario there and
                    // posts only the view changes to the UI thread, checking for a detached
                    // activity before each post.
                    tRoad.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                if (Usuario.getInstance().getTime_remaining_sprint() > 0) {
                                    Usuario.getInstance().decTime_remaining_sprint();
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getView() != null && getView().findViewById(R.id.home_rl_sprint) != null) {
                                                    if (getView().findViewById(R.id.home_ll_sprint_time).getVisibility() == View.GONE)
                                                        getView().findViewById(R.id.home_ll_sprint_time).setVisibility(View.VISIBLE);

                                                    if (getView().findViewById(R.id.home_tv_tiempo_sprint) != null)
                                                        ((TextView) getView().findViewById(R.id.home_tv_tiempo_sprint)).setText(Functions.getFormattedTextFromSecs(Usuario.getInstance().getTime_remaining_sprint()));
                                                }
                                            }
                                        });
                                    }
                                } else if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getView() != null && getView().findViewById(R.id.home_ll_sprint_time) != null)
                                                getView().findViewById(R.id.home_ll_sprint_time).setVisibility(View.GONE);

                                            // At zero the time row is hidden and the timer stops
                                            // itself from the UI thread.
                                            tRoad.cancel();
                                        }
                                    });
                                }
                            }
                        }
                    }, 0, 1000);

                } else if (getView().findViewById(R.id.home_ll_sprint_time).getVisibility() == View.VISIBLE) {
                    getView().findViewById(R.id.home_ll_sprint_time).setVisibility(View.GONE);
                }
            } else {
                // Both the button and its label are hidden when sprints are closed or turned off
                // for the inicio screen.
                getView().findViewById(R.id.home_rl_sprint).setVisibility(View.GONE);
                getView().findViewById(R.id.home_text_rl_sprints).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Protection overlay with a countdown from Usuario's protection time; its end posts removal of
     * the overlay to the UI thread and does nothing if the fragment has no activity.
     */
    private void loadPopUpProteccion() {
        View vProteccion = Layer.inflar(getActivity(), R.layout.inc_proteccion, null, false);

        if (vProteccion != null) {
            vProteccion.setId(R.layout.inc_proteccion);

            Contador cProteccion = new Contador(Usuario.getInstance().getProteccion(),
                    (TextView) vProteccion.findViewById(R.id.inc_proteccion_tv_tiempo),
                    new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() == null)
                                return;
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            miInterfaz.removeLayerById(R.layout.inc_proteccion);
                                        }
                                    }
                            );
                        }
                    }
            );

            cProteccion.start();

            ((TextView) vProteccion.findViewById(R.id.inc_proteccion_titulo)).setTag(Lang.get("proteccion", "modo_proteccion"));
            ((TextView) vProteccion.findViewById(R.id.inc_proteccion_desc)).setText(Lang.get("proteccion", "descripcion_proteccion"));
            ((TextView) vProteccion.findViewById(R.id.inc_proteccion_tv_ampliar)).setText(Lang.get("proteccion", "ampliar"));

            // The extend button closes the overlay and then opens the store through loadTienda(1).
            vProteccion.findViewById(R.id.inc_proteccion_tv_ampliar).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    miInterfaz.removeLayerById(R.layout.inc_proteccion);

                    loadTienda(1);
                }
            });

            vProteccion.findViewById(R.id.inc_proteccion_iv_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    miInterfaz.removeLayerById(R.layout.inc_proteccion);
                }
            });

            miInterfaz.setLayer(vProteccion);
        }
    }

    /**
     * Shows the improving-player banner for the first player in the squad whose state is
     * MEJORANDO; with none, its timer is stopped and the bar hidden.
     */
    private void loadMejorando() {
        if (getView() == null || getView().findViewById(R.id.inc_banner_home_tv_recargar) == null) {
            return;
        }

        final ArrayList<Jugador> mejorando = new ArrayList<>();

        for (final Jugador jugador : Usuario.getInstance().getListaPlantilla()) {
            if (jugador.getEstado_jugador() == Jugador.MEJORANDO) {
                mejorando.add(jugador);
            }
        }

        if (mejorando.size() > 0) {
            final Jugador j = new Jugador(mejorando.get(0));

            // The action button switches to the equipo tab and opens ImproveFragment with this
            // player set to be sped up.
            getView().findViewById(R.id.inc_banner_home_tv_recargar).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    miInterfaz.setTab("equipo");
                    ImproveFragment mejorar = new ImproveFragment();
                    ImproveFragment.setPlayerToSpeedUp(j);
                    miInterfaz.cambiarDeFragment(mejorar);
                }
            });

            if (tMejora != null)
                tMejora.cancel();

            tMejora = new Timer();

            // Each second the task reads j's countdown, which nothing here lowers; while it is
            // above 0 the time label is rewritten on the UI thread, and at 0 or below the bar is
            // hidden and the timer cancels itself.
            tMejora.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (j.getCountdownMejora() > 0) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null && j != null && getView().findViewById(R.id.inc_banner_home_tv_tiempo) != null) {
                                        ((TextView) getView().findViewById(R.id.inc_banner_home_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(j.getCountdownMejora()));
                                    }
                                }
                            });
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null && getView().findViewById(R.id.home_ll_barra_mejora) != null) {
                                        getView().findViewById(R.id.home_ll_barra_mejora).setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        tMejora.cancel();
                    }
                }
            }, 0, 1000);

            // Mostrar el reloj de cuenta atrás
            ImageView iv = (ImageView) getView().findViewById(R.id.inc_banner_home_iv_reloj);
            AnimationDrawable ivanim = (AnimationDrawable) iv.getDrawable();
            ivanim.start();

            // Obtener la imagen del jugador
            View incJugador = getView().findViewById(R.id.inc_banner_home_rl_jugador);
            incJugador.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogController.createFichaJugador(Config.id_franquicia, DialogController.FICHA_JUGADOR_LIMITED, j, Home.this);
                }
            });

            // The player's picture, drawn for the current franchise, opens the limited player card
            // when tapped.
            DownloadSkinPlayer.setSkinJugador(incJugador, j.getIdJugador(), Config.id_franquicia);

            ImageView ivMejorando = (ImageView) getView().findViewById(R.id.inc_banner_home_iv_mejorando);
            ivMejorando.setBackgroundResource(R.drawable.animacion_improve);
            AnimationDrawable iconAnim = (AnimationDrawable) ivMejorando.getBackground();
            iconAnim.start();

            // Textos
            ((TextView) getView().findViewById(R.id.inc_banner_home_tv_recargar)).setText(Lang.get("mejorar", "mejorar_ahora_menu"));
            ((TextView) getView().findViewById(R.id.inc_banner_home_tv_mejorando)).setText(Lang.get("mejorar", "mejorar_jugador_menu")
                    .replace("$$$", j.getNombre() + " " + j.getApellido()));

            ((TextView) getView().findViewById(R.id.inc_banner_home_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(j.getCountdownMejora()));

            getView().findViewById(R.id.home_ll_barra_mejora).setVisibility(View.VISIBLE);
        } else {
            if (tMejora != null) {
                tMejora.cancel();
                tMejora = null;
            }
            getView().findViewById(R.id.home_ll_barra_mejora).setVisibility(View.GONE);
        }
    }

    /**
     * Finishes an improvement early for shields: the cost is ceil(countdown seconds / 600), so
     * 1500 seconds left costs ceil(2.5) = 3 shields and 0 seconds costs 0.
     */
    private void terminaYaMejorar(final Jugador j) {
        // calcular y establecer coste
        int coste = j.getCountdownMejora() != 0 ? (int) Math.ceil(j.getCountdownMejora() / 600f) : 0;
        final int i = coste;

        // Runs after the server confirms: it records the spent shields in GameAnalytics when that
        // is turned on, shows a one-button success alert naming the player's next level (current
        // level + 1), cancels the player's alarm of kind 1 and redraws the banner.
        final Runnable rTermina = new Runnable() {
            @Override
            public void run() {
                if (ErrorManager.getInstance().check(receivedData))
                    return;

                if (Config.config_gameanalytics_abierto)
                    GameAnalytics.newDesignEvent("CoinsGastadas:MejorarJugador", (i * 1.f));

                View v = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
                if (v != null) {
                    v.setId(R.layout.inc_alerta_img);
                    v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
                    View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
                    DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);

                    String nombre = j.getNombre() + " " + j.getApellido();

                    ((TextView) v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
                    ((TextView) v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(
                            Lang.get("notif_push", "mejora_ok").replace("&PARAM1&", j.getNombre()).replace("&PARAM2&", (j.getNivel() + 1) + "")
                    );

                    ((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "btn_aceptar"));


                    ((ImageView) v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            miInterfaz.removeLayerById(R.layout.inc_alerta_img);
                        }
                    });

                    v.findViewById(R.id.inc_alerta_img_tv_cancelar).setVisibility(View.GONE);

                    v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v2) {
                            miInterfaz.removeLayerById(R.layout.inc_alerta_img);
                        }
                    });

                    miInterfaz.setLayer(v);

                    j.cancelAlarm(miInterfaz.getScheduleClient(), 1);
                    loadMejorando();
                }
            }
        };

        // The balance is checked before the confirm dialog; with too few shields only the
        // no-shields error appears and no request is made.
        if (Usuario.getInstance().getEscudos() < coste) {
            loadErrorNoEscudos();
        } else {
            View v = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
            if (v != null) {
                v.setId(R.layout.inc_alerta_img);
                v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
                View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
                DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);

                String nombre = j.getNombre() + " " + j.getApellido();

                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("mejorar", "completar_nivel").replace("&PARAM2&", coste + ""));

                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));


                ((ImageView) v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        miInterfaz.removeLayerById(R.layout.inc_alerta_img);
                    }
                });

                v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        miInterfaz.removeLayerById(R.layout.inc_alerta_img);
                    }
                });

                v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        // Yes sends op=termina with the player's id to mejorar_jugador.php and
                        // closes the dialog at once, without waiting for the reply.
                        final ConnectToServerAsyncTask terminaAT = new ConnectToServerAsyncTask();
                        terminaAT.execute(
                                new Connect_Holder(
                                        "mejorar_jugador.php",
                                        "op=termina&jugador=" + j.getId(),
                                        2,
                                        null,
                                        rTermina
                                )
                        );

                        miInterfaz.removeLayerById(R.layout.inc_alerta_img);
                    }
                });

                miInterfaz.setLayer(v);
            }
        }
    }

    /**
     * The count text is cleared first so that a stale number never shows; the badge is visible
     * only with at least one unread message, and then its icon opens Mensajes.
     */
    private void loadMensajes() {
        if (getView().findViewById(R.id.home_rl_message) != null) {
            ((TextView) getView().findViewById(R.id.home_tv_num_msg)).setText("");

            if (Usuario.getInstance().getNum_mensajes_no_leidos() > 0) {
                getView().findViewById(R.id.home_rl_message).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.home_tv_num_msg))
                        .setText(Functions.formatearNumero(Usuario.getInstance().getNum_mensajes_no_leidos()));

                getView().findViewById(R.id.home_iv_message).setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        miInterfaz.cambiarDeFragment(new Mensajes());
                    }
                });
            } else {
                getView().findViewById(R.id.home_rl_message).setVisibility(View.GONE);
            }
        }
    }


    /**
     * New missions make the mission icon shake: a 0 to 5 degree rotation about its centre, 100 ms
     * each way, repeated without end in reverse, with a random start offset of 0 to 20 ms.
     */
    public void loadMisiones() {
        if (getView() == null || getView().findViewById(R.id.home_iv_mision_sonando) == null)
            return;

        if (MissionController.getInstance().getNumNewMision() > 0) {
            RotateAnimation ra = new RotateAnimation(
                    0,
                    5,
                    Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f
            );

            ra.setStartOffset((long) (Math.random() * 20));
            ra.setDuration(100);
            ra.setRepeatCount(Animation.INFINITE);
            ra.setRepeatMode(Animation.REVERSE);
            ra.setInterpolator(new LinearInterpolator());

            getView().findViewById(R.id.home_iv_mision_sonando).startAnimation(ra);
            getView().findViewById(R.id.home_iv_mision_sonando).setVisibility(View.VISIBLE);
        } else {

            // With no new missions any running shake is cancelled before the icon is hidden.
            if (getView().findViewById(R.id.home_iv_mision_sonando).getAnimation() != null)
                getView().findViewById(R.id.home_iv_mision_sonando).getAnimation().cancel();

            getView().findViewById(R.id.home_iv_mision_sonando).setVisibility(View.GONE);
        }

        // The pending count also refreshes the host's own mission count; with any missions the
        // badge shows the number and the controller is asked to collect the last mission.
        int num_total_misiones = MissionController.getInstance().getMisionesCount();
        miInterfaz.updateNumMisionesPendientes();

        if (num_total_misiones > 0) {
            getView().findViewById(R.id.home_rl_misiones).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.home_tv_num_misiones)).setText(num_total_misiones + "");
            MissionController.getInstance().launchRecogerLastMision(miInterfaz, iMisiones, getActivity());
        } else {
            getView().findViewById(R.id.home_rl_misiones).setVisibility(View.GONE);
        }
    }

    /**
     * One step of the improvement countdown: show the remaining time in seconds, start a 1500 ms
     * fade of the bar on the last step, then take PORTION_TIME off; for 250 ms the steps see 250,
     * 150 and 50, and at 50 the fade starts because 50 - 100 is below 0.
     */
    private void updateMejora() {
        // Both counters negative means nothing is left to count, so the shared timer is cancelled.
        if (tMejora != null && (remain_time_mejora < 0) && (remain_time_instalacion < 0)) {
            tMejora.cancel();
        } else if (remain_time_mejora >= 0) {
            if (getView() != null && getView().findViewById(R.id.inc_banner_home_tv_tiempo) != null) {
                final TextView tv_time = (TextView) getView().findViewById(R.id.inc_banner_home_tv_tiempo);
                if (tv_time != null && remain_time_mejora >= 0) {
                    // The text is set through post because the step runs on a timer thread and
                    // only the UI thread may touch views.
                    tv_time.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_time.setText(Functions.getFormattedTextFromSecs(remain_time_mejora / 1000));
                        }

                    });
                }
            }

            if (remain_time_mejora - Home.PORTION_TIME < 0) {
                if (getView().findViewById(R.id.home_ll_barra_mejora) == null)
                    return;

                getView().findViewById(R.id.home_ll_barra_mejora).post(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                        fadeOut.setDuration(1500);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                changeViewVisibilitiy(getView().findViewById(R.id.home_ll_barra_mejora), View.GONE);
                            }
                        });

                        getView().findViewById(R.id.home_ll_barra_mejora).setAnimation(fadeOut);
                    }
                });
            }

            remain_time_mejora -= Home.PORTION_TIME;
        }
    }

    private void changeViewVisibilitiy(View view, int visibility) {
    }

    /**
     * The bell shows only when datos.alerta_soporte exists and then opens oclNotificationOpen;
     * otherwise the whole notification area is hidden.
     */
    private void loadAlertaSoporte() {
        if (getView() != null && getView().findViewById(R.id.home_rl_notification) != null) {
            if (receivedData != null
                    && receivedData.optJSONObject("datos") != null
                    && receivedData.optJSONObject("datos").optJSONObject("alerta_soporte") != null) {

                // alerta de soporte
                ImageView not = (ImageView) getView().findViewById(R.id.home_iv_open_notification);
                not.setVisibility(View.VISIBLE);

                not.setOnClickListener(oclNotificationOpen);
            } else {
                getView().findViewById(R.id.home_rl_notification).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The sign-in icon shows only when Play Games is supported and the user is not signed in; a
     * tap starts the login.
     */
    public void updateGPS() {

        if (getView() != null) {
            ImageView not = (ImageView) getView().findViewById(R.id.home_iv_gpslogin);
            if (PlayGames.getInstance().isSupported(getActivity()) && !PlayGames.getInstance().isSignedIn()) {
                not.setVisibility(View.VISIBLE);
                not.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PlayGames.getInstance().login();

                    }
                });
            } else {
                not.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the installation progress a share of the way left to 100 per step: with progress 0 and
     * 1000 ms left the share is 1000 / 100 = 10 steps, so progress becomes 10; at 900 ms it
     * becomes 10 + 90 / 9 = 20, and so on until 100 at the last step.
     */
    private void updateInstalacion() {
        if (tMejora != null && (remain_time_mejora < 0) && (remain_time_instalacion < 0)) {
            tMejora.cancel();
        } else if (remain_time_instalacion >= 0) {
            final float progress_instalacion = this.progress_instalacion +
                    (100 - this.progress_instalacion) / (remain_time_instalacion != 0 ? (remain_time_instalacion / 100) : -1);

            this.progress_instalacion = progress_instalacion;
            // The width is set before the time label, and both changes are posted to the view,
            // because this runs off the UI thread.
            setProgressInstalacion(this.progress_instalacion);

            if (getView() != null && getView().findViewById(R.id.home_tv_instalacion_time) != null) {
                final TextView tv_time = (TextView) getView().findViewById(R.id.home_tv_instalacion_time);
                if (tv_time != null && remain_time_instalacion >= 0) {
                    tv_time.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_time.setText(Functions.getFormattedTextFromSecs(remain_time_instalacion / 1000));
                        }
                    });
                }
            }

            // Like updateMejora, the last step starts a 1500 ms fade of the installation bar
            // before the counter goes below zero.
            if (remain_time_instalacion - Home.PORTION_TIME < 0) {
                if (getView().findViewById(R.id.home_ll_barra_instalacion) == null)
                    return;

                getView().findViewById(R.id.home_ll_barra_instalacion).post(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                        fadeOut.setDuration(1500);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (getView() != null)
                                    changeViewVisibilitiy(getView().findViewById(R.id.home_ll_barra_instalacion), View.GONE);
                            }
                        });
                        getView().findViewById(R.id.home_ll_barra_instalacion).setAnimation(fadeOut);
                    }
                });
            }

            remain_time_instalacion -= Home.PORTION_TIME;
        }
    }

    /**
     * Width in pixels is 98 * percent * Config.scale / 100; at 50 percent and a scale of 2 that is
     * 98 pixels. The new layout params are applied through post on the image view.
     */
    private void setProgressInstalacion(float cantidad) {
        if (getView() != null) {
            ImageView iv = (ImageView) getView().findViewById(R.id.home_iv_instalacion);
            if (iv != null) {
                float x = 98 * cantidad * Config.scale / 100;
                final ViewGroup.LayoutParams lp = iv.getLayoutParams();
                lp.width = Math.round(x);
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        iv.setLayoutParams(lp);
                    }
                });
            }
        }
    }

    /**
     * Matches, signings and sprints open with a slide-in from the left and a slide-out to the
     * right; tournaments opens without custom animations.
     */
    private void setListeners() {
        // Btn jugar partido
        getView().findViewById(R.id.home_iv_jugar_partido).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.cambiarDeFragment(new Retos(), false, R.anim.fragment_transition_slide_in_left, android.R.anim.slide_out_right);
            }
        });

        // Btn fichajes
        getView().findViewById(R.id.home_iv_signings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.cambiarDeFragment(new Subastas(), false, R.anim.fragment_transition_slide_in_left, android.R.anim.slide_out_right);
            }
        });

        // Btn torneos
        getView().findViewById(R.id.home_iv_tournaments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.cambiarDeFragment(new Torneos(), false);
            }
        });

        // Btn sprints
        getView().findViewById(R.id.home_iv_sprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.cambiarDeFragment(new RoadToRingFragment(), false, R.anim.fragment_transition_slide_in_left, android.R.anim.slide_out_right);
            }
        });

        // Btn misiones (sonando)
        getView().findViewById(R.id.home_iv_mision_sonando)
                .setOnClickListener(new OnClickListener() {
                    // Marks every mission as not new before reloading, so loadMisiones stops the
                    // shake and hides the ringing icon, then launches the mission and shows the
                    // plain icon.
                    public void onClick(View v) {
                        MissionController.getInstance().setAllMisionToNotNew();
                        loadMisiones();
                        MissionController.getInstance().launchMision(miInterfaz, iMisiones, getActivity());
                        getView().findViewById(R.id.home_iv_mision_sonando).setVisibility(
                                View.GONE);
                        getView().findViewById(R.id.home_iv_mision).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.home_iv_mision_sonando).clearAnimation();
                    }
                });

        // Btn misiones
        getView().findViewById(R.id.home_iv_mision)
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        loadMisiones();
                        MissionController.getInstance().launchMision(miInterfaz, iMisiones, getActivity());
                    }
                });
    }

    /**
     * The level is a random whole number from 1 to MAXLEVEL_JUGADOR_HOME: with a maximum of 5,
     * Math.random() * 5 + 1 lies in [1, 6) and truncates to 1 to 5.
     */
    private void loadResources() {
        //imagen de fondo con aleatorio para jugador
        //empleado principal de los roles
        ImageView ivEmployed = (ImageView) getView().findViewById(R.id.home_iv_jugador);
        int level = (int) (Math.random() * Empleados.MAXLEVEL_JUGADOR_HOME + 1);

        ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_JUGADOR_HOME, level, Functions.getColorIdTeam());

        // The menu background is taken from the CDN with the background image options and faded
        // in.
        ImageDownloader.setImageCache(
                Config.config_cdn_base_url + "mobile.menu_background.default.jpg",
                ((ImageView) getView().findViewById(R.id.home_iv_background)),
                AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in),
                ImageOptions.getInstance().getImageBackgroundOptions()
        );
    }

    /**
     * A promotion in the payload is chosen by tipo_promo: 1 opens the mega prize and 0 the reward
     * promotion. Without one, an active flag of 1 in Usuario shows the mega prize again from the
     * promocionJSON kept earlier; with no flag the mega prize widget is hidden and its countdown
     * stopped.
     */
    private void loadPromociones() {
        if (getView() != null) {
            // si es promocion de principiante o de nivel, etc
            JSONObject objPromociones = Data.getInstance(receivedData).getJSONObject("datos").getJSONObject("promociones").toJSONObject();
            if (objPromociones.length() > 0) {
                if (Data.getInstance(receivedData).getJSONObject("datos").getJSONObject("promociones").getInt("tipo_promo").toInt() == 1) {
                    // promocion mega premio
                    loadNewMegaPremio();
                } else if (Data.getInstance(receivedData).getJSONObject("datos").getJSONObject("promociones").getInt("tipo_promo").toInt() == 2) {

                } else if (Data.getInstance(receivedData).getJSONObject("datos").getJSONObject("promociones").getInt("tipo_promo").toInt() == 0) {
                    // sino promocion desde alguna recompensa
                    loadPromocion();

                }
            } else if (Usuario.getInstance().getPromocionActiva() != 0) {
                switch (Usuario.getInstance().getPromocionActiva()) {
                    case 0:
                        loadPromocion();
                        break;
                    case 1:
                        loadNewMegaPremio();
                        break;
                    default:
                        break;
                }
            } else {
                if (getView().findViewById(R.id.home_rl_megapremio) != null)
                    getView().findViewById(R.id.home_rl_megapremio).setVisibility(View.GONE);

                if(contadorPromos != null)
                    contadorPromos.stop();
            }
        }
    }

    /**
     * promocionJSON is replaced only when the payload still holds promotions; otherwise the copy
     * from an earlier call is used, which lets the widget reappear after the payload entry has
     * been removed.
     */
    private void loadNewMegaPremio() {
        if (getView() == null || getView().findViewById(R.id.home_rl_megapremio) == null)
            return;

        View vMegaPremio = getView().findViewById(R.id.home_rl_megapremio);

        JSONObject objPromociones = Data.getInstance(receivedData).getJSONObject("datos").getJSONObject("promociones").toJSONObject();
        if (objPromociones.length() > 0) {
            promocionJSON = Data.getInstance(receivedData).getJSONObject("datos").getJSONObject("promociones").toJSONObject();
        }

        if (promocionJSON.length() == 0)
            vMegaPremio.setVisibility(View.GONE);
        else {
            // The flag is set to 1 and the entry removed from the payload, so later reloads take
            // the Usuario branch of loadPromociones.
            Usuario.getInstance().setPromocionActiva(1);

            if(receivedData != null)
                if(receivedData.optJSONObject("datos") != null)
                    if(receivedData.optJSONObject("datos").optJSONObject("promociones") != null)
                        receivedData.optJSONObject("datos").remove("promociones");

            vMegaPremio.setVisibility(View.VISIBLE);
            vMegaPremio.setOnClickListener(oclLoadMegapremio);
            vMegaPremio.findViewById(R.id.home_iv_megapremio_copa).setOnClickListener(oclLoadMegapremio);
            // The promotion time is stored in Usuario, and the overlay's countdown reads it from
            // there; with time left the home counter starts and the timed trophy image is used,
            // otherwise the no-time image.
            Usuario.getInstance().setTime_promocion(Data.getInstance(promocionJSON).getInt("time_megapremio").toInt());
            if (Data.getInstance(promocionJSON).getInt("time_megapremio").toInt() > 0) {
                setContadorMegaPremio(vMegaPremio);
                ((ImageView) vMegaPremio.findViewById(R.id.home_iv_megapremio_copa)).setImageResource(R.drawable.megapremio_home);
            } else {
                ((ImageView) vMegaPremio.findViewById(R.id.home_iv_megapremio_copa)).setImageResource(R.drawable.megapremio_home_no_time);
            }
        }
    }

    /**
     * Stops any earlier countdown so only one writes to the home counter text; when the new one
     * ends it clears the active flag and hides the mega prize widget on the UI thread.
     */
    private void setContadorMegaPremio(View vMegaPremio) {
        if (contadorPromos != null)
            contadorPromos.stop();

        Runnable runContador = new Runnable() {


            @Override
            public void run() {

                Usuario.getInstance().setPromocionActiva(0);

                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (getView() != null && getView().findViewById(R.id.home_rl_megapremio) != null) {
                                getView().findViewById(R.id.home_rl_megapremio).setVisibility(View.GONE);
                            }
                        }
                    });
            }
        };

        contadorPromos = new Contador(Usuario.getInstance().getTime_promocion(), (TextView) vMegaPremio.findViewById(R.id.home_tv_megapremio_contador), runContador);
        contadorPromos.start();
    }

    /**
     * The promotion is read before the payload entry is removed, and the active flag is set to 0,
     * so a later reload of this payload shows no reward promotion.
     */
    private void loadPromocion() {
        promocion = receivedData.optJSONObject("datos").optJSONObject("promociones");

        Usuario.getInstance().setPromocionActiva(0);

        if(receivedData != null)
            if(receivedData.optJSONObject("datos") != null)
                if(receivedData.optJSONObject("datos").optJSONObject("promociones") != null)
                    receivedData.optJSONObject("datos").remove("promociones");

        ImageView iv_promo = ((ImageView) getView().findViewById(R.id.home_iv_promocion));

        ImageDownloader.setImageCache(
                Config.config_cdn_base_url + Config.device_type + "." + promocion.optString("imagen"),
                iv_promo
        );


        // setAnimation stores the bounce on the icon; the collect step later reads it back with
        // getAnimation and combines it with its fade-out.
        iv_promo.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce));

        // onclick
        iv_promo.setOnClickListener(oclLoadPromocion);
        iv_promo.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the improvement timer, the mega prize countdown and any pending refresh, so that none
     * touches views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        if (tMejora != null) {
            tMejora.cancel();
            tMejora = null;
        }

        if (contadorPromos != null)
            contadorPromos.stop();

        handler.removeCallbacks(rUpdateData);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Functions.myLog("cicloVidaHome", "onPause");

        // Turns the host's transition flag off before pausing; the welcome steps turn it on and
        // off around their animations.
        miInterfaz.setTransition(false);
        super.onPause();
    }

    /**
     * First welcome step: a black backdrop stays under all three steps, back is turned off until
     * the last step, and the image download drives the progress bar that reveals the continue
     * button.
     */
    private void loadBienvenida() {
        View vBlack = Layer.inflar(getActivity(), R.layout.inc_black, null, false);

        if (vBlack != null) {
            vBlack.setId(R.layout.inc_black);
            miInterfaz.setLayer(vBlack);

            View v = Layer.inflar(getActivity(), R.layout.inc_alta_01, null, false);

            if (v != null) {
                v.setId(R.layout.inc_alta_01);
                ((ImageView) v.findViewById(R.id.inc_alta_01_iv_pb))
                        .setBackgroundResource(R.drawable.animacion_pelota);
                AnimationDrawable ballAnim = (AnimationDrawable) ((ImageView) v
                        .findViewById(R.id.inc_alta_01_iv_pb)).getBackground();
                ballAnim.start();

                final ImageView character = (ImageView) v.findViewById(R.id.inc_alta_01_iv_jugador);

                Functions.setShieldTeam(Config.id_franquicia,
                        (ImageView) v.findViewById(R.id.inc_login_selected_team_iv_team),
                        getActivity().getApplicationContext());

                // Textos
                TextView tvTexto = (TextView) v.findViewById(R.id.inc_alta_01_tv_texto);
                String nombreRealEquipo = "";

                // $$$2 is replaced before $$$ because $$$ is the start of $$$2; in the other order
                // the team placeholder would lose its first three characters and leave a stray 2.
                // nombreRealEquipo is empty, so only the team name goes in.
                tvTexto.setText(Lang.get("animacion", "bienvenido")
                        .replace("$$$2", Usuario.getInstance().getNombreEquipo() + nombreRealEquipo)
                        .replace("$$$", Usuario.getInstance().getNombre())
                );

                tvTexto.setMovementMethod(new ScrollingMovementMethod());
                final TextView textViewContinuar = (TextView) v.findViewById(R.id.inc_alta_01_tv_continuar);
                textViewContinuar.setText(Lang.get("comun", "continuar"));
                final TextView textViewProgreso = (TextView) v.findViewById(R.id.inc_alta_01_tv_pb_porcentaje);
                textViewProgreso.setText("0 %");


                ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.inc_alta_01_pb);
                progressBar.setProgress(0);
                RelativeLayout rlProgress = (RelativeLayout) v.findViewById(R.id.inc_alta_01_rl_progressbar);


                // Continue plays the exit animation and, 500 ms later, shows step two before
                // removing step one, so the backdrop never shows alone between them.
                textViewContinuar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animations.showHomeExitBienvenida01(character);
                        miInterfaz.setTransition(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadBienvenida02();
                                miInterfaz.removeLayerById(R.layout.inc_alta_01);
                            }
                        }, 500);
                    }
                });

                miInterfaz.setLayer(v);
                miInterfaz.setBackEnabled(false);
                descargarImagenes(progressBar, textViewProgreso, rlProgress, textViewContinuar);

                ImageDownloader.setImageEmployed(
                        character,
                        Empleados.TYPE_DIRECTIVO,
                        1,
                        Functions.getColorIdTeam());
            }
        }
    }

    /**
     * Each call adds ceil(100 / total) to the bar: with 150 images each call adds 1, so the bar
     * reaches 100 after 100 calls, and the next call, which finds it already at 100, brings in the
     * continue view and fades out the progress area.
     */
    private void updateProgreso(int total, ProgressBar pb, TextView tvProgreso, View viewToHide, View viewToShow) {
        int progreso = pb.getProgress();

        Log.d("miguel", "Total: " + total);
        Log.d("miguel", "progreso actual:" + progreso);

        totalVeces++;
        Functions.myLog("miguel", "callback num veces llamado: " + totalVeces);

        if (progreso < 100) {
            progreso += (int) Math.ceil((100 / (double) total));
            pb.setProgress(progreso);
            tvProgreso.setText(progreso + " %");
            Functions.myLog("miguel", progreso + " %");
        } else {
            pb.setProgress(100);
            tvProgreso.setText("100 %");

            // The visibility check means that later calls after completion only rewrite 100 % and
            // do not play the reveal again.
            if (viewToShow != null && viewToShow.getVisibility() != View.VISIBLE) {
                Animations.appearFromBottom(viewToShow, 500);
                Animations.fadeInOut(viewToHide, 1, 0, 500);
            }
        }
    }

    /**
     * Builds the preload list: two pictures per squad player plus 114 fixed images (background 1,
     * executives 16, finance 8, coach 8, medic 1, level icons 50, shield boxes 7, mini coaches 6,
     * auction images 16, store background 1), so a squad of 25 gives 164 addresses.
     */
    private void descargarImagenes(final ProgressBar pb, final TextView tvProgreso, final View viewToHide, final View viewToShow) {
        ArrayList<Jugador> p = Usuario.getInstance().getListaPlantilla();
        String img, prefix;
        prefix = this.getResources().getString(R.string.img_cab);
        List<String> imagenes;
        imagenes = new ArrayList<String>();
        int i;
        Jugador j;
        // Jugadores
        for (i = 0; i < p.size(); i++) {
            j = p.get(i);

            img = prefix + ".r_" + j.getIdJugador() + ".png";
            imagenes.add(Config.config_cdn_base_url + img);

            img = prefix + ".m_" + j.getIdJugador() + ".png";
            imagenes.add(Config.config_cdn_base_url + img);
        }

        //menu background
        imagenes.add(Config.config_cdn_base_url + prefix + ".menu_background.default.jpg");

        // Directivo (3)
        for (i = 1; i <= 8; i++) { // nivel 1 - 8
            img = prefix + ".employed_3_1_" + i + ".png";
            imagenes.add(Config.config_cdn_base_url + img);

            img = prefix + ".employed_3_2_" + i + ".png";
            imagenes.add(Config.config_cdn_base_url + img);
        }
        // Finanzas
        for (i = 1; i <= 8; i++) { // nivel 1 - 8
            img = prefix + ".employed_0_1_" + i + ".png";
            imagenes.add(Config.config_cdn_base_url + img);
        }
        // Entrenador
        for (i = 1; i <= 8; i++) { // nivel 1 - 8
            img = prefix + ".employed_1_1_" + i + ".png";
            imagenes.add(Config.config_cdn_base_url + img);
        }

        // Medico
        img = prefix + ".employed_2_1.png";
        imagenes.add(Config.config_cdn_base_url + img);

        //Icon level
        for (i = 1; i <= 50; i++) {
            img = prefix + ".icon_level" + i + ".png";
            imagenes.add(Config.config_cdn_base_url + img);
        }

        // BoxShield
        img = prefix + ".boxshield_mega.png";
        imagenes.add(Config.config_cdn_base_url + img);
        for (i = 1; i <= 6; i++) {
            img = prefix + ".boxshield_pack" + i + ".png";
            imagenes.add(Config.config_cdn_base_url + img);
        }

        // Entrenadores Miniatura (6)
        for (i = 1; i <= 6; i++) {
            img = prefix + ".employed_1_" + i + "_mini.png";
            imagenes.add(Config.config_cdn_base_url + img);
        }

        // Imagenes equipamiento para las subastas
        for (i = 1; i <= 8; i++) {
            img = prefix + ".directiva_equipamiento.imagen." + i + ".jpg";
            imagenes.add(Config.config_cdn_base_url + img);

        }

        // Imaginenes general para las subastas
        for (i = 1; i <= 8; i++) {
            img = prefix + ".directiva_general.imagen." + i + ".jpg";
            imagenes.add(Config.config_cdn_base_url + img);
        }

        // imagen de fondo de la tienda
        img = prefix + ".img_tienda_default.jpg";
        imagenes.add(Config.config_cdn_base_url + img);

        // The array length is fixed here, and the callback passes it to updateProgreso, whose step
        // size assumes one call per image.
        String[] arrayImagenes = imagenes.toArray(new String[0]);

        Runnable callbackFailOrComplete = new Runnable() {
            public void run() {
                updateProgreso(arrayImagenes.length, pb, tvProgreso, viewToHide, viewToShow);
            }
        };

        ImageDownloader.downloadImagenes(getActivity().getApplicationContext(), arrayImagenes, callbackFailOrComplete);
    }

    /**
     * Second welcome step: the team shield and name, and a pager whose label follows the page
     * shown, from catchers (0) through starting shields (5); other page numbers leave the label
     * unchanged.
     */
    private void loadBienvenida02() {
        View v = Layer.inflar(getActivity(), R.layout.inc_alta_02, null, false);

        if (v != null) {
            v.setId(R.layout.inc_alta_02);

            Functions.setShieldTeam(Config.id_franquicia,
                    (ImageView) v.findViewById(R.id.inc_alta_02_iv_team_shield),
                    getActivity().getApplicationContext());
            ((TextView) v.findViewById(R.id.inc_alta_02_iv_team_name))
                    .setText(Usuario.getInstance().getNombreEquipo());

            TextView btn_continuar = (TextView) v.findViewById(R.id.inc_alta_02_tv_continuar);

            btn_continuar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    miInterfaz.removeLayerById(R.layout.inc_alta_02);
                    loadBienvenida03();
                }
            });

            // The continue button starts invisible; the text is set now so it is ready when the
            // button appears.
            btn_continuar.setVisibility(View.INVISIBLE);

            btn_continuar.setText(Lang.get("comun", "continuar"));

            final AlineacionInicialView hp = (AlineacionInicialView) v
                    .findViewById(R.id.inc_alta_02_hp_container);
            final TextView pageName = (TextView) v.findViewById(R.id.inc_alta_02_iv_name_page);
            pageName.setText(Lang.get("comun", "catchers"));
            hp.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {
                public void onScreenSwitched(final int screen) {
                    switch (screen) {
                        case 0:
                            pageName.setText(Lang.get("comun", "catchers"));
                            break;
                        case 1:
                            pageName.setText(Lang.get("comun", "pitchers"));
                            break;
                        case 2:
                            pageName.setText(Lang.get("comun", "infielders"));
                            break;
                        case 3:
                            pageName.setText(Lang.get("comun", "outfielders"));
                            break;
                        case 4:
                            pageName.setText(Lang.get("animacion", "cash_ini"));
                            break;
                        case 5:
                            pageName.setText(Lang.get("animacion", "shields_ini"));
                            break;
                        default:
                            break;
                    }
                }
            });

            // The layer goes on screen before the pager loads its content; the page indicator is
            // attached and the transition flag cleared only once loading ends.
            miInterfaz.setLayer(v);
            hp.initContentLoad(new Runnable() {

                @Override
                public void run() {
                    hp.setSeparadorView((LinearLayout) v
                            .findViewById(R.id.inc_alta_02_ll_pageindicator));

                    miInterfaz.setTransition(false);
                    Animations.showHomeEnterBienvenida02(v, hp);
                }
            });
        }
    }

    /**
     * Last welcome step: continue removes this step and the black backdrop, turns back on, removes
     * loadBienvenida from receivedData and runs loadHome.
     */
    private void loadBienvenida03() {
        View v = Layer.inflar(getActivity(), R.layout.inc_alta_03, null, false);

        if (v != null) {
            v.setId(R.layout.inc_alta_03);

            TextViewPulsado btnContinue = (TextViewPulsado) v.findViewById(R.id.inc_alta_03_tv_continuar);
            btnContinue.setText(Lang.get("animacion", "jugar"));

            ((TextView) v.findViewById(R.id.inc_alta_03_tv_enhorabuena_titulo))
                    .setText(Lang.get("comun", "enhorabuena"));
            ((TextView) v.findViewById(R.id.inc_alta_03_tv_enhorabuena_titulo))
                    .setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
            ((TextView) v.findViewById(R.id.inc_alta_03_tv_enhorabuena_texto))
                    .setText(Lang.get("animacion", "enhorabuena"));

            ImageView logo = (ImageView) v.findViewById(R.id.inc_alta_03_iv_logo);

            Functions.setShieldTeam(Config.id_franquicia,
                    logo,
                    getActivity().getApplicationContext());

            Animations.showHomeEnterBienvenida03(
                    logo,
                    btnContinue,
                    v.findViewById(R.id.inc_alta_03_iv_fondo_logo)
            );

            btnContinue.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    miInterfaz.removeLayerById(R.layout.inc_alta_03);
                    miInterfaz.removeLayerById(R.layout.inc_black);
                    miInterfaz.setBackEnabled(true);

                    receivedData.remove("loadBienvenida");
                    loadHome();
                }
            });

            miInterfaz.setLayer(v);
        }
    }

    /**
     * Uses its own font factory; the four button labels get their localised text and the condensed
     * font, the three main buttons the team colour and the sprint button a fixed colour.
     */
    private void loadTextos() {
        AbstractFontFactory fontFactory = new RobotoFontFactory(getActivity());
        TypefaceHelper typefaceHelper = TypefaceHelper.getInstance();

        TextView playMatchTv = (TextView) getView().findViewById(R.id.home_tv_play_match);
        TextView signingsTv = (TextView) getView().findViewById(R.id.home_tv_signings);
        TextView tournamentsTv = (TextView) getView().findViewById(R.id.home_tv_tournaments);
        TextView sprintsTv = (TextView) getView().findViewById(R.id.home_tv_sprint);

        playMatchTv.setText(Lang.get("seccion", "btn_jugar_partido"));
        signingsTv.setText(Lang.get("seccion", "btn_fichajes"));
        tournamentsTv.setText(Lang.get("seccion", "torneos"));
        sprintsTv.setText(Lang.get("seccion", "road_to_the_world_series"));

        LinkedList<TextView> textsToRobotize = new LinkedList<>();
        textsToRobotize.add(playMatchTv);
        textsToRobotize.add(signingsTv);
        textsToRobotize.add(tournamentsTv);
        textsToRobotize.add(sprintsTv);

        typefaceHelper.setTypefaceToGivenTexts(textsToRobotize, fontFactory.getCondensedFont());

        ((SolidColorImageViewPulsado) getView().findViewById(R.id.home_iv_jugar_partido)).setTeamColor(Functions.getColorPrincipalTeam());
        ((SolidColorImageViewPulsado) getView().findViewById(R.id.home_iv_signings)).setTeamColor(Functions.getColorPrincipalTeam());
        ((SolidColorImageViewPulsado) getView().findViewById(R.id.home_iv_tournaments)).setTeamColor(Functions.getColorPrincipalTeam());
        ((SolidColorImageViewPulsado) getView().findViewById(R.id.home_iv_sprint)).setTeamColor(getResources().getColor(R.color.sprints_homebutton_bg));
    }

    /**
     * Only for the Google Play store build: each call creates a new billing manager with the
     * configured public key and starts its setup.
     */
    public void loadPagosPendientes() {
        if (Config.config_id_store == Constant.STORE_GOOGLE_PLAY) {
            IabManager iabManager = new IabManager(getActivity(), new Handler(), Config.config_google_public_publisher_key);
            iabManager.startSetup();
        }
    }

    /**
     * Each run advances both counters by one PORTION_TIME step, so the countdowns match real time
     * only when the task runs every 100 ms.
     */
    private class ContadoresTt extends TimerTask {
        @Override
        public void run() {
            updateMejora();
            updateInstalacion();
        }
    }

    /**
     * Its own receivedData field hides the fragment's, so replies from this task never replace the
     * home data.
     */
    private class ConnectToServerPagosAsyncTask extends ConnectToServerAsyncTaskMaster {
        public JSONObject receivedData;

        public ConnectToServerPagosAsyncTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(Response_Holder rh) {
            // Mode 0 keeps no response; modes 1 and 2 store it before the base class handles the
            // reply.
            if (holder.getMode() == 0);
            else if (holder.getMode() == 1) {
                receivedData = rh.getResponse();
            } else if (holder.getMode() == 2) {
                receivedData = rh.getResponse();
            }

            super.onPostExecute(rh);
        }
    }
}
