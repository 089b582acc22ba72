/*
 * Static entry points that gate video and game playback before launching the player activities.
 * For video, the network state is checked first, and a Wi-Fi-style confirmation may be shown
 * before jumpPlayVideo runs. jumpPlayVideo then checks flower balance for logged-in users, or a
 * per-episode visit record for guests. Only after those checks does playVideo bundle the item and
 * "tag" for PlayVideoViewActivity. Games reverse the order: the balance check comes before the
 * network check, and jumpPlayGame launches PlayGameActivity.
 */
package com.lantelor.toylite.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lantelor.toylite.R;
import com.lantelor.toylite.model.GameItem;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.FlowerEnoughActivity;
import com.lantelor.toylite.ui.activity.NewChildModeActivity;
import com.lantelor.toylite.ui.activity.PlayGameActivity;
import com.lantelor.toylite.ui.activity.PlayVideoViewActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.ui.dialog.FlowerEnoughDlg;
import com.lantelor.toylite.ui.dialog.TipsRegisterDlg;
import com.lantelor.toylite.utils.BonusFlowerUtil;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.SharedPreferencesUtil;

public class BabySubPageDetailHelper {

    /**
     * Network state 0 shows a confirm-only dialog and plays nothing. State 1 asks the user first
     * and plays only if they press the play button. Any other state plays straight away.
     */
    public static void jumpToPlayVideo(final Context mContext, final int tag, final VideoItem videoItem) {
        int state = CheckNetStateUtil.getNetState(mContext);

        if (0 == state) {
            DialogHelp.getConfirmDialog(mContext, mContext.getString(R.string.not_internet_play_tip),
                    mContext.getString(R.string.confirm), null, null, null).show();
        } else if (1 == state) {
            DialogHelp.getConfirmDialog(mContext, mContext.getString(R.string.internet_play_tip),
                    mContext.getString(R.string.cancel), mContext.getString(R.string.play), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpPlayVideo(mContext, tag, videoItem);
                        }
                    }).show();
        } else {
            jumpPlayVideo(mContext, tag, videoItem);
        }
    }

    /**
     * The blocking dialogs are attached to NewChildModeActivity.instance rather than mContext.
     * When that activity is not alive, the method returns silently and shows nothing.
     */
    private static void jumpPlayVideo(Context mContext, int tag, VideoItem videoItem) {
        int uid = ConfigDat.getInstance().getUid();
        if (uid > 0) {
            int bonus = BonusFlowerUtil.getInstance().get_bonus();
            // Logged-in users need at least the item's bonus. For example, a balance of 4 against
            // an item bonus of 5 shows FlowerEnoughDlg for 5, and a balance of 5 plays.
            if (bonus < videoItem.getBonus()) {
                if (NewChildModeActivity.instance == null) return;
                FlowerEnoughDlg dlg = new FlowerEnoughDlg(NewChildModeActivity.instance, videoItem.getBonus());
                dlg.show();
            } else {
                playVideo(mContext, tag, videoItem);
            }
        } else {
            // Guests may watch each episode with seq below 3 once. The first visit stores "1"
            // under "is_visit_video_<seq>" and plays; later visits, and any seq of 3 or more, show
            // TipsRegisterDlg.
            int seq = videoItem.getSeq();
            if (seq < 3) {
                SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
                String is_visit = sp.get("is_visit_video_" + seq);
                if (is_visit != null && is_visit.equals("1")) {
                    if (NewChildModeActivity.instance == null) return;
                    new TipsRegisterDlg(NewChildModeActivity.instance).show();
                } else {
                    sp.set("is_visit_video_" + seq, "1");
                    playVideo(mContext, tag, videoItem);
                }
            } else {
                if (NewChildModeActivity.instance == null) return;
                new TipsRegisterDlg(NewChildModeActivity.instance).show();
            }
        }
    }

    /**
     * The receiving activity reads the extras under the keys "videoItem" and "tag".
     */
    private static void playVideo(Context mContext, int tag, VideoItem videoItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("videoItem", videoItem);
        bundle.putInt("tag", tag);
        UIHelper.jump(mContext, PlayVideoViewActivity.class, bundle);
    }

    /**
     * Unlike video, the flower check runs before the network check and only needs a positive
     * balance, not the item's own bonus. Guests skip it entirely.
     */
    public static void jumpToPlayGame(final Context mContext, final int tag, final GameItem gameItem) {
        int uid = ConfigDat.getInstance().getUid();
        if (uid > 0) {
            int bonus = BonusFlowerUtil.getInstance().get_bonus();
            // A zero or negative balance opens FlowerEnoughActivity and returns before any network
            // dialog appears.
            if (bonus <= 0) {
                UIHelper.jump(mContext, FlowerEnoughActivity.class);
                return;
            }
        }

        int state = CheckNetStateUtil.getNetState(mContext);

        if (0 == state) {
            DialogHelp.getConfirmDialog(mContext, mContext.getString(R.string.not_internet_play_game_tip),
                    mContext.getString(R.string.confirm), null, null, null).show();
        } else if (1 == state) {
            DialogHelp.getConfirmDialog(mContext, mContext.getString(R.string.internet_play_game_tip),
                    mContext.getString(R.string.cancel), mContext.getString(R.string.continue_play), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpPlayGame(mContext, tag, gameItem);
                        }
                    }).show();
        } else {
            jumpPlayGame(mContext, tag, gameItem);
        }
    }

    /**
     * The receiving activity reads the extras under the keys "gameItem" and "tag".
     */
    private static void jumpPlayGame(Context mContext, int tag, GameItem gameItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("gameItem", gameItem);
        bundle.putInt("tag", tag);

        UIHelper.jump(mContext, PlayGameActivity.class, bundle);
    }
}
