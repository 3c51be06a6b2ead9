/*
 * Shows a physical prize: it reveals the object image and its name box, fills the name from
 * premio.datos.texto, and drops the image in with a bounce while its picture loads from the CDN.
 * The whole name container, not just the text, fades in one delay step after the drop starts.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;

import com.fennenex.animations.Animations;
import com.fennenex.data.Config;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.mlbpamanager14.R;

import org.json.JSONObject;

public class PhysicalObjDisplayRewardStrategy extends AbstractDisplayRewardStrategy {

    public PhysicalObjDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        super(premiosView, premio,delayMultiplier,delayValue,context);
    }

    @Override
    public void setTexts() {
        // Requires a datos object in premio, because optJSONObject gives null when it is missing.
        physicalObjectText.setText(premio.optJSONObject("datos").optString("texto"));
    }

    @Override
    public void setVisibilities() {
        physicalObject.setVisibility(View.VISIBLE);
        physicalObjectNameContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void animate() {
        // Same slide from 200 px above as the other rewards, but with a BounceInterpolator, so the
        // image overshoots and settles at its place within 400 ms.
        Animations.translationYWithFadeInFromTo(physicalObject, -200, 0, 400, new BounceInterpolator(), null, delayMultiplier * delayValue);

        delayMultiplier++;
        // The picture URL is built like the equipment one, from the CDN base, device type, a dot
        // and datos.imagen, with the same fade_in and default image options.
        ImageDownloader.setImageCache(
                Config.config_cdn_base_url + Config.device_type + "." + premio.optJSONObject("datos").optString("imagen"),
                physicalObject,
                AnimationUtils.loadAnimation(context, R.anim.fade_in),
                ImageOptions.getInstance().getImageTiendaLimitadosDefault());

        // Fading the container brings the frame and its text in together; the values 0, 1, 1 reach
        // full opacity at the 150 ms midpoint and hold it.
        ObjectAnimator textAnim = ObjectAnimator.ofFloat(physicalObjectNameContainer, "alpha", 0f, 1f, 1f);
        textAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
        textAnim.start();
    }
}
