/*
 * Binds each row of a list of string-keyed maps to one mall_item view. Each view holds an optional
 * title banner, up to seven product images (a single item and two groups of three) and a like
 * counter. Images come through Glide from a server address built from each image name, and each is
 * resized to a fixed fraction of the screen width. setScreenSize must therefore be called before
 * rows are bound, or every image gets zero width. Tapping a product opens MallWebActivity with its
 * id, and tapping the like icon updates the row's map and sends a request on a background thread.
 */
package com.lantelor.toylite.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.MallWebActivity;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MallItemAdapter extends BaseAdapter {

    /**
     * Screen width in pixels that every image width is scaled from; it stays 0 until setScreenSize
     * is called.
     */
    private int SCREEN_W = 0;
    private int SCREEN_H = 0;
    private Context context;
    /**
     * Each map must carry "titleUrl" (String), "itemId" (int[]), "itemUrl" (String[]) and
     * "goodTimes" (Integer), and may carry "goodState"; getView reads them on every bind.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    private LayoutInflater inflater;
    private OKHttpUtil http;

    public MallItemAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        http = new OKHttpUtil();
    }

    public void setScreenSize(int w, int h){
        SCREEN_W = w;
        SCREEN_H = h;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so likes written into the maps by getView
     * are visible to the caller, and the caller's edits are visible here.
     */
    public void setData(List<Map<String, Object>> data){
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    //缩放比例
    int getImgW(int itemType){
        // Index 0 is the title banner and indexes 1 to 7 are item0 to item6, matching the itemType
        // values getView passes. For example, type 2 on a 1080-pixel-wide screen gives (int)(1080
        // × 0.333) = 359.
        float[] arrW  ={1,1,0.333f,0.333f,0.333f,0.596f,0.596f,0.404f};
        float f = arrW[itemType];
        return (int)(SCREEN_W*f);
    }

    /**
     * Divides the width by a fixed width-to-height ratio and truncates; continuing the example,
     * 359 / 0.776 ≈ 462.6 gives a height of 462.
     */
    int getImgH(float imgW, int itemType){//根据每个Item图片的UI设定，计算他们的宽高比例
        float[] arrH =  {12.96f,1.6f,0.776f,0.776f,0.776f,2.4f,2.4f,0.795f};
        float f = arrH[itemType];
        return (int)(imgW/f);
    }

    /**
     * Writes the computed size into the view's existing layout params and stretches the image to
     * fill them, so every image of one type gets the same box whatever size the server returns.
     */
    void resetImgSize(ImageView iv, int itemType){
        int w, h;
        w = getImgW(itemType);
        h = getImgH(w,itemType);

        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = w;
        lp.height = h;

        //控制图片填满ImageView
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setLayoutParams(lp);
    }

    /**
     * The view is sized before the load starts so the placeholder already shows at the final size;
     * the same per-type default drawable serves as both placeholder and error image.
     */
    void loadImg(ImageView iv, int itemType, String imgName){
        String url = Constants.getBaseUrl_10080()+"itf/oss/get.php?fn="+imgName;

        resetImgSize(iv, itemType);

        //根据不同的图片，需要有不同的默认图片
        int[] defaultImg = {R.drawable.default_img,
                R.drawable.default_img1, R.drawable.default_img2, R.drawable.default_img2, R.drawable.default_img2,
                R.drawable.default_img3, R.drawable.default_img3,
                R.drawable.default_img4
        };

        // A new Glide request into the same ImageView replaces the earlier one, so a recycled view
        // ends up with the current row's image.
        Glide.with(context)
            .load(url)
            .placeholder(defaultImg[itemType])
            .error(defaultImg[itemType])
            .into(iv);
    }

    /**
     * The id travels as a string under the key "data" in the bundle handed to UIHelper.jump.
     */
    void jumpTo(int id){
        Bundle data = new Bundle();
        data.putString("data", id+"");
        UIHelper.jump(context, MallWebActivity.class, data);
    }

    /**
     * Sends the like request on the shared thread pool so the UI thread doesn't wait on the
     * network; the response is discarded and an IOException is only printed.
     */
    void clickGood(final int goodsId){
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    http.get(Constants.getBaseUrl_10080()+"itf/mall/add_grateful.php?id="+goodsId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a freshly inflated view looks up its children; a recycled view reuses the holder
        // stored in its tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mall_item, null);
            viewHolder.title = (ImageView) convertView.findViewById(R.id.title);
            viewHolder.item[0] = (ImageView) convertView.findViewById(R.id.item0);
            viewHolder.type0 = (LinearLayout) convertView.findViewById(R.id.type0);
            viewHolder.item[1] = (ImageView) convertView.findViewById(R.id.item1);
            viewHolder.item[2] = (ImageView) convertView.findViewById(R.id.item2);
            viewHolder.item[3] = (ImageView) convertView.findViewById(R.id.item3);
            viewHolder.type1 = (LinearLayout) convertView.findViewById(R.id.type1);
            viewHolder.item[4] = (ImageView) convertView.findViewById(R.id.item4);
            viewHolder.item[5] = (ImageView) convertView.findViewById(R.id.item5);

            viewHolder.item[6] = (ImageView) convertView.findViewById(R.id.item6);
            viewHolder.goodLogo = (ImageView) convertView.findViewById(R.id.goodLogo);
            // Captures the like icon's drawable and tag as inflated, so a recycled view can be
            // returned to the not-liked look when the row it now shows hasn't been liked.
            viewHolder.goodDefault = viewHolder.goodLogo.getDrawable();
            viewHolder.goodDefaultTag = viewHolder.goodLogo.getTag();
            viewHolder.goodTimes = (TextView) convertView.findViewById(R.id.goodTimes);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String titleUrl = (String) data.get(position).get("titleUrl");
        final int[] itemId = (int[]) data.get(position).get("itemId");
        final String[] itemUrl = (String[]) data.get(position).get("itemUrl");
        // Unboxing cast, so the map must hold an Integer under "goodTimes" for this row.
        final int goodTimes = (int) data.get(position).get("goodTimes");

        viewHolder.goodTimes.setText(goodTimes+"");
        // Like state is taken from the map, not from the view, because a recycled view may still
        // show another row's like.
        if("good_sel".equals(data.get(position).get("goodState"))){
            viewHolder.goodLogo.setImageResource(R.drawable.good_sel);
            viewHolder.goodLogo.setTag("good_sel");
        }else{
            viewHolder.goodLogo.setImageDrawable(viewHolder.goodDefault);
            viewHolder.goodLogo.setTag(viewHolder.goodDefaultTag);
        }

        // An empty titleUrl hides the banner; otherwise the banner loads as image type 0.
        if(titleUrl.equals("")){
            viewHolder.title.setVisibility(View.GONE);
        }else{
            viewHolder.title.setVisibility(View.VISIBLE);
            loadImg(viewHolder.title, 0, titleUrl);
        }

        // All three blocks are reset to visible first, because a recycled view may still be GONE
        // from a row with other ids. The loop then hides a block only when its deciding id is 0:
        // itemId[0] for item0, itemId[1] for images 1 to 3, and itemId[4] for images 4 to 6. For
        // example, itemId {5,0,0,0,8,9,10} shows item0 and the second group and skips images 1 to
        // 3.
        viewHolder.item[0].setVisibility(View.VISIBLE);
        viewHolder.type0.setVisibility(View.VISIBLE);
        viewHolder.type1.setVisibility(View.VISIBLE);
        //根据数据库中的id是否有值来确定这一组的模板是否显示
        for(int i=0; i<7; ++i){
            if(itemId[0] == 0 && i == 0){
                viewHolder.item[0].setVisibility(View.GONE);
            }
            else if(itemId[1] == 0 && (i == 1 || i == 2 || i == 3)){// 不显示数据库中id值为0的几个item
                viewHolder.type0.setVisibility(View.GONE);
            }
            else if(itemId[4]==0 && (i == 4 || i == 5 || i == 6)){
                viewHolder.type1.setVisibility(View.GONE);
            }
            else{
                // Item i uses image type i + 1 because type 0 belongs to the title.
                loadImg(viewHolder.item[i], i + 1, itemUrl[i]);
                final int id = itemId[i];

                // The listener is replaced on each bind, so a recycled view opens the id of the
                // row it now shows.
                viewHolder.item[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpTo(id);
                    }
                });

                //点赞
                viewHolder.goodLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view is updated at once from its own text and then written back into
                        // the map, so the count survives scrolling away and back. The text always
                        // holds a number, since getView sets it from goodTimes.
                        viewHolder.goodLogo.setImageResource(R.drawable.good_sel);
                        viewHolder.goodLogo.setTag("good_sel");
                        String str = viewHolder.goodTimes.getText().toString();
                        int times = Integer.parseInt(str) + 1;
                        viewHolder.goodTimes.setText(times+"");
                        data.get(position).put("goodTimes", times);
                        data.get(position).put("goodState", "good_sel");
                        // The like counts for the section, whose count is read by its first id.
                        clickGood(itemId[0]);
                    }
                });
            }
        }

        return convertView;
    }


    /**
     * Child views of one mall_item layout, found once per inflation and kept in the view's tag.
     */
    class ViewHolder{
        private ImageView title;
        private ImageView[] item = new ImageView[7];
        private LinearLayout type0;
        private LinearLayout type1;

        private ImageView goodLogo;
        private Drawable goodDefault;
        private Object goodDefaultTag;
        private TextView goodTimes;
    }
}
