/*
 * Builds a four-column grid of image cells from a list of MenuTab items inside two given layouts.
 * Up to two rows go in the always-visible layout; with more than eight items, further rows go in a
 * hidden layout that an expand cell opens and closes with a height animation. init must run first:
 * it clears both layouts, sizes cells from the screen width and adds the rows. Each cell stores
 * its list position as a tag, and onClick reads it back either to toggle the hidden part (position
 * -1) or to call MallHomeHelper.jump_to_mall_sub_shelf with that item's tag id and title.
 */
package com.lantelor.toylite.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.model.MenuTab;
import com.lantelor.toylite.utils.DensityUtil;

import java.util.List;

public class GridMenuTabHelper implements View.OnClickListener {
    private List<MenuTab> menuTabItems;
    private LinearLayout ll_visible;
    private LinearLayout ll_hidden;
    private ImageView mIv;
    private Context mContext;
    /**
     * Full height of the hidden rows, measured before they are hidden; it is the target height of
     * the open animation.
     */
    private int mHiddenViewMeasuredHeight;
    private int screen_width = 0;
    private int item_width = 0;
    private int item_height;
    private int padding = 0;


    public GridMenuTabHelper(Context mContext, LinearLayout ll_visible, LinearLayout ll_hidden, List<MenuTab> menuTabItems) {
        this.mContext = mContext;
        this.ll_visible = ll_visible;
        this.ll_hidden = ll_hidden;
        this.menuTabItems = menuTabItems;
    }

    public void init() {
        ll_visible.removeAllViews();
        ll_hidden.removeAllViews();

        screen_width = DensityUtil.getScreenWidth(mContext);
        // Four cells share the width with three 1-pixel separators between them. For a 1080-pixel
        // screen: (1080 - 3) / 4 = 269 wide, 269 * 150 / 188 = 214 high after truncation, and
        // padding 269 * 10 / 188 = 14.
        item_width = (screen_width - 3) / 4;
        item_height = (int) (item_width * 150 / 188f);
        padding = (int) (item_width * 10 / 188f);

        add_ll_visible_childview();
        // Exactly eight items fit in the visible rows; only beyond that is there a hidden part and
        // an expand cell.
        if (menuTabItems.size() > 8)
            add_ll_hidden_childview();
    }

    private void add_ll_visible_childview() {
        LinearLayout ll;
        // Fills cells left to right, with a separator before each cell after the first in a row
        // and a horizontal line between the two rows. With more than eight items the eighth cell
        // is the expand toggle with position -1, so only items 0 to 6 are shown here.
        if (!menuTabItems.isEmpty()) {
            int size = menuTabItems.size();

            ll = add_row(ll_visible);
            add_menu_item(ll, 0, menuTabItems.get(0), false);

            if (size >= 2) {
                add_vertical_line(ll);
                add_menu_item(ll, 1, menuTabItems.get(1), false);

                if (size >= 3) {
                    add_vertical_line(ll);
                    add_menu_item(ll, 2, menuTabItems.get(2), false);
                    if (size >= 4) {
                        add_vertical_line(ll);
                        add_menu_item(ll, 3, menuTabItems.get(3), false);

                        if (size >= 5) {
                            add_level_line(ll_visible);
                            ll = add_row(ll_visible);
                            add_menu_item(ll, 4, menuTabItems.get(4), false);

                            if (size >= 6) {
                                add_vertical_line(ll);
                                add_menu_item(ll, 5, menuTabItems.get(5), false);

                                if (size >= 7) {
                                    add_vertical_line(ll);
                                    add_menu_item(ll, 6, menuTabItems.get(6), false);

                                    if (size >= 8) {
                                        if (8 == size) {
                                            add_vertical_line(ll);
                                            add_menu_item(ll, 7, menuTabItems.get(7), false);
                                        } else {
                                            add_vertical_line(ll);
                                            add_menu_item(ll, -1, null, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void add_ll_hidden_childview() {
        LinearLayout ll;
        int index;
        int size = menuTabItems.size();
        int rows;
        int i = size - 7;

        // rows is the ceiling of (size - 7) / 4, and the break on index >= size ends the loop
        // before the extra pass that i <= rows allows. For 10 items: i = 3, rows = 1, and the
        // first pass adds items 7, 8 and 9, then stops.
        if (i % 4 == 0)
            rows = i / 4;
        else
            rows = i / 4 + 1;

        // the last visible cell is the expand toggle, so hidden rows start at item 7
        for (i = 0; i <= rows; i++) {
            // Row i starts at item 7 + 4i, and each row is preceded by a horizontal line.
            index = (i + 2) * 4 - 1;
            if (index >= size)
                break;
            add_level_line(ll_hidden);

            ll = add_row(ll_hidden);
            add_menu_item(ll, index, menuTabItems.get(index), false);
            if (++index >= size)
                break;

            add_vertical_line(ll);
            add_menu_item(ll, index, menuTabItems.get(index), false);

            if (++index >= size)
                break;

            add_vertical_line(ll);
            add_menu_item(ll, index, menuTabItems.get(index), false);
            if (++index >= size)
                break;

            add_vertical_line(ll);
            add_menu_item(ll, index, menuTabItems.get(index), false);
        }

        // Measuring with unspecified specs gives the natural height of all hidden rows while they
        // are still laid out, before GONE takes them out of layout.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        ll_hidden.measure(w, h);
        mHiddenViewMeasuredHeight = ll_hidden.getMeasuredHeight();
        ll_hidden.setVisibility(View.GONE);
    }

    private LinearLayout add_row(LinearLayout parent) {
        LinearLayout ll = new LinearLayout(mContext);
        parent.addView(ll);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(lp);
        return ll;
    }

    /**
     * Builds a padded cell holding one image stretched to fill it. Normal cells load their picture
     * through Glide with a placeholder and error image, while the toggle cell gets a fixed icon
     * and is kept in mIv so onClick can swap that icon.
     */
    private void add_menu_item(LinearLayout parent, int position, MenuTab menuTab, boolean expand_or_retract) {
        RelativeLayout rl = new RelativeLayout(mContext);
        parent.addView(rl);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item_width, item_height);
        rl.setLayoutParams(lp);
        rl.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(mContext);
        rl.addView(icon);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        icon.setLayoutParams(l);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);

        if (!expand_or_retract) {
            String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + menuTab.getPics();
            Glide.with(mContext).load(url).placeholder(R.drawable.morentupian).error(R.drawable.morentupian).into(icon);
        } else {
            icon.setBackgroundResource(R.drawable.allbrand_icon_1);
            mIv = icon;
        }

        // The position is stored as a string under the app_name resource key and parsed back in
        // onClick.
        icon.setTag(R.string.app_name, String.valueOf(position));
        icon.setOnClickListener(this);
    }

    private void add_vertical_line(LinearLayout parent) {
        View view = new View(mContext);
        parent.addView(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, item_height);
        view.setLayoutParams(lp);
        view.setBackgroundColor(0xffe5e5e5);
    }

    private void add_level_line(LinearLayout parent) {
        View view = new View(mContext);
        parent.addView(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(lp);
        view.setBackgroundColor(0xffe5e5e5);
    }

    @Override
    public void onClick(View view) {
        // A negative position comes only from the toggle cell; other positions index menuTabItems,
        // and the size check skips any out of range.
        int position = Integer.parseInt((String) view.getTag(R.string.app_name));
        if (position < 0) {
            // Visibility decides the direction: GONE opens, anything else closes, and the toggle
            // icon is switched to match.
            if (ll_hidden.getVisibility() == View.GONE) {
                animateOpen(ll_hidden);
                mIv.setBackgroundResource(R.drawable.allbrand_icon_2);
            } else {
                animateClose(ll_hidden);
                mIv.setBackgroundResource(R.drawable.allbrand_icon_1);
            }
        } else if (position < menuTabItems.size()){
            MenuTab menuTab = menuTabItems.get(position);
            MallHomeHelper.jump_to_mall_sub_shelf(mContext, Integer.parseInt(menuTab.getTag_id()), menuTab.getTag_title());
        }
    }


    private void animateOpen(View view) {
        view.setVisibility(View.VISIBLE);
        // The view is made visible first, then its height grows from 0 to the height measured when
        // the hidden rows were built.
        ValueAnimator animator = createDropAnimator(view, 0, mHiddenViewMeasuredHeight);
        animator.start();
    }

    private void animateClose(final View view) {
        // Closing starts from the current on-screen height and sets GONE only when the animation
        // ends, so the rows shrink visibly before leaving the layout.
        int origHeight = view.getHeight();
        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }


    /**
     * Each animation frame writes the animated integer into the view's layout height, so the
     * parent lays out again at every step.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                int value = (Integer) arg0.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

}
