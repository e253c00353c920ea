/*
 * Shows the node tree of a VcMapModelData passed in the intent as a flat, fully expanded list and
 * returns the edited model. After loadNodes, the list holds a synthetic root at index 0 followed
 * by the nodes in depth-first order. Tapping a node with style above zero toggles its expansion,
 * other taps change its checked flag, and either tap records it as contextNode. A per-item menu
 * opens the material screen, whose result is cached on the node as userData, or opens the node
 * screen through the hidden set button's click path. Confirming writes the tree back with
 * TreeNodeAdapter.applyModel and finishes with the model under KEY_MODEL_DATA.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;

import java.util.ArrayList;

public class Set3dModelDetailActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener{
    /**
     * Keys for the extras this screen exchanges with the material and node screens;
     * KEY_ID_NODE_CAP and keyIdNode both carry a node's rowHeight value.
     */
    public static String KEY_ID_NODE_CAP = "IdNode";
    public static String keyDaeMaterial = "VCDAEMAT";
    public static String keyModel = "VCMMD";
    public static String keyMinDist = "dMinDist";
    public static String keyMaxDist = "dMaxDist";
    public static String keyComment = "strComment";
    public static String keyIdNode = "idNode";
    public static String keyModPath = "strModPath";
    TextView titleLabel;
    Button backButton;
    Button confirmButton;
    ListView nodeListView;
    LinearLayout bottomBar;
    VcMapModelData mapModelData;
    TrackSetViews views;
    /**
     * Request codes for the material and node screens; onActivityResult acts only on
     * REQUEST_MATERIAL.
     */
    final int REQUEST_MATERIAL = 2;
    final int REQUEST_NODE = 3;
    /**
     * Node whose material screen is open; its userData receives the returned material.
     */
    TreeNode materialTargetNode = null;
    int pendingSelection = 0;
    /**
     * Last node tapped in the list or chosen from the item menu; the set-properties path reads it.
     */
    TreeNode contextNode = null;
    boolean isEditable = false;
    String modelPath = null;
    /**
     * Backing list of the adapter, with the root built in loadNodes at index 0; confirm passes
     * that entry to applyModel.
     */
    ArrayList nodeList = new ArrayList();
    TreeNodeAdapter adapter = null;

    public static void expandAllNodes(ArrayList arl) {
        // Walks backwards from a last index fixed at the start, so children inserted after
        // position i never shift the entries still to be visited.
        for (int i = arl.size() - 1; i >= 0; i--) {
            expandNode(arl, (TreeNode)arl.get(i));
        }
    }
    public static void expandNode(ArrayList arl, TreeNode node) {
        // The node is marked expanded before the checks below, so a node without children, or one
        // not in the list, is also flagged and later calls return at once. A node already expanded
        // never gets its children inserted again.
        if (node.expanded) {
            return;
        }
        node.expanded = true;
        if (!node.hasChildren()) {
            return;
        }
        int idx = arl.indexOf(node);
        if (idx < 0) {
            return;
        }
        TreeNodeAdapter.updateIcon(node);
        int cc = node.childCount();
        // Inserting at idx + 1 from the last child down keeps their order: children A, B, C go in
        // as C, then B before it, then A, giving A, B, C right after the parent.
        for (int i = cc - 1; i >= 0; i--) {
            arl.add(idx + 1, node.getChildAt(i));
        }
        // expandNode finds each child's index again with indexOf, so grandchildren land directly
        // below their own parent and the list ends in depth-first order.
        for (int i = cc - 1; i >= 0; i--) {
            expandNode(arl, node.getChildAt(i));
        }
    }
    void loadNodes() {
        nodeList.clear();
        // Expanding this root, which is built from the model's dnRoot, flattens the whole tree;
        // the adapter must already exist, as onCreate arranges.
        TreeNode rootNode = new TreeNode("", -1);
        nodeList.add(rootNode);
        TreeNodeAdapter.buildTree(rootNode, mapModelData.dnRoot, this);
        expandAllNodes(nodeList);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onItemAction(ArrayAdapter adapter, int position, View anchor, TreeNode node, Object item) {
        NamedCallbackList menu = new NamedCallbackList();
        Set3dModelDetailActivity activity = this;
        // Sets contextNode, then calls onClick directly with the hidden set button, which runs the
        // node-screen branch.
        menu.addNamedCallback(LangUtil.translate("设置属性"), () -> {
            activity.contextNode = node;
            activity.onClick(activity.views.buttonOk);
        });
        menu.addNamedCallback(LangUtil.translate("设置材质"), () -> {
            Bundle b = new Bundle();
            // A material cached from an earlier edit wins over a fresh native fetch by the node's
            // rowHeight, so repeated edits start from the last result.
            VcDaeMaterial mat = node.userData != null ? (VcDaeMaterial)node.userData : JNIOMapSrv.GetDaeModelMat(activity.mapModelData, node.rowHeight);
            if (mat == null) {
                oFun.showMessage(activity, LangUtil.translate("该条目不可编辑"));
                return;
            }
            b.putSerializable(Set3dModelActivity.KEY_MODEL_DATA, activity.mapModelData);
            b.putInt(Set3dModelDetailActivity.KEY_ID_NODE_CAP, node.rowHeight);
            b.putSerializable(Set3dModelDetailActivity.keyDaeMaterial, mat);
            activity.materialTargetNode = node;
            UiHelper.startActivityForResultWithExtras(activity, Set3dModelMaterialActivity.class, REQUEST_MATERIAL, b);
        });
        menu.addNamedCallback(LangUtil.translate("设置3D视图"), () -> {

        });
        // The label reflects the expansion state when the menu was built; the toggle runs only for
        // nodes with style above zero.
        menu.addNamedCallback(LangUtil.translate(node.expanded ? "全部折叠" : "全部展开"), () -> {
            if (node.style > 0) {
                TreeNode.toggleAt(activity.nodeList, position, 3);
                TreeNodeAdapter.updateIcon(node);
                activity.adapter.notifyDataSetChanged();
            }
        });
        menu.addNamedCallback(LangUtil.translate("隐藏"), () -> {

        });
        menu.addNamedCallback(LangUtil.translate("显示"), () -> {

        });
        menu.addNamedCallback(LangUtil.translate("完全显示"), () -> {

        });
        menu.addNamedCallback(LangUtil.translate("反选隐藏"), () -> {

        });

        menu.addNamedCallback(LangUtil.translate("透明"), () -> {

        });
        menu.addNamedCallback(LangUtil.translate("全部不透明"), () -> {

        });
        menu.addNamedCallback(LangUtil.translate("反选透明"), () -> {

        });

        menu.addNamedCallback(LangUtil.translate("定位"), () -> {

        });

        InputDialogHelper.showSingleChoiceDialog(this, LangUtil.translate("菜单"), menu);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // A non-negative return means UiHelper consumed the result, so nothing else runs.
        if (UiHelper.handleActivityResult(this, arg0, arg1, arg2) >= 0) {
            return ;
        }
        Bundle bExtras = UiHelper.getResultExtras(arg1, arg2);
        if (bExtras == null) {
            return ;
        }
        if (arg0 == REQUEST_MATERIAL) {
            VcDaeMaterial mat = (VcDaeMaterial)bExtras.getSerializable(keyDaeMaterial);
            if (mat != null) {
                // The material is stored on the node, so the next set-material action reopens with
                // it.
                materialTargetNode.userData = mat;
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Back finishes without applying the tree to the model.
        if (v == backButton) {
            finish();
        }else if (v == confirmButton) {
            // confirmButton and the hidden views.buttonBack do the same: write the tree from the
            // entry at index 0 into mapModelData and return it.
            TreeNodeAdapter.applyModel((TreeNode)nodeList.get(0), mapModelData);
            Bundle b = new Bundle();
            b.putSerializable(Set3dModelActivity.KEY_MODEL_DATA, mapModelData);
            UiHelper.finishOkWithExtras(this, b);
        } else if (v == views.buttonBack) {
            TreeNodeAdapter.applyModel((TreeNode)nodeList.get(0), mapModelData);
            Bundle b = new Bundle();
            b.putSerializable(Set3dModelActivity.KEY_MODEL_DATA, mapModelData);
            UiHelper.finishOkWithExtras(this, b);
        } else if (v == views.buttonOk) {
            // A rowHeight of 0 is refused, as is missing data. The node's latitude and longitude
            // fields go out as the min and max distance extras.
            if (contextNode == null || contextNode.rowHeight == 0 || modelPath == null || mapModelData == null) {
                return;
            }
            // The model path is handed to native code as UTF-8 bytes.
            String strComment = JNIOMapSrv.GetModelComment(DataUtils.utf8Bytes(modelPath), mapModelData, contextNode.rowHeight);
            Bundle b = new Bundle();
            b.putDouble(keyMinDist, contextNode.latitude);
            b.putDouble(keyMaxDist, contextNode.longitude);
            b.putString(keyComment, strComment);
            b.putSerializable(keyModel, mapModelData);
            b.putInt(keyIdNode, contextNode.rowHeight);
            b.putString(keyModPath, modelPath);
            UiHelper.startActivityForResultWithExtras(this, Set3dModelNodeActivity.class, REQUEST_NODE, b);
        } else if (v == views.buttonShareA) {
            finish();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, the activity finishes before the layout is set, so no view is looked up.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        setContentView(LayoutIds.set3dModelDetail);

        views = new TrackSetViews(this);
        titleLabel = findViewById(ViewIds.textTitle);
        backButton = findViewById(ViewIds.btnBack);
        confirmButton = findViewById(ViewIds.btnOk);
        nodeListView = findViewById(ViewIds.listViewNodes);
        bottomBar = findViewById(ViewIds.linearLayoutBottom);

        setTexts();
        UiHelper.setVisibilityIfChanged(views.layoutShareDevice, View.GONE);
        UiHelper.setVisibilityIfChanged(views.layoutExtra, View.GONE);
        UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        views.setClickListener(this);
        nodeListView.setOnItemClickListener(this);
        // The adapter has to exist before loadNodes, which notifies it.
        adapter = new TreeNodeAdapter(this, nodeList);
        nodeListView.setAdapter(adapter);
        loadNodes();
        // A stored selection index is used once: for example, 5 scrolls the list to row 4, then
        // the stored index is reset.
        pendingSelection = TreeNodeAdapter.getSelectedIndex();
        if (pendingSelection != 0) {
            nodeListView.setSelection(pendingSelection - 1);
            TreeNodeAdapter.resetSelection();
            pendingSelection = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == nodeListView) {
            TreeNode node = (TreeNode) nodeList.get(position);
            if (node == null) {
                return;
            }
            // Nodes with style above zero toggle expansion; the rest change only their checked
            // flag.
            if (node.style > 0) {
                TreeNode.toggleAt(nodeList, position, 3);
                TreeNodeAdapter.updateIcon(node);
            } else {
                // 单选模式：先清除其他选中项
                if (adapter.mode == 1) {
                    TreeNodeAdapter.clearAll(nodeList);
                    node.checked = true;
                } else {
                    // In any other mode the tap flips this node's checked flag and refreshes its
                    // highlight, leaving other nodes as they are.
                    node.checked = !node.checked;
                    TreeNodeAdapter.refreshHighlight(node);
                }
            }
            // Either branch makes the tapped node the target of set properties.
            contextNode = node;
            adapter.notifyDataSetChanged();
        }
    }

    boolean readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        }
        // Only the bundle's presence decides the return value; the extras inside may still be
        // absent.
        mapModelData = (VcMapModelData) bundle
                .getSerializable(Set3dModelActivity.KEY_MODEL_DATA);
        isEditable = bundle.getBoolean(Set3dModelActivity.KEY_NEED_FREE);
        modelPath = bundle.getString(Set3dModelActivity.KEY_MODEL_PATH);
        return true;
    }

    void setTexts() {
        UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("3D模型详情"));
        UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(views.buttonBack, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(views.buttonOk, LangUtil.translate("设置"));
        UiHelper.setTextIfChanged(views.buttonShareA, LangUtil.translate("取消"));
        // The three bottom buttons are labelled but hidden; onClick can still run their branches
        // when called directly.
        UiHelper.setVisibilityIfChanged(views.buttonBack, View.GONE);
        UiHelper.setVisibilityIfChanged(views.buttonOk, View.GONE);
        UiHelper.setVisibilityIfChanged(views.buttonShareA, View.GONE);
    }
}
