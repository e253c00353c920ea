/*
 * Lets the user build the list of maps for quick switching. It loads the saved map ids from the
 * native map service at start, lets the user add maps from the custom map menu and tick and delete
 * rows, and saves the ids in list order when the user taps done. Two parallel lists are kept:
 * selectedItems is the working data and displayItems is rebuilt from it by refreshItems for the
 * adapter. Every edit changes both lists at the same index so their positions keep matching. Each
 * node's sortOrder holds a map id, not a position.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

/*
 * 快速切换地图设置：添加、删除和排序快速切换的地图
 */
public class QuickMapSwitchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DragListView.DragListener {

    final int viewType = 11;

    TopBarViews topBar;
    TitleBarHelper bottomBar;
    DragListView listView;

    /**
     * Must exist before refreshItems runs, because refreshItems reads adapter.flagMask and
     * notifies the adapter; onCreate creates it before the first refresh.
     */
    QuickMapSwitchActivity.MapItemAdapter adapter = null;
    /**
     * Read by canStartDrag and by the adapter, which shows the drag handle icon while it is true.
     */
    boolean dragEnabled = true;
    int initFlag = 0;

    /**
     * One TreeNode per chosen map, in saved order; sortOrder carries the map id and selected
     * mirrors the row's tick.
     */
    ArrayList selectedItems = new ArrayList();
    /**
     * Copies of selectedItems made by refreshItems, shown by the adapter; index i here always
     * describes the same map as index i in selectedItems.
     */
    ArrayList displayItems = new ArrayList();
    /**
     * Custom map menu whose names are the dialog labels and whose intValues hold the matching map
     * ids at the same index.
     */
    TreeNode config;

    // 设置界面文字
    void setupTitles() {
        UiHelper.setTextIfChanged(topBar.titleText, StringRes.translate("快速切换地图设置"));
        UiHelper.setTextIfChanged(topBar.rightButton, StringRes.translate("完成"));
        UiHelper.setTextIfChanged(bottomBar.leftButton, StringRes.translate("添加"));
        UiHelper.setTextIfChanged(bottomBar.centerButton, "");
        UiHelper.setTextIfChanged(bottomBar.rightButton, StringRes.translate("删除"));
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.leftButton) {
            finish();
        } else if (v == topBar.rightButton) {
            // 完成
            int[] ids = new int[displayItems.size()];
            for (int i = 0; i < displayItems.size(); i++) {
                TreeNode node = (TreeNode) displayItems.get(i);
                ids[i] = node.sortOrder;
            }
            JNIOMapSrv.SaveQuickWitchMapData(ids);
            UiHelper.finishWithOkExtras(this, null);
        } else if (v == bottomBar.leftButton) {
            // Allows up to ten entries: sizes 0 to 9 open the picker, so with nine entries a tenth
            // can still be added, and at ten the limit message is shown instead.
            if (selectedItems.size() <= 9) {
                String[] cusMapTiles = (String[]) config.names.toArray(new String[0]);
                QuickMapSwitchActivity activity = this;
                DialogInterface.OnClickListener listener = (tdialog, item) -> {
                    if (selectedItems.isEmpty() == false) {
                        for (int j = 0; j < selectedItems.size(); j++) {
                            // Rejects the pick when any existing entry already has the chosen map
                            // id, leaving the dialog open.
                            if (((TreeNode) selectedItems.get(j)).sortOrder == (int) config.intValues.get(item)) {
                                oFun.showMessage(activity,
                                        StringRes.translate("请勿重复添加地图"));
                                return;
                            }
                        }
                    }
                    // Setting valueIndex first makes getCurrentName return the picked entry's name
                    // for the new node.
                    config.valueIndex = item;

                    TreeNode node = new TreeNode("", -1);
                    node.valueIndex = config.valueIndex;
                    node.sortOrder = (int) config.intValues.get(item);
                    node.title = config.getCurrentName();
                    selectedItems.add(node);
                    refreshItems();

                    tdialog.dismiss();
                };
                oFun.showSingleChoice(this, cusMapTiles, config.title, -1, listener);

            } else {
                oFun.showMessage(this,
                        StringRes.fillPlaceholders(
                                StringRes.translateWithLong("最多只能添加%1个%2", 10L), 10,
                                StringRes.translate("地图")));
            }
        } else if (v == bottomBar.rightButton) {
            // Deleting needs at least one ticked row; otherwise only a message is shown and no
            // confirm dialog opens.
            if (countSelected() < 1) {
                oFun.showMessage(this, StringRes.translate("您没有选择任何条目"));
                return;
            }
            QuickMapSwitchActivity activity = this;
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                // Walks backwards so removing index i never shifts the rows still to be checked;
                // for example, with rows 1 and 3 ticked, row 3 goes first and row 1 keeps its
                // index.
                for (int i = displayItems.size() - 1; i >= 0; i--) {
                    TreeNode node = (TreeNode) displayItems.get(i);
                    // selectedItems的displayItems同步处理
                    if (node.selected) {
                        // Removes from selectedItems only; displayItems is rebuilt from it by the
                        // refresh below.
                        activity.selectedItems.remove(i);
                    }
                }
                activity.dirty = true;
                // 显示刷新
                activity.refreshItems();
            };
            oFun.showConfirm(this, null, StringRes.translate("您确定要删除所有选择的条目吗？"),
                    listener);
        }
    }

    boolean dirty = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.quickMapSwitch);
        listView = (DragListView) findViewById(ViewIds.dragList);
        topBar = new TopBarViews(this);
        bottomBar = new TitleBarHelper(this);
        setupTitles();
        // Built here so the add button's picker and duplicate check have the menu ready.
        config = MapFunctions.buildCusMapTypeMenu();
        listView.setDraglvListener(this);
        // 按钮设置
        topBar.setClickListeners(this, initFlag != 0);
        bottomBar.leftButton.setOnClickListener(this);
        bottomBar.rightButton.setOnClickListener(this);

        UiHelper.setVisibilityIfChanged(topBar.rightButton, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(bottomBar.rightButton, View.VISIBLE);

        // Created before the first refreshItems call, which depends on it.
        adapter = this.new MapItemAdapter(this, displayItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // When the service returns null, copyList stays null and no stored maps are loaded.
        int[] ids = JNIOMapSrv.GetQuickSwitchMap();
        ArrayList<Integer> inputIds = new ArrayList<>();
        TreeNode[] copyList = null;
        if (ids != null) {
            int copyListCount = 0;
            for (int id : ids) {
                copyListCount++;
                inputIds.add(id);
            }
            copyList = new TreeNode[copyListCount];
            for (int i = 0; i < copyListCount; i++) {

                int id = inputIds.get(i);
                int[] pnMapKeyType = new int[1];

                // The single-element array is an output argument for the call; its value is not
                // read here.
                String mapName = JNIOCommon.GetCusMapMenuTitle(id, 2, pnMapKeyType);
                // A null or empty name still produces a row, titled with the translated "map does
                // not exist" text, so the stored id is kept and saved again.
                if (mapName == null || mapName.isEmpty()) {
                    mapName = StringRes.translate("地图不存在");
                }
                TreeNode node = new TreeNode("", -1);
                node.sortOrder = id;
                node.title = mapName;
                copyList[i] = node;
            }
        }
        DataUtils.addNonNull(selectedItems, copyList);
        refreshItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode node = (TreeNode) displayItems.get(position);
            if (node != null) {
                StringRes.discard(node.code);
                node.selected = !node.selected;
                ((TreeNode) selectedItems.get(position)).selected = node.selected;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean canDrag(DragListView lv, ListAdapter adapter, int position) {
        return false;
    }

    @Override
    public void onDragStart(DragListView lv, ListAdapter adapter, int position) {
    }

    @Override
    public void onDragMoved(DragListView lv, ListAdapter adapter, int from, int to,
                            boolean offsetY) {
    }

    @Override
    public void onDragEnd(DragListView lv, ListAdapter adapter, int position) {
    }

    @Override
    public void onItemMoved(DragListView lv, ListAdapter adapter, int from, int to) {
        if (from == to)
            return;
        TreeNode fromNode = (TreeNode) displayItems.get(from);
        TreeNode node2 = (TreeNode) displayItems.get(to);
        if (fromNode != null && node2 != null) {
            // When moving upward to any row but the first, the row just above the target must also
            // be non-null or the move is dropped.
            if (from > to && to > 0) {
                TreeNode node3 = (TreeNode) displayItems.get(to - 1);
                if (node3 == null)
                    return;
            }
            DataUtils.moveItem(displayItems, from, to);
            //同时moveItem，相当于TreeNode.sortOrder进行了同步
            DataUtils.moveItem(selectedItems, from, to);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDragSelectionChanged(DragListView lv, ListAdapter adapter, int from, boolean isSelected) {
    }

    @Override
    public int getTargetViewId(DragListView lv) {
        return 0;
    }

    @Override
    public int getHandleViewId(DragListView lv) {
        return ViewIds.itemDragHandle;
    }

    @Override
    public boolean canStartDrag(DragListView lv) {
        return dragEnabled;
    }

    @Override
    public void onDragPrepare() {
    }

    @Override
    public void onDragStopped() {
    }

    public int countSelected() {
        // Counts over the length of selectedItems while reading displayItems, relying on both
        // lists having equal length.
        int index = selectedItems.size() - 1;
        int selectNumber = 0;
        for (; index >= 0; index--) {
            if (((TreeNode) displayItems.get(index)).selected)
                selectNumber += 1;
        }
        return selectNumber;
    }

    public void refreshItems() {
        displayItems.clear();
        int count = selectedItems.size();

        for (int i = 0; i < count; i++) {
            TreeNode item = (TreeNode) selectedItems.get(i);
            // Each display row is a fresh node; setting index to flagMask makes getView take the
            // checkbox and drag handle path.
            TreeNode dItem = new TreeNode(item.title, 11);
            dItem.index = adapter.flagMask;
            dItem.selected = item.selected;
            dItem.sortOrder = item.sortOrder;
            displayItems.add(dItem);
        }
        adapter.notifyDataSetChanged();
    }

    class MapItemAdapter extends ArrayAdapter {
        private final LayoutInflater inflater;
        private final List items;
        /**
         * 4096 equals 0x1000, so both bit tests in getView check the same bit.
         */
        public final int flagMask = 4096;
        /**
         * Applied only to newly inflated rows, and a node's own styleDefault overrides it.
         */
        public int textStyle = 0;
        private final int layoutRes = LayoutIds.listItem;

        public MapItemAdapter(Context context, List items) {
            super(context, LayoutIds.listItem, items);
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean createdNewView = false;
            View viewMap;
            // Reuses the recycled row when the list passes one, inflating only when none is given.
            if (convertView == null) {
                viewMap = inflater.inflate(layoutRes, null);
                createdNewView = true;
            } else {
                viewMap = convertView;
            }
            ImageView fileImg = (ImageView) viewMap.findViewById(ViewIds.itemIcon);
            TextView text1 = (TextView) viewMap.findViewById(ViewIds.itemTitle);
            TextView text2 = (TextView) viewMap.findViewById(ViewIds.itemValue);
            SlipButton slipButton = (SlipButton) viewMap.findViewById(ViewIds.itemSlipButton);
            Button listLineRightBtn = (Button) viewMap.findViewById(ViewIds.itemRightButton);
            ImageButton quickMenuBtn = (ImageButton) viewMap.findViewById(ViewIds.itemMenuButton);
            ImageView dragHandle = (ImageView) viewMap.findViewById(ViewIds.itemDragHandle);
            ImageView arrow = (ImageView) viewMap.findViewById(ViewIds.itemArrow);

            // Positions outside the list return the row with its views left as they were.
            if (items != null && !items.isEmpty() && position < items.size()) {
                TreeNode node = (TreeNode) items.get(position);
                int code = node.code;
                String title = node.getTitle();
                String value = node.value;
                if (value == null)
                    value = "";
                UiHelper.setTextIfChanged(text1, title);
                UiHelper.setTextIfChanged(text2, value);

                int styleResId = 0;
                if (createdNewView && textStyle != 0)
                    styleResId = textStyle;
                if (node.styleDefault != 0)
                    styleResId = node.styleDefault;
                if (styleResId != 0)
                    UiHelper.setTextAppearance(text1, getContext(), styleResId);

                int textColorResId = node.getColorRes(1);
                int qbtnState = View.GONE;
                int qbtnch2State = View.GONE;
                int cbtnState = View.GONE;
                int dragHandleState = View.GONE;
                // Nodes with code at most -1 show only their title, coloured from getColorRes(4),
                // and hide the title when it is empty.
                if (code <= -1) {
                    if (title != null && !title.isEmpty()) {
                        textColorResId = node.getColorRes(4);
                        qbtnState = View.VISIBLE;
                    } else {
                        qbtnState = View.GONE;
                    }
                } else {
                    qbtnState = View.VISIBLE;
                    qbtnch2State = View.VISIBLE;
                    cbtnState = View.INVISIBLE;
                    if ((node.index & flagMask) != 0) {
                        int drawable = 0;

                        // Ticked rows get the checked box, the selected text color and the
                        // selected mark; unticked rows get the empty box.
                        if ((node.index & 0x1000) != 0) {
                            dragHandleState = View.VISIBLE;
                            if (node.selected) {
                                textColorResId = node.getColorRes(2);
                                drawable = DrawableRes.itemSelectedMark;
                                fileImg.setBackgroundResource(DrawableRes.checkboxOn);
                            } else {
                                fileImg.setBackgroundResource(DrawableRes.checkboxOff);
                            }
                        }

                        // 可拖动时显示拖动图标，否则显示选中标记
                        if (dragEnabled) {
                            // Clearing the listener and clickability leaves the handle with no
                            // click action of its own.
                            dragHandle.setBackgroundResource(DrawableRes.dragHandle);
                            dragHandle.setOnClickListener(null);
                            dragHandle.setClickable(false);
                        } else if (drawable != 0) {
                            dragHandle.setBackgroundResource(drawable);
                        } else {
                            dragHandleState = View.INVISIBLE;
                        }
                    }
                }
                // Hidden nodes use one fixed text color for both lines instead of the resource
                // colors.
                if (node.visible) {
                    UiHelper.setTextColorFromRes(getContext(), text1, textColorResId);
                    UiHelper.setTextColorFromRes(getContext(), text2,
                            DrawableRes.secondaryTextColor);
                } else {
                    text1.setTextColor(-8355712);
                    text2.setTextColor(-8355712);
                }
                UiHelper.setVisibilityIfChanged(fileImg, View.VISIBLE);
                UiHelper.setVisibilityIfChanged(text1, qbtnState);
                UiHelper.setVisibilityIfChanged(text2, qbtnch2State);
                UiHelper.setVisibilityIfChanged(arrow, cbtnState);
                UiHelper.setVisibilityIfChanged(slipButton, View.GONE);
                UiHelper.setVisibilityIfChanged(listLineRightBtn, View.GONE);
                // The right button is hidden anyway, but its enabled state still follows node
                // visibility.
                UiHelper.setEnabledIfChanged(listLineRightBtn, node.visible);
                UiHelper.setVisibilityIfChanged(quickMenuBtn, View.GONE);
                UiHelper.setVisibilityIfChanged(dragHandle, dragHandleState);
            }
            return viewMap;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows that TreeNode.isVisibleAt reports as not visible cannot be clicked; others
            // defer to the default adapter rule.
            if (!TreeNode.isVisibleAt(items, position)) {
                return false;
            }
            return super.isEnabled(position);
        }
    }
}
