/*
 * Contract for filling one list-row View from a JSON game record, showing pitcher or batter
 * columns by position and adding that row's stats into a PlayerInfo shared across rows.
 */
package com.fennenex.core.updatevalue.displaygamestrategy;

import android.view.View;

import com.fennenex.controllers.TypefaceHelper;
import com.fennenex.core.updatevalue.PlayerInfo;
import com.fennenex.data.Constant;
import com.fennenex.factories.AbstractFontFactory;

import org.json.JSONObject;

public interface AbstractDisplayGameStrategy {

    void executeDisplayGameStrategy(TypefaceHelper typefaceHelper, AbstractFontFactory fontFactory, View view, JSONObject mlbpaActDataItem, Constant.BaseballerFieldPos fieldPlayerPosType, PlayerInfo playerInfo );
}
