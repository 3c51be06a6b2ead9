/*
 * Shows the result of a challenge match from the server response. onCreate picks the match object
 * out of "datos" and wraps it in a Match. onActivityCreated then binds the views through
 * ResultChallengesXML and starts the animations. Next it runs the reward, equipment, achievement
 * and level checks, and finally fills the scoreboard, the box-score tables and the click handlers.
 * The parsed response stays in receivedData: the reward and equipment checks read it, and
 * onDestroyView passes it on to refresh tournaments and sprint rivals. Views are only touched once
 * onActivityCreated has created _xml, so the populate methods and listeners depend on that order.
 */
package com.fennenex.core.challenges.result;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.controllers.MissionController;
import com.fennenex.core.FichaEquipo;
import com.fennenex.core.LevelUp;
import com.fennenex.core.TorneoReward;
import com.fennenex.core.challenges.Match;
import com.fennenex.core.challenges.RetosDetalles;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result screen shown after a challenge match. It is built from the server response passed to the
 * constructor (kept in its arguments), and that response is needed again in onDestroyView to refresh tournament data.
 */
public class ResultChallengesFragment extends CommonFragment {

    /**
     * Built from the chosen match object; every populate method and listener reads teams, scores
     * and colors from it.
     */
    private Match _json;
    /**
     * The same match JSON is kept raw so the details screen can be opened with it.
     */
    private JSONObject _matchJson;
    /**
     * Set true only when the response has neither sprint nor partido and the match is taken from
     * mi_partido.
     */
    private boolean tournamentMatch = false;
    /**
     * Opens and closes the detailed result; it is created in onActivityCreated once the views are
     * bound.
     */
    private ResultChallengesAnimations _resultChallengesAnimations;
    private ResultChallengesXML _xml;

    public ResultChallengesFragment() {
        // Empty constructor required for fragment subclasses: the system creates the screen again
        // from its arguments (the response)
    }

    /**
     * The response is serialized with toString so it fits in a Bundle; onCreate parses it back
     * under the same "receivedData" key.
     */
    public ResultChallengesFragment(JSONObject rd) {
        Bundle b = new Bundle();
        b.putString("receivedData", rd.toString());
        setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the stored string back into receivedData; if parsing throws, the exception is
        // only printed.
        try { receivedData = new JSONObject(getArguments().getString("receivedData")); } catch (JSONException e) { e.printStackTrace(); }
        JSONObject obj = receivedData.optJSONObject("datos");

        // The match object is chosen in this order: datos.sprint if present; otherwise
        // datos.mi_partido (marked as a tournament match) when datos has no partido; otherwise
        // datos itself. For example, {"datos":{"partido":{...}}} leaves obj as the whole datos
        // object, not its partido member.
        if (obj.optJSONObject("sprint") != null)
            obj = receivedData.optJSONObject("datos").optJSONObject("sprint");
        else if (obj.optJSONObject("partido") == null) {
            obj = receivedData.optJSONObject("datos").optJSONObject("mi_partido");
            tournamentMatch = true;
        }

        _matchJson = obj;
        _json = new Match(obj);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.challenges_result, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //inicializar
        _xml = new ResultChallengesXML(this);
        // The animations work on the bound views, so _xml must exist before start is called.
        _resultChallengesAnimations = ResultChallengesAnimations.start(_xml);
        //setcabecera
        setCabeceraLayout();
        //cambiarcabecera
        ((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("retos", "resumen_partido"));

        // Reward and equipment dialogs come first, then achievements, then the level-up, mission
        // and header updates; views are filled and listeners attached last.
        checkRewardsAndEquipments();
        checkLogros();
        doGeneralUpdates();
        populateViews();
        setListeners();

        //mostrar intersticial
        if (_json.userHasWon())
            loadIntersticial("ganar_partido");

    }

    private void checkRewardsAndEquipments() {
        // The tournament reward is shown only when datos has both a non-null recompensa and a
        // non-null torneo. In that case checkEquipments runs from the reward's callback so its
        // dialog follows; otherwise it runs at once.
        if (!receivedData.optJSONObject("datos").isNull("recompensa") && !receivedData.optJSONObject("datos").isNull("torneo")) {
            TorneoReward.show(receivedData.optJSONObject("datos"), this, new Runnable() {
                @Override
                public void run() {
                    checkEquipments();
                }
            });

        } else
            checkEquipments();

    }

    private void checkEquipments() {
        // Reads usuario.mensaje; with no usuario or no mensaje, nothing is shown.
        if (receivedData != null && !receivedData.isNull("usuario")) {
            try {
                //hay equipamientos
                JSONObject msj = receivedData.optJSONObject("usuario").optJSONObject("mensaje");
                if (msj != null) {
                    // tipo arrives as a string. A value of 3 or 4 shows a new item through
                    // loadNuevoItem, and any other value goes to loadNoEquipamientos; e.g. "4"
                    // parses to 4 and takes the first branch.
                    int tipo = Integer.parseInt(receivedData.optJSONObject("usuario").optJSONObject("mensaje").getString("tipo"));
                    if (tipo == Integer.parseInt("4") || tipo == Integer.parseInt("3"))
                        loadNuevoItem(msj);
                    else
                        //han quitado equipamientos
                        loadNoEquipamientos(msj);
                }
            } catch (JSONException e) {
                // A missing tipo key makes getString throw; the exception is only printed, so no
                // message is shown.
                e.printStackTrace();
            }
        }
    }

    private void checkLogros() {
        //sumar logros
        if (_json.userHasWon() && receivedData.optJSONObject("datos").isNull("torneo")) {
            PlayGames playGames = PlayGames.getInstance();
            playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_partidos10"));
            playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_partidos100"));
            playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_partidos250"));
            playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_partidos500"));
        }
    }

    /**
     * Shows any level-up, collects the last mission through MissionController, loads a milestone
     * if needed, then refreshes the header with true.
     */
    private void doGeneralUpdates() {
        //subir de nivel
        LevelUp.show(this);

        //AUTOMATIC RECOGER LAST MISION CALLER
        MissionController.getInstance().launchRecogerLastMision(miInterfaz, iMisiones, getActivity());

        loadHitoIfNeedIt();

        updateHeader(true);
    }

    private void setListeners() {
        _xml.result_challenges_tvp_show_detail_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _resultChallengesAnimations.openResult();
            }
        });

        _xml.result_challenges_tvp_hide_detail_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _resultChallengesAnimations.closeResult();
            }
        });

        _xml.result_challenges_tvp_close_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.finishFragment();
            }
        });

        // The left name shows the local team and the right the away team, so the flag is inverted
        // for the left FichaEquipo and passed unchanged for the right; the details screen gets the
        // unchanged value.
        final boolean rival = _json.isPlayedOnHome();

        _xml.tv_left_team_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.cambiarDeFragment(new FichaEquipo(!rival, _json._localTeam));
            }
        });

        _xml.tv_right_team_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.cambiarDeFragment(new FichaEquipo(rival, _json._awayTeam));
            }
        });

        // The user's own side of the match: its team value and the equipment behind it.
        _xml.tv_team_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RetosDetalles with the raw match JSON kept in onCreate, not the parsed
                // Match.
                miInterfaz.cambiarDeFragment(new RetosDetalles(rival, _matchJson));
            }
        });
    }

    private void populateViews() {
        Functions.setShieldTeam(_json._localTeam.getIdFranquicia(), _xml.iv_left_shield, getActivity().getApplicationContext());
        Functions.setShieldTeam(_json._awayTeam.getIdFranquicia(), _xml.iv_right_shield, getActivity().getApplicationContext());

        _xml.tv_left_team_name.setText(_json._localTeam.getNombreEquipo().toUpperCase());
        _xml.tv_right_team_name.setText(_json._awayTeam.getNombreEquipo().toUpperCase());

        // Each value's text color is that team's color, which is also used for its circle and its
        // table separator.
        _xml.tv_left_team_value.setText(Functions.formatearNumero(_json._localTeam.getValue()));
        _xml.tv_left_team_value.setTextColor(_json.getColorLocalTeam());

        _xml.tv_right_team_value.setText(Functions.formatearNumero(_json._awayTeam.getValue()));
        _xml.tv_right_team_value.setTextColor(_json.getColorAwayTeam());

        // Without a reward, both the text and the icon become INVISIBLE, so the layout keeps their
        // space.
        if (_json.hasReward())
            _xml.tv_reward.setText(_json.getReward());
        else {
            _xml.tv_reward.setVisibility(View.INVISIBLE);
            _xml.reward_icon.setVisibility(View.INVISIBLE);
        }

        _xml.score_team_left.setText(_json.getScoreLocalTeam());
        _xml.score_team_right.setText(_json.getScoreAwayTeam());

        _xml.iv_local_circle.getBackground().setColorFilter(_json.getColorLocalTeam(), PorterDuff.Mode.SRC_ATOP);
        _xml.iv_away_circle.getBackground().setColorFilter(_json.getColorAwayTeam(), PorterDuff.Mode.SRC_ATOP);

        _xml.tv_acronym_local.setText(_json._localTeam.getSiglas());
        _xml.tv_acronym_away.setText(_json._awayTeam.getSiglas());

        _xml.tv_team_details.setText(Lang.get("retos", "detalle_usuario"));

        // A win shows the exp icon and victory graphics; a loss turns the reward text red and
        // shows the cash icon and defeat graphics.
        if (_json.userHasWon()) {
            _xml.result_challenges_tv_snood_result.setText(Lang.get("retos", "victoria"));
            _xml.iv_banner.setImageResource(R.drawable.bg_title_resultado_victoria_android);
            _xml.reward_icon.setBackgroundResource(R.drawable.icon_exp_android);
            _xml.result_challenges_ll_snood_result.setBackgroundResource(R.drawable.deco_title_resultado_victoria_android);
        }
        else {
            _xml.tv_reward.setTextColor(Color.RED);
            _xml.result_challenges_tv_snood_result.setText(Lang.get("retos", "derrota"));
            _xml.iv_banner.setImageResource(R.drawable.bg_title_resultado_derrota_android);
            _xml.reward_icon.setBackgroundResource(R.drawable.icon_cash_android);
            _xml.result_challenges_ll_snood_result.setBackgroundResource(R.drawable.deco_title_resultado_derrota_android);
        }

        populateMainTable();
        populateHomeRunTable();
        populateLocalTeamTable();
        populateAwayTeamTable();

        _xml.result_challenges_tvp_close_result.setText(Lang.get("comun", "continuar"));
        _xml.result_challenges_tvp_show_detail_result.setText(Lang.get("retos", "mostrar_box"));
        _xml.result_challenges_tvp_hide_detail_result.setText(Lang.get("retos", "esconder_box"));
    }

    private void populateMainTable() {
        // Row 1 holds the local team and row 2 the away team.
        TableRow table_row_1 = (TableRow) _xml.tl_result_main_table_score.findViewById(R.id.table_row_1);
        TableRow table_row_2 = (TableRow) _xml.tl_result_main_table_score.findViewById(R.id.table_row_2);

        ((TextView) table_row_1.getChildAt(10)).setText(_json.getScoreLocalTeam());
        ((TextView) table_row_2.getChildAt(10)).setText(_json.getScoreAwayTeam());
        ((TextView) table_row_1.getChildAt(11)).setText(_json.getHitsLocalTeam());
        ((TextView) table_row_2.getChildAt(11)).setText(_json.getHitsAwayTeam());

        // Runs and hits are written just above into children 10 and 11 of each row; HelperTable
        // fills the innings from the same Match.
        HelperTable.addInnings(table_row_1, table_row_2, _json);
    }

    private void populateHomeRunTable() {
        ((TextView) _xml.inc_table_1.findViewById(R.id.tv_title)).setText(Lang.get("retos", "homerun"));
        ((TextView) _xml.inc_table_1.findViewById(R.id.tv_separator)).setVisibility(View.GONE);

        // The home-run table belongs to no team, so its separator is hidden, while the team tables
        // color theirs.
        HelperTable.addHomeRuns(_xml.inc_table_1, _json.homeRuns, getActivity().getApplicationContext());
    }

    private void populateLocalTeamTable() {
        ((TextView) _xml.inc_table_2.findViewById(R.id.tv_title)).setText(_json._localTeam.getSiglas().toUpperCase());
        ((TextView) _xml.inc_table_2.findViewById(R.id.tv_separator)).setBackgroundColor(_json.getColorLocalTeam());

        // Hitters and then pitchers are appended into the same included table; the away table
        // below follows the same order.
        HelperTable.addHitters(_xml.inc_table_2, _json.hittersLocal, getActivity().getApplicationContext());
        HelperTable.addPitchers(_xml.inc_table_2, _json.pitchersLocal, getActivity().getApplicationContext());
    }

    private void populateAwayTeamTable() {
        ((TextView) _xml.inc_table_3.findViewById(R.id.tv_title)).setText(_json._awayTeam.getSiglas().toUpperCase());
        ((TextView) _xml.inc_table_3.findViewById(R.id.tv_separator)).setBackgroundColor(_json.getColorAwayTeam());

        HelperTable.addHitters(_xml.inc_table_3, _json.hittersAway, getActivity().getApplicationContext());
        HelperTable.addPitchers(_xml.inc_table_3, _json.pitchersAway, getActivity().getApplicationContext());

    }

    @Override
    public void onDestroyView() {
        // Runs before super, so tournament and sprint-rival data are refreshed from the full
        // response while the view is being torn down.
        idr.updateTorneos(receivedData);
        idr.updateRivalesSprints();
        super.onDestroyView();
    }
}
