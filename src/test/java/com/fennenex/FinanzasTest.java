/*
 * Exercises the Finances tab through AppDriver: the hub's links and share code, bank deposits and
 * withdrawals, the fan list with its invitations and prizes, and the city's jobs worked by
 * players. Each test signs up a new team and opens the tab with finanzas or city. It then checks
 * the screens against the newest Account on the server, which account() returns and player()
 * searches. The helpers pick, start, tab and alert drive the shared selectors and dialogs, and
 * each one settles the app so the next step sees the updated screens.
 */
package com.fennenex;

import static com.fennenex.AppDriver.top;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenex.data.Usuario;
import com.fennenex.mlbpamanager14.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;

/** The Finances tab: the hub, the bank, the fans and the "<TEAM> CITY" jobs. */
@RunWith(RobolectricTestRunner.class)
public class FinanzasTest {

    @Test
    public void theHubOpensBankFansCityAndHiringAndSharesTheFanCode() throws Exception {
        AppDriver app = finanzas();
        assertEquals("Bank", app.text("finanzas_tv_banco"));
        assertEquals(account().usuario.getString("nombre_equipo") + " CITY", app.text("finanzas_tv_instalaciones"));
        assertEquals("2", app.text("finanzas_tv_solicitudes_pendientes"));
        // Each hub button opens the screen whose name top returns. back comes back to Finanzas
        // before the next button is tried.
        assertEquals("Banco", top(app.tap("finanzas_iv_banco")));
        assertEquals("Socios", top(app.back().tap("finanzas_iv_socios")));
        assertEquals("CiudadDeportiva", top(app.back().tap("finanzas_iv_instalaciones")));
        assertEquals("ContratarEmpleado", top(app.back().tap("finanzas_iv_contratar_empleado")));
        assertEquals("Finanzas", top(app.back()));

        // The share dialog's clipboard option copies the team's fan code, the same FAN00001 that
        // the fans screen shows.
        app.tap("finanzas_iv_compartir").tap("inc_alerta_compartir_tv_portapapeles");
        ClipboardManager clip = (ClipboardManager) app.activity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FAN00001", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theBankTakesADepositAllOfTheCashAndGivesMoneyBack() throws Exception {
        // A new team starts with 100,000 in cash and nothing in the bank.
        AppDriver app = finanzas().tap("finanzas_iv_banco");
        assertEquals("0", app.text("banco_tv_cantidad_guardada"));
        assertEquals("100,000", app.text("banco_et_cash_actual"));
        app.type("banco_et_cantidad_a_ingresar", "50000").tap("banco_iv_ingresar");
        assertEquals("Deposit 50,000 in the bank?", app.text("inc_alerta_confirmacion_sino_tv_mensaje"));
        app.tap("inc_alerta_confirmacion_sino_tv_si");
        // Depositing 50,000 banks only 45,000, so 10 percent is kept, while the cash drops by the
        // full 50,000.
        assertEquals("45,000", app.text("banco_tv_cantidad_guardada"));
        assertEquals("50,000", app.text("banco_et_cash_actual"));

        app.type("banco_et_cantidad_a_retirar", "5000").tap("banco_iv_retirar");
        // A withdrawal comes out whole: taking 5,000 turns 45,000 into 40,000.
        assertEquals("40,000", app.text("banco_tv_cantidad_guardada"));
        app.tap("banco_tv_ingresar_todo").tap("inc_alerta_confirmacion_sino_tv_si");
        // Depositing all the cash means 50,000 plus the 5,000 just withdrawn. Ninety percent of
        // 55,000 is 49,500, which gives 89,500 in the bank and leaves no cash.
        assertEquals("89,500", app.text("banco_tv_cantidad_guardada"));
        assertEquals("0", app.text("banco_et_cash_actual"));
        assertEquals(89500, account().getInt("banco"));
        assertEquals(0, account().getInt("presupuesto"));
    }

    @Test
    public void emptyAndTooLargeAmountsGetTheAppsOrTheServersAlert() throws Exception {
        AppDriver app = finanzas().tap("finanzas_iv_banco");
        // An empty amount gets the greater-than-zero alert. Amounts larger than the bank balance
        // or the cash get an alert that names the amount, and the budget stays at 100,000.
        app.tap("banco_iv_retirar");
        assertEquals("Enter an amount greater than zero.", alert(app));
        app.type("banco_et_cantidad_a_retirar", "1000").tap("banco_iv_retirar");
        assertEquals("You do not have 1,000 in the bank.", alert(app));
        // Clears the withdrawal amount before typing the deposit.
        app.type("banco_et_cantidad_a_retirar", "").type("banco_et_cantidad_a_ingresar", "200000").tap("banco_iv_ingresar");
        assertEquals("You do not have 200,000 to deposit.", alert(app));
        assertEquals(100000, account().getInt("presupuesto"));
    }

    @Test
    public void aDepositTheFullBankRefusesStillLetsMoneyOut() throws Exception {
        AppDriver app = finanzas();
        // With 990,000 already banked, the 50,000 deposit is refused with a limit in its message.
        // A withdrawal afterwards still works and leaves 989,000 in the bank and 101,000 in cash.
        account().put("banco", 990000);
        app.tap("finanzas_iv_banco").type("banco_et_cantidad_a_ingresar", "50000").tap("banco_iv_ingresar").tap("inc_alerta_confirmacion_sino_tv_si");
        assertEquals("You cannot deposit more than 11,111.", alert(app));
        app.type("banco_et_cantidad_a_ingresar", "").type("banco_et_cantidad_a_retirar", "1000").tap("banco_iv_retirar");
        assertEquals("989,000", app.text("banco_tv_cantidad_guardada"));
        assertEquals(101000, account().getInt("presupuesto"));
    }

    @Test
    public void fansLoadPageByPageAndAnInvitationGoesOutByCode() throws Exception {
        AppDriver app = finanzas().tap("finanzas_iv_socios");
        assertEquals("5", app.text("socios_tv_num_socios"));
        assertEquals("FAN00001", app.text("socios_tv_codigo_socio"));
        // the first page holds 4: once the list shows its end, the next page is fetched
        assertEquals(5, ((ListView) app.view("socios_lv")).getAdapter().getCount());

        // Inviting by code: an unknown code gets an alert naming it. FAN09008 sends an invitation
        // to its team, which then heads the sent list as pending.
        tab(app, R.id.socios_rl_tab_invitaciones).tap("socios_tv_option_invitar");
        app.type("socios_ll_invitar", "FANNONE");
        app.tap("socios_tv_enviar_inv");
        assertEquals("No team has the fan code FANNONE.", alert(app));
        app.type("socios_ll_invitar", "FAN09008");
        app.tap("socios_tv_enviar_inv");
        assertEquals("Invitations sent", app.text("socios_tv_titulo_seccion"));
        View first = ((ListView) app.view("socios_lv")).getChildAt(0);
        assertEquals("All-Stars", text(first, R.id.item_socios_tv_nombre_usuario));
        assertEquals("Invitation pending", text(first, R.id.item_socios_tv_respuesta_invitacion));
    }

    @Test
    public void receivedInvitationsAreAcceptedOrDeclined() throws Exception {
        AppDriver app = finanzas().tap("finanzas_iv_socios");
        // Two invitations start as received. Accepting the first, from Prairie Dogs, makes it a
        // fan: the count and the list go from 5 to 6, and both the tab's badge and the user's
        // request count drop to 1.
        assertEquals("2", app.text("socios_tv_notif_invitaciones"));
        tab(app, R.id.socios_rl_tab_invitaciones).tap("socios_ll_option_recibidos");
        View dogs = ((ListView) app.view("socios_lv")).getChildAt(0);
        assertEquals("Prairie Dogs", text(dogs, R.id.item_socios_tv_nombre_usuario));
        dogs.findViewById(R.id.item_socios_tv_pregunta_aceptar).performClick();
        app.settle();
        assertEquals("Your fans", app.text("socios_tv_titulo_seccion"));
        assertEquals("6", app.text("socios_tv_num_socios"));
        assertEquals(6, ((ListView) app.view("socios_lv")).getAdapter().getCount());
        assertEquals("1", app.text("socios_tv_notif_invitaciones"));
        assertEquals(1, Usuario.getInstance().getNumSolicitudesSocios());

        // Declining the remaining invitation empties the received list and adds no fan, leaving
        // the server at 6 fans and none pending.
        tab(app, R.id.socios_rl_tab_invitaciones).tap("socios_ll_option_recibidos");
        ((ListView) app.view("socios_lv")).getChildAt(0).findViewById(R.id.item_socios_tv_pregunta_rechazar).performClick();
        app.settle();
        assertEquals("No invitations", app.text("socios_tv_no_datos"));
        assertEquals(0, Usuario.getInstance().getNumSolicitudesSocios());
        assertEquals(6, account().getInt("socios"));
        assertEquals(0, account().getInt("socios_pendientes"));
    }

    @Test
    public void aReachedPrizeIsCollectedOnce() throws Exception {
        AppDriver app = finanzas().tap("finanzas_iv_socios");
        // Two prizes are reached and waiting, and the cash prize is the list's second row.
        assertEquals("2", app.text("socios_tv_notif_premios"));
        tab(app, R.id.socios_rl_tab_premios);
        View cash = ((ListView) app.view("socios_lv")).getChildAt(1);
        assertEquals("x10,000 CASH", text(cash, R.id.item_socios_premio_tv_coin));
        // Collecting adds its 10,000 to the 100,000 budget and lowers the badge to 1. It also
        // hides the collect button and shows a tick, so the prize cannot be collected twice.
        cash.findViewById(R.id.item_socios_premio_tv_recoger).performClick();
        app.settle();
        assertEquals(110000, account().getInt("presupuesto"));
        assertEquals("1", app.text("socios_tv_notif_premios"));
        cash = ((ListView) app.view("socios_lv")).getChildAt(1);
        assertEquals(View.GONE, cash.findViewById(R.id.item_socios_premio_tv_recoger).getVisibility());
        assertEquals(View.VISIBLE, cash.findViewById(R.id.item_socios_premio_iv_tick).getVisibility());
    }

    @Test
    public void aPlayerWorksAJobThatIsFinishedForCoinsAndCollected() throws Exception {
        AppDriver app = city();
        View shop = app.view("ciudad_deportiva_item2"); // the second place shows job 1
        // A free place shows the new-job button, and pressing it opens the job card with the job's
        // base reward.
        shop.findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).performClick();
        app.settle();
        assertEquals("Stadium Shop", app.text("inc_trabajo_tv_nombre_instalacion"));
        assertEquals("1,000", app.text("inc_pre_trabajo_top_tv_recompensa"));
        // Picking J. Pike adds his 200 to the job's 1,000, so doing the job shows 1,200.
        pick(app, "J. Pike");
        assertEquals("200", app.text("inc_pre_trabajo_sel_player_tv_recompensa"));
        assertEquals("1,200", app.text("inc_trabajo_do_it_tv_recompensa"));
        app.tap("inc_trabajo_do_it_tv_do_it");
        assertEquals("J. Pike", text(shop, R.id.item_ciudad_deportiva_tv_nombre_jugador));
        // On the server a working player has convocado 5, which goes back to 0 once the job is
        // collected. Starting the job spends one energy, which leaves 9.
        assertEquals(5, player("J. Pike").getInt("convocado"));
        assertEquals(9, account().getInt("energia"));
        assertEquals(View.VISIBLE, app.view("ciudad_deportiva_item1").findViewById(R.id.item_ciudad_deportiva_locked).getVisibility());

        // Completing the job early costs exactly one coin, and the place then shows the finished
        // mark.
        int coins = account().getInt("escudos");
        shop.findViewById(R.id.item_ciudad_deportiva_rl_item).performClick();
        app.settle().tap("inc_trabajando_tv_complete");
        assertEquals(coins - 1, account().getInt("escudos"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.item_ciudad_deportiva_iv_trabajo_completado).getVisibility());
        shop.findViewById(R.id.item_ciudad_deportiva_rl_item).performClick();
        // Collecting pays the 1,200, so 100,000 becomes 101,200, and the place offers a new job
        // again.
        app.settle().tap("inc_trabajado_tv_recoger");
        assertEquals(101200, account().getInt("presupuesto"));
        assertEquals(0, player("J. Pike").getInt("convocado"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).getVisibility());
    }

    @Test
    public void aPlayerIsTakenOffOrCollectsAndStartsAgain() throws Exception {
        AppDriver app = city();
        View shop = app.view("ciudad_deportiva_item2");
        start(app, shop, "N. Brooks");
        shop.findViewById(R.id.item_ciudad_deportiva_rl_item).performClick();
        // Stopping a job frees both the place and the player, who is back to convocado 0, and pays
        // nothing.
        app.settle().tap("inc_trabajando_tv_stop_trabajo");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).getVisibility());
        assertEquals(0, player("N. Brooks").getInt("convocado"));

        start(app, shop, "N. Brooks");
        shop.findViewById(R.id.item_ciudad_deportiva_rl_item).performClick();
        app.settle().tap("inc_trabajando_tv_complete");
        shop.findViewById(R.id.item_ciudad_deportiva_rl_item).performClick();
        // Collect-and-do-again pays 1,350 (100,000 becomes 101,350) and puts the same player
        // straight back to work. Three job starts have been made, which leaves energy at 7.
        app.settle().tap("inc_trabajado_tv_recoger_hacer");
        assertEquals(101350, account().getInt("presupuesto"));
        assertEquals(7, account().getInt("energia"));
        assertEquals("N. Brooks", text(shop, R.id.item_ciudad_deportiva_tv_nombre_jugador));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.item_ciudad_deportiva_iv_trabajando).getVisibility());
    }

    @Test
    public void aJobGoesUpALevelOnlyWithABetterFinanceDirector() throws Exception {
        AppDriver app = city();
        app.view("ciudad_deportiva_item1").findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).performClick();
        app.settle();
        // The first place's job is at 3/3, so the test tries to pass it to the next level, which
        // the finance director's level blocks. Confirming the alert leads on to hiring, where the
        // hire raises employee 2 to level 2.
        assertEquals("3/3", app.text("inc_pre_trabajo_top_tv_progeso"));
        app.tap("inc_trabajo_siguiente_tv_pasar");
        assertEquals("Your finance director's level is too low for this job.", app.text("inc_alerta_confirmacion_sino_tv_mensaje"));
        app.tap("inc_alerta_confirmacion_sino_tv_si");
        app.tap("item_contratar_empleado_iv_contratar").tap("inc_alerta_confirmacion_sino_tv_si");
        assertEquals(2, account().empleados.getJSONObject("2").getInt("nivel"));

        // Back in the city, passing now works: the job shows Level 2, progress 0/6 and a 5,000
        // reward.
        app.back().tap("finanzas_iv_instalaciones");
        app.view("ciudad_deportiva_item1").findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).performClick();
        app.settle().tap("inc_trabajo_siguiente_tv_pasar");
        assertEquals("Level 2", app.text("inc_pre_trabajo_top_tv_level"));
        assertEquals("0/6", app.text("inc_pre_trabajo_top_tv_progeso"));
        assertEquals("5,000", app.text("inc_pre_trabajo_top_tv_recompensa"));
    }

    // ------------------------------------------------------------------------------------------

    /** A new team at Home, then the Finances tab through the tab bar. */
    private static AppDriver finanzas() {
        AppDriver app = new AppDriver().signUpToHome();
        ((ViewGroup) app.view("activity_main_rl_tabs")).getChildAt(2).performClick();
        // The tab bar's third child, at index 2, has been clicked. Settling here makes sure the
        // Finances screen is up before the caller taps.
        return app.settle();
    }

    private static AppDriver city() {
        return finanzas().tap("finanzas_iv_instalaciones");
    }

    /** The stand-in server's newest account: the team made by the test. */
    private static Account account() throws Exception {
        // The newest account is the last in the list; the result is null when the server holds
        // none.
        java.util.List<Account> all = AppDriver.server().getState().accounts;
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static JSONObject player(String apodo) throws Exception {
        // Searches the plantilla's players by apodo. It returns null when none matches, so a
        // caller's getInt then throws a NullPointerException.
        JSONObject plantilla = account().usuario.getJSONObject("plantilla");
        for (java.util.Iterator<String> it = plantilla.keys(); it.hasNext();) {
            JSONObject j = plantilla.getJSONObject(it.next());
            if (j.getString("apodo").equals(apodo))
                return j;
        }
        return null;
    }

    /** Opens a free job's card, picks the player and does the job. */
    private static void start(AppDriver app, View place, String apodo) {
        // The place must be showing its new-job button. The helper ends with the chosen player at
        // work there.
        place.findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).performClick();
        pick(app.settle(), apodo);
        app.tap("inc_trabajo_do_it_tv_do_it");
    }

    /** Chooses the player in the city's player selector. */
    private static void pick(AppDriver app, String apodo) {
        app.tap("inc_pre_trabajo_sel_player_iv_agregar");
        GridView grid = (GridView) app.view("inc_selector_general_gv");
        // Searches the laid-out grid cells by the player's name and clicks every match.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (text(grid.getChildAt(i), R.id.item_jugador_tv_nombre).equals(apodo))
                grid.getChildAt(i).performClick();
        app.settle();
    }

    private static AppDriver tab(AppDriver app, int tabId) {
        // Each tab layout holds a view with the id button, and that view receives the click.
        app.activity().findViewById(tabId).findViewById(R.id.button).performClick();
        return app.settle();
    }

    private static String alert(AppDriver app) {
        // Reads the alert's message, then accepts the alert so the dialog does not cover the next
        // step.
        String msg = app.text("inc_alerta_tv_msg");
        app.tap("inc_alerta_tv_aceptar");
        return msg;
    }

    private static String text(View parent, int id) {
        // Throws if parent has no view with this id, or if that view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
