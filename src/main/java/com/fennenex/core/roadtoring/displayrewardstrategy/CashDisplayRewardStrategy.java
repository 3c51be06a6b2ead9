/*
 * Shows a cash reward: it reveals the cash icon and label, writes the amount followed by the
 * localized cash word, then slides the icon in and fades the label in one delay step later.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.fennenex.animations.Animations;
import com.fennenex.data.Lang;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

public class CashDisplayRewardStrategy extends AbstractDisplayRewardStrategy {

    public CashDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        super(premiosView, premio,delayMultiplier,delayValue,context);
    }

    @Override
    public void setTexts() {
        String cashText = Lang.get("comun", "cash");
        // cantidad is read as a string and must parse as a decimal int, else Integer.parseInt
        // throws NumberFormatException.
        cashTv.setText(Functions.formatearNumero(Integer.parseInt(premio.optString("cantidad"))) + " " + cashText);
    }

    @Override
    public void setVisibilities() {
        cashImage.setVisibility(View.VISIBLE);
        cashTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void animate() {
        Animations.translationYWithFadeInFromTo(cashImage, -200, 0, 400, null, delayMultiplier * delayValue);

        // Raising the step makes the label fade start after the icon's, e.g. multiplier 1 and
        // value 250 start the icon at 250 ms and the text at 500 ms.
        delayMultiplier++;
        // The values 0, 1, 1 are spread evenly over 300 ms, so the label reaches full opacity
        // halfway through and stays there.
        ObjectAnimator textAnim = ObjectAnimator.ofFloat(cashTv, "alpha", 0f, 1f, 1f);
        textAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
        textAnim.start();
    }
}
