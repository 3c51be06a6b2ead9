/*
 * Looks up every view of the challenge result layout once, starting from the fragment's root view,
 * and holds them in fields. The fragment and its animations then use those fields instead of
 * repeated findViewById calls. It also records the screen size in pixels. It must be built after
 * the fragment's view exists, as happens in onActivityCreated, because the root comes from
 * getView().
 */
package com.fennenex.core.challenges.result;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fennenex.mlbpamanager14.R;

/**
 * Fields are package-private so classes in this package read them directly; the view fields are
 * all assigned in initViews.
 */
public class ResultChallengesXML {
    RelativeLayout
            background_list,
            second_table_wrapper,
            third_table_wrapper,
            first_table_wrapper;

    LinearLayout
            inc_table_1,
            inc_table_2,
            inc_table_3,
            ll_left_score_container,
            ll_right_score_container,
            ll_result_score_center,
            result_challenges_ll_score_star,
            result_challenges_ll_snood_result;

    ImageView
            iv_left_shield,
            iv_right_shield,
            iv_banner,
            iv_local_circle,
            iv_away_circle,
            reward_icon;

    TextView
            result_challenges_tv_snood_result,
            tv_left_team_value,
            tv_left_team_name,
            tv_right_team_value,
            tv_right_team_name,
            tv_acronym_local,
            tv_acronym_away,
            tv_team_details,
            tv_reward,
            score_team_left,
            score_team_right,
            result_challenges_tvp_close_result,
            result_challenges_tvp_show_detail_result,
            result_challenges_tvp_hide_detail_result;

    TableLayout tl_result_main_table_score;

    /**
     * The view that every lookup starts from.
     */
    View root;
    /**
     * Display size in pixels, filled from the default display's metrics when the object is built.
     */
    int _heightScreen,_widthScreen;

    ResultChallengesXML(ResultChallengesFragment resultChallengesFragment) {
        super();

        // getView returns null until the fragment's layout is inflated, so this constructor must
        // not run earlier.
        root = resultChallengesFragment.getView();

        initViews();

        setHeightAndWidthScreen(resultChallengesFragment);
    }

    private void initViews() {
        result_challenges_ll_snood_result = (LinearLayout) root.findViewById(R.id.result_challenges_ll_snood_result);
        background_list = (RelativeLayout) root.findViewById(R.id.background_list);
        result_challenges_tvp_show_detail_result = (TextView) root.findViewById(R.id.result_challenges_tvp_show_detail_result);
        result_challenges_tvp_hide_detail_result = (TextView) root.findViewById(R.id.result_challenges_tvp_hide_detail_result);
        result_challenges_tv_snood_result = (TextView) root.findViewById(R.id.result_challenges_tv_snood_result);

        iv_banner = (ImageView) root.findViewById(R.id.iv_banner);

        // The left and right score panels include the same layout and so share ids such as
        // iv_shield. Each lookup is scoped to its own container so that each side gets its own
        // views.
        ll_left_score_container = (LinearLayout) root.findViewById(R.id.inc_result_score_left);
        iv_left_shield = (ImageView) ll_left_score_container.findViewById(R.id.iv_shield);
        tv_left_team_value = (TextView) ll_left_score_container.findViewById(R.id.tv_team_value);
        tv_left_team_name = (TextView) ll_left_score_container.findViewById(R.id.tv_team_name);

        ll_right_score_container = (LinearLayout) root.findViewById(R.id.inc_result_score_right);
        iv_right_shield = (ImageView) ll_right_score_container.findViewById(R.id.iv_shield);
        tv_right_team_value = (TextView) ll_right_score_container.findViewById(R.id.tv_team_value);
        tv_right_team_name = (TextView) ll_right_score_container.findViewById(R.id.tv_team_name);

        ll_result_score_center = (LinearLayout) root.findViewById(R.id.ll_result_score_center);
        tl_result_main_table_score = (TableLayout) root.findViewById(R.id.tl_result_main_table_score);
        result_challenges_tvp_close_result = (TextView) root.findViewById(R.id.result_challenges_tvp_close_result);

        result_challenges_ll_score_star = (LinearLayout) root.findViewById(R.id.result_challenges_ll_score_star);
        // The fragment fills these three included tables with home runs, local team stats and away
        // team stats, in that order.
        inc_table_1 = (LinearLayout) root.findViewById(R.id.inc_table_1);
        inc_table_2 = (LinearLayout) root.findViewById(R.id.inc_table_2);
        inc_table_3 = (LinearLayout) root.findViewById(R.id.inc_table_3);

        first_table_wrapper = (RelativeLayout) root.findViewById(R.id.first_table_wrapper);
        second_table_wrapper = (RelativeLayout) root.findViewById(R.id.second_table_wrapper);
        third_table_wrapper = (RelativeLayout) root.findViewById(R.id.third_table_wrapper);

        reward_icon = (ImageView) root.findViewById(R.id.reward_icon);
        tv_reward = (TextView) root.findViewById(R.id.tv_reward);
        score_team_left = (TextView) root.findViewById(R.id.score_team_left);
        score_team_right = (TextView) root.findViewById(R.id.score_team_right);

        tv_acronym_local = (TextView) root.findViewById(R.id.tv_acronym_local);
        tv_acronym_away = (TextView) root.findViewById(R.id.tv_acronym_away);
        iv_local_circle = (ImageView) root.findViewById(R.id.iv_local_circle);
        iv_away_circle = (ImageView) root.findViewById(R.id.iv_away_circle);

        tv_team_details = (TextView) root.findViewById(R.id.tv_team_details);
    }

    /**
     * widthPixels and heightPixels are absolute pixels of the activity's default display, not
     * density-independent units.
     */
    private void setHeightAndWidthScreen(ResultChallengesFragment resultChallengesFragment) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        resultChallengesFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        _widthScreen = displaymetrics.widthPixels;
        _heightScreen = displaymetrics.heightPixels;
    }
}
