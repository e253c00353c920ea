/*
 * Lets the user manage the design toolbar items held by the native map service: listing them,
 * adding, editing, deleting, reordering, importing from and exporting to .ovdtb files, and sharing
 * them. The list is rebuilt from JNIOMapSrv.GetObjGroupByMac on each reloadItems call, and each
 * row's TreeNode.rootKind keeps its index in that native group so that selected rows can be mapped
 * back to native calls. Adding and editing go through DesignMarkSetActivity,
 * DesignTrackSetActivity or DesignShapeSetActivity, using static fields and request codes 1001 to
 * 1003, and onActivityResult writes their result back into the group. Every change sets modified,
 * which decides whether leaving asks to save and whether the main activity's design button bar is
 * rebuilt.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.StringPairCallback;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;
import java.util.Iterator;

public class DesignToolbarActivity extends ImmersiveBaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Objects passed to and from the settings activities through static fields instead of intent
     * extras. They are assigned here before an edit and read in onActivityResult as the object to
     * add or store.
     */
    static VcMapSign sharedSign;
    static VcMapTrack sharedTrack;
    static VcMapShape sharedShape;
    /**
     * Decoded import data set by setPendingData before launch. onCreate converts it once and
     * clears it, so a later creation of this activity does not import the same data again.
     */
    static VcMyMixData pendingData;
    /**
     * When true, cancelling an import closes the activity.
     */
    static boolean needToBack;

    TopBarViews topBarViews;
    final int REQ_MARK_SET = 1001;
    final int REQ_TRACK_SET = 1002;
    final int REQ_SHAPE_SET = 1003;
    /**
     * Design data from GetDesignData(0) in onCreate. While it is null, most actions show an error
     * message instead, and the number in that message tells which path hit it.
     */
    VcObjItem designData = null;
    /**
     * Set to designData before an add or edit starts; after an add it holds the newly created
     * item.
     */
    VcObjItem targetItem = null;
    /**
     * Native group fetched just before an add or edit is launched. onActivityResult adds into
     * group.lpThis, so it must be set before a 1001 to 1003 result arrives.
     */
    VcObjGroup group = null;
    /**
     * Item being edited. It is only used when a result comes back with iTagData 1.
     */
    VcObjItem editItem = null;
    boolean modified = false;
    /**
     * One TreeNode per shown row, in native group order, with at most ErrorCodes.counterA5
     * entries.
     */
    ArrayList<TreeNode> items = new ArrayList();
    ItemInfoAdapter adapter = null;
    ListView listView;
    TrackSetViews trackSetViews;
    /**
     * File path from the strPath extra. onCreate imports it once, after the list has been loaded.
     */
    String pendingPath = "";

    public DesignToolbarActivity() {
    }

    /**
     * Called before this activity is started, to hand over decoded objects for import together
     * with the flag that closes the activity if the user declines.
     */
    public static void setPendingData(VcMyMixData data, boolean importNeedToBack) {
        pendingData = data;
        needToBack = importNeedToBack;
    }

    /**
     * Stores strPath for onCreate. Only when no path is given does it read bImportNeedToBack, so
     * for a file import needToBack keeps its previous value. With no extras at all nothing
     * changes. Bundle.getBoolean returns false for a missing key.
     */
    boolean readExtras() {
        BaseBundle extras = this.getIntent().getExtras();
        if (extras == null) {
            return true;
        } else {
            String path = extras.getString("strPath", "");
            this.pendingPath = path;
            if (!path.isEmpty()) {
                return true;
            } else {
                needToBack = extras.getBoolean("bImportNeedToBack");
                return true;
            }
        }
    }

    /**
     * Labels the reused track-set button row as add, edit, delete, share and more; these match the
     * branches in onClick and showAddMenu.
     */
    void initTexts() {
        UiHelper.setTextIfChanged(this.topBarViews.titleText, LangUtil.translate("自定义设计工具条"));
        UiHelper.setTextIfChanged(this.topBarViews.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(this.trackSetViews.buttonBack, LangUtil.translate("添加"));
        UiHelper.setTextIfChanged(this.trackSetViews.buttonOk, LangUtil.translate("修改"));
        UiHelper.setTextIfChanged(this.trackSetViews.buttonShareA, LangUtil.translate("删除"));
        UiHelper.setTextIfChanged(this.trackSetViews.buttonShareB, LangUtil.translate("分享"));
        UiHelper.setTextIfChanged(this.trackSetViews.buttonShareC, LangUtil.translate("更多"));
    }

    /**
     * Asks for a file name with the .ovdtb extension. It then builds a message from the selected
     * rows, or from all rows if none are selected, and encodes it to the chosen file.
     */
    void exportDesign() {
        final DesignToolbarActivity activity = this;
        StringPairCallback callback = new StringPairCallback() {
            public void onStringPair(String filePath, String fileName) {
                long fndMsg = activity.buildFndMessage(null);
                boolean saved = JNIOCommon.OvobjEncodeF(filePath, fndMsg, null);
                // The native message is freed before the result is reported, so both the success
                // and the failure path release it.
                JNIOMapSrv.FreeSrvMsg(fndMsg, 1);
                if (saved) {
                    oFun.showMessage(activity, LangUtil.translate("操作成功"));
                } else {
                    oFun.showMessage(activity, LangUtil.translate("保存文件失败"));
                }

            }
        };
        InputDialogHelper.showSaveFileDialog(this, LangUtil.translate("自定义设计工具条"), ".ovdtb", callback);
    }

    /**
     * Decodes the file into a fresh native message. A nonzero error code frees the message and
     * shows the native error text for that code.
     */
    void importFromPath(String path) {
        byte[] pathBytes = DataUtils.utf8Bytes(path);
        long fndMsg = JNIOMapSrv.NewFndMsg();
        int errorCode = JNIOCommon.OvobjDecodeF(fndMsg, pathBytes, null);
        if (errorCode != 0) {
            JNIOMapSrv.FreeSrvMsg(fndMsg, 1);
            oFun.showMessage(this, JNIOCommon.GetOvobjDecodeErrTxt(errorCode));
        } else {
            // The object list is taken out before the message is freed. The node pointers kept in
            // lastTime are released later by the FreeMapObjList calls in confirmImport's dialog
            // handlers.
            TreeNode[] nodes = this.toTreeNodes(JNIOmShare.GetFndMsgObjListBuf(fndMsg, 47));
            JNIOMapSrv.FreeSrvMsg(fndMsg, 1);
            this.confirmImport(nodes);
        }

    }

    /**
     * Shows every node numbered from 1 and tags with a marker the ones that would push the group
     * past ErrorCodes.counterA5. Example for a limit of 20 and 18 existing children: index 0 gives
     * 19 and index 1 gives 20, so both fit, while index 2 gives 21 and is tagged. Confirming adds
     * only the untagged nodes.
     */
    public void confirmImport(final TreeNode[] nodes) {
        final DesignToolbarActivity activity = this;
        // The child count is captured once, so the tags in the text and the later add loop use the
        // same starting count.
        VcObjGroup macGroup = JNIOMapSrv.GetObjGroupByMac();
        final int childCount = macGroup.nChild;
        final int nodeCount = DataUtils.arrayLength(nodes);
        // Empty or null input shows a message and opens no dialog, so the list is not freed on
        // this path.
        if (nodeCount <= 0) {
            oFun.showMessage(this, LangUtil.translate("没有可导入的对象"));
        } else {
            StringBuilder text = new StringBuilder();

            for(int index = 0; index < nodeCount; ++index) {
                text.append(LangUtil.format("%d. %s", 1 + index, nodes[index].description));
                if (childCount + index + 1 > ErrorCodes.counterA5) {
                    text.append(LangUtil.format("[%s]", new Object[]{LangUtil.translate("超限")}));
                }

                text.append("\n");
            }

            text.append(LangUtil.format("\n%s", new Object[]{LangUtil.translate("确定要导入吗？")}));
            oFun.showConfirmDialog(this, null, text.toString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only items that still fit under the limit are added
                    for(int index = 0; index < nodeCount && childCount + index + 1 <= ErrorCodes.counterA5; ++index) {
                        // Each imported object is added at position -1 of the design data's object
                        // buffer, using the native pointer kept in lastTime.
                        JNIOMapSrvFunc.AddObjItemToGroup(activity.designData.lpObjBuf, -1, nodes[index].lastTime, true);
                    }

                    // The whole decoded list is freed from the first node's pointer with the full
                    // node count, whether all, some or none of its items were added.
                    JNIOmShare.FreeMapObjList(47, nodes[0].lastTime, nodeCount, 1);
                    activity.modified = true;
                    activity.reloadItems();
                }
            }, null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling also frees the decoded list, then leaves the editor if the import
                    // was started with needToBack.
                    JNIOmShare.FreeMapObjList(47, nodes[0].lastTime, nodeCount, 1);
                    if (DesignToolbarActivity.needToBack) {
                        activity.finish();
                    }

                }
            }, null);
        }
    }

    /**
     * Collects the rootKind of each selected row in list order and passes these group indices to
     * the native MoveGroupItemByIndex. The list is reloaded and marked modified only if that call
     * reports success.
     */
    void moveSelected(boolean up) {
        // When TreeNode.countShown reports zero, a message asks for a selection instead of calling
        // the native side.
        if (TreeNode.countShown(this.items) <= 0) {
            oFun.showMessage(this, LangUtil.translate("请至少选择1个条目"));
        } else {
            ArrayList indexes = new ArrayList();
            Iterator iterator = this.items.iterator();

            while(iterator.hasNext()) {
                TreeNode node = (TreeNode)iterator.next();
                if (node.selected) {
                    indexes.add(node.rootKind);
                }
            }

            int count = indexes.size();
            int[] indexArray = new int[count];

            for(int index = 0; index < count; ++index) {
                indexArray[index] = (Integer)indexes.get(index);
            }

            if (JNIOCommon.MoveGroupItemByIndex(indexArray, up)) {
                this.modified = true;
                this.reloadItems();
            }

        }
    }

    void shareSelected() {
        // A one-element array serves as an out parameter: buildFndMessage fills it with the text
        // summary, which becomes the subject passed to FndSelectActivity along with the message.
        String[] subject = new String[1];
        FndSelectActivity.startWithMsg(this, this.buildFndMessage(subject), subject[0]);
    }

    /**
     * Converts a native object list into nodes for confirmImport. llData is the list buffer and
     * iData the count. Each node gets the item's name and keeps the item pointer in lastTime. Null
     * data yields null.
     */
    public TreeNode[] toTreeNodes(VcMyMixData data) {
        if (data != null) {
            long listBuf = data.llData;
            int count = data.iData;
            TreeNode[] nodes = new TreeNode[count];

            for(int index = 0; index < count; ++index) {
                TreeNode node = new TreeNode();
                VcObjItem item = JNIOMapSrv.GetObjItemObjItem(listBuf, index);
                node.description = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(item.lpThis, 0));
                node.lastTime = item.lpThis;
                nodes[index] = node;
            }

            return nodes;
        } else {
            return null;
        }
    }

    /**
     * Builds a native message from the selected rows, or from every row when none is selected, and
     * returns its handle. The caller must free it, as exportDesign does with FreeSrvMsg. If
     * designData is null it shows an error and returns 0.
     */
    public long buildFndMessage(String[] subjectOut) {
        if (this.designData == null) {
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return 0L;
        } else {
            VcObjGroup macGroup = JNIOMapSrv.GetObjGroupByMac();
            int size = this.items.size();
            int selectedCount = TreeNode.countShown(this.items);
            StringBuilder text = new StringBuilder();
            long fndMsg = JNIOMapSrv.NewFndMsg();
            int added = 0;

            for(int index = 0; index < size; ++index) {
                // Rows are matched to group children by list position, which holds because
                // reloadItems adds them in group order starting at index 0.
                TreeNode node = this.items.get(index);
                // With nothing selected, every item is taken
                boolean take;
                if (selectedCount == 0) {
                    take = true;
                } else {
                    take = false;
                }

                if (!take) {
                    take = node.selected;
                }

                if (take) {
                    // Each chosen item is copied into a temporary object buffer, added to the
                    // message, described with FmtObjBufMsgTxt, and then freed with OmFree. The
                    // text number counts only the chosen items, so selected rows 0 and 3 are
                    // described as entries 1 and 2.
                    long objBuf = JNIOCommon.NewObjItemP(JNIOMapSrv.GetObjItemObjItem(macGroup.lpChild, index));
                    JNIOmShare.AddFndMsgSignObj(fndMsg, objBuf, 47);
                    ++added;
                    text.append(JNIOCommon.FmtObjBufMsgTxt(objBuf, 47, added));
                    JNIOmShare.OmFree(objBuf);
                }
            }

            // subjectOut is optional. A null or empty array just skips returning the text.
            if (subjectOut != null && subjectOut.length > 0) {
                subjectOut[0] = text.toString();
            }

            return fndMsg;
        }
    }

    /**
     * Rebuilds the rows from the native group each time. Fresh TreeNode objects replace the old
     * ones, so earlier selection flags are not carried over. Children beyond ErrorCodes.counterA5
     * are not shown.
     */
    public void reloadItems() {
        if (this.designData == null) {
            oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), new Object[]{1}));
        } else {
            this.items.clear();
            VcObjGroup macGroup = JNIOMapSrv.GetObjGroupByMac();
            int count = macGroup.nChild;
            if (count > ErrorCodes.counterA5) {
                count = ErrorCodes.counterA5;
            }

            for(int index = 0; index < count; ++index) {
                TreeNode node = new TreeNode();
                VcObjItem item = JNIOMapSrv.GetObjItemObjItem(macGroup.lpChild, index);
                // A null item stops the rebuild partway: the rows added so far stay in items, and
                // the adapter is not notified.
                if (item == null) {
                    oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), new Object[]{2}));
                    return;
                }

                node.sortOrder = item.idObj;
                node.description = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(macGroup.lpChild, index));
                node.subtitle = DateUtil.getTypeName(item.iType);
                node.style = item.iType;
                node.lastTime = item.lpThis;
                // Icon bytes from the native service are decoded into a bitmap for the row.
                byte[] iconData = JNIOMapSrv.GetDesignIcon(item.lpThis, 48, 0);
                node.icon = DataUtils.decodeBitmap(iconData, null);
                // rootKind stores the group index that move, delete and edit pass back to the
                // native calls.
                node.rootKind = index;
                this.items.add(node);
            }

            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Offers four add entries. Each one checks designData and the button limit before starting a
     * settings activity. The hand-drawn curve entry reuses DesignTrackSetActivity with request
     * 1002 and only adds bQline=true.
     */
    void showAddMenu() {
        final DesignToolbarActivity activity = this;
        NamedCallbackList callbacks = new NamedCallbackList();
        callbacks.addNamedCallback(LangUtil.translate("添加标签"), new VoidCallback() {
            public void invoke() {
                activity.targetItem = activity.designData;
                if (activity.designData == null) {
                    oFun.showMessage(activity, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), new Object[]{4}));
                } else {
                    activity.group = JNIOMapSrv.GetObjGroupByMac();
                    // A group that already has ErrorCodes.counterA5 children blocks the add and
                    // shows the limit in the message.
                    if (activity.group.nChild >= ErrorCodes.counterA5) {
                        oFun.showMessage(activity, LangUtil.replaceArgs(LangUtil.translateWithArgCount("最多只能添加%1个设计工具按钮", ErrorCodes.counterA5), new Object[]{ErrorCodes.counterA5}));
                    } else {
                        UiHelper.startActivityForResultWithExtras(activity, DesignMarkSetActivity.class, 1001, null);
                    }
                }
            }
        });
        callbacks.addNamedCallback(LangUtil.translate("添加轨迹"), new VoidCallback() {
            public void invoke() {
                activity.targetItem = activity.designData;
                if (activity.designData == null) {
                    oFun.showMessage(activity, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), new Object[]{5}));
                } else {
                    activity.group = JNIOMapSrv.GetObjGroupByMac();
                    if (activity.group.nChild >= ErrorCodes.counterA5) {
                        oFun.showMessage(activity, LangUtil.replaceArgs(LangUtil.translateWithArgCount("最多只能添加%1个设计工具按钮", ErrorCodes.counterA5), new Object[]{ErrorCodes.counterA5}));
                    } else {
                        UiHelper.startActivityForResultWithExtras(activity, DesignTrackSetActivity.class, 1002, null);
                    }
                }
            }
        });
        callbacks.addNamedCallback(LangUtil.translate("添加手绘曲线"), new VoidCallback() {
            public void invoke() {
                activity.targetItem = activity.designData;
                if (activity.designData == null) {
                    oFun.showMessage(activity, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), new Object[]{5}));
                } else {
                    activity.group = JNIOMapSrv.GetObjGroupByMac();
                    if (activity.group.nChild >= ErrorCodes.counterA5) {
                        oFun.showMessage(activity, LangUtil.replaceArgs(LangUtil.translateWithArgCount("最多只能添加%1个设计工具按钮", ErrorCodes.counterA5), new Object[]{ErrorCodes.counterA5}));
                    } else {
                        Bundle extras = new Bundle();
                        extras.putBoolean("bQline", true);
                        UiHelper.startActivityForResultWithExtras(activity, DesignTrackSetActivity.class, 1002, extras);
                    }
                }
            }
        });
        callbacks.addNamedCallback(LangUtil.translate("添加图形"), new VoidCallback() {
            public void invoke() {
                activity.targetItem = activity.designData;
                if (activity.designData == null) {
                    oFun.showMessage(activity, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), new Object[]{6}));
                } else {
                    activity.group = JNIOMapSrv.GetObjGroupByMac();
                    if (activity.group.nChild >= ErrorCodes.counterA5) {
                        oFun.showMessage(activity, LangUtil.replaceArgs(LangUtil.translateWithArgCount("最多只能添加%1个设计工具按钮", ErrorCodes.counterA5), new Object[]{ErrorCodes.counterA5}));
                    } else {
                        UiHelper.startActivityForResultWithExtras(activity, DesignShapeSetActivity.class, 1003, null);
                    }
                }
            }
        });
        InputDialogHelper.showSingleChoiceDialog(this, LangUtil.translate("菜单"), callbacks);
    }

    /**
     * Builds the "more" menu, whose actions all route back into this activity's methods or request
     * codes.
     */
    void showMainMenu() {
        final DesignToolbarActivity activity = this;
        NamedCallbackList callbacks = new NamedCallbackList();
        callbacks.addNamedCallback(LangUtil.translate("导入"), new VoidCallback() {
            public void invoke() {
                // The file picker is limited to .ovdtb files, and its result comes back under
                // request 21101 in onActivityResult.
                String[] patterns = new String[]{".ovdtb"};
                Bundle extras = new Bundle();
                extras.putStringArray("strPatten", patterns);
                UiHelper.startActivityForResultWithExtras(activity, FileSelectActivity.class, 21101, extras);
            }
        });
        callbacks.addNamedCallback(LangUtil.translate("导出"), new VoidCallback() {
            public void invoke() {
                activity.exportOrShare(true);
            }
        });
        callbacks.addNamedCallback(LangUtil.translate("上移"), new VoidCallback() {
            public void invoke() {
                activity.moveSelected(true);
            }
        });
        callbacks.addNamedCallback(LangUtil.translate("下移"), new VoidCallback() {
            public void invoke() {
                activity.moveSelected(false);
            }
        });
        callbacks.addNamedCallback(LangUtil.translate("默认"), new VoidCallback() {
            public void invoke() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Restoring the defaults replaces the native design data, so the list is
                        // reloaded and marked modified, and leaving will then ask to save.
                        JNIOMapSrv.GetDefaultDesignData();
                        activity.modified = true;
                        activity.reloadItems();
                    }
                };
                oFun.showOkCancelDialog(activity, null, LangUtil.format("%s\r\n%s", new Object[]{LangUtil.translate("恢复默认设置"), LangUtil.translate("确定要继续吗？")}), listener);
            }
        });
        callbacks.addNamedCallback(LangUtil.translate("设置"), new VoidCallback() {
            public void invoke() {
                UiHelper.startActivityForDefaultResult(activity, SetDesignToolbarActivity.class, null);
            }
        });
        InputDialogHelper.showSingleChoiceDialog(this, LangUtil.translate("菜单"), callbacks);
    }

    /**
     * Shows a count dialog with the total and selected row counts, then runs either the export or
     * the share path when confirmed.
     */
    void exportOrShare(boolean export) {
        final DesignToolbarActivity activity = this;
        final boolean isExport = export;
        VoidCallback callback = new VoidCallback() {
            public void invoke() {
                if (isExport) {
                    activity.exportDesign();
                } else {
                    activity.shareSelected();
                }

            }
        };
        oFun.showCountDialog(this, export, this.items.size(), TreeNode.countShown(this.items), callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A negative return means UiHelper did not consume the result, so it is handled here.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
            BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
            if (extras != null) {
                // Missing keys read as 0 or false, so a result without iTagData is treated as an
                // add.
                int hotKey = extras.getInt("iHotKeyValue");
                boolean continueDraw = extras.getBoolean("bConDraw");
                int groupId = extras.getInt("idGroup");
                int tagData = extras.getInt("iTagData");
                int shapeType = extras.getInt("iShapeType");
                // tagData 0 adds a new item, 1 updates the edited one
                if (requestCode == 1001) {
                    if (tagData == 0) {
                        // The kind codes 7, 8 and 13 go with sign, track and shape objects, the
                        // same type values onClick checks before editing. Adds append at position
                        // -1 and record the attributes on the new item.
                        VcObjItem added = JNIOMapSrvFunc.AddObjToGroup1(this.group.lpThis, -1, sharedSign, 7, groupId, true, false);
                        this.targetItem = added;
                        JNIODef.MAKE_DESIGN_ATTR_INT64_KEY(added.lpThis, continueDraw, 0, hotKey);
                    } else if (tagData == 1) {
                        JNIOMapSrv.SetDesignItemBuf(this.editItem.lpThis, sharedSign, 7, groupId);
                        JNIODef.MAKE_DESIGN_ATTR_INT64_KEY(this.editItem.lpThis, continueDraw, 0, hotKey);
                    }
                } else if (requestCode == 1002) {
                    VcObjItem added;
                    if (tagData == 0) {
                        added = JNIOMapSrvFunc.AddObjToGroup1(this.group.lpThis, -1, sharedTrack, 8, groupId, true, false);
                        this.targetItem = added;
                        // New track and shape items get AppendObjItemPoint after being added; new
                        // signs do not.
                        JNIOCommon.AppendObjItemPoint(added.lpThis);
                        JNIODef.MAKE_DESIGN_ATTR_INT64_KEY(this.targetItem.lpThis, continueDraw, 0, hotKey);
                    } else if (tagData == 1) {
                        JNIOMapSrv.SetDesignItemBuf(this.editItem.lpThis, sharedTrack, 8, groupId);
                        JNIODef.MAKE_DESIGN_ATTR_INT64_KEY(this.editItem.lpThis, continueDraw, 0, hotKey);
                    }
                } else if (requestCode == 1003) {
                    VcObjItem added;
                    if (tagData == 0) {
                        added = JNIOMapSrvFunc.AddObjToGroup1(this.group.lpThis, -1, sharedShape, 13, groupId, true, false);
                        this.targetItem = added;
                        JNIOCommon.AppendObjItemPoint(added.lpThis);
                        JNIODef.MAKE_DESIGN_ATTR_INT64_KEY(this.targetItem.lpThis, continueDraw, shapeType, hotKey);
                    } else if (tagData == 1) {
                        JNIOMapSrv.SetDesignItemBuf(this.editItem.lpThis, sharedShape, 13, groupId);
                        JNIODef.MAKE_DESIGN_ATTR_INT64_KEY(this.editItem.lpThis, continueDraw, shapeType, hotKey);
                    }
                } else if (requestCode == 21101) {
                    String path = extras.getString("strPath");
                    this.importFromPath(path);
                    return;
                }

                // After an add or update the list is marked modified and rebuilt from the group.
                this.modified = true;
                this.reloadItems();
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view == this.topBarViews.leftButton) {
            // With unsaved changes a dialog offers to save or discard. Saving writes the design
            // data, rebuilds the main activity's design button bar, and finishes.
            if (this.modified) {
                final DesignToolbarActivity activity = this;
                DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JNIOMapSrv.SaveDesignData(0);
                        if (activity.modified) {
                            ActivityHolder.mainActivity.designButtonBar.rebuildButtons();
                        }

                        activity.finish();
                    }
                };
                DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                };
                oFun.showConfirmDialog(this, null, LangUtil.translate("您所做的修改未保存, 是否要现在保存？"), saveListener, null, discardListener, null);
            } else {
                this.finish();
            }

        }else if (view == this.topBarViews.rightButton) {
            // The confirm button always saves, but rebuilds the main button bar only when
            // something changed, then finishes with an OK result.
            JNIOMapSrv.SaveDesignData(0);
            if (this.modified) {
                ActivityHolder.mainActivity.designButtonBar.rebuildButtons();
            }
            UiHelper.finishWithOkExtras(this, null);
        }else if (view == this.trackSetViews.buttonBack) {
            this.showAddMenu();
        } else if (view == this.trackSetViews.buttonOk) {
            this.targetItem = this.designData;
            if (this.designData == null) {
                oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), new Object[]{3}));
            } else {
                // Editing needs exactly one selected row, found by TreeNode.findSingleVisible.
                TreeNode node = TreeNode.findSingleVisible(this.items);
                if (node == null) {
                    oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
                } else {
                    this.group = JNIOMapSrv.GetObjGroupByMac();
                    this.editItem = JNIOMapSrv.GetObjItemObjItem(this.group.lpChild, node.rootKind);
                    // The hotkey, continue-draw flag and shape subtype are decoded from
                    // editItem.idSrv and prefilled into the settings screen.
                    int hotKey = JNIODef.GET_DESIGN_ATTR_HOTKEY(this.editItem.idSrv);
                    boolean continueDraw = JNIODef.GET_DESIGN_ATTR_CONTINUE_DRAW(this.editItem.idSrv);
                    int subType = JNIODef.GET_DESIGN_ATTR_SUBTYPE(this.editItem.idSrv);
                    int type = this.editItem.iType;
                    if (type == 7) {
                        // The object is handed to the settings activity through its static field.
                        // iTagData 1 makes the result update editItem instead of adding a new
                        // item.
                        sharedSign = DataUtils.castObject(JNIOMapSrv.GetObjItemObjSign(this.editItem.lpThis, 0, 7), VcMapSign.class);
                        Bundle extras = new Bundle();
                        DesignMarkSetActivity.sharedSign = sharedSign;
                        extras.putInt("idGroup", this.editItem.idParent);
                        extras.putInt("iHotKeyValue", hotKey);
                        extras.putBoolean("bConDraw", continueDraw);
                        extras.putInt("iTagData", 1);
                        UiHelper.startActivityForResultWithExtras(this, DesignMarkSetActivity.class, 1001, extras);
                    } else if (type == 8) {
                        sharedTrack = DataUtils.castObject(JNIOMapSrv.GetObjItemObjSign(this.editItem.lpThis, 0, 8), VcMapTrack.class);
                        Bundle extras = new Bundle();
                        DesignTrackSetActivity.sharedTrack = sharedTrack;
                        extras.putInt("idGroup", this.editItem.idParent);
                        extras.putInt("iTagData", 1);
                        extras.putInt("iHotKeyValue", hotKey);
                        extras.putBoolean("bConDraw", continueDraw);
                        UiHelper.startActivityForResultWithExtras(this, DesignTrackSetActivity.class, 1002, extras);
                    } else if (type == 13) {
                        sharedShape = DataUtils.castObject(JNIOMapSrv.GetObjItemObjSign(this.editItem.lpThis, 0, 13), VcMapShape.class);
                        Bundle extras = new Bundle();
                        DesignShapeSetActivity.editingShape = sharedShape;
                        extras.putInt("iTagData", 1);
                        extras.putInt("idGroup", this.editItem.idParent);
                        extras.putInt("iHotKeyValue", hotKey);
                        extras.putBoolean("bConDraw", continueDraw);
                        extras.putInt("iShapeType", subType);
                        UiHelper.startActivityForResultWithExtras(this, DesignShapeSetActivity.class, 1003, extras);
                    }

                }
            }
        } else {
            if (view == this.trackSetViews.buttonShareA) {
                // Group indices of the selected rows are collected when the button is clicked and
                // captured by the confirm listener, which deletes them with one native call.
                final ArrayList indexes = new ArrayList();
                Iterator iterator = this.items.iterator();

                while(iterator.hasNext()) {
                    TreeNode node = (TreeNode)iterator.next();
                    if (node.selected) {
                        indexes.add(node.rootKind);
                    }
                }

                final int count = indexes.size();
                if (count == 0) {
                    oFun.showMessage(this, LangUtil.translate("请至少选择1个条目"));
                } else {
                    final DesignToolbarActivity activity = this;
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int[] indexArray = new int[count];

                            for(int index = 0; index < count; ++index) {
                                indexArray[index] = (Integer)indexes.get(index);
                            }

                            JNIOCommon.DelGroupItemByIndex(indexArray);
                            activity.modified = true;
                            activity.reloadItems();
                        }
                    };
                    oFun.showOkCancelDialog(this, null, LangUtil.translate("确定要删除所有选择的条目吗？"), listener);
                }
            } else if (view == this.trackSetViews.buttonShareB) {
                // Share runs only when showYesNoDialog returns true.
                if (oFun.showYesNoDialog(this, false)) {
                    this.exportOrShare(false);
                }
            } else if (view == this.trackSetViews.buttonShareC) {
                this.showMainMenu();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.designData = JNIOMapSrv.GetDesignData(0);
        TreeNode[] importNodes = null;
        if (pendingData != null) {
            importNodes = this.toTreeNodes(pendingData);
            pendingData = null;
        }

        if (!this.readExtras()) {
            this.finish();
        } else {
            this.setContentView(LayoutIds.design_toolbar);
            this.listView = (ListView)this.findViewById(ViewIds.list_view);
            this.topBarViews = new TopBarViews(this);
            this.trackSetViews = new TrackSetViews(this);
            this.initTexts();
            this.listView.setOnItemClickListener(this);
            this.topBarViews.setClickListeners(this, true);
            this.trackSetViews.setClickListener(this);
            this.adapter = new ItemInfoAdapter(this, this.items);
            this.listView.setAdapter(this.adapter);
            this.reloadItems();
            if (importNodes != null) {
                this.confirmImport(importNodes);
            }

            if (!this.pendingPath.isEmpty()) {
                this.importFromPath(this.pendingPath);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JNIOmShare.CkFreeGroupItemTreeForDesign();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent == this.listView) {
            TreeNode node = this.items.get(position);
            if (node != null) {
                node.selected = !node.selected;
                this.adapter.notifyDataSetChanged();
            }
        }
    }
}
