/*
 * Editor-action listener for an EditText. When the keyboard's search or done action fires, or
 * Enter is pressed down, it hides the soft keyboard for the wrapped field and then runs the
 * supplied callback.
 */
package com.fennenex.listeners;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextSelectorTeam implements TextView.OnEditorActionListener {
	private Context context;
	private EditText editText;
	private Runnable callbackOnHideKeyboard;
	
	public EditTextSelectorTeam(Context context, EditText editText, Runnable callbackOnHideKeyboard) {
		this.context = context;
		this.editText = editText;
		this.callbackOnHideKeyboard = callbackOnHideKeyboard;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {	
		// Search and done are matched by action id. The Enter test needs a non-null event, since
		// editor actions can arrive without one.
		if (actionId == EditorInfo.IME_ACTION_SEARCH ||
				actionId == EditorInfo.IME_ACTION_DONE ||
				event != null &&
				event.getAction() == KeyEvent.ACTION_DOWN &&
				event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

			hideKeyboard();
			callbackOnHideKeyboard.run();
		}
		// Returning false leaves the action unconsumed, so the default handling still runs after
		// the keyboard is hidden.
		return false;
	}
	
	//Helpers----------------------------------------------------------------------------------------------
	private void hideKeyboard() {
	    // Uses the wrapped field's window token, not the view v passed to onEditorAction.
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
