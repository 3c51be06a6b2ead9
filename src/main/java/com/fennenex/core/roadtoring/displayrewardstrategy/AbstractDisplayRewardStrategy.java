/*
 * Base for the reward display steps: the constructor looks up every reward widget inside
 * premiosView once, and subclasses choose which of them to show, fill and animate for one premio.
 * execute runs setVisibilities, setTexts and animate in that order, so views are visible and
 * filled before their animations start. Each subclass shown times its first animation from
 * delayMultiplier times delayValue and then increments delayMultiplier, so its second animation
 * starts one delay step later.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.mlbpamanager14.R;

import org.json.JSONObject;

public abstract class AbstractDisplayRewardStrategy {
    protected View premiosView;
    protected JSONObject premio;
    /**
     * Step index for staggering; the start delay in milliseconds is delayMultiplier * delayValue,
     * e.g. 3 * 200 gives 600.
     */
    protected int delayMultiplier;
    protected int delayValue;
    protected Context context;
    protected ImageView cashImage;
    protected ImageView coinsImage;
    protected TextView playerName;
    protected TextView teamValue;
    protected RelativeLayout playerAvatar;
    protected LinearLayout playerInfoContainer;
    protected TextView coinsTv;
    protected TextView cashTv;
    protected TextView equipmentText;
    protected ImageView equipmentImage;
    protected ImageView physicalObject;
    protected TextView physicalObjectText;
    protected ImageView unknownPlayerAvatar;
    protected ImageView playerLevelCircle;
    protected FrameLayout physicalObjectNameContainer;

    /**
     * Every lookup goes to the same premiosView, so that view must hold all the ids below; each
     * reward type uses only some of them and leaves the rest as the layout set them.
     */
    public AbstractDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        this.premiosView = premiosView;
        this.premio = premio;
        this.delayMultiplier = delayMultiplier;
        this.delayValue = delayValue;
        this.context = context;
        this.cashImage = (ImageView) premiosView.findViewById(R.id.cashImage);
        this.coinsImage = (ImageView) premiosView.findViewById(R.id.coinsImage);
        this.playerName = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_jugador_nombre);
        this.teamValue = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_jugador_teamvalue);
        this.playerAvatar = (RelativeLayout) premiosView.findViewById(R.id.playerAvatar);
        this.playerInfoContainer = (LinearLayout) premiosView.findViewById(R.id.playerInfoContainer);
        this.coinsTv = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_coins);
        this.cashTv = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_cash);
        this.equipmentText = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_equipamiento);
        this.equipmentImage = (ImageView) premiosView.findViewById(R.id.equipmentImage);
        this.physicalObject = (ImageView) premiosView.findViewById(R.id.physicalObject);
        this.physicalObjectText = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_camiseta);
        this.unknownPlayerAvatar = (ImageView) premiosView.findViewById(R.id.unknownPlayerAvatar);
        this.playerLevelCircle = (ImageView) premiosView.findViewById(R.id.playerLevelCircle);
        this.physicalObjectNameContainer = (FrameLayout) premiosView.findViewById(R.id.physicalObjectNameContainer);
    }

    /**
     * Template entry point; calling it again replays the step with delayMultiplier already raised
     * by the previous animate in each subclass shown.
     */
    public void execute() {
        setVisibilities();
        setTexts();
        animate();
    }

    public abstract void animate();

    public abstract void setTexts();

    public abstract void setVisibilities();
}
