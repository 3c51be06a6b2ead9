/*
 * Declares two callbacks: one takes an int item id, one takes a Mision.
 */
package com.fennenex.interfaces;

import com.fennenex.data.Mision;

public interface IMisiones {
	public void abrirTienda(int id_item);
	public void recoger(Mision m);
}
