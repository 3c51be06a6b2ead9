package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.core.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.GestorAlarmas;
import com.fennenex.data.Usuario;
import com.fennenex.db.Database;
import com.fennenex.iab.IabHelper;
import com.fennenex.lib.utils.Md5FtbFileNameGenerator;
import com.fennenex.mlbpamanager14.GCMIntentService;
import com.fennenex.mlbpamanager14.Launcher;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.services.NotifyService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.server.BackgroundEndpoints;

/** Issue 17: local notifications, push messages, the image cache and unsent payments. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private AppDriver app;

    /** The app is in front (a task of its own on top) or closed (no task). */
    private void appOpen(boolean open) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (open) {
            ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
            t.topActivity = new ComponentName(ctx, MainActivity.class);
            tasks.add(t);
        }
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String tipo) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().hasCategory(tipo)) return a;
        return null;
    }

    /** The alarm goes off: AlarmManager starts NotifyService with the alarm's intent. */
    private void fire(ShadowAlarmManager.ScheduledAlarm a) {
        Robolectric.buildService(NotifyService.class, shadowOf(a.operation).getSavedIntent()).create().startCommand(0, 1);
        app.settle();
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private void clearNotifications() {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void localAlarmsNotifyUnlessSwitchedOffOrCancelledAndAreKept() {
        app = new AppDriver().signUpToHome();
        MainActivity main = (MainActivity) app.activity();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 30);
        GestorAlarmas.getInstance().setAlarm(main.getScheduleClient(), "1#77", c, "Your player has improved");
        ShadowAlarmManager.ScheduledAlarm a = alarm("1#77");
        assertEquals(c.getTimeInMillis(), a.triggerAtTime);

        // Open app: the in-app message, whose button leads to the improvements screen.
        appOpen(true);
        fire(a);
        assertEquals("Your player has improved", app.text("inc_alerta_tv_msg"));
        assertNull(lastNotification());

        // Closed app: a notification whose tap opens the Launcher with the data for that screen.
        appOpen(false);
        fire(a);
        Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
        assertEquals("MEJORAR", tap.getBundleExtra("notificacion").getString("accion"));

        // Switched off by the user's setting: nothing.
        clearNotifications();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("push_mejora_" + Usuario.getInstance().getUserId(), false).commit();
        fire(a);
        assertNull(lastNotification());
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("push_mejora_" + Usuario.getInstance().getUserId()).commit();

        // The list is saved when the app goes to the background; a new start reads it at login and sets it again.
        ShadowAlarmManager.reset();
        app.start();
        main = (MainActivity) app.activity();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getString("notificaciones_locales_" + Usuario.getInstance().getUserId(), "").contains("1#77"));
        assertNotNull(alarm("1#77"));

        // A cancelled alarm is gone from the alarm manager.
        GestorAlarmas.getInstance().cancelAlarm(main.getScheduleClient(), "1#77");
        assertNull(alarm("1#77"));
    }

    @Test
    public void pushRegistersAndMessagesOpenTheirScreen() throws Exception {
        app = new AppDriver().signUpToHome();
        // With a sender id, GCM answers with an id, which the app sends to gcm.php.
        Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1");
        Robolectric.buildIntentService(GCMIntentService.class, answer).create().handleIntent();
        for (int i = 0; i < 100 && BackgroundEndpoints.TOKENS.isEmpty(); i++) Thread.sleep(50);
        assertTrue(BackgroundEndpoints.TOKENS.containsValue("reg-1"));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("accion", "SUBASTA").putExtra("message", "You have been outbid").putExtra("ticker", "Auctions");
        // Open app: the in-app message; its button opens the auctions.
        appOpen(true);
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        app.settle();
        assertEquals("You have been outbid", app.text("inc_alerta_tv_msg"));
        app.tap("inc_alerta_tv_aceptar");
        assertTrue(app.view("subastas_ll_filtros").isShown());

        // Closed app: a notification; its tap starts the app, which opens the same message.
        appOpen(false);
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        app.settle();
        Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
        app.start(tap);
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertEquals("You have been outbid", app.text("inc_alerta_tv_msg"));
    }

    @Test
    public void theImageCacheFetchesBothListsAfterLogin() {
        app = new AppDriver().signUpToHome();
        for (String name : new String[] {"escudo_home", "fondo_home", "banner_tienda", "banner_liga"})
            assertTrue(name, new File(Config.ruta_images_cache + new Md5FtbFileNameGenerator().generate(Config.config_cdn_base_url + "mobile." + name)).exists());
        assertEquals("1:" + BackgroundEndpoints.FECHA + ",2:" + BackgroundEndpoints.FECHA,
                PreferenceManager.getDefaultSharedPreferences(ctx).getString("updatesImagenes", ""));
    }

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
        int coins = Usuario.getInstance().getEscudos();
        app.tap("cabecera_01_iv_shields");
        BackgroundEndpoints.lostFinals = 3;
        IabHelper.setTestPurchaseResult(true);
        try {
            ViewGroup list = (ViewGroup) app.view("tienda_shields_hp");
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
        assertEquals(coins, Usuario.getInstance().getEscudos());
        assertEquals(1, unsent());
        // The next time billing starts (the shop again), the kept confirmation is sent.
        app.tap("tienda_iv_cerrar").tap("cabecera_01_iv_shields");
        assertEquals(coins + 100, Usuario.getInstance().getEscudos());
        assertEquals(0, unsent());
        assertFalse(BackgroundEndpoints.lostFinals > 0);
    }
}
