/*
 * Looks up every view of the match intro layout once, from the fragment's root view, and keeps
 * them in package-private fields together with the screen size in pixels. StartChallengesFragment
 * fills the texts and images through these fields, and StartChallengesAnimations, which is handed
 * this object, moves them. The constructor order matters: root is taken first, then the lookups,
 * then the display size.
 */
package com.fennenex.core.challenges.start;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.mlbpamanager14.R;

/**
 * Holds view references for the match intro layout. It must be built after the fragment's view
 * exists, because the constructor reads getView() and looks up every child view right away.
 */
public class StartChallengesXML {
	/**
	 * Kept so the owning fragment stays reachable from this holder.
	 */
	StartChallengesFragment _startChallengesFragment;

	/**
	 * Coloured panels: the centre one behind the logo, the left one for the local team and the
	 * right one for the away team.
	 */
	RelativeLayout
			rl_center_shape_background,
			left_shape_background,
			right_shape_background;

	ImageView
			iv_center_shape_background,
			ball,
			iv_left_shield_team,
			iv_right_shield_team;

	/**
	 * Player rows; no suffix, 2 and 3 are rows one to three, left for the local team and right for
	 * the away team.
	 */
	LinearLayout
			ll_left_player,
			ll_left_player2,
			ll_left_player3,
			ll_right_player,
			ll_right_player2,
			ll_right_player3;

	/**
	 * Per row, the name bar and the included player views on each side.
	 */
	View
			nameContainer,
			nameContainer2,
			nameContainer3,
			start_challenges_inc_jugador_left,
			start_challenges_inc_jugador_left2,
			start_challenges_inc_jugador_left3,
			start_challenges_inc_jugador_right,
			start_challenges_inc_jugador_right2,
			start_challenges_inc_jugador_right3;

	/**
	 * Titles and values per side, the starters heading, the countdown button and the per-row
	 * position and name labels.
	 */
	TextView
			tv_left_title_team,
			tv_right_title_team,
			tv_left_team_value,
			tv_right_team_value,
			tv_starters,
			tvp_countdown,
			tv_position_players,
			tv_position_players2,
			tv_position_players3,
			tv_left_player_name,
			tv_left_player_name2,
			tv_left_player_name3,
			tv_right_player_name,
			tv_right_player_name2,
			tv_right_player_name3;

	/**
	 * The fragment's view at construction; a view created later is not picked up.
	 */
	View root;
	/**
	 * Display size in pixels, read once in the constructor.
	 */
	int widthScreen, heightScreen;

	StartChallengesXML(StartChallengesFragment startChallengesFragment) {
		super();

		_startChallengesFragment = startChallengesFragment;
		// Must be non-null, so this object is built only once the fragment's view exists, as
		// onActivityCreated does.
		root = startChallengesFragment.getView();

		// Runs after root is set, since every lookup goes through it; an id missing from the
		// layout leaves its field null, which fails only where that field is used.
		initViews();

		setHeightAndWidthScreen(startChallengesFragment);
	}

	private void initViews() {
		// Lateral panels with each team's title and shield
		left_shape_background = (RelativeLayout) root.findViewById(R.id.start_challenges_rl_left_shape_background);
		tv_left_title_team = (TextView) root.findViewById(R.id.start_challenges_tv_left_title_team);
		iv_left_shield_team = (ImageView) root.findViewById(R.id.start_challenges_iv_left_shield_team);

		right_shape_background = (RelativeLayout) root.findViewById(R.id.start_challenges_rl_right_shape_background);
		tv_right_title_team = (TextView) root.findViewById(R.id.start_challenges_tv_right_title_team);
		iv_right_shield_team = (ImageView) root.findViewById(R.id.start_challenges_iv_right_shield_team);

		// Center logo and ball
		rl_center_shape_background = (RelativeLayout) root.findViewById(R.id.start_challenges_rl_center_shape_background);
		iv_center_shape_background = (ImageView) root.findViewById(R.id.start_challenges_iv_center_shape_background);
		ball = (ImageView) root.findViewById(R.id.start_challenges_iv_start_challenges_iv_ball);

		// Position labels and name bars of the three rows
		tv_position_players = (TextView) root.findViewById(R.id.start_challenges_tv_position_players);
		tv_position_players2 = (TextView) root.findViewById(R.id.start_challenges_tv_position_players2);
		tv_position_players3 = (TextView) root.findViewById(R.id.start_challenges_tv_position_players3);

		nameContainer = root.findViewById(R.id.nameContainer);
		nameContainer2 = root.findViewById(R.id.nameContainer2);
		nameContainer3 = root.findViewById(R.id.nameContainer3);

		// Facing players, left for the local team and right for the away team
		ll_left_player = (LinearLayout) root.findViewById(R.id.start_challenges_ll_left_player);
		// Row one: the local player on the left and the away player on the right, each with a
		// container, an included player view and a name label.
		start_challenges_inc_jugador_left = root.findViewById(R.id.start_challenges_inc_jugador_left);
		tv_left_player_name = (TextView) root.findViewById(R.id.start_challenges_tv_left_player_name);
		ll_right_player = (LinearLayout) root.findViewById(R.id.start_challenges_ll_right_player);
		start_challenges_inc_jugador_right = root.findViewById(R.id.start_challenges_inc_jugador_right);
		tv_right_player_name = (TextView) root.findViewById(R.id.start_challenges_tv_right_player_name);

		// Row two, laid out as row one.
		ll_left_player2 = (LinearLayout) root.findViewById(R.id.start_challenges_ll_left_player2);
		start_challenges_inc_jugador_left2 = root.findViewById(R.id.start_challenges_inc_jugador_left2);
		tv_left_player_name2 = (TextView) root.findViewById(R.id.start_challenges_tv_left_player_name2);
		ll_right_player2 = (LinearLayout) root.findViewById(R.id.start_challenges_ll_right_player2);
		start_challenges_inc_jugador_right2 = root.findViewById(R.id.start_challenges_inc_jugador_right2);
		tv_right_player_name2 = (TextView) root.findViewById(R.id.start_challenges_tv_right_player_name2);

		// Row three, laid out as row one.
		ll_left_player3 = (LinearLayout) root.findViewById(R.id.start_challenges_ll_left_player3);
		start_challenges_inc_jugador_left3 = root.findViewById(R.id.start_challenges_inc_jugador_left3);
		tv_left_player_name3 = (TextView) root.findViewById(R.id.start_challenges_tv_left_player_name3);
		ll_right_player3 = (LinearLayout) root.findViewById(R.id.start_challenges_ll_right_player3);
		start_challenges_inc_jugador_right3 = root.findViewById(R.id.start_challenges_inc_jugador_right3);
		tv_right_player_name3 = (TextView) root.findViewById(R.id.start_challenges_tv_right_player_name3);

		// Team values, starters title and countdown button
		tv_left_team_value = (TextView) root.findViewById(R.id.start_challenges_iv_left_team_value);
		tv_right_team_value = (TextView) root.findViewById(R.id.start_challenges_iv_right_team_value);
		tv_starters = (TextView) root.findViewById(R.id.start_challenges_tv_starters);
		tvp_countdown = (TextView) root.findViewById(R.id.start_challenges_tvp_countdown);
	}

	/**
	 * Stores the display size in pixels at construction time. getActivity() must be non-null here,
	 * which holds because the fragment is attached when its view exists.
	 */
	private void setHeightAndWidthScreen(StartChallengesFragment startChallengesFragment) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The screen size at this moment is kept, so a later rotation is not reflected in the
		// fields.
		startChallengesFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		widthScreen = displaymetrics.widthPixels;
		heightScreen = displaymetrics.heightPixels;
	}
}
