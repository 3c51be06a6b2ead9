package com.fennenex.commons;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.compat.Compatibility;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Response_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.controllers.MissionController;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.iab.IabManager;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.ConnectWithFacebook;
import com.fennenex.services.ScheduleClient;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base activity: forwards the lifecycle to ConnectWithFacebook and keeps a stack of overlay views
 * inside the layer_generic FrameLayout, with lCapas counting them in child order.
 */
public class CommonActivity extends FragmentActivity implements MiInterfaz
{
	public JSONObject receivedData, lastReceivedData;
	public Runnable callbackLoginCloseButtonFTB;
	
	private List<Integer>			lCapas = new ArrayList<Integer>();
	private IabManager iabManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The Facebook helper must be initialised here before any other lifecycle hook calls
		// getInstance().
		ConnectWithFacebook.Init(this, savedInstanceState);
		ConnectWithFacebook.getInstance().onCreate(savedInstanceState);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		ConnectWithFacebook.getInstance().onResume();
	}
	
	@Override
	protected void onPause(){
		
		ConnectWithFacebook.getInstance().onPause();
		
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle SavedInstanceState)
	{
		super.onSaveInstanceState(SavedInstanceState);
		
		ConnectWithFacebook.getInstance().onSaveInstanceState(SavedInstanceState);
	}
	
	@Override
	protected void onStop(){
		
		ConnectWithFacebook.getInstance().onStop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		ConnectWithFacebook.getInstance().onDestroy();
		
		super.onDestroy();
	}
	
	// FUNCIONALIDAD PARA EL BOTON FISICO DE RETROCESO
	@Override
	public void onBackPressed()
	{
		// A status of -7 in the last server reply exits the app instead of going back.
		if(receivedData != null)
			if(receivedData.optInt("status") == -7)
				Functions.exit();

		super.onBackPressed();
	}

	// FUNCIONALIDAD PARA LA TECLA DE RETROCESO
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While any server data is held, the back key is consumed even when it does not exit.
		if(keyCode == KeyEvent.KEYCODE_BACK && receivedData != null)
		{
			if(receivedData.optInt("status") == -7)
				Functions.exit();
			
			return  true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void cambiarDeFragment(Fragment fragmentACargar){ }
	@Override
	public void cambiarDeFragment(Fragment fragmentACargar, boolean agregarAtrás) { }

	@Override
	public void setTransition(boolean estado, boolean hide_menu)
	{
		if(!hide_menu)
			setTransition(estado);
	}

	@Override
	public void setTransition(boolean estado)
	{
		// Activities without the transition view ignore this call.
		View transicion = findViewById(R.id.all_transicion);

		if(transicion != null)
		{
			// Hiding first makes the visibility checks below always see GONE, so the block runs
			// only when estado is true.
			transicion.setVisibility(View.GONE);
			ImageView btn = (ImageView) findViewById(R.id.inc_sombra_transicion_iv_ball);
			btn.setVisibility(View.GONE);

			if((estado || transicion.getVisibility() != View.GONE) && (!estado || transicion.getVisibility() != View.VISIBLE))
			{
				btn.setVisibility(View.VISIBLE);
				btn.setBackgroundResource(R.drawable.animacion_pelota);
				if(estado)
				{
					AnimationDrawable btn_animation = (AnimationDrawable) btn.getBackground();
					btn_animation.start();
				}
				
				transicion.setVisibility(estado?View.VISIBLE:View.GONE);
			}
		}
	}

	@Override
	public void setTabsVisibles(boolean mostrarElMenu){	}

	@Override
	public void finishFragment() { }

	@Override
	public void checkBackRunnable(boolean continuar, Runnable runnable) { }

	@Override
	public void setBackEnabled(boolean enabled) { }

	@Override
	public ScheduleClient getScheduleClient() { return null; }

	@Override
	public Bundle getHomeNotificacion() { return null; }

	@Override
	public ViewGroup getParentViewContainer() { return null; }

	@Override
	public View getAnimHeader() { return null; }

	@Override
	public void reiniciar() { }

	@Override
	public void reiniciarToLauncher() {
	}

	@Override
	public void loadSubastaLayer(Bundle b) { }

	@Override
	public void loadSociosLayer(Bundle b) { }

	public void loadGenericLayer(Bundle b) { }

	@Override
	public void loadEntrenandoLayer(Bundle b) { }

	@Override
	public void loadMejorarLayer(Bundle b) { }
	
	@Override
	public View getBadgeIconBackground(int posMenu)
	{
		return null;
	}

	@Override
	public TextView getBadgeIconTextView(int posMenu)
	{
		return null;
	}
	
	/**
	 * Actualiza el menu superior con el numero de solicitudes de socios disponibles
	 */
	public void updateNumSolicitudesSocios()
	{
		// Index 2 is the partner-requests badge; the subclass decides what each index maps to.
		TextView tv_socios = getBadgeIconTextView(2);

		if(tv_socios != null)
		{
			// Actualizar el numero de solicitudes pendientes
			tv_socios.setText("" + Usuario.getInstance().getNumSolicitudesSocios());

			if(Usuario.getInstance().getNumSolicitudesSocios() > 0)
			{
				// Cursor visible
				tv_socios.setVisibility(View.VISIBLE);
				tv_socios.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			}
			else
			{
				// Cursor invisible
				View view_tmp = (View) getBadgeIconBackground(2).getParent();
				view_tmp.setVisibility(View.GONE);
				view_tmp.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			}
		}
	}

	public void updateNumMensajesNoLeidos()
	{
		// Actualizar el numero de mensajes pendientes
		int m = Usuario.getInstance().getNum_mensajes_no_leidos();
		TextView tv_mens = getBadgeIconTextView(4);

		if(tv_mens != null)
		{
			tv_mens.setText("" + m);

			if(m > 0)
			{
				tv_mens.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
				View view_tmp = (View) getBadgeIconBackground(4).getParent();
				view_tmp.setVisibility(View.VISIBLE);
			}
			else
			{
				// Hides the whole badge container, not just the number.
				View view_tmp = (View) getBadgeIconBackground(4).getParent();
				view_tmp.setVisibility(View.GONE);
				view_tmp.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			}
		}
	}

	public void updateNumMisionesPendientes()
	{
		// Actualizar el numero de misiones pendientes
		TextView tv_misiones = getBadgeIconTextView(0);

		if(tv_misiones != null)
		{
			tv_misiones.setText("" + MissionController.getInstance().getMisionesCount());

			if(MissionController.getInstance().getMisionesCount() > 0)
			{
				tv_misiones.setVisibility(View.VISIBLE);
				tv_misiones.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
				((View) tv_misiones.getParent()).setVisibility(View.VISIBLE);
			}
			// Ocultar la burbuja
			else
				((View) tv_misiones.getParent()).setVisibility(View.GONE);;
		}
	}

	public void updateTorneos() {
	}
	
	
	/** OPERACIONES CON CAPAS **/
	
	/**
	 * Carga una capa sobre otra capa
	 * @param layer View
	 */
	@Override
	public void setLayer(View layer){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		
		if(layer!=null && layer_generic != null){
			
			layer.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in)); // Animamos la entrada por fade in
			layer_generic.addView(layer);
			// lCapas holds one entry per added child, so its size stays equal to the child count
			// used for indexing.
			lCapas.add(lCapas.size());
		}
	}
	
	@Override
	public void setLayer(View layer, boolean almacena){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		
		if(layer!=null ){
			if(almacena)
				layer.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in)); // Animamos la entrada por fade in
			// Unlike setLayer(View), this does not check for a missing container.
			layer_generic.addView(layer);
			lCapas.add(lCapas.size());
			
		}
	}
	
	@Override
	public void setLayerBase(View layer){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		
		if(layer!=null ){
			// Index 0 puts the view below every other layer.
			layer_generic.addView(layer,0);
			lCapas.add(0, lCapas.size());
		}
	}
	/**
	 * Carga una capa encima del resto; la posicion recibida no se usa.
	 * @param layer
	 * @param navegar
	 */
	@Override
	public void setLayer(View layer, int navegar){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		
		if(layer!=null && layer_generic != null){			
			layer.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in)); // Animamos la entrada por fade in
			layer_generic.addView(layer);
			lCapas.add(lCapas.size());
		}
	}
	
	/**
	 * Carga una capa sobre la que la esta pasando por orden. Si se carga con una id concreta, comprobará si la capa está antes de ella.
	 * @param layer
	 * @param id
	 */
	@Override
	public void setLayerDetrasDe(View layer, int id){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		
		// Index of the top child; it is -1 when the container is empty, and getChildAt then gives
		// null.
		int pos = layer_generic.getChildCount()-1;
		
		/*
		 * Si no existe el layer, cargamos normal
		 * Si existe el layer, el id a cargar es superior a -1 y el id existente es superior a -1,
		 * solo se carga si los id coinciden.
		 * En otro caso, cargamos normal.
		 */
		if(layer_generic.getChildAt(pos)==null){
			setLayer(layer);
		}
		else if(id>=0 && layer_generic.getChildAt(pos).getId()>=0){
			
			if(layer_generic.getChildAt(pos).getId()==id)
				setLayer(layer, 1);
		}
		else 
			setLayer(layer);
	}
	
	/**
	 * Elimina la ultima capa cargada
	 */
	@Override
	public View removeLastLayer(){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		// The top child is found through lCapas size rather than getChildCount, so both must stay
		// in step.
		View lastLayer = layer_generic.getChildAt(lCapas.size()-1);
		
		if(lastLayer!=null){			
			try {
				
				lastLayer.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_out)); // Animamos la salida por fade out
				// Views are released before removal so their resources are freed while still
				// attached.
				LiberarMemoria.start(lastLayer);
				layer_generic.removeView(lastLayer); //Elimina la ultima capa
				lCapas.remove(lCapas.size()-1);
						
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		return lastLayer;
		
	}
	
	/**
	 * Elimina el View de la posicion pasada
	 * @param n Posición que ocupa en la lista
	 */
	@Override
	public View removeLayerN(int n){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		View layer;
		
		// n equal to the size passes this check; getChildAt then returns null, and the next line
		// throws.
		if(n>lCapas.size())
			layer = null;
		else{
			
			layer = layer_generic.getChildAt(n);
		
			layer.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_out)); // Animamos la salida por fade out
			layer_generic.removeView(layer); //Elimina la capa de la posicion n
			lCapas.remove(n);
		}
		
		return layer;
	}
	
	/**
	 * Elimina la capa de id "Id" - Devuelve null si la capa con id a eliminar no existe
	 */
	@Override
	public View removeLayerById(int id){
		return removeLayerById(id, true);
	}
	@Override
	public View removeLayerById(int id, boolean isAnim)
	{	View layer = null;
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		View layer_i;
		
		int i=0;
		boolean encontrado = false;
		
		// Searches from the bottom, so the lowest layer with a matching id is the one removed.
		while(i<lCapas.size() && !encontrado){
			
			layer_i = layer_generic.getChildAt(i);
			if(layer_i.getId()==id){
				
				layer = layer_i;
				encontrado = true;
			}
			else
				i++;
		}
		
		if(layer != null)
		{	if(isAnim)
				layer.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_out)); // Animamos la salida por fade out
			
			LiberarMemoria.start(layer);
			layer_generic.removeView(layer); //Elimina la capa encontrada
			// i is the found index; remove(int) drops by position, not by value.
			lCapas.remove(i);
		}
	
		return layer;
	}
	
	/**
	 * Recupera la N layer situada sobre la activity
	 * @param n
	 */
	@Override
	public View getLayerN(int n){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		
		// As in removeLayerN, n equal to the size gives null from getChildAt rather than from this
		// check.
		return (n>lCapas.size())?null:layer_generic.getChildAt(n);
	}
	
	/**
	 * Devuelve la última capa
	 */
	@Override
	public View getLastLayer(){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		return layer_generic.getChildAt(lCapas.size()-1);
	} 
	
	/**
	 * Elimina todas las vistas del layer
	 */
	@Override
	public void removeAllViews(){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		layer_generic.removeAllViews();
		
		// Clearing the list keeps the layer count in step with the now-empty container.
		lCapas.clear();
	}
	
	/**
	 * Devuelve el layer que contenga el id coincidente
	 * @param id
	 */
	@Override
	public View getLayerById(int id){
		
		FrameLayout layer_generic = (FrameLayout)findViewById(R.id.layer_generic);
		View layer = null;
		View layer_i;
		
		// Negative ids are never searched, since views without an id report a negative value.
		if(id>=0){			
			int i=0;
			boolean encontrado = false;
			
			while(i<lCapas.size() && !encontrado){
				
				layer_i = layer_generic.getChildAt(i);
				if(layer_i.getId()==id){
					
					layer = layer_i;
					encontrado = true;
				}
				else
					i++;
			}
		}
		return layer;
	}
	
	@Override
	public void setLastTab() {
	}

	@Override
	public void setTab(String tag) {
	}

	@Override
	public JSONObject getHomeFirstData() {
		return null;
	}

	@Override
	public void setMenuActive(boolean active) {
	}

	@Override
	public void loadJugadorFichado(String nombre, String idJugador, String idEquipoReal) {
	}


	@Override
	public void cambiarDeFragment(Fragment fragmentACargar, boolean replace, int animationInRes, int animationOutRes) 
	{
	}

	@Override
	public void cambiarDeFragment(Fragment fragmentACargar, int animationInRes, int animationOutRes) 
	{
	}
	
	
	/** -------------------------------
	 * FUNCIONES DE IAB
	 * --------------------------------*/
	
	@Override
	public IabManager getIabManager()
	{	return iabManager; }
	
	@Override
	public void setIabManager(IabManager iabm)
	{	iabManager = iabm; }

	
	/**
	 * If a store helper handles the result, the super call is skipped but Facebook still receives
	 * it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Functions.myLog("OAR", "onActivityResult("+requestCode+","+resultCode+","+data);
		// Pass on the activity result to the helper for handling
		if (iabManager != null && iabManager.getHelper() != null && iabManager.getHelper().handleActivityResult(requestCode, resultCode, data)) {
			ConnectWithFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
	    }
		else {
			super.onActivityResult(requestCode, resultCode, data);
			ConnectWithFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * TAREA DE CONEXION CON EL SERVIDOR
	 */
	
	public final class ConnectToServerAsyncTask extends ConnectToServerAsyncTaskMaster
	{
		public ConnectToServerAsyncTask(){}
		public ConnectToServerAsyncTask(boolean hide){ super(hide); }
		@Override
		protected void onPreExecute() 
		{	super.onPreExecute();
			setTransition(!hide_loading);
		}
		@Override
		protected void onPostExecute(Response_Holder rh)
		{
			if(holder.getMode()==0) { }
			else if(holder.getMode()==1) { receivedData = rh.getResponse(); }
			else if(holder.getMode()==2) { lastReceivedData = receivedData; receivedData = rh.getResponse(); }
			
			if(!hide_loading)
				setTransition(false); // Esconder transicion al terminar
			
			// Flag 8: peticion sin tratamiento de errores
			if((holder.getFlag() & 8)!=8)
			{
				ErrorHandler.handler(receivedData, CommonActivity.this);
				
				// Status -1 shows a blocking alert whose only button exits the app.
				if(rh.getStatus()==-1)
				{
					String msg = "", titulo = "";
					int msgSize = 0;
					String txtBtn = getString(R.string.btn_aceptar);
					View.OnClickListener clickbtn = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Functions.exit();
						}
					};
					// Resource variants whose header image name contains "mobile" get a message
					// size of 10.
					if(!getResources().getString(R.string.img_cab).contains("mobile")) {
						msgSize = 0;
					} else {
						msgSize = 10;
					}
					
					boolean inet = Functions.isThereInet(getApplicationContext());
					// Only debuggable builds show the server error text; other builds always show
					// the connectivity message.
					if(Compatibility.debuggable)
					{	
						if(!inet)
							msg = getString(R.string.check_inet);
						else
							msg = rh.getResponse().optString("error");
					}
					else
						msg = getString(R.string.check_inet);
					
					// Back is disabled so the alert cannot be dismissed without exiting.
					setBackEnabled(false);
					
					View v = DialogController.createViewAlert(getApplicationContext(), 
							titulo,
							msg, 
							msgSize,
							txtBtn,
							clickbtn);
					
					setLayer(v);
				}
			}
			super.onPostExecute(rh);
		}
	}
}
