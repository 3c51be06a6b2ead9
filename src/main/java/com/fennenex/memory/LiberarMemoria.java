/*
 * Walks a view tree to clear the callbacks of its drawables and to empty its view groups, which
 * loosens links that keep views and their images in memory. It offers three walks: a background
 * task started by start, a synchronous loop and a recursive method. In the background task, the
 * tree is read on a worker thread, and any removal is passed back to the UI thread through
 * progress updates. Heap figures from the runtime and from the native heap are logged after the
 * task ends, or on demand.
 */
package com.fennenex.memory;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Debug;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennenex.tools.Functions;

import java.util.ArrayList;

public class LiberarMemoria {

	/**
	 * Log tag shared by every message this class writes through Functions.myLog.
	 */
	public static String TAG = "MEMORY";
	
	/**
	 * Each instance can be executed once, so start creates a fresh one per call.
	 */
	public static class LiberarMemoriaAT extends AsyncTask<View, View, Void>{

		@Override
		protected Void doInBackground(View... params) {
			// Executing with no views skips the walk, but onPostExecute still requests GC and
			// logs.
			if( params.length!=0 ){
				View v = params[0];
				
				// Used as a FIFO queue: children are appended and the head is dropped with
				// remove(0), giving a breadth-first walk; a null root leaves it empty.
				ArrayList<View> lView = new ArrayList<View>();
			    if( v!=null )
			    	lView.add(v);
			    
			    while( !lView.isEmpty() ){
			    	if( lView.get(0)!=null && lView.get(0).getBackground()!=null )
				    	lView.get(0).getBackground().setCallback(null);

			    	if( lView.get(0)!=null && (lView.get(0) instanceof ViewGroup) ){
				    	for( int i=0 ; i<((ViewGroup)lView.get(0)).getChildCount() ; i++)
				    		lView.add(((ViewGroup)lView.get(0)).getChildAt(i));
				    	
			    		if( ((ViewGroup)lView.get(0)).getChildCount()==0 ){
			    			// Views can only be removed on the UI thread
			    			try{
				    			// Hands the group to onProgressUpdate, which runs on the UI
				    			// thread.
				    			publishProgress(lView.get(0));
			    			}catch( Exception e ){
			    				e.printStackTrace();
			    			}
			    		}	
			    	}
			    	
			    	// The head is removed only after its children are queued, so get(0) refers to
			    	// the same view throughout each pass.
			    	lView.remove(0);
			    }
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(View... values) {
			try{
				((ViewGroup) values[0]).removeAllViews();
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Only a request to the runtime, so the freed amounts logged below can vary between
			// runs.
			System.gc();
			
			Functions.myLog(TAG, "---");
			Functions.myLog(TAG, "DESPU\ufffdS DE LIBERAR MEMORIA");
			Functions.myLog(TAG, "Memoria disponible: " + Runtime.getRuntime().totalMemory());
			Functions.myLog(TAG, "Memoria libre despu\ufffds de liberar: " + Runtime.getRuntime().freeMemory());
			Functions.myLog(TAG, "Native Heap Size: " +Debug.getNativeHeapSize());
			Functions.myLog(TAG, "Native Heap Allocated Size: "+Debug.getNativeHeapAllocatedSize());
			Functions.myLog(TAG, "Native Heap Free Size: " +Debug.getNativeHeapFreeSize());
			Functions.myLog(TAG, "---");
		}
		
		@Override
		protected void onPreExecute() {
			Functions.myLog(TAG, "Vamos a liberar memoria");
		}
	}
	
	/**
	 * Runs depth-first by recursion and also clears ImageView drawables. Each group is emptied
	 * only after all its children have been handled, and a failure to remove views is ignored
	 * silently.
	 */
	public static void unbindDrawablesSingle(View view) {
		if( view!=null ){		
	        if (view instanceof ImageView) {
	        	Drawable d = ((ImageView)view).getDrawable();
	            if (d!=null)
	                d.setCallback(null);
	        }
	        if( view.getBackground()!=null )
	        	view.getBackground().setCallback(null);
	        
	        if (view instanceof ViewGroup) {
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	                unbindDrawablesSingle(((ViewGroup) view).getChildAt(i));
	            }
	            try{
	            	((ViewGroup) view).removeAllViews();
	            }catch( Exception e ){}
	        }
		}
    }
	
	/**
	 * Same breadth-first walk as the background task, but it removes views on the calling thread,
	 * so it must be called from the UI thread.
	 */
	public static void unbindDrawablesIt(final View v) {
		 
	    ArrayList<View> lView = new ArrayList<View>();
	    if( v!=null )
	    	lView.add(v);
	    
	    while( !lView.isEmpty() ){
	    	if( lView.get(0)!=null && lView.get(0).getBackground()!=null )
		    	lView.get(0).getBackground().setCallback(null);

	    	if( lView.get(0)!=null && (lView.get(0) instanceof ViewGroup) ){
		    	for( int i=0 ; i<((ViewGroup)lView.get(0)).getChildCount() ; i++)
		    		lView.add(((ViewGroup)lView.get(0)).getChildAt(i));
		    	
	    		if( ((ViewGroup)lView.get(0)).getChildCount()==0 ){
	    			try{
		    			((ViewGroup)lView.get(0)).removeAllViews();
	    			}catch( Exception e ){
	    				e.printStackTrace();
	    			}
	    		}	
	    	}
	    	
	    	lView.remove(0);
	    }
	}
	
	public static void start(View v){
		new LiberarMemoriaAT().execute(v);
	}
	
	/**
	 * Logs the same figures as onPostExecute but does not request a garbage collection first.
	 */
	public static void showMemInfo(){
		Functions.myLog(TAG, "---");
		Functions.myLog(TAG, "DESPU\ufffdS DE LIBERAR MEMORIA");
		Functions.myLog(TAG, "Memoria disponible: " + Runtime.getRuntime().totalMemory());
		Functions.myLog(TAG, "Memoria libre despu\ufffds de liberar: " + Runtime.getRuntime().freeMemory());
		Functions.myLog(TAG, "Native Heap Size: " +Debug.getNativeHeapSize());
		Functions.myLog(TAG, "Native Heap Allocated Size: "+Debug.getNativeHeapAllocatedSize());
		Functions.myLog(TAG, "Native Heap Free Size: " +Debug.getNativeHeapFreeSize());
		Functions.myLog(TAG, "---");
	}
}
