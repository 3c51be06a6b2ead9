/*
 * Drives the tournament screens: worlds and packs in a horizontal pager, unlocking packs, a pack's
 * map, a tournament's lobby and rounds, and the playoff bracket. torneos() must run first, because
 * it signs up, keeps the account and opens Tournaments. regular(), lobby() and playRound() build
 * on the screen it leaves to reach deeper ones. Assertions use in() lookups on pager pages for
 * text and visibility, plus shields and energy read from the account before and after each action.
 * Several tests walk back with a bounded loop until the home icon shows, because the number of
 * screens to close varies.
 */
package com.fennenex;

import static com.fennenex.AppDriver.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.fennenex.view.ScrollHorizontalPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;

/** Tournaments: worlds and packs, unlocking a pack, a pack's map, a tournament's lobby and rounds, the reward. */
@RunWith(RobolectricTestRunner.class)
public class TorneosTest {
    private AppDriver app;
    /**
     * The account record, read and edited directly to set up and check shields and energy.
     */
    private Account account;

    private void torneos() throws Exception {
        app = new AppDriver().signUpToHome();
        account = AppDriver.account();
        // Leaves the Tournaments screen open for regular() or the world selector.
        app.tap("home_iv_tournaments");
    }

    private String packName(int page) {
        // A page is the pager's child at that index, and its pack name is read from inside it.
        return ((android.widget.TextView) in(((ViewGroup) app.view("torneos_hp")).getChildAt(page), "item_torneos_pack_tv_nombre")).getText().toString();
    }

    @Test
    public void worldsAndPacksAreShownAndPaged() throws Exception {
        torneos();
        app.tap("inc_torneos_selector_mundos_iv_comunes");
        ScrollHorizontalPager hp = (ScrollHorizontalPager) app.view("torneos_hp");
        // The regular world shows Rookie, Veteran and Masters; Legends has torneos "0" and is hidden.
        assertEquals(3, hp.getChildCount());
        assertEquals("ROOKIE", packName(0));
        // The second page, Veteran, is locked, so its unlock label shows.
        assertEquals(View.VISIBLE, in(hp.getChildAt(1), "item_torneos_pack_tv_desbloquear").getVisibility());
        app.swipe("torneos_hp", true);
        // A swipe must move the pager, leaving scrollX above 0.
        assertTrue(hp.getScrollX() > 0);
        assertEquals(View.VISIBLE, in(hp.getChildAt(1), "item_torneos_pack_tv_nombre").getVisibility());
        app.back().tap("home_iv_tournaments").tap("inc_torneos_selector_mundos_iv_especiales");
        hp = (ScrollHorizontalPager) app.view("torneos_hp");
        // The special world holds a single pack, Stars.
        assertEquals(1, hp.getChildCount());
        assertEquals("STARS", packName(0));
    }

    private ScrollHorizontalPager regular(int page) {
        app.tap("inc_torneos_selector_mundos_iv_comunes");
        ScrollHorizontalPager hp = (ScrollHorizontalPager) app.view("torneos_hp");
        // Jumps to the page without animation, and settle() lets the layout catch up.
        hp.setCurrentScreen(page, false);
        app.settle();
        return hp;
    }

    @Test
    public void packsUnlockWithShieldsFriendsOrMissions() throws Exception {
        torneos();
        // Page 2 is Masters.
        ScrollHorizontalPager hp = regular(2);
        account.put("escudos", 10);
        in(hp.getChildAt(2), "item_torneos_pack_tv_desbloquear").performClick();
        app.settle().tap("inc_alerta_desbloquear_torneo_tv_comprar");
        // The buy message is kept to show that the alert changes after accepting.
        String buy = app.text("inc_alerta_img_tv_msg");
        app.tap("inc_alerta_img_tv_aceptar");
        // Status 3: the buy layer gives way to the no-shields alert; nothing is paid.
        assertTrue(!buy.equals(app.text("inc_alerta_img_tv_msg")));
        assertEquals(10, account.getInt("escudos"));
        app.tap("inc_alerta_iv_cerrar");
        // With 40 shields the buy goes through, costing 30 and leaving 10.
        account.put("escudos", 40);
        app.tap("inc_alerta_desbloquear_torneo_tv_comprar").tap("inc_alerta_img_tv_aceptar");
        assertEquals(10, account.getInt("escudos"));
        // Looked up again after the purchase before checking the unlock label.
        hp = (ScrollHorizontalPager) app.view("torneos_hp");
        assertEquals(View.GONE, in(hp.getChildAt(2), "item_torneos_pack_tv_desbloquear").getVisibility());

        // Veteran: its mission is not done yet, so the mission popup shows it new.
        hp.setCurrentScreen(1, false);
        app.settle();
        in(hp.getChildAt(1), "item_torneos_pack_tv_desbloquear").performClick();
        app.settle();
        // The friends counter starts at none of the two needed.
        assertEquals("(0/2)", app.text("inc_alerta_desbloquear_torneo_tv_pedir_amigos_total"));
        app.tap("completeByMissionsLayout");
        assertEquals("ROOKIE FINISHER", app.text("inc_mision_tv_titulo"));
        app.tap("inc_mision_iv_cerrar");

        // Asking Facebook friends, the first time signing in to Facebook: the request (tipo 7 for the pack) brings two friends, which opens it.
        in(hp.getChildAt(1), "item_torneos_pack_tv_desbloquear").performClick();
        app.settle().tap("inc_alerta_desbloquear_torneo_tv_pedir_amigos");
        // The first request recorded for the account, checked by its type and item.
        org.json.JSONObject p = standin.server.HomeEndpoints.peticiones(account).getJSONObject(0);
        assertEquals(7, p.getInt("tipo"));
        assertEquals(2, p.getInt("itemId"));
        // Up to three backs, stopping as soon as Home shows.
        for (int i = 0; i < 3 && !app.shown("home_iv_tournaments"); i++) app.back();
        app.tap("home_iv_tournaments");
        hp = regular(1);
        // The two friends opened Veteran, so its unlock label is gone.
        assertEquals(View.GONE, in(hp.getChildAt(1), "item_torneos_pack_tv_desbloquear").getVisibility());
    }

    /** From the Tournaments screen: Rookie's map, then the lobby of its tournament k (0-based). */
    private void lobby(int k) {
        ScrollHorizontalPager hp = regular(0);
        // Tapping the pack image opens the pack's map.
        in(hp.getChildAt(0), "item_torneos_pack_iv_packimg").performClick();
        app.settle();
        ((ViewGroup) app.view("torneos_mapa_rl_mapa")).getChildAt(k).performClick();
        app.settle();
    }

    /** Plays the current round and watches the account's match to its result. */
    private void playRound() {
        // Leaves the result screen showing, so the caller decides how to close it.
        app.tap("torneos_inside_tv_jugar_jornada").tap("torneos_inside_tv_jugar_partido");
        app.waitFor("btnSkip");
        app.tap("btnSkip");
        app.waitFor("result_challenges_tvp_close_result");
    }

    private static String value(View intro, String side) {
        // Reads the team value on one side of the match intro.
        return ((android.widget.TextView) in(intro, "start_challenges_iv_" + side + "_team_value")).getText().toString();
    }

    @Test
    public void lobbyStartsContinuesShowsStandingsAndPrizesAndAbandons() throws Exception {
        torneos();
        lobby(0);
        assertEquals("ROOKIE 1", app.text("torneo_entrada_tv_nombre_equipo").toUpperCase());
        // Saved to check that a round costs one energy.
        int energia = account.getInt("energia");
        app.tap("torneo_entrada_tv_jugar");
        assertEquals("ROUND 1 OF 3", app.text("torneos_inside_tv_titulo").toUpperCase());
        // The match intro: the opponent is a team of its own, with its own value.
        app.tap("torneos_inside_tv_jugar_jornada").tap("torneos_inside_tv_jugar_partido");
        // The root view covers the whole intro, so both team values can be found from it.
        View intro = app.view("start_challenges_tvp_countdown").getRootView();
        assertNotEquals(value(intro, "left"), value(intro, "right"));
        app.waitFor("btnSkip").tap("btnSkip").waitFor("result_challenges_tvp_close_result");
        assertEquals(energia - 1, account.getInt("energia"));
        // Back from the match, the standings show the round's result.
        app.tap("result_challenges_tvp_close_result");
        // The standings list four rows.
        assertEquals(4, ((ViewGroup) app.view("inc_torneo_clasificacion_lv")).getChildCount());
        app.tap("inc_torneo_clasificacion_tv_continuar");
        assertEquals("ROUND 2 OF 3", app.text("torneos_inside_tv_titulo").toUpperCase());
        app.back();
        // Back in the lobby the tournament is running: continue, abandon, standings.
        app.tap("torneo_entrada_tv_clasificacion");
        assertEquals(4, ((ViewGroup) app.view("inc_torneo_clasificacion_lv")).getChildCount());
        app.tap("inc_torneo_clasificacion_tv_continuar").tap("torneo_entrada_tv_recompensa");
        // The reward popup pages through three prizes.
        assertEquals(3, ((ViewGroup) app.view("inc_torneo_recompensa_hp")).getChildCount());
        app.tap("inc_cabecera_popup_iv_close").tap("torneo_entrada_tv_continuar");
        assertEquals("ROUND 2 OF 3", app.text("torneos_inside_tv_titulo").toUpperCase());
        // Abandoning resets the lobby to its start state.
        app.back().tap("torneo_entrada_tv_abandonar").tap("inc_alerta_confirmacion_sino_tv_si");
        assertEquals("Start tournament", app.text("torneo_entrada_tv_jugar"));
        // Tournaments opens on the last pack played (ultimo_pack indexes packs, where hidden Legends comes first).
        for (int i = 0; i < 4 && !app.shown("home_iv_tournaments"); i++) app.back();
        app.tap("home_iv_tournaments").tap("inc_torneos_selector_mundos_iv_comunes");
        // The page opened on keeps its pack image hidden for the entry animation.
        ViewGroup hp = (ViewGroup) app.view("torneos_hp");
        // The page opened on is page 0, whose image stays hidden; page 1's image shows.
        assertEquals(View.INVISIBLE, in(hp.getChildAt(0), "item_torneos_pack_iv_packimg").getVisibility());
        assertEquals(View.VISIBLE, in(hp.getChildAt(1), "item_torneos_pack_iv_packimg").getVisibility());
    }

    @Test
    public void aFinishedTournamentHasACooldownAndCompletesTheUnlockMission() throws Exception {
        torneos();
        lobby(0);
        app.tap("torneo_entrada_tv_jugar");
        // Rounds 1 and 2 each pass through the standings; round 3 is played on its own because its
        // result carries the reward.
        for (int r = 1; r < 3; r++) {
            playRound();
            app.tap("result_challenges_tvp_close_result").tap("inc_torneo_clasificacion_tv_continuar");
        }
        playRound();
        // The last round's result carries the reward: its overlay shows the final position's prize (a name from 4th on).
        assertTrue(app.shown("item_torneo_recompensa_ll_coins") || app.text("item_torneo_recompensa_tv_descripcion").equals("4º"));
        app.tap("inc_recompensa_torneo_tv_recoger").tap("result_challenges_tvp_close_result");
        // Over: the standings' continue leaves the rounds and the lobby for the pack's map.
        app.tap("inc_torneo_clasificacion_tv_continuar");
        // Only the map remains, since the rounds and lobby screens have been closed.
        assertTrue(app.shown("torneos_mapa_rl_mapa") && !app.shown("torneos_inside_tv_titulo") && !app.shown("torneo_entrada_tv_jugar"));
        for (int i = 0; i < 4 && !app.shown("home_iv_tournaments"); i++) app.back();
        app.tap("home_iv_tournaments");
        lobby(0);
        // The re-entry cooldown: skipping it costs coste_cooldown shields.
        int antes = account.getInt("escudos");
        app.tap("skipCountDownBtn");
        // Skipping the cooldown costs 5 shields.
        assertEquals(antes - 5, account.getInt("escudos"));
        assertEquals("Start tournament", app.text("torneo_entrada_tv_jugar"));
        // Finishing Rookie 1 completes Veteran's mission: collecting it pays its 5 shields and opens the pack.
        for (int i = 0; i < 4 && !app.shown("home_iv_tournaments"); i++) app.back();
        app.tap("home_iv_tournaments");
        ScrollHorizontalPager hp = regular(1);
        in(hp.getChildAt(1), "item_torneos_pack_tv_desbloquear").performClick();
        // The mission task now counts one of one.
        assertEquals("(1/1)", app.settle().text("inc_alerta_desbloquear_torneo_tv_completar_task_total"));
        app.tap("completeByMissionsLayout");
        antes = account.getInt("escudos");
        app.tap("inc_mision_tv_aceptar");
        // Collecting the mission adds 5 shields.
        assertEquals(antes + 5, account.getInt("escudos"));
    }

    /** The bracket's first series of a column, counted from the left, shown in the popup. */
    private View serie(int column) {
        // The column-th child of the bracket view, and the first series in it.
        return ((ViewGroup) ((ViewGroup) app.view("inc_torneos_ranking_eliminatorias_view")).getChildAt(column)).getChildAt(0);
    }

    /** Stars plays playoffs: a game of each series a call, the bracket after each, a round's series totals once it is over. */
    @Test
    public void aPlayoffIsPlayedInSeriesAndShownInItsBracket() throws Exception {
        torneos();
        app.tap("inc_torneos_selector_mundos_iv_especiales");
        in(((ViewGroup) app.view("torneos_hp")).getChildAt(0), "item_torneos_pack_iv_packimg").performClick();
        ((ViewGroup) app.settle().view("torneos_mapa_rl_mapa")).getChildAt(0).performClick();
        assertEquals("Playoff", app.settle().text("torneo_entrada_tv_descripcion"));
        app.tap("torneo_entrada_tv_jugar");
        assertEquals("Round of 16 Game 1", app.text("torneos_inside_tv_titulo"));
        // Four games are played, each followed by the bracket and its continue button.
        for (int g = 1; g <= 4; g++) {
            playRound();
            String runs = app.text("score_team_left"); // the account plays at home, against the 16th team
            app.tap("result_challenges_tvp_close_result");
            if (g == 1) {
                // After game 1 the first series names BEARS as the opponent and shows the
                // account's runs in its first result cell.
                assertEquals("BEARS", ((android.widget.TextView) in(serie(0), "item_torneos_clasif_eliminatoria_single_tv_nombre_2")).getText().toString());
                assertEquals(runs, ((android.widget.TextView) in(serie(0), "item_torneos_clasif_eliminatoria_single_tv_result1_arriba")).getText().toString());
            }
            app.tap("inc_torneos_ranking_tv_continuar");
        }
        // The quarter-finals have begun: each series of the round of 16 shows its games won in the cell next to the names.
        app.back().tap("torneo_entrada_tv_clasificacion");
        assertEquals("QUARTER-FINALS", app.text("torneo_entrada_tv_jornada"));
        // serie(10) is a round-of-16 series counted from the left; serie(0) is the first.
        View right = serie(10), left = serie(0);
        // The two cells next to the names hold games won, which together make the three games of
        // that series played by then.
        int ganados = Integer.parseInt(((android.widget.TextView) in(right, "item_torneos_clasif_eliminatoria_single_tv_result7_arriba")).getText().toString())
                + Integer.parseInt(((android.widget.TextView) in(right, "item_torneos_clasif_eliminatoria_single_tv_result7_abajo")).getText().toString());
        assertEquals(3, ganados);
        // Once totals show, a single-game cell is hidden.
        assertEquals(View.GONE, in(right, "item_torneos_clasif_eliminatoria_single_ll_result2").getVisibility());
        assertEquals(View.VISIBLE, in(left, "item_torneos_clasif_eliminatoria_single_ll_result1").getVisibility());
        assertEquals(View.GONE, in(left, "item_torneos_clasif_eliminatoria_single_ll_result7").getVisibility());
        // Its reinforce button opens the shop, which the next back closes.
        app.tap("inc_torneos_ranking_tv_reforzar");
        // The reinforce button opens the shop, and the next back must close only the shop and
        // return to the lobby.
        assertTrue(app.shown("tienda_iv_cerrar"));
        app.back();
        assertTrue(!app.shown("tienda_iv_cerrar") && app.shown("torneo_entrada_tv_clasificacion"));
    }
}
