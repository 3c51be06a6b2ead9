/*
 * Splash activity. On creation it sets the game server URL and the launcher class name in Config
 * and sets up the shared image loader once per process. After SPLASH_TIME ms it starts Login and
 * finishes itself, forwarding any notificacion bundle it was started with.
 */
package com.fennenex.mlbpamanager14;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fennenex.core.Login;
import com.fennenex.data.Config;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.utils.Md5FtbFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Launcher activity: shows the splash and then hands over to Login. Also the activity that the
 * notifications open (BackgroundService, NotifyService through Config.launcherpackage).
 */
public class Launcher extends Activity {

    /** Time the splash stays on screen before Login starts. */
    private static final int SPLASH_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Nothing else sets these: every relative request (configuracion_login.php first) is made
        // against gameURL, and AlarmTask passes launcherpackage on to NotifyService as the class
        // its notifications open.
        Config.gameURL = getString(R.string.game_url);
        Config.launcherpackage = Launcher.class.getName();
        // The images the screens show, kept in the cache folder under the names the cache service uses.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .diskCache(new UnlimitedDiskCache(Config.setCacheDir(getApplicationContext()), null, new Md5FtbFileNameGenerator()))
                    .defaultDisplayImageOptions(ImageOptions.getInstance().getImageOptions())
                    .build());

        // The Handler is bound to the main looper, since onCreate runs there, so Login is started
        // from the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Launcher.this, Login.class);

                // Login takes a missing or unreadable "received_data" for an earlier error and
                // stops there, so a plain start hands over a reply without error.
                intent.putExtra("received_data", "{\"status\":0}");
                intent.putExtra("logout", false);

                // A start from a notification passes its data on; Login gives it to MainActivity.
                Bundle notificacion = getIntent().getBundleExtra("notificacion");
                if (notificacion != null)
                    intent.putExtra("notificacion", notificacion);

                startActivity(intent);
                // finish takes the splash off the back stack, so Back from Login does not return
                // to it.
                finish();
            }
        }, SPLASH_TIME);
    }
}
