/*
 * Pure callback interface: the scrolling view reports its position and limits through
 * moveLittleBox and the section title through titleSeccion, and implementers hold all the logic.
 */
package com.fennenex.interfaces;

/**
 * Listens to a scrolling view so a small preview box can follow the visible part and show the
 * title of the current section.
 */
public interface IBoxPreview {
	/**
	 * @param x current horizontal scroll
	 * @param y current vertical scroll
	 * @param maxX largest horizontal scroll
	 * @param maxY largest vertical scroll
	 */
	public void moveLittleBox(int x, int y, int maxX, int maxY);
	public void titleSeccion(String seccion);
}
