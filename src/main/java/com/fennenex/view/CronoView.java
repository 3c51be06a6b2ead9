package com.fennenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fennenex.data.Config;
import com.fennenex.mlbpamanager14.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Each step adds 1% every 60 ms or more, so a full match takes about 100 × 60 = 6000 ms, matching
 * TIEMPO_EN_COMPLETAR.
 */
public class CronoView extends View{
	//Con cada update se añade una variacion al avance de tiempo, en esta variable indicamosla cantidad de milisegundos necesarios para éste update
	private static final int UPDATE_TIME = 60;
	
	//definimos en cuanto tiempo queremos que ocurran las 101 repeticiones para completar el arco
	private static final int TIEMPO_EN_COMPLETAR = 6000;

	public CronoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		background = BitmapFactory.decodeResource(getResources(), R.drawable.scoreboard01, opt);
		progreso = BitmapFactory.decodeResource(getResources(), R.drawable.scoreboard02, opt);

		//Mediante este valor actualizaremos todo el tiempo el completado del arco en movimiento.
		intervalo = 1;

		run = false;
		
		hGoles = new HashMap<Integer, Runnable>();
		
		//Medidas para el texto
		pTexto = getPincelTexto();
	}
	
	
	@Override
	public void onDraw(Canvas c) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		// onDraw both advances the clock and calls invalidate every frame, so the animation only
		// moves while the view is being drawn.
		c.drawBitmap(background, 0, 0,p);
		drawArc(c);
		
		//Actualizamos físicas
		updatePhysics();
		
		drawMin(c);
		
		//Incorporamos el draw en la cola de procesos de la ui thread
		invalidate();
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        this.w = w;
        this.h = h;
    }
	
	private boolean run;
	private int minutos = 0;
	public void resetCrono()
	{
		completado = 0;
		hGoles.clear();
		invalidate();
	}
	/**
	 * A minute above 90 extends the clock length to that minute plus one, e.g. a goal at 93 gives
	 * 94 total minutes. resetCrono never lowers it back.
	 */
	public void addGolMarcado( int minuto, Runnable r)
	{
		hGoles.put(minuto, r);
		//if fin de tiempo suplementario 
		if(minuto > 90)	minutos_totales = minuto+1;  
	}
	
	/**
	 * 
	 * 
	 * ARC VIEW LOGIC
	 * 
	 * 
	 */
    private int w,h;
	private Rect boundsTexto;
	private Bitmap background, progreso;
	private Paint pTexto;
	
	//Momento de la última actualización de físicas, para avanzar el arco a intervalos de tiempo
	private long lastUpdatePhysics = 0;
	
	//Indicamos en % el estado de referencia para la animación
	private float completado = 0;
	private float intervalo = 0;
	private int minutos_totales = 90;
	private int porcentajeAgrados( float porcentaje )
	{
		if( porcentaje >= 100f ) return 360;
		if( porcentaje <= 0f ) return 0;
		// 3.592 × 100 + 0.2 = 359.4, so just under 100% never reaches a full circle; only 100 or
		// more returns 360.
		return (int)(3.592*porcentaje+0.2);
	}
	private int porcentajeAMinutos( float porcentaje )
	{	
		// Truncates, e.g. 50% of 90 gives 45, and 99% gives 89.
		return (int)(minutos_totales*porcentaje/100f);
	}
	private void updatePhysics()
	{
		if( run )
		{
			if( System.currentTimeMillis()-lastUpdatePhysics > UPDATE_TIME )
			{
				completado += intervalo;
				int min_antiguos = minutos;
				minutos = porcentajeAMinutos(completado);
				// Goals are checked only when the minute changes, so a goal registered for minute
				// 0 never fires.
				if( min_antiguos!=minutos ) procesarSiGol();
				if( completado >= 100 )
				{
					run = false;
					if(rEnd != null)
						rEnd.run();
				}
				//Actualizamos el control de mediciones
				lastUpdatePhysics = System.currentTimeMillis();
			}
		}
	}
	private void procesarSiGol()
	{
		// A goal pauses the clock before its callback runs; the caller must call resume to
		// continue. Each goal fires only once.
		if( hGoles.containsKey(minutos) )
		{
			run = false;
			hGoles.get(minutos).run();
			hGoles.remove(minutos);
		}
	}
	private void drawArc( Canvas canvas )
	{
		// The arc is drawn on its own layer so that SRC_IN masks only the progress image and not
		// the background below it.
		int sc = canvas.saveLayer(0, 0, w, h,
                null, Canvas.MATRIX_SAVE_FLAG |
                      Canvas.CLIP_SAVE_FLAG |
                      Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                      Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                      Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		Paint pa = new Paint();
		//Dibujo de la máscara
		RectF r = new RectF(0, 0, w, h);
		canvas.drawArc(r, -90, porcentajeAgrados(completado), true, pa );
		//Dibujo de la imagen que será enmascarada por la máscara circular
		pa.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (progreso != null) {
			canvas.drawBitmap(progreso, 0, 0, pa);
		}
		pa.setXfermode(null);
		
		// saveLayer returning 0 is treated as 1 so that restoreToCount never gets 0.
		canvas.restoreToCount(sc==0 ? 1 : sc);
	}
	private void drawMin( Canvas c )
	{
		c.drawText( minutos+"'",  w/2, h/2-boundsTexto.centerY(), pTexto );
	}
	private Map<Integer, Runnable> hGoles;
	private Paint getPincelTexto()
	{
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(22*Config.scale);
		Typeface t = Typeface.create( Typeface.SANS_SERIF, Typeface.BOLD);
		p.setTypeface(t);
		
		// The text is measured on a wide two-digit sample so its vertical centre stays steady as
		// the minute changes.
		String s = "88'";
		boundsTexto = new Rect();
		p.getTextBounds(s, 0, s.length(), boundsTexto);
		p.setColor( Color.parseColor("#333333") );
		p.setTextAlign(Paint.Align.CENTER);
		
		return p;
	}
	public void pause()
	{
		run = false;
	}
	public void resume()
	{
		run = true;
	}
	
	/**
	 * Getter que devuelve el minuto actual del crono
	 */
	public int getCurrentMinute(){
		return minutos;
	}
	
	private Runnable rEnd=null;
	public void setOnceMatchEnd(final Runnable rEnd)
	{
		this.rEnd = rEnd;
	}
}
