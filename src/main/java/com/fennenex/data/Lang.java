/*
 * Holds the app's translated texts as one static JSONObject shared by all callers, grouped by
 * section and then by key. Constructing a Lang replaces it, and get and getIncidenciasZendesk
 * return empty strings until then.
 */
package com.fennenex.data;

import com.fennenex.tools.Functions;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Lang {

    private static JSONObject jLang = null;

    public Lang(JSONObject jRaw){
        if(jRaw == null || jRaw.length() <= 0)
            jLang = new JSONObject();
        else
            jLang = jRaw;
    }
    /**
     * A missing section or key throws JSONException, which is caught, so the result is an empty
     * string.
     */
    public static String get(String seccion, String referencia){
        String text = "";
        if(jLang != null && jLang.length() != 0){
            try {
                text = jLang.getJSONObject(seccion).getString(referencia).intern();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
            Functions.myLog("Error", "jLang es null o vacío");
        return text;
    }

    /**
     * Values follow the key order of the incidencia_zendesk object; an absent or empty section
     * gives a one-element array holding an empty string.
     */
    public static String[] getIncidenciasZendesk(){
        String[] inc;
        if(jLang != null && jLang.length() != 0) {
            JSONObject jIncidencias = jLang.optJSONObject("incidencia_zendesk");
            if (jIncidencias == null || jIncidencias.length() <= 0)
                inc = new String[]{""};
            else {
                inc = new String[jIncidencias.length()];

                Iterator<?> keys = jIncidencias.keys();
                int i = 0;
                while( keys.hasNext() ){
                    String key = (String)keys.next();
                    inc[i] = jIncidencias.optString(key);
                    Functions.myLog("Lang", inc[i]);
                    ++i;
                }
            }
        }
        else{
            inc = new String[]{""};
            Functions.myLog("Error", "jLang es null o vacío");
        }

        return inc;
    }
    /**
     * Returns the shared object itself, which is null before any Lang is built.
     */
    public static JSONObject getJSONTexts(){
        return jLang;
    }
}
