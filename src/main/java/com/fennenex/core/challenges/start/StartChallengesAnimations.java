/*
 * Runs the pre-match intro for a challenge as one chain of animation callbacks that the
 * constructor starts. First the centre logo drops and flips in two halves while its drawable is
 * swapped. Then the ball scales in, and the side panels, team values, starters text and countdown
 * button appear. Next it loops in cycles of three rows, each row pairing the local and away player
 * for the next position in _playerOrder: the row's label and names slide in, the two player views
 * follow, and then the rows fade out upward. After the ninth position, or once
 * finishCicleAnimation clears the loop flag, the panels, logo and team values leave the screen,
 * the countdown is cancelled and the fragment moves on. The callbacks share their progress through
 * counters, so each step must run only from the end callback of the step before it.
 */
package com.fennenex.core.challenges.start;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.data.Constant;
import com.fennenex.data.Equipo;
import com.fennenex.data.Jugador;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.lib.animations.Flip3dAnimation;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.DisplayUtils;
import com.fennenex.tools.Functions;

public class StartChallengesAnimations {

	/**
	 * Each Flip3dAnimation half lasts this long, so the whole logo flip takes 600 ms.
	 */
	private static final int DURATION_FLIP3D = 300;
	private final StartChallengesXML startChallengesXML;
	private Context _context;

	private static final int DELAY_BACKGROUND_AND_PLAYERS = 3000;

	private static final int DURATION_SHOW_BACKGROUND_PLAYERS = 500;
	private static final int DURATION_MOVE_BACKGROUND_PLAYERS = 500;
	private static final int DURATION_DISMISH = 1000;
	private static final int DURATION_SHOW_COUNTDOWN_BUTTON = 300;
	private static final int DURATION_SHOW_LATERAL_PANELS = 500;
	private static final int DURATION_SHOW_TEAM_VALUES = 500;
	private static final int DURATION_SHOW_TEXT_STARTERS = 300;
	private static final int DURATION_DOWN_LOGO = 1000;
	private static final int DURATION_SHOW_PLAYERS = 200;
	private static final int DURATION_SCALE_BALLS = 100;
	/**
	 * Index into _playerOrder of the next position to fill; setSixNextPlayers advances it by three
	 * per cycle, and cicleOrDismiss stops looping once it reaches 9.
	 */
	private int _counterPlayersDisplayed = 0;
	/**
	 * Nine positions are shown three per cycle, so a full intro runs three cycles: catcher, first
	 * and second base; then third base, short stop and left field; then centre field, right field
	 * and starting pitcher.
	 */
	private Constant.BaseballerFieldPos _playerOrder[] = { Constant.BaseballerFieldPos.CATCHER, Constant.BaseballerFieldPos.FIRST_BASEMAN,
			Constant.BaseballerFieldPos.SECOND_BASEMAN, Constant.BaseballerFieldPos.THIRD_BASEMAN, Constant.BaseballerFieldPos.SHORT_STOP,
			Constant.BaseballerFieldPos.LEFT_FIELDER, Constant.BaseballerFieldPos.CENTER_FIELDER, Constant.BaseballerFieldPos.RIGHT_FIELDER,
			Constant.BaseballerFieldPos.PITCHER_STARTER };

	/**
	 * Gives the first row ever shown an 1100 ms delay and every later row 50 ms.
	 */
	private boolean isFirstTimeBackgroundPlayersIsShowed = true;
	/**
	 * Cleared only by finishCicleAnimation; while it is true, rows keep chaining and new cycles
	 * start.
	 */
	private boolean continueCicleAnimation = true;
	/**
	 * Never reset; its value modulo 3 picks which of the three row slots the next show step
	 * animates.
	 */
	private int playerRowsDisplayed = 0;
	/**
	 * Rows shown since the last three-row dismissal; dismissBunchOfPlayers fades that many rows.
	 */
	private int playerDisplayed = 0;
	boolean _isAppOnPause = false;
	private StartChallengesCountDown startChallengesCountDown;

	/**
	 * The constructor itself starts the chain, so the views must already be laid out, because
	 * every offset comes from getWidth/getHeight, which return 0 before layout.
	 */
	private StartChallengesAnimations(StartChallengesXML startChallengesXML) {
		this.startChallengesXML = startChallengesXML;
		this._context = startChallengesXML._startChallengesFragment.getActivity();
		downLogo();
	}

	public static StartChallengesAnimations performAnimations(StartChallengesXML startChallengesXML) {
		return new StartChallengesAnimations(startChallengesXML);
	}

	private void downLogo() {
		// Moves the logo container by half the logo image height; when that ends, the first flip
		// half starts.
		Animations.translationY(startChallengesXML.rl_center_shape_background, startChallengesXML.iv_center_shape_background.getHeight() / 2, DURATION_DOWN_LOGO,
				callbackForDownLogo(), 0);
	}
	
	private void upLogo() {
		// Sends the logo container up by 1.5 times the image height, e.g. −300 for a 200 px image,
		// with no callback.
		Animations.translationY(startChallengesXML.rl_center_shape_background, -( (float) startChallengesXML.iv_center_shape_background.getHeight() * (float)1.5f), DURATION_DOWN_LOGO,
				null, 0);
	}

	private Runnable callbackForDownLogo() {
		return new Runnable() {
			public void run() {
				// The first half turns the container from 0 to −90 degrees, edge-on, so the
				// drawable swap in the next callback happens out of view.
				Flip3dAnimation.start(startChallengesXML.rl_center_shape_background, DURATION_FLIP3D, callbackFor3dFlip(), 0, -90);
			}
		};
	}
	private Runnable callbackFor3dFlip() {
		return new Runnable() {
			public void run() {	
				startChallengesXML.iv_center_shape_background.setBackgroundResource(R.drawable.versus_top_prepartido_android);
				// The second half turns it from 90 back to 0 with the new drawable, and its end
				// launches the ball and the side panels together.
				Flip3dAnimation.start(startChallengesXML.rl_center_shape_background, DURATION_FLIP3D, callbackFor3dFlip2(), 90, 0);
			}
		};
	}
	private Runnable callbackFor3dFlip2() {
		return new Runnable() {
			public void run() {	
				scaleBall();
				showLateralPanels();
			}
		};
	}

	private void scaleBall() {
		startChallengesXML.ball.setVisibility(View.VISIBLE);
		Animations.scaleXY(startChallengesXML.ball, 0f, 1f, DURATION_SCALE_BALLS, callbackForScalingBall(), 0);
	}

	private void showLateralPanels() {

		// The left panel moves to minus 27% of its width; the right one to the screen width minus
		// half its width, e.g. 1080 − 200 = 880 for a 400 px panel.
		Animations.translationX(startChallengesXML.left_shape_background,
				-((float) startChallengesXML.left_shape_background.getWidth() * .27f), DURATION_SHOW_LATERAL_PANELS, null, 0);
		Animations.translationX(startChallengesXML.right_shape_background,
				((float) startChallengesXML.widthScreen) - ((float) startChallengesXML.right_shape_background.getWidth() * .5f),
				DURATION_SHOW_LATERAL_PANELS, null, 0);
	}

	private void hideLateralPanels(Runnable finishCallback) {

		// Only the left panel carries the callback; both run 1000 ms with no delay, so they end
		// together.
		Animations.translationX(startChallengesXML.left_shape_background, -startChallengesXML.widthScreen, DURATION_DISMISH, finishCallback, 0);
		Animations.translationX(startChallengesXML.right_shape_background, startChallengesXML.widthScreen, DURATION_DISMISH, null, 0);
	}

	private Runnable callbackForScalingBall() {
		return new Runnable() {
			public void run() {
				showTeamValues();
				showTextStarters();
				showButtonCountdown();
				startAnimationCicle();
			}
		};
	}

	private void showTeamValues() {
		startChallengesXML.tv_left_team_value.setVisibility(View.VISIBLE);
		startChallengesXML.tv_right_team_value.setVisibility(View.VISIBLE);
		// Both values move in mirror by 95% of the left label's width, e.g. 190 px for a 200 px
		// label.
		int movement = (int) (startChallengesXML.tv_left_team_value.getWidth() * 0.95);
		Animations.translateMirror(startChallengesXML.tv_left_team_value, startChallengesXML.tv_right_team_value, movement, DURATION_SHOW_TEAM_VALUES,
				null, 0);
	}

	private void hideTeamValues() {
		Animations.translationX(startChallengesXML.tv_left_team_value, -startChallengesXML.widthScreen, DURATION_DISMISH, null, 0);
		Animations.translationX(startChallengesXML.tv_right_team_value, startChallengesXML.widthScreen, DURATION_DISMISH, null, 0);
	}

	private void showTextStarters() {
		int movement = -(int) (startChallengesXML.heightScreen * 0.11);
		startChallengesXML.tv_starters.setVisibility(View.VISIBLE);
		Animations.translationYWithFadeIn(startChallengesXML.tv_starters, movement, DURATION_SHOW_TEXT_STARTERS, null, 0);
	}

	private void showButtonCountdown() {
		// Raised by a quarter of its layout height, e.g. −30 for 120 px, after an 800 ms delay;
		// when it ends, the labels and name containers of all three rows become visible, which is
		// about when the first row's 1100 ms delay runs out.
		int movement = (int) (-startChallengesXML.tvp_countdown.getLayoutParams().height * 0.25);
		int delay = 800;
		Runnable callbackOnEnd = new Runnable() {
			public void run(){
				startChallengesXML.tv_position_players.setVisibility(View.VISIBLE);
				startChallengesXML.tv_position_players2.setVisibility(View.VISIBLE);
				startChallengesXML.tv_position_players3.setVisibility(View.VISIBLE);
				
				startChallengesXML.nameContainer.setVisibility(View.VISIBLE);
				startChallengesXML.nameContainer2.setVisibility(View.VISIBLE);
				startChallengesXML.nameContainer3.setVisibility(View.VISIBLE);
			}
		};
		Animations.translationY(startChallengesXML.tvp_countdown, movement, DURATION_SHOW_COUNTDOWN_BUTTON, callbackOnEnd, delay);
	}

	private void startAnimationCicle() {
		resetComponentsAnimationCicle();
		setSixNextPlayers();
		showBackgroundAndPlayers();
	}

	/**
	 * Puts every row back to its start before a cycle: full alpha undoes the last fade-out, labels
	 * and names go to the display's bottom edge, left players sit just off the left edge and right
	 * players at the right edge. The row Y values are heightScreen minus 63.3%, 46.5% and 29.8% of
	 * it, e.g. 367, 535 and 702 for a height of 1000.
	 */
	private void resetComponentsAnimationCicle() {
		// Reseteo de alfas
		startChallengesXML.ll_right_player.setAlpha(1f);
		startChallengesXML.ll_left_player.setAlpha(1f);
		startChallengesXML.ll_right_player2.setAlpha(1f);
		startChallengesXML.ll_left_player2.setAlpha(1f);
		startChallengesXML.ll_right_player3.setAlpha(1f);
		startChallengesXML.ll_left_player3.setAlpha(1f);
		
		// Reseteo de posiciones de nombres
		float initialYforNames = DisplayUtils.getDisplayMetrics(_context).heightPixels;
		
		startChallengesXML.tv_position_players.setY(initialYforNames);
		startChallengesXML.tv_position_players2.setY(initialYforNames);
		startChallengesXML.tv_position_players3.setY(initialYforNames);
		
		startChallengesXML.nameContainer.setY(initialYforNames);
		startChallengesXML.nameContainer2.setY(initialYforNames);
		startChallengesXML.nameContainer3.setY(initialYforNames);
		
		startChallengesXML.ll_left_player.setX(-startChallengesXML.ll_left_player.getWidth());
		startChallengesXML.ll_left_player.setY(startChallengesXML.heightScreen-(int) (startChallengesXML.heightScreen * 0.633));

		startChallengesXML.ll_left_player2.setX(-startChallengesXML.ll_left_player2.getWidth());
		startChallengesXML.ll_left_player2.setY(startChallengesXML.heightScreen-(int) (startChallengesXML.heightScreen * 0.465));
		
		startChallengesXML.ll_left_player3.setX(-startChallengesXML.ll_left_player3.getWidth());
		startChallengesXML.ll_left_player3.setY(startChallengesXML.heightScreen-(int) (startChallengesXML.heightScreen * 0.298));

		startChallengesXML.ll_right_player.setX(startChallengesXML.widthScreen);
		startChallengesXML.ll_right_player.setY(startChallengesXML.heightScreen-(int) (startChallengesXML.heightScreen * 0.633));

		startChallengesXML.ll_right_player2.setX(startChallengesXML.widthScreen);
		startChallengesXML.ll_right_player2.setY(startChallengesXML.heightScreen-(int) (startChallengesXML.heightScreen * 0.465));
		
		startChallengesXML.ll_right_player3.setX(startChallengesXML.widthScreen);
		startChallengesXML.ll_right_player3.setY(startChallengesXML.heightScreen-(int) (startChallengesXML.heightScreen * 0.298));

	}

	/**
	 * Both sides of a row read the same _playerOrder index, and the counter advances once per row,
	 * so each row shows the local and away player for one position.
	 */
	private void setSixNextPlayers() {
		Equipo localTeam = startChallengesXML._startChallengesFragment._local;
		Equipo awayTeam = startChallengesXML._startChallengesFragment._away;

		setPositionNameFaceAndShirtPlayer(localTeam, startChallengesXML.tv_left_player_name, startChallengesXML.start_challenges_inc_jugador_left, startChallengesXML.tv_position_players);
		setPositionNameFaceAndShirtPlayer(awayTeam, startChallengesXML.tv_right_player_name, startChallengesXML.start_challenges_inc_jugador_right, startChallengesXML.tv_position_players);
		_counterPlayersDisplayed++;

		setPositionNameFaceAndShirtPlayer(localTeam, startChallengesXML.tv_left_player_name2, startChallengesXML.start_challenges_inc_jugador_left2, startChallengesXML.tv_position_players2);
		setPositionNameFaceAndShirtPlayer(awayTeam, startChallengesXML.tv_right_player_name2, startChallengesXML.start_challenges_inc_jugador_right2, startChallengesXML.tv_position_players2);
		_counterPlayersDisplayed++;

		setPositionNameFaceAndShirtPlayer(localTeam, startChallengesXML.tv_left_player_name3, startChallengesXML.start_challenges_inc_jugador_left3, startChallengesXML.tv_position_players3);
		setPositionNameFaceAndShirtPlayer(awayTeam, startChallengesXML.tv_right_player_name3, startChallengesXML.start_challenges_inc_jugador_right3, startChallengesXML.tv_position_players3);
		_counterPlayersDisplayed++;

	}

	/**
	 * Establece valores en el jugador
	 */
	private void setPositionNameFaceAndShirtPlayer(Equipo team, TextView name, View inc_jugador, TextView tvPlayerFieldPosition) {
		// The counter must stay below 9; if the team has no player there, the row keeps the skin,
		// name and label it had before.
		Jugador player = team.getPlayerByPosCampo(_playerOrder[_counterPlayersDisplayed].ordinal());
		if (player != null) {
			DownloadSkinPlayer.setSkinJugador(inc_jugador, player.getIdJugador(), team.getIdFranquicia());
			name.setText(player.getNombre().toUpperCase() + " " + player.getApellido().toUpperCase());
			tvPlayerFieldPosition.setText(Functions.getPosCampoAcronym(player.getId_pos_campo()));
		}
	}

	private void showBackgroundAndPlayers() {

		Runnable callback = new Runnable() {
			public void run() {
				showPlayers();
			}
		};

		// Targets for the labels and names of rows 3, 2 and 1; for a 2000 px display the labels
		// get −300, −600 and −960 and the names 1010, 1348 and 1682 for rows 1 to 3.
		final int offsetInitialForBackgroundPlayers3 = (int) (-DisplayUtils.getDisplayMetrics(_context).heightPixels * 0.15);
		final int offsetInitialForBackgroundPlayers2 = (int) (-DisplayUtils.getDisplayMetrics(_context).heightPixels * 0.3);
		final int offsetInitialForBackgroundPlayers = (int) (-DisplayUtils.getDisplayMetrics(_context).heightPixels * 0.48);

		final int offsetInitialForPlayerNames1 = (int) (DisplayUtils.getDisplayMetrics(_context).heightPixels - DisplayUtils.getDisplayMetrics(_context).heightPixels * 0.495);
		final int offsetInitialForPlayerNames2 = (int) (DisplayUtils.getDisplayMetrics(_context).heightPixels - DisplayUtils.getDisplayMetrics(_context).heightPixels * 0.326);
		final int offsetInitialForPlayerNames3 = (int) (DisplayUtils.getDisplayMetrics(_context).heightPixels - DisplayUtils.getDisplayMetrics(_context).heightPixels * 0.159);

		int delay = 1100;
		if (isFirstTimeBackgroundPlayersIsShowed == false) {
			delay = 50;
		}
		switch (playerRowsDisplayed % 3) {
		case 0:
			Animations.translationYWithFadeIn(startChallengesXML.tv_position_players, offsetInitialForBackgroundPlayers, DURATION_MOVE_BACKGROUND_PLAYERS, null, delay);
			// Only the name container carries the callback, so showPlayers starts once the names
			// land; the label runs alongside with the same timing.
			Animations.translationYWithFadeIn(startChallengesXML.nameContainer, offsetInitialForPlayerNames1, DURATION_MOVE_BACKGROUND_PLAYERS, callback, delay);
			playerDisplayed++;
			break;
		case 1:
			Animations.translationYWithFadeIn(startChallengesXML.tv_position_players2, offsetInitialForBackgroundPlayers2, DURATION_MOVE_BACKGROUND_PLAYERS, null, delay);
			Animations.translationYWithFadeIn(startChallengesXML.nameContainer2, offsetInitialForPlayerNames2, DURATION_MOVE_BACKGROUND_PLAYERS, callback, delay);
			playerDisplayed++;
			break;
		case 2:
			Animations.translationYWithFadeIn(startChallengesXML.tv_position_players3, offsetInitialForBackgroundPlayers3, DURATION_MOVE_BACKGROUND_PLAYERS, null, delay);
			Animations.translationYWithFadeIn(startChallengesXML.nameContainer3, offsetInitialForPlayerNames3, DURATION_MOVE_BACKGROUND_PLAYERS, callback, delay);
			playerDisplayed++;
			break;
		}

		// This is set after the switch, so the current call still used the long delay.
		isFirstTimeBackgroundPlayersIsShowed = false;
	}

	private void showPlayers() {

		Runnable callback = new Runnable() {
			public void run() {
				// After slots 0 and 1, the next row of the cycle is shown; after slot 2, the rows
				// fade out. If the flag is cleared, the rows shown so far are dismissed at once,
				// without the increment.
				if (continueCicleAnimation) {
					if (playerRowsDisplayed % 3 < 2) {
						playerRowsDisplayed++;
						showBackgroundAndPlayers();
					} else {
						playerRowsDisplayed++;
						dismissBunchOfPlayers();
					}
				} else {
					dismissBunchOfPlayers();
				}
			}
		};

		/*
		 * Desplazamiento horizontal de los jugadores desde los laterales hacia el centro de la pantalla
		 */
		float moveRight;
		float moveLeft;
		
		// With width 1080 and 200 px rows, moveRight is 540 − 300 = 240 and moveLeft is 540 + 300
		// − 200 = 640, leaving a gap from 440 to 640 that is centred on 540. Row 1's widths serve
		// all three rows.
		moveRight = (startChallengesXML.widthScreen * 0.5f) - (startChallengesXML.ll_left_player.getWidth() * 1.5f);
		moveLeft = startChallengesXML.widthScreen * 0.5f + startChallengesXML.ll_right_player.getWidth() * 1.5f - startChallengesXML.ll_right_player.getWidth();
		switch (playerRowsDisplayed % 3) {
		case 0:
			startChallengesXML.ll_left_player.setVisibility(View.VISIBLE);
			startChallengesXML.ll_right_player.setVisibility(View.VISIBLE);
			// The left slide may carry the one-time countdown start; the right slide carries the
			// callback that advances the cycle.
			Animations.translationX(startChallengesXML.ll_left_player, moveRight, DURATION_SHOW_PLAYERS, getCountdownCallbackIfNeedIt(), 0);
			Animations.translationX(startChallengesXML.ll_right_player, moveLeft, DURATION_SHOW_PLAYERS, callback, 0);
			break;
		case 1:
			startChallengesXML.ll_left_player2.setVisibility(View.VISIBLE);
			startChallengesXML.ll_right_player2.setVisibility(View.VISIBLE);
			Animations.translationX(startChallengesXML.ll_left_player2, moveRight, DURATION_SHOW_PLAYERS, getCountdownCallbackIfNeedIt(), 0);
			Animations.translationX(startChallengesXML.ll_right_player2, moveLeft, DURATION_SHOW_PLAYERS, callback, 0);
			break;
		case 2:
			startChallengesXML.ll_left_player3.setVisibility(View.VISIBLE);
			startChallengesXML.ll_right_player3.setVisibility(View.VISIBLE);
			Animations.translationX(startChallengesXML.ll_left_player3, moveRight, DURATION_SHOW_PLAYERS, getCountdownCallbackIfNeedIt(), 0);
			Animations.translationX(startChallengesXML.ll_right_player3, moveLeft, DURATION_SHOW_PLAYERS, callback, 0);
			break;
		}
	}

	/**
	 * Fades the counted rows up after 500 ms, and only the last of them carries cicleOrDismiss, so
	 * the next step runs once; with playerDisplayed 2, rows 1 and 2 fade and row 2's names carry
	 * it.
	 */
	private void dismissBunchOfPlayers() {
		Runnable cicleOrDismiss = new Runnable() {
			@Override
			public void run() {
				// Once the intro has been left (StartChallengesFragment sets the flag) the chain stops
				// here and nothing else is scheduled.
				if (_isAppOnPause == false) {
					// A counter of 9 means that every position has been shown.
					if (continueCicleAnimation && _counterPlayersDisplayed < _playerOrder.length) {
						startAnimationCicle();
					} else {
						animationDismish();
					}
				}
			}
		};
		// Three label heights upward, e.g. −180 for a 60 px label.
		final int offsetEnd = -startChallengesXML.tv_position_players.getLayoutParams().height * 3;

		// Solo la ultima fila visible lleva el callback que continua el ciclo
		Runnable callback = null;
		if (playerDisplayed >= 1) {
			if (playerDisplayed == 1) {
				callback = cicleOrDismiss;
			}
			
			
			Animations.translationYWithFadeOut(startChallengesXML.ll_left_player, offsetEnd, 500, null, 500);
			Animations.translationYWithFadeOut(startChallengesXML.ll_right_player, offsetEnd, 500, null, 500);

			Animations.translationYWithFadeOut(startChallengesXML.tv_position_players, offsetEnd, 500, null, 500);
			Animations.translationYWithFadeOut(startChallengesXML.nameContainer, offsetEnd, 500, callback, 500);
		}
		
		if (playerDisplayed >= 2) {
			if (playerDisplayed == 2) {
				callback = cicleOrDismiss;
			}
			
			Animations.translationYWithFadeOut(startChallengesXML.ll_left_player2, offsetEnd, 500, null, 500);
			Animations.translationYWithFadeOut(startChallengesXML.ll_right_player2, offsetEnd, 500, null, 500);

			Animations.translationYWithFadeOut(startChallengesXML.tv_position_players2, offsetEnd, 500, null, 500);
			Animations.translationYWithFadeOut(startChallengesXML.nameContainer2, offsetEnd, 500, callback, 500);
		}

		if (playerDisplayed >= 3) {
			Animations.translationYWithFadeOut(startChallengesXML.ll_left_player3, offsetEnd, 500, null, 500);
			Animations.translationYWithFadeOut(startChallengesXML.ll_right_player3, offsetEnd, 500, null, 500);

			Animations.translationYWithFadeOut(startChallengesXML.tv_position_players3, offsetEnd, 500, null, 500);
			Animations.translationYWithFadeOut(startChallengesXML.nameContainer3, offsetEnd, 500, cicleOrDismiss, 500);

			// Resets after the third row, so the next cycle counts its rows from zero.
			playerDisplayed = 0;
		}
	}

	/**
	 * Returns a starter only while no countdown exists; the countdown is created when the slide
	 * carrying it ends.
	 */
	private Runnable getCountdownCallbackIfNeedIt(){
		if(startChallengesCountDown != null){
			return null;
		}else{
			return new Runnable() {
				@Override
				public void run() {
					startChallengesCountDown = new StartChallengesCountDown(null, startChallengesXML.tvp_countdown);
					startChallengesCountDown.start();
				}
			};
		}
	}
	
	/**
	 * Only the left panel's end calls finishAnimationsAndCountdown; the logo and team values leave
	 * in parallel.
	 */
	private void animationDismish() {
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				finishAnimationsAndCountdown();
			}
		};
		
		hideLateralPanels(callback);
		upLogo();
		hideTeamValues();
	}

	/**
	 * Restores the shared remaining time to 18000 ms before cancelling; it needs the countdown to
	 * have been created by an earlier row slide.
	 */
	private void finishAnimationsAndCountdown() {
		StartChallengesCountDown._millisUntilFinished = StartChallengesCountDown.START_TIME;
		startChallengesCountDown.cancel();
		startChallengesXML._startChallengesFragment.goToNextFragment();
	}

	/**
	 * Fades the countdown and starters text over 500 ms and clears the flag, so the next row
	 * callback dismisses the rows shown and the intro ends.
	 */
	public void finishCicleAnimation() {
		SimpleAnimation fadeOutAnim = new SimpleAnimation();
		fadeOutAnim.newAnimation(startChallengesXML.tvp_countdown, "alpha", 1f, 0f).setDurationDefault(500).newAnimation(startChallengesXML.tv_starters, "alpha", 1f, 0f)
				.start();
		continueCicleAnimation = false;
	}
}
