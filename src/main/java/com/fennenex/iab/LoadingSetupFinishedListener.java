/*
 * Declares one no-argument callback, onSetupFinishedLoading, for implementers to receive.
 */
package com.fennenex.iab;

public interface LoadingSetupFinishedListener {
	public void onSetupFinishedLoading();
}
