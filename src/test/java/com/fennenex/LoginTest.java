/*
 * Robolectric tests that run the app through AppDriver, from launch through the sign-in menu and
 * anonymous sign-up, then check the screen and what the GameServer stored in the account. Each
 * test builds its own AppDriver and starts the app. GameServer.forceNextStatus sets the status of
 * the server's next reply, so a test calls it just before the step whose reply it wants to change.
 * The Database test reads Database.db only after start, so start has to run first.
 */
package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennenex.db.DBAdapter;
import com.fennenex.db.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

/** The start path: launcher, sign-in menu, the anonymous sign-up form, error replies. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstStartShowsTheSignInMenu() {
        // Views are named by their resource-name strings, and text returns what the view shows, so
        // these checks expect the English labels.
        AppDriver app = new AppDriver().start();
        assertEquals("Login", app.activity().getClass().getSimpleName());
        assertEquals("Play now", app.text("login_tv_anonima"));
        assertEquals("Log in with Facebook", app.text("login_tv_facebook"));
    }

    @Test
    public void anonymousSignUpChecksTheNameAndThePolicyBox() throws Exception {
        AppDriver app = new AppDriver().start().tap("login_iv_anonimo");
        // "Al" has two letters, so with the policy box ticked the name check still refuses it, and
        // its alert must mention 3; the alert's text is the failure message.
        app.type("login_ll_login_anonimo_et_nombre", "Al").tap("login_ll_login_anonimo_cb").tap("login_ll_login_anonimo_tv_login");
        assertTrue(app.text("inc_alerta_tv_msg"), app.text("inc_alerta_tv_msg").contains("3"));
        // Tapping the box again unticks it, so the next attempt has a valid name but no policy
        // consent.
        app.tap("inc_alerta_tv_aceptar").tap("login_ll_login_anonimo_cb");
        app.type("login_ll_login_anonimo_et_nombre", "Alice").tap("login_ll_login_anonimo_tv_login");
        assertTrue(app.text("inc_alerta_tv_msg").contains("privacy policy"));
        // With Canada picked in the country spinner and the box ticked again, sign-up reaches the
        // team-name step, and the server stores the country as the code ca.
        app.tap("inc_alerta_tv_aceptar").pick("login_ll_login_anonimo_sp_pais", "Canada");
        app.tap("login_ll_login_anonimo_cb").tap("login_ll_login_anonimo_tv_login");
        assertEquals("Enter your team name", app.text("inc_login_sel_franquicia_tv_titulo"));
        assertEquals("ca", AppDriver.account().usuario.getString("pais"));
    }

    @Test
    public void namesWithFormCharactersReachTheServerWhole() throws Exception {
        // '&', '+' and '%' carry meaning in form-encoded requests; the asserts check that the
        // server stored both names character for character.
        AppDriver app = new AppDriver().start().tap("login_iv_anonimo").type("login_ll_login_anonimo_et_nombre", "Ann & Bo+1%");
        app.tap("login_ll_login_anonimo_cb").tap("login_ll_login_anonimo_tv_login");
        app.type("inc_login_sel_franquicia_et_name", "Cats & Dogs+").tap("inc_login_sel_franquicia_iv_name");
        // The first franchise item is tapped to select it before accepting.
        app.tap("item_sel_franquicia_bg").tap("inc_login_sel_franquicia_tv_aceptar");
        assertEquals("Ann & Bo+1%", AppDriver.account().usuario.getString("nombre"));
        assertEquals("Cats & Dogs+", AppDriver.account().usuario.getString("nombre_equipo"));
    }

    @Test
    public void aTeamTheServerRefusesCanBeAcceptedAgain() throws Exception {
        AppDriver app = new AppDriver().start().tap("login_iv_anonimo").type("login_ll_login_anonimo_et_nombre", "Pedro");
        app.tap("login_ll_login_anonimo_cb").tap("login_ll_login_anonimo_tv_login");
        app.type("inc_login_sel_franquicia_et_name", "Tigres").tap("inc_login_sel_franquicia_iv_name").tap("item_sel_franquicia_bg");
        // The forced status is expected to hit one reply only: the first accept gets the refusal
        // alert, and after it is dismissed the second accept goes through with the same team name.
        GameServer.forceNextStatus(1);
        app.tap("inc_login_sel_franquicia_tv_aceptar").tap("inc_alerta_tv_aceptar").tap("inc_login_sel_franquicia_tv_aceptar");
        assertEquals("Tigres", AppDriver.account().usuario.getString("nombre_equipo"));
        assertTrue(app.shown("inc_alta_01_tv_continuar"));
    }

    @Test
    public void signUpReachesHomeAndASecondStartGoesStraightThere() throws Exception {
        AppDriver app = new AppDriver().signUpToHome();
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        // screen lists one "id: text" line per view; a new team shows 100,000 cash and 25 coins,
        // with thousands separators.
        assertTrue(app.screen().contains("cabecera_01_tv_presupuesto: 100,000\ncabecera_01_tv_escudos: 25\n"));
        // A second start on the same signed-up account skips the login screens and lands on
        // MainActivity with the same cash.
        app.restart();
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen().contains("cabecera_01_tv_presupuesto: 100,000\n"));
    }

    @Test
    public void theDatabaseLoginOpensKeepsVariablesWithTheirType() {
        new AppDriver().start();
        // setVariable returns true both for the first write and for overwriting, and the
        // two-argument getVariable returns the stored number as an int.
        assertTrue(Database.db.setVariable(DBAdapter.VARIABLE_NUM_USES, 3));
        assertTrue(Database.db.setVariable(DBAdapter.VARIABLE_NUM_USES, 4));
        assertEquals(4, Database.db.getVariable(DBAdapter.VARIABLE_NUM_USES));
        // The form with a default returns a String, here "1.0".
        assertEquals("1.0", Database.db.getVariable(DBAdapter.VARIABLE_APP_VERSION, "1.0"));
    }

    @Test
    public void serverErrorRepliesShowTheirLayers() throws Exception {
        AppDriver app = new AppDriver();
        // Each forced status applies to the start that follows it, and each one brings up its own
        // layer; only non-empty text in that layer is checked.
        GameServer.forceNextStatus(-1);
        app.start();
        assertTrue(app.text("inc_juego_cerrado_tv_texto").length() > 0);
        GameServer.forceNextStatus(-6);
        app.start();
        assertTrue(app.text("inc_juego_banneado_tv_texto").length() > 0);
        GameServer.forceNextStatus(-7);
        app.start();
        assertTrue(app.text("inc_juego_obsoleto_tv_obsoleto").length() > 0);
    }
}
