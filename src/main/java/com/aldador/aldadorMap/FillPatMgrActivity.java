/*
 * Lists the custom shape fill patterns of one kind, CAD or picture as chosen by the "bCadPattern"
 * extra, and lets the user toggle rows, delete, share, import from a file and export to a file, or
 * return the chosen pattern IDs to the caller. The patterns list of TreeNode rows is shared by the
 * adapter and every action, and loadPatterns rebuilds it from the native store after each change.
 * readIntentExtras must succeed before anything else runs, and the adapter must exist before the
 * first loadPatterns call. Selected rows are packed into a native message handle for sharing or
 * export, and imports are decoded into a native object list that the confirm dialog writes and
 * then frees.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.StringPairCallback;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;

public class FillPatMgrActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    TopBarViews topBar;
    TrackSetViews bottomBar;
    ListView listView;
    /**
     * Read from "iSltType": 1 makes the right button require exactly one selected row, and any
     * nonzero value hides layoutTrackDay and changes how the top bar listeners are set.
     */
    int selectType = 0;

    /**
     * Only read from the intent and echoed back as "bCompany" in the result bundle.
     */
    boolean company = false;
    /**
     * Chooses the CAD or picture variant of every native call, and the object flag 45 or 44.
     */
    boolean cadPattern; // is CAD

    /**
     * Created in onCreate before the first loadPatterns call, because that call notifies it.
     */
    ItemAdapter2 adapter = null;
    /**
     * Every node built by loadPatterns gets this code, and onItemClick toggles selection only for
     * nodes with it.
     */
    final int typeNormal = 11;
    final int typeSelectable = 11;
    /**
     * Raw list of TreeNode rows; each node's rootKind holds the pattern ID.
     */
    ArrayList patterns = new ArrayList();
    String filePath = "";

    /**
     * Packs the chosen patterns into a new native message handle that the caller owns:
     * openSelectResult hands it to FndSelectActivity, and exportToFile frees it after encoding.
     * When countShown reports zero, every row counts as chosen, so with nothing ticked the whole
     * list is shared.
     */
    public long buildSelectedMsg( String[] rsltText ) {
        int nTotal = patterns.size();
        int nSelect = TreeNode.countShown(patterns);
        long msgHand = JNIOMapSrv.NewFndMsg();
        int nCnt = 0;
        int flag = cadPattern ? 45 : 44;
        StringBuilder sb = new StringBuilder();
        for (int idx = 0; idx < nTotal; idx++) {
            TreeNode node = (TreeNode) patterns.get(idx);
            boolean checked = nSelect == 0 || node.selected;
            if (!checked)
                continue;

            long[] oGetId = new long[1];
            // A row is kept only if the ID lookup by list position returns that row's own
            // rootKind; otherwise the position no longer matches the row and it is skipped.
            if (JNIOMapSrv.GetShapeFillPatternCustomIdByIdx(cadPattern, idx, oGetId) != node.rootKind)
                continue;
            long id = oGetId[0];
            if (id == 0)
                continue;
            JNIOmShare.AddFndMsgSignObj(msgHand, id, flag);
            nCnt++;

            // nCnt has already been incremented, so the numbering in the text starts at 1.
            sb.append(JNIOCommon.FmtObjBufMsgTxt(id, flag, nCnt));
        }
        // rsltText is an optional out-parameter, and only its first slot is written.
        if (rsltText != null && rsltText.length > 0) {
            rsltText[0] = sb.toString();
        }
        return msgHand;
    }

    /**
     * Refuses a list that is present but empty, showing a message. With launch false, only that
     * check runs and no activity starts.
     */
    public static void launchImport(Activity ctx, VcMyMixData data, boolean cadPattern, boolean launch) {
        if (data != null && data.iData <= 0) {
            oFun.showMessage(ctx, StringRes.get("没有可导入的对象"));
            return;
        }
        if (launch) {
            Bundle bundle = new Bundle();
            if (data != null) {
                bundle.putSerializable("oMmdListImport", data);
            }
            bundle.putBoolean("bCadPattern", cadPattern);
            UiHelper.startActivityWithExtras(ctx, FillPatMgrActivity.class, bundle);
        }
    }

    /**
     * Rebuilds every row from the native store, then renders a 72 dp square icon for each one. The
     * getters are read from the index returned by the count call, one index at a time, until one
     * returns null.
     */
    public void loadPatterns() {
        patterns.clear();
        int cnt = JNIOMapSrv.GetShapeFillPatternInfoCnt(cadPattern, true);
        if (cadPattern) {
            int idx = cnt;
            while (true) {
                VcShapeFillCadPattern pat = JNIOMapSrv.GetShapeFillCadPatternByindex(idx);
                if (pat == null) {
                    break;
                }
                String strShow = StringRes.get("图案ID") + ": " + pat.id + "\n"
                        + StringRes.get("名称") + ": " + DataUtils.utf8String(pat.strName) + "\n"
                        + StringRes.get("大小") + ": " + StringRes.fillArg(StringRes.get("%1行"), pat.nSfcpu);

                TreeNode node = new TreeNode(strShow, typeNormal);
                node.rootKind = pat.id;
                patterns.add(node);
                ++idx;
            }
        } else {
            int idx = cnt;
            while (true) {
                VcShapeFillInfo pat = JNIOMapSrv.GetShapeFillPatternInfoByIndex(idx);
                if (pat == null) {
                    break;
                }
                String strShow = StringRes.get("图案ID") + ": " + pat.id + "\n"
                        + StringRes.get("名称") + ": " + DataUtils.utf8String(pat.strName) + "\n"
                        + StringRes.get("大小") + ": " + pat.nImgWidth + "x" + pat.nImgHeight;

                TreeNode node = new TreeNode(strShow, typeNormal);
                node.rootKind = pat.id;
                patterns.add(node);
                ++idx;
            }
        }
        int iSizeIcon = AppUtil.dpToPx(this, 72);
        // The render type is 3 for CAD patterns and 2 for picture patterns, and each row's
        // rootKind identifies the pattern to draw.
        int nType = cadPattern ? 3 : 2;
        int nCntPat = patterns.size();
        for (int iCntPat = 0; iCntPat < nCntPat; iCntPat++) {
            TreeNode node = (TreeNode) patterns.get(iCntPat);
            node.index = 1052672;
            byte[] imgData = JNIOMapSrv.MakeShapeFillPatternShowImg(iSizeIcon, iSizeIcon, nType,
                    node.rootKind, 0xFF808080, 0xFFFFFF, 0, 0.0, 0.0, 0);
            node.icon = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no intent extras the activity closes at once, before any layout is set.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        VcMyMixData listImport = null;
        if (bundle != null) {
            filePath = bundle.getString("strPath", "");
            // A file path takes precedence: the serialized import list is read only when "strPath"
            // is absent or empty.
            if (filePath.isEmpty()) {
                Object oListShow = bundle.getSerializable("oMmdListImport");
                listImport = DataUtils.castObject(oListShow, VcMyMixData.class);
            }
        }

        setContentView(ResourceIds3.listTitleBottomLayout);
        listView = findViewById(ViewIds.listView);

        topBar = new TopBarViews(this);
        bottomBar = new TrackSetViews(this);

        setButtonTexts();

        if (selectType > 0) {
            UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, View.GONE);
        }

        listView.setOnItemClickListener(this);

        this.topBar.setClickListeners(this, selectType != 0);
        bottomBar.setClickListener(this);

        adapter = new ItemAdapter2(this, patterns);
        listView.setAdapter(adapter);

        // Runs after the adapter is set, so the list is populated before any import dialog opens
        // over it.
        loadPatterns();

        if (listImport != null) {
            confirmImport(listImport, true);
        }

        if (!filePath.isEmpty()) {
            importFromFile(filePath);
        }

        // Back is handled like the left button: the activity finishes with an empty bundle, so no
        // pattern IDs are returned.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                returnEmptyResult();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.leftButton) {
            returnEmptyResult();
            return;
        }
        if (v == topBar.rightButton) {
            // The returned IDs are the rootKind values of the rows that listShown returns.
            // Single-select mode rejects any count other than one, and other modes reject zero.
            ArrayList selected = TreeNode.listShown(patterns);
            int nSelect = selected.size();
            if (selectType == 1) { // iSltType
                if (nSelect != 1) {
                    oFun.showMessage(this, StringRes.get("请选择单个条目"));
                    return;
                }
            } else if (nSelect <= 0) {
                oFun.showMessage(this, StringRes.get("请至少选择1个条目"));
                return;
            }
            ArrayList<Integer> idsRet = new ArrayList<>();
            for (Object obj : selected) {
                idsRet.add(((TreeNode) obj).rootKind);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("bCadPattern", cadPattern);
            bundle.putBoolean("bCompany", company);
            bundle.putIntegerArrayList("IntArrayListIdPat", idsRet);
            UiHelper.finishOkWithExtras(this, bundle);
            return;
        }
        // Despite its field name, this button inverts the selection on every row, as its "反选"
        // label set in setButtonTexts shows.
        if (v == bottomBar.buttonBack) {
            for (Object obj : patterns) {
                TreeNode node = (TreeNode) obj;
                node.selected = !node.selected;
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // Deletes each row whose selected flag is set, after a confirm dialog, then reloads the
        // list from the native store.
        if (v == bottomBar.buttonOk) {
            if (TreeNode.countShown(patterns) == 0) {
                oFun.showMessage(this, StringRes.get("请至少选择1个条目"));
                return;
            }
            String msg = StringRes.get(cadPattern ? "确定要删除选中的CAD图案吗？" : "确定要删除选中的图片图案吗？");
            final FillPatMgrActivity self = this;
            oFun.showConfirmDialog(this, null, msg, (dialog, which) -> {
                for (Object obj : patterns) {
                    TreeNode node = (TreeNode) obj;
                    if (!node.selected)
                        continue;
                    int id = node.rootKind;
                    JNIOMapSrv.DbDelShapeFillPattern(cadPattern, id);
                }
                self.loadPatterns();
            });
            return;
        }
        if (v == bottomBar.buttonShareA) {
            if (oFun.checkShareAllowed(this, false)) {
                runWithConfirm(false);
            }
            return;
        }
        // Opens the file picker filtered to this pattern kind's extensions. A returned path is
        // handled in onActivityResult under request code 21101.
        if (v == bottomBar.buttonShareB) {
            FileSelectActivity.startWithExts(this, cadPattern
                    ? OvFileFlags.eExtsShapeFillCad
                    : OvFileFlags.eExtsShapeFillPic);
            return;
        }
        if (v == bottomBar.buttonShareC) {
            runWithConfirm(true);
            return;
        }
    }

    /**
     * Shows a confirmation that includes the total and selected counts, then exports to a file
     * when isExport is true, or otherwise opens the share screen.
     */
    void runWithConfirm(final boolean isExport) {
        final FillPatMgrActivity self = this;
        oFun.confirmSelectAction(this, isExport, patterns.size(), TreeNode.countShown(patterns), () -> {
            if (isExport) {
                self.exportToFile();
            } else {
                self.openSelectResult();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> ad, View v, int position, long id) {
        if (ad == listView) {
            TreeNode node = (TreeNode) patterns.get(position);
            if (node == null)
                return;
            final int code = node.code;
            StringRes.touch(code);
            // Only nodes with typeNormal toggle; loadPatterns gives every node that code.
            if (code == typeNormal) {
                node.selected = !node.selected;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative value means UiHelper has already handled this result.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (bundle == null)
            return;
        if (requestCode == 21101) {
            importFromFile(bundle.getString("strPath"));
            return;
        }
        // Stores the chosen value index on the row at position iData and refreshes that row's
        // value.
        if (requestCode == 11) {
            int nSelect = bundle.getInt("nSelect");
            int iData = bundle.getInt("iData");
            TreeNode node = (TreeNode) patterns.get(iData);
            if (node == null)
                return;
            node.valueIndex = nSelect;
            node.syncValue();
            adapter.notifyDataSetChanged();
        }
    }

    void openSelectResult() {
        String[] rsltText = new String[1];
        long msgHand = buildSelectedMsg(rsltText);
        FndSelectActivity.startWithMsg(this, msgHand, rsltText[0]);
    }

    /**
     * Asks for a save location with this kind's file extension. The callback then encodes the
     * chosen rows to the long path, frees the message in every case and reports whether the encode
     * worked.
     */
    void exportToFile() {
        StringPairCallback saveOvx = (longPath, shortPath) -> {
            long msgHand = buildSelectedMsg(null);
            boolean encodeRet = JNIOCommon.OvobjEncodeF(longPath, msgHand, null);
            JNIOMapSrv.FreeSrvMsg(msgHand, 1);
            if (encodeRet) {
                oFun.showMessage(this, StringRes.get("操作成功"));
            } else {
                oFun.showMessage(this, StringRes.get("保存文件失败"));
            }
        };
        final String ext = JNIOCommon.GetOvFileExt(cadPattern ? OvFileFlags.eExtsShapeFillCad : OvFileFlags.eExtsShapeFillPic);
        String title = StringRes.get(cadPattern ? "自定义图案管理(CAD)" : "自定义图案管理(图片)");
        DialogUtils.showSaveFileDialog(this, title, ext, saveOvx);
    }

    /**
     * Bundle defaults apply to missing keys, so a bare intent gives picture mode, company false
     * and selectType 0.
     */
    boolean readIntentExtras() {
        BaseBundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        company = bundle.getBoolean("bCompany");
        cadPattern = bundle.getBoolean("bCadPattern");
        selectType = bundle.getInt("iSltType");
        return true;
    }


    /**
     * Decodes a pattern file into a new native message. On a nonzero code the message is freed and
     * the decoder's error text is shown. On success, ownership of the extracted list passes to
     * confirmImport with bFreeList true, and the message itself is freed once the dialog has been
     * shown.
     */
    void importFromFile(String path) {
        byte[] inPathBuf = DataUtils.utf8Bytes(path);
        long retMsg = JNIOMapSrv.NewFndMsg();
        int ret = JNIOCommon.OvobjDecodeF(retMsg, inPathBuf, null);
        if (ret != 0) {
            JNIOMapSrv.FreeSrvMsg(retMsg, 1);
            oFun.showMessage(this, JNIOCommon.GetOvobjDecodeErrTxt(ret));
            return;
        }
        int flag = cadPattern ? 45 : 44;
        VcMyMixData listImport = JNIOmShare.GetFndMsgObjListBuf(retMsg, flag);
        confirmImport(listImport, true);
        JNIOMapSrv.FreeSrvMsg(retMsg, 1);
    }

    /**
     * Lists every incoming pattern as numbered lines such as "1. name" and marks entries that
     * cannot be imported. For CAD patterns, an ID that already exists gives flag 1. For pictures,
     * a zero image hash gives -1 and a hash already in the store gives 1. Any nonzero flag appends
     * a duplicate or error tag and sets skip[i]. With bFreeList set, both dialog buttons free the
     * native list.
     */
    public void confirmImport(VcMyMixData import_data, boolean bFreeList) {
        if (import_data == null)
            return;
        final long llData = import_data.llData;
        final int iData = import_data.iData;
        final int nType = cadPattern ? 45 : 44;
        // An empty list returns here without freeing it, even when bFreeList is set.
        if (iData <= 0) {
            oFun.showMessage(this, StringRes.get("没有可导入的对象"));
            return;
        }
        String strTitle = StringRes.format("%s(%s)", StringRes.get("自定义图案"),
                cadPattern ? "CAD" : StringRes.get("图片"));

        StringBuilder msg = new StringBuilder();
        final boolean[] skip = new boolean[iData];
        String sep = "";
        for (int i = 0; i < iData; i++) {
            int flag = 0;
            if (cadPattern) {
                VcShapeFillCadPattern cadPat = JNIOConvObj.MyGetShapeFillCadPattern(llData, i);
                msg.append(StringRes.format("%s%d. %s", sep, i + 1, DataUtils.utf8String(cadPat.strName)));
                flag = JNIOMapSrvFunc.FindShapeFillCadPatternById(cadPat.id, null) != null ? 1 : 0;
            } else {
                VcShapeFillInfo picPat = JNIOConvObj.MyGetVcShapeFillInfo(llData, i);
                msg.append(StringRes.format("%s%d. %s", sep, i + 1, DataUtils.utf8String(picPat.strName)));
                int hash = JNIOCommon.GetHImagePicHash(picPat.lpImgData, picPat.nImgDataLen);
                if (hash == 0) {
                    flag = -1;
                } else {
                    flag = JNIOMapSrv.FindShapeFillPatternInfo(hash) != null ? 1 : 0;
                }
            }

            if (flag != 0) {
                String flagText = StringRes.get(flag == 1 ? "重复" : "错误");
                msg.append(StringRes.format("[%s, %s]", flagText, StringRes.get("忽略")));
            }
            skip[i] = flag != 0;
            sep = "\n";
        }

        msg.append(StringRes.format("\n%s", StringRes.get("确定要导入吗？")));
        FillPatMgrActivity self = this;

        // Entries marked duplicate or error above are skipped. Only writes
        // returning 0 are counted, and a summary such as "(3/5)" appears only when some writes
        // failed.
        VoidCallback btnYes = () -> {
            int cntDone = 0;
            int nTry = 0;
            for (int i = 0; i < iData; i++) {
                if (skip[i])
                    continue;
                nTry++;
                int ret = 0;
                if (cadPattern) {
                    ret = JNIOMapSrv.DbWriteShapeFillCadPattern(llData, i);
                } else {
                    ret = JNIOMapSrv.DbWriteShapeFillPicPattern(llData, i);
                }
                if (ret == 0) {
                    cntDone++;
                }
            }
            // The list is freed only after all writes have finished, because each write reads
            // entry i of llData.
            if (bFreeList) {
                JNIOmShare.FreeMapObjList(nType, llData, iData, 1);
            }
            self.loadPatterns();
            if (cntDone == nTry)
                return;
            oFun.showMessage(self, StringRes.format("%s(%d/%d)", StringRes.get("操作完成"), cntDone, nTry));
        };
        // Declining imports nothing; it only releases the list when this dialog owns it.
        DialogInterface.OnClickListener btnNo = (dialog, which) -> {
            if (bFreeList) {
                JNIOmShare.FreeMapObjList(nType, llData, iData, 1);
            }
        };
        oFun.showYesNoDialog(this, strTitle, msg.toString(), (dialog, which) -> btnYes.invoke(),
                null, btnNo, null);

    }

    /**
     * onClick dispatches on these same button fields, so the labels set here define what each
     * button appears to do: the back button inverts, the OK button deletes, and the A, B and C
     * share buttons share, import and export.
     */
    void setButtonTexts() {
        UiHelper.setTextIfChanged(topBar.titleText, StringRes.get(cadPattern ? "自定义图案管理(CAD)" : "自定义图案管理(图片)"));
        UiHelper.setTextIfChanged(topBar.rightButton, StringRes.get("选择"));

        UiHelper.setTextIfChanged(bottomBar.buttonBack, StringRes.get("反选"));
        UiHelper.setTextIfChanged(bottomBar.buttonOk, StringRes.get("删除"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareA, StringRes.get("分享"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareB, StringRes.get("导入"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareC, StringRes.get("导出"));
    }

    /**
     * Used by the left button and by the back key: the activity finishes with a bundle that
     * carries no IDs or flags.
     */
    public void returnEmptyResult() {
        Bundle bundle = new Bundle();
        UiHelper.finishOkWithExtras(this, bundle);
    }
}
