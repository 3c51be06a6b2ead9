/*
 * Shows the rivals of one round as list rows and lets the player challenge those not yet played.
 * add fills the private Holder list from a JSON array of rivals, and getView binds each Holder to
 * a recycled row whose look depends on the Holder's estado. Tapping the play button sends a
 * jugar_partido request through the owning RoadToRingFragment's ConnectToServerAsyncTask. Its
 * callback reads the fragment's receivedData, opens the challenge preview and writes the match
 * result into the static RoadToRingFragment.rounds. updateMatchStatus lets callers change a
 * rival's estado in the list afterwards.
 */
package com.fennenex.core.roadtoring;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.FichaEquipo;
import com.fennenex.core.challenges.BackgroundPreviewChallengesFragment;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadToRingOpponentAdapter extends BaseAdapter {
    private Context context;
    private Typeface robotoCondensed;
    private CommonActivity miInterfaz;
    /**
     * Round whose rivals are shown; its id is sent as id_sprint and is used to find the same round
     * inside RoadToRingFragment.rounds.
     */
    private JSONObject ronda;
    /**
     * Rows behind getCount and getView; add replaces its contents and updateMatchStatus edits the
     * entries in place.
     */
    private final List<Holder> list = new ArrayList<>();
    private RoadToRingFragment roadToRingFragment;

    public RoadToRingOpponentAdapter(Context context, CommonActivity miInterfaz, RoadToRingFragment roadToRingFragment, JSONArray rounds, JSONObject ronda) {
        super();
        this.context = context;
        this.miInterfaz = miInterfaz;
        this.ronda = ronda;
        this.roadToRingFragment = roadToRingFragment;
        // Loaded once per adapter and reused for the five text views of every row, so the font
        // asset is not read on each bind.
        this.robotoCondensed = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Holder getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Holder currentHolderItem = list.get(position);
        ViewHolder vh;

        // Only a freshly inflated row looks up its child views; a recycled row gets its cached
        // ViewHolder back from the tag, so findViewById runs once per row view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_road_ring_rival, parent, false);

            vh = new ViewHolder();
            vh.sprintItemOpponentAdapter = (RelativeLayout) view.findViewById(R.id.sprintItemOpponentAdapter);
            vh.item_road_ring_rival_ll_contenedor = (LinearLayout) view.findViewById(R.id.item_road_ring_rival_ll_contenedor);
            vh.item_road_ring_rival_iv_shield = (ImageView) view.findViewById(R.id.item_road_ring_rival_iv_shield);
            vh.item_road_ring_rival_tv_nombre_usuario = (TextView) view.findViewById(R.id.item_road_ring_rival_tv_nombre_usuario);
            vh.item_road_ring_rival_tv_rank_title = (TextView) view.findViewById(R.id.item_road_ring_rival_tv_rank_title);
            vh.item_road_ring_rival_tv_rank = (TextView) view.findViewById(R.id.item_road_ring_rival_tv_rank);
            vh.item_road_ring_rival_tv_team_value = (TextView) view.findViewById(R.id.item_road_ring_rival_tv_team_value);
            vh.item_road_ring_rival_tv_play = (TextView) view.findViewById(R.id.item_road_ring_rival_tv_play);
            vh.buttonPlayImage = (ImageView) view.findViewById(R.id.buttonPlayImage);
            vh.playButtonIcon = (ImageView) view.findViewById(R.id.playButtonIcon);

            view.setTag(vh);

        }else vh = (ViewHolder) view.getTag();

        Functions.setShieldTeam(currentHolderItem.id_franquicia, vh.item_road_ring_rival_iv_shield, context);

        vh.item_road_ring_rival_tv_nombre_usuario.setTypeface(robotoCondensed);
        vh.item_road_ring_rival_tv_rank_title.setTypeface(robotoCondensed);
        vh.item_road_ring_rival_tv_rank.setTypeface(robotoCondensed);
        vh.item_road_ring_rival_tv_team_value.setTypeface(robotoCondensed);
        vh.item_road_ring_rival_tv_play.setTypeface(robotoCondensed);


        vh.item_road_ring_rival_tv_nombre_usuario.setText(currentHolderItem.nombre);
        // The rank label gets a trailing space so it sits apart from the number after it; the
        // number is formatted and given an º suffix, e.g. position 3 shows as the formatted 3
        // followed by º.
        vh.item_road_ring_rival_tv_rank_title.setText(Lang.get("sprints", "rank") + " ");
        vh.item_road_ring_rival_tv_rank.setText(Functions.formatearNumero(currentHolderItem.posicion) + "º");
        vh.item_road_ring_rival_tv_team_value.setText(Functions.formatearNumero(currentHolderItem.teamvalue));


        // Set on every bind and replaces the row's previous listener, so a recycled row opens the
        // team sheet of the rival it now shows, using that rival's franchise, id and server.
        view.findViewById(R.id.mainSprintChallengeItemLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.cambiarDeFragment(new FichaEquipo(true, currentHolderItem.id_franquicia, currentHolderItem.id, currentHolderItem.server));
            }
        });

        // estado picks one of three looks; since rows are recycled, each of the three result
        // branches sets the row alpha and the visibility of the play text, play button and icon
        // itself.
        switch (currentHolderItem.estado) {
            case RoadToRingFragment.RESULT_NONE:
                vh.sprintItemOpponentAdapter.setAlpha(1.0f);
                vh.playButtonIcon.setVisibility(View.INVISIBLE);
                vh.item_road_ring_rival_tv_play.setVisibility(View.VISIBLE);
                vh.buttonPlayImage.setVisibility(View.VISIBLE);
                vh.item_road_ring_rival_tv_play.setText(Lang.get("retos", "retar"));
                vh.buttonPlayImage.setImageResource(R.drawable.btn_play_sprint);
                // Only unplayed rows attach the challenge action to the play button.
                vh.buttonPlayImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Runnable rRetar = new Runnable() {
                            @Override
                            public void run() {
                                // Runs for the challenge request; it stops without navigating when
                                // ErrorManager reports an error in receivedData or when datos or
                                // datos.sprint is missing.
                                if (ErrorManager.getInstance().check(roadToRingFragment.receivedData) || roadToRingFragment.receivedData == null || roadToRingFragment.receivedData.optJSONObject("datos") == null || roadToRingFragment.receivedData.optJSONObject("datos").optJSONObject("sprint") == null)
                                    return;

                                JSONObject sprint = roadToRingFragment.receivedData.optJSONObject("datos").optJSONObject("sprint");
                                boolean soylocal = false;
                                // The user id is turned into a string to compare with
                                // sprint.local.id; for example user 42 becomes "42" and matches a
                                // local id of "42", marking the user as the local side.
                                if (("" + Usuario.getInstance().getUserId()).equals(sprint.optJSONObject("local").optString("id")))
                                    soylocal = true;

                                miInterfaz.cambiarDeFragment(new BackgroundPreviewChallengesFragment(soylocal, roadToRingFragment.receivedData));

                                // Writes the result into the shared rounds JSON: it finds the
                                // round whose id equals ronda's id, then the rival whose id equals
                                // this row's id, and sets that rival's estado to
                                // sprint.resultado_status. Both loops stop at the first match.
                                // This row's Holder keeps its old estado; updateMatchStatus is
                                // what changes that.
                                for (int j = 0; j < RoadToRingFragment.rounds.length(); j++)
                                    if (RoadToRingFragment.rounds.optJSONObject(j).optInt("id") == ronda.optInt("id")) {
                                        try {
                                            for (int i = 0; i < RoadToRingFragment.rounds.optJSONObject(j).optJSONArray("rivales").length(); i++) {
                                                Functions.myLog("SPRINTS", "intentamos actualizar el player con id: " + RoadToRingFragment.rounds.optJSONObject(j).optJSONArray("rivales").optJSONObject(i).optInt("id"));
                                                if (RoadToRingFragment.rounds.optJSONObject(j).optJSONArray("rivales").optJSONObject(i).optInt("id") == currentHolderItem.id) {
                                                    RoadToRingFragment.rounds.optJSONObject(j).optJSONArray("rivales").optJSONObject(i).put("estado", roadToRingFragment.receivedData.optJSONObject("datos").optJSONObject("sprint").optInt("resultado_status"));
                                                    Functions.myLog("SPRINTS", "Actualizamos el jugador con el estado: " + roadToRingFragment.receivedData.optJSONObject("datos").optJSONObject("sprint").optInt("resultado_status"));
                                                    break;
                                                }
                                            }
                                        } catch (JSONException e) {
                                        }
                                        break;
                                    }
                            }
                        };
                        // Created as an inner instance of the owning fragment; rRetar goes into
                        // the Connect_Holder together with the request.
                        CommonFragment.ConnectToServerAsyncTask retarAT = roadToRingFragment.new ConnectToServerAsyncTask();
                        // The query carries the rival's id and server and this round's id, e.g.
                        // op=jugar_partido&id_rival=7&id_server=3&id_sprint=12 for rival 7 on
                        // server 3 in round 12.
                        retarAT.execute(new Connect_Holder[]{new Connect_Holder("sprints.php", "op=jugar_partido&id_rival=" + currentHolderItem.id + "&id_server=" + currentHolderItem.server + "&id_sprint=" + ronda.optInt("id"), 2, null, rRetar, 22)});
                    }
                });
                break;
            case RoadToRingFragment.RESULT_WIN:
                // Played rows are dimmed to 40% opacity and the play controls give way to a result
                // icon, set as the view's background.
                vh.sprintItemOpponentAdapter.setAlpha(0.4f);
                vh.item_road_ring_rival_tv_play.setVisibility(View.INVISIBLE);
                vh.buttonPlayImage.setVisibility(View.INVISIBLE);
                vh.playButtonIcon.setVisibility(View.VISIBLE);
                vh.playButtonIcon.setBackgroundResource(R.drawable.tick_misiones_list);
                break;
            case RoadToRingFragment.RESULT_LOS:
                vh.sprintItemOpponentAdapter.setAlpha(0.4f);
                vh.item_road_ring_rival_tv_play.setVisibility(View.INVISIBLE);
                vh.buttonPlayImage.setVisibility(View.INVISIBLE);
                vh.playButtonIcon.setVisibility(View.VISIBLE);
                vh.playButtonIcon.setBackgroundResource(R.drawable.icon_game_lose_sprint);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Sets estado on every Holder whose id equals id parsed as a decimal int; Integer.parseInt
     * throws NumberFormatException for non-numeric text. Only the data changes, so rows show it
     * the next time getView binds them.
     */
    public void updateMatchStatus(int newStatus, String id) {
        for (Holder h : list)
            if (Integer.parseInt(id) == h.id)
                h.estado = newStatus;
    }

    /**
     * A null array leaves the current rows untouched; otherwise the list is cleared and rebuilt in
     * array order, so a second call does not duplicate rivals. Missing keys take the defaults of
     * optInt and optString.
     */
    public void add(JSONArray rivales) {
        if (rivales != null) {
            list.clear();
            for (int i = 0; i < rivales.length(); i++) {
                Holder h = new Holder();
                JSONObject tmp = rivales.optJSONObject(i);

                h.estado = tmp.optInt("estado");
                h.server = tmp.optInt("server");
                h.id_franquicia = tmp.optInt("id_franquicia");
                h.id = tmp.optInt("id");
                h.nombre = tmp.optString("nombre");
                h.posicion = tmp.optInt("posicion");
                h.teamvalue = tmp.optInt("teamvalue");

                list.add(h);
            }
        }
    }

    private class ViewHolder {
        RelativeLayout sprintItemOpponentAdapter;
        LinearLayout item_road_ring_rival_ll_contenedor;
        ImageView item_road_ring_rival_iv_shield;
        TextView item_road_ring_rival_tv_nombre_usuario;
        TextView item_road_ring_rival_tv_rank_title;
        TextView item_road_ring_rival_tv_rank;
        TextView item_road_ring_rival_tv_team_value;
        TextView item_road_ring_rival_tv_play;
        ImageView buttonPlayImage;
        ImageView playButtonIcon;
    }

    /**
     * Copy of one rival entry; getView compares estado against RESULT_NONE, RESULT_WIN and
     * RESULT_LOS from RoadToRingFragment.
     */
    private class Holder {
        int id;
        String nombre;
        int id_franquicia;
        int server;
        int posicion;
        int teamvalue;
        int estado;
    }
}
