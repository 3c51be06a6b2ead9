/*
 * Fills in and animates the reward card for a player prize, reading the player's data from the
 * "datos" object of the prize JSON. The recogiendo flag picks one of two paths. When it is false,
 * a player marked legend ("leyenda" = "1") is shown under a surprise label, and a placeholder
 * avatar slides in. When it is true, the real name is shown and the avatar animates only once its
 * skin download calls back. The flag starts false, so setRecogiendo has to run before setTexts,
 * setVisibilities and animate for the collecting path to apply.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.fennenex.animations.Animations;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

public class PlayerDisplayRewardStrategy extends AbstractDisplayRewardStrategy
{
	/* Variables para cuando recoge un jugador tiene que activar la animacion al terminar la descarga del skin */
	private RelativeLayout globalPlayerAvatar;
	/**
	 * Copies of the avatar view and prize, kept so the download callback can reach them after
	 * animate has returned.
	 */
	private JSONObject globalPremio;
    private boolean recogiendo;
    
    public PlayerDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context)
    {
		super(premiosView, premio, delayMultiplier, delayValue, context);
	}
    
    public void setRecogiendo(boolean recogiendo) { this.recogiendo = recogiendo; }
	
	@Override
	public void setTexts()
	{
		// The surprise label hides a legend's identity only while not collecting; once collected,
		// the full name is always shown.
		if(premio.optJSONObject("datos").optString("leyenda").equals("1") && !recogiendo)
			playerName.setText(Lang.get("sprints", "jugador_sorpresa"));					
		else
			playerName.setText(premio.optJSONObject("datos").optString("nombre") + " " + premio.optJSONObject("datos").optString("apellidos"));
	
		// optInt yields 0 when "fantasy_total" is absent, so the value shows as a formatted zero.
		teamValue.setText(Functions.formatearNumero(premio.optJSONObject("datos").optInt("fantasy_total")));
	}
	
	@Override
	public void setVisibilities()
	{
		if (recogiendo)
			playerAvatar.setVisibility(View.VISIBLE);
		else
			unknownPlayerAvatar.setVisibility(View.VISIBLE);
		playerInfoContainer.setVisibility(View.VISIBLE);
		playerLevelCircle.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void animate()
	{
		globalPlayerAvatar = playerAvatar;
		globalPremio = premio;
		
		Runnable playerAnimationCallback = new Runnable()
		{
			@Override
			public void run() 
			{
				// Starts the avatar one configured distance above its place (a negative
				// translation) and brings it to 0 over 400 ms while fading it in.
				Animations.translationYWithFadeInFromTo(globalPlayerAvatar, -context.getResources().getDimensionPixelSize(R.dimen.sprint_reward_item_distance_translation), 0f, 400, null, 0L);
				
				// Raises the shared delay step only when the callback runs, so it affects delays
				// computed after that point, not the fades already scheduled in animate.
				delayMultiplier++;
			}
		};
		 
		if (recogiendo)
		{		
			// Both ids are stored as strings and parsed here; a non-numeric value makes
			// Integer.parseInt throw NumberFormatException.
			DownloadSkinPlayer.setSkinJugador(globalPlayerAvatar, Integer.parseInt(globalPremio.optJSONObject("datos").optString("id_jugador")), Integer.parseInt(globalPremio.optJSONObject("datos").optString("id_equipo_real")), playerAnimationCallback);
			
			// The text block fades in over 300 ms after delayMultiplier*delayValue, for example
			// 2*150 = 300 ms.
			ValueAnimator textAnim = ObjectAnimator.ofFloat(playerInfoContainer, "alpha", 0f, 1f, 1f);
			textAnim.setDuration(300).setStartDelay(delayMultiplier*delayValue);
			textAnim.start();
		}
		else
		{
			SimpleAnimation unknownPlayerAnim = new SimpleAnimation();
			// The placeholder needs no download, so it slides and fades at once with the same
			// distance and duration as the real avatar.
			unknownPlayerAnim.newAnimation(unknownPlayerAvatar, "translationY", -context.getResources().getDimensionPixelSize(R.dimen.sprint_reward_item_distance_translation), 0f)
				.setDurationGeneral(400)
				.addAnimation("alpha", 0f, 1f);
			unknownPlayerAnim.start();
			
			ValueAnimator textAnim = ObjectAnimator.ofFloat(playerInfoContainer, "alpha", 0f, 1f, 1f);
			textAnim.setDuration(300).setStartDelay(delayMultiplier*delayValue);
			textAnim.start();
		}
		
		// The level image is assigned before its fade starts, using level 0 when "nivel" is
		// missing.
		ImageDownloader.setImagePlayerLevel(playerLevelCircle, premio.optJSONObject("datos").optInt("nivel"));
		
		ValueAnimator playerLevelAnim = ObjectAnimator.ofFloat(playerLevelCircle, "alpha", 0f, 1f, 1f);
		playerLevelAnim.setDuration(300).setStartDelay(delayMultiplier*delayValue);
		playerLevelAnim.start();
	}
}
