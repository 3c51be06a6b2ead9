/*
 * Draws bracket-like connector lines. Each line runs from one side edge at half height to the
 * centre, up or down to a stored end point's height, then out to that point. onSizeChanged creates
 * the end points; setDirection picks the starting edge and triggers a redraw.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fennenex.mlbpamanager14.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * De momento nos da la posibilidad de un sólo nivel de bifurcación
 */
public class CurveView extends View{

	
	
	public CurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor( getContext().getResources().getColor(R.color.brown) );
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		izq = true;
	}
	
	public void setDirection( boolean izquierda )
	{
		this.izq = izquierda;
		invalidate();
	}
	private int w = 0;
	private int h = 0;
	private class Point
	{
		float x, y;
	}
	private ArrayList<Point> lista = new ArrayList<Point>();
	private boolean izq;
	private Paint paint;
	
	@Override
	public void onDraw(Canvas c)
	{
		Path p = new Path();
		Point pi = new Point();
		// When izq is true the line starts at the right edge, heading to end points on the left.
		pi.x = izq ? w : 0;
		pi.y = (h/2);
		
		Point pf;
		for( Iterator<Point> it = lista.iterator() ; it.hasNext() ; )
		{
			p = new Path();
			pf = it.next();
			p.moveTo( pi.x, h/2 );
			p.lineTo( w/2, h/2 );
			p.lineTo( w/2, pf.y );
			
			p.lineTo( pf.x, pf.y );
			p.lineTo( w/2, pf.y );
			if ( paint != null ) c.drawPath(p, paint);
		}
		
		invalidate();
	}
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        this.w = w;
        this.h = h;
        
        int max = 2;
        
        Point p;
        // max drops from 2 to 1 here, so the loop branch runs and adds two end points, at y=0 and
        // y=h. Their x comes from izq as it is now: with w=100, h=40 and izq true they are (0,0)
        // and (0,40).
        if( --max == 0 )
        {
        	p = new Point();
        	p.x = w/2;
        	p.y = 0;
			lista.add( p );
        }
        else
        {
	        for( int i=0 ; i<=max ; i++ )
	        {
	        	p = new Point();
	        	p.x = izq ? 0 : w;
	        	p.y = (i*h/max);
				lista.add( p );
	        }
        }
    }
}
