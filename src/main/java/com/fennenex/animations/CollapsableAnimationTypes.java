/*
 * Two-value flag choosing which way the avatar stack animation runs.
 */
package com.fennenex.animations;

/**
 * Direction of the friend-avatar stack animation in TorneosMapa: COLLAPSE gathers the avatars,
 * UNCOLLAPSE spreads them out.
 */
public enum CollapsableAnimationTypes {
	COLLAPSE,
	UNCOLLAPSE
}
