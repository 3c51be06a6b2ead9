/*
 * Runs one server request off the UI thread and passes its outcome to callbacks carried by the
 * request holder. doInBackground stores the first holder and builds the body from its post text,
 * the shared Config ticket and a debug flag. It wraps the JSON.connect result with status 0, or
 * with -1 and an error object that carries JSON.lastResponse. onPostExecute then reads the stored
 * holder to choose a callback.
 */
package com.fennenex.connect;

import android.os.AsyncTask;

import com.fennenex.compat.Compatibility;
import com.fennenex.data.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectToServerAsyncTaskMaster extends AsyncTask<Connect_Holder, Integer, Response_Holder> {
	protected Connect_Holder holder = null;
	protected boolean hide_loading = false;
	
	public ConnectToServerAsyncTaskMaster() {
		this.hide_loading = false;
	}
	
	public ConnectToServerAsyncTaskMaster(boolean hide) {
		this.hide_loading = hide;
	}
	
	//Before running code in the separate thread
    @Override
    protected void onPreExecute() {
    	

    }

    //Preparar las variables para hacer el request a traves de JSON
	@Override
    protected Response_Holder doInBackground(Connect_Holder... params) {
        JSONObject ret = null;
        holder = params[0];
        int status;
        ret = JSON.connect(holder.getURL(), (
    			(holder.getPOST() == null? "" : holder.getPOST()) + 
    			(Config.ticket.length() == 0? "" : holder.getPOST() == null? "ticket=" + Config.ticket : ("&ticket=" + Config.ticket)) +
    			(Compatibility.debuggable? "&debug=1" : "")
    		));
        
        if(ret == null) {
        	status = -1;
        	ret = new JSONObject();
        	try {
				ret.put("error", JSON.lastResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else status = 0;
        return new Response_Holder(status, ret);
    }

    //Cuando se produce un cancelled
    @Override
    protected void onCancelled() {
      super.onCancelled();
    }

    //Proceso a realizar cuando se recibe una respuesta del servidor
    @Override
    protected void onPostExecute(Response_Holder rh) {
    	// With no error callback, a failure does nothing; on success the response is stored before
    	// the OK callback runs, so that callback can read it through getReceivedData.
    	if(holder.getRunIfError() == null || rh.getStatus() == 0){
        	if(holder.getRunIfOk() != null && rh.getStatus() == 0) {
        		this.receivedData = rh.getResponse();
        		holder.getRunIfOk().run();
        	}
        } else holder.getRunIfError().run();
    }
    
    private JSONObject receivedData;
    public JSONObject getReceivedData(){
    	return receivedData;
    }
}
