/*
 * Runs the app's login screen. On create it either passes an earlier server error to the error
 * handler or sets up shared config and asks the server for the login configuration. The response
 * callback loads config, language texts, tracking and ad SDKs and in-app billing. loadTipoLogin
 * then sends a saved session to home or franchise selection, or shows the login menu. The menu
 * offers an anonymous sign-up form with name and country, an account login and a Facebook login;
 * each success ends in onSignUp, which saves the ticket and franchise id and then shows franchise
 * selection or calls launchHome. launchHome starts the image cache service and, after a short
 * delay, opens MainActivity and finishes; most state passes through the inherited receivedData and
 * static Config fields.
 */
package com.fennenex.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fennenex.ads.AdsConfig;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Layer;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.controllers.MissionController;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.GestorAlarmas;
import com.fennenex.data.Lang;
import com.fennenex.data.Pais;
import com.fennenex.data.Usuario;
import com.fennenex.db.Database;
import com.fennenex.error.ErrorHandler;
import com.fennenex.iab.IabManager;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.services.MLBUpdateCacheService;
import com.fennenex.tools.Functions;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the whole login flow. The view fields below are looked up in onCreate only on the
 * non-error path, so on the error path they stay null.
 */
public class Login extends CommonActivity {

    /**
     * Root menu container; its child views are found through it in onCreate.
     */
    View menu;
    View menu_buttons;
    View btn_anonimo;
    View btn_facebook;
    View btn_ftb;
    SharedPreferences sharedPreferences;

    /**
     * Bundle taken from the "notificacion" extra and passed unchanged to MainActivity in
     * launchHome.
     */
    private Bundle notificacion = null;
    /**
     * JSON string of install conversion data, set later by the AppsFlyer listener. It stays null
     * until that callback fires, and because it is static it outlives this activity instance. It
     * is sent with anonymous sign-up and passed to the Facebook and account connectors.
     */
    private static String onConversionData;
    /**
     * Context used to inflate the anonymous form: the application context when
     * Compatibility.version() is above 10, otherwise the activity itself.
     */
    private Context cxt = null;
    /**
     * When false, onKeyDown returns false for the back key without handling it; set through
     * setBackEnabled.
     */
    private boolean isBackEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // On version 11 or higher cxt is the application context; on 10 or lower it is this
        // activity.
        cxt = Compatibility.version() > 10 ? getApplicationContext() : this;
        setContentView(R.layout.login);

        // Reads FLAG_DEBUGGABLE from the installed app info. The flag controls the warning toast,
        // Tapjoy logging and billing debug logging.
        Compatibility.debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        Bundle bundle = getIntent().getExtras();
        boolean logout = false;

        // Extras can be missing on a normal launch, so logout keeps false and notificacion stays
        // null.
        if (bundle != null) {
            logout = bundle.getBoolean("logout");
            notificacion = bundle.getBundle("notificacion");
        }

        // isPreviousError is skipped on logout because of the short-circuit, so receivedData is
        // not loaded from the intent then. Otherwise a missing, unparseable or failed
        // received_data extra goes to the error handler instead of setup.
        if (!logout && isPreviousError()) {
            ErrorHandler.handler(receivedData, this);
        } else {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);

            // Database and Config must be ready before loadApns, because the request and its
            // callback read them.
            Database.initialize(this);
            Config.setCacheDir(getApplicationContext());
            Config.displayMetrics = getResources().getDisplayMetrics();
            Config.scale = getResources().getDisplayMetrics().density;
            // The same img_cab string is used later as the file name prefix for downloaded images.
            Config.device_type = getResources().getString(R.string.img_cab);

            if (Compatibility.debuggable) {
                Toast.makeText(getApplicationContext(), "WARNING: DEBUG ON", Toast.LENGTH_LONG).show();
            }

            // Starts the configuration request. Its callback may call loadMenuBotones, which uses
            // the button views looked up just below.
            loadApns();

            // The menu button views are looked up through menu_buttons, so the login layout must
            // contain them inside login_ll_menu_botones.
            menu = findViewById(R.id.login_rl_menu);
            menu_buttons = menu.findViewById(R.id.login_ll_menu_botones);

            btn_facebook = menu_buttons.findViewById(R.id.login_rl_facebook);
            btn_ftb = menu_buttons.findViewById(R.id.login_rl_ftb_account);
            btn_anonimo = menu_buttons.findViewById(R.id.login_rl_anonimo);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Read by onKeyDown on each back key press.
     */
    public void setBackEnabled(boolean back){
        //Permite desactivar el boton de atras mientras una vista esta visible
        isBackEnabled = back;
    }

    // Resume ---------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();

    }

    // Pause ----------------------------------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();

    }

    // Destroy --------------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Passes the login container to LiberarMemoria before super.onDestroy, while the view tree
        // still exists.
        LiberarMemoria.unbindDrawablesSingle(findViewById(R.id.login_container));
        super.onDestroy();
    }

    // Save -----------------------------------------------------------------------------------------------------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Comprobar si ha habido error -----------------------------------------------------------------------------------
    private boolean isPreviousError() {
        // A missing extra gives null here.
        String receivedDataString = getIntent().getStringExtra("received_data");

        // Parses the extra into receivedData and lastReceivedData and returns ErrorManager's
        // verdict, where true means an error. A null or non-JSON extra makes the constructor
        // throw, and the empty catch falls through to return true, so a plain launch with no extra
        // counts as an error too.
        try {
            receivedData = new JSONObject(receivedDataString);
            lastReceivedData = receivedData;
            return ErrorManager.getInstance().check(receivedData);
        } catch (Exception e) {
        }

        return true;
    }

    // Iniciar tapjoy -------------------------------------------------------------------------------------------------
    private void loadTapJoy() {
        // Runs only from the configuration callback after Config.add, because the open flag, the
        // ID and the secret key all come from the server config.
        if (Config.config_tapjoy_abierto) {
            TapjoyConnect.enableLogging(Compatibility.debuggable);
            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            // The flag value is the string "true", not a Boolean.
            connectFlags.put("disable_persistent_ids", "true");
            TapjoyConnect.requestTapjoyConnect(this, Config.config_tapjoyID, Config.config_tapjoySecretKey,connectFlags,new TapjoyConnectNotifier() {

                public void connectSuccess() {
                    Functions.myLog("tapjoy","connectSuccess");
                }

                public void connectFail() {
                    Functions.myLog("tapjoy","connectFail");
                }
            });
        }
    }

    // Iniciar appflyer -----------------------------------------------------------------------------------------------
    private void loadAppflyer() {
        // The key and user ID are set before sendTracking. The registered listener later fills
        // onConversionData from the install conversion map.
        if (Config.config_appflyer_abierto) {
            AppsFlyerLib.setAppsFlyerKey(Config.config_appflyer_key);
            AppsFlyerLib.setAppUserId(Compatibility.getUniqueUserID(getApplicationContext()));
            AppsFlyerLib.sendTracking(getApplicationContext());
            AppsFlyerLib.registerConversionListener(getApplicationContext(), new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    Functions.myLog("AppFlyer", "onInstallConversionDataLoaded: " + conversionData);
                    // A map such as {a=1} becomes the string {"a":"1"}.
                    onConversionData = new JSONObject(conversionData).toString();
                }

                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    Functions.myLog("AppFlyer", "onInstallConversionFailure: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    Functions.myLog("AppFlyer", "onAppOpenAttribution: " + conversionData);
                }
            });
        }
    }

    /**
     * Clears the stored "id_fb" preference, then posts to configuration_login with a callback that
     * runs the whole post-config setup.
     */
    private void loadApns() {
        ConnectToServerAsyncTask apnsAT = new ConnectToServerAsyncTask();
        sharedPreferences.edit().remove("id_fb").apply();

        Runnable rApns = new Runnable() {
            @Override
            public void run() {
                // The callback reads receivedData, so it relies on the request having stored its
                // response there. On an error response it does nothing more.
                if (!ErrorManager.getInstance().check(receivedData)) {
                    // Config.add must come before any config_* field is read below, since those
                    // values come from this "datos" object.
                    Config.add(receivedData.optJSONObject("datos"));

                    // The country comes from the resource configuration locale, not
                    // Locale.getDefault.
                    Config.country = getResources().getConfiguration().locale.getCountry();
                    new Lang(receivedData.optJSONObject("datos").optJSONObject("textos"));

                    loadTapJoy();

                    // loadAppflyer checks the same flag again. A "registration" event is sent on
                    // every successful configuration response while the flag is on.
                    if (Config.config_appflyer_abierto) {
                        loadAppflyer();
                        AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), Config.config_appflyer_key, "registration", "");
                    }

                    // A value of 2 shows the obsolete-game error instead of the login flow. The
                    // ads, billing and logo steps below still run in both branches.
                    if (Config.config_version_obsoleta == 2)
                        ErrorHandler.loadErrorJuegoObsoleto(2, receivedData, Login.this);
                    else
                        loadTipoLogin();

                    // The ad providers, the "coins_gratis" item order and AdsConfig are set only
                    // when the response has a top-level "publicidad" key.
                    if(Data.getInstance(receivedData).toJSONObject().has("publicidad")){
                        JSONObject adsJSON = receivedData.optJSONObject("publicidad");
                        AdsManager.Init(AdsConfig.getProviders(adsJSON));

                        Data adsData = Data.getInstance(adsJSON);
                        JSONArray itemsOrder = adsData.getJSONArray("coins_gratis").toJSONArray();
                        AdsManager.getInstance().setItemsOrder(itemsOrder);
                        AdsConfig.add(adsJSON);
                    }

                    // Only the Google Play store id sets up billing. Any other store id skips it.
                    switch (Config.config_id_store) {
                        case Constant.STORE_GOOGLE_PLAY: // google
                            IabManager iabManager = new IabManager(getApplicationContext(), new Handler(), Config.config_google_public_publisher_key);
                            iabManager.setDebugLogging(Compatibility.debuggable);
                            // Setup starts before the manager is handed to the base activity
                            // through setIabManager.
                            iabManager.startSetup();
                            setIabManager(iabManager);
                            break;
                    }
                    descargarLogosEquipos();
                }
            };
        };

        // Sends the stored updatesImagenes value, or "-1" when none has been stored yet.
        String post = Functions.getPost(this, "updatesImagenes=" + sharedPreferences.getString("updatesImagenes", "-1"));
        // rApns is the callback run with this request's response.
        apnsAT.execute(new Connect_Holder("configuracion_login.php", post, 2, null, rApns));
    }

    /**
     * Chooses the next screen from the configuration response. An Amazon build with the game
     * closed gets the closed error. A non-empty "login" object means a saved session. A missing or
     * empty one shows the login menu.
     */
    public void loadTipoLogin() {
        //Comprobamos si el juego esta abierto o cerrado en caso de amazon.
        if (Config.config_id_store == Constant.STORE_AMAZON  && !Config.config_juego_amazon_abierto) {
            ErrorHandler.loadErrorJuegoCerrado(receivedData, Login.this);
        }
        else {
            final JSONObject fieldLogin = receivedData.optJSONObject("login");

            if (fieldLogin != null && fieldLogin.length() > 0) {
                // Ticket and franchise id are read from inside "login"; the franchise id defaults
                // to 0 when absent.
                Config.ticket = receivedData.optJSONObject("login").optString("ticket");
                Config.id_franquicia = receivedData.optJSONObject("login").optInt("id_franquicia", 0);

                Editor edit = sharedPreferences.edit();
                // The franchise id is persisted under "id_team", while onSignUp persists it under
                // "id_franquicia".
                edit.putInt("id_team", Config.id_franquicia);
                edit.apply();

                // The user and missions are refreshed only when the response has a "usuario"
                // object.
                if (receivedData != null && receivedData.optJSONObject("usuario") != null) {
                    Usuario.getInstance().updateUsuario(receivedData.optJSONObject("usuario"));
                    MissionController.getInstance().loadMisiones(receivedData.optJSONObject("usuario"));
                }

                // For example, {"login":{"ticket":"t","id_franquicia":0}} opens franchise
                // selection, while id_franquicia 5 goes straight to launchHome with the whole
                // response.
                if (Config.id_franquicia == 0)
                    showSeleccionFranquicia(false);
                else
                    launchHome(receivedData);
            } else {
                loadMenuBotones();
            }
        }
    }

    /**
     * Slides the menu buttons along X from a 400dp offset to 0 and makes them visible.
     */
    private void showLoginEnterMenuButtons() {
        SimpleAnimation animation = new SimpleAnimation();
        animation.newAnimation(menu_buttons, "translationX", getResources().getDimensionPixelOffset(R.dimen._400dp), 0).setVisibility(View.VISIBLE, true).start();
    }

    // Cargar los botones principales del menu ------------------------------------------------------------------------------------------
    public void loadMenuBotones() {
        ((TextView) btn_ftb.findViewById(R.id.login_tv_ftb_account)).setText(Lang.get("comun", "btn_login_ftb"));
        ((TextView) btn_anonimo.findViewById(R.id.login_tv_anonima)).setText(Lang.get("comun", "btn_login_anonimo"));
        ((TextView) findViewById(R.id.login_tv_facebook)).setText(Lang.get("comun", "btn_login_facebook"));

        // Listeners are set before the buttons become visible. setOnClickListener replaces any
        // earlier listener, so repeated calls do not stack them.
        setMenuButtonsListeners();
        showLoginEnterMenuButtons();
    }

    /**
     * Clicks are bound to the icon views inside the anonymous and account buttons and to the
     * Facebook label. The first two hide the menu buttons before opening their screen; Facebook
     * leaves them visible.
     */
    private void setMenuButtonsListeners() {

        findViewById(R.id.login_iv_anonimo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_buttons.setVisibility(View.GONE);
                loadMenuAltaAnonimo();
            }
        });

        findViewById(R.id.login_iv_ftb_account).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_buttons.setVisibility(View.GONE);
                loadFtbAccount();
            }
        });

        findViewById(R.id.login_tv_facebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Success runs onSignUp. onConversionData may still be null if the conversion
                 // callback has not fired yet.
                 Usuario.getInstance().getAccounts().connectWithFB(Login.this, null, new Runnable() {
                    @Override
                    public void run() {
                        onSignUp();
                    }
                }, onConversionData);

            }
        });
    }

    // Cargar el incluye del menu de anonimo ---------------------------------------------------------------------------
    private void loadMenuAltaAnonimo() {
        // The form is inflated without being attached and is added to the container only at the
        // end, after all its views are set up.
        View v = Layer.inflar(cxt, R.layout.inc_login_anonimo, ((LinearLayout) findViewById(R.id.login_ll_login_anonimo)), false);

        if (v != null) {
            // The layout id is reused as the view id so removeViewAnonymousLogin can find this
            // form again.
            v.setId(R.layout.inc_login_anonimo);

            SimpleAnimation simpleAnimation = new SimpleAnimation();
            // The container starts GONE and slides up from a 300dp offset to 0 over 250 ms.
            simpleAnimation.newAnimation(findViewById(R.id.login_ll_login_anonimo), "translationY", getResources().getDimensionPixelOffset(R.dimen._300dp), 0).setVisibilityInitial(View.GONE).setDuration(250).setVisibility(View.VISIBLE, true).start();

            TextView tvLogin = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_login);
            tvLogin.setText(Lang.get("login", "btn_login"));

            TextView tvCancelar = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_cancelar);
            tvCancelar.setText(Lang.get("comun", "btn_cancelar"));

            TextView tvTituloBases = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_titulo_bases);
            tvTituloBases.setText(Lang.get("comun", "acepto_terms_cond"));

            TextView tvAviso = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_aviso);
            // The legal notice and privacy labels get a "-" prefix, and the name hint a "*"
            // prefix.
            tvAviso.setText("-" + Lang.get("comun", "aviso_legal"));

            TextView tvPolitica = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_politica);
            tvPolitica.setText("-" + Lang.get("comun", "politica_privacidad"));

            final EditText etNombre = (EditText) v.findViewById(R.id.login_ll_login_anonimo_et_nombre);
            etNombre.setHint("*" + Lang.get("login", "entrenador"));

            // The checkbox state lives in the view tag as 0 or 1 and is read with
            // Integer.parseInt(getTag().toString()), so the tag must be set to an integer before
            // the first click.
            final ImageView ivCheckPolitica = (ImageView) v.findViewById(R.id.login_ll_login_anonimo_cb);

            tvCancelar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    quitarMenuAnonimo();
                }
            });

            tvLogin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View vv) {
                    // The checkbox and the name are read at click time, so the latest state is
                    // used.
                    int checkPolitica = Integer.parseInt(ivCheckPolitica.getTag().toString());
                    String nombreUsuario = etNombre.getEditableText().toString().trim();

                    // The team name is always null here, so checkForErrors skips its team name
                    // check.
                    String nombreEquipo = null;

                    // Sign-up with the full form runs only when the validation found nothing.
                    if (!checkForErrors(checkPolitica, nombreUsuario, nombreEquipo)) {
                        Functions.hideKeyboard(getApplicationContext(), Login.this);
                        loadUsuarioAltaAnonima(true);
                    }
                }
            });


            tvAviso.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cargarAyuda("aviso");
                }
            });


            tvPolitica.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cargarAyuda("politica");
                }
            });


            ivCheckPolitica.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the tag between 0 and 1, swaps the drawable and stores the new Integer
                    // back. 1 means accepted, since checkForErrors rejects 0.
                    int tag = Integer.parseInt(v.getTag().toString());

                    if (tag == 0)
                        tag = 1;
                    else
                        tag = 0;

                    ((ImageView) v).setImageResource(tag == 0 ? R.drawable.check_login_off_android : R.drawable.check_login_on_android);
                    v.setTag(tag);
                }
            });

            // The list follows the iteration order of Config.paises. loadUsuarioAltaAnonima
            // rebuilds it the same way to map the spinner position back to a Pais, so both rely on
            // the same order.
            List<Pais> lPaises = new ArrayList<>();
            for (Entry<String, Pais> entry : Config.paises.entrySet())
                lPaises.add(entry.getValue());

            // ArrayAdapter shows each Pais through its toString.
            ArrayAdapter<Pais> dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.item_textview_spinner, lPaises);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ((Spinner) v.findViewById(R.id.login_ll_login_anonimo_sp_pais)).setAdapter(dataAdapter);

            // Preselects the country matching the device locale, or index 0 when none matches.
            int sel = getLocaleSelection(lPaises);
            ((Spinner) v.findViewById(R.id.login_ll_login_anonimo_sp_pais)).setSelection(sel);

            ((LinearLayout) findViewById(R.id.login_ll_login_anonimo)).addView(v);
        }

    }

    /**
     * The title is set only for "aviso" and "politica"; any other value keeps an empty title.
     */
    private void cargarAyuda(String tipo) {

        String title = "";
        if (tipo == "aviso") {
            title = Lang.get("comun", "aviso_legal");
        } else if (tipo == "politica") {
            title = Lang.get("comun", "politica_privacidad");
        }

        // For example, tipo "politica", language "es" and franchise 0 give gameURL +
        // "ayuda.php?seccion=politica&idioma=es&lic=0".
        String url = Config.gameURL + "ayuda.php?seccion=" + tipo + "&idioma=" + Usuario.getInstance().getIdioma() + "&lic=" + Config.id_franquicia;
        // The close callback removes the layer with id R.layout.ayuda, so it relies on the dialog
        // view having that id.
        View ayudaView = DialogController.createViewAyuda(getApplicationContext(), title, "", url, new Runnable() {
            @Override
            public void run() {
                removeLayerById(R.layout.ayuda);
            }
        });

        setLayer(ayudaView);
    }

    // Comporbar los datos del formulario de anonimo -----------------------------------------------------------------
    boolean checkForErrors(int checkPolitica, String nombreUsuario, String nombreEquipo) {
        // Checks run in order and only the first failure is reported: policy unchecked, then a
        // user name under 3 characters, then a team name under 3 characters. A null name skips its
        // check. For example, policy 1 with "Al" fails with manager_vacio, while "Alex" passes.
        boolean haHabidoError = false;
        String error = "";

        if (checkPolitica == 0) {
            error = Lang.get("error", "politica_ko");
            haHabidoError = true;
        } else if (nombreUsuario != null && nombreUsuario.length() < 3) {
            error = Lang.get("alertas", "manager_vacio");
            haHabidoError = true;
        } else if (nombreEquipo != null && nombreEquipo.length() < 3) {
            error = Lang.get("error", "elige_nombre_equipo");
            haHabidoError = true;
        }

        // Shows a one-button alert layer whose button removes the inc_alerta layer.
        if (haHabidoError) {
            String titulo = Lang.get("alertas", "un_momento");
            String txtBtn = Lang.get("comun", "btn_aceptar");

            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeLayerById(R.layout.inc_alerta);
                }
            };

            View v = DialogController.createViewAlert(getApplicationContext(), titulo, error, 0, txtBtn, onClickListener);

            setLayer(v);
        }

        // true means an error was shown, and the caller stops then.
        return haHabidoError;
    }

    // Obtener el indice del pais segun el locale --------------------------------------------------------------------
    private int getLocaleSelection(List<Pais> paises) {
        // Stays 0, the first country, when no abbreviation matches.
        int sel = 0;
        // For example, country "US" becomes "us". split("-")[0] leaves a code without a hyphen
        // unchanged.
        String locale = Locale.getDefault().getCountry().split("-")[0].toLowerCase();

        for (int i = 0; i < paises.size(); i++) {
            Pais p = paises.get(i);

            // The first match wins.
            if (p.getAbreviatura().equals(locale)) {
                sel = i;
                break;
            }
        }

        return sel;
    }

    // Alta correcta ---------------------------------------------------------------------------------------------------
    protected void onSignUp() {
        // Shared success path for the Facebook, account and anonymous logins. Unlike
        // loadTipoLogin, it reads ticket and id_franquicia from the top level of receivedData.
        Config.ticket = receivedData.optString("ticket");

        Editor edit = sharedPreferences.edit();
        // tipo_login is always stored as 1 here, whichever login path called this method.
        edit.putInt("tipo_login", 1);
        edit.putInt("id_franquicia", receivedData.optInt("id_franquicia", 0));
        Config.id_franquicia = receivedData.optInt("id_franquicia", 0);
        edit.apply();

        // optInt returns 0 for a missing id_franquicia, so a response without one also goes to
        // franchise selection.
        if (receivedData.optInt("id_franquicia") == 0) {
            if (receivedData != null)
                Usuario.getInstance().updateUsuario(receivedData.optJSONObject("usuario"));

            // Eliminamos el incluye del login.
            removeViewAnonymousLogin();
            // The anonymous form has already been removed at this point. false is passed as
            // fromConnect.
            showSeleccionFranquicia(false);
        } else {
            launchHome(receivedData);
        }
    }

    // Alta y login de usuario anonimo -----------------------------------------------------------------------------------------------------------
    private void loadUsuarioAltaAnonima(boolean alta_usuario) {
        // onSignUp runs only when the sign-up response has no error.
        Runnable rAlta = new Runnable() {
            @Override
            public void run() {
                if (!ErrorManager.getInstance().check(receivedData)) {
                    onSignUp();
                }
            }
        };

        ConnectToServerAsyncTask altaAT = new ConnectToServerAsyncTask();
        // Every call sends the device uid, tipo_login=1, the Facebook access token and the default
        // language.
        String post = "deviceuid=" + Compatibility.getUniqueUserID(getApplicationContext()) + "&tipo_login=1&access_token=" + Config.facebook_accesstoken + "&idioma=" + Functions.getDefaultLanguage();

        // En el alta de usuario se envia el post completo
        if (alta_usuario) {

            // The views are read by id from the activity, so the anonymous form must be attached,
            // as it is when called from its login button.
            List<Pais> lPaises = new ArrayList<>();

            for (Entry<String, Pais> entry : Config.paises.entrySet())
                lPaises.add(entry.getValue());

            String nombre;
            String pais;

            nombre = ((EditText) findViewById(R.id.login_ll_login_anonimo_et_nombre)).getEditableText().toString();
            pais = lPaises.get(((Spinner) findViewById(R.id.login_ll_login_anonimo_sp_pais)).getSelectedItemPosition()).getAbreviatura();

            // Only the name is Uri-encoded. For example, "Ana María" becomes "Ana%20Mar%C3%ADa".
            // alta_usuario=1 marks a new sign-up.
            post += "&nombre=" + Uri.encode(nombre) + "&pais=" + pais + "&alta_usuario=1";

            //appflyer params
            if (onConversionData != null && onConversionData.length() > 0)
                post += "&appsflyer_data=" + onConversionData;
        }

        // Posts to usuario_login.php with rAlta as the callback.
        altaAT.execute(new Connect_Holder("usuario_login.php", post, 2, null, rAlta));
    }

    /**
     * Finds the form by the id set in loadMenuAltaAnonimo. When it is gone, the
     * NullPointerException is caught and only its stack trace is printed.
     */
    private void removeViewAnonymousLogin() {
        try {
            View namebar = ((View) findViewById(R.id.login_ll_login_anonimo)).findViewById(R.layout.inc_login_anonimo);
            ((LinearLayout) namebar.getParent()).removeView(namebar);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Comenzar el juego ---------------------------------------------------------------------------------------------------------------------------------
    public void launchHome(JSONObject datosAlta) {
        // The transition is shown and the cache service started right away. The rest runs 700 ms
        // later on a Handler bound to the calling thread's looper.
        setTransition(true);
        Login.this.launchDownlaoadCacheService(datosAlta);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTransition(false);

                // With null data the delayed step only ends the transition and stays on this
                // screen.
                if (datosAlta != null) {
                    // Employees are read from the first of login.empleados, login.datos.empleados
                    // or datos.empleados that exists.
                    if (datosAlta.optJSONObject("login") != null && datosAlta.optJSONObject("login").optJSONObject("empleados") != null)
                        Empleados.loadEmpleados(datosAlta.optJSONObject("login").optJSONObject("empleados"));
                    else if (datosAlta.optJSONObject("login") != null && datosAlta.optJSONObject("login").optJSONObject("datos") != null && datosAlta.optJSONObject("login").optJSONObject("datos").optJSONObject("empleados") != null)
                        Empleados.loadEmpleados(datosAlta.optJSONObject("login").optJSONObject("datos").optJSONObject("empleados"));
                    else if (datosAlta.optJSONObject("datos") != null && datosAlta.optJSONObject("datos").optJSONObject("empleados") != null)
                        Empleados.loadEmpleados(datosAlta.optJSONObject("datos").optJSONObject("empleados"));

                    // grupo_control overrides the config only when it is non-empty.
                    if (datosAlta.optJSONObject("login") != null && datosAlta.optJSONObject("login").optJSONObject("datos") != null && !datosAlta.optJSONObject("login").optJSONObject("datos").optString("grupo_control").equals(""))
                        Config.config_grupo_control = datosAlta.optJSONObject("login").optJSONObject("datos").optString("grupo_control");

                    Usuario.getInstance().updateUsuario(datosAlta.optJSONObject("usuario"));
                    MissionController.getInstance().loadMisiones(datosAlta.optJSONObject("usuario"));


                    // Saves the user id after the user object has been updated from this data.
                    sharedPreferences.edit().putInt("last_user_id", Usuario.getInstance().getUserId()).apply();

                    // Alarms are loaded from preferences first, then from JSON.
                    GestorAlarmas.getInstance().loadSharedPref(sharedPreferences);
                    GestorAlarmas.getInstance().loadJson();

                    Intent intent = new Intent(Login.this, MainActivity.class);

                    // The "plantilla" check reads receivedData. The loadBienvenida flag is written
                    // into datosAlta, into its login object when there is one.
                    if (receivedData.optJSONObject("plantilla") != null) {
                        try {
                            if (datosAlta.optJSONObject("login") != null)
                                datosAlta.optJSONObject("login").putOpt("loadBienvenida", "1");
                            else
                                datosAlta.putOpt("loadBienvenida", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // datos_home gets the login object when present, else the whole object. This
                    // is the same object the flag was written into, so the flag reaches
                    // MainActivity.
                    if(datosAlta.optJSONObject("login")!=null)
                    {
                        intent.putExtra("datos_home",  datosAlta.optJSONObject("login").toString());
                    }
                    else{
                        intent.putExtra("datos_home",  datosAlta.toString());
                    }


                    // Passes along the notification bundle received at launch, if any.
                    if (notificacion != null) intent.putExtra("notificacion", notificacion);

                    startActivity(intent);
                    // Finishing removes this login screen from the back stack.
                    finish();
                }
            }
        }, 700);
    }

    /**
     * Does nothing when listado_imagenes is empty. Otherwise it starts the cache service only if
     * it is not already running, with cache paths, base URLs, the img_cab prefix and the initial
     * list, timestamp and priority strings.
     */
    private void launchDownlaoadCacheService(JSONObject jData) {

        JSONObject jImagesList = Data.getInstance(jData).getJSONObject("listado_imagenes").toJSONObject();

        if (jImagesList.length() != 0) {
            String initialImageList = Data.getInstance(jImagesList).getString("listado").toString();
            String priority = Data.getInstance(jImagesList).getString("prioridad").toString();
            String timestamp = Data.getInstance(jImagesList).getString("fecha").toString();

            // The check uses the service's fully qualified class name as a string, so it must
            // match MLBUpdateCacheService's real name.
            if (!Functions.isServiceRunning(getApplicationContext(), "com.fennenex.services.MLBUpdateCacheService")) {
                Functions.myLog("UpdateCacheService", "Service initialized");
                Intent intent = new Intent(Login.this, MLBUpdateCacheService.class);

                intent.putExtra("cachePathExtra", Config.ruta_images_cache);
                intent.putExtra("cdnUrlExtra", Config.config_cdn_base_url);
                intent.putExtra("gameUrlExtra", Config.gameURL);
                intent.putExtra("imagePreExtra", getString(R.string.img_cab));
                intent.putExtra("nameGeneratorExtra", 1);

                intent.putExtra("initialList", initialImageList);
                intent.putExtra("initialTimestamp", timestamp);
                intent.putExtra("initialPriority", priority);

                startService(intent);

            } else {
                Functions.myLog("UpdateCacheService", "The service already exists");
            }
        }
    }

    //Entrar con FTB
    private void loadFtbAccount() {

        // Stored in the inherited field so it can be reached after this method returns. It brings
        // the menu buttons back when the account screen is closed.
        callbackLoginCloseButtonFTB =  new Runnable() {
            @Override
            public void run() {
                showLoginEnterMenuButtons();
            }
        };

        // Account login success goes through the same onSignUp path as the other logins.
        Runnable callbackLoginSuccesFTB = new Runnable() {
            @Override
            public void run() {
                onSignUp();
            }
        };

        Usuario.getInstance().getAccounts().connectWithFTB(Login.this, callbackLoginCloseButtonFTB, callbackLoginSuccesFTB, onConversionData);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When back is disabled it returns false without calling super. Otherwise every back press
        // is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(!isBackEnabled){
                return false;
            }
            // A layer is handled first: the obsolete-game layer exits the app, franchise selection
            // steps back, and any other layer is removed. This branch does not return, so the
            // checks below also run on the same press.
            if(getLastLayer()!=null){
                if(getLastLayer() == getLayerById(R.layout.inc_juego_obsoleto)){

                    Functions.exit();
                }
                if (SeleccionFranquicia.isVisible)
                    SeleccionFranquicia.goBack();
                else
                    removeLastLayer();
            }
            // An open account web view is hidden and the menu reloaded. Otherwise, hidden menu
            // buttons mean the anonymous form is open and gets closed; with visible buttons the
            // app exits.
            if(findViewById(R.id.login_rl_ftb_account_web).getVisibility()== View.VISIBLE){

                findViewById(R.id.login_rl_ftb_account_web).setVisibility(View.GONE);
                loadMenuBotones();
            }
            else {
                if(findViewById(R.id.login_ll_menu_botones).getVisibility()== View.GONE)
                    quitarMenuAnonimo();
                else
                    Functions.exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Slides the form down 300dp. Only when the animation ends are the menu buttons shown and the
     * form views removed.
     */
    private void quitarMenuAnonimo() {
        SimpleAnimation simpleAnimation = new SimpleAnimation();
        simpleAnimation.newAnimation(findViewById(R.id.login_ll_login_anonimo), "translationY", 0, getResources().getDimensionPixelOffset(R.dimen._300dp))
                .addListener(new Runnable() {

                    @Override
                    public void run() {
                        showLoginEnterMenuButtons();
                        ((LinearLayout) findViewById(R.id.login_ll_login_anonimo)).removeAllViews();
                    }
                }, false).start();
    }

    /**
     * Builds 42 URLs: 8 welcome images, 30 numbered shields and 4 named shields. Each is CDN base
     * + prefix + "." + name; for example, i = 3 gives base + prefix + ".shield_3.png".
     */
    private void descargarLogosEquipos()
    {
        String prefix = getResources().getString(R.string.img_cab);
        String url;

        List<String> imagenes = new ArrayList<>();
        int i;

        for(i=1; i<=8; i++) {
            url =prefix + ".welcome_montaje_" + i + ".png";
            imagenes.add(Config.config_cdn_base_url + url);
        }

        for(i=1; i<=30; i++) {
            url = prefix + ".shield_" + i + ".png";
            imagenes.add(Config.config_cdn_base_url + url);
        }

        imagenes.add(Config.config_cdn_base_url + prefix + ".shield_all.png");
        imagenes.add(Config.config_cdn_base_url + prefix + ".shield_americans.png");
        imagenes.add(Config.config_cdn_base_url + prefix + ".shield_default.png");
        imagenes.add(Config.config_cdn_base_url + prefix + ".shield_nationals.png");

        String[] arrayImagenes = imagenes.toArray(new String[imagenes.size()]);
        // The list is passed as an array with null as the third argument.
        ImageDownloader.downloadImagenes(getApplicationContext(), arrayImagenes, null);
    }

    /**
     * fromConnect is passed through to SeleccionFranquicia, and a fresh task is given to it for
     * its own requests.
     */
    public void showSeleccionFranquicia(boolean fromConnect){

        Log.d("FACEBOOK", "Entra para seleccionar franquicia!");

        SeleccionFranquicia.show(this, fromConnect, new Runnable() {
            @Override
            public void run() {
                // lastReceivedData is read when the selection finishes, so home gets the latest
                // stored response, not necessarily the one current when selection opened.
                launchHome(lastReceivedData);
            }
        }, new ConnectToServerAsyncTask());
    }

    @Override
    public void onBackPressed() {

        // A status of -7 in the stored response finishes the activity before the default back
        // handling runs.
        if(receivedData.optInt("status") == -7) finish();
        super.onBackPressed();

    }
}
