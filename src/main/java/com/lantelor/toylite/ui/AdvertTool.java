/*
 * Builds an auto-scrolling advert banner inside a given header view: a ViewPager sized to the
 * screen width, a row of indicator dots, and image pages loaded with Glide from a URL built from
 * each advert's id. init() must be called once after construction; it creates the pager, dots and
 * page views and then installs MyAdapter. With more than one advert, the adapter reports a
 * near-endless page count and the pager starts far from position zero, so swiping works in both
 * directions. A Handler runnable then advances one page every TIME ms. Both manual swipes and
 * automatic steps map the virtual position back to an advert index with a modulo to light the
 * matching dot.
 */
package com.lantelor.toylite.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.model.Advert;
import com.lantelor.toylite.utils.DensityUtil;

import java.util.List;

public class AdvertTool implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private Context context;
    private View ad_header;
    private List<Advert> adverts;

    private ViewPager viewPager;
    //自定义图片的view
    private ImageView[] mImageViews;
    //放圆点的view
    private ImageView[] tips;
    /**
     * Only read in init to pick which dot starts focused; it stays 0, so the first dot is lit
     * initially.
     */
    private int index = 0;
    /**
     * Delay in milliseconds before the first automatic advance, between advances, and after the
     * pager is reattached.
     */
    private final int TIME = 5000;

    private Handler handler;
    private Runnable viewpagerRunnable;

    public AdvertTool(Context context, View ad_header, List<Advert> adverts){
        this.context = context;
        this.ad_header = ad_header;
        this.adverts = adverts;
    }

    public void init(){
        ViewGroup group = (ViewGroup) ad_header.findViewById(R.id.ll_indicator);
        LinearLayout ll_cotent = (LinearLayout) ad_header.findViewById(R.id.ll);
        int screenWidth = DensityUtil.getScreenWidth(context);
        // Keeps a 750:290 width-to-height ratio; for a 1080 px wide screen, 1080 * 290 / 750 =
        // 417.6, truncated to 417.
        int advertHeight = (int) (screenWidth * 290.0f / 750);
        viewPager = new ViewPager(context);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, advertHeight));
        ll_cotent.addView(viewPager);

        // The cast requires the parent of R.id.ll_indicator to be a RelativeLayout; any other parent
        // throws ClassCastException.
        RelativeLayout.LayoutParams lp_group = (RelativeLayout.LayoutParams) group.getLayoutParams();
        // Pushes the dots down to 90% of the banner height so they overlay its lower edge; with a
        // 417 px banner, 417 * 9 / 10 = 375 px.
        lp_group.setMargins(0, advertHeight*9/10, 0, 0);

        tips = new ImageView[adverts.size()];
        for(int i=0; i<tips.length; ++i){
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layout =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMargins(20,0,20,0);
            imageView.setLayoutParams(layout);
            tips[i] = imageView;
            if(i == index){
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }else{
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            group.addView(imageView);
        }

        // A view can only sit in one parent, and the pager keeps the current page plus one on each
        // side. Two views could not fill three live pages, so two adverts get four views, with
        // view i showing advert i % 2.
        mImageViews = new ImageView[adverts.size() == 2 ? 4 : adverts.size()];

        for(int i =0; i<mImageViews.length; i++) {
            ImageView imageView = new ImageView(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, advertHeight);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(R.drawable.default_video_img);
            // The tag is the advert index, not the view index; with two adverts, view 3 gets tag
            // 1. onClick reads it back.
            imageView.setTag(i % adverts.size());
            imageView.setOnClickListener(this);

            mImageViews[i] = imageView;

            Advert advert = adverts.get(i % adverts.size());
            String url_format = Constants.getBaseUrl_10080() + "itf/advert/image.php?id=%s";
            String url = String.format(url_format, advert.getId());
            Glide.with(context).load(url).into(mImageViews[i]);
        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(this);
        handler = new Handler();
        // The start position is a multiple of the view count, so it maps to view 0 and, via the
        // modulo, to dot 0. For three adverts it is 300; for two adverts, 4 * 100 = 400 and 400 %
        // 2 = 0. It must come after setAdapter, since it depends on the adapter's count.
        if(adverts.size() > 1){
            initRunnable();
            viewPager.setCurrentItem(mImageViews.length * 100);
        }else{
            viewPager.setCurrentItem(0);
        }

    }

    /**
     * Schedules the self-reposting advance loop. The attach listener removes any pending post
     * before posting again, so repeated attach events never stack a second chain; detaching stops
     * the loop until the next attach.
     */
    protected void initRunnable() {
        viewpagerRunnable = new Runnable() {
            @Override
            public void run() {
                int nowIndex = viewPager.getCurrentItem();
                int nextIndex = (nowIndex + 1);
                viewPager.setCurrentItem(nextIndex);
                // tips.length equals the advert count, not the view count; with two adverts, page
                // 401 lights dot 401 % 2 = 1.
                setImageBackground(nextIndex % tips.length);
                handler.postDelayed(viewpagerRunnable, TIME);
            }
        };
        handler.postDelayed(viewpagerRunnable, TIME);
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.removeCallbacks(viewpagerRunnable);
                handler.postDelayed(viewpagerRunnable, TIME);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(viewpagerRunnable);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same modulo as the runnable. With two adverts, position 5 uses view 5 % 4 = 1,
        // whose tag is 1, and lights dot 5 % 2 = 1, so the image and the dot agree.
        setImageBackground(position % tips.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //设置选中的tip的背景
    private void setImageBackground(int selectItems){
        for(int i=0; i<tips.length; i++){
            if(i == selectItems){
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }else{
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }

    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // For zero or one advert the real count is returned, so a single advert cannot be
            // swiped and no auto-advance runs.
            return adverts.size()>1 ? Integer.MAX_VALUE : adverts.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the ImageViews themselves, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Each ImageView serves every position with the same remainder. With three or fewer
            // page views, one instance can be needed by two neighbouring live pages at once, so it is
            // left attached instead of being pulled from a page still on screen.
            if(mImageViews.length>3) {
                ((ViewPager)container).removeView(mImageViews[position%mImageViews.length]);
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // When destroyItem kept the view attached (three or fewer views), adding it again
            // throws because it already has a parent. The empty catch lets the view simply stay
            // where it is.
            try{
                ((ViewPager)container).addView(mImageViews[position%mImageViews.length], 0);
            }catch (Exception e){

            }

            return mImageViews[position % mImageViews.length];
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in init is the index into adverts.
        Integer tag = (Integer) v.getTag();
        if(tag != null){
            Advert advert = adverts.get(tag);


        }

    }
}
