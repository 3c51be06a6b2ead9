/*
 * Drives the sign-up step where a new user names a team and picks a franchise, as a small state
 * machine held in static fields. show inflates one view into root and places it on the login
 * activity as a layer. loadNameFranquicia prepares name entry, the first saveName reveals the team
 * list, picking a team runs loadConfirm and hideSelect, and accept posts the choice to the server.
 * goBack steps from CONFIRM back to SELECT, or from SELECT back to name entry. On a reply without
 * errors, the franchise id is saved in Config and shared preferences and onEnd runs, so show must
 * be called before any other method.
 */
package com.fennenex.core;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.animations.LoginAnimations;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Equipo;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.listeners.EditTextSelectorTeam;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.TeamSelectorView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;

public class SeleccionFranquicia {
	
	/**
	 * The inflated selection view; every view lookup after show goes through it.
	 */
	private static View root;
	private static Login login;
	/**
	 * Runs once the server reply to the accept request has no errors.
	 */
	private static Runnable onEnd;
	/**
	 * Reset by show() and by goBack from SELECT, which hides the team list again.
	 */
	private static boolean areTeamsShown = false;
	/**
	 * True while the name field is in edit mode; a click on the name icon saves when true and
	 * starts editing when false.
	 */
	public static boolean editingName;
	/**
	 * Set true by show and set false only after a successful selection.
	 */
	public static boolean isVisible;
	
	private enum State{NONE,ENTERNAME,SELECT,CONFIRM};
	/**
	 * loadNameFranquicia and showSelect set SELECT, and loadConfirm sets CONFIRM; goBack branches
	 * on these two values.
	 */
	private static State state;
	/**
	 * The task used for the accept request; it is replaced by a new one once it has left PENDING.
	 */
	private static CommonActivity.ConnectToServerAsyncTask csat;
	
	public static void show(Login login, boolean fromConnect, Runnable onEnd, CommonActivity.ConnectToServerAsyncTask selFranquiciaAT){
        SeleccionFranquicia.onEnd = onEnd;
        csat = selFranquiciaAT;
        SeleccionFranquicia.login = login;
        // Reset so a goBack before loadNameFranquicia finishes does nothing, and so a new sign-up
        // in the same process (after a logout) shows the team list again.
        state = State.NONE;
        areTeamsShown = false;
		isVisible = true;
		login.setBackEnabled(false);
		// root must be set before loadNameFranquicia runs, since that method finds every view
		// through root.
		root = loadView();
		loadNameFranquicia(fromConnect);
		login.setLayer(root);
		login.setTransition(false);
	}
	
	public static View loadView(){
		View v = Layer.inflar(login, R.layout.inc_login_sel_franquicia, null, false);
		if(v!=null) v.setId(R.layout.inc_login_sel_franquicia);
		else v = null;
		return v;
	}
	
	public static void goBack(){
		Log.d("teamsel", "Go back:" + state.toString());
        switch(state){
			// From SELECT the last layer is removed and the naming view rebuilt on root; the team
			// list is shown again on the next save.
			case SELECT:
				login.removeLastLayer();
				areTeamsShown = false;
				loadNameFranquicia(false);
				break;
            case CONFIRM:
                // From CONFIRM, the logo block and accept button are hidden and the team list
                // comes back, the same path the change-logo link takes.
                hideConfirm();
                showSelect();
                break;
        }
    }
	
	private static void loadNameFranquicia(boolean fromConnect){
		// The accept button stays hidden until a team is chosen, after which hideSelect animates
		// it in.
		root.findViewById(R.id.inc_login_sel_franquicia_tv_aceptar).setVisibility(View.GONE);
		TeamSelectorView teams = (TeamSelectorView)root.findViewById(R.id.inc_login_sel_franquicia_teams);
		// The team list is loaded but kept invisible until the first name save calls loadSelect.
		teams.loadTeams(login, false, false);
		teams.addListener(new TeamSelectorView.TeamSelectorListener() {
			@Override
			public void onSelect(Equipo e) {
				// Picking a team builds the confirm view first, and hideSelect then animates the
				// list out and the logo block in.
				loadConfirm(e);
				hideSelect();
            }
        });
		teams.setVisibility(View.INVISIBLE);

        RelativeLayout rl_logo = (RelativeLayout) root.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base);
        rl_logo.setVisibility(View.GONE);

		final TextView tv_action_name = (TextView) root.findViewById(R.id.inc_login_sel_franquicia_tv_name_action);
		tv_action_name.setText(Lang.get("login", "cambiar_nombre"));

		((TextView) root.findViewById(R.id.inc_login_sel_franquicia_tv_titulo)).setText(Lang.get("login", "introduce_nombre_equipo"));
		((TextView) root.findViewById(R.id.inc_login_sel_franquicia_tv_titulo)).setTextColor(root.getResources().getColor(R.color.brown));

		final EditText et_name = (EditText)root.findViewById(R.id.inc_login_sel_franquicia_et_name);
		et_name.setText("");
		et_name.setHint("");
		et_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editName(tv_action_name, et_name);
			}
		});
		// The editor-action listener saves through the same saveName path as the name icon.
		et_name.setOnEditorActionListener(new EditTextSelectorTeam(login, et_name, new Runnable() {
			@Override
			public void run() {
				saveName(tv_action_name, et_name);
			}
		}));

		View.OnClickListener nameclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("teamsel", "onClick : " + editingName);
				if(editingName){
					saveName(tv_action_name, et_name);
				}else{
					editName(tv_action_name, et_name);
				}
			}
		};
		root.findViewById(R.id.inc_login_sel_franquicia_iv_name).setOnClickListener(nameclick);

		LoginAnimations.showEnterHeader(root, null);
		// The step opens straight in edit mode with the keyboard up, and state becomes SELECT, so
		// a goBack from here removes the last layer and rebuilds this step.
		editName(tv_action_name, et_name);
        state = State.SELECT;
	}
	
	private static void loadSelect(){
		LoginAnimations.showMoveHeaderUp(root, null);
		LoginAnimations.showEnterSelectFranquiciaTeams(root, null);

		((TextView)root.findViewById(R.id.inc_login_sel_franquicia_tv_titulo)).setText(Lang.get("login", "introduce_logo"));
	}
	
	/**
	 * Leaves edit mode, hides the keyboard and moves focus to root so the field loses it. Only the
	 * first save after show, or after a goBack from SELECT, reveals the team list; later saves
	 * only end editing.
	 */
	private static void saveName(TextView action_lbl, EditText tv){
		Log.d("teamsel", "save");
		editingName = false;
		Functions.hideKeyboard(login, login);

		action_lbl.setText(Lang.get("login", "cambiar_nombre"));
		root.requestFocus();
		tv.clearFocus();

		if(!areTeamsShown) {
			loadSelect();
            areTeamsShown = true;
		}
	}
	
	private static void editName(TextView action_lbl, EditText tv){
		Log.d("teamsel", "edit");
		editingName = true;
		// While editing, the action label reuses the save text from the alineacion group.
		action_lbl.setText(Lang.get("alineacion", "guarda_alineacion"));
		tv.requestFocus();
		Functions.showKeyboard(login, tv);
	}

    private static void loadConfirm(final Equipo e) {
        RelativeLayout rl_logo = (RelativeLayout) root.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base);
        final TextView tvCambiarLogo = (TextView) rl_logo.findViewById(R.id.inc_login_sel_franquicia_tv_cambiar_logo);

		((TextView) root.findViewById(R.id.inc_login_sel_franquicia_tv_titulo)).setText(Lang.get("comun", "btn_confirmar"));

        final ImageView ivlogo = (ImageView) rl_logo.findViewById(R.id.inc_login_sel_franquicia_iv_logo);
		ivlogo.setVisibility(View.INVISIBLE);

		final TextView tvAccept = ((TextView) root.findViewById(R.id.inc_login_sel_franquicia_tv_aceptar));
		tvAccept.setVisibility(View.INVISIBLE);
        tvAccept.setText(Lang.get("comun", "btn_aceptar"));

        tvCambiarLogo.setText(Lang.get("login", "cambiar_logo"));

        ImageView ivEquipacion = (ImageView) rl_logo.findViewById(R.id.inc_login_sel_franquicia_iv_equipacion);
		// The kit image URL joins the CDN base, the device type and the team's colour id; for
		// colour id 4 it ends in welcome_montaje_4.png.
		String url = Config.config_cdn_base_url + Config.device_type + ".welcome_montaje_" + Functions.getColorIdTeam(e.getId()) + ".png";
		ivEquipacion.setVisibility(View.INVISIBLE);
		final ImageView finalIvEquipacion = ivEquipacion;
		// The image stays invisible until loading completes and then rises from the bottom over
		// 500 ms; on failure or cancel it stays hidden.
		ImageLoader.getInstance().displayImage(url, finalIvEquipacion, ImageOptions.getInstance().getImageOptions(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Animations.appearFromBottom(finalIvEquipacion, 500);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});

        Functions.setShieldTeam(e.getId(), ivlogo, ivlogo.getContext(), null);

        View.OnClickListener onClickListenerChangeLogo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideConfirm();
                showSelect();
            }
        };

        tvCambiarLogo.setOnClickListener(onClickListenerChangeLogo);

		tvAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etNombreEquipo = (EditText) root.findViewById(R.id.inc_login_sel_franquicia_et_name);
				// The name is trimmed before both the error check and the post, so "  Sox " is
				// sent as "Sox".
				final String nombreEquipo = etNombreEquipo.getEditableText().toString().trim();

				Runnable rSelFran = new Runnable() {
					@Override
					public void run() {
						// Runs after the request; when ErrorManager reports an error in the reply,
						// nothing is saved and onEnd does not run, which leaves the confirm view
						// up for another accept.
						if (!ErrorManager.getInstance().check(login.receivedData)) {
							Config.id_franquicia = e.getId();
							// The id is also stored under id_franquicia in shared preferences.
							SharedPreferences.Editor edit = login.sharedPreferences.edit();
							edit.putInt("id_franquicia", Config.id_franquicia);
							edit.apply();
							if (login.receivedData != null) {
								Usuario.getInstance().updateUsuario(login.receivedData.optJSONObject("usuario"));
								Usuario.getInstance().setNombreEquipo(nombreEquipo);
							}

							try {
								// Marks the last reply with loadBienvenida set to "1"; a JSON
								// failure here is only printed, and onEnd still runs.
								login.lastReceivedData.putOpt("loadBienvenida", "1");
							} catch (JSONException ex) {
								ex.printStackTrace();
							}

							onEnd.run();
							isVisible = false;
						}
					}
				};

				// The request goes out only when the name passes checkForErrors; the name is
				// encoded before it is appended to the POST body.
				if (!login.checkForErrors(1, null, nombreEquipo)) {
					// For id 7 and the name "Red Sox", the body is
					// id_franquicia=7&nombre_equipo=Red%20Sox.
					final String post = "id_franquicia=" + e.getId() + "&nombre_equipo=" + Uri.encode(nombreEquipo);
					// csat is the task passed to show(); an AsyncTask can execute only once, so a
					// second accept, after an error reply, gets a new task.
					if (csat.getStatus() != AsyncTask.Status.PENDING) csat = login.new ConnectToServerAsyncTask();
					// rSelFran goes into the holder as the callback for this request.
					csat.execute(new Connect_Holder("usuario_select_team.php", post, 2, null, rSelFran));
				}
			}
		});

        // CONFIRM is set before any animation ends, so a goBack during hideSelect already takes
        // the CONFIRM path.
        state = State.CONFIRM;
    }
	
	private static void showSelect(){
		Functions.hideKeyboard(login, login);

		View rl = root.findViewById(R.id.inc_login_sel_franquicia_rl_header);

		View teams = root.findViewById(R.id.inc_login_sel_franquicia_teams);
		ScrollView sv = (ScrollView) teams.findViewById(R.id.inc_teams_sv);
		// Scrolls the list to the top so that returning shows the first teams.
		sv.fullScroll(View.FOCUS_UP);
		LoginAnimations.showEnterSelectFranquiciaTeams(teams, null);

		((TextView)rl.findViewById(R.id.inc_login_sel_franquicia_tv_titulo)).setText(Lang.get("login", "introduce_logo"));
		((TextView)rl.findViewById(R.id.inc_login_sel_franquicia_tv_name_action)).setText(Lang.get("login", "cambiar_nombre"));
        state = State.SELECT;
    }
	
	private static void hideSelect(){
		final View teams = root.findViewById(R.id.inc_login_sel_franquicia_teams);

		final View rl_logo = root.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base);

		// The steps chain through callbacks: the list exits, then the logo block shows and the
		// chosen team enters, and then the accept button enters.
		LoginAnimations.showExitSelectFranquiciaTeams(teams, new Runnable() {
			@Override
			public void run() {
				rl_logo.setVisibility(View.VISIBLE);
				LoginAnimations.showEnterSelectFranquiciaTeam(root, new Runnable() {
					@Override
					public void run() {
						Animations.showEnterButton(root.findViewById(R.id.inc_login_sel_franquicia_tv_aceptar));
					}
				});
			}
		});
    }

    private static void hideConfirm() {
		// new Handler() binds to the calling thread's looper, so the hide runs after the current
		// message on that thread rather than inside the click.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				View rl_logo = root.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base);

				root.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base).setVisibility(View.GONE);

				Animation anim2 = AnimationUtils.loadAnimation(login, R.anim.disappear_from_center);
				rl_logo.startAnimation(anim2);
				rl_logo.setVisibility(View.GONE);

				root.findViewById(R.id.inc_login_sel_franquicia_tv_aceptar).setVisibility(View.GONE);
			}
		});
	}
}
