/*
 * Lets the user edit an ordered custom map menu in which every entry is a packed integer, shown as
 * a checkable list that can be dragged to reorder. Entries are kept in mapItems. rebuildDisplay
 * copies them into displayItems, one row each, and records in the parallel list displaySources
 * which map node each row came from, so that row positions can be turned back into mapItems
 * indexes. The add, modify, default, delete and invert buttons change mapItems or the row
 * selection and then redraw. The top-right button returns the packed values, in order, as the
 * activity result.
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

public class CusMapMenuActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DragListView.DragListener {
    /**
     * Points at the live activity: set only after onCreate finishes and cleared again in
     * onDestroy.
     */
    public static CusMapMenuActivity instance = null;

    TopBarViews topBar;
    TrackSetViews trackBar;
    DragListView listView;
    /**
     * Binds TreeNode rows to the check/drag item layout and decides each child view's visibility
     * and colour from the node's code, index flags, selected and visible fields.
     */
    class MenuAdapter extends ArrayAdapter {
        public int textColor=0;
        /**
         * Equals 0x1000, the flag getView tests to show the checkbox, so every row built by
         * rebuildDisplay is drawn as a checkable entry.
         */
        public final int itemFlags=4096;
        private final int layoutId;
        private final List items;
        private final LayoutInflater inflater;

        public MenuAdapter(Context context, List list) {
            super(context, LayoutIds.itemCheckDrag, list);
            layoutId = LayoutIds.itemCheckDrag;
            inflater = LayoutInflater.from(context);
            items = list;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Despite its name, reused is true only when the row was freshly inflated here, not
            // when convertView was recycled.
            boolean reused = false;
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(layoutId, null);
                reused = true;
            }
            LinearLayout rowContainer = (LinearLayout) rowView.findViewById(ViewIds.linearLayoutItem);
            ImageView logoView = (ImageView) rowView.findViewById(ViewIds.imageViewCheck);
            TextView titleText = (TextView) rowView.findViewById(ViewIds.textViewName);
            TextView subtitleText = (TextView) rowView.findViewById(ViewIds.textViewDetail);
            SlipButton toggleCtl = (SlipButton) rowView.findViewById(ViewIds.slipButtonSwitch);
            Button indexButton = (Button) rowView.findViewById(ViewIds.btnIndex);
            ImageButton moreButton = (ImageButton) rowView.findViewById(ViewIds.imageBtnMore);
            ImageView dragIcon = (ImageView) rowView.findViewById(ViewIds.imageViewDrag);
            ImageView arrowIcon = (ImageView) rowView.findViewById(ViewIds.imageViewArrow);
            // A position outside the list returns the bare view without binding, which avoids an
            // index error while the list is being rebuilt.
            if (items == null || items.isEmpty() || position >= items.size()) {
                return rowView;
            }
            TreeNode treeNode = (TreeNode) items.get(position);
            int mapId = treeNode.code;
            String titleValue = treeNode.getTitle();
            String subtitleValue = treeNode.value;
            if (subtitleValue == null) {
                subtitleValue = "";
            }
            UiHelper.setTextIfChanged(titleText, titleValue);
            UiHelper.setTextIfChanged(subtitleText, subtitleValue);

            // textColor is used only on a freshly inflated row and only when it is nonzero. A
            // nonzero styleDefault on the node always overrides it.
            int fontStyle = (reused && textColor != 0) ? textColor : 0;
            int nodeFontStyle = treeNode.styleDefault;
            if (nodeFontStyle != 0) {
                fontStyle = nodeFontStyle;
            }
            if (fontStyle != 0) {
                UiHelper.setTextAppearance(titleText, getContext(), fontStyle);
            }

            int titleColorRes = treeNode.getColorRes(1);
            int titleVisibility;
            int subtitleVisibility;
            int dragIconVisibility;
            int arrowVisibility;

            // A code of -1 or below marks a header row, which shows a title (in colour slot 4)
            // only when the title is non-empty and hides all other parts.
            if (mapId <= -1) {
                // section header row
                if (titleValue != null && !titleValue.isEmpty()) {
                    titleColorRes = treeNode.getColorRes(4);
                    titleVisibility = View.VISIBLE;
                } else {
                    titleVisibility = View.GONE;
                }
                subtitleVisibility = View.GONE;
                arrowVisibility = View.GONE;
                dragIconVisibility = View.GONE;
            } else {
                titleVisibility = View.VISIBLE;
                subtitleVisibility = View.VISIBLE;
                arrowVisibility = View.INVISIBLE;
                // For checkable rows the drag image shows the drag handle while dragging is
                // enabled, otherwise a check mark on selected rows. Rows without the flag hide it
                // fully.
                if ((treeNode.index & 0x1000) != 0) {
                    int checkRes = 0;
                    if (treeNode.selected) {
                        titleColorRes = treeNode.getColorRes(2);
                        checkRes = DrawableRes.checkMark;
                        logoView.setBackgroundResource(DrawableRes.checkboxChecked);
                    } else {
                        logoView.setBackgroundResource(DrawableRes.checkboxUnchecked);
                    }
                    if (dragEnabled) {
                        dragIcon.setBackgroundResource(DrawableRes.dragHandle);
                        // The handle is made non-clickable so touches reach DragListView, which
                        // uses this view as its drag handle.
                        dragIcon.setOnClickListener(null);
                        dragIcon.setClickable(false);
                        dragIconVisibility = View.VISIBLE;
                    } else if (checkRes != 0) {
                        dragIcon.setBackgroundResource(checkRes);
                        dragIconVisibility = View.VISIBLE;
                    } else {
                        dragIconVisibility = View.INVISIBLE;
                    }
                } else {
                    dragIconVisibility = View.GONE;
                }
            }

            // Hidden nodes are drawn in fixed grey instead of their resource colours, and their
            // index button is disabled below.
            if (treeNode.visible) {
                UiHelper.setTextColorFromRes(getContext(), titleText, titleColorRes);
                UiHelper.setTextColorFromRes(getContext(), subtitleText, DrawableRes.detailTextColor);
            } else {
                titleText.setTextColor(0xff808080);
                subtitleText.setTextColor(0xff808080);
            }

            UiHelper.setVisibilityIfChanged(logoView, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(titleText, titleVisibility);
            UiHelper.setVisibilityIfChanged(subtitleText, subtitleVisibility);
            UiHelper.setVisibilityIfChanged(arrowIcon, arrowVisibility);
            UiHelper.setVisibilityIfChanged(toggleCtl, View.GONE);
            UiHelper.setVisibilityIfChanged(indexButton, View.GONE);
            UiHelper.setEnabledIfChanged(indexButton, treeNode.visible);
            UiHelper.setVisibilityIfChanged(moreButton, View.GONE);
            UiHelper.setVisibilityIfChanged(dragIcon, dragIconVisibility);

            return rowView;

        }
        /**
         * Rows that TreeNode.isVisibleAt rejects cannot be clicked, whatever the base adapter
         * reports.
         */
        @Override
        public boolean isEnabled(int position) {
            if (!TreeNode.isVisibleAt(items, position)) {
                return false;
            }
            return super.isEnabled(position);
        }
    }

    /**
     * Editable menu entries in menu order. Each node holds the packed value in sortOrder, its low
     * part in style, its high part in rootKind, and its resolved title.
     */
    ArrayList mapItems = new ArrayList<>();
    /**
     * Row copies of mapItems, possibly with some entries left out, so a row position need not
     * equal a mapItems index.
     */
    ArrayList displayItems =new ArrayList<>();
    /**
     * Kept in step with displayItems: the entry at each position is the mapItems node that row was
     * built from.
     */
    ArrayList displaySources =new ArrayList<>();
    MenuAdapter adapter=null;

    final int itemType=11;
    boolean dirty = false;
    boolean dragEnabled = true;
    /**
     * Sent back as bNeedChange: it stays true unless some kept entry has the style of the main
     * activity's current map type.
     */
    boolean needChange=true;
    int initialMode=0;
    int initialCount=0;
    int[] initialLayers;

    /**
     * Without intent extras the activity closes at once, before any view is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readExtras()) {
            finish();
            return;
        }
        setContentView(LayoutIds.activityTitleDragList);

        listView=findViewById(ViewIds.listViewMain);
        topBar=new TopBarViews(this);
        trackBar =new TrackSetViews(this);
        setLabels();
        listView.setDraglvListener(this);
        topBar.setClickListeners(this, initialMode != 0);
        trackBar.buttonBack.setOnClickListener(this);
        trackBar.buttonOk.setOnClickListener(this);
        trackBar.buttonShareA.setOnClickListener(this);
        trackBar.buttonShareB.setOnClickListener(this);
        trackBar.buttonShareC.setOnClickListener(this);

        UiHelper.setVisibilityIfChanged(topBar.rightButton, View.VISIBLE);
        adapter=new MenuAdapter(this,displayItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // If the caller passed no entries, a simulated press of the default button loads the
        // default menu instead.
        if(initialCount!=0){
            for(int i=0;i<initialCount;i++){
                addMenuEntry(initialLayers[i]);
            }
        }else {
            onClick(trackBar.buttonShareA);
        }
        rebuildDisplay();

        instance=this;
    }
    /**
     * Unpacks value into style and parent id, and adds a node only if the native title lookup
     * reports a non-negative status. A failed lookup skips the entry silently.
     */
    public void addMenuEntry(int value){
        int style=MapUtils.extractLowBits(value);
        int parentId=MapUtils.extractHighBits(value);
        int[] status=new int[1];
        String title=JNIOCommon.GetCusMapMenuTitle(value,1, status);
        if(status[0]< 0) {
            return;
        }
        TreeNode node=new TreeNode("",-1);
        node.sortOrder=value;
        node.style=style;
        node.rootKind=parentId;
        node.title=title;
        mapItems.add(node);
    }
    @Override
    protected void onDestroy() {

        instance=null;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onClick(View v) {
        if (v == topBar.leftButton) {
            finish();
            return;
        }else if(v==topBar.rightButton){
            // Builds the result array in the current menu order. If it matches the default menu an
            // empty array is sent instead.
            needChange=true;
            int nCount = mapItems.size();
            int []arrayCusMapMenu=new int[nCount];
            for (int i = 0; i < nCount; i++) {
                TreeNode treeNode = (TreeNode)mapItems.get(i);
                arrayCusMapMenu[i]=treeNode.sortOrder;
                TreeNode mapNode = (TreeNode)mapItems.get(i);
                if(mapNode.style==AppUtils.mainActivity.getMapType()){
                    needChange=false;
                }
            }
            boolean allowEmpty = oFun.isDefaultCusMapMenu(arrayCusMapMenu);
            AppSettings.setConfigChanged(true);
            AppSettings.setMapMenuChanged(true);
            Bundle bundle = new Bundle();
            // The caller receives the packed values under iarrayCusMapMenu and the flag under
            // bNeedChange, matching the key read in readExtras.
            bundle.putIntArray("iarrayCusMapMenu",allowEmpty?new int[0]:arrayCusMapMenu);
            bundle.putBoolean("bNeedChange",needChange);
            UiHelper.finishOkWithExtras(this, bundle);

        } else if (v == trackBar.buttonBack) {
            // Opens the picker in add mode, so the chosen value is added at the end of the menu.
            showMapPicker(true,0,0);

        } else if (v == trackBar.buttonOk) {
            // Modifying needs exactly one selected row. The loop then opens one picker, with that
            // row's mapItems index and packed value.
            int selected=countChecked();
            if(selected!=1){
                oFun.showMessage(this,LangUtil.translate("请选择单个条目"));
                return;
            }
            int nCount = displayItems.size();
            for (int i = nCount - 1; i >= 0; i--) {
                TreeNode treeNode = (TreeNode)displayItems.get(i);
                if (treeNode.selected) {
                    int nSelID = treeNode.sortOrder;
                    int pos=mapIndexOf(i);
                    showMapPicker(false,pos,nSelID);
                }

            }
        }else if(v==trackBar.buttonShareA){
            // Replaces the whole menu with the default list, dropping any edits and current
            // selection.
            mapItems.clear();
            ArrayList<Integer> defaultItems = new ArrayList<>();
            oFun.getCusMapMenuList(defaultItems,true);
            for(int i=0;i<defaultItems.size();i++){
                int id=defaultItems.get(i);
                addMenuEntry(id);
            }
            rebuildDisplay();
        }else if(v==trackBar.buttonShareC){
            // Removal runs only after confirmation. Rows are walked from the end, and each is
            // resolved to its node by identity through displaySources, so earlier removals from
            // mapItems do not shift later lookups.
            int selected=countChecked();
            if(selected<1){
                oFun.showMessage(this,LangUtil.translate("您没有选择任何条目"));
                return;
            }
            oFun.showConfirmDialog(this, null, LangUtil.translate("确定要删除所有选择的条目吗？"),(dialog,which)->{
                int nCount = displayItems.size();
                for (int i = nCount - 1; i >= 0; i--) {
                    TreeNode treeNode = (TreeNode)displayItems.get(i);
                    if (treeNode.selected) {
                        mapItems.remove(mapIndexOf(i));
                    }

                }
                dirty = true;
                rebuildDisplay();
            });
        }else if(v==trackBar.buttonShareB){
            // Flips the selection on every displayed row without touching mapItems, so only a
            // redraw is needed.
            int nCount = displayItems.size();
            for (int i = nCount - 1; i >= 0; i--) {
                TreeNode treeNode = (TreeNode)displayItems.get(i);
                treeNode.selected=!treeNode.selected;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows every available menu value in a single-choice dialog. In add mode the choice is
     * appended as a new node; otherwise the node at posSrc is overwritten in place.
     */
    public void showMapPicker(boolean add,int posSrc,int idSrc){
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<Integer> valueList = new ArrayList<>();
        // The false argument requests the full list of choices, whereas the default button passes
        // true.
        oFun.getCusMapMenuList(valueList,false);
        int curIdx = add ? -1 : -1;

        // Values whose title lookup fails are removed from valueList as well, keeping it
        // index-aligned with nameList so the dialog's which picks the same entry in both.
        for (int i = 0; i < valueList.size(); i++) {
            int[] status = new int[1];
            String title = JNIOCommon.GetCusMapMenuTitle(valueList.get(i),1, status);
            if (status[0]< 0) {
                valueList.remove(i);
                i--;
                continue;
            }
            // In modify mode the entry's current value is preselected. For example, if idSrc sits
            // at filtered index 3, the dialog opens with item 3 checked.
            if (!add
                    && idSrc == valueList.get(i)) {
                curIdx = i;
            }
            nameList.add(title);
        }
        String []nameArr=nameList.toArray(new String[0]);

        // Rejects a value already in the menu, except the one combined value that may repeat. The
        // early return leaves the dialog open. In modify mode, picking the value the entry already
        // holds is also reported as a duplicate.
        DialogInterface.OnClickListener listener=(dialog, which) -> {
        if (mapItems.isEmpty() == false) {
            int j = 0;
            for (j = 0; j < mapItems.size(); j++) {
                TreeNode mapNode = (TreeNode)mapItems.get(j);
                if (mapNode.sortOrder== valueList.get(which)
                        && mapNode.sortOrder !=MapUtils.combine16(ErrorCodes.repeatableMenuGroup,0)) {
                    break;
                }
            }
            if (j < mapItems.size()) {
                oFun.showMessage(this, LangUtil.translate("请勿重复添加地图"));
                return;
            }

            }
        int style=MapUtils.extractLowBits(valueList.get(which));
        int parentId=MapUtils.extractHighBits(valueList.get(which));
        if(add){
                TreeNode node=new TreeNode("",-1);
                node.valueIndex=which;
                node.sortOrder=valueList.get(which);
                node.style=style;
                node.rootKind=parentId;
                node.title=nameList.get(which);

                 mapItems.add(node);
            }else{
                ((TreeNode) mapItems.get(posSrc)).valueIndex = which;
                ((TreeNode) mapItems.get(posSrc)).sortOrder=valueList.get(which);
                ((TreeNode) mapItems.get(posSrc)).style=style;
                ((TreeNode) mapItems.get(posSrc)).rootKind=parentId;
                ((TreeNode) mapItems.get(posSrc)).title=nameList.get(which);
            }
            // The display lists are rebuilt before dismissing, so the new or changed title appears
            // at once.
            rebuildDisplay();

            dialog.dismiss();
        };
        int selection=add? -1 : curIdx;
        oFun.showSingleChoiceDialog(this, nameArr, LangUtil.translate("定制地图菜单"), selection, listener);
    }


    /**
     * Dragging is governed only by dragEnabled, which also decides whether getView shows the drag
     * handle.
     */
    @Override
    public boolean canStartDrag(DragListView listView) {
        return dragEnabled;
    }

    @Override
    public int getTargetViewId(DragListView listView) {
        return 0;
    }

    @Override
    public int getHandleViewId(DragListView listView) {
        return  ViewIds.imageViewDrag;
    }

    /**
     * A tap only toggles the selection flag on the row copy. The node's code is read and then
     * discarded.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent==listView){
            TreeNode treeNode = (TreeNode)displayItems.get(position);
            if (treeNode== null) {
                return;
            }

            int nSelID = treeNode.code;
            LangUtil.discard(nSelID);
            treeNode.selected=!treeNode.selected;
            adapter.notifyDataSetChanged();


        }

    }



    @Override
    public void onDragPrepare() {
    }

    @Override
    public void onDragStart(DragListView listView, ListAdapter adapter, int position) {

    }

    @Override
    public void onDragSelectionChanged(DragListView listView, ListAdapter adapter, int position, boolean state) {

    }

    @Override
    public void onDragMoved(DragListView listView, ListAdapter adapter, int fromPos, int toPos, boolean after) {

    }

    /**
     * A drop moves the row, its source link and the underlying map node together, so the three
     * lists stay in step.
     */
    @Override
    public void onItemMoved(DragListView listView, ListAdapter adapter, int fromPos, int toPos) {
        if (fromPos != toPos) {
            TreeNode fromItem = (TreeNode)displayItems.get(fromPos);
            TreeNode toItem = (TreeNode)displayItems.get(toPos);
            if (fromItem != null && toItem != null) {
                // The move goes ahead when going down, when dropping at the top, or when the row
                // above the target is not null.
                if (fromPos < toPos || toPos <= 0 || ((TreeNode)displayItems.get(toPos - 1)) != null) {
                    // The mapItems indexes must be found before the display lists move. For
                    // example, after moving row 3 to row 1, displaySources position 1 already
                    // holds the moved node.
                    int mapFrom = mapIndexOf(fromPos);
                    int mapTo = mapIndexOf(toPos);
                    DataUtils.moveItem(displayItems, fromPos, toPos);
                    DataUtils.moveItem(displaySources, fromPos, toPos);
                    // The entries are moved to the positions of the displayed rows involved.
                    DataUtils.moveItem(mapItems, mapFrom, mapTo);
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDragStopped() {
    }

    @Override
    public void onDragEnd(DragListView listView, ListAdapter adapter, int position) {

    }

    /**
     * Returns false for every row, while canStartDrag reports dragEnabled.
     */
    @Override
    public boolean canDrag(DragListView listView, ListAdapter adapter, int position) {
        return false;
    }
    /**
     * Reads the entry count and, only when it is nonzero, the packed entries. A count larger than
     * the array would make onCreate read past its end.
     */
    boolean readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppLog.logDetail(this,"InitBundleData bundle == null");
            return false;
        }
        initialCount=extras.getInt("nCusMapMenu");
        if(initialCount!=0){
            initialLayers=extras.getIntArray("iarrayCusMapMenu");
        }
        return true;
    }
    /**
     * Finds the mapItems index of a row by reference equality with its source node, returning -1
     * when the node is no longer in mapItems.
     */
    private int mapIndexOf(int displayPos){
        Object source = displaySources.get(displayPos);
        for (int i = 0; i < mapItems.size(); i++) {
            if (mapItems.get(i) == source) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Counts selected rows in displayItems. Selection is never read from mapItems here.
     */
    int countChecked(){
        int nCount = displayItems.size();
        int count=0;
        for (int i = nCount - 1; i >= 0; i--) {
            TreeNode treeNode = (TreeNode)displayItems.get(i);
            if (treeNode.selected) {
                count++;
            }
        }
        return count;
    }
    /**
     * Rebuilds the rows from scratch, so each row's selection is copied from its map node, not
     * kept from before.
     */
    public void rebuildDisplay() {
        displayItems.clear();
        displaySources.clear();
        int count = mapItems.size();
        for (int i = 0; i < count; i++) {
            TreeNode mapNode = (TreeNode)mapItems.get(i);
            // When the native check disallows them, two specific group values are left out of the
            // display but stay in mapItems, so they are still returned on completion.
            if(!JNIOmClient.IsGeeAllow(false)&&(mapNode.sortOrder ==MapUtils.combine16(ErrorCodes.geeMapGroup,2)
                    || mapNode.sortOrder ==MapUtils.combine16(ErrorCodes.geeMapGroup,9)
            )){
                continue;
            }

            TreeNode item = new TreeNode(mapNode.title, itemType);
            // Giving every row the 0x1000 flag makes getView draw it with a checkbox and a drag
            // handle.
            item.index=adapter.itemFlags;
            item.selected=mapNode.selected;
            item.sortOrder=mapNode.sortOrder;
            item.style=mapNode.style;
            item.rootKind=mapNode.rootKind;
            displayItems.add(item);
            displaySources.add(mapNode);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Sets the title and button labels through the translation helper. The button text reflects
     * what each handler in onClick does.
     */
    void setLabels() {
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("定制地图菜单"));
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("完成"));
        UiHelper.setTextIfChanged(trackBar.buttonBack, LangUtil.translate("添加"));
        UiHelper.setTextIfChanged(trackBar.buttonOk, LangUtil.translate("修改"));
        UiHelper.setTextIfChanged(trackBar.buttonShareA, LangUtil.translate("默认"));
        UiHelper.setTextIfChanged(trackBar.buttonShareC, LangUtil.translate("删除"));
        UiHelper.setTextIfChanged(trackBar.buttonShareB, LangUtil.translate("反选"));
    }
}
