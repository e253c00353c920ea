/*
 * Loads a tree of native nodes into TreeNode objects, keeps their check state consistent, writes
 * that state back to the native side, and binds each node to a list row. buildTree walks the
 * native nodes through JNIOMapSrv and builds the TreeNode hierarchy. syncNode later walks both
 * trees in step to push the check state and material back. The static selectedIndex and
 * nodeCounter are shared across calls, so resetSelection must run before a fresh buildTree.
 * getView draws one row per position of the flat items list and routes button taps to the node's
 * holder.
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

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

class TreeNodeAdapter extends ArrayAdapter {
    /**
     * Set by buildTree to the preorder number of the last visited node with bSelect == 1, counting
     * from 1, so 0 means no node was selected.
     */
    public static int selectedIndex = 0;
    public static int getSelectedIndex(){ return selectedIndex; }
    public static int nodeCounter = 0;

    /**
     * Call before each buildTree pass; otherwise numbering continues from the previous tree and
     * selectedIndex points at the wrong row.
     */
    public static void resetSelection() {
        selectedIndex = 0;
        nodeCounter = 0;
    }

    /**
     * A null model is ignored; otherwise the whole tree under root is pushed to mt.dnRoot.
     */
    public static void applyModel(TreeNode root, VcMapModelData mt) {
        if (mt == null) return;
        syncNode(root, mt.dnRoot);
    }

    /**
     * Recursion is depth-first and overwrites every descendant's flag, whatever each one held
     * before.
     */
    public static void propagateHighlight(TreeNode item) { //将节点勾选状态添加至所有子节点
        ArrayList children = item.children;
        int num = children.size();
        for (int i = 0; i < num; i++) {
            TreeNode fileItem = (TreeNode) children.get(i);
            fileItem.checked = item.checked;
            propagateHighlight(fileItem);
        }
    }

    public static void refreshHighlight(TreeNode item){ //通知父节点子节点的选中状态改变
        propagateHighlight(item);
        updateAncestors(item, false);
    }

    /**
     * With bPropagate false only unchecking climbs. For example, if a checked parent gets one
     * unchecked child, all becomes false, the parent is unchecked and the walk continues upward.
     * When all children become checked, the parent stays unchecked unless bPropagate is true.
     */
    public static void updateAncestors(TreeNode item, boolean bPropagate) { // 递归向上获取父节点，并更新勾选状态
        TreeNode p = item.parent;
        if (p == null) return;

        int num = p.childCount();
        // A parent with no children never counts as fully checked.
        boolean all = num > 0 ? true : false;
        for (Object child : p.children) {
            if (!((TreeNode)child).checked) { all = false; break; }
        }
        if (p.checked == all) return; // 勾选状态无需改变，退出递归

        // The early return above has already handled the no-change case, so this only decides
        // whether a change may spread.
        if (!all || bPropagate) {
            p.checked = all;
            updateAncestors(p, bPropagate);
        }
    }


    /**
     * Unchecks each top-level item and all of its descendants.
     */
    public static void clearAll(ArrayList items) {
        int num = items.size();
        for (int i = 0; i < num; i++) {
            TreeNode fileItem = (TreeNode) items.get(i);
            fileItem.checked = false;
            propagateHighlight(fileItem);
        }
    }

    /**
     * Fills parent from vNode and recursively adds its children. It returns false only when vNode
     * or its id is null, and the caller then drops that node.
     */
    public static boolean buildTree(TreeNode parent, VcDaeNode vNode, ItemActionListener holder) {
        if (vNode == null)
            return false;
        if (vNode.strId == null)
            return false;
        parent.title = DataUtils.bytesToString(vNode.strId);
        // For example, an id reading "A" with nTotalDv 5 gives the title "A(5)".
        parent.title += LangUtil.format("(%d)", vNode.nTotalDv);

        parent.style = vNode.nChild;
        parent.rootKind = vNode.nTotalDv;
        parent.rowHeight = vNode.idNode;
        parent.latitude = vNode.dMinDist;
        parent.longitude = vNode.dMaxDist;
        parent.lastTime = vNode.lpDi;

        parent.key = vNode.lpThis;
        parent.pinned = true;
        parent.holder = holder;

        // Numbered in preorder, before the children are visited, so the numbers match row order
        // when the tree is fully expanded.
        int i = ++nodeCounter;
        if (vNode.bSelect == 1) {
            parent.hidden = true;
            selectedIndex = i;
        }
        if (vNode.bHighLight == 1)
            parent.checked = true;

        // The local i is reused here as the child index after serving as the node number.
        for (i = 0; i < vNode.nChild; i++) {
            // Each native buffer read is wrapped in its own lock and unlock pair.
            JNIOMapSrv.LockObj(true);
            VcDaeNode vIt = JNIOMapSrv.GetObjBufDaeNode(vNode.lpChild, i);
            JNIOMapSrv.UnLockObj(true);
            if (vIt == null) continue;

            // 创建子节点，并修改值
            TreeNode child = new TreeNode("", -1);
            parent.addChild(child);
            boolean b = buildTree(child, vIt, holder);

            // 不显示空的非末级节点
            boolean empty = (child.childCount() == 0 && vIt.nChild > 0);
            if(!b || empty)
                parent.removeChild(child);
        }
        return true;
    }

    public static void updateIcon(TreeNode nodes) {
        // 末级节点无需更改图标
        if (nodes.style == 0) return;
        // 根据展开状态更改非末级节点图标
        nodes.colorIndex = nodes.expanded ? DrawableRes.ic_folder_open : DrawableRes.ic_folder_closed;
    }

    /**
     * Writes the tree's check state and any material held in userData back into vNode's instance.
     * The instance handle lpDi is replaced by the one GetDaeInstance returns, and the walk then
     * recurses into the matching children.
     */
    public static void syncNode(TreeNode parent, VcDaeNode vNode) {
        if (parent == null || vNode == null) return;

        // 获取 node 对应的实例
        JNIOMapSrv.LockObj(true);
        VcDaeInstance vdi = JNIOMapSrv.GetObjBufDaeInstance(vNode.lpDi);
        JNIOMapSrv.UnLockObj(true);
        if (vdi != null) {
            // 同步材质
            if (parent.userData != null)
                vdi.dmat = (VcDaeMaterial) parent.userData;
            // 同步高亮、勾选状态
            vNode.bHighLight = parent.checked ? (byte)1 : (byte)0;
            vNode.bSelect = parent.checked ? (byte)1 : (byte)0;

            JNIOMapSrv.LockObj(true);
            long lNewVdi = JNIOMapSrv.GetDaeInstance(vdi, vdi.lpThis);
            JNIOMapSrv.UnLockObj(true);
            vNode.lpDi = lNewVdi;   // 修改 node 对应的实例为新的实例
        }

        ArrayList children = parent.children;
        int i = 0;
        int j = 0;
        // Two cursors are used: i walks the native children and j walks the tree children. A
        // native child whose lpThis differs from the current tree child's key is skipped, which
        // covers children removed during buildTree. The order must match the order in which they
        // were added.
        for (i = 0; i < vNode.nChild; i++) {
            // The child walk stops once every tree child has been matched.
            if (j >= children.size()) break;

            JNIOMapSrv.LockObj(true);
            VcDaeNode vIt = JNIOMapSrv.GetObjBufDaeNode(vNode.lpChild, i);
            JNIOMapSrv.UnLockObj(true);
            if (vIt == null) continue;
            TreeNode tItm = (TreeNode) children.get(j);
            if (tItm.key != vIt.lpThis) continue;
            j++;
            syncNode(tItm, vIt);
        }
    }

    /**
     * Row display modes. Multi and tree show a check button; single only tints the row background.
     */
    public final int modeSingle = 1;
    public final int modeMulti = 2;
    public final int modeTree = 3;
    public int mode = modeMulti;

    int layoutRes;
    LayoutInflater inflater;
    List items;
    public TreeNodeAdapter(Context context, List items) {
        super(context, LayoutIds.tree_item, items);
        inflater = LayoutInflater.from(context);
        layoutRes = LayoutIds.tree_item;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean justCreated = false;
        // Row views are recycled, so the background resources here are set only on first inflate,
        // and every other property is reset on each bind below.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            justCreated = true;
        }
        final View rowView = convertView;

        LinearLayout layLeft = convertView.findViewById(ViewIds.layout_left);
        ImageView imageLeft = convertView.findViewById(ViewIds.image_left);
        ImageView imageIcon = convertView.findViewById(ViewIds.image_icon);
        TextView lv_item = (TextView) convertView.findViewById(ViewIds.text_title);
        ImageView imPin = convertView.findViewById(ViewIds.image_pin);

        if (justCreated) {
            layLeft.setBackgroundResource(DrawableRes.bg_row);
            imPin.setBackgroundResource(DrawableRes.ic_blank);
        }

        // An out-of-range position returns the bare inflated row rather than throwing.
        if (items == null || items.isEmpty() || position >= items.size())
            return convertView;
        TreeNode itemNode = (TreeNode) items.get(position);

        // 调整层级
        int lf = itemNode.getLevel();
        ViewGroup.MarginLayoutParams mpLay = (LinearLayout.LayoutParams) layLeft.getLayoutParams();
        // Indents 30 px per level, so a level 2 node gets a 60 px left margin.
        mpLay.setMargins(lf * 30, 0, 0, 0);
        layLeft.setLayoutParams(mpLay);

        // 显示标题
        String strText = itemNode.getTitle();
        UiHelper.setTextIfChanged(lv_item, strText);

        if (itemNode.style > 0) { // 不是末节点
            lv_item.setTextColor(Color.RED);
            if(itemNode.colorIndex != 0) // 设置图标
                imageIcon.setImageResource(itemNode.colorIndex);
            else
                imageIcon.setImageResource(DrawableRes.ic_folder_closed);
        } else {
            // -1 is opaque white and -0x01000000 is opaque black (0xFF000000), chosen by dark
            // mode.
            lv_item.setTextColor(AppSettings.darkMode ? -1 : -0x01000000);
            imageIcon.setImageResource(DrawableRes.ic_leaf);
        }

        int imgBg = 0;
        int resBgCheck = 0;
        View.OnClickListener listener = null;

        if(mode == modeMulti || mode == modeTree){
            imgBg = DrawableRes.bg_check_button;
            // A node marked hidden by buildTree's bSelect also shows as checked.
            if(itemNode.checked || itemNode.hidden)
                resBgCheck = DrawableRes.bg_checked;
            else
                resBgCheck = DrawableRes.bg_unchecked;
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemNode.holder == null) return;
                    // The last argument distinguishes the check button (null) from the pin button
                    // (1) for the shared holder callback.
                    itemNode.holder.onItemAction(TreeNodeAdapter.this, position, rowView, itemNode, null);
                }
            };
        }else if(mode == modeSingle){
            // Single mode leaves imgBg at 0, so the check button is hidden below and its listener
            // is cleared.
            resBgCheck = DrawableRes.bg_row;
            if(itemNode.checked)
                resBgCheck = DrawableRes.bg_checked;
            if(itemNode.hidden)
                resBgCheck = DrawableRes.bg_checked;
        }

        if (imgBg != 0)
            imageLeft.setBackgroundResource(imgBg);
        if (resBgCheck != 0)
            layLeft.setBackgroundResource(resBgCheck);
        UiHelper.setVisibilityIfChanged(imageLeft, (imgBg == 0 ? View.INVISIBLE : View.VISIBLE));
        imageLeft.setOnClickListener(listener);
        imageLeft.setClickable(listener != null ? true : false);

        // 显示固定状态图标
        if (itemNode.pinned)
            imPin.setImageResource(DrawableRes.ic_pin);
        else
            imPin.setImageResource(DrawableRes.ic_blank);

        // The listener is re-created on every bind because it captures this bind's position and
        // node; a recycled row would otherwise report an old item.
        imPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemNode.holder == null) return;
                itemNode.holder.onItemAction(TreeNodeAdapter.this, position, rowView, itemNode, 1);
            }
        });
        imPin.setClickable(true);

        return convertView;
    }

}
