/*
 * Supplies the three typefaces from Roboto font files bundled under the assets fonts folder.
 */
package com.fennenex.factories;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoFontFactory extends AbstractFontFactory {

	public RobotoFontFactory(Context context) {
		super(context);
	}

	@Override
	public Typeface getCondensedFont() {
		// Each call loads the font file again through Typeface.createFromAsset; no instance is
		// cached.
		return Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
	}

	@Override
	public Typeface getLightFont() {
		return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
	}

	@Override
	public Typeface getThinFont() {
		return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
	}

}
