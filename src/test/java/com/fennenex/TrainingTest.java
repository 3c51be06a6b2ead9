/*
 * Runs the Team tab's training and improve screens end to end under Robolectric and checks what
 * each action leaves behind. Every test first calls team(), which signs up a new account and
 * stores the driver in the static app that all helpers then use. The helpers then fill a slot:
 * open() taps its add button, pick() chooses a player in the selector, and slots() reads the five
 * slots back. Results are checked twice, in the account's JSON through AppDriver.account() and in
 * the app's own Usuario roster, because the two are kept separately.
 */
package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.fennenex.core.MainActivity;
import com.fennenex.data.Jugador;
import com.fennenex.data.Usuario;
import com.fennenex.mlbpamanager14.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Training and improving players: the slots of the Team tab's training and improve screens. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * Replaced by team() at the start of every test, so a test must call team() before any helper
     * or leave() touches it.
     */
    private static AppDriver app;

    /** Closes the screen shown last, as leaving it does: the screens keep their opening delays in statics until then. */
    @After
    public void leave() {
        // Only a MainActivity is finished here; with any other activity on top, just the settle
        // runs.
        if (app.activity() instanceof MainActivity) ((MainActivity) app.activity()).finishFragment();
        // Lets the close run to its end before the next test builds a new driver.
        app.settle();
    }

    @Test
    public void trainAPlayerThenFinishHimForCoinsAndCollectHim() throws Exception {
        // A new team has two open training slots and three that need a coach, hence [2, 2, 1, 1,
        // 1].
        team().tap("equipo_iv_entrenamiento");
        assertEquals("Training", app.text("cabecera_02_tv_titulo"));
        assertEquals(Arrays.asList(2, 2, 1, 1, 1), slots());
        open(1);
        pick("K. Sato");
        shown("tv_countdown");
        assertEquals("KENJI SATO", app.text("tv_player_name"));
        // Training lasts 40 minutes; 39:xx is also accepted because the clock may tick before the
        // text is read. The countdown text is the failure message.
        assertTrue(app.text("tv_countdown"), app.text("tv_countdown").matches("00:(40:00|39:..)"));
        // While he trains the account holds convocado 4; collecting him sets it back to 1 below.
        assertEquals(4, player("K. Sato").getInt("convocado"));

        // Read just before speeding up, so the cost is checked as a difference: the fresh account
        // pays 2 coins to finish.
        int coins = AppDriver.account().getInt("escudos");
        app.tap("bt_speed_up_training").tap("inc_alerta_img_tv_aceptar");
        assertEquals(coins - 2, AppDriver.account().getInt("escudos"));
        assertEquals(100, player("K. Sato").getInt("ef"));

        // Tapping the finished player's slot collects him and reopens the slot, so the layout
        // matches the start again.
        app.tap("rl_1_gap");
        assertEquals(0, player("K. Sato").getInt("entrenando"));
        assertEquals(1, player("K. Sato").getInt("convocado"));
        assertEquals(Arrays.asList(2, 2, 1, 1, 1), slots());
    }

    @Test
    public void improveABenchPlayerThenFinishForCoinsRaisesHisLevel() throws Exception {
        team().tap("equipo_iv_mejorar");
        // The improve screen opens only one slot for a new team, against training's two.
        assertEquals(Arrays.asList(2, 1, 1, 1, 1), slots());
        // Extra coins so the account can afford the 31-coin finish checked below.
        AppDriver.account().add("escudos", 30);
        open(1);
        pick("J. Pike");
        assertEquals("JORDAN PIKE", app.text("inc_selector_rl_preview_tv_playername"));
        app.tap("mejorar_jugador_preview_iv_mejorar");
        shown("tv_countdown");
        // Improving lasts 5 h 1 min, so the text reads 05:01:00, or 05:00:xx after a tick.
        assertTrue(app.text("tv_countdown"), app.text("tv_countdown").matches("05:(01:00|00:..)"));
        assertEquals(3, player("J. Pike").getInt("convocado"));

        int coins = AppDriver.account().getInt("escudos");
        app.tap("bt_speed_up_training");
        // The price is read from the confirmation dialog before it is accepted.
        assertEquals("Finish now for 31 coins", app.text("inc_alerta_img_tv_msg"));
        app.tap("inc_alerta_img_tv_aceptar");
        assertEquals("Jordan has reached level 2.", app.text("inc_alerta_improve_tv_msg"));
        // Both the JSON and the Usuario roster are checked after this, because a level-up that
        // updates only one of them would still show the right text.
        assertEquals("20,100", app.text("item_jugador_mejorar_jugador_tv_value"));
        assertEquals(coins - 31, AppDriver.account().getInt("escudos"));
        assertEquals(2, player("J. Pike").getInt("nivel"));
        assertEquals(0, player("J. Pike").getInt("convocado"));
        assertEquals(2, roster("J. Pike").getNivel());
        assertEquals(20100, roster("J. Pike").getPlayerValue());
    }

    @Test
    public void theImprovementNotificationIsSetThenCancelled() throws Exception {
        team().tap("equipo_iv_mejorar");
        AppDriver.account().add("escudos", 30);
        open(1);
        pick("J. Pike");
        app.tap("mejorar_jugador_preview_iv_mejorar");
        ScheduledAlarm alarm = improvementAlarm();
        long inSecs = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        // 18000 to 18060 seconds is 5 h to 5 h 1 min, the same length the countdown showed.
        assertTrue(inSecs + " s", inSecs > 18000 && inSecs <= 18060);
        // The notification uses the full name, while the in-app dialog uses only the first name.
        assertEquals("Jordan Pike has reached level 2.", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));

        // The speed-up button appears only after the slot's opening animations end.
        shown("bt_speed_up_training");
        app.tap("bt_speed_up_training").tap("inc_alerta_img_tv_aceptar");
        // Finishing early must also cancel the alarm, so no notification fires for an improvement
        // already done.
        assertNull(improvementAlarm());
    }

    @Test
    public void aTrainingPlayerCannotBeImprovedAndTheSelectorSaysSo() throws Exception {
        team().tap("equipo_iv_entrenamiento");
        open(1);
        app.tap("subastas_iv_mis_subasta");
        pick("N. Brooks");
        // Back to the Team tab and into improve while Brooks is still in training.
        app.back().tap("equipo_iv_mejorar");
        open(1);
        pick("N. Brooks");
        assertEquals("Nate Brooks is training and cannot improve.", app.text("inc_alerta_img_tv_msg"));
    }

    @Test
    public void takingOutAnAlmostRestedPlayerAsksWithTheThirdText() throws Exception {
        team().tap("equipo_iv_entrenamiento");
        // Set before the selector opens, so the slot is built from ef 96 and the close dialog
        // picks its almost-rested wording.
        player("K. Sato").put("ef", 96);
        open(1);
        pick("K. Sato");
        shown("bt_close");
        app.tap("bt_close");
        assertEquals("Kenji is almost rested. Stop the training?", app.text("inc_alerta_img_tv_msg"));
    }

    @Test
    public void slotsFollowTheCoachHiredSinceTheLastVisit() throws Exception {
        team().tap("equipo_iv_entrenamiento");
        assertEquals(Arrays.asList(2, 2, 1, 1, 1), slots());
        // Hires a coach and confirms the hire, then returns to the Team tab.
        app.back().tap("equipo_iv_entrenador").tap("item_contratar_empleado_iv_contratar").tap("inc_alerta_confirmacion_sino_tv_si");
        app.back().tap("equipo_iv_entrenamiento");
        // Only the third training slot unlocks; the improve screen below still has one open slot.
        assertEquals(Arrays.asList(2, 2, 2, 1, 1), slots());
        app.back().tap("equipo_iv_mejorar");
        assertEquals(Arrays.asList(2, 2, 1, 1, 1), slots());
    }

    // ---------------------------------------------------------------------------------------------

    /** A new team at the Team tab. */
    private static AppDriver team() {
        app = new AppDriver();
        app.signUpToHome();
        ((ViewGroup) app.view("activity_main_rl_tabs")).getChildAt(1).performClick();
        return app.settle();
    }

    /** Settles until the view shows: a slot shows its parts once its opening animations are over. */
    private static void shown(String id) {
        // At most five settles; if the view never shows, the loop just ends and the caller's own
        // lookup fails with its message.
        for (int i = 0; i < 5; i++)
            try {
                app.view(id);
                return;
            } catch (AssertionError e) {
                app.settle();
            }
    }

    /** The player with this apodo as the stand-in server keeps him. */
    private static JSONObject player(String apodo) throws Exception {
        JSONObject plantilla = AppDriver.account().usuario.getJSONObject("plantilla");
        // plantilla is keyed by roster id, so players are found by apodo; the first match is
        // returned.
        for (Iterator<String> it = plantilla.keys(); it.hasNext(); ) {
            JSONObject j = plantilla.getJSONObject(it.next());
            if (j.getString("apodo").equals(apodo)) return j;
        }
        throw new AssertionError("no " + apodo);
    }

    /** The player with this apodo as the app has him. */
    private static Jugador roster(String apodo) {
        // Reads the Usuario singleton, the app's in-memory roster, which is separate from the
        // account JSON.
        for (Jugador j : Usuario.getInstance().getListaPlantilla())
            if (j.getApodo().equals(apodo)) return j;
        throw new AssertionError("no " + apodo);
    }

    /** Per slot: 2 open (add a player), 1 locked (hire a coach), 0 taken. */
    private static List<Integer> slots() {
        // Only slot 1 is waited for; the other four are expected to be ready by then.
        shown("rl_1_gap");
        List<Integer> tags = new ArrayList<>();
        for (int n = 1; n <= 5; n++) {
            // Every slot has its own iv_gap_empty, so it is looked up inside that slot's layout. A
            // hidden button counts as 0 without reading its tag.
            View add = app.view("rl_" + n + "_gap").findViewById(R.id.iv_gap_empty);
            tags.add(add.getVisibility() == View.VISIBLE ? (Integer) add.getTag() : 0);
        }
        return tags;
    }

    /** Taps the add button of slot n: the player selector opens. */
    private static void open(int n) {
        shown("rl_" + n + "_gap");
        // Clicked directly instead of by id, because the id repeats in every slot.
        app.view("rl_" + n + "_gap").findViewById(R.id.iv_gap_empty).performClick();
        app.settle();
    }

    /** Taps the player with this apodo in the selector. */
    private static void pick(String apodo) {
        GridView grid = (GridView) app.view("inc_selector_general_gv");
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (((Jugador) adapter.getItem(i)).getApodo().equals(apodo)) {
                // Clicks a row built by the adapter rather than one on screen, so the player need
                // not be scrolled into view.
                adapter.getView(i, null, grid).performClick();
                app.settle();
                return;
            }
        throw new AssertionError(apodo + " is not in the selector");
    }

    /** The alarm the app set for the improvement notification ("1#<roster id>"), if any. */
    private static ScheduledAlarm improvementAlarm() {
        AlarmManager am = (AlarmManager) app.activity().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getCategories().iterator().next().startsWith("1#")) return a;
        return null;
    }
}
