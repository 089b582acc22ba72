/*
 * Binds a list of shelf rows whose layout is chosen by each Shelf's numeric type: article cards,
 * one- or two-product rows, link banners, limited-quantity and limited-time sale rows, coupon rows
 * and grid menus. All kinds share one inflated item layout, which getView reshapes by showing one
 * container and hiding the rest, and every view is cached in a ViewHolder for reuse. Row data
 * travels in view tags to a single onClick that dispatches by view id to navigation, cart, link or
 * coupon actions. Limited-time rows are registered in map_ui and repainted once a second by a
 * Handler loop that keeps running until stop_timer is called. Coupon claims go through HttpAsync
 * and come back in onHttpAsyncCallBack, and every image is loaded with Glide from a URL that
 * carries an hourly date parameter.
 */
package com.lantelor.toylite.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.CheckOffSellGoodsHelper;
import com.lantelor.toylite.helper.CommonHelper;
import com.lantelor.toylite.helper.GridMenuTabHelper;
import com.lantelor.toylite.helper.MallHomeHelper;
import com.lantelor.toylite.helper.ShoppingCartHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Coupon;
import com.lantelor.toylite.model.CouponList;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.Links;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.model.Writings;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.activity.MallWebActivity;
import com.lantelor.toylite.ui.dialog.ReceiveCouponRstDlg;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the click listener attached to every clickable view in every row and as the
 * HttpAsync result listener for coupon claims, so one adapter instance handles all row
 * interactions and the network replies they trigger.
 */
public class MallShelfAdapter extends BaseAdapter implements View.OnClickListener,OnHttpAsyncCallBackListener{
    /**
     * Held as an Activity, not a plain Context, because it is used to start activities, build
     * dialogs and feed Glide, which all need a live screen.
     */
    private Activity context;
    /**
     * Row data indexed by list position; getCount reads its size and refresh_ui indexes it again
     * on every tick, so the list must stay in step with what the ListView last drew.
     */
    private List<Shelf> shelfs;
    private LayoutInflater inflater;

    /**
     * Both screen sizes are read once in the constructor; screen_height is the base for every
     * vertical size and margin scaled against the 1334 reference height.
     */
    private int screenWidth;
    private int screen_height;//手机高度

    /**
     * Display mode for product rows set through set_type: 0 hides the "人喜欢" count, 1 shows it, and
     * any other value leaves the count's visibility as it was on the recycled view. Not to be
     * confused with the local shelf type inside getView.
     */
    private int type = 0;
    /**
     * Whole hours since the epoch, appended as "&date=" to every image URL so the URL, and any
     * cache keyed on it, changes once an hour.
     */
    private int img_cache_date = 0;

    /**
     * Badge sizes for the two sale kinds, computed once so every limited-quantity and limited-time
     * row sizes its badge ImageView the same way.
     */
    private int img_miaosha_width;//秒杀图片的宽高
    private int img_miaosha_height;
    private int img_qianggoujia_width;//抢购价图片的宽高
    private int img_qianggoujia_height;

    /**
     * Both stay null until the first limited-time row is bound; start_timer creates them together
     * and stop_timer clears them together, and the pair is used as the "timer running" flag.
     */
    private Handler handler = null;
    private Runnable runnable = null;

    /**
     * Keyed by list position as a string; the value is the holder showing that position, or null
     * when the row there is not a limited-time row. refresh_ui walks this map every second.
     */
    private Map<String, ViewHolder> map_ui = new HashMap<>();//需要定时刷新的限时抢购行

    /**
     * Created lazily and then reused, so repeated coupon claims show results in one dialog
     * instance.
     */
    private ReceiveCouponRstDlg receiveCouponRstDlg;

    /**
     * Besides storing the list, the constructor fixes the hourly cache stamp and the badge sizes;
     * both stay as computed for the adapter's lifetime, so a rotation or a long-lived screen keeps
     * the first values.
     */
    public MallShelfAdapter(Activity context, List<Shelf> shelfs) {
        this.context = context;
        this.shelfs = shelfs;
        screenWidth = DensityUtil.getScreenWidth(context);
        screen_height = DensityUtil.getScreenHeight(context);
        inflater = LayoutInflater.from(context);

        // Milliseconds divided down to hours, e.g. 7,200,000 ms gives 2; every load within the
        // same hour therefore builds the same URL.
        img_cache_date = (int)(System.currentTimeMillis() / 1000 / 60 / 60);

        // Scales the 41-unit badge height by screen_height/1334, then keeps the 80:41 aspect; on a
        // 1920-pixel-tall screen the height is 41*1920/1334 = 59 and the width 80*59/41 = 115.
        img_miaosha_height = (int)(41 * screen_height / 1334.0f);
        img_miaosha_width = (int)(80 * img_miaosha_height / 41.0f);
        img_qianggoujia_height = img_miaosha_height;
        // Same height as the other badge with a 100:41 ratio, so on the same 1920-pixel screen it
        // is 100*59/41 = 143 pixels wide.
        img_qianggoujia_width = (int)(100 * img_qianggoujia_height / 41.0f);
    }

    /**
     * Changes only the like-count display in product rows; callers need notifyDataSetChanged for
     * rows already on screen to pick it up.
     */
    public void set_type(int type){
        this.type = type;
    }

    @Override
    public int getCount() {
        // Every shelf is one row, so an empty list shows nothing and the timer is never started.
        return shelfs.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null and 0 for every position; rows carry their data through view tags rather
        // than through these lookups.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflated with no parent, so the root's layout params come from the child containers'
            // own params read later in set_ll_top.
            convertView = inflater.inflate(R.layout.listview_mall_shelf_item,null);

            holder.ll_home = (LinearLayout)convertView.findViewById(R.id.ll_home);

            holder.ll_shelf_title = (LinearLayout)convertView.findViewById(R.id.ll_shelf_title);
            holder.iv_shelf_title = (ImageView)convertView.findViewById(R.id.iv_shelf_title);

            holder.ll_writings = (LinearLayout)convertView.findViewById(R.id.ll_writings);
            holder.iv_writings_pic = (ImageView)convertView.findViewById(R.id.iv_writings_pic);
            holder.tv_writings_titlel = (TextView)convertView.findViewById(R.id.tv_writings_title);
            holder.tv_writings_subtitle = (TextView)convertView.findViewById(R.id.tv_writings_subtitle);
            holder.ll_label_1 = (LinearLayout)convertView.findViewById(R.id.ll_label_1);
            holder.tv_writings_label_1 = (TextView)convertView.findViewById(R.id.tv_writings_label_1);
            holder.ll_label_2 = (LinearLayout)convertView.findViewById(R.id.ll_label_2);
            holder.tv_writings_label_2 = (TextView)convertView.findViewById(R.id.tv_writings_label_2);
            holder.ll_label_3 = (LinearLayout)convertView.findViewById(R.id.ll_label_3);
            holder.tv_writings_label_3 = (TextView)convertView.findViewById(R.id.tv_writings_label_3);
            holder.tv_writings_grateful = (TextView)convertView.findViewById(R.id.tv_writings_grateful);
            holder.tv_writings_discuss = (TextView)convertView.findViewById(R.id.tv_writings_discuss);

            holder.ll_search_like = (LinearLayout)convertView.findViewById(R.id.ll_search_like);

            holder.ll_goods = (LinearLayout)convertView.findViewById(R.id.ll_goods);
            holder.ll_goods1 = (LinearLayout)convertView.findViewById(R.id.ll_goods1);
            holder.iv_goods1_pic = (ImageView)convertView.findViewById(R.id.iv_goods1_pic);
            holder.tv_goods1_name = (TextView)convertView.findViewById(R.id.tv_goods1_name);
            holder.tv_goods1_price_now = (TextView)convertView.findViewById(R.id.tv_goods1_price_now);
            holder.tv_goods1_price = (TextView)convertView.findViewById(R.id.tv_goods1_price);
            holder.tv_goods1_like = (TextView)convertView.findViewById(R.id.tv_goods1_like);
            holder.iv_goods1_gouwuche = (ImageView)convertView.findViewById(R.id.iv_goods1_gouwuche);
            holder.ll_invalid_goods1 = (LinearLayout)convertView.findViewById(R.id.ll_invalid_goods1);

            holder.ll_goods2 = (LinearLayout)convertView.findViewById(R.id.ll_goods2);
            holder.iv_goods2_pic = (ImageView)convertView.findViewById(R.id.iv_goods2_pic);
            holder.tv_goods2_name = (TextView)convertView.findViewById(R.id.tv_goods2_name);
            holder.tv_goods2_price_now = (TextView)convertView.findViewById(R.id.tv_goods2_price_now);
            holder.tv_goods2_price = (TextView)convertView.findViewById(R.id.tv_goods2_price);
            holder.tv_goods2_like = (TextView)convertView.findViewById(R.id.tv_goods2_like);
            holder.iv_goods2_gouwuche = (ImageView)convertView.findViewById(R.id.iv_goods2_gouwuche);
            holder.ll_invalid_goods2 = (LinearLayout)convertView.findViewById(R.id.ll_invalid_goods2);

            holder.ll_links = (LinearLayout)convertView.findViewById(R.id.ll_links);
            holder.iv_links_pic = (ImageView)convertView.findViewById(R.id.iv_links_pic);

            holder.ll_limit = (LinearLayout)convertView.findViewById(R.id.ll_limit);
            holder.rl_title = (RelativeLayout)convertView.findViewById(R.id.rl_title);
            holder.ll_content = (LinearLayout)convertView.findViewById(R.id.ll_content);
            holder.iv_limit_time_pic = (ImageView)convertView.findViewById(R.id.iv_limit_time_pic);
            holder.tv_limite_time_des = (TextView)convertView.findViewById(R.id.tv_limite_time_des);
            holder.tv_limit_time_day = (TextView)convertView.findViewById(R.id.tv_limit_time_day);
            holder.tv_limit_time_day_flag = (TextView)convertView.findViewById(R.id.tv_limit_time_day_flag);
            holder.tv_limit_time_hour = (TextView)convertView.findViewById(R.id.tv_limit_time_hour);
            holder.tv_limit_time_hour_flag = (TextView)convertView.findViewById(R.id.tv_limit_time_hour_flag);
            holder.tv_limit_time_minute = (TextView)convertView.findViewById(R.id.tv_limit_time_minute);
            holder.tv_limit_time_minute_flag = (TextView)convertView.findViewById(R.id.tv_limit_time_minute_flag);
            holder.tv_limit_time_second = (TextView)convertView.findViewById(R.id.tv_limit_time_second);

            holder.iv_banner_pic = (ImageView)convertView.findViewById(R.id.iv_banner_pic);
            holder.v_line = (View)convertView.findViewById(R.id.v_line);
            holder.ll_limit_goods = (LinearLayout)convertView.findViewById(R.id.ll_limit_goods);
            holder.ll_limit_goods1 = (LinearLayout)convertView.findViewById(R.id.ll_limit_goods1);
            holder.iv_goods_pic_1 = (ImageView)convertView.findViewById(R.id.iv_goods_pic_1);
            holder.iv_goods_name_1 = (TextView)convertView.findViewById(R.id.iv_goods_name_1);
            holder.iv_goods_price_1 = (TextView)convertView.findViewById(R.id.iv_goods_price_1);
            holder.iv_goods_price_now_1 = (TextView)convertView.findViewById(R.id.iv_goods_price_now_1);
            holder.ll_no_depot_1 = (LinearLayout)convertView.findViewById(R.id.ll_no_depot_1);
            holder.tv_no_depot_1 = (TextView)convertView.findViewById(R.id.tv_no_depot_1);
            holder.iv_miaosha_1 = (ImageView)convertView.findViewById(R.id.iv_miaosha_1);

            holder.ll_limit_goods2 = (LinearLayout)convertView.findViewById(R.id.ll_limit_goods2);
            holder.iv_goods_pic_2 = (ImageView)convertView.findViewById(R.id.iv_goods_pic_2);
            holder.iv_goods_name_2 = (TextView)convertView.findViewById(R.id.iv_goods_name_2);
            holder.iv_goods_price_2 = (TextView)convertView.findViewById(R.id.iv_goods_price_2);
            holder.iv_goods_price_now_2 = (TextView)convertView.findViewById(R.id.iv_goods_price_now_2);
            holder.ll_no_depot_2 = (LinearLayout)convertView.findViewById(R.id.ll_no_depot_2);
            holder.tv_no_depot_2 = (TextView)convertView.findViewById(R.id.tv_no_depot_2);
            holder.iv_miaosha_2 = (ImageView)convertView.findViewById(R.id.iv_miaosha_2);

            holder.ll_coupon = (LinearLayout)convertView.findViewById(R.id.ll_coupon);
            holder.iv_coupon_banner_pic = (ImageView)convertView.findViewById(R.id.iv_coupon_banner_pic);
            holder.iv_coupon_1 = (ImageView)convertView.findViewById(R.id.iv_coupon_1);
            holder.iv_coupon_2 = (ImageView)convertView.findViewById(R.id.iv_coupon_2);
            holder.iv_coupon_3 = (ImageView)convertView.findViewById(R.id.iv_coupon_3);

            holder.ll_grid_menu = (LinearLayout)convertView.findViewById(R.id.ll_grid_menu);
            holder.ll_visible = (LinearLayout)convertView.findViewById(R.id.ll_visible);
            holder.ll_hidden = (LinearLayout)convertView.findViewById(R.id.ll_hidden);

            // The holder is stored as the view's tag so a recycled convertView returns the same
            // cached child views in the else branch.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }


        // The three steps below unregister this holder from whatever position it last showed
        // before it is possibly re-registered for position i.
        Shelf shelf = shelfs.get(i);
        // Removes the entry whose value is this holder object, so a view recycled from a
        // limited-time row at another position stops being repainted there; without it the timer
        // would keep writing countdowns into a view now showing different data.
        map_ui.values().remove(holder);
        // Marks the holder as not a limited-time row; the type 8/10 branch sets it back to 1 and
        // refresh_ui skips any holder left at 0.
        holder.tag = 0;
        // Leaves a null entry for position i so any holder previously registered under it is
        // dropped; only the limited-time branch replaces the null with a live holder.
        map_ui.put(String.valueOf(i),null);

        // Shelf type decides the layout: 1 to 6 share the home container (3 article, 4 products,
        // the rest a link banner), 7 limited-quantity, 8 and 10 limited-time, 9 coupons, 11 grid
        // menu, and any other value hides everything.
        int type = shelf.getType();
        if(1 != type && 2 != type && 3 != type && 4 != type && 5 != type && 6 != type){
            // Type 7 rows are not registered in map_ui, so their stock overlay is set only at bind
            // time and not refreshed by the timer.
            if(7 == type){//限量
                holder.ll_home.setVisibility(View.GONE);
                holder.ll_limit.setVisibility(View.VISIBLE);
                holder.ll_coupon.setVisibility(View.GONE);
                holder.ll_grid_menu.setVisibility(View.GONE);
                holder.ll_limit_goods.setVisibility(View.VISIBLE);

                set_ll_top(holder.ll_limit,shelf.getMargin_top());

                set_limit_num_goods(holder,shelf);
                return convertView;
            }
            // Type 8 shows two products with a running status overlay, type 10 a banner with a
            // countdown; both are registered so refresh_ui repaints them each second.
            if(8 == type || 10 == type){//限时
                holder.tag = 1;
                map_ui.put(String.valueOf(i),holder);
                holder.ll_home.setVisibility(View.GONE);
                holder.ll_limit.setVisibility(View.VISIBLE);
                holder.ll_coupon.setVisibility(View.GONE);
                holder.ll_grid_menu.setVisibility(View.GONE);

                set_ll_top(holder.ll_limit,shelf.getMargin_top());

                set_limit_time_goods(holder,shelf);
                return convertView;
            }
            // Coupon rows skip the limit container entirely; set_coupon_val may also hide
            // ll_coupon again if the shelf has no coupon list.
            if(9 == type){//优惠券
                holder.ll_home.setVisibility(View.GONE);
                holder.ll_limit.setVisibility(View.GONE);
                holder.ll_coupon.setVisibility(View.VISIBLE);
                holder.ll_grid_menu.setVisibility(View.GONE);

                set_ll_top(holder.ll_coupon,shelf.getMargin_top());

                set_coupon_val(holder,shelf);
                return convertView;
            }
            // The grid menu row is rebuilt by a fresh helper on every bind; no menu state is kept
            // in the holder between binds.
            if(11 == type){//九宫格菜单

                holder.ll_home.setVisibility(View.GONE);
                holder.ll_limit.setVisibility(View.GONE);
                holder.ll_coupon.setVisibility(View.GONE);
                holder.ll_grid_menu.setVisibility(View.VISIBLE);
                set_ll_top(holder.ll_grid_menu,shelf.getMargin_top());
                set_grid_menu_tab(holder,shelf);
                return convertView;
            }

            // Unknown types still return a view, just with every container hidden, so the list
            // keeps one row slot for them without showing anything.
            holder.ll_home.setVisibility(View.GONE);
            holder.ll_limit.setVisibility(View.GONE);
            holder.ll_coupon.setVisibility(View.GONE);
            holder.ll_grid_menu.setVisibility(View.GONE);
            return convertView;
        }

        // Types 1 to 6 reach this point; the title strip is shared, then one of three
        // sub-containers is chosen below.
        holder.ll_home.setVisibility(View.VISIBLE);
        holder.ll_limit.setVisibility(View.GONE);
        holder.ll_coupon.setVisibility(View.GONE);
        holder.ll_grid_menu.setVisibility(View.GONE);

        set_ll_top(holder.ll_home,shelf.getMargin_top());

        set_shelf_title(holder,shelf);

        if(3 == type){
            set_writings(holder,shelf);
        }else if(4 == type){
            set_goods(holder,shelf);
        }else{
            // Types 1, 2, 5 and 6 all render as a link banner; what a tap does for each is decided
            // in jump_to_links.
            set_links(holder,shelf);
        }
        return convertView;
    }

    /**
     * Converts a margin given against a 1334-unit-tall reference into pixels for this screen, e.g.
     * margin_top 20 on a 1920-pixel screen gives 20*1920/1334 = 28; the cast requires the
     * container's layout params to be LinearLayout params.
     */
    private void set_ll_top(LinearLayout ll,int margin_top){
        int top = (int)(screen_height * margin_top / 1334.0f);
        LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        // Sets only the top margin and zeroes the other three, so any side margins from the layout
        // file are replaced.
        lLp.setMargins(0,top,0,0);
        ll.setLayoutParams(lLp);
    }

    /**
     * Shows the title strip only when the shelf has a picture name; an empty or null name hides it
     * so a recycled row does not keep an old title image.
     */
    private void set_shelf_title(ViewHolder holder,Shelf shelf){
        String pic = shelf.getPic();
        if(pic != null && !pic.equals("")){
            holder.ll_shelf_title.setVisibility(View.VISIBLE);

            int color;
            color = Color.parseColor("#ffffffff");
            holder.ll_shelf_title.setBackgroundColor(color);

            // Image files are fetched by name through the get.php endpoint; the hourly date
            // parameter is appended last so the name stays the first query value.
            String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + pic;
            url += "&date="+ img_cache_date;
            LogUtil.record(Constants.TAG,"title pic:" + url);
            Glide.with(context).load(url).into(holder.iv_shelf_title);

        }else{
            holder.ll_shelf_title.setVisibility(View.GONE);
        }
    }

    //设置书写
    private void set_writings(ViewHolder holder,Shelf shelf){
        // Shows the article card and hides the other home sub-containers, including the
        // search-like strip that only product rows may show.
        holder.ll_writings.setVisibility(View.VISIBLE);
        holder.ll_goods.setVisibility(View.GONE);
        holder.ll_links.setVisibility(View.GONE);
        holder.ll_search_like.setVisibility(View.GONE);

        // All three label chips are hidden first so a recycled card shows only as many chips as
        // this article has labels.
        holder.ll_label_1.setVisibility(View.GONE);
        holder.ll_label_2.setVisibility(View.GONE);
        holder.ll_label_3.setVisibility(View.GONE);

        Writings writings = shelf.getWritings();
        // With no article data the whole card is hidden, but the title strip set earlier stays
        // visible.
        if(writings == null){
            LogUtil.record(Constants.TAG,"writings null.");
            holder.ll_writings.setVisibility(View.GONE);
            return;
        }
        try{
            int color;
            color = Color.parseColor("#ffffffff");
            holder.ll_writings.setBackgroundColor(color);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + writings.getPic();
        url += "&date=" + img_cache_date;

        // The default drawable covers both the loading period and a failed load, so the card never
        // shows a stale picture from a recycled row.
        Glide.with(context).load(url).placeholder(R.drawable.default_writing).error(R.drawable.default_writing).into(holder.iv_writings_pic);
        holder.tv_writings_titlel.setText(writings.getTitle());
        holder.tv_writings_subtitle.setText(writings.getSubtitle());

        String label = writings.getLable();
        LogUtil.record(Constants.TAG,"label: " + label);
        // The empty-string check comes first because splitting "" would yield one empty element
        // and show an empty first chip.
        if(!label.equals("")){
            // Only the first three comma-separated labels are shown; "a,b,c,d" shows chips a, b
            // and c and drops d.
            String[] arr_label = label.split(",");
            if(arr_label.length > 0){
                holder.ll_label_1.setVisibility(View.VISIBLE);
                holder.tv_writings_label_1.setText(arr_label[0]);
            }
            if(arr_label.length > 1){
                holder.ll_label_2.setVisibility(View.VISIBLE);
                holder.tv_writings_label_2.setText(arr_label[1]);
            }
            if(arr_label.length > 2){
                holder.ll_label_3.setVisibility(View.VISIBLE);
                holder.tv_writings_label_3.setText(arr_label[2]);
            }
        }

        holder.tv_writings_grateful.setText(String.valueOf(writings.getGrateful()));
        holder.tv_writings_discuss.setText(String.valueOf(writings.getDiscuss()));

        // The article object rides on the card as its tag so onClick can open it without looking
        // the row up again.
        holder.ll_writings.setTag(writings);
        holder.ll_writings.setOnClickListener(this);
    }

    //设置商品
    private void set_goods(ViewHolder holder,Shelf shelf) {
        // Shows the two-product container; the search-like strip is hidden first and then
        // re-decided at the end from the shelf flag.
        holder.ll_writings.setVisibility(View.GONE);
        holder.ll_goods.setVisibility(View.VISIBLE);
        holder.ll_links.setVisibility(View.GONE);

        holder.ll_search_like.setVisibility(View.GONE);

        // The first product is read without a null check, so a type 4 shelf must always carry
        // goods1; only goods2 may be absent.
        Goods goods1 = shelf.getGoods1();
        // Product images come from goods_pic.php by product id with fixed spec and format values,
        // plus the hourly date stamp.
        String url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",goods1.getId(),1,2);
        url += "&date=" + img_cache_date;
        Glide.with(context).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(holder.iv_goods1_pic);
        holder.tv_goods1_name.setText(goods1.getName());

        // Prices are integer cents split into yuan and a two-digit remainder; 1205 gives "￥12.05"
        // and 1230 gives "￥12.30", the ".0" branch padding remainders below 10.
        int price_int = goods1.getPrice_now() / 100;
        String price_float;
        if(goods1.getPrice_now() % 100 < 10){
            price_float = ".0" + goods1.getPrice_now() % 100;
        }else{
            price_float = "." + goods1.getPrice_now() % 100;
        }

        holder.tv_goods1_price_now.setText("￥" + price_int + price_float);

        price_int = goods1.getPrice() / 100;
        if(goods1.getPrice() % 100 < 10){
            price_float = ".0" + goods1.getPrice() % 100;
        }else{
            price_float = "." + goods1.getPrice() % 100;
        }
        holder.tv_goods1_price.setText("￥" + price_int + price_float);

        // Reads the adapter-level display mode, not the shelf type; the local type in getView does
        // not reach this method.
        if(type == 0){
            holder.tv_goods1_like.setVisibility(View.GONE);
        }else if(1 == type){
            holder.tv_goods1_like.setVisibility(View.VISIBLE);
            holder.tv_goods1_like.setText(goods1.getGratefule() + " 人喜欢");
        }

        // The shared off-sell map is keyed by product id as a string; any non-null value marks the
        // product as no longer on sale.
        String is_off_sell = CheckOffSellGoodsHelper.off_sell_goods.get(String.valueOf(goods1.getId()));
        LogUtil.record(Constants.TAG,"goods1 is_off_sell:" + goods1.getId() + "," + is_off_sell);
        if(is_off_sell != null){
            // The flag is written into the Goods object itself, so click handlers and the timer
            // that later read this same object see the current off-sell state.
            goods1.setOff_sell(1);
            holder.ll_invalid_goods1.setVisibility(View.VISIBLE);
        }else {
            goods1.setOff_sell(0);
            holder.ll_invalid_goods1.setVisibility(View.GONE);
        }

        // Both the card and the cart icon carry the same Goods object, so opening details and
        // adding to the cart act on one product record.
        holder.ll_goods1.setTag(goods1);
        holder.ll_goods1.setOnClickListener(this);
        holder.iv_goods1_gouwuche.setTag(goods1);
        holder.iv_goods1_gouwuche.setOnClickListener(this);

        Goods goods2 = shelf.getGoods2();
        if(goods2 == null){
            // INVISIBLE rather than GONE keeps the empty slot's space, so a lone first product
            // keeps its place in the row.
            holder.ll_goods2.setVisibility(View.INVISIBLE);
        }else{
            holder.ll_goods2.setVisibility(View.VISIBLE);
            url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",goods2.getId(),1,2);
            url += "&date=" + img_cache_date;
            Glide.with(context).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(holder.iv_goods2_pic);
            holder.tv_goods2_name.setText(goods2.getName());

            price_int = goods2.getPrice_now() / 100;
            if(goods2.getPrice_now() % 100 < 10){
                price_float = ".0" + goods2.getPrice_now() % 100;
            }else{
                price_float = "." + goods2.getPrice_now() % 100;
            }

            holder.tv_goods2_price_now.setText("￥" + price_int + price_float);

            price_int = goods2.getPrice() / 100;
            if(goods2.getPrice() % 100 < 10){
                price_float = ".0" + goods2.getPrice() % 100;
            }else{
                price_float = "." + goods2.getPrice() % 100;
            }
            holder.tv_goods2_price.setText("￥" + price_int + price_float);

            if(type == 0) {
                holder.tv_goods2_like.setVisibility(View.GONE);
            }else if(1 == type){
                holder.tv_goods2_like.setVisibility(View.VISIBLE);
                holder.tv_goods2_like.setText(goods2.getGratefule() + " 人喜欢");
            }

            String is_off_sell1 = CheckOffSellGoodsHelper.off_sell_goods.get(String.valueOf(goods2.getId()));
            LogUtil.record(Constants.TAG,"goods2 is_off_sell:" + goods2.getId() + "," + is_off_sell1);
            if(is_off_sell1 != null){
                goods2.setOff_sell(1);
                holder.ll_invalid_goods2.setVisibility(View.VISIBLE);
            }else {
                goods2.setOff_sell(0);
                holder.ll_invalid_goods2.setVisibility(View.GONE);
            }

            holder.ll_goods2.setTag(goods2);
            holder.ll_goods2.setOnClickListener(this);
            holder.iv_goods2_gouwuche.setTag(goods2);
            holder.iv_goods2_gouwuche.setOnClickListener(this);
        }



        LogUtil.record(Constants.TAG,"is_search_like:" + shelf.getIs_search_like());
        // Any non-zero flag shows the strip; only 0 hides it.
        if(shelf.getIs_search_like() == 0){
            holder.ll_search_like.setVisibility(View.GONE);
        }else{
            holder.ll_search_like.setVisibility(View.VISIBLE);
        }
    }

    //设置跳转
    private void set_links(ViewHolder holder,Shelf shelf) {
        // Link banners show only the banner image; the whole Shelf is the tag because the tap
        // action depends on the shelf type and its links.
        holder.ll_writings.setVisibility(View.GONE);
        holder.ll_goods.setVisibility(View.GONE);
        holder.ll_links.setVisibility(View.VISIBLE);

        holder.ll_search_like.setVisibility(View.GONE);

        // Links is read without a null check, so every shelf reaching this method must carry a
        // Links object.
        Links links = shelf.getLinks();

        try{
            int color;
            color = Color.parseColor("#ffffffff");
            holder.ll_links.setBackgroundColor(color);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + links.getPic();
        url += "&date=" + img_cache_date;
        LogUtil.record(Constants.TAG,"links pic:" + url);
        Glide.with(context).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(holder.iv_links_pic);

        // Tagging the shelf rather than the Links lets jump_to_links branch on the shelf type.
        holder.ll_links.setTag(shelf);
        holder.ll_links.setOnClickListener(this);
    }

    //设置限量商品
    private void set_limit_num_goods(ViewHolder holder, Shelf shelf) {
        // A banner picture replaces the plain title bar: with a picture the banner shows and the
        // content bar hides, without one the reverse.
        if(shelf.getPic() != null && !shelf.getPic().equals("")){
            holder.rl_title.setVisibility(View.VISIBLE);
            holder.ll_content.setVisibility(View.GONE);

            String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + shelf.getPic();
            url += "&date=" + img_cache_date;
            Glide.with(context).load(url).into(holder.iv_banner_pic);
        }else{
            holder.rl_title.setVisibility(View.GONE);
            holder.ll_content.setVisibility(View.VISIBLE);
        }

        // Each product slot is filled independently; a missing product leaves its slot INVISIBLE
        // so the other keeps its position.
        Goods goods1 = shelf.getGoods1();
        if(goods1 == null){
            holder.ll_limit_goods1.setVisibility(View.INVISIBLE);
        }else{
            holder.ll_limit_goods1.setVisibility(View.VISIBLE);
            String url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",goods1.getId(),1,2);
            url += "&date=" + img_cache_date;
            Glide.with(context).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(holder.iv_goods_pic_1);
            holder.iv_goods_name_1.setText(goods1.getName());

            // Limited-quantity rows show whole yuan only, with the cents dropped: a price of 1999
            // shows as "￥19", and the crossed-out comparison price below follows the same rule.
            int price_int = goods1.getPrice_now() / 100;
            String price_float;
            if(goods1.getPrice_now() % 100 < 10){
                price_float = ".0" + goods1.getPrice_now() % 100;
            }else{
                price_float = "." + goods1.getPrice_now() % 100;
            }
            holder.iv_goods_price_now_1.setText("￥" + price_int);

            price_int = goods1.getPrice() / 100;
            if(goods1.getPrice() % 100 < 10){
                price_float = ".0" + goods1.getPrice() % 100;
            }else{
                price_float = "." + goods1.getPrice() % 100;
            }
            // Strike-through is added to the paint's flags. The type 8 branch reuses this TextView
            // on recycled rows and takes it off again. Each branch therefore sets it on every bind.
            holder.iv_goods_price_1.getPaint().setFlags(holder.iv_goods_price_1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.iv_goods_price_1.setText("淘宝:￥" + price_int);

            // Badge size is reapplied on every bind because the limited-time branch gives the same
            // ImageView the wider size, and a recycled view would otherwise keep it.
            LinearLayout.LayoutParams lLp;
            lLp = (LinearLayout.LayoutParams) holder.iv_miaosha_1.getLayoutParams();
            lLp.width = img_miaosha_width;
            lLp.height = img_miaosha_height;
            holder.iv_miaosha_1.setLayoutParams(lLp);

            // The badge image is also reset per bind, since limited-time rows put a different
            // drawable on this same view.
            holder.iv_miaosha_1.setBackgroundResource(R.drawable.shop_icon_miaosha);

            // Off-sell wins over stock: an off-sell product shows "已失效" whatever its stock, and
            // only products still on sale are checked for stock.
            String is_off_sell = CheckOffSellGoodsHelper.off_sell_goods.get(String.valueOf(goods1.getId()));
            LogUtil.record(Constants.TAG,"limit num goods1 is_off_sell:" + goods1.getId() + "," + is_off_sell);
            if(is_off_sell != null){
                goods1.setOff_sell(1);
                holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                holder.tv_no_depot_1.setText("已失效");
            }else {
                goods1.setOff_sell(0);
                LogUtil.record(Constants.TAG,"limit num goods1 getDepot:" + goods1.getDepot());
                // Zero or negative stock counts as sold out and covers the product with the
                // sold-out text; positive stock hides the overlay.
                if(goods1.getDepot() <= 0){
                    holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                    holder.tv_no_depot_1.setText("抢光啦！\n明天请早哦");
                }else{
                    holder.ll_no_depot_1.setVisibility(View.GONE);
                }
            }

            // The click on a limited product goes straight to MallHomeHelper's detail screen, with
            // the Goods object carried as the tag.
            holder.ll_limit_goods1.setTag(goods1);
            holder.ll_limit_goods1.setOnClickListener(this);
        }

        // Second slot mirrors the first, using the _2 views and the same off-sell and stock rules.
        Goods goods2 = shelf.getGoods2();
        if(goods2 == null){
            holder.ll_limit_goods2.setVisibility(View.INVISIBLE);
        }else{
            holder.ll_limit_goods2.setVisibility(View.VISIBLE);
            String url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",goods2.getId(),1,2);
            url += "&date=" + img_cache_date;
            Glide.with(context).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(holder.iv_goods_pic_2);
            holder.iv_goods_name_2.setText(goods2.getName());

            int price_int = goods2.getPrice_now() / 100;
            String price_float;
            if(goods2.getPrice_now() % 100 < 10){
                price_float = ".0" + goods2.getPrice_now() % 100;
            }else{
                price_float = "." + goods2.getPrice_now() % 100;
            }
            holder.iv_goods_price_now_2.setText("￥" + price_int);

            price_int = goods2.getPrice() / 100;
            if(goods2.getPrice() % 100 < 10){
                price_float = ".0" + goods2.getPrice() % 100;
            }else{
                price_float = "." + goods2.getPrice() % 100;
            }
            // Adds strike-through for the same reason as the first slot; the limited-time branch
            // clears it on this view when it reuses the row.
            holder.iv_goods_price_2.getPaint().setFlags(holder.iv_goods_price_2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.iv_goods_price_2.setText("淘宝" +
                    ":￥" + price_int);

            LinearLayout.LayoutParams lLp;
            lLp = (LinearLayout.LayoutParams) holder.iv_miaosha_2.getLayoutParams();
            lLp.width = img_miaosha_width;
            lLp.height = img_miaosha_height;
            holder.iv_miaosha_2.setLayoutParams(lLp);

            holder.iv_miaosha_2.setBackgroundResource(R.drawable.shop_icon_miaosha);

            String is_off_sell = CheckOffSellGoodsHelper.off_sell_goods.get(String.valueOf(goods2.getId()));
            LogUtil.record(Constants.TAG,"limit num goods2 is_off_sell:" + goods2.getId() + "," + is_off_sell);
            if(is_off_sell != null){
                goods2.setOff_sell(1);
                holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                holder.tv_no_depot_2.setText("已失效");
            }else {
                goods2.setOff_sell(0);
                LogUtil.record(Constants.TAG,"limit num goods2 getDepot:" + goods2.getDepot());
                if(goods2.getDepot() <= 0){
                    holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                    holder.tv_no_depot_2.setText("抢光啦！\n明天请早哦");
                }else{
                    holder.ll_no_depot_2.setVisibility(View.GONE);
                }
            }

            holder.ll_limit_goods2.setTag(goods2);
            holder.ll_limit_goods2.setOnClickListener(this);
        }
    }

    /**
     * Starts the shared countdown timer if it is not already running, then lays out the banner
     * form for type 10 or the two-product form for type 8. Texts that depend on the clock are not
     * set here; they appear on the timer's next tick, at most a second later.
     */
    private void set_limit_time_goods(ViewHolder holder, Shelf shelf) {
        // Called on every limited-time bind; start_timer's null checks keep this to a single
        // running timer.
        int_timer_limit_time_goods();

        // Type 10 shows the banner and the countdown bar but no products; the countdown text
        // itself is written only by refresh_ui.
        if(10 == shelf.getType()){
            holder.rl_title.setVisibility(View.VISIBLE);
            holder.ll_content.setVisibility(View.VISIBLE);

            Links links = shelf.getLinks();
            // Without a banner picture the Glide call is skipped, so a recycled view keeps
            // whatever image it showed before.
            if(links != null && !TextUtils.isEmpty(links.getPic())){
                LogUtil.record(Constants.TAG,"banner pic:" + links.getPic());
                String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + links.getPic();
                url += "&date=" + img_cache_date;
                Glide.with(context).load(url).into(holder.iv_banner_pic);
            }

            // The product strip and divider are hidden because type 10 rows carry no products.
            holder.ll_limit_goods.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        }else if(8 == shelf.getType()){
            holder.rl_title.setVisibility(View.GONE);
            holder.ll_content.setVisibility(View.VISIBLE);
            holder.v_line.setVisibility(View.VISIBLE);
            holder.ll_limit_goods.setVisibility(View.VISIBLE);

            Goods goods1 = shelf.getGoods1();
            if(goods1 == null){
                holder.ll_limit_goods1.setVisibility(View.INVISIBLE);
            }else{
                holder.ll_limit_goods1.setVisibility(View.VISIBLE);
                // The overlay is cleared first, then shown only for off-sell or zero stock; the
                // time-window states ("尚未开始哦", "活动已结束哦") appear on the next timer tick.
                holder.ll_no_depot_1.setVisibility(View.GONE);

                String url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",goods1.getId(),1,2);
                url += "&date=" + img_cache_date;
                Glide.with(context).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(holder.iv_goods_pic_1);
                holder.iv_goods_name_1.setText(goods1.getName());

                // The large price here is getPrice_party() in whole yuan and the "原价" line below
                // uses getPrice_now(), so 2500 party and 3900 now cents show "￥25" and "原价:￥39".
                int price_int = goods1.getPrice_party() / 100;
                String price_float;
                if(goods1.getPrice_now() % 100 < 10){
                    price_float = ".0" + goods1.getPrice_now() % 100;
                }else{
                    price_float = "." + goods1.getPrice_now() % 100;
                }

                holder.iv_goods_price_now_1.setText("￥" + price_int);

                price_int = goods1.getPrice_now() / 100;
                if(goods1.getPrice() % 100 < 10){
                    price_float = ".0" + goods1.getPrice() % 100;
                }else{
                    price_float = "." + goods1.getPrice() % 100;
                }

                // Removes the strike-through flag with a bitwise AND of its complement, leaving
                // any other paint flags as they were.
                holder.iv_goods_price_1.getPaint().setFlags(holder.iv_goods_price_1.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.iv_goods_price_1.setText("原价:￥" + price_int);

                String is_off_sell = CheckOffSellGoodsHelper.off_sell_goods.get(String.valueOf(goods1.getId()));
                LogUtil.record(Constants.TAG,"limit time goods1 is_off_sell:" + goods1.getId() + "," + is_off_sell);
                if(is_off_sell != null){
                    goods1.setOff_sell(1);
                    holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                    holder.tv_no_depot_1.setText("已失效");
                }else {
                    goods1.setOff_sell(0);
                    LogUtil.record(Constants.TAG,"limit time goods1 getDepot:" + goods1.getDepot());
                    if(goods1.getDepot() <= 0){
                        holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                        holder.tv_no_depot_1.setText("抢光啦！\n明天请早哦");
                    }else{
                        holder.ll_no_depot_1.setVisibility(View.GONE);
                    }
                }

                // Limited-time rows use the wider badge size and a different drawable on the same
                // ImageView the limited-quantity branch sizes differently.
                LinearLayout.LayoutParams lLp;
                lLp = (LinearLayout.LayoutParams) holder.iv_miaosha_1.getLayoutParams();
                lLp.width = img_qianggoujia_width;
                lLp.height = img_qianggoujia_height;
                holder.iv_miaosha_1.setLayoutParams(lLp);
                holder.iv_miaosha_1.setBackgroundResource(R.drawable.home_qianggoujia);

                holder.ll_limit_goods1.setTag(goods1);
                holder.ll_limit_goods1.setOnClickListener(this);
            }

            // Second product follows the same pricing, overlay and badge steps as the first, on
            // the _2 views.
            Goods goods2 = shelf.getGoods2();
            if(goods2 == null){
                holder.ll_limit_goods2.setVisibility(View.INVISIBLE);
            }else{
                holder.ll_limit_goods2.setVisibility(View.VISIBLE);
                holder.ll_no_depot_2.setVisibility(View.GONE);

                String url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",goods2.getId(),1,2);
                url += "&date=" + img_cache_date;
                Glide.with(context).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(holder.iv_goods_pic_2);
                holder.iv_goods_name_2.setText(goods2.getName());

                int price_int = goods2.getPrice_party() / 100;
                String price_float;
                if(goods2.getPrice_now() % 100 < 10){
                    price_float = ".0" + goods2.getPrice_now() % 100;
                }else{
                    price_float = "." + goods2.getPrice_now() % 100;
                }

                holder.iv_goods_price_now_2.setText("￥" + price_int);

                price_int = goods2.getPrice_now() / 100;
                if(goods2.getPrice() % 100 < 10){
                    price_float = ".0" + goods2.getPrice() % 100;
                }else{
                    price_float = "." + goods2.getPrice() % 100;
                }
                holder.iv_goods_price_2.getPaint().setFlags(holder.iv_goods_price_2.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.iv_goods_price_2.setText("原价:￥" + price_int);

                String is_off_sell = CheckOffSellGoodsHelper.off_sell_goods.get(String.valueOf(goods2.getId()));
                LogUtil.record(Constants.TAG,"limit time goods2 is_off_sell:" + goods2.getId() + "," + is_off_sell);
                if(is_off_sell != null){
                    goods2.setOff_sell(1);
                    holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                    holder.tv_no_depot_2.setText("已失效");
                }else {
                    goods2.setOff_sell(0);
                    LogUtil.record(Constants.TAG,"limit time goods2 getDepot:" + goods2.getDepot());
                    if(goods2.getDepot() <= 0){
                        holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                        holder.tv_no_depot_2.setText("抢光啦！\n明天请早哦");
                    }else{
                        holder.ll_no_depot_2.setVisibility(View.GONE);
                    }
                }

                LinearLayout.LayoutParams lLp;
                lLp = (LinearLayout.LayoutParams) holder.iv_miaosha_2.getLayoutParams();
                lLp.width = img_qianggoujia_width;
                lLp.height = img_qianggoujia_height;
                holder.iv_miaosha_2.setLayoutParams(lLp);
                holder.iv_miaosha_2.setBackgroundResource(R.drawable.home_qianggoujia);

                holder.ll_limit_goods2.setTag(goods2);
                holder.ll_limit_goods2.setOnClickListener(this);
            }
        }
    }

    //设置优惠券
    private void set_coupon_val(ViewHolder holder, Shelf shelf) {
        // Without a coupon list the coupon container is hidden, so the row collapses even though
        // getView made it visible.
        CouponList couponList = shelf.getCoupon_list();
        if(couponList == null){
            holder.ll_coupon.setVisibility(View.GONE);
            return;
        }

        // The banner above the coupons is optional and hides when the shelf has no picture name.
        if(shelf.getPic() != null && !shelf.getPic().equals("")){
            holder.iv_coupon_banner_pic.setVisibility(View.VISIBLE);
            String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + shelf.getPic();
            url += "&date=" + img_cache_date;
            Glide.with(context).load(url).into(holder.iv_coupon_banner_pic);
        }else{
            holder.iv_coupon_banner_pic.setVisibility(View.GONE);
        }
        // Each coupon slot is independent; an absent coupon leaves its slot INVISIBLE so the
        // others keep their positions.
        if(couponList.getCoupon_1() != null){
            holder.iv_coupon_1.setVisibility(View.VISIBLE);
            Coupon coupon_1 = couponList.getCoupon_1();
            String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + coupon_1.getPic();
            url += "&date=" + img_cache_date;
            Glide.with(context).load(url).into(holder.iv_coupon_1);
            // The coupon is stored under a keyed tag, with a resource id as key as setTag(int,
            // Object) requires; onClick reads it back with the same key.
            holder.iv_coupon_1.setTag(R.string.app_name,coupon_1);
            holder.iv_coupon_1.setOnClickListener(this);
        }else{
            holder.iv_coupon_1.setVisibility(View.INVISIBLE);
        }
        if(couponList.getCoupon_2() == null){
            holder.iv_coupon_2.setVisibility(View.INVISIBLE);
        }else{
            holder.iv_coupon_2.setVisibility(View.VISIBLE);
            Coupon coupon_2 = couponList.getCoupon_2();
            String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + coupon_2.getPic();
            url += "&date=" + img_cache_date;
            Glide.with(context).load(url).into(holder.iv_coupon_2);
            holder.iv_coupon_2.setTag(R.string.app_name,coupon_2);
            holder.iv_coupon_2.setOnClickListener(this);
        }
        if(couponList.getCoupon_3() == null){
            holder.iv_coupon_3.setVisibility(View.INVISIBLE);
        }else{
            holder.iv_coupon_3.setVisibility(View.VISIBLE);
            Coupon coupon_3 = couponList.getCoupon_3();
            String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + coupon_3.getPic();
            url += "&date=" + img_cache_date;
            Glide.with(context).load(url).into(holder.iv_coupon_3);
            holder.iv_coupon_3.setTag(R.string.app_name,coupon_3);
            holder.iv_coupon_3.setOnClickListener(this);
        }
    }

    /**
     * Hands the two menu containers and the shelf's items to a new helper and lets init build the
     * menu into them, on every bind.
     */
    private void set_grid_menu_tab(ViewHolder holder, Shelf shelf) {
        GridMenuTabHelper gridMenuTabHelper = new GridMenuTabHelper(context,holder.ll_visible,holder.ll_hidden,shelf.getMenu_tab_items());
        gridMenuTabHelper.init();
    }

    /**
     * One handler for every clickable view in every row, dispatched by view id; each action runs
     * only when isFastDoubleClick returns false for its window, 1000 ms for opening pages and 2000
     * ms for cart, limited products and coupons.
     */
    public void onClick(View v) {
        switch (v.getId()){
            // The tag holds the Writings object that set_writings stored on the card, so the cast
            // matches what the bind wrote.
            case R.id.ll_writings:
                if ( ! CommonUtils.isFastDoubleClick(1000)) {
                    jump_to_tuijian((Writings)v.getTag());
                }
                break;
            case R.id.ll_goods1:
                if ( ! CommonUtils.isFastDoubleClick(1000)) {
                    jump_to_goods_detail((Goods)v.getTag());
                }
                break;
            // Cart icons carry the same Goods tag as their product card, so the cart request uses
            // the product id shown in that row.
            case R.id.iv_goods1_gouwuche:
                if ( ! CommonUtils.isFastDoubleClick(2000)) {
                    add_shopping_cart((Goods)v.getTag());
                }
                break;
            case R.id.ll_goods2:
                if ( ! CommonUtils.isFastDoubleClick(1000)) {
                    jump_to_goods_detail((Goods)v.getTag());
                }
                break;
            case R.id.iv_goods2_gouwuche:
                if ( ! CommonUtils.isFastDoubleClick(2000)) {
                    add_shopping_cart((Goods) v.getTag());
                }
                break;
            // Link banners carry the whole Shelf, so jump_to_links can branch on the shelf type.
            case R.id.ll_links:
                if ( ! CommonUtils.isFastDoubleClick(1000)) {
                    jump_to_links((Shelf) v.getTag());
                }
                break;
            // Both limited-product slots share one branch because each carries its own Goods tag.
            case R.id.ll_limit_goods1:
            case R.id.ll_limit_goods2:
                if(!CommonUtils.isFastDoubleClick(2000)){
                    Goods goods = (Goods)v.getTag();
                    MallHomeHelper.jump_to_goods_detail(context,goods);
                }
                break;
            case R.id.iv_coupon_1:
            case R.id.iv_coupon_2:
            case R.id.iv_coupon_3:
                if ( ! CommonUtils.isFastDoubleClick(2000)) {
                    // Reads the coupon back with the same key used by set_coupon_val; a view bound
                    // without that key would give null here.
                    Coupon coupon = (Coupon)v.getTag(R.string.app_name);
                    auto_coupon(coupon);
                }
                break;
            default:
                break;
        }
    }

    //跳转到推荐文章
    private void jump_to_tuijian(Writings writings){
        // Opens the article page with type 3 and the article id as a string under "data".
        Bundle data = new Bundle();
        data.putInt("type", 3);
        data.putString("data",String.valueOf(writings.getWritings_id()));
        UIHelper.jump(context, MallWebActivity.class,data);
    }

    //跳转到商品详情
    private void jump_to_goods_detail(Goods goods){
        MallHomeHelper.jump_to_goods_detail(context,goods);
    }

    //加入购物车
    private void add_shopping_cart(final Goods goods) {
        // Adds one unit of the product; on success the cart badge is raised and the cart count
        // refreshed, on failure only a message is shown.
        final ShoppingCartHelper shoppingCartHelper = new ShoppingCartHelper();
        shoppingCartHelper.add_shopping_cart(goods.getId(), 1,1, new ShoppingCartHelper.OnShoppingCartHelperCallback() {
            @Override
            public void result(int state, String msg) {
                // Only state 1 counts as success; every other state shows the failure toast.
                if(1 == state){
                    UIHelper.showMsg(context,"商品已加入购物车");
                    set_shopping_cart_red();
                    CommonHelper.check_shopping_cart_num();
                }else{
                    UIHelper.showMsg(context,"商品加入购物车失败");
                }
            }
        });
    }

    //显示购物车红点
    private void set_shopping_cart_red(){
        // The per-user config is re-created for the current uid before the flag is set, so the
        // flag is saved under the logged-in user.
        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
        UserConfigDat.getInstance().set_red("is_shopping_cart_red",1);
        UserConfigDat.getInstance().save();
        // The static badge view exists only while the main screen has set it, hence the null check
        // before showing it.
        if(MainFragmentActivity.iv_shopping_cart_red != null){
            MainFragmentActivity.iv_shopping_cart_red.setVisibility(View.VISIBLE);
        }
    }

    //跳转到URL
    private void jump_to_links(Shelf shelf){
        if(1 == shelf.getType()){
            Bundle data = new Bundle();
            data.putString("data",shelf.getLinks().getUrl());
            UIHelper.jump(context, MallWebActivity.class,data);
        }else if(2 == shelf.getType()){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(shelf.getLinks().getUrl());
            intent.setData(content_url);
            context.startActivity(intent);
        }else if(5 == shelf.getType()){

        }else if(6 == shelf.getType()){
            // A sub-shelf needs both a tag id and a title; if either is missing the tap does
            // nothing.
            Links links = shelf.getLinks();
           if(links == null || TextUtils.isEmpty(links.getTag_id()) || TextUtils.isEmpty(links.getTag_title())){
               return;
           }
            LogUtil.record(Constants.TAG,"links:" + links.getTag_id() + "," + links.getTag_title());
            // The tag id is parsed as an int, so it must be a decimal number string.
            MallHomeHelper.jump_to_mall_sub_shelf(context, Integer.parseInt(links.getTag_id()),links.getTag_title());
        }
    }



    //限时抢购的计时器
    private void start_timer() {
        // Guards against a second loop: while a timer runs, later calls do nothing.
        if(handler == null && runnable == null){
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    refresh_ui();
                    // Re-posting from inside run is what keeps the timer repeating; each tick
                    // schedules the next one 1000 ms later.
                    handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(runnable, 1000);// 打开定时器，执行操作
        }
    }

    //刷新限时抢购的倒计时和状态
    private void refresh_ui(){
        if(map_ui == null || map_ui.isEmpty()){
            return;
        }

        Iterator iter = map_ui.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();

            if(key == null){
                continue;
            }

            // Positions left with a null holder by getView, and holders with tag 0, are skipped,
            // so only rows currently showing a limited-time shelf are touched.
            ViewHolder holder= map_ui.get(key);
            if(holder == null || holder.tag == 0){
                continue;
            }
            int index = Integer.valueOf(key);
            // A position beyond the current list size is skipped, which protects against a list
            // that shrank after the row was registered.
            if(index >= shelfs.size()){
                continue;
            }
            Shelf shelf =  shelfs.get(Integer.valueOf(key));
            if( shelf == null){
                continue;
            }

            if(10 == shelf.getType()){
                // Every countdown view must be present; a holder missing any of them is skipped
                // instead of being partly updated.
                if(holder.tv_limite_time_des == null ||
                        holder.tv_limit_time_day == null ||
                        holder.tv_limit_time_day_flag == null ||
                        holder.tv_limit_time_hour == null ||
                        holder.tv_limit_time_hour_flag == null ||
                        holder.tv_limit_time_minute == null ||
                        holder.tv_limit_time_minute_flag == null ||
                        holder.tv_limit_time_second == null){
                    continue;
                }
                // Both start and end times are required; a shelf without either keeps whatever
                // text its views last had.
                if(TextUtils.isEmpty(shelf.getBegin_time()) || TextUtils.isEmpty(shelf.getEnd_time())){
                    continue;
                }
                // A parse failure in juli_time yields 0, which this check treats as an ended sale.
                long juli_end_time = juli_time(shelf.getEnd_time());
                // After the end, the status line shows the end time and every digit and unit view
                // is hidden.
                if(juli_end_time <= 0){
                    holder.tv_limite_time_des.setText("活动结束时间: " + shelf.getEnd_time());
                    holder.tv_limit_time_day.setVisibility(View.GONE);
                    holder.tv_limit_time_day_flag.setVisibility(View.GONE);
                    holder.tv_limit_time_hour.setVisibility(View.GONE);
                    holder.tv_limit_time_hour_flag.setVisibility(View.GONE);
                    holder.tv_limit_time_minute.setVisibility(View.GONE);
                    holder.tv_limit_time_minute_flag.setVisibility(View.GONE);
                    holder.tv_limit_time_second.setVisibility(View.GONE);
                    continue;
                }
                // A start time already in the past means the sale is running, so the countdown
                // shows time left until the end.
                if( juli_time(shelf.getBegin_time()) < 0){
                    holder.tv_limite_time_des.setText("离活动结束还有 ");
                    // Cast to int for sec_to_time; e.g. 90061 seconds left gives day "01", hour
                    // "01", minute "01", second "01".
                    String[] d_str = sec_to_time((int)juli_end_time);
                    // The day fields hide when fewer than a full day remains, so 3725 seconds
                    // shows only 01:02:05.
                    if(d_str[0].equals("00")){
                        holder.tv_limit_time_day.setVisibility(View.GONE);
                        holder.tv_limit_time_day_flag.setVisibility(View.GONE);
                    }else{
                        holder.tv_limit_time_day.setVisibility(View.VISIBLE);
                        holder.tv_limit_time_day_flag.setVisibility(View.VISIBLE);
                        holder.tv_limit_time_day.setText(d_str[0]);
                    }
                    holder.tv_limit_time_hour.setVisibility(View.VISIBLE);
                    holder.tv_limit_time_hour_flag.setVisibility(View.VISIBLE);
                    holder.tv_limit_time_minute.setVisibility(View.VISIBLE);
                    holder.tv_limit_time_minute_flag.setVisibility(View.VISIBLE);
                    holder.tv_limit_time_second.setVisibility(View.VISIBLE);
                    holder.tv_limit_time_hour.setText(d_str[1]);
                    holder.tv_limit_time_minute.setText(d_str[2]);
                    holder.tv_limit_time_second.setText(d_str[3]);
                }else{
                    // Reached when the start is in the future or exactly now; a start time that
                    // fails to parse also lands here, since juli_time returns 0.
                    long juli_begin_time = juli_time(shelf.getBegin_time());
                    String[] d_str = sec_to_time((int)juli_begin_time);
                    // Two-digit day strings compare like numbers, so a start two or more days away
                    // shows the start timestamp, and anything closer shows a live countdown; 1 day
                    // 23 hours ahead counts down, 2 days ahead does not.
                    if(d_str[0].compareTo("02") >= 0 ){
                        holder.tv_limite_time_des.setText("活动开始时间: " + shelf.getBegin_time());
                        holder.tv_limit_time_day.setVisibility(View.GONE);
                        holder.tv_limit_time_day_flag.setVisibility(View.GONE);
                        holder.tv_limit_time_hour.setVisibility(View.GONE);
                        holder.tv_limit_time_hour_flag.setVisibility(View.GONE);
                        holder.tv_limit_time_minute.setVisibility(View.GONE);
                        holder.tv_limit_time_minute_flag.setVisibility(View.GONE);
                        holder.tv_limit_time_second.setVisibility(View.GONE);
                    }else{
                        holder.tv_limite_time_des.setText("离活动开始还有 ");
                        if(d_str[0].equals("00")){
                            holder.tv_limit_time_day.setVisibility(View.GONE);
                            holder.tv_limit_time_day_flag.setVisibility(View.GONE);
                        }else{
                            holder.tv_limit_time_day.setVisibility(View.VISIBLE);
                            holder.tv_limit_time_day_flag.setVisibility(View.VISIBLE);
                            holder.tv_limit_time_day.setText(d_str[0]);
                        }
                        holder.tv_limit_time_hour.setVisibility(View.VISIBLE);
                        holder.tv_limit_time_hour_flag.setVisibility(View.VISIBLE);
                        holder.tv_limit_time_minute.setVisibility(View.VISIBLE);
                        holder.tv_limit_time_minute_flag.setVisibility(View.VISIBLE);
                        holder.tv_limit_time_second.setVisibility(View.VISIBLE);
                        holder.tv_limit_time_hour.setText(d_str[1]);
                        holder.tv_limit_time_minute.setText(d_str[2]);
                        holder.tv_limit_time_second.setText(d_str[3]);
                    }
                }
            }else if(8 == shelf.getType()){
                // The first product's overlay is updated only when the product, its overlay views
                // and both times are present; otherwise the loop moves on to the second product.
                Goods goods1 = shelf.getGoods1();
                if(goods1 != null && holder.ll_no_depot_1 != null && holder.tv_no_depot_1 != null
                        && !TextUtils.isEmpty(shelf.getBegin_time()) && !TextUtils.isEmpty(shelf.getEnd_time())){
                    // The off-sell flag was written into this Goods object at bind time, so it
                    // wins over every time-based state here as well.
                    if(goods1.getOff_sell() > 0){
                        holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                        holder.tv_no_depot_1.setText("已失效");
                    }else{
                        // Order of checks: ended first, then running with or without stock, then
                        // not yet started.
                        long juli_end_time = juli_time(shelf.getEnd_time());
                        if(juli_end_time <= 0){
                            holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                            holder.tv_no_depot_1.setText("活动已结束哦");
                        }else{
                            // While the sale is running, the overlay is hidden only when stock
                            // remains. With no stock, the overlay shows the sold-out text.
                            if( juli_time(shelf.getBegin_time()) < 0){
                                if(goods1.getDepot() > 0){
                                    holder.ll_no_depot_1.setVisibility(View.GONE);
                                }else{
                                    holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                                    holder.tv_no_depot_1.setText("抢光啦！\n明天请早哦");
                                }
                            }else{
                                // Before the start the overlay covers the product whatever its
                                // stock.
                                holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                                holder.tv_no_depot_1.setText("尚未开始哦");
                            }
                        }
                    }

                }
                // The second product's checks use continue, which only ends this position's work
                // since nothing follows them in the loop body.
                Goods goods2 = shelf.getGoods2();
                if(goods2 != null){
                    if(holder.ll_no_depot_2 == null || holder.tv_no_depot_2 == null){
                        continue;
                    }
                    if(TextUtils.isEmpty(shelf.getBegin_time()) || TextUtils.isEmpty(shelf.getEnd_time())){
                        continue;
                    }
                    if(goods2.getOff_sell() > 0){
                        holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                        holder.tv_no_depot_2.setText("已失效");
                    }else{
                        long juli_end_time = juli_time(shelf.getEnd_time());
                        if(juli_end_time <= 0){
                            holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                            holder.tv_no_depot_2.setText("活动已结束哦");
                        }else {
                            if( juli_time(shelf.getBegin_time()) < 0){
                                if(goods2.getDepot() > 0){
                                    holder.ll_no_depot_2.setVisibility(View.GONE);
                                }else{
                                    holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                                    holder.tv_no_depot_2.setText("抢光啦！\n明天请早哦");
                                }
                            }else{
                                holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                                holder.tv_no_depot_2.setText("尚未开始哦");
                            }
                        }

                    }
                }
            }

        }
    }

    /** 指定时间距现在的秒数 **/
    private long juli_time(String str_date) {
        // A new formatter on every call, since SimpleDateFormat keeps parse state in the instance.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long juli_time = 0L;
        Date d;
        try {
            d = sdf.parse(str_date);
            long time = d.getTime() / 1000L;
            long curtime = System.currentTimeMillis()/1000;
            // Both sides are truncated to whole seconds before subtracting, so a time 1.5 s ahead
            // can come out as 1 or 2 depending on the millisecond part of the clock.
            juli_time = time - curtime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return juli_time;
    }

    //秒数转为天、时、分、秒
    private String[] sec_to_time(int time) {
        String[] str = { "00", "00", "00", "00" };
        if (time > 0) {
            int day = 0;
            int hour = 0;
            int second = 0;
            int minute = time / 60;
            // Under one hour only the seconds need working out; hour and day stay 0.
            if (minute < 60) {
                second = time % 60;
            } else {
                hour = minute / 60;
                minute = minute % 60;
                // Seconds are what remain after whole hours and minutes; for 3725, hour 1 and
                // minute 2 leave 3725 - 3600 - 120 = 5.
                second = time - hour * 3600 - minute * 60;
                // Hours of 24 or more roll into days, e.g. 25 hours becomes day 1, hour 1.
                if (hour >= 24) {
                    day = hour / 24;
                    hour = hour % 24;
                }
            }
            str[0] = unitFormat(day);
            str[1] = unitFormat(hour);
            str[2] = unitFormat(minute);
            str[3] = unitFormat(second);
        }
        return str;
    }

    /**
     * Formats seconds as "HH:MM:SS", with "00:00" for zero or less and "99:59:59" once the hours
     * pass 99; 125 gives "00:02:05" and 3725 gives "01:02:05".
     */
    private String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // The cap applies from 100 hours, i.e. 360000 seconds or more, so the result never
                // needs more than two hour digits.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                        + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero, e.g. 7 becomes "07"; 10 and above, and negative numbers,
     * are returned as plain digits.
     */
    public String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Removes the pending tick, drops the handler and runnable so the next limited-time bind
     * starts a fresh timer, and clears map_ui so no holder is repainted afterwards.
     */
    public void stop_timer(){
        if(handler != null && runnable != null){
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
            // Clearing the map here means rows still on screen stay unregistered until getView
            // binds them again.
            map_ui.clear();
        }
    }

    /**
     * Public entry to start the shared timer; it does nothing while one is already running.
     */
    public void int_timer_limit_time_goods(){
        start_timer();
    }

    //领取优惠券
    private void auto_coupon(Coupon coupon) {
        // A uid of zero or below is treated as logged out and sends the user to the login screen
        // without a request.
        int uid = ConfigDat.getInstance().getUid();
        if(uid <= 0){
            UIHelper.jump(context, LoginActivity.class);
        }else{
            // The adapter registers itself as the callback, so the reply arrives in
            // onHttpAsyncCallBack with the same request code 41 passed as the first parameter.
            HttpAsync async = new HttpAsync(context);
            async.addOnHttpAsyncCallBackListener(this);
            // Runs on the shared thread pool from ThreadPoolUtil; the third parameter is passed as
            // an empty string.
            async.executeOnExecutor(ThreadPoolUtil.executorService, new String[]{String.valueOf(41), coupon.getCoupon_type(),""});
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        int request_code = Integer.parseInt((String)params[0]);
        int rst = Integer.parseInt((String)params[1]);
        switch (request_code) {
            //领取优惠券
            case 41:
                // Result 1 shows the success dialog and raises the coupon badge; -1 maps the error
                // number to one of three messages, -1004 and -2 show the shared server and JSON
                // error screens, and other results show nothing.
                if(1 == rst){
                    show_receive_coupon_rst_dlg(R.drawable.shop_icon_success,"领取优惠券成功");
                    set_coupon_red();
                }else if(-1 == rst){
                    int errno = Integer.parseInt((String) params[2]);
                    if(2706 == errno){//优惠券已拥有
                        show_receive_coupon_rst_dlg(R.drawable.shop_icon_tishi,"您已领取优惠券");
                    }else if(2707 == errno) //优惠券没地了
                    {
                        show_receive_coupon_rst_dlg(R.drawable.shop_icon_tishi,"优惠券已经领光");
                    }
                    else{
                        show_receive_coupon_rst_dlg(R.drawable.shop_icon_tishi,"领取优惠券失败");
                    }
                }else if(-1004 == rst){
                    UIHelper.showServerException(context);
                }else if(-2 == rst){
                    UIHelper.showJsonException(context);
                }
                break;
            default:
                break;
        }
    }

    private void show_receive_coupon_rst_dlg(int resid,String msg){
        // One dialog is created on first use and reused, so each result replaces the previous
        // message instead of stacking dialogs.
        if(receiveCouponRstDlg == null){
            receiveCouponRstDlg = new ReceiveCouponRstDlg(context);
        }
        receiveCouponRstDlg.show(resid,msg);
    }

    //显示优惠券红点
    private void set_coupon_red(){
        // Same pattern as the cart badge: reload the config for the current uid, set the flag,
        // save, then show the static badge if the main screen has one.
        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
        UserConfigDat.getInstance().set_red("is_coupon_red",1);
        UserConfigDat.getInstance().save();
        if(MainFragmentActivity.iv_personal_red != null){
            MainFragmentActivity.iv_personal_red.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches every child view of the shared item layout so recycled rows skip findViewById; all
     * row kinds use the same holder shape.
     */
    static class ViewHolder {
        LinearLayout ll_home;

        LinearLayout ll_shelf_title;
        ImageView iv_shelf_title;

        LinearLayout ll_writings;
        ImageView iv_writings_pic;
        TextView tv_writings_titlel;
        TextView tv_writings_subtitle;
        LinearLayout ll_label_1;
        TextView tv_writings_label_1;
        LinearLayout ll_label_2;
        TextView tv_writings_label_2;
        LinearLayout ll_label_3;
        TextView tv_writings_label_3;
        TextView tv_writings_grateful;
        TextView tv_writings_discuss;

        LinearLayout ll_search_like;

        LinearLayout ll_goods;
        LinearLayout ll_goods1;
        ImageView iv_goods1_pic;
        TextView tv_goods1_name;
        TextView tv_goods1_price_now;
        TextView tv_goods1_price;
        TextView tv_goods1_like;
        ImageView iv_goods1_gouwuche;
        LinearLayout ll_invalid_goods1;

        LinearLayout ll_goods2;
        ImageView iv_goods2_pic;
        TextView tv_goods2_name;
        TextView tv_goods2_price_now;
        TextView tv_goods2_price;
        TextView tv_goods2_like;
        ImageView iv_goods2_gouwuche;
        LinearLayout ll_invalid_goods2;

        LinearLayout ll_links;
        ImageView iv_links_pic;


        LinearLayout ll_limit;

        RelativeLayout rl_title;
        LinearLayout ll_content;
        ImageView iv_limit_time_pic;
        TextView tv_limite_time_des;
        TextView tv_limit_time_day;
        TextView tv_limit_time_day_flag;
        TextView tv_limit_time_hour;
        TextView tv_limit_time_hour_flag;
        TextView tv_limit_time_minute;
        TextView tv_limit_time_minute_flag;
        TextView tv_limit_time_second;

        ImageView iv_banner_pic;
        View v_line;

        LinearLayout ll_limit_goods;

        LinearLayout ll_limit_goods1;
        ImageView iv_goods_pic_1;
        TextView iv_goods_name_1;
        TextView iv_goods_price_now_1;
        TextView iv_goods_price_1;
        LinearLayout ll_no_depot_1;
        TextView tv_no_depot_1;
        ImageView iv_miaosha_1;

        LinearLayout ll_limit_goods2;
        ImageView iv_goods_pic_2;
        TextView iv_goods_name_2;
        TextView iv_goods_price_now_2;
        TextView iv_goods_price_2;
        LinearLayout ll_no_depot_2;
        TextView tv_no_depot_2;
        ImageView iv_miaosha_2;

        LinearLayout ll_coupon;
        ImageView iv_coupon_banner_pic;
        ImageView iv_coupon_1;
        ImageView iv_coupon_2;
        ImageView iv_coupon_3;

        LinearLayout ll_grid_menu;
        LinearLayout ll_visible;
        LinearLayout ll_hidden;


        /**
         * 1 while the holder shows a limited-time shelf (type 8 or 10), 0 otherwise; getView
         * resets it on every bind and refresh_ui skips holders left at 0.
         */
        int tag = 0;
    }
}
