/*
 * Builds the two teams from the match JSON in the constructor, fills titles, shields, values and
 * the countdown text once the activity exists, and starts StartChallengesAnimations only after the
 * first layout pass. The animation object is shared with the click handler and with onDestroyView,
 * which sets its pause flag; goToNextFragment pushes the match screen with the same received data,
 * but only while this fragment still has a view.
 */
package com.fennenex.core.challenges.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.fennenex.commons.CommonFragment;
import com.fennenex.core.challenges.AnimacionPartidoFragment;
import com.fennenex.data.Equipo;
import com.fennenex.data.Lang;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

/**
 * Pre-match intro between BackgroundPreviewChallengesFragment and AnimacionPartidoFragment: both
 * teams are presented and their starters shown row by row by StartChallengesAnimations, which then
 * calls goToNextFragment to open the match.
 */
public class StartChallengesFragment extends CommonFragment {
	private boolean local;
	/**
	 * Local team on the left panels, away team on the right.
	 */
	Equipo _local, _away;
	private StartChallengesXML _xml;
	private StartChallengesAnimations _startChallengesAnimations;

	/**
	 * The match JSON is taken from "datos.sprint", else from "datos" itself when it holds
	 * "partido", else from "datos.mi_partido", as AnimacionPartidoFragment does. Both teams need
	 * their "plantilla" to show the starters.
	 */
	public StartChallengesFragment(boolean local, JSONObject receivedData) {
		// The data is kept whole for goToNextFragment, which hands it to the match screen.
		this.local = local;
		this.receivedData = receivedData;

		// receivedData must hold datos; without it obj is null and the next line throws. Example:
		// datos {sprint:{...}} uses the sprint, datos {partido:...} stays as it is, and anything
		// else uses datos.mi_partido.
		JSONObject obj = receivedData.optJSONObject("datos");
		if (obj.optJSONObject("sprint") != null)
			obj = receivedData.optJSONObject("datos").optJSONObject("sprint");
		else if (obj.optJSONObject("partido") == null)
			obj = receivedData.optJSONObject("datos").optJSONObject("mi_partido");

		_local = new Equipo(obj.optJSONObject("local"));
		_away = new Equipo(obj.optJSONObject("visitante"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.challenges_start, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The screen stays on through the intro and the match; AnimacionPartidoFragment clears the
		// flag when the match finishes.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Built here, not in onCreateView, because StartChallengesXML reads getView(), which is
		// set only after onCreateView returns.
		_xml = new StartChallengesXML(this);
		populateViews();

		// The animations read view sizes as soon as they are built, so they wait for the first
		// layout pass.
		final View root = getView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the animations are built only once, not on every later layout.
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				_startChallengesAnimations = StartChallengesAnimations.performAnimations(_xml);
				// Set only after the animations exist, so the click handler never reads a null
				// _startChallengesAnimations.
				setListeners();
			}
		});
	}

	private void populateViews() {
		_xml.tv_left_title_team.setText(_local.getNombreEquipo().toUpperCase());
		_xml.tv_right_title_team.setText(_away.getNombreEquipo().toUpperCase());

		Functions.setShieldTeam(_local.getIdFranquicia(), _xml.iv_left_shield_team, getActivity().getApplicationContext());
		Functions.setShieldTeam(_away.getIdFranquicia(), _xml.iv_right_shield_team, getActivity().getApplicationContext());

		// Each value is drawn in its franchise's main colour.
		_xml.tv_left_team_value.setText(Functions.formatearNumero(_local.getValue()));
		_xml.tv_left_team_value.setTextColor(Functions.getColorPrincipalTeam(_local.getIdFranquicia()));
		_xml.tv_right_team_value.setText(Functions.formatearNumero(_away.getValue()));
		_xml.tv_right_team_value.setTextColor(Functions.getColorPrincipalTeam(_away.getIdFranquicia()));

		// Same text the countdown writes on each tick, showing the full time until it starts.
		_xml.tvp_countdown.setText(StartChallengesCountDown.START_TIME / 1000 + "s · " + Lang.get("retos", "empezar"));
	}

	private void setListeners() {
		// Tapping the countdown skips the remaining rows: the current one finishes and the intro is
		// dismissed.
		_xml.tvp_countdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_startChallengesAnimations.finishCicleAnimation();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Leaving the intro (back) stops its chain, which would otherwise fill rows of the
		// released views; goToNextFragment then opens nothing either.
		if (_startChallengesAnimations != null)
			_startChallengesAnimations._isAppOnPause = true;
		super.onDestroyView();
	}

	/**
	 * Opens the match on top of this fragment without finishing it:
	 * AnimacionPartidoFragment.finishMatch finishes the match, this intro and the background
	 * preview before opening the result.
	 */
	void goToNextFragment() {
		if (getView() != null)
			miInterfaz.cambiarDeFragment(new AnimacionPartidoFragment(receivedData));
	}
}
