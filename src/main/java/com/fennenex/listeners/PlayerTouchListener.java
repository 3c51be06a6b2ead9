/*
 * Gives touch feedback on a player view. While a press is down or moving, each ImageView in the
 * view's tree is tinted darker; any other action resets the tints. Image views tagged as the
 * player cap take a darker team color when pressed and the plain team color when released. Other
 * images get a semi-transparent black overlay that is then cleared. Disabled views are left
 * unchanged.
 */
package com.fennenex.listeners;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennenex.data.Constant;

public class PlayerTouchListener implements View.OnTouchListener{
	private int teamColor;
	
	public PlayerTouchListener(int teamColor) {
		this.teamColor = teamColor;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any action other than down or move, such as up or cancel, counts as a release.
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
			if(v.isEnabled()) recursiveDarken(v);
		}else{
			if(v.isEnabled()) recursiveLighten(v);
		}
		
		// Returns false so the touch is not consumed and click handling on the view still runs.
		return false;
	}
	
	//Helpers----------------------------------------------------------------------------------------------
	private void recursiveDarken(View currentView) {
		if(currentView instanceof ViewGroup){			
			ViewGroup currentViewGroup = (ViewGroup) currentView;
			for(int i = 0; i < currentViewGroup.getChildCount(); i++){
				recursiveDarken(currentViewGroup.getChildAt(i));
			}
		}else if(currentView instanceof ImageView){			
			// SRC_ATOP tints only the drawn pixels of the image, so the cap shape keeps its
			// outline.
			if(isThePlayerCap(currentView)){				
				((ImageView) currentView).setColorFilter(null);
				((ImageView) currentView).setColorFilter(darkenColor(teamColor), PorterDuff.Mode.SRC_ATOP);				
			}else{
				
				((ImageView) currentView).setColorFilter(Color.parseColor("#88000000"),
						PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	private void recursiveLighten(View currentView) {
		if(currentView instanceof ViewGroup){			
			ViewGroup currentViewGroup = (ViewGroup) currentView;
			for(int i = 0; i < currentViewGroup.getChildCount(); i++){
				recursiveLighten(currentViewGroup.getChildAt(i));
			}
		}else if(currentView instanceof ImageView){
			// Release restores the cap's team color instead of clearing it, so the cap keeps its
			// tint.
			if(isThePlayerCap(currentView)){

				((ImageView) currentView).setColorFilter(null);
				((ImageView) currentView).setColorFilter(teamColor, PorterDuff.Mode.SRC_ATOP); 
			}else{
				((ImageView) currentView).setColorFilter(null);
			}
		}
	}

	private boolean isThePlayerCap(View currentView) {
		// A present tag must be an Integer, since it is unboxed and compared with
		// Constant.playerCapViewTag.
		return currentView.getTag() != null && (Integer)currentView.getTag() == Constant.playerCapViewTag;
	}
	
	private int darkenColor(int color) {
		float[] hsv = new float[3]; 
		Color.colorToHSV(color, hsv); 
		// Scales brightness by 0.8, so a value of 1.0 becomes 0.8 while hue and saturation stay
		// the same. HSVToColor returns a fully opaque color.
		hsv[2] *= 0.8f; // value component
		color = Color.HSVToColor(hsv);
		return color;
	}
}
