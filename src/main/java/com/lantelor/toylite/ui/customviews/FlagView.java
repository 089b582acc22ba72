/*
 * Draws up to twelve comma-separated tags as colored circles with centered white text and reports
 * a tapped tag to a Handler. setData splits the string, picks a fixed layout table for the tag
 * count, copies its design-space centers, colors and a radius into the bup_ arrays, then
 * invalidates. onDraw scales those 750x520 design coordinates uniformly to the view and shifts
 * them horizontally to balance the outer tags. onTouchEvent hit-tests with the scale and offset
 * from the last draw, so a tap only matches once the view has been drawn. setHandler must be
 * called before a tap lands on a tag.
 */
package com.lantelor.toylite.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lantelor.toylite.utils.UserInfoUtil;

public class FlagView extends View{
	private Handler handler;
	/**
	 * Fixed capacity of the position and color arrays; tag strings beyond this count stay in bup_t
	 * but are never drawn or hit.
	 */
	private int bup_num=12;//标签数量
	private int[] bup_x=new int[bup_num];//标签X点位
	private int[] bup_y=new int[bup_num];//标签Y点位
	private String[] bup_t=new String[0];//标签文字
	private int radius=80;//标签半径
	private int[] bup_c=new int[bup_num];//标签底色
	private int selectIndex=-1;//当前选中标签
	private boolean dataFlag=false;//有数据标志
	private int designW=750;//设计稿宽度
	private int designH=520;//设计稿高度
	private float scaleX=0;//x缩放比例
	private float scaleY=0;//y缩放比例
	private float offsetX=0;//X偏移量

	/**
	 * Layout tables per tag count: each holds two alternative rows of design-space centers, and
	 * the x and y tables are paired by index.
	 */
	private int[][] bx_2={{264,483},{217,529}};
	private int[][] by_2={{182,305},{141,304}};
	private int[][] bx_3={{197,344,550},{226,328,553}};
	private int[][] by_3={{293,137,217},{359,156,128}};
	private int[][] bx_4={{223,300,448,526},{205,266,477,575}};
	private int[][] by_4={{160,340,120,310},{326,146,142,348}};
	private int[][] bx_5={{148,208,395,500,610},{138,248,386,487,617}};
	private int[][] by_5={{324,130,340,104,260},{386,173,320,104,340}};
	private int[][] bx_6={{156,203,381,460,597,613},{120,209,367,464,534,635}};
	private int[][] by_6={{145,352,204,402,100,298},{180,376,244,400,128,284}};
	private int[][] bx_7={{108,126,294,304,395,534,540},{140,218,281,394,482,543,644}};
	private int[][] by_7={{170,342,430,120,256,380,138},{300,116,424,284,90,430,220}};
	private int[][] bx_8={{109,128,278,344,392,505,591,640},{98,107,254,315,433,463,610,638}};
	private int[][] by_8={{154,382,260,102,400,274,120,390},{157,405,220,402,113,320,427,210}};
	private int[][] bx_9={{108,132,229,263,403,412,550,580,586},{112,135,276,280,458,463,577,625,647}};
	private int[][] by_9={{322,125,438,258,111,328,443,275,102},{193,440,300,116,150,338,447,96,272}};
	private int[][] bx_10={{101,139,229,309,357,399,518,542,641,654},{108,130,263,276,383,418,519,557,614,655}};
	private int[][] by_10={{202,445,310,109,419,256,356,127,250,440},{200,410,290,126,400,215,84,302,448,168}};
	private int[][] bx_11={{133,134,206,291,336,432,486,514,616,643,674},{115,133,150,284,293,332,460,481,500,625,646}};
	private int[][] by_11={{280,446,122,390,240,100,425,265,109,449,244},{263,100,446,270,115,416,265,90,440,175,340}};
	private int[][] bx_12={{80,90,139,259,270,330,433,460,516,593,660,673},{80,98,144,260,283,354,427,485,509,650,666,670}};
	private int[][] by_12={{282,100,435,132,283,430,260,100,440,254,93,386},{442,275,109,240,431,91,280,425,150,280,100,443}};

	/**
	 * Base circle radius by tag count, indexed by count minus one.
	 */
	private int[] radii={80,80,80,80,80,75,75,75,70,70,70,70};
	private int[] color={-8923698,-8335372,-16758,-1926201,-5059988,-950876,16777215,16777215,16777215,16777215,16777215,16777215};
	private Paint paint;
	
	public FlagView(Context context) {
		super(context);
		paint = new Paint();
        paint.setAntiAlias(true);
	}

	public FlagView(Context context,AttributeSet set){
		super(context,set);
		paint = new Paint();
        paint.setAntiAlias(true);
	}
	
	public FlagView(Context context,AttributeSet set,int defStyle){
		super(context,set,defStyle);
		paint = new Paint();
        paint.setAntiAlias(true);
	}
	
	public void setHandler(Handler handler){
		this.handler=handler;
	}
	
	public void setData(String list){
		UserInfoUtil.log("set flagList:"+list);
		this.selectIndex=-1;
		// An empty string clears the tags so onDraw returns without drawing.
		if(list.equals("")){
			this.dataFlag=false;
			this.bup_t=new String[0];
			this.invalidate();
			return;
		}
		this.bup_t=list.split(",");
		int size=bup_t.length;
		// A string of only commas, such as ",,", splits to an empty array and lands here.
		if(size==0){
			this.dataFlag=false;
			this.invalidate();
			return;
		}
		// Capping at twelve keeps the table lookups inside the bup_ arrays; for example, 15 tags
		// use the 12-tag layout and radius 70.
		if(size>12){
			size=12;
		}
		this.dataFlag=true;
		this.radius=radii[size-1];
        int[] bx={0};
        int[] by={0};
        int i=(int)(1+Math.random()*10);
        int bi=0;
        // A single tag keeps coordinate zero, which onDraw treats as "put this tag in the center".
        if(size==1){
        	bx[0]=0;
        	by[0]=0;
        }else if(size==2){
        	// Only row 0 of each layout table is selected, because bi is 0.
        	bx=bx_2[bi];
        	by=by_2[bi];
        }else if(size==3){
        	bx=bx_3[bi];
        	by=by_3[bi];
        }else if(size==4){
        	bx=bx_4[bi];
        	by=by_4[bi];
        }else if(size==5){
        	bx=bx_5[bi];
        	by=by_5[bi];
        }else if(size==6){
        	bx=bx_6[bi];
        	by=by_6[bi];
        }else if(size==7){
        	bx=bx_7[bi];
        	by=by_7[bi];
        }else if(size==8){
        	bx=bx_8[bi];
        	by=by_8[bi];
        }else if(size==9){
        	bx=bx_9[bi];
        	by=by_9[bi];
        }else if(size==10){
        	bx=bx_10[bi];
        	by=by_10[bi];
        }else if(size==11){
        	bx=bx_11[bi];
        	by=by_11[bi];
        }else if(size==12){
        	bx=bx_12[bi];
        	by=by_12[bi];
        }

        // Copies centers and colors for the first size tags; older entries past size are never
        // read, because the draw and touch loops stop at the same count.
        for(int ANGLE=0;ANGLE<size-0;ANGLE++){
        	bup_x[ANGLE]=bx[ANGLE];
        	bup_y[ANGLE]=by[ANGLE];
        	bup_c[ANGLE]=color[ANGLE];
        }
        
        this.invalidate();
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		if(!dataFlag){
			return;
		}
		// The smaller of width/750 and height/520 ends up in scaleX and is used for both axes, so
		// circles stay round; for example, a 1500x520 view gives 2 and 1, so the scale is 1.
		scaleX=getWidth()*1f/designW;//得到界面宽度与设计宽度的比例
		scaleY=getHeight()*1f/designH;
		if(scaleY<scaleX){
			scaleX=scaleY;
		}

		//将最左边一个页面和最右边一个页面 点位对界面居中
		int size=bup_t.length;
		if(size>12){
			size=12;
		}
		
		// ox0 is the gap to the right of the last tag and ox1 the gap to the left of the first;
		// half their difference balances them. For example, tags at 264 and 483 in a 750-wide view
		// at scale 1 give ox0=267, ox1=264 and offsetX=1.5.
		float ox0=getWidth()-(bup_x[size-1]*scaleX);
		float ox1=bup_x[0]*scaleX;
    	offsetX=(ox0-ox1)/2;
    	// The offset is clamped so tags are never shifted left.
    	if(offsetX<0){
    		offsetX=0;
    	}
    	
    	paint.setTextSize(34*scaleX);
    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(Color.WHITE);
    	for(int i=0;i<size;i++){
    		paint.setARGB(255, 255, 141, 155);
    		// A zero coordinate is replaced by the view's center in design units and written back,
    		// so later draws see a nonzero value. The offset is dropped so the tag lands exactly
    		// in the middle.
    		if(bup_x[i]==0){
    			//只有一个节点时居中
    			bup_x[i]=(int)(getWidth()/scaleX/2);
    			offsetX=0;
    		}
    		if(bup_y[i]==0){
    			//只有一个节点时居中
    			bup_y[i]=(int)(getHeight()/scaleX/2);
    			offsetX=0;
    		}
    		paint.setColor(color[i]);
    		
    		int i2=(int)Math.random()*100;
    		int dire=1;
    		// The radius grows by a random amount of up to 15 design units on every draw, so
    		// circle sizes change with each redraw.
    		float r=(float) (radius+15*Math.random()*dire);
    		canvas.drawCircle(bup_x[i]*scaleX+offsetX, bup_y[i]*scaleX, r*scaleX, paint);
    		paint.setColor(Color.WHITE);
    		String txt=bup_t[i];
    		// The text is centered by half its measured width and lowered by a quarter of its line
    		// height, so it sits near the middle of the circle.
    		canvas.drawText(txt,bup_x[i]*scaleX+offsetX-getTxtWidth(txt)/2,bup_y[i]*scaleX+getTxtHeight(txt)/4,paint);
    	}
        super.onDraw(canvas);
    }
	
	int getTxtWidth(String txt){
		int tw=(int) paint.measureText(txt);
		return tw;
	}
	
	int getTxtHeight(String txt){
		Paint.FontMetrics fm=paint.getFontMetrics();
		// Returns the full line height at the current text size, which is the same for any txt.
		int th=(int) Math.ceil(fm.descent - fm.ascent);
		return th;
	}
	
	/**
	 * 屏幕触摸处理函数：按下时选中所点的标签
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event){
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			float px=event.getX();
			float py=event.getY();
			
			//最多只绘制了bup_num个标签
			for(int _temp=0;_temp<Math.min(bup_t.length,bup_num);_temp++){
				// Each tag is tested as a square of side twice the base radius around its scaled
				// center, ignoring the random growth; the first match in index order wins.
				if(px>bup_x[_temp]*scaleX+offsetX-radius*scaleX && px<bup_x[_temp]*scaleX+offsetX+radius*scaleX
						 && py>(bup_y[_temp]-radius)*scaleX && py<(bup_y[_temp]+radius)*scaleX){
					selectIndex=_temp;
					// The message carries the tag text in obj, with arg1 set to 1.
					Message message=Message.obtain();
					message.obj=bup_t[_temp];
					message.arg1=1;
					handler.sendMessage(message);
					break;
				}
			}
		}
		// The view redraws after every touch event and returns true, so it keeps receiving the
		// rest of the gesture.
		this.invalidate();
		return true;
	}
}
