/*
 * ViewPager that takes horizontal drags more eagerly and, once it intercepts, stops every ancestor
 * from taking the gesture. preX holds the last reference X, and any later move of more than 0.01
 * px from it forces interception.
 */
package com.lantelor.toylite.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class MyViewPager extends ViewPager {

	private float preX=0;
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean res=super.onInterceptTouchEvent(event);

		if(res){
			ViewParent view= this.getParent();
			// Walks the whole parent chain so that outer scrolling containers cannot take over the
			// swipe once paging starts.
			while(view!=null){
				view.requestDisallowInterceptTouchEvent(true);
				view= view.getParent();
			}
			requestDisallowInterceptTouchEvent(true);
		}
		
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			preX=event.getX();
		}else{
			if(Math.abs(event.getX()-preX)>0.01){//水平有移动即拦截
				res=true;
			}else{
				// preX moves only while the finger stays still, so slow drift adds up against a
				// fixed reference.
				preX=event.getX();
			}
 		}
		
		return res;
	}

}
