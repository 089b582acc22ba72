/*
 * Checks a server for a newer build of the app, asks the user whether to update, downloads the
 * package and starts the system installer. CheckAppEdtion either reports NO_UPGRADE at once when
 * offline, or fetches the version JSON on a pool thread. setCAppInfo parses that JSON into
 * newAppInfo, stores the icon settings in preferences, compares version codes and posts a message
 * to mHandler. mHandler reports the result to the listener and, for a newer build, shows the
 * dialog, whose buttons start download_apk, install an already fetched package, or cancel. A
 * preference keyed "k_" plus the new version code records whether that build's package has been
 * downloaded, so a later launch can offer to install it instead of downloading again.
 */
package com.lantelor.toylite.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnMultiThreadDownloadProgressListener;
import com.lantelor.toylite.model.CAppInfo;
import com.lantelor.toylite.multithreaddownload.DownloadAsync;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.activity.BootAdvertActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 程序应用版本升级
 */

public class ApplicationUpgrade {

    /**
     * The activity is both the Context for every system call and the screen that is finished after
     * install or when a mandatory upgrade is refused; set_upgrade_version is also called on it.
     */
    private BootAdvertActivity context;
    /**
     * Version codes are split into bands of 1000: a new code of 2003 against an installed 1999
     * gives 2 > 1, so the upgrade is forced, while 1005 against 1001 gives 1 and 1, so it stays
     * optional.
     */
    private final int VERSION_CODE = 1000;//versioncode按1000划分大版本，大版本升高时强制升级
    /**
     * Filled only by setCAppInfo; the dialog, download, notification and install code all read it,
     * so they may run only after a successful parse.
     */
    private CAppInfo newAppInfo = null;
    private SharedPreferencesUtil sp = null;
    private OnCallBackListener onCallBackListener = null;
    /**
     * Recomputed on each parse and sent as the second value of every callback; it also decides
     * whether Cancel keeps the app running or finishes the activity.
     */
    private boolean isMustUpgrade = false;

    /**
     * Optional status label supplied by the caller; every write to it is guarded by a null check.
     */
    private TextView tv_tips;

    /**
     * Private message codes 3 and 4 follow the public result codes 0 to 2, so all five can share
     * one switch in mHandler without clashing.
     */
    private final int SHOW_VERSION_UPGRAGE_DIALOG = 3;
    private final int DOWNLOAD_APK_SUCCESS = 4;
    /**
     * Makes the completion branch in download_apk run once even when the progress listener reports
     * a full size more than once; it is reset to false while the download is still incomplete.
     */
    private boolean is_download_apk = false;
    /**
     * Assigned in download_apk before the download starts, so it is set before
     * notification_download_apk_progress uses it.
     */
    private NotificationManager nm;

    /**
     * The preference helper created here holds the per-version download flags.
     */
    public ApplicationUpgrade(BootAdvertActivity context, TextView tv_tips) {
        this.context = context;
        this.tv_tips = tv_tips;
        sp = new SharedPreferencesUtil(context);
    }

    /**
     * Result codes passed as the first value to OnCallBackListener.onResult.
     */
    public static final int NO_UPGRADE = 0;
    public static final int APK_UPGRADE = 1;
    public static final int CANCEL_UPGRADE = 2;

    public interface OnCallBackListener {
        /**
         * Values arrive as (result code, isMustUpgrade).
         */
        public void onResult(Object... values);
    }

    /*handler message success*/
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the looper of the thread that built this object,
            // so results posted from the network thread are handled on that thread, which is where
            // the views are touched.
            switch (msg.what) {
                case NO_UPGRADE:
                    if (onCallBackListener != null) {
                        onCallBackListener.onResult(NO_UPGRADE, isMustUpgrade);
                    }
                    break;
                case CANCEL_UPGRADE:
                    if (onCallBackListener != null) {
                        onCallBackListener.onResult(CANCEL_UPGRADE, isMustUpgrade);
                    }
                    break;
                // For a newer build the caller is told APK_UPGRADE first, and only then is the
                // dialog built.
                case SHOW_VERSION_UPGRAGE_DIALOG:
                    if (onCallBackListener != null) {
                        onCallBackListener.onResult(APK_UPGRADE, isMustUpgrade);
                    }
                    versioncodeUpgrade();
                    break;
                case DOWNLOAD_APK_SUCCESS:
                    // arg2 carries the verification result from byteToFile: 1 when the file's MD5
                    // matched apkmd5, otherwise 0.
                    int isDownloaded = msg.arg2;
                    if (1 == isDownloaded) {
                        if (tv_tips != null)
                            tv_tips.setText("下载完成");
                        // 开始安装apk
                        install();
                    } else {
                        if (tv_tips != null)
                            tv_tips.setText("验证失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A network state of 0 posts NO_UPGRADE without making any request. Otherwise the blocking
     * HTTP call runs on the shared thread pool, away from the calling thread.
     */
    public void CheckAppEdtion() {
        if (CheckNetStateUtil.getNetState(context) == 0) {
            Message msg = new Message();
            msg.what = NO_UPGRADE;
            mHandler.sendMessage(msg);
        } else {
            ThreadPoolUtil.executorService.execute(
                    new Runnable() {
                        public void run() {
                            GetAppEdtionInfo();
                        }
                    }
            );
        }
    }

    private void GetAppEdtionInfo() {
        try {
            // A blocking GET. An IOException is turned into NO_UPGRADE so startup can go on. When
            // context is null the response is dropped and no message is sent at all.
            String responseString = OKHttpUtil.get(Constants.getBaseUrl_10080() + "check_version.php");
            if (context != null)
                setCAppInfo(responseString);
        } catch (IOException e) {
            e.printStackTrace();
            if (AppConfig.DEBUG) {
                Log.d(Constants.TAG, "version server exception.");
            }
            Message msg = new Message();
            msg.what = NO_UPGRADE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Any exception while parsing or converting, such as a missing required key or a non-numeric
     * versioncode, ends in NO_UPGRADE, so a bad response does not hold up startup. A null response
     * posts nothing.
     */
    protected void setCAppInfo(String responseText) {
        if (AppConfig.DEBUG) {
            Log.d(Constants.TAG, "version responseText:" + responseText);
        }
        if (responseText != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                newAppInfo = new CAppInfo();
                newAppInfo.setVersioncode(jsonObject.getString("versioncode"));
                newAppInfo.setVersion(jsonObject.getString("version"));
                newAppInfo.setTime(jsonObject.getString("time"));
                newAppInfo.setUpdateinfo(jsonObject.getString("updateinfo"));
                // optString makes apkmd5 optional, whereas the four getString calls above throw
                // when their key is missing.
                newAppInfo.setApkmd5(jsonObject.optString("apkmd5"));
                // 获取 icon_package
                SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context);
                // A missing or JSON-null icon value is stored as an empty string, so a value saved
                // from an earlier response does not carry over.
                if (jsonObject.has("icon_time_begin") && !jsonObject.isNull("icon_time_begin")) {
                    spUtil.set("icon_time_begin", jsonObject.getString("icon_time_begin"));
                } else {
                    spUtil.set("icon_time_begin", "");
                }
                if (jsonObject.has("icon_time_end") && !jsonObject.isNull("icon_time_end")) {
                    spUtil.set("icon_time_end", jsonObject.getString("icon_time_end"));
                } else {
                    spUtil.set("icon_time_end", "");
                }
                // The old package is read before it is overwritten, so that a change can reset the
                // icon download status.
                String old_icon_package = spUtil.get("icon_package");
                if (jsonObject.has("icon_package") && !jsonObject.isNull("icon_package")) {
                    String icon_package = jsonObject.getString("icon_package");
                    if (!icon_package.equals(old_icon_package)) {// 如果本次请求来的 icon_package 有变化，则重置下载状态
                        spUtil.set("icon_download_cip_status", "0");
                    }
                    spUtil.set("icon_package", icon_package);
                } else {
                    spUtil.set("icon_package", "");
                }
                try {
                    PackageInfo oldInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // The server sends versioncode as a string. A non-numeric value throws
                    // NumberFormatException, which the outer catch turns into NO_UPGRADE.
                    int newVersioncode = Integer.valueOf(newAppInfo.getVersioncode());
                    int oldVersioncode = Integer.valueOf(oldInfo.versionCode);
                    if (AppConfig.DEBUG) {
                        Log.d("yrh", "newVersioncode:" + newVersioncode + ", oldVersioncode:" + oldVersioncode);
                    }
                    if (newVersioncode / VERSION_CODE > oldVersioncode / VERSION_CODE) {
                        isMustUpgrade = true;
                    } else {
                        isMustUpgrade = false;
                    }
                    if (AppConfig.DEBUG) {
                        Log.d("yrh", "isMustUpgrade:" + isMustUpgrade);
                    }
                    // Equal codes mean NO_UPGRADE. When the codes differ, k_<new> is seeded with
                    // "0" only if it is absent, so a "1" saved by an earlier download survives. A
                    // server code lower than the installed one also gives NO_UPGRADE.
                    if (oldVersioncode != newVersioncode) {
                        String val = sp.get("k_" + newVersioncode);
                        if (val == null) {
                            sp.set("k_" + newVersioncode, "0");
                        }
                        if (oldVersioncode >= newVersioncode) {
                            // 不需要升级,启动应用
                            Message msg = new Message();
                            msg.what = NO_UPGRADE;
                            mHandler.sendMessage(msg);
                        } else {
                            // 需要升级
                            Message msg = new Message();
                            msg.what = SHOW_VERSION_UPGRAGE_DIALOG;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = NO_UPGRADE;
                        mHandler.sendMessage(msg);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = NO_UPGRADE;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = NO_UPGRADE;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * If the flag for this version is null or "0", the dialog offers a download. Any other value,
     * in practice "1", offers to install the saved package.
     */
    private void versioncodeUpgrade() {
        String val = sp.get("k_" + newAppInfo.getVersioncode());
        if (val == null || val.equals("0")) {
            createUpgradeDlg(0);
        } else {
            createUpgradeDlg(1);
        }
    }

    /**
     * 创建下载提示对话框
     */
    private void createUpgradeDlg(int isDownloadedApk) {
        // The dialog needs a live Activity; with no context no dialog is shown and no callback is
        // sent.
        if (context == null) {
            return;
        }

        View diaView = View.inflate(context, R.layout.dlg_upgrade, null);
        TextView tv_title = (TextView) diaView.findViewById(R.id.upgrade_dlg_tv_title);
        TextView tv_tips_msg = (TextView) diaView.findViewById(R.id.upgrade_dlg_tv_msg);
        Button btn_confirm = (Button) diaView.findViewById(R.id.upgrade_dlg_btn_confirm);
        Button btn_cancel = (Button) diaView.findViewById(R.id.upgrade_dlg_btn_cancel);

        tv_title.setText("更新提示");
        // This sets only the button label; the click handler branches on the same argument to
        // choose between install and download.
        if (0 == isDownloadedApk) {
            btn_confirm.setText("后台更新");
        } else if (1 == isDownloadedApk) {
            btn_confirm.setText("安装");
        }
        btn_cancel.setText("取消");
        tv_tips_msg.setText(newAppInfo.getUpdateinfo());
        // 显示Diaog
        final Dialog dialog = new Dialog(context, R.style.dialog_style_half_trans);
        dialog.setContentView(diaView);
        // Not cancelable, so the back key cannot dismiss it and the user must press one of the two
        // buttons.
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;// 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        lp.alpha = 1.0f; // 透明度

        // 当Window的Attributes改变时系统会调用此函数
        dialogWindow.setAttributes(lp);
        dialog.show();
        // The owner is set after show(); dismissal is handled by the button listeners.
        dialog.setOwnerActivity(context);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // In mode 1 the package is already saved, so the confirm button goes straight to
                // the installer.
                if (1 == isDownloadedApk) {
                    install();
                } else if (0 == isDownloadedApk) {
                    // 开始后台下载apk
                    if (tv_tips != null) {
                        tv_tips.setText("正在下载最新安装包，已下载0%");
                        tv_tips.setVisibility(View.VISIBLE);
                    }
                    // Mode 0 is the foreground download: completion starts the installer, and
                    // failure reports CANCEL_UPGRADE to the caller.
                    download_apk(0);
                    // For an optional upgrade the activity is told to carry on while the download
                    // runs; a mandatory upgrade leaves it waiting for the result.
                    if (!isMustUpgrade) {
                        context.set_upgrade_version(false);
                    }
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 启动应用
                if (!isMustUpgrade) {
                    // An optional upgrade lets startup continue through CANCEL_UPGRADE; a
                    // mandatory one finishes the activity in the else branch.
                    Message msg = new Message();
                    msg.what = CANCEL_UPGRADE;
                    mHandler.sendMessage(msg);
                } else {
                    // 关闭应用
                    context.finish();
                }
                // 网络状态为2时在后台下载
                if (2 == CheckNetStateUtil.getNetState(context)) {
                    // Mode 1 suppresses both the install and the failure callback, so the package
                    // is only saved and flagged, and the next launch's dialog offers Install.
                    download_apk(1);
                }
            }
        });
    }

    /**
     * 使用自己的文件下载工具下载apk
     */
    private void download_apk(int isFinishActivity) {
        // The default channel is kept only if the package lookup throws.
        String channel = "toylite";
        String versionname = newAppInfo.getVersion();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("UMENG_CHANNEL");//获取渠道标示
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The channel and version name pick the package on the server, and the saved name is built
        // from the same values. With channel "toylite" and version "2.1" the file is
        // "toylite_v2.1.apk", the same path that install and the notification rebuild, so all
        // three must stay in step.
        final String url = Constants.getBaseUrl_10080() + "download.php?channel=" + channel + "&ver=" + versionname;
        LogUtil.record(Constants.TAG, "download url:" + url);
        String saveFilename = channel + "_v" + newAppInfo.getVersion() + ".apk";
        DownloadAsync async = new DownloadAsync(context);
        async.setThreadNum(3);
        nm = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
        // The package is saved in the "/toylite" folder; install and the notification look for it
        // under SDCardUtil.SD_PATH + "/toylite/".
        async.download(url, null, "/toylite", saveFilename, new OnMultiThreadDownloadProgressListener() {
            @Override
            public void onDownloadSize(int state, Object params, int fileTotalSize, int downloadSize, int threadDownloadSize, int useTime) {
                // Every state other than 0 is treated as a failure.
                switch (state) {
                    default:// 下载失败
                        // 启动应用
                        if (tv_tips != null)
                            tv_tips.setText("下载失败");
                        // Only the foreground download tells the caller to continue; the silent
                        // mode 1 stays quiet.
                        if (0 == isFinishActivity && onCallBackListener != null) {
                            onCallBackListener.onResult(CANCEL_UPGRADE, isMustUpgrade);
                        }
                        break;
                    case 0:
                        // Completion is detected by size alone. The per-version flag is set to
                        // "1", so the next dialog offers Install.
                        if (downloadSize >= fileTotalSize) {// 下载成功
                            if (!is_download_apk) {
                                is_download_apk = true;
                                sp.set("k_" + newAppInfo.getVersioncode(), "1");
                                if (tv_tips != null)
                                    tv_tips.setText("下载完成");
                                if (0 == isFinishActivity) {
                                    install();
                                }
                                notification_download_apk_progress(downloadSize, fileTotalSize);
                            }
                        } else {// 下载中
                            is_download_apk = false;
                            notification_download_apk_progress(downloadSize, fileTotalSize);
                            if (tv_tips != null) {
                                // The percentage is truncated: 512 of 2048 bytes gives 25. 10 of
                                // 2048 gives 0.49, which truncates to 0, and that is raised to 1
                                // so the label shows that the download has started.
                                int percent = (int) (((float) downloadSize / (float) fileTotalSize) * 100);
                                if (percent == 0) {
                                    percent = 1;
                                }
                                tv_tips.setText("正在下载最新安装包，已下载" + percent + "%");
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 通知栏显示下载进度
     */
    private void notification_download_apk_progress(int downloadSize, int fileTotalSize) {
        // Every update uses notification id 0, so each call replaces the previous progress
        // notification instead of adding a new one.
        int percent = (int) (((float) downloadSize / (float) fileTotalSize) * 100);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setProgress(fileTotalSize, downloadSize, false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentInfo("已下载" + percent + "%...")
                .setContentTitle("正在下载");
        Notification nf = builder.build();
        nm.notify(0, nf);

        // Only an exact size match turns the notification into a tap-to-install entry; the
        // PendingIntent uses FLAG_UPDATE_CURRENT so repeated builds reuse it.
        if (downloadSize == fileTotalSize) {//输入下载完成后的通知栏显示
            String channel = "toylite";
            String versionname = newAppInfo.getVersion();
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData.getString("UMENG_CHANNEL");//获取渠道标示
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Intent it = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the intent is fired from a notification, outside any
            // activity task.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setDataAndType(Uri.fromFile(new File(SDCardUtil.SD_PATH + "/toylite/" + channel + "_v" + versionname + ".apk")),
                    "application/vnd.android.package-archive");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle("下载完成")
                    .setContentText("点击安装")
                    .setContentIntent(pendingIntent);
            nf = builder.build();
            nm.notify(0, nf);
        }
    }

    /**
     * 异步下载apk文件
     */
    private void downloadApk(final int isFinishActivity) {
        // Fetches the whole package in a single request into memory on a pool thread, then hands
        // the bytes to byteToFile, which names the file toylite_<version>.apk.
        ThreadPoolUtil.executorService.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        final String filePath = SDCardUtil.SD_PATH + "/toylite/";
                        try {
                            final String url = Constants.getBaseUrl_10080() + "download.php";
                            Response response = OKHttpUtil.getResponse(url);
                            byte[] binaryData;
                            if (response != null) {
                                // A response whose text contains "code=404", or any response that
                                // is not successful, is thrown as an IOException and takes the
                                // same path as a network error.
                                if (response.toString().contains("code=404")) {
                                    if (AppConfig.DEBUG) {
                                        Log.d(Constants.TAG, "download apk not exist:" + url);
                                    }
                                    throw new IOException("Unexpected code " + response);
                                }
                                if (!response.isSuccessful()) {
                                    if (AppConfig.DEBUG) {
                                        Log.d(Constants.TAG, "apk failure:" + url);
                                    }
                                    throw new IOException("Unexpected code " + response);
                                }
                                binaryData = response.body().bytes();
                                if (AppConfig.DEBUG) {
                                    Log.d(Constants.TAG, "downloadApk onSuccess.");
                                }
                                byteToFile(binaryData, filePath, "toylite_" + newAppInfo.getVersion() + ".apk", isFinishActivity);
                            }
                        } catch (IOException e) {// 请求失败
                            if (AppConfig.DEBUG) {
                                Log.d(Constants.TAG, "downloadApk onFailure.");
                            }
                            // Only the foreground mode 0 reports CANCEL_UPGRADE on failure.
                            if (0 == isFinishActivity) {
                                Message msg = new Message();
                                msg.what = CANCEL_UPGRADE;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
        );
    }

    /**
     * byte数组转File
     *
     * @param binaryData
     * @param filePath
     * @param filename
     */
    public void byteToFile(byte[] binaryData, String filePath, String filename, int isFinishActivity) {
        // Writes the bytes, compares the MD5 of the file at filePath + filename with apkmd5,
        // stores the result in the per-version flag and, in mode 0, posts DOWNLOAD_APK_SUCCESS
        // with that result in arg2.
        File file = new File(filePath + filename);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // It stays 0 if writing or hashing throws, so an error is reported the same way as a
        // failed check.
        int isDownloaded = 0;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(binaryData);
            String testMd5 = TestMD5Util.getFileMD5String(new File(filePath + filename));
            if (AppConfig.DEBUG) {
                Log.d(Constants.TAG, "apk md5:" + testMd5 + ", version md5:" + newAppInfo.getApkmd5());
            }
            if (testMd5.equals(newAppInfo.getApkmd5())) {
                sp.set("k_" + newAppInfo.getVersioncode(), "1");
                isDownloaded = 1;
            } else {
                sp.set("k_" + newAppInfo.getVersioncode(), "0");
                isDownloaded = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // 0后台静默提示,1仅验证
            if (0 == isFinishActivity) {
                Message msg = new Message();
                msg.what = DOWNLOAD_APK_SUCCESS;
                msg.arg2 = isDownloaded;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Rebuilds the channel_vVERSION.apk path used by download_apk, hands it to the package
     * installer, and then finishes the activity.
     */
    private void install() {
        String channel = "toylite";
        String versionname = newAppInfo.getVersion();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("UMENG_CHANNEL");//获取渠道标示
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(SDCardUtil.SD_PATH + "/toylite/" + channel + "_v" + versionname + ".apk")),
                "application/vnd.android.package-archive");
        context.startActivity(i);
        context.finish();
    }

    /*设置回调监听*/
    public void setOnCallBackListener(OnCallBackListener onCallBackListener) {
        // Results are delivered only after a listener has been set; the handler checks for null on
        // every message.
        this.onCallBackListener = onCallBackListener;
    }
}
