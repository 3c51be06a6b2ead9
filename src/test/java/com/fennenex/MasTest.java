/*
 * Drives the More tab end to end through AppDriver, checking both what is on screen and the server
 * account state reached through AppDriver.server(). Each test builds its own app with more(),
 * which signs up a fresh anonymous team and switches to the More tab, so me() always reads that
 * single first account. The @Before method resets process-wide singletons by reflection, because
 * static state outlives one Robolectric test. Helpers open grid cells by their label text, fill
 * and send the support form, and trap the app's exit call so a test can go on after it.
 */
package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenex.data.Usuario;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.ConnectWithFacebook;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Account;
import standin.server.MasEndpoints;

/** The More tab: its menu, my account, messages, support; and Facebook sign-in from the Login menu. */
@RunWith(RobolectricTestRunner.class)
public class MasTest {

    /** Each test is a new run of the app: no Facebook session, linked account or Play Games sign-in is left from another. */
    @Before
    public void newProcess() throws Exception {
        // These singletons sit in static fields, so without setting them to null a Facebook
        // instance, Usuario or session from an earlier test would carry over into this one.
        java.lang.reflect.Field fb = ConnectWithFacebook.class.getDeclaredField("_instance");
        fb.setAccessible(true);
        fb.set(null, null);
        // The null is cast to Object so invoke passes it as the single argument instead of reading
        // it as an empty argument array.
        java.lang.reflect.Method session = com.facebook.Session.class.getDeclaredMethod("setActiveSession", com.facebook.Session.class);
        session.setAccessible(true);
        session.invoke(null, (Object) null);
        java.lang.reflect.Field user = Usuario.class.getDeclaredField("instancia");
        user.setAccessible(true);
        user.set(null, null);
        // Play Games is logged out only when it is signed in; tests that open Ranking or collect
        // mission rewards leave it signed in.
        if (PlayGames.getInstance().isSignedIn()) PlayGames.getInstance().logout();
    }

    @Test
    public void moreMenuListsItsEntriesAndOpensThem() throws Exception {
        // Grid positions are fixed: My account is first and Messages sixth, and the badge shows 2,
        // matching the two unread messages the Messages test starts with.
        AppDriver app = more();
        ViewGroup grid = (ViewGroup) app.view("mas_gv");
        assertEquals("My account", label(grid, 0));
        assertEquals("Messages", label(grid, 5));
        assertEquals("2", app.text("item_menu_mas_tv_badge_icon"));

        // Each overlay (newspaper, help, points table) is closed by its own close view, so every
        // open starts again from the grid.
        open(app, "Newspaper");
        View page = ((ViewGroup) app.view("inc_periodico_ll_hp")).getChildAt(0);
        assertEquals("Opening day is here", ((TextView) page.findViewById(R.id.item_periodico_tv_titulo)).getText().toString());
        app.tap("iv_close");
        open(app, "Help");
        assertEquals("Help", app.text("ayuda_tv_titulo"));
        // Only the part of the help URL with the section and idioma=en is checked, which matches
        // the English interface.
        assertTrue(shadowOf((WebView) app.view("ayuda_wv")).getLastLoadedUrl().contains("ayuda.php?seccion=ayuda&idioma=en"));
        app.tap("ayuda_iv_cerrar");
        open(app, "Points table");
        assertEquals("Fantasy points", app.text("tabla_puntos_tv_titulo"));
        assertEquals("Home run", app.text("tabla_puntos_stats_label_5"));
        app.tap("tabla_puntos_iv_close");

        // The first Ranking tap only signs in to Play Games; the second, now signed in, submits
        // the score of 380000 under the empty leaderboard key.
        open(app, "Ranking");
        assertTrue(PlayGames.getInstance().isSignedIn());
        open(app, "Ranking");
        assertEquals(Integer.valueOf(380000), PlayGames.getInstance().leaderboardScores.get(""));
        open(app, "ACHIEVEMENTS");
        // Rate the game starts an activity whose data is the store page for the app's package,
        // read back from the shadow's queue of started activities.
        cell(app, "Rate the game").performClick();
        Intent rate = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.fennenex.mlbpamanager14", rate.getDataString());

        open(app, "My account");
        // My account shows the team name in the view named image_view_logo; back returns to the
        // grid before the next cell.
        assertEquals(me().usuario.getString("nombre_equipo"), app.text("image_view_logo"));
        app.back();
        open(app, "Messages");
        assertEquals("Inbox", app.text("cabecera_02_tv_titulo"));
        app.back();
        open(app, "Support");
        assertEquals("Support", app.text("soporte_tv_titulo_big"));
    }

    @Test
    public void myAccountLinksAnEmailOnlyWhenItIsValid() throws Exception {
        AppDriver app = more();
        open(app, "My account");
        // Coins are read before linking, so the +10 bonus is checked as a difference whatever the
        // starting balance.
        int escudos = me().getInt("escudos");
        // An address without @ is refused with an alert and changes nothing; that alert must be
        // dismissed before the second try.
        app.type("input_email_account", "alice.example.com").tap("text_button_email_account");
        assertEquals("Please enter a valid email.", app.text("inc_alerta_tv_msg"));
        app.tap("inc_alerta_tv_aceptar");
        app.type("input_email_account", "alice@example.com").tap("text_button_email_account");
        assertEquals("Done!", app.text("inc_alerta_tv_msg"));
        assertEquals("alice@example.com", me().usuario.getString("email"));
        assertEquals(escudos + 10, me().getInt("escudos"));
    }

    @Test
    public void myAccountLinksFacebookAndLoadsTheFriendsWhoPlay() throws Exception {
        AppDriver app = more();
        open(app, "My account");
        int escudos = me().getInt("escudos");
        // One tap runs the whole link: the account gets the fixed Facebook id and 20 coins, and
        // the three friends who play are loaded.
        app.tap("text_button_fb_account");
        assertEquals("100004213570001", me().idFb);
        assertEquals(escudos + 20, me().getInt("escudos"));
        assertEquals(3, ConnectWithFacebook.getInstance().getFriends().size());
    }

    @Test
    public void myAccountOpensTheFtbAccountPageAndItsCloseButtonClosesIt() throws Exception {
        AppDriver app = more();
        open(app, "My account");
        app.tap("text_button_ftb_account");
        assertTrue(shadowOf((WebView) app.view("inc_webview_wv")).getLastLoadedUrl().endsWith("ftbaccount.php?"));
        app.tap("iv_close");
        // Closing removes the web view from the hierarchy, so findViewById returns null rather
        // than a hidden view.
        assertTrue(app.activity().findViewById(R.id.inc_webview_wv) == null);
    }

    @Test
    public void myAccountChangesCountryAndLanguageAndShowsThePages() throws Exception {
        AppDriver app = more();
        open(app, "My account");
        // Each setting sits on its own tab; its change link shows a spinner, pick selects the
        // entry by its text, and the account stores a code (Canada as ca, Español as es).
        app.tap("button_tab_data").tap("mi_cuenta_tv_cambiar_pais");
        app.pick("mi_cuenta_sp_data", "Canada");
        assertEquals("ca", me().usuario.getString("pais"));
        assertEquals("Canada", app.text("mi_cuenta_tv_pais"));

        app.tap("button_tab_other").tap("mi_cuenta_tv_idioma_cambiar");
        app.pick("mi_cuenta_sp_other", "Español");
        assertEquals("es", me().usuario.getString("idioma"));
        assertEquals("Español", app.text("mi_cuenta_tv_idioma"));

        // Privacy policy and legal notice reuse the help overlay, so its title tells which page
        // opened.
        app.tap("mi_cuenta_tv_politica_ver");
        assertEquals("Privacy policy", app.text("ayuda_tv_titulo"));
        app.tap("ayuda_iv_cerrar").tap("mi_cuenta_tv_aviso_ver");
        assertEquals("Legal notice", app.text("ayuda_tv_titulo"));
    }

    @Test
    public void anAnonymousUserDeletesTheAccountOnlyAfterConfirming() throws Exception {
        AppDriver app = more();
        open(app, "My account");
        app.tap("button_tab_other");
        // An anonymous account sees DELETE ACCOUNT here; after Facebook is linked the same view
        // reads LOG OUT.
        assertEquals("DELETE ACCOUNT", app.text("mi_cuenta_tv_borrar_cuenta"));
        // Answering no keeps the single account; only yes deletes it, and the app then exits,
        // which is why exits() taps it.
        app.tap("mi_cuenta_tv_borrar_cuenta").tap("inc_alerta_confirmacion_sino_tv_no");
        assertEquals(1, AppDriver.server().getState().accounts.size());
        app.tap("mi_cuenta_tv_borrar_cuenta");
        exits(app, "inc_alerta_confirmacion_sino_tv_si");
        assertEquals(0, AppDriver.server().getState().accounts.size());
        // Deleting also removes last_user_id from the default shared preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app.activity()).contains("last_user_id"));
    }

    @Test
    public void aFacebookUserLogsOutAfterConfirming() throws Exception {
        AppDriver app = more();
        open(app, "My account");
        app.tap("text_button_fb_account").tap("button_tab_other");
        assertEquals("LOG OUT", app.text("mi_cuenta_tv_borrar_cuenta"));
        app.tap("mi_cuenta_tv_borrar_cuenta");
        exits(app, "inc_alerta_confirmacion_sino_tv_si");
        // Logging out clears the account's ticket and closes the Facebook session, and it too ends
        // in an exit.
        assertEquals("", me().ticket);
        assertFalse(com.facebook.Session.getActiveSession().isOpened());
    }

    @Test
    public void theVersionLabelsTapLimitOpensTheDeviceInfo() throws Exception {
        AppDriver app = more();
        open(app, "My account");
        assertEquals("v1.0", app.text("my_account_tv_version"));
        // Seven taps on the version label open an alert with device info that includes a line
        // "ticket -> " followed by the account's ticket.
        app.tap(app.view("my_account_tv_version"), 7);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(info);
        assertTrue(shadowOf(info).getMessage().toString().contains("ticket -> " + me().ticket));
    }

    @Test
    public void messagesAreListedReadAndDeletedOneByOneAndAllAtOnce() throws Exception {
        AppDriver app = more();
        open(app, "Messages");
        ListView list = (ListView) app.view("mensajes_lv");
        // The inbox starts with three messages, two of them unread.
        assertEquals(3, list.getCount());
        assertEquals("2 unread messages", app.text("mensajes_tv_subheader_nummsgs"));

        // Clicking the first row opens that message and marks it read, so the subheader and the
        // server count both drop from 2 to 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.settle();
        assertEquals("Welcome to the league", app.text("inc_mensaje_tv_titulo"));
        assertEquals("1 unread messages", app.text("mensajes_tv_subheader_nummsgs"));
        assertEquals(1, me().getInt("num_mensajes_no_leidos"));

        // Deleting the opened message after confirming leaves two rows, and the message that was
        // second moves to the top.
        app.tap("inc_mensaje_tv_delete").tap("inc_alerta_confirmacion_sino_tv_si");
        assertEquals(2, ((ListView) app.view("mensajes_lv")).getCount());
        assertEquals("Your finance director", ((TextView) list.getChildAt(0).findViewById(R.id.item_mensajes_tv_titulo)).getText().toString());

        // Delete all, once confirmed, empties the list and sets the unread count to 0 both on
        // screen and on the server.
        app.tap("mensajes_tv_deleteall").tap("inc_alerta_confirmacion_sino_tv_si");
        assertEquals(0, list.getCount());
        assertEquals("0 unread messages", app.text("mensajes_tv_subheader_nummsgs"));
        assertEquals(0, me().getInt("num_mensajes_no_leidos"));
    }

    @Test
    public void facebookRequestsOfFriendsWhoPlayAreAccepted() throws Exception {
        AppDriver app = more();
        open(app, "Messages");
        // The friends tab is a row with its own button, clicked directly; Facebook login is then
        // asked for inside that tab.
        app.view("mensajes_rl_tab_amigos").findViewById(R.id.button).performClick();
        app.settle().tap("mensajes_tv_login_fb");
        ListView requests = (ListView) app.view("amigos_lv");
        assertEquals(3, requests.getCount());
        assertEquals("Collect the energy from Sam Carter.", ((TextView) requests.getChildAt(0).findViewById(R.id.item_amigos_tv_desc)).getText().toString());

        int escudos = me().getInt("escudos");
        // Selecting all and accepting takes every request at once; the list is hidden, its empty
        // label is shown and the account gains 2 coins.
        app.tap("mensajes_tv_seleccionar_todos_social").tap("mensajes_tv_aceptar_social");
        assertEquals("No requests", app.text("amigos_tv_lv_empty"));
        assertFalse(app.shown("amigos_lv"));
        assertEquals(escudos + 2, me().getInt("escudos"));
    }

    @Test
    public void supportShowsTheFaqAndSendsATicketToTheSupportAddress() throws Exception {
        AppDriver app = more();
        open(app, "Support");
        ListView sections = (ListView) app.view("soporte_listview");
        // Support lists three FAQ sections; tapping the first one's name opens its two questions
        // under the ACCOUNT title.
        assertEquals(3, sections.getCount());
        sections.getChildAt(0).findViewById(R.id.item_soporte_tv_nombre).performClick();
        app.settle();
        assertEquals("ACCOUNT", app.text("soporte_faqs_tv_titulo"));
        assertEquals(2, ((ListView) app.view("soporte_faqs_listview")).getCount());

        app.tap("soporte_faqs_tv_support");
        // The contact form takes the section title as its subject.
        assertEquals("ACCOUNT", app.text("item_soporte_pregunta_et_asunto"));
        app.type("item_soporte_pregunta_et_email", "alice@example.com").type("item_soporte_pregunta_et_desc", "My coins are gone.");
        sendTicket(app);
        assertEquals("Message sent.", app.text("inc_alerta_tv_msg"));
        List<Map<String, String>> tickets = MasEndpoints.tickets(AppDriver.server().getState());
        assertEquals(1, tickets.size());
        assertEquals("ACCOUNT", tickets.get(0).get("subject"));
        // Only the start of the stored description is compared, so text added after the user's
        // words does not fail the check.
        assertTrue(tickets.get(0).get("description").startsWith("My coins are gone."));
        app.tap("inc_alerta_tv_aceptar");
        // After the sent alert, My account and then back must lead to the grid again.
        open(app, "My account");
        app.back();
        assertTrue(app.view("mas_gv").isShown());
    }

    @Test
    public void aTicketWithoutDescriptionOrEmailIsNotSent() throws Exception {
        AppDriver app = more();
        // The first try has only an email and the second only a description; both end in the
        // failure alert and no ticket is stored.
        contactForm(app).type("item_soporte_pregunta_et_email", "alice@example.com");
        sendTicket(app);
        assertEquals("The message could not be sent.", app.text("inc_alerta_tv_msg"));
        app.tap("inc_alerta_tv_aceptar");
        contactForm(app).type("item_soporte_pregunta_et_desc", "I cannot log in.");
        sendTicket(app);
        assertEquals("The message could not be sent.", app.text("inc_alerta_tv_msg"));
        assertEquals(0, MasEndpoints.tickets(AppDriver.server().getState()).size());
    }

    @Test
    public void facebookSignInFromTheLoginMenuSignsUpAndGoesOnThroughTheFranchisePickToHome() throws Exception {
        // Starts from the launcher without signing up: the Login menu's Facebook option creates
        // the account with the Facebook name and id, then asks for a team name.
        AppDriver app = new AppDriver().start().tap("login_tv_facebook");
        assertEquals("Enter your team name", app.text("inc_login_sel_franquicia_tv_titulo"));
        assertEquals("Alex Rivera", me().usuario.getString("nombre"));
        assertEquals("100004213570001", me().idFb);
        app.type("inc_login_sel_franquicia_et_name", "Tigres").tap("inc_login_sel_franquicia_iv_name");
        app.tap("item_sel_franquicia_bg").tap("inc_login_sel_franquicia_tv_aceptar").tap("inc_alta_01_tv_continuar");
        // Three settles are needed before the second sign-up step can be continued; home then
        // shows the daily bonus at 0/4.
        app.settle().settle().settle().tap("inc_alta_02_tv_continuar").tap("inc_alta_03_tv_continuar");
        assertEquals("0/4", app.text("inc_dailybonus_tv_hits"));
    }

    // ----------------------------------------------------------------------------------------------

    /** A new anonymous team on the More tab. */
    private static AppDriver more() {
        return new AppDriver().signUpToHome().tap("tab_indicator_raiz");
    }

    /** The user's account on the stand-in server (the first one made). */
    private static Account me() throws Exception {
        return AppDriver.server().getState().accounts.get(0);
    }

    private static String label(ViewGroup grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.item_menu_mas_tv_texto)).getText().toString();
    }

    /** The More grid cell with this label. */
    private static View cell(AppDriver app, String text) {
        ViewGroup grid = (ViewGroup) app.view("mas_gv");
        // Labels are matched exactly, and the view returned is the cell's background image, which
        // is what gets clicked.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (label(grid, i).equals(text)) return grid.getChildAt(i).findViewById(R.id.item_menu_mas_iv_fondo);
        throw new AssertionError("no More entry " + text);
    }

    private static void open(AppDriver app, String text) {
        cell(app, text).performClick();
        // settle lets the screen opened by the click finish before the caller reads it.
        app.settle();
    }

    /** The support ticket form of the second FAQ section. */
    private static AppDriver contactForm(AppDriver app) {
        open(app, "Support");
        ((ListView) app.view("soporte_listview")).getChildAt(1).findViewById(R.id.item_soporte_tv_nombre).performClick();
        return app.settle().tap("soporte_faqs_tv_support");
    }

    /** Taps a button after which the app exits (Functions.exit): the exit is refused here and caught. */
    private static void exits(AppDriver app, String id) {
        // An exit from the app would end the test JVM; this manager turns exit into a
        // SecurityException that carries the status.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of the test running as it would with
            // no security manager.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app.tap(id);
            // Reaching this line means the tap returned without exiting, which fails the test.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            // The exit must use status 0 and come after the activity has been finished.
            assertEquals("exit 0", exit.getMessage());
            assertTrue(app.activity().isFinishing());
        } finally {
            // The manager is always removed, so later tests run without it.
            System.setSecurityManager(null);
        }
    }

    /** Sends the form; the ticket goes out on its own thread, so this waits for the answer's alert. */
    private static void sendTicket(AppDriver app) throws InterruptedException {
        app.tap("item_soporte_pregunta_tv_enviar");
        // Polls up to 50 times at 100 ms, about 5 s, settling each time so the alert posted after
        // the send is shown; if no alert appears, the caller's assertion fails.
        for (int i = 0; i < 50 && app.activity().findViewById(R.id.inc_alerta_tv_msg) == null; i++) {
            Thread.sleep(100);
            app.settle();
        }
    }
}
