/*
 * Shows an equipment reward: it reveals the equipment image and name, sets the name from
 * premio.datos, and slides the image in while loading the item picture into it from the CDN. The
 * name fades in one delay step after the image's slide begins.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.fennenex.animations.Animations;
import com.fennenex.data.Config;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.mlbpamanager14.R;

import org.json.JSONObject;

public class EquipmentDisplayRewardStrategy extends AbstractDisplayRewardStrategy {

    public EquipmentDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        super(premiosView, premio,delayMultiplier,delayValue,context);
    }

    @Override
    public void setTexts() {
        // optJSONObject returns null when datos is absent, so this reward needs a datos object
        // holding nombre.
        equipmentText.setText(premio.optJSONObject("datos").optString("nombre"));
    }

    @Override
    public void setVisibilities() {
        equipmentImage.setVisibility(View.VISIBLE);
        equipmentText.setVisibility(View.VISIBLE);
    }

    @Override
    public void animate() {
        // The slide starts at the current step; the image download below is requested right away
        // with no delay of its own.
        Animations.translationYWithFadeInFromTo(equipmentImage, -200, 0, 400, null, delayMultiplier * delayValue);

        delayMultiplier++;
        // The URL joins the CDN base, the device type, a dot and datos.imagen; a fade_in animation
        // and the limited-shop default image options are passed to ImageDownloader with the target
        // view.
        ImageDownloader.setImageCache(
                Config.config_cdn_base_url + Config.device_type + "." + premio.optJSONObject("datos").optString("imagen"),
                equipmentImage,
                AnimationUtils.loadAnimation(context, R.anim.fade_in),
                ImageOptions.getInstance().getImageTiendaLimitadosDefault());

        // Uses the step already raised above, so the name appears one delayValue after the image.
        ObjectAnimator textAnim = ObjectAnimator.ofFloat(equipmentText, "alpha", 0f, 1f, 1f);
        textAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
        textAnim.start();
    }
}
