/*
 * Static helpers that hand image URLs to the Universal Image Loader singleton, taking display
 * options from ImageOptions. URLs are built from Config.config_cdn_base_url and Config.device_type
 * plus a name pattern. The shorter setImageCache overloads funnel into the four-argument one. The
 * four-argument setImageEmployed wraps the five-argument one with a slide-in animation.
 * downloadImagenes loads each URL into a detached ImageView, so images enter the caches without
 * being shown.
 */
package com.fennenex.imagedownloader;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.tools.Functions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageDownloader
{
	/**
	 * Passing null for the animation makes the loader display directly with the default cached
	 * options.
	 */
	public static void setImageCache(String url, ImageView iv)
	{
		setImageCache(url, iv, null);
	}

	public static void setImageCache(String url, ImageView iv, Animation animation)
	{
		setImageCache(url, iv, animation, ImageOptions.getInstance().getImageOptions());
	}

	// region ### ciudad ###
	public static void setImageEmployed(final ImageView iv, int typeEmployed, int levelEmployed, int idColourTeam, final Runnable callback)
	{
		String mUrl;

		// With TYPE_FINANZAS and a colour of 0 or more, the colour is left out. Any negative
		// colour picks the "_mini" image whatever the type. Otherwise the colour is appended, so
		// type t, level 3, colour 5 gives ".employed_t_3_5.png".
		if(typeEmployed == Empleados.TYPE_FINANZAS && idColourTeam >= 0)
		{
			mUrl = Config.config_cdn_base_url + Config.device_type + ".employed_" + typeEmployed + "_" + levelEmployed + ".png";
			Functions.myLog("CITY", mUrl);
		}
		else if(idColourTeam < 0)
		{
			mUrl = Config.config_cdn_base_url + Config.device_type + ".employed_" + typeEmployed + "_" + levelEmployed + "_mini.png";
			Functions.myLog("CITY", mUrl);
		}
		else
			mUrl = Config.config_cdn_base_url + Config.device_type + ".employed_" + typeEmployed + "_" + levelEmployed + "_" + idColourTeam + ".png";

		// The view stays GONE until onLoadingComplete; on failure or cancellation it is never made
		// visible and the callback never runs.
		iv.setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(mUrl, iv, ImageOptions.getInstance().getImageEmpleadoOptions(), new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String s, View view)
			{}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason)
			{}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap)
			{
				iv.setVisibility(View.VISIBLE);

				if(callback != null)
					callback.run();
			}

			@Override
			public void onLoadingCancelled(String s, View view)
			{}
		});
	}

	public static void setImageEmployed(final ImageView iv, int typeEmployed, int levelEmployed, int idColourTeam)
	{
		// The default callback slides the view in from its own width to 0 while fading alpha from
		// 0 to 1; the width is read when the callback runs, after the view was made VISIBLE.
		final Runnable callback = new Runnable()
		{
			@Override
			public void run()
			{
				AnimatorSet s = new AnimatorSet();
				s.playTogether(ObjectAnimator.ofFloat(iv, "translationX", iv.getWidth(), 0), ObjectAnimator.ofFloat(iv, "alpha", 0, 1));
				s.start();
			}
		};

		setImageEmployed(iv, typeEmployed, levelEmployed, idColourTeam, callback);
	}
	// endregion

	public static void setImagePlayerLevel(ImageView iv, int level)
	{
		// Level 5, for example, gives base + device_type + ".icon_level5.png".
		String url = Config.config_cdn_base_url + Config.device_type + ".icon_level" + level + ".png";
		setImageCache(url, iv, null, ImageOptions.getInstance().getImageOptions());
	}

	public static void setImageCache(String url, final ImageView iv, final Animation animation, DisplayImageOptions opts)
	{
		// With an animation, it is attached and started only after a successful load; in both
		// branches null opts falls back to getImageOptions.
		if(animation != null)
		{
			ImageLoader.getInstance().displayImage(url, iv, opts == null ? ImageOptions.getInstance().getImageOptions() : opts, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					iv.setAnimation(animation);
					animation.start();
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
		else
			ImageLoader.getInstance().displayImage(url, iv, opts == null ? ImageOptions.getInstance().getImageOptions() : opts);
	}
	/**
	 *
	 * Metodo estatico que permite descargar imagenes del array de url´s.
	 *
	 * @param ctx Context | Contexto de la aplicacion
	 * @param imagenes String[] | Array de Url´s de imagenes
	 * @param callbackFailComplete Runnable | CallBack al iniciar la descarga de cada imagen
	 */
	public static void downloadImagenes(Context ctx, String imagenes[], final Runnable callbackFailComplete)
	{
		// An empty array starts no loads; callbackFailComplete runs once per image as its load
		// starts, not when it finishes or fails.
		int total = imagenes.length;
		for(int i = 0; i < total; i++)
		{
			Functions.myLog("devuser", imagenes[i]);

			Functions.myLog("devuser", "llamado para num imagenes:" + (i + 1));

			// A fresh ImageView per URL, never added to a layout, gives each load its own target;
			// apart from the start callback, the listener only logs.
			final ImageView ivTemp =  new ImageView(ctx);
			ivTemp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageLoader.getInstance().displayImage(imagenes[i], ivTemp, ImageOptions.getInstance().getImageBackgroundOptions(), new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					Functions.myLog("devuser", "loadingStarted: " + imageUri);

					if(callbackFailComplete != null)
						callbackFailComplete.run();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					Functions.myLog("devuser", "loading failed, we call callback: " + imageUri);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					Functions.myLog("devuser", "loading COMPLETE, we call callback: " + imageUri);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					Functions.myLog("devuser", "loading CANCELLED: " + imageUri);
				}
			});
		}
	}
}
