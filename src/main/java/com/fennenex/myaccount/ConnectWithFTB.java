/*
 * Opens a full-screen web page layer where the user creates or signs into an FTB account, and
 * completes the link when that page reports success through a JavaScript bridge. The constructor
 * clears all WebView cookies and builds and shows the layer. On Login it also rewires the close
 * button. It then stores the close and success runnables in the base-class fields. The page calls
 * creationSuccess with a JSON string. That call is moved to the handler's thread and checked
 * against the configured account host. The layer is then removed, and the JSON goes to
 * signUpAccount as type 3, whose success path runs the stored success runnable once.
 */
package com.fennenex.myaccount;

import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Usuario;
import com.fennenex.mlbpamanager14.R;

public class ConnectWithFTB extends ConnectBase {

    /**
     * Null when the layer could not be inflated; creationSuccess then ignores calls.
     */
    private WebView webView;

    public ConnectWithFTB(CommonActivity commonActivity, Runnable onClose, Runnable onSucces){
        super(commonActivity);

        // Cookies are cleared before the page loads, so no earlier web session carries into this
        // one.
        cleanCookies();

        // The close override is applied only when the layer was created and the host is Login.
        if (configureWebView() && isRequestDoneFromLogin())
            setBehaviourCloseButton();

        // Assigned after the layer exists, but the close listener reads the field at click time,
        // so it still sees this value.
        this.onConnectFailCallBack = onClose;
        this.onConnectSuccessCallback = onSucces;

    }

    @JavascriptInterface
    public void creationSuccess(final String jsonString){
        // JavaScript interface methods are called on a WebView background thread, so the work is
        // posted to the handler's thread before it touches views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A success report counts only while the page is on the configured host and
                // scheme; the same host over http instead of https is rejected.
                if (webView == null || !isAccountPage(webView.getUrl()))
                    return;
                commonActivity.removeLayerById(R.layout.inc_webview);
                // 3 = FTB account
                signUpAccount(jsonString,3,null,null,null);
            }
        });
    }

    private boolean isAccountPage(String url) {
        if (url == null || Config.config_url_ftbaccount == null)
            return false;
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(Config.config_url_ftbaccount);
        // Host and scheme are compared case-insensitively; a configured URL with no host or scheme
        // makes every page fail the check.
        return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme());
    }

    private void cleanCookies() {
        CookieSyncManager.createInstance(commonActivity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private boolean configureWebView() {
        boolean ok = false;
        View webViewLayer = Layer.inflar(commonActivity, R.layout.inc_webview, commonActivity.getParentViewContainer(), false);
        if (webViewLayer!=null) {
            // The layer's id is set to its layout id so that removeLayerById can find and remove
            // it later.
            webViewLayer.setId(R.layout.inc_webview);

            webViewLayer.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onConnectFailCallBack!=null)
                        onConnectFailCallBack.run();
                    commonActivity.removeLayerById(R.layout.inc_webview);
                }
            });
            webView = (WebView) webViewLayer.findViewById(R.id.inc_webview_wv);
            // The page reaches this object as window.Android, and only methods annotated with
            // @JavascriptInterface are callable from it.
            webView.addJavascriptInterface(this, "Android");
            webView.setWebViewClient(new WebViewClient());

            webView.setInitialScale(90);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);


            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.clearCache(true);
            webView.getSettings().setAppCacheEnabled(false);
            webView.requestFocus(163);
            webView.getSettings().setLightTouchEnabled(true);


            // The parameter is appended straight onto the configured URL with no separator, so
            // that URL must already end the way the page expects the parameter to follow.
            String param = "";
            //cuando esta logueado con ftbaccount
            if (Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FTB))
                param = "identificador="+Usuario.getInstance().getAccounts().getFTBId();

            webView.loadUrl(Config.config_url_ftbaccount+param);

            // The layer is shown after loading has started; the rewiring in
            // setBehaviourCloseButton runs after this.
            commonActivity.setLayer(webViewLayer);
            ok = true;
        }
        return ok;
    }

    /**
     * Login only: its close button also hides Login's login_rl_ftb_account_web. This looks up
     * iv_close in the activity, which may match the close button of the layer just added.
     */
    private void setBehaviourCloseButton(){

        commonActivity.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonActivity.findViewById(R.id.login_rl_ftb_account_web).setVisibility(View.GONE);
                if (commonActivity.callbackLoginCloseButtonFTB!=null)
                    commonActivity.callbackLoginCloseButtonFTB.run();
            }
        });
    }
}
