/*
 * Shows two grids of team crests, one per league, and passes the tapped team to every registered
 * listener. loadTeams inflates one of two layouts, fills each grid with a TeamAdapter built from
 * Config.equipos and adds the result as a child, and onLayout then stretches every child across
 * the whole view. The click handlers read listeners only when a crest is tapped, so listeners
 * added after loadTeams are still notified.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Equipo;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamSelectorView extends RelativeLayout {

    private List<TeamSelectorListener> listeners = new ArrayList<TeamSelectorListener>();

    public TeamSelectorView(Context context) {
        super(context);
    }

    public TeamSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TeamSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
    }

    public void addListener(TeamSelectorListener toAdd) {
        listeners.add(toAdd);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child fills the whole area of this view
        for(int i = 0; i<getChildCount();i++)
        {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    private void showFilters(View v) {
        View filters = v.findViewById(R.id.inc_teams_filters);
        filters.setVisibility(View.VISIBLE);
    }

    /**
     * filters is unboxed by the if, so it must not be null. Each call adds another full-size layer
     * on top of earlier ones rather than replacing them.
     */
    public void loadTeams(Context context, Boolean filters, boolean retos){
        // retos chooses the layout, and whichever layout is chosen must contain the two grids
        // looked up below.
        View v = Layer.inflar(context, retos ? R.layout.inc_teams_filter_retos : R.layout.inc_teams, this, false);

        GridView gv_americanos = (GridView) v.findViewById(R.id.inc_teams_gv_equipos_americanos);
        GridView gv_nacionales = (GridView) v.findViewById(R.id.inc_teams_gv_equipos_nacionales);

        TeamAdapter teamAdapter1 = new TeamAdapter(Constant.FILTER_AMERICAN,v);
        gv_americanos.setAdapter(teamAdapter1);
        Functions.setListViewSize(gv_americanos, 3);

        TeamAdapter teamAdapter2 = new TeamAdapter(Constant.FILTER_NATIONALS,v);
        gv_nacionales.setAdapter(teamAdapter2);
        Functions.setListViewSize(gv_nacionales, 3);

        if(filters)
            showFilters(v);

        addView(v);
    }

    private class TeamAdapter extends BaseAdapter {
        private ArrayList<Equipo> list = new ArrayList<Equipo>();

        public TeamAdapter(int tipo_liga, View rootView){
            // Any filter other than the two league constants falls back to league 1, the same as
            // the American filter.
            int liga=1;
            if(tipo_liga==Constant.FILTER_AMERICAN){
                liga=1;
            }else if(tipo_liga==Constant.FILTER_NATIONALS){
                liga=2;
            }

            // Teams are read at keys or positions 1 through size, not 0 through size-1. Teams
            // flagged by isNo_confeccion are left out, and the rest are sorted with
            // ComparadorEquipos.
            for(int i=0;i<Config.equipos.size();i++){
                Equipo e = Config.equipos.get(i+1);
                if (!e.isNo_confeccion()) {
                    if (e.getLiga()==liga) list.add(e);
                }
            }
            Collections.sort(list, new Functions.ComparadorEquipos());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Equipo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final Equipo h = list.get(position);

            ViewHolder vh;
            // Recycled views are reused, and their crest and background are looked up only once
            // and kept in the ViewHolder tag.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_sel_franquicia, parent, false);
                vh = new ViewHolder();
                vh.iv_escudo = (ImageView) view.findViewById(R.id.item_sel_franquicia_iv_equipo);
                vh.rl_bg = (RelativeLayout) view.findViewById(R.id.item_sel_franquicia_bg);
                view.setTag(vh);
            }
            else vh = (ViewHolder) view.getTag();

            Functions.setShieldTeam(h.getId(), vh.iv_escudo, getContext());
            // The listener is replaced on every call, so a recycled cell reports the team now at
            // its position, captured in h, and not the team it first showed.
            view.findViewById(R.id.item_sel_franquicia_bg).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (TeamSelectorListener l : listeners)
                        l.onSelect(h);
                }
            });
            return view;
        }

        private class ViewHolder {
            ImageView iv_escudo;
            RelativeLayout rl_bg;
        }
    }

    public interface TeamSelectorListener {
        public void onSelect(Equipo item);
    }
}
