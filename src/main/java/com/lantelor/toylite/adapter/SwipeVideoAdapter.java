/*
 * Fills the download-manager list with VideoConfig.DVideo rows: type 1 rows show download progress
 * and a download/pause button, and type 2 rows hide that button and open the player when tapped.
 * getView inflates or reuses a row through ViewHolder. initCBVisitily then places the row and
 * checkbox for the edit mode, and setViewVal fills text, thumbnail and progress. setViewVal also
 * registers the row's progress views in DownloadVideoHelper under an "id_num" key so running
 * downloads can update them. Taps go to onClick, which keeps the activity's sel_keys in step and
 * then dispatches, while each DVideo's flag decides whether the next button tap downloads or
 * pauses.
 */
package com.lantelor.toylite.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.DownloadVideoHelper;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.multithreaddownload.DownloadAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.DownloadManagerActivity;
import com.lantelor.toylite.ui.activity.PlayVideoActivity;
import com.lantelor.toylite.ui.customviews.GlideRoundTransform;
import com.lantelor.toylite.ui.customviews.ProgressView;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.CheckBonusUtil;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.VideoConfig;

import java.util.List;

public class SwipeVideoAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Edit mode, set at construction or by setHasEdit; it only affects rows bound by later getView
     * calls.
     */
    private boolean hasEdit;

    private List<VideoConfig.DVideo> dVideos;

    /**
     * Held as the concrete activity because the adapter reads its sel_keys set and calls its
     * check_is_all_sel.
     */
    private DownloadManagerActivity mContext;

    public SwipeVideoAdapter(DownloadManagerActivity mContext, List<VideoConfig.DVideo> dVideos, boolean hasEdit) {
        this.mContext = mContext;
        this.dVideos = dVideos;
        this.hasEdit = hasEdit;
    }

    @Override
    public int getCount() {
        return dVideos.size();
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
        final ViewHolder vh;
        if (convertView == null) {
            vh = new SwipeVideoAdapter.ViewHolder();
            // Inflated with a null parent, so the layout root's own layout params are not applied
            // to the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_download_video_item, null);
            vh.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            vh.tv_menu_name = (TextView) convertView.findViewById(R.id.tv_menu_name);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

            vh.ll_download_stop = (LinearLayout) convertView.findViewById(R.id.ll_download);
            vh.iv_download_or_stop = (ImageView) convertView.findViewById(R.id.iv_download_or_stop);
            vh.tv_download_progress = (TextView) convertView.findViewById(R.id.tv_download_progress);
            vh.pv = (ProgressView) convertView.findViewById(R.id.pv);

            vh.cb = (CheckBox) convertView.findViewById(R.id.cb);
            // The holder rides on the view, so a recycled row skips every findViewById and is
            // fully rebound below.
            convertView.setTag(vh);
        } else {
            vh = (SwipeVideoAdapter.ViewHolder) convertView.getTag();
        }
        initCBVisitily(vh.ll_bg, vh.cb);
        setViewVal(vh, position);
        return convertView;
    }

    private void initCBVisitily(LinearLayout ll_item, CheckBox cb) {
        // 40 dp converted to pixels, for example 80 px at density 2.0. In edit mode the row
        // content sits at its layout position and the checkbox is moved that far left; otherwise
        // the content is shifted right by it and the checkbox stays put.
        final int transX = DensityUtil.dip2px(mContext, 40f);
        if (hasEdit) {
            ll_item.setTranslationX(0);
            cb.setTranslationX(-transX);
        } else {
            ll_item.setTranslationX(transX);
            cb.setTranslationX(0);
        }
        // The checked state comes from is_sel_all here; setViewVal then ticks the rows the screen
        // keeps in sel_keys.
        if (is_sel_all) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
    }

    private void setViewVal(SwipeVideoAdapter.ViewHolder vh, int position) {
        // position must lie within dVideos; types other than 1 and 2 keep whatever text and button
        // visibility the recycled row had.
        VideoConfig.DVideo dVideo = dVideos.get(position);
        int type = dVideo.getType();
        if (type == 1) {
            vh.ll_download_stop.setVisibility(View.VISIBLE);
            setNameByTag(vh.tv_menu_name, dVideo.getTag());
            vh.tv_name.setText(dVideo.getName());
            setDownloading(vh.tv_download_progress, vh.iv_download_or_stop, dVideo);
            setCirclePro(vh.pv, dVideo);

            // Same "id_num" key format as sel_keys and download_controller, for example id 12 and
            // episode 3 give "12_3".
            String key = dVideo.getId() + "_" + dVideo.getNum();
            // A recycled row's views may still be registered under the previous row's key, so they
            // are removed first. Each remove takes out one entry holding that view, and the put
            // then replaces any view already stored under this key.
            DownloadVideoHelper.v_download_progress.values().remove(vh.tv_download_progress);
            DownloadVideoHelper.v_download_circle_pro.values().remove(vh.pv);
            DownloadVideoHelper.v_download_progress.put(key, vh.tv_download_progress);
            DownloadVideoHelper.v_download_circle_pro.put(key, vh.pv);

            vh.ll_download_stop.setTag(dVideo);
            // setTag with a key needs a resource id, so R.string.app_name serves as the key under
            // which onClick finds the button icon.
            vh.ll_download_stop.setTag(R.string.app_name, vh.iv_download_or_stop);
            vh.ll_download_stop.setOnClickListener(this);
        } else if (type == 2) {
            vh.ll_download_stop.setVisibility(View.GONE);
            setNameByTag(vh.tv_menu_name, dVideo.getTag());
            vh.tv_name.setText(dVideo.getName());
        }

        // Thumbnail request built from the user's uid, the fixed type "online", the video id as
        // tvid and the episode number as episodeid.
        String urlFormat = Constants.getBaseUrl_10080() + "itf/video/image.php?uid=%s&type=%s&tvid=%s&episodeid=%s";
        String url0 = String.format(urlFormat, ConfigDat.getInstance().getUid(), "online", dVideo.getId(), dVideo.getNum());
        Glide.with(mContext).load(url0).
                placeholder(R.drawable.default_video_img).
                error(R.drawable.default_video_img).
                transform(new BitmapTransformation[]{new GlideRoundTransform(mContext, 8.0F, 8.0F, 8.0F, 8.0F)}).into(vh.iv_icon);

        vh.ll_bg.setTag(dVideo);
        vh.ll_bg.setOnClickListener(this);

        vh.cb.setTag(dVideo);
        vh.cb.setOnClickListener(this);
        // This can only tick the box; unticking was already decided by is_sel_all in
        // initCBVisitily.
        if (mContext.sel_keys.contains(dVideo.getId() + "_" + dVideo.getNum())) {
            vh.cb.setChecked(true);
        }
    }

    private void setCirclePro(ProgressView pv, VideoConfig.DVideo dVideo) {
        // Truncated percentage, for example 250 of 1000 bytes gives 25. A result of 0 is shown as
        // 1. A size of 0 gives NaN for 0/0, which casts to 0 and so shows 1, and gives Infinity
        // otherwise, which casts to Integer.MAX_VALUE.
        int percent = (int) (((float) dVideo.getDownlength() / (float) dVideo.getSize()) * 100);
        percent = percent == 0 ? 1 : percent;
        pv.setProgress(percent);
    }

    /**
     * Tags 1 to 5 pick a category label; any other tag leaves the text from the recycled row.
     */
    private void setNameByTag(TextView tv, int tag) {
        switch (tag) {
            case 1:
                tv.setText(mContext.getString(R.string.shuxueluoji));
                break;
            case 2:
                tv.setText(mContext.getString(R.string.yuyanpeiyang));
                break;
            case 3:
                tv.setText(mContext.getString(R.string.meishuxingqu));
                break;
            case 4:
                tv.setText(mContext.getString(R.string.yinyueganzhi));
                break;
            case 5:
                tv.setText(mContext.getString(R.string.richangrenzhi));
                break;
        }
    }

    private void setDownloading(TextView tv, ImageView iv_download_pause, VideoConfig.DVideo dVideo) {
        String key = dVideo.getId() + "_" + dVideo.getNum();
        // 0: not downloading or paused, 1: downloading
        int dStatus = 0;
        // No controller for this key counts as not downloading, the same as a paused one.
        DownloadAsync downloader = DownloadVideoHelper.download_controller.get(key);
        if (downloader != null) {
            if (downloader.isPause()) {
                dStatus = 0;
            } else {
                dStatus = 1;
            }
        }
        setDownloadProgress(tv, dVideo, dStatus);
        setDownloadOrPauseBtnRes(iv_download_pause, dVideo, dStatus);
    }

    private void setDownloadProgress(TextView tv, VideoConfig.DVideo dv, int dStatus) {
        // Same percentage rule as setCirclePro, shown as text such as "25%".
        int percent = (int) (((float) dv.getDownlength() / (float) dv.getSize()) * 100);
        percent = percent == 0 ? 1 : percent;
        String strPercent = String.valueOf(percent).concat("%");
        tv.setText(strPercent);
        if (dStatus == 0) {
            tv.setText(strPercent);
        } else if (1 == dStatus) {
            tv.setText(strPercent);
        }
    }

    /**
     * Keeps the icon and the flag in step. Status 0 shows the download icon and sets flag 1, so
     * the next tap starts the download. Status 1 shows the stop icon and sets flag -1, so the next
     * tap pauses.
     */
    public void setDownloadOrPauseBtnRes(ImageView iv_download_pause, VideoConfig.DVideo dv, int dStatus) {
        if (dStatus == 0) {
            iv_download_pause.setImageResource(R.drawable.download_download_2);
            dv.setFlag(1);
        } else if (1 == dStatus) {
            iv_download_pause.setImageResource(R.drawable.download_stop_2);
            dv.setFlag(-1);
        }
        iv_download_pause.setTag(dv);
    }

    @Override
    public void onClick(View v) {
        // The box has toggled itself, so its tick is kept even when the guard below drops the tap.
        if (v.getId() == R.id.cb) {
            VideoConfig.DVideo dv = (VideoConfig.DVideo) v.getTag();
            String key = dv.getId() + "_" + dv.getNum();
            if (((CheckBox) v).isChecked()) {
                mContext.sel_keys.add(key);
            } else {
                mContext.sel_keys.remove(key);
            }
        }
        // Taps inside the 1500 ms window checked by CommonUtils are dropped, including the play
        // and download/pause actions.
        if (!CommonUtils.isFastDoubleClick(1500L)) {
            VideoConfig.DVideo dVideo = (VideoConfig.DVideo) v.getTag();
            switch (v.getId()) {
                case R.id.ll_bg:
                    playVideo(dVideo);
                    break;
                case R.id.cb:
                    // Runs after sel_keys was updated above, so the activity rechecks select-all
                    // against the new selection.
                    mContext.check_is_all_sel();
                    break;
                case R.id.ll_download:
                    // The icon was stored on this layout in setViewVal so the button image can be
                    // switched without searching the row.
                    ImageView iv_download_or_stop = (ImageView) v.getTag(R.string.app_name);
                    download_or_pause_video(dVideo, iv_download_or_stop);
                    break;
            }
        }
    }

    public void download_or_pause_video(VideoConfig.DVideo dv, ImageView v) {
        // A flag other than 1 or -1 does nothing.
        int flag = dv.getFlag();
        if (1 == flag) {
            download(dv, v);
        } else if (-1 == flag) {
            pause(dv, v);
        }
    }

    public void download(VideoConfig.DVideo dv, ImageView v) {
        VideoItem videoItem = new VideoItem();
        videoItem.setTvid(dv.getId());
        videoItem.setEpisodeid(dv.getNum());
        videoItem.setName(dv.getName());
        // The icon switches to stop and the flag to -1 before the download is requested, so a
        // second tap pauses it.
        setDownloadOrPauseBtnRes(v, dv, 1);
        DownloadVideoHelper.downloadVideo(mContext, dv.getTag(), videoItem);
    }

    public void pause(VideoConfig.DVideo dv, ImageView v) {
        setDownloadOrPauseBtnRes(v, dv, 0);
        DownloadVideoHelper.pause(dv.getId(), dv.getNum());
    }

    private void playVideo(VideoConfig.DVideo dVideo) {
        // Only type 2 entries play; taps on type 1 rows do nothing here.
        if (dVideo.getType() == 2) {
            VideoItem videoItem = new VideoItem();
            videoItem.setTvid(dVideo.getId());
            videoItem.setEpisodeid(dVideo.getNum());
            videoItem.setName(dVideo.getName());
            videoItem.setBonus(dVideo.getBonus());
            // When CheckBonusUtil refuses the play, a message dialog is shown instead of opening
            // the player.
            if (!CheckBonusUtil.hasPlayVideo(mContext, videoItem)) {
                DialogHelp.getMessageDialog(mContext, mContext.getString(R.string.bonus_is_zero)).show();
            } else {
                Bundle bundle = new Bundle();
                // The player receives the item under "videoItem" and its category tag under "tag".
                bundle.putParcelable("videoItem", videoItem);
                bundle.putInt("tag", dVideo.getTag());
                UIHelper.jump(mContext, PlayVideoActivity.class, bundle);
            }
        }
    }

    public void setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
    }

    class ViewHolder {
        public LinearLayout ll_bg;
        public ImageView iv_icon;
        public TextView tv_menu_name;
        public TextView tv_name;
        public LinearLayout ll_download_stop;
        public ImageView iv_download_or_stop;
        public TextView tv_download_progress;
        public ProgressView pv;
        public CheckBox cb;
    }

    /**
     * Select-all state pushed in by the activity; it takes effect as rows are next bound in
     * initCBVisitily.
     */
    private boolean is_sel_all;
    public void setIs_sel_all(boolean is_sel_all) {
        this.is_sel_all = is_sel_all;
    }
}
