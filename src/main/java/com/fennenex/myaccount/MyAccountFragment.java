/*
 * Builds the account screen: a header with the team name and version, a three-tab bar, and a
 * ViewPager whose pages come from MyAccountAdapter through the child fragment manager.
 * onCreateView inflates root, sets up the pager before the listeners that drive it, fills and
 * styles the texts, and marks the connect tab pressed. It then animates the header and fades the
 * pager in. Tab buttons move the pager, and page changes restyle the tab bar, so the highlight
 * follows both taps and swipes. Tapping the version label enough times opens a dialog of device
 * and server details, and the public updateGPS adjusts the Play Games row in the current view
 * tree.
 */
package com.fennenex.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenex.animations.Animations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.compat.Compatibility;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.lib.listeners.EasterEggListener;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.lib.views.EasterEggTextView;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

public class MyAccountFragment extends CommonFragment {

    /**
     * The activity is captured in onCreateView. Tab styling, the logo animation and the info
     * dialog read resources and services through it, so they must not run before it is set.
     */
    private Context context;

    private ViewPager viewPager;

    /**
     * The inflated layout; the tab styling and the listener setup look up their views through it,
     * while updateGPS uses getView().
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        AbstractFontFactory fontFactory = new RobotoFontFactory(getActivity());

        root = inflater.inflate(R.layout.my_account, container, false);
        // This must run before setListeners, which attaches a page listener to the viewPager field
        // that this call assigns.
        buildAdapterFragments();

        setListeners();

        // Shows only the first two parts of the version name, e.g. "2.5.1" becomes "v2.5", so the
        // name needs at least two dot-separated parts.
        String[] versions = Config.version_name.split("\\.");
        ((TextView) root.findViewById(R.id.my_account_tv_version)).setText("v" + versions[0] + "." + versions[1]);
        ((TextView) root.findViewById(R.id.my_account_tv_version)).setTypeface(fontFactory.getCondensedFont());

        ((TextView) root.findViewById(R.id.image_view_logo)).setText(Usuario.getInstance().getNombreEquipo());
        ((TextView) root.findViewById(R.id.image_view_logo)).setTypeface(fontFactory.getCondensedFont());

        ((TextView) root.findViewById(R.id.button_tab_connect)).setText(Lang.get("mi_cuenta", "conectar"));
        ((TextView) root.findViewById(R.id.button_tab_data)).setText(Lang.get("mi_cuenta", "datos"));
        ((TextView) root.findViewById(R.id.button_tab_other)).setText(Lang.get("mi_cuenta", "otros"));

        ((TextView) root.findViewById(R.id.button_tab_connect)).setTypeface(fontFactory.getCondensedFont());
        ((TextView) root.findViewById(R.id.button_tab_data)).setTypeface(fontFactory.getCondensedFont());
        ((TextView) root.findViewById(R.id.button_tab_other)).setTypeface(fontFactory.getCondensedFont());

        // All tabs are reset before connect is highlighted, because a newly set pager opens on
        // position 0.
        setAllTabsToStyleNotPressed();

        setViewsTabBarToStylePressed
                ((Button) root.findViewById(R.id.button_tab_connect),
                        (TextView) root.findViewById(R.id.selector_tab_connect));

        doAnimationLogo();

        return root;
    }

    private void setListeners() {
        //Clicks en los botones de las cabeceras
        root.findViewById(R.id.button_tab_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching pages fires onPageSelected below, which restyles the tabs, so the
                // click handlers need no styling of their own.
                viewPager.setCurrentItem(MyAccountAdapter.POSITION_CONNECT);
            }
        });
        root.findViewById(R.id.button_tab_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(MyAccountAdapter.POSITION_DATA);
            }
        });
        root.findViewById(R.id.button_tab_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(MyAccountAdapter.POSITION_OTHER);
            }
        });

        //Clicks en las pestañas deslizables
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Restyling here covers both swipes and tab-button clicks.
                updateStyleItemsTabBar(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        EasterEggTextView tvVersion = (EasterEggTextView) root.findViewById(R.id.my_account_tv_version);
        // Called when the version label reports its limit reached. It builds a plain-text report
        // of the device id, the debug flag and several Config server values.
        tvVersion.attachListener(new EasterEggListener() {
            @Override
            public void onEasterEggLimitReached() {
                String info = "[ DEVICE INFO ]";
                info += "\n";
                info += "---------------";
                info += "\n";
                info += "deviceid -> " + Compatibility.getUniqueUserID(context);
                info += "\n";
                info += "debug -> " + (Compatibility.debuggable ? "true" : "false");

                info += "\n\n";

                info += "[ SERVER INFO ]";
                info += "\n";
                info += "---------------";
                info += "\n";
                info += "game_url -> " + Config.gameURL;
                info += "\n";
                info += "config_server_version -> " + Config.config_server_version;
                info += "\n";
                info += "ticket -> " + Config.ticket;
                info += "\n";
                info += "id_franquicia -> " + Config.id_franquicia;

                // The ContextThemeWrapper applies the AppBaseTheme style to the dialog instead of
                // the activity's own theme.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(context, com.fennenex.lib.R.style.AppBaseTheme));

                // The anonymous listener below can only capture final or effectively final locals,
                // and info is reassigned while it is built, so it is copied here first.
                final String finalInfo = info;
                // Because the dialog is not cancelable, back presses and outside taps don't close
                // it; only its buttons do.
                builder.setMessage(info)
                        .setPositiveButton(Lang.get("comun", "btn_aceptar"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton(Lang.get("socios", "copiar_portapapeles"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copies the report as plain text labelled "Info" to the
                                // clipboard, then confirms with a short toast.
                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Info", finalInfo);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(context, Lang.get("alertas", "hecho"), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setCancelable(false)
                        .setTitle("From The Bench");
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /** CONSTRUIR ADAPTADORES DE FRAGMENTOS **/

    public void buildAdapterFragments() {
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        // The child fragment manager makes this fragment the parent of the page fragments, which
        // DataFragment relies on when it checks getParentFragment().
        viewPager.setAdapter(new MyAccountAdapter(getChildFragmentManager()));
    }

    /**
     * All tabs drop to not-pressed, then the tab at position is highlighted. A position outside
     * the three constants leaves none highlighted.
     */
    public void updateStyleItemsTabBar(int position) {
        setAllTabsToStyleNotPressed();

        switch(position){
            case MyAccountAdapter.POSITION_CONNECT:
                setViewsTabBarToStylePressed
                    ((Button) root.findViewById(R.id.button_tab_connect),
                    (TextView) root.findViewById(R.id.selector_tab_connect));
                break;

            case MyAccountAdapter.POSITION_DATA:
                setViewsTabBarToStylePressed
                    ((Button) root.findViewById(R.id.button_tab_data),
                    (TextView)root.findViewById(R.id.selector_tab_data));
                break;

            case MyAccountAdapter.POSITION_OTHER:
                setViewsTabBarToStylePressed
                    ((Button) root.findViewById(R.id.button_tab_other),
                    (TextView) root.findViewById(R.id.selector_tab_other));
                break;
        }
    }

    private void setViewsTabBarToStylePressed(Button buttonPressed, TextView selectorPressed) {
        // A pressed tab gets a fixed text color from resources and a selector bar in the team's
        // main color from Functions.
        int colorTextButtonPressed = context.getResources().getColor(R.color.tab_bar_my_account_pressed);
        int colorSelectorPressed = Functions.getColorPrincipalTeam();

        buttonPressed.setTextColor(colorTextButtonPressed);
        selectorPressed.setBackgroundColor(colorSelectorPressed);
    }

    private void setAllTabsToStyleNotPressed() {
        // Not-pressed text and selector colors both come from resources, and all three tabs get
        // both.
        int colorTextButtonNotPressed = context.getResources().getColor(R.color.tab_bar_my_account_not_pressed);
        int colorSelectorNotPressed = context.getResources().getColor(R.color.tab_bar_my_account_selector_not_pressed);

        ((Button) root.findViewById(R.id.button_tab_connect)).setTextColor(colorTextButtonNotPressed);
        root.findViewById(R.id.selector_tab_connect).setBackgroundColor(colorSelectorNotPressed);

        ((Button) root.findViewById(R.id.button_tab_data)).setTextColor(colorTextButtonNotPressed);
        root.findViewById(R.id.selector_tab_data).setBackgroundColor(colorSelectorNotPressed);

        ((Button) root.findViewById(R.id.button_tab_other)).setTextColor(colorTextButtonNotPressed);
        root.findViewById(R.id.selector_tab_other).setBackgroundColor(colorSelectorNotPressed);
    }

    /**
     * The pager fades in from the runnable passed to showEnterHeader, so pages appear only after
     * the header animation calls back. The translate distance comes from a dimension resource.
     */
    private void doAnimationLogo() {
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                Animations.fadeInOut(viewPager, 0, 1, 1000);
            }
        };

        float valueTranslate = context.getResources().getDimension(R.dimen.value_anim_translate);
        Animations.showEnterHeader(root.findViewById(R.id.image_view_logo), callback, valueTranslate);
    }

    /**
     * Looks up the Play Games row and button across this fragment's whole view tree, including
     * attached pager pages. The null checks skip work while the row is absent.
     */
    public void updateGPS() {
        if (this.getView() != null) {
            View gps_l = this.getView().findViewById(R.id.mi_cuenta_otros_rl4);
            // There are three states: an unsupported device hides the row, a signed-in user gets a
            // logout button, and otherwise the button logs in. Button labels are uppercased Lang
            // strings.
            if (!PlayGames.getInstance().isSupported(this.getActivity())) {
                if (gps_l != null) {
                    gps_l.setVisibility(View.GONE);
                }
            } else if(PlayGames.getInstance().isSignedIn()) {
                if (this.getView().findViewById(R.id.mi_cuenta_tv_gps_logout) != null) {
                    TextView btn_logout = ((TextView)this.getView().findViewById(R.id.mi_cuenta_tv_gps_logout));
                    btn_logout.setText(Lang.get("mi_cuenta", "cerrar_ses").toUpperCase());
                    btn_logout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayGames.getInstance().logout();
                        }
                    });
                }
            } else if(gps_l != null) {
                ((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_gps_logout)).
                        setText(Lang.get("mi_cuenta", "conectar").toUpperCase());
                this.getView().findViewById(R.id.mi_cuenta_tv_gps_logout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayGames.getInstance().login();
                    }
                });
            }
        }
    }
}
