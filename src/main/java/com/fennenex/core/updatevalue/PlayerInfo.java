/*
 * Mutable running totals shared by the display strategies: games counts rows added, and the float
 * fields sum each row's pitcher or batter stats.
 */
package com.fennenex.core.updatevalue;

public class PlayerInfo {

	public double bonusMultiplier;
	public String bonusName;
	public int bonustype;

	public static final int CATEGORIA_BONUS_DIVISION_SERIES=2;
	public static final int CATEGORIA_BONUS_CHAMPION_SERIES=3;
	public static final int CATEGORIA_BONUS_WORLD_SERIES=4;
	public static final int CATEGORIA_BONUS_WORLD_CHAMPION=5;
	public static final int CATEGORIA_BONUS_NADA=1;

	public float r=0,h=0,rbi=0,pa=0,hr=0,so=0,era=0;
	public int games=0;
}
