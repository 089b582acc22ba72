/*
 * Supplies one page per background resource id, each a freshly inflated new_childe_mode_layout.
 * Its FrameLayoutView receives the screen size plus the shared config list, video list and
 * currentKa, and builds itself from them. setData must be called first; until then the count is 0.
 */
package com.lantelor.toylite.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.ui.new_bb_mode.FrameLayoutView;
import com.lantelor.toylite.utils.DensityUtil;

import java.util.List;

public class NewChildeModeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> configList;
    private List<Integer> bgRes;
    private List<Bitmap> bgList;
    private List<VideoItem> videoItem;
    private int currentKa = 0;

    private int screen_width = 0;
    private int screen_height = 0;

    /**
     * Screen size is measured once here and then handed to every page.
     */
    public NewChildeModeAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        screen_width = DensityUtil.getScreenWidth(context);
        screen_height = DensityUtil.getScreenHeight(context);
    }

    /**
     * Stores the lists by reference: bgRes sets the page count, and the other three pass unchanged
     * to every page.
     */
    public void setData(List<Integer> bgRes, List<VideoItem> videoItem, List<String> configList, int currentKa) {
        this.bgRes = bgRes;
        this.videoItem = videoItem;
        this.configList = configList;
        this.currentKa = currentKa;
    }

    @Override
    public int getCount() {
        return bgRes == null ? 0 : bgRes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private static class ViewHolder {
        ImageView bg;
        FrameLayoutView sceneView;
    }

    /**
     * convertView is ignored, so each call builds a new view and holder and a page never carries
     * over another page's state. The index passed to loadIni is one-based, so position 0 loads as
     * 1.
     */
    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        View v = null;
        // 每次都新建视图，不复用convertView
        viewHolder = new ViewHolder();
        v = mInflater.inflate(R.layout.new_childe_mode_layout, null);
        viewHolder.sceneView = (FrameLayoutView) v.findViewById(R.id.sceneView);
        v.setTag(viewHolder);

        int id = bgRes.get(pos);
        viewHolder.sceneView.setScreenSize(screen_width, screen_height);
        viewHolder.sceneView.loadIni(pos + 1, id, configList, currentKa, videoItem);
        return v;
    }
}
