package com.fennenex;

import static com.fennenex.AppDriver.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.tools.Functions;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;

/** Challenges: the rival list (Retos), the match screens from the intro to the result, the history and a side's details. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {
    private AppDriver app;
    private Account account;

    private void retos() throws Exception {
        app = new AppDriver().signUpToHome();
        account = AppDriver.server().getState().accounts.get(0);
        app.tap("home_iv_jugar_partido");
    }

    /** The row of the list whose view textId shows the text, null if none. */
    private View row(String listId, String textId, String text) {
        ViewGroup list = (ViewGroup) app.view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = in(list.getChildAt(i), textId);
            if (t != null && ((TextView) t).getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    private void challenge(String rival) {
        in(row("retos_lv", "item_reto_tv_nombre_usuario", rival), "item_reto_tv_play").performClick();
        app.settle();
    }

    /** Skips the rest of the innings and waits for the result. */
    private void skipToResult() {
        app.waitFor("btnSkip");
        app.tap("btnSkip");
        app.waitFor("result_challenges_tv_snood_result");
    }

    @Test
    public void rivalsAreFilteredAndAChallengeCostsEnergy() throws Exception {
        retos();
        assertNotNull(row("retos_lv", "item_reto_tv_nombre_usuario", "Ricky Bell"));
        app.tap("retos_tv_cambiar").tap("inc_teams_filter_3");
        assertEquals("National League", app.text("retos_tv_shield_eq2"));
        assertNull(row("retos_lv", "item_reto_tv_nombre_usuario", "Ricky Bell"));
        challenge("Jin Park");
        // the intro has opened the match against his team
        app.waitFor("teamNameVisitante");
        assertEquals("Mountain Goats", app.text("teamNameVisitante"));
        assertEquals(9, account.getInt("energia"));
    }

    @Test
    public void theFacebookFilterListsTheFriendsTeams() throws Exception {
        retos();
        app.tap("retos_tv_cambiar").tap("inc_teams_filter_2"); // signs in to Facebook first
        app.tap("inc_teams_filter_2");
        assertNotNull(row("retos_lv", "item_reto_tv_nombre_usuario", "Sam Carter"));
    }

    @Test
    public void withoutEnergyTheChallengeOpensTheEnergyAlert() throws Exception {
        retos();
        account.put("energia", 0);
        app.tap("retos_iv_reload");
        challenge("Ricky Bell");
        assertEquals("You do not have enough energy.", app.text("inc_alerta_energia_tv_msg"));
        assertEquals(100000, account.getInt("presupuesto"));
    }

    @Test
    public void theMatchPlaysItsInningsToTheResultAndBackToRetos() throws Exception {
        retos();
        challenge("Ricky Bell");
        app.waitFor("btnSkip");
        app.waitFor("result_challenges_tv_snood_result"); // shown once the result's opening animation reaches it
        boolean won = account.getInt("experiencia") > 0;
        assertEquals(won ? "Victory" : "Defeat", app.text("result_challenges_tv_snood_result"));
        assertEquals(won, Integer.parseInt(app.text("score_team_left")) > Integer.parseInt(app.text("score_team_right")));
        assertEquals(won ? "" + account.getInt("experiencia") : "" + (account.getInt("presupuesto") - 100000), app.text("tv_reward"));
        app.tap("result_challenges_tvp_show_detail_result");
        assertEquals("SK", app.text("tv_title")); // the box score's last table: Sandlot Kids' batters and pitchers
        app.tap("result_challenges_tvp_close_result");
        View retosScreen = (View) app.view("retos_lv").getParent().getParent();
        assertEquals(Functions.formatearNumero(account.getInt("presupuesto")), ((TextView) in(retosScreen, "cabecera_02_tv_presupuesto")).getText().toString());
        assertNotNull(row("retos_lv", "item_reto_tv_nombre_usuario", "Ricky Bell"));
        app.back();
        assertEquals(Functions.formatearNumero(account.getInt("experiencia")), app.text("cabecera_01_tv_exp_cont1"));
    }

    @Test
    public void aLostChallengeIsRematchedFromTheHistoryAndTheHistoryCleared() throws Exception {
        retos();
        app.tap("retos_tv_cambiar").tap("inc_teams_filter_3");
        challenge("Vic Moreau");
        skipToResult();
        assertEquals("Defeat", app.text("result_challenges_tv_snood_result"));
        app.tap("result_challenges_tvp_close_result").tap("cabecera_02_iv_historico_retos");
        View lost = row("retos_historico_lv", "item_reto_historico_tv_titulo", "Defeat");
        in(lost, "item_reto_historico_tv_revancha").performClick();
        app.settle();
        skipToResult();
        app.tap("result_challenges_tvp_close_result");
        assertEquals(2, ((ViewGroup) app.view("retos_historico_lv")).getChildCount());
        app.tap("cabecera_02_iv_historico_borrar");
        assertEquals(0, ((ViewGroup) app.view("retos_historico_lv")).getChildCount());
    }

    @Test
    public void managerDetailsShowTheOwnSideAndItsEquipment() throws Exception {
        retos();
        account.usuario.getJSONArray("equipamientos").put(new JSONObject().put("id", 1).put("nombre", "Team jersey")
                .put("imagen", "e.png").put("posicion", 0).put("team_value", 100).put("partidos_valido", 5));
        // one player lined up, one substitute, the rest neither
        JSONObject plantilla = account.usuario.getJSONObject("plantilla");
        int n = 0;
        for (java.util.Iterator<String> k = plantilla.keys(); k.hasNext(); n++)
            plantilla.getJSONObject(k.next()).put("convocado", n == 0 ? 1 : n == 1 ? 2 : 0).put("id_pos_campo", n == 0 ? 1 : 0);
        challenge("Ricky Bell");
        skipToResult();
        app.tap("tv_team_details");
        assertEquals(account.usuario.getString("nombre"), app.text("retos_detalles_tv_nombre"));
        assertEquals(Functions.formatearNumero(account.getInt("team_value")), app.text("retos_detalles_tv_value"));
        assertEquals("Team jersey", app.text("item_retos_equipamiento_tv_nombre"));
        // an item for every position adds its value for the lined-up player and half for the substitute
        assertEquals("150", app.text("item_retos_equipamiento_tv_total_value"));
        // made again from the saved state (a configuration change), the details and the result under them keep their match
        app.recreate();
        assertEquals(account.usuario.getString("nombre"), app.text("retos_detalles_tv_nombre"));
        assertEquals("150", app.text("item_retos_equipamiento_tv_total_value"));
    }

    @Test
    public void aRematchWithoutEnergyOpensTheEnergyAlert() throws Exception {
        retos();
        app.tap("retos_tv_cambiar").tap("inc_teams_filter_3");
        challenge("Vic Moreau");
        skipToResult();
        app.tap("result_challenges_tvp_close_result").tap("cabecera_02_iv_historico_retos");
        account.put("energia", 0);
        in(row("retos_historico_lv", "item_reto_historico_tv_titulo", "Defeat"), "item_reto_historico_tv_revancha").performClick();
        app.settle();
        assertEquals("You do not have enough energy.", app.text("inc_alerta_energia_tv_msg"));
        assertEquals(1, ((ViewGroup) app.view("retos_historico_lv")).getChildCount());
    }

    @Test
    public void aChallengeReceivedShowsOnTheHistoryBadgeUntilTheHistoryIsOpened() throws Exception {
        retos();
        Account other = AppDriver.server().getState().create("Bob", "us", "en");
        other.put("id_franquicia", 8);
        other.put("nombre_equipo", "Bobcats");
        post("op=lanzar_reto&rival=" + account.id + "&servidor=1&ticket=" + AppDriver.server().getState().newTicket(other));
        app.tap("retos_iv_reload");
        assertEquals("1", app.text("cabecera_02_tv_badge_historico_retos"));
        app.tap("cabecera_02_iv_historico_retos");
        assertNotNull(row("retos_historico_lv", "item_reto_historico_tv_titulo", other.getInt("ret_ganados") > 0 ? "Defeat" : "Victory"));
        app.back().tap("retos_iv_reload");
        assertFalse(app.shown("cabecera_02_tv_badge_historico_retos"));
    }

    private static void post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().getBaseUrl() + "retos.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
    }
}
