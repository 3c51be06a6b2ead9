/*
 * Runs a seconds countdown on a TextView. A Timer thread ticks once a second, lowers restante,
 * sets it as the view's tag and posts the formatted text to the UI thread. Below zero it runs rEnd
 * on that thread and cancels.
 */
package com.fennenex.data;

import android.widget.TextView;

import com.fennenex.tools.Functions;

import java.util.Timer;
import java.util.TimerTask;

public class Contador {
	private Timer t;
	private TimerTask tt;
	private long restante;
	private TextView display;
	private Runnable rEnd;
	public Contador(long restant, TextView disp, Runnable re){
		this(restant,disp,re,false);
	}
	public Contador(long restant, TextView disp, Runnable re, final boolean cronoTorneos){
		restante = restant;
		display = disp;
		rEnd = re;
		tt = new TimerTask() {
			@Override
			public void run() {
				if(display!=null){
					restante--;
					display.setTag(restante);
					display.post(new Runnable() {
							@Override
							public void run() {
								if(display!=null)
								display.setText(cronoTorneos?Functions.getFormattedTextFromSecsTorneos(restante):Functions.getFormattedTextFromSecs(restante));
							}
						});
					if(restante<0){
						rEnd.run();
						stop();
					}
				}
			}
		};
		t = new Timer();
	}
	/**
	 * The first tick fires immediately: restant 3 shows 2, 1, 0, -1 and calls rEnd on the fourth
	 * tick. A cancelled Timer cannot be scheduled again.
	 */
	public void start(){
		if(t!=null)t.schedule(tt, 0, 1000);
	}
	public void stop(){
		if(t!=null)t.cancel();
		if(tt!=null)tt.cancel();
	}
}
