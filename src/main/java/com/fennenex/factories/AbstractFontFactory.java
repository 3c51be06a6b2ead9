/*
 * Declares a font source bound to a Context, from which subclasses build light, condensed and thin
 * typefaces.
 */
package com.fennenex.factories;

import android.content.Context;
import android.graphics.Typeface;

public abstract class AbstractFontFactory {

	protected Context context;
	
	public AbstractFontFactory(Context context){
		this.context = context;
	}

	public abstract Typeface getLightFont();
	public abstract Typeface getCondensedFont();
	public abstract Typeface getThinFont();
}
