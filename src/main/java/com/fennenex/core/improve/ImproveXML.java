/*
 * Holds references to the views in the improve layout for the animation and slot code in this
 * package. The constructor records the screen size in static fields, which the animations use as
 * off-screen slide distances. initViews must run once the fragment's view exists, and before
 * loadTexts or any animation, because the view fields stay null until then.
 */
package com.fennenex.core.improve;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.data.Lang;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.mlbpamanager14.R;

public class ImproveXML {
	private View root;
	ImageView iv_frame_1;
	ImageView iv_frame_2;
	ImageView iv_frame_3;
	ImageView iv_frame_4;
	ImageView iv_frame_5;
	ImageView iv_frame_6;

	RelativeLayout rl_1_gap;
	RelativeLayout rl_2_gap;
	RelativeLayout rl_3_gap;
	RelativeLayout rl_4_gap;
	RelativeLayout rl_5_gap;

	
	RelativeLayout rl_wrapper_fadeout;
	/**
	 * Static so the animation helpers can read them without an instance; each new ImproveXML
	 * overwrites them.
	 */
	static int heightScreen, widthScreen;
	private ImproveFragment _fragment;

	ImproveXML(ImproveFragment improveFragment) {
		_fragment = improveFragment;
		setHeightAndWidthScreen();
	}

	/**
	 * getView is non-null only after onCreateView, which is why the fragment calls this from
	 * onActivityCreated.
	 */
	void initViews() {
		root = _fragment.getView();
		rl_wrapper_fadeout = (RelativeLayout) root
				.findViewById(R.id.rl_wrapper_fadeout);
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

	/**
	 * Sets the localized section title and the condensed Roboto font on the shared header.
	 */
	void loadTexts() {
		((TextView) root.findViewById(R.id.cabecera_02_tv_titulo))
				.setText(Lang.get("seccion", "mejorar_jugador"));
		AbstractFontFactory fontFactory = new RobotoFontFactory(root.getContext());
		((TextView) root.findViewById(R.id.cabecera_02_tv_titulo))
				.setTypeface(fontFactory.getCondensedFont());
	}

	

	/**
	 * Needs the fragment attached to its activity, since it reads the default display through the
	 * activity's window manager.
	 */
	private void setHeightAndWidthScreen() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		_fragment.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		widthScreen = displaymetrics.widthPixels;
		heightScreen = displaymetrics.heightPixels;
	}
}
