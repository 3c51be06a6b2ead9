/*
 * Callback interface with a single method that asks its implementer to try to update slots.
 */
package com.fennenex.listeners;

public interface UpdateSlotsListener {
	void tryToUpdateSlots();
}
