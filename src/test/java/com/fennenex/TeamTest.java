/*
 * Robolectric tests of the Team tab. Each test signs up a new team, opens screens through the tab
 * bar and the More menu, acts on them, and then checks both the screen texts and the first
 * account's JSON on the GameServer, reached through account(). top(app) gives the class name of
 * the top fragment. Helpers search view trees for rows by their text, switch the tabs of the team
 * sheet, and find visible fragments by class name. Players are found by apodo in the server's
 * plantilla object, and because that object is the account's own, a test can change a player there
 * before opening a screen.
 */
package com.fennenex;

import static com.fennenex.AppDriver.account;
import static com.fennenex.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenex.core.FichaEquipo;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Empleados;
import com.fennenex.data.Usuario;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The Team tab: the hub, the lineup, the team sheet with selling and challenging, hiring staff. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    @Test
    public void theHubOpensLineupTrainingImproveAndHiring() throws Exception {
        AppDriver app = team();
        assertEquals("Lineup", app.text("equipo_tv_alineacion"));
        assertEquals("Hire coach", app.text("equipo_tv_entrenador"));
        // Each tap returns the driver, so top can name the fragment it opened; back returns to the
        // hub before the next tap.
        assertEquals("Alineacion", top(app.tap("equipo_iv_alineacion")));
        assertEquals("Lineup", app.text("cabecera_02_tv_titulo"));
        assertEquals("TrainingFragment", top(app.back().tap("equipo_iv_entrenamiento")));
        assertEquals("ImproveFragment", top(app.back().tap("equipo_iv_mejorar")));
        assertEquals("ContratarEmpleado", top(app.back().tap("equipo_iv_entrenador")));
        // After the last back, the Equipo hub is on top again.
        assertEquals("Equipo", top(app.back()));
    }

    @Test
    public void dragABenchPlayerInTakeTheRecommendedLineupAndSaveIt() throws Exception {
        AppDriver app = team().tap("equipo_iv_alineacion");
        // Dragging Pike from the bench onto alineacion_player_of_2 changes the lineup, so the save
        // button appears.
        app.drag(benchPlayer(app, "J. Pike"), app.view("alineacion_player_of_2"));
        assertEquals("J. Pike", name(app.view("alineacion_player_of_2")));
        assertEquals("Save lineup", app.text("alineacion_tv_save"));

        // The recommended lineup replaces the dragged change: Brooks goes to c and Donnelly to
        // of_2.
        app.tap("cabecera_02_iv_alineacion_rec");
        assertEquals("N. Brooks", name(app.view("alineacion_player_c")));
        assertEquals("R. Donnelly", name(app.view("alineacion_player_of_2")));
        // Saving hides the button and writes id_pos_campo on the server: Brooks gets 1, and
        // Morrow, now out, gets 0 with convocado 0.
        app.tap("alineacion_tv_save");
        assertEquals(View.GONE, app.activity().findViewById(R.id.alineacion_tv_save).getVisibility());
        assertEquals(1, player("N. Brooks").getInt("id_pos_campo"));
        assertEquals(0, player("J. Morrow").getInt("id_pos_campo"));
        assertEquals(0, player("J. Morrow").getInt("convocado"));
        // The saved lineup raises team_value from the new team's 380,000 to 395,000.
        assertEquals(395000, account().getInt("team_value"));
        // The 14 positions, sorted: two players outside the lineup at 0, and one at each of 1 to
        // 12.
        List<Integer> posiciones = new ArrayList<Integer>();
        for (Iterator<String> it = plantilla().keys(); it.hasNext();)
            posiciones.add(plantilla().getJSONObject(it.next()).getInt("id_pos_campo"));
        Collections.sort(posiciones);
        assertEquals("[0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]", posiciones.toString());

        // Leaving and reopening the lineup reads the saved one back, along with the new value in
        // the header.
        app.back().tap("equipo_iv_alineacion");
        assertEquals("N. Brooks", name(app.view("alineacion_player_c")));
        assertEquals(Functions.formatearNumero(395000), app.text("cabecera_02_tv_value"));
    }

    @Test
    public void leavingAnUnsavedLineupAsksAndExitKeepsTheSavedOne() throws Exception {
        AppDriver app = team().tap("equipo_iv_alineacion");
        // Brooks replaces Morrow at c, but the lineup is not saved.
        app.drag(benchPlayer(app, "N. Brooks"), app.view("alineacion_player_c"));
        app.back();
        assertEquals("Your lineup has not been saved. Leave anyway?", app.text("inc_alerta_confirmacion_sino_tv_mensaje"));
        // The no button still leaves the lineup for the hub without saving, so Morrow keeps
        // position 1, both on the server and when the lineup is reopened.
        app.tap("inc_alerta_confirmacion_sino_tv_no");
        assertEquals("Equipo", top(app));
        assertEquals(1, player("J. Morrow").getInt("id_pos_campo"));
        assertEquals("J. Morrow", name(app.tap("equipo_iv_alineacion").view("alineacion_player_c")));
    }

    @Test
    public void ownSheetShowsGeneralAndRoster() throws Exception {
        AppDriver app = ownSheet(team());
        // A new team's sheet shows level 1, a team value of 380,000 and cash of 100,000.
        assertEquals("1", app.text("inc_ficha_equipo_general_tv_num_nivel"));
        assertEquals(Functions.formatearNumero(380000), app.text("inc_ficha_equipo_general_tv_num_team_value"));
        assertEquals(Functions.formatearNumero(100000), app.text("inc_ficha_equipo_general_financial_tv_num_cash"));
        assertEquals("First steps", app.text("inc_ficha_equipo_general_games_propio_tv_hito_titulo"));
        // The roster fills 14 of 20 places, with 2 catchers and 4 pitchers.
        tab(app, R.id.ficha_equipo_rl_tab_plantilla);
        assertEquals("14/20 Players", app.text("inc_ficha_equipo_plantilla_tv_num_jugadores"));
        assertEquals("2", app.text("inc_ficha_equipo_plantilla_tv_num_catchers"));
        assertEquals("4", app.text("inc_ficha_equipo_plantilla_tv_num_pitchers"));
        // The general tab still shows its cash after the roster tab has been shown.
        tab(app, R.id.ficha_equipo_rl_tab_general);
        assertEquals(Functions.formatearNumero(100000), app.text("inc_ficha_equipo_general_financial_tv_num_cash"));
    }

    @Test
    public void aSheetOpenedOnTheRosterStillShowsGeneral() throws Exception {
        AppDriver app = team();
        ((MainActivity) app.activity()).cambiarDeFragment(new FichaEquipo(1));
        app.settle();
        assertEquals("14/20 Players", app.text("inc_ficha_equipo_plantilla_tv_num_jugadores"));
        tab(app, R.id.ficha_equipo_rl_tab_general);
        assertEquals(Functions.formatearNumero(100000), app.text("inc_ficha_equipo_general_financial_tv_num_cash"));
    }

    @Test
    public void rivalSheetHidesTheValueAndChallengesTheRival() throws Exception {
        AppDriver app = new AppDriver().signUpToHome().tap("home_iv_jugar_partido");
        // The rival's row is found by the user name and then climbed up to its item container,
        // which is the view that takes the click.
        View row = withText((ViewGroup) app.activity().getWindow().getDecorView(), R.id.item_reto_tv_nombre_usuario, "Ricky Bell");
        while (row.getId() != R.id.item_reto_ll_contenedor)
            row = (View) row.getParent();
        row.performClick();
        app.settle();
        assertEquals("Sandlot Kids", app.text("inc_ficha_equipo_general_tv_general_manager"));
        // On a rival's sheet the team value and the bank read ---.
        assertEquals("---", app.text("inc_ficha_equipo_general_tv_num_team_value"));
        assertEquals("---", app.text("inc_ficha_equipo_general_financial_tv_num_banco"));
        tab(app, R.id.ficha_equipo_rl_tab_plantilla);
        assertEquals("14/20 Players", app.text("inc_ficha_equipo_plantilla_tv_num_jugadores"));
        tab(app, R.id.ficha_equipo_rl_tab_general);
        // Energy is read before the challenge, which must spend some of it on the server.
        int energia = account().getInt("energia");
        app.tap("inc_ficha_equipo_general_tv_retar");
        assertTrue(account().getInt("energia") < energia);
    }

    @Test
    public void sellAFreePlayerForHisValue() throws Exception {
        AppDriver app = ownSheet(team());
        tab(app, R.id.ficha_equipo_rl_tab_plantilla);
        // Roster rows show the full name in capitals, while the server keeps the short apodo J.
        // Pike.
        rosterRow(app, "JORDAN PIKE").performClick();
        app.settle().tap("inc_ficha_jugador_despedir_tv_despedir");
        assertEquals("Sell Jordan?", app.text("inc_alerta_confirmacion_sino_tv_mensaje"));
        // Selling removes the player and adds his value: cash goes from 100,000 to 120,000.
        app.tap("inc_alerta_confirmacion_sino_tv_si");
        assertFalse(plantilla().toString().contains("J. Pike"));
        assertEquals(120000, account().getInt("presupuesto"));
        // The client's Usuario singleton follows as well, with the cash and a roster of 13.
        assertEquals(120000, Usuario.getInstance().getPresupuesto());
        assertEquals(13, Usuario.getInstance().getListaPlantilla().size());
        assertEquals(Functions.formatearNumero(120000), app.text("inc_ficha_equipo_general_financial_tv_num_cash"));
        tab(app, R.id.ficha_equipo_rl_tab_plantilla);
        assertEquals("13/20 Players", app.text("inc_ficha_equipo_plantilla_tv_num_jugadores"));
    }

    @Test
    public void linedUpTrainingAndImprovingPlayersAreNotSold() throws Exception {
        AppDriver app = team();
        // Flags set on the server before the sheet opens: Brooks gets convocado 4 and entrenando
        // 1, Pike gets convocado 3, and Morrow is already in the lineup; they lead to the lineup,
        // training and improving refusals below.
        player("N. Brooks").put("convocado", 4).put("entrenando", 1);
        player("J. Pike").put("convocado", 3);
        tab(ownSheet(app), R.id.ficha_equipo_rl_tab_plantilla);
        assertEquals("You cannot sell a player in the lineup.", refusal(app, "JAKE MORROW"));
        assertEquals("You cannot sell a player who is training.", refusal(app, "NATE BROOKS"));
        assertEquals("You cannot sell a player who is improving.", refusal(app, "JORDAN PIKE"));
        // None of the refused sales changes the roster or the cash.
        assertEquals(14, plantilla().length());
        assertEquals(100000, account().getInt("presupuesto"));
    }

    @Test
    public void hireTheNextCoachThenTooLittleCashIsRefused() throws Exception {
        AppDriver app = team().tap("equipo_iv_entrenador");
        // The next coach level costs 50,000; hiring it from 100,000 leaves 50,000, and the level
        // after that then costs 150,000.
        assertEquals(Functions.formatearNumero(50000), app.text("item_contratar_empleado_tv_coste_value"));
        app.tap("item_contratar_empleado_iv_contratar").tap("inc_alerta_confirmacion_sino_tv_si");
        // The coach is empleado "1" in the server's empleados object.
        assertEquals(2, account().empleados.getJSONObject("1").getInt("nivel"));
        assertEquals(2, Empleados.getSegundoEntrenadorEmp().getNivel());
        assertEquals(50000, account().getInt("presupuesto"));
        assertEquals(Functions.formatearNumero(150000), app.text("item_contratar_empleado_tv_coste_value"));

        // With 50,000 against 150,000, the app refuses before any confirmation, in the
        // inc_alerta_img alert, unlike the server's refusal in the finance test.
        app.tap("item_contratar_empleado_iv_contratar");
        assertEquals("You do not have enough cash.", app.text("inc_alerta_img_tv_msg"));
        assertEquals(2, account().empleados.getJSONObject("1").getInt("nivel"));
        app.back().back();
        assertEquals("Equipo", top(app));
        // After the two backs, the hub's header shows the reduced cash.
        TextView cash = (TextView) fragment(app, "Equipo").getView().findViewById(R.id.cabecera_01_tv_presupuesto);
        assertEquals(Functions.formatearNumero(50000), cash.getText().toString());
        // made again from the saved state (a configuration change), the screen still hires coaches
        ViewGroup coaches = (ViewGroup) fragment(app.tap("equipo_iv_entrenador").recreate(), "ContratarEmpleado").getView().findViewById(R.id.contratar_empleado_hp);
        // The last item in the coach list is the next level to hire, still priced at 150,000.
        TextView next = (TextView) coaches.getChildAt(coaches.getChildCount() - 1).findViewById(R.id.item_contratar_empleado_tv_coste_value);
        assertEquals(Functions.formatearNumero(150000), next.getText().toString());
    }

    @Test
    public void theFinanceDirectorIsRefusedByTheServerWhenTheCashIsGone() throws Exception {
        AppDriver app = team();
        ((ViewGroup) app.view("activity_main_rl_tabs")).getChildAt(2).performClick();
        app.settle().tap("finanzas_iv_contratar_empleado");
        assertEquals(Functions.formatearNumero(40000), app.text("item_contratar_empleado_tv_coste_value"));
        // Cash is cut on the server only, to 30,000, below the 40,000 cost. The app's own check
        // still passes, so the refusal comes from the server's reply, in inc_alerta, and the level
        // stays at 1.
        account().put("presupuesto", 30000);
        app.tap("item_contratar_empleado_iv_contratar").tap("inc_alerta_confirmacion_sino_tv_si");
        assertEquals("You do not have enough cash.", app.text("inc_alerta_tv_msg"));
        assertEquals(1, account().empleados.getJSONObject("2").getInt("nivel"));
        assertEquals(30000, account().getInt("presupuesto"));
    }

    @Test
    public void theTeamValuePopupSplitsHittersAndPitchers() throws Exception {
        AppDriver app = team().tap("cabecera_01_iv_value");
        assertEquals("Hitters", app.text("team_value_tv_field"));
        assertEquals("Pitchers", app.text("team_value_tv_pitchers"));
        // These values are shown unformatted: 260,000 for hitters and 40,000 for middle pitchers.
        assertEquals("260000", ((TextView) app.view("team_value_ll_field_value").findViewById(R.id.inc_team_value_info_tv_value_value)).getText().toString());
        assertEquals("40000", ((TextView) app.view("team_value_ll_middle_pitchers_value").findViewById(R.id.inc_team_value_info_tv_value_value)).getText().toString());
    }

    // ------------------------------------------------------------------------------------------

    /** A new team at Home, then the Team tab through the tab bar. */
    private static AppDriver team() {
        AppDriver app = new AppDriver().signUpToHome();
        ((ViewGroup) app.view("activity_main_rl_tabs")).getChildAt(1).performClick();
        return app.settle();
    }

    /** The own team sheet from the More tab's menu. */
    private static AppDriver ownSheet(AppDriver app) {
        ((ViewGroup) app.view("activity_main_rl_tabs")).getChildAt(4).performClick();
        // Child 4 of the tab bar shows the More menu, and the icon of its second item opens the
        // own team sheet.
        GridView menu = (GridView) app.settle().view("mas_gv");
        menu.getChildAt(1).findViewById(R.id.item_menu_mas_iv_icon).performClick();
        return app.settle();
    }

    private static void tab(AppDriver app, int tabId) {
        // Each sheet tab holds a view with the id button, which takes the click.
        app.activity().findViewById(tabId).findViewById(R.id.button).performClick();
        app.settle();
    }

    private static Fragment fragment(AppDriver app, String name) {
        // Only visible fragments count, so hidden fragments of the same class are skipped.
        for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments())
            if (f.isVisible() && f.getClass().getSimpleName().equals(name))
                return f;
        throw new AssertionError("no " + name + " on screen");
    }

    private static String name(View player) {
        return ((TextView) player.findViewById(R.id.item_jugador_tv_nombre)).getText().toString();
    }

    private static View benchPlayer(AppDriver app, String apodo) {
        return withText((ViewGroup) app.view("alineacion_scrollview_ll_banquillo"), R.id.item_jugador_tv_nombre, apodo);
    }

    private static View rosterRow(AppDriver app, String nombre) {
        View tv = withText((ViewGroup) app.view("ficha_equipo_ll_contenedor"), R.id.item_ficha_equipo_plantilla_tv_nombre, nombre);
        // The TextView with the roster name sits two levels under the clickable row.
        return (View) tv.getParent().getParent();
    }

    /** The parent of the TextView with this id and text inside the group, or the TextView itself for a row. */
    private static View withText(ViewGroup group, int id, String text) {
        // Depth-first search in child order: the first match wins, and null means there is no
        // match.
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c.getId() == id && ((TextView) c).getText().toString().equals(text))
                return id == R.id.item_jugador_tv_nombre ? (View) c.getParent() : c;
            if (c instanceof ViewGroup) {
                View found = withText((ViewGroup) c, id, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Opens the player's card from the sheet's roster and asks to sell him: the alert's message. */
    private static String refusal(AppDriver app, String nombre) {
        rosterRow(app, nombre).performClick();
        // The alert is read before it is dismissed and the card closed, so the next call starts
        // from the roster again.
        String msg = app.settle().tap("inc_ficha_jugador_despedir_tv_despedir").text("inc_alerta_tv_msg");
        app.tap("inc_alerta_tv_aceptar").tap("inc_ficha_jugador_iv_cerrar");
        return msg;
    }

    private static JSONObject plantilla() throws Exception {
        return account().usuario.getJSONObject("plantilla");
    }

    /** The player with this apodo as the stand-in server keeps him. */
    private static JSONObject player(String apodo) throws Exception {
        for (Iterator<String> it = plantilla().keys(); it.hasNext();) {
            // getJSONObject returns the object held in the account, so a put on the result changes
            // the server's data.
            JSONObject j = plantilla().getJSONObject(it.next());
            if (j.optString("apodo").equals(apodo))
                return j;
        }
        // An unknown apodo fails the test instead of returning null.
        throw new AssertionError("no player " + apodo);
    }
}
