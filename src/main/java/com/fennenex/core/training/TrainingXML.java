/*
 * Looks up and holds the training layout's views and the screen size for the fragment and the
 * animation helpers, which read its package-visible fields directly. The constructor records the
 * display size. initViews must run before loadTexts, which uses the root view it stores, and
 * before any animation touches the frame or slot fields.
 */
package com.fennenex.core.training;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.data.Lang;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.mlbpamanager14.R;

public class TrainingXML 
{
	private TrainingFragment _fragment;

	private View root;
	
	RelativeLayout rl_1_gap, rl_2_gap, rl_3_gap, rl_4_gap, rl_5_gap, rl_wrapper_fadeout;
	
	ImageView iv_frame_1, iv_frame_2, iv_frame_3, iv_frame_4, iv_frame_5, iv_frame_6;
	
	/**
	 * Static pixel size of the default display, rewritten by each new instance; the animations use
	 * heightScreen as the off-screen start distance.
	 */
	static int heightScreen, widthScreen;
	
	
	TrainingXML(TrainingFragment trainingFragment)
	{
		this._fragment = trainingFragment;
		
		setHeightAndWidthScreen();
	}


	void initViews()
	{
		// getView returns null until the fragment's view is created, so this call must follow
		// onCreateView.
		root = _fragment.getView();
		
		rl_wrapper_fadeout = (RelativeLayout) root.findViewById(R.id.rl_wrapper_fadeout);
		
		iv_frame_1 = (ImageView) root.findViewById(R.id.iv_frame_1);
		iv_frame_2 = (ImageView) root.findViewById(R.id.iv_frame_2);
		iv_frame_3 = (ImageView) root.findViewById(R.id.iv_frame_3);
		iv_frame_4 = (ImageView) root.findViewById(R.id.iv_frame_4);
		iv_frame_5 = (ImageView) root.findViewById(R.id.iv_frame_5);
		iv_frame_6 = (ImageView) root.findViewById(R.id.iv_frame_6);

		rl_1_gap = (RelativeLayout) root.findViewById(R.id.rl_1_gap);
		rl_2_gap = (RelativeLayout) root.findViewById(R.id.rl_2_gap);
		rl_3_gap = (RelativeLayout) root.findViewById(R.id.rl_3_gap);
		rl_4_gap = (RelativeLayout) root.findViewById(R.id.rl_4_gap);
		rl_5_gap = (RelativeLayout) root.findViewById(R.id.rl_5_gap);
	}

	
	void loadTexts()
	{
		//FUENTES
		((TextView)root.findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "entrenamiento"));


		// The header title gets the translated section name and the condensed Roboto typeface.
		AbstractFontFactory fontFactory = new RobotoFontFactory(root.getContext());

		((TextView)root.findViewById(R.id.cabecera_02_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
	}
	
	
	private void setHeightAndWidthScreen()
	{
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    _fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		widthScreen = displaymetrics.widthPixels;
		heightScreen = displaymetrics.heightPixels;
	}


}
