/*
 * Builds and shows a tree of map objects in a list. addGroupNode and fillNode read group items
 * from the native map service into TreeNode trees, treating type-30 items as groups whose children
 * are filled recursively and dropped when unreadable or filtered out. The static flag helpers keep
 * selected flags consistent down to children and up to parents. getView renders one row per
 * TreeNode, indenting by level, picking the action icon by mode and sending action clicks to the
 * node's listener.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class RouteTreeAdapter extends ArrayAdapter<TreeNode> {
    /**
     * Modes for the action icon: none shows the more icon with a click handler, check shows a mark
     * on selected rows without a handler, A and B show on/off checkboxes, and B hides it on group
     * rows.
     */
    public final int MODE_NONE = 0;
    public final int MODE_CHECK = 1;
    public final int MODE_ICON_A = 2;
    public final int MODE_ICON_B = 3;

    List<TreeNode> items;
    LayoutInflater inflater;
    int itemLayoutRes;
    public int mode = MODE_ICON_A;

    public RouteTreeAdapter(Context context, List<TreeNode> items) {
        super(context, ResourceIds3.treeItemLayout, items);
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = ResourceIds3.treeItemLayout;
        this.items = items;
    }

    /**
     * Copies the node's selected flag to every descendant, depth first.
     */
    public static void propagateFlag(TreeNode node) {
        for (TreeNode child : node.children) {
            child.selected = node.selected;
            propagateFlag(child);
        }
    }

    /**
     * After a node is toggled, pushes its flag into its subtree, then recomputes its ancestors
     * without force.
     */
    public static void refreshNode(TreeNode node) {
        propagateFlag(node);
        updateParentFlag(node, false);
    }

    /**
     * A parent counts as all selected only when it has children and every child is selected.
     * Without force the walk only clears parents, never sets them. It stops at the first ancestor
     * already matching, e.g. unchecking one of three checked children clears the parent and then
     * each ancestor up to the first clear one.
     */
    public static void updateParentFlag(TreeNode node, boolean force) {
        TreeNode parent = node.parent;
        if (parent == null) {
            return;
        }
        boolean hasChildren = parent.childCount() > 0;
        boolean allSelected = hasChildren;
        for (TreeNode child : parent.children) {
            if (!child.selected) {
                allSelected = false;
                break;
            }
        }
        if (parent.selected == allSelected || (allSelected && !force)) {
            return;
        }
        parent.selected = allSelected;
        updateParentFlag(parent, force);
    }

    /**
     * Clears each given root and its whole subtree.
     */
    public static void clearFlags(ArrayList<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.selected = false;
            propagateFlag(node);
        }
    }

    /**
     * Returns false, and the caller removes the node, when the item has no buffer, fails a
     * non-zero targetIndex filter (type 30 always passes it) or has no name. Type 28 attachments
     * take name and suffix from the attachment record and start selected while a sign-attachment
     * search refresh runs.
     */
    public static boolean fillNode(TreeNode node, VcObjItem item, ItemActionListener listener, LongSparseArray<Bitmap> iconMap, int targetIndex, boolean includeSimple, int depth) {
        if (item == null || item.lpObjBuf == 0) {
            return false;
        }
        if (targetIndex != 0 && targetIndex != item.iType && item.iType != 30) {
            return false;
        }
        node.style = item.idObj;
        byte[] name = null;
        byte[] suffix = null;
        boolean selected = false;
        if (item.iType == 28) {
            VcMapSignAttachment attachment = JNIOConvObj.MyGetMapSignAttachment(item.lpObjBuf, 0);
            name = JNIOCommon.GetFullExtName(attachment.strName, attachment.strExtTypeName);
            suffix = attachment.strExtTypeName;
            node.lastTime = attachment.idAtta;
            if (SignAttachMgrActivity.searchRefreshing && attachment.bTmp != 0) {
                selected = true;
            }
        } else {
            name = JNIOMapSrv.GetObjItemObjName(item.lpThis, 0);
        }
        if (name == null) {
            return false;
        }
        node.textRes = item.idParent;
        node.title = DataUtils.bytesToString(name);
        node.data = suffix;
        node.rootKind = item.iType;
        node.rowHeight = -1;
        node.selected = selected;
        node.icon = oFun.getObjTypeIcon(iconMap, item.iType, 0, -1, -1);
        node.holder = listener;
        if (item.iType == 30) {
            VcObjGroup group = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(item.lpObjBuf, item.iType);
            if (group == null) {
                return false;
            }
            // With includeSimple, a group whose bCrypt is non-zero becomes a selected leaf with
            // the alternate icon, and its children are not read.
            if (includeSimple && group.bCrypt != 0) {
                node.selected = true;
                node.icon = oFun.getObjTypeIcon(iconMap, item.iType, 1, -1, -1);
                return true;
            }
            node.hidden = true;
            // Holds the group's reported child count, even when some children are later dropped.
            node.colorIndex = group.nChild;
            for (int i = 0; i < group.nChild; i++) {
                VcObjItem item2 = JNIOMapSrv.GetObjItemObjItem(group.lpChild, i);
                if (item2 != null) {
                    TreeNode node2 = new TreeNode("", -1);
                    node.addChild(node2);
                    boolean leaf = fillNode(node2, item2, listener, iconMap, targetIndex, includeSimple, depth);
                    // When filtering by type, drop sub-groups left without matching children
                    int emptyGroup = (targetIndex != 0 && item2.iType == 30 && node2.childCount() == 0) ? 1 : 0;
                    if (!leaf || emptyGroup != 0) {
                        node.removeChild(node2);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds one pinned top-level node for a type-30 group and fills its children with no type
     * filter; any other item or an unreadable group adds nothing. Each child's idParent is set to
     * the group id first, so fillNode stores it in textRes.
     */
    public static void addGroupNode(ArrayList<TreeNode> nodes, VcObjItem item, ItemActionListener listener, LongSparseArray<Bitmap> iconMap, boolean includeSimple) {
        if (item == null || item.lpObjBuf == 0 || item.iType != 30) {
            return;
        }
        VcObjGroup group = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(item.lpObjBuf, item.iType);
        if (group == null) {
            return;
        }
        TreeNode node = new TreeNode("", -1);
        node.title = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(item.lpThis, 0));
        node.lastTime = item.idObj;
        node.style = item.idObj;
        node.pinned = true;
        node.hidden = true;
        node.rootKind = item.iType;
        node.rowHeight = -1;
        node.colorIndex = group.nChild;
        node.icon = oFun.getObjTypeIcon(iconMap, node.rootKind, 0, -1, -1);
        node.holder = listener;
        nodes.add(node);
        for (int i = 0; i < group.nChild; i++) {
            VcObjItem item2 = JNIOMapSrv.GetObjItemObjItem(group.lpChild, i);
            if (item2 != null) {
                item2.idParent = node.style;
                TreeNode node2 = new TreeNode("", -1);
                node.addChild(node2);
                boolean leaf = fillNode(node2, item2, listener, iconMap, 0, includeSimple, 0);
                if (!leaf) {
                    node.removeChild(node2);
                }
            }
        }
    }

    /**
     * Groups get icon variant 2 when expanded and 3 when collapsed, sized by rowHeight; other
     * nodes keep their icon.
     */
    public static void refreshGroupIcon(TreeNode node, LongSparseArray<Bitmap> iconMap) {
        int iType = node.rootKind;
        int rowHeight = node.rowHeight;
        if (iType != 30) {
            return;
        }
        node.icon = oFun.getObjTypeIcon(iconMap, iType, node.expanded ? 2 : 3, rowHeight, -1);
    }

    @Override
    public View getView(final int row, View convertView, ViewGroup parent) {
        boolean fresh = false;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, null);
            fresh = true;
        }
        LinearLayout indented = (LinearLayout) convertView.findViewById(ViewIds.treeItemContent);
        ImageView chevron = (ImageView) convertView.findViewById(ViewIds.treeItemArrow);
        ImageView icon = (ImageView) convertView.findViewById(ViewIds.treeItemIcon);
        TextView title = (TextView) convertView.findViewById(ViewIds.treeItemTitle);
        ImageView action = (ImageView) convertView.findViewById(ViewIds.treeItemAction);
        if (fresh) {
            UiHelper.setVisibilityIfChanged(chevron, View.GONE);
            action.setBackgroundResource(ResourceIds2.treeActionBg);
        }
        if (items == null || items.isEmpty() || row >= items.size()) {
            return convertView;
        }
        final TreeNode node = items.get(row);
        int depth = node.getLevel();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indented.getLayoutParams();
        lp.setMargins(depth * 30, 0, 0, 0);
        indented.setLayoutParams(lp);
        UiHelper.setTextIfChanged(title, node.getTitle());
        icon.setImageBitmap(node.icon);

        int actionIcon = 0;
        View.OnClickListener handler = null;
        if (mode == MODE_CHECK) {
            if (node.selected == true) {
                actionIcon = ResourceIds2.checkMark;
            }
        } else if (mode == MODE_ICON_A || mode == MODE_ICON_B) {
            actionIcon = node.selected ? ResourceIds2.checkOn : ResourceIds2.checkOff;
            if (mode == MODE_ICON_B && node.rootKind == 30) {
                actionIcon = 0;
            }
            // The handler captures this row, view and node; it is replaced on every bind, so a
            // recycled view reports its current row.
            final View view = convertView;
            handler = new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (node.holder == null) {
                        return;
                    }
                    node.holder.onItemAction(RouteTreeAdapter.this, row, view, node, null);
                }
            };
        } else {
            actionIcon = ResourceIds2.itemMore;
            final View view = convertView;
            handler = new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (node.holder == null) {
                        return;
                    }
                    node.holder.onItemAction(RouteTreeAdapter.this, row, view, node, null);
                }
            };
        }
        if (actionIcon != 0) {
            action.setImageResource(actionIcon);
        }
        // With no icon the action view is INVISIBLE rather than GONE, so it keeps its space; the
        // null handler in check mode also makes it unclickable.
        UiHelper.setVisibilityIfChanged(action, actionIcon != 0 ? View.VISIBLE : View.INVISIBLE);
        action.setOnClickListener(handler);
        action.setClickable(handler == null ? false : true);
        return convertView;
    }
}
