/*
 * Builds and sends an account sign-up or connect request on behalf of an activity, then applies
 * the server's reply to the shared user and staff singletons. A subclass calls signUpAccount with
 * a payload and an account type. configureParams turns these into a form body whose fields depend
 * on whether the activity is Login or MainActivity. sendRequest posts that body through the
 * activity's async task, with a callback that runs once the reply is in
 * commonActivity.receivedData. On success the callback updates Usuario and Empleados, then runs
 * the caller's onSuccess, the one-shot onConnectSuccessCallback and any follow-up request.
 */
package com.fennenex.myaccount;

import android.net.Uri;
import android.os.Handler;

import com.fennenex.commons.CommonActivity;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.Login;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Usuario;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.tools.Functions;

public class ConnectBase {
    private final static String LOG_TAG = ConnectBase.class.getSimpleName();
    /**
     * Created in the constructor, so it is bound to the constructing thread's looper; subclasses
     * post work back to that thread through it, as ConnectWithFTB does from its JavaScript bridge.
     */
    protected Handler handler;
    protected CommonActivity commonActivity;
    /**
     * Sent only on requests from Login, and only when it is non-null and non-empty.
     */
    private String onConversionData;
    /**
     * Runs at most once per assignment: the success path clears it after running it, so a second
     * sign-up does not repeat it unless it is set again.
     */
    public Runnable onConnectSuccessCallback;
    public Runnable onConnectFailCallBack;
    public Runnable onConnectEndCallBack;


    public ConnectBase(CommonActivity commonActivity){
        this.handler = new Handler();
        this.commonActivity = commonActivity;
    }

    public void setConversionData(String conversionData){
        this.onConversionData = conversionData;
    }

    protected void signUpAccount(String params, int type, final Connect_Holder connectHolder, final Runnable onFail, final Runnable onSuccess){
        Runnable callbackSignUp = new Runnable() {
            @Override
            public void run() {
                // When the reply counts as an error, only onFail runs; the data updates, the
                // success hooks and the follow-up request are all skipped.
                if (ErrorManager.getInstance().check(commonActivity.receivedData)){
                    if (onFail!=null)
                        onFail.run();
                } else {
                    if (commonActivity!=null) {
                        // All three reads come from the same receivedData, which needs a "usuario"
                        // object with a "connect" child and a "datos" object with "empleados".
                        Usuario.getInstance().updateUsuario(Data.getInstance(commonActivity.receivedData).getJSONObject("usuario").toJSONObject());
                        Empleados.loadEmpleados(Data.getInstance(commonActivity.receivedData).getJSONObject("datos").getJSONObject("empleados").toJSONObject());
                        Usuario.getInstance().getAccounts().setIds(Data.getInstance(commonActivity.receivedData).getJSONObject("usuario").getJSONObject("connect").toJSONObject());
                    }
                    if (onSuccess!=null){
                        onSuccess.run();
                    }

                    if (onConnectSuccessCallback!=null){
                        onConnectSuccessCallback.run();
                        onConnectSuccessCallback = null;
                    }

                    // This request starts only after the local user data has been updated, so it
                    // sees the new account state.
                    if(connectHolder != null) {
                        // Follow-up request supplied by the caller
                        CommonActivity.ConnectToServerAsyncTask connectTask = commonActivity.new ConnectToServerAsyncTask();
                        connectTask.execute(connectHolder);
                    }
                }
            }
        };

        // The body is built before sending, so the activity type decides both the fields in the
        // body and the target script.
        String paramsCalculated = configureParams(params, type);
        sendRequest(paramsCalculated, callbackSignUp);
    }

    protected  String configureParams(String params, int type){
        // A bare '&' in the payload would split the datos field into extra form fields, so it is
        // encoded here, as the sign-up name is.
        params = Uri.encode(params);
        // Example: payload {"a":1} with type 3 from MainActivity gives
        // deviceuid=…&idioma=…&datos=%7B%22a%22%3A1%7D&op=conectar&tipo=3&store=….
        String paramsCalculated = "deviceuid=" + Compatibility.getUniqueUserID(commonActivity)
                + "&idioma=" + Functions.getDefaultLanguage()
                + "&datos=" +  params;

        if(isRequestDoneFromLogin()) {
            paramsCalculated += "&tipo_login=" + type;
            paramsCalculated += onConversionData != null && onConversionData.length() > 0 ? "&appsflyer_data=" + onConversionData : "";
        } else {
            paramsCalculated += "&op=conectar&tipo=" + type;
        }

        // Appended in every case, after the branch-specific fields.
        paramsCalculated += "&store="+Config.config_id_store;

        return paramsCalculated;
    }

    protected void sendRequest(String params, Runnable callback){
        String filePHP = getTargetFilePHP();
        CommonActivity.ConnectToServerAsyncTask altaAT = commonActivity.new ConnectToServerAsyncTask();
        // The callback goes in the slot that ConnectWithEmail fills with its success runnable, and
        // the slot before it is null, so the error branch inside callbackSignUp handles failed
        // replies.
        altaAT.execute(new Connect_Holder(filePHP, params, 2, null, callback));
    }

    protected String getTargetFilePHP(){
        // Default: an activity that is neither Login nor MainActivity also gets usuario_login.php.
        String filePHP="usuario_login.php";
        if(isRequestDoneFromLogin()){
            filePHP="usuario_login.php";
        } else if(isRequestDoneFromMyAccount()){
            filePHP="mi_cuenta.php";
        }
        return filePHP;
    }
    protected boolean isRequestDoneFromLogin(){
        return commonActivity instanceof Login;
    }
    protected boolean isRequestDoneFromMyAccount(){
        return commonActivity instanceof MainActivity;
    }
}
