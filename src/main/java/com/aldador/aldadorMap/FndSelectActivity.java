/*
 * Shows a selectable tree of friends or company users, built from native user-tree data, and acts
 * on the checked entries in one of several modes held in the static friendListUse. onCreate reads
 * the launch extras first, then builds the list through setupAdapter, reloadTree and
 * buildUserTree, and marks the initial selection. Row taps and checkbox taps change
 * TreeNode.checked and push the change to descendants and ancestors. The confirm button then
 * returns ids, writes share flags, sends a VIP list command, or runs the multi-step sendStep flow.
 * VIP mode also registers native command callbacks that onResult handles and onDestroy
 * unregisters.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.customView.line.LShapeDottedLineView;
import com.aldador.customView.line.TShapeDottedLineView;
import com.aldador.customView.line.VerticalDashedLineView;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.IntCallback;

import java.util.ArrayList;
import java.util.List;

public class FndSelectActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ResultCallback, ItemActionListener {

    /**
     * These fields are static so that the static buildUserTree can read them. readExtras
     * overwrites them on every launch, and they keep their last values after the activity closes.
     */
    public static boolean goneMyComputer = false;
    public static int friendListUse = 0;//1,发送对象给好友,2,好友分享,3,选择一个好友,4,多选一组好友,5,发送消息,6,设备VIP分享
    public static boolean fndForward = false;//转发

    /**
     * Holds the object ids to send in mode 1. sendStep passes the whole array to native calls,
     * while objIds[0] alone is used for the tree lookup and for the deletion in onDestroy.
     */
    int[] objIds;
    boolean hasObjRelations = false;
    /**
     * This is a one-element array so that the native relation query can write into it and the
     * dialog lambdas in sendStep can change it after the method returns.
     */
    boolean attaConfirmed[] = new boolean[1];//是否发送关联附件
    /**
     * Set by step 0 of sendStep so that the next call builds the relation summary dialog exactly
     * once, and cleared before that dialog is shown.
     */
    boolean attaChecking = false;
    boolean attaSending = false;
    int attaCount = 0;
    /**
     * Guards the attachment download in sendStep so that re-entering from the download callback
     * does not start it again. onClick resets it before each send.
     */
    boolean attaDownloading = false;
    int objRelCount = 0;
    /**
     * Passed to the native package builder. It stays 0 unless attaSending is set, and then it
     * becomes 2 when related objects exist or 1 otherwise.
     */
    int trackLevel = 0;
    long attaSizeTotal = 0;
    VcAttaSetInfo attaSetInfo;

    /**
     * In mode 1, when this is set, onDestroy deletes the tree object objIds[0] with kind 7.
     */
    boolean delExit = false;
    long devId;
    long srvMsgId;
    String msgText;
    long[] userIds;
    boolean company = false;
    /**
     * Only mode 4 honours this. There it allows confirming with no user checked.
     */
    boolean allowZeroFnd = false;

    TopBarViews topBar;

    TitleBarHelper bottomBar;
    ListView listView;
    /**
     * Its children list is the adapter's backing list, so index positions in the ListView are
     * indices into rootNode.children.
     */
    TreeNode rootNode = new TreeNode();
    ArrayList itemList = new ArrayList();
    TextView tipView;
    FndItemAdapter adapter = null;

    /**
     * Launches the picker in mode 5. The message id and text go under the same keys that
     * readExtras reads back into srvMsgId and msgText.
     */
    public static void startWithMsg(Activity a, long lMsg, String sMsg) {
        Bundle b = new Bundle();
        b.putInt("nFriendListUse", 5);
        b.putLong("lSrvMsg", lMsg);
        b.putString("sMsgTxt", sMsg);
        UiHelper.startActivityWithExtras(a, FndSelectActivity.class, b);
    }

    /**
     * Renders each TreeNode as a row with dotted connector columns, a status icon, a coloured name
     * and a selection icon. Icon bitmaps are decoded once in the constructor and looked up by icon
     * index.
     */
    class FndItemAdapter extends ArrayAdapter {
        List items;
        LayoutInflater inflater;
        Context context;
        int layout = ResourceIds3.fndItemLayout;
        LongSparseArray imageCache;
        /**
         * Increases on every getView call that renders a leaf row in mode 3, so it counts renders
         * rather than distinct rows.
         */
        int selectableCount = 0;

        public FndItemAdapter(Context context, List objects) {
            super(context, ResourceIds3.fndItemLayout, objects);
            imageCache = new LongSparseArray<>();
            inflater = LayoutInflater.from(context);
            this.items = objects;
            this.context = context;

            // Only these icon indices are pre-decoded. Any index that getView computes outside
            // this set, or that failed to decode, yields a null bitmap, and the avatar is then
            // cleared.
            int prioritizedIcons[] = {41, 42, 51, 52,
                    31, 32, 33,
                    21, 22,
                    61, 62};

            // Icons are decoded in this order. An icon that fails to decode is skipped and its
            // index stays absent from imageCache.
            for (int i = 0; i < prioritizedIcons.length; i++) {
                int iconIndex = prioritizedIcons[i];
                byte[] data = JNIOMapSrvFunc.GetAldadorInnerImgBuf(iconIndex, AppSettings.counterK);
                Bitmap bitmap = DataUtils.decodeBitmap(data, null);
                if (bitmap == null) {
                    continue;
                }
                imageCache.put(iconIndex, bitmap);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is ignored. Because of this,
            // the connector views added below never pile up on a recycled row.
            final View view = inflater.inflate(layout, null);//找到xml
            final ItemHolder itemHolder = new ItemHolder();

            itemHolder.rowLayout = view.findViewById(ViewIds.rowLayout);
            itemHolder.nameView = view.findViewById(ViewIds.nameText);
            itemHolder.iconView = view.findViewById(ViewIds.iconImage);
            itemHolder.avatarView = view.findViewById(ViewIds.avatarImage);
            itemHolder.checkView = view.findViewById(ViewIds.checkImage);
            itemHolder.leftLine = view.findViewById(ViewIds.leftLine);
            itemHolder.rightLine = view.findViewById(ViewIds.rightLine);

            // When the position is out of range or the list is empty, the bare inflated row is
            // returned without any content.
            if ((items != null) && !items.isEmpty() && position < items.size()) {
                final TreeNode item = (TreeNode) items.get(position);
                int itemType = item.style;
                // These flags come from buildUserTree: colorIndex holds the online value, pinned
                // holds the group flag, and editable is set for expired users and for devices
                // whose status is 1.
                boolean isOnline = (item.colorIndex != 0);
                boolean isPinned = item.pinned;
                boolean isExpired = item.editable;
                int databaseIconIdx = item.iconRes;

                // 为每个节点创建连接线视图
                if (item.getLevel() != 0) {
                    List<Integer> verticalStates = (ArrayList<Integer>) (item.items);
                    for (int k = 0; k < verticalStates.size(); k++) {
                        VerticalDashedLineView verticalLineView = new VerticalDashedLineView(FndSelectActivity.this);
                        verticalLineView.setLayoutParams(new ViewGroup.LayoutParams(oFun.dpToPx(FndSelectActivity.this, 30.0f), ViewGroup.LayoutParams.MATCH_PARENT));
                        if (verticalStates.get(k) == 0) {
                            verticalLineView.setVisibility(View.INVISIBLE);
                        }
                        itemHolder.rowLayout.addView(verticalLineView, k);
                    }
                    ImageView iconView = new ImageView(FndSelectActivity.this);
                    ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    iconView.setLayoutParams(iconParams);
                    // The enabled flag chooses the L-shaped corner over the T-shaped junction.
                    // Either piece is inserted right after the vertical columns, ahead of the
                    // row's own views.
                    if (item.enabled) {
                        LShapeDottedLineView LShapeDottedLineView = new LShapeDottedLineView(FndSelectActivity.this);
                        LShapeDottedLineView.setLayoutParams(new ViewGroup.LayoutParams(oFun.dpToPx(FndSelectActivity.this, 30.0f), ViewGroup.LayoutParams.MATCH_PARENT));
                        itemHolder.rowLayout.addView(LShapeDottedLineView, verticalStates.size());
                    } else {
                        TShapeDottedLineView TShapeDottedLineView = new TShapeDottedLineView(FndSelectActivity.this);
                        TShapeDottedLineView.setLayoutParams(new ViewGroup.LayoutParams(oFun.dpToPx(FndSelectActivity.this, 30.0f), ViewGroup.LayoutParams.MATCH_PARENT));
                        itemHolder.rowLayout.addView(TShapeDottedLineView, verticalStates.size());
                    }
                }

                // 更新连接线可见性
                boolean hasVisibleChildren = item.isExpanded() && !item.children.isEmpty();
                UiHelper.setVisibilityIfChanged(itemHolder.leftLine, hasVisibleChildren ? View.VISIBLE : View.GONE);
                UiHelper.setVisibilityIfChanged(itemHolder.rightLine, hasVisibleChildren ? View.INVISIBLE : View.GONE);

                // 设置名称
                UiHelper.setTextIfChanged(itemHolder.nameView, item.getTitle());

                // 设置图标
                int iconIndex = JNIOCommon.GetCompUserImageInnerType(isPinned, isOnline, itemType, databaseIconIdx);
                if (JNIODef.IS_USER_ITEM_TYPE_DIR(itemType) && !item.expanded) {
                    iconIndex = 22;
                }

                Bitmap bitmap = (Bitmap) imageCache.get(iconIndex);
                // 1. 定义你想要的dp尺寸
                int desiredSizeInDp = 15;
                // 2. 将dp转换为像素px
                int desiredSizeInPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, desiredSizeInDp, context.getResources().getDisplayMetrics()
                );
                // 3. 使用转换后的像素值来缩放位图
                //    以下代码会将位图创建为一个 desiredSizeInPx 宽和 desiredSizeInPx 高的方形图片
                Bitmap scaledBitmap = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, desiredSizeInPx, desiredSizeInPx, false);
                itemHolder.avatarView.setImageBitmap(scaledBitmap);

                // 设置文字颜色
                int textColor = -1;
                if (AppSettings.darkMode) {//黑夜 white
                    if (!isPinned) {
                        if (isOnline && item.colorIndex != 2) {
                            if (isExpired)
                                textColor = -65536;
                        } else if (isExpired) {
                            textColor = -32640;
                        } else {
                            textColor = -8355712;
                        }
                    }
                } else {
                    textColor = -16777216;
                    if (!isPinned) {
                        if (isOnline && item.colorIndex != 2) {
                            if (isExpired)
                                textColor = -65536;
                        } else if (isExpired) {
                            textColor = -32640;
                        } else {
                            textColor = -8355712;
                        }
                    }
                }
                itemHolder.nameView.setTextColor(textColor);

                // 处理选择框图标与点击Listener
                int selectIconResId = 0;
                View.OnClickListener selectionListener = null;
                if (friendListUse == 3) {
                    selectIconResId = item.checked ? ResourceIds2.radioOnIcon : ResourceIds2.radioOffIcon;
                    if (item.children.isEmpty()) {
                        // The listener routes to the node's holder, which buildUserTree sets to
                        // the activity. A node without a holder ignores the tap. The position is
                        // captured when the row is rendered.
                        selectionListener = v -> {
                            ItemActionListener holder = item.holder;
                            if (holder == null) return;
                            holder.onItemAction(FndItemAdapter.this, position, view, item, 0);
                        };
                        selectableCount++;
                    }
                } else if (friendListUse == 6) {
                    if (itemType == IntConstants.USER_ITEM_FRIEND || itemType == IntConstants.USER_ITEM_COMP_USER) {
                        selectIconResId = item.checked ? ResourceIds2.checkOnIcon : ResourceIds2.checkOffIcon;
                        selectionListener = v -> {
                            ItemActionListener holder = item.holder;
                            if (holder == null) return;
                            holder.onItemAction(FndItemAdapter.this, position, view, item, 1);
                        };
                    } else selectIconResId = ResourceIds2.radioOffIcon;
                } else {
                    selectIconResId = item.checked ? ResourceIds2.checkOnIcon : ResourceIds2.checkOffIcon;
                    selectionListener = v -> {
                        ItemActionListener holder = item.holder;
                        if (holder == null) return;
                        holder.onItemAction(FndItemAdapter.this, position, view, item, 1);
                    };
                }

                itemHolder.checkView.setImageResource(selectIconResId);
                itemHolder.checkView.setOnClickListener(selectionListener);
                // The icon is clickable only when a listener was assigned, so rows that have no
                // listener do not take click feedback.
                itemHolder.checkView.setClickable(selectionListener != null);
                UiHelper.setVisibilityIfChanged(itemHolder.iconView, View.GONE);
            }
            return view;
        }

        class ItemHolder {
            LinearLayout rowLayout;
            TextView nameView;
            VerticalDashedLineView leftLine;
            VerticalDashedLineView rightLine;
            ImageView iconView;
            ImageView avatarView;
            ImageView checkView;
        }
    }

    /**
     * Merges a native linked list (lpChild, then each lpNext) into root's children by position. A
     * child is reused when its key matches the item's id at that position; otherwise a new node is
     * inserted there. The function recurses into each item. Example: children [A,B,C] and items
     * [A,C]. A is reused, then C does not match B, so a new C is inserted, giving [A,C',B,C]. The
     * trailing B and C are then detached, leaving [A,C'].
     */
    public static void buildUserTree(TreeNode root, final VcCompUserItemData compRoot, ItemActionListener ev) {
        // Tracks the native pointer of the current item so the device status query can address it.
        // It advances together with item.
        long itemPtr = compRoot.lpChild;
        VcCompUserItemData item = JNIOConvObj.MyGetCompUserItemData(compRoot.lpChild, 0);
        int pos = 0;

        while (item != null) {
            TreeNode node = null;
            // This is the same as pos < childCount. A node is reused only when its key equals the
            // native item's id at the same index.
            if (pos + 1 <= root.childCount()) {
                node = root.getChildAt(pos);
                if (node.key != item.idUser)
                    node = null;
            }

            if (node == null) {//新点
                node = new TreeNode();//设置callBack
                node.holder = ev;
                root.addChildAt(pos, node);
            }
            // TreeNode fields hold user attributes here: startTime holds the parent id, style the
            // item type, rootKind the friend type, rowHeight the hidden flag, and colorIndex the
            // online flag.
            node.title = DataUtils.bytesToString(item.strName);
            node.key = item.idUser;
            node.startTime = item.idParent;
            node.style = item.iType;
            node.rootKind = item.iFndType;
            node.rowHeight = item.bHidden;
            node.colorIndex = item.bOnline;
            node.pinned = (item.bGroup != 0);
            node.editable = (item.bExpired != 0);

            // For devices, a live status replaces the cached one unless the query returns -1.
            // Status 1 marks the node editable, and getView renders that the same way as an
            // expired user.
            if (item.iType == IntConstants.USER_ITEM_DEVICE) {
                int status = JNIOCommon.GetCompUserDevStatus(itemPtr, 0);
                if (status != -1 && item.iDevStatus != status)
                    item.iDevStatus = status;
                if (item.iDevStatus == 1)
                    node.editable = true;
            }
            node.iconRes = item.iDevStatus;
            node.payload = item;
            buildUserTree(node, item, ev);

            // The logged-in user's own entry is removed in modes 2 and 6, or when goneMyComputer
            // is set. Decrementing pos keeps the next item aligned with the child now at this
            // index.
            if (item.idUser == JNIOmClient.GetLoginUserId()) {
                if (friendListUse == 2 || friendListUse == 6 || goneMyComputer) {
                    node.detachFromParent();
                    pos--;
                }
            }

            // Hidden items are always removed. Send-only and forward-only items are kept only in
            // modes 1 and 5 or when forwarding.
            boolean sendMode = friendListUse == 1 || friendListUse == 5 || fndForward;
            if (item.iType == IntConstants.USER_ITEM_HIDDEN ||
                    (item.iType == IntConstants.USER_ITEM_SEND_ONLY && !sendMode) ||
                    (item.iType == IntConstants.USER_ITEM_FORWARD_ONLY && !sendMode)) {
                node.detachFromParent();
                pos--;
            }

            itemPtr = item.lpNext;
            item = JNIOConvObj.MyGetCompUserItemData(item.lpNext, 0);
            pos++;
        }
        // Detaches the leftover children beyond the last native item. The loop ends only because
        // detachFromParent shrinks root's child list.
        while (pos + 1 <= root.childCount()) {
            TreeNode node = root.getChildAt(pos);
            node.detachFromParent();
        }
    }

    /**
     * Copies this node's checked state to every descendant, depth first.
     */
    public static void inheritSelection(TreeNode node) {
        ArrayList<TreeNode> children = node.children;
        for (TreeNode c : children) {
            c.checked = node.checked;
            inheritSelection(c);
        }
    }

    /**
     * Callers flip node.checked first. This then pushes the state down to the subtree and up
     * through the ancestors, with forceFirst false.
     */
    public static void toggleSelection(TreeNode node) {
        inheritSelection(node);
        updateParentSelection(node, false);
    }

    /**
     * Recomputes parent.checked from whether all its children are checked, then walks upward. With
     * forceFirst false, the early return on allChecked means ancestors can only be unchecked. For
     * example, unchecking one child of a checked parent unchecks the parent and possibly the
     * grandparent, but checking the last unchecked child leaves the parent unchanged. With true, a
     * parent becomes checked once all its children are.
     */
    public static void updateParentSelection(TreeNode node, boolean forceFirst) {
        TreeNode parent = node.parent;

        if (parent == null) return;

        int total = parent.childCount();
        boolean allChecked = total > 0;

        ArrayList sibs = parent.children;
        int msize = sibs.size();
        for (int i = 0; i < msize; i++) {
            TreeNode m = (TreeNode) (sibs.get(i));
            if (!m.checked) {
                allChecked = false;
                break;
            }
        }
        if (parent.checked == allChecked || (allChecked && !forceFirst)) return;

        parent.checked = allChecked;
        updateParentSelection(parent, forceFirst);
    }

    /**
     * Unchecks each listed node together with its whole subtree.
     */
    public static void clearSelection(ArrayList<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.checked = false;
            inheritSelection(node);
        }
    }

    /**
     * Nodes with style 0 are left alone. For any other node, colorIndex is set to the expanded or
     * collapsed tree icon id, chosen by the expanded flag.
     */
    public static void updateStateIcon(TreeNode node) {
        if (node.style == 0) return;

        node.colorIndex = node.expanded ? ResourceIds2.treeExpandedIcon : ResourceIds2.treeCollapsedIcon;
    }

    /**
     * A null root means starting from rootNode: each top-level child that has children is visited,
     * and only that child's direct children are marked. Mode 2 checks ids whose staflag is not 0
     * in fndList. Mode 4 checks ids found in userIds. Any other mode clears the checks.
     */
    void markFndSelection(TreeNode root, FndList[] fndList) {
        if (root == null) {
            ArrayList<TreeNode> children = rootNode.getChildren();
            for (TreeNode child : children) {
                if (child != null && child.childCount() > 0) {
                    markFndSelection(child, fndList);
                }
            }
        } else {
            ArrayList<TreeNode> children = root.getChildren();
            for (TreeNode child : children) {
                if (friendListUse == 2) {
                    child.checked = false;
                    int cnt = fndList != null ? fndList.length : 0;
                    for (int i = 0; i < cnt; ++i) {
                        if (child.key == fndList[i].idFnd && fndList[i].staflag != 0) {
                            child.checked = true;
                            break;
                        }
                    }
                } else if (friendListUse == 4) {
                    child.checked = false;
                    if (userIds != null) {
                        for (long id : userIds) {
                            if (child.key == id) {
                                child.checked = true;
                                break;
                            }
                        }
                    }
                } else {
                    child.checked = false;
                }
            }
        }
    }

    /**
     * Works like markFndSelection but matches any id in idList, ignoring mode. A null list
     * unchecks every visited child.
     */
    void markIdSelection(TreeNode root, long[] idList) {
        if (root == null) {
            ArrayList<TreeNode> children = rootNode.getChildren();
            for (TreeNode child : children) {
                if (child != null && child.childCount() > 0) {
                    markIdSelection(child, idList);
                }
            }
        } else {
            ArrayList<TreeNode> children = root.getChildren();
            for (TreeNode child : children) {
                child.checked = false;
                int cnt = idList != null ? idList.length : 0;
                for (int i = 0; i < cnt; ++i) {
                    if (child.key == idList[i]) {
                        child.checked = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list from a fresh native tree, either the company tree or the local one. The
     * tree is freed after its fields have been copied into TreeNodes. Expanded nodes then have
     * their descendants re-inserted into the flat list. When enable is false, the caller is
     * responsible for notifying the adapter.
     */
    public void reloadTree(boolean enable) {
        ArrayList<TreeNode> children = rootNode.children;
        int ii, size = children.size();
        int lv = rootNode.level;
        // Entries deeper than the first level are dropped. With rootNode.level at -1, only level-0
        // nodes are kept. Walking backward lets remove(ii) run without shifting the entries not
        // yet checked.
        for (ii = size - 1; ii >= 0; ii--) {//保留第一层
            TreeNode node = children.get(ii);
            if (node.level > lv + 1) children.remove(ii);
        }
        long idTree;
        VcCompUserItemData compRoot = null;
        if (company) idTree = JNIOCommon.NewCompUserTree(true);
        else idTree = JNIOCommon.NewLocalUserTree(true, 1);
        compRoot = JNIOConvObj.MyGetCompUserItemData(idTree, 0);
        if (compRoot != null) {
            buildUserTree(rootNode, compRoot, this);
            oFun.arrangeTree(rootNode);
        }
        JNIOCommon.FreeCompUserTree(idTree);

        // Walking backward means descendants inserted after index i do not move the nodes still to
        // be visited.
        for (int i = children.size() - 1; i >= 0; i--) {//刷新expand
            TreeNode node = children.get(i);
            if (node.expanded) TreeNode.insertExpanded(children, i, node);
        }
        if (enable) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ext 0 comes from the mode 3 radio: every node in the list is cleared and this one is
     * checked. ext 1 flips the node and propagates the change through toggleSelection.
     * ext.equals(0) compares against a boxed Integer.
     */
    @Override
    public void onItemAction(ArrayAdapter _adp, int pos, View view, TreeNode node, Object ext) {//0:radio 1:check
        if (ext.equals(0)) {
            clearSelection(rootNode.children);//将所有items清除
            node.checked = true;
        } else {
            node.checked = !node.checked;
            toggleSelection(node);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        final TopBarViews tb = topBar;
        if (v == tb.rightButton) {//ok
            // With no entries at all, confirming does nothing.
            if (rootNode.childCount() == 0) return;//没有任何联系人

            attaSending = false;
            attaConfirmed[0] = false;
            trackLevel = 0;
            ArrayList<Long> select = new ArrayList();
            ArrayList<TreeNode> roots = rootNode.getChildren();

            // Only the direct children of each list entry are scanned. Directory types and key 0
            // are skipped. In mode 2, every scanned child has its share flag written, checked or
            // not.
            for (TreeNode root : roots) {
                ArrayList<TreeNode> children = root.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    TreeNode child = children.get(i);
                    long fndId = child.key;
                    if (fndId == 0) continue;
                    int userType = child.style;
                    boolean isChecked = child.checked;
                    if (userType != IntConstants.USER_ITEM_FRIEND_DIR &&
                            userType != IntConstants.USER_ITEM_ROOT_DIR &&
                            userType != IntConstants.USER_ITEM_COMP_DIR &&
                            userType != IntConstants.USER_ITEM_GROUP_DIR) {
                        if (friendListUse == 2)
                            JNIOMapLib.SetFndStaFlag(fndId, isChecked ? 1 : 0);
                        else if (isChecked) select.add(fndId);
                    }
                }
            }

            int size = select.size();

            // Share mode has already stored its flags, so it simply closes.
            if (friendListUse == 2) {//share
                UiHelper.finishCancelled(FndSelectActivity.this);
                return;
            } else if (friendListUse == 6) {//set vip
                // The id array starts with the device, followed by the checked ids. For example,
                // devId 7 with [3,9] gives [7,3,9]. Confirm stays disabled until callback 526
                // closes the activity.
                long[] addV = new long[size + 1];
                addV[0] = devId;//第一个为dev
                for (int i = 0; i < size; i++) {
                    addV[i + 1] = select.get(i);
                }
                JNIOmClient.SendCmdLongList(525, 0, addV);
                UiHelper.setEnabledIfChanged(topBar.rightButton, false);
                return;
            }

            // An empty selection is rejected unless the mode is 4 and allowZeroFnd is set. Mode 3
            // shows its own single-choice prompt.
            if (size == 0 && (friendListUse != 4 || !allowZeroFnd)) {
                String errorMessage = LangUtil.translate("请至少选择一个好友");
                if (friendListUse == 3) errorMessage = LangUtil.translate("请选择一个好友");
                oFun.showMessage(this, errorMessage);
                return;
            }
            if (friendListUse == 1 || friendListUse == 5) {
                attaDownloading = false;
                sendStep(select, 0, false);
            } else {
                // The result is merged into the launching extras. Mode 3 returns only the first
                // checked id, and mode 4 returns them all.
                Bundle b = getIntent().getExtras();
                if (b == null) b = new Bundle();
                if (friendListUse == 3) {//sole
                    b.putLong("idUser", select.get(0));
                } else if (friendListUse == 4) {
                    long[] array_member = DataUtils.toLongArray(select);
                    b.putLongArray("idUsers", array_member);
                }
                UiHelper.finishOkWithExtras(this, b);
            }
        } else if (v == tb.leftButton) {
            finish();
        } else if (v == bottomBar.leftButton || v == bottomBar.rightButton) {
            if (friendListUse == 6) {
                // The left button checks every friend or company-user row. The right button flips
                // each one, since the expression reduces to !child.checked when invert is true.
                boolean invert = (v == bottomBar.rightButton);//反选
                ArrayList<TreeNode> roots = rootNode.getChildren();

                for (TreeNode item : roots) {
                    ArrayList<TreeNode> children = item.getChildren();
                    for (TreeNode child : children) {
                        int userType = child.style;
                        if (userType == IntConstants.USER_ITEM_FRIEND || userType == IntConstants.USER_ITEM_COMP_USER) {
                            child.checked = (!invert || !child.checked);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
                return;
            } else if (friendListUse == 1) {
                UiHelper.startActivityForDefaultResult(FndSelectActivity.this, SetAttachOptActivity.class, null);
                return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.fndSelectLayout);

        // A missing extras bundle closes the activity before any view is set up.
        if (!readExtras()) {
            finish();
            return;
        }

        topBar = new TopBarViews(this);
        bottomBar = new TitleBarHelper(this);
        listView = findViewById(ViewIds.fndList);
        tipView = findViewById(ViewIds.tipText);

        setButtonTexts();


        String title = LangUtil.translate("选择好友");
        if (friendListUse == 2) title = LangUtil.translate("好友分享");

        UiHelper.setTextIfChanged(topBar.titleText, title);
        topBar.setClickListeners(this, true);
        bottomBar.bindListeners(this, true);
        UiHelper.setVisibilityIfChanged(bottomBar.centerButton, View.INVISIBLE);
        // The tree must be built here, before markFndSelection walks it.
        setupAdapter();
        markFndSelection(null, JNIOmClient.GetFndList(true, company));
        int bottomVisibility;
        // VIP mode registers callbacks 524 and 526 before sending command 523 for devId. Confirm
        // stays disabled until a 524 reply for this device arrives.
        if (friendListUse == 6) {
            OmCmdCallback.SetCmdCallbackExt(524, true, 0, this, company);
            OmCmdCallback.SetCmdCallbackExt(526, true, 0, this, company);
            JNIOmClient.SendCmdLong(523, 0, devId);
            UiHelper.setVisibilityIfChanged(tipView, View.VISIBLE);
            UiHelper.setTextIfChanged(tipView, LangUtil.translate("提示：您的好友需要VIP才能看到分享的设备。"));
            UiHelper.setEnabledIfChanged(topBar.rightButton, false);
            bottomVisibility = View.VISIBLE;
        } else {
            if (friendListUse == 1) {
                UiHelper.setVisibilityIfChanged(bottomBar.rightButton, View.INVISIBLE);
                UiHelper.setTextIfChanged(bottomBar.leftButton, LangUtil.translate("附件选项"));
            }
            bottomVisibility = View.GONE;
        }
        listView.setOnItemClickListener(this);
        // The bottom bar is visible only in mode 6.
        UiHelper.setVisibilityIfChanged(bottomBar.root, bottomVisibility);
    }

    @Override
    protected void onDestroy() {
        // Both callbacks are unregistered in every mode, not only in mode 6 where they were
        // registered.
        OmCmdCallback.SetCmdCallbackExt(524, false, 0, this, company);
        OmCmdCallback.SetCmdCallbackExt(526, false, 0, this, company);
        if (friendListUse == 1 && delExit) {
            JNIOMapSrv.DelObjItemInTree(objIds[0], 7);
        }
        // srvMsgId is 0 when the extra was absent, because getLong defaults to 0.
        JNIOMapSrv.FreeSrvMsg(srvMsgId, 1);
        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView _parent, final View view, final int pos, final long id) {
        ListView lv = listView;
        if (_parent == lv) {
            // pos indexes rootNode.children, the same list the adapter shows.
            TreeNode node = rootNode.children.get(pos);

            // In mode 3, tapping a friend or company user makes it the only checked node. Any
            // other row type expands or collapses instead, even when it has no children.
            if (friendListUse == 3) {//sole
                int nodeType = node.style;
                if (nodeType == IntConstants.USER_ITEM_FRIEND ||
                        nodeType == IntConstants.USER_ITEM_COMP_USER) {
                    clearSelection(rootNode.children);
                    node.checked = true;
                } else {//dir
                    TreeNode.toggleAt(rootNode.children, pos, 3);
                    updateStateIcon(node);
                }
            } else if (node.children.isEmpty()) {
                node.checked = !node.checked;
                toggleSelection(node);
            } else {
                TreeNode.toggleAt(rootNode.children, pos, 3);
                updateStateIcon(node);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(NativeHandle handle) {
        int group = handle.group;
        int subject = handle.kind;
        int message = handle.subKind;
        int dataSize = handle.slotCount;
        long args = handle.nativePtr;
        LangUtil.discard(group, subject, message, args, dataSize);

        // subject is the count of 8-byte values, with devId first. For example, subject 3 puts
        // devId at offset 0 and friend ids at offsets 8 and 16, giving a two-element list. Replies
        // for another device are ignored.
        if (group == 524) {
            if (subject >= 1) {
                if (JNIODeco.decodeLong(args, dataSize, 0) == devId) {
                    long fndList[] = new long[subject - 1];
                    for (int i = 0; i < fndList.length; ++i) {
                        fndList[i] = JNIODeco.decodeLong(args, dataSize, (i + 1) * 8);
                    }
                    markIdSelection(null, fndList);
                    TreeNode.flattenChildren(itemList, rootNode);
                    adapter.notifyDataSetChanged();
                    UiHelper.setEnabledIfChanged(topBar.rightButton, true);
                }
            }
        } else if (group == 526) {
            UiHelper.finishCancelled(this);
        }
    }

    /**
     * Missing keys fall back to defaults: getInt and getLong return 0, getBoolean returns false,
     * and the array getters return null. It returns false only when there is no bundle.
     */
    boolean readExtras() {
        Bundle b = getIntent().getExtras();
        if (b == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        objIds = b.getIntArray("idList");
        devId = b.getLong("idDev");
        friendListUse = b.getInt("nFriendListUse");
        goneMyComputer = b.getBoolean("bGoneMyComputer", false);

        delExit = b.getBoolean("bDelExit");
        srvMsgId = b.getLong("lSrvMsg");
        msgText = b.getString("sMsgTxt");
        userIds = b.getLongArray("idUsers");
        company = b.getBoolean("bCompany");
        allowZeroFnd = b.getBoolean("bAllowZeroFnd");
        fndForward = b.getBoolean("bFndForWard", false);//转发
        return true;
    }

    public void setupAdapter() {
        // Level -1 makes the first-level nodes level 0, which is the level that reloadTree keeps.
        rootNode.level = -1;
        // The adapter wraps rootNode.children directly, so tree edits appear after
        // notifyDataSetChanged.
        this.adapter = new FndItemAdapter(this, rootNode.children);
        listView.setAdapter(this.adapter);
        reloadTree(false);
        TreeNode.expandAllNodes(rootNode.children);
        adapter.notifyDataSetChanged();
    }

    void setButtonTexts() {
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(bottomBar.leftButton, LangUtil.translate("全选"));
        UiHelper.setTextIfChanged(bottomBar.rightButton, LangUtil.translate("反选"));
    }

    /**
     * A step machine that re-enters itself from dialogs and callbacks. Every break err_return
     * stops silently, after any message has been shown. In mode 1, step 0 queries the related
     * objects. Step 1 offers a dialog for them, downloads attachments if asked, builds the message
     * package and sends it. Mode 5 sends the given message directly.
     */
    void sendStep(final ArrayList<Long> array, final int iStep, boolean iAtta) {
        err_return:
        {
            // Overwritten on every entry with the caller's choice, so the latest call decides it.
            attaSending = iAtta;
            int cntMember = array.size();
            // An empty list stops with no message. onClick already rejects an empty list in both
            // sending modes.
            if (cntMember == 0) break err_return;
            long idMsg;
            long idSendMsg;
            byte[] bMsg;
            if (friendListUse == 1) {//发送对象给好友
                int[] objList = objIds;
                if (iStep == 0) {
                    int[] objAttaCount = new int[1];
                    attaSetInfo = new VcAttaSetInfo();
                    // The native call fills attaSetInfo, the attachment count and attaConfirmed.
                    // The value it writes becomes iAtta for step 1, which decides attaSending when
                    // no dialog is shown.
                    objRelCount = JNIOCommon.GetMapObjListRelateObj(objList, attaConfirmed, objAttaCount, attaSetInfo);
                    attaCount = objAttaCount[0];
                    attaChecking = true;
                    hasObjRelations = objRelCount > 0;
                    sendStep(array, 1, attaConfirmed[0]);
                    return;
                }
                if (attaChecking) {
                    attaChecking = false;
                    String sMsg = "";
                    attaSizeTotal = 0;
                    // A summary is built only when some related object, attachment or model
                    // exists. Each count appears only when it is positive, and attaSizeTotal adds
                    // up the local attachment and model bytes.
                    if (attaSetInfo.nTotalObjCnt > 0 ||
                            attaSetInfo.nTotalAttaCnt > 0 ||
                            attaSetInfo.nTotalModelCnt > 0) {
                        sMsg = LangUtil.translate("对象关联详情");
                        if (attaSetInfo.nTotalObjCnt > 0) {
                            sMsg += LangUtil.format("\n%s", LangUtil.fillPlaceholders(
                                    LangUtil.translateWithArgCount("对象: %1个", attaSetInfo.nTotalObjCnt), attaSetInfo.nTotalObjCnt));
                        }
                        if (attaSetInfo.nTotalAttaCnt > 0) {//附件
                            attaSizeTotal += attaSetInfo.nExistAttaSize;
                            sMsg += LangUtil.format("\n%s", LangUtil.translate("附件"));
                            if (attaSetInfo.nExistAttaCnt > 0) {
                                sMsg += LangUtil.format("\n %s", LangUtil.fillPlaceholders(
                                        LangUtil.translateWithArgCount("本地附件: %1个/%2", attaSetInfo.nExistAttaCnt),
                                        attaSetInfo.nExistAttaCnt, JNIOCommon.hfmtbytes(attaSetInfo.nExistAttaSize)));
                            }
                            if (attaSetInfo.nMissAttaCnt > 0) {
                                sMsg += LangUtil.format("\n %s", LangUtil.fillPlaceholders(
                                        LangUtil.translateWithArgCount("云端[或丢失]附件: %1个", attaSetInfo.nMissAttaCnt),
                                        attaSetInfo.nMissAttaCnt));
                            }
                        }
                        if (attaSetInfo.nTotalModelCnt > 0) {//模型
                            attaSizeTotal += attaSetInfo.nExistModelSize;
                            sMsg += LangUtil.format("\n%s", LangUtil.translate("模型"));
                            if (attaSetInfo.nExistModelCnt > 0) {
                                sMsg += LangUtil.format("\n %s", LangUtil.fillPlaceholders(
                                        LangUtil.translateWithArgCount("本地模型: %1个/%2", attaSetInfo.nExistModelCnt),
                                        attaSetInfo.nExistModelCnt, JNIOCommon.hfmtbytes(attaSetInfo.nExistModelSize)));
                            }
                            if (attaSetInfo.nMissModelCnt > 0) {
                                sMsg += LangUtil.format("\n %s", LangUtil.fillPlaceholders(
                                        LangUtil.translateWithArgCount("丢失模型: %1个", attaSetInfo.nMissModelCnt),
                                        attaSetInfo.nMissModelCnt));
                            }
                        }
                        sMsg += LangUtil.format("\n\n%s", LangUtil.translate("是否要一起发送？"));
                        attaConfirmed[0] = false;
                    }//send?
                    // With nothing related, sending continues without a dialog.
                    if (sMsg.isEmpty()) {
                        attaConfirmed[0] = false;
                    } else {
                        DialogInterface.OnClickListener callOk = (di, i) -> {
                            // Choosing to send related items is refused with an alert when the
                            // local bytes exceed the maximum. Nothing is re-entered, so sending
                            // stops there.
                            if (attaSizeTotal > JNIODef.MAX_SEND_ATTA_BYTE_SIZE) {
                                String message = LangUtil.translate("不支持发送超过%1大小的附件");
                                message = LangUtil.fillPlaceholders(message, JNIOCommon.hfmtbytes(JNIODef.MAX_SEND_ATTA_BYTE_SIZE));
                                oFun.showAlert(FndSelectActivity.this, null, message);
                            } else {
                                attaConfirmed[0] = true;
                                sendStep(array, 1, true);
                            }
                        };
                        // The third button has no listener, so cancelling simply stops the flow.
                        DialogInterface.OnClickListener callNo = (di, i) -> sendStep(array, 1, false);

                        oFun.showChoiceDialog(this, LangUtil.translate("温馨提示"), sMsg, callOk, LangUtil.translate("发送关联"), callNo, LangUtil.translate("不发送关联"), null, LangUtil.translate("取消发送"));
                        break err_return;
                    }
                }

                if (attaSending) trackLevel = (objRelCount > 0 ? 2 : 1);
                // attaDownloading is set first, so that re-entering from the callback skips this
                // branch. A result of -1 or 0 asks the user to confirm before continuing; any
                // other result continues directly.
                if (attaConfirmed[0] && attaCount > 0 && !attaDownloading) {
                    attaDownloading = true;
                    long[] attaList = JNIOCommon.DownAtta(objList);
                    IntCallback callDownloadResult = (result) -> {
                        if ((result == -1 || result == 0)) {
                            DialogInterface.OnClickListener callOk = (di, i) -> {
                                hasObjRelations = true;
                                sendStep(array, 1, true);
                            };
                            oFun.showConfirm(FndSelectActivity.this, null, LangUtil.translate("存在未能成功下载的企业附件, 确定要继续吗？"), callOk);
                        } else sendStep(array, 1, true);
                    };

                    // When not logged in, acknowledging the dialog feeds -1 into the callback,
                    // which then asks for confirmation. A null or empty download list continues at
                    // once.
                    if (!JNICompFavo.IsLogin()) {
                        DialogInterface.OnClickListener callOk = (di, i) -> callDownloadResult.onInt(-1);
                        oFun.showButtonDialog(this, null, LangUtil.translate("本地附件库不存在标签所含附件，需重新添加或导入原附件 或 连接企业服务器后从服务器加载！"), callOk, LangUtil.translate("确定"));
                        break err_return;
                    } else if (attaList != null && attaList.length > 0) {
                        JNIOMapSrv.StopAttachmentRefresh();
                        AttachmentDownloader downloader = new AttachmentDownloader();
                        downloader.startDownload(FndSelectActivity.this, attaList, callDownloadResult);
                        break err_return;
                    }
                    sendStep(array, 1, true);
                    break err_return;
                }
                // Clears the last error so that the check after the package build reports only
                // errors from that build.
                JNIOmShare.ResetLastOvErr();
                // Once this returns an item, every later exit calls UnLockObj(true). The package
                // build in between runs after an unlock and is followed by a re-lock.
                VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(objIds[0], true);
                if (objItem == null) break err_return;

                long idObjBodyBuf = objItem.lpObjBuf;
                if (idObjBodyBuf == 0) {
                    JNIOMapSrv.UnLockObj(true);
                    break err_return;
                }

                int[] endObjId = new int[1];
                endObjId[0] = 0;
                long idFndMsgPkg = 0;
                JNIOMapSrv.UnLockObj(true);
                // endObjId receives the id of an object tied to the failure. When that object has
                // type 20, its name is shown as a model path conflict.
                idFndMsgPkg = JNIOCommon.GetFndTrackRelateSignItemPkg(objList, endObjId, trackLevel);
                JNIOMapSrv.LockObj(true);

                if (idFndMsgPkg == 0) {
                    String sMsg = LangUtil.translate("未知错误");
                    // Message precedence: the native error text first, then the type-20 conflict,
                    // then the generic text.
                    if (JNIOmShare.GetLastOvErrNo() != 0) {
                        sMsg = JNIOmShare.GetLastOvErrTxt1();
                    } else if (endObjId[0] != 0) {
                        VcObjItem tObj = JNIOMapSrv.GetObjItemFromTree(endObjId[0], false);
                        if (tObj != null && tObj.iType == 20) {
                            String strName = JNIOMapSrv.GetObjItemName(tObj);
                            String sFmt = LangUtil.translate("检测到对象的模型附件路径冲突[%1]");
                            sMsg = LangUtil.fillPlaceholders(sFmt, strName);
                        }
                    }
                    JNIOMapSrv.UnLockObj(true);
                    oFun.showMessage(this, sMsg);
                    break err_return;
                }
                // The package must contain a type-30 group; without one, the package is freed and
                // sending stops.
                VcObjItem objItem2 = JNIOMapSrv.GetObjItemObjItem(idFndMsgPkg, 0);
                VcObjGroup gp = (VcObjGroup) JNIOMapSrv.GetObjItemObjSign(idFndMsgPkg, 0, 30);
                if (gp == null) {
                    JNIOmShare.CkFreeGroupItemTree(idFndMsgPkg, true);
                    JNIOMapSrv.UnLockObj(true);
                    break err_return;
                }
                long idShowObj = gp.lpThis;
                int iObjType = 30;
                int iIconType = 0;
                if (gp.nChild == 1) {//只有一个对象时直接发送该对象
                    objItem2 = JNIOMapSrv.GetObjItemObjItem(gp.lpChild, 0);
                    if (objItem2 != null) {
                        // Type 7 objects also carry a mark icon. idShowObj and iObjType switch to
                        // the single object; otherwise the group with type 30 is sent.
                        if (objItem2.iType == 7) {
                            iIconType = JNIOMapSrv.GetObjMapBufMarkIcon(objItem2.lpObjBuf);
                        }
                        idShowObj = objItem2.lpObjBuf;
                        iObjType = objItem2.iType;
                    } else {
                        JNIOmShare.CkFreeGroupItemTree(idFndMsgPkg, true);
                        JNIOMapSrv.UnLockObj(true);
                        break err_return;
                    }
                }
                byte[] sMsgShow2 = JNIOMapSrv.GetFndMsgShow2(idShowObj, iObjType);
                bMsg = JNIOCommon.FmtSignFndMsgTxt(iObjType == 30 ? 32 : iObjType, 1, iIconType, sMsgShow2);
                idMsg = JNIOMapSrv.NewFndMsg();
                int errorCode = 0;
                // A group attaches the whole package tree, while a single object attaches
                // objItem2. In both cases the package is freed once it is attached.
                if (iObjType == 30) {
                    errorCode = JNIOmShare.AddFndMsgObjGroupTree(idMsg, idFndMsgPkg);
                } else errorCode = JNIOmShare.AddFndMsgObjItem(idMsg, objItem2);
                JNIOmShare.CkFreeGroupItemTree(idFndMsgPkg, true);
                JNIOMapSrv.UnLockObj(true);
                // A failed format or attach frees the new message before reporting.
                if (bMsg == null || errorCode == 0) {
                    JNIOMapSrv.FreeSrvMsg(idMsg, 1);
                    oFun.showMessage(FndSelectActivity.this, LangUtil.translate("未知错误"));
                    break err_return;
                }
                idSendMsg = idMsg;
            } else if (friendListUse == 5) {//直接发送消息
                // idMsg stays 0 here, so the free after the loop only concerns messages built in
                // mode 1. srvMsgId is freed in onDestroy.
                idSendMsg = srvMsgId;
                bMsg = DataUtils.stringToBytes(msgText);
                idMsg = 0;
            } else break err_return;

            int cntSend = cntMember;
            int sendMsgTxtLen = DataUtils.byteLength(bMsg);
            String sTip = null;
            // Sends to each recipient in order and stops at the first failure, so earlier
            // recipients have already received the message. -2 is a generic failure and -1 means
            // the text is too long. Any other negative value is the message size negated; for
            // example, -5000 is reported as 5000 bytes against the limit.
            for (int i = 0; i < cntSend; i++) {
                long idFilePkg = JNIOmClient.SendFndMsg(array.get(i), idSendMsg, bMsg, company);
                if (idFilePkg == -2) {//发送失败
                    sTip = LangUtil.translate("未知错误");
                    break;
                } else if (idFilePkg == -1) {//消息文本长度过长
                    String sFmt = LangUtil.translate("当前文本已达到%1, 已超出系统限制（%2)，请减小文本内容。");
                    sTip = LangUtil.fillPlaceholders(sFmt, JNIOCommon.hfmtbytes(sendMsgTxtLen), JNIOCommon.hfmtbytes(JNIODef.MAX_FND_MSG_TXT()));
                    break;
                } else if (idFilePkg < 0) {//消息长度过长
                    String sFmt = LangUtil.translate("当前消息已达到%1，已超出系统限制（%2)，请减小消息内容。");
                    sTip = LangUtil.fillPlaceholders(sFmt, JNIOCommon.hfmtbytes(-idFilePkg), JNIOCommon.hfmtbytes(JNIODef.MAX_FNDMSG_LEN()));
                    break;
                }
            }
            // The message built in mode 1 is freed whether or not every send succeeded.
            JNIOMapSrv.FreeSrvMsg(idMsg, 1);
            if (sTip != null) {
                oFun.showMessage(FndSelectActivity.this, sTip);
                break err_return;
            }
            // A successful send closes the activity through finishCancelled, the same way as share
            // mode.
            UiHelper.finishCancelled(this);
            return;
        }
    }
}
