package com.fennenex.imagedownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.mlbpamanager14.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Clase para descargar en modo background las texturas del jugador
 */
public class DownloadSkinPlayer
{
	// region ### vars ###
	private ImageView _ivFace;			// Image cara jugador
	private ImageView _ivShirt;			// Image camiseta
	private Context _context;        	// Contexto de la app

	private int _idPlayer;         		// Id Jugador
	private int _idTeam;           		// Id Equipo

	private boolean _isFaceDownloaded;	// Control de imagén de la cara descargada
	private boolean _isCapDownloaded;	// Control de imagén de la camiseta descargada
	// endregion

	// region ### Constructors ###
	private DownloadSkinPlayer(Context context, ImageView ivFace, ImageView ivShirt, int idPlayer, int idTeam)
	{
		_context = context;
		_ivFace = ivFace;
		_ivShirt = ivShirt;
		_idPlayer = idPlayer;
		_idTeam = idTeam;

		setImageAndListenerFaceImage();
		setImageShirt();
	}

	/**
	 * The face load always sets _isFaceDownloaded; the caller's callback runs only once the shirt
	 * image has loaded.
	 */
	private DownloadSkinPlayer(Context context, ImageView ivFace, ImageView ivShirt, int idPlayer, int idTeam, final Runnable callback)
	{
		_context = context;
		_ivFace = ivFace;
		_ivShirt = ivShirt;
		_idPlayer = idPlayer;
		_idTeam = idTeam;

		setImageAndListenerFaceImage();
		setImageShirt(callback);
	}

	public static void setSkinJugador(View viewInclude, Jugador jugador)
	{
		setSkinJugador(viewInclude, jugador.getIdJugador(), jugador.getId_equipo_real());
	}

	public static void setSkinJugador(View viewInclude, Jugador jugador, final Runnable callback)
	{
		setSkinJugador(viewInclude, jugador.getIdJugador(), jugador.getId_equipo_real(), callback);
	}

	/**
	 * A null view does nothing at all. The face and shirt views come from the fixed ids
	 * item_jugador_iv_cara and item_jugador_iv_camiseta inside the given view.
	 */
	public static void setSkinJugador(final View viewInclude, int idJugador, int idEquipo)
	{
		if(viewInclude != null)
		{
			ImageView inc_jugador_confirm_iv_jugador = (ImageView)viewInclude.findViewById(R.id.item_jugador_iv_cara);
			ImageView inc_jugador_confirm_iv_camiseta = (ImageView)viewInclude.findViewById(R.id.item_jugador_iv_camiseta);
			new DownloadSkinPlayer(viewInclude.getContext(), inc_jugador_confirm_iv_jugador, inc_jugador_confirm_iv_camiseta, idJugador, idEquipo);
		}
	}

	public static void setSkinJugador(final View viewInclude, int idJugador, int idEquipo, final Runnable callback)
	{
		if(viewInclude != null)
		{
			ImageView inc_jugador_confirm_iv_jugador = (ImageView)viewInclude.findViewById(R.id.item_jugador_iv_cara);
			ImageView inc_jugador_confirm_iv_camiseta = (ImageView)viewInclude.findViewById(R.id.item_jugador_iv_camiseta);
			new DownloadSkinPlayer(viewInclude.getContext(), inc_jugador_confirm_iv_jugador, inc_jugador_confirm_iv_camiseta, idJugador, idEquipo, callback);
		}
	}
	// endregion

	// region ### Set Images ###
	/**
	 * Método donde realizamos la búsqueda de la imagén y seteamos el listener
	 * para recibir los callBack y almacenar que ha sido descargada la imagen.
	 */
	private void setImageAndListenerFaceImage()
	{
		// This sets _isFaceDownloaded only when loading completes, so a failed or cancelled load
		// leaves it false.
		Runnable callbackOnFinish = new Runnable()
		{
			@Override
			public void run()
			{
				_isFaceDownloaded = true;
			}
		};

		// The face URL is the CDN base plus the img_cab string plus ".r_" and the player id, e.g.
		// id 42 gives "<base><img_cab>.r_42.png".
		String url = Config.config_cdn_base_url + _context.getResources().getString(R.string.img_cab) + ".r_" + _idPlayer + ".png";

		ImageLoader.getInstance().displayImage(url, _ivFace, ImageOptions.getInstance().getImageFichajesOptionCara(), getImageLoadingListener(callbackOnFinish));
	}

	/**
	 * Método donde realizamos la descarga de la imágen sin callback
	 */
	private void setImageShirt()
	{
		// The shirt URL uses ".shirt_" and the team id, e.g. team 7 gives
		// "<base><img_cab>.shirt_7.png". It fades in through ImageDownloader when loading
		// completes.
		String url = Config.config_cdn_base_url + _context.getResources().getString(R.string.img_cab) + ".shirt_" + _idTeam + ".png";
		ImageDownloader.setImageCache(url, _ivShirt, AnimationUtils.loadAnimation(_context, R.anim.fade_in), ImageOptions.getInstance().getImageFichajesOptionCamiseta());
	}

	/**
	 * Método donde realizamos la descarga de la imágen con callback
	 */
	private void setImageShirt(final Runnable callback)
	{
		String url = Config.config_cdn_base_url + _context.getResources().getString(R.string.img_cab) + ".shirt_" + _idTeam + ".png";
		// This path skips the fade-in animation; the callback runs only if the shirt loads.
		ImageLoader.getInstance().displayImage(url, _ivShirt, ImageOptions.getInstance().getImageFichajesOptionCamiseta(), getImageLoadingListener(callback));
	}
	// endregion

	// region ### Privates ###
	/**
	 * Devolvemos el listener para modificar el valor de la variable cuando ha sido descargada
	 * en caso que no se descargue en el tiempo de espera no se ejecutara el runnable
	 * @param callback callBack que se recibe cuando se crea el listener
	 * @return devuelve el listener general para realizar el callback
	 */
	private ImageLoadingListener getImageLoadingListener(final Runnable callback)
	{
		// Only a completed load runs the callback, and the callback must not be null. Start,
		// failure and cancellation do nothing.
		return new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view) {}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
                callback.run();
            }

			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		};
	}
	// endregion
}
