/*
 * Shows a grid "more" menu with an optional MoPub banner above it. onActivityCreated adds the
 * banner when the ad percentages allow it, then builds MenuMasAdapter and binds it to the grid.
 * The adapter's item list depends on the store, config flags and Play Games support. A tap is
 * routed by the item's type code to another fragment, a Play Games screen, a news download or a
 * help layer. The messages row hands its badge view to the fragment, and updateNumMensajesNoLeidos
 * keeps that badge in step with the user's unread count.
 */
package com.fennenex.core;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Lang;
import com.fennenex.data.MoreMenuItem;
import com.fennenex.data.Usuario;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.MyAccountFragment;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

public class Mas extends CommonFragment
{
	/**
	 * Created in onActivityCreated after loadAds, so populateList, which binds it to the grid,
	 * must run after that assignment.
	 */
	MenuMasAdapter adapter;
    /**
     * Holds the banner for the current view; the null check in loadAds stops a second banner being
     * added, and destroyAd resets it so a later view can create a new one.
     */
    private MoPubView moPubView;
    /**
     * Badge container of the messages row, captured in getView when that row is bound; until then
     * it is null and updateNumMensajesNoLeidos only forwards the update to miInterfaz.
     */
    private View msg_badge;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.mas, container, false );
    }

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
    {
		// Order matters: ads first, then the adapter, then populateList, which reads getView() and
		// needs the adapter to exist.
		super.onActivityCreated( savedInstanceState );

        loadAds();
		loadResources();
		adapter = new MenuMasAdapter();
		populateList();
	}

    /**
     * Acts only when the ad manager, the view and its adContainer all exist. If MoPub may show
     * under the "menu_mas" key and no banner exists yet, it adds a full-width, wrap-height banner
     * and requests an ad with the MoPub banner key. Otherwise it destroys any existing banner
     * through the loader.
     */
    private void loadAds()
    {
        if( AdsManager.getInstance() != null
            && getView() != null
            && getView() != null
            && getView().findViewById( R.id.adContainer ) != null )
        {
            MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
            if( AdsManager.getInstance().getPercents().canShowAd( AdsManager.AdProvider.MoPub, "menu_mas" )
                && moPubView == null )
            {
                final ViewGroup adContainer = ( ViewGroup ) getView().findViewById( R.id.adContainer );

                moPubView = new MoPubView( getActivity().getApplicationContext() );
                FrameLayout.LayoutParams mopubViewParams = new FrameLayout.LayoutParams(
                                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT );
                moPubView.setId( LayoutIds.getInstance().getSafeLayoutId( R.layout.mopub_banner ) );
                adContainer.addView( moPubView, mopubViewParams );

                moPub.showBanner( moPubView,
                                  moPub.getConfig().getAdKey( AdsConfig.ID_BANNER_MOPUB ) );
            }
            else if( moPub != null && moPubView != null )
            {
                moPub.destroyBanner( moPubView );
            }
        }
    }

    /**
     * Releases the banner and clears the field so a later loadAds call starts from scratch.
     */
    private void destroyAd()
    {
        if( AdsManager.getInstance() != null
            && getView() != null
            && getView().findViewById( R.id.adContainer ) != null )
        {
            if( moPubView != null )
            {
                AdsManager.getInstance().getMoPub().destroyBanner( moPubView );
                moPubView = null;
            }
        }
    }

    @Override
	public void onDestroyView()
    {
        // Runs before super so getView() still finds the ad container, which destroyAd checks
        // before releasing the banner.
        destroyAd();
		super.onDestroyView();
	}

	/**
	 * Binds the adapter to the grid and refreshes it; called once right after the adapter is
	 * built.
	 */
	protected void populateList()
    {
		( ( GridView ) getView().findViewById( R.id.mas_gv ) ).setAdapter( adapter );
		( ( MenuMasAdapter ) adapter ).notifyDataSetChanged();
	}

	private void loadResources() {
	    
	}

	/**
	 * Requests "noticias.php" through ConnectToServerAsyncTask; rNews then opens the Newspaper
	 * with receivedData only when ErrorManager's check of it returns false.
	 */
	private void loadMasPeriodico()
    {
		Runnable rNews = new Runnable() {
		    public void run() {
		    	if( !ErrorManager.getInstance().check( receivedData ) ) {
					Newspaper.show( receivedData, Mas.this );
		    	}
		    }
		};
		ConnectToServerAsyncTask newsAT = new ConnectToServerAsyncTask();
		newsAT.execute( new Connect_Holder( "noticias.php", null, 2, null, rNews ) );
	}

	/**
	 * Writes the unread count into the badge; above zero the badge fades in with a red-tinted
	 * circle, otherwise it fades out and is hidden. For example, 3 shows "3" and 0 hides the
	 * badge. miInterfaz is told in every case, even before the badge exists.
	 */
	public void updateNumMensajesNoLeidos() {
    	Functions.myLog("devlog", "update mensajes MAS");
    	if( msg_badge != null ) {
    		( ( TextView ) msg_badge.findViewById( R.id.item_menu_mas_tv_badge_icon ) ).setText( "" + Usuario.getInstance().getNum_mensajes_no_leidos() );
    		if( Usuario.getInstance().getNum_mensajes_no_leidos() > 0 ) {
    			msg_badge.setVisibility( View.VISIBLE );
    			msg_badge.setAnimation( AnimationUtils.loadAnimation( getActivity(), R.anim.fade_in ) );
    	    	Functions.tintCircle( ( ImageView ) msg_badge.findViewById( R.id.item_menu_mas_iv_badge_icon ), getResources().getColor( R.color.red ) );
    		}
    		else {
    			msg_badge.setVisibility( View.GONE );
    			msg_badge.setAnimation( AnimationUtils.loadAnimation( getActivity(), R.anim.fade_out ) );
    		}
    	}
    	miInterfaz.updateNumMensajesNoLeidos();
    }

	/**
	 * Sends the user's experience and team value to their two leaderboards.
	 */
	private void submitLeaderboardScore() {
		PlayGames.getInstance().submitLeaderboardScore( Usuario.getInstance().getExperiencia(), Config.config_gms_leaderboard_experiencia_id );
		PlayGames.getInstance().submitLeaderboardScore( Usuario.getInstance().getTeamValue(), Config.config_gms_leaderboard_teamvalue_id );
	}

	/**
	 * Builds its item list once in the constructor and dispatches taps by each item's type code.
	 */
	private class MenuMasAdapter extends BaseAdapter
	{
		private ArrayList<MoreMenuItem> menuItems;
		private RobotoFontFactory robotoFontFactory;
		private Typeface robotoCondensed;
		private int gps_esperandoN = 0;
		/**
		 * Type codes stored in each MoreMenuItem. abrirSeccion switches on these, not on position,
		 * because the rate and Play Games entries are optional. Without both, MENSAJES sits at
		 * position 2 instead of 5.
		 */
		private static final int MI_CUENTA 	= 0;
		private static final int FICHA_EQUIPO 	= 1;
		private static final int RATE 	= 2;
		private static final int RANKING 	= 3;
		private static final int LOGROS 	= 4;
		private static final int MENSAJES 	= 5;
		private static final int PERIODICO 	= 6;
		private static final int AYUDA		= 7;
		private static final int SOPORTE	= 8;
		private static final int PUNTOS		= 9;
		
		public MenuMasAdapter()
		{
			menuItems = new ArrayList<MoreMenuItem>();

			menuItems.add( new MoreMenuItem( Lang.get( "seccion", "mi_cuenta" )	,R.drawable.icon_mi_cuenta_android, MI_CUENTA ) );
			menuItems.add( new MoreMenuItem( Lang.get( "seccion", "ficha_equipo" )	,R.drawable.icon_ficha_android, FICHA_EQUIPO ) );

			// The rate entry needs both a non-Amazon store and the show-rate flag.
			if( Config.config_id_store != Constant.STORE_AMAZON ) {
				if( Config.config_show_rate_button )
					menuItems.add( new MoreMenuItem( Lang.get( "seccion", "votar_android" ), R.drawable.icon_votar, RATE ) );
			}

			// Ranking and achievements appear only where Play Games is supported; if the player is
			// already signed in, scores are submitted as the menu is built.
			if( PlayGames.getInstance().isSupported( getActivity() ) ) {
				menuItems.add( new MoreMenuItem( Lang.get( "seccion", "ranking" ), R.drawable.icon_plantilla_android, RANKING ) );
				menuItems.add( new MoreMenuItem( Lang.get( "seccion", "logros" ).toUpperCase(), R.drawable.icon_logros_android, LOGROS ) );

				if( PlayGames.getInstance().isSignedIn() )
				{
					submitLeaderboardScore();
				}
			}

			menuItems.add( new MoreMenuItem( Lang.get( "seccion", "mensajes" ), R.drawable.icon_mensajes_android, MENSAJES ) );

			menuItems.add( new MoreMenuItem( Lang.get( "seccion", "periodico" ), R.drawable.icon_news_android, PERIODICO ) );

			menuItems.add( new MoreMenuItem( Lang.get( "seccion", "ayuda" ), R.drawable.icon_ayuda_android, AYUDA ) );

			menuItems.add( new MoreMenuItem( Lang.get( "seccion", "soporte" ), R.drawable.icon_soporte_android, SOPORTE ) );

			menuItems.add( new MoreMenuItem( Lang.get( "seccion", "tabla_puntos" ), R.drawable.icon_tabla_android, PUNTOS ) );

			// Loaded once and applied to every row in getView.
			robotoFontFactory = new RobotoFontFactory( getActivity() );
			robotoCondensed = robotoFontFactory.getCondensedFont();
		}

		@Override
		public int getCount() { return menuItems.size(); }

		@Override
		public Object getItem( int position ) { return menuItems.get( position ); }

		@Override
		public long getItemId( int id ) { return 0; }

		@Override
		public View getView( final int position, View view, ViewGroup parent )
		{
			// Each row is inflated once; its ViewHolder goes in the view tag and is reused when
			// the grid recycles the row.
			ViewHolder vh;
			if( view == null )
			{
				view = LayoutInflater.from( getActivity() ).inflate(R.layout.item_menu_mas, parent, false );
				vh = new ViewHolder();
				vh.iv_icon = ( ImageView )view.findViewById( R.id.item_menu_mas_iv_icon );
				vh.iv_fondo = ( ImageView )view.findViewById( R.id.item_menu_mas_iv_fondo );
				vh.tv_nombre = ( TextView )view.findViewById( R.id.item_menu_mas_tv_texto );
				vh.rl_badge = ( RelativeLayout )view.findViewById( R.id.item_menu_mas_rl_badge_icon );
				view.setTag( vh );
			}
			else
			{
				vh = ( ViewHolder )view.getTag();
			}

			vh.tv_nombre.setText( menuItems.get( position ).getText() );
			vh.tv_nombre.setTypeface( robotoCondensed );
			vh.iv_icon.setImageResource( menuItems.get( position ).getIcon() );
			// Only the messages row keeps its badge. Every other row hides it, since a recycled
			// view may come from the messages row with the badge still visible.
			if( menuItems.get( position ).getType() == MENSAJES ) {
				msg_badge = vh.rl_badge;
				updateNumMensajesNoLeidos();
			}
			else
				vh.rl_badge.setVisibility( View.GONE );

			// Background and icon open the same section; listeners are set on every bind so they
			// use the current position.
			vh.iv_fondo.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					abrirSeccion( position );
				}
			} );

			vh.iv_icon.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					abrirSeccion( position );
				}
			} );

			return view;
		}
		
		/**
		 * Looks up the item at the tapped position and acts on its type code.
		 */
		private void abrirSeccion( int position ) {
			switch( ( ( MoreMenuItem ) getItem( position ) ).getType() ) {
				case MI_CUENTA : {
					miInterfaz.cambiarDeFragment( new MyAccountFragment(), false, R.anim.fragment_transition_slide_in_top, android.R.anim.slide_out_right );


					break;
				}
				case FICHA_EQUIPO : {
					miInterfaz.cambiarDeFragment( new FichaEquipo());

					break;
				}
				case PUNTOS: {
					loadTablaPuntos();

					break;
				}
				case RATE : {
					// The design event is sent only when the GameAnalytics flag is set.
					if(Config.config_gameanalytics_abierto)
						GameAnalytics.newDesignEvent("VotoAplicacion", 1f);
					String googlePlayUrl = "https://play.google.com/store/apps/details?id=com.fennenex.mlbpamanager14";
					startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse(googlePlayUrl)));
					break;
				}
				case RANKING : {
					// When signed in, current scores are submitted before the leaderboards open;
					// otherwise only a login is started.
					if( PlayGames.getInstance().isSignedIn() )
					{
						submitLeaderboardScore();
						PlayGames.getInstance().showLeaderboards( Mas.this.getActivity() );
					}
					else
						PlayGames.getInstance().login();

					break;
				}
				case LOGROS : {
					// Shows achievements only when signed in, otherwise starts a login.
					if( PlayGames.getInstance().isSignedIn() ) {
						PlayGames.getInstance().showAchievements(miInterfaz);
					}
					else
						PlayGames.getInstance().login();

					break;
				}
				case MENSAJES : {
					miInterfaz.cambiarDeFragment( new Mensajes(), false, R.anim.fragment_transition_slide_in_top, android.R.anim.slide_out_right );
					break;
				}
				case PERIODICO : {
					loadMasPeriodico();
					break;
				}
				// The help URL carries the user's language and the franchise id; the close
				// runnable removes the layer whose id is R.layout.ayuda.
				case AYUDA : {
					String title 	= Lang.get( "seccion", "ayuda" );
					String message 	= "";
					String url 		= Config.gameURL + "ayuda.php?seccion=ayuda&idioma=" + Usuario.getInstance().getIdioma() + "&lic=" + Config.id_franquicia;

					View ayudaView = DialogController.createViewAyuda( getActivity(), title, message, url, new Runnable() {
                        @Override
                        public void run() {
                            miInterfaz.removeLayerById(R.layout.ayuda);
                        }
                    } );

					miInterfaz.setLayer( ayudaView );
					break;
				}
				case SOPORTE : {
					miInterfaz.cambiarDeFragment( new Soporte() );
					break;
				}
			}
		}
		
		/**
		 * Caches a row's views so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder
		{
		    ImageView iv_icon, iv_fondo;
			TextView tv_nombre;
			RelativeLayout rl_badge;
		}
	}
}
