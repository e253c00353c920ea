/*
 * Lets the user choose which readouts appear in the my-location window, backed by
 * AppSettings.myLocWndHideFlags, where a set bit hides an entry. populateItems turns up to six
 * options into checkable rows whose style holds the bit index. onItemClick flips one row, writes
 * the new mask back through AppSettings and, for the two coordinate readouts, updates the main
 * activity's views at once.
 */
package com.aldador.aldadorMap;

import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class CutomMyLocWndActivity extends ImmersiveBaseActivity implements android.view.View.OnClickListener, ListView.OnItemClickListener {
    TextView titleView;
    android.widget.Button finishButton;
    android.widget.Button closeButton;
    android.widget.ListView listView;
    java.util.ArrayList items = new java.util.ArrayList();
    OptionListAdapter adapter = null;
    /**
     * Matches the code given to every option row, though onItemClick compares against the literal
     * 1 rather than this field.
     */
    final int defaultId = 1;

    void setupTexts() {
        UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("定制我的位置窗口信息"));
        UiHelper.setTextIfChanged(this.closeButton, LangUtil.translate("关闭"));
    }

    public void populateItems() {
        this.items.clear();
        int i = AppSettings.myLocWndHideFlags;
        // The sixth option, map centre coordinates, becomes null when GetMapCoordShowFlag()
        // returns 2, and the loop skips null entries, so no row is built for it.
        final String[] array = {LangUtil.translate("显示手机朝向"), LangUtil.translate("显示倾斜角度"), LangUtil.translate("显示旋转角度"), LangUtil.translate("显示经纬度"), LangUtil.translate("显示海拔"), (JNIOMapSrv.GetMapCoordShowFlag() == 2) ? null : LangUtil.translate("显示地图中心点坐标")};
        for (int j = 0; j < 6; ++j) {
            if (array[j] != null) {
                final TreeNode item = new TreeNode(array[j], 1);
                // style stores the bit index j, not the row position, so bits stay correct when an
                // entry is skipped. With flags 18 (bits 1 and 4), the tilt angle and altitude rows
                // start unchecked and the rest checked.
                item.style = j;
                item.index = 1;
                final int n = 1 << j;
                // a set bit hides the entry, so the option is checked when the bit is clear
                boolean selected = true;
                if ((i & n) != 0) {
                    selected = false;
                }
                item.selected = selected;
                this.items.add(item);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(final android.view.View view) {
        if (view == this.finishButton) {
            this.finish();
            return;
        }
        if (view == this.closeButton) {
            // Close returns OK with no extras, while the left button just finishes.
            UiHelper.finishWithOkExtras(this, null);
            return;
        }
    }

    @Override
    public void onConfigurationChanged(final android.content.res.Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.titleListLayout);
        this.titleView = (android.widget.TextView) this.findViewById(ViewIds.titleText);
        this.finishButton = (android.widget.Button) this.findViewById(ViewIds.leftButton);
        this.closeButton = (android.widget.Button) this.findViewById(ViewIds.rightButton);
        this.listView = (android.widget.ListView) this.findViewById(ViewIds.listView);
        this.setupTexts();
        UiHelper.setVisibilityIfChanged(this.closeButton, 0);
        this.finishButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
        this.adapter = new OptionListAdapter(this, this.items);
        this.listView.setAdapter(this.adapter);
        this.populateItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(final android.widget.AdapterView parent, final android.view.View view, final int position, final long id) {
        if (parent != this.listView) {
            return;
        }
        final TreeNode item = (TreeNode) this.items.get(position);
        if (item == null) {
            return;
        }
        final int code = item.code;
        LangUtil.discard(code);
        if (code != 1) {
            return;
        }
        final int style = item.style;
        int n;
        // Equals 1 << style for every style, including 0; style 4 gives n = 16.
        if (style > 0) {
            n = 1 << style;
        }
        else {
            n = 1;
        }
        final int hideFlags = AppSettings.myLocWndHideFlags;
        // The assignment flips the check state and the branch tests the new value: checked clears
        // the bit, unchecked sets it. With flags 18, tapping altitude (n = 16) checks it and
        // stores 18 & ~16 = 2.
        if (item.selected = !item.selected) {
            AppSettings.setMyLocWndHideFlags(~n & hideFlags);
        }
        else {
            AppSettings.setMyLocWndHideFlags(hideFlags | n);
        }
        // Only latitude/longitude (style 3) and map centre (style 5) update main-activity views;
        // the value view and its row both get 0 (VISIBLE) when checked or 8 (GONE) when not.
        if (style == 3) {
            final int visibility = item.selected ? 0 : 8;
            UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.myLocLatLngView, visibility);
            UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.myLocLatLngRow, !item.selected ? 8 : visibility);
        }
        else if (style == 5) {
            final int visibility = item.selected ? 0 : 8;
            UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.mapCenterCoordView, visibility);
            UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.mapCenterCoordRow, !item.selected ? 8 : visibility);
        }
        this.adapter.notifyDataSetChanged();
    }
}
