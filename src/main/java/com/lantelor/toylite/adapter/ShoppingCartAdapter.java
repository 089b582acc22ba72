/*
 * Binds each shopping-cart entry to a recycled list row and handles the taps on that row. getView
 * picks the entry's current spec and fills in its picture, name, spec, price and amount, styling
 * valid and invalid entries differently. It stores the row's ViewHolder and ShoppingCart as tags
 * on every clickable view, so onClick can act on the right entry without a position lookup.
 * Selection, amount and spec changes edit the ShoppingCart in place, pass the change to the host's
 * shoppingCartHelper, and refresh the host footer. The host is either the activity or the
 * fragment, and the activity is checked first.
 */
package com.lantelor.toylite.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.MallHomeHelper;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.ShoppingCart;
import com.lantelor.toylite.model.Spec;
import com.lantelor.toylite.ui.activity.ShoppingCartActivity;
import com.lantelor.toylite.ui.dialog.DlgInvalidGoods;
import com.lantelor.toylite.ui.dialog.SpecDlg;
import com.lantelor.toylite.ui.fragment.ShoppingCartFragment;

import java.util.List;

/**
 * 购物车的适配器
 */
public class ShoppingCartAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Shared with the host; the adapter changes selection, amount and spec number directly on the
     * ShoppingCart objects held here.
     */
    private List<ShoppingCart> shoppingCartList;
    /**
     * Created once in the constructor and reused for every row's spec selection.
     */
    private SpecDlg specDlg;
    private Activity activity;
    /**
     * When both hosts are set, only this one is notified, because every branch checks the activity
     * before the fragment.
     */
    private ShoppingCartActivity shopping_cart_activity;
    private ShoppingCartFragment shopping_cart_fragment;
    /**
     * Created on first use in sel_goods_item and then reused.
     */
    private DlgInvalidGoods dlgInvalidGoods;
    /**
     * False until setIs_edit is called; it only changes how sel_goods_item treats invalid entries.
     */
    private boolean is_edit;

    public ShoppingCartAdapter(Activity activity, ShoppingCartActivity shopping_cart_activity, ShoppingCartFragment shopping_cart_fragment, List<ShoppingCart> shoppingCartList) {
        this.activity = activity;
        this.shopping_cart_activity = shopping_cart_activity;
        this.shopping_cart_fragment = shopping_cart_fragment;
        inflater = LayoutInflater.from(activity);
        this.shoppingCartList = shoppingCartList;
        this.specDlg = new SpecDlg(activity);
    }

    @Override
    public int getCount() {
        return shoppingCartList.size();
    }

    @Override
    public Object getItem(int position) {
        // Both branches return the same element, so a null slot yields null.
        return shoppingCartList.get(position) == null ? null : shoppingCartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null slot maps to id 0; otherwise the cart's own id is used as the row id.
        return shoppingCartList.get(position) == null ? 0 : shoppingCartList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its child views once and caches them in a ViewHolder; a recycled row
        // reuses its cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_shopping_cart_item, null);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.iv_sel = (ImageView) convertView.findViewById(R.id.iv_sel);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ll_spec = (LinearLayout) convertView.findViewById(R.id.ll_spec);
            holder.tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
            holder.iv_sel_spec = (ImageView) convertView.findViewById(R.id.iv_sel_spec);
            holder.tv_price_$ = (TextView) convertView.findViewById(R.id.tv_price_$);
            holder.tv_price_int = (TextView) convertView.findViewById(R.id.tv_price_int);
            holder.tv_price_float = (TextView) convertView.findViewById(R.id.tv_price_float);
            holder.ll_amount = (LinearLayout) convertView.findViewById(R.id.ll_amount);
            holder.tv_amount_sub = (TextView) convertView.findViewById(R.id.tv_amount_sub);
            holder.tv_amount_text = (TextView) convertView.findViewById(R.id.tv_amount_text);
            holder.tv_amount_add = (TextView) convertView.findViewById(R.id.tv_amount_add);
            holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.ll_invalid = (LinearLayout) convertView.findViewById(R.id.ll_invalid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every per-entry field below is set on each call, because a recycled row still shows the
        // previous entry's state.
        ShoppingCart shoppingCart = shoppingCartList.get(position);
        //是否选择Item
        if (shoppingCart.is_sel())
            holder.iv_sel.setBackgroundResource(R.drawable.shopcart_select);
        else
            holder.iv_sel.setBackgroundResource(R.drawable.shopcart_unselect);

        holder.tv_name.setText(shoppingCart.getName());
        // The entry must have a spec whose number equals spec_num, because its name is read
        // straight away; if several match, the last one wins.
        int spec_num = shoppingCart.getSpec_num();
        Spec spec = null;
        for (Spec s : shoppingCart.getSpecs()) {
            if (spec_num == s.getSpec())
                spec = s;
        }
        holder.tv_spec.setText(spec.getName());
        set_pic_and_spec_and_price(holder, shoppingCart);

        int amount = shoppingCart.getAmount();
        // The editable counter and the "X n" label get the same value, since only one of them is
        // shown depending on validity.
        holder.tv_amount_text.setText(String.valueOf(amount));
        holder.tv_amount.setText("X " + amount);
        // Only is_invalid 0 counts as valid: it shows the spec arrow and +/- controls and uses the
        // normal colors. Any other value hides them, shows the read-only "X n" label and draws
        // name and price in one shared color.
        if (0 == shoppingCart.getIs_invalid()) {
            holder.iv_sel_spec.setVisibility(View.VISIBLE);
            holder.ll_amount.setVisibility(View.VISIBLE);
            holder.tv_amount.setVisibility(View.GONE);
            holder.tv_name.setTextColor(0xff4a4a4a);
            holder.tv_price_$.setTextColor(0xfffd8999);
            holder.tv_price_int.setTextColor(0xfffd8999);
            holder.tv_price_float.setTextColor(0xfffd8999);
        } else {
            holder.iv_sel_spec.setVisibility(View.GONE);
            holder.ll_amount.setVisibility(View.GONE);
            holder.tv_amount.setVisibility(View.VISIBLE);
            holder.tv_name.setTextColor(0xff999999);
            holder.tv_price_$.setTextColor(0xff999999);
            holder.tv_price_int.setTextColor(0xff999999);
            holder.tv_price_float.setTextColor(0xff999999);
        }

        // Unlike the styling above, the invalid banner appears only when is_invalid is exactly 1.
        if (1 == shoppingCart.getIs_invalid())
            holder.ll_invalid.setVisibility(View.VISIBLE);
        else
            holder.ll_invalid.setVisibility(View.GONE);

        // Each listener is bound to the current holder and cart on every bind. Without this, a tap
        // on a recycled row would act on the entry it showed before.
        holder.ll.setTag(R.string.holder_tag, holder);
        holder.ll.setTag(R.string.class_tag, shoppingCart);
        holder.ll.setOnClickListener(this);

        holder.iv_pic.setTag(R.string.holder_tag, holder);
        holder.iv_pic.setTag(R.string.class_tag, shoppingCart);
        holder.iv_pic.setOnClickListener(this);

        holder.tv_name.setTag(R.string.holder_tag, holder);
        holder.tv_name.setTag(R.string.class_tag, shoppingCart);
        holder.tv_name.setOnClickListener(this);

        holder.iv_sel.setTag(R.string.holder_tag, holder);
        holder.iv_sel.setTag(R.string.class_tag, shoppingCart);
        holder.iv_sel.setOnClickListener(this);

        holder.ll_spec.setTag(R.string.holder_tag, holder);
        holder.ll_spec.setTag(R.string.class_tag, shoppingCart);
        holder.ll_spec.setOnClickListener(this);

        holder.tv_amount_sub.setTag(R.string.holder_tag, holder);
        holder.tv_amount_sub.setTag(R.string.class_tag, shoppingCart);
        holder.tv_amount_sub.setOnClickListener(this);

        holder.tv_amount_add.setTag(R.string.holder_tag, holder);
        holder.tv_amount_add.setTag(R.string.class_tag, shoppingCart);
        holder.tv_amount_add.setOnClickListener(this);
        return convertView;
    }

    //设置图片，规格和价格
    private void set_pic_and_spec_and_price(ViewHolder holder, ShoppingCart shoppingCart) {
        //设置图片
        int spec_num = shoppingCart.getSpec_num();
        // Looks up the spec again the same way getView does, because confirm_update_spec calls
        // this method on its own after changing spec_num.
        Spec spec = null;
        for (Spec s : shoppingCart.getSpecs()) {
            if (spec_num == s.getSpec())
                spec = s;
        }
        // The picture URL is built from the base address, the cart id, the chosen spec number and
        // a fixed fmt of 2.
        String url = String.format(
                Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",
                shoppingCart.getId(),
                spec.getSpec(),
                2);
        // Glide shows default_goods while the image loads and again if it fails.
        Glide.with(activity)
                .load(url)
                .placeholder(R.drawable.default_goods)
                .error(R.drawable.default_goods)
                .into(holder.iv_pic);
        //设置规格
        holder.tv_spec.setText(spec.getName());
        //设置价格
        int price = spec.getPrice_now() / 100;
        // price_now is split into a whole part and two decimal digits. For example, 1299 gives
        // "12" and ".99".
        holder.tv_price_int.setText(String.valueOf(price));
        String str_float = ".";
        // The remainder is padded to two digits. For example, 305 gives "3" and ".05" rather than
        // ".5".
        int price_float = spec.getPrice_now() % 100;
        if (price_float < 10) {
            str_float += "0" + price_float;
        } else {
            str_float += price_float;
        }
        holder.tv_price_float.setText(str_float);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id and reads the holder and cart from the tags set in
        // getView.
        switch (v.getId()) {
            case R.id.iv_pic:
            case R.id.tv_name: {
                ShoppingCart shoppingCart = (ShoppingCart) v.getTag(R.string.class_tag);
                jump_to_goods_detail(shoppingCart);
                break;
            }
            // A tap on the whole row and a tap on the select icon both toggle selection.
            case R.id.ll:
            case R.id.iv_sel: {
                ViewHolder holder = (ViewHolder) v.getTag(R.string.holder_tag);
                ShoppingCart shoppingCart = (ShoppingCart) v.getTag(R.string.class_tag);
                sel_goods_item(holder, shoppingCart);
                break;
            }
            case R.id.ll_spec: {
                ViewHolder holder = (ViewHolder) v.getTag(R.string.holder_tag);
                ShoppingCart shoppingCart = (ShoppingCart) v.getTag(R.string.class_tag);
                sel_spec(holder, shoppingCart);
                break;
            }
            case R.id.tv_amount_sub: {
                ViewHolder holder = (ViewHolder) v.getTag(R.string.holder_tag);
                ShoppingCart shoppingCart = (ShoppingCart) v.getTag(R.string.class_tag);
                sub_amount(holder, shoppingCart);
                break;
            }
            case R.id.tv_amount_add: {
                ViewHolder holder = (ViewHolder) v.getTag(R.string.holder_tag);
                ShoppingCart shoppingCart = (ShoppingCart) v.getTag(R.string.class_tag);
                add_amount(holder, shoppingCart);
                break;
            }
            default:
                break;
        }
    }

    //跳转到商品详情
    private void jump_to_goods_detail(ShoppingCart shoppingCart) {
        // Invalid entries (is_invalid 1) do not open the detail page. The Goods passed on carries
        // only the id.
        if (1 != shoppingCart.getIs_invalid()) {
            Goods goods = new Goods();
            goods.setId(shoppingCart.getId());
            MallHomeHelper.jump_to_goods_detail(activity, goods);
        }
    }

    //选择或者取消选择商品
    private void sel_goods_item(ViewHolder holder, ShoppingCart shoppingCart) {
        // Outside edit mode, selecting an invalid entry shows the invalid-goods dialog and changes
        // nothing. In edit mode, invalid entries can be selected, for example so they can be
        // deleted.
        if (!is_edit && 1 == shoppingCart.getIs_invalid()) {
            if (dlgInvalidGoods == null)
                dlgInvalidGoods = new DlgInvalidGoods(activity);
            dlgInvalidGoods.show();
            return;
        }
        // Flips the flag and the icon directly on this row instead of redrawing the list.
        if (shoppingCart.is_sel()) {
            shoppingCart.setIs_sel(false);
            holder.iv_sel.setBackgroundResource(R.drawable.shopcart_unselect);
        } else {
            shoppingCart.setIs_sel(true);
            holder.iv_sel.setBackgroundResource(R.drawable.shopcart_select);
        }
        // The footer is refreshed after every toggle so it reflects the new selection.
        if (shopping_cart_activity != null) {
            shopping_cart_activity.set_footer();
        } else if (shopping_cart_fragment != null) {
            shopping_cart_fragment.set_footer();
        }
    }

    //选择规格
    private void sel_spec(ViewHolder holder, ShoppingCart shoppingCart) {
        // Invalid entries cannot change spec. The dialog receives this adapter with the row's
        // holder and cart so a choice can come back through confirm_update_spec.
        if (1 != shoppingCart.getIs_invalid()) {
            specDlg.set_val(this, holder, shoppingCart);
            specDlg.show();
        }
    }

    //确定更新规格
    public void confirm_update_spec(ViewHolder holder, ShoppingCart shoppingCart, int sel_spec_num) {
        // Choosing the spec already in use does nothing.
        if (shoppingCart.getSpec_num() != sel_spec_num) {
            if (shopping_cart_activity != null) {
                // Equal sizes mean every cart entry is shown here, so the change is applied in
                // place. Otherwise the host's confirm_update handles it instead.
                List<ShoppingCart> list = shopping_cart_activity.shoppingCartHelper.get_list();
                //如果购物车全部显示
                if (list.size() == shoppingCartList.size()) {
                    // The helper gets the old spec number before the new one, so this call must
                    // come before setSpec_num overwrites it. After that the row is redrawn with
                    // the new spec's picture and price, and the footer is refreshed.
                    shopping_cart_activity.shoppingCartHelper.update_shopping_cart(shoppingCart.getId(), shoppingCart.getSpec_num(), shoppingCart.getAmount(), sel_spec_num);
                    shoppingCart.setSpec_num(sel_spec_num);
                    set_pic_and_spec_and_price(holder, shoppingCart);
                    shopping_cart_activity.set_footer();
                } else {
                    shopping_cart_activity.confirm_update(shoppingCart, sel_spec_num);
                }
            } else if (shopping_cart_fragment != null) {
                // Mirrors the activity branch for a fragment host.
                List<ShoppingCart> list = shopping_cart_fragment.shoppingCartHelper.get_list();
                if (list.size() == shoppingCartList.size()) {
                    shopping_cart_fragment.shoppingCartHelper.update_shopping_cart(shoppingCart.getId(), shoppingCart.getSpec_num(), shoppingCart.getAmount(), sel_spec_num);
                    shoppingCart.setSpec_num(sel_spec_num);
                    set_pic_and_spec_and_price(holder, shoppingCart);
                    shopping_cart_fragment.set_footer();
                } else {
                    shopping_cart_fragment.confirm_update(shoppingCart, sel_spec_num);
                }
            }
        }
    }

    //减少数量
    private void sub_amount(ViewHolder holder, ShoppingCart shoppingCart) {
        // The amount never goes below 1; at 1 a tap does nothing and the helper is not called.
        if (shoppingCart.getAmount() > 1) {
            // For example, 3 becomes 2, and both amount views then show 2 ("2" and "X 2").
            shoppingCart.setAmount(shoppingCart.getAmount() - 1);
            int amount = shoppingCart.getAmount();
            holder.tv_amount_text.setText(String.valueOf(amount));
            holder.tv_amount.setText("X " + amount);
            // The spec is unchanged, so the current spec number is passed as both the old and new
            // value.
            if (shopping_cart_activity != null) {
                shopping_cart_activity.shoppingCartHelper.update_shopping_cart(shoppingCart.getId(), shoppingCart.getSpec_num(), shoppingCart.getAmount(), shoppingCart.getSpec_num());
                shopping_cart_activity.set_footer();
            } else if (shopping_cart_fragment != null) {
                shopping_cart_fragment.shoppingCartHelper.update_shopping_cart(shoppingCart.getId(), shoppingCart.getSpec_num(), shoppingCart.getAmount(), shoppingCart.getSpec_num());
                shopping_cart_fragment.set_footer();
            }
        }
    }

    //添加数量
    private void add_amount(ViewHolder holder, ShoppingCart shoppingCart) {
        // No upper limit is enforced here; each tap adds one and pushes the new amount to the
        // helper with the spec unchanged.
        shoppingCart.setAmount(shoppingCart.getAmount() + 1);
        int amount = shoppingCart.getAmount();
        holder.tv_amount_text.setText(String.valueOf(amount));
        holder.tv_amount.setText("X " + amount);
        if (shopping_cart_activity != null) {
            shopping_cart_activity.shoppingCartHelper.update_shopping_cart(shoppingCart.getId(), shoppingCart.getSpec_num(), shoppingCart.getAmount(), shoppingCart.getSpec_num());
            shopping_cart_activity.set_footer();
        } else if (shopping_cart_fragment != null) {
            shopping_cart_fragment.shoppingCartHelper.update_shopping_cart(shoppingCart.getId(), shoppingCart.getSpec_num(), shoppingCart.getAmount(), shoppingCart.getSpec_num());
            shopping_cart_fragment.set_footer();
        }
    }

    /**
     * Takes effect on the next tap through sel_goods_item; already drawn rows are not redrawn.
     */
    public void setIs_edit(boolean is_edit) {
        this.is_edit = is_edit;
    }

    /**
     * Caches one row's child views. The fields are filled once when the row is inflated and read
     * again whenever that row is recycled.
     */
    public static class ViewHolder {
        LinearLayout ll;
        ImageView iv_sel;
        ImageView iv_pic;
        TextView tv_name;
        LinearLayout ll_spec;
        TextView tv_spec;
        ImageView iv_sel_spec;
        TextView tv_price_$;
        TextView tv_price_int;
        TextView tv_price_float;
        LinearLayout ll_amount;
        TextView tv_amount_sub;
        TextView tv_amount_text;
        TextView tv_amount_add;
        TextView tv_amount;
        LinearLayout ll_invalid;
    }
}
