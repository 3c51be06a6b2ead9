/*
 * Lists either the general missions or one tournament's missions, chosen in the constructor.
 * loadView fills the header counts and has the matching controller build the rows into a
 * container. A one-second Timer then posts to the main thread each tick to refresh the
 * remaining-time labels. When a timed mission has run out, it deletes unused missions and rebuilds
 * the whole list. The timer is cancelled from the back handler when the list is on top, and again
 * in onDestroyView.
 */
package com.fennenex.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.controllers.MissionController;
import com.fennenex.controllers.TournamentMissionController;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.tools.MissionTypes;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Misiones extends CommonFragment {

    /**
     * Decides, at each step of loadView and the timer, whether the tournament or the general
     * mission controller is used.
     */
    private MissionTypes missionType;
    /**
     * Read only when missionType is TYPE_TOURNAMENT.
     */
    private int idTournament;
    /**
     * Set in loadView so onDestroyView can stop the ticks.
     */
    private Timer mTimer;

    public Misiones( MissionTypes missionType, int idTournament ) {
        super();
        this.missionType = missionType;
        this.idTournament = idTournament;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.inc_misiones_lista, container, false );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        loadView();
    }

    @Override
    public void onDestroyView() {
        // Without this, ticks keep posting updates to a container that is no longer shown.
        if( mTimer != null )
            mTimer.cancel();
        super.onDestroyView();
    }

    ////////// FUNCIONES PRIVADAS //////////

    private void loadView(){
        ((TextView)getView().findViewById( R.id.cabecera_02_tv_titulo )).setText( Lang.get( "seccion", "misiones" ) );
        // Captured as finals for the timer and its posted runnables, which run long after this
        // method returns.
        final View              v       =   getView();
        Context                 ctx     =   getActivity();
        // The list is read once here; each tick indexes into this same list object.
        final List<Mision>      list    =   missionType == MissionTypes.TYPE_TOURNAMENT ? TournamentMissionController.getInstance().getListaMisionesByTournamentId( idTournament )
                                                                                         : MissionController.getInstance().getListaMisiones();
        final LinearLayout ll = (LinearLayout)v.findViewById( R.id.inc_misiones_lista_ll_container );

        ((TextView)v.findViewById( R.id.inc_misiones_lista_tv_num )).setText( "" + list.size() );
        ((TextView)v.findViewById( R.id.inc_misiones_lista_tv_tasks )).setText( Lang.get( "misiones", "tareas" ) );
        ((TextView)v.findViewById( R.id.inc_misiones_lista_tv_available )).setText( Lang.get( "misiones", "disponibles" ) );

        // The timer assumes the controller adds one child per list entry in list order, so child i
        // shows mission i.
        if( missionType == MissionTypes.TYPE_TOURNAMENT )
            TournamentMissionController.getInstance().loadItemsDynamicMision( miInterfaz, iMisiones, ctx, ll, idTournament );
        else
            MissionController.getInstance().loadItemsDynamicMision( miInterfaz, iMisiones, ctx, ll );

        // The timer thread touches no views directly; each tick is posted to the main thread.
        final Timer timer = new Timer();
        // The field serves onDestroyView; the local final is used by rBack.
        mTimer = timer;

        // Every second: refresh remaining times, and rebuild the list once a timed mission has expired
        timer.scheduleAtFixedRate( new TimerTask() {
            @Override
            public void run() {
                // Posting to the container puts each tick's work on the main thread.
                if( ll != null ) {
                    ll.post( new Runnable() {
                    @Override
                    public void run() {
                    for ( int i = 0; i < ll.getChildCount() && i < list.size(); i++ ) {
                        final View item = ll.getChildAt( i );
                        if( item != null ){
                            // Uses the child index as the list index, up to the shorter of the
                            // container's children and the list.
                            final Mision m = list.get( i );
                            if(m != null){
                                // Entries whose getTiempo() is 0 have no countdown and are
                                // skipped.
                                if( m.getTiempo() == 0 )
                                    continue;
                                else if( m.getTiempo_restante() < 0 ){
                                    // A negative remaining time schedules one full rebuild: delete
                                    // unused missions, refresh the header, clear the container and
                                    // reload the rows.
                                    ll.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if( missionType == MissionTypes.TYPE_TOURNAMENT )
                                                TournamentMissionController.getInstance().deleteUnusedMisions( idTournament );
                                            else
                                                MissionController.getInstance().deleteUnusedMisions();

                                            if( v != null ) {
                                                ((TextView) v.findViewById(R.id.inc_misiones_lista_tv_num)).setText("" + list.size());
                                                ((TextView) v.findViewById(R.id.inc_misiones_lista_tv_tasks)).setText(Lang.get("misiones", "tareas"));
                                                ((TextView) v.findViewById(R.id.inc_misiones_lista_tv_available)).setText(Lang.get("misiones", "disponibles"));
                                            }

                                            ll.removeAllViews();
                                            if( missionType == MissionTypes.TYPE_TOURNAMENT )
                                                TournamentMissionController.getInstance().loadItemsDynamicMision( miInterfaz, iMisiones, ctx, ll, idTournament );
                                            else
                                                MissionController.getInstance().loadItemsDynamicMision( miInterfaz, iMisiones, ctx, ll );
                                        }
                                    });
                                    // Ends this tick after scheduling the rebuild, so at most one
                                    // rebuild is queued per tick and stale rows are not updated.
                                    return;
                                }
                                else
                                {
                                    // Only NEW or IN_PROGRESS missions get their time label
                                    // rewritten, from a fresh getTiempo_restante() read on each
                                    // tick.
                                    if( m.getEstado() == Mision.k_MISSION_STATE_NEW || m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS ){
                                        item.findViewById( R.id.item_misiones_lista_tv_tiempo ).post( new Runnable() {
                                            @Override
                                            public void run() {
                                                if( item.findViewById( R.id.item_misiones_lista_tv_tiempo ) != null ) {
                                                    ((TextView) item.findViewById( R.id.item_misiones_lista_tv_tiempo )).setText(Functions.getFormattedTextFromSecs(m.getTiempo_restante()));
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    }
                    });
                }
            }
        }, 0, 1000 );

        // On back, a mission-list layer on top cancels the timer; a single-mission layer on top
        // re-registers this runnable so the next back press is checked again.
        Runnable rBack = new Runnable() {
            @Override
            public void run() {
                if( miInterfaz != null && miInterfaz.getLastLayer() != null )
                {
                    if( miInterfaz.getLastLayer().getId() == R.layout.inc_misiones_lista ) {
                        if( timer != null ){
                            timer.cancel();
                        }
                    }
                    else if( miInterfaz.getLastLayer().getId() == R.layout.inc_mision )
                        miInterfaz.checkBackRunnable( false, this );
                }
            }
        };
        // Registers the back handler before transitions are turned off for this view.
        miInterfaz.checkBackRunnable( false, rBack );
        miInterfaz.setTransition( false );
    }
}
