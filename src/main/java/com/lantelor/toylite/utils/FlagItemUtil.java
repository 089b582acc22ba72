/*
 * Tracks how many times an item's group was clicked, keeping the count in UserInfoUtil's XML store
 * under "<group>_click" so it outlives this object.
 */
package com.lantelor.toylite.utils;

import java.util.Map;

public class FlagItemUtil {
    private Map<String, String> map ;
    private int clickTimes = 0;

    public Map getMap() {
        return map;
    }

    /**
     * Must run before addClick; a stored "3" for a group sets clickTimes to 3.
     */
    public void setMap(Map map) {
        this.map = map;
        String key = (String) map.get("group")+"_click";

        String click = UserInfoUtil.getInstance().getDataFromXml(key);
        if(!click.equals("")){
            clickTimes = Integer.parseInt(click);
        }else {
            clickTimes = 0;
        }
        UserInfoUtil.log(key+" "+clickTimes);
    }

    public void addClick(){
        clickTimes++;
        String key = map.get("group")+"_click";
        UserInfoUtil.getInstance().setDataToXml(key,""+clickTimes);
    }

    public int getClickTimes() {
        return clickTimes;
    }
}
