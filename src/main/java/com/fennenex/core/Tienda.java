/*
 * Shows the in-game shop as a layer. It fetches the catalogue from tienda.php, keeps every item in
 * listaCompleta, and lets a grid adapter show the subset chosen by the current mode in actual. The
 * first successful reply inflates the shop view, wires the tabs, header and close button, and
 * starts a one-second Timer. Each tick counts down time-limited items and repaints their on-screen
 * clocks. When a countdown reaches zero, a message to mHandler triggers a fresh download, which
 * reuses the existing view because primeraCarga is already set. Buying goes through a confirmation
 * dialog, a comprar request, an analytics event and a rebuild of the list and header.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Equipamiento;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.animations.Flip3dAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.views.ImageViewPulsado;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Fragment whose own view is an empty placeholder. The visible shop is a separate layer handed to
 * miInterfaz, so everything that touches the shop UI goes through the view built in
 * loadTiendaView, not through getView().
 */
public class Tienda extends CommonFragment {

	/**
	 * Colour strings in Android's #RRGGBB form.
	 */
	public static final String ROJO = "#cc3333";
	public static final String VERDE = "#3cbb47";

	/**
	 * Filter modes stored in actual. K_GENERAL shows general items and K_EQUIP_ALL shows every
	 * equipment item. The four position modes show equipment whose getPosicion() is 1, 2, 3 or 4
	 * respectively, plus position 0, which add() places in every position mode.
	 */
	public static final int K_GENERAL = 1;
	public static final int K_EQUIP_ALL = 2;
	public static final int K_EQUIP_CATCHER = 3;
	public static final int K_EQUIP_PITCHER = 4;
	public static final int K_EQUIP_INFIELDER = 5;
	public static final int K_EQUIP_OUTFIELDER = 6;

	/**
	 * Current filter mode. Tab and submenu listeners change it before calling populateList, and
	 * both add() and anyadirVacio read it.
	 */
	private int actual = K_GENERAL;
	/**
	 * Created with the fragment, so the timer task and loadEquipamientos can refer to it before
	 * the grid exists. Its list holds only the filtered subset of listaCompleta.
	 */
	private TiendaAdapter tiendaAdapter = new TiendaAdapter();
	/**
	 * Every item from the last successful reply, unfiltered. It is rebuilt by loadEquipamientos,
	 * counted down by the timer and cleared in onDestroyView.
	 */
	private List<Equipamiento> listaCompleta = new ArrayList<Equipamiento>();
	/**
	 * Set once the shop layer is inflated. Later reloads from handler messages then refresh the
	 * data without inflating a second layer or starting a second timer.
	 */
	private boolean primeraCarga = false;
	/**
	 * Timer and task that run once per second from the first inflate until onDestroyView cancels
	 * both.
	 */
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * Handler bound to the looper of the thread running onActivityCreated. The timer thread sends
	 * to it when a countdown reaches zero, which reloads the shop data.
	 */
	private Handler mHandler;
	/**
	 * Static so the static updateCabeceraTienda can use it. It stays null until some instance has
	 * run onActivityCreated, so that method and the cell setup in getView rely on that having
	 * happened first.
	 */
	private static AbstractFontFactory fontFactory;

	public Tienda() {
		super();
		actual = K_GENERAL;
	}

	/**
	 * Opens directly on the given filter mode, one of the K_ constants. Any value other than
	 * K_GENERAL starts with the equipment tab highlighted.
	 */
	public Tienda(int op) {
		super();
		actual = op;
	}

	// Datos cabecera
	public static void updateCabeceraTienda(View vTienda) {
		((TextView) vTienda.findViewById(R.id.tienda_tv_cash)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
		((TextView) vTienda.findViewById(R.id.tienda_tv_coins)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
		((TextView) vTienda.findViewById(R.id.tienda_tv_energy)).setText(Usuario.getInstance().getEnergia() + "/" + Usuario.getInstance().getEnergiaMaxima());
		((TextView) vTienda.findViewById(R.id.tienda_tv_value)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));

		((TextView) vTienda.findViewById(R.id.tienda_tv_cash)).setTypeface(fontFactory.getCondensedFont());
        ((TextView) vTienda.findViewById(R.id.tienda_tv_coins)).setTypeface(fontFactory.getCondensedFont());
        ((TextView) vTienda.findViewById(R.id.tienda_tv_energy)).setTypeface(fontFactory.getCondensedFont());
        ((TextView) vTienda.findViewById(R.id.tienda_tv_value)).setTypeface(fontFactory.getCondensedFont());
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Returns only an empty layout. The real shop UI is inflated later, when the first data
    	// reply arrives, and is added as a layer instead of being returned here.
    	View parent = inflater.inflate(R.layout.vacio, container, false);
    	return parent;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assigned before loadDatos so the font factory exists by the time the reply builds header
		// texts and grid cells.
		fontFactory = new RobotoFontFactory(getActivity());

		loadDatos();

		// Messages are acted on only when their data bundle carries update=true, as sent by
		// decrementarContadores when an item's countdown reaches zero. Any other message is
		// ignored.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.getData() != null) {
					if (msg.getData().getBoolean("update")) {
						loadDatos();
					}
				}
			}
		};
	}

	/**
	 * Requests op=dame_datos from tienda.php with rError as the failure callback. The success
	 * callback runs with receivedData filled in. It finishes the fragment if ErrorManager reports
	 * an error; otherwise it rebuilds listaCompleta and refills the grid.
	 */
	private void loadDatos() {
    	Runnable rDatos = new Runnable() {
			@Override
			public void run() {
				// An error reply finishes the whole fragment, so nothing is inflated or filled.
				if(ErrorManager.getInstance().check(receivedData)) {
					miInterfaz.finishFragment();
				}
				else {
					View v = null;
					// Only the first reply inflates the view. On later reloads v stays null, so
					// populateList refreshes the adapter but leaves the submenu and scroll
					// position alone.
					if(!primeraCarga) {
						v = loadTiendaView();
					}
					
					// Order matters here: the full list must be rebuilt before populateList
					// filters it into the adapter.
					loadEquipamientos();
					populateList(v);
				}
			}
		};
		
		ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
		datosAT.execute(
			new Connect_Holder("tienda.php", "op=dame_datos", 2, rError, rDatos));
	}
	
	/**
	 * Inflates the shop layer, wires every listener and starts the countdown timer. If inflation
	 * fails, it finishes the fragment and returns null, leaving primeraCarga false.
	 */
	private View loadTiendaView() {
		final View v = Layer.inflar(getActivity(), R.layout.tienda, null, false);
		if(v == null) {
			miInterfaz.finishFragment();
			return null;
		}
		else {
			primeraCarga = true;
			// Uses the layout id as the view id, so removeLayerById(R.layout.tienda) can find this
			// layer when it is closed.
			v.setId(R.layout.tienda);
			setCabeceraListeners(v);
			
			final View tiendaView = v;
			
			// Each tick counts down every limited item, then repaints the clocks of the visible
			// cells. The two adapter calls take their own locks.
			timerTask = new TimerTask() {
				public synchronized void run() {
					if(tiendaAdapter!=null) {
						tiendaAdapter.decrementarContadores(mHandler);
						tiendaAdapter.updateContadoresUI((GridView) tiendaView.findViewById(R.id.tienda_gv));
					}
				}
			};

			timer = new Timer();
			// The first run is immediate, then it runs every 1000 ms on the Timer's own thread,
			// not the UI thread.
			timer.scheduleAtFixedRate(timerTask, 0, 1000);

			// Child 0 of the sections bar is the general tab and child 1 the equipment tab. Every
			// equipment mode highlights child 1.
			if(actual==K_GENERAL) {
				setTabActive(v, 0);
			}
			else {
				setTabActive(v, 1);
			}
			
			loadTextosTienda(v);

	    	((GridView) v.findViewById(R.id.tienda_gv)).setAdapter(tiendaAdapter);
			
			// Posted, so it runs after setLayer below has added the view. The entrance animation
			// then plays on the header, sections bar and grid of an attached layer.
			v.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<View> views = new ArrayList<View>();
				    views.add(tiendaView.findViewById(R.id.ayuda_rl_lineas));
				    views.add(tiendaView.findViewById(R.id.cabecera_02_ll_up));
				    views.add(tiendaView.findViewById(R.id.tienda_ll_sections));
					views.add(tiendaView.findViewById(R.id.tienda_gv));
				    DialogsAnimations.showOpenStepsPopup(views);
				}
			});
			
			// Closing first plays the exit animation on the same four views. Only when that
			// animation ends is the layer removed and the fragment finished.
			v.findViewById(R.id.tienda_iv_cerrar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ArrayList<View> views = new ArrayList<View>();
				    views.add(tiendaView.findViewById(R.id.ayuda_rl_lineas));
				    views.add(tiendaView.findViewById(R.id.cabecera_02_ll_up));
				    views.add(tiendaView.findViewById(R.id.tienda_ll_sections));
				    views.add(tiendaView.findViewById(R.id.tienda_gv));
				    DialogsAnimations.showCloseStepsPopup(views, new Runnable() {
				    	public void run() {
						    miInterfaz.removeLayerById(R.layout.tienda);
						    miInterfaz.finishFragment();
				    	}
				    });
				}
			});
	
	    	((TextView) v.findViewById(R.id.tienda_tv_cash)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
	    	((TextView) v.findViewById(R.id.tienda_tv_coins)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
	    	((TextView) v.findViewById(R.id.tienda_tv_energy)).setText(Usuario.getInstance().getEnergia() + "/" + Usuario.getInstance().getEnergiaMaxima());
	    	((TextView) v.findViewById(R.id.tienda_tv_value)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
			((TextView) v.findViewById(R.id.tienda_tv_value)).setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
			
			// General tab. A second tap on the already active tab only scrolls the grid to the
			// top; otherwise it switches mode and refilters. Either way the equipment submenu is
			// closed first.
			v.findViewById(R.id.tienda_rl_tab_general).findViewById(com.facebook.android.R.id.button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					tiendaView.findViewById(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
					tiendaView.findViewById(R.id.tienda_iv_tab_equipamientos_submenu).setBackgroundResource(R.drawable.icon_submenu_off_tienda_android);
					if(actual == K_GENERAL) {
						((GridView) tiendaView.findViewById(R.id.tienda_gv)).scrollTo(0, 0);
					}
					else {
						actual = K_GENERAL;
						setTabActive(tiendaView, 0);
						populateList(tiendaView);
					}
				}
			});
			
			// Equipment tab. From general it switches to K_EQUIP_ALL and refilters. When an
			// equipment mode is already active, it only toggles the position submenu and its
			// on/off icon.
			v.findViewById(R.id.tienda_rl_tab_equipamientos).findViewById(com.facebook.android.R.id.button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(actual == K_GENERAL) {
						actual = K_EQUIP_ALL;
						setTabActive(tiendaView, 1);
						populateList(tiendaView);
					}
					else {
						if(tiendaView.findViewById(R.id.tienda_ll_equipamientos_submenu).getVisibility() == View.VISIBLE) {
							tiendaView.findViewById(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
							tiendaView.findViewById(R.id.tienda_iv_tab_equipamientos_submenu).setBackgroundResource(R.drawable.icon_submenu_off_tienda_android);
						}
						else {
							tiendaView.findViewById(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.VISIBLE);
							tiendaView.findViewById(R.id.tienda_iv_tab_equipamientos_submenu).setBackgroundResource(R.drawable.icon_submenu_on_tienda_android);
						}
					}
				}
			});
			
			// Submenu entries set the matching mode and refilter. populateList then closes the
			// submenu again.
			v.findViewById(R.id.tienda_tv_equipamientos_todos).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					actual = K_EQUIP_ALL;
					setTabActive(tiendaView, 1);
					populateList(tiendaView);
				}
			});
			
			v.findViewById(R.id.tienda_tv_equipamientos_catcher).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					actual = K_EQUIP_CATCHER;
					setTabActive(tiendaView, 1);
					populateList(tiendaView);
				}
			});
			
			v.findViewById(R.id.tienda_tv_equipamientos_pitcher).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					actual = K_EQUIP_PITCHER;
					setTabActive(tiendaView, 1);
					populateList(tiendaView);
				}
			});
			
			v.findViewById(R.id.tienda_tv_equipamientos_infilder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					actual = K_EQUIP_INFIELDER;
					setTabActive(tiendaView, 1);
					populateList(tiendaView);
				}
			});
			
			v.findViewById(R.id.tienda_tv_equipamientos_outfilder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					actual = K_EQUIP_OUTFIELDER;
					setTabActive(tiendaView, 1);
					populateList(tiendaView);
				}
			});
			
			// Adds the finished view as a layer; until this call it is not on screen.
			miInterfaz.setLayer(v);
		}
		return v;
	}
	
	/**
	 * Header icons open the shields/cash screen, with IS_ESCUDOS true for the shields icon and
	 * false for the cash icon. The value icon opens the team value view instead.
	 */
	private void setCabeceraListeners(View tiendaView) {
		tiendaView.findViewById(R.id.cabecera_02_iv_shields).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EscudosCash ec = new EscudosCash();
				Bundle b = new Bundle();
				b.putBoolean(EscudosCash.IS_ESCUDOS, true);
				ec.setArguments(b);
				miInterfaz.cambiarDeFragment(ec);
			}
		});
		
		tiendaView.findViewById(R.id.cabecera_02_iv_cash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EscudosCash ec = new EscudosCash();
				Bundle b = new Bundle();
				b.putBoolean(EscudosCash.IS_ESCUDOS, false);
				ec.setArguments(b);
				miInterfaz.cambiarDeFragment(ec);
			}
		});
		
		tiendaView.findViewById(R.id.cabecera_02_iv_value).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeamValue.show(miInterfaz, getActivity());
			}
		});
	}
	
	/**
	 * Highlights child id of the sections bar with the team colour and dims every other child. id
	 * is a child index, not a view id.
	 */
	private void setTabActive(View v, int id) {
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.tienda_ll_sections);
		for(int i=0; i<ll.getChildCount(); i++) {
			if(i == id) {
				((TextView) ll.getChildAt(i).findViewById(R.id.active_bar)).setBackgroundColor(Functions.getColorPrincipalTeam());
				((TextView) ll.getChildAt(i).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.brown));
			}
			else {
				((TextView) ll.getChildAt(i).findViewById(R.id.active_bar)).setBackgroundColor(getResources().getColor(R.color.tab_bar_my_account_selector_not_pressed));
				((TextView) ll.getChildAt(i).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.brown1));
			}
		}
	}
	
	/**
	 * Refilters listaCompleta into the adapter for the current mode and redraws the grid. A
	 * non-null v also closes the submenu and smooth-scrolls to the first item. The reload and
	 * purchase paths pass null and skip that part.
	 */
	private void populateList(View v) {
		tiendaAdapter.add();
		tiendaAdapter.notifyDataSetChanged();
		if(v!=null) {
			v.findViewById(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
			v.findViewById(R.id.tienda_iv_tab_equipamientos_submenu).setBackgroundResource(R.drawable.icon_submenu_off_tienda_android);
			((GridView) v.findViewById(R.id.tienda_gv)).smoothScrollToPosition(0);
		}
	}
	
	/**
	 * Shows a yes/no dialog naming the item, its formatted cost and its currency: escudos for
	 * TIPO_COINS, cash otherwise. Only the yes button sends the purchase; both buttons remove the
	 * dialog layer by its layout id.
	 */
	private void comprarItem(final Equipamiento e) {
		View vconfirmacion = DialogController.createViewConfirm(
			 getActivity(),
			 Lang.get("alertas", "compra"),
			 Functions.replaceText(
				 Lang.get("tienda", "aviso_equipamiento"),
				 e.getNombre(), Functions.formatearNumero(e.getCoste()),
				 Lang.get("comun", e.getTipo() == Equipamiento.TIPO_COINS ? "escudos" : "cash")),
			 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO,
			 new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
					
					Runnable rBuy = new Runnable() {
			    		@Override
						public void run() {
		    				// On a failed purchase, receivedData is set back to lastReceivedData.
		    				// Later list rebuilds then see the last good catalogue instead of the
		    				// error reply.
		    				if(ErrorManager.getInstance().check(receivedData)) {
		    					receivedData = lastReceivedData;
		    				}
		    				else {
		    					// Analytics are sent only when enabled in Config. The event name
		    					// depends on the currency and on whether the item is general, and
		    					// the value is the cost as a float. Example: a general item
		    					// costing 50 coins logs CoinsGastadas:TiendaGeneral with 50.0 and
		    					// its id as the label. Items of other types log nothing.
		    					if(Config.config_gameanalytics_abierto){
		    						if(e.getTipo() == Equipamiento.TIPO_COINS){
		    							if(e.isGeneral()){
		    								GameAnalytics.newDesignEvent("CoinsGastadas:TiendaGeneral", e.getCoste() * 1.0f, ""+e.getId(), 0.0f, 0.0f, 0.0f);
		    							}else{
		    								GameAnalytics.newDesignEvent("CoinsGastadas:Equipamiento", e.getCoste() * 1.0f, ""+e.getId(), 0.0f, 0.0f, 0.0f);
		    							}
		    						}else if (e.getTipo() == Equipamiento.TIPO_CASH){
		    							if(e.isGeneral()){
		    								GameAnalytics.newDesignEvent("CashGastado:TiendaGeneral", e.getCoste() * 1.0f, ""+e.getId(), 0.0f, 0.0f, 0.0f);
		    							}else{
		    								GameAnalytics.newDesignEvent("CashGastado:Equipamiento", e.getCoste() * 1.0f, ""+e.getId(), 0.0f, 0.0f, 0.0f);
		    							}
		    						}
		    					}
			    				
			    				// The purchase reply now sits in receivedData, so the catalogue is
			    				// rebuilt from it. Its datos.mensaje object goes to loadNuevoItem,
			    				// then the grid and header are refreshed.
			    				loadEquipamientos();
			    				loadNuevoItem(receivedData.optJSONObject("datos").optJSONObject("mensaje"));
			    				// A null view refreshes the list in place, without closing the
			    				// submenu or scrolling.
			    				populateList(null);
					    		//update header
			    				updateHeader(true);
							}
			    		}
					};
					ConnectToServerAsyncTask buyAT = new ConnectToServerAsyncTask();
					// tipo is 1 for general items and 2 for equipment; for example, equipment id
					// 57 sends op=comprar&id=57&tipo=2. No error runnable is passed here, unlike
					// the data request.
					buyAT.execute(
						new Connect_Holder(
							"tienda.php",
							"op=comprar&id=" + e.getId() + "&tipo=" + (e.isGeneral() ? "1" : "2"),
							2,
							null, rBuy));
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
				}
			});
		
		// The dialog is shown as another layer above the shop.
		miInterfaz.setLayer(vconfirmacion);
	}
	
	/**
	 * Flips a cell between its front image and its info panel with two 300 ms rotations. The
	 * visible view turns from 0 to -90 degrees (or 90 when roles swap) and is hidden. The other
	 * view then turns from 90 (or -90) back to 0 and keeps that final state.
	 */
	private void flipViews(final View origenView, final View destinoView) {
		// izquierda is true when origenView is showing. If it is not, the roles swap, so the view
		// that is actually visible is the one rotated away first.
		final boolean izquierda = (origenView.getVisibility() == View.VISIBLE);
		final int startAngle = izquierda ? 0 : 0;
		final int endAngle = izquierda ? -90 : 90;
    	final int secondStartAngle = izquierda ? 90 : -90;
    	final View view1 = izquierda ? origenView : destinoView;
    	final View vdestino = izquierda ? destinoView : origenView;
    	
   		// Posted so that width and height are read after layout. The pivot is the centre of the
   		// first view, and the second rotation reuses the same pivot.
   		view1.post(new Runnable() {
   			public void run() {
   				final float centerX = view1.getWidth() / 2.0f;
		    	final float centerY = view1.getHeight() / 2.0f;
   				
            	final Flip3dAnimation anim = new Flip3dAnimation(startAngle, endAngle, centerX, centerY, true);
            	anim.setDuration(300);
            	anim.setInterpolator(new LinearInterpolator());
            	anim.setAnimationListener(new Animation.AnimationListener() {
    				public void onAnimationEnd(Animation animation) {	
    					// Visibility is swapped only when the first half ends, at the 90 degree
    					// edge where the view is seen side-on.
    					view1.setVisibility(View.GONE);
    					vdestino.setVisibility(View.VISIBLE);
    					Flip3dAnimation animBack = new Flip3dAnimation(secondStartAngle, 0, centerX, centerY, true);
    	            	animBack.setDuration(300);
    	            	animBack.setInterpolator(new LinearInterpolator());
    	            	// Fill-after keeps the final frame applied. getView clears these
    	            	// animations when a cell is reused.
    	            	animBack.setFillAfter(true);
    	            	vdestino.startAnimation(animBack);
    				}
    				public void onAnimationRepeat(Animation animation) {}
    				public void onAnimationStart(Animation animation) {}
            	});
            	view1.startAnimation(anim);
   			}
       	});
	}
	
	/**
	 * Fills the tab and submenu labels from Lang strings.
	 */
	private void loadTextosTienda(View v) {
		((TextView) v.findViewById(R.id.tienda_rl_tab_general).findViewById(R.id.text)).setText(Lang.get("comun", "general"));
		((TextView) v.findViewById(R.id.tienda_rl_tab_equipamientos).findViewById(R.id.text)).setText(Lang.get("comun", "equipamientos"));
		
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_todos)).setText(Lang.get("comun", "todos"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_catcher)).setText(Lang.get("comun", "catcher"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_pitcher)).setText(Lang.get("comun", "pitcher"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_infilder)).setText(Lang.get("comun", "infielder"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_outfilder)).setText(Lang.get("comun", "outfielder"));
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Decides whether add() must append one blank cell. It counts limited items that would show
	 * under the current mode: tipo_limitado 1 on the general tab, 2 for equipment, and in a
	 * position mode only that position or 0. An odd count returns 1 on the general tab and 2
	 * elsewhere; an even count returns 0. Example: in pitcher mode, three tipo 2 items at
	 * positions 2, 0 and 4 count two, so no blank is added.
	 */
	private int anyadirVacio(List<Equipamiento> limited) {
		int num_limitados = 0;
		for(int i=0; i<limited.size(); i++) {
			if(limited.get(i).isLimitado()) {
				// Only items marked limited are counted. The switch applies the same per-mode
				// position rules that add() uses for filtering.
				switch(actual) {
					case K_GENERAL:
						if(limited.get(i).getTipo_limitado() == 1)
							num_limitados++;
						break;
					case K_EQUIP_ALL:
						if(limited.get(i).getTipo_limitado() == 2)
							num_limitados++;
						break;
					case K_EQUIP_CATCHER:
						if(limited.get(i).getTipo_limitado() == 2 && (limited.get(i).getPosicion() == 1 || limited.get(i).getPosicion() == 0))
							num_limitados++;
						break;
					case K_EQUIP_PITCHER:
						if(limited.get(i).getTipo_limitado() == 2 && (limited.get(i).getPosicion() == 2 || limited.get(i).getPosicion() == 0))
							num_limitados++;
						break;
					case K_EQUIP_INFIELDER:
						if(limited.get(i).getTipo_limitado() == 2 && (limited.get(i).getPosicion() == 3 || limited.get(i).getPosicion() == 0))
							num_limitados++;
						break;
					case K_EQUIP_OUTFIELDER:
						if(limited.get(i).getTipo_limitado() == 2 && (limited.get(i).getPosicion() == 4 || limited.get(i).getPosicion() == 0))
						num_limitados++;
						break;
				}
			}
		}
		// The value picks the blank's second constructor argument in add(): 1 builds it with true,
		// 2 with false.
		return (num_limitados % 2 != 0) ? actual == K_GENERAL ? 1 : 2 : 0;
	}
	
	/**
	 * Synchronized on the fragment, the same lock decrementarContadores holds, so the timer never
	 * counts down a list that is being rebuilt. Nothing changes when receivedData or its datos
	 * object is missing, or when all three arrays are absent.
	 */
	private synchronized void loadEquipamientos() {
		if(receivedData != null && receivedData.optJSONObject("datos") != null) {
			JSONArray general = receivedData.optJSONObject("datos").optJSONArray("general");
			JSONArray equipamientos = receivedData.optJSONObject("datos").optJSONArray("equipamientos");
			JSONArray limitados = receivedData.optJSONObject("datos").optJSONArray("limited");
			
			// listaCompleta and the adapter are emptied only when at least one array is present.
			// An array missing from the reply simply contributes nothing.
			if(general != null || equipamientos != null || limitados != null) {
				//cargar listas
				listaCompleta.clear();
				// The adapter is emptied together with listaCompleta, so the two stay in step
				// until populateList refilters.
				if(tiendaAdapter != null)
					tiendaAdapter.clear();
				
				// Limited items go first, then general, then equipment, and add() keeps this
				// order. The boolean arguments differ per array: limited rows pass tipo_limited ==
				// 1 and true, general rows true and false, equipment rows false and false. The
				// last argument is false for every real item.
				if(limitados != null) {
					for(int i=0; i<limitados.length(); i++) {
						Equipamiento e = new Equipamiento(
								limitados.optJSONObject(i),
								limitados.optJSONObject(i).optInt("tipo_limited") == 1,
								true, false);
						listaCompleta.add(e);
					}
				}
	            if(general != null) {
	                for (int i = 0; i < general.length(); i++) {
	                	Equipamiento e = new Equipamiento(
	                		general.optJSONObject(i), true, false, false);
						listaCompleta.add(e);
					}
	            }
	            if(equipamientos != null) {
	                for (int i = 0; i < equipamientos.length(); i++) {
	                	Equipamiento e = new Equipamiento(
	                		equipamientos.optJSONObject(i), false, false, false);
						listaCompleta.add(e);
					}
	            }
			}
		}
	}
	
	/**
	 * Stops the timer before the view goes, so no further ticks touch listaCompleta or grid cells.
	 * It then asks idr to refresh home, header and team values after leaving the shop.
	 */
	@Override
	public void onDestroyView() {
		listaCompleta.clear();
		if(timer != null) {
			// Both the Timer and its task are cancelled and the references dropped.
			timer.cancel();
			timer = null;
		}
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		
		//actualizar home, cabecera y valores del equipo
		idr.updateHome();
		idr.updateHeader();
		idr.updateTeamInfoGeneralValues();
		
		super.onDestroyView();
	}
	
	/**
	 * Grid adapter over a filtered list holding the same Equipamiento objects as listaCompleta.
	 * Countdowns applied to listaCompleta therefore show through the grid as well.
	 */
	private class TiendaAdapter extends BaseAdapter {
		private List<Equipamiento> list = new ArrayList<Equipamiento>();

        public void clear() {
            list.clear();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Equipamiento getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

		/**
		 * Every cell uses one layout that contains both a limited block and a normal block. The
		 * item decides which block is visible, and a reused cell is reset before binding.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// position indexes the filtered list, not listaCompleta.
			final Equipamiento e = list.get(position);
			final ViewHolder vh;
			// View holder pattern: the child lookups happen once per new cell and are kept in the
			// view's tag.
			if(view == null) {
				vh = new ViewHolder();
				// usamos el mismo layout para ambos tipos de ítem
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tienda_general, parent, false);
				// limitados
				vh.item_tienda_limitado_tv_tiempo = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_tiempo);
				vh.item_tienda_limitado_tv_titulo = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_titulo);
				vh.item_tienda_limitado_iv_imagen = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_imagen);
				vh.item_tienda_limitado_iv_new = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_new);
				vh.item_tienda_limitado_iv_info = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_info);
				vh.item_tienda_limitado_ll_value = (LinearLayout) view.findViewById(R.id.item_tienda_limitado_ll_value);
				vh.item_tienda_limitado_tv_value = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_value);
				vh.item_tienda_limitado_iv_posicion = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_posicion);
				vh.item_tienda_limitado_iv_bloqueado = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_bloqueado);
				vh.item_tienda_limitado_ll_info = (LinearLayout) view.findViewById(R.id.item_tienda_limitado_ll_info);
				vh.item_tienda_limitado_tv_info = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_info);
				vh.item_tienda_limitado_tv_usos = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_usos);
				vh.item_tienda_limitado_tv_tienes = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_tienes);
				vh.btnComprar2 = (ImageViewPulsado) view.findViewById(R.id.btnComprar2);
				vh.item_tienda_limitado_button = (FrameLayout) view.findViewById(R.id.item_tienda_limitado_button);
				vh.item_tienda_limitado_tv_coste = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_coste);
				vh.item_tienda_limitado_iv_coste = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_coste);
				vh.item_tienda_limitado_tv_requiere = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_requiere);
				vh.item_tienda_limitado_rl_imagen = (RelativeLayout) view.findViewById(R.id.item_tienda_limitado_rl_imagen);
				// no limitados
				vh.item_tienda_normal_tv_titulo = (TextView) view.findViewById(R.id.item_tienda_normal_tv_titulo);
				vh.item_tienda_normal_iv_imagen = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_imagen);
				vh.item_tienda_normal_iv_new = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_new);
				vh.item_tienda_normal_iv_info = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_info);
				vh.item_tienda_normal_ll_value = (LinearLayout) view.findViewById(R.id.item_tienda_normal_ll_value);
				vh.item_tienda_normal_tv_value = (TextView) view.findViewById(R.id.item_tienda_normal_tv_value);
				vh.item_tienda_normal_iv_posicion = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_posicion);
				vh.item_tienda_normal_iv_bloqueado = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_bloqueado);
				vh.item_tienda_normal_ll_info = (LinearLayout) view.findViewById(R.id.item_tienda_normal_ll_info);
				vh.item_tienda_normal_tv_info = (TextView) view.findViewById(R.id.item_tienda_normal_tv_info);
				vh.item_tienda_normal_tv_usos = (TextView) view.findViewById(R.id.item_tienda_normal_tv_usos);
				vh.item_tienda_normal_tv_tienes = (TextView) view.findViewById(R.id.item_tienda_normal_tv_tienes);
				vh.btnComprar = (ImageViewPulsado) view.findViewById(R.id.btnComprar);
				vh.item_tienda_normal_button = (FrameLayout) view.findViewById(R.id.item_tienda_normal_button);
				vh.item_tienda_normal_tv_coste = (TextView) view.findViewById(R.id.item_tienda_normal_tv_coste);
				vh.item_tienda_normal_iv_coste = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_coste);
				vh.item_tienda_normal_tv_requiere = (TextView) view.findViewById(R.id.item_tienda_normal_tv_requiere);
				vh.item_tienda_normal_rl_imagen = (RelativeLayout) view.findViewById(R.id.item_tienda_normal_rl_imagen);
				// incluímos ambos tipos de ítem
				vh.include_item_tienda_normal = view.findViewById(R.id.include_item_tienda_normal);
				vh.include_item_tienda_limitado = view.findViewById(R.id.include_item_tienda_limitado);
				// limitados
				vh.item_tienda_limitado_tv_tiempo = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_tiempo);
				vh.item_tienda_limitado_tv_titulo = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_titulo);
				vh.item_tienda_limitado_iv_imagen = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_imagen);
				vh.item_tienda_limitado_iv_new = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_new);
				vh.item_tienda_limitado_iv_info = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_info);
				vh.item_tienda_limitado_ll_value = (LinearLayout) view.findViewById(R.id.item_tienda_limitado_ll_value);
				vh.item_tienda_limitado_tv_value = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_value);
				vh.item_tienda_limitado_iv_posicion = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_posicion);
				vh.item_tienda_limitado_iv_bloqueado = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_bloqueado);
				vh.item_tienda_limitado_ll_info = (LinearLayout) view.findViewById(R.id.item_tienda_limitado_ll_info);
				vh.item_tienda_limitado_tv_info = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_info);
				vh.item_tienda_limitado_tv_usos = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_usos);
				vh.item_tienda_limitado_tv_tienes = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_tienes);
				vh.btnComprar2 = (ImageViewPulsado) view.findViewById(R.id.btnComprar2);
				vh.item_tienda_limitado_button = (FrameLayout) view.findViewById(R.id.item_tienda_limitado_button);
				vh.item_tienda_limitado_tv_coste = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_coste);
				vh.item_tienda_limitado_iv_coste = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_coste);
				vh.item_tienda_limitado_tv_requiere = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_requiere);
				vh.item_tienda_limitado_rl_imagen = (RelativeLayout) view.findViewById(R.id.item_tienda_limitado_rl_imagen);
				// no limitados
				vh.item_tienda_normal_tv_titulo = (TextView) view.findViewById(R.id.item_tienda_normal_tv_titulo);
				vh.item_tienda_normal_iv_imagen = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_imagen);
				vh.item_tienda_normal_iv_new = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_new);
				vh.item_tienda_normal_iv_info = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_info);
				vh.item_tienda_normal_ll_value = (LinearLayout) view.findViewById(R.id.item_tienda_normal_ll_value);
				vh.item_tienda_normal_tv_value = (TextView) view.findViewById(R.id.item_tienda_normal_tv_value);
				vh.item_tienda_normal_iv_posicion = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_posicion);
				vh.item_tienda_normal_iv_bloqueado = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_bloqueado);
				vh.item_tienda_normal_ll_info = (LinearLayout) view.findViewById(R.id.item_tienda_normal_ll_info);
				vh.item_tienda_normal_tv_info = (TextView) view.findViewById(R.id.item_tienda_normal_tv_info);
				vh.item_tienda_normal_tv_usos = (TextView) view.findViewById(R.id.item_tienda_normal_tv_usos);
				vh.item_tienda_normal_tv_tienes = (TextView) view.findViewById(R.id.item_tienda_normal_tv_tienes);
				vh.btnComprar = (ImageViewPulsado) view.findViewById(R.id.btnComprar);
				vh.item_tienda_normal_button = (FrameLayout) view.findViewById(R.id.item_tienda_normal_button);
				vh.item_tienda_normal_tv_coste = (TextView) view.findViewById(R.id.item_tienda_normal_tv_coste);
				vh.item_tienda_normal_iv_coste = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_coste);
				vh.item_tienda_normal_tv_requiere = (TextView) view.findViewById(R.id.item_tienda_normal_tv_requiere);
				vh.item_tienda_normal_rl_imagen = (RelativeLayout) view.findViewById(R.id.item_tienda_normal_rl_imagen);
				
				// The condensed font is applied once per new cell, which needs fontFactory from
				// onActivityCreated.
				vh.item_tienda_limitado_tv_tiempo.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_limitado_tv_titulo.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_limitado_tv_value.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_limitado_tv_info.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_limitado_tv_usos.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_limitado_tv_tienes.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_limitado_tv_coste.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_limitado_tv_requiere.setTypeface(fontFactory.getCondensedFont());
		        
		        vh.item_tienda_normal_tv_titulo.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_normal_tv_value.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_normal_tv_info.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_normal_tv_usos.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_normal_tv_tienes.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_normal_tv_coste.setTypeface(fontFactory.getCondensedFont());
		        vh.item_tienda_normal_tv_requiere.setTypeface(fontFactory.getCondensedFont());
		        
				view.setTag(vh);
			}
			else {
				vh = (ViewHolder) view.getTag();
			}
			
			// limpiamos animaciones y listeners de un uso anterior de la vista
			vh.item_tienda_limitado_ll_info.clearAnimation();
			// A recycled cell may still hold a fill-after flip animation and click listeners bound
			// to a previous item. Clearing them first keeps the new item from inheriting that
			// state.
			vh.item_tienda_limitado_ll_info.setOnClickListener(null);
			vh.item_tienda_limitado_rl_imagen.clearAnimation();
			vh.item_tienda_limitado_rl_imagen.setOnClickListener(null);
			vh.item_tienda_normal_ll_info.clearAnimation();
			vh.item_tienda_normal_ll_info.setOnClickListener(null);
			vh.item_tienda_normal_rl_imagen.clearAnimation();
			vh.item_tienda_normal_rl_imagen.setOnClickListener(null);
			
			if(e.isLimitado()) {
				// mostrar el limitado
				vh.include_item_tienda_normal.setVisibility(View.GONE);
				// Placeholder items added by add() hide their block with INVISIBLE instead of
				// GONE, so the cell still takes up its space.
				if(e.isVacio()) {
					// item "vacío"
					vh.include_item_tienda_limitado.setVisibility(View.INVISIBLE);
				}
				else {
					vh.include_item_tienda_limitado.setVisibility(View.VISIBLE);
					
					vh.item_tienda_limitado_tv_titulo.setText(e.getNombre());
					vh.item_tienda_limitado_tv_value.setText("+" + Functions.formatearNumero(e.getTeam_value()));
					vh.item_tienda_limitado_tv_value.setTextColor(Functions.getColorPrincipalTeam());
					vh.item_tienda_limitado_tv_usos.setText("x" + Functions.formatearNumero(e.getPartidos_valido()));
					vh.item_tienda_limitado_tv_tienes.setText("(" + Lang.get("comun", "tienes") + " " + Functions.formatearNumero(e.getContador()) + ")");
					// The image URL is the CDN base, then the device type, a dot and the item's
					// image name. It fades in and uses a default image for limited items.
					ImageDownloader.setImageCache(
						Config.config_cdn_base_url + Config.device_type + "." + e.getImagen(),
						vh.item_tienda_limitado_iv_imagen,
						AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in),
						ImageOptions.getInstance().getImageTiendaLimitadosDefault());
					
					vh.item_tienda_limitado_iv_posicion.setImageResource(Functions.getIdImgPosTienda(e.getPosicion()));
					vh.item_tienda_limitado_iv_new.setVisibility(e.isNuevo() ? View.VISIBLE : View.GONE);
					
					// Locked items hide the buy button and show the required level, substituted
					// for $$$ in the Lang string. Unlocked items show the cost with a coin or cash
					// icon.
					if(e.isBloqueado()) {
						vh.item_tienda_limitado_iv_bloqueado.setVisibility(View.VISIBLE);
						vh.item_tienda_limitado_button.setVisibility(View.GONE);
						vh.item_tienda_limitado_tv_requiere.setVisibility(View.VISIBLE);
						vh.item_tienda_limitado_tv_requiere.setText(Lang.get("comun", "bloqueado_nivel").replace("$$$", "" + e.getMin_nivel()));
					}
					else {
						vh.item_tienda_limitado_iv_bloqueado.setVisibility(View.GONE);
						vh.item_tienda_limitado_button.setVisibility(View.VISIBLE);
						vh.item_tienda_limitado_tv_requiere.setVisibility(View.GONE);
						vh.item_tienda_limitado_tv_coste.setText(Functions.formatearNumero(e.getCoste()));
						if(e.getTipo() == Equipamiento.TIPO_COINS) {
							vh.item_tienda_limitado_iv_coste.setImageResource(R.drawable.icon_coin_android);
						}
						else if(e.getTipo() == Equipamiento.TIPO_CASH) {
							vh.item_tienda_limitado_iv_coste.setImageResource(R.drawable.icon_cash_android);
						}
					}
					
					// Zero partidos_valido hides the uses and owned counters with INVISIBLE,
					// keeping their space in the layout.
					if(e.getPartidos_valido() == 0) {
						vh.item_tienda_limitado_tv_usos.setVisibility(View.INVISIBLE);
						vh.item_tienda_limitado_tv_tienes.setVisibility(View.INVISIBLE);
					}
					else {
						vh.item_tienda_limitado_tv_usos.setVisibility(View.VISIBLE);
						vh.item_tienda_limitado_tv_tienes.setVisibility(View.VISIBLE);
						vh.item_tienda_limitado_tv_usos.setText("x" + Functions.formatearNumero(e.getPartidos_valido()));
						vh.item_tienda_limitado_tv_tienes.setText("(" + Lang.get("comun", "tienes") + " " + Functions.formatearNumero(e.getContador()) + ")");
					}
					
					// mostrar valor teamValue
					if(e.getTeam_value() == 0) {
						vh.item_tienda_limitado_ll_value.setVisibility(View.GONE);
					}
					else {
						// mostrar
						vh.item_tienda_limitado_ll_value.setVisibility(View.VISIBLE);
						vh.item_tienda_limitado_tv_value.setText("+" + Functions.formatearNumero(e.getTeam_value()));
						vh.item_tienda_limitado_tv_value.setTextColor(Functions.getColorPrincipalTeam());
					}
					
					// reseteamos el rl_imagen e ll_info
					vh.item_tienda_limitado_rl_imagen.setVisibility(View.VISIBLE);
					// Each bind starts on the image side, since a reused cell may have been left
					// showing its info panel.
					vh.item_tienda_limitado_ll_info.setVisibility(View.GONE);

					// añadimos el onclick o ocultamos el icono de info
					if(e.getDescripcion().equals("")) {
						// With an empty description the info icon is hidden and no flip is wired.
						// Otherwise both sides get listeners that flip to the other side.
						vh.item_tienda_limitado_iv_info.setVisibility(View.GONE);
						vh.item_tienda_limitado_rl_imagen.setOnClickListener(null);
					}
					else {
						vh.item_tienda_limitado_tv_info.setText(e.getDescripcion());
						vh.item_tienda_limitado_iv_info.setVisibility(View.VISIBLE);
						vh.item_tienda_limitado_rl_imagen.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								flipViews(vh.item_tienda_limitado_rl_imagen, vh.item_tienda_limitado_ll_info);
							}
						});
						vh.item_tienda_limitado_ll_info.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								flipViews(vh.item_tienda_limitado_ll_info, vh.item_tienda_limitado_rl_imagen);
							}
						});
					}
					
					// Buy flow. TIPO_PASARELA items open the shields/cash screen, choosing shields
					// when op is ir_a_comprar_escudos. Otherwise, a cash or coin balance below the
					// cost shows the matching error, and only after that does the confirmation
					// dialog open. Example: a cost of 200 cash with a budget of 150 shows the
					// no-cash error.
					vh.btnComprar2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(e.getTipo() == Equipamiento.TIPO_PASARELA) {
								EscudosCash ec = new EscudosCash();
								Bundle b = new Bundle();
								if(e.getOp().equals("ir_a_comprar_escudos"))
									b.putBoolean(EscudosCash.IS_ESCUDOS, true);
								else
									b.putBoolean(EscudosCash.IS_ESCUDOS, false);
								
								ec.setArguments(b);
								miInterfaz.cambiarDeFragment(ec);
							}
							else if(e.getTipo() == Equipamiento.TIPO_CASH && Usuario.getInstance().getPresupuesto() < e.getCoste())
								loadErrorNoCash();
							else {
								if(e.getTipo() == Equipamiento.TIPO_COINS && Usuario.getInstance().getEscudos() < e.getCoste())
									loadErrorNoEscudos();
								else
									comprarItem(e);
							}
						}
					});
					
					// fecha_limited 0 means no countdown for this item, so the stock units are
					// shown instead of a formatted remaining time.
					if(e.getFecha_limited() == 0)
						vh.item_tienda_limitado_tv_tiempo.setText(Lang.get("comun", "unidades_2") + ": " + e.getStock());
					else
						vh.item_tienda_limitado_tv_tiempo.setText(Functions.getFormattedTextFromSecs(e.getFecha_limited()));
					// The item id stored as the tag lets updateContadoresUI match this cell back
					// to its item every second.
					vh.item_tienda_limitado_tv_tiempo.setTag(e.getId());
				}
			}
			else {
				// mostrar el no limitado
				vh.include_item_tienda_limitado.setVisibility(View.GONE);
				// The normal block covers general items, equipment, and limited-free entries
				// alike.
				vh.include_item_tienda_normal.setVisibility(View.VISIBLE);
				
				vh.item_tienda_normal_tv_titulo.setText(e.getNombre());
				if(e.getPartidos_valido() == 0) {
					vh.item_tienda_normal_tv_usos.setVisibility(View.INVISIBLE);
					vh.item_tienda_normal_tv_tienes.setVisibility(View.INVISIBLE);
				}
				else {
					vh.item_tienda_normal_tv_usos.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_tienes.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_usos.setText("x" + Functions.formatearNumero(e.getPartidos_valido()));
					vh.item_tienda_normal_tv_tienes.setText("(" + Lang.get("comun", "tienes") + " " + Functions.formatearNumero(e.getContador()) + ")");
				}
				// Same URL scheme as the limited block, with the general default image.
				ImageDownloader.setImageCache(
						Config.config_cdn_base_url + Config.device_type + "." + e.getImagen(),
						vh.item_tienda_normal_iv_imagen,
						AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in),
						ImageOptions.getInstance().getImageTiendaGeneralDefault());
				
				// mostrar valor teamValue
				if(e.getTeam_value() == 0) {
					vh.item_tienda_normal_ll_value.setVisibility(View.GONE);
				}
				else {
					// mostrar
					vh.item_tienda_normal_ll_value.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_value.setText("+" + Functions.formatearNumero(e.getTeam_value()));
				}
				
				// reseteamos el rl_imagen e ll_info
				vh.item_tienda_normal_rl_imagen.setVisibility(View.VISIBLE);
				vh.item_tienda_normal_ll_info.setVisibility(View.GONE);
				
				// añadimos el onclick o ocultamos el icono de info
				if(e.getDescripcion().equals("")) {
					vh.item_tienda_normal_iv_info.setVisibility(View.GONE);
					vh.item_tienda_normal_rl_imagen.setOnClickListener(null);
				}
				else {
					vh.item_tienda_normal_tv_info.setText(e.getDescripcion());
					vh.item_tienda_normal_iv_info.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_rl_imagen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							flipViews(vh.item_tienda_normal_rl_imagen, vh.item_tienda_normal_ll_info);
						}
					});
					vh.item_tienda_normal_ll_info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							flipViews(vh.item_tienda_normal_ll_info, vh.item_tienda_normal_rl_imagen);
						}
					});
				}
				
				// General items hide the position icon; equipment items show the icon for their
				// position.
				if(e.isGeneral()){
					vh.item_tienda_normal_iv_posicion.setVisibility(View.GONE);
				}else{					
					vh.item_tienda_normal_iv_posicion.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_iv_posicion.setImageResource(Functions.getIdImgPosTienda(e.getPosicion()));
				}
				vh.item_tienda_normal_iv_new.setVisibility(e.isNuevo() ? View.VISIBLE : View.GONE);
				
				if(e.isBloqueado()) {
					vh.item_tienda_normal_iv_bloqueado.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_button.setVisibility(View.GONE);
					vh.item_tienda_normal_tv_requiere.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_requiere.setText(Lang.get("comun", "bloqueado_nivel").replace("$$$", "" + e.getMin_nivel()));
				}
				else {
					vh.item_tienda_normal_iv_bloqueado.setVisibility(View.GONE);
					vh.item_tienda_normal_button.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_requiere.setVisibility(View.GONE);
					// A zero cost shows the comprar_mas text and hides the currency icon. Any
					// other cost shows the number with the icon matching the item's currency.
					if(e.getCoste() == 0) {
						vh.item_tienda_normal_tv_coste.setText(Lang.get("comun", "comprar_mas"));
						vh.item_tienda_normal_iv_coste.setVisibility(View.GONE);
					}
					else {
						vh.item_tienda_normal_iv_coste.setVisibility(View.VISIBLE);
						vh.item_tienda_normal_tv_coste.setText(Functions.formatearNumero(e.getCoste()));
						if(e.getTipo() == Equipamiento.TIPO_COINS) {
							vh.item_tienda_normal_iv_coste.setImageResource(R.drawable.icon_coin_android);
						}
						else if(e.getTipo() == Equipamiento.TIPO_CASH) {
							vh.item_tienda_normal_iv_coste.setImageResource(R.drawable.icon_cash_android);
						}
					}
				}
				
				// Same buy flow as the limited block's button.
				vh.btnComprar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(e.getTipo() == Equipamiento.TIPO_PASARELA) {
							EscudosCash ec = new EscudosCash();
							Bundle b = new Bundle();
							if(e.getOp().equals("ir_a_comprar_escudos"))
								b.putBoolean(EscudosCash.IS_ESCUDOS, true);
							else
								b.putBoolean(EscudosCash.IS_ESCUDOS, false);
							
							ec.setArguments(b);
							miInterfaz.cambiarDeFragment(ec);
						}
						else {
							if(e.getTipo() == Equipamiento.TIPO_CASH && Usuario.getInstance().getPresupuesto() < e.getCoste())
								loadErrorNoCash();
							else {
								if(e.getTipo() == Equipamiento.TIPO_COINS && Usuario.getInstance().getEscudos() < e.getCoste())
									loadErrorNoEscudos();
								else
									comprarItem(e);
							}
						}
					}
				});
			}
			
			return view;
		}
		
		/**
		 * Rebuilds list for the current mode from listaCompleta. General mode keeps general items.
		 * Equipment modes keep non-general items: K_EQUIP_ALL keeps all of them, and a position
		 * mode keeps those at that position or at 0. When listaCompleta is empty, the previous
		 * list is left as it was.
		 */
		public void add() {
			if(listaCompleta.size() != 0) {
				clear();
				for(int i=0; i<listaCompleta.size(); i++) {
					Equipamiento e = listaCompleta.get(i);
					// Items go in the same order as in listaCompleta, so limited ones lead each
					// tab.
					if(actual == K_GENERAL && e.isGeneral()) {
						list.add(e);
					}
					else if(!e.isGeneral() && actual != K_GENERAL) {
						if(actual == K_EQUIP_ALL || e.getPosicion() == 0) {
							list.add(e);
						}
						else {
							if(actual == K_EQUIP_CATCHER && e.getPosicion() == 1) {
								list.add(e);
							}
							else if(actual == K_EQUIP_PITCHER && e.getPosicion() == 2) {
								list.add(e);
							}
							else if(actual == K_EQUIP_INFIELDER && e.getPosicion() == 3) {
								list.add(e);
							}
							else if(actual == K_EQUIP_OUTFIELDER && e.getPosicion() == 4) {
								list.add(e);
							}
						}
					}
				}
				//anyadimos solo un elemento blanco si es necesario
				final int anyadirVacio = anyadirVacio(listaCompleta);
				// At most one blank item is appended, at the end, built with a null JSON object.
				// anyadirVacio counts over listaCompleta using the same mode rules.
				if(anyadirVacio != 0) {
					Equipamiento e = new Equipamiento(null, anyadirVacio == 1, true, true);
					list.add(e);
				}
			}
		}
		
		/**
		 * Called from the timer thread once a second. It holds the fragment lock shared with
		 * loadEquipamientos and lowers every positive fecha_limited by one. Each time a value
		 * reaches 0 it sends an update message. Example: an item at 2 shows 1 after one tick and
		 * triggers a reload on the next; items already at 0 are left alone.
		 */
		public void decrementarContadores(Handler h) {
			synchronized (Tienda.this) {
			for(Equipamiento e : listaCompleta) {
				if(e.getFecha_limited() > 0) {
					e.setFecha_limited(e.getFecha_limited() - 1);
					if(e.getFecha_limited() == 0) {
						Message msg = new Message();
						// Only the update flag is sent; the handler reloads the whole catalogue
						// rather than a single item.
						msg.getData().putBoolean("update", true);
						h.sendMessage(msg);
					}
				}
			}
			}
		}
		
		/**
		 * Walks only the cells currently attached to the grid. For each, it reads the item id from
		 * the clock's tag, looks the item up in the filtered list, and posts the new text to the
		 * UI thread, since this runs on the timer thread. Any failure, such as a tag that is not a
		 * number or an id not found, skips that cell.
		 */
		public synchronized void updateContadoresUI(GridView gv) {
			if(gv != null) {
				for(int i=0; i<gv.getChildCount(); i++) {
					//ver el tag
					final TextView display = (TextView) gv.getChildAt(i).findViewById(R.id.item_tienda_limitado_tv_tiempo);
					if(display!=null) {
						try {
							int key = Integer.parseInt(display.getTag().toString());
							final Equipamiento e = getEquipamientoFromId(key);
							// Items already at 0 keep their last text until the reload triggered
							// through the handler redraws them.
							if(display!=null && e.getFecha_limited() > 0)
								display.post(new Runnable() {
								    public void run() {
								        try {
								        	if(display!=null)
								        		display.setText(Functions.getFormattedTextFromSecs(e.getFecha_limited()));
								        }
								        catch(Exception ex) {}
								    }
								});
						}
						catch(Exception ex) {}
					}
				}
			}
		}

		/**
		 * Linear search of the filtered list. It returns the first item with that id, or null when
		 * none matches.
		 */
		public Equipamiento getEquipamientoFromId(int id) {
			int i=0;
			boolean encontrado = false;
			while(!encontrado && i<list.size()) {
				if(list.get(i).getId() == id) {
					encontrado = true;
					break;
				}
				i++;
			}
			if(encontrado)
				return list.get(i);
			else
				return null;
		}
		
		// holder
		private class ViewHolder {
			// limitados
			TextView item_tienda_limitado_tv_tiempo;
			TextView item_tienda_limitado_tv_titulo;
			ImageView item_tienda_limitado_iv_imagen;
			ImageView item_tienda_limitado_iv_new;
			ImageView item_tienda_limitado_iv_info;
			LinearLayout item_tienda_limitado_ll_value;
			TextView item_tienda_limitado_tv_value;
			ImageView item_tienda_limitado_iv_posicion;
			ImageView item_tienda_limitado_iv_bloqueado;
			LinearLayout item_tienda_limitado_ll_info;
			TextView item_tienda_limitado_tv_info;
			TextView item_tienda_limitado_tv_usos;
			TextView item_tienda_limitado_tv_tienes;
			/**
			 * Buy button of the limited block; btnComprar further down belongs to the normal
			 * block.
			 */
			ImageViewPulsado btnComprar2;
			FrameLayout item_tienda_limitado_button;
			TextView item_tienda_limitado_tv_coste;
			ImageView item_tienda_limitado_iv_coste;
			TextView item_tienda_limitado_tv_requiere;
			RelativeLayout item_tienda_limitado_rl_imagen;
			// no limitados
			TextView item_tienda_normal_tv_titulo;
			ImageView item_tienda_normal_iv_imagen;
			ImageView item_tienda_normal_iv_new;
			ImageView item_tienda_normal_iv_info;
			LinearLayout item_tienda_normal_ll_value;
			TextView item_tienda_normal_tv_value;
			ImageView item_tienda_normal_iv_posicion;
			ImageView item_tienda_normal_iv_bloqueado;
			LinearLayout item_tienda_normal_ll_info;
			TextView item_tienda_normal_tv_info;
			TextView item_tienda_normal_tv_usos;
			TextView item_tienda_normal_tv_tienes;
			ImageViewPulsado btnComprar;
			FrameLayout item_tienda_normal_button;
			TextView item_tienda_normal_tv_coste;
			ImageView item_tienda_normal_iv_coste;
			TextView item_tienda_normal_tv_requiere;
			RelativeLayout item_tienda_normal_rl_imagen;
			// incluímos ambos tipos de ítem
			View include_item_tienda_normal;
			View include_item_tienda_limitado;
		}
	}
}
