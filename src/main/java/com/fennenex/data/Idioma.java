/*
 * Pairs a language's display name with its locale code; toString returns the name, so lists show
 * it directly.
 */
package com.fennenex.data;

public class Idioma 
{
		String nombre;
		String locale;

		@Override
		public String toString() {
			return nombre;
		}

		public String getNombre() {
			return nombre;
		}

		public String getLocale() {
			return locale;
		}
}
