/*
 * Represents one inning with its 1-based position, its displayed value and a list of actions
 * parsed from comma-separated strings. The actions are read through a cursor that starts before
 * the first action. Callers advance it with moveToNextAction, then read the current action's type
 * (field 0), its player (field 1) and whether first, second and third base are taken (fields 2 to
 * 4, where 1 means taken). They can also look at the previous and next actions.
 */
package com.fennenex.core.challenges.result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InningVO implements Comparator<InningVO> {

	int _position;
	String _value;

	// innings table 1
	static int _totalValuesLocal;
	// innings table 2
	static int _totalValuesAway;

	private ArrayList<List<String>> actions;
	private int currentAction;
	private boolean isLocal;

	public InningVO() {
	}

	public InningVO(int position, String value, JSONArray actions, boolean isLocal) {
		_position = position;
		_value = value;
		this.isLocal = isLocal;
		setActions(actions);
		// The cursor starts at -1, so moveToNextAction must run before any current-action
		// accessor; otherwise that accessor calls get(-1).
		this.currentAction = -1;
	}

	private void setActions(JSONArray actionsJsonArray) {
		String currentActionBundle;
		actions = new ArrayList<>();

		for (int z = 0; z < actionsJsonArray.length(); z++) {
			try {
				// Each element must be a String, and an element that raises JSONException is
				// skipped after its trace is printed; a string such as 3,12,1,0,1 becomes the
				// fields 3, 12, 1, 0 and 1.
				currentActionBundle = (String) actionsJsonArray.get(z);
				actions.add(Arrays.asList(currentActionBundle.split(",")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int compare(InningVO i1, InningVO i2) {
		return i1._position - i2._position;
	}

	public void moveToNextAction() {
		currentAction++;
	}

	public int getCurrentActionType() {
		// Only the upper end is checked, and past the last action this returns -1.
		return currentAction >= actions.size() ? -1 : Integer.parseInt(actions.get(currentAction).get(0));
	}

	public int getPreviousActionType() {
		return currentAction > 0 ? Integer.parseInt(actions.get(currentAction - 1).get(0)) : -1;
	}

	public int getCurrentActionPlayer() {
		return Integer.parseInt(actions.get(currentAction).get(1));
	}

	public boolean isFirstBaseTaken() {
		return getCurrentActionFirstBaseStatus() == 1;
	}

	public boolean isSecondBaseTaken() {
		return getCurrentActionSecondBaseStatus() == 1;
	}

	public boolean isThirdBaseTaken() {
		return getCurrentActionThirdBaseStatus() == 1;
	}

	private int getCurrentActionFirstBaseStatus() {
		return Integer.parseInt(actions.get(currentAction).get(2));
	}

	private int getCurrentActionSecondBaseStatus() {
		return Integer.parseInt(actions.get(currentAction).get(3));
	}

	private int getCurrentActionThirdBaseStatus() {
		return Integer.parseInt(actions.get(currentAction).get(4));
	}

	public boolean isLocal() {
		return isLocal;
	}

	public int getPlayerFromNextAction() {
		return Integer.parseInt(actions.get(currentAction + 1).get(1));
	}

	public int getNextActionType() {
		return currentAction + 1 >= actions.size() ? -1 : Integer.parseInt(actions.get(currentAction + 1).get(0));
	}

	public int getInningPosition() {
		return _position - 1; // Cada posicion entrada esta en el array en un indice menor, de tipo 1, 2, 3...
	}
}
