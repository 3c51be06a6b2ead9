/*
 * Shows a coin reward: it makes the coin icon and label visible, writes the amount with the
 * localized escudos word, and animates the icon down from 200 px above before the label fades in
 * one step later.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.fennenex.animations.Animations;
import com.fennenex.data.Lang;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

public class CoinsDisplayRewardStrategy extends AbstractDisplayRewardStrategy {

    public CoinsDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        super(premiosView, premio,delayMultiplier,delayValue,context);
    }

    @Override
    public void setTexts() {
        String coinText = Lang.get("comun", "escudos");
        // The amount string must parse as a decimal int or Integer.parseInt throws; the formatted
        // figure comes first, then a space and the translated word.
        coinsTv.setText(Functions.formatearNumero(Integer.parseInt(premio.optString("cantidad"))) + " " + coinText);
    }

    @Override
    public void setVisibilities() {
        coinsImage.setVisibility(View.VISIBLE);
        coinsTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void animate() {
        Animations.translationYWithFadeInFromTo(coinsImage, -200, 0, 400, null, delayMultiplier * delayValue);

        // The icon uses the current step and the text the next one, e.g. multiplier 2 and value
        // 150 give 300 ms for the icon and 450 ms for the text.
        delayMultiplier++;
        ObjectAnimator textAnim = ObjectAnimator.ofFloat(coinsTv, "alpha", 0f, 1f, 1f);
        textAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
        textAnim.start();
    }
}
