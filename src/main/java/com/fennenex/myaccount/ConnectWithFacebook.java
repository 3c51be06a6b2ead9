/*
 * Keeps one shared Facebook SDK session for the app and builds the account's Facebook features on
 * top of it. Opening the session triggers a single batched fetch of the user's profile and friend
 * list. The profile JSON goes to signUpAccount, and the friend ids go to the server to learn which
 * friends also play. Publishing a feed story and sending app requests through a web dialog both
 * first make sure the session is open and has the needed permission. One status callback and the
 * flags pendingPublishReauthorization, infoAlreadyFetched and pendingConnect decide where each
 * session change goes next. Init must run before getInstance, and the host activity must forward
 * its lifecycle and onActivityResult calls here.
 */
package com.fennenex.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.core.MainActivity;
import com.fennenex.data.AmigoFB;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.lib.R;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectWithFacebook extends ConnectBase{
	private static final String LOG_TAG = ConnectWithFacebook.class.getSimpleName();
	/**
	 * Bundle key under which onSaveInstanceState stores the pending-publish flag.
	 */
	private static final String PENDING_PUBLISH_KEY = "pendingAnnounce";
	/**
	 * Request code sent with the publish permission request, so the result comes back through
	 * onActivityResult to the session.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * Graph permission that is checked on the session and requested before anything is posted to
	 * the feed.
	 */
	public static String PERMISSION_POST = "publish_actions";
	
	private UiLifecycleHelper fbUiLifecycleHelper = null;
	
	/**
	 * Set to true when the profile and friends batch is queued and reset only by connect. While it
	 * is true, a session that opens again shows an alert instead of fetching again, and Init does
	 * not reopen the session.
	 */
	private boolean infoAlreadyFetched = false;
	/**
	 * True while a publish is waiting for the session to open or for the publish permission. The
	 * status callback then calls publishStory(null) again, and onAcceptPublish clears the flag.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * Set by connect. The batch completion signs the account up only when this is true.
	 */
	private boolean pendingConnect = false;
	private GraphUser currentFBUser;
	/**
	 * Graph friend list from the last batch. It is used to resolve friend names and to build the
	 * id list sent to the server.
	 */
	private List<GraphUser> fb_friends = null;
	/**
	 * Friends returned by the server, rebuilt from each successful reply of the friends holder.
	 */
	private ArrayList<AmigoFB> amigos = null;
	/** Friend requests failed in a row: only the first failure sends the request again. */
	private int amigosFallidos = 0;
	/**
	 * Runs once after the feed post completes, whether it succeeded or failed, and is then set to
	 * null.
	 */
	private Runnable onPublishSuccess;
	
	/**
	 * Shared by the lifecycle helper, openForRead and openActiveSession, so every session change
	 * passes through here.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Any exception ends the connect attempt. The fail callback is cleared after it runs
			// so a later error cannot run it twice. Authorization errors also show an alert, which
			// closes the session.
			if (exception != null)
			{
				// Error de autorización de Facebook
				if (exception instanceof FacebookAuthorizationException)
				{
					loadErrorFacebook(exception.getMessage());
				}
				
				Log.d(LOG_TAG,"Excepcion "+exception.getMessage()+": , status:"+session.getState());
				exception.printStackTrace();
				if(onConnectFailCallBack != null)
				{
					onConnectFailCallBack.run();
					onConnectFailCallBack = null;
				}
			}
			else if (state.isOpened())
			{
				// A pending publish takes priority over fetching. If the info was already fetched,
				// reopening counts as a failed link and shows the alert.
				if (pendingPublishReauthorization) 
					publishStory(null);
				else if(!infoAlreadyFetched)
					fetchUserInformationAndLogin();
				else
					loadErrorFacebook(Lang.get("error", "msg_ko_vincular"));
			}
			else if (state.isClosed())
				Log.i(LOG_TAG, "Logged out...");
			else
				Log.i(LOG_TAG, "Unknow state: " + state.toString());
		}
	};
	
	/**
	 * Constructor
	 * @param commonActivity
	 * @param savedInstanceState
	 */
	public ConnectWithFacebook(CommonActivity commonActivity, Bundle savedInstanceState){
		super(commonActivity);
		// The helper must exist before onCreate so it can restore session state from the saved
		// bundle.
		fbUiLifecycleHelper = new UiLifecycleHelper(commonActivity, callback);
		fbUiLifecycleHelper.onCreate(savedInstanceState);
	}
	
	//-------------------------- CICLO DE VIDA ----------------------------
	private static ConnectWithFacebook _instance;
	/**
	 * The first call creates the singleton. Later calls only point it at the new activity and
	 * reopen the session when a MainActivity is shown, the account is already linked to Facebook
	 * and the profile has not been fetched.
	 */
	public static void Init(CommonActivity commonActivity, Bundle savedInstance)
	{
		if(_instance == null)
			_instance = new ConnectWithFacebook(commonActivity, savedInstance);
		else
		{
			// Rebound so alerts, toasts and server tasks use the activity that is currently alive.
			_instance.commonActivity = commonActivity;
			
			//Reabrir la sesión de Facebook si la cuenta ya está vinculada y aún no se han obtenido los datos
			if(	_instance.commonActivity instanceof MainActivity
					&&	Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB)
					&& 	!_instance.infoAlreadyFetched
			)
			{
				_instance.promptOpenFacebookSession();
			}
		}
	}
	
	/**
	 * Null until Init has run once.
	 */
	public static ConnectWithFacebook getInstance(){
		return _instance;
	}

	/**
	 * Closes the session and drops the token and the cached profile. The friend lists fb_friends
	 * and amigos are kept.
	 */
	public void clearSession(){
		Session.getActiveSession().closeAndClearTokenInformation();
		Session.getActiveSession().close();
		currentFBUser = null;
	}
	
	public void onCreate(Bundle savedInstance) {
		fbUiLifecycleHelper.onCreate(savedInstance);
	}

	/**
	 * Forwards login and permission results to the active session so they reach the status
	 * callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(commonActivity, requestCode, resultCode, data);
	}

	public void onResume() {
		fbUiLifecycleHelper.onResume();
	}

	public void onPause() {
		fbUiLifecycleHelper.onPause();
	}

	public void onStop() {
		fbUiLifecycleHelper.onStop();
	}

	public void onDestroy() {
		if(fbUiLifecycleHelper != null)
			fbUiLifecycleHelper.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		// The pending-publish flag is written before the helper adds its own session state.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
		fbUiLifecycleHelper.onSaveInstanceState(outState);
	}

	//-------------------------- CONNECT / DISCONNECT ----------------------
	public void connect(Runnable cb_onConnectFail, Runnable cb_onConnectSuccess){
		// Resetting infoAlreadyFetched lets the next open of the session fetch and sign up again.
		pendingConnect = true;
		infoAlreadyFetched = false;
		onConnectFailCallBack = cb_onConnectFail;
		onConnectSuccessCallback = cb_onConnectSuccess;

		promptOpenFacebookSession();
	}

	//-------------------------- PUBLICAR ----------------------------------
	public void publishStory(Runnable onEnd) {
		Functions.myLog(LOG_TAG, "ON PUBLISH");
		
		if(onEnd != null)
			onPublishSuccess = onEnd;
		
		Session session = Session.getActiveSession();

		if(session != null){
			// The session is opened first; once it is open, the status callback calls this method
			// again.
			if(!session.isOpened()){
				pendingPublishReauthorization = true;
				Functions.myLog(LOG_TAG, "Session not opened");
				promptOpenFacebookSession();
			}
			else{
				List<String> permissions = session.getPermissions();

				// Without the publish permission the user is asked for it, and publishing resumes
				// from the callback after it is granted.
				if(!permissions.contains(PERMISSION_POST))
					requestPublishPermissions(session);
				else
					onAcceptPublish(session);
			}
		}
	}
	
	/**
	 * Sets the pending flag before asking, so the status change after the grant resumes
	 * publishing. An exception is only logged, and the flag stays set.
	 */
	private void requestPublishPermissions(Session session) {
		if(session != null){
			try {
				pendingPublishReauthorization = true;
				Functions.myLog(LOG_TAG, "ASKING PERMISSIONS");
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(commonActivity, Arrays.asList(PERMISSION_POST)).setRequestCode(REAUTH_ACTIVITY_CODE);
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception e) {
				Functions.myLog(LOG_TAG, "Error during asking permissions");
				e.printStackTrace(); 
			}
		}
	}

	/**
	 * Builds the feed post. The member code is the caption and also replaces "$$$" in the
	 * localized description, and the link and picture are built from the session's application id.
	 */
	private void onAcceptPublish(Session session){
		Functions.myLog(LOG_TAG, "PUBLISHING...");
		
		Bundle postParams = new Bundle();
		postParams.putString("name", commonActivity.getString(R.string.app_name));
		postParams.putString("caption", Usuario.getInstance().getCodigoSocio());
		postParams.putString("description", Lang.get("socios", "publicar_twitter").replace("$$$", Usuario.getInstance().getCodigoSocio())   );
		postParams.putString("link", Config.config_facebook_app_link + "/" + session.getApplicationId() + "/");
		postParams.putString("picture", "http://graph.facebook.com/" + session.getApplicationId() + "/picture");

		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					Toast.makeText(commonActivity, Lang.get("publicaciones", "publica_ko"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(commonActivity, Lang.get("publicaciones", "publica_ok"), Toast.LENGTH_LONG).show();
				}
				
				//Ejecutar accion de despues de publicar
				if(onPublishSuccess != null){
					onPublishSuccess.run();
					onPublishSuccess = null;
				}
			}
		};

		// Posts to the user's own feed on a background task. The callback shows a toast and then
		// runs the stored publish action.
		Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();

		// Cleared as soon as the request is queued, not when it completes.
		pendingPublishReauthorization = false;
	}
	
	//-------------------------- FETCH USER INFO ----------------------------------
	
	public void promptOpenFacebookSession(){
		Session session = Session.getActiveSession();
		if(session.isOpened())
			fetchUserInformationAndLogin();
		else
		{
			if(!session.isClosed())
				session.openForRead(new Session.OpenRequest(commonActivity).setCallback(callback));
			else
				Session.openActiveSession(commonActivity, true, callback);
		}
	}
	
	/**
	 * Sends the friends and profile requests in one batch. Each request's callback stores its own
	 * result, and the batch callback then acts on both.
	 */
	public void fetchUserInformationAndLogin(){
		final Session session = Session.getActiveSession();
		final Session myFinalSession = session;

		if(session != null && session.isOpened()){
			Request friendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
				@Override
				public void onCompleted(List<GraphUser> users, Response response) {
					FacebookRequestError error = response.getError();
					
					if(error != null)
						loadErrorFacebook(error.toString());
					else if (myFinalSession == Session.getActiveSession()){
						fb_friends = users;
					}
				}
			});

			Bundle params = new Bundle();
			// Limits each friend to its name fields; the id comes with the Graph user.
			params.putString("fields", "name,first_name,last_name");
			friendsRequest.setParameters(params);

			Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback(){
				@Override
				public void onCompleted(GraphUser user, Response response) {
					FacebookRequestError error = response.getError();

					if(error != null){
						Functions.myLog(LOG_TAG, "newMeRequest - ERROR");
						loadErrorFacebook(error.toString());
					}
					else if (myFinalSession == Session.getActiveSession()){
						Functions.myLog(LOG_TAG, "newMeRequest - Active session");
						currentFBUser = user;
					}
				}
			});

			RequestBatch requestBatch = new RequestBatch(friendsRequest, meRequest);
			requestBatch.addCallback(new RequestBatch.Callback() {
				@Override
				public void onBatchCompleted(RequestBatch inRequests) {
					Functions.myLog(LOG_TAG, "onBatchCompleted");
					if(currentFBUser != null){
						String user = currentFBUser.getInnerJSONObject().toString();
						
						//Si el usuario no esta logueado, log in
						if(!Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB) && pendingConnect){
							signUpAccount(user, 2, getConnectHolderCargarAmigos(),
									new Runnable() {//OnFail
										public void run() {
											clearSession();
											return;
										}
							        } , new Runnable() {//OnSuccess
										public void run() {
											getFriendsFB();
										}
							        });
						}
					}
					else
						loadErrorFacebook(Lang.get("error", "error_generico"));
				}
			});

			requestBatch.executeAsync();
			// This flag is set when the batch is queued, not when it completes, so a batch that
			// fails still blocks refetching until Init, connect or the state callback is reached again.
			infoAlreadyFetched = true;
		}
	}

	/**
	 * Closes the session and clears its token before showing the alert. The accept button removes
	 * the alert layer.
	 */
	public void loadErrorFacebook(String msg){
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonActivity.removeLayerById(com.fennenex.mlbpamanager14.R.layout.inc_alerta);
			}
		};

		Session.getActiveSession().closeAndClearTokenInformation();
		
		View v = DialogController.createViewAlert(commonActivity, "", msg, 0, Lang.get("comun", "btn_aceptar"), onClickListener);
		
		commonActivity.setLayer(v);
	}
	
	//-------------------------- FRIENDS ----------------------------------
	private Connect_Holder getConnectHolderCargarAmigos(){
		Runnable rAmigos = new Runnable() {
			@Override
			public void run() {
				// A reply counts as success here, so the retry counter starts again from zero.
				amigosFallidos = 0;
				if(!ErrorManager.getInstance().check(commonActivity.receivedData)){
					if(Data.getInstance(commonActivity.receivedData).getJSONObject("datos").getJSONArray("amigos").toJSONArray().length() > 0){
						JSONArray amigosJSON = Data.getInstance(commonActivity.receivedData).getJSONObject("datos").getJSONArray("amigos").toJSONArray();
			
						if(amigos == null)
							amigos = new ArrayList<AmigoFB>();
						else
							amigos.clear();
						
						Functions.myLog(LOG_TAG, "amigos al conectar size=" + amigosJSON.length());
			
						for(int i=0; i<amigosJSON.length(); i++){
							// Rows with an empty id_fb are skipped. The display name is taken from
							// the matching Graph friend.
							if(!amigosJSON.optJSONObject(i).optString("id_fb").equals("")){
								AmigoFB amigo = new AmigoFB(amigosJSON.optJSONObject(i));
								amigo.setNombre(getFriendGraphById(amigosJSON.optJSONObject(i).optString("id_fb")).getName());
								amigos.add(amigo);
							}
						}
					}
				}
			}//run
		};
		
		Runnable rAmigosFail = new Runnable() {
			@Override
			public void run() {
				Functions.myLog(LOG_TAG, "Error al solicitar amigos");
				// A failed request is sent again once; the next reply clears the count.
				if(amigosFallidos++ == 0)
					getFriendsFB();
			}
		};
		
		return new Connect_Holder("facebook.php", "op=obtener_datos_amigos&id_fb="+Usuario.getInstance().getAccounts().getFBId()+"&lista_amigos="+getFriendsAsString(), 2, rAmigosFail, rAmigos);
	}
	
	public boolean sessionIsOpened(){
		return Session.getActiveSession().isOpened();
	}
	
	public void getFriendsFB(){
		CommonActivity.ConnectToServerAsyncTask amigosAT = commonActivity.new ConnectToServerAsyncTask(true);
		amigosAT.execute(getConnectHolderCargarAmigos());
	}
	
	//-------------------------- CURRENT USER ----------------------------------
	
	
	public GraphUser getCurrentFBUser()
	{
		return this.currentFBUser;
	}
	
	/**
	 * Copies the basic profile fields into a new object. If a property such as email is missing,
	 * its toString throws and is caught, so only the fields before it are present. With no user at
	 * all the object is empty.
	 */
	public JSONObject getBasicCurrentFBUser()
	{	
		JSONObject user = new JSONObject();
			
	    try
	    {
	        user.put("id", currentFBUser.getId());
	        user.put("email", currentFBUser.getProperty("email").toString());
	        user.put("name", currentFBUser.getName());
	        user.put("gender", currentFBUser.getProperty("gender").toString());
	        user.put("birthday", currentFBUser.getBirthday());
	        user.put("locale", currentFBUser.getProperty("locale").toString());
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
		return user;
	}
	
	//------------------------------- FRIENDS ---------------------------------------------------------------------------------------
	public GraphUser getFriendGraph(int index) {
		// Returns null when the list is not loaded or the index is past its end.
		if(fb_friends != null && fb_friends.size() > index)
			return fb_friends.get(index);
		return null;
	}
	
	//-------------------------- USER ----------------------------------
	public String getName() {
		// Empty string when no profile has been fetched.
		return (currentFBUser != null) ? currentFBUser.getName() : "";
	}
	
	//-------------------------- Amigos JuegaMLB ----------------------------------
	public AmigoFB getFriendByFB(String id_fb){
		if( amigos != null  ){
			for (AmigoFB a : amigos) 
				if( id_fb.equals(a.getFb_id()) ) 
					return a;
		}
		return null;
	}
	
	public AmigoFB getFriendByID(String id_usu){
		Functions.myLog(LOG_TAG, "Hay Amigos?: "+(amigos != null));
		if( amigos != null  ){
			for (AmigoFB a : amigos) 
			{
				Functions.myLog(LOG_TAG, "Buscando friend: " + id_usu + " =? "+a.getUser_id());
				// The user id is joined to an empty string so it can be compared with the given id
				// as text.
				if( id_usu.equals("" + a.getUser_id()) )
				{
					return a;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the Graph friend with the given id, or null when the list is not loaded or no friend
	 * matches.
	 */
	public GraphUser getFriendGraphById(String index){
		GraphUser gu = null;
		if( fb_friends != null ){
			for(int i=0; i<fb_friends.size(); i++)
				if( index.equals( getFriendGraph(i).getId() )  )
					return getFriendGraph(i);
		}
		return gu;
	}
	
	public ArrayList<AmigoFB> getFriends(){
		return amigos;
	}
		
	public void setFriends(List<GraphUser> ids){
		this.fb_friends = ids;
	}

	/**
	 * Each friend becomes its raw Graph JSON text. The friend list must already be loaded.
	 */
	public ArrayList<String> getFriendsAsArrayListOfStrings()
	{
		ArrayList<String> friendsAsArrayListOfStrings = new ArrayList<String>();
		Iterator<GraphUser> friendsIterator = this.fb_friends.iterator();
		while (friendsIterator.hasNext()) {
			friendsAsArrayListOfStrings.add(friendsIterator.next().getInnerJSONObject().toString());
	    }
		
		return friendsAsArrayListOfStrings;
		
	}
	
	/**
	 * Every id is followed by a comma, for example "11,22,". Returns an empty string when there
	 * are no friends.
	 */
	public String getFriendsAsString()
	{
		String amigos="";
		
		if( (this.fb_friends != null) &&  (this.fb_friends.size() != 0) )
		{
			Iterator<GraphUser> friendsIterator = this.fb_friends.iterator();
			while (friendsIterator.hasNext()) {
				amigos += friendsIterator.next().getId() + ",";
		    }
		}
		
		return amigos;
		
	}
	
	/**
	 * Returns the Graph friend ids that are not among the server's friends. Example: Graph friends
	 * 11 and 22 with only 11 in amigos gives ["22"]. Returns null, not an empty list, when the
	 * Graph list is missing or empty.
	 */
	public ArrayList<String> getFriendsNoPlaying()
	{
		ArrayList<String> friendsNoPlaying = new ArrayList<String>();
		
		if( (this.fb_friends != null) &&  (this.fb_friends.size() != 0) ){
			Iterator<GraphUser> friendsIterator = this.fb_friends.iterator();
			while (friendsIterator.hasNext()) {
				String idFB = friendsIterator.next().getId();
				boolean encontrado = false;
				
				if( amigos != null )
				{
					for( AmigoFB a : amigos ){
						if( a.getFb_id().equals(idFB) )
						{
							encontrado = true;
							break;
						}
					}
				}
		
				if(!encontrado)
					friendsNoPlaying.add(idFB);
			}
		}
		else
			friendsNoPlaying = null;
		
		return friendsNoPlaying;
	}
	
	//------------------------------- REQUESTS ---------------------------------------------------------------------------------------

	public void requestFriends(CommonFragment cf, int tipo, int itemId){
		Bundle params = new Bundle();
		params.putString("link", getURLStore(1));

		if(tipo == Constant.FACEBOOK_REQUEST_ENERGY)
			params.putString("message", Lang.get("social", "msj_recibido_6").replace("$$$", Usuario.getInstance().getNombre())   );
		else if(tipo == Constant.FACEBOOK_REQUEST_EQUIPAMIENTO)
			params.putString("message", Lang.get("social", "msj_recibido_4").replace("$$$", Usuario.getInstance().getNombre()) );
		else if(tipo == Constant.FACEBOOK_REQUEST_TORNEO)
			params.putString("message", Lang.get("social", "msj_recibido_7").replace("$$$", Usuario.getInstance().getNombre())   );
		
		showDialogWithoutNotificationBar("apprequests", params, tipo, itemId);
	}
	
	/**
	 * The "to" recipient is set only for a non-empty id; otherwise the dialog lets the user pick.
	 */
	public void requestFan(CommonFragment cf, String id_fan)
	{
		Bundle params = new Bundle();
		params.putString("link", getURLStore(1));
		params.putString("message", Lang.get("publicaciones", "invitacion_jugar"));
		if(!id_fan.equals(""))
					params.putString("to", id_fan);
		
		showDialogWithoutNotificationBar("apprequests", params, Constant.FACEBOOK_REQUEST_SOCIOS, -1);
	}
	
	/**
	 * tipo 0 gives an app-store scheme URL and any other value gives a web URL, each followed by
	 * the package name. For example, tipo 1 outside the Amazon store gives the Play web page URL
	 * with "?id=" and the package name.
	 */
	public String getURLStore(int tipo)
	{
		String url_store = "";
		
		if(tipo == 0)
		{
			if( Config.config_id_store == Constant.STORE_AMAZON )
				url_store = "amzn://apps/android?p=";
			else
				url_store = "market://details?id=";
		}
		else
		{
			if( Config.config_id_store == Constant.STORE_AMAZON )
				url_store = "http://www.amazon.com/gp/mas/dl/android?p=";
			else
				url_store = "http://play.google.com/store/apps/details?id=";
		}
		
		url_store +=  commonActivity.getApplicationContext().getPackageName();
		
		return url_store;
	}
	
	/**
	 * With a closed session this only starts opening it; the dialog is not shown afterwards. The
	 * result is ignored for the SOCIOS type and for a cancelled dialog. Only a completed send with
	 * values goes on to the server.
	 */
	public void showDialogWithoutNotificationBar(String action, Bundle params, final int tipo, final int itemId) {
		Session session = Session.getActiveSession();
		
		if(session.isOpened()){
			WebDialog dialog = new WebDialog.Builder(commonActivity, Session.getActiveSession(), action, params)
			.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if(tipo != Constant.FACEBOOK_REQUEST_SOCIOS){
						if( (error == null || error instanceof FacebookOperationCanceledException) )
						{
							if(error == null)
							{
								if (values != null) {
									String request = values.getString("request");
									Runnable rAmigos = new Runnable() {
										@Override
										public void run() {
											if(ErrorManager.getInstance().check(commonActivity.receivedData)) {
											}
										}
									};
									
									JSONArray amigosArray = new JSONArray();
									// Treats values as the "request" key plus one "to[i]" key per
									// recipient, so size minus one is the recipient count.
									// Recipients that are not in amigos are left out of the array.
									for (int i = 0; i < (values.size()-1); i++) {
										String id = values.getString("to[" + i + "]");
										
										AmigoFB amigo = getFriendByFB(id);
										Functions.myLog("dev", "i[" + i +"] -> " + (amigo == null? "null" : amigo.getNombre()));
										if(amigo != null)
											amigosArray.put(amigo.getJSONAmigo());
									}
									
									CommonActivity.ConnectToServerAsyncTask amigosAT = commonActivity.new ConnectToServerAsyncTask();
									// Reports the request id, the recipients, the item and the
									// type to facebook.php. As in the friends holder, the first
									// runnable handles a failure by finishing the fragment and
									// rAmigos handles the reply.
									amigosAT.execute(new Connect_Holder("facebook.php", "op=realizar_peticion&amigos="+amigosArray.toString()+"&request="+request+"&id_fb="+ConnectWithFacebook.getInstance().getCurrentFBUser().getId()+"&itemId="+itemId+"&tipo="+tipo, 2, new Runnable(){
										@Override
										public void run() {
											commonActivity.finishFragment();
										}
									}, rAmigos));
								}
							}
						}
					}
				}
			})
			.build();
			Window dialog_window = dialog.getWindow();
			// Full-screen flags hide the notification bar while the dialog is shown.
			dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			dialog.show();
		}
		else
			promptOpenFacebookSession();
	}
	
	/**
	 * Sends a Graph DELETE on the request id path; the result is only logged.
	 */
	public void deleteRequest(String inRequestId) {
		Request request = new Request(Session.getActiveSession(),  
		        inRequestId, 
		        null, 
		        HttpMethod.DELETE, 
		        new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						Functions.myLog(LOG_TAG, "request deleted");
					}
		            
		        });
		Request.executeBatchAsync(request);
	}
}
