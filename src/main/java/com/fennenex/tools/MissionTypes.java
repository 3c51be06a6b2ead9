/*
 * Two constants with no data or behaviour of their own.
 */
package com.fennenex.tools;

/**
 * Kind of mission list: the normal missions or those of a tournament.
 */
public enum MissionTypes {
	TYPE_NORMAL,
	TYPE_TOURNAMENT
}
