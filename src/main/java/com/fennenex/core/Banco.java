/*
 * A fragment for a bank screen where the user deposits part or all of the budget, or withdraws
 * saved money, with each action sent to "banco.php". Setup in onActivityCreated fills texts and
 * fonts, wires the buttons, requests the deposit limits and current balances, and then places a
 * banner ad. Each request runs a callback that reads the inherited receivedData field. On success
 * the callback clears the inputs and calls updateData; on error it restores lastReceivedData.
 * Before any parsing, deposits and withdrawals pass through checkInvalidOperation, which rewrites
 * both amount fields as integer text.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;
import com.mopub.mobileads.MoPubView;

import org.json.JSONObject;

public class Banco extends CommonFragment{
	/**
	 * Null whenever no banner is attached. loadAds adds a banner only while this is null, and
	 * destroys and nulls the existing one otherwise.
	 */
	private MoPubView moPubView;
	/**
	 * Filled from the "dame_datos" response. Until it arrives, both limits stay 0, so any positive
	 * deposit fails the maximum check.
	 */
	private int ingresoMinimo = 0;
	private int ingresoMaximo = 0;
	private AbstractFontFactory fontFactory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.banco, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// This must be set before loadTextos, which asks it for the condensed font on every label.
		fontFactory = new RobotoFontFactory(getActivity());

		loadResources();
		loadTextos();
		loadListeners();
		// The request is asynchronous, so the limits and balances show up only after rBanco runs.
		// Until then, the fields that loadTextos blanked stay empty.
		loadDatos();
		loadAds();
	}

	private void loadAds(){
		// The ad is placed only when the ads manager exists and the layout has an adContainer.
		// Otherwise this does nothing and leaves moPubView as it is.
		if(AdsManager.getInstance()!=null && getView()!=null 
				&& getView().findViewById(R.id.adContainer)!=null){
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();

			// The banner is built only when the "finanzas_banco" placement is allowed for MoPub
			// and none is attached yet. Else, if a banner exists, it is torn down, so a second
			// call removes the banner the first call added.
			if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, "finanzas_banco") 
					 && moPubView == null
					 ){
				// Show MoPub Ad
				ViewGroup adContainer = ((ViewGroup)getView().findViewById(R.id.adContainer));

				// Create MoPub view
				moPubView = new MoPubView(getActivity().getApplicationContext());
				FrameLayout.LayoutParams mopubViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
						FrameLayout.LayoutParams.WRAP_CONTENT);
				// The banner needs an id, which comes from the LayoutIds helper for the
				// mopub_banner layout.
				moPubView.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.mopub_banner));
				
				// add mopub view
				adContainer.addView(moPubView, mopubViewParams);
				
				// show banner
				moPub.showBanner(moPubView, moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
			}else if(moPub!=null && moPubView!=null){
				// destroy
				moPub.destroyBanner(moPubView);
				moPubView = null;
			}
		}
	}
	
	/**
	 * The MoPub banner is released here only if it exists and the view with its ad container can
	 * still be found. If either lookup fails, moPubView stays set.
	 */
	private void destroyAd(){
		if(AdsManager.getInstance()!=null && getView()!=null 
				 && getView().findViewById(R.id.adContainer)!=null){
			if(moPubView!=null){
				// destroy
				AdsManager.getInstance().getMoPub().destroyBanner(moPubView);
				moPubView = null;
			}
		}
	}
	
	/**
	 * Banner cleanup runs before the base class tears down the view, while getView() can still
	 * reach the ad container that destroyAd checks for.
	 */
	@Override
	public void onDestroyView() {
		// Clear ads
		destroyAd();
		
		// Destroy view
		super.onDestroyView();
	}
	
	// Resources
	private void loadResources(){

	}

	/**
	 * Fills every label from Lang and then gives each the condensed Roboto font. The "$$$"
	 * placeholders get the finance employee's bank millions and the configured commission
	 * percentage; for a percentage of 10, "$$$" becomes "10". The amount and balance fields start
	 * empty.
	 */
	private void loadTextos(){
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "banco"));
		((TextView)getView().findViewById(R.id.banco_tv_dinero_en_el_banco)).setText(Lang.get("banco", "dinero_banco"));
		((TextView)getView().findViewById(R.id.banco_tv_max_millones)).setText(Lang.get("banco", "max_millones").replace("$$$",""+Empleados.getFinanzasEmp().getMillonesBanco()));
		((TextView)getView().findViewById(R.id.banco_tv_cantidad_guardada)).setText("");
		((TextView)getView().findViewById(R.id.banco_et_cash_actual)).setText("");
		((TextView)getView().findViewById(R.id.banco_et_cantidad_a_ingresar)).setText("");
		((TextView)getView().findViewById(R.id.banco_et_cantidad_a_retirar)).setText("");
		((TextView)getView().findViewById(R.id.banco_tv_presupuesto)).setText(Lang.get("comun", "presupuesto"));
		((TextView)getView().findViewById(R.id.banco_tv_ingresar_dinero)).setText(Lang.get("banco", "ing_dinero"));
		((TextView)getView().findViewById(R.id.banco_tv_ingresar)).setText(Lang.get("banco", "ingresar"));
		((TextView)getView().findViewById(R.id.banco_tv_ingresar_todo)).setText(Lang.get("banco", "ingresar_todo"));
		((TextView)getView().findViewById(R.id.banco_tv_retirar_dinero)).setText(Lang.get("banco", "ret_dinero"));
		((TextView)getView().findViewById(R.id.banco_tv_retirar)).setText(Lang.get("banco", "retirar"));
		((TextView)getView().findViewById(R.id.banco_tv_letra_peq_2)).setText(Lang.get("banco", "sin_comision"));
		((TextView)getView().findViewById(R.id.banco_tv_comision)).setText(Lang.get("banco", "comision_10").replace("$$$",""+Config.config_banco_porcentaje_comision));
		
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_dinero_en_el_banco)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_max_millones)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_cantidad_guardada)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_et_cash_actual)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_et_cantidad_a_ingresar)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_et_cantidad_a_retirar)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_presupuesto)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_ingresar_dinero)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_ingresar)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_ingresar_todo)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_retirar_dinero)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_retirar)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_letra_peq_2)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.banco_tv_comision)).setTypeface(fontFactory.getCondensedFont());

	}
	
	private void loadDatos(){
		Runnable rBanco = new Runnable() {
			public void run(){
                // The limits are stored and shown only when ErrorManager reports no error in the
                // response. optInt gives 0 for a missing key.
                if(!ErrorManager.getInstance().check(receivedData)){
                	ingresoMinimo = receivedData.optJSONObject("datos").optInt("ingreso_minimo");
                	ingresoMaximo = receivedData.optJSONObject("datos").optInt("ingreso_maximo");
                	
                	updateData();
                }
			}
        };
        ConnectToServerAsyncTask bancoAT = new ConnectToServerAsyncTask();
        // The "dame_datos" request carries no amount. The server's "datos" object supplies the
        // limits, cash, the saved amount and, later, the withdrawal maximum that
        // checkInvalidOperation reads.
        bancoAT.execute(new Connect_Holder("banco.php",
                "op=dame_datos", 2, null, rBanco));
        
	}
	/**
	 * Redraws from the inherited receivedData, which the request callbacks read as the latest
	 * server response.
	 */
	public void updateData(){
		updateData(receivedData);
	}
	/**
	 * The cash field is first filled from the stored budget, so it shows a value even when rd is
	 * null or lacks "datos". For {"datos":{"cash":12000,"cantidad_guardada":3000}}, the budget
	 * becomes 12000, the saved field shows 3000 formatted, and both the cash field and header show
	 * 12000. A missing "cash" yields -1 and leaves the budget unchanged.
	 */
	public void updateData(JSONObject rd){
		((TextView)getView().findViewById(R.id.banco_et_cash_actual)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
        if(rd!=null && rd.optJSONObject("datos") != null){
        	int cash = rd.optJSONObject("datos").optInt("cash", -1);
        	if(cash != -1)
        		Usuario.getInstance().putPresupuesto(cash);
			((TextView)getView().findViewById(R.id.banco_tv_cantidad_guardada)).setText(Functions.formatearNumero(receivedData.optJSONObject("datos").optInt("cantidad_guardada")));
			((TextView)getView().findViewById(R.id.banco_et_cash_actual)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
			((TextView)getView().findViewById(R.id.cabecera_02_tv_presupuesto)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
        }
	}

	private void loadListeners(){
		// "Deposit all" shows a confirmation layer first. Only the confirm button sends the
		// request, and the "op=ingresar" request carries no amount.
		getView().findViewById(R.id.banco_tv_ingresar_todo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = Lang.get("banco", "seguro_banco");

				View.OnClickListener onClickConfirmar = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
						Runnable rIngresarTodo = new Runnable() {
							public void run() {
								if (ErrorManager.getInstance().check(receivedData)) {
									// On error, the previous response is put back, so later reads
									// of "datos" use the last known data.
									receivedData = lastReceivedData ;
								} else{
									limpiarcampos();
									updateData();
								}
							}
						};
						ConnectToServerAsyncTask ingresarTodoAT = new ConnectToServerAsyncTask();
						ingresarTodoAT.execute(new Connect_Holder("banco.php",
								"op=ingresar", 2, null, rIngresarTodo));
					}
				};

				View.OnClickListener onClickCancelar  = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
					}
				};
				View vConfirma = DialogController.createViewConfirm(
						getView().getContext(), Lang.get("alertas", "guardar_todo"), msg,0,
						Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel(), onClickConfirmar, onClickCancelar);

				miInterfaz.setLayer(vConfirma);
			}
		});

		getView().findViewById(R.id.banco_iv_retirar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation also rewrites both fields as integer text. That is why
				// Integer.parseInt below can read the field without a decimal point.
				if (!checkInvalidOperation(2)) {

							Runnable rIngresarTodo = new Runnable() {
								public void run() {
									if (ErrorManager.getInstance().check(receivedData)) {
										receivedData = lastReceivedData ;
									} else{
										limpiarcampos();
										updateData();
									}
								}
							};
					String sCantidad = ((EditText) getView().findViewById(R.id.banco_et_cantidad_a_retirar)).getEditableText().toString();
					// An empty field is sent as 0. Validation already wrote "0" into an empty
					// field, so this covers text cleared afterwards.
					if (sCantidad.equals(""))
						sCantidad = "0";
					final int cantidad = Integer.parseInt(sCantidad);
					ConnectToServerAsyncTask ingresarTodoAT = new ConnectToServerAsyncTask();
					ingresarTodoAT.execute(new Connect_Holder("banco.php",
							"op=retirar&cantidad=" + cantidad, 2, null, rIngresarTodo));
				}

			}
		});

		// Unlike withdrawal, a valid deposit shows the formatted amount in a confirmation dialog,
		// and only the confirm button sends "op=ingresar&cantidad=".
		getView().findViewById(R.id.banco_iv_ingresar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkInvalidOperation(0)) {
					String sCantidad = ((EditText) getView().findViewById(R.id.banco_et_cantidad_a_ingresar)).getEditableText().toString();
					if (sCantidad.equals(""))
						sCantidad = "0";
					final int cantidad = Integer.parseInt(sCantidad);
					String mensaje = Lang.get("banco", "pregunta_ingreso").replace("$$$", Functions.formatearNumero(cantidad));

					View.OnClickListener onClickConfirmar = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
							Runnable rIngresarTodo = new Runnable() {
								public void run() {
									if (!ErrorManager.getInstance().check(receivedData)) {
										limpiarcampos();
										updateData();
										// The event value is a tenth of the deposit, truncated to
										// a whole number. For 5000, the value is (int)(500.0),
										// giving 500.0f; for 1234, it is (int)123.4, giving
										// 123.0f.
										if (Config.config_gameanalytics_abierto)
											GameAnalytics.newDesignEvent("CashGastado:Banco", (float) ((int) (cantidad * 0.1) * 1.0));
									} else receivedData = lastReceivedData;
								}
							};
							ConnectToServerAsyncTask ingresarTodoAT = new ConnectToServerAsyncTask();
							ingresarTodoAT.execute(new Connect_Holder("banco.php",
									"op=ingresar&cantidad=" + cantidad, 2, null, rIngresarTodo));
						}
					};

					View.OnClickListener onClickCancelar  = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
						}};
					View vConfirma = DialogController.createViewConfirm(getActivity(),
							Lang.get("alertas", "guardar_cash"), mensaje,0,
							Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel(), onClickConfirmar, onClickCancelar);
					miInterfaz.setLayer(vConfirma);
				}
			}
		});
		
		((EditText)getView().findViewById(R.id.banco_et_cantidad_a_ingresar)).setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					Functions.hideKeyboard(v.getContext(), getActivity());
					return true;
				}
				return false;
			}
		});
		

		((EditText)getView().findViewById(R.id.banco_et_cantidad_a_retirar)).setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					Functions.hideKeyboard(v.getContext(), getActivity());
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * Called after a successful deposit or withdrawal, so the next operation starts from empty
	 * inputs.
	 */
	private void limpiarcampos(){
		((EditText)getView().findViewById(R.id.banco_et_cantidad_a_ingresar)).setText("");
		((EditText)getView().findViewById(R.id.banco_et_cantidad_a_retirar)).setText("");
		Functions.hideKeyboard(getView().getContext(), getActivity());		
	}

	// tipo: 0 = deposit, 2 = withdraw
	private boolean checkInvalidOperation(int tipo){
		boolean hay_error = false;
		int tipo_error = -1;

		// Runs first so both fields hold integer text before they are parsed here and again by the
		// click handlers.
		fixPointEntries();
		String etxt = ((EditText)getView().findViewById(R.id.banco_et_cantidad_a_ingresar)).getEditableText().toString();
		if (etxt == null || etxt.length() == 0) {
			etxt = "0";
		}
		// For a deposit of "2500.7" with limits 1000 and 1000000 and a budget of 50000, the field
		// becomes "2500". That passes all three checks, and no alert is shown.
		int cantidad_a_ingresar = (int)Float.parseFloat(etxt);

		String etxt2 = ((EditText)getView().findViewById(R.id.banco_et_cantidad_a_retirar)).getEditableText().toString();
		if (etxt2 == null || etxt2.length() == 0) {
			etxt2 = "-1";
		}
		int cantidad_a_retirar = (int)Float.parseFloat(etxt2);

		if (tipo == 0){
			if (cantidad_a_ingresar < ingresoMinimo){
				hay_error = true;
				tipo_error = 3;
			} else if(cantidad_a_ingresar > ingresoMaximo){
				hay_error = true;
				tipo_error = 4;
			} else if(cantidad_a_ingresar > Usuario.getInstance().getPresupuesto()){
				hay_error = true;
				tipo_error = 5;
			}
		} else if (tipo == 2){
			// The limits come from receivedData on every call, not from stored fields, so they
			// follow the latest successful response.
			if(cantidad_a_retirar > receivedData.optJSONObject("datos").optInt("retirar_maximo")){
				hay_error = true;
				tipo_error = 1;
			} else if (cantidad_a_retirar > receivedData.optJSONObject("datos").optInt("cantidad_guardada")){
				hay_error = true;
				tipo_error = 2;
			} else if (cantidad_a_retirar < 0){
				hay_error = true;
				tipo_error = 6;
			}
		}

		// The message is chosen by operation and error code, and where the text has a "$$$", it
		// gets the broken limit or the requested amount. The alert layer is removed from
		// miInterfaz when accepted.
		if (hay_error){
			String titulo = Lang.get("alertas", "ups");
			String msg = "";
			int msgSize = 0;
			String txtBtn = Lang.get("comun", "btn_aceptar");

			View.OnClickListener onClickAceptar = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta);
				}
			};

			if (tipo == 0){
				if (tipo_error == 3){
					msg = Lang.get("error", "msg_ko_menos_1000").replace("$$$", Functions.formatearNumero(ingresoMinimo));
				} else if (tipo_error == 4){
					msg = Lang.get("error", "msg_ko_mas_1000000").replace("$$$", Functions.formatearNumero(ingresoMaximo));
				} else if (tipo_error == 5){
					msg = Lang.get("error", "msg_ko_no_pasta").replace("$$$", Functions.formatearNumero(cantidad_a_ingresar));
				}
			} else if (tipo == 2){
				if(tipo_error == 1){
					msg = Lang.get("error", "msg_ko_masr_1000000").replace("$$$", Functions.formatearNumero(receivedData.optJSONObject("datos").optInt("retirar_maximo")));
				} else if(tipo_error == 2){
					msg = Lang.get("error", "msg_ko_no_pasta_banco").replace("$$$", Functions.formatearNumero(cantidad_a_retirar));
				} else if(tipo_error == 6){
					msg = Lang.get("error", "msg_ko_retirada_negativo");
				}
			}

			View v = DialogController.createViewAlert(
					getActivity(),
					titulo,
					msg,
					msgSize,
					txtBtn,
					onClickAceptar,
					Empleados.TYPE_FINANZAS,
					Empleados.getFinanzasEmp().getNivel()
			);

			miInterfaz.setLayer(v);
		}

		// Callers proceed only on false, so a true result stops the request from being sent.
		return hay_error;
	}
	/**
	 * Truncates each amount field to an int and writes it back, so later reads get plain integer
	 * text. Float.parseFloat truncates toward zero, so "-3.9" becomes "-3". Non-numeric text
	 * becomes 0.
	 */
	private void fixPointEntries(){
		// Fix read entry values
		String etxt = ((EditText) getView().findViewById(R.id.banco_et_cantidad_a_ingresar)).getEditableText().toString();
		if (etxt == null || etxt.length() == 0) {
			etxt = "0";
		}
		// The rewritten text replaces what the user typed. A field holding "12.9" shows "12" after
		// any button press.
		int cantidad_a_ingresar = parseEntry(etxt);
		((EditText) getView().findViewById(R.id.banco_et_cantidad_a_ingresar)).setText(""+cantidad_a_ingresar);


		String etxt2 = ((EditText)getView().findViewById(R.id.banco_et_cantidad_a_retirar)).getEditableText().toString();
		if (etxt2 == null || etxt2.length() == 0) {
			etxt2 = "0";
		}
		int cantidad_a_retirar = parseEntry(etxt2);
		((EditText)getView().findViewById(R.id.banco_et_cantidad_a_retirar)).setText(""+cantidad_a_retirar);
	}

	/**
	 * The float-to-int cast clamps out-of-range values. "1e3" gives 1000, and "1e20" gives
	 * 2147483647, the largest int. Only NumberFormatException is caught here.
	 */
	private int parseEntry(String txt){
		try {
			return (int)Float.parseFloat(txt);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
