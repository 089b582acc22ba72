/*
 * Shows the account page: a header sized to the screen, the user's avatar and nickname or a login
 * prompt, and rows that open orders, addresses, support chat, coupons, a VIP card and settings.
 * Each entry that needs an account reads the uid from ConfigDat and opens LoginActivity when it is
 * zero or less. Some of these entries first set an AppConfig flag that check_jump_to later turns
 * into the destination the user asked for. onResume refreshes the header and the red-dot badges
 * each time the page comes back.
 */
package com.lantelor.toylite.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.CommonHelper;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.AddressListActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MyOrderActivity;
import com.lantelor.toylite.ui.activity.PersonalDataActivity;
import com.lantelor.toylite.ui.activity.PromoCodeActivity;
import com.lantelor.toylite.ui.activity.SettingActivity;
import com.lantelor.toylite.ui.activity.ShoppingCartActivity;
import com.lantelor.toylite.ui.activity.VipCardActivity;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.MeiQiaUtil;
import com.lantelor.toylite.utils.UserConfigDat;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Public and static, so it can be reached without an instance. It holds the view from the
     * latest initViews, and onDestroy sets it back to null.
     */
    public static ImageView iv_kefu_red_icon;
    private LinearLayout ll_top_bg;
    private RelativeLayout rl_user_logo;
    private RelativeLayout rl_shopping_cart, rl_myorder, rl_kefu, rl_coupon, rl_setting, rl_vip_card;
    private Context mContext;
    private LogoView iv_user_logo;
    private TextView tv_user_nickname, tv_unlogin;
    private ImageView iv_coupon_red_icon, iv_setting_red_icon, iv_vip_card_red_icon;
    /**
     * Created in initVariables and used by kefu to open the support chat.
     */
    private MeiQiaUtil meiQiaUtil = null;

    @Override
    protected void initVariables() {
        mContext = getActivity();
        // Makes the first updateInfo after creation download the avatar; updateInfo clears the
        // flag once that load starts.
        AppConfig.parentLogoChange = true;
        meiQiaUtil = new MeiQiaUtil(getActivity());
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_layout, container, false);

        ll_top_bg = (LinearLayout) view.findViewById(R.id.ll_top_bg);
        iv_user_logo = (LogoView) view.findViewById(R.id.iv_user_logo);
        tv_user_nickname = (TextView) view.findViewById(R.id.tv_user_nickname);
        rl_shopping_cart = (RelativeLayout) view.findViewById(R.id.rl_shopping_cart);
        rl_myorder = (RelativeLayout) view.findViewById(R.id.rl_my_order);
        rl_kefu = (RelativeLayout) view.findViewById(R.id.rl_kefu);
        iv_kefu_red_icon = (ImageView) view.findViewById(R.id.iv_kefu_red_icon);
        rl_coupon = (RelativeLayout) view.findViewById(R.id.rl_coupon);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        iv_setting_red_icon = (ImageView) view.findViewById(R.id.iv_setting_red_icon);
        rl_user_logo = (RelativeLayout) view.findViewById(R.id.rl_user_logo);
        tv_unlogin = (TextView) view.findViewById(R.id.tv_unlogin);
        iv_coupon_red_icon = (ImageView) view.findViewById(R.id.iv_coupon_red_icon);
        rl_vip_card = (RelativeLayout) view.findViewById(R.id.rl_vip_card);
        iv_vip_card_red_icon = (ImageView) view.findViewById(R.id.iv_vip_card_red_icon);

        iv_user_logo.setOnClickListener(this);
        tv_user_nickname.setOnClickListener(this);
        rl_shopping_cart.setOnClickListener(this);
        rl_myorder.setOnClickListener(this);
        rl_kefu.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        tv_unlogin.setOnClickListener(this);
        rl_vip_card.setOnClickListener(this);

        // Depends on ll_top_bg being looked up above and on mContext being set in initVariables.
        set_top_img();
        return view;
    }

    @Override
    protected void loadData() {

    }

    /**
     * Switches the header between its logged-out and logged-in states using ConfigDat's uid. When
     * logged out, the login prompt shows, and the avatar and nickname are hidden and reset to the
     * default image and text. When logged in, the nickname comes from the cached parent_info JSON,
     * falling back to the default text when the JSON is missing or has no nickname.
     */
    void updateInfo(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid <= 0){
            tv_unlogin.setVisibility(View.VISIBLE);
            rl_user_logo.setVisibility(View.GONE);
            tv_user_nickname.setVisibility(View.GONE);
            iv_user_logo.setImageResource(R.drawable.personal_user);
            tv_user_nickname.setText("IQ123");
        }else{
            tv_unlogin.setVisibility(View.GONE);
            rl_user_logo.setVisibility(View.VISIBLE);
            tv_user_nickname.setVisibility(View.VISIBLE);
            // The avatar is fetched only while AppConfig.parentLogoChange is true, and the flag is
            // cleared first. Later resumes keep the image already shown until the flag is set true
            // again.
            if(AppConfig.parentLogoChange){
                AppConfig.parentLogoChange = false;
                String url_format = Constants.getBaseUrl_10080() + "itf/user/get.php?uid=%s&fn=%s&date=%s";
                String filename = uid + ".jpg";
                // The current Date string makes each request URL different, and with the disk
                // cache off Glide fetches the image again. For uid 42 the query is
                // uid=42&fn=42.jpg&date= followed by the current time.
                String url = String.format(url_format, String.valueOf(uid), filename , new Date().toString());
                Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.personal_user).error(R.drawable.personal_user).into(iv_user_logo);
            }
            try{
                String pName = "IQ123";
                JSONObject json = UserInfoUtil.getInstance().getJsonObj("parent_info");
                if(json != null && json.has("nickname")){
                    pName = json.getString("nickname");
                }
                // On JSONException the stack trace is printed and the nickname keeps whatever text
                // it had before.
                tv_user_nickname.setText(pName);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout done on another screen shows as soon as this
        // page is visible again. The four badge checks that follow update the red dots.
        updateInfo();
        CommonHelper.check_red_feedback(mContext, iv_setting_red_icon);
        CommonHelper.check_red_kefu(iv_kefu_red_icon);
        CommonHelper.check_red_coupon(iv_coupon_red_icon);
        CommonHelper.check_red_vip_card(iv_vip_card_red_icon);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static field so it no longer points at this fragment's view once the fragment
        // is destroyed.
        iv_kefu_red_icon = null;
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils.isFastDoubleClick(500L) reports as repeats are ignored, so a quick
        // double tap does not open a screen twice.
        if(CommonUtils.isFastDoubleClick(500L)){
            return;
        }
        switch (v.getId()) {
            case R.id.iv_user_logo:
            case R.id.tv_user_nickname:
                jump_to_user_info();
                break;

            case R.id.tv_unlogin:
                UIHelper.jump(mContext, LoginActivity.class);
                break;

            case R.id.rl_my_order:
                jump_to_my_order();
                break;

            case R.id.rl_shopping_cart:
                jump_to_address();
                break;
            case R.id.rl_kefu:
                kefu();
                break;
            case R.id.rl_coupon:
                jump_to_coupon();
                break;
            case R.id.rl_vip_card:
                jump_to_vip_card();
                break;
            case R.id.rl_setting:
                UIHelper.jump(mContext, SettingActivity.class);
                break;
        }
    }

    private void jump_to_vip_card(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid <= 0){
            UIHelper.jump(mContext, LoginActivity.class);
        }else{
            UIHelper.jump(mContext, VipCardActivity.class);
        }
    }

    private void jump_to_address(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid <= 0){
            UIHelper.jump(mContext, LoginActivity.class);
        }else {
            UIHelper.jump(mContext, AddressListActivity.class);
        }
    }

    /**
     * When logged in, it clears the is_kefu badge flag in the per-user config and saves it, then
     * opens the chat through meiQiaUtil with an empty string. When logged out, it opens
     * LoginActivity using getActivity() as the context.
     */
    private void kefu(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid > 0){
            UserConfigDat.newInstance(uid);
            UserConfigDat.getInstance().set_red("is_kefu", 0);
            UserConfigDat.getInstance().save();
            meiQiaUtil.start_connect("");
        }else{
            UIHelper.jump(getActivity(), LoginActivity.class);
        }
    }

    private void jump_to_user_info(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid <= 0){
            UIHelper.jump(mContext, LoginActivity.class);
            // Marks the profile screen as the destination to open after login; check_jump_to reads
            // this flag and clears it.
            AppConfig.is_jump_to_user_center = true;
        }else{
            UIHelper.jump(mContext, PersonalDataActivity.class);
        }
    }

    private void jump_to_coupon(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid <= 0){
            UIHelper.jump(mContext, LoginActivity.class);
            AppConfig.is_jump_to_coupon = true;
        }else{
            // Uses the same extras as the coupon jump in check_jump_to: price 0, type 2 and no
            // preselected coupon id.
            Bundle bundle = new Bundle();
            bundle.putInt("consumer_price", 0);
            bundle.putInt("type", 2);
            bundle.putString("sel_coupon_id", "");
            UIHelper.jump(mContext, PromoCodeActivity.class, bundle);
        }
    }

    private void jump_to_my_order(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid > 0){
            UIHelper.jump(mContext, MyOrderActivity.class);
        }else{
            AppConfig.is_jump_to_my_order = true;
            UIHelper.jump(mContext, LoginActivity.class);
        }
    }

    /**
     * Once logged in, opens each destination whose AppConfig flag is set, in the order profile,
     * orders, coupons, cart, so two set flags open two activities. All four flags are cleared
     * afterwards whether or not the uid is valid, so a pending jump lasts for only one call.
     */
    private void check_jump_to(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid > 0 && AppConfig.is_jump_to_user_center){
            UIHelper.jump(mContext, PersonalDataActivity.class);
        }

        if(uid > 0 && AppConfig.is_jump_to_my_order){
            UIHelper.jump(mContext, MyOrderActivity.class);
        }

        if(uid > 0 && AppConfig.is_jump_to_coupon){
            Bundle bundle = new Bundle();
            bundle.putInt("consumer_price", 0);
            bundle.putInt("type", 2);
            bundle.putString("sel_coupon_id", "");
            UIHelper.jump(mContext, PromoCodeActivity.class, bundle);
        }

        if(uid > 0 && AppConfig.is_jump_to_shopping_cart){
            UIHelper.jump(mContext, ShoppingCartActivity.class);
        }
        AppConfig.is_jump_to_my_order = false;
        AppConfig.is_jump_to_user_center = false;
        AppConfig.is_jump_to_coupon = false;
        AppConfig.is_jump_to_shopping_cart = false;
    }

    private void set_top_img(){
        LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) ll_top_bg.getLayoutParams();
        int screenWidth = DensityUtil.getScreenWidth(mContext);
        // Keeps the header at a 750 by 436 ratio of the screen width. A 1080-pixel-wide screen
        // gives 1080*436/750 = 627.84, which is truncated to 627.
        int img_height = (int)(screenWidth*436.0f/750f);
        lLp.width = screenWidth;
        lLp.height = img_height;
        ll_top_bg.setLayoutParams(lLp);
    }
}
