/*
 * Lists the user's roster as rows for choosing a player to improve into a slot. populate rebuilds
 * the list from Usuario.getInstance().getListaPlantilla(), keeping players that pass the position
 * filters and skipping state 3, then sorts it. getView draws each row and decides by
 * isPlayerActive whether a tap opens the improve preview through SlotManagerImprove or an alert
 * explaining why the player can't be improved. setFilters and setPosHueco must be called before
 * populate and before any tap, because both read this shared state.
 */
package com.fennenex.core.improve;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.Alineacion;
import com.fennenex.core.city.CiudadDeportiva;
import com.fennenex.core.training.TrainingFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter state is the filtered player list plus the slot index and filter flags.
 */
class PlayerSelectorImproveAdapter extends BaseAdapter {

    /**
     * Flags 0 to 3 let catchers, pitchers, infielders and outfielders through. Flag 4, when true,
     * keeps only players isPlayerActive reports as blocked.
     */
    private boolean[] filters = {true, true, true, true, false};
    /**
     * Slot index passed to toImprovePreview on a tap. It stays 0 until setPosHueco is called.
     */
    private int posHueco;


    /**
     * Rebuilt by populate and emptied by clear. Neither notifies observers, so the caller must
     * refresh the list view.
     */
    private List<Jugador> _players = new ArrayList<Jugador>();
    private SlotManagerImprove _gapManager;
    private Activity _activity;
    private MiInterfaz _interfaz;

    /**
     * The activity and interface are read from the fragment at construction, so the fragment
     * should already be attached.
     */
    public PlayerSelectorImproveAdapter(SlotManagerImprove slotManager, ImproveFragment improveFragment) {
        this._gapManager = slotManager;
        this._activity = improveFragment.getActivity();
        this._interfaz = improveFragment.miInterfaz;
    }

    public void clear() {
        _players.clear();
    }

    @Override
    public int getCount() {
        return _players.size();
    }

    @Override
    public Jugador getItem(int position) {
        return _players.get(position);
    }

    /**
     * Every row reports id 0, so rows are identified only by their position.
     */
    @Override
    public long getItemId(int id) {
        return 0;
    }

    /**
     * Builds or reuses a row for the player at this position. The visual state and click listener
     * are set again on every call, because recycled rows keep whatever the previous player left.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Jugador player = _players.get(position);
        ViewHolder vh = null;
        // A new row caches its child views in a ViewHolder stored as the tag. Later calls read the
        // tag instead of searching the view tree again.
        if (convertView == null) {
            convertView = LayoutInflater.from(_activity).inflate(R.layout.item_selector_improve, parent, false);
            vh = new ViewHolder();
            vh.v = convertView;
            vh.item_jugador_rl_pos = (RelativeLayout) convertView.findViewById(R.id.item_jugador_rl_pos);
            vh.item_jugador_rl_pos2 = (RelativeLayout) convertView.findViewById(R.id.item_jugador_rl_pos2);
            vh.item_jugador_tv_nombre = (TextView) convertView.findViewById(R.id.item_jugador_tv_nombre);
            vh.item_jugador_tv_value = (TextView) convertView.findViewById(R.id.item_jugador_tv_value);
            vh.iv_active = (ImageView) convertView.findViewById(R.id.iv_active);
            vh.iv_dumbbell = (ImageView) convertView.findViewById(R.id.iv_dumbbell);
            vh.inc_ficha_jugador_iv_nivel = (ImageView) convertView.findViewById(R.id.inc_ficha_jugador_iv_nivel);
            vh.item_jugador_tv_value = (TextView) convertView.findViewById(R.id.item_jugador_tv_value);
            vh.item_jugador_iv_background_nombre = (ImageView) convertView.findViewById(R.id.item_jugador_iv_background_nombre);
            vh.item_jugador_iv_pos = (ImageView) convertView.findViewById(R.id.item_jugador_iv_pos);
            vh.item_jugador_iv_pos2 = (ImageView) convertView.findViewById(R.id.item_jugador_iv_pos2);
            vh.item_jugador_tv_pos = (TextView) convertView.findViewById(R.id.item_jugador_tv_pos);
            vh.item_jugador_tv_pos2 = (TextView) convertView.findViewById(R.id.item_jugador_tv_pos2);
            vh.inc_jugador = (RelativeLayout) convertView.findViewById(R.id.inc_jugador);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ImageDownloader.setImagePlayerLevel(vh.inc_ficha_jugador_iv_nivel, player.getNivel());
        DownloadSkinPlayer.setSkinJugador(vh.inc_jugador, player.getIdJugador(), Config.id_franquicia);

        // Clears the animation and hides the icons before branching, so a recycled row never shows
        // the previous player's icon.
        vh.iv_dumbbell.clearAnimation();
        vh.iv_dumbbell.setVisibility(View.GONE);
        vh.iv_active.setVisibility(View.GONE);
        vh.item_jugador_rl_pos2.setVisibility(View.GONE);

        // Blocked players are drawn at half opacity, and a tap opens the alert instead of the
        // preview. Icon choice: training (by state or flag) gets the animated dumbbell, working
        // gets the working icon, and any other blocked case shows the active marker.
        if (isPlayerActive(player)) {
            if (player.getEstado_jugador() == Jugador.ENTRENANDO || player.isEntrenando()) {
                vh.iv_active.setVisibility(View.GONE);
                vh.iv_dumbbell.setVisibility(View.VISIBLE);
                vh.iv_dumbbell.setBackgroundResource(R.drawable.icon_training_animado_android);
                ImproveAnimations.animationDumbbellSlotView(vh.iv_dumbbell);
            } else if (player.getEstado_jugador() == Jugador.TRABAJANDO) {
                vh.iv_active.setVisibility(View.GONE);
                vh.iv_dumbbell.setVisibility(View.VISIBLE);
                vh.iv_dumbbell.setBackgroundResource(R.drawable.ic_working);
                ImproveAnimations.animationDumbbellSlotView(vh.iv_dumbbell);
            } else {
                vh.iv_active.setVisibility(View.VISIBLE);
                vh.iv_dumbbell.setImageBitmap(null);
                vh.iv_dumbbell.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind. It captures this row's player, replacing
            // the one left by the previous binding.
            vh.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   loadAlertaNoMejorar(player);
                }
            });
            vh.v.setAlpha(0.5f);
        } else {
            vh.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads posHueco when tapped, not when bound, so a later setPosHueco call
                    // applies to rows already on screen.
                    _gapManager.toImprovePreview(posHueco, player);
                }
            });
            vh.v.setAlpha(1f);
        }

        // The value is shown in the team's main colour, which is looked up from player.getId().
        vh.item_jugador_tv_value.setText("" + player.getPlayerValue());
        vh.item_jugador_tv_value.setTextColor(Functions.getColorPrincipalTeam(player.getId()));
        vh.item_jugador_tv_nombre.setText(player.getApodo());

        // getId_pos_campo() must be a valid ordinal of BaseballerFieldPos, or indexing values()
        // throws.
        Constant.BaseballerFieldPos pos = Constant.BaseballerFieldPos.values()[player.getId_pos_campo()];

        vh.item_jugador_tv_pos.setText(Functions.getPosCampoTypeAcronym(player.getPosicion()));
        vh.item_jugador_tv_pos2.setText(Functions.getPosCampoAcronym(pos));
        vh.item_jugador_rl_pos.setBackgroundResource(Functions.getPosCampoTypeColor(player.getPosicion()));

        return convertView;
    }

    /**
     * Caches one row's child views so rebinding can skip findViewById.
     */
    private class ViewHolder {
        View v;
        RelativeLayout item_jugador_rl_pos, item_jugador_rl_pos2, inc_jugador;
        TextView item_jugador_tv_nombre;
        ImageView iv_active, iv_dumbbell, inc_ficha_jugador_iv_nivel, item_jugador_iv_pos, item_jugador_iv_pos2, item_jugador_iv_background_nombre;
        TextView item_jugador_tv_pos, item_jugador_tv_pos2, item_jugador_tv_value;
    }

    /**
     * Despite the name, returns true when the player cannot be improved: on any field position
     * other than BENCH, training or working by state, or at the level cap. Example: a BENCH player
     * with neither state and below the cap returns false and is selectable. The three log lines
     * only trace the level-cap inputs.
     */
    private boolean isPlayerActive(Jugador player) {
        Functions.myLog("COACH", player.getNombre() + " " + player.getApellido());
        Functions.myLog("COACH", Empleados.getSegundoEntrenadorEmp().isMejorable()+"");
        Functions.myLog("COACH", (player.getNivel() == Empleados.getSegundoEntrenadorEmp().getMaxNivelMejora())+"");
        return
                (player.getId_pos_campo() != Constant.BaseballerFieldPos.BENCH.ordinal()
                || player.getEstado_jugador() == Jugador.ENTRENANDO || player.getEstado_jugador() == Jugador.TRABAJANDO
                || isInLevelCap(player));

    }
    /**
     * Copies flags one by one into the existing array. A shorter argument leaves the remaining
     * flags unchanged, and one longer than five throws ArrayIndexOutOfBoundsException.
     */
    public void setFilters(boolean[] filters) {
        for (int i = 0; i < filters.length; i++) {
            this.filters[i] = filters[i];
        }
    }

    /**
     * A player passes if any enabled position flag matches their position.
     */
    private boolean isPlayerInFilter(Jugador player) {
        boolean isInFilter = (
                (filters[0] && player.getPosicion() == Jugador.CATCHER)
                || (filters[1] && player.getPosicion() == Jugador.PITCHER)
                || (filters[2] && player.getPosicion() == Jugador.INFIELDER)
                || (filters[3] && player.getPosicion() == Jugador.OUTFIELDER));

        // With flag 4 on, only players isPlayerActive reports as blocked pass. With it off, this
        // term is always true.
        isInFilter = isInFilter && ((filters[4] && isPlayerActive(player)) || !filters[4]);

        return isInFilter;
    }

    /**
     * A null roster leaves the list empty rather than failing.
     */
    public void populate() {
        _players.clear();
        if (Usuario.getInstance().getListaPlantilla() == null) {
            return;
        }
        for (Jugador j : Usuario.getInstance().getListaPlantilla()) {
            if (isPlayerInFilter(j)) {
                // Constant.playerStates - 0 : Inactivo, 1 : Alineado, 2 : Banquillo, 3 : Lesionados, 4 : Entrenando 5:Trabajando
                if (j.getEstado_jugador() != 3) { // excluimos si está lesionado
                    _players.add(j);
                }
            }
        }

        // Sorting happens after filtering, so only kept players are ordered by the field-position
        // comparator.
        Collections.sort(_players, new Functions.CompararPorPosicionesCampo());
    }

    /**
     * Slot that a tapped row will fill through toImprovePreview.
     */
    public void setPosHueco(int posHueco) {
        this.posHueco = posHueco;
    }

    /**
     * Shows an alert layer explaining why this player can't be improved. Nothing is shown if
     * inflating returns null.
     */
    private void loadAlertaNoMejorar(final Jugador j) {
        View v = Layer.inflar(_activity, R.layout.inc_alerta_img, null, false);
        if (v != null) {
            // Giving the layer its layout id lets removeLayerById find it again from the close,
            // cancel and accept handlers.
            v.setId(R.layout.inc_alerta_img);

            v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);

            View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
            DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j.getIdJugador(), Config.id_franquicia);

            String nombre = (j.getNombre() + " " + j.getApellido());
            ((TextView) v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());

            // The level cap is checked first, so a capped player who is also training gets the cap
            // message. That case hides the accept button, leaving only cancel and close. If no
            // branch matches, the message and accept text keep their layout defaults. In every
            // message, $$$ is replaced with the full name.
            if (isInLevelCap(j)) {
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("alertas", "jugador_maximo_nivel").replace("$$$", j.getNombre() + " " + j.getApellido()));
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
            } else if (j.getEstado_jugador() == Jugador.ENTRENANDO || j.isEntrenando()) {
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("error", "msg_ko_mejorar_entrenando").replace("$$$", j.getNombre() + " " + j.getApellido()));
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "ver"));
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
            } else if (j.getEstado_jugador() == Jugador.TRABAJANDO) {
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("alertas", "terminar_trabajo").replace("$$$", j.getNombre() + " " + j.getApellido()));
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "ver"));
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
            } else if (j.getEstado_jugador() == Jugador.BANQUILLO || j.getEstado_jugador() == Jugador.TITULAR) {
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("error", "msg_ko_mejorar_alineados").replace("$$$", j.getNombre() + " " + j.getApellido()));
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "ver"));
                ((TextView) v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
            }

            v.findViewById(R.id.inc_alerta_iv_cerrar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _interfaz.removeLayerById(R.layout.inc_alerta_img);
                }
            });

            v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _interfaz.removeLayerById(R.layout.inc_alerta_img);
                }
            });

            // Accept closes both the alert and the selector layer and finishes the current
            // fragment before opening the screen matching the player's state. A player matching
            // none of the states gets no new screen.
            v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _interfaz.removeLayerById(R.layout.inc_alerta_img);
                    _interfaz.removeLayerById(R.layout.inc_selector_general);
                    _interfaz.finishFragment();

                    if (j.getEstado_jugador() == Jugador.ENTRENANDO || j.isEntrenando()) {
                        _interfaz.cambiarDeFragment(new TrainingFragment());
                    } else if (j.getEstado_jugador() == Jugador.BANQUILLO || j.getEstado_jugador() == Jugador.TITULAR) {
                        _interfaz.cambiarDeFragment(new Alineacion());
                    } else if(j.getEstado_jugador() == Jugador.TRABAJANDO || j.isTrabajando()) {
                        _interfaz.cambiarDeFragment(new CiudadDeportiva());
                    }

                }
            });

            _interfaz.setLayer(v);
        }
    }

    /**
     * True only when the employee from Empleados.getSegundoEntrenadorEmp() is not improvable and
     * the player's level equals that employee's max improve level. Example: max level 3 and not
     * improvable, so a level 3 player is capped and a level 2 player is not.
     */
    private boolean isInLevelCap(Jugador j) {
        return (!Empleados.getSegundoEntrenadorEmp().isMejorable()
                && j.getNivel() == Empleados.getSegundoEntrenadorEmp().getMaxNivelMejora()
        );
    }
}
