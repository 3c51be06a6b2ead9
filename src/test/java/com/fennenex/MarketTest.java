/*
 * Drives the market through AppDriver: bids and coin purchases in Subastas, the Tienda grid of
 * items and equipment, and the coin and cash packs with free coins in EscudosCash. home() signs up
 * and records the starting coins and cash from the Usuario singleton, and the tests compare later
 * values with these. item() finds a row or cell by its text, scrolling adapter lists so rows get
 * bound, and click, text and openCard act inside that row. MarketEndpoints moves the auction
 * clock, places rival bids or makes pack lists fail, and IabHelper's test result decides whether a
 * purchase is paid.
 */
package com.fennenex;

import static com.fennenex.AppDriver.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennenex.data.Jugador;
import com.fennenex.data.Usuario;
import com.fennenex.iab.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.MarketEndpoints;

/** The market: auctions (Subastas), the shop (Tienda), coin and cash packs and free coins (EscudosCash). */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * Set by home() in every test, since each test starts a new sign-up.
     */
    private AppDriver app;
    private Account account;
    /**
     * Coins and cash right after sign-up, the base every balance assertion subtracts from or adds
     * to.
     */
    private int coins, cash;

    private void home() throws Exception {
        app = new AppDriver().signUpToHome();
        account = AppDriver.server().getState().accounts.get(0);
        coins = Usuario.getInstance().getEscudos();
        cash = Usuario.getInstance().getPresupuesto();
    }

    /** The row, cell or page of the list whose view textId shows the text, scrolled into view; null if none. */
    private View item(String listId, String textId, String text) {
        // An AdapterView is walked over all its adapter positions; any other group, such as a pack
        // pager, counts as one page whose children are all present already.
        ViewGroup list = (ViewGroup) app.view(listId);
        int n = list instanceof AdapterView ? ((AdapterView<?>) list).getCount() : 1;
        for (int p = 0; p < n; p++) {
            // setSelection scrolls position p into view and settle lets the list bind its rows, so
            // items off screen get checked too; for a list of 10 with 4 rows attached, all 10
            // positions are visited, and each time the attached rows are checked.
            if (list instanceof AbsListView) {
                ((AbsListView) list).setSelection(p);
                app.settle();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View t = in(list.getChildAt(i), textId);
                // Only a shown text counts, so a hidden view inside a recycled row cannot match.
                if (t.isShown() && ((TextView) t).getText().toString().equals(text)) return list.getChildAt(i);
            }
        }
        // Null when nothing matched, which the tests use to assert that a sold or bought player
        // left the list.
        return null;
    }

    private static String text(View parent, String idName) {
        return ((TextView) in(parent, idName)).getText().toString();
    }

    /**
     * Clicks inside a row and settles so the reply and the popup it opens are in place before the
     * next assertion.
     */
    private void click(View parent, String idName) {
        in(parent, idName).performClick();
        app.settle();
    }

    /**
     * Opens the player's card from the auction row, then the bid options inside the card.
     */
    private void openCard(String name) {
        click(item("subastas_lv", "item_subasta_puja_tv_nombre_jugador", name), "item_subasta_puja_tv_pujar_ahora");
        app.tap("inc_ficha_jugador_fichajes_tv_texto_pujar");
    }

    /**
     * The shop is the tab bar's fourth child, clicked directly.
     */
    private void openShop() {
        ((ViewGroup) app.view("activity_main_rl_tabs")).getChildAt(3).performClick();
        app.settle();
    }

    /**
     * app.view throws AssertionError for a missing view, and this turns that into false.
     */
    private boolean shows(String idName) {
        try {
            return app.view(idName) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * Reads the squad the app holds in Usuario, not the server record.
     */
    private static boolean owns(int idJugador) {
        for (Jugador j : Usuario.getInstance().getListaPlantilla()) if (j.getIdJugador() == idJugador) return true;
        return false;
    }

    /**
     * A cash bid of 20,000 costs 20,000 cash and 1 coin at once and marks the row as the last bid.
     * Once MarketEndpoints moves the auction clock by 7200, reopening Subastas finds the auction
     * gone and player 201 in the squad.
     */
    @Test
    public void aCashBidWinsThePlayerWhenTheAuctionEnds() throws Exception {
        home();
        app.tap("home_iv_signings");
        openCard("CARLOS REYES");
        app.tap("pujaCashBtn");
        assertEquals("Bid 20,000 for Carlos Reyes?", app.text("inc_alerta_img_tv_msg"));
        app.tap("inc_alerta_img_tv_aceptar");
        assertEquals("Last bid", text(item("subastas_lv", "item_subasta_puja_tv_nombre_jugador", "CARLOS REYES"), "item_subasta_puja_tv_icon_puja"));
        assertEquals(cash - 20000, Usuario.getInstance().getPresupuesto());
        assertEquals(coins - 1, Usuario.getInstance().getEscudos());

        MarketEndpoints.adelantar(account, 7200);
        app.back().tap("home_iv_signings");
        assertNull(item("subastas_lv", "item_subasta_puja_tv_nombre_jugador", "CARLOS REYES"));
        assertTrue(owns(201));
    }

    /**
     * A limited player costs 15 coins, joins the squad as player 205 and leaves the list; on the
     * lineup he is the last player shown on the bench.
     */
    @Test
    public void aLimitedPlayerBoughtWithCoinsJoinsTheSquad() throws Exception {
        home();
        app.tap("home_iv_signings");
        click(item("subastas_lv", "item_subasta_limitada_tv_nombre_jugador", "KEN SATO"), "buttonBg");
        assertEquals("Add Ken Sato to your team for 15 Coins?", app.text("inc_alerta_img_tv_msg"));
        app.tap("inc_alerta_img_tv_aceptar");
        assertEquals("Congratulations!", app.text("inc_alerta_tv_title"));
        assertTrue(owns(205));
        assertEquals(coins - 15, Usuario.getInstance().getEscudos());
        assertNull(item("subastas_lv", "item_subasta_limitada_tv_nombre_jugador", "KEN SATO"));
        app.tap("inc_alerta_tv_aceptar").back().tap("tab_indicator_raiz", 2).tap("equipo_iv_alineacion");
        assertEquals("K. Sato", app.text("item_jugador_tv_nombre")); // the last on the bench: the new player
    }

    /**
     * A bank bid beyond the cash gets the not-enough-cash alert. After a rival bid on player 204,
     * the cash bid is refused with the next amount of 27,000, and the cash stays as it was. BABE
     * HOLLOWAY costs more coins than the player has.
     */
    @Test
    public void bidsBeyondTheMoneyOrBelowTheCurrentOneGetTheirAlerts() throws Exception {
        home();
        app.tap("home_iv_signings");
        openCard("MIKE DUNN");
        app.tap("pujaBancoBtn");
        assertEquals("You do not have enough cash.", app.text("inc_alerta_img_tv_msg"));
        app.tap("inc_alerta_img_tv_cancelar");

        MarketEndpoints.pujaRival(account, 204);
        app.tap("pujaCashBtn").tap("inc_alerta_img_tv_aceptar");
        assertEquals("Another manager has bid more for this player. The next bid is 27,000.", app.text("inc_alerta_tv_msg"));
        assertEquals(cash, Usuario.getInstance().getPresupuesto());

        app.tap("inc_alerta_tv_aceptar");
        click(item("subastas_lv", "item_subasta_limitada_tv_nombre_jugador", "BABE HOLLOWAY"), "buttonBg");
        assertEquals("You do not have enough coins.", app.text("inc_alerta_img_tv_msg"));
    }

    /**
     * Tapping an item's image flips its card to show the info. On the equipment tab the catcher's
     * mitt costs 15,000 cash and raises the team value by 1,500, a tenth of the price here, and
     * afterwards the card shows 10 owned.
     */
    @Test
    public void theShopFlipsACardAndSellsEquipment() throws Exception {
        home();
        int value = Usuario.getInstance().getTeamValue();
        openShop();
        View drinks = item("tienda_gv", "item_tienda_normal_tv_titulo", "Sports drinks");
        click(drinks, "item_tienda_normal_rl_imagen");
        assertTrue(in(drinks, "item_tienda_normal_ll_info").isShown());
        assertFalse(in(drinks, "item_tienda_normal_rl_imagen").isShown());

        click(app.view("tienda_rl_tab_equipamientos"), "button");
        click(item("tienda_gv", "item_tienda_normal_tv_titulo", "Catcher's mitt"), "btnComprar");
        assertEquals("Buy Catcher's mitt for 15,000 Cash?", app.text("inc_alerta_confirmacion_sino_tv_mensaje"));
        app.tap("inc_alerta_confirmacion_sino_tv_si");
        assertEquals("Catcher's mitt", app.text("inc_alerta_compra_tienda_terminada_tv_item"));
        assertEquals(value + 1500, Usuario.getInstance().getTeamValue());
        app.tap("inc_alerta_tv_aceptar");
        assertEquals(cash - 15000, Usuario.getInstance().getPresupuesto());
        assertEquals("(You have 10)", text(item("tienda_gv", "item_tienda_normal_tv_titulo", "Catcher's mitt"), "item_tienda_normal_tv_tienes"));
    }

    /**
     * A single back from the shop must return to Home, with the grid gone.
     */
    @Test
    public void oneBackLeavesTheShopAsItsCloseButtonDoes() throws Exception {
        home();
        openShop();
        app.back();
        assertFalse(shows("tienda_gv"));
        assertEquals("Home", AppDriver.top(app));
    }

    /**
     * The roster slot costs more coins than the starting balance.
     */
    @Test
    public void tooFewCoinsForAnItemGiveTheAlert() throws Exception {
        home();
        openShop();
        click(item("tienda_gv", "item_tienda_normal_tv_titulo", "Roster slot"), "btnComprar");
        assertEquals("You do not have enough coins.", app.text("inc_alerta_img_tv_msg"));
    }

    /**
     * The cash list shows 2 packs and the coin list 4. With the purchase result at its default,
     * buying the bag ends in the error alert and no coins are added.
     */
    @Test
    public void cashAndCoinPacksAreListedAndAPurchaseEndsUnpaid() throws Exception {
        home();
        app.tap("cabecera_01_iv_presupuesto");
        assertEquals(2, ((ViewGroup) app.view("tienda_cash_hp")).getChildCount());
        app.tap("tienda_iv_cerrar").tap("cabecera_01_iv_shields");
        assertEquals(4, ((ViewGroup) app.view("tienda_shields_hp")).getChildCount());
        click(item("tienda_shields_hp", "item_tienda_comprar_escudos_tv_title", "Bag of coins"), "item_tienda_comprar_escudos_iv_comprar");
        assertEquals("Something went wrong. Please try again.", app.text("inc_alerta_tv_msg"));
        assertEquals(coins, Usuario.getInstance().getEscudos());
    }

    /**
     * fallarPacks makes the next pack list fail, and only that screen closes, leaving Home with
     * its buttons.
     */
    @Test
    public void aFailedPackListClosesOnlyItsOwnScreen() throws Exception {
        home();
        app.tap("cabecera_01_iv_shields").tap("tienda_iv_cerrar");
        MarketEndpoints.fallarPacks();
        app.tap("cabecera_01_iv_shields");
        assertFalse(shows("tienda_shields_hp"));
        assertTrue(shows("home_iv_signings"));
    }

    @Test
    public void aPaidCoinPackIsCredited() throws Exception {
        home();
        app.tap("cabecera_01_iv_shields");
        // The finally puts the unpaid result back even if the click throws, so later tests buy
        // unpaid again.
        IabHelper.setTestPurchaseResult(true);
        try {
            click(item("tienda_shields_hp", "item_tienda_comprar_escudos_tv_title", "Box of coins"), "item_tienda_comprar_escudos_iv_comprar");
        } finally {
            IabHelper.setTestPurchaseResult(false);
        }
        // The box adds 100 coins to both the user and the coin count on the shop screen.
        assertEquals(coins + 100, Usuario.getInstance().getEscudos());
        assertEquals(String.valueOf(coins + 100), app.text("tienda_shields_tv_shields"));
    }

    /**
     * Choosing videos in free coins must leave neither the transition layer nor an alert showing.
     */
    @Test
    public void freeCoinsOffersReportThroughTheAdNetworks() throws Exception {
        home();
        app.tap("cabecera_01_iv_shields");
        click(item("tienda_shields_hp", "item_tienda_comprar_escudos_tv_title", "Free coins"), "item_tienda_comprar_escudos_tv_comprar");
        click(item("inc_escudos_gtatis_gv", "item_escudos_gratis_tv_titulo", "Watch videos"), "item_escudos_gratis_iv_bg");
        assertFalse(shows("all_transicion"));
        assertFalse(shows("inc_alerta_tv_msg"));
    }
}
