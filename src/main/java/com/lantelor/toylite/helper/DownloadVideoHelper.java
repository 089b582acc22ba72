/*
 * Runs video downloads for logged-in users and keeps every screen showing a download in step with
 * it. downloadVideo checks the network and the Wi-Fi-only setting; download then starts, or
 * resumes, a DownloadAsync stored in the static download_controller under the key
 * "tvid_episodeid". Each progress callback persists the record in VideoConfig and updates any
 * views that callers registered in the static maps under the same key. When the download
 * completes, the record moves from the downloading list to the downloaded list. Errors remove the
 * controller entry, and a -2 result also erases the file and its records. All of this state is
 * static and shared across instances; an instance exists only to receive the MD5 HTTP callback.
 */
package com.lantelor.toylite.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.interf.OnMultiThreadDownloadProgressListener;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.multithreaddownload.DownloadAsync;
import com.lantelor.toylite.multithreaddownload.FileService;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.DownloadManagerActivity;
import com.lantelor.toylite.ui.customviews.PercentView;
import com.lantelor.toylite.ui.customviews.ProgressView;
import com.lantelor.toylite.ui.customviews.StrokeTextView;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserDat;
import com.lantelor.toylite.utils.VideoConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadVideoHelper implements OnHttpAsyncCallBackListener {
    /**
     * Holds one DownloadAsync per key while a download is running or paused. If an entry exists,
     * download() resumes that downloader instead of creating a new one, so an entry must be
     * removed whenever a download ends or fails.
     */
    public static Map<String, DownloadAsync> download_controller = new HashMap<>();

    /**
     * The view maps are filled by callers; this class only reads them and skips any key that has
     * no view registered.
     */
    public static Map<String, ImageView> v_more_download = new HashMap<>();
    public static Map<String, PercentView> v_more_percentview = new HashMap<>();
    public static Map<String, ImageView> v_see = new HashMap<>();


    public static Map<String, TextView> v_download_progress = new HashMap<>();
    public static Map<String, ProgressView> v_download_circle_pro = new HashMap<>();

    // play video, the progress with download view.
    public static Map<String, ImageView> v_play_video_download = new HashMap<>();
    public static Map<String, PercentView> v_play_video_progress = new HashMap<>();
    public static Map<String, LinearLayout> v_play_video_ll_downloading = new HashMap<>();
    public static Map<String, StrokeTextView> v_play_video_tv_progress = new HashMap<>();
    /**
     * Last download URL written to VideoConfig. save_downloading_video stores a record only when
     * the URL differs from this one, or when the download is complete. A download is therefore
     * persisted on its first progress callback and on its last, not on every callback.
     */
    private static String tem_url = "";

    /**
     * Instance fields are used only by onHttpAsyncCallBack, for its messages and for the tag
     * passed to deleteDownload.
     */
    private Context mContext;
    private int tag = 1;

    public DownloadVideoHelper(Context mContext, int tag) {
        this.mContext = mContext;
        this.tag = tag;
    }

    /**
     * Does nothing unless a positive uid is stored. In network state 1 with the Wi-Fi-only setting
     * equal to 1, it shows a toast and does not download. Network state 0 shows an information
     * dialog, and any other state starts the download at once.
     */
    public static void downloadVideo(final Context mContext, final int tag, final VideoItem videoItem) {
        int uid = ConfigDat.getInstance().getUid();
        if (uid > 0) {
            int state = CheckNetStateUtil.getNetState(mContext);
            if (0 == state) {
                DialogHelp.getConfirmDialog(mContext, mContext.getString(R.string.not_internet_download_tip),
                        mContext.getString(R.string.confirm), null, null, null).show();
            } else if (1 == state) {
                int val = ConfigDat.getInstance().get_download_video_only_in_wifi();
                if (1 == val) {
                    Toast toast = Toast.makeText(mContext, "亲, 您设置了只允许WiFi网络下载视频!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else {
                    DialogHelp.getConfirmDialog(mContext, mContext.getString(R.string.internet_download_tip),
                            mContext.getString(R.string.cancel), mContext.getString(R.string.download), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    download(mContext, tag, videoItem);
                                }
                            }).show();
                }
            } else {
                download(mContext, tag, videoItem);
            }
        }
    }

    /**
     * For tvid 12 and episodeid 3, the key is "12_3" and the file is written to SDCardUtil.SD_PATH
     * + "/toylite/video/12/3.mp4".
     */
    private static void download(final Context mContext, final int tag, final VideoItem videoItem) {
        UMengStatistics.onEvent(mContext, "video_dl");

        final String tvid = String.valueOf(videoItem.getTvid());
        final String episodeid = String.valueOf(videoItem.getEpisodeid());
        final String key = tvid + "_" + episodeid;


        if (download_controller.get(key) == null) {
            final DownloadAsync async = new DownloadAsync(mContext);
            // The download is registered before async.download is called, so the controller entry
            // and the progress views exist before the first callback. Clearing tem_url here also
            // makes the first progress callback persist a record.
            beginDownload(key, async);

            String urlFormat = Constants.getBaseUrl_10080() + "itf/video/play.php?uid=%s&tvid=%s&episodeid=%s";
            // The uid is part of the URL, and delete() rebuilds the same string to remove the
            // FileService entry, so both formats must stay identical.
            final String url = String.format(urlFormat, ConfigDat.getInstance().getUid(), videoItem.getTvid(), videoItem.getEpisodeid());
            String savePath = "/toylite/video/" + tvid;
            String saveFilename = episodeid + ".mp4";

            async.download(url, videoItem, savePath, saveFilename, new OnMultiThreadDownloadProgressListener() {
                @Override
                public void onDownloadSize(int p, Object params, int fileTotalSize, int downloadSize, int threadDownloadSize, int useTime) {
                    // -1 and the -1002/-1004/-1005 codes show a message and drop the controller
                    // entry, but they leave the partial file and the VideoConfig record in place.
                    // -2 removes the file and both records. Code 0 reports progress, and any other
                    // value is ignored.
                    switch (p) {
                        case -1:
                            UIHelper.showMsg(mContext, "下载失败");
                            cancelDownload(key, tag);
                            break;
                        case -2: {
                            String savePath = "/toylite/video/" + tvid;
                            String saveFilename = episodeid + ".mp4";
                            String filePath = SDCardUtil.SD_PATH + savePath + "/" + saveFilename;
                            deleteDownload(tag, Integer.parseInt(tvid), Integer.parseInt(episodeid), filePath);
                            break;
                        }
                        case -1002:
                            UIHelper.showSDNotFreeSize(mContext);
                            cancelDownload(key, tag);
                            break;
                        case -1004:
                            UIHelper.showServerException(mContext);
                            cancelDownload(key, tag);
                            break;
                        case -1005:
                            UIHelper.showNotInternet(mContext);
                            cancelDownload(key, tag);
                            break;
                        case 0:
                            // Saving comes before endDownload, so the record holding the full
                            // length is stored in the downloading list before it is moved to the
                            // downloaded list.
                            save_downloading_video(tag, videoItem, fileTotalSize, downloadSize, url);
                            downloading(tag, videoItem, fileTotalSize, downloadSize, url);
                            if (downloadSize >= fileTotalSize) {
                                endDownload(tag, Integer.parseInt(tvid), Integer.parseInt(episodeid), key);
                            }
                            break;
                    }
                }
            });
        } else {
            DownloadAsync downloader = download_controller.get(key);
            downloader.resume();
        }

    }

    /**
     * Sends request code 10 with the tvid and episodeid as strings; the result comes back through
     * onHttpAsyncCallBack on this instance.
     */
    private void getVideoMD5(Context mContext, VideoItem videoItem) {
        HttpAsync async = new HttpAsync(mContext);
        async.addOnHttpAsyncCallBackListener(this);
        // request code 10: fetch the video's MD5
        async.executeOnExecutor(ThreadPoolUtil.executorService,
                String.valueOf(10), String.valueOf(videoItem.getTvid()),
                String.valueOf(videoItem.getEpisodeid()));
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);

        String tvid;
        String episodeid;
        String key;
        String savePath;
        String saveFilename;
        String url;

        switch (request_code) {
            case 10:
                String md5 = "";

                tvid = (String) params[2];
                episodeid = (String) params[3];
                key = tvid + "_" + episodeid;

                savePath = "/toylite/video/" + tvid;
                saveFilename = episodeid + ".mp4";
                // Despite its name, url here is the local file path, which deleteDownload passes
                // to File.
                url = SDCardUtil.SD_PATH + savePath + "/" + saveFilename;

                // Results -1, -1004 and -2 show a message and remove the local file and its
                // records. Any other result besides 1 leaves everything untouched.
                if (1 == rst) {
                    md5 = (String) params[4];
                } else if (-1 == rst) {
                    UIHelper.showMsg(mContext, "验证失败");
                    deleteDownload(tag, Integer.parseInt(tvid), Integer.parseInt(episodeid), url);
                } else if (-1004 == rst) {
                    UIHelper.showMsg(mContext, "验证失败");
                    deleteDownload(tag, Integer.parseInt(tvid), Integer.parseInt(episodeid), url);
                } else if (-2 == rst) {
                    UIHelper.showMsg(mContext, "验证失败");
                    deleteDownload(tag, Integer.parseInt(tvid), Integer.parseInt(episodeid), url);
                }


                break;
        }
    }

    /**
     * tem_url holds a single URL for all downloads. Resetting it forces a save on the next
     * progress callback. When downloads interleave, every callback whose URL differs from the last
     * one saved writes a record again.
     */
    private static void beginDownload(String key, DownloadAsync async) {
        tem_url = "";
        download_controller.put(key, async);
        beginDownloadRefreshUI(key);
    }

    /**
     * Puts the registered views into the in-progress state: the download icons are hidden and the
     * percent views are shown, with the list view reset to 0.
     */
    private static void beginDownloadRefreshUI(String key) {
        if (DownloadVideoHelper.v_more_download.get(key) != null) {
            DownloadVideoHelper.v_more_download.get(key).setVisibility(View.INVISIBLE);
        }
        if (DownloadVideoHelper.v_more_percentview.get(key) != null) {
            DownloadVideoHelper.v_more_percentview.get(key).setVisibility(View.VISIBLE);
            DownloadVideoHelper.v_more_percentview.get(key).setProgress(0);
        }

        if (DownloadVideoHelper.v_play_video_download.get(key) != null) {
            DownloadVideoHelper.v_play_video_download.get(key).setVisibility(View.GONE);
        }
        if (DownloadVideoHelper.v_play_video_progress.get(key) != null) {
            DownloadVideoHelper.v_play_video_progress.get(key).setVisibility(View.VISIBLE);
        }
        if (DownloadVideoHelper.v_play_video_ll_downloading.get(key) != null) {
            DownloadVideoHelper.v_play_video_ll_downloading.get(key).setVisibility(View.VISIBLE);
        }
    }

    private static void downloading(int tag, VideoItem videoItem, int fileTotalSize, int downloadSize, String url) {
        LogUtil.record(Constants.TAG, "tag:" + tag);
        String key = videoItem.getTvid() + "_" + videoItem.getEpisodeid();

        // Integer truncation applies: 512 of 2048 bytes gives 25, and 5 of 2048 gives 0, which is
        // raised to 1 so a started download never reads 0%. A fileTotalSize of 0 with downloadSize
        // 0 produces NaN, which casts to 0 and so also becomes 1.
        int percent = (int) (((float) downloadSize / fileTotalSize) * 100);
        if (0 == percent) {
            percent = 1;
        }
        if (DownloadVideoHelper.v_more_percentview.get(key) != null) {
            DownloadVideoHelper.v_more_percentview.get(key).setProgress(percent);
        }
        if (DownloadVideoHelper.v_play_video_progress.get(key) != null) {
            DownloadVideoHelper.v_play_video_progress.get(key).setProgress(percent);
        }
        if (DownloadVideoHelper.v_play_video_tv_progress.get(key) != null) {
            DownloadVideoHelper.v_play_video_tv_progress.get(key).setText(percent + "%");
        }

        // Whether the downloader is paused or not, the same percent text is set on the label.
        if (DownloadVideoHelper.v_download_progress.get(key) != null) {
            if (DownloadVideoHelper.v_download_progress.get(key) != null) {
                String strPercent = String.valueOf(percent).concat("%");

                boolean isPause = false;
                DownloadAsync downloader = DownloadVideoHelper.download_controller.get(key);
                if (downloader != null) {
                    if (downloader.isPause()) {
                        DownloadVideoHelper.v_download_progress.get(key).setText(strPercent);
                        isPause = true;
                    }
                }
                if (!isPause) {
                    DownloadVideoHelper.v_download_progress.get(key).setText(strPercent);
                }
            }
        }

        if (DownloadVideoHelper.v_download_circle_pro.get(key) != null) {
            DownloadVideoHelper.v_download_circle_pro.get(key).setProgress(percent);
        }
    }

    /**
     * A record is written when the URL differs from the last one saved, or when the download is
     * complete. For example, the callbacks for one URL at 10, 20 and 100 of 100 bytes write only
     * at 10 and at 100.
     */
    private static void save_downloading_video(int tag, VideoItem videoItem, int fileTotalSize, int downloadSize, String url) {
        if (!DownloadVideoHelper.tem_url.equals(url) || downloadSize >= fileTotalSize) {
            VideoConfig.DVideo dVideo = new VideoConfig.DVideo();
            dVideo.setId(videoItem.getTvid());
            dVideo.setNum(videoItem.getEpisodeid());
            // A null kps is stored as an empty string, so the saved record never holds null for
            // it.
            if (null == videoItem.getKps()) {
                dVideo.setKps("");
            } else {
                dVideo.setKps(videoItem.getKps());
            }
            dVideo.setBonus(videoItem.getBonus());
            dVideo.setName(videoItem.getName());
            dVideo.setDownlength(downloadSize);
            dVideo.setSize(fileTotalSize);
            dVideo.setTag(tag);
            dVideo.setDownloadUrl(url);

            VideoConfig.getInstance().saveDownloading(dVideo);
            VideoConfig.getInstance().save();

            DownloadVideoHelper.tem_url = url;
        }
    }

    /**
     * Removing the entry makes the next downloadVideo call create a new DownloadAsync instead of
     * resuming. Flag 0 restores the plain download icon, while the file and the VideoConfig record
     * stay.
     */
    private static void cancelDownload(String key, int tag) {
        DownloadVideoHelper.download_controller.remove(key);
        refreshDownloadUI(key, tag, 0);
    }

    /**
     * Removes the controller entry, the local file, and both the downloading and downloaded
     * records, then saves VideoConfig. It does not change any registered views.
     */
    private static void deleteDownload(int tag, int tvid, int episodeid, String url) {
        String key = tvid + "_" + episodeid;

        DownloadVideoHelper.download_controller.remove(key);

        File file = new File(url);
        if (file.exists()) {
            file.delete();
        }

        VideoConfig.getInstance().removeDownloading(tvid, episodeid);
        VideoConfig.getInstance().removeDownload(tvid, episodeid);

        VideoConfig.getInstance().save();
    }

    /**
     * If no downloading record exists, nothing is moved, but VideoConfig is still saved and the
     * views are still switched to the done state.
     */
    private static void endDownload(int tag, int tvid, int episodeid, String key) {
        VideoConfig.DVideo dVideo = VideoConfig.getInstance().getDownloadingVideo(tvid, episodeid);
        if (dVideo != null) {
            VideoConfig.getInstance().saveDownload(dVideo);
            VideoConfig.getInstance().removeDownloading(tvid, episodeid);
        }
        VideoConfig.getInstance().save();

        refreshDownloadUI(tvid + "_" + episodeid, tag, 2);
        DownloadVideoHelper.download_controller.remove(key);
    }

    /**
     * Shows the download icons again, using the done image for flag 2, and hides the progress
     * views. It also asks an open DownloadManagerActivity to redraw its list.
     */
    private static void refreshDownloadUI(String key, int tag, int flag) {

        if (DownloadVideoHelper.v_more_download.get(key) != null) {
            DownloadVideoHelper.v_more_download.get(key).setVisibility(View.VISIBLE);
            setDownloadImgRes(DownloadVideoHelper.v_more_download.get(key), flag);
        }
        if (DownloadVideoHelper.v_more_percentview.get(key) != null) {
            DownloadVideoHelper.v_more_percentview.get(key).setVisibility(View.INVISIBLE);
        }

        if (DownloadManagerActivity.instance != null) {
            DownloadManagerActivity.instance.refreshVideoListView();
        }


        if (DownloadVideoHelper.v_play_video_download.get(key) != null) {
            DownloadVideoHelper.v_play_video_download.get(key).setVisibility(View.VISIBLE);
            setDownloadImgRes(DownloadVideoHelper.v_play_video_download.get(key), flag);
        }
        if (DownloadVideoHelper.v_play_video_progress.get(key) != null) {
            DownloadVideoHelper.v_play_video_progress.get(key).setVisibility(View.GONE);
        }
        if (DownloadVideoHelper.v_play_video_ll_downloading.get(key) != null) {
            DownloadVideoHelper.v_play_video_ll_downloading.get(key).setVisibility(View.GONE);
        }

    }

    private static void setDownloadImgRes(ImageView iv_download, int flag) {
        // Flag 2 selects the done image; every other value, such as 0 from cancelDownload, selects
        // the download image.
        if (2 == flag) {
            iv_download.setImageResource(R.drawable.children_done);
        } else {
            iv_download.setImageResource(R.drawable.children_video_download);
        }
    }

    /**
     * Does nothing when no downloader is registered. The controller entry is kept, so a later
     * download() call for the same key resumes it.
     */
    public static void pause(int tvid, int episodeid) {
        String key = tvid + "_" + episodeid;
        DownloadAsync downloader = DownloadVideoHelper.download_controller.get(key);
        if (null != downloader) {
            downloader.pause();
        }
    }

    /**
     * Stops any active downloader, removes the local file and both records, then deletes the
     * FileService entry. That entry is keyed by the download URL, built with the current uid in
     * the same format that download() uses.
     */
    public static void delete(final Context mContext, int tag, int tvid, int episodeid) {
        String key = tvid + "_" + episodeid;
        DownloadAsync downloader = DownloadVideoHelper.download_controller.get(key);
        if (null != downloader) {
            downloader.delete();
        }


        String savePath = "/toylite/video/" + tvid;
        String saveFilename = episodeid + ".mp4";
        String url = SDCardUtil.SD_PATH + savePath + "/" + saveFilename;
        deleteDownload(tag, tvid, episodeid, url);

        String urlFormat = Constants.getBaseUrl_10080() + "itf/video/play.php?uid=%s&tvid=%s&episodeid=%s";
        String downloadUrl = String.format(urlFormat, ConfigDat.getInstance().getUid(), tvid, episodeid);
        new FileService(mContext).delete(downloadUrl);

    }

    /**
     * The see-marker is shown only when the user's history contains this tvid and episodeid for
     * the given channel_type; otherwise it is removed from the layout.
     */
    public static void checkVideoIsVisit(Context mContent, int channel_type, VideoItem videoItem, View iv_see) {
        if (UserDat.Instance().is_exist_video_his(videoItem.getTvid(), videoItem.getEpisodeid(), channel_type)) {
            iv_see.setVisibility(View.VISIBLE);
        } else {
            iv_see.setVisibility(View.GONE);
        }
    }


}
