/*
 * Holds one home run's player, inning, team acronym and team color; getMixText fills the localized
 * homerun_inning template by replacing &PARAM1&, &PARAM2& and &PARAM3& with acronym, player name
 * and inning.
 */
package com.fennenex.core.challenges.result;

import com.fennenex.data.Lang;

public class HomeRunVO {
	String playerName;
	String inning;
	String acronymTeam;
	int colorTeam;

	public HomeRunVO(String playerName, String inning, int colorTeam, String acronymTeam) {
		super();
		this.playerName = playerName;
		this.inning = inning;
		this.acronymTeam = acronymTeam;
		this.colorTeam = colorTeam;
	}

	String getMixText() {
		String message = Lang.get("retos", "homerun_inning");
		message = message.replace("&PARAM1&", acronymTeam);
		message = message.replace("&PARAM2&", playerName);
		message = message.replace("&PARAM3&", inning);
		return message;
	}
}
