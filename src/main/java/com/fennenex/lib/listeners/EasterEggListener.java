/*
 * Receives one call each time a series of taps reaches its limit.
 */
package com.fennenex.lib.listeners;

/**
 * Called when the taps on an easter-egg view reach their limit.
 */
public interface EasterEggListener {
	public void onEasterEggLimitReached();
}
