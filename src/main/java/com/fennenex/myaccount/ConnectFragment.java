/*
 * Shows the My Account panel with three account-link rows, one each for FTB, Facebook and email,
 * and wires each row's button to the matching connect call on the shared user's accounts. Setup
 * happens only when the parent fragment is a MyAccountFragment. That parent is kept as
 * commonFragment and is used for the email connect, the Facebook interface and header refreshes.
 * Each row is drawn in one of two states, chosen by isLoggedWith. The linked state hides the
 * bonus-coin texts and refreshes the header. The unlinked state fills in the bonus amount and a
 * call to action. The public showDesignLogged methods can be called later to switch a row to its
 * linked look.
 */
package com.fennenex.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.mlbpamanager14.R;

public class ConnectFragment extends Fragment {
    /**
     * Set in onActivityCreated; the showDesignLogged methods call updateHeader on it, so it must
     * be set before any of them runs.
     */
    CommonFragment commonFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; getView returns null outside the view's lifetime, which is
        // why every drawing method checks it first.
        return inflater.inflate(R.layout.my_account_connect, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Under any other parent nothing is drawn or wired, and commonFragment stays null.
        if(getParentFragment() instanceof MyAccountFragment) {
            commonFragment = (CommonFragment) getParentFragment();
            loadDesign();
        }
    }

    /**
     * The three rows are independent; each sets its own title and listener and then picks its
     * state.
     */
    private void loadDesign() {
        loadDesignFTB();
        loadDesignFB();
        loadDesignMail();
    }

    private void loadDesignMail() {
        if (getView()!=null) {
            ((TextView)getView().findViewById(R.id.title_email_account)).setText(Lang.get("mi_cuenta", "email"));
            getView().findViewById(R.id.text_button_email_account).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so the address the user typed after drawing
                    // is the one sent.
                    String email = ((EditText) getView().findViewById(R.id.input_email_account)).getText().toString();

                    // Both callbacks are null, so this listener does nothing further after handing
                    // over the address.
                    Usuario.getInstance().getAccounts().connectWithEmail(commonFragment, email, null, null);
                }
            });

            // 1 = email account
            if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.EMAIL))
                showDesignLoggedEmail();
            else
                showDesignNotLoggedEmail();
        }
    }

    private void loadDesignFB() {
        if (getView()!=null) {
            ((TextView)getView().findViewById(R.id.title_fb_account)).setText(Lang.get("social", "conectar_con_facebook"));
            getView().findViewById(R.id.text_button_fb_account).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Facebook takes the fragment's interface, while the FTB and email rows take
                    // the activity and the fragment.
                    Usuario.getInstance().getAccounts().connectWithFB(commonFragment.miInterfaz, null, null, "");
                }
            });

            // 2 = Facebook account
            if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB))
                showDesignLoggedFB();
            else
                showDesignNotLoggedFB();
        }
    }

    private void loadDesignFTB() {
        if (getView()!=null) {
            ((TextView)getView().findViewById(R.id.title_ftb_account)).setText(Lang.get("mi_cuenta", "ftbaccount"));
            getView().findViewById(R.id.text_button_ftb_account).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity must be a CommonActivity, or this cast throws on click.
                    Usuario.getInstance().getAccounts().connectWithFTB((CommonActivity)getActivity(), null, null, "");
                }
            });

            // 3 = FTB account
            if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FTB))
                showDesignLoggedFTB();
            else
                showDesignNotLoggedFTB();
        }
    }

    public void showDesignLoggedFTB() {
        if(getView()!=null) {
            getView().findViewById(R.id.linearlayout_ftb_background).setBackgroundResource(R.drawable.bg_celda_micuenta_ftbaccount_ok_android);
            ((TextView) getView().findViewById(R.id.description_ftb_account)).setText(Lang.get("mi_cuenta", "beneficios_ftbaccount"));
            ((TextView) getView().findViewById(R.id.text_button_ftb_account)).setText(Lang.get("mi_cuenta", "accede_ftb_account"));
            // INVISIBLE, unlike GONE, keeps the bonus texts' space, so the row keeps its height.
            getView().findViewById(R.id.text_extra_coins_ftb).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.amount_extra_coints_ftb).setVisibility(View.INVISIBLE);

            commonFragment.updateHeader(false);
        }
    }

    public void showDesignLoggedFB() {
        if(getView()!=null) {
            ((TextView) getView().findViewById(R.id.facebook_user_name)).setText(Usuario.getInstance().getAccounts().getUserFBName().toUpperCase());
            Usuario.getInstance().getAccounts().setAvatarFBIntoImageView((ImageView) getView().findViewById(R.id.facebook_avatar));
            getView().findViewById(R.id.linearlayout_fb_background).setBackgroundResource(R.drawable.bg_celda_micuenta_facebook_ok_android);
            // The profile block and the connect block swap places; showDesignNotLoggedFB swaps
            // them back, so the Facebook row can change in either direction.
            getView().findViewById(R.id.relative_profile_facebook).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.linearlayout_connect_facebook).setVisibility(View.GONE);
            getView().findViewById(R.id.text_extra_coins_fb).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.description_fb_account).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.amount_extra_coints_fb).setVisibility(View.INVISIBLE);

            commonFragment.updateHeader(false);
        }
    }

    public void showDesignLoggedEmail() {
        if (getView()!=null) {
            getView().findViewById(R.id.linearlayout_email_background).setBackgroundResource(R.drawable.bg_celda_micuenta_mail_ok_android);
            ((EditText) getView().findViewById(R.id.input_email_account)).setText(Usuario.getInstance().getAccounts().getUserEmail());
            ((TextView)getView().findViewById(R.id.text_button_email_account)).setText(Lang.get("comun","cambiar"));
            getView().findViewById(R.id.amount_extra_coints_email).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.text_extra_coins_email).setVisibility(View.INVISIBLE);
            commonFragment.updateHeader(false);
        }
    }

    /**
     * Only the texts change here; the background and the visibility of the bonus views are left as
     * they are.
     */
    private void showDesignNotLoggedFTB () {
        if (getView()!=null) {
            ((TextView)getView().findViewById(R.id.amount_extra_coints_ftb)).setText(Usuario.getInstance().getBonusFTBAccountEscudos());
            ((TextView)getView().findViewById(R.id.text_extra_coins_ftb)).setText(Lang.get("comun", "escudos_extra"));
            ((TextView)getView().findViewById(R.id.description_ftb_account)).setText(Lang.get("mi_cuenta", "beneficios_ftbaccount"));
            ((TextView)getView().findViewById(R.id.text_button_ftb_account)).setText(Lang.get("mi_cuenta", "crear_cuenta"));
        }
    }

    private void showDesignNotLoggedFB () {
        if (getView()!=null) {
            getView().findViewById(R.id.linearlayout_connect_facebook).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.relative_profile_facebook).setVisibility(View.GONE);
            ((TextView)(getView().findViewById(R.id.amount_extra_coints_fb))).setText(Usuario.getInstance().getBonusFBAccountEscudos());
            ((TextView)(getView().findViewById(R.id.text_extra_coins_fb))).setText(Lang.get("comun", "escudos_extra"));
            ((TextView)(getView().findViewById(R.id.description_fb_account))).setText(Lang.get("social", "conecta_cuenta"));
            ((TextView)(getView().findViewById(R.id.text_button_fb_account))).setText(Lang.get("mi_cuenta", "conectar"));
        }
    }

    private void showDesignNotLoggedEmail () {
        if (getView()!=null) {
            ((TextView)(getView().findViewById(R.id.amount_extra_coints_email))).setText(Usuario.getInstance().getBonusEmailAccountEscudos());
            ((TextView)(getView().findViewById(R.id.text_extra_coins_email))).setText(Lang.get("comun", "escudos_extra"));
            ((TextView)(getView().findViewById(R.id.text_button_email_account))).setText(Lang.get("comun", "enviar"));
            // isEmpty needs a non-null email: an existing address is prefilled, otherwise only a
            // hint is shown.
            if(!Usuario.getInstance().getAccounts().getUserEmail().isEmpty())
                ((EditText)(getView().findViewById(R.id.input_email_account))).setText(Usuario.getInstance().getAccounts().getUserEmail());
            else
                ((EditText)(getView().findViewById(R.id.input_email_account))).setHint(Lang.get("mi_cuenta", "escribe_email"));
        }
    }
}
