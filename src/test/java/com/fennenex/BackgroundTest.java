/*
 * Checks the app's background work after a sign-up to Home: local alarms, pushes, the image cache
 * and a purchase whose confirmation goes missing. Local alarms are set through GestorAlarmas with
 * the activity's schedule client, then found again in the Robolectric alarm manager by their
 * intent category. Pushes, image downloads and payments are checked through BackgroundEndpoints'
 * static fields, the default shared preferences and the payments table. AppDriver's later moves
 * the device clock, so an alarm set some minutes ahead fires without any real waiting.
 */
package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.compat.Compatibility;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.GestorAlarmas;
import com.fennenex.data.Usuario;
import com.fennenex.db.Database;
import com.fennenex.iab.IabHelper;
import com.fennenex.lib.utils.Md5FtbFileNameGenerator;
import com.fennenex.mlbpamanager14.R;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.server.BackgroundEndpoints;

/** Local notifications, push messages, the image cache and unsent payments. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private AppDriver app;

    /**
     * Finds the scheduled alarm whose pending intent carries tipo as a category, so the key given
     * to setAlarm is also the lookup key. Returns null when no alarm matches, which is how a fired
     * or cancelled alarm shows up.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String tipo) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().hasCategory(tipo)) return a;
        return null;
    }

    /**
     * The notification the shadow lists last, or null when it lists none.
     */
    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Calendar.getInstance here is redirected to DeviceClock, so the alarm time is the device
     * clock plus minutes. After setAlarm(30), 29 minutes of later keep the alarm pending and two
     * more make it fire.
     */
    private void setAlarm(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // The alarm is registered under the key "1#77", which alarm() looks for as a category. The
        // message given here is the text that both the in-app alert and the notification must
        // show.
        GestorAlarmas.getInstance().setAlarm(((MainActivity) app.activity()).getScheduleClient(), "1#77", c, "Your player has improved");
    }

    @Test
    public void localAlarmsNotifyUnlessSwitchedOffOrCancelledAndAreKept() throws Exception {
        app = new AppDriver().signUpToHome();
        setAlarm(30);
        assertNotNull(alarm("1#77"));

        // App in front: when the time comes, the in-app message, whose button leads to the improvements screen.
        app.later(29);
        // At 29 minutes the clock is one minute short of the alarm, so no alert shows yet.
        assertFalse(app.shown("inc_alerta_tv_msg"));
        // Two more minutes put the clock one minute past the alarm. The foreground alert shows, no
        // notification is posted and the alarm is gone from the manager.
        app.later(2);
        assertEquals("Your player has improved", app.text("inc_alerta_tv_msg"));
        assertNull(lastNotification());
        assertNull(alarm("1#77"));

        // App in the background: a notification whose tap opens the Launcher, which hands the data to the app's screen.
        app.tap("inc_alerta_tv_aceptar");
        // After the first alert is closed, a second alarm is set 30 minutes ahead of the already
        // advanced clock.
        setAlarm(30);
        // Home puts the app in the background before the clock passes the alarm, so the message
        // takes the notification path instead of the in-app alert.
        app.home().later(31);
        assertEquals("Your player has improved", lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        app.open();
        // (Home shows it after the day's bonus, should the hour have passed midnight.)
        Bundle data = ((MainActivity) app.activity()).getHomeNotificacion();
        // The bundle MainActivity received from the notification's tap names the screen to open
        // and carries the message. Opening the app also leaves no active notification.
        assertEquals("MEJORAR", data.getString("accion"));
        assertEquals("Your player has improved", data.getString("message"));
        assertEquals(0, ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);

        // The list is saved when the app goes to the background; a new start reads it at login and sets it again.
        setAlarm(30);
        // Every scheduled alarm is cleared first, so an alarm found after start can only come from
        // the list the app saved and read back at login.
        ShadowAlarmManager.reset();
        app.start();
        // The saved list is kept per user, under notificaciones_locales_ followed by the user id.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getString("notificaciones_locales_" + Usuario.getInstance().getUserId(), "").contains("1#77"));
        assertNotNull(alarm("1#77"));

        // A cancelled alarm is gone from the alarm manager.
        GestorAlarmas.getInstance().cancelAlarm(((MainActivity) app.activity()).getScheduleClient(), "1#77");
        assertNull(alarm("1#77"));

        // Switched off by the user's setting: nothing.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("push_mejora_" + Usuario.getInstance().getUserId(), false).commit();
        // With push_mejora_ set to false for this user, passing the alarm time leaves no active
        // notification.
        setAlarm(30);
        app.home().later(31);
        assertEquals(0, ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);
    }

    @Test
    public void pushRegistersAndMessagesOpenTheirScreen() throws Exception {
        app = new AppDriver().signUpToHome();
        // GCM answered the app's registration for the server's sender id with an id, which the app sent to gcm.php.
        for (int i = 0; i < 100 && BackgroundEndpoints.TOKENS.isEmpty(); i++) Thread.sleep(50);
        // Registration answers arrive asynchronously, so the loop above polls TOKENS every 50 ms,
        // up to 100 times or about five seconds. The server must then hold the current
        // registration id under the device's unique user id.
        assertEquals(GCMRegistrar.getRegistrationId(ctx), BackgroundEndpoints.TOKENS.get(Compatibility.getUniqueUserID(ctx)));

        // App in front: the in-app message; its button opens the auctions.
        assertTrue(app.push("SUBASTA", "You have been outbid"));
        assertEquals("Auction", app.text("inc_alerta_tv_title"));
        assertEquals("You have been outbid", app.text("inc_alerta_tv_msg"));
        app.tap("inc_alerta_tv_aceptar");
        assertTrue(app.view("subastas_ll_filtros").isShown());

        // App in the background: a notification; its tap starts the app, which opens the same message.
        app.home().push("SUBASTA", "Outbid again");
        // In the background the same push becomes a notification. Opening the app then lands on
        // MainActivity with that message's alert already up.
        assertEquals("Outbid again", lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        app.open();
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertEquals("Outbid again", app.text("inc_alerta_tv_msg"));

        // Auction pushes switched off by the user's setting: no notification.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("push_subastas_" + Usuario.getInstance().getUserId(), false).commit();
        // With push_subastas_ off, the check accepts an empty list or an older notification and
        // only rules out one with the new text. String.valueOf keeps a missing text from throwing.
        app.home().push("SUBASTA", "Outbid once more");
        Notification last = lastNotification();
        assertTrue(last == null || !"Outbid once more".equals(String.valueOf(last.extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void theImageCacheFetchesBothListsAfterLogin() {
        app = new AppDriver().signUpToHome();
        // Each image is cached under the Md5FtbFileNameGenerator name of its CDN URL, which is the
        // base URL plus "mobile." plus the name. The name is passed as the assertion message, so a
        // failure says which file is missing.
        for (String name : new String[] {"escudo_home", "fondo_home", "banner_tienda", "banner_liga"})
            assertTrue(name, new File(Config.ruta_images_cache + new Md5FtbFileNameGenerator().generate(Config.config_cdn_base_url + "mobile." + name)).exists());
        // updatesImagenes must record both image lists, 1 and 2, as fetched with the server's
        // FECHA, e.g. "1:F,2:F" when FECHA is F.
        assertEquals("1:" + BackgroundEndpoints.FECHA + ",2:" + BackgroundEndpoints.FECHA,
                PreferenceManager.getDefaultSharedPreferences(ctx).getString("updatesImagenes", ""));
    }

    /**
     * Counts the payments stored as not yet sent. It closes both the cursor and Database.db, so
     * every call leaves the database closed.
     */
    private int unsent() {
        Cursor c = Database.db.queryAllPagosNotSent();
        int n = c.getCount();
        c.close();
        Database.db.close();
        return n;
    }

    @Test
    public void aPaymentWhoseConfirmationWasLostIsSentAgain() {
        app = new AppDriver().signUpToHome();
        // The coin balance before the purchase, which shows that the first attempt adds nothing
        // and the resend adds 100.
        int coins = Usuario.getInstance().getEscudos();
        app.tap("cabecera_01_iv_shields");
        // lostFinals is set to 3 before buying, and the last assertion requires it to have reached
        // zero or less by the end.
        BackgroundEndpoints.lostFinals = 3;
        // The test purchase result is static, so it is switched on only around the purchase, and
        // the finally block switches it off even when a step throws.
        IabHelper.setTestPurchaseResult(true);
        try {
            ViewGroup list = (ViewGroup) app.view("tienda_shields_hp");
            // Clicks buy on each row titled Box of coins. There is no break, so every matching row
            // would be clicked.
            for (int k = 0; k < list.getChildCount(); k++) {
                View row = list.getChildAt(k);
                TextView t = row.findViewById(R.id.item_tienda_comprar_escudos_tv_title);
                if (t != null && t.getText().toString().equals("Box of coins"))
                    row.findViewById(R.id.item_tienda_comprar_escudos_iv_comprar).performClick();
            }
            app.settle().settle().settle();
        } finally {
            IabHelper.setTestPurchaseResult(false);
        }
        // The confirmation never arrived, so the balance is unchanged and the payment stays in the
        // table as unsent.
        assertEquals(coins, Usuario.getInstance().getEscudos());
        assertEquals(1, unsent());
        // The next time billing starts (the shop again), the kept confirmation is sent.
        app.tap("tienda_iv_cerrar").tap("cabecera_01_iv_shields");
        // Closing and reopening the shop starts billing again, which sends the kept payment. Then
        // 100 coins are added, no unsent payment is left and lostFinals is used up.
        assertEquals(coins + 100, Usuario.getInstance().getEscudos());
        assertEquals(0, unsent());
        assertFalse(BackgroundEndpoints.lostFinals > 0);
    }
}
