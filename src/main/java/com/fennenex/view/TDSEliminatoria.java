/*
 * Scrolls a knockout bracket laid out as one row of columns and separators, and reports to an
 * IBoxPreview where the viewport is and which round lies nearest its centre. Every constructor
 * posts setup, which measures the single child and builds cumulative offsets into the row. Each
 * scroll change then picks the nearest offset, and its index, currentDistance, is where anterior
 * and posterior step from.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.fennenex.interfaces.IBoxPreview;

import java.util.ArrayList;
import java.util.List;

public class TDSEliminatoria extends TwoDScrollView
{
    private IBoxPreview ipreview=null;
    int maxX=0;
    /**
     * Vertical scroll range; anterior and posterior scroll to half of it to keep the bracket
     * vertically centred.
     */
    int maxY=0;

    private static final String ROUND_FINAL = "final";
    private static final String ROUND_SEMIFINAL	= "semifinal";
    private static final String ROUND_QUARTERFINAL = "cuartos_final";
    private static final String ROUND_SIXTEENTH_FINAL = "dieciseisavos_final";
    private static final String ROUND_OCTAVEFINAL = "octavos_final";

    int childNumber=0;

    //Autoreferencia de distancias a partir del borde izquierdo de las eliminatorias hasta cada elemento que debemos ver centrado en pantalla en orden de izquierda a derecha
    private List<Integer> distancias = new ArrayList<Integer>();
    //Posicion actual
    int currentDistance=0;



    public TDSEliminatoria(Context context) {
        super(context);
        init();
    }

    public TDSEliminatoria(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TDSEliminatoria(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init ()
    {
        // Posted so it runs after the constructor returns; during XML inflation the child is added
        // only later, so getChildAt(0) would still be null here.
        post(new Runnable() {
            @Override
            public void run() {
                setup();
            }
        });
    }

    public void setup ()
    {
        if (getChildAt(0)==null) return;
        if (((ViewGroup)getChildAt(0)).getChildCount()==0) {
            return;
        }

        maxX = getChildAt(0).getMeasuredWidth();
        maxY = getChildAt(0).getMeasuredHeight() - getHeight();

        childNumber = ((ViewGroup)getChildAt(0)).getChildCount();

        // ipreview must already be set through setInterface, because setup uses it without a null
        // check. Nine offsets mean the bracket opens with the sixteenth-final round, and any other
        // count means it opens with the octave-final.
        loadDistances();

        //Valor inicial en función del tamaño de la eliminatorias
        if (distancias.size()==9)
            ipreview.titleSeccion(ROUND_SIXTEENTH_FINAL);
        else
            ipreview.titleSeccion(ROUND_OCTAVEFINAL);

        /*[x+separador]+...+[x]+[x+separador+x+separador]+...+[x+separador]+[x]*/
    }

    private void loadDistances ()
    {
        // Child 1 supplies the separator width, so the row needs at least two children; that width
        // is added after every measured child.
        int separadorWidth = ((ViewGroup)getChildAt(0)).getChildAt(1).getMeasuredWidth();

        int widthAc = 0;
        int distancia = 0;
        int width=0;

        distancias.clear();

        // Each entry is the running total up to the right edge of child i. Example: 300-wide
        // children with 40-wide separators give 300, 640, 980.
        for (int i=0; i<childNumber/2; i+=2)
        {
            width = ((ViewGroup)getChildAt(0)).getChildAt(i).getMeasuredWidth();
            distancias.add(widthAc + width);
            widthAc+=(width+separadorWidth);
        }
        // The middle column, at childNumber/2, is added on its own between the two halves.
        width = ((ViewGroup)getChildAt(0)).getChildAt(childNumber/2).getMeasuredWidth();
        distancia = widthAc + width;
        distancias.add(distancia);
        widthAc += (width+separadorWidth);
        // Example counts: 13 children give 3 + 1 + 3 = 7 offsets, and 17 children give 4 + 1 + 4 =
        // 9.
        for (int i=(childNumber/2)+1; i<childNumber; i+=2)
        {
            width = ((ViewGroup)getChildAt(0)).getChildAt(i).getMeasuredWidth();
            distancias.add(widthAc + width);
            widthAc+=(width+separadorWidth);
        }
    }

    public void setInterface (IBoxPreview ipreview)
    {
        this.ipreview = ipreview;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (ipreview != null)
        {
            ipreview.moveLittleBox(getScrollX(),getScrollY(),maxX,maxY);
            ipreview.titleSeccion(computePreview());
        }
    }

    private String computePreview ()
    {
        //Centro en función del canvas
        int centro = getScrollX() + getMeasuredWidth()/2;

        // Example: scrollX 500 on a 720-wide view puts the centre at 860; of offsets 300, 640 and
        // 980 the nearest is 980, index 2. Ties keep the lower index.
        int distMenor = Math.abs(distancias.get(0)-centro) ;
        int idx = 0;

        int tmp =0;
        for (int i=0; i<distancias.size(); i++)
        {
            if ((tmp=Math.abs(distancias.get(i)-centro))<distMenor)
            {
                distMenor = tmp;
                idx = i;
            }
        }

        currentDistance=idx;

        // Indices mirror around the final in the middle; nine offsets add a sixteenth-final round
        // at each end.
        if (distancias.size()==9)
        {
            switch (idx)
            {
                case 0:
                    return ROUND_SIXTEENTH_FINAL;
                case 1:
                    return ROUND_OCTAVEFINAL;
                case 2:
                    return ROUND_QUARTERFINAL;
                case 3:
                    return ROUND_SEMIFINAL;
                case 4:
                    return ROUND_FINAL;
                case 5:
                    return ROUND_SEMIFINAL;
                case 6:
                    return ROUND_QUARTERFINAL;
                case 7:
                    return ROUND_OCTAVEFINAL;
                case 8:
                    return ROUND_SIXTEENTH_FINAL;
            }
            return ROUND_SIXTEENTH_FINAL;

        }
        else
        {
            switch (idx)
            {
                case 0:
                    return ROUND_OCTAVEFINAL;
                case 1:
                    return ROUND_QUARTERFINAL;
                case 2:
                    return ROUND_SEMIFINAL;
                case 3:
                    return ROUND_FINAL;
                case 4:
                    return ROUND_SEMIFINAL;
                case 5:
                    return ROUND_QUARTERFINAL;
                case 6:
                    return ROUND_OCTAVEFINAL;
            }
            return ROUND_OCTAVEFINAL;

        }
    }

    public void anterior ()
    {
        // Scrolls so that the previous offset, never before the first, lands on the viewport
        // centre; currentDistance itself changes only when onScrollChanged follows.
        int tmp = currentDistance-1;
        if (tmp<0) tmp = 0;

        int x = distancias.get(tmp) - getMeasuredWidth()/2;
         if (x<0) x=0;

        smoothScrollTo(x, maxY/2);
    }
    public void posterior ()
    {
        // Mirror of anterior: it takes the next offset, capped at the last, and clamps x to maxX.
        int tmp = currentDistance+1;
        if (tmp>=distancias.size()) tmp = distancias.size()-1;

        int x = distancias.get(tmp) - getMeasuredWidth()/2;
        if (x>maxX) x=maxX;

        smoothScrollTo(x, maxY/2);
    }
}
