/*
 * Fills the result screen's tables from match data. Inning scores go into cells that already exist
 * in two rows. Home runs, hitters and pitchers get rows built by Layer.inflar and appended to a
 * given ViewGroup. The hitter and pitcher builders add a header row with a localized name label,
 * then one row per PlayerVO whose text color alternates through getCurrentColor, with every cell
 * written by setValueAndColor. Each list method ends its table with a trailing row, and averages
 * are formatted by placesDecimal.
 */
package com.fennenex.core.challenges.result;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.challenges.Match;
import com.fennenex.data.Lang;
import com.fennenex.mlbpamanager14.R;

import java.text.DecimalFormat;
import java.util.List;

public class HelperTable {
	/**
	 * Writes innings 1 to 9 into children 1 to 9 of each table and leaves child 0 untouched, so
	 * each table needs at least ten children and each inning list at least nine entries.
	 */
	static void addInnings(ViewGroup table1, ViewGroup table2, Match json) {
		for (int i = 1; i < 10; i++) {
			TextView tv_table_1 = (TextView) table1.getChildAt(i);
			tv_table_1.setText(json.inningsLocal.get(i - 1)._value);
			TextView tv_table_2 = (TextView) table2.getChildAt(i);
			tv_table_2.setText(json.inningsAway.get(i - 1)._value);
		}
	}

	static void addHomeRuns(ViewGroup table, List<HomeRunVO> homeRuns, Context context) {
		// An empty list yields one placeholder row with the localized text under key sin_homeruns,
		// and the loop below then adds nothing.
		if (homeRuns.isEmpty()) {
			TableRow table_row = (TableRow) Layer.inflar(context, R.layout.inc_result_challenges_list_first_table_row_home_run_empty_result, null, false);
			((TextView) table_row.findViewById(R.id.tv_text_empty)).setText(Lang.get("retos", "sin_homeruns"));
			table.addView(table_row);
		}

		for (HomeRunVO homeRun : homeRuns) {
			LinearLayout table_row = (LinearLayout) Layer.inflar(context, R.layout.inc_result_challenges_list_first_table_row_home_run_result, null, false);
			((TextView) table_row.findViewById(R.id.tv_text)).setText(homeRun.getMixText());
			((ImageView) table_row.findViewById(R.id.icon)).setColorFilter(homeRun.colorTeam, PorterDuff.Mode.SRC_ATOP);
			table.addView(table_row);
		}
		// The margin row is appended whether or not the list was empty.
		setFinishMargin(table, context);
	}

	static void addHitters(ViewGroup table, List<PlayerVO> players, Context context) {
		RelativeLayout table_header_hitters = (RelativeLayout) Layer.inflar(context, R.layout.inc_result_challenges_list_first_table_row_hitter_result,
				null, false);
		((TextView) table_header_hitters.findViewById(R.id.text_name)).setText(Lang.get("retos", "nombre_bateador"));
		table.addView(table_header_hitters);

		int i = 0;
		// The first player row uses dark_brown, then getCurrentColor(0) gives light_brown for the
		// second row and getCurrentColor(1) dark_brown for the third, so rows alternate; the
		// header row is not recolored here.
		int color = R.color.dark_brown;

		for (PlayerVO hitter : players) {
			RelativeLayout table_row_hitter = (RelativeLayout) Layer.inflar(context, R.layout.inc_result_challenges_list_first_table_row_hitter_result,
					null, false);
			table_row_hitter.setBackgroundColor(Color.WHITE);
			setValueAndColor(table_row_hitter.findViewById(R.id.text_name), hitter.name, color, context);
			setValueAndColor(table_row_hitter.findViewById(R.id.text_1), hitter.pos, color, context);
			setValueAndColor(table_row_hitter.findViewById(R.id.text_2), hitter.ab, color, context);
			setValueAndColor(table_row_hitter.findViewById(R.id.text_3), hitter.r, color, context);
			setValueAndColor(table_row_hitter.findViewById(R.id.text_4), hitter.h, color, context);
			setValueAndColor(table_row_hitter.findViewById(R.id.text_5), hitter.rbi, color, context);
			setValueAndColor(table_row_hitter.findViewById(R.id.text_6), hitter.bb, color, context);
			setValueAndColor(table_row_hitter.findViewById(R.id.text_7), hitter.so, color, context);
			// Batting average gets three decimals and an optional integer part, so 0.25 becomes
			// .250.
			setValueAndColor(table_row_hitter.findViewById(R.id.text_8), placesDecimal(hitter.avg, false, 3), color, context);

			table.addView(table_row_hitter);

			color = getCurrentColor(i++);
		}
		// Hitters end with a white blank row, while pitchers and home runs end with the row from
		// setFinishMargin.
		setSpaceBetweenRows(table, context);
	}

	static void addPitchers(ViewGroup view, List<PlayerVO> players, Context context) {
		RelativeLayout table_header_pitchers = (RelativeLayout) Layer.inflar(context, R.layout.inc_result_challenges_list_first_table_row_pitcher_result,
				null, false);
		((TextView) table_header_pitchers.findViewById(R.id.text_name)).setText(Lang.get("retos", "nombre_pitcher"));
		view.addView(table_header_pitchers);

		int i = 0;
		int color = R.color.dark_brown;

		for (PlayerVO pitcher : players) {
			RelativeLayout table_row_pitcher = (RelativeLayout) Layer.inflar(context, R.layout.inc_result_challenges_list_first_table_row_pitcher_result,
					null, false);
			table_row_pitcher.setBackgroundColor(Color.WHITE);
			setValueAndColor(table_row_pitcher.findViewById(R.id.text_name), pitcher.name, color, context);
			setValueAndColor(table_row_pitcher.findViewById(R.id.text_1), pitcher.ip, color, context);
			setValueAndColor(table_row_pitcher.findViewById(R.id.text_2), pitcher.h, color, context);
			setValueAndColor(table_row_pitcher.findViewById(R.id.text_3), pitcher.r, color, context);
			setValueAndColor(table_row_pitcher.findViewById(R.id.text_4), pitcher.er, color, context);
			setValueAndColor(table_row_pitcher.findViewById(R.id.text_5), pitcher.bb, color, context);
			setValueAndColor(table_row_pitcher.findViewById(R.id.text_6), pitcher.so, color, context);
			// ERA keeps a mandatory integer digit and two decimals, so 3.5 becomes 3.50 and 0
			// becomes 0.00.
			setValueAndColor(table_row_pitcher.findViewById(R.id.text_7), placesDecimal(pitcher.era, true, 2), color, context);

			view.addView(table_row_pitcher);

			color = getCurrentColor(i++);
		}
		setFinishMargin(view, context);
	}

	private static void setFinishMargin(View view, Context context) {
		TableRow table_margin_black = (TableRow) Layer.inflar(context, R.layout.inc_result_challenges_list_row_black_margin_result, null, false);
		((ViewGroup) view).addView(table_margin_black);
	}

	private static void setSpaceBetweenRows(View view, Context context) {
		TableRow table_row_space = (TableRow) Layer.inflar(context, R.layout.inc_result_challenges_list_row_blank_result, null, false);
		table_row_space.setBackgroundColor(Color.WHITE);
		((ViewGroup) view).addView(table_row_space);
	}

	/**
	 * The Object parameter makes String.valueOf turn a null value into the text null, and color is
	 * a color resource id resolved through the context's Resources.
	 */
	private static void setValueAndColor(View view, Object value, int color, Context context) {
		((TextView) view).setText(String.valueOf(value));
		((TextView) view).setTextColor(context.getResources().getColor(color));
	}

	/**
	 * Even indices give light_brown and odd ones give dark_brown.
	 */
	private static int getCurrentColor(int i) {
		return (i & 1) == 0 ? R.color.light_brown : R.color.dark_brown;
	}

	/**
	 * Método que formatea un double en un string indicando cuántos decimales
	 * mostrar y si la parte entera es obligatoria. Se utiliza DecimalFormat
	 * 
	 * @param number
	 *            - número a formatear
	 * @param integralPart
	 *            - booleano para indicar si la parte entera es obligatoria o
	 *            no. Obligatoria equivale al '0', opcional al '#'
	 * @param decimals
	 *            - número de decimales a mostrar. 0 = sin decimales
	 * @return número formateado con '.' como separador decimal
	 */
	private static String placesDecimal(double number, boolean integralPart, int decimals) {
		// The pattern takes the dot plus the first decimals zeros of this string, so decimals must
		// stay between 0 and 6 or substring throws; for example, integralPart false with decimals
		// 3 gives the pattern #.000.
		String _places = ".000000";
		String pattern = integralPart ? "0" : "#";

		if (decimals > 0) {
			pattern += _places.substring(0, decimals + 1);
		}

		DecimalFormat df = new DecimalFormat(pattern);
		String numberFormated = df.format(number);
		// DecimalFormat uses the default locale's decimal separator, and because the pattern has
		// no grouping, any comma is that separator and is turned into a dot.
		numberFormated = numberFormated.replace(',', '.');
		return numberFormated;
	}
}
