/*
 * Declares two no-argument, no-result callbacks: reset and salirDelTodo.
 */
package com.fennenex.interfaces;

public interface IReset {
	public void reset();
	public void salirDelTodo();
}
