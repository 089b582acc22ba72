/*
 * Draws one page of card buttons on a SurfaceView, scaled from a 1334x750 design to the screen,
 * and animates a six-frame sprite above the card that was just unlocked. setScale must run before
 * loadIni, because it sets the scale factors and loads the button images whose size loadIni uses
 * to centre each button. loadIni parses comma-separated config lines for the page into parallel
 * per-slot arrays and picks one of three lock states. myDrow, which holds the instance lock,
 * paints buttons, numbers and the sprite; it is called after each load and by a background thread
 * about every 100 ms. onTouchEvent hit-tests the slots and either opens login or plays the card's
 * video.
 */
package com.lantelor.toylite.ui.new_bb_mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.BabySubPageDetailHelper;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.util.List;
import java.util.Timer;

public class SceneSurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable {   
	private SurfaceHolder sfh;   
	/**
	 * Volatile so the drawing thread's loop sees surfaceDestroyed clearing it and exits.
	 */
	private volatile boolean runFlag=false;
	 /**
	  * Scale is screen size over design size, e.g. a 2668 px wide view gives scaleX 2.0.
	  */
	 private float designW=1334, designH=750;//界面设计分辨率
	 private float scaleX=0,scaleY=0;
	 
	 /**
	  * Number of button slots per page; every bup_ and num_ array is sized by it.
	  */
	 private int bup_num=15;
	 private Bitmap bg;
	 private Bitmap lockBg;
	 private Bitmap[] bup_bg = new Bitmap[bup_num];
	 private int[] bup_x=new int[bup_num];
	 private int[] bup_y=new int[bup_num];
	 /**
	  * Slot card id, with -1 for an empty slot; bup_type holds the image index 0 to 6, or -1.
	  */
	 private int[] bup_index=new int[bup_num];
	 private int[] bup_type=new int[bup_num];
	 
	 private TimerHandler timerHandler;
	 private Timer keyTimer;
	 
	 private Context context;
	 private List<VideoItem> videoItems;
	 
	 
	public int pageId=0;//第AA页面
	private int startKa=0;//开始逐渐解锁的卡片ID 一般是锁定住的卡ID的第一个
	
	private int currentKaToIndex=-1;//刚解锁的卡片在按钮数组中的下标
	private int currentKa=0;//刚解锁的卡片ID
	private int kaPosType=0;//0 是在未到开始卡之前，1 是在卡区域内， 2是在卡区域之外

	
	/**
	 * Digit bitmaps for the number being drawn; setNum recycles them before decoding new ones.
	 */
	private Bitmap[] numBmp = new Bitmap[3];
	private int num_x[]=new int[bup_num];
	private int num_y[]=new int[bup_num];
	
	private Bitmap[] move = new Bitmap[6];
	private int moveId=0; 
	
	 private float sw=0,sh=0;
	 private float offsetY=0;
	 /**
	  * Only null entries are loaded, so a later call keeps bitmaps scaled by the first call's
	  * factors.
	  */
	 public void setScale(float _sw,float _sh) {
		 sw =_sw;
		 sh = _sh;
		 
		 scaleX=(float)sw/designW;
		 scaleY=(float)sh/designH;
		 
		 
		 
		 int[] res = {R.drawable.b_001,R.drawable.b_002,R.drawable.b_003,R.drawable.b_004,R.drawable.b_005,R.drawable.b_006};
		
		 for(int i=0;i<res.length;i++){
			 if(move[i]==null){
				 move[i] = getBitmap(res[i]);
			 }
		 }
		 
		 if(lockBg==null){
			 lockBg = getBitmap(R.drawable.children_button_black);
		 }
		 
		 
		  res = new int[]{R.drawable.children_button_shikan,R.drawable.children_button_math,R.drawable.children_button_music,R.drawable.children_button_art,R.drawable.children_button_language,R.drawable.children_button_cognitive,R.drawable.children_button_flag};
		
		 for(int i=0;i<res.length;i++){
			 if(typeBup[i]==null){
				 typeBup[i] = getBitmap(res[i]);
			 }
		 }
		 
		 // The first type image's size is used to centre buttons of every type.
		 bupWidth = typeBup[0].getWidth();
		 bupHeight = typeBup[0].getHeight();
		 
		 
	 }
	 
	
		/**
		 * @param _pageId 第AA页面
		 * @param _bgid 背景图
		 * @param ini 配置信息
		 */
	  public synchronized void loadIni(int _pageId,int _bgid,List<String> ini,int _currentKa,List<VideoItem> vitem){
		  pageId=_pageId;
		  currentKa =_currentKa;
		  videoItems=vitem;
		  moveX=-1;
		  moveY=-1;
		  int pageTmp =-1,id=0;
		  startKa=0;
		  currentKaToIndex=-1;
		  // Clear every slot so a shorter page shows no buttons from the previous one.
		  for(int i=0;i<bup_num;i++){
			  bup_x[i]=0;
			  bup_y[i]=0;
			  bup_index[i]=-1;
			  bup_type[i]=-1;
			  bup_bg[i]=null;
		  }
		  // An empty list returns after the previous page's buttons are cleared.
		  if(ini.isEmpty()) return;
		  for(int i=0;i<ini.size();i++){
			  if(pageTmp==-1||pageTmp==pageId){
				  String str = ini.get(i);
				  // Fields are page,cardId,typeIndex,designX,designY; e.g. "2,5,1,667,375" at
				  // scale 1.0 with 100x100 buttons stores centre (667,375) in num_x/num_y and
				  // top-left (617,325).
				  int page =Integer.parseInt(str.split(",")[0]);//1)
				  if(page==pageId){
					  pageTmp =pageId;
					  bup_index[id]=Integer.parseInt(str.split(",")[1]);//2)
					  // startKa becomes the first positive card id in file order; card 0 never
					  // starts the locked range.
					  if(startKa==0&&bup_index[id]>0){
						startKa =bup_index[id];  
					  }
					  if(bup_index[id]==currentKa){
						  currentKaToIndex = id;  
					  }
					  bup_x[id]=(int)(Integer.parseInt(str.split(",")[3])*scaleX);//3)
					  bup_y[id]=(int)(Integer.parseInt(str.split(",")[4])*scaleY);//4)
					  num_x[id] = bup_x[id];
					  num_y[id] =bup_y[id];
					  bup_x[id] =bup_x[id]-bupWidth/2;
					  bup_y[id] =bup_y[id]-bupHeight/2;
					  int rid = Integer.parseInt(str.split(",")[2]);
					  bup_type[id] =rid;
					  bup_bg[id] = (rid>=0&&rid<typeBup.length)?typeBup[rid]:null;
					  // Type 6 is moved a further 30 design pixels up and left.
					  if(rid==6){ //ICON大小不一样的特殊偏移处理
						  bup_x[id]=(int)(bup_x[id]-30*scaleX);
						  bup_y[id]=(int)(bup_y[id]-30*scaleY);
					  }
					  id++;
				  }
			  }
			 
		  }
		  // E.g. with startKa 5: currentKa 3 gives state 0, currentKa 7 found on the page gives 1,
		  // currentKa 20 not on the page gives 2.
		  if(currentKa<startKa){
			  kaPosType=0;
		  } else if(currentKaToIndex!=-1){
			  kaPosType=1; 
		  } else{
			  kaPosType=2;
		  }
		  
		  
		  
		  UserInfoUtil.log("aaa pageId:"+pageId+" bup_count:"+id+" startKa:"+startKa+" currentKa:"+currentKa+" currentKaToIndex:"+currentKaToIndex+" kaPosType:"+kaPosType);
		  myDrow(0);
	    }
	  
	   /**
	    * Returns null while either scale is zero, i.e. before setScale, so callers skip the image.
	    */
	   Bitmap resizeBitmap(Bitmap bmp){
			int w=bmp.getWidth();  
		    int h=bmp.getHeight();  
		      
		    Matrix matrix = new Matrix();    
		    matrix.postScale(scaleX, scaleY);    
		    if(w==0||h==0||scaleX==0||scaleY==0){
		    	return null;
		    }
		    Bitmap bmpRe=Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true); 
			return bmpRe;
		}
	   Bitmap getBitmap(int rid){ 
		    BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
		    // Decoding at the resource's pixel size keeps density scaling out, leaving only the
		    // design scale.
		    bfoOptions.inScaled = false;
		    Bitmap bmp = BitmapFactory.decodeResource(getResources(),rid, bfoOptions);
		    bmp =resizeBitmap(bmp);
			return bmp;
	    }
	   
	   private Paint paint;
	   private Canvas canvas;
	 /**
	  * The thread starts before the surface exists; lockCanvas returns null until then, so early
	  * draws paint nothing.
	  */
	 public SceneSurfaceView(Context context, AttributeSet attrs) { 
		super(context,attrs);
		this.context = context;
		paint = new Paint();
      sfh = this.getHolder(); 
      sfh.addCallback(this);  
      sfh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);   
      paint = new Paint();
      runFlag = true;
      th = new Thread(this);
  	th.start();
  	myDrow(0);
	}  
	 
	 
	 @Override  
	 public void surfaceChanged(SurfaceHolder holder,int format, int width, int height) {}
	 
	 @Override  
	 public void surfaceCreated(SurfaceHolder holder) {    
		 UserInfoUtil.log("1111");
		 runFlag=true;
		 // A new thread is started only when the old one has ended after runFlag was cleared.
		 if(th==null||!th.isAlive()){
			 th = new Thread(this);
			 th.start();
		 }
	 }  
	 
	 @Override  
	 public void surfaceDestroyed(SurfaceHolder holder) {    
		 runFlag=false;
	 }  
	 
	 public  Canvas getCanvas(){
		return canvas;
	 }
	 
	 
	 /**
	  * Draws the card id centred on the button, decoding digit images on every call; ids below 1
	  * show no number. For 42, digit 4 ends at the centre and 2 starts there, both shifted 6 and
	  * 17 design pixels up-left.
	  */
	 void setNum(int index,Canvas canvas){
		if(bup_index[index]<1){
			return;
		}
		
		int num =bup_index[index]; 
		for(int i=0;i<numBmp.length;i++){
			if(numBmp[i]!=null){
				numBmp[i].recycle();
				numBmp[i]=null;
			}
		}
		
		  BitmapFactory.Options  bfoOptions = new BitmapFactory.Options();  
		  bfoOptions.inScaled = false;
		 
		  int[] res = new int[]{R.drawable.children_button_0,R.drawable.children_button_1,R.drawable.children_button_2,R.drawable.children_button_3,
				  R.drawable.children_button_4,R.drawable.children_button_5,R.drawable.children_button_6,R.drawable.children_button_7,
				  R.drawable.children_button_8,R.drawable.children_button_9};
		  
		  float offsetX = 6*scaleX; 
		  float offsetY = 17*scaleY; 
		  if(num<10){//个位
		      numBmp[0] = getBitmap(res[num]);
			  if(numBmp[0]!=null){
		    	  canvas.drawBitmap(numBmp[0], num_x[index]-numBmp[0].getWidth()/2-offsetX, num_y[index]-numBmp[0].getHeight()/2-offsetY, paint);
		      }
		  } else if(num>9&&num<100){//十位
			  int n0= num /10;
			  int n1=num % 10;
			  numBmp[0] = getBitmap(res[n0]);
			  if(numBmp[0]!=null){
		    	  canvas.drawBitmap(numBmp[0], num_x[index]-numBmp[0].getWidth()-offsetX, num_y[index]-numBmp[0].getHeight()/2-offsetY, paint);
		      }
			  
			  
			  numBmp[1] = getBitmap(res[n1]);
			  if(numBmp[1]!=null){
		    	  canvas.drawBitmap(numBmp[1], num_x[index]-offsetX, num_y[index]-numBmp[1].getHeight()/2-offsetY, paint);
		      }
			  
		  } else{//百位
			  // For 123 the digits 1, 2, 3 start at -1.5, -0.5 and +0.5 digit widths from the
			  // centre.
			  int n0= num /100;
			  int n1=num % 100;
			  int n2= n1/10;
			  int n3=n1%10;
			  numBmp[0] = getBitmap(res[n0]);
			  if(numBmp[0]!=null){
		    	  canvas.drawBitmap(numBmp[0], num_x[index]-(numBmp[0].getWidth()*3/2)-offsetX, num_y[index]-numBmp[0].getHeight()/2-offsetY, paint);
		      }
			  
			  numBmp[1] = getBitmap(res[n2]);
			  if(numBmp[1]!=null){
		    	  canvas.drawBitmap(numBmp[1], num_x[index]-numBmp[1].getWidth()/2-offsetX, num_y[index]-numBmp[1].getHeight()/2-offsetY, paint);
		      }
			  
			  numBmp[2] = getBitmap(res[n3]);
			  if(numBmp[2]!=null){
		    	  canvas.drawBitmap(numBmp[2], num_x[index]+numBmp[2].getWidth()/2-offsetX, num_y[index]-numBmp[2].getHeight()/2-offsetY, paint);
		      }
		  }
	 }
	 
	 private Bitmap[] typeBup = new Bitmap[7];
//	 0-识卡,1-算术,2-音乐,3-美术,4-语文,5-认知,6-我的
	 private int bupWidth =0,bupHeight=0;
	 /**
	  * State 0 locks every positive id; state 1 numbers slots up to the current card and locks
	  * later ones, so it relies on slots following unlock order; state 2 numbers every slot.
	  */
	 void drawAll(Canvas canvas){
			 for(int i=0;i<bup_num;i++){
				 int typeId =bup_type[i];
				 if(typeId<0||typeId>6) continue;
				 
				 Bitmap bup = typeBup[bup_type[i]];
				 if(bup==null) continue;
				 if(kaPosType==0){
					 canvas.drawBitmap(bup, bup_x[i], bup_y[i], paint);
					 if(bup_index[i]>0){
						 canvas.drawBitmap(lockBg, bup_x[i], bup_y[i], paint);
					 }
				 } else if(kaPosType==1){
					 // The sprite follows the current card; in other states its position stays as
					 // loadIni reset it.
					 if(currentKaToIndex==i){
						 moveX=bup_x[i];
						 moveY=bup_y[i];
						 canvas.drawBitmap(bup, bup_x[i], bup_y[i], paint);
						 setNum(i,canvas);
					 } else if(i>currentKaToIndex){
						 canvas.drawBitmap(bup, bup_x[i], bup_y[i], paint);
						 if(bup_index[i]>0){
							 canvas.drawBitmap(lockBg, bup_x[i], bup_y[i], paint);
						 }
					 } else{
						 canvas.drawBitmap(bup, bup_x[i], bup_y[i], paint);
						 setNum(i,canvas);
					 }
				 } else if(kaPosType==2){
					 canvas.drawBitmap(bup, bup_x[i], bup_y[i], paint);
					 setNum(i,canvas);
				 }
				 
			 }
	 }
	 
	 
	 private int moveX =-1,moveY=-1;
	 void drawMove(Canvas canvas){
		 if(move[moveId]!=null){
	    	  // The sprite sits 100 design pixels above the button's top-left corner.
	    	  canvas.drawBitmap(move[moveId], moveX, moveY-100*scaleY, paint);
	      }
	 }
	 
	 
	/**
	 * Synchronized with loadIni so the thread never draws while the slot arrays are being
	 * refilled.
	 */
	public synchronized void myDrow(int type) { 
		 
					 try {      
					            //获取锁定Surface时的画布      
						     //需要重绘时，重绘到缓冲 
							canvas =sfh.lockCanvas(); 
							UserInfoUtil.log("draw null");
							if(canvas !=null ) {   
								UserInfoUtil.log("draw");
								drawAll(canvas);
								drawMove(canvas);
							} 
						}
						catch(Exception ex) {}   
						finally{
							//将Surface显示出来 
							if(canvas != null) {
								// Only a canvas that was locked is posted; exceptions are
								// swallowed, so a failed draw just drops that frame.
								sfh.unlockCanvasAndPost(canvas);
							} 
						} 
				}  
	 
	
	private Thread th;  

	//动画线程：约每100毫秒切换一帧并重绘
	 @Override
	public void run() {
		 
         // Frame pacing: if a draw takes 30 ms the thread sleeps 70 ms, keeping roughly 10 frames
         // per second.
         while(runFlag){ 
        	 long s_time=System.currentTimeMillis();  
        	 moveId++;
        	 if(moveId>5){
        		 moveId=0;
        	 }
			 myDrow(1);  
			 
			 long e_time=System.currentTimeMillis(); 
			 if((e_time-s_time)<100){
				 try {
					Thread.sleep(100-(e_time-s_time));
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}	
			 }

         }
		
	}     
	
	 public SceneSurfaceView(Context context) {
 	    super(context);
	    } 
	

	 @Override
		public boolean onTouchEvent(MotionEvent event) { 
			// Only ACTION_DOWN is handled, but every event returns true and is consumed. Hits use
			// strict bounds against the slot's bitmap size.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				float x =event.getX();
				float y =event.getY();
				
				 for(int i=0;i<bup_num;i++){
					 if(bup_bg[i]!=null){
							 if(x>bup_x[i]&&x<bup_x[i]+bup_bg[i].getWidth()&&y>bup_y[i]&&y<bup_y[i]+bup_bg[i].getHeight()){
								 UserInfoUtil.log("bup:"+i); 
								 int kaId =bup_index[i];
								 UserInfoUtil.log("currentKa:"+currentKa+" kaId:"+kaId); 
								 
								 int uid = ConfigDat.getInstance().getUid();
								 // A uid of 0 sends the user to login for any card except id 0,
								 // which plays without login.
								 if(uid==0&&kaId>0){
									 UIHelper.jump(context, LoginActivity.class);
								 	return true;
								 }
								 
								 // The card id is used directly as the index into videoItems, and
								 // only ids up to currentKa play.
								 if(kaId>=0&&kaId<=currentKa&&kaId<videoItems.size()){
									 VideoItem vi = videoItems.get(kaId);
									 BabySubPageDetailHelper.jumpToPlayVideo(context, vi.getTag(), vi);
								 } 
								 return true;
							 }
					 }
				 }
			}
			return true;
		}
	 /**
	  * Advances the sprite frame with the same six-frame wrap as run and redraws; the message
	  * object is cast but not used.
	  */
	 class TimerHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				String s = (String)msg.obj;
				
				moveId++;
	    		if(moveId>=6){
	    			moveId=0;
	    		}
				myDrow(1);
				
				
			}
			
		}
}
