/*
 * Finishes a server request: by the holder's mode it may keep the JSON response in receivedData,
 * then hands its "usuario" object to the Usuario singleton before the superclass runs.
 */
package com.fennenex.iapamazon;

import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Response_Holder;
import com.fennenex.data.Usuario;

import org.json.JSONObject;

@SuppressWarnings({ "unused", "unchecked" })
class ConnectToServerAsyncTask extends ConnectToServerAsyncTaskMaster
{
    public JSONObject receivedData;

    public ConnectToServerAsyncTask()
    {
    	super();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Response_Holder rh)
    {
        // Modes 1 and 2 store the response, possibly null; other modes keep the old value.
        if (holder.getMode() == 0){
        	// Mode 0 keeps no response data
        }else if (holder.getMode() == 1)
        	receivedData = rh.getResponse();
        else if (holder.getMode() == 2)
        	receivedData = rh.getResponse();
        
        // If "usuario" is missing or not an object, optJSONObject gives null and updateUsuario
        // gets that null.
        if(rh.getResponse() != null)
        	Usuario.getInstance().updateUsuario(rh.getResponse().optJSONObject("usuario"));
        
        super.onPostExecute(rh);
    }
}
