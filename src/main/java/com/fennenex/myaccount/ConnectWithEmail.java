package com.fennenex.myaccount;

import android.net.Uri;
import android.view.View;

import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Lang;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

/**
 * Sends the email connect request as soon as it is built; an invalid email shows an alert layer
 * and sends nothing.
 */
public class ConnectWithEmail {
    private CommonFragment commonFragment;

    public ConnectWithEmail(CommonFragment commonFragment, String email, Runnable onFail, Runnable onSuccess){

        this.commonFragment = commonFragment;

        if(Functions.isValidEmail(email)){
            // 1 = email account
            int id_connect = 1;
            // The email goes into the JSON unescaped, so the string must pass isValidEmail first;
            // it is encoded for the form body, where a bare '+' would read as a space.
            String params = "op=conectar&tipo_login="+id_connect+"&datos={\"email\":\""+Uri.encode(email)+"\"}";
            CommonFragment.ConnectToServerAsyncTask connectAT = commonFragment.new ConnectToServerAsyncTask();
            connectAT.execute(new Connect_Holder("mi_cuenta.php", params, 2, onFail, onSuccess));

        }else{
            showAlertErrorDialog(Lang.get("error", "debe_cambiar_email"));
        }
    }

    /**
     * The alert's button removes the layer by the inc_alerta layout id.
     */
    private void showAlertErrorDialog(final String msg) {
        View v = DialogController.createViewAlert(commonFragment.getActivity(), null, msg, 0, null, new View.OnClickListener() {
            public void onClick(View view) {
                commonFragment.miInterfaz.removeLayerById(R.layout.inc_alerta);
            }
        });
        commonFragment.miInterfaz.setLayer(v);
    }
}
