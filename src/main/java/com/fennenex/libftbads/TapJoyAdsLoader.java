/*
 * Wraps the Tapjoy SDK. onStart connects using the id, secret key and flags held in a
 * TapJoyConfig. sendEvent then requests content for an event token without showing it, and the
 * result reaches a caller-supplied OnTapJoyEventLoaded listener through the shared
 * TJEventCallback. showEvent later shows the content of the last sent event, and showOfferwall
 * opens the offer wall. Closing event content or a Tapjoy view asks for the current tap points,
 * which arrive in the empty getUpdatePoints callbacks. Fill in the config through getConfig before
 * onStart.
 */
package com.fennenex.libftbads;

import android.app.Activity;
import android.content.Context;

import com.fennenex.libftbads.config.TapJoyConfig;
import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyViewNotifier;

public class TapJoyAdsLoader implements TapjoyViewNotifier, TapjoyNotifier{

	private TapJoyConfig _config = new TapJoyConfig();
	private TJEvent event;
	private OnTapJoyEventLoaded _userCallback;
	
	public interface OnTapJoyEventLoaded {		
		public void onEventLoaded(); 
		public void onEventNotLoaded();  
	}

	public static String EVENT_TOKEN_APPLAUNCH="app_launch";
	public static String EVENT_TOKEN_INAPPPURCHASE="in_app_purchase";
	
	public static String EVENT_TOKEN_ACHIEVEMENT="achievement";
	
	public static String EVENT_TOKEN_LEVELUP="level_up";
	public static String EVENT_TOKEN_LEVELCOMPLETED="level_completed";
	public static String EVENT_TOKEN_LEVELFAILED="level_failed";
	
	public static String EVENT_TOKEN_WINTOURNAMENT="win_tournament";
	public static String EVENT_TOKEN_HIGHSCORE="high_score";
	

	public static String EVENT_TOKEN_OUTOFCURRENCY="out_of_currency";
	public static String EVENT_TOKEN_ABANDONINPURCHASE="abandon_in_app_purchase";
	public static String EVENT_TOKEN_INSUFFICIENTCURRENCY="insufficient_currency_to_purchase";
	public static String EVENT_TOKEN_OUTOFENERGY="not_enough_energy"; 
	
	/**
	 * Shared by every TJEvent this loader creates. It reports to whichever listener the latest
	 * sendEvent stored, and skips the listener when it is null.
	 */
	TJEventCallback _tjcallback=new TJEventCallback() {
		
		@Override
		public void sendEventFail(TJEvent e, TJError error) {
		    if(_userCallback != null) {
	        	_userCallback.onEventNotLoaded();
		    }
		}
		
		@Override
		public void sendEventCompleted(TJEvent e, boolean isContentAvailable) {
				
			// Available content calls onEventLoaded. No content, like a failed send, calls
			// onEventNotLoaded.
			if (isContentAvailable) {
	            System.out.println("You've got a message!");
	            
	            if(_userCallback != null) {
	            	_userCallback.onEventLoaded();
	            }
	        }
			else {
				System.out.println("No message was returned.");
				
				if(_userCallback != null) {
	            	_userCallback.onEventNotLoaded();
				}
			}
		}
		
		@Override
		public void didRequestAction(final TJEvent e, final TJEventRequest request)
		{
			// Acknowledges each action request at once by completing its callback, with no other
			// handling.
			request.callback.completed();
		}

		@Override
		public void contentDidDisappear(TJEvent e) {
			 // Refreshes the point total once event content closes; the result arrives in
			 // getUpdatePoints.
			 TapjoyConnect.getTapjoyConnectInstance().getTapPoints(TapJoyAdsLoader.this);
		}
		
		@Override
		public void contentDidShow(TJEvent e) {
			
		}
		
		@Override
		public void contentIsReady(TJEvent e, int arg1) {
			
		}
	};


	/**
	 * Enables the config, adds the disable_persistent_ids flag and sets SDK logging from b, then
	 * requests the connection. The connect notifier ignores both success and failure, so callers
	 * get no connect result.
	 */
	private void init(Context ctx, boolean b){
		_config.setEnabled(true);
		_config.getFlags().put("disable_persistent_ids", "true");
			
		TapjoyConnect.enableLogging(b);

		TapjoyConnect.requestTapjoyConnect(ctx, _config.getId(), _config.getSecretKey(), _config.getFlags(), new TapjoyConnectNotifier()
		{
			@Override
			public void connectSuccess() {
			}
			
			@Override
			public void connectFail() {
			}
		});
		
		// The user id comes from the config, so id, secret key and user id must all be set before
		// onStart.
		TapjoyConnect.getTapjoyConnectInstance().setUserID(_config.getUserId());
	}

	/**
	 * Package-private entry point that connects with logging turned on.
	 */
	void onStart(Activity act) {
		init(act, true);						
	}
	
	public void sendEvent(Activity act, String token, OnTapJoyEventLoaded lst) {
		// Replaces any earlier listener, so only the most recent caller is notified.
		this._userCallback = lst;	
        event = new TJEvent(act, token, _tjcallback);
        // Auto-present is off, so content waits for showEvent instead of appearing when it loads.
        event.enableAutoPresent(false);
		event.send();
	}
	
	public void sendEvent(Activity act, String token, String description, OnTapJoyEventLoaded lst) {
		this._userCallback = lst;	
        event = new TJEvent(act, token, description, _tjcallback);
        event.enableAutoPresent(false);
		event.send();
	}
	
	/**
	 * Precondition: sendEvent must have run, since event is null until then; this shows the most
	 * recent event's content.
	 */
	public void showEvent(){
		event.showContent();
	}
	
	/**
	 * The view notifier is registered here, so viewDidClose refreshes tap points after the offer
	 * wall closes.
	 */
	public void showOfferwall(){
		// Show Tapjoy offer wall.
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
		
		 // View Notifier handling
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(this);
	}

    // Tapjoy methods using TapjoyViewNotifier
	@Override
	public void viewWillOpen(int arg0){
       
    }
	
    @Override
    public void viewDidOpen(int arg0){
       
    }
    
	@Override
	public void viewWillClose(int arg0) {

	}
	
    @Override
    public void viewDidClose(int arg0){
    	// Get TapPoints whenever any Tapjoy view is closed.
    	TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);	
    }

	@Override public void getUpdatePoints(String currencyName, int pointTotal) {
		
	}

	@Override public void getUpdatePointsFailed(String error) {
		
	}
	
	public TapJoyConfig getConfig(){
		return _config;
	}
}
