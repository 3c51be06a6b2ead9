/*
 * Keeps one shared instance each of the EntrenadorEmp, FinanzasEmp and OjeadorEmp employees,
 * created lazily by the getters or replaced together by loadEmpleados. A getter called before
 * loading returns an object built from null, and references taken before a later load keep
 * pointing at the old objects.
 */
package com.fennenex.data;

import org.json.JSONObject;

public class Empleados 
{
	private static EntrenadorEmp segundo_entrenador;
	private static FinanzasEmp finanzas;
	private static OjeadorEmp head;
	
	/**
	 * TYPE_ENTRENADOR and TYPE_FINANZAS equal the keys "1" and "2" that EntrenadorEmp and
	 * FinanzasEmp look up in the map passed to loadEmpleados.
	 */
	public static int TYPE_DIRECTIVO = 0;
	public static int TYPE_ENTRENADOR = 1;
	public static int TYPE_FINANZAS = 2;
	public static int TYPE_JUGADOR_HOME = 3;
	
	public static int MAXLEVEL_DIRECTIVO = 1;
	public static int MAXLEVEL_ENTRENADOR = 6;
	public static int MAXLEVEL_FINANZAS = 1;
	public static int MAXLEVEL_JUGADOR_HOME = 2;
	
	//Metodo que devuelve el empleado especificado
	public static EntrenadorEmp getSegundoEntrenadorEmp()
	{
		if(segundo_entrenador == null)
			segundo_entrenador = new EntrenadorEmp(null);
		
		return segundo_entrenador;
	}
	
	//Metodo que devuelve el empleado especificado
	public static FinanzasEmp getFinanzasEmp()
	{
		if(finanzas == null)
			finanzas = new FinanzasEmp(null, false);
		
		return finanzas;
	}
	
	public static OjeadorEmp getOjeadorEmp()
	{
		if(head == null)
			head = new OjeadorEmp(null);
		
		return head;
	}
	
	
	//Metodo que carga todos los empleados
	public static void loadEmpleados(JSONObject empleados)
	{
		segundo_entrenador = new EntrenadorEmp(empleados);
		finanzas = new FinanzasEmp(empleados, false);
		head = new OjeadorEmp(empleados);
	}
	
	
}
