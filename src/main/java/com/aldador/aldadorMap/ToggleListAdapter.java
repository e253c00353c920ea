/*
 * Renders settings-style rows from TreeNode items. code separates real rows (0 or more) from group
 * headings and separators (-1 or less), and index picks the row's widget: a switch, an arrow, a
 * radio pair or header coloring. getView works out each widget's visibility in local variables and
 * applies them all at the end. isEnabled turns off rows that TreeNode.isVisibleAt rejects.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;

import java.util.List;

class ToggleListAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    List items;
    public final int typeSwitch = 111;
    public final int typeText = 112;
    public final int typeLabel = 113;
    public final int typeHeader = 114;
    public final int typeRadio = 115;
    // The names the screens give these types: a switch row, and a value row with the arrow.
    public final int TYPE_SWITCH = typeSwitch, itemTypeSwitch = typeSwitch, widgetTypeToggle = typeSwitch, typeNormalToggle = typeSwitch,
            baseTypeSlipper = typeSwitch, baseTypeMoreSlipper = typeSwitch, typeToggle = typeSwitch;
    /**
     * All of these equal 112, so a row tagged with any of them, including baseIndexStart and
     * ITEM_SECTION, shows the arrow.
     */
    public final int TYPE_DOTS = typeText, itemTypeValue = typeText, widgetTypeReadonly = typeText, typeCommon = typeText,
            baseTypeText = typeText, baseIndexStart = typeText, ITEM_SECTION = typeText, typeEdit = typeText;
    int layoutRes = LayoutIds.toggleListItem;

    public ToggleListAdapter(Context context, List items){
        super(context, LayoutIds.toggleListItem, items);
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        if (view == null) {
            //inflater用于将一个布局文件转换为View
            view = inflater.inflate(layoutRes, null);
        }

        LinearLayout panelLabel = (LinearLayout) view.findViewById(ViewIds.itemPanel);
        LinearLayout contentPanel = (LinearLayout) view.findViewById(ViewIds.separatorPanel);
        TextView lblTitle = (TextView) view.findViewById(ViewIds.titleText);
        TextView lblStatus = (TextView) view.findViewById(ViewIds.valueText);

        SlipButton switchView = (SlipButton) view.findViewById(ViewIds.slipButton);

        ImageView arrowView = (ImageView) view.findViewById(ViewIds.arrowImage);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.endImage);

        RadioButton radioOn = (RadioButton) view.findViewById(ViewIds.radioOn);
        RadioButton radioOff = (RadioButton) view.findViewById(ViewIds.radioOff);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(ViewIds.radioGroup);

        TreeNode item = (TreeNode) items.get(position);
        // A code of -1 or lower marks a heading or separator; otherwise the value is also handed
        // to the switch.
        int status = item.code;
        String title = item.getTitle();
        String status2 = item.value;
        if (status2 == null) status2 = "";
        UiHelper.setTextIfChanged(lblTitle, title);
        UiHelper.setTextIfChanged(lblStatus, status2);
        // Title color key 1 is the default; headings switch to key 4.
        int titleColor = item.getColorRes(1);

        int resStatus = View.GONE;
        int resTitle = View.VISIBLE;
        int resArrow = View.GONE;
        int resImage = View.INVISIBLE;
        int resSwitch = View.GONE;
        int resRadio = View.GONE;
        // With code at or below -1, a non-empty title makes a group heading, while a null or empty
        // title hides the title.
        if (status <= -1) {
            resImage = View.GONE;
            if (title != null && !title.isEmpty()) {
                titleColor = item.getColorRes(4);
            } else {
                resTitle = View.GONE;
            }
        } else {
            resStatus = View.VISIBLE;
            if( item.index == typeSwitch ){
                resSwitch = View.VISIBLE;

                // The switch gets the item's code and the item as tag, and the item keeps a
                // reference to the switch view now showing it.
                switchView.status = status;
                switchView.tag = item;
                switchView.setCheckAndRedraw(item.selected,true);
                switchView.setOnSlipChangedListener(item.slipListener);
                item.switchButton = switchView;
            }
            else if (item.index == typeText) {
                resArrow = View.VISIBLE;
            }else if (item.index == typeRadio) {
                resStatus = View.GONE;
                resRadio = View.VISIBLE;

                // The listener is attached before check(), so check can call item.checkListener
                // while the row is bound.
                radioGroup.setOnCheckedChangeListener(item.checkListener);
                radioGroup.check(item.checked ? radioOn.getId() : radioOff.getId());
            }
        }

        // Hidden items draw both texts in the fixed color 0xFF808080 instead of their theme
        // colors.
        if (item.visible) {
            UiHelper.setTextColorFromRes(getContext(), lblTitle, titleColor);
            UiHelper.setTextColorFromRes(getContext(), lblStatus, AppSettings.nightTheme ? DrawableRes.valueTextNight : DrawableRes.valueTextDay);
        } else {
            lblTitle.setTextColor(0xFF808080);
            lblStatus.setTextColor(0xFF808080);
        }

        // The header color is applied after the branch above, so a header keeps it even when the
        // item is not visible.
        if (item.index == typeHeader) {
            int titleColor2 = DrawableRes.headerTitleText;
            UiHelper.setTextColorFromRes(getContext(), lblTitle, titleColor2);
        }

        UiHelper.setVisibilityIfChanged(lblTitle, resTitle);
        UiHelper.setVisibilityIfChanged(lblStatus, resStatus);
        UiHelper.setVisibilityIfChanged(switchView, resSwitch);
        UiHelper.setVisibilityIfChanged(arrowView, resArrow);
        UiHelper.setVisibilityIfChanged(imageView, resImage);
        UiHelper.setVisibilityIfChanged(radioGroup, resRadio);

        // Normal rows take a day or night background chosen by oFun.isNightMode, while the value
        // text color above follows AppSettings.nightTheme.
        if( ((TreeNode) items.get(position)).code > -1 ){//普通表项
            UiHelper.setVisibilityIfChanged(panelLabel, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(contentPanel, View.GONE);
            int bgRes = oFun.isNightMode(getContext())
                    ? DrawableRes.itemBackgroundNight
                    : DrawableRes.itemBackgroundDay;
            panelLabel.setBackgroundResource(bgRes);
        }else{
            // A null title also takes this heading branch, showing the panel with its title hidden
            // by resTitle.
            if( !"".equals(title) ) {//分组
                UiHelper.setVisibilityIfChanged(contentPanel, View.GONE);
                UiHelper.setVisibilityIfChanged(panelLabel, View.VISIBLE);
                panelLabel.setBackgroundColor(Color.TRANSPARENT);
            }else{//分隔
                UiHelper.setVisibilityIfChanged(panelLabel, View.GONE);
                UiHelper.setVisibilityIfChanged(contentPanel, View.VISIBLE);
                panelLabel.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows that isVisibleAt rejects cannot be clicked; all others fall back to ArrayAdapter's
        // default.
        if ( !TreeNode.isVisibleAt(items, position)) {
            return false;
        }
        return super.isEnabled(position);
    }
}
