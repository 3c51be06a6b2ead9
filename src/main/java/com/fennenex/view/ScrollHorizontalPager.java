package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fennenex.interfaces.IBoxPreview;

public class ScrollHorizontalPager extends HorizontalPager{

	public ScrollHorizontalPager(Context context) {
		super(context);
		init();
	}

	public ScrollHorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void init(){
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Runs only once, after the first layout; if the children change later, setup must
				// be called again to refresh the bounds.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				setup();
			}
		});
	}
	
	public void setup(){
		// With no content the limits fall back to the view's own size instead of a scroll range.
		if(getChildAt(0) == null || ((ViewGroup)getChildAt(0)).getChildCount() == 0){
			maxX = getWidth();
			maxY = getHeight();
			childNumber = 0;
		}
		else{
			// The scroll range is the content size minus the visible size, e.g. content 1000 wide
			// in a 400 wide view gives 600.
			maxX = getChildAt(0).getMeasuredWidth() - getWidth();
			maxY = getChildAt(0).getMeasuredHeight() - getHeight();
			childNumber = ((ViewGroup)getChildAt(0)).getChildCount();
		}
	}
	
	
	//pasado mediante la funcion setInterface el interface implementado en la clase que lo usa...
	//se guarda en ipreview
	private IBoxPreview ipreview = null;
    int maxX = 0;
    int maxY = 0;
    int childNumber = 0;
    

	/**
     * Posibilidad de tener un pequeño boxview que puede escuchar al scroll
     * Activar y Desactivar el IBoxPreview para la pequeña vista actual
     * @param ipreview
     */
    public void setInterface(IBoxPreview ipreview)
    {
        this.ipreview = ipreview;
    }
    

    // Called when the scroll position of this view changes
    //cuando se hace el scroll
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        
        if(ipreview != null){
	        // We give the scroll position to the implemented inteface
	        ipreview.moveLittleBox(getScrollX(), getScrollY(), 
	            maxX, maxY);
        }    
    }
}
