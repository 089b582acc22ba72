/*
 * Opens mall screens: a tag's sub-shelf, or a goods detail page in MallWebActivity.
 */
package com.lantelor.toylite.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.MallSubShelfActivity;
import com.lantelor.toylite.ui.activity.MallWebActivity;

public class MallHomeHelper {
    public static void jump_to_mall_sub_shelf(Context c, int id, String title){
        Bundle bd = new Bundle();
        bd.putInt("tag_id", id);
        bd.putString("tag_title", title);
        Intent intent = new Intent(c, MallSubShelfActivity.class);
        intent.putExtras(bd);
        c.startActivity(intent);
    }

    /**
     * Opens the detail only when getOff_sell() is 0 or less, passing type 4 and the id as a
     * string; otherwise nothing happens.
     */
    public static void jump_to_goods_detail(Context c, Goods goods){
        if(goods.getOff_sell() <= 0){
            Bundle everydayDatum_detail = new Bundle();
            everydayDatum_detail.putInt("type", 4);
            everydayDatum_detail.putString("data", String.valueOf(goods.getId()));
            UIHelper.jump(c, MallWebActivity.class, everydayDatum_detail);
        }
    }
}
