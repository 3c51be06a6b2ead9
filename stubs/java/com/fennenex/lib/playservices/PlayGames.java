/* Stand-in for the own Play Games wrapper com.fennenex.lib.playservices.PlayGames (around Google Play
 * Games services sign-in, achievements and leaderboards): a plain local sign-in. login() signs the
 * local player in and logout() signs them out; each change is reported, on the main looper, through
 * updateGPS() of the activity the host gave to init() (when it implements InterfazDeRetorno), as a
 * finished sign-in would be. While signed in, unlocked achievements, achievement steps and the best
 * leaderboard scores are kept in memory (the public maps below); showing the achievements or
 * leaderboards shows nothing. */
package com.fennenex.lib.playservices;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fennenex.interfaces.InterfazDeRetorno;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlayGames {
	private static PlayGames instance;

	public final Set<String> unlockedAchievements = new HashSet<String>();
	public final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
	public final Map<String, Integer> leaderboardScores = new HashMap<String, Integer>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private FragmentActivity mActivity;
	private boolean mSignedIn;

	private PlayGames() {
	}

	public static PlayGames getInstance() {
		if (instance == null) instance = new PlayGames();
		return instance;
	}

	/** The host activity, told of sign-in changes through its updateGPS(); null detaches it. */
	public void init(FragmentActivity activity) {
		mActivity = activity;
	}

	/** Whether Play Games can be used from this context; the local sign-in works everywhere. */
	public boolean isSupported(Context context) {
		return context != null;
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public void login() {
		mSignedIn = true;
		reportSignInChange();
	}

	public void logout() {
		mSignedIn = false;
		reportSignInChange();
	}

	public void unlockAchievement(String achievementId) {
		if (!mSignedIn) return;
		unlockedAchievements.add(achievementId);
	}

	public void incrementAchievement(int numSteps, String achievementId) {
		if (!mSignedIn) return;
		Integer steps = achievementSteps.get(achievementId);
		achievementSteps.put(achievementId, (steps == null ? 0 : steps) + numSteps);
	}

	public void submitLeaderboardScore(int score, String leaderboardId) {
		if (!mSignedIn) return;
		Integer best = leaderboardScores.get(leaderboardId);
		if (best == null || score > best) leaderboardScores.put(leaderboardId, score);
	}

	public void showLeaderboards(Activity activity) {
		// The stand-in has no leaderboard screen: nothing is shown.
	}

	public void showAchievements(Activity activity) {
		// The stand-in has no achievements screen: nothing is shown.
	}

	private void reportSignInChange() {
		final FragmentActivity activity = mActivity;
		if (!(activity instanceof InterfazDeRetorno)) return;
		mHandler.post(new Runnable() {
			public void run() {
				((InterfazDeRetorno) activity).updateGPS();
			}
		});
	}
}
