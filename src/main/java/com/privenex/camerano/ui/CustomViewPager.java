/*
 * A ViewPager whose swiping can be turned off. While it is disabled, both touch handlers return
 * false, so the pager neither intercepts nor consumes gestures and they reach child views.
 * Exceptions from the base handlers are logged and reported as not handled.
 */
package com.privenex.camerano.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.privenex.taflib.helpers.LogHelper;

public class CustomViewPager extends ViewPager {
	
	/**
	 * Starts true, so paging works until togglePaging(false) is called.
	 */
	private boolean enabled = true;
 
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	 try {
             if (this.enabled) {
                 return super.onInterceptTouchEvent(event);
             }

         } catch (Exception ex) {
             LogHelper.logx(ex);
         }
        return false;
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	try {
            if (this.enabled) {
                return super.onTouchEvent(event);
            }


        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
        return false;
    }
 
    public void togglePaging(boolean toggle) {
        this.enabled = toggle;        
    }
}
