/*
 * Holds a country's nombre and abreviatura; toString returns nombre alone.
 */
package com.fennenex.data;

public class Pais 
{
	String nombre;
	String abreviatura;
	
	@Override
	public String toString() { return nombre; }
	public String getNombre() { return nombre; }
	public String getAbreviatura() { return abreviatura; }
}
