/*
 * Read-only holder: the constructor stores a label, an int icon resource and an int type, and the
 * three getters return them exactly as given.
 */
package com.fennenex.data;

/**
 * One entry of the "More" menu: its label, its icon resource and the type that tells which
 * section it opens.
 */
public class MoreMenuItem {
	
	private String text;
	private int icon;
	private int type;
	
	public MoreMenuItem(String text, int icon, int type)
	{
		this.text = text;
		this.icon = icon;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public int getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}
}
