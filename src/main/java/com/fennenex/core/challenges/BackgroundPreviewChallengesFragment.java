/*
 * Shows two copies of a background image scrolling endlessly to the left, and hands the host a new
 * StartChallengesFragment as soon as the activity exists. Measurement is deferred to a one-shot
 * global layout listener, because the image width is needed to set the scroll distance. The local
 * flag and match JSON given to the constructor are not used here; they are passed unchanged to
 * StartChallengesFragment.
 */
package com.fennenex.core.challenges;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.core.challenges.start.StartChallengesFragment;
import com.fennenex.lib.views.ResizableImageView;
import com.fennenex.mlbpamanager14.R;

import org.json.JSONObject;

public class BackgroundPreviewChallengesFragment extends CommonFragment{
	private boolean local;
	private View root;
	
	/**
	 * Holds the flag in a field and the data in the inherited receivedData, so onActivityCreated
	 * can forward both.
	 */
	public BackgroundPreviewChallengesFragment(boolean local, JSONObject jsonObject) {
		this.local = local;
		this.receivedData = jsonObject;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.infinite_background, container, false);
		
		ResizableImageView bg1 = ((ResizableImageView)root.findViewById(R.id.infiniteBackground1));
		ResizableImageView bg2 = ((ResizableImageView)root.findViewById(R.id.infiniteBackground2));
		
		bg1.setOnHeight(true); 
		bg2.setOnHeight(true);
		
		ViewTreeObserver vto = root.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        // Global layout fires on every layout pass, so the listener removes itself first;
		        // otherwise a new animator set would start each time.
		        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        ImageView bg1 = ((ImageView)root.findViewById(R.id.infiniteBackground1));
		        ImageView bg2 = ((ImageView)root.findViewById(R.id.infiniteBackground2));
		        // Read inside the listener because before layout the measured width is still 0 and
		        // the images would not move.
		        int bgwidth = bg1.getMeasuredWidth();
		        bg1.setVisibility(View.VISIBLE);
		        bg2.setVisibility(View.VISIBLE);
		        
		        // With a width of 1000, bg1 slides from 0 to -999 while bg2 slides from 1000 to 0,
		        // both relative to their laid-out positions. When the loop restarts, bg2 sits
		        // where bg1 began, so the jump back is not seen.
		        ObjectAnimator bg1anim = ObjectAnimator.ofFloat(bg1, "translationX", 0, 1-bgwidth);
		        bg1anim.setRepeatCount(ObjectAnimator.INFINITE);
		        // One full pass takes 80 seconds.
		        bg1anim.setDuration(80000);
		        
		        ObjectAnimator bg2anim = ObjectAnimator.ofFloat(bg2, "translationX", bgwidth, 0);
		        bg2anim.setRepeatCount(ObjectAnimator.INFINITE);
		        bg2anim.setDuration(80000);
		        
		        AnimatorSet set = new AnimatorSet();
		        set.playTogether(bg1anim, bg2anim);   
		        // A linear interpolator keeps the speed constant, so there is no easing at each
		        // loop restart.
		        set.setInterpolator(new LinearInterpolator());         
		        set.start();	  
		    }
		});
		
        return root;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs right after creation, so the scrolling background is handed off at once to the
		// start screen with the same flag and data.
		miInterfaz.cambiarDeFragment(new StartChallengesFragment(local, receivedData));
	}
}
