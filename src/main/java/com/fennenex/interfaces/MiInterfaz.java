/*
 * Declares the host contract that fragments call into. It covers swapping fragments with an
 * optional back-stack flag and animation ids, and adding, removing and looking up View layers by
 * id, position or last. It also hands out shared objects: an IabManager, a ScheduleClient and home
 * data.
 */
package com.fennenex.interfaces;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.iab.IabManager;
import com.fennenex.services.ScheduleClient;

import org.json.JSONObject;

public interface MiInterfaz {
	// manejo de fragments
	public void cambiarDeFragment(Fragment fragment);
	/**
	 * saveOnBackStack picks whether the swap is kept for back navigation, and the int overloads
	 * take intro and outro animation ids.
	 */
	public void cambiarDeFragment(Fragment fragment, boolean saveOnBackStack);
	public void cambiarDeFragment(Fragment fragment, int introAnim, int outroAnim);
	public void cambiarDeFragment(Fragment fragment, boolean saveOnBackStack, int introAnim, int outroAnim);
	public void finishFragment();

	// para los tabs
	public void setTabsVisibles(boolean visibles);
	public void setLastTab();
	public void setTab(String tab_name);

	// para setear layers
	public void setLayerBase(View v);
	/**
	 * The setLayer overloads differ in how the transition is given: a boolean flag, an int, or
	 * neither.
	 */
	public void setLayer(View v, boolean transition);
	public void setLayer(View v);
	public void setLayer(View v, int transition);
	public void setLayerDetrasDe(View v, int id);

	// para borrar layers
	public View removeLayerById(int id, boolean transition);
	public View removeLayerById(int id);
	public View removeLayerN(int n);
	public View removeLastLayer();
	public void removeAllViews();

	// para obtener layers
	public View getLayerById(int id);
	public View getLayerN(int n);
	public View getLastLayer();

	public void reiniciar();
	public void reiniciarToLauncher();
	public void setTransition(boolean transition);
	public void setTransition(boolean transition, boolean introAnim);

	// para control del parent
	public void setMenuActive(boolean active);
	public void setBackEnabled(boolean enabled);
	public void checkBackRunnable(boolean enable, Runnable runnable);
	public ViewGroup getParentViewContainer();
	public View getAnimHeader();

	public Bundle getHomeNotificacion();
	public JSONObject getHomeFirstData();

	// para enviar a otras activities
	public void loadEntrenandoLayer(Bundle extras);
	public void loadSociosLayer(Bundle extras);
	public void loadSubastaLayer(Bundle extras);
	public void loadMejorarLayer(Bundle extras);
	public void loadJugadorFichado(String id_jugador, String nombre, String apodo);

	// para obtener datos de la DB del google play store
	public void setIabManager(IabManager mIabManager);
	public IabManager getIabManager();

	// para cambiar las notificaciones
	public View getBadgeIconBackground(int id_item);
	public TextView getBadgeIconTextView(int id_item);


	public ScheduleClient getScheduleClient();
}
