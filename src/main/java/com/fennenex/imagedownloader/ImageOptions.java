/*
 * Builds Universal Image Loader DisplayImageOptions for each kind of image in the app: which
 * caches to use, which drawable to show while loading or after a failure, scaling and rounded
 * display. One shared instance comes from getInstance. getImageOptions and getDefaultImageOptions
 * build their options once and keep them in static fields, while every other getter builds a new
 * object on each call. The image helpers pass the result to ImageLoader.displayImage.
 */
package com.fennenex.imagedownloader;

import android.graphics.Color;

import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageOptions
{
	/**
	 * Cached options for getImageOptions; getDefaultImageOptions keeps its own in optDefault,
	 * which adds the power-of-2 scale type.
	 */
	private static DisplayImageOptions opt;
	private static DisplayImageOptions optDefault;
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance from any
	 * thread.
	 */
	private static volatile ImageOptions instance = null;

	public static ImageOptions getInstance()
	{
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each creating one.
		if(instance == null)
		{
			synchronized(ImageOptions.class)
			{
				if(instance == null) instance = new ImageOptions();
			}
		}
		return instance;
	}
	
	public DisplayImageOptions getImageOptions()
	{
		// Built on the first call and returned as the same object afterwards: memory and disk
		// caching, no placeholders, the loader's default scaling.
		if(opt == null)
			opt = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		
		return opt;
	}

	public DisplayImageOptions getDefaultImageOptions()
	{
		if(optDefault == null)
			optDefault = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();
		
		return optDefault;
	}
	
	public DisplayImageOptions getImageBackgroundOptions()
	{
		// Not cached: each call builds a new options object, with the same blank background
		// drawable while loading and on failure.
		DisplayImageOptions optBackground = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .showImageOnLoading(R.drawable.bg_blanco_ip5)
        .showImageOnFail(R.drawable.bg_blanco_ip5)
        .cacheOnDisk(true)
        .build();
		
		return optBackground;
	}
	
	public DisplayImageOptions getImageGrayScaleOption()
	{
		// Only a loading placeholder is set, so a failed load shows no fallback drawable from
		// these options.
		DisplayImageOptions optGrayScale = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.baseballer_default)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
		
		return optGrayScale;
	}
	
	public DisplayImageOptions getImageShieldOptions()
	{			
		// The shield placeholder covers both loading and failure, and the view is reset before
		// each load.
		DisplayImageOptions optShield = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .showImageOnLoading(R.drawable.shield_default)
        .showImageOnFail(R.drawable.shield_default)
        .build();
	
		return optShield;
	}

	public DisplayImageOptions getImageFichajesOptionCara()
	{
		DisplayImageOptions optFichajesCara = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .showImageOnLoading(R.drawable.baseballer_default)
        .showImageOnFail(R.drawable.baseballer_default)
        .build();
	
		return optFichajesCara;
	}

	public DisplayImageOptions getImageFichajesOptionCamiseta()
	{
		DisplayImageOptions optFichajesCamiseta = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .showImageOnLoading(R.drawable.shirt_default)
        .showImageOnFail(R.drawable.shirt_default)
        .build();
	
		return optFichajesCamiseta;
	}
	
	public DisplayImageOptions getImageTiendaLimitadosDefault()
	{
		// Memory cache only: unlike most getters here, nothing is written to disk.
		DisplayImageOptions optImageTiendaDefault = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .resetViewBeforeLoading(true)
        .showImageOnFail(R.drawable.img_tienda_default_android)
        .showImageOnLoading(R.drawable.img_tienda_default_android)
        .build();
	
		return optImageTiendaDefault;
	}

	public DisplayImageOptions getSprintBanner(int sprintStatus)
	{
		// Shared builder settings; the switch below only adds the placeholder chosen by status.
		DisplayImageOptions.Builder optImageSprintBuilder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.resetViewBeforeLoading(true);

		DisplayImageOptions optImageSprint = null;

		// Status 1 picks the coming image, 2 and 3 the live image, and 0, 4 or any other value the
		// finished image; getSprintBanner(3) gives the live banner for loading and failure.
		switch(sprintStatus)
		{
			// Sprint coming
			case 1:
				optImageSprintBuilder.showImageOnFail(R.drawable.img_slider_coming_sprint);
				optImageSprintBuilder.showImageOnLoading(R.drawable.img_slider_coming_sprint);
				break;
			// Sprint started
			case 2:
			case 3:
				optImageSprintBuilder.showImageOnFail(R.drawable.img_slider_live_sprint);
				optImageSprintBuilder.showImageOnLoading(R.drawable.img_slider_live_sprint);
				break;
			// Sprint end
			case 0:
			case 4:
			default:
				optImageSprintBuilder.showImageOnFail(R.drawable.img_slider_finished_sprint);
				optImageSprintBuilder.showImageOnLoading(R.drawable.img_slider_finished_sprint);
				break;
		}

		optImageSprint = optImageSprintBuilder.build();

		return optImageSprint;
	}

	public DisplayImageOptions getImageTiendaGeneralDefault()
	{
		// Only a fail image is set; while loading, the view is just reset to empty.
		DisplayImageOptions optImageTiendaDefault = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .showImageOnFail(R.drawable.tienda_default)
        .build();
	
		return optImageTiendaDefault;
	}
	
	/**
	 * The caller chooses the failure drawable by resource id; no loading placeholder is set.
	 */
	public DisplayImageOptions getImageFichajesOptionCamiseta(int id)
	{
		DisplayImageOptions optFichajesCamiseta = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)       
        .showImageOnFail(id)
        .build();
	
		return optFichajesCamiseta;
	}
	
	public DisplayImageOptions getImageFichajesOptionCaraCropped()
	{
		// Same as getImageFichajesOptionCara except it has no loading placeholder, so only a
		// failed load shows the default drawable.
		DisplayImageOptions optFichajesCara = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)        
        .showImageOnFail(R.drawable.baseballer_default)
        .build();
	
		return optFichajesCara;
	}

	public DisplayImageOptions getImageFichajesOptionCamisetaCropped()
	{
		// Shirt counterpart of the cropped face options: the default shirt shows only on failure.
		DisplayImageOptions optFichajesCamiseta = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)        
        .showImageOnFail(R.drawable.shirt_default)
        .build();
	
		return optFichajesCamiseta;
	}
	
	public DisplayImageOptions getImageFichajesOptionCamisetaCropped(int id)
	{
		DisplayImageOptions optFichajesCamiseta = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)        
        .showImageOnFail(id)
        .build();
	
		return optFichajesCamiseta;
	}
	
	public DisplayImageOptions getImageEscritorioOptions()
	{
		// Disk cache only; the decoded bitmap is not kept in memory.
		DisplayImageOptions optEscritorio = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .build();

		return optEscritorio;
	}
	
	public DisplayImageOptions getImageInstalacionesOptions()
	{
		DisplayImageOptions optInstalaciones = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .build();
	
		return optInstalaciones;
	}
	
	public DisplayImageOptions getImageFichaEquipoInstalacionesOptions()
	{
		// Memory cache only, with no disk copy.
		DisplayImageOptions optFichaEquipoInstalaciones = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .build();
	
		return optFichaEquipoInstalaciones;
	}
	
	public DisplayImageOptions getImageMemCacheOptions()
	{
		// The icon shows while loading and when the URI is empty, but no fail image is set.
		DisplayImageOptions optEscritorio = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon)
        .showImageForEmptyUri(R.drawable.icon)
        .cacheInMemory(true)
        .build();	
		
		return optEscritorio;
	}
	
	public DisplayImageOptions getImageMensaje()
	{
		DisplayImageOptions optImageTiendaDefault = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .resetViewBeforeLoading(true)
        .showImageOnFail(R.drawable.mensajes_default_android)
        .showImageOnLoading(R.drawable.mensajes_default_android)
        .build();
	
		return optImageTiendaDefault;
	}
	
	public DisplayImageOptions getImageFacebook(int pixels) //pixels es el grosor del borde
	{
		// The pixels argument goes through Functions.convertPixelsToDp and is truncated to int
		// before reaching RoundedBitmapDisplayer together with the parsed black colour value.
		DisplayImageOptions optImageTiendaDefault = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .displayer(new RoundedBitmapDisplayer(Color.parseColor("#000000"), (int)Functions.convertPixelsToDp(pixels)))
        .build();
	
		return optImageTiendaDefault;
	}
	
	public DisplayImageOptions getImagePeriodicoDefault()
	{
		// Caches in both layers with no placeholders; the view is cleared before loading.
		DisplayImageOptions optImageTiendaDefault = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .build();
	
		return optImageTiendaDefault;
	}
	
	public DisplayImageOptions getImageEmpleadoOptions()
	{
		// The employee drawable is both the loading and the fail image, though setImageEmployed
		// keeps the view GONE until a successful load.
		DisplayImageOptions optImageTiendaDefault = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .showImageOnFail(R.drawable.employed_0_1)
        .showImageOnLoading(R.drawable.employed_0_1)
        .build();
	
		return optImageTiendaDefault;
	}
}
