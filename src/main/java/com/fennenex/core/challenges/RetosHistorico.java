/*
 * Shows the user's challenge history in a list that a three-button tab bar filters into sent,
 * received or all entries. The history array is fetched from retos.php in onActivityCreated and
 * again on every resume. The reply callback stores it in the shared historico field, restyles the
 * tab bar and rebuilds the adapter's rows from that array using the current tab_activa. Tab clicks
 * only change tab_activa and re-filter the stored array without a new request. A header button
 * asks the server to delete the history and then empties the list. A rematch link on defeat rows
 * requests a rematch and opens a preview fragment with the reply.
 */
package com.fennenex.core.challenges;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Lang;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.views.TextViewPulsado;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetosHistorico extends CommonFragment {

    private HistoricoAdapter histAdapter;
    /**
     * Last history array from the server. It is null before the first reply and after a delete.
     * Every rebuild of the list re-filters this array, so tabs can switch without another request.
     */
    JSONArray historico;
    private int tab_activa = 2;
    private AbstractFontFactory fontFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.retos_historico, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created first because loadTextos and the adapter constructor both read fontFactory.
        fontFactory = new RobotoFontFactory(getActivity());

        loadTextos();
        setListeners();

        // The adapter must be attached before cargarHistorico's reply arrives, because
        // populateList does nothing while histAdapter is null.
        histAdapter = new HistoricoAdapter(fontFactory);
        ((ListView) getView().findViewById(R.id.retos_historico_lv)).setAdapter(histAdapter);

        // The request is asynchronous, so the tab styling below is applied before any rows exist.
        cargarHistorico();
        setAllTabsToStyleNotPressed();
        setViewsTabBarToStylePressed((Button) getView().findViewById(R.id.retos_historico_btn_todos), (TextView) getView().findViewById(R.id.selector_tab_todos));
    }

    private void loadTextos() {
        View v = getView();
        // Only runs while the fragment has a view. Otherwise no text or font is set.
        if(v != null) {
            TextView sectionTitleTv = v.findViewById(R.id.cabecera_02_tv_titulo);
            TextView sentButtonTv = v.findViewById(R.id.retos_historico_btn_enviados);
            TextView receivedButtonTv = v.findViewById(R.id.retos_historico_btn_recibidos);
            TextView historyButtonTv = v.findViewById(R.id.retos_historico_btn_todos);

            sectionTitleTv.setText(Lang.get("seccion", "retos"));
            sentButtonTv.setText(Lang.get("retos", "enviados"));
            receivedButtonTv.setText(Lang.get("retos", "recibidos"));
            historyButtonTv.setText(Lang.get("comun", "todos"));

            sectionTitleTv.setTypeface(fontFactory.getCondensedFont());
            receivedButtonTv.setTypeface(fontFactory.getCondensedFont());
            historyButtonTv.setTypeface(fontFactory.getCondensedFont());
        }
    }

    @Override
    public void onResume() {
        // Together with the call in onActivityCreated, a new fragment sends two history requests.
        // Each reply clears and rebuilds the rows, so whichever reply comes last decides the list.
        cargarHistorico();
        super.onResume();
    }

    private void cargarHistorico() {

        Runnable rMensajes = new Runnable() {
            @Override
            public void run() {

                // Runs with the reply in receivedData, inherited from CommonFragment, and only
                // acts when ErrorManager's check returns false. On an error the current list is
                // left unchanged.
                if (!ErrorManager.getInstance().check(receivedData)) {
                    historico = receivedData.optJSONObject("datos").optJSONArray("historico");


                    // loadCurrentTab already calls populateList, so the next line repeats the same
                    // rebuild. Because populateList clears first, the rows are not duplicated.
                    loadCurrentTab();
                    populateList();
                }


            }
        };

        ConnectToServerAsyncTask mensajesAT = new ConnectToServerAsyncTask();
        mensajesAT.execute(new Connect_Holder("retos.php", "op=historico", 2, null, rMensajes));

    }

    /**
     * Rebuilds every row from historico, filtered by tab_activa. The clear step stops rows from
     * piling up across repeated calls.
     */
    private void populateList(){
        if (histAdapter != null) {
            histAdapter.clear();
            histAdapter.add(historico);
            // After notifying, the list is scrolled back to its first row, so a tab switch or a
            // reload starts at the top.
            histAdapter.notifyDataSetChanged();
            ((ListView) getView().findViewById(R.id.retos_historico_lv))
                    .setSelection(0);
            ((ListView) getView().findViewById(R.id.retos_historico_lv))
                    .setSelectionAfterHeaderView();
        }
    }

    /**
     * Highlights the tab that matches tab_activa, then refills the list for that tab from the
     * stored array.
     */
    private void loadCurrentTab(){
        setTabFx();
        populateList();
    }

    private void setListeners(){

        View root = getView();
        if(root != null){
            root.findViewById(R.id.retos_historico_btn_enviados).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent tab. Only the filter value changes, and the list is rebuilt from the
                    // already loaded historico.
                    tab_activa = 0;
                    loadCurrentTab();
                }
            });

            root.findViewById(R.id.retos_historico_btn_recibidos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab_activa = 1;
                    loadCurrentTab();
                }
            });

            root.findViewById(R.id.retos_historico_btn_todos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab_activa = 2;
                    loadCurrentTab();
                }
            });

            // Header view that is reused here as the delete-history button. It is made visible and
            // given its label before the listener is set.
            final View btnBorrar = root.findViewById(R.id.cabecera_02_iv_historico_borrar);

            ((TextViewPulsado)btnBorrar).setText(Lang.get("retos", "btn_borrar_historico"));
            btnBorrar.setVisibility(View.VISIBLE);
            btnBorrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Callback for the delete request. The list is emptied only when
                    // ErrorManager's check on the reply returns false.
                    Runnable rBorrarTodos = new Runnable() {
                        @Override
                        public void run() {

                            if (!ErrorManager.getInstance().check(receivedData)) {

                                // Setting historico to null means later tab clicks also show an
                                // empty list until the next fetch succeeds.
                                historico = null;

                                histAdapter.clear();
                                histAdapter.notifyDataSetChanged();

                                // Since historico is null, add inserts nothing, so this call only
                                // scrolls to the top of the empty list.
                                populateList();
                            }

                        }
                    };

                    CommonFragment.ConnectToServerAsyncTask borrarTodosAT = new CommonFragment.ConnectToServerAsyncTask();
                    borrarTodosAT.execute(new Connect_Holder("retos.php", "op=borrar_historico", 2, null, rBorrarTodos));
                }
            });
        }



    }

    /**
     * Holds the parsed rows for the current tab. add parses and filters the JSON, and getView
     * binds one row and reuses rows through a ViewHolder stored in the view's tag.
     */
    private class HistoricoAdapter extends BaseAdapter {

        /**
         * Rows currently shown. They are rebuilt wholesale by clear and add rather than updated in
         * place.
         */
        private List<Holder> list = new ArrayList<>();

        private Typeface condensedTypeface;

        private HistoricoAdapter(AbstractFontFactory fontFactory){
            condensedTypeface = fontFactory.getCondensedFont();
        }

        public void clear() {
            list.clear();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Holder getItem(int position) {
            return list.get(position);
        }

        /**
         * Returns 0 for every row, so row ids can't tell entries apart.
         */
        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            final Holder h = list.get(position);
            ViewHolder vh;

            // A new row view is inflated and its child views and fonts are set up only once. A
            // recycled row takes its ViewHolder from the tag, so every field bound below must be
            // reset for each position.
            if(view == null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_reto_historico, parent, false);
                vh = new ViewHolder();

                vh.item_reto_historico_tv_titulo = (TextView) view.findViewById(R.id.item_reto_historico_tv_titulo);
                vh.item_reto_historico_tv_desc = (TextView) view.findViewById(R.id.item_reto_historico_tv_desc);
                vh.item_reto_historico_tv_exp_pres = (TextView) view.findViewById(R.id.item_reto_historico_tv_exp_pres);
                vh.item_reto_historico_iv_exp_pres = (ImageView) view.findViewById(R.id.item_reto_historico_iv_exp_pres);
                vh.item_reto_historico_tv_revancha = (TextView) view.findViewById(R.id.item_reto_historico_tv_revancha);
                vh.item_reto_historico_ll_fondo = (LinearLayout) view.findViewById(R.id.item_reto_historico_ll_fondo);
                vh.item_reto_historico_tv_revancha = (TextView) view.findViewById(R.id.item_reto_historico_tv_revancha);
                vh.item_reto_historico_iv_shield = (ImageView) view.findViewById(R.id.item_reto_historico_iv_shield);
                vh.item_reto_historico_iv_enviado = (ImageView) view.findViewById(R.id.item_reto_historico_iv_enviado);

                vh.item_reto_historico_tv_titulo.setTypeface(condensedTypeface);
                vh.item_reto_historico_tv_desc.setTypeface(condensedTypeface);
                vh.item_reto_historico_tv_exp_pres.setTypeface(condensedTypeface);
                vh.item_reto_historico_tv_revancha.setTypeface(condensedTypeface);
                vh.item_reto_historico_tv_revancha.setTypeface(condensedTypeface);

                view.setTag(vh);
            }else{
                vh = (ViewHolder) view.getTag();
            }

            // The date is put before the description inside a font tag built from the grey4 color
            // value. The combined text is then parsed as HTML.
            vh.item_reto_historico_tv_desc.setText(Html.fromHtml("<font color='"+getResources().getColor( R.color.grey4)+"'>"+h.fecha+"</font> "+h.desc),TextView.BufferType.SPANNABLE);
            Functions.setShieldTeam(h.id_franquicia, vh.item_reto_historico_iv_shield, vh.item_reto_historico_iv_shield.getContext());

            // The arrow icon marks types 1 to 3 as sent and types 4 to 6 as received. Any other
            // type keeps the icon of the recycled row.
            if (h.tipo_mensaje == 1 || h.tipo_mensaje == 2 || h.tipo_mensaje == 3)
                vh.item_reto_historico_iv_enviado.setImageResource(R.drawable.icon_enviado);
            else if (h.tipo_mensaje == 4 || h.tipo_mensaje == 5 || h.tipo_mensaje == 6)
                vh.item_reto_historico_iv_enviado.setImageResource(R.drawable.icon_recibido);

            // Types 2 and 5 are shown as defeats with a budget figure and a rematch button, and
            // types 3 and 4 as victories with experience; any other type clears the title and hides
            // revancha, leaving whatever background the recycled row had before.
            if (h.tipo_mensaje == 2 || h.tipo_mensaje == 5) {
                vh.item_reto_historico_tv_titulo.setText(Lang.get("comun", "derrota"));
                vh.item_reto_historico_iv_exp_pres.setImageResource(R.drawable.icon_cash_android);

                // A negative budget is drawn in red and zero or a positive budget in dark grey.
                // For example, -500 is red and 1200 is dark.
                if(h.presupuesto<0)
                    vh.item_reto_historico_tv_exp_pres.setTextColor(Color.parseColor("#c53150"));
                else
                    vh.item_reto_historico_tv_exp_pres.setTextColor(Color.parseColor("#2e2e2e"));

                vh.item_reto_historico_tv_exp_pres.setText(Functions.formatearNumero(h.presupuesto));

                vh.item_reto_historico_tv_revancha.setText(Lang.get("retos", "revancha"));
                vh.item_reto_historico_ll_fondo.setBackgroundResource(R.drawable.celda_historico_derrota);
                vh.item_reto_historico_tv_revancha.setVisibility(View.VISIBLE);

                // h is final and captured here, so each link sends its own row's message, user,
                // team and server values.
                vh.item_reto_historico_tv_revancha
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                procesarPartido(h.id_mensaje,h.id_usuario,h.id_franquicia,h.servidor);
                            }
                        });

            } else if (h.tipo_mensaje == 3 || h.tipo_mensaje == 4) {
                vh.item_reto_historico_tv_titulo.setText(Lang.get("comun", "victoria"));
                vh.item_reto_historico_iv_exp_pres.setImageResource(R.drawable.icon_exp);
                vh.item_reto_historico_tv_exp_pres.setText(Functions.formatearNumero(h.experiencia));
                vh.item_reto_historico_ll_fondo.setBackgroundResource(R.drawable.celda_historico_victoria);
                vh.item_reto_historico_tv_revancha.setVisibility(View.INVISIBLE);
            } else {
                vh.item_reto_historico_tv_titulo.setText("");
                vh.item_reto_historico_tv_revancha.setVisibility(View.INVISIBLE);
                vh.item_reto_historico_tv_revancha.setOnClickListener(null);
            }

            return view;
        }

        /**
         * Parses each history entry into a Holder, skipping entries that the active tab excludes.
         * A null array adds nothing.
         */
        public void add(JSONArray historico) {
            if(historico != null) {
                for (int i = 0; i < historico.length(); i++) {
                    Holder h = new Holder();
                    JSONObject tmp = historico.optJSONObject(i);
                    // Tab 0 drops types 4, 5 and 6, tab 1 drops types 1, 2 and 3, and tab 2 keeps
                    // every type. With tab_activa 0 and type 5, the first clause is false on both
                    // sides, so the entry is skipped.
                    if((tab_activa!=0 || (tmp.optInt("tipo_mensaje")!=4 && tmp.optInt("tipo_mensaje")!=5 && tmp.optInt("tipo_mensaje")!=6)) && (tab_activa!=1 || (tmp.optInt("tipo_mensaje")!=1 && tmp.optInt("tipo_mensaje")!=2 && tmp.optInt("tipo_mensaje")!=3))){
                        h.id_mensaje = tmp.optInt("id");
                        h.tipo_mensaje = tmp.optInt("tipo_mensaje");

                        // enlace must hold at least a user id and a server id as comma-separated
                        // integers. For "17,3,8", id_usuario is 17, servidor is 3 and
                        // id_franquicia is 8. With only "17,3", id_franquicia stays 0.
                        String [] enlace = tmp.optString("enlace").split(",");
                        h.id_usuario = Integer.parseInt(enlace[0]);
                        h.servidor = Integer.parseInt(enlace[1]);
                        if(enlace.length>2)
                            h.id_franquicia = Integer.parseInt(enlace[2]);
                        // Budget is taken from position 2 of parametros and experience from
                        // position 3. optInt yields 0 when a position is missing.
                        h.presupuesto =  tmp.optJSONArray("parametros").optInt(2);
                        h.experiencia = tmp.optJSONArray("parametros").optInt(3);
                        h.desc = tmp.optString("desc");
                        h.fecha = tmp.optString("fecha");
                        list.add(h);
                    }
                }
            }
        }

        private class ViewHolder{
            ImageView item_reto_historico_iv_shield , item_reto_historico_iv_enviado, item_reto_historico_iv_exp_pres;
            TextView item_reto_historico_tv_titulo, item_reto_historico_tv_desc, item_reto_historico_tv_exp_pres, item_reto_historico_tv_revancha;
            LinearLayout item_reto_historico_ll_fondo;

        }

        private class Holder {
            int id_mensaje, id_usuario, id_franquicia, tipo_mensaje, presupuesto, experiencia, servidor;
            String desc, fecha;
        }
    }

    /**
     * Asks the server to launch a rematch against the given rival. On success it opens
     * BackgroundPreviewChallengesFragment with the reply and reloads the history.
     */
    private void procesarPartido(final int id_mensaje,int id,int id_franquicia,int servidor){
        Runnable rReto = new Runnable() {
            @Override
            public void run() {

                if (ErrorManager.getInstance().check(receivedData)) {
                    // When ErrorManager's check reports a problem, receivedData is put back to
                    // lastReceivedData, so the failed reply doesn't replace the previous data.
                    receivedData = lastReceivedData;
                } else {
                    miInterfaz.cambiarDeFragment(new BackgroundPreviewChallengesFragment(true, receivedData));
                    cargarHistorico();
                }

            }
        };

        ConnectToServerAsyncTask retoAT = new ConnectToServerAsyncTask();
        // For example, id 17, servidor 3 and id_mensaje 42 build
        // "op=lanzar_revancha&rival=17&servidor=3&id_mensaje=42".
        retoAT.execute(new Connect_Holder("retos.php", "op=lanzar_revancha&rival="+id+"&servidor="+servidor+"&id_mensaje="+id_mensaje, 2, null, rReto));
    }

    private void setTabFx(){
        updateStyleItemsTabBar(tab_activa);
    }

    /**
     * Resets all three tab buttons and their selector strips to the not-pressed colors. Callers
     * then highlight one of them.
     */
    private void setAllTabsToStyleNotPressed(){
        Context context = getActivity();
        View root = getView();

        int colorTextButtonNotPressed = context.getResources().getColor(R.color.tab_bar_my_account_not_pressed);
        int colorSelectorNotPressed = context.getResources().getColor(R.color.tab_bar_my_account_selector_not_pressed);

        ((Button) root.findViewById(R.id.retos_historico_btn_enviados)).setTextColor(colorTextButtonNotPressed);
        ((TextView) root.findViewById(R.id.selector_tab_enviados)).setBackgroundColor(colorSelectorNotPressed);

        ((Button) root.findViewById(R.id.retos_historico_btn_recibidos)).setTextColor(colorTextButtonNotPressed);
        ((TextView) root.findViewById(R.id.selector_tab_recibidos)).setBackgroundColor(colorSelectorNotPressed);

        ((Button) root.findViewById(R.id.retos_historico_btn_todos)).setTextColor(colorTextButtonNotPressed);
        ((TextView) root.findViewById(R.id.selector_tab_todos)).setBackgroundColor(colorSelectorNotPressed);
    }

    private void setViewsTabBarToStylePressed(Button buttonPressed, TextView selectorPressed){
        Context context = getActivity();

        int colorTextButtonPressed = context.getResources().getColor(R.color.tab_bar_my_account_pressed);
        // The highlight color of the selector strip comes from the team's main color, not from a
        // fixed resource.
        int colorSelectorPressed = Functions.getColorPrincipalTeam();

        buttonPressed.setTextColor(colorTextButtonPressed);
        selectorPressed.setBackgroundColor(colorSelectorPressed);
    }

    /**
     * Actualiza el estilo de los componentes de la barra de navegación de la tab activa en el momento.
     * @param position  Position del componente a modificar los estilos
     */
    public void updateStyleItemsTabBar(int position){
        // Every tab is reset first, so only one stays highlighted. A position outside 0 to 2
        // leaves all three unpressed.
        setAllTabsToStyleNotPressed();
        View root = getView();
        switch(position){
            case 0:
                setViewsTabBarToStylePressed((Button) root.findViewById(R.id.retos_historico_btn_enviados), (TextView) root.findViewById(R.id.selector_tab_enviados));
                break;
            case 1:
                setViewsTabBarToStylePressed((Button) root.findViewById(R.id.retos_historico_btn_recibidos), (TextView) root.findViewById(R.id.selector_tab_recibidos));
                break;
            case 2:
                setViewsTabBarToStylePressed((Button) root.findViewById(R.id.retos_historico_btn_todos), (TextView) root.findViewById(R.id.selector_tab_todos));
                break;

        }
    }
}
