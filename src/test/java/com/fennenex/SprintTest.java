/*
 * Drives the sprint screens through AppDriver under Robolectric and checks both the text dump that
 * screen() returns and the account record from AppDriver.account(). One test joins one round, goes
 * back and joins another. It then plays that round's three rivals and follows the played counter,
 * the energy and the closing summary. The other test opens a finished round's rewards, browses the
 * top tier and collects the prize. It compares shields and budget read before and after
 * collecting. Each test signs up afresh, so nothing carries over between them.
 */
package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Road to the ring: sprint rounds, joining, playing rivals, rewards and the prize. */
@RunWith(RobolectricTestRunner.class)
public class SprintTest {
    /**
     * Assigned at the start of each test; no test relies on a value left by another.
     */
    private AppDriver app;

    /** Rounds load from dame_datos; joining the open one costs its energy and opens its rivals; a match is played. */
    @Test
    public void joinAnOpenSprintAndPlayARival() throws Exception {
        app = new AppDriver().signUpToHome().tap("home_iv_sprint");
        // The dump is kept in s so that a failing assertion prints the same text that was
        // searched.
        String s = app.screen();
        assertTrue(s, s.contains("SPRINT 2"));
        // The joined round first, then back to the pager and joining another: its plays must go to that round.
        app.tap("playButton", 3);
        assertTrue(app.screen(), app.screen().contains("cabecera_02_tv_titulo: Sprint 3"));
        // back() returns to the round pager, so the second play button belongs to another round;
        // its rivals panel must start at 0/3 even though Sprint 3 was opened first.
        app.back().tap("playButton", 2);
        s = app.screen();
        assertTrue(s, s.contains("inc_road_ring_rivales_tv_played: Played 0/3"));
        // After match i the counter must read "Played i/3", e.g. "Played 2/3" after the second
        // close. waitFor is needed because the result screen appears only once the match has run.
        for (int i = 1; i <= 3; i++) {
            app.tap("buttonPlayImage", 1);
            app.waitFor("result_challenges_tvp_close_result");
            app.tap("result_challenges_tvp_close_result");
            s = app.screen();
            assertTrue(s, s.contains("inc_road_ring_rivales_tv_played: Played " + i + "/3"));
        }
        // Joining and the three matches together must use up the account's energy exactly, leaving
        // 0.
        assertEquals(0, AppDriver.account().getInt("energia"));
        // The last of the three closes onto the round's summary.
        assertTrue(s, s.contains("sprintResumeTitle: Sprint 2"));
        // Only the row label is matched, so the value after it may be anything.
        assertTrue(s, s.contains("inc_road_ring_resume_tv_izq_fila1: "));
        app.tap("inc_road_ring_resume_iv_cerrar");
        // Closing the summary must land back on the pager that lists the rounds.
        assertTrue(app.screen(), app.screen().contains("SPRINT 2"));
    }

    /** The finished round's rewards open on the user's category; collecting pays that tier once, equipment included. */
    @Test
    public void rewardsPerCategoryAndCollectThePrize() throws Exception {
        app = new AppDriver().signUpToHome().tap("home_iv_sprint");
        app.tap("item_road_ring_round_tv_recompensa", 1);
        String s = app.screen();
        // The rewards view opens on the user's category, whose rank range reads 22-31.
        assertTrue(s, s.contains("road_ring_reward_tv_rank_big: 22-31"));
        assertTrue(s, s.contains("inc_road_ring_reward_premio_tv_coins"));
        // The top tier's icon shows its prizes: the surprise player and the signed jersey by their own strategies.
        ((android.view.ViewGroup) ((android.view.ViewGroup) app.view("road_ring_reward_ll_premio_1")).getChildAt(0)).getChildAt(2).performClick();
        // settle() lets the click's work run before the dump is read.
        s = app.settle().screen();
        // The trailing newline makes the big rank exactly "1", so "1-3" or "10" would not match.
        assertTrue(s, s.contains("road_ring_reward_tv_rank_big: 1\n"));
        assertTrue(s, s.contains("inc_road_ring_reward_premio_tv_jugador_nombre: Surprise player"));
        assertTrue(s, s.contains("inc_road_ring_reward_premio_tv_camiseta: Signed jersey"));
        // Back from the tier view to the round list, then the collect button of the finished
        // round.
        app.back().tap("item_road_ring_round_tv_collect_prize", 1);
        s = app.screen();
        assertTrue(s, s.contains("road_ring_recoger_premio_tv_enhorabuena"));
        // The congratulation lists 45 coins, the same amount the shields must rise by below.
        assertTrue(s, s.contains("inc_road_ring_reward_premio_tv_coins: 45"));
        standin.server.Account account = AppDriver.account();
        // Read before accepting so the increases can be checked; the same account object is read
        // again afterwards.
        int escudos = account.getInt("escudos"), presupuesto = account.getInt("presupuesto");
        app.tap("road_ring_recoger_premio_tv_aceptar");
        s = app.screen();
        // Both the congratulation and the collect button must be gone, so the prize cannot be
        // collected a second time.
        assertTrue(s, !s.contains("road_ring_recoger_premio_tv_enhorabuena") && !s.contains("item_road_ring_round_tv_collect_prize"));
        assertEquals(escudos + 45, account.getInt("escudos"));
        // The tier also pays 90000 into presupuesto, on top of the 45 shields.
        assertEquals(presupuesto + 90000, account.getInt("presupuesto"));
        // The tier's equipment prize is in the own team sheet's equipment.
        app.tap("tab_indicator_raiz", 5).tap("item_menu_mas_iv_icon", 2).tap("ficha_equipo_rl_tab_equipamientos");
        assertEquals("Gold bat", app.text("item_retos_equipamiento_tv_nombre"));
    }
}
