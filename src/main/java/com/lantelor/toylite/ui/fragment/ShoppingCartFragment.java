/*
 * Shows the shopping cart as a list with a footer holding a select-all toggle, a running total and
 * one action button. The is_edit field switches between two modes: in browse mode the button
 * builds Goods for the selected lines and opens SettlementActivity, and in edit mode it asks for
 * confirmation and deletes them. Every change to the list or the selection ends in set_footer,
 * which recounts the selection and recomputes the total in hundredths from each line's chosen
 * spec, the largest express cost and any matching rule discounts. ShoppingCartHelper supplies the
 * cart data.
 */
package com.lantelor.toylite.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.ShoppingCartAdapter;
import com.lantelor.toylite.helper.CommonHelper;
import com.lantelor.toylite.helper.GetRuleHelper;
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.helper.ShoppingCartHelper;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.Rule;
import com.lantelor.toylite.model.ShoppingCart;
import com.lantelor.toylite.model.Spec;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.SettlementActivity;
import com.lantelor.toylite.ui.dialog.DeleteShopCartGoodsDlg;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.UserConfigDat;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout ll_status;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_operator;
    private ListView lstv;
    private LinearLayout ll_footer;
    private ImageView iv_all_select;
    private LinearLayout ll_total;
    private TextView tv_total;
    private TextView btn_complete, tv_sel_all;
    private ImageView iv_no_data;

    public ShoppingCartAdapter adapter;
    /**
     * The same list object is handed to the adapter in initViews. refresh_list and confirm_update
     * clear and refill it instead of assigning a new list.
     */
    public List<ShoppingCart> shoppingCartList = new ArrayList<>();
    private  boolean is_edit = false;
    /**
     * These are the outputs of get_sel_count_and_price and are reset at its start. Prices are in
     * hundredths, since set_total divides by 100 for display.
     */
    private int sel_count = 0, sel_goods_amount = 0, total_price = 0, max_express_cost = 0;
    /**
     * Parallel lists filled by delete_goods_tips: index i holds the id and spec number of the same
     * selected line, and delete_goods passes both to the helper.
     */
    private List<Long> sel_ids = new ArrayList<>();
    private List<Integer> sel_spec_num = new ArrayList<>();
    private int rule_discount = 0;
    public ShoppingCartHelper shoppingCartHelper;
    DeleteShopCartGoodsDlg deleteShopCartGoodsDlg = null;

    @Override
    protected void initVariables() {
        // The list is loaded fresh just below, so a refresh request left from before is dropped.
        AppConfig.is_refresh_shopping_cart = false;
        shoppingCartHelper = new ShoppingCartHelper();
        shoppingCartList = shoppingCartHelper.get_list();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_shopping_cart, container, false);
        ll_status = (LinearLayout) view.findViewById(R.id.ll_status);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_operator = (TextView)view.findViewById(R.id.tv_operator);
        lstv = (ListView) view.findViewById(R.id.lstv);
        ll_footer = (LinearLayout) view.findViewById(R.id.ll_footer);
        iv_all_select = (ImageView) view.findViewById(R.id.iv_all_select);
        ll_total = (LinearLayout) view.findViewById(R.id.ll_total);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        btn_complete = (TextView)view.findViewById(R.id.btn_complete);
        tv_sel_all = (TextView) view.findViewById(R.id.tv_sel_all);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_no_data);

        tv_total.getPaint().setFakeBoldText(true);
        iv_back.setVisibility(View.GONE);
        ((View) iv_back.getParent()).setVisibility(View.GONE); // with the back label beside it
        // The layout is shared with ShoppingCartActivity, whose root fits the tinted bar; here ll_status
        // takes the bar's height instead.
        view.setFitsSystemWindows(false);
        iv_no_data.setVisibility(View.GONE);

        tv_operator.setOnClickListener(this);
        iv_all_select.setTag(0);
        iv_all_select.setOnClickListener(this);
        btn_complete.setOnClickListener(this);
        tv_sel_all.setOnClickListener(this);

        adapter = new ShoppingCartAdapter(getActivity(), null, this, shoppingCartList);
        adapter.setIs_edit(is_edit);
        lstv.setAdapter(adapter);

        is_show_no_data_view();
        // set_operator runs with is_edit false here, so every line starts unselected before
        // set_footer computes the first total.
        set_operator();
        set_footer();
        set_title_status();
        return view;
    }

    @Override
    protected void loadData() {
        new PromoCodeHelper(getActivity()).list_coupon(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, clears the cart's red-dot flag in the per-user config for the current
        // uid and saves it.
        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
        UserConfigDat.getInstance().set_red("is_shopping_cart_red", 0);
        UserConfigDat.getInstance().save();

        // A refresh requested through AppConfig.is_refresh_shopping_cart is done once, and then
        // the flag is cleared.
        if(AppConfig.is_refresh_shopping_cart){
            refresh_list();
            AppConfig.is_refresh_shopping_cart = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_operator:
                edit();
                break;
            case R.id.iv_all_select:
            case R.id.tv_sel_all:
                all_select();
                break;
            case R.id.btn_complete:
                complete_or_delete();
                break;
        }
    }

    /**
     * On API 21 and above the spacer takes the status bar height from DensityUtil; on older
     * versions it is hidden.
     */
    private void set_title_status() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ll_status.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) ll_status.getLayoutParams();
            lLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lLp.height = DensityUtil.getStatuBarHeight(getActivity());
            ll_status.setLayoutParams(lLp);
        }else{
            ll_status.setVisibility(View.GONE);
        }
    }

    private void complete_or_delete() {
        if(is_edit){
            delete_goods_tips();
        }else{
            settlement();
        }
    }

    /**
     * Copies each selected line into a Goods that carries the fields of the spec whose number
     * matches the line's spec_num, taking the last match if there are several. The list is passed
     * under the key goods. With nothing selected it returns without opening anything.
     */
    private void settlement(){
        ArrayList<Goods> goodsList = new ArrayList<>();
        Goods goods;
        for (ShoppingCart shoppingCart : shoppingCartList) {
            if(shoppingCart.is_sel()){
                goods = new Goods();
                goods.setId(shoppingCart.getId());
                goods.setName(shoppingCart.getName());
                int spec_num = shoppingCart.getSpec_num();
                Spec spec = null;
                for(Spec s : shoppingCart.getSpecs()){
                    if(spec_num == s.getSpec()){
                        spec = s;
                    }
                }
                goods.setSpec(spec.getSpec());
                goods.setSpec_name(spec.getName());
                goods.setPrice(spec.getPrice());
                goods.setPrice_now(spec.getPrice_now());
                goods.setExpress_cost(spec.getExpress_cost());
                goods.setAmount(shoppingCart.getAmount());
                goods.setVirtual_id(spec.getVirtual_id());
                goods.setBenefit(spec.getBenefit());
                goodsList.add(goods);
            }
        }

        if(goodsList.size() == 0){
            return;
        }
        Bundle data = new Bundle();
        data.putParcelableArrayList("goods", goodsList);
        UIHelper.jump(getActivity(), SettlementActivity.class, data);

    }

    /**
     * Copies the current selection into sel_ids and sel_spec_num before the dialog shows; nothing
     * happens when no line is selected. The dialog is built once, with this fragment, and reused.
     */
    private void delete_goods_tips(){
        sel_ids.clear();
        sel_spec_num.clear();
        for (ShoppingCart shoppingCart : shoppingCartList) {
            if(shoppingCart.is_sel()){
                sel_ids.add(shoppingCart.getId());
                sel_spec_num.add(shoppingCart.getSpec_num());
            }
        }

        if(sel_ids.size() == 0){ return; }

        if(deleteShopCartGoodsDlg == null){
            deleteShopCartGoodsDlg = new DeleteShopCartGoodsDlg(getActivity(), null, this);
        }
        deleteShopCartGoodsDlg.show();
    }

    /**
     * Deletes the lines collected by the latest delete_goods_tips call, so it must come after that
     * call. It then reloads the list, footer and empty view, and recounts the cart through
     * CommonHelper.
     */
    public void delete_goods(){
        shoppingCartHelper.delete_shopping_cart(sel_ids, sel_spec_num);
        refresh_list();
        CommonHelper.check_shopping_cart_num();
    }

    public void refresh_list(){
        List<ShoppingCart> list = shoppingCartHelper.get_list();
        shoppingCartList.clear();
        shoppingCartList.addAll(list);
        LogUtil.record(Constants.TAG, "shoppingCartList size:" + shoppingCartList.size());
        adapter.notifyDataSetChanged();
        set_footer();
        is_show_no_data_view();
    }

    /**
     * Acts as a toggle based on the sel_count from the last set_footer. When sel_count equals the
     * list size, all lines are cleared; otherwise all are selected, except that in browse mode
     * lines with a non-zero is_invalid stay unselected. Example: three lines in browse mode, one
     * of them invalid. A tap selects two lines, the count includes the invalid line and reaches 3,
     * the icon shows all selected, and the next tap clears everything.
     */
    private void all_select() {
        int size = shoppingCartList.size();
        for (ShoppingCart shoppingCart : shoppingCartList) {
            if(sel_count == size){
                shoppingCart.setIs_sel(false);
            }else{
                if(!is_edit && shoppingCart.getIs_invalid() != 0){
                    shoppingCart.setIs_sel(false);
                }else{
                    shoppingCart.setIs_sel(true);
                }
            }
        }
        adapter.setIs_edit(is_edit);
        adapter.notifyDataSetChanged();
        set_footer();
    }

    /**
     * Toggles the mode. Leaving edit mode also clears every selection through set_operator before
     * the footer is redrawn.
     */
    private void edit(){
        if(is_edit){
            is_edit = false;
        }else{
            is_edit = true;
        }
        set_operator();
        adapter.setIs_edit(is_edit);
        adapter.notifyDataSetChanged();
        set_footer();
    }

    private void set_operator(){
        if(is_edit){
            tv_operator.setText("完成");
        }else{
            tv_operator.setText("编辑");
            for (ShoppingCart cart : shoppingCartList) {
                cart.setIs_sel(false);
            }
        }
    }

    /**
     * The all-select icon is filled only when sel_count is non-zero and equals the list size, and
     * the button looks active only when total_price is above zero. In browse mode the label shows
     * the summed amount of the selected lines, so amounts 2 and 3 give (5). The total row is
     * hidden when the total is zero.
     */
    public void set_footer(){
        get_sel_count_and_price();
        if(sel_count == 0 || sel_count != shoppingCartList.size()){
            iv_all_select.setBackgroundResource(R.drawable.shopcart_unselect);
        }else {
            iv_all_select.setBackgroundResource(R.drawable.shopcart_select);
        }

        if(total_price > 0){
            btn_complete.setBackgroundResource(R.drawable.round_fd6363);
        }else{
            btn_complete.setBackgroundResource(R.drawable.round_ffc7cd);
        }

        if(is_edit){
            btn_complete.setText("删除");
            ll_total.setVisibility(View.GONE);
        }else{
            if(total_price == 0){
                ll_total.setVisibility(View.GONE);
                btn_complete.setText("结算");
            }else{
                ll_total.setVisibility(View.VISIBLE);
                btn_complete.setText("结算" + "(" + sel_goods_amount + ")");
            }
        }

        set_total();
    }

    /**
     * For each selected line, the spec matching spec_num supplies price_now and express_cost. The
     * total adds price_now times amount for every line but adds only the largest single express
     * cost, and only when the goods total is under 19900. Rule discounts are subtracted last.
     * Example: 5000 x 2 and 3000 x 1 with express costs 800 and 1000 give 13000, which is under
     * 19900, so the total is 14000 before discounts.
     */
    private void get_sel_count_and_price(){
        sel_count = 0;
        sel_goods_amount = 0;
        total_price = 0;
        max_express_cost = 0;
        rule_discount = 0;
        for (ShoppingCart shoppingCart : shoppingCartList) {
            if(shoppingCart.is_sel()){
                sel_goods_amount += shoppingCart.getAmount();
                sel_count++;
                int spec_num = shoppingCart.getSpec_num();
                Spec spec = null;
                for(Spec s : shoppingCart.getSpecs()){
                    if(spec_num == s.getSpec()){
                        spec = s;
                    }
                }
                if(spec.getExpress_cost() > max_express_cost){
                    max_express_cost = spec.getExpress_cost();
                }
                total_price += spec.getPrice_now() * shoppingCart.getAmount();
                check_rule((int)shoppingCart.getId(), spec.getSpec(), spec.getPrice_now(), shoppingCart.getAmount());
            }else{
                // In browse mode, invalid lines count toward sel_count even though all_select
                // leaves them unselected, so select-all can still reach the list size.
                if(!is_edit && 1 == shoppingCart.getIs_invalid()){
                    sel_count++;
                }
            }
        }
        // The threshold is compared with the goods total before any rule discount is taken off.
        if(total_price < 19900){
            total_price += max_express_cost;
        }
        total_price -= rule_discount;
    }

    /**
     * Rules are looked up by goods id and spec joined with #, such as 12#3. Each full group of
     * rule.getNum() items earns discount_value percent of one unit's price, using integer
     * arithmetic. Example: num 5, group 2, value 10 and price 1000 give (5/2)*(10*1000/100) =
     * 2*100 = 200.
     */
    private void check_rule(int goods_id, int spec, int price, int num){
        String key = goods_id + "#" + spec;
        Rule rule = GetRuleHelper.map_rule.get(key);
        if(rule != null) {
            if (rule.getNum() <= num) {
                int discount = (num / rule.getNum()) * (rule.getDiscount_value() * price / 100);
                rule_discount += discount;
            }
        }
    }

    /**
     * Splits hundredths into whole and fractional parts and pads the fraction to two digits: 12345
     * shows as 123.45 and 1205 as 12.05.
     */
    private void set_total(){
        //总金额
        int total_price_i = total_price/100;
        int total_price_f = total_price%100;
        String str_f;
        if(total_price_f < 10){
            str_f = ".0" + total_price_f;
        }else{
            str_f = "."  + total_price_f;
        }
        tv_total.setText("￥" + total_price_i + str_f);
    }

    /**
     * Passes both the line's current spec number and the newly chosen one to the helper, then
     * reloads the list. It also forces browse mode, which clears all selections before the footer
     * is recomputed.
     */
    public void confirm_update(ShoppingCart shoppingCart, int sel_spec_num){
        shoppingCartHelper.update_shopping_cart(shoppingCart.getId(), shoppingCart.getSpec_num(), shoppingCart.getAmount(), sel_spec_num);
        shoppingCartList.clear();
        List<ShoppingCart> list = shoppingCartHelper.get_list();
        shoppingCartList.addAll(list);
        is_edit = false;
        adapter.setIs_edit(is_edit);
        adapter.notifyDataSetChanged();
        set_operator();
        set_footer();
        is_show_no_data_view();
    }

    private void is_show_no_data_view(){
        if (shoppingCartList == null || shoppingCartList.isEmpty()){
            iv_no_data.setVisibility(View.VISIBLE);
        }else{
            iv_no_data.setVisibility(View.GONE);
        }
    }
}
