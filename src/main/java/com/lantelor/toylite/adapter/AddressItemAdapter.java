/*
 * Shows the user's saved addresses as list rows built from JSON objects passed to setData, marking
 * the row whose sid equals defaultSid. Each row has three controls. The default control stores
 * that address locally and sends a small JSON to the edit_address endpoint on a pool thread, then
 * closes the activity. The delete control calls del_address, first promoting row 0 or 1 when the
 * deleted row was the default. On success it posts the sid to MyHandler, which drops the row and
 * refreshes. The edit control hands the row's fields to EditAddressActivity. The data list and
 * defaultSid are shared by getView, the click listeners and the handler.
 */
package com.lantelor.toylite.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.AddressListActivity;
import com.lantelor.toylite.ui.activity.EditAddressActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LoginOkRequestUtil;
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

public class AddressItemAdapter extends BaseAdapter {
    private AddressListActivity activity;
    private LayoutInflater inflater;

    /**
     * Each row map holds sid and used as Integer and name, phone and address as String; getView
     * and the listeners cast these keys back, so setData must remain the only producer.
     */
    private List<Map<String , Object>> data = new ArrayList<Map<String, Object>>();
    private OKHttpUtil http = new OKHttpUtil();
    /**
     * The uid is read once when the adapter is created and is reused in every request and saved
     * object.
     */
    private int uid = ConfigDat.getInstance().getUid();
    /**
     * Holds the sid of the row drawn as default. It stays 0 until a row with used == 1 arrives or
     * the user picks one; if several rows arrive with used == 1, the last one wins.
     */
    private int defaultSid = 0;

    private MyHandler handler = new MyHandler();

    public AddressItemAdapter(AddressListActivity a){
        activity = a;
        inflater = LayoutInflater.from(a);
    }

    /**
     * Neither resets defaultSid nor notifies the list, so the caller must refresh the view after
     * refilling.
     */
    public void clrData() {
        data.clear();
    }

    /**
     * Appends one row. If any key is missing or has the wrong type, the exception fires before
     * data.add and the whole row is skipped. No refresh is triggered here.
     */
    public void setData(JSONObject addr) {
        try {
            int sid = addr.getInt("sid");
            String name = addr.getString("name");
            String phone = addr.getString("phone");
            String address = addr.getString("address");
            int used = addr.getInt("used");
            if(used == 1) {
                defaultSid = sid;
            }

            Map<String , Object> map = new HashMap<String, Object>();
            map.put("sid" , sid);
            map.put("name" , name);
            map.put("phone" , phone);
            map.put("address" , address);
            map.put("used" , used);
            data.add(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds a copy of the array without index id; an id outside 0..length-1 yields a full copy.
     */
    JSONArray jsonArrayRemove(JSONArray jarray, int id){
        JSONArray Njarray = new JSONArray();
        try {
            for(int i=0; i < jarray.length(); i++){
                if(i != id){
                    Njarray.put(jarray.get(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return Njarray;
    }

    /**
     * A position at or past the end returns "" with nothing changed. Otherwise it makes the row
     * the default, storing the full address with used forced to 1 under "default_address".
     */
    String saveDefaultAddress(int position) {
        String objStr = "";
        if(position >= data.size()) {
            return objStr;
        }
        Map<String , Object> map = data.get(position);
        try {
            defaultSid = (int)map.get("sid");
            JSONObject addrObj = new JSONObject();
            addrObj.put("sid", (int)map.get("sid"));
            addrObj.put("uid", uid);
            addrObj.put("name", (String)map.get("name"));
            addrObj.put("phone", (String)map.get("phone"));
            addrObj.put("address", (String)map.get("address"));
            addrObj.put("used", 1);
            objStr = addrObj.toString();
            UserInfoUtil.getInstance().setDataToXml("default_address", objStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objStr;
    }

    /**
     * Builds only the fields the server call needs; for example, sid 7 and uid 42 give
     * {"sid":7,"uid":42,"used":1}. A position past the end gives "".
     */
    String getDefaultStr(int position) {
        String s = "";
        if(position >= data.size()) {
            return s;
        }
        Map<String , Object> map = data.get(position);
        try {
            JSONObject addrObj = new JSONObject();
            addrObj.put("sid", (int)map.get("sid"));
            addrObj.put("uid", uid);
            addrObj.put("used", 1);
            s = addrObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final AddressItemAdapter.ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new AddressItemAdapter.ViewHolder();
            view = inflater.inflate(R.layout.address_list_item, null);

            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.phone = (TextView) view.findViewById(R.id.phone);
            viewHolder.address = (TextView) view.findViewById(R.id.address);
            viewHolder.defaultSel = (ImageView) view.findViewById(R.id.defaultSel);
            viewHolder.del = (TextView) view.findViewById(R.id.del);
            viewHolder.edit = (TextView) view.findViewById(R.id.edit);

            view.setTag(viewHolder);
        } else {
            viewHolder = (AddressItemAdapter.ViewHolder) view.getTag();
        }
        final int id = i;
        final String name = (String)data.get(i).get("name");
        final String phone = (String)data.get(i).get("phone");
        final String address = (String)data.get(i).get("address");
        final int sid = (int) data.get(i).get("sid");

        viewHolder.name.setText(name);
        viewHolder.phone.setText(phone);
        // The "@@" markers are removed only for display; the edit screen receives the raw address.
        viewHolder.address.setText(address.replace("@@", ""));
        if (defaultSid == sid) {
            viewHolder.defaultSel.setImageResource(R.drawable.download_radio_sel);
        } else {
            viewHolder.defaultSel.setImageResource(R.drawable.download_radio_nor);
        }
        viewHolder.defaultSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new default is applied locally before the request is sent. Other rows' radio
                // images only change on their next bind, but the activity is closed below anyway.
                defaultSid = sid;
                viewHolder.defaultSel.setImageResource(R.drawable.download_radio_sel);
                saveDefaultAddress(i);
                final String defaultStr = getDefaultStr(i);
                ThreadPoolUtil.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The JSON is Base64-encoded with DEFAULT flags, which can add a
                            // trailing newline. It is then URL-encoded so that '+', '/', '=' and
                            // the newline survive in the query string.
                            String info = URLEncoder.encode(Base64.encodeToString(defaultStr.getBytes(), Base64.DEFAULT), "UTF-8");
                            String result = http.get(Constants.getBaseUrl_10080() + "itf/user/edit_address.php?info=" + info);
                            int code = UserInfoUtil.getInstance().checkResult(result);
                            // The address list is only reloaded when checkResult gives 0; an
                            // IOException is just logged.
                            if(code == 0){
                                //update address list
                                LoginOkRequestUtil.getInstance().getAddressList();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Runs right away on the UI thread without waiting for the request, which keeps
                // running on the pool thread.
                activity.finish();
            }
        });

        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last remaining address can't be deleted; the user gets a toast instead.
                if(data.size() == 1) {
                    Toast.makeText(activity, "至少保留一个收货地址哦！", Toast.LENGTH_SHORT).show();
                } else {

                final int sid = (int)data.get(id).get("sid");
                final int used = (int)data.get(id).get("used");
                // Picks which row inherits the default. Deleting row 0 promotes row 1; deleting
                // any other row promotes row 0. With three rows and the default at index 2, row 0
                // becomes the default. The size is at least 2 here, so the index exists.
                final int newDefaultId = (id == 0 ? 1:0);
                // Both strings are built on the UI thread before the row can be removed, so they
                // still see the current list.
                final String defaultStr = (used == 1 ? getDefaultStr(newDefaultId) : "");
                if(used == 1) {
                    saveDefaultAddress(newDefaultId);
                }
                ThreadPoolUtil.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        // The delete request goes first. If the row was the default, the edit
                        // request follows whatever the delete returned, and its own response is
                        // ignored; only the delete result decides the refresh.
                        String result = http.get(Constants.getBaseUrl_10080() + "itf/user/del_address.php?sid=" + sid + "&uid=" + uid);
                        if(used == 1) {
                            Log.v("yong", "?0");
                            String info = URLEncoder.encode(Base64.encodeToString(defaultStr.getBytes(), Base64.DEFAULT), "UTF-8");
                            http.get(Constants.getBaseUrl_10080() + "itf/user/edit_address.php?info=" + info);
                        }
                        int code = UserInfoUtil.getInstance().checkResult(result);
                            if(code == 0){
                                //update address list
                                LoginOkRequestUtil.getInstance().getAddressList();
                                // The message carries the sid rather than the position, because
                                // positions may shift before the handler runs.
                                Message message = Message.obtain();
                                message.obj = sid;
                                handler.sendMessage(message);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                }
            }
        });
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit screen gets sid and used as strings, plus jumpType "2".
                final int sid = (int)data.get(id).get("sid");
                final int used = (int)data.get(id).get("used");
                Bundle data = new Bundle();
                data.putString("name", name);
                data.putString("phone", phone);
                data.putString("address", address);
                data.putString("sid", ""+sid);
                data.putString("used", ""+used);
                data.putString("jumpType", "2");
                UIHelper.jump(activity, EditAddressActivity.class, data);
                activity.finish();
            }
        });
        return view;
    }

    /**
     * Caches a row's views so that findViewById runs once per inflated row.
     */
    class ViewHolder {
        private TextView name;
        private TextView phone;
        private TextView address;
        private ImageView defaultSel;
        private TextView del;
        private TextView edit;
    }

    /**
     * Created with the adapter, so its messages run on the Looper of the thread that constructed
     * it. That is where data is changed and the list refreshed. Only the first row with the posted
     * sid is removed.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int sid = (int)msg.obj;
            // If no row has that sid, for example after clrData, no row is removed, but
            // the view is still refreshed.
            for(int k = 0; k < data.size(); k++) {
                if((int)data.get(k).get("sid") == sid) {
                    data.remove(k);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
