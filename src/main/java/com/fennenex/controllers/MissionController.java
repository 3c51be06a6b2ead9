/*
 * Keeps the player's mission list in one shared object, fills it from the "misiones" object of a
 * user JSON, and asks the server for more missions after a random delay. loadMisiones replaces the
 * list, prunes it and, when the reply held fewer than config_misiones_max_num missions, calls
 * loadPeticion. The server reply then feeds back into loadMisiones, so requests repeat until one
 * of loadPeticion's guards stops them. launchMision, launchRecogerLastMision and the list rows
 * route each mission by state to one of two popups built on inc_mision: a details popup that
 * navigates on accept, and a collect popup that hands the mission to IMisiones.recoger. The list,
 * the loading flag and both timers are shared by these paths and their UI callbacks.
 */
package com.fennenex.controllers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.Alineacion;
import com.fennenex.core.Banco;
import com.fennenex.core.ContratarEmpleado;
import com.fennenex.core.MainActivity;
import com.fennenex.core.Misiones;
import com.fennenex.core.Socios;
import com.fennenex.core.Subastas;
import com.fennenex.core.Torneos;
import com.fennenex.core.challenges.Retos;
import com.fennenex.core.improve.ImproveFragment;
import com.fennenex.core.training.TrainingFragment;
import com.fennenex.data.Constant;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.tools.MissionTypes;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.fennenex.animations.DialogsAnimations.showCloseStepsPopup;
import static com.fennenex.animations.DialogsAnimations.showOpenStepsPopup;
import static com.fennenex.commons.Layer.inflar;
import static com.fennenex.data.Config.config_gameanalytics_abierto;
import static com.fennenex.data.Config.config_misiones_max_num;
import static com.fennenex.data.Config.config_misiones_nivel_min;
import static com.fennenex.data.Config.config_misiones_tiempo;
import static com.fennenex.lib.R.color.white;
import static com.fennenex.tools.Functions.formatearNumero;
import static com.fennenex.tools.Functions.getFormattedTextFromSecsChrono;
import static com.fennenex.tools.Functions.myLog;

/**
 * One instance serves the whole process. getInstance creates it lazily and without locking.
 */
public class MissionController {
    private static MissionController instance = null;
    /**
     * True from the moment a delayed assignment request is scheduled until one of that request's
     * runnables clears it. While it is true, loadPeticion will not schedule another request.
     */
    private boolean loading = false;
    /**
     * Only ever cancelled here, by the accept button of the details popup, and never scheduled in
     * this class. Once cancelled, a java.util.Timer accepts no new tasks.
     */
    private Timer timer = new Timer();
    /**
     * Countdown timer for the details popup. The initial instance means the popup buttons can call
     * cancel even when no countdown was started, as for tutorial or untimed missions.
     */
    private Timer tDesc = new Timer();
    /**
     * Replaced as a whole by loadMisiones. getListaMisiones hands out this same object, so callers
     * also see later pruning and state changes.
     */
    private List<Mision> lista_misiones = new ArrayList<>();
    /**
     * Rebuilt from the Context each time a popup is built, then used for every condensed typeface
     * in that popup.
     */
    private AbstractFontFactory fontFactory;

    private MissionController() {}

    /**
     * Creates the instance on first use and returns the same instance on every later call.
     */
    public static MissionController getInstance() {
        if (instance == null)
            instance = new MissionController();
        return instance;
    }

    /**
     * A null user does nothing at all, not even pruning. When "misiones" is absent, the current
     * list is kept, pruned, and a new mission is requested.
     */
    public void loadMisiones(JSONObject usuario) {
        if (usuario != null) {
            if (usuario.optJSONObject("misiones") != null) {
                myLog("misiones", "lenght: " + usuario.optJSONObject("misiones").length());
                JSONObject misionsFromUser = usuario.optJSONObject("misiones");
                // A new list, so any mission missing from this reply drops out instead of
                // lingering from an earlier load.
                lista_misiones = new ArrayList<>();
                for (Iterator<?> it = misionsFromUser.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    Mision m = new Mision(misionsFromUser.optJSONObject(key));
                    lista_misiones.add(m);
                    // Fires for every mission still in the NEW state each time a reply is loaded,
                    // so a mission left NEW across two loads is reported twice.
                    if (config_gameanalytics_abierto && m.getEstado() == Mision.k_MISSION_STATE_NEW)
                        GameAnalytics.newDesignEvent("Mision:Nueva", 0f, "" + m.getId_mision(), 0f, 0f, 0f);
                }
            }
            // Prunes the list, now the server's, before the size checks in loadPeticion read it.
            deleteUnusedMisions();
            // This test counts the server's raw entries, not the pruned list. For example, with a
            // cap of 3 and three entries of which one is pruned, no request is made even though
            // only two missions remain.
            if (usuario.optJSONObject("misiones") == null || usuario.optJSONObject("misiones").length() < config_misiones_max_num)
                loadPeticion();
        }
    }

    /**
     * The guards are checked in this order: player level, a request already pending, then list
     * size. The size test uses >, so a list exactly at the cap still reaches the timing lookup,
     * which can then end the attempt if it has no entry. synchronized shares the instance lock
     * with deleteUnusedMisions.
     */
    synchronized private void loadPeticion() {
        if (Usuario.getInstance().getNivel() < config_misiones_nivel_min)
            myLog("misiones", "No tenemos el nivel mínimo");
        else if (loading) {
            myLog("misiones", "Ya hay una peticion en espera");
        } else if (lista_misiones.size() > config_misiones_max_num)
            myLog("misiones", "Sobrepasamos el número de misiones máximas");
        else {
            // Created now but only executed once the random delay has passed.
            final ConnectToServerAsyncTaskMaster ct = new ConnectToServerAsyncTaskMaster(true);
            // Success handler for the request. It clears loading before calling loadMisiones, so
            // the loadPeticion that loadMisiones triggers is not blocked by this request's own
            // flag. A status of 0 counts as success.
            final Runnable rMisiones = new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    if (ct.getReceivedData() != null)
                        if (ct.getReceivedData().optInt("status") == 0) {
                            // The user object is refreshed before the missions are rebuilt from
                            // the same reply.
                            Usuario.getInstance().updateUsuario(ct.getReceivedData().optJSONObject("usuario"));
                            loadMisiones(ct.getReceivedData().optJSONObject("usuario"));
                        }
                }
            };

            // The timing table is keyed by the slot the next mission would fill. With 2 missions
            // the key is "3". A missing key means no request, which also caps the list.
            JSONObject j = config_misiones_tiempo.optJSONObject("" + (lista_misiones.size() + 1));
            if (j == null)
                loading = false;
            else {
                loading = true;
                //Obtenemos el tiempo en milisegundos.
                Random r = new Random();
                // Picks whole seconds in [min, max-1]. For example, min 30 and max 90 give 30 to
                // 89. max must be greater than min, because Random.nextInt needs a positive bound.
                int s = r.nextInt(j.optInt("max") - j.optInt("min")) + j.optInt("min");
                // Converts the picked seconds to milliseconds for postDelayed. For example, 45
                // seconds gives 45000.
                long delayMillis = s * 1000;
                // Hacemos la peticion para la asignacion de mision
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading = true;
                        // Both runnables clear loading. The first does only that, while rMisiones
                        // also applies the reply.
                        ct.execute(new Connect_Holder("misiones.php", "op=asignar", 2, new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                            }
                        }, rMisiones));
                    }
                }, delayMillis);
            }
        }
    }

    /**
     * Counts straight from the list without pruning first, unlike getMisionesCount.
     */
    public int getNumNewMision() {
        int count = 0;
        for (Mision m : lista_misiones)
            if (m.getEstado() == Mision.k_MISSION_STATE_NEW)
                count++;
        return count;
    }

    public int getMisionesCompletedCount() {
        int count = 0;
        for (Mision m : lista_misiones)
            if (m.getEstado() == Mision.k_MISSION_STATE_COMPLETE)
                count++;
        return count;
    }

    /**
     * Prunes first, so the count leaves out missions in the NONE state and expired timed missions.
     */
    public int getMisionesCount() {
        deleteUnusedMisions();
        return lista_misiones.size();
    }

    /**
     * Returns the live list, not a copy, and does not prune it first.
     */
    public List<Mision> getListaMisiones() {
        return lista_misiones;
    }

    /**
     * Local only: it prunes, then moves every NEW mission to IN_PROGRESS without telling the
     * server.
     */
    public void setAllMisionToNotNew() {
        deleteUnusedMisions();
        for (Mision m : lista_misiones)
            if (m.getEstado() == Mision.k_MISSION_STATE_NEW)
                m.setEstado(Mision.k_MISSION_STATE_IN_PROGRESS);
    }

    /**
     * Only element 0 decides the tutorial route, so a tutorial at the head opens its popup even
     * when more missions follow. Two or more non-tutorial missions open the list screen, and
     * exactly one opens its popup directly. An empty list does nothing, and the list is not pruned
     * first.
     */
    public void launchMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt) {
        if (lista_misiones.size() != 0) {
            if (lista_misiones.get(0).isTutorial())    //Misiones tipo tutorial
                launchTutorialMision(lista_misiones.get(0), miInterfaz, iMisiones, cxt);
            else if (lista_misiones.size() > 1) { //Misiones normales
                miInterfaz.setTransition(true);
                miInterfaz.cambiarDeFragment(new Misiones(MissionTypes.TYPE_NORMAL, -1));
            } else //Misiones normales pero sólo hay nueva misión
                launchDynamicMision(miInterfaz, iMisiones, cxt, lista_misiones.get(0));
        }
    }

    /**
     * Appends one row per mission to ll, in list order. Building a row moves a NEW mission to
     * IN_PROGRESS, so showing the list marks missions as seen. The list is not pruned first.
     */
    public void loadItemsDynamicMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, LinearLayout ll) {
        for (int i = 0; i < lista_misiones.size(); i++) {
            // Inflated without attaching; the row is added to ll only after it is filled. A null
            // row is skipped.
            final View item = inflar(cxt, R.layout.item_misiones_lista, ll, false);
            if (item != null) {
                final Mision m = lista_misiones.get(i);
                ((TextView) item.findViewById(R.id.item_misiones_lista_tv_titulo)).setText(m.getTitulo());
                LinearLayout llRecompensa = ((LinearLayout) item.findViewById(R.id.item_misiones_lista_ll_recompensa));
                // Hides every reward slot first, so only the types the mission lists become
                // visible.
                for (int j = 0; j < llRecompensa.getChildCount(); j++)
                    ((LinearLayout) llRecompensa.getChildAt(j)).setVisibility(View.GONE);
                JSONArray jRecompensa = m.getRecompensa();
                for (int k = 0; k < jRecompensa.length(); k++) {
                    JSONObject j = jRecompensa.optJSONObject(k);
                    // Reward types map to fixed child slots of the reward row: type 1 goes to
                    // child 1, type 2 to child 2, and type 5 to child 0. Any other type stays
                    // hidden. The popup (inc_mision) orders its slots otherwise (type 2 in child 0,
                    // type 5 in child 2), so the slot order depends on each layout.
                    if (j.optInt("tipo") == Integer.parseInt("1")) {
                        LinearLayout llpremio = (LinearLayout) llRecompensa.getChildAt(1);
                        llpremio.setVisibility(View.VISIBLE);
                        ((TextView) llpremio.getChildAt(1)).setText(formatearNumero(j.optInt("cantidad")));
                    } else if (j.optInt("tipo") == Integer.parseInt("2")) {
                        LinearLayout llpremio = (LinearLayout) llRecompensa.getChildAt(2);
                        llpremio.setVisibility(View.VISIBLE);
                        ((TextView) llpremio.getChildAt(1)).setText(formatearNumero(j.optInt("cantidad")));
                    } else if (j.optInt("tipo") == Integer.parseInt("5")) {
                        LinearLayout llpremio = (LinearLayout) llRecompensa.getChildAt(0);
                        llpremio.setVisibility(View.VISIBLE);
                        ((TextView) llpremio.getChildAt(1)).setText(formatearNumero(j.optInt("cantidad")));
                    }
                }

                // Every state other than NEW and IN_PROGRESS, including COMPLETE, takes the
                // collect branch below.
                if (m.getEstado() == Mision.k_MISSION_STATE_NEW || m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS) {
                    if (m.getEstado() == Mision.k_MISSION_STATE_NEW)
                        m.setEstado(Mision.k_MISSION_STATE_IN_PROGRESS);
                    item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.GONE);
                    item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.VISIBLE);
                    ((TextView) item.findViewById(R.id.item_misiones_lista_tv_progreso)).setText(m.getProgreso() + "/" + m.getTotal());

                    // A duration of 0 marks an untimed mission, so the clock icon and time text
                    // are hidden.
                    if (m.getTiempo() == 0) {
                        item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(View.GONE);
                        item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.GONE);
                    } else {
                        item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.VISIBLE);
                    }
                    // Posted so it runs after layout, when getWidth returns the bar's measured
                    // width; before layout the width would be 0. The bar is then shrunk to the
                    // progress fraction. For example, progress 3 of 4 on a 200 px bar gives 150
                    // px.
                    item.post(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout llBarra = (FrameLayout) item.findViewById(R.id.item_misiones_lista_fl_barra);
                            float portion = ((float) m.getProgreso() / (float) m.getTotal()) * 1f;
                            float max = llBarra.getWidth();
                            float width = max * portion;
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llBarra.getLayoutParams();
                            lp.width = (int) width;
                            llBarra.setLayoutParams(lp);
                        }
                    });
                    // Routes by the mission's state at tap time, not the state when the row was
                    // built.
                    item.findViewById(R.id.item_misiones_lista_view_recoger).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchDynamicMision(miInterfaz, iMisiones, cxt, m);
                        }
                    });
                } else {
                    // For the collect branch, the row's time text is reused as a white "recoger"
                    // label, and the progress bar and clock are hidden.
                    item.findViewById(R.id.item_misiones_lista_ll_back).setBackgroundResource(R.drawable.celda_ok_misiones_list);
                    item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.VISIBLE);
                    item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.GONE);
                    item.findViewById(R.id.item_misiones_lista_iv_barra_back).setVisibility(View.GONE);
                    item.findViewById(R.id.item_misiones_lista_fl_barra).setVisibility(View.GONE);
                    item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.GONE);
                    item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.GONE);
                    item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.VISIBLE);
                    ((TextView) item.findViewById(R.id.item_misiones_lista_tv_tiempo)).setText(Lang.get("comun", "recoger"));
                    ((TextView) item.findViewById(R.id.item_misiones_lista_tv_tiempo)).setTextColor(cxt.getResources().getColor(white));
                    // Opens the collect popup directly, whatever the mission's state.
                    item.findViewById(R.id.item_misiones_lista_view_recoger).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
                        }
                    });
                }
                ll.addView(item);
            }
        }
    }

    /**
     * NEW and IN_PROGRESS open the details popup and COMPLETE opens the collect popup. Any other
     * state does nothing.
     */
    private void launchDynamicMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, final Mision m) {
        if (m.getEstado() == Mision.k_MISSION_STATE_NEW || m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS)
            loadMisionNueva(miInterfaz, iMisiones, cxt, m);
        else if (m.getEstado() == Mision.k_MISSION_STATE_COMPLETE)
            loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
    }

    /**
     * Builds the details popup for one mission: title, text, reward slots and, for non-tutorial
     * missions, the progress bar and an optional live countdown. The popup is added as a layer,
     * and its buttons stop the countdown before closing or navigating.
     */
    private void loadMisionNueva(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, final Mision m) {
        final View v = inflar(cxt, R.layout.inc_mision, null, false);
        if (v != null) {
            fontFactory = new RobotoFontFactory(cxt);
            // Reuses the layout resource value as the view id; the later
            // removeLayerById(R.layout.inc_mision) calls pass that same value.
            v.setId(R.layout.inc_mision);
            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo)).setText(m.getTitulo().toUpperCase());
            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo_desc)).setText(Lang.get("misiones", "nueva_tarea"));
            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
            ((RelativeLayout) v.findViewById(R.id.inc_mision_rl_lineas)).setBackgroundColor(Functions.getColorPrincipalTeam());

            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo_desc)).setTypeface(fontFactory.getCondensedFont());

            ((TextView) v.findViewById(R.id.inc_mision_tv_desc)).setText(m.getTexto());
            ((TextView) v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setText(Lang.get("torneos", "recompensa").toUpperCase());
            ((TextView) v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setTextColor(Functions.getColorPrincipalTeam());
            ((TextView) v.findViewById(R.id.inc_mision_tv_desc)).setTypeface(fontFactory.getCondensedFont());
            ((TextView) v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setTypeface(fontFactory.getCondensedFont());

            // This popup locates the amount fields by id (coins, cash, exp) rather than by child
            // position as the list rows do.
            LinearLayout llRecompensa = ((LinearLayout) v.findViewById(R.id.inc_mision_ll_recompensa));
            for (int i = 0; i < llRecompensa.getChildCount(); i++)
                ((LinearLayout) llRecompensa.getChildAt(i)).setVisibility(View.GONE);
            JSONArray jRecompensa = m.getRecompensa();
            for (int i = 0; i < jRecompensa.length(); i++) {
                JSONObject j = jRecompensa.optJSONObject(i);
                if (j.optInt("tipo") == Integer.parseInt("1")) {
                    ((LinearLayout) llRecompensa.getChildAt(1)).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.inc_mision_tv_coins)).setText(formatearNumero(j.optInt("cantidad")));
                    ((TextView) v.findViewById(R.id.inc_mision_tv_coins)).setTypeface(fontFactory.getCondensedFont());
                } else if (j.optInt("tipo") == Integer.parseInt("2")) {
                    ((LinearLayout) llRecompensa.getChildAt(0)).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.inc_mision_tv_cash)).setText(formatearNumero(j.optInt("cantidad")));
                    ((TextView) v.findViewById(R.id.inc_mision_tv_cash)).setTypeface(fontFactory.getCondensedFont());
                } else if (j.optInt("tipo") == Integer.parseInt("5")) {
                    ((LinearLayout) llRecompensa.getChildAt(2)).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.inc_mision_tv_exp)).setText(formatearNumero(j.optInt("cantidad")));
                    ((TextView) v.findViewById(R.id.inc_mision_tv_exp)).setTypeface(fontFactory.getCondensedFont());
                }
            }

            // Tutorial missions show neither progress nor duration.
            if (m.isTutorial()) {
                v.findViewById(R.id.inc_mision_iv_barra_back).setVisibility(View.GONE);
                v.findViewById(R.id.inc_mision_fl_barra).setVisibility(View.GONE);
                v.findViewById(R.id.inc_mision_tv_progreso).setVisibility(View.GONE);
                v.findViewById(R.id.inc_mision_tv_texto_duracion).setVisibility(View.GONE);
                v.findViewById(R.id.inc_mision_tv_duracion).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.inc_mision_fl_barra).setVisibility(View.VISIBLE);
                v.findViewById(R.id.inc_mision_tv_progreso).setVisibility(View.VISIBLE);
                v.findViewById(R.id.inc_mision_tv_texto_duracion).setVisibility(View.VISIBLE);
                v.findViewById(R.id.inc_mision_tv_duracion).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.inc_mision_tv_progreso)).setText(m.getProgreso() + "/" + m.getTotal());
                ((TextView) v.findViewById(R.id.inc_mision_tv_progreso)).setTypeface(fontFactory.getCondensedFont());
                ((TextView) v.findViewById(R.id.inc_mision_tv_progreso)).setTextColor(Functions.getColorPrincipalTeam());

                // Same posted width calculation as the list rows: the bar's laid-out width
                // multiplied by progress over total.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout llBarra = (FrameLayout) v.findViewById(R.id.inc_mision_fl_barra);
                        float portion = ((float) m.getProgreso() / (float) m.getTotal()) * 1f;
                        float max = llBarra.getWidth();
                        float width = max * portion;
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llBarra.getLayoutParams();
                        lp.width = (int) width;
                        llBarra.setLayoutParams(lp);
                    }
                });
                final TextView tvCrono = ((TextView) v.findViewById(R.id.inc_mision_tv_duracion));
                ((TextView) v.findViewById(R.id.inc_mision_tv_duracion)).setTypeface(fontFactory.getCondensedFont());
                // An untimed mission hides the duration label and value. A timed one starts a
                // ticker with no initial delay and a one-second period.
                if (m.getTiempo() == 0) {
                    v.findViewById(R.id.inc_mision_tv_texto_duracion).setVisibility(View.GONE);
                    tvCrono.setVisibility(View.GONE);
                } else {
                    // Each timed popup puts its own Timer in the field. The buttons cancel
                    // whichever Timer the field holds when they are clicked.
                    tDesc = new Timer();
                    tDesc.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (tvCrono != null)
                                tvCrono.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tvCrono != null)
                                            tvCrono.setText(getFormattedTextFromSecsChrono(m.getTiempo_restante()));
                                    }
                                });
                        }
                    }, 0, 1000);
                }
            }

            // Views animated in this order by both the open and close step animations.
            final ArrayList<View> animviews = new ArrayList<>();
            animviews.add(v.findViewById(R.id.inc_mision_rl_lineas));
            animviews.add(v.findViewById(R.id.inc_mision_rl_titulo));
            animviews.add(v.findViewById(R.id.inc_mision_rl_content));

            // The "later" button and the close icon behave the same way: stop the countdown, play
            // the close animation, and remove the popup only once the animation finishes.
            v.findViewById(R.id.inc_mision_tv_cancelar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tDesc.cancel();
                    showCloseStepsPopup(animviews, new Runnable() {
                        @Override
                        public void run() {
                            miInterfaz.removeLayerById(R.layout.inc_mision);
                        }
                    });
                }
            });

            v.findViewById(R.id.inc_mision_iv_cerrar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tDesc.cancel();
                    showCloseStepsPopup(animviews, new Runnable() {
                        @Override
                        public void run() {
                            miInterfaz.removeLayerById(R.layout.inc_mision);
                        }
                    });
                }
            });

            ((TextView) v.findViewById(R.id.inc_mision_tv_cancelar)).setText(Lang.get("misiones", "en_otro_momento"));
            ((TextView) v.findViewById(R.id.inc_mision_tv_cancelar)).setTypeface(fontFactory.getCondensedFont());

            // Stops both timers, closes the missions fragment unless checkLastFragment reports
            // true, and removes this popup, all before navigating. The cast means miInterfaz must
            // be a MainActivity. Ids that match no fragment, no shop id and not 104 only close the
            // popup.
            v.findViewById(R.id.inc_mision_tv_aceptar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tDesc.cancel();
                    timer.cancel();
                    //Cerramos las misiones
                    if (!((MainActivity) miInterfaz).checkLastFragment()) {
                        //Cerramos la capa que tenemos activa de las misiones -> El fragment de las misiones
                        miInterfaz.finishFragment();
                    }
                    miInterfaz.removeLayerById(R.layout.inc_mision);    //Cerramos el popup de esta mision.
                    // Returns a fresh fragment for the mapped ids. For example, 105 opens Socios.
                    CommonFragment cf = getFragmentToGo(m.getId_mision()); //Obtenemos el fragmento a cargar
                    if (cf != null)
                        miInterfaz.cambiarDeFragment(cf);
                    else if (m.getId_mision() == 10 || m.getId_mision() == 112 || m.getId_mision() == 111
                            || m.getId_mision() == 109)
                        iMisiones.abrirTienda(m.getId_mision());
                    else if (m.getId_mision() == 104){
                        //No se carga ningún fragment, así que cerramos la lista de misiones
                        tDesc.cancel();
                        timer.cancel();
                        // Mission 104 opens no screen, so the mission list layer is closed as
                        // well.
                        miInterfaz.removeLayerById(R.layout.inc_misiones_lista);
                        miInterfaz.removeLayerById(R.layout.inc_mision);    //Cerramos el popup de esta mision.
                    }
                }
            });

            ((TextView) v.findViewById(R.id.inc_mision_tv_aceptar)).setText(Lang.get("misiones", "ir_ya"));
            ((TextView) v.findViewById(R.id.inc_mision_tv_aceptar)).setTypeface(fontFactory.getCondensedFont());


            // Queued through post so it runs after this method, including the setLayer call below,
            // has returned.
            v.post(new Runnable() {
                @Override
                public void run() {
                    showOpenStepsPopup(animviews);
                }
            });

            miInterfaz.setLayer(v);
        }
    }

    //Se usa para mostrar la ventana modal de recoger misión.
    private void loadMisionRecoger(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, final Mision m) {
        miInterfaz.removeLayerById(R.layout.inc_mision);
        View v = inflar(cxt, R.layout.inc_mision, null, false);
        if (v != null) {
            fontFactory = new RobotoFontFactory(cxt);
            // Same id reuse as in the details popup, so the later removeLayerById calls find this
            // view.
            v.setId(R.layout.inc_mision);
            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo_desc)).setText(Lang.get("misiones", "mision_completada"));
            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo)).setText(m.getTitulo().toUpperCase());
            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
            ((TextView) v.findViewById(R.id.inc_mision_tv_desc)).setText(m.getTexto());
            ((TextView) v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setText(Lang.get("levelup", "has_conseguido"));
            ((TextView) v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setTextColor(Functions.getColorPrincipalTeam());
            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo_desc)).setTypeface(fontFactory.getCondensedFont());
            ((TextView) v.findViewById(R.id.inc_mision_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
            ((TextView) v.findViewById(R.id.inc_mision_tv_desc)).setTypeface(fontFactory.getCondensedFont());
            ((TextView) v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setTypeface(fontFactory.getCondensedFont());

            ((ImageView) v.findViewById(R.id.inc_mision_iv_employed)).setImageResource(R.drawable.chica_misiones_completada__android);

            ///Obtenemos la recompensa de la mision
            LinearLayout llRecompensa = ((LinearLayout) v.findViewById(R.id.inc_mision_ll_recompensa));
            for (int i = 0; i < llRecompensa.getChildCount(); i++)
                ((LinearLayout) llRecompensa.getChildAt(i)).setVisibility(View.GONE);
            // A null reward shows no slots. Further down, the button also gets a plain accept
            // label and the reward heading is hidden.
            JSONArray jRecompensa = m.getRecompensa();
            if (jRecompensa != null)
                for (int i = 0; i < jRecompensa.length(); i++) {
                    JSONObject j = jRecompensa.optJSONObject(i);
                    if (j.optInt("tipo") == Integer.parseInt("1")) {
                        ((LinearLayout) llRecompensa.getChildAt(1)).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.inc_mision_tv_coins)).setText(formatearNumero(j.optInt("cantidad")));
                        ((TextView) v.findViewById(R.id.inc_mision_tv_coins)).setTypeface(fontFactory.getCondensedFont());
                    } else if (j.optInt("tipo") == Integer.parseInt("2")) {
                        ((LinearLayout) llRecompensa.getChildAt(0)).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.inc_mision_tv_cash)).setText(formatearNumero(j.optInt("cantidad")));
                        ((TextView) v.findViewById(R.id.inc_mision_tv_cash)).setTypeface(fontFactory.getCondensedFont());
                    } else if (j.optInt("tipo") == Integer.parseInt("5")) {
                        ((LinearLayout) llRecompensa.getChildAt(2)).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.inc_mision_tv_exp)).setText(formatearNumero(j.optInt("cantidad")));
                        ((TextView) v.findViewById(R.id.inc_mision_tv_exp)).setTypeface(fontFactory.getCondensedFont());
                    }
                }

            // A collect popup shows neither countdown nor progress, only the tick.
            v.findViewById(R.id.inc_mision_tv_duracion).setVisibility(View.GONE);
            v.findViewById(R.id.inc_mision_tv_texto_duracion).setVisibility(View.GONE);
            v.findViewById(R.id.inc_mision_iv_barra_back).setVisibility(View.GONE);
            v.findViewById(R.id.inc_mision_fl_barra).setVisibility(View.GONE);
            v.findViewById(R.id.inc_mision_tv_progreso).setVisibility(View.GONE);
            v.findViewById(R.id.inc_mision_iv_tick).setVisibility(View.VISIBLE);

            final ArrayList<View> animviews = new ArrayList<>();
            animviews.add(v.findViewById(R.id.inc_mision_rl_lineas));
            animviews.add(v.findViewById(R.id.inc_mision_rl_titulo));
            animviews.add(v.findViewById(R.id.inc_mision_rl_content));

            // INVISIBLE keeps the button's space in the layout. No listener is attached to the
            // close icon here, so accept is the exit this method wires.
            v.findViewById(R.id.inc_mision_tv_cancelar).setVisibility(View.INVISIBLE);

            // The mission is handed to recoger, and back navigation is re-enabled, only after the
            // close animation ends and the popup is removed.
            v.findViewById(R.id.inc_mision_tv_aceptar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCloseStepsPopup(animviews, new Runnable() {
                        @Override
                        public void run() {
                            miInterfaz.removeLayerById(R.layout.inc_mision);
                            iMisiones.recoger(m);
                            miInterfaz.setBackEnabled(true);
                        }
                    });
                }
            });

            // Chooses the accept label: "recoger_ahora" when the mission has a reward, the generic
            // accept text when it has none.
            if (jRecompensa != null) {
                ((TextView) v.findViewById(R.id.inc_mision_tv_aceptar)).setText(Lang.get("misiones", "recoger_ahora"));
                ((TextView) v.findViewById(R.id.inc_mision_tv_aceptar)).setTypeface(fontFactory.getCondensedFont());
            } else {
                ((TextView) v.findViewById(R.id.inc_mision_tv_aceptar)).setText(Lang.get("comun", "btn_aceptar"));
                ((TextView) v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setVisibility(View.GONE);
            }
            // Back stays disabled while this popup is up; only the accept callback turns it back
            // on.
            miInterfaz.setBackEnabled(false);
            miInterfaz.setLayer(v);

            v.post(new Runnable() {
                @Override
                public void run() {
                    showOpenStepsPopup(animviews);
                }
            });
        }
    }

    /**
     * Same routing as launchDynamicMision: NEW and IN_PROGRESS open the details popup, COMPLETE
     * opens the collect popup, and any other state does nothing.
     */
    private void launchTutorialMision(final Mision m, final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt) {
        if (m.getEstado() == Mision.k_MISSION_STATE_NEW || m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS)
            loadMisionNueva(miInterfaz, iMisiones, cxt, m);
        else if (m.getEstado() == Mision.k_MISSION_STATE_COMPLETE)
            loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
    }

    /**
     * Opens the first mission in list order whose state is COMPLETE, then stops. Both routes
     * therefore reach the collect popup. With no completed mission it does nothing, and the list
     * is not pruned first.
     */
    public void launchRecogerLastMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt) {
        for (int i = 0; i < lista_misiones.size(); i++) {
            final Mision m = lista_misiones.get(i);
            if (m.getEstado() == Mision.k_MISSION_STATE_COMPLETE) {
                if (m.isTutorial())
                    launchTutorialMision(m, miInterfaz, iMisiones, cxt);
                else
                    launchDynamicMision(miInterfaz, iMisiones, cxt, m);
                return;
            }
        }
    }

    /**
     * Maps a mission id to a new fragment instance on each call. Every other id gives null,
     * including the shop ids 10, 109, 111 and 112 and id 104, which the accept handler treats
     * separately.
     */
    private CommonFragment getFragmentToGo(int id_mision) {
        CommonFragment fragment;
        switch (id_mision) {
            case 2:
            case 102:
                fragment = new TrainingFragment();
                break;

            case 1:
                fragment = new Alineacion();
                break;

            case 3:
            case 105:
                fragment = new Socios();
                break;

            case 4:
            case 100:
            case 108:
            case 200:
            case 201:
                fragment = new Retos();
                break;

            case 5:
                fragment = new Banco();
                break;

            case 6:
            case 103:
            case 107:
                fragment = new Torneos();
                break;

            case 7:
            case 101:
                fragment = new ImproveFragment();
                break;

            case 9:
                fragment = new ContratarEmpleado(Constant.EMPLEADO_ENTRENADOR);
                break;

            case 110:
                fragment = new Subastas();
                break;

            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Removes missions in the NONE state and non-tutorial IN_PROGRESS missions whose remaining
     * time is below zero and whose duration is nonzero. For example, a mission with duration 3600
     * and remaining -5 is removed, while one with duration 0 is kept. Expired NEW and COMPLETE
     * missions stay.
     */
    synchronized public void deleteUnusedMisions() {
        // Matches are collected and then removed in one step, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        List<Mision> toDelete = new ArrayList<>();
        for (Mision m : lista_misiones) {
            if (m.getEstado() == Mision.k_MISSION_STATE_NONE)
                toDelete.add(m);
            else if (!m.isTutorial() && m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS && m.getTiempo_restante() < 0 && m.getTiempo() != 0)
                toDelete.add(m);
        }
        lista_misiones.removeAll(toDelete);
    }
}
