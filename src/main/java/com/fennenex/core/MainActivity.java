/*
 * Hosts five tab stacks side by side: one index ties each tab's tag, container, icon, tab bar
 * child and fragment list, and only the current tab's container is visible. Pushes and pops always
 * act on the current tab, so setTab has to run before a screen meant for another tab is pushed.
 * Back presses pass in turn through a one-shot runnable, the layers, the stack and the tabs.
 * Notifications, from the receiver while in front or handed over by Login, become alert layers
 * that can open a screen, and the update methods forward refreshes to fragments found in the
 * stacks.
 */
package com.fennenex.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.controllers.DialogController;
import com.fennenex.core.improve.ImproveFragment;
import com.fennenex.core.roadtoring.RoadToRingFragment;
import com.fennenex.core.training.TrainingFragment;
import com.fennenex.data.Config;
import com.fennenex.data.GestorAlarmas;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.google.android.gcm.GCMRegistrar;
import com.fennenex.interfaces.IReset;
import com.fennenex.interfaces.InterfazDeRetorno;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.mlbpamanager14.Launcher;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.ConnectFragment;
import com.fennenex.myaccount.MyAccountFragment;
import com.fennenex.myaccount.UserAccounts;
import com.fennenex.services.ScheduleClient;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Main screen after Login: five tabs (home, team, finances, shop, more), each with its own stack
 * of fragments in its own container, the floating header for the counter animations, the layer
 * container and the transition. Login hands over the home data ("datos_home") and the
 * notification that opened the app ("notificacion").
 */
public class MainActivity extends CommonActivity implements InterfazDeRetorno, IReset
{
	/** Read by Functions.exit(); set while this activity lives. */
	public static IReset ireset;
	
	/** Tab tags, in tab bar order; the tag is also the "seccion" text of the tab title. */
	private static final String[] TABS = {"home", "equipo", "finanzas", "tienda", "mas"};
	/**
	 * Indexed like TABS, as are TAB_ICONS, the tab bar children and stacks: index 2, for instance,
	 * is the finanzas tag, container tab_3, the finances icon, the third indicator and the third
	 * stack.
	 */
	private static final int[] TAB_CONTAINERS = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5};
	private static final int[] TAB_ICONS = {R.drawable.icon_tabbar_home, R.drawable.icon_tabbar_team,
		R.drawable.icon_tabbar_finances, R.drawable.icon_tabbar_shop, R.drawable.icon_tabbar_more};
	
	/** One stack per tab; the first fragment of each is the tab root. */
	private List<List<Fragment>> stacks = new ArrayList<List<Fragment>>();
	/**
	 * Stays -1 until the first setTab, so that call has no previous tab to hide or record in
	 * lastTab.
	 */
	private int currentTab = -1;
	/**
	 * Tab left by the last switch; it starts at home, so setLastTab before any switch shows home.
	 */
	private int lastTab = 0;
	
	private LinearLayout tabs;
	/**
	 * While false, taps on the tab bar are ignored; setTab called from code still works.
	 */
	private boolean menuActive = true;
	/**
	 * While false, back presses do nothing past the ads manager's own back handling.
	 */
	private boolean backEnabled = true;
	private Runnable backRunnable;
	/** True when backRunnable takes the place of the normal back step instead of running before it. */
	private boolean backRunnableOnly;
	
	private ScheduleClient scheduleClient;
	
	/** Notifications arriving while the app is in front (BackgroundService, NotifyService). */
	private BroadcastReceiver notificacionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getBundleExtra("notificacion");
			// Broadcasts without the notification bundle are ignored.
			if(b == null)
				return;
			
			String accion = b.getString("accion");
			// The constant comes first, so a missing accion falls through to the generic layer
			// instead of failing.
			if("SUBASTA".equals(accion))
				loadSubastaLayer(b);
			else if("ENTRENAMIENTO".equals(accion))
				loadEntrenandoLayer(b);
			else if("MEJORAR".equals(accion))
				loadMejorarLayer(b);
			else if("SOCIOS".equals(accion))
				loadSociosLayer(b);
			else
				loadGenericLayer(b);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ireset = this;
		
		scheduleClient = new ScheduleClient(this);
		scheduleClient.doBindService();
		// Push: the device registers with the server's sender id; GCMIntentService sends the id to gcm.php.
		GCMRegistrar.register(this, Config.config_gcm_senderid);
		
		if(AdsManager.getInstance() != null)
			AdsManager.getInstance().onCreate(this);
		PlayGames.getInstance().init(this);
		
		tabs = (LinearLayout) findViewById(R.id.activity_main_rl_tabs);
		// The indicators are added in TABS order, so tabs.getChildAt(i) is tab i's indicator;
		// width 0 with weight 1 splits the bar into five equal parts.
		for(int i = 0; i < TABS.length; i++)
		{
			View indicador = getLayoutInflater().inflate(R.layout.tab_indicator, tabs, false);
			((ImageView) indicador.findViewById(R.id.tab_indicator_iv_icon)).setImageResource(TAB_ICONS[i]);
			((TextView) indicador.findViewById(R.id.tab_indicator_tv_title)).setText(Lang.get("seccion", TABS[i]));
			
			// Copied to a final local because the click listener captures it.
			final String tag = TABS[i];
			indicador.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(menuActive)
						setTab(tag);
				}
			});
			tabs.addView(indicador, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			// One empty stack per tab, filled lazily by setTab.
			stacks.add(new ArrayList<Fragment>());
		}
		
		// Every stack exists by now, so the home root can be created and shown.
		setTab("home");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(AdsManager.getInstance() != null)
			AdsManager.getInstance().onStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(AdsManager.getInstance() != null)
			AdsManager.getInstance().onResume(this);
		
		// The package name is the broadcast action; registering here and unregistering in onPause
		// limits the layers to the time the activity is in front.
		registerReceiver(notificacionReceiver, new IntentFilter(getPackageName()));
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(notificacionReceiver);
		// The local alarms set while playing, loaded again at the next login.
		GestorAlarmas.getInstance().saveJson();
		
		if(AdsManager.getInstance() != null)
			AdsManager.getInstance().onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if(AdsManager.getInstance() != null)
			AdsManager.getInstance().onStop(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(AdsManager.getInstance() != null)
			AdsManager.getInstance().onDestroy(this);
		
		scheduleClient.doUnbindService();
		
		// Cleared only while it still points here, so a newer instance that has already set itself
		// is left in place.
		if(ireset == this)
			ireset = null;
		super.onDestroy();
	}
	
	
	/** TABS Y PILAS DE FRAGMENTS **/
	
	private Fragment crearRaiz(int tab)
	{
		// Index as in TABS; any index past 3 gives Mas.
		switch(tab)
		{
			case 0: return new Home();
			case 1: return new Equipo();
			case 2: return new Finanzas();
			case 3: return new Tienda();
			default: return new Mas();
		}
	}
	
	/**
	 * Shows the tab with that tag, creating its root when its stack is empty. The stacks of the
	 * other tabs stay as they are.
	 */
	@Override
	public void setTab(String tag)
	{
		// The tag must be one of TABS: indexOf gives -1 for any other, and stacks.get(-1) throws.
		int tab = Arrays.asList(TABS).indexOf(tag);
		List<Fragment> stack = stacks.get(tab);
		
		// An empty stack means the tab was never opened or its root was closed by back, so a fresh
		// root is built either way.
		if(stack.isEmpty())
		{
			Fragment raiz = crearRaiz(tab);
			stack.add(raiz);
			getSupportFragmentManager().beginTransaction().add(TAB_CONTAINERS[tab], raiz).commit();
		}
		
		// Choosing the tab already shown changes nothing beyond the root check above.
		if(tab != currentTab)
		{
			if(currentTab >= 0)
			{
				// The tab left keeps its fragments; only its container is hidden and its indicator
				// switched off.
				findViewById(TAB_CONTAINERS[currentTab]).setVisibility(View.GONE);
				tabs.getChildAt(currentTab).findViewById(R.id.tab_indicator_rl_fondo).setBackgroundResource(R.drawable.tabbar_bg_off_android);
				// Recorded for setLastTab and for finishFragment when a root closes.
				lastTab = currentTab;
			}
			currentTab = tab;
			findViewById(TAB_CONTAINERS[tab]).setVisibility(View.VISIBLE);
			// A tab opened before shows the header values (cash, coins, energy) changed on the others.
			if(getTop() instanceof CommonFragment)
				((CommonFragment) getTop()).updateHeader(false);
			
			final View indicador = tabs.getChildAt(tab);
			indicador.findViewById(R.id.tab_indicator_rl_fondo).setBackgroundResource(R.drawable.tabbar_bg_on_android);
			
			// The marker takes the place and width of the chosen tab once the bar is laid out.
			final View activeMenu = findViewById(R.id.activity_main_active_menu);
			// Posted because on the first call, from onCreate, the indicator has not been laid out
			// and its width and left are still 0.
			activeMenu.post(new Runnable() {
				@Override
				public void run() {
					activeMenu.getLayoutParams().width = indicador.getWidth();
					activeMenu.setTranslationX(indicador.getLeft());
					activeMenu.requestLayout();
				}
			});
		}
	}
	
	@Override
	public void setLastTab() {
		setTab(TABS[lastTab]);
	}
	
	@Override
	public void setTabsVisibles(boolean visibles) {
		tabs.setVisibility(visibles ? View.VISIBLE : View.GONE);
		findViewById(R.id.activity_main_active_menu).setVisibility(visibles ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void setMenuActive(boolean active) {
		menuActive = active;
	}
	
	/**
	 * True when the current tab shows its root, so there is no fragment to close.
	 */
	public boolean checkLastFragment() {
		// An empty stack counts as well: sizes 0 and 1 both give true.
		return stacks.get(currentTab).size() <= 1;
	}
	
	@Override
	public void cambiarDeFragment(Fragment fragment) {
		cambiarDeFragment(fragment, true, 0, 0);
	}
	
	@Override
	public void cambiarDeFragment(Fragment fragment, boolean saveOnBackStack) {
		cambiarDeFragment(fragment, saveOnBackStack, 0, 0);
	}
	
	@Override
	public void cambiarDeFragment(Fragment fragment, int introAnim, int outroAnim) {
		cambiarDeFragment(fragment, true, introAnim, outroAnim);
	}
	
	/**
	 * Puts the fragment on top of the current tab. With saveOnBackStack false the fragment it
	 * covers is closed instead of kept for back, unless that one is the tab root.
	 */
	@Override
	public void cambiarDeFragment(Fragment fragment, boolean saveOnBackStack, int introAnim, int outroAnim)
	{
		List<Fragment> stack = stacks.get(currentTab);
		// The current tab must hold at least one fragment, or get(-1) throws.
		Fragment anterior = stack.get(stack.size() - 1);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(introAnim != 0 || outroAnim != 0)
			ft.setCustomAnimations(introAnim, outroAnim);
		
		// Example: stack [root, A] with saveOnBackStack false becomes [root, B] and A is removed;
		// stack [root] becomes [root, B] with the root hidden, because a root is never replaced
		// here.
		if(!saveOnBackStack && stack.size() > 1)
		{
			stack.remove(anterior);
			ft.remove(anterior);
		}
		else
			ft.hide(anterior);
		
		// The list and the transaction change together, so the list order matches what the
		// container shows.
		stack.add(fragment);
		ft.add(TAB_CONTAINERS[currentTab], fragment);
		ft.commit();
	}
	
	/**
	 * Closes the top fragment of the current tab and shows the one below. Closing a tab root goes
	 * back to the tab shown before; the root is created again when its tab is chosen.
	 */
	@Override
	public void finishFragment()
	{
		List<Fragment> stack = stacks.get(currentTab);
		// Nothing to close when the tab has no fragments.
		if(stack.isEmpty())
			return;
		
		quitarTop(stack);
		// Only a closed root empties the stack; the previous tab is then shown unless it is this
		// same tab.
		if(stack.isEmpty() && lastTab != currentTab)
			setLastTab();
	}
	
	private void quitarTop(List<Fragment> stack)
	{
		// The stack must not be empty.
		Fragment top = stack.remove(stack.size() - 1);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(top);
		// The fragment below was hidden by cambiarDeFragment, so it is shown again in the same
		// transaction.
		if(!stack.isEmpty())
			ft.show(stack.get(stack.size() - 1));
		ft.commit();
		// The screen shown again reads the header values (cash, coins, team value) changed above it.
		if(!stack.isEmpty() && stack.get(stack.size() - 1) instanceof CommonFragment)
			((CommonFragment) stack.get(stack.size() - 1)).updateHeader(false);
	}
	
	/** Top fragment of the current tab: the screen the user is on, or comes back to. */
	private Fragment getTop()
	{
		List<Fragment> stack = stacks.get(currentTab);
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}
	
	/** First fragment of that class in the tab stacks, or null. */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T buscarFragment(Class<T> clase)
	{
		// Tabs are searched in TABS order, each from root to top, so the lowest match in the first
		// tab holding one wins.
		for(List<Fragment> stack : stacks)
			for(Fragment f : stack)
				if(clase.isInstance(f))
					return (T) f;
		return null;
	}
	
	
	/** BOTON ATRAS **/
	
	@Override
	public void setBackEnabled(boolean enabled) {
		backEnabled = enabled;
	}
	
	/**
	 * The runnable runs on the next back press only. With enable true it is all that press does;
	 * with enable false the normal back step follows it.
	 */
	@Override
	public void checkBackRunnable(boolean enable, Runnable runnable) {
		backRunnableOnly = enable;
		backRunnable = runnable;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is routed to onBackPressed and reported as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * In order: the registered back runnable, the top layer (the forced-update layer exits), the
	 * top fragment of the tab, then from another tab's root the home tab, and at the home root
	 * the app exits.
	 */
	@Override
	public void onBackPressed()
	{
		if(AdsManager.getInstance() != null)
			AdsManager.getInstance().onBackPressed();
		
		if(!backEnabled)
			return;
		
		if(backRunnable != null)
		{
			// Read and cleared before running, so a runnable that registers a new one keeps it for
			// the next press.
			Runnable r = backRunnable;
			boolean only = backRunnableOnly;
			backRunnable = null;
			r.run();
			// With only false, the normal back step below runs right after the runnable.
			if(only)
				return;
		}
		
		if(getLastLayer() != null)
		{
			if(getLastLayer() == getLayerById(R.layout.inc_juego_obsoleto))
				Functions.exit();
			// The shop's layer is its whole screen: back leaves the shop as its close button does.
			boolean tienda = getLastLayer().getId() == R.layout.tienda;
			removeLastLayer();
			if(tienda)
				finishFragment();
		}
		else if(!checkLastFragment())
			finishFragment();
		else if(currentTab != 0)
		{
			// The tab root is closed too, so that tab starts afresh when chosen again.
			quitarTop(stacks.get(currentTab));
			// Example: back on the shop root empties the shop stack and shows home; choosing the
			// shop again builds a new Tienda in setTab.
			setTab("home");
		}
		else
			Functions.exit();
	}
	
	
	/** CABECERA, INSIGNIAS Y DATOS **/
	
	@Override
	public View getAnimHeader() {
		return findViewById(R.id.activity_main_rl_header);
	}
	
	@Override
	public ViewGroup getParentViewContainer() {
		return (ViewGroup) findViewById(R.id.layer_generic);
	}
	
	@Override
	public View getBadgeIconBackground(int posMenu) {
		return tabs.getChildAt(posMenu).findViewById(R.id.tab_indicator_iv_badge_icon);
	}
	
	@Override
	public TextView getBadgeIconTextView(int posMenu) {
		return (TextView) tabs.getChildAt(posMenu).findViewById(R.id.tab_indicator_tv_badge_icon);
	}
	
	/**
	 * The common version only shows the number; the badge around it is shown here too, as for
	 * messages and missions.
	 */
	@Override
	public void updateNumSolicitudesSocios() {
		super.updateNumSolicitudesSocios();
		// Index 2 is the finanzas tab; the badge container is the parent of the badge background
		// view.
		if(Usuario.getInstance().getNumSolicitudesSocios() > 0)
			((View) getBadgeIconBackground(2).getParent()).setVisibility(View.VISIBLE);
	}
	
	@Override
	public ScheduleClient getScheduleClient() {
		return scheduleClient;
	}
	
	@Override
	public JSONObject getHomeFirstData() {
		try {
			// A missing or unparsable datos_home extra gives null, since every exception is
			// caught.
			return new JSONObject(getIntent().getStringExtra("datos_home"));
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public Bundle getHomeNotificacion() {
		// Null when Login passed no notification bundle.
		return getIntent().getBundleExtra("notificacion");
	}
	
	
	/** REINICIOS **/
	
	/** Session lost: logs in again. */
	@Override
	public void reiniciar() {
		Intent intent = new Intent(this, Login.class);
		// Login is started with the logout flag, and this activity finishes behind it.
		intent.putExtra("logout", true);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void reiniciarToLauncher() {
		startActivity(new Intent(this, Launcher.class));
		finish();
	}
	
	@Override
	public void reset() {
		reiniciar();
	}
	
	@Override
	public void salirDelTodo() {
		scheduleClient.doUnbindService();
		finish();
	}
	
	
	/** CAPAS DE NOTIFICACIONES **/
	
	/**
	 * Alert with the notification message. With a destination, its button opens that screen on
	 * the given tab.
	 */
	private void loadNotificacionLayer(Bundle b, final String tab, final Fragment destino)
	{
		// The title falls back to the ticker text when the bundle has none.
		String titulo = b.getString("title") != null ? b.getString("title") : b.getString("ticker");
		View.OnClickListener onClick = null;
		
		// Without a destination the alert gets no button label and no click handler.
		if(destino != null)
			onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeLayerById(R.layout.inc_alerta);
					// The tab is switched first because cambiarDeFragment always pushes onto the
					// current tab.
					setTab(tab);
					cambiarDeFragment(destino);
				}
			};
		
		setLayer(DialogController.createViewAlert(this, titulo, b.getString("message"), 0,
				destino != null ? Lang.get("comun", "ver") : null, onClick));
	}
	
	@Override
	public void loadSubastaLayer(Bundle b) {
		// Auctions open on home, training and improving on equipo, partners on finanzas.
		loadNotificacionLayer(b, "home", new Subastas());
	}
	
	@Override
	public void loadEntrenandoLayer(Bundle b) {
		loadNotificacionLayer(b, "equipo", new TrainingFragment());
	}
	
	@Override
	public void loadMejorarLayer(Bundle b) {
		loadNotificacionLayer(b, "equipo", new ImproveFragment());
	}
	
	@Override
	public void loadSociosLayer(Bundle b) {
		loadNotificacionLayer(b, "finanzas", new Socios());
	}
	
	@Override
	public void loadGenericLayer(Bundle b) {
		loadNotificacionLayer(b, null, null);
	}
	
	/** Player bought in an auction: (full name, player id, franchise id). */
	@Override
	public void loadJugadorFichado(String nombre, String idJugador, String idEquipoReal) {
		setLayer(DialogController.createViewAlert(this, Lang.get("comun", "enhorabuena"), nombre, 0, null, null));
	}
	
	
	/** INTERFAZ DE RETORNO **/
	
	/** Called as a screen above Home closes: Home shows the new counters and reloads its data a moment later. */
	@Override
	public void updateHome() {
		// Searched through every stack because Home may lie under other screens or on a tab not
		// shown.
		Home home = buscarFragment(Home.class);
		if(home != null)
		{
			home.updateHeader(false);
			home.loadMisiones();
			home.loadDelayedData(1000);
		}
	}
	
	@Override
	public void updateHeader() {
		Fragment top = getTop();
		// The top must be a CommonFragment; the cast is unchecked, and only a null top is skipped.
		if(top != null)
			((CommonFragment) top).updateHeader(true);
	}
	
	@Override
	public void updateTeamInfoGeneralValues() {
		// Only the screen on top is refreshed; a FichaEquipo further down is left as it is.
		if(getTop() instanceof FichaEquipo)
			((FichaEquipo) getTop()).reloadCashAndDrinks();
	}
	
	@Override
	public void updateEquipo() {
		Equipo equipo = buscarFragment(Equipo.class);
		// Not once its view is gone (the activity's destruction takes the screens' views down in turn).
		if(equipo != null && equipo.getView() != null)
			equipo.loadResources();
	}
	
	@Override
	public void updateFinanzas() {
		Finanzas finanzas = buscarFragment(Finanzas.class);
		// Not once its view is gone, as for updateEquipo.
		if(finanzas != null && finanzas.getView() != null)
		{
			finanzas.updateSolicitudes();
			finanzas.updateHeader(false);
		}
	}
	
	@Override
	public void updateTorneos(JSONObject data) {
		// Only the top screen is updated, and the data is passed only to TorneoEntrada.
		if(getTop() instanceof TorneoEntrada)
			((TorneoEntrada) getTop()).updateTorneo(data);
		else if(getTop() instanceof TorneoInside) // back from a round's match: the standings, which close the tournament once it is over
			((TorneoInside) getTop()).loadRanking();
	}
	
	@Override
	public void updateRivalesSprints() {
		if(getTop() instanceof RoadToRingFragment)
			((RoadToRingFragment) getTop()).refreshPlayedValue();
	}
	
	@Override
	public void updateBanco(JSONObject data) {
		Banco banco = buscarFragment(Banco.class);
		// Banco is found wherever it lies in the stacks, not only on top.
		if(banco != null)
			banco.updateData(data);
	}
	
	@Override
	public void updateMejorarJugador() {
		ImproveFragment mejorar = buscarFragment(ImproveFragment.class);
		if(mejorar != null)
			mejorar.refresh();
	}
	
	@Override
	public void updateGPS() {
		// Both Home and MyAccountFragment show the GPS state, so each one found is refreshed.
		Home home = buscarFragment(Home.class);
		if(home != null)
			home.updateGPS();
		MyAccountFragment myAccount = buscarFragment(MyAccountFragment.class);
		if(myAccount != null)
			myAccount.updateGPS();
	}
	
	@Override
	public void updateFBConnect() {
		MyAccountFragment myAccount = buscarFragment(MyAccountFragment.class);
		// The connect view changes only once the user is logged with Facebook; the ConnectFragment
		// lives among MyAccountFragment's child fragments.
		if(myAccount != null && Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB))
			for(Fragment f : myAccount.getChildFragmentManager().getFragments())
				if(f instanceof ConnectFragment)
					((ConnectFragment) f).showDesignLoggedFB();
	}
	
	@Override
	public void updateLiga(JSONObject data) {
		// This game has no league screen to update.
	}
}
