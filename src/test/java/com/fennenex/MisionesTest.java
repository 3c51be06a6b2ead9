/*
 * Robolectric tests that sign up through AppDriver(true), then advance the main looper's clock so
 * the GameServer gives out missions, and read them back from the first account's misiones object.
 * Because missions are counted on the server's state, each test waits with untilMissions before it
 * touches the mission screens. Home shows the new mission state only after it is shown again, so
 * backToHome goes to another tab and back. Other helpers fill training slots and read badge, list
 * and reward texts.
 */
package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenex.controllers.MissionController;
import com.fennenex.core.MainActivity;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.Account;

/**
 * Missions: new ones after the configured delay, the mission list, going to a mission, collecting a
 * reward. The stand-in server gives, in order, "Train your players" (0/2, 2 h), "Play challenges"
 * (0/3, 24 h) and "Welcome back" (complete on arrival), see gameserver-misiones.json.
 */
@RunWith(RobolectricTestRunner.class)
public class MisionesTest {

    @Test
    public void newMissionsComeAfterTheDelayAndRingAtHome() throws Exception {
        AppDriver app = new AppDriver(true);
        // the second mission waits for slot 2's delay (600 s), not slot 1's
        AppDriver.server().getState().data.getJSONObject("config").getJSONObject("config_misiones_tiempo").put("2", new JSONObject().put("min", 600).put("max", 601));
        // After the first mission only 300 s more pass, half of slot 2's 600 s minimum, so the
        // count must still be 1.
        untilMissions(app.signUpToHome(), 1);
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        app.settle();
        assertEquals(1, missions().length());
        backToHome(app);
        // The ringing icon, the Home counter and the tab badge must all show the one mission.
        assertEquals(View.VISIBLE, app.view("home_iv_mision_sonando").getVisibility());
        assertEquals("1", app.text("home_tv_num_misiones"));
        assertEquals("1", badge(app));
    }

    @Test
    public void theListShowsEachMissionAndDropsExpiredOnes() throws Exception {
        AppDriver app = new AppDriver(true).signUpToHome();
        // Two missions are given, Train your players and then Play challenges, and the list keeps
        // that order.
        untilMissions(app, 2);
        backToHome(app);
        app.tap("home_iv_mision_sonando");
        assertEquals("Missions", app.text("cabecera_02_tv_titulo"));
        assertEquals("2", app.text("inc_misiones_lista_tv_num"));
        ViewGroup items = (ViewGroup) app.view("inc_misiones_lista_ll_container");
        View train = items.getChildAt(0);
        assertEquals("Train your players", text(train, R.id.item_misiones_lista_tv_titulo));
        assertEquals("0/2", text(train, R.id.item_misiones_lista_tv_progreso));
        // After the waiting, the 2 h mission has less than two hours left, so its time text
        // contains 59; the text is the failure message.
        assertTrue(text(train, R.id.item_misiones_lista_tv_tiempo), text(train, R.id.item_misiones_lista_tv_tiempo).contains("59"));
        // Slots: experience, coins, cash.
        ViewGroup slots = (ViewGroup) train.findViewById(R.id.item_misiones_lista_ll_recompensa);
        assertEquals("20", slotText(slots, 0));
        // The middle slot (coins) is hidden for this mission, while experience shows 20 and cash
        // 15,000.
        assertEquals(View.GONE, slots.getChildAt(1).getVisibility());
        assertEquals("15,000", slotText(slots, 2));
        assertEquals("Play challenges", text(items.getChildAt(1), R.id.item_misiones_lista_tv_titulo));

        // Its time runs out (the app counts the time left with the wall clock, and the list checks it once a second).
        MissionController.getInstance().getListaMisiones().get(0).setTiempo_restante(0);
        // Real time is slept rather than the looper idled, and 2.2 s spans at least two of the
        // list's one-second checks.
        Thread.sleep(2200);
        app.settle();
        assertEquals("1", app.text("inc_misiones_lista_tv_num"));
        items = (ViewGroup) app.view("inc_misiones_lista_ll_container");
        // The expired mission is removed from the container, so Play challenges moves to the first
        // place.
        assertEquals(1, items.getChildCount());
        assertEquals("Play challenges", text(items.getChildAt(0), R.id.item_misiones_lista_tv_titulo));
    }

    @Test
    public void goingToAMissionOpensItsScreenWhereDoingItOffersTheReward() throws Exception {
        AppDriver app = new AppDriver(true).signUpToHome();
        untilMissions(app, 1);
        backToHome(app);
        app.tap("home_iv_mision_sonando");
        // With a single mission, tapping the ringing icon opens that mission's popup instead of
        // the list.
        assertEquals("New task", app.text("inc_mision_tv_titulo_desc"));
        assertEquals("TRAIN YOUR PLAYERS", app.text("inc_mision_tv_titulo"));
        assertEquals("0/2", app.text("inc_mision_tv_progreso"));
        // Accepting goes to the screen where the mission is done, here Training.
        app.tap("inc_mision_tv_aceptar");
        assertEquals("Training", app.text("cabecera_02_tv_titulo"));

        // Each call fills one training slot and raises progreso on the server by one, so after
        // slot 2 it stands at 2/2.
        train(app, 1);
        assertEquals(1, missions().getJSONObject("1").getInt("progreso"));
        train(app, 2); // the reply that completes it opens the popup
        assertEquals("Mission completed!", app.text("inc_mision_tv_titulo_desc"));
        assertEquals("TRAIN YOUR PLAYERS", app.text("inc_mision_tv_titulo"));
        assertEquals("Collect now", app.text("inc_mision_tv_aceptar"));
        ((MainActivity) app.activity()).finishFragment(); // the training screen keeps statics until it is left
        app.settle();
    }

    @Test
    public void collectingARewardPaysItAndTakesTheMissionAway() throws Exception {
        AppDriver app = new AppDriver(true).signUpToHome();
        untilMissions(app, 3);
        Account account = AppDriver.server().getState().accounts.get(0);
        // Cash and coins are read after the wait and before collecting, so the reward can be
        // compared exactly.
        int cash = account.getInt("presupuesto"), coins = account.getInt("escudos");
        // With PlayGames logged in, collecting also steps the achievement; before is null when it
        // has no steps yet, which the final check treats as 0.
        PlayGames.getInstance().login();
        Integer before = PlayGames.getInstance().achievementSteps.get("achievement_tareas5");
        backToHome(app);
        // Back at Home, the completed mission pops up by itself with its cash, coins and
        // experience.
        assertEquals("Mission completed!", app.text("inc_mision_tv_titulo_desc"));
        assertEquals("WELCOME BACK", app.text("inc_mision_tv_titulo"));
        assertEquals("10,000", app.text("inc_mision_tv_cash"));
        assertEquals("3", app.text("inc_mision_tv_coins"));
        assertEquals("10", app.text("inc_mision_tv_exp"));
        // Back does not close the popup: its button still reads Collect now.
        app.back(); // collecting cannot be put off
        assertEquals("Collect now", app.text("inc_mision_tv_aceptar"));

        app.tap("inc_mision_tv_aceptar");
        // Collecting adds 10,000 cash and 3 coins on the server and removes the mission, which
        // leaves 2 both on the server and in MissionController.
        assertEquals(cash + 10000, account.getInt("presupuesto"));
        assertEquals(coins + 3, account.getInt("escudos"));
        assertEquals(2, missions().length());
        assertEquals(2, MissionController.getInstance().getMisionesCount());
        assertEquals("2", app.text("home_tv_num_misiones"));
        assertEquals("2", badge(app));
        // The first fragment is Home, and its header must show the new cash in the same format.
        View home = ((MainActivity) app.activity()).getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(Functions.formatearNumero(cash + 10000), ((TextView) home.findViewById(R.id.cabecera_01_tv_presupuesto)).getText().toString());
        assertEquals(before == null ? 1 : before + 1, (int) PlayGames.getInstance().achievementSteps.get("achievement_tareas5"));
        // The PlayGames singleton is logged out again at the end.
        PlayGames.getInstance().logout();
    }

    /** Lets the app's time pass in 10 s steps until the server has given n missions. */
    private static void untilMissions(AppDriver app, int n) throws Exception {
        // At most 40 steps of 10 s, 400 s of looper time; the assertion then fails if the server
        // has not reached n by then.
        for (int i = 0; i < 40 && missions().length() < n; i++) {
            // Advances the main looper's clock by 10 s and runs the tasks that fall due in that
            // time.
            ShadowLooper.idleMainLooper(10_000, TimeUnit.MILLISECONDS);
            app.settle();
        }
        assertEquals(n, missions().length());
    }

    /** Puts the first player the selector offers in training slot n, as the training screen's own test does. */
    private static void train(AppDriver app, int n) {
        // The slot view may not exist yet when the screen opens, so up to five settles are tried,
        // catching the lookup's AssertionError, before the last lookup, which fails for real.
        for (int i = 0; i < 5; i++)
            try {
                app.view("rl_" + n + "_gap");
                break;
            } catch (AssertionError slotStillOpening) {
                app.settle();
            }
        // Tapping the empty gap opens the player selector.
        app.view("rl_" + n + "_gap").findViewById(R.id.iv_gap_empty).performClick();
        app.settle();
        GridView grid = (GridView) app.view("inc_selector_general_gv");
        // The adapter's view for position 0 is built and clicked, rather than relying on the
        // grid's laid-out children.
        grid.getAdapter().getView(0, null, grid).performClick();
        app.settle();
    }

    /** To another tab and back: Home shows its missions again. */
    private static void backToHome(AppDriver app) {
        app.tap("tab_indicator_raiz").back();
    }

    private static JSONObject missions() throws Exception {
        // Keyed by mission id, such as "1".
        return AppDriver.server().getState().accounts.get(0).usuario.getJSONObject("misiones");
    }

    private static String badge(AppDriver app) {
        TextView tv = ((MainActivity) app.activity()).getBadgeIconTextView(0);
        // The badge's parent must be visible, or the badge text would not be seen.
        assertEquals(View.VISIBLE, ((View) tv.getParent()).getVisibility());
        return tv.getText().toString();
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static String slotText(ViewGroup slots, int i) {
        assertEquals(View.VISIBLE, slots.getChildAt(i).getVisibility());
        // Each slot is a group whose second child holds the amount.
        return ((TextView) ((ViewGroup) slots.getChildAt(i)).getChildAt(1)).getText().toString();
    }
}
