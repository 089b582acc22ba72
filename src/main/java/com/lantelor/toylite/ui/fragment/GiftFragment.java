/*
 * Lets the user collect up to three gift labels and then search goods by them. A card view shows
 * one label group from allFlagList at a time, six occasion buttons add a preset label, and a text
 * box adds a custom label that is also saved locally. getFlagFromHttp fetches the groups on a pool
 * thread and hands the JSON to MyHandler with arg1 0; any other message to MyHandler carries a
 * label the user chose on the card, and flagView (given the handler in loadData) is the only other
 * holder of the handler here. The lists allFlagList, useflagList and selectFlag and the index
 * showIndex are shared by every handler method and must stay in step. searchGoods joins selectFlag
 * with commas and opens FlagResultActivity, either from the search button or automatically once no
 * group is left to show.
 */
package com.lantelor.toylite.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.FlagResultActivity;
import com.lantelor.toylite.ui.customviews.FlagView;
import com.lantelor.toylite.ui.dialog.GuideDlg;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.FlagItemUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 决定礼物
 */

public class GiftFragment extends BaseFragment implements
        View.OnClickListener {

    private Context context;
    private MyHandler handler;
    private OKHttpUtil http;

    private TextView changeBup, searchBup, okBup;
    private EditText flagInput;
    private FlagView flagView;
    private LinearLayout ll_status,ll_gift_changjing;
    /**
     * Chip slots for chosen labels; slot i shows selectFlag entry i, and its click deletes that
     * entry.
     */
    private FrameLayout[] flagBup = new FrameLayout[5];
    private TextView[] flagTxt = new TextView[5];
    /**
     * Index 0 to 5 matches the order of flagName in setTypeFlag and of the icon arrays.
     */
    private LinearLayout[] typeBup = new LinearLayout[6];
    private ImageView[] typeImg = new ImageView[6];
    private TextView[] typeTxt = new TextView[6];

    /**
     * Groups the card can still show; server groups move out to useflagList when picked and come
     * back on delete or reset, while custom groups stay here.
     */
    private List<FlagItemUtil> allFlagList = new ArrayList<>();
    /**
     * Picked groups; setTypeFlag and userDefaultFlag refuse to add a fourth.
     */
    private List<FlagItemUtil> useflagList = new ArrayList<>();

    /**
     * Index into allFlagList of the item the card is showing; changeFlag wraps it to 0.
     */
    private int showIndex = 0;
    /**
     * Chosen label strings in chip order; checkExistFlag and searchGoods read from it.
     */
    private List<String> selectFlag = new ArrayList<>();
    /**
     * Lets onResume skip the reset on the first resume, when loadData is filling the lists.
     */
    private boolean firstFlag=true;
    /**
     * Stays 0 until a server response arrives, so showSelectFlag touches no chip before that.
     */
    private int flagCroupCount = 0;
    private LinearLayout ll_confition_xuanze=null;

    /**
     * handler and http are used by loadData and the background requests, so they have to exist
     * before those run.
     */
    @Override
    protected void initVariables() {
        context = getContext();
        handler = new MyHandler();
        http = new OKHttpUtil();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_layout, container, false);
        ll_status=(LinearLayout)view.findViewById(R.id.ll_status);
        // Needs ll_status assigned just above, since set_title_status resizes it.
        set_title_status();

        // The three id arrays are parallel: index i of each belongs to the same occasion button.
        int typeBupResId[] = new int[]{R.id.typeBup0, R.id.typeBup1, R.id.typeBup2, R.id.typeBup3, R.id.typeBup4, R.id.typeBup5};
        int typeImgResId[] = new int[]{R.id.typeImg0, R.id.typeImg1, R.id.typeImg2, R.id.typeImg3, R.id.typeImg4, R.id.typeImg5};
        int typeTxtResId[] = new int[]{R.id.typeTxt0, R.id.typeTxt1, R.id.typeTxt2, R.id.typeTxt3, R.id.typeTxt4, R.id.typeTxt5};
        for (int i = 0; i < 6; i++) {
            typeBup[i] = view.findViewById(typeBupResId[i]);
            // Every button routes its click to onClick, which dispatches by view id.
            typeBup[i].setOnClickListener(this);
            typeImg[i] = view.findViewById(typeImgResId[i]);
            typeTxt[i] = view.findViewById(typeTxtResId[i]);
        }

        int flagBupResId[] = new int[]{R.id.flag0, R.id.flag1, R.id.flag2, R.id.flag3, R.id.flag4};
        int flagTxtResId[] = new int[]{R.id.flagTxt0, R.id.flagTxt1, R.id.flagTxt2, R.id.flagTxt3, R.id.flagTxt4};
        for (int i = 0; i < 5; i++) {
            flagBup[i] = view.findViewById(flagBupResId[i]);
            flagBup[i].setOnClickListener(this);
            flagTxt[i] = view.findViewById(flagTxtResId[i]);

        }
        changeBup = view.findViewById(R.id.changeBup);
        changeBup.setOnClickListener(this);
        searchBup = view.findViewById(R.id.searchBup);
        searchBup.setOnClickListener(this);
        okBup = view.findViewById(R.id.okBup);
        okBup.setOnClickListener(this);
        flagInput = view.findViewById(R.id.flagInput);

        flagView = view.findViewById(R.id.flagView);

        ll_gift_changjing = (LinearLayout) view.findViewById(R.id.ll_gift_changjing);

        ll_confition_xuanze =(LinearLayout) view.findViewById(R.id.ll_confition_xuanze);
        show_guide();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void show_guide()
    {
        GuideDlg.kuaixuan_changjing(getActivity(),ll_gift_changjing,ll_confition_xuanze);

    }

    // 设置沉浸时，调整坐标位置，防止cell之间相互遮住情况

    private void set_title_status()
    {
        // On API 21 and above a spacer as tall as the status bar is shown so content sits below
        // it; older versions hide the spacer. The cast requires ll_status to sit inside a
        // LinearLayout.
        int version= Build.VERSION.SDK_INT;
        if(version>=21)
        {
            ll_status.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp_status=(LinearLayout.LayoutParams)ll_status.getLayoutParams();
            lp_status.width=ViewGroup.LayoutParams.MATCH_PARENT;
            lp_status.height= DensityUtil.getStatuBarHeight(getActivity());
            ll_status.setLayoutParams(lp_status);
        }else
        {
            ll_status.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // The handler is handed to flagView before the request starts so label choices from the
        // card reach MyHandler.
        flagView.setHandler(handler);
        getFlagFromHttp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume after the first, for example when coming back from FlagResultActivity,
        // all selections are reset.
        if(!firstFlag) {
            initList();
            UserInfoUtil.log("resume");
        }
        firstFlag=false;
        // The change button is shown and the search button hidden until a label is picked again.
        if (changeBup != null) {
            changeBup.setVisibility(View.VISIBLE);
        }
        if (searchBup != null) {
            searchBup.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the chips, returns picked non-custom groups to the end of allFlagList and drops
     * picked custom ones, puts the card back on item 0 and shows all six occasion icons
     * unselected.
     */
    void initList() {
        selectFlag.clear();
        // Called after the clear, so every loaded chip slot is hidden.
        showSelectFlag();
        for (int i = 0; i < useflagList.size(); i++) {
            FlagItemUtil flagItem = useflagList.get(i);
            if (!flagItem.getMap().get("group").equals("custom")) {
                allFlagList.add(flagItem);
            }
        }
        useflagList.clear();
        showIndex = 0;
        if (allFlagList.size() > 0) {
            FlagItemUtil flagItem = allFlagList.get(0);
            Map<String, String> info = flagItem.getMap();
            flagView.setData(info.get("label"));
        }

        int typeImgResId[] = new int[]{R.drawable.shop_icon_birthd, R.drawable.shop_icon_jieri,
                R.drawable.shop_icon_jianmian, R.drawable.shop_icon_jiangli,
                R.drawable.shop_icon_xuexi, R.drawable.shop_icon_chengzhang};

        for (int i = 0; i < 6; i++) {
            typeImg[i].setImageResource(typeImgResId[i]);
            typeTxt[i].setTextColor(0xffaaaaaa);
        }
    }

    /**
     * type is 0 to 5. Three checks run in order: more than two picked groups rejects, for example
     * a fourth pick shows the limit toast; the same label already chosen rejects; and any chosen
     * label found as a substring of the six-name list rejects, so with 生日礼 chosen, tapping 节日礼
     * shows the same-kind toast.
     */
    void setTypeFlag(int type) {
        int typeImgResId[] = new int[]{R.drawable.shop_icon_birthd, R.drawable.shop_icon_jieri,
                R.drawable.shop_icon_jianmian, R.drawable.shop_icon_jiangli,
                R.drawable.shop_icon_xuexi, R.drawable.shop_icon_chengzhang};
        int typeImgResIdNew[] = new int[]{R.drawable.kuaixuan_icon_birthday2, R.drawable.kuaixuan_icon_jieri2,
                R.drawable.kuaixuan_icon_jianmian2, R.drawable.kuaixuan_icon_jiangli2,
                R.drawable.kuaixuan_icon_xuexi2, R.drawable.kuaixuan_icon_chengzhang2};
        String flagName[] = new String[]{"生日礼","节日礼","见面礼","奖励","学习","成长"};

        String flag = flagName[type];

        String groupName = "生日礼,节日礼,见面礼,奖励,学习,成长";

        if (useflagList.size() > 2) {
            Toast.makeText(context, "最多选择3个标签", Toast.LENGTH_SHORT).show();
        } else {
            if (!checkExistFlag(flag)) {
                for (int i = 0; i < selectFlag.size(); i++) {
                    String selectFlagName = selectFlag.get(i);
                    if (groupName.contains(selectFlagName)) {
                        Toast.makeText(context, "已有同类标签", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // All icons are reset before the tapped one is highlighted, so at most one
                // occasion shows as selected.
                for (int i = 0; i < 6; i++) {
                    typeImg[i].setImageResource(typeImgResId[i]);
                    typeTxt[i].setTextColor(0xffaaaaaa);
                }
                typeImg[type].setImageResource(typeImgResIdNew[type]);
                typeTxt[type].setTextColor(0xfffd8999);
                // selectFlag gets the single occasion name, while the group added to useflagList
                // is a custom item whose label lists all six names; initList discards it instead
                // of returning it to allFlagList.
                selectFlag.add(flag);
                String allFlag="生日礼,节日礼,见面礼,奖励,学习,成长";

                Map<String, String> map = new HashMap<>();
                map.put("group", "custom");
                map.put("label", allFlag);

                FlagItemUtil flagItem = new FlagItemUtil();
                flagItem.setMap(map);

                useflagList.add(flagItem);
                showSelectFlag();
            } else {
                Toast.makeText(context, "已有相同标签", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An arg1 of 0 carries the server JSON and rebuilds the lists; any other value carries a label
     * chosen on the card.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.arg1 == 0) {
                // A reload drops any picked groups from useflagList as well.
                allFlagList.clear();
                useflagList.clear();
                // flagCroupCount ends up equal to the number of server items. It bounds the chips
                // showSelectFlag updates.
                flagCroupCount = 0;
                String json = (String) message.obj;

                try {
                    JSONObject jobj = new JSONObject(json);
                    // Expects an items array of objects with group and label strings; a missing
                    // key throws JSONException, which is only printed, leaving the items read so
                    // far in allFlagList.
                    JSONArray itemlist = jobj.getJSONArray("items");
                    for (int i = 0; i < itemlist.length(); i++) {
                        JSONObject jobj2 = itemlist.getJSONObject(i);

                        Map<String, String> map = new HashMap<>();
                        map.put("group", jobj2.getString("group"));
                        map.put("label", jobj2.getString("label"));

                        FlagItemUtil flagItem = new FlagItemUtil();
                        flagItem.setMap(map);

                        allFlagList.add(flagItem);
                        flagCroupCount++;
                    }

                    if (allFlagList.size() > 0) {
                        FlagItemUtil flagItem = allFlagList.get(0);
                        Map<String, String> info = flagItem.getMap();
                        flagView.setData(info.get("label"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String target = (String) message.obj;
                int num = useflagList.size();
                // The search button appears as soon as a card label is chosen, even when it turns
                // out to be a duplicate.
                searchBup.setVisibility(View.VISIBLE);
                if (checkExistFlag(target)) {
                    Toast.makeText(context, "已有相同标签", Toast.LENGTH_SHORT).show();
                } else {
                    selectFlag.add(target);
                    // The item at showIndex is taken as the one flagView is showing. changeFlag,
                    // initList and userDefaultFlag keep those two in step.
                    FlagItemUtil flagItem = allFlagList.get(showIndex);
                    flagItem.addClick();
                    useflagList.add(flagItem);

                    // Server groups leave the rotation once picked; custom groups stay so the card
                    // can still show them. changeFlag then moves showIndex forward by one.
                    if (!flagItem.getMap().get("group").equals("custom")) {
                        allFlagList.remove(showIndex);
                    }
                    showSelectFlag();
                    changeFlag();
                }
            }
        }
    }

    /**
     * Moves the card to the next group, wrapping at the end: with three items and showIndex 2 it
     * goes to 0. With no groups left it starts a search with the current labels instead, and the
     * change button is shown only when there is more than one group to rotate through.
     */
    void changeFlag() {
        showIndex++;
        if (showIndex >= allFlagList.size()) {
            showIndex = 0;
        }
        if (allFlagList.size() < 1) {
            searchGoods();
        } else {
            if (allFlagList.size() > 1) {
                changeBup.setVisibility(View.VISIBLE);
            } else {
                changeBup.setVisibility(View.GONE);
            }

            FlagItemUtil flagItem = allFlagList.get(showIndex);
            Map<String, String> info = flagItem.getMap();

            if (info.get("label") != null) {
                flagView.setData(info.get("label"));
            }
        }
    }

    /**
     * delId is a chip slot 0 to 4. The chip's text is read before the list changes, then the first
     * picked group whose comma-separated label contains that text goes back to allFlagList unless
     * custom and leaves useflagList; for example deleting a 奖励 chip matches the six-name custom
     * item from setTypeFlag.
     */
    void delFlag(int delId) {
        flagBup[delId].setVisibility(View.INVISIBLE);
        String delStr = flagTxt[delId].getText().toString();

        if (delId < selectFlag.size()) {
            selectFlag.remove(delId);
        }

        showSelectFlag();
        boolean flag = false;
        for (int i = 0; i < useflagList.size(); i++) {
            FlagItemUtil flagItem = useflagList.get(i);

            Map<String, String> info = flagItem.getMap();
            String label = info.get("label");
            String labelAry[] = label.split(",");
            for (int k = 0; k < labelAry.length; k++) {
                if (labelAry[k].equals(delStr)) {

                    // Custom items picked through the card or the text box are never taken out of
                    // allFlagList, so adding them back would duplicate them.
                    if (!info.get("group").equals("custom")) {
                        allFlagList.add(flagItem);
                    }
                    // The flag and the outer break stop the loops right after the removal, so the
                    // shifted index is never used.
                    useflagList.remove(i);

                    flag = true;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        // Refreshes the card; if allFlagList is empty at this point, changeFlag starts a search.
        changeFlag();

        if (useflagList.size() < 1) {
            searchBup.setVisibility(View.GONE);
        }
    }

    /**
     * Slot i is shown with selectFlag entry i or made invisible; the loop is bounded by both the
     * server item count and the five slots. With a count of 3 and one label, slot 0 shows, slots 1
     * and 2 are invisible and slots 3 and 4 are left as they were.
     */
    void showSelectFlag() {
        for (int i = 0; i < flagCroupCount && i < flagBup.length; i++) {
            if (i < selectFlag.size()) {
                flagBup[i].setVisibility(View.VISIBLE);
                flagTxt[i].setText(selectFlag.get(i));
            } else {
                flagBup[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Appends a custom group whose label lists the six occasion names to allFlagList.
     */
    void getUserDefaultFlag() {
        String defaultStr = "生日礼,节日礼,见面礼,奖励,学习,成长";
        Map<String, String> map = new HashMap<>();
        map.put("group", "custom");
        map.put("label", defaultStr);

        FlagItemUtil flagItem = new FlagItemUtil();
        flagItem.setMap(map);

        allFlagList.add(flagItem);
    }

    /**
     * Exact, case-sensitive match against the chosen labels only, not against the groups in
     * allFlagList.
     */
    boolean checkExistFlag(String str) {
        boolean result = false;
        for (int i = 0; i < selectFlag.size(); i++) {
            String flagStr = selectFlag.get(i);
            if (flagStr.equals(str)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Empty input only shows a toast; a duplicate shows a toast and clears the box. Otherwise,
     * with fewer than three groups picked, the label is merged into the stored comma-separated
     * list under the key custom, that whole list becomes the one custom group on the card, and the
     * label is chosen.
     */
    void userDefaultFlag() {
        final String newFlag = flagInput.getText().toString();

        if (newFlag.equals("")) {
            Toast.makeText(context, "请输入自定义标签", Toast.LENGTH_SHORT).show();
        } else if (checkExistFlag(newFlag)) {
            Toast.makeText(context, "已有相同标签", Toast.LENGTH_SHORT).show();
            flagInput.setText("");

        } else {
            if (useflagList.size() < 3) {
                String oldvalue = UserInfoUtil.getInstance().getDataFromXml("custom");
                // keeps the stored list unchanged when the label is already in it
                String outdata = oldvalue;

                if (!oldvalue.equals("")) {
                    boolean flag = true;
                    String oldAry[] = oldvalue.split(",");
                    for (int i = 0; i < oldAry.length; i++) {
                        if (newFlag.equals(oldAry[i])) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        // The stored list holds at most twelve labels: below twelve the new one is
                        // appended, otherwise it overwrites the first. With twelve entries a
                        // through l, adding m gives m,b,c through l.
                        if (oldAry.length < 12) {
                            outdata = oldvalue + "," + newFlag;
                        } else {
                            oldAry[0] = newFlag;
                            outdata = "";
                            for (int i = 0; i < 12; i++) {
                                if (i < 11) {
                                    outdata += oldAry[i] + ",";
                                } else {
                                    outdata += oldAry[i];
                                }
                            }
                        }
                    }
                    // Reports the label to the server only when something was already stored,
                    // whether or not the label was new.
                    addCustomFlag(newFlag);
                } else {
                    // With nothing stored yet the list becomes just the new label and no server
                    // call is made.
                    outdata = newFlag;
                }

                UserInfoUtil.getInstance().setDataToXml("custom", outdata);

                Map<String, String> map = new HashMap<>();
                map.put("group", "custom");
                map.put("label", outdata);

                FlagItemUtil flagItem = new FlagItemUtil();
                flagItem.setMap(map);

                // The card shows the whole stored list, not only the new label.
                flagView.setData(outdata);
                if (allFlagList.size() >= 1) {
                    boolean isAdd = false;
                    for (int i = 0; i < allFlagList.size(); i++) {
                        FlagItemUtil temp = allFlagList.get(i);
                        Map<String, String> tempMap = temp.getMap();

                        // Only the first custom item is replaced, and the new one goes to the end
                        // so that showIndex set below points at it.
                        if (tempMap.get("group").equals("custom")) {
                            allFlagList.remove(i);
                            allFlagList.add(flagItem);
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd) {
                        allFlagList.add(flagItem);
                    }
                } else {
                    allFlagList.add(flagItem);
                }
                showIndex = allFlagList.size() - 1;

                useflagList.add(flagItem);
                selectFlag.add(newFlag);
                showSelectFlag();
            } else {
                Toast.makeText(context, "最多选择3个标签！", Toast.LENGTH_SHORT).show();
            }
            // The box is cleared even when the three-group limit was hit.
            flagInput.setText("");
        }
    }

    /**
     * Fire-and-forget GET on a pool thread with the label URL-encoded as UTF-8; the response is
     * ignored. URLEncoder's UnsupportedEncodingException is an IOException, so the one catch
     * covers it.
     */
    void addCustomFlag(final String flag) {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonstr = http.get(Constants.getBaseUrl_10080()+"itf/mall/label_rec.php?label=" + URLEncoder.encode(flag, "UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins the chosen labels with commas and drops the trailing one: 生日礼 and 奖励 become 生日礼,奖励,
     * passed under the key label. With no labels only a toast is shown.
     */
    void searchGoods() {
        String selectDatas="";
        for(int i=0;i<selectFlag.size();i++)
        {
            selectDatas+=selectFlag.get(i) + ",";
        }
        if(!selectDatas.equals(""))
        {
            selectDatas=selectDatas.substring(0,selectDatas.length()-1);
            Bundle bundle = new Bundle();
            bundle.putString("label", "" + selectDatas);
            UIHelper.jump(context, FlagResultActivity.class, bundle);
        }else
        {
            Toast.makeText(context, "请先选择标签", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a pool thread and posts to the handler only when checkResult returns 0; any other
     * result or an IOException leaves the card empty.
     */
    void getFlagFromHttp() {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonstr = http.get(Constants.getBaseUrl_10080()+"itf/view/list_user_label.php");
                    int ret = UserInfoUtil.getInstance().checkResult(jsonstr);
                    if (ret == 0) {
                        Message message = Message.obtain();
                        message.obj = jsonstr;
                        // arg1 0 tells MyHandler this is the group list, not a card choice.
                        message.arg1 = 0;
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chips flag0 to flag4 delete their label, typeBup0 to typeBup5 pick an occasion, okBup adds
     * the typed label, changeBup rotates the card and searchBup searches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flag0:
                delFlag(0);
                break;

            case R.id.flag1:
                delFlag(1);
                break;

            case R.id.flag2:
                delFlag(2);
                break;

            case R.id.flag3:
                delFlag(3);
                break;

            case R.id.flag4:
                delFlag(4);
                break;


            case R.id.typeBup0:
                setTypeFlag(0);
                break;
            case R.id.typeBup1:
                setTypeFlag(1);
                break;
            case R.id.typeBup2:
                setTypeFlag(2);
                break;
            case R.id.typeBup3:
                setTypeFlag(3);
                break;
            case R.id.typeBup4:
                setTypeFlag(4);
                break;
            case R.id.typeBup5:
                setTypeFlag(5);
                break;


            case R.id.okBup:
                userDefaultFlag();
                break;

            case R.id.changeBup:
                changeFlag();
                break;

            case R.id.searchBup:
                searchGoods();
                break;

            default:
                break;
        }
    }

}
