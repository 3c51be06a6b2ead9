/*
 * Drives the app under Robolectric through AppDriver to check the Home tab: the sign-up that
 * reaches it, the header values, the daily bonus and newspaper, the level-up and friend-code
 * popups, referral prizes, sharing the fan code, the points update, promotions, the energy alert
 * and Play Games sign-in. Each test changes account records on the server side, through
 * AppDriver.server() state and the HomeEndpoints helpers, then makes Home fetch again by reload()
 * or a restart. It then asserts on view texts found by resource-id name and on the values the
 * account kept. The Facebook, Play Games and Usuario singletons outlive a test, so newProcess and
 * endProcess reset them around every one.
 */
package com.fennenex;

import static com.fennenex.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.fennenex.core.Home;
import com.fennenex.data.Usuario;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.ConnectWithFacebook;
import com.fennenex.tools.Functions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.HomeEndpoints;

/** The Home tab: the team on arrival, its buttons, and the popups of its arrival and of its icons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The driver of the running test; it stays null if a test fails before creating one, which is
     * why endProcess checks it.
     */
    private AppDriver app;

    /** Each test is a new app process: not signed in to Facebook or Play Games. */
    @Before
    public void newProcess() throws Exception {
        // The cached ConnectWithFacebook instance is a static field, so it is cleared by
        // reflection; otherwise a sign-in from an earlier test would carry over, and the tests
        // that expect their first Facebook tap to sign in would tap once too many.
        Field fb = ConnectWithFacebook.class.getDeclaredField("_instance");
        fb.setAccessible(true);
        fb.set(null, null);
        // The active Facebook session is also static and is dropped through its non-public setter;
        // the cast to Object makes invoke pass one null argument instead of treating null as the
        // whole argument array.
        Method session = Session.class.getDeclaredMethod("setActiveSession", Session.class);
        session.setAccessible(true);
        session.invoke(null, (Object) null);
        // Logs out only when signed in, so playGamesSignsInFromHome always starts from the
        // signed-out button.
        if (PlayGames.getInstance().isSignedIn()) PlayGames.getInstance().logout();
    }

    /** The process ends: its activities are destroyed (Home stops its countdowns) and its promotion is forgotten. */
    @After
    public void endProcess() {
        // Usuario is a singleton, so a promotion set in one test would still be active in the next
        // unless reset to 0 here.
        Usuario.getInstance().setPromocionActiva(0);
        if (app != null) app.finish();
    }

    /**
     * Account i in the order the server state holds them; index 0 is the account the test signed
     * up, and accounts made later with create, such as Lucas, follow it.
     */
    private static Account account(int i) throws Exception {
        return AppDriver.server().getState().accounts.get(i);
    }

    /** Opens a screen from Home and closes it: Home reloads its data (escritorio.php) as it shows again. */
    private void reload() {
        // Leaving Home and coming back is what makes it fetch again, so server-side changes made
        // with HomeEndpoints or put only show after this.
        app.tap("home_iv_signings").back();
    }

    /** Lets the app run until the view with that id shows (popups that animate in). */
    private AppDriver waitFor(String id) {
        // Gives the app at most 20 settle passes and stops early once the view shows; app.view
        // then throws AssertionError if it never did, so a popup that does not appear fails the
        // test.
        for (int i = 0; i < 20 && !app.shown(id); i++) app.settle();
        app.view(id);
        return app;
    }

    /** A text of Home's own header, under the floating copies that animate changes. */
    private String header(String id) {
        // The id name is turned into a resource id, and the search is limited to the Home
        // fragment's own views, so floating copies with the same id elsewhere are skipped; no Home
        // fragment is an assertion failure.
        int viewId = app.activity().getResources().getIdentifier(id, "id", app.activity().getPackageName());
        for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments())
            if (f instanceof Home)
                return ((TextView) f.getView().findViewById(viewId)).getText().toString();
        throw new AssertionError("no Home");
    }

    /**
     * Anonymous sign-up as Pedro with the team Tigres: the draft shows 6 players, and the daily
     * bonus popup must be hit and closed before Home is on top. The header then shows a budget of
     * 100,000, 25 coins, full energy of 10/10, a team value of 380,000 and 2 messages, and each of
     * the four buttons opens its screen, with back returning to Home.
     */
    @Test
    public void arrivalShowsTheNewTeamAndTheButtonsOpenTheirScreens() throws Exception {
        app = new AppDriver().start().tap("login_iv_anonimo").type("login_ll_login_anonimo_et_nombre", "Pedro");
        app.tap("login_ll_login_anonimo_cb").tap("login_ll_login_anonimo_tv_login");
        app.type("inc_login_sel_franquicia_et_name", "Tigres").tap("inc_login_sel_franquicia_iv_name");
        app.tap("item_sel_franquicia_bg").tap("inc_login_sel_franquicia_tv_aceptar").tap("inc_alta_01_tv_continuar");
        assertEquals(6, ((ViewGroup) app.view("inc_alta_02_hp_container")).getChildCount());
        assertTrue(app.screen().contains("item_jugador_tv_nombre: MARCUS HALE"));
        app.settle().settle().settle();
        app.tap("inc_alta_02_tv_continuar").tap("inc_alta_03_tv_continuar");
        app.tap("inc_dailybonus_tv_hit").tap("inc_dailybonus_tv_continue");

        assertEquals("Home", top(app));
        assertEquals(Functions.formatearNumero(100000), header("cabecera_01_tv_presupuesto"));
        assertEquals("25", header("cabecera_01_tv_escudos"));
        assertEquals("10/10", header("cabecera_01_tv_energia_1"));
        assertEquals(Functions.formatearNumero(380000), header("cabecera_01_tv_teamValue"));
        assertEquals("2", app.text("home_tv_num_msg"));
        assertEquals("Retos", top(app.tap("home_iv_jugar_partido")));
        assertEquals("Subastas", top(app.back().tap("home_iv_signings")));
        assertEquals("Torneos", top(app.back().tap("home_iv_tournaments")));
        assertEquals("Mensajes", top(app.back().tap("home_iv_message")));
        assertEquals("Home", top(app.back()));
    }

    /**
     * pasaUnDia moves the account a day on, so the reload brings the daily bonus at 1/4. One hit
     * makes it 2/4 and adds 10,000 to the budget on the server (100,000 to 110,000), and the
     * header shows it after continuing. The newspaper follows with 2 stories, and one story opens
     * ContratarEmpleado; after back neither popup is left.
     */
    @Test
    public void aNewDayBringsTheNextBonusAndThenTheNewspaper() throws Exception {
        app = new AppDriver().signUpToHome();
        HomeEndpoints.pasaUnDia(account(0));
        reload();
        assertEquals("1/4", app.text("inc_dailybonus_tv_hits"));
        app.tap("inc_dailybonus_tv_hit");
        assertEquals("2/4", app.text("inc_dailybonus_tv_hits"));
        assertEquals(110000, account(0).getInt("presupuesto"));
        app.tap("inc_dailybonus_tv_continue");
        assertEquals(Functions.formatearNumero(110000), header("cabecera_01_tv_presupuesto"));
        assertEquals(2, ((ViewGroup) app.view("inc_periodico_ll_hp")).getChildCount());
        assertTrue(app.screen().contains("item_periodico_tv_titulo: Rookies shine in spring games"));
        app.tap("item_periodico_iv");
        assertEquals("ContratarEmpleado", top(app));
        app.back();
        assertTrue(!app.shown("inc_periodico_ll_hp") && !app.shown("inc_dailybonus_tv_hit"));
    }

    /**
     * Experience 400 makes the next reply raise the account to level 5, paying the bonuses of
     * levels 3 and 5 together: 100,000 + 25,000 + 50,000 = 175,000. At this level a friend's code
     * is asked for. FAN00001 is the player's own code and is refused; FAN00002 belongs to Lucas,
     * created second, and gives a prize player, after which the squad holds 15 entries and the
     * share popup follows.
     */
    @Test
    public void aLevelUpShowsItsBonusAndAsksForAFriendsCode() throws Exception {
        app = new AppDriver().signUpToHome();
        AppDriver.server().getState().create("Lucas", "us", "en");
        account(0).put("experiencia", 400);
        // the next reply announces the levels this experience reaches
        app.tap("home_iv_signings");
        waitFor("inc_subirnivel_tv_continuar");
        assertEquals("You have reached level 5!", app.text("inc_subirnivel_tv_nivel"));
        assertEquals("+" + Functions.formatearNumero(50000), app.text("item_daily_presupuesto_tv_cantidad"));
        assertEquals(5, account(0).getInt("nivel"));
        assertEquals(100000 + 25000 + 50000, account(0).getInt("presupuesto")); // the bonus of levels 3 and 5
        app.tap("inc_subirnivel_tv_continuar");
        assertEquals("Did a friend invite you?", app.text("inc_alerta_referir_tv_titulo"));
        app.type("inc_alerta_referir_input_codigo", "FAN00001").tap("inc_alerta_referir_tv_aceptar");
        assertEquals("That is your own code. Enter the code of the friend who invited you.", app.text("inc_alerta_tv_msg"));
        app.tap("inc_alerta_tv_aceptar");
        app.type("inc_alerta_referir_input_codigo", "FAN00002").tap("inc_alerta_referir_tv_aceptar");
        assertEquals("Thanks to Lucas you get a prize.", app.text("inc_alerta_referir_tv_desc"));
        assertEquals("HECTOR VILLALBA", app.text("inc_alerta_referir_inc_nombrejugador"));
        assertEquals(15, account(0).usuario.getJSONObject("plantilla").length());
        app.tap("inc_alerta_referir_tv_continuar");
        assertEquals("Share your code", app.text("inc_alerta_compartir_tv_title"));
    }

    /**
     * After Lucas joins with the player's code, the first Facebook tap only signs in and links the
     * account's idFb. The second tap publishes, which shows a toast and no alert. A second
     * referral, Ana, opens the popup again, and the other-apps button must start a chooser whose
     * wrapped send intent carries the text with the code.
     */
    @Test
    public void theFanCodeGoesOnTheFacebookFeedOrToAnotherApp() throws Exception {
        app = new AppDriver().signUpToHome();
        Account lucas = AppDriver.server().getState().create("Lucas", "us", "en");
        HomeEndpoints.referir(AppDriver.server().getState(), lucas, "FAN00001");
        reload();
        app.tap("inc_usuarioreferido_rl_interrogacion1");
        waitFor("inc_usuarioreferido_tv_continue").tap("inc_usuarioreferido_tv_continue");
        // not signed in to Facebook yet: the first tap signs in and links the account
        app.tap("inc_alerta_compartir_tv_facebook");
        assertEquals("100004213570001", account(0).idFb);
        app.tap("inc_alerta_compartir_tv_facebook");
        assertEquals("Published!", ShadowToast.getTextOfLatestToast());
        assertTrue(!app.shown("inc_alerta_tv_msg"));

        HomeEndpoints.referir(AppDriver.server().getState(), AppDriver.server().getState().create("Ana", "us", "en"), "FAN00001");
        reload();
        app.tap("inc_usuarioreferido_rl_interrogacion3");
        waitFor("inc_usuarioreferido_tv_continue").tap("inc_usuarioreferido_tv_continue");
        app.view("inc_alerta_compartir_tv_otros").performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my fans with the code FAN00001.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * jornada gives the account results from real games, and the restart makes the app fetch them,
     * so the performance update shows at start. The team value rises by 70, to 380,070 in the
     * header, and the breakdown opened from the header lists three parts that add up to it:
     * 260,150 + 79,920 + 40,000 = 380,070.
     */
    @Test
    public void realGamesShowThePointsUpdateAndTheTeamValueBreakdown() throws Exception {
        app = new AppDriver().signUpToHome();
        HomeEndpoints.jornada(account(0));
        app.restart();
        app.settle().settle();
        assertEquals("Performance update", app.text("update_value_tv_title"));
        assertTrue(app.screen().contains("item_update_value_tv_player_name: MARCUS HALE"));
        app.tap("update_value_tv_skip");
        assertEquals("+70", app.text("update_value_tv_team_value_diff"));
        app.tap("update_value_tv_aceptar");
        assertEquals(Functions.formatearNumero(380070), header("cabecera_01_tv_teamValue"));
        app.tap("cabecera_01_iv_value");
        // hitters, SP + CL, half the relief pitchers
        String breakdown = app.screen();
        assertTrue(breakdown.contains("inc_team_value_info_tv_value_value: 260150"));
        assertTrue(breakdown.contains("inc_team_value_info_tv_value_value: 79920"));
        assertTrue(breakdown.contains("inc_team_value_info_tv_value_value: 40000"));
    }

    /**
     * Lucas starting with the player's code makes Home show the friend's popup. Picking a ball
     * pays 25 coins on the server, on top of the 25 from sign-up, and continuing moves on to
     * sharing the code.
     */
    @Test
    public void aFriendWhoStartsWithOurCodeGivesABallToPick() throws Exception {
        app = new AppDriver().signUpToHome();
        Account lucas = AppDriver.server().getState().create("Lucas", "us", "en");
        HomeEndpoints.referir(AppDriver.server().getState(), lucas, "FAN00001");
        reload();
        assertEquals("Your friend Lucas has started playing.", app.text("inc_usuarioreferido_tv_instrucciones"));
        app.tap("inc_usuarioreferido_rl_interrogacion2");
        waitFor("inc_usuarioreferido_tv_continue");
        assertEquals("25 coins", app.text("inc_usuarioreferido_tv_titulopremio"));
        assertEquals(25 + 25, account(0).getInt("escudos"));
        app.tap("inc_usuarioreferido_tv_continue");
        assertEquals("Share your code", app.text("inc_alerta_compartir_tv_title"));
    }

    /**
     * Experience 100 brings level 2, which asks for no friend's code but makes the level gift
     * appear. Collecting it shows 15 and leaves 50 coins on the server, the starting 25 plus 10
     * and the gift's 15; the gift can be collected only once, and after level 3 its icon is gone.
     * The beginner offer's countdown starts just under two days and its button opens EscudosCash.
     * Once oferta_principiante is 1, a new start leaves the offer off Home.
     */
    @Test
    public void aLevelGiftIsCollectedOnceAndTheBeginnerOfferOpensTheCoinShop() throws Exception {
        app = new AppDriver().signUpToHome();
        account(0).put("experiencia", 100);
        app.tap("home_iv_signings");
        waitFor("inc_subirnivel_tv_continuar");
        app.tap("inc_subirnivel_tv_continuar");
        assertTrue(!app.shown("inc_alerta_referir_tv_titulo")); // level 2 asks for no friend's code
        app.back().tap("home_iv_promocion");
        assertEquals("Level 2 gift", app.text("inc_promocion_titulo"));
        app.tap("inc_promocion_bt_continuar");
        assertEquals("15", app.text("inc_promocion_tv_regalo"));
        assertEquals(25 + 10 + 15, account(0).getInt("escudos"));
        app.tap("inc_promocion_bt_continuar");
        account(0).put("experiencia", 200);
        app.tap("home_iv_signings");
        waitFor("inc_subirnivel_tv_continuar");
        app.tap("inc_subirnivel_tv_continuar").back();
        assertTrue(!app.shown("home_iv_promocion"));
        app.tap("home_rl_megapremio");
        assertEquals("Beginner offer", app.text("inc_megapremio_titulo"));
        // The countdown text is also the failure message, so a mismatch shows what was displayed.
        assertTrue(app.text("inc_megapremio_contador"), app.text("inc_megapremio_contador").trim().startsWith("1d 23h 59m"));
        app.tap("inc_megapremio_bt_continuar");
        assertEquals("EscudosCash", top(app));

        // bought: the offer is over, and Home starts again without it
        account(0).put("oferta_principiante", 1);
        app.start();
        assertEquals("Home", top(app));
        assertTrue(!app.shown("home_rl_megapremio"));
    }

    /**
     * Energy is set to 0 on the server after Retos opened, so the reload button is needed for the
     * app to learn it. The first row's play button lies inside a list item and is clicked through
     * R.id. The first ask-friends tap signs in to Facebook, and only the second sends one request
     * of tipo 6 to 3 friends and closes the alert.
     */
    @Test
    public void withoutEnergyTheAlertAsksFacebookFriends() throws Exception {
        app = new AppDriver().signUpToHome().tap("home_iv_jugar_partido");
        account(0).put("energia", 0);
        app.tap("retos_iv_reload");
        ViewGroup list = (ViewGroup) app.view("retos_lv");
        list.getChildAt(0).findViewById(R.id.item_reto_tv_play).performClick();
        app.settle();
        assertEquals("You do not have enough energy.", app.text("inc_alerta_energia_tv_msg"));
        app.tap("inc_alerta_energia_tv_pedir"); // signs in to Facebook first
        app.tap("inc_alerta_energia_tv_pedir");
        assertTrue(!app.shown("inc_alerta_energia_tv_msg"));
        assertEquals(1, HomeEndpoints.peticiones(account(0)).length());
        JSONObject p = HomeEndpoints.peticiones(account(0)).getJSONObject(0);
        assertEquals(6, p.getInt("tipo"));
        assertEquals(3, p.getJSONArray("amigos").length());
    }

    /**
     * Depositing 50,000 in the bank on tab 3 leaves 50,000 of the 100,000 budget; choosing tab 1
     * again must refresh Home's header to show it.
     */
    @Test
    public void homeShowsTheCashSpentOnAnotherTabWhenItsTabIsChosenAgain() throws Exception {
        app = new AppDriver().signUpToHome().tap("tab_indicator_raiz", 3).tap("finanzas_iv_banco");
        app.type("banco_et_cantidad_a_ingresar", "50000").tap("banco_iv_ingresar").tap("inc_alerta_confirmacion_sino_tv_si");
        app.tap("tab_indicator_raiz", 1);
        assertEquals(Functions.formatearNumero(50000), header("cabecera_01_tv_presupuesto"));
    }

    /**
     * Tapping the Play Games button signs in, and the button then hides.
     */
    @Test
    public void playGamesSignsInFromHome() throws Exception {
        app = new AppDriver().signUpToHome();
        app.tap("home_iv_gpslogin");
        assertTrue(PlayGames.getInstance().isSignedIn());
        assertTrue(!app.shown("home_iv_gpslogin"));
    }
}
