/*
 * Displays object trees built from native map object items as an indented, checkable list, and
 * keeps their check and removal flags consistent. fillNode and addGroupChildren build TreeNode
 * subtrees from a VcObjItem, recursing into groups and pruning rows the type filter rejects.
 * syncNode instead rebuilds an existing subtree in place, so rows that still match keep their
 * state. The check helpers push a node's checked flag down to its descendants and carry unchecks
 * up to its ancestors, while the removal helpers flag nodes by id and then drop them from a root
 * list. getView renders each TreeNode from the items list according to selectMode.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.util.LongSparseArray;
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

/**
 * Row adapter whose items list must hold TreeNode objects, since getView casts each position; the
 * static helpers work on TreeNode lists and need no adapter instance.
 */
class ObjSelAdapter extends ArrayAdapter {
    // Selection modes
    final public int modeNone = 0;
    final public int modeSingle = 1;
    final public int modeMulti = 2;
    final public int modeGroup = 3;
    /**
     * Defaults to modeMulti, so rows show checkboxes until a caller switches mode.
     */
    public int selectMode = 2;
    LayoutInflater inflater;
    int itemLayoutRes;
    /**
     * getView reads rows from this field directly rather than through getItem.
     */
    List items;
    public ObjSelAdapter(Context context, List items) {
        super(context, LayoutIds.objTreeItem, items);
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = LayoutIds.objTreeItem;
        this.items = items;
    }
    /**
     * Copies node's checked flag onto every descendant, depth-first, overwriting whatever they
     * held; node itself is left unchanged.
     */
    public static void syncCheckedDown(TreeNode node) {
        for (Object obj : node.children) {
            TreeNode child = (TreeNode) obj;
            child.checked = node.checked;
            syncCheckedDown(child);
        }
    }

    /**
     * Checks every descendant whose style appears in checkedIds and makes that node's whole
     * subtree checked. Each child's current state, listed or not, is pushed down before recursing,
     * and the recursive pass then re-checks listed descendants; e.g. for an unchecked, unlisted
     * child, its subtree is first cleared and only its listed grandchildren end up checked.
     */
    public static void syncCheckedByIds(TreeNode root, List checkedIds) {
        for (Object obj : root.children) {
            TreeNode child = (TreeNode) obj;
            if (checkedIds.contains(child.style)) {
                child.checked = true;
            }
            syncCheckedDown(child);
            syncCheckedByIds(child, checkedIds);
        }
    }

    /**
     * Pushes root's state down, then fixes its ancestors; because includeSelf is false, ancestors
     * can only become unchecked here, never checked.
     */
    public static void refreshChecked(TreeNode root) {
        syncCheckedDown(root);
        updateParentChecked(root, false);
    }

    /**
     * Walks upward on the rule that a parent is checked exactly when all its children are. A
     * mismatch that calls for unchecking is always applied and carried further up, while one that
     * calls for checking is applied only with includeSelf. The walk stops at the first ancestor
     * already in the right state, or at the root. E.g. a checked parent whose children are
     * [checked, unchecked] becomes unchecked, and the grandparent is examined next.
     */
    public static void updateParentChecked(TreeNode node, boolean includeSelf) {
        TreeNode parent = node.parent;
        if (parent == null) {
            return;
        }
        boolean allChecked = parent.childCount() > 0;
        for (Object obj : parent.children) {
            TreeNode brother = (TreeNode) obj;
            if (!brother.checked) {
                allChecked = false;
                break;
            }
        }
        if (parent.checked != allChecked) {
            if (!allChecked || includeSelf) {
                parent.checked = allChecked;
                updateParentChecked(parent, includeSelf);
            }
        }
    }

    /**
     * Applies the id list to each root itself and then to its descendants through
     * syncCheckedByIds.
     */
    public static void markCheckedRoots(ArrayList roots, List checkedIds) {
        for (Object obj : roots) {
            TreeNode root = (TreeNode) obj;
            if (checkedIds.contains(root.style)) {
                root.checked = true;
            }
            syncCheckedByIds(root, checkedIds);
        }
    }

    /**
     * Returns true as soon as a descendant's style is in removedIds, and flags node and every node
     * on the path down to that match's parent as removable. The matching node itself is not
     * flagged, and the search ends at the first match, so later siblings are not searched.
     */
    public static boolean markRemovableDescendant(TreeNode node, List removedIds) {
        for (Object obj : node.children) {
            TreeNode child = (TreeNode) obj;
            if (removedIds.contains(child.style)) {
                node.removable = true;
                return true;
            }
            if (child.hasChildren() && markRemovableDescendant(child, removedIds)) {
                node.removable = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Scans roots from the end so that index i stays valid while TreeNode.toggleAt changes the
     * list at i. Each flagged node has its flag cleared after the call, and every visited group
     * gets its icon refreshed. If the list size changed, the whole pass repeats on the new list,
     * so it ends only after a pass that leaves the size unchanged.
     */
    public static void removeFlagged(ArrayList roots, LongSparseArray icons) {
        int currentSize = roots.size();
        for (int i = currentSize - 1; i >= 0; i--) {
            TreeNode node = (TreeNode) roots.get(i);
            if (node.removable) {
                TreeNode.toggleAt(roots, i, 1);
                node.removable = false;
            }
            updateGroupIcon(node, icons);
        }
        if (roots.size() != currentSize) {
            removeFlagged(roots, icons);
        }
    }

    /**
     * Flags for removeFlagged each root listed in removeIds, and each root with a listed
     * descendant along with the path down to it.
     */
    public static void markSelectedIds(ArrayList roots, List removeIds) {
        for (Object obj : roots) {
            TreeNode root = (TreeNode) obj;
            if (removeIds.contains(root.style)) {
                root.removable = true;
            }
            markRemovableDescendant(root, removeIds);
        }
    }

    /**
     * Unchecks every root and, through syncCheckedDown, all of its descendants.
     */
    public static void clearChecked(ArrayList roots) {
        for (Object obj : roots) {
            TreeNode root = (TreeNode) obj;
            root.checked = false;
            syncCheckedDown(root);
        }
    }

    /**
     * Fills node from item and, for a group, builds its child rows recursively; returns false when
     * the row must not be shown, leaving the caller to remove node. It rejects a null item or zero
     * buffer, a type the filter excludes, a type-8 track whose show type differs from
     * IntConstants.trackShowType when checkMode is 1, an unreadable name, a type-7 item without
     * extension ids when requireExt and filter 7 apply, and a group with no group data.
     */
    public static boolean fillNode(TreeNode node, VcObjItem item, ItemActionListener holder,
                                    LongSparseArray icons, int filterType, boolean decryptHidden,
                                    int checkMode, boolean updateCountText, boolean requireExt) {
        if (item == null || item.lpObjBuf == 0) {
            return false;
        }
        boolean is3d = JNIOmShare.IS_3D_VIEW_FND_MSG_TYPE(item.iType);
        // Filter 101 accepts any 3D view type; groups (30) always pass
        if (filterType != 0
                && (filterType != 101 && filterType != item.iType || filterType == 101 && !is3d)
                && item.iType != 30) {
            // E.g. filterType 7 with an item of type 8: 7 is not 101, it differs from 8, and 8 is
            // not a group, so the item is rejected.
            return false;
        }
        if (checkMode == 1 && item.iType == 8) {
            VcMapTrack track = DataUtils.castObject(
                    JNIOMapSrv.GetObjItemObjSign(item.lpThis, 0, 8),
                    VcMapTrack.class);
            if (track == null || track.mtd == null || track.mtd.iShowType != IntConstants.trackShowType) {
                return false;
            }
        }
        byte[] objNameBytes = JNIOMapSrv.GetObjItemObjName(item.lpThis, 0);
        if (objNameBytes == null) {
            return false;
        }
        // Rows not of type 7 keep -1; type 7 stores the mark icon value read from the native
        // buffer.
        int rowHeight = -1;
        if (item.iType == 7) {
            rowHeight = JNIOMapSrv.GetObjMapBufMarkIcon(item.lpObjBuf);
            if (requireExt && filterType == 7) {
                VcMapSign sign = DataUtils.castObject(
                        JNIOMapSrv.GetObjItemObjSign(item.lpThis, 0, item.iType),
                        VcMapSign.class);
                if (sign == null) {
                    return false;
                }
                // At least one of the two extension ids must be nonzero.
                if (sign.ei.idExt == 0 && sign.ei.nIdExtBak == 0) {
                    return false;
                }
            }
        }

        // These fields are written before the group data check, so a false return can leave node
        // partly filled; the callers shown remove it in that case.
        node.title = DataUtils.bytesToString(objNameBytes);
        node.style = item.idObj;
        node.rootKind = item.iType;
        node.rowHeight = rowHeight;
        node.icon = oFun.loadItemIcon(item, icons, 0);
        node.holder = holder;
        if (item.iType == 30) {
            VcObjGroup group = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(item.lpObjBuf, item.iType);
            if (group == null) {
                return false;
            }
            // An encrypted group in decryptHidden mode is shown as selected with icon variant 1,
            // and gets no children and no count suffix.
            if (decryptHidden && group.bCrypt != 0) {
                node.selected = true;
                node.icon = oFun.loadItemIcon(item, icons, 1);
                return true;
            }
            if (updateCountText) {
                node.title = node.title + "[" + group.nAllChild + "]";
            }
            // Keeps the item so that updateGroupIcon can later load this group's own icon rather
            // than the generic one.
            node.userData = item;
            for (int i = 0; i < group.nChild; i++) {
                VcObjItem child = JNIOMapSrv.GetObjItemObjItem(group.lpChild, i);
                if (child == null) {
                    continue;
                }
                // The child is attached before it is filled and detached if it is rejected, so no
                // rejected child stays in the tree.
                TreeNode childNode = new TreeNode("", -1);
                node.addChild(childNode);
                boolean success = fillNode(childNode, child, holder, icons,
                        filterType, decryptHidden, checkMode, updateCountText, requireExt);
                // With filterType 7, a subgroup left with no type-7 rows is removed; with no
                // filter or with filter 30, empty groups stay.
                boolean removeBecauseEmptyGroup = filterType != 0
                        && child.iType == 30
                        && childNode.childCount() == 0
                        && filterType != 30;
                if (!success || removeBecauseEmptyGroup) {
                    node.removeChild(childNode);
                }
            }
        }
        return true;
    }

    /**
     * Adds each child of a group item to roots as a separate top-level entry rather than under a
     * group row, with no type filter, no track check and no count text; non-group items are
     * ignored.
     */
    public static void addGroupChildren(ArrayList roots, VcObjItem item, ItemActionListener holder,
                                         LongSparseArray icons, boolean decryptHidden,
                                         boolean requireExt) {
        if (item == null || item.lpObjBuf == 0 || item.iType != 30) {
            return;
        }
        VcObjGroup group = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(item.lpObjBuf, item.iType);
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.nChild; i++) {
            VcObjItem child = JNIOMapSrv.GetObjItemObjItem(group.lpChild, i);
            if (child == null) {
                continue;
            }
            TreeNode node = new TreeNode("", -1);
            roots.add(node);
            if (!fillNode(node, child, holder, icons, 0, decryptHidden, 0,
                    false, requireExt)) {
                roots.remove(node);
            }
        }
    }

    /**
     * Updates an existing row and its subtree to match item, reusing child rows whose style
     * already matches. A false return from any descendant, including one caused by a null child,
     * aborts the whole sync and leaves the tree partly updated.
     */
    public static boolean syncNode(TreeNode rootNode, VcObjItem item,
                                    ItemActionListener holder, LongSparseArray icons,
                                    int filterType, boolean decryptHidden) {
        if (item == null || item.lpObjBuf == 0) {
            return false;
        }
        TreeNode node = rootNode;
        // A row already bound to a different object is left in place; a new row is inserted before
        // it at the same index in the parent, and filling continues on the new row.
        if (node.style != 0 && node.style != item.idObj) {
            TreeNode parent = node.getParent();
            if (parent == null) {
                return false;
            }
            int idx = parent.children.indexOf(node);
            if (idx < 0) {
                return false;
            }
            node = new TreeNode("", -1);
            parent.addChildAt(idx, node);
        }
        byte[] objNameBytes = JNIOMapSrv.GetObjItemObjName(item.lpThis, 0);
        if (objNameBytes == null) {
            return false;
        }

        String objName = DataUtils.bytesToString(objNameBytes);
        int rowHeight = -1;
        if (item.iType == 7) {
            rowHeight = JNIOMapSrv.GetObjMapBufMarkIcon(item.lpObjBuf);
        } else if (item.iType == 30) {
            VcObjGroup group = DataUtils.castObject(
                    JNIOMapSrv.GetObjItemObjSign(item.lpThis, 0, 30),
                    VcObjGroup.class);
            if (group != null) {
                // Unlike fillNode, the total count suffix is always appended when group data is
                // available.
                objName += LangUtil.format("[%d]", group.nAllChild);
            }
        }

        node.title = objName;
        node.style = item.idObj;
        node.rootKind = item.iType;
        node.rowHeight = rowHeight;
        node.icon = oFun.loadItemIcon(item, icons, 0);
        node.holder = holder;

        if (item.iType == 30) {
            VcObjGroup group = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(item.lpObjBuf, item.iType);
            if (group == null) {
                return false;
            }
            if (decryptHidden && group.bCrypt != 0) {
                node.selected = true;
                node.icon = oFun.loadItemIcon(item, icons, 1);
                return true;
            }

            // idx is the row position for the next kept child. Each skipped or dropped child
            // undoes the loop's increment so idx stays put, and after the loop idx equals the
            // number of kept rows.
            int idx = 0;
            for (int i = 0; i < group.nChild; i++, idx++) {
                VcObjItem child = JNIOMapSrv.GetObjItemObjItem(group.lpChild, i);
                if (child == null) {
                    return false;
                }
                // The type filter drops a child as fillNode does, so idx stays on the same row.
                if (filterType != 0
                        && (filterType != 101 && filterType != child.iType
                            || filterType == 101 && !JNIOmShare.IS_3D_VIEW_FND_MSG_TYPE(child.iType))
                        && child.iType != 30) {
                    idx--;
                    continue;
                }

                TreeNode cur = node.getChildAt(idx);
                // Rows that don't match the next child's id are detached until one matches; e.g.
                // rows [A, B, C] against children [A, C] detach B, keep C and leave no trailing
                // rows.
                while (cur != null && cur.style != child.idObj) {
                    cur.detachFromParent();
                    cur = node.getChildAt(idx);
                }
                // No matching row remains, so a fresh row is appended, which lands at idx because
                // every later row has already been detached.
                if (cur == null) {
                    cur = new TreeNode("", -1);
                    node.addChild(cur);
                }
                if (!syncNode(cur, child, holder, icons, filterType, decryptHidden)) {
                    return false;
                }
                // As in fillNode, a child group left with no matching children is dropped.
                if (filterType != 0 && filterType != 30 && child.iType == 30
                        && cur.childCount() == 0) {
                    cur.detachFromParent();
                    idx--;
                }
            }
            // Trims the rows left over when the group now has fewer kept children.
            while (node.childCount() > idx) {
                node.removeChildAt(idx);
            }
            return true;
        }
        return true;
    }

    /**
     * Adds the id of each checked node to out without descending into it, so a checked group
     * stands for its whole subtree; unchecked nodes are searched below with no depth limit. A
     * depthFilter of 0 or more applies only to this top-level list and skips nodes at other levels
     * along with their subtrees. Selecting a node of kind 30 or 20 also sets static flags on
     * MapObjSelActivity.
     */
    public static void collectSelectedIds(ArrayList out, ArrayList roots, int depthFilter) {
        for (Object obj : roots) {
            TreeNode node = (TreeNode) obj;
            if (depthFilter >= 0 && node.level != depthFilter) {
                continue;
            }
            if (node.checked) {
                int id = node.style;
                if (node.rootKind == 30) {
                    MapObjSelActivity.needCopyToGroup = true;
                }
                if (node.rootKind == 20) {
                    MapObjSelActivity.dataLoaded = true;
                }
                out.add(id);
                continue;
            }
            if (node.childCount() > 0) {
                collectSelectedIds(out, node.children, -1);
            }
        }
    }

    /**
     * Only group rows change: mode 2 is used when the row is expanded and 3 when collapsed. Rows
     * built by fillNode carry their item in userData and get its own icon; other rows fall back to
     * the generic group icon chosen by kind and rowHeight.
     */
    public static void updateGroupIcon(TreeNode node, LongSparseArray icons) {
        if (node.rootKind != 30) {
            return;
        }
        int mode = node.expanded ? 2 : 3;
        if (node.userData != null) {
            node.icon = oFun.loadItemIcon((VcObjItem) node.userData, icons, mode);
            return;
        }
        node.icon = oFun.loadGroupIcon(icons, node.rootKind, mode, node.rowHeight, -1);
    }

    /**
     * Recycles convertView, indents each row by a left margin of level*30 pixels, and picks the
     * selection indicator from selectMode.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        boolean isNewView = false;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, null);
            isNewView = true;
        }
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(ViewIds.linearLayoutItem);
        ImageView imgExpand = (ImageView) convertView.findViewById(ViewIds.imageViewExpand);
        ImageView imgPic = (ImageView) convertView.findViewById(ViewIds.imageViewIcon);
        TextView title = (TextView) convertView.findViewById(ViewIds.textViewTitle);
        ImageView imgSel = (ImageView) convertView.findViewById(ViewIds.imageViewSelect);

        // Only freshly inflated rows get the expand arrow hidden and the selector background set;
        // recycled rows already have both.
        if (isNewView) {
            UiHelper.setVisibilityIfChanged(imgExpand, View.GONE);
            imgSel.setBackgroundResource(DrawableRes.selectBackground);
        }

        // An out-of-range position returns the row unbound, so it may still show a recycled row's
        // content.
        if (items == null || items.isEmpty() || position >= items.size()) {
            return convertView;
        }
        final TreeNode node = (TreeNode) items.get(position);
        int level = node.getLevel();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        lp.setMargins(level * 30, 0, 0, 0);
        linearLayout.setLayoutParams(lp);
        UiHelper.setTextIfChanged(title, node.getTitle());

        imgPic.setImageBitmap(node.icon);
        int drawRes = 0;
        View.OnClickListener imgClick = null;
        // Single mode shows a check mark only on checked rows and sets no click handler; multi and
        // group modes show a checkbox whose click is forwarded to the node's holder.
        if (selectMode == modeSingle) {
            if (node.checked) {
                drawRes = DrawableRes.checkMark;
            }
        } else if (selectMode == modeMulti || selectMode == modeGroup) {
            drawRes = node.checked ? DrawableRes.checkboxOn : DrawableRes.checkboxOff;
            final View itemView = convertView;
            imgClick = v -> {
                ItemActionListener holder = node.holder;
                if (holder == null) {
                    return;
                }
                holder.onItemAction(ObjSelAdapter.this, position, itemView, node, null);
            };
            // Group mode hides the box on group rows, and multi mode hides it on the style-1 row
            // when MapObjSelActivity.selectAnyOne is set.
            if (selectMode == modeGroup && node.rootKind == 30) {
                drawRes = 0;
                imgClick = null;
            } else if (selectMode == modeMulti && node.style == 1 && MapObjSelActivity.selectAnyOne) {
                drawRes = 0;
                imgClick = null;
            }
        }

        // The previous image stays when drawRes is 0, but the view is made invisible in that case,
        // so it is never seen.
        if (drawRes != 0) {
            imgSel.setImageResource(drawRes);
        }
        UiHelper.setVisibilityIfChanged(imgSel, drawRes != 0 ? View.VISIBLE : View.INVISIBLE);
        imgSel.setOnClickListener(imgClick);
        // Clickability follows whether a handler exists and is set after the listener, so it has
        // the final say.
        imgSel.setClickable(imgClick != null);

        // The final label comes from buildItemLabel, which gets the query only for matched nodes;
        // it replaces the text set earlier.
        title.setText(oFun.buildItemLabel(node.matchLevel, node.title,
                node.matched ? node.query : ""));
        return convertView;
    }
}
