/*
 * Runs the result screen's entry animation and the open/close toggle for the detail tables, on
 * views held by a ResultChallengesXML. start creates an instance whose constructor hides the
 * animated views and posts doAnimations to the root view, so sizes such as getHeight are read
 * after layout. Each step schedules its animations at the running _acumulatedDelay and then
 * advances it, which chains the steps in sequence. closeResult and openResult animate six views at
 * once with no delay.
 */
package com.fennenex.core.challenges.result;

import android.view.View;

import com.fennenex.animations.Animations;

public class ResultChallengesAnimations {
	private static final int DURATION_DOWN_BACKGROUND = 500;
	private static final int DURATION_UP_SNOOD = 500;
	private static final int DELAY_DOWN_BACKGROUND = 50;
	private static final int DURATION_SCALE_TEXT_SNOOD = 250;
	private static final int DURATION_BRING_TO_FRONT_LATERAL_SCORES_AND_FADE_CENTER = 250;
	private static final int UP_FADE_IN_MAIN = 250;

	// internal
	int _acumulatedDelay;

	// animations open/close result
	private static final int OPEN_CLOSE_LIST_RESULT = 250;

	// ref
	private ResultChallengesXML _xml;

	public static ResultChallengesAnimations start(ResultChallengesXML xml) {
		return new ResultChallengesAnimations(xml);
	}

	private ResultChallengesAnimations(ResultChallengesXML xml) {
		_xml = xml;

		setViewsInvisible();

		// se espera al layout para animar con las medidas de las vistas
		_xml.root.post(new Runnable() {
			@Override
			public void run() {
				doAnimations();
			}
		});
	}

	private void setViewsInvisible() {
		_xml.result_challenges_ll_snood_result.setVisibility(View.INVISIBLE);
		_xml.background_list.setVisibility(View.INVISIBLE);
		_xml.result_challenges_tvp_show_detail_result.setVisibility(View.INVISIBLE);
		_xml.result_challenges_tv_snood_result.setVisibility(View.INVISIBLE);
		_xml.ll_left_score_container.setVisibility(View.INVISIBLE);
		_xml.ll_right_score_container.setVisibility(View.INVISIBLE);
		_xml.tl_result_main_table_score.setVisibility(View.INVISIBLE);
		_xml.result_challenges_ll_score_star.setVisibility(View.INVISIBLE);
	}

	/**
	 * With these constants the steps start at 50 ms (background), 550 (snood), 1050 (text scale)
	 * and 1250 (lateral scores), then at 1500, 1750, 2000 and 2250 for the four slide-ins, ending
	 * at 2500.
	 */
	private void doAnimations() {
		downBackground();

		upSnood();

		scaleTextSnood();

		bringLateralScoresAndFadeCenterScore();

		upAndFadeIn(_xml.tl_result_main_table_score, UP_FADE_IN_MAIN);
		upAndFadeIn(_xml.result_challenges_tvp_close_result, UP_FADE_IN_MAIN);
		upAndFadeIn(_xml.result_challenges_tvp_show_detail_result, UP_FADE_IN_MAIN);
		upAndFadeIn(_xml.result_challenges_ll_score_star, UP_FADE_IN_MAIN);
	}

	private void downBackground() {
		// Assigning rather than adding resets the chain, so every run starts from 50 ms.
		_acumulatedDelay = DELAY_DOWN_BACKGROUND;

		// The list slides down from one full height above its place; it was hidden at construction
		// and is made visible by the doVisibleView callback.
		Animations.translationY(_xml.background_list, -_xml.background_list.getHeight(), 0, DURATION_DOWN_BACKGROUND, doVisibleView(_xml.background_list),
				_acumulatedDelay, false);
		_acumulatedDelay += DURATION_DOWN_BACKGROUND;
	}

	private void upSnood() {
		Animations.translationY(_xml.result_challenges_ll_snood_result, _xml._heightScreen, 0, DURATION_UP_SNOOD,
				doVisibleView(_xml.result_challenges_ll_snood_result), _acumulatedDelay, false);
		_acumulatedDelay += DURATION_UP_SNOOD;
	}

	private void scaleTextSnood() {
		Animations.scaleXY(_xml.result_challenges_tv_snood_result, 3, 1, DURATION_SCALE_TEXT_SNOOD, null, _acumulatedDelay, false);
		// Only 200 ms is added although the scale lasts 250, so the lateral scores start during
		// its last 50 ms.
		_acumulatedDelay += 200;

	}

	private void bringLateralScoresAndFadeCenterScore() {
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				// The snood text view and the left container were hidden at construction and are
				// made visible only here, in the left slide's callback.
				_xml.result_challenges_tv_snood_result.setVisibility(View.VISIBLE);
				_xml.ll_left_score_container.setVisibility(View.VISIBLE);
				try {
					_xml.result_challenges_tv_snood_result.setAlpha(1);
				} catch (Exception e) {
				}
			}
		};
		// The left container starts at its left edge minus twice its layout width and slides to 0;
		// the right one mirrors this with its right edge plus twice its width.
		Animations.translationX(_xml.ll_left_score_container, _xml.ll_left_score_container.getLeft()
				- _xml.ll_left_score_container.getLayoutParams().width * 2, 0, DURATION_BRING_TO_FRONT_LATERAL_SCORES_AND_FADE_CENTER, callback,
				_acumulatedDelay, false);
		Animations.translationX(_xml.ll_right_score_container, _xml.ll_right_score_container.getRight()
				+ _xml.ll_right_score_container.getLayoutParams().width * 2, 0, DURATION_BRING_TO_FRONT_LATERAL_SCORES_AND_FADE_CENTER,
				doVisibleView(_xml.ll_right_score_container), _acumulatedDelay, false);

		// The center score is shown at once and relies on the fade starting from alpha 0.
		_xml.ll_result_score_center.setVisibility(View.VISIBLE);
		Animations.fadeInOut(_xml.ll_result_score_center, 0, 1, DURATION_BRING_TO_FRONT_LATERAL_SCORES_AND_FADE_CENTER, _acumulatedDelay);
		_acumulatedDelay += DURATION_BRING_TO_FRONT_LATERAL_SCORES_AND_FADE_CENTER;
	}

	private void upAndFadeIn(final View view, int duration) {
		// The view is made visible immediately, then slides up from its own height below its place
		// while fading in from 0.
		view.setVisibility(View.VISIBLE);
		Animations.translationY(view, view.getHeight(), 0, duration, doVisibleView(view), _acumulatedDelay, false);
		Animations.fadeInOut(view, 0, 1, duration, _acumulatedDelay);
		_acumulatedDelay += duration;
	}

	private Runnable doVisibleView(final View view) {
		return new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
			}
		};
	}

	/* open / close result */

	void closeResult() {
		closeResult(_xml.first_table_wrapper);
		closeResult(_xml.inc_table_1);
		closeResult(_xml.second_table_wrapper);
		closeResult(_xml.inc_table_2);
		closeResult(_xml.third_table_wrapper);
		closeResult(_xml.inc_table_3);
		// The detail buttons swap instantly, and the zero-duration fade sets the show button's
		// alpha.
		_xml.result_challenges_tvp_hide_detail_result.setVisibility(View.INVISIBLE);
		_xml.result_challenges_tvp_show_detail_result.setVisibility(View.VISIBLE);
		Animations.fadeInOut(_xml.result_challenges_tvp_show_detail_result, 0, 1, 0, null);
	}

	void openResult() {
		openResult(_xml.first_table_wrapper);
		openResult(_xml.inc_table_1);
		openResult(_xml.second_table_wrapper);
		openResult(_xml.inc_table_2);
		openResult(_xml.third_table_wrapper);
		openResult(_xml.inc_table_3);
		_xml.result_challenges_tvp_hide_detail_result.setVisibility(View.VISIBLE);
		_xml.result_challenges_tvp_show_detail_result.setVisibility(View.INVISIBLE);
		Animations.fadeInOut(_xml.result_challenges_tvp_show_detail_result, 1, 0, 0, null);
	}

	private void closeResult(final View view) {
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				// GONE is applied through the scaleY callback, so the view leaves the layout only
				// when that callback runs.
				view.setVisibility(View.GONE);
			}
		};
		Animations.fadeInOut(view, 1, 0, OPEN_CLOSE_LIST_RESULT);
		Animations.scaleY(view, 1, 0, OPEN_CLOSE_LIST_RESULT, callback, 0);
	}

	private void openResult(final View view) {
		// A view left GONE by closeResult must be made visible before it can scale back from 0.
		view.setVisibility(View.VISIBLE);
		Animations.fadeInOut(view, 0, 1, OPEN_CLOSE_LIST_RESULT);
		Animations.scaleY(view, 0, 1, OPEN_CLOSE_LIST_RESULT, null, 0);
	}
}
