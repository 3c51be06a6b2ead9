/*
 * Sets one typeface on a batch of text views through a shared instance created on first use.
 */
package com.fennenex.controllers;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.List;

public class TypefaceHelper {

    private static TypefaceHelper instance = null;

    private TypefaceHelper() {}

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized TypefaceHelper getInstance() {
        if (instance == null) {
            instance = new TypefaceHelper();
        }
        return instance;
    }


    /**
     * Applies the typeface in list order; an empty list changes nothing.
     */
    public void setTypefaceToGivenTexts(List<TextView> textViews, Typeface typefaceToSet) {

        for(TextView textView: textViews){
            textView.setTypeface(typefaceToSet);
        }
    }

}
