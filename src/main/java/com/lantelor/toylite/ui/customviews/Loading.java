/*
 * Loading indicator that, once started, becomes visible and advances a frame counter every 200 ms
 * until it is stopped. A Timer thread posts an empty Message on each tick to TimerHandler, which
 * runs on the Looper of the thread that built the view. stop cancels the timer and hides the view.
 * Only the two-argument constructor inflates loading_layout.
 */
package com.lantelor.toylite.ui.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;

import java.util.Timer;
import java.util.TimerTask;

//加载提示组件
public class Loading extends LinearLayout{
	private final int timeOut=200;
	private Timer keyTimer=null;
	private int currentIndex=0;
	private LayoutInflater mInflater;
	private Context context;
	private TimerHandler timerHandler;
	
	public Loading(Context context) {
		super(context);
		this.context=context;
		timerHandler = new TimerHandler();
	}
	
	public Loading(Context context,AttributeSet set){
		super(context,set);
		mInflater=LayoutInflater.from(context);
		View myView=mInflater.inflate(R.layout.loading_layout,null);
		addView(myView);
		timerHandler = new TimerHandler();
	}
	
	public Loading(Context context,AttributeSet set,int defStyle){
		super(context,set,defStyle);
		this.context=context;
		timerHandler = new TimerHandler();
	}
	
	//启动
	public void start(){
		// The null check turns repeated start calls into no-ops while the timer runs, so there is
		// only one timer.
		if(keyTimer==null){
			this.setVisibility(View.VISIBLE);
			currentIndex=0;
			TimerTask task=new TimerTask(){
				@Override
				public void run() {
					Message message = new Message();
					message.obj = "";
					timerHandler.sendMessage(message);
				}
			};
			keyTimer = new Timer();
			// The first tick comes after 10 ms, then the task repeats with a 200 ms delay.
			keyTimer.schedule(task,10,timeOut);//每200毫秒执行一次
		}
	}
	
	//停止
	public void stop(){
		if(keyTimer!=null){
			keyTimer.cancel();
			// Clearing the field lets a later start create a new Timer, because a cancelled Timer
			// cannot be scheduled again.
			keyTimer=null;
		}
		this.setVisibility(View.GONE);
	}
	
	/**
	 * 定时器消息处理
	 */
	class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The frame index cycles from 0 to 3; for example, currentIndex 5 gives 1.
			int imgIndex=currentIndex%4;
			currentIndex++;
		}
	}
}
