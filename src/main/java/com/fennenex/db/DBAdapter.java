/*
 * Stores purchase records and typed name/value variables in an SQLite database, and keeps a
 * friends JSON list and a session JSON object in two private files. A language text JSON is saved
 * in the default shared preferences. Each database method opens the helper's connection, runs its
 * statement and closes again, so db is only set between open and close; isInUse is static and
 * shared by every instance. Session methods load the session file into memory on first use and
 * rewrite the whole file after each change. Text lookups parse the saved language string into a
 * static cache that deleteLang clears.
 */
package com.fennenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fennenex.compat.Compatibility;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter {
	
	/**
	 * orderId is the primary key, so a second insertPago with the same orderId adds no row. date
	 * holds seconds since the epoch and sent starts at 0.
	 */
	private static final String DATABASE_CREATE_VARIABLES =
	        "CREATE TABLE payments ("
		        +"orderId TEXT NOT NULL PRIMARY KEY, "
	            +"data TEXT NOT NULL, "
	            +"date TEXT, "
	            +"sent INTEGER"
	        +")";
	        
	//preferencia para controlar cuantas son las veces que se entra
	public static final String VARIABLE_NUM_USES = "app_num_uses";
	//preferencia para controlar que version de la app se esta utilizando
	public static final String VARIABLE_APP_VERSION = "app_version";
	
	public static final String TABLE_NAME = "payments";
	/** setVariable and getVariable keep their typed values in this table, one row per name. */
	private static final String VARIABLES_TABLE = "variables";
	/**
	 * value has no declared type, so the same column can keep text, integers, reals or blobs; type
	 * tells getVariable which getter to use. IF NOT EXISTS lets onUpgrade run this on a database
	 * that already has the table.
	 */
	private static final String DATABASE_CREATE_VARIABLES_TABLE =
	        "CREATE TABLE IF NOT EXISTS " + VARIABLES_TABLE + " (name TEXT NOT NULL PRIMARY KEY, type INTEGER, value)";
	
	/**
	 * Both file names are opened in the app's private file storage through the context.
	 */
	private static final String FRIENDS_FILE = "fb_friends.inf";
	private static final String SESSION_FILE = "session.inf";
	
	//var table fields
	private static final String FIELD_VAR_NAME =        "name";
    private static final String FIELD_VAR_TYPE =        "type";
    private static final String FIELD_VAR_VALUE =       "value";
    
    private static final String DATABASE_NAME =         "fantasymanager.db";

	/**
	 * onCreate builds the schema. onUpgrade only adds the variables table (version 3), so the
	 * payments table stays unchanged.
	 */
	private static final int DATABASE_VERSION = 3;
    
	/**
	 * Taken from getApplicationContext, so the adapter holds no reference to a shorter-lived
	 * component.
	 */
	private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db = null;
    /**
     * Null until the first session method reads the file; after readSessionFile it is at least an
     * empty object.
     */
    private JSONObject session = null;
    
	/**
	 * Static, so one parsed language object is shared by all adapters until deleteLang resets it.
	 */
	private static JSONObject jTextos = null;
	/**
	 * Static: any instance's open sets it and any instance's close clears it, so isOpen reports
	 * the last call made on any adapter.
	 */
	private static Boolean isInUse = false;
    
    public DBAdapter(Context ctx) {
      this.context = ctx.getApplicationContext();
      DBHelper = new DatabaseHelper(context);
    }
    
    /**
     * If a connection is already held it returns true without reopening, even when readonly
     * differs from the mode first used. On failure db stays null and false is returned, so callers
     * must check the result before touching db.
     */
    public boolean open(boolean readonly) {
    	try {
	    	if (db == null) {
	    		if (readonly) {
	    			db = DBHelper.getReadableDatabase();
	    		} else {
	    			db = DBHelper.getWritableDatabase();
	    		}
	    		isInUse = true;
	    	}
	    	return true;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		try {
    			return false;
    		} catch (Exception ex2) {
				ex2.printStackTrace();
			}
    	}
    	return false;
    }
    
    public boolean isOpen() {
    	return isInUse;
    }
    
    /**
     * The helper closes the connection it opened; db is reset so the next open fetches a new one.
     */
    public void close() 
    {
    	DBHelper.close();
    	db = null;
    	isInUse = false;
    }
    
    /**
     * Removes every payment row; the variables table is left untouched.
     */
    public void deleteAllRows() {
    	this.open(false);
    	db.execSQL("DELETE FROM " + TABLE_NAME);
    	this.close();
    }
    
    /**
     * These readers use the cursor's current row, so it must already be positioned. getColumnIndex
     * returns -1 when the column is absent.
     */
    public static Long getId(Cursor c){
    	return c.getLong(c.getColumnIndex("_id"));
    }
    
    public static String getStr(Cursor c, String field){
    	return c.getString(c.getColumnIndex(field));
    }
    
    public static int getInt(Cursor c, String field){
    	return c.getInt(c.getColumnIndex(field));
    }
    
    public static Long getLong(Cursor c, String field){
    	return c.getLong(c.getColumnIndex(field));
    }
    
    /**
     * Any nonzero value counts as true, whereas getVariable only treats exactly 1 as true.
     */
    public static boolean getBool(Cursor c, String field){
    	return c.getInt(c.getColumnIndex(field)) != 0;
    }
    
    public static double getDouble(Cursor c, String field){
    	return c.getDouble(c.getColumnIndex(field));
    }
    
    //##################################################
    // ##### Metodos ejecutar consultas libres ##########
    //##################################################
    
    public void execSQL (String query) throws SQLException {
    	// Uses db as it is without opening it, so open must be called first.
    	db.execSQL(query);
    }
    
	public Cursor execSQL (String query, String[] s) throws SQLException {
    	// The returned cursor depends on the open connection; the caller closes the cursor before
    	// calling close.
    	return db.rawQuery(query, s);
    }
    
    public void showTable(String tableName){
    	// Ordering by date suits the payments table; tables without a date column need the
    	// two-argument form.
    	this.showTable(tableName, "date DESC");
    }
    
    /**
     * Opens read-only, logs a header, then one line per row with values separated by tabs, and
     * closes. Output appears only when myLog is enabled.
     */
    public void showTable(String tableName, String campoOrden){
    	if (open(true)) {
	    	myLog("TABLE","#################################");
	    	myLog("TABLE","  "+tableName+"  DBversion:"+db.getVersion());
	    	myLog("TABLE","#################################");
	    	Cursor c = db.query(tableName, null, null, null, null, null, campoOrden);
	    	if(c!=null){
	    		String log = "# ";
	    		for(int i=0; i < c.getColumnCount();i++)
	    			log += " "+c.getColumnName(i)+"\t # ";
			    myLog("TABLE",log);
			    if(c.getCount()!=0)
			    {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						log = "| ";
						for(int i=0; i < c.getColumnCount();i++)
							log += " "+c.getString(i)+"\t | ";
						myLog("TABLE",log);
						c.moveToNext();
					}
			    }
			    myLog("TABLE","#################################");
	    	}
	    	if(c!=null)
	    		c.close();
	    	this.close();
    	}
    }
    
    //###########################################
    //##### Metodos para las variables ##########
    //###########################################
    
    /** Guarda una variable junto con su tipo.
     *  Tipos: 0 String, 1 Integer, 2 Long, 3 Boolean, 4 Float, 5 Double, 6 byte[] */
	public synchronized boolean setVariable(String key, Object value) 
    {
    	// The runtime class of value picks the type code; for example setVariable("n", 5L) stores
    	// type 2. For any other class, including null, only the name is put, so an update leaves
    	// the stored value and type as they were.
    	ContentValues val = new ContentValues();
    	val.put(FIELD_VAR_NAME, key);
    	
    	if( value instanceof String ){
    		val.put(FIELD_VAR_VALUE, (String)value);
    		val.put(FIELD_VAR_TYPE, 0);
    	}else if( value instanceof Integer){
    		val.put(FIELD_VAR_VALUE, (Integer)value);
    		val.put(FIELD_VAR_TYPE, 1);
    	}else if( value instanceof Long){
    		val.put(FIELD_VAR_VALUE, (Long)value);
    		val.put(FIELD_VAR_TYPE, 2);
    	}else if( value instanceof Boolean){
    		// A Boolean is bound as 1 or 0, which getVariable reads back with getInt.
    		val.put(FIELD_VAR_VALUE, (Boolean)value);
    		val.put(FIELD_VAR_TYPE, 3);
    	}else if( value instanceof Float){
    		val.put(FIELD_VAR_VALUE, (Float)value);
    		val.put(FIELD_VAR_TYPE, 4);
    	}else if( value instanceof Double){
    		val.put(FIELD_VAR_VALUE, (Double)value);
    		val.put(FIELD_VAR_TYPE, 5);
    	}else if( value instanceof byte []){
    		val.put(FIELD_VAR_VALUE, (byte[])value);
    		val.put(FIELD_VAR_TYPE, 6);
    	}
    	
		boolean ret = true;
		this.open(false);
		
		try{
			// An update that matches no row, as on the first save of a name, or one that throws
			// sets ret to false so the insert below creates the row. A later save of the same name
			// updates one row and skips the insert.
			if (db.update(VARIABLES_TABLE, val, FIELD_VAR_NAME+"=?", new String[] { key }) <= 0)
				ret = false;
		}catch(Exception ex){ret = false;}
		
		if (!ret) {
			// insert returns -1 when it fails, which makes the result false.
			if (db.insert(VARIABLES_TABLE, null, val) != -1)
				ret = true;
			else
				ret = false;
		}
		
		this.close();
		
		return ret;
    }
    
    public Object getVariable(String key){
    	return getVariable(key,null);
    }
    
    /**
     * Returns defaultObj when no row has this name. The type code in column 0 picks the getter for
     * column 1, and a code outside 0–6 also leaves the default.
     */
    public synchronized Object getVariable(String key, Object defaultObj){
    	this.open(true);
		Cursor c = db.query(VARIABLES_TABLE, 
				new String[] { 
					FIELD_VAR_TYPE, 
					FIELD_VAR_VALUE },
					FIELD_VAR_NAME+"=?",
					new String[] { key },null,null,null);
		
		Object o = defaultObj;
		
	    if(c!=null){
	    	if(c.getCount()!=0){
	    		c.moveToFirst();
	    		switch(c.getInt(0)){
	    		case 0:
	    			o = c.getString(1);
	    			break;
	    		case 1:
	    			o = c.getInt(1);
	    			break;
	    		case 2:
	    			o = c.getLong(1);
	    			break;
	    		case 3:
	    			// True only when the stored integer is exactly 1.
	    			o = c.getInt(1)==1;
	    			break;
	    		case 4:
	    			o = c.getFloat(1);
	    			break;
	    		case 5:
	    			o = c.getDouble(1);
	    			break;
	    		case 6:
	    			o = c.getBlob(1);
	    			break;
	    		}
	    	}
	    }
	    if(c!=null)
	    	c.close();
    	this.close();
    	return o;
    }
    
    //#######################################################################################
   
    public static void myLog(String tag,String msg){
    	// Messages are dropped unless Compatibility.debuggable is set.
    	if(Compatibility.debuggable){
    		Log.d(tag, msg);
    	}
    }
    
    //#######################################################################################
    
    public String readFriendsFile(){
    	// Reads the whole file in chunks of up to 8192 bytes. A missing file or any read error
    	// yields an empty string.
    	try{
			//Leo el archivo guardado en la memoria del dispositivo
			FileInputStream fis = context.openFileInput(FRIENDS_FILE);
			byte[] bbuf =  new byte[8192];
			StringBuffer buff = new StringBuffer("");
			int len;
			while ((len = fis.read(bbuf, 0, bbuf.length)) > 0) 
				buff.append(new String(bbuf,0,len));
			
			return new String(buff);
		}catch(Exception ex){
			if(Compatibility.debuggable)
				ex.printStackTrace();
		}
		
		return "";
    }
    
    public void saveFriendsFile(String json){
    	// Loads the session first when it has not been read yet, then replaces the friends file
    	// with the given text.
    	if(session == null)
    		readSessionFile();
    	
		try{
			//Pasamos el string con los amigos a un fichero en el dispositivo
			FileOutputStream fos = context.openFileOutput(FRIENDS_FILE, 
					context.MODE_PRIVATE);
			fos.write(json.getBytes());
			fos.flush();
			fos.close();
		}catch(Exception ex){
			if(Compatibility.debuggable)
				ex.printStackTrace();
		}
    }
    
    /**
     * Expects an object whose data array holds entries with an id and returns them as an array of
     * uid strings. For example data [{"id":12},{"id":34}] gives [{"uid":"12"},{"uid":"34"}]. An
     * empty or unparsable file leaves root null and gives "[]", and an entry without a numeric id
     * gives uid "0".
     */
    public String getFriendsIds(){
    	String ret = "";
    	
    	JSONObject root = null;
    	try {
			root = new JSONObject(readFriendsFile());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	if(root != null && !root.isNull("data")){
    		JSONArray data = root.optJSONArray("data");
    		
    		for(int i=0;i<data.length();i++)
    			ret += ",{\"uid\":\""+data.optJSONObject(i).optLong("id")+"\"}";
    		// Drops the comma that was added before the first entry.
    		if(ret.length() > 0)
    			ret = ret.substring(1);
    	}
    	return "["+ret+"]";
    }
    
    //###########################################
    //######### Sesion en JSON ##########
    //###########################################
    
    private Object[] sessionObj = new Object[1];
    
    public void readSessionFile(){
    	synchronized(sessionObj){
			try{
				// Set to an empty object before reading, so a missing or invalid file leaves an
				// empty session rather than null.
				session = new JSONObject("{}");
				
				//Leo el archivo guardado en la memoria del dispositivo
				FileInputStream fis = context.openFileInput(SESSION_FILE);
				byte[] bbuf =  new byte[8192];
				StringBuffer buff = new StringBuffer("");
				int len;
				while ((len = fis.read(bbuf, 0, bbuf.length)) > 0) 
					buff.append(new String(bbuf,0,len));
				
				session = new JSONObject(new String(buff));
			}catch(Exception ex){
				if(Compatibility.debuggable)
					ex.printStackTrace();
			}
    	}
    }
    
    public void saveSessionFile(){
    	if(session == null)
    		readSessionFile();
    	
    	synchronized(sessionObj){
			try{
				//Pasamos el string con la data del session a un fichero en el dispositivo
				FileOutputStream fos = context.openFileOutput(SESSION_FILE, 
						context.MODE_PRIVATE);
				// The whole session is serialized and written each time, replacing the file.
				fos.write(session.toString().getBytes());
				fos.flush();
				fos.close();
			}catch(Exception ex){
				if(Compatibility.debuggable)
					ex.printStackTrace();
			}
    	}
    }
    
    /**
     * Every successful put rewrites the whole file. Write errors are caught inside
     * saveSessionFile, so ret reflects only the put.
     */
    public synchronized boolean setVarSession(String key, String value) 
    {
    	boolean ret = false;
    	if(session == null)
    		readSessionFile();
    	
    	try{
    		// With org.json, putting a null value removes the key.
    		session.put(key, value);
    		saveSessionFile();
    		ret = true;
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return ret;
    }
    
    public String getVarSession(String key){
    	if(session == null)
    		readSessionFile();
    	
    	String ret = null;
    	
    	try{
    		// Returns null when the key is absent; a stored value that is not a string comes back
    		// as its string form.
    		ret = session.optString(key, null);
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return ret;
    }
    
    public synchronized String getVarSession(String key, String defaultObj){
    	if(session == null)
    		readSessionFile();
    	
    	String ret = defaultObj;
    	
    	try{
    		ret = session.optString(key, defaultObj);
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return ret;
    }
    
    public synchronized int getVarSessionInt(String key, int defaultObj){
    	// The default is passed as the string fallback, so an absent key parses back to the
    	// default. A stored value that does not parse, such as "3.5" or "", also returns the
    	// default; "42" returns 42.
    	String value = getVarSession(key,""+defaultObj);
    	
    	int ret = defaultObj;
    	
    	try{
    		ret = Integer.parseInt(value);
    	}catch (Exception e) {
    	}
    	
    	return ret;
    }
    
    public synchronized double getVarSessionDouble(String key, double defaultObj){
    	// Same fallback rule as getVarSessionInt, parsed as a double.
    	String value = getVarSession(key,""+defaultObj);
    	
    	double ret = defaultObj;
    	
    	try{
    		ret = Double.parseDouble(value);
    	}catch (Exception e) {
    	}
    	
    	return ret;
    }

    public synchronized long getVarSessionLong(String key, long defaultObj){
    	// Same fallback rule, parsed as a long; "1.0" falls back to the default.
    	String value = getVarSession(key,""+defaultObj);
    	
    	long ret = defaultObj;
    	
    	try{
    		ret = Long.parseLong(value);
    	}catch (Exception e) {
    	}
    	
    	return ret;
    }
    
    public synchronized void session_Update(JSONObject jSession){
    	// The caller's object itself becomes the session, so later changes the caller makes to it
    	// show up here. Passing null makes saveSessionFile reload the file first.
    	session = jSession;
    	saveSessionFile();
    }
    
    public synchronized String session_GetAll(){
    	if(session == null)
    		readSessionFile();
    	
    	return session.toString();
    }
    
    /**
     * Clears the session both in memory and in the file.
     */
    public synchronized void session_ClearAll(){
    	try {
			session = new JSONObject("{}");
			saveSessionFile();
		} catch (JSONException e) {
			if(Compatibility.debuggable)
				e.printStackTrace();
		}
    }
    
    public synchronized void session_ClearExceptUserID(){
    	try {
    		synchronized(sessionObj){
	    		// The six values are read before the reset. An absent key gives null, and putting
	    		// null removes the key, so keys that were absent stay absent.
	    		String userrm = getVarSession("user_rm");
	    		String userfb = getVarSession("user_fb");
	    		String presupuesto = getVarSession("presupuesto");
	    		String escudos = getVarSession("escudos");
	    		String energia = getVarSession("energia");
	    		String idioma = getVarSession("idioma");
	    		
	    		session = new JSONObject("{}");
			
	    		session.put("user_rm", userrm);
	    		session.put("user_fb", userfb);
	    		session.put("presupuesto", presupuesto);
	    		session.put("escudos", escudos);
	    		session.put("energia", energia);
	    		session.put("idioma", idioma);
    		}
			saveSessionFile();
		} catch (JSONException e) {
			if(Compatibility.debuggable)
				e.printStackTrace();
		}
    }
    
    public synchronized void saveLanguage(String l){
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("language", l);
		// commit writes the preference synchronously before returning.
		editor.commit();
    }
    
    public synchronized String loadLanguage(){
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when no language has been saved.
		return p.getString("language", "").intern();
    }
    
    public void deleteLang(){
    	// The next getTextoDB call reparses the saved language string, for example after
    	// saveLanguage.
    	jTextos = null;
    }
    
    /** Devuelve el texto de una seccion y referencia del idioma guardado */
    public synchronized String getTextoDB(String seccion, String referencia){
    	// Reparses when there is no cache or the cache has at most one top-level key. An empty or
    	// invalid saved string throws, leaving jTextos null.
    	if (jTextos == null || jTextos.length() <= 1){
	    	try {
	    		String l = loadLanguage();
	    		jTextos = new JSONObject(l);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	try{
    		// The saved text maps section names to objects of references; with
    		// {"menu":{"exit":"Exit"}}, getTextoDB("menu","exit") returns "Exit". A missing
    		// section or reference, or a null cache, is caught and "" is returned.
    		return jTextos.getJSONObject(seccion).getString(referencia);
    	}catch (JSONException e) {
    		e.printStackTrace();
    	}catch (NullPointerException e) {
    		e.printStackTrace();
		}
    	return "";
    }
    
    public synchronized void insertPago(String orderId, String purchaseJson) {
    	if(open(false) ) {
    		try {
		    	ContentValues cv = new ContentValues();
		        cv.put("orderId", orderId);
		        cv.put("data", purchaseJson);
		        // Milliseconds are divided by 1000, so the stored date is whole seconds; 1500 ms
		        // becomes 1.
		        cv.put("date", (long) Calendar.getInstance().getTimeInMillis()/1000);
		        cv.put("sent", 0);
		        // When the row cannot be inserted, as with a duplicate orderId, insert returns -1
		        // and no row is replaced; the finally block still closes.
		        db.insert(DBAdapter.TABLE_NAME, null, cv);
			} catch (Exception e) {
    			e.printStackTrace();
			}
	    	finally {
	    		close();
			}
    	}
    }
    
    public synchronized void setPagoEnviado(String orderId, boolean enviado) {
    	if(open(false)) {
    		String rawWhere = "orderId=?";
    		String[] whereArgs = { orderId };    		
    		ContentValues cv = new ContentValues();
    		// The column has INTEGER affinity, so SQLite stores "1" or "0" as an integer, which
    		// queryAllPagosNotSent matches with "0". An unknown orderId changes no row.
    		cv.put("sent", enviado?"1":"0");    		
    		db.update(DBAdapter.TABLE_NAME, cv, rawWhere, whereArgs);
    	    close();
    	}
    }
    
    /**
     * Returns the data of the matching payment, or "" when none exists. Since orderId is the
     * primary key, at most one row can match.
     */
    public synchronized String getPago(String orderId) {
    	String s = "";
    	if(open(true)) {
		    String columns[] = {"orderId", "data"};
		    String[] args = { orderId };
		    Cursor c = db.query(TABLE_NAME, columns, "orderId=?", args, null, null, null);
	    	if(c != null && c.getCount() != 0) {
	    		if(c.moveToFirst()) {
					do {
	    				s = c.getString(c.getColumnIndex("data"));
					}while(c.moveToNext());
				}
	    		close();
	    	}
    	}
	    return s;
    }
    
    /**
     * Returns null when the database cannot be opened. Otherwise the caller must read the cursor,
     * close it, then call close to release the connection.
     */
    public synchronized Cursor queryAllPagosNotSent() {
    	Cursor c = null;
    	if(open(true)) {
		    String columns[] = {"orderId", "data", "date", "sent"};
		    String[] args = { "0" };
		    c = db.query(TABLE_NAME, columns, "sent=?", args, null, null, null);
		    // Nota: no cerrar aqui, sino es utilizado
	    }
	    return c;
    }
    
    //#######################################################################################
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	  
    	DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }
    	  
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        db.execSQL(DATABASE_CREATE_VARIABLES);
	        db.execSQL(DATABASE_CREATE_VARIABLES_TABLE);
	    }
	  
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        db.execSQL(DATABASE_CREATE_VARIABLES_TABLE);
	    }
	}
  
}
