/*
 * Builds a list of control points, each pairing a source longitude, latitude and height with a
 * target plane X, Y and height, and computes seven transformation parameters from them. Points
 * come from AddSevenParamActivity through onActivityResult, and long-pressing a point row deletes
 * it after confirmation. Every change to argvList is followed by refreshList, which rebuilds the
 * rows from argvList and meridian. The caller must pass a non-zero iDstCoordType, or the screen
 * closes in onCreate. Applying the result finishes with a VcMercatorArgv under "oMerArgv" that
 * holds the meridian and the seven values.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class CalcSevenParamActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, AdapterView.OnItemLongClickListener {
    TextView titleView;
    /**
     * Request code for AddSevenParamActivity; onActivityResult only reads a point from results
     * carrying this code.
     */
    final int requestCode = 102;
    /**
     * Target coordinate type from the launching intent; it is non-zero whenever the activity goes
     * on past loadExtras.
     */
    int dstCoordType = 0;
    /**
     * Central meridian passed to the native computation and copied into the applied result; the
     * meridian row edits it.
     */
    double meridian;
    Button closeButton;
    ListView listView;

    /**
     * Control points in insertion order; a point row's style field stores its index here, so rows
     * are rebuilt after every add or delete to keep the two aligned.
     */
    ArrayList argvList = new ArrayList();
    ArrayList itemList = new ArrayList();
    ItemListAdapter4 adapter = null;

    /**
     * Handles the two button rows: the add row opens the point editor with the target type, and
     * the calculate row runs the native solver on all points.
     */
    public void onItemAction(
            ArrayAdapter parent,
            int pos, View v,
            TreeNode item,
            Object tag) {

        int typeId = item.code;

        if (typeId == typeAdd) {
            Bundle bd = new Bundle();
            bd.putInt("iDstCoordType", dstCoordType);
            UiHelper.startActivityForResultWithExtras(this, AddSevenParamActivity.class, requestCode, bd);
        } else if (typeId == typeCalc) {
            // The solver needs at least three points; with two, a message is shown and nothing is
            // computed.
            if (argvList.size() < 3) {
                oFun.showMessage(this, LangUtil.translate("至少需要3个点"));
                return;
            }
            double[] pdParam = JNIOMapSrv.ComputeSevenParameters((VcMercatorArgv[]) argvList.toArray(new VcMercatorArgv[0]), dstCoordType, meridian);
            // A null array from the solver means failure, so no dialog is shown.
            if (pdParam == null) {
                oFun.showMessage(this, LangUtil.translate("计算参数失败"));
                return;
            }

            // Runs only when the user presses the apply button of the result dialog; pdParam is
            // captured, so the values applied are those displayed.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                VcMercatorArgv pMerArgv = new VcMercatorArgv();

                // Array slots 0 to 6 map in order to DX, DY, DZ, RX, RY, RZ and the scale m,
                // matching the dialog text below.
                pMerArgv.fMeridian = meridian;
                pMerArgv.fDx = pdParam[0];
                pMerArgv.fDy = pdParam[1];
                pMerArgv.fDz = pdParam[2];
                pMerArgv.fRx = pdParam[3];
                pMerArgv.fRy = pdParam[4];
                pMerArgv.fRz = pdParam[5];
                pMerArgv.fKk = pdParam[6];

                Bundle bundle = new Bundle();
                bundle.putSerializable("oMerArgv", pMerArgv);
                UiHelper.finishOkWithExtras(this, bundle);
            };

            String szAll = LangUtil.format("DX=%s\nDY=%s\nDZ=%s\nRX=%s\nRY=%s\nRZ=%s\nm=%s",
                    JNIOCommon.hdtoa(pdParam[0]), JNIOCommon.hdtoa(pdParam[1]), JNIOCommon.hdtoa(pdParam[2]),
                    JNIOCommon.hdtoa(pdParam[3]), JNIOCommon.hdtoa(pdParam[4]), JNIOCommon.hdtoa(pdParam[5]),
                    JNIOCommon.hdtoa(pdParam[6]));

            oFun.showActionDialog(this, LangUtil.translate("七参数"), szAll, listener, LangUtil.translate("应用"));
        }
    }

    /**
     * Only checks that the menu belongs to the list and reads the pressed position; no menu items
     * are added.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (!(v instanceof ListView)) return;
        if (listView != v) return;
        AdapterView.AdapterContextMenuInfo mmenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = mmenuInfo.position;
        LangUtil.discard(pos);
        return;
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // A non-negative return from the shared handler means the result was dealt with there, so
        // the local handling is skipped.
        if (UiHelper.handleActivityResult(this, reqCode, resultCode, data) >= 0)
            return;

        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (null == bundle) {
            return;
        }

        switch (reqCode) {
            case requestCode:
                // A missing or wrongly typed "oMerArgv" gives null, and then the list is left
                // unchanged.
                VcMercatorArgv stAddPmt = DataUtils.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);

                if (null != stAddPmt) {
                    argvList.add(stAddPmt);
                    refreshList();
                }
                break;
        }
    }

    public void onClick(View v) {
        if (v == closeButton) {
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extras are missing or invalid the activity is already finishing, so the layout
        // is never set.
        if(loadExtras() == false)
            return;

        setContentView(ResourceIds3.listTitleLayout);

        titleView = (TextView)findViewById(ViewIds.titleText);
        closeButton = (Button)findViewById(ViewIds.backButton);
        listView = (ListView)findViewById(ViewIds.listView);

        showTitle();

        // Initial meridian until the user edits the meridian row.
        meridian = 117;

        closeButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        adapter = new ItemListAdapter4(this, itemList);
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(this);

        refreshList();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent,
                            View v,
                            int position,
                            long id) {

        if(parent == listView) {
            TreeNode item = (TreeNode)itemList.get(position);
            if(item == null) {
                return;
            }
            // editable row
            if(item.index == 32768) {
                int code = item.code;
                LangUtil.discard(code);

                // Only the meridian row is editable; other taps do nothing here.
                if (code == typeMeridian) {
                    editValue(item);
                }
            }
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent != listView)    return false;

        TreeNode item = (TreeNode) itemList.get(position);
        if (item == null)
            return false;

        // The row's style holds the point's position in argvList, set in refreshList.
        int argvIdx = item.style;
        int typeId = item.code;

        if (typeId != typeArgv) {
            return false;
        }

        DialogInterface.OnClickListener listener = (dialog, which) -> {
            // Removes by position, then rebuilds all rows so the remaining point rows get new
            // consecutive indices.
            argvList.remove(argvIdx);
            refreshList();
        };

        oFun.showConfirmDialog(this, null, LangUtil.translate("确定要删除该条目吗？"), listener);

        return false;
    }

    /**
     * Reads the target coordinate type; Bundle.getInt gives 0 for a missing key, so a missing
     * value and an explicit 0 both finish the activity.
     */
    boolean loadExtras() {
        Intent it = getIntent();
        BaseBundle bd = it.getExtras();

        if(bd == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            this.finish();
            return false;
        }
        dstCoordType = bd.getInt("iDstCoordType");
        if(dstCoordType == 0) {
            AppLog.logDetail(this, "InitBundleData data error");
            this.finish();
            return false;
        }

        return true;
    }

    void showTitle() {
        String szTitle = LangUtil.translate("计算七参数");
        UiHelper.setTextIfChanged(titleView, szTitle);
    }

    /**
     * Row type codes kept in TreeNode.code and compared in the click handlers.
     */
    final int typeMeridian = 1;
    final int typeAdd = 2;
    final int typeCalc = 3;

    /**
     * Code shared by every point row; the row's style field tells which point it is.
     */
    final int typeArgv = 31;

    /**
     * Rebuilds every row in fixed order: a header naming the source and target coordinate types,
     * the meridian row, the add and calculate buttons, then one row per point.
     */
    public void refreshList() {
        itemList.clear();

        String szText = LangUtil.format("%s <--> %s[%s]",
                JNIOCommon.GetMercatorCoordName(0),
                LangUtil.translate("目标平面坐标"),
                JNIOCommon.GetMercatorCoordName(dstCoordType));

        TreeNode grpItem = new TreeNode(szText, -1);

        itemList.add(grpItem);

        // The override makes syncValue reread meridian, so editValue can refresh the shown text
        // without rebuilding the list.
        TreeNode item = new TreeNode(LangUtil.translate("中央经线"),typeMeridian) {
            @Override
            public void syncValue() {
                this.value = JNIOCommon.hdtoa(meridian);
            }
        };
        // editable row
        item.index = 32768;
        item.syncValue();

        itemList.add(item);

        item = new TreeNode(LangUtil.translate("添加"),typeAdd);
        item.tip = item.title;
        // button row
        item.index = 64;
        // The holder receives button presses through onItemAction.
        item.holder = this;

        itemList.add(item);

        item = new TreeNode(LangUtil.translate("计算"),typeCalc);
        item.tip = item.title;
        item.index = 64;
        item.holder = this;

        itemList.add(item);

        for (int i = 0; i < argvList.size(); ++i) {
            VcMercatorArgv pArgv = ((VcMercatorArgv)argvList.get(i));
            String szPrefix = "";
            // A "g" is put before the source position only when the point's iOffsetLl flag is set
            // and MapUtils.isWithinBounds accepts the fDx, fDy pair.
            if (pArgv.iOffsetLl != 0 && MapUtils.isWithinBounds(pArgv.fDx, pArgv.fDy))
                szPrefix = "g";
            // Source longitude and latitude are shown from fDx and fDy, source height from fDz,
            // target XY from fRx and fRy, and target height from fRz.
            String szItemStr = LangUtil.translate("源经纬度") + ": " + szPrefix + JNIOCommon.hdtoa(pArgv.fDx) + "," + JNIOCommon.hdtoa(pArgv.fDy) + "\n" +
                    LangUtil.translate("源H") + ":" + JNIOCommon.hdtoa(pArgv.fDz) + "\n" +
                    LangUtil.translate("目标XY") + ": " + JNIOCommon.hdtoa(pArgv.fRx) + "," + JNIOCommon.hdtoa(pArgv.fRy) + "\n" +
                    LangUtil.translate("目标H") + ": " + JNIOCommon.hdtoa(pArgv.fRz);

            item = new TreeNode(szItemStr, typeArgv);

            // text-only row
            item.index = 65536;
            item.style = i;

            itemList.add(item);
        }
        // Rows are swapped in place in the adapter's own list, so notifying it is enough to
        // redraw.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows an input dialog seeded with the row's current text; only the meridian code changes a
     * field.
     */
    void editValue(TreeNode item) {
        int typeId = item.code;
        String sOld = item.value;

        DialogUtils.showInputDialog(this, szEt -> {
            // Empty input leaves the meridian as it was.
            if (szEt.isEmpty()) return;

            // The text is parsed natively from its UTF-8 bytes by JNIOCommon.batof.
            byte[] pszUtf8 = DataUtils.utf8Bytes(szEt);

            if (typeId == typeMeridian)
                meridian = JNIOCommon.batof(pszUtf8);

            // Updates only this row's text from the new meridian and redraws.
            item.syncValue();
            adapter.notifyDataSetChanged();
        }, item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), sOld, null, null, 2);
    }
}
