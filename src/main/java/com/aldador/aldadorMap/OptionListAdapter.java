/*
 * Builds one list row per TreeNode for an ArrayAdapter-backed list. getView reuses or inflates the
 * row layout and finds its child views on every call. It then picks a text style, and derives a
 * text colour, a right-hand drawable and visibilities from the node's code, index, selected,
 * expandable and subtitle fields. Clicks on the row's buttons go to the node's holder through
 * onItemAction, and a header row with an empty title switches to a separate layout. isEnabled asks
 * TreeNode.isVisibleAt whether a position can be clicked, and defaultStyle is a public setting
 * read on every bind.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows are TreeNode objects. item.index picks the row type from typeCheck to typeOther, and a code
 * of -1 or less marks a header row without controls.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class OptionListAdapter extends ArrayAdapter {
    // 0 means TextAppearance_Medium is used as the fallback for rows.
    public int defaultStyle = 0;
    private final LayoutInflater inflater;
    private final int layoutRes;
    // Holds the same list reference passed to super, so getView and isEnabled index into the list
    // the adapter was built with.
    private final List items;
    // Compared against TreeNode.index. typeOther and any unlisted value give a row with no
    // right-hand image.
    public final int typeCheck = 0;
    public final int typeExpand = 1;
    public final int typeDetail = 2;
    public final int typeToggle = 3;
    public final int typeCustomIcon = 4;
    public final int typeOther = 5;

    public OptionListAdapter(Context context, List objects) {
        super(context, LayoutIds.optionListItem, objects);
        this.layoutRes = LayoutIds.optionListItem;
        this.inflater = LayoutInflater.from(context);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // viewFirstUse is true only for a freshly inflated row. A recycled convertView keeps
        // whatever visibility, listeners and background its last bind left behind.
        View view;
        boolean viewFirstUse;
        if (convertView == null) {
            view = this.inflater.inflate(layoutRes, null);
            viewFirstUse = true;
        } else {
            view = convertView;
            viewFirstUse = false;
        }
        // Views are looked up again on every bind, because no holder is cached on the row.
        LinearLayout lyLayout = (LinearLayout) view.findViewById(ViewIds.optionLayout);
        LinearLayout lyChooseExist = (LinearLayout) view.findViewById(ViewIds.chooseExistLayout);
        ImageView imgIcon = (ImageView) view.findViewById(ViewIds.optionIcon);
        TextView tvContent = (TextView) view.findViewById(ViewIds.optionContent);
        TextView tvSubTitle = (TextView) view.findViewById(ViewIds.optionSubtitle);
        ImageView imgRadio = (ImageView) view.findViewById(ViewIds.optionRadio);
        ImageView imgShowExpand = (ImageView) view.findViewById(ViewIds.optionExpand);
        ImageView imgBtnRight = (ImageView) view.findViewById(ViewIds.optionRightButton);
        // Fallback text style, used when the item has no own style
        int style;
        // Both branches give the same fallback, for example defaultStyle 0 giving
        // TextAppearance_Medium. Only a new inflation also hides imgRadio, which is never touched
        // again.
        if (viewFirstUse) {
            style = defaultStyle;
            if (style == 0) {
                style = android.R.style.TextAppearance_Medium;
            }
            UiHelper.setVisibilityIfChanged(imgRadio, View.GONE);
        } else {
            style = defaultStyle != 0 ? defaultStyle : android.R.style.TextAppearance_Medium;
        }
        // A null or empty list, or a position past the end, returns the view without binding it.
        if (this.items != null && !this.items.isEmpty() && position < this.items.size()) {
            TreeNode item = (TreeNode) this.items.get(position);
            int id = item.code;
            String content = item.getTitle();
            UiHelper.setTextIfChanged(tvContent, content);
            // A nonzero item.styleDefault takes precedence over the fallback style.
            if ((item.styleDefault != 0 ? item.styleDefault : style) != 0) {
                UiHelper.setTextAppearance(tvContent, getContext(), item.styleDefault != 0 ? item.styleDefault : style);
            }
            int color = item.getColorRes(1);
            // INVISIBLE keeps the icon's space in non-header rows, while header rows use GONE to
            // drop that space.
            int iconVisible = View.INVISIBLE;
            int contentVisible;
            int ri;
            int subTitleVisible;
            int expandVisible;
            // Header rows take colour 4 and show no right image, subtitle or expand arrow. Their
            // title is hidden when empty.
            if (id <= -1) {
                color = item.getColorRes(4);
                contentVisible = content.isEmpty() ? View.GONE : View.VISIBLE;
                ri = 0;
                iconVisible = View.GONE;
                subTitleVisible = View.GONE;
                expandVisible = View.GONE;
            } else {
                if (item.index == typeCheck) {
                    if (item.selected)
                        ri = DrawableRes.checkOn;
                    else
                        ri = DrawableRes.checkOff;
                    subTitleVisible = View.GONE;
                    expandVisible = View.GONE;
                } else if (item.index == typeExpand) {
                    // A selected expand row gets the arrow and, unless styleOverride is set, the
                    // day or night selected colour. An unselected one has no right image.
                    if (item.selected) {
                        if (item.styleOverride == 0)
                            color = AppSettings.nightMode ? DrawableRes.selectedTextNight : DrawableRes.selectedText;
                        ri = DrawableRes.expandArrow;
                    } else {
                        ri = 0;
                    }
                    subTitleVisible = View.GONE;
                    expandVisible = item.expandable ? View.VISIBLE : View.GONE;
                } else if (item.index == typeDetail) {
                    // A detail row always shows its arrow, but it shows the subtitle only when
                    // selected and non-null.
                    ri = DrawableRes.detailArrow;
                    if (item.selected) {
                        if (item.styleOverride == 0)
                            color = AppSettings.nightMode ? DrawableRes.selectedTextNight : DrawableRes.selectedText;
                        subTitleVisible = item.subtitle != null ? View.VISIBLE : View.GONE;
                    } else {
                        subTitleVisible = View.GONE;
                    }
                    expandVisible = View.GONE;
                } else {
                    if (item.index == typeToggle) {
                        if (item.selected)
                            ri = DrawableRes.switchOn;
                        else
                            ri = DrawableRes.switchOff;
                    } else if (item.index == typeCustomIcon) {
                        // For custom-icon rows, tag is used directly as the drawable resource id,
                        // and a tag of 0 hides the image.
                        ri = item.tag;
                    } else {
                        ri = 0;
                    }
                    subTitleVisible = View.GONE;
                    expandVisible = View.GONE;
                }
                contentVisible = View.VISIBLE;
            }
            // With a subtitle, the computed colour goes to the subtitle and the title falls back
            // to colour 1. For example, a selected detail row gets a selected-colour subtitle
            // under a normal title. Non-visible rows only grey the title.
            if (item.visible) {
                UiHelper.setTextColorFromRes(getContext(), item.subtitle != null ? tvSubTitle : tvContent, color);
                if (item.subtitle != null) {
                    UiHelper.setTextColorFromRes(getContext(), tvContent, item.getColorRes(1));
                }
            } else {
                tvContent.setTextColor(0xff808080);
            }
            UiHelper.setVisibilityIfChanged(tvContent, contentVisible);
            UiHelper.setVisibilityIfChanged(imgIcon, iconVisible);
            UiHelper.setVisibilityIfChanged(tvSubTitle, subTitleVisible);
            UiHelper.setVisibilityIfChanged(imgShowExpand, expandVisible);
            UiHelper.setVisibilityIfChanged(imgBtnRight, ri == 0 ? View.GONE : View.VISIBLE);

            // Setting the background only when ri is nonzero is enough, because a zero ri has
            // already hidden the image.
            if (ri != 0) {
                imgBtnRight.setBackgroundResource(ri);
            }
            // A hidden subtitle is not cleared, so it may keep text from an earlier bind until
            // shown again.
            if (subTitleVisible == View.VISIBLE)
                UiHelper.setTextIfChanged(tvSubTitle, item.subtitle);

            // 设置点击事件
            View.OnClickListener onOptionClickEvent = item.holder != null
                    ? v -> item.holder.onItemAction(
                    OptionListAdapter.this,
                    position,
                    view,
                    item,
                    null)
                    : null;

            // Expandable rows take clicks on the expand arrow. The right button's listener is
            // cleared here so that a recycled row does not keep a handler for an earlier item. A
            // null holder gives a null listener and a non-clickable view.
            if (item.expandable) {
                imgShowExpand.setOnClickListener(onOptionClickEvent);
                imgShowExpand.setClickable(onOptionClickEvent != null);
                imgBtnRight.setOnClickListener(null);
                imgBtnRight.setClickable(false);
                UiHelper.setVisibilityIfChanged(imgBtnRight, ri == 0 ? View.GONE : View.VISIBLE);
            } else {
                // The listener captures this call's position, view and item, so a recycled row's
                // click always reports the latest binding.
                imgBtnRight.setOnClickListener(onOptionClickEvent);
                imgBtnRight.setClickable(onOptionClickEvent != null);
            }

            // This is the complement of the header test above. Normal rows get the day or night
            // item background, and header rows get a transparent one.
            if (((TreeNode) this.items.get(position)).code > -1){
                UiHelper.setVisibilityIfChanged(lyChooseExist, View.GONE);
                UiHelper.setVisibilityIfChanged(lyLayout, View.VISIBLE);
                lyLayout.setBackgroundResource(oFun.isNightMode(getContext()) ? DrawableRes.itemBgNight : DrawableRes.itemBg);
            }else{
                if (!"".equals(content)) {
                    UiHelper.setVisibilityIfChanged(lyChooseExist, View.GONE);
                    UiHelper.setVisibilityIfChanged(lyLayout, View.VISIBLE);
                    lyLayout.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // An untitled header swaps the option layout for the chooseExist layout.
                    UiHelper.setVisibilityIfChanged(lyChooseExist, View.VISIBLE);
                    UiHelper.setVisibilityIfChanged(lyLayout, View.GONE);
                    lyLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        // The same view is returned whether or not binding ran.
        return view;
    }

    // The argument is the list position. Rows that TreeNode.isVisibleAt reports as not visible are
    // disabled, so they cannot be clicked.
    @Override
    public boolean isEnabled(int codeValue) {
        // The visibility check short-circuits before the base class is consulted.
        if (!TreeNode.isVisibleAt(items, codeValue))
            return false;
        return super.isEnabled(codeValue);
    }
}
