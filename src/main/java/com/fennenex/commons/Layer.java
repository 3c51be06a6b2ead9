package com.fennenex.commons;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helper for inflating layouts that catches inflation failures.
 */
public class Layer	{
	
	/**
	 * Método general para la inflación de una vista, controlando los posibles errores
	 * @param cxt Contexto del cual se recoge el LayoutInflater
	 * @param res Recurso xml a cargar
	 * @param rootView Container donde inflarlo
	 * @param rootBool V o F
	 * @return La vista inflada, o null si no se pudo inflar
	 */
	public static View inflar(Context cxt, int res, ViewGroup rootView, boolean rootBool)	{
		LayoutInflater inflate;
		View v = null;
		
		if(cxt!=null){
			
			inflate = LayoutInflater.from(cxt);
			
			try {
				v = inflate.inflate(res, rootView, rootBool);		
				
			} catch (InflateException ie) {
				
				// A gc is requested after a failure in case the cause was low memory.
				System.gc();
				ie.printStackTrace();
			}catch (OutOfMemoryError ooe) {
				
				System.gc();
				ooe.printStackTrace();
			}catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		return v;
	}
}
