/*
 * Feeds a list of shelves to a list view, where a type 10 shelf becomes a title row with a picture
 * and a sale countdown and a type 8 shelf becomes a row of up to two goods with prices and a stock
 * overlay; any other type only gets its top margin set. getView binds each row and records its
 * ViewHolder in the static map_ui under the row position. A static Handler started from the
 * constructor calls refresh_ui once a second, which looks up the holders by position and rewrites
 * the countdown texts and goods overlays from each shelf's begin and end times. The handler,
 * runnable and map are static and so shared by every instance, and building a new adapter stops
 * the previous timer and clears the map before starting its own. A tap on a goods cell opens that
 * goods' detail page through MallHomeHelper.
 */
package com.lantelor.toylite.adapter;

import android.app.Activity;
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
import com.lantelor.toylite.helper.MallHomeHelper;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.Links;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallHomeLimitTimeGoodsAdapter extends BaseAdapter implements View.OnClickListener {
    private Activity context;
    private List<Shelf> shelfList;
    private int screen_height;
    private LayoutInflater inflater;
    /**
     * Whole hours since the epoch, added as a date parameter to every image URL so the URL stays
     * the same within an hour and changes at the next hour; for example 7,200,000 ms gives 2.
     */
    private int img_cache_date = 0;

    /**
     * Shared by all instances: start_timer creates them only when both are null, and stop_timer
     * clears both.
     */
    private static Handler handler = null;
    private static Runnable runnable = null;

    /**
     * Row position as a string mapped to the holder now bound to it; written by getView, read by
     * refresh_ui and emptied by stop_timer.
     */
    private static Map<String, ViewHolder> map_ui = new HashMap<String, ViewHolder>();

    public MallHomeLimitTimeGoodsAdapter(Activity context, List<Shelf> shelfList) {
        this.context = context;
        this.shelfList = shelfList;

        // Used by set_ll_top to scale each shelf's top margin to this screen.
        this.screen_height = DensityUtil.getScreenHeight(context);
        inflater = LayoutInflater.from(context);

        img_cache_date = (int) (System.currentTimeMillis()/1000/60/60);

        // Stopping first removes a runnable left by an earlier adapter, since start_timer does
        // nothing while the static fields are set.
        stop_timer();
        start_timer();
    }

    @Override
    public int getCount() {
        // One list row per shelf, so position indexes shelfList directly.
        return shelfList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_limited_goods, null);
            //标题
            holder.rl_title = (RelativeLayout) convertView.findViewById(R.id.rl_title);
            //标题-内容
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            //标题-限时抢购图标
            holder.iv_limit_time_pic = (ImageView) convertView.findViewById(R.id.iv_limit_time_pic);
            //标题-活动倒计时说明
            holder.tv_end_time_des = (TextView) convertView.findViewById(R.id.tv_end_time_des);
            //标题-活动剩余时间
            holder.tv_end_time_left = (TextView) convertView.findViewById(R.id.tv_end_time_left);
            //ll(控制view-view位置)
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            //banner图片
            holder.iv_banner_pic = (ImageView) convertView.findViewById(R.id.iv_banner_pic);

            //线条
            holder.v_line = (View) convertView.findViewById(R.id.v_line);
            //内容区
            holder.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods);
            //左边商品
            holder.ll_goods1 = (LinearLayout) convertView.findViewById(R.id.ll_goods1);
            //左边商品图
            holder.iv_goods_pic_1 = (ImageView) convertView.findViewById(R.id.iv_goods_pic_1);
            //左边商品名称
            holder.iv_goods_name_1 = (TextView) convertView.findViewById(R.id.iv_goods_name_1);
            //左边商品原价
            holder.iv_goods_price_1 = (TextView) convertView.findViewById(R.id.iv_goods_price_1);
            //左边商品现价
            holder.iv_goods_price_now_1 = (TextView) convertView.findViewById(R.id.iv_goods_price_now_1);
            //左边商品售空
            holder.ll_no_depot_1 = (LinearLayout) convertView.findViewById(R.id.ll_no_depot_1);
            //左边商品售空
            holder.tv_no_depot_1 = (TextView) convertView.findViewById(R.id.tv_no_depot_1);
            //右边商品
            holder.ll_goods2 = (LinearLayout) convertView.findViewById(R.id.ll_goods2);
            //右边商品图
            holder.iv_goods_pic_2 = (ImageView) convertView.findViewById(R.id.iv_goods_pic_2);
            //右边商品名称
            holder.iv_goods_name_2 = (TextView) convertView.findViewById(R.id.iv_goods_name_2);
            //右边商品原价
            holder.iv_goods_price_2 = (TextView) convertView.findViewById(R.id.iv_goods_price_2);
            //右边商品现价
            holder.iv_goods_price_now_2 = (TextView) convertView.findViewById(R.id.iv_goods_price_now_2);
            //右边商品售空
            holder.ll_no_depot_2 = (LinearLayout) convertView.findViewById(R.id.ll_no_depot_2);
            //右边商品售空
            holder.tv_no_depot_2 = (TextView) convertView.findViewById(R.id.tv_no_depot_2);

            // The holder rides on the view so a recycled convertView skips all the findViewById
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Lets refresh_ui find the holder now showing this position. A recycled holder's old key
        // is removed first, so the holder is stored only under its new key.
        map_ui.values().remove(holder);
        map_ui.put(String.valueOf(position), holder);

        Shelf shelf = shelfList.get(position);
        // Applied to every row, whatever its type, before the type-specific binding.
        set_ll_top(holder.ll, shelf.getMargin_top());
        // Type 10 is the title row; the countdown text in it is written by refresh_ui, not here.
        if (10 == shelf.getType()) {
            holder.rl_title.setVisibility(View.VISIBLE);
            //1:图片
            Links links = shelf.getLinks();
            if (links != null && !TextUtils.isEmpty(links.getPic())) {
                LogUtil.record(Constants.TAG, "banner pic:" + links.getPic());
                // The picture name from the shelf links goes into the fn parameter, with the
                // hourly cache value appended; nothing is loaded when the links or the name are
                // empty.
                String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?" + "fn=" + links.getPic() + "&date=" + img_cache_date;
                Glide.with(context)
                        .load(url)
                        .into(holder.iv_limit_time_pic);
            }
            // A recycled view may have been a goods row, so the goods area and line are hidden
            // explicitly.
            holder.ll_goods.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        } else if (8 == shelf.getType()) {
            holder.rl_title.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.VISIBLE);
            //2:商品2个显示
            holder.ll_goods.setVisibility(View.VISIBLE);
            //1:处理第1个商品
            Goods goods1 = shelf.getGoods1();
            // INVISIBLE keeps the cell's space, so a single right-hand goods stays on the right.
            if (goods1 == null) {
                //不显示该商品
                holder.ll_goods1.setVisibility(View.INVISIBLE);
            } else {
                holder.ll_goods1.setVisibility(View.VISIBLE);
                // Reset before the stock check below; refresh_ui may replace this within a second
                // based on the sale times.
                holder.ll_no_depot_1.setVisibility(View.GONE);

                //显示：商品小图
                String url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s", goods1.getId(), 1, 2);
                url = url + "&date=" + img_cache_date;
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.default_goods)
                        .error(R.drawable.default_goods)
                        .into(holder.iv_goods_pic_1);

                //商品名称
                holder.iv_goods_name_1.setText(goods1.getName());
                //显示：商品现价
                String price_now_suffix = "";
                // Prices are integers in hundredths; integer division keeps the whole units, so
                // 1999 becomes 19.
                int price_now_high = goods1.getPrice_now() / 100;
                if (goods1.getPrice_now() % 100 < 10) {
                    price_now_suffix = ".0" + goods1.getPrice_now() % 100;
                } else {
                    price_now_suffix = "." + goods1.getPrice_now() % 100;
                }
                // Only the whole units are shown, for example "￥19" for 1999.
                holder.iv_goods_price_now_1.setText("￥" + price_now_high);
                //显示：商品原价
                String price_suffix = "";
                int price_high = goods1.getPrice() / 100;
                if (goods1.getPrice() % 100 < 10) {
                    price_suffix = ".0" + goods1.getPrice() % 100;
                } else {
                    price_suffix = "." + goods1.getPrice() % 100;
                }
                holder.iv_goods_price_1.setText("淘宝:￥" + price_high);
                //显示：商品是否售空
                if (goods1.getDepot() <= 0) {
                    holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                    holder.tv_no_depot_1.setText("抢光啦！\n明天继续哦");
                } else {
                    holder.ll_no_depot_1.setVisibility(View.GONE);
                }

                //监听
                holder.ll_goods1.setTag(goods1);
                // The goods object is stored in the tag so onClick can open it; the adapter itself
                // is the listener for every cell.
                holder.ll_goods1.setOnClickListener(this);
            }

            //2:处理第2个商品
            Goods goods2 = shelf.getGoods2();
            if (goods2 == null) {
                //不显示该商品
                holder.ll_goods2.setVisibility(View.INVISIBLE);
            } else {
                holder.ll_goods2.setVisibility(View.VISIBLE);
                holder.ll_no_depot_2.setVisibility(View.GONE);

                //显示：商品小图
                String url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s", goods2.getId(), 1, 2);
                url = url + "&date=" + img_cache_date;
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.default_goods)
                        .error(R.drawable.default_goods)
                        .into(holder.iv_goods_pic_2);
                //商品名称
                holder.iv_goods_name_2.setText(goods2.getName());
                //显示：商品现价
                String price_now_suffix = "";
                int price_now_high = goods2.getPrice_now() / 100;
                if (goods2.getPrice_now() % 100 < 10) {
                    price_now_suffix = ".0" + goods2.getPrice_now() % 100;
                } else {
                    price_now_suffix = "." + goods2.getPrice_now() % 100;
                }
                holder.iv_goods_price_now_2.setText("￥" + price_now_high );
                //显示：商品原价
                String price_suffix = "";
                int price_high = goods2.getPrice() / 100;
                if (goods2.getPrice() % 100 < 10) {
                    price_suffix = ".0" + goods2.getPrice() % 100;
                } else {
                    price_suffix = "." + goods2.getPrice() % 100;
                }
                holder.iv_goods_price_2.setText("淘宝:￥" + price_high);
                //显示：商品是否售空
                if (goods2.getDepot() <= 0) {
                    holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                    holder.tv_no_depot_2.setText("抢光啦！\n明天继续哦");
                } else {
                    holder.ll_no_depot_2.setVisibility(View.GONE);
                }

                //监听
                holder.ll_goods2.setTag(goods2);
                holder.ll_goods2.setOnClickListener(this);
            }
        }

        return convertView;
    }

    //活动模块边距
    private void set_ll_top(LinearLayout ll, int margin_top) {
        // Scales margin_top by screen_height / 1334, so a margin of 20 becomes 40 on a 2668 px
        // tall screen; the int cast truncates.
        int layout_ll_top = (int) ((margin_top * screen_height) / 1334.0f);
        // The row's ll must sit in a LinearLayout, or this cast throws ClassCastException.
        LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lLp.setMargins(0, layout_ll_top, 0, 0);
        ll.setLayoutParams(lLp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goods1:
            case R.id.ll_goods2:
                // Repeated taps are filtered by CommonUtils.isFastDoubleClick with 2000, so only
                // the first of a quick series opens the page.
                if (!CommonUtils.isFastDoubleClick(2000)) {
                    // The tag holds the Goods set in getView for this cell.
                    Goods goods = (Goods)v.getTag();
                    MallHomeHelper.jump_to_goods_detail(context, goods);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches the views of one inflated row; the same instance is reused across positions as the
     * list recycles views.
     */
    static class ViewHolder {
        RelativeLayout rl_title;
        LinearLayout ll_content;
        ImageView iv_limit_time_pic;
        TextView tv_end_time_des;
        TextView tv_end_time_left;
        LinearLayout ll;
        ImageView iv_banner_pic;

        View   v_line;
        LinearLayout ll_goods;
        LinearLayout ll_goods1;
        ImageView iv_goods_pic_1;
        TextView iv_goods_name_1;
        TextView iv_goods_price_1;
        TextView iv_goods_price_now_1;
        LinearLayout ll_no_depot_1;
        TextView tv_no_depot_1;
        LinearLayout ll_goods2;
        ImageView iv_goods_pic_2;
        TextView iv_goods_name_2;
        TextView iv_goods_price_2;
        TextView iv_goods_price_now_2;
        LinearLayout ll_no_depot_2;
        TextView tv_no_depot_2;
    }

    /*******************刷新ui(ex.每隔1s刷新活动倒计时)*************************/
    private void start_timer() {
        // Handler() binds to the looper of the thread that runs the constructor, so refresh_ui
        // runs on that thread. The runnable posts itself again every 1000 ms until stop_timer
        // removes it or the activity is finishing.
        if ((handler == null) && (runnable == null)) {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Once the activity finishes, the timer removes itself and clears map_ui
                    // instead of rescheduling.
                    if (context.isFinishing()) {
                        stop_timer();
                        return;
                    }
                    refresh_ui();
                    handler.postDelayed(this, 1000);
                }
            };
            // The first refresh happens one second after construction, not immediately.
            handler.postDelayed(runnable, 1000);
        }
    }

    private void refresh_ui() {
        // Nothing to update until getView has stored at least one holder.
        if ((map_ui == null) || (map_ui.isEmpty())) {
            return;
        }

        // Positions with no stored holder are not bound to any visible row and are skipped.
        for (int i = 0; i < shelfList.size(); i++) {
            ViewHolder holder = map_ui.get(String.valueOf(i));
            if (holder == null) {
                continue;
            }

            Shelf shelf = shelfList.get(i);
            if (10 == shelf.getType()) {
                if ((holder.tv_end_time_left == null) || (holder.tv_end_time_des == null)) {
                    continue;
                }
                // Both times are needed, because the countdown state depends on each of them.
                if (TextUtils.isEmpty(shelf.getBegin_time()) || TextUtils.isEmpty(shelf.getEnd_time())) {
                    continue;
                }
                //活动时间
                long juli_end_time = juli_time(shelf.getEnd_time());
                //已结束
                if (juli_end_time <= 0) {
                    // juli_time returns seconds until the given time, so zero or less means the
                    // end has passed; an unparsable time also returns 0 and lands here.
                    holder.tv_end_time_des.setText("活动结束时间: ");
                    holder.tv_end_time_left.setText(shelf.getEnd_time());
                } else {
                    long juli_begin_time = juli_time(shelf.getBegin_time());
                    // A negative begin distance means the sale is running; begin exactly now (0)
                    // still counts as not started.
                    if (juli_begin_time < 0) {
                        // Seconds to the end become a clock text, for example 3725 s gives
                        // "01:02:05".
                        String str_secTotime = secToTime((int) juli_end_time);
                        holder.tv_end_time_des.setText("离结束还有: ");
                        holder.tv_end_time_left.setText(str_secTotime);
                    } else {
                        holder.tv_end_time_des.setText("活动开始时间: ");
                        holder.tv_end_time_left.setText(shelf.getBegin_time());
                    }
                }
            } else if (8 == shelf.getType()) {
                //商品1是否售空
                Goods goods1 = shelf.getGoods1();
                // On goods rows the sale state overrides the stock overlay. Ended or not yet
                // started shows the overlay with that text. During the sale the overlay is hidden
                // only when stock is above 0, otherwise it shows the sold-out text.
                if (goods1 != null && (holder.ll_no_depot_1 != null) && (holder.tv_no_depot_1 != null)
                        && !TextUtils.isEmpty(shelf.getBegin_time()) && !TextUtils.isEmpty(shelf.getEnd_time())) {
                    //活动时间
                    long juli_end_time = juli_time(shelf.getEnd_time());
                    //已结束
                    if (juli_end_time <= 0) {
                        holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                        holder.tv_no_depot_1.setText("活动已结束哦");
                    } else {
                        long juli_begin_time = juli_time(shelf.getBegin_time());
                        if (juli_begin_time < 0) {
                            if (goods1.getDepot() <= 0) {
                                holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                                holder.tv_no_depot_1.setText("抢光啦！\n明天继续哦");
                            } else {
                                holder.ll_no_depot_1.setVisibility(View.GONE);
                            }
                        } else {
                            holder.ll_no_depot_1.setVisibility(View.VISIBLE);
                            holder.tv_no_depot_1.setText("尚未开始哦");
                        }
                    }
                }
                //商品2是否售空
                Goods goods2 = shelf.getGoods2();
                // The continue statements here skip to the next shelf, which has the same effect
                // as goods1's combined condition because goods2 is the last step for this row.
                if (goods2 != null) {
                    if ((holder.ll_no_depot_2 == null) || (holder.tv_no_depot_2 == null)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(shelf.getBegin_time()) || TextUtils.isEmpty(shelf.getEnd_time())) {
                        continue;
                    }
                    //活动时间
                    long juli_end_time = juli_time(shelf.getEnd_time());
                    //已结束
                    if (juli_end_time <= 0) {
                        holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                        holder.tv_no_depot_2.setText("活动已结束哦");
                    } else {
                        long juli_begin_time = juli_time(shelf.getBegin_time());
                        if (juli_begin_time < 0) {
                            if (goods2.getDepot() <= 0) {
                                holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                                holder.tv_no_depot_2.setText("抢光啦！\n明天继续哦");
                            } else {
                                holder.ll_no_depot_2.setVisibility(View.GONE);
                            }
                        } else {
                            holder.ll_no_depot_2.setVisibility(View.VISIBLE);
                            holder.tv_no_depot_2.setText("尚未开始哦");
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns target minus now
     * in whole seconds, for example an end one hour ahead gives 3600. Callers check for empty
     * strings first; a ParseException is printed and 0 is returned.
     */
    private long juli_time(String str_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long juli_time = 0;
        try {
            Date d = sdf.parse(str_date);
            long time = d.getTime() / 1000;
            long curtime = System.currentTimeMillis() / 1000;
            juli_time = time - curtime;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return juli_time;
    }

    /**
     * Formats seconds as a clock text: zero or less gives "00:00"; under an hour gives "00:MM:SS",
     * for example 125 gives "00:02:05"; otherwise "HH:MM:SS", capped at "99:59:59" once the hour
     * count passes 99 (360000 s or more).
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
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                // The remaining seconds after whole hours and minutes: for 3725, 3725 - 3600 - 120
                // = 5.
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits, for example 7 gives "07"; other values, including negatives, are
     * returned unchanged.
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
     * Acts only when a timer exists; clearing map_ui drops holders of the old list so the next
     * adapter starts with no stale positions.
     */
    private void stop_timer() {
        if ((handler != null) && (runnable != null)) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
            map_ui.clear();
        }
    }

}
