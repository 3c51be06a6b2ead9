/*
 * Shows the signed-in user's account details and lets them change their country through a spinner.
 * When hosted inside a MyAccountFragment, onActivityCreated fills a country list from
 * Config.paises, wraps it in an adapter, writes captions and user values into the inflated layout,
 * then hooks the change-country label. The spinner is bound only on the first click, and its first
 * selection callback is skipped. Later selections send the new country to the server through the
 * parent's async task, and the label is updated when no error is reported. onDestroyView empties
 * the list and resets the first-time flag.
 */
package com.fennenex.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Pais;
import com.fennenex.data.Usuario;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataFragment extends Fragment {
	/**
	 * Host whose async task and receivedData carry the country-change request and its response. It
	 * stays null when the parent isn't a MyAccountFragment, and then none of the setup runs.
	 */
	CommonFragment parent;
	
	private List<Pais> countries; 
	private ArrayAdapter<Pais> countriesAdapter; 
	
	/**
	 * Stays true until the spinner's first selection callback. It gates both binding the spinner
	 * on the first click and ignoring that first callback.
	 */
	private boolean primera_vez_selector = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_account_data, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(getParentFragment() instanceof MyAccountFragment) {
			this.parent = (CommonFragment) getParentFragment();
			
			// Countries must be loaded before the adapter is built, since the adapter wraps that
			// same list. Spinner positions therefore index straight into countries.
			this.loadCountries();
			this.setCountriesAdapter();
			this.loadTextos();
			this.loadData();
			this.setListeners();
		}
	}
	
	private void setCountriesAdapter(){
		countriesAdapter = new ArrayAdapter<Pais>(getActivity(), R.layout.item_textview_spinner, countries);
		countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	private void loadCountries() {
		countries = new ArrayList<Pais>();
		// The list follows the map's iteration order. getPaisPosition and the selection handler
		// both index this one list, so they agree whatever that order is.
		for (Map.Entry<String, Pais> entry : Config.paises.entrySet()) {
			countries.add(entry.getValue());
		}
	}
	
	private void loadData() {
		// getView() is null until the layout is inflated, hence the guard. The ID joins the server
		// config id and the user id with a colon, e.g. 3 and 1234 give "3:1234".
		if(this.getView() != null) {
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_nombre_manager)).
				setText(Usuario.getInstance().getNombre());
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_id)).
				setText(Config.config_id_servidor + ":" + Usuario.getInstance().getUserId());
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_codigo_socio)).
				setText(Usuario.getInstance().getCodigoSocio());
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_pais)).
				setText(Usuario.getInstance().getPais());
		}
	}
	
	private void setListeners() {
		if(this.getView() != null) {
			this.getView().findViewById(R.id.mi_cuenta_tv_cambiar_pais).setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// The adapter, the user's current country and the listener are set on the
					// first click. Once the first callback has cleared the flag, later clicks
					// reuse that binding.
					if(primera_vez_selector){
						((Spinner) getView().findViewById(R.id.mi_cuenta_sp_data)).setAdapter(countriesAdapter);
						((Spinner) getView().findViewById(R.id.mi_cuenta_sp_data)).setSelection(getPaisPosition(Usuario.getInstance().getPaisAbreviatura()));
						((Spinner) getView().findViewById(R.id.mi_cuenta_sp_data)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(
									AdapterView<?> parentView, View selectedItemView, final int pos, long id) {
								// The first callback comes from the initial selection, not from the user
								if(primera_vez_selector){
									primera_vez_selector = false;
								}else{
									// Runs after the server call completes. The label switches to
									// the picked country's name only when ErrorManager finds no
									// error in the parent's receivedData.
									Runnable rCambiarPais = new Runnable() {
										@Override
										public void run() {
											if(!ErrorManager.getInstance().check(parent.receivedData))
												((TextView) getView().findViewById(R.id.mi_cuenta_tv_pais)).setText(countries.get(pos).getNombre());
										}
									};
									
									CommonFragment.ConnectToServerAsyncTask cambiarPaisAT = parent.new ConnectToServerAsyncTask();
									// Sends the picked country's abbreviation, e.g. "FR" becomes
									// "op=cambiar_pais&pais=FR".
									cambiarPaisAT.execute(new Connect_Holder("mi_cuenta.php","op=cambiar_pais&pais="+countries.get(pos).getAbreviatura(), 2, null, rCambiarPais));	
								}
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parentView) {
							}
						});
					}
					// performClick opens the spinner's dropdown, so the visible text label acts as
					// the trigger for the spinner.
					if(getView() != null && getView().findViewById(R.id.mi_cuenta_sp_data) != null){
						getView().findViewById(R.id.mi_cuenta_sp_data).performClick();
					}
				}
			});
		}
	}
	
	/**
	 * Captions come from Lang under the "mi_cuenta" and "comun" keys, except the literal "ID". The
	 * caption labels are then tinted with the team's main color from Functions.
	 */
	private void loadTextos() {
		if(getView() != null) {
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_general_manager)).
				setText(Lang.get("mi_cuenta", "nombre_manager"));
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_id_texto)).
				setText("ID");
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_identificador)).
				setText(Lang.get("mi_cuenta", "mi_cuenta_id"));
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_codigo_socio_texto)).
				setText(Lang.get("mi_cuenta", "id_socio"));
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_pais_texto)).
				setText(Lang.get("mi_cuenta", "pais"));
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_cambiar_pais)).
				setText(Lang.get("comun", "cambiar"));
			
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_general_manager)).setTextColor
			(Functions.getColorPrincipalTeam());
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_id_texto)).setTextColor
			(Functions.getColorPrincipalTeam());
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_codigo_socio_texto)).setTextColor
			(Functions.getColorPrincipalTeam());
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_pais_texto)).setTextColor
			(Functions.getColorPrincipalTeam());
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_identificador)).setTextColor
			(Functions.getColorPrincipalTeam());
		}
	}
	
	/**
	 * Linear scan for the first country whose abbreviation equals abr, e.g. a list [A, B] searched
	 * for B's code yields 1. Returns -1 when nothing matches or the list is empty.
	 */
	private int getPaisPosition(String abr) {
		for(int i = 0; i < countries.size(); i++) {
			Pais p = countries.get(i);
			if(p.getAbreviatura().equals(abr))
				return i;
		}
		
		return -1;
	}
	
	@Override
	public void onDestroyView() {
		// Clearing also empties the adapter, which holds this same list. Resetting the flag makes
		// the next bind skip its first callback again.
		if(countries != null) {
			countries.clear();
		}
		countries = null;
		primera_vez_selector = true;
		super.onDestroyView();
	}
}
