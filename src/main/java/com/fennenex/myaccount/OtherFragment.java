/*
 * Builds the "other" tab of the account screen. It sets up localized labels, a language picker,
 * links to the privacy and legal pages, a logout or account-deletion button, and a Play Games
 * sign-in/out row. It wires itself up only when hosted inside MyAccountFragment, and uses that
 * parent for its overlay layers (miInterfaz), its server async task and its receivedData. Server
 * requests go through the parent's ConnectToServerAsyncTask. Each Runnable handed to that task
 * checks the parent's receivedData with ErrorManager before it changes anything.
 */
package com.fennenex.myaccount;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Idioma;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherFragment extends Fragment {
    /**
     * Account links of the current Usuario, read in onCreateView. They choose the button label in
     * loadTextos and the branch the logout/delete click takes.
     */
    private UserAccounts userAccounts;
    /**
     * Built once during setup, but attached to the spinner only when the change-language link is
     * tapped.
     */
    private ArrayAdapter<Idioma> dataAdapterIdioma;
    /**
     * Values of Config.idiomas in the map's iteration order. An index in this list is both a
     * spinner position and what getIdiomaPosition returns.
     */
    private List<Idioma> lIdiomas;
    /**
     * Assigned only when the parent fragment is a MyAccountFragment. Listeners are installed only
     * in that same case, and every one of them uses it.
     */
    private CommonFragment parent;
    /**
     * Swallows the first onItemSelected after the listener is attached, since a Spinner reports
     * its programmatic selection that way. Only a later, user-made choice sends the
     * change-language request.
     */
    private boolean primera_vez_selector = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here, before the view exists, so that loadTextos and setListeners already have it
        // in onActivityCreated.
        userAccounts = Usuario.getInstance().getAccounts();
        return inflater.inflate(R.layout.my_account_other, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any other host skips the whole setup, which leaves labels unset and no listeners
        // installed.
        if (getParentFragment() instanceof MyAccountFragment) {
            parent = (CommonFragment) getParentFragment();
            // Order matters: lIdiomas must be filled before the adapter wraps it and before
            // loadTextos looks up the current language's name.
            loadLanguages();
            setLaunguageAdapter();
            loadTextos();
            setListeners();
            initPlayGames();
        }
    }

    private void setLaunguageAdapter() {
        // The closed spinner uses item_textview_spinner, while the open dropdown rows use the
        // platform's simple dropdown item layout.
        dataAdapterIdioma = new ArrayAdapter<Idioma>(getActivity(), R.layout.item_textview_spinner, lIdiomas);
        dataAdapterIdioma.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private void loadLanguages() {
        lIdiomas = new ArrayList<Idioma>();

        // The list order follows the map's entry-set order, so the spinner positions depend on
        // which map type Config.idiomas is.
        for (Map.Entry<String, Idioma> entry : Config.idiomas.entrySet()) {
            lIdiomas.add(entry.getValue());
        }
    }

    private void loadTextos() {
        // Headings (language, policy, notice, GPS) get the team's main colour, and the other
        // labels only get text. All strings come from Lang by section and key.
        if (getView() != null) {
            TextView tvIdioma = ((TextView) getView().findViewById(R.id.mi_cuenta_tv_texto_idioma));
            tvIdioma.setText(Lang.get("mi_cuenta", "idioma"));
            tvIdioma.setTextColor(Functions.getColorPrincipalTeam());
            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_idioma_cambiar)).setText(Lang.get("comun", "cambiar"));

            TextView tvPolitica = ((TextView) getView().findViewById(R.id.mi_cuenta_tv_politica));
            tvPolitica.setText(Lang.get("mi_cuenta", "politica_de"));
            tvPolitica.setTextColor(Functions.getColorPrincipalTeam());

            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_privacidad)).setText(Lang.get("mi_cuenta", "privacidad"));
            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_politica_ver)).setText(Lang.get("comun", "ver"));

            TextView tvAviso = ((TextView) getView().findViewById(R.id.mi_cuenta_tv_aviso));
            tvAviso.setText(Lang.get("mi_cuenta", "aviso"));
            tvAviso.setTextColor(Functions.getColorPrincipalTeam());

            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_legal)).setText(Lang.get("mi_cuenta", "legal"));
            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_aviso_ver)).setText(Lang.get("comun", "ver"));
            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_idioma)).setText(lIdiomas.get(getIdiomaPosition(Usuario.getInstance().getIdioma())).getNombre());
            // Anonymous users see the borrar_cuenta text, which matches the usuario_baja.php
            // request the click sends. Users linked with FB or FTB see cerrar_ses, which matches
            // the logout request.
            if (userAccounts.isLoggedAsAnonymous()) {
                ((TextView) getView().findViewById(R.id.mi_cuenta_tv_borrar_cuenta)).setText(Lang.get("mi_cuenta", "borrar_cuenta").toUpperCase());
            } else {
                ((TextView) getView().findViewById(R.id.mi_cuenta_tv_borrar_cuenta)).setText(Lang.get("mi_cuenta", "cerrar_ses").toUpperCase());
            }
            // The GPS heading is null-checked before use, so it is set only if the layout contains
            // it.
            TextView gps_l = (TextView) getView().findViewById(R.id.mi_cuenta_tv_texto_gps);
            if (gps_l != null) {
                gps_l.setText(Lang.get("mi_cuenta", "conectar").toUpperCase());
                gps_l.setTextColor(Functions.getColorPrincipalTeam());
            }

            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_gps)).setText(Lang.get("mi_cuenta", "conectado_con_google"));
            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_gps_logout)).setText(Lang.get("mi_cuenta", "cerrar_ses").toUpperCase());
        }
    }


    private void setListeners() {
        if (getView() != null) {
            // Captured once at setup, so the help URLs keep this language even after the user
            // changes it through the spinner.
            final String idioma = Usuario.getInstance().getIdioma();

            // Shared close action for both help pages: it removes the overlay layer with the ayuda
            // layout id.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    parent.miInterfaz.removeLayerById(R.layout.ayuda);
                }
            };

            getView().findViewById(R.id.mi_cuenta_tv_politica_ver).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = Lang.get("comun", "politica_privacidad");
                    // With idioma "es" and id_franquicia 7, this yields Config.gameURL +
                    // "ayuda.php?seccion=politica&idioma=es&lic=7".
                    String url = Config.gameURL + "ayuda.php?seccion=politica&idioma=" + idioma + "&lic=" + Config.id_franquicia;
                    View ayudaView = DialogController.createViewAyuda(getActivity(), title, "", url, runnable);
                    parent.miInterfaz.setLayer(ayudaView);
                }
            });

            getView().findViewById(R.id.mi_cuenta_tv_aviso_ver).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = Lang.get("comun", "aviso_legal");
                    String url = Config.gameURL + "ayuda.php?seccion=aviso&idioma=" + idioma + "&lic=" + Config.id_franquicia;
                    View ayudaView = DialogController.createViewAyuda(getActivity(), title, "", url, runnable);
                    parent.miInterfaz.setLayer(ayudaView);
                }
            });

            // Exactly one branch runs, because anonymous means neither FB nor FTB. A user linked
            // with both takes the FB path.
            getView().findViewById(R.id.mi_cuenta_tv_borrar_cuenta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userAccounts.isLoggedWith(UserAccounts.FB)) {
                        logoutFacebook();
                    } else if (userAccounts.isLoggedWith(UserAccounts.FTB)) {
                        String msg = Lang.get("alertas", "logout_ftb");

                        View.OnClickListener onClickAceptar = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Runnable rLogout = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The confirmation layer is removed first, whether or not
                                        // the request failed.
                                        parent.miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
                                        // On success the preferences are cleared. If Usuario still
                                        // holds a Facebook id, logout also clears the Facebook
                                        // session before salir. Otherwise salir runs directly.
                                        if (!ErrorManager.getInstance().check(parent.receivedData)) {
                                            limpiarPreferences();
                                            if (!Usuario.getInstance().getFB_id().equals("")) {
                                                logout();
                                            } else {
                                                salir();
                                            }
                                        }
                                    }
                                };
                                // Created as an inner instance of the parent, so the response
                                // lands in parent.receivedData, which the callbacks read.
                                CommonFragment.ConnectToServerAsyncTask logoutAT = parent.new ConnectToServerAsyncTask();
                                // The request has no parameter string, and rLogout is passed as
                                // the callback.
                                logoutAT.execute(new Connect_Holder[]{new Connect_Holder("usuario_logout.php", null, 2, null, rLogout)});
                            }
                        };

                        View.OnClickListener onClickCancelar = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                parent.miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
                            }
                        };

                        // The dialog has an empty title and the message from the alertas section.
                        // Both buttons close it through the same layer id.
                        View vlogout = DialogController.createViewConfirm(getActivity(), "", msg, 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, onClickAceptar, onClickCancelar);
                        parent.miInterfaz.setLayer(vlogout);
                    } else if (userAccounts.isLoggedAsAnonymous()) {
                        String msg = Lang.get("alertas", "borrar_cuenta");
                        //Aceptar
                        View.OnClickListener onClickAceptar = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Runnable borrarRun = new Runnable() {
                                    @Override
                                    public void run() {
                                        parent.miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
                                        // Nothing is cleared on error. On success the preferences
                                        // are wiped, and salir decides from the response status
                                        // whether to exit.
                                        if (!ErrorManager.getInstance().check(parent.receivedData)) {
                                            limpiarPreferences();
                                            salir();
                                        }
                                    }
                                };
                                CommonFragment.ConnectToServerAsyncTask borrarAT = parent.new ConnectToServerAsyncTask();
                                // usuario_baja.php is sent without parameters. borrarRun handles
                                // the result.
                                borrarAT.execute(new Connect_Holder[]{new Connect_Holder("usuario_baja.php", null, 2, null, borrarRun)});
                            }
                        };
                        //Cancelar
                        View.OnClickListener onClickCancelar = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                parent.miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
                            }
                        };

                        View vlogout = DialogController.createViewConfirm(getActivity(), "", msg, 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, onClickAceptar, onClickCancelar);

                        parent.miInterfaz.setLayer(vlogout);

                    }
                }
            });

            getView().findViewById(R.id.mi_cuenta_tv_idioma_cambiar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The adapter is attached on each tap, and the spinner is preselected at the
                    // user's current language.
                    Spinner idiomaSpinner = (Spinner) getView().findViewById(R.id.mi_cuenta_sp_other);
                    idiomaSpinner.setAdapter(dataAdapterIdioma);
                    idiomaSpinner.setSelection(getIdiomaPosition(Usuario.getInstance().getIdioma()));
                    // Reset before the listener is attached, so the selection callback that
                    // follows is ignored again on every tap.
                    primera_vez_selector = true;
                    idiomaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int pos, long id) {
                            if (primera_vez_selector) {
                                primera_vez_selector = false;
                            } else {
                                Runnable rCambiarIdioma = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The label is refreshed from Usuario's language rather
                                        // than from pos, so it shows whatever Usuario holds after
                                        // the request.
                                        if (!ErrorManager.getInstance().check(parent.receivedData)) {
                                            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_idioma)).setText(lIdiomas.get(getIdiomaPosition(Usuario.getInstance().getIdioma())).getNombre());
                                        }
                                    }
                                };
                                CommonFragment.ConnectToServerAsyncTask cambiarIdiomaAT = parent.new ConnectToServerAsyncTask();
                                // For example, picking position 1 whose locale is "en" sends
                                // "op=cambiar_idioma&idioma=en".
                                cambiarIdiomaAT.execute(new Connect_Holder[]{new Connect_Holder("mi_cuenta.php", "op=cambiar_idioma&idioma=" + lIdiomas.get(pos).getLocale(), 2, null, rCambiarIdioma)});
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    });

                    // Opens the dropdown at once, so the "change" link itself acts as the picker.
                    idiomaSpinner.performClick();
                }
            });


        }
    }

    private void salir() {
        // The status field comes from the parent's last received response. Status 0 exits the app,
        // and any other value leaves it running.
        int status = Data.getInstance(parent.receivedData).getInt("status").toInt();
        if (status == 0) {
            Functions.exit();
        }
    }

    /**
     * Facebook-only variant of the confirm-and-logout flow. Its success callback does not remove
     * the confirmation layer, and it always clears the Facebook session through logout.
     */
    private void logoutFacebook() {
        String msg = Lang.get("alertas", "logout_fb");

        View.OnClickListener onClickAceptar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable logoutRun = new Runnable() {
                    @Override
                    public void run() {
                        if (!ErrorManager.getInstance().check(parent.receivedData)) {
                            limpiarPreferences();
                            logout();
                        }
                    }
                };
                CommonFragment.ConnectToServerAsyncTask logoutAT = parent.new ConnectToServerAsyncTask();
                // Same endpoint as the FTB logout. The result is read from parent.receivedData in
                // logoutRun.
                logoutAT.execute(new Connect_Holder[]{new Connect_Holder("usuario_logout.php", null, 2, null, logoutRun)});
            }
        };

        View.OnClickListener onClickCancelar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
            }
        };

        View vlogout = DialogController.createViewConfirm(getActivity(), "", msg, 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, onClickAceptar, onClickCancelar);
        parent.miInterfaz.setLayer(vlogout);

    }

    private void logout() {
        // The session is cleared before salir, because salir may exit the app.
        ConnectWithFacebook.getInstance().clearSession();
        salir();
    }

    private void limpiarPreferences() {
        // Clears every key in the default shared preferences, not only account data. apply writes
        // to disk asynchronously.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
        p.edit().clear().apply();
    }

    /**
     * Three states: the row is hidden when Play Games is unsupported, the shared button offers
     * logout when signed in, and it offers sign-in otherwise.
     */
    public void initPlayGames() {
        if (getView() != null) {
            if (!PlayGames.getInstance().isSupported(getActivity())) {
                getView().findViewById(R.id.mi_cuenta_otros_rl4).setVisibility(View.GONE);
            } else if (PlayGames.getInstance().isSignedIn()) {
                showPlayGamesLogout();
            } else {
                showPlayGamesSignin();
            }
        }
    }

    private void showPlayGamesSignin() {
        // Reuses the same button as the logout state. setOnClickListener replaces any previous
        // listener, and the label changes to "conectar".
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.mi_cuenta_tv_gps_logout)).setText(Lang.get("mi_cuenta", "conectar").toUpperCase());
            getView().findViewById(R.id.mi_cuenta_tv_gps_logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayGames.getInstance().login();
                }
            });
        }
    }

    private void showPlayGamesLogout() {
        if (getView() != null) {
            // After logout is tapped, this fragment does not switch the button back to sign-in.
            // initPlayGames must be called again for that.
            if (getView().findViewById(R.id.mi_cuenta_tv_gps_logout) != null) {
                TextView btn_logout = ((TextView) getView().findViewById(R.id.mi_cuenta_tv_gps_logout));
                btn_logout.setText(Lang.get("mi_cuenta", "cerrar_ses").toUpperCase());
                btn_logout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayGames.getInstance().logout();
                    }
                });
            }
        }
    }

    /**
     * Linear search that compares locales with equals. It returns -1 when nothing matches, for
     * example "fr" in a list holding "es" and "en".
     */
    private int getIdiomaPosition(String locale) {
        for (int i = 0; i < lIdiomas.size(); i++) {
            Idioma idioma = lIdiomas.get(i);
            if (idioma.getLocale().equals(locale))
                return i;
        }
        return -1;
    }


}
