package com.lantelor.toylite.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lantelor.toylite.AppContext;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.fragment.PersonalFragment;
import com.meiqia.core.MQManager;
import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnEndConversationCallback;
import com.meiqia.core.callback.OnGetMessageListCallback;
import com.meiqia.meiqiasdk.controller.ControllerImpl;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Wraps the MeiQia customer-service SDK. It opens the chat screen, tracks whether that screen is
 * showing, and turns new agent messages into red badges and a notification.
 */
public class MeiQiaUtil {
	/**
	 * Set to 1 by start_connect and back to 0 by current_client_exit_ui. Only the 1 state lets the
	 * receiver be registered again on exit.
	 */
	public static int is_current_client_id_online = 0;
	
	private Activity activity = null;
	/**
	 * Static, so at most one receiver is registered per process, whichever instance registered it.
	 */
	private static MessageReceiver messageReceiver = null;
	private NotificationManager nm = null;
	
	public MeiQiaUtil(Activity activity) {
		this.activity = activity;
	}
	
	public void start_connect(String orderid) {
		Intent intent_build = get_kefu_intent(orderid);
        activity.startActivity(intent_build);
	}
	
	/**
	 * Builds the chat intent. The local receiver is dropped first, so messages arriving while the
	 * chat screen is open raise no badge or notification.
	 */
	private Intent get_kefu_intent(String orderid) {
		is_current_client_id_online = 1;
		unregister_breadcast();
		
		int uid = ConfigDat.getInstance().getUid();
		
		// Fallbacks used when parent_info lacks the field or reading it throws.
		String nickname = "IQ123";
		String gender = "女";
		
		String url_format = Constants.getBaseUrl_10080() + "itf/user/get.php?uid=%s&fn=%s&date=%s";
		String filename = uid + ".jpg";
		// The current date in the query string makes the avatar URL differ on every call.
		String url = String.format(url_format, String.valueOf(uid), filename, new Date().toString());
		try {
			JSONObject json = UserInfoUtil.getInstance().getJsonObj("parent_info");
			if (json.has("nickname")) {
				nickname = json.getString("nickname");
			}
			if (json.has("gender")) {
				gender = json.getString("gender");
			}
		}
		catch (Exception e) {
			//nop
		}
		
		MQConfig.isShowClientAvatar = true;
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("name", nickname);
		info.put("avatar", url);
		info.put("gender", gender);
		// Lets the agent see which user and order the chat is about. A null orderid is written as
		// the text "null".
		info.put("comment", "uid:" + String.valueOf(uid) + ", 订单号:" + orderid);
		
		MQConfig.registerController(new ControllerImpl(activity));
		
		Intent intent = new MQIntentBuilder(activity).setClientInfo(info).build();
		return intent;
	}
	
	//退出客服窗口
	public void current_client_exit_ui() {
		// Acts only after start_connect set the flag. It restores the receiver so messages are
		// caught again once the chat screen is gone.
		if (1 == is_current_client_id_online) {
			register_breadcast();
			is_current_client_id_online = 0;
		}
	}
	
	//结束会话
	public void stop_session() {
		MQManager.getInstance(AppContext.getInstance()).endCurrentConversation(new OnEndConversationCallback() {
	        @Override
	        public void onSuccess() {
	            LogUtil.record(Constants.TAG, "stop_meiqia onSuccess");
	        }

	        @Override
	        public void onFailure(int code, String message) {
	            LogUtil.record(Constants.TAG, "stop_meiqia onFailure() code:" + code + ",message:" + message);
	            
	        }
	    });
	}
	
	public void get_unread_message() {
		// Any unread message persists the customer-service red flag and shows both badges.
		// Failures are ignored.
		MQManager.getInstance(AppContext.getInstance()).getUnreadMessages(new OnGetMessageListCallback() {
	        @Override
	        public void onSuccess(List<MQMessage> messageList) {
	        	LogUtil.record(Constants.TAG, "get_unread_message count:" + messageList.size());
	        	if (messageList.size() > 0) {
	        		final int uid = ConfigDat.getInstance().getUid();
					// The flag is persisted only for a positive uid.
					if (uid > 0) {
						// Switches the UserConfigDat singleton to this uid's file before
						// getInstance is used.
						UserConfigDat.newInstance(uid);
						UserConfigDat.getInstance().set_red(UserConfigDat.IS_KEFU, 1);
						UserConfigDat.getInstance().save();
					}
	        		// The badges are shown only when both static views are non-null.
	        		if (null != MainFragmentActivity.iv_personal_red && null != PersonalFragment.iv_kefu_red_icon) {
	        			MainFragmentActivity.iv_personal_red.setVisibility(View.VISIBLE);
	        			PersonalFragment.iv_kefu_red_icon.setVisibility(View.VISIBLE);
	        		}
	        	}
	        }

	        @Override
	        public void onFailure(int code, String message) {
	        }
	    });
	}
	
	/**
	 * Idempotent: a second call while registered does nothing.
	 */
	public void register_breadcast() {
		if (null == messageReceiver) {
			messageReceiver = new MessageReceiver();
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("new_msg_received_action");
	        intentFilter.addAction("agent_inputting_action");
	        intentFilter.addAction("agent_change_action");
	        LocalBroadcastManager.getInstance(AppContext.getInstance()).registerReceiver(messageReceiver, intentFilter);
	        LogUtil.record(Constants.TAG, "register_breadcast");
		}
	}
	
	public void unregister_breadcast() {
		if (null != messageReceiver) {
			LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(messageReceiver);
			LogUtil.record(Constants.TAG, "unregister_breadcast");
			messageReceiver = null;
		}
	}
	
	public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // New agent message: persist the red flag and show the badges. A notification is
            // posted only when HomeReceiver reports a home-key press.
            if ("new_msg_received_action".equals(action)) { // 客服发来新消息
                String msgId = intent.getStringExtra("msgId");
                MQMessageManager messageManager = MQMessageManager.getInstance(context);
                messageManager.getMQMessage(msgId);
                LogUtil.record(Constants.TAG, "接收离线消息:" + msgId + ", home click:" + HomeReceiver.is_click_home);
                int uid = ConfigDat.getInstance().getUid();
				if (uid > 0) {
					UserConfigDat.newInstance(uid);
					UserConfigDat.getInstance().set_red(UserConfigDat.IS_KEFU, 1);
					UserConfigDat.getInstance().save();
				}
				
				if (null != MainFragmentActivity.iv_personal_red && null != PersonalFragment.iv_kefu_red_icon) {
					MainFragmentActivity.iv_personal_red.setVisibility(View.VISIBLE);
					PersonalFragment.iv_kefu_red_icon.setVisibility(View.VISIBLE);
				}
				if (1 == HomeReceiver.is_click_home) {
					notification_kefu(context);
				}
            }
            else if ("agent_inputting_action".equals(action)) { // 客服正在输入
            }
            else if ("agent_change_action".equals(action)) { // 转移人工客服
            }
        }
    }
	
	//窗口在后台时收到新的客服消息，显示到通知栏
	private void notification_kefu(Context context) {
		// Kept in a field so cancel_notification can remove the same notification later.
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, MainFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 4);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// each time.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle("亲，您有新的客服消息！");
		builder.setContentText("");
		builder.setTicker("亲，您有新的客服消息，请及时查看！");
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentIntent(pi);
		
		Notification n = builder.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_SHOW_LIGHTS;
		// Fixed id 1, so each new message replaces the previous notification instead of stacking.
		nm.notify(1, n);
	}
	
	/**
	 * Does nothing until notification_kefu has run on this instance.
	 */
	public void cancel_notification() {
		if (null != nm) {
			nm.cancel(1);
		}
	}
}
