/*
 * Renders one regular-season game row from a JSON record: date and result text, a win or lose
 * point icon from the ganado flag, then either stat columns or a did-not-play label depending on
 * jugado. Only played games increment PlayerInfo.games and add their pitcher (so, era) or batter
 * (runs, hits, rbi, pa, hr) values to its running totals, so games can end up smaller than the
 * number of rows rendered. PostSeasonDisplayGameStrategy delegates here, so any change also alters
 * postseason rows.
 */
package com.fennenex.core.updatevalue.displaygamestrategy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.controllers.TypefaceHelper;
import com.fennenex.core.updatevalue.PlayerInfo;
import com.fennenex.data.Constant;
import com.fennenex.data.Lang;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.LinkedList;

import org.json.JSONObject;

public class RegularSeasonDisplayGameStrategy implements AbstractDisplayGameStrategy {

    @Override
    public void executeDisplayGameStrategy(TypefaceHelper typefaceHelper, AbstractFontFactory fontFactory, View view, JSONObject mlbpaActDataItem, Constant.BaseballerFieldPos fieldPlayerPosType, PlayerInfo playerInfo) {
        // Gathers every text view touched, so one typeface call at the end covers them.
        LinkedList<TextView> textsToSetTypeface = new LinkedList<>();

        int so;
        float era;
        int r;
        int h;
        int rbi;
        int pa;
        int hr;

        view.setVisibility(View.VISIBLE);

        ((TextView) view.findViewById(R.id.item_update_value_line_tv_date)).setText(mlbpaActDataItem.optString("fecha"));
        ((TextView) view.findViewById(R.id.item_update_value_line_tv_result)).setText(mlbpaActDataItem.optString("result"));
        textsToSetTypeface.add(((TextView) view.findViewById(R.id.item_update_value_line_tv_date)));
        textsToSetTypeface.add(((TextView) view.findViewById(R.id.item_update_value_line_tv_result)));

        // Boolean.parseBoolean is true only for the text "true", ignoring case; a missing ganado
        // key or any other text selects the lose icon.
        if (Boolean.parseBoolean(mlbpaActDataItem.optString("ganado")))
            ((ImageView) view.findViewById(R.id.item_update_value_line_iv_point)).setImageResource(R.drawable.icon_win_puntos_android);
        else
            ((ImageView) view.findViewById(R.id.item_update_value_line_iv_point)).setImageResource(R.drawable.icon_lose_puntos_android);


        // Same parse rule: anything but "true" counts as not played, and then no stats are read or
        // added, so missing stat keys cause no failure on that path.
        if (Boolean.parseBoolean(mlbpaActDataItem.optString("jugado"))) {

            // Incremented before any stat is parsed, so a parse failure below still leaves this
            // game counted.
            playerInfo.games++;

            // position type 2: pitcher stats
            if (Functions.isPlayerPos(2, fieldPlayerPosType)) {

                // Pitchers (position type 2) show only strikeouts and ERA in columns 4 and 5;
                // columns 1 to 3 become INVISIBLE, keeping their width so the two values stay in
                // the last two slots.
                so = Integer.parseInt(mlbpaActDataItem.optString("so"));
                era = Float.parseFloat(mlbpaActDataItem.optString("era"));

                playerInfo.so+=so;
                // ERA is summed per game, not averaged: two played games of 2.25 and 5.00 leave
                // era at 7.25 with games at 2.
                playerInfo.era+=era;

                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat1)).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat2)).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat3)).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat4)).setText(""+so);
                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat5)).setText(""+era);

            }else{
                // Each batter stat must be an integer string; a missing key yields an empty string
                // and decimal text such as "1.0" is rejected, and both make parseInt throw
                // NumberFormatException.
                r = Integer.parseInt(mlbpaActDataItem.optString("runs"));
                h = Integer.parseInt(mlbpaActDataItem.optString("hits"));
                rbi = Integer.parseInt(mlbpaActDataItem.optString("rbi"));
                pa = Integer.parseInt(mlbpaActDataItem.optString("pa"));
                hr = Integer.parseInt(mlbpaActDataItem.optString("hr"));

                playerInfo.r += r;
                playerInfo.h += h;
                playerInfo.rbi += rbi;
                playerInfo.pa += pa;
                playerInfo.hr += hr;

                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat1)).setText(""+pa);
                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat2)).setText(""+r);
                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat3)).setText(""+h);
                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat4)).setText(""+rbi);
                ((TextView) view.findViewById(R.id.item_update_value_line_tv_stat5)).setText(""+hr);
            }

        }else{
            // Unplayed games replace the stat columns with the no_jugo label; GONE, unlike
            // INVISIBLE, frees the columns' space.
            view.findViewById(R.id.item_update_value_line_tv_nojugado).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.item_update_value_line_tv_nojugado)).setText(Lang.get("ficha_jugador", "no_jugo"));
            view.findViewById(R.id.item_update_value_line_tv_stat1).setVisibility(View.GONE);
            view.findViewById(R.id.item_update_value_line_tv_stat2).setVisibility(View.GONE);
            view.findViewById(R.id.item_update_value_line_tv_stat3).setVisibility(View.GONE);
            view.findViewById(R.id.item_update_value_line_tv_stat4).setVisibility(View.GONE);
            view.findViewById(R.id.item_update_value_line_tv_stat5).setVisibility(View.GONE);
        }

        // Typeface is applied to the stat views in both branches, including ones just set to GONE.
        textsToSetTypeface.add(((TextView) view.findViewById(R.id.item_update_value_line_tv_stat1)));
        textsToSetTypeface.add(((TextView) view.findViewById(R.id.item_update_value_line_tv_stat2)));
        textsToSetTypeface.add(((TextView) view.findViewById(R.id.item_update_value_line_tv_stat3)));
        textsToSetTypeface.add(((TextView) view.findViewById(R.id.item_update_value_line_tv_stat4)));
        textsToSetTypeface.add(((TextView) view.findViewById(R.id.item_update_value_line_tv_stat5)));
        // All collected views, date and result included, get the condensed font.
        typefaceHelper.setTypefaceToGivenTexts(textsToSetTypeface, fontFactory.getCondensedFont());
    }
}
