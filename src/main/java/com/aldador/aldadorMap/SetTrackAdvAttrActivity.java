/*
 * Shows and edits the extended track attributes: five custom track styles, two custom data fields,
 * and integer and floating-point point extensions. loadAttrs pulls the native attribute block into
 * the VcMapTrackAdvAttr held in attrs. rebuildItemList then flattens it into TreeNode rows, and
 * each row's code decides how taps, switch changes and text edits write back into attrs. Only the
 * save button pushes attrs back to the native side. Share, export and reset work on the native
 * block directly. Imports arrive as native buffer handles from the intent, a file path or the file
 * picker, and confirmImport asks before copying one in.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class SetTrackAdvAttrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener {
    //region 变量
    TextView titleView;
    Button closeButton;
    Button saveButton;
    ListView listView;
    LinearLayout hiddenLayout;
    Button shareButton;
    Button importButton;
    Button extraButton;
    Button exportButton;
    Button resetButton;
    VcMapTrackAdvAttr attrs;
    ArrayList<TreeNode> items = new ArrayList<>();
    ToggleListAdapter adapter = null;
    String filePath = "";

    /**
     * Row codes for style n are 10n+1 for the enable switch, 10n+2 for the detail row and 10n+3
     * for the title; style 2, for example, uses 21, 22 and 23. The data-type codes are also
     * compared with requestCode in onActivityResult.
     */
    final int styleCheckId0 = 1;
    final int styleDetailId0 = 2;
    final int styleNameId0 = 3;

    final int styleCheckId1 = 11;
    final int styleDetailId1 = 12;
    final int styleNameId1 = 13;

    final int styleCheckId2 = 21;
    final int styleDetailId2 = 22;
    final int styleNameId2 = 23;

    final int styleCheckId3 = 31;
    final int styleDetailId3 = 32;
    final int styleNameId3 = 33;

    final int styleCheckId4 = 41;
    final int styleDetailId4 = 42;
    final int styleNameId4 = 43;

    final int dataTypeId1 = 121;
    final int dataNameId1 = 122;

    final int dataTypeId2 = 131;
    final int dataNameId2 = 132;

    final int ptIntCheckId = 141;
    final int ptIntNameId = 142;

    final int ptDoubleCheckId = 151;
    final int ptDoubleNameId = 152;
    //endregion

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        // Handle of a native attribute buffer passed in by the caller; 0 means none was given.
        long lpAdvAttrImport = 0;
        super.onCreate( savedInstanceState );

        Intent it = getIntent();
        Bundle bd = it.getExtras();

        if (bd != null)
        {
            // A non-empty strPath takes priority, and the buffer handle is only read when no path
            // is present. The "" default keeps isEmpty from being called on null.
            if (bd.getString("strPath", "").isEmpty())
            {
                lpAdvAttrImport = bd.getLong("lpAdvAttrImport");
            }
            else
            {
                filePath = bd.getString("strPath");
            }
        }

        setContentView( R.layout.activity_lp1 );

        titleView = (TextView) findViewById(R.id.lp1_title);
        closeButton = (Button) findViewById( R.id.lp1_btnClose);
        saveButton = (Button) findViewById(R.id.lp1_btnOk);
        listView = (ListView) findViewById( R.id.lp1_lv);
        hiddenLayout = (LinearLayout) findViewById(R.id.lp1_panel_right);
        shareButton = (Button) findViewById( R.id.lp1_btn1);
        importButton = (Button) findViewById(R.id.lp1_btn2);
        extraButton = (Button) findViewById(R.id.lp1_btn3);
        exportButton = (Button) findViewById(R.id.lp1_btn4);
        resetButton = (Button) findViewById(R.id.lp1_btn5);

        setLabels();

        UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);

        closeButton.setOnClickListener( this );
        saveButton.setOnClickListener( this );

        listView.setOnItemClickListener( this );
        UiHelper.setVisibilityIfChanged(hiddenLayout, View.GONE);
        shareButton.setOnClickListener( this );
        importButton.setOnClickListener( this );
        extraButton.setOnClickListener( this );
        exportButton.setOnClickListener( this );
        resetButton.setOnClickListener( this );

        // The adapter must exist before loadAttrs, because rebuildItemList ends by notifying it.
        adapter = new ToggleListAdapter( this, items );
        listView.setAdapter( adapter );

        // 获取数据
        loadAttrs();

        // Imports are offered only after the current attributes are loaded, so accepting the
        // overwrite can reload over a populated list.
        if (lpAdvAttrImport != 0) {
            confirmImport(lpAdvAttrImport);
        }

        if (!filePath.isEmpty())
        {
            final String fPath = filePath;
            importFromFile(fPath);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // A non-negative return means the helper consumed this result, so nothing below runs for
        // it.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }

        BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
        if (bd == null)
            return;

        // 接收到选择的结果
        long reqId = requestCode;
        // This request code returns a picked file in strPath, which goes through the same
        // load-and-confirm path as a path given at launch.
        if(requestCode == 21101)
        {
            final String fPath = bd.getString("strPath");
            importFromFile(fPath);
            return;
        }

        if( reqId == dataTypeId1 || reqId == dataTypeId2 )
        {
            // 自定义数据类型弹出单选框接收到结果
            int nSelect = bd.getInt("nSelect");
            int iData = bd.getInt("iData");

            // iData carries the list position of the row that opened the picker. This relies on
            // rebuildItemList producing the same row order in the meantime.
            TreeNode item = items.get(iData);
            if( item == null )
                return;

            // Both the row's display index and the matching type byte in attrs are updated. The
            // list therefore matches attrs without a full rebuild.
            item.valueIndex = nSelect;
            item.syncValue();
            adapter.notifyDataSetChanged();

            if( reqId == dataTypeId1 )
                attrs.bTypeData1 = nSelect;
            else
                attrs.bTypeData2 = nSelect;
        }
    }

    @Override
    public void onClick( View zv )
    {

        // Close skips the VIP check and never calls SetMapTrackAdvAttrOpt, so unsaved edits in
        // attrs are dropped.
        if( zv == closeButton )
        {
            finish();
            return;
        }

        // okd button or other
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                doMyClick( zv );
            }
        };

        // For non-VIP users, the action is not run here. It is attached as the listener of the tip
        // dialog's single button instead.
        if( JNIOMapSrv.IsVip() == false )
        {
            String strFunction = LangUtil.translate("轨迹属性扩展设置");
            String strTip = LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), strFunction);
            oFun.showButtonDialog(SetTrackAdvAttrActivity.this, null, strTip, listener, LangUtil.translate("确定"));
            return;
        }

        // VIP users run the action at once; the null dialog is never read by the listener.
        listener.onClick(null, 0);
    }

    /**
     * Dispatches by which button was pressed. Save is the only branch that sends attrs itself; the
     * others use the native copy.
     */
    public void doMyClick( View zv )
    {
        if( zv == saveButton )
        {
            // Writes the edited attrs to the native side before closing. The activity still
            // finishes through finishCancelled rather than with a result.
            JNIOMapSrv.SetMapTrackAdvAttrOpt( attrs, true );
            UiHelper.finishCancelled(this);
            return;
        }

        if( zv == shareButton )
        {
            if( oFun.checkCanShare(this, false) == false )
                return;
            String strTxt = JNIOCommon.FmtTrackExtAttrSendTxt();

            // Builds a friend message and attaches the current native attribute block to it. The
            // block is read from GetMapTrackAdvAttrP, not from attrs.
            long lpShareMsg = JNIOMapSrv.NewFndMsg();
            long lpTrackInfo = JNIOMapSrv.GetMapTrackAdvAttrP(false);
            JNIOmShare.AddFndMsgSignObj(lpShareMsg, lpTrackInfo, 34 );

            FndSelectActivity.startWithMsg(this, lpShareMsg, strTxt);
            return;
        }

        if( zv == importButton )
        {
            FileSelectActivity.startWithExts( this, IntConstants.FILE_TYPE_TRACK_ADV_ATTR );
            return;
        }

        if( zv == exportButton )
        {
            // The suggested name is built from the extension registered for the track-attribute
            // file type.
            String suggestedName = JNIOCommon.GetOvFileExt(IntConstants.FILE_TYPE_TRACK_ADV_ATTR);
            DialogUtils.showSaveFileDialog(this, LangUtil.translate("轨迹扩展属性"), suggestedName, (path, extra) -> {
                // Saves the native block returned by GetMapTrackAdvAttrP, not the in-memory attrs,
                // and reports success or failure with a message.
                if (JNIOCommon.SaveTrackAdvAttrToFile(path, JNIOMapSrv.GetMapTrackAdvAttrP(false))) {
                    oFun.showMessage(this, LangUtil.translate("操作成功"));
                } else {
                    oFun.showMessage(this, LangUtil.translate("保存文件失败"));
                }
            });
            return;
        }

        if( zv == resetButton )
        {
            // After confirmation, the native attributes are reset and then reloaded into attrs.
            // Any unsaved edits are discarded.
            oFun.showConfirmDialog(this, null, LangUtil.translate("您确定要恢复默认配置吗？"), (dialog, which) -> {
                JNIOMapSrv.ResetMapTrackAdvAttr(true);
                loadAttrs();
            });
            return;
        }
    }

    @Override
    public void onItemClick( AdapterView<?> adapterView, View view, int position, long id )
    {
        // Only taps on this activity's own list are handled.
        if( adapterView != listView )
            return;

        TreeNode item = items.get(position);
        if (item == null)
            return;

        //放开了类型的选项直接切换
        if( item.index == 111 )
        {
            // Rows with index 111 are switch rows. A tap anywhere on the row toggles them by
            // feeding the opposite of selected into the same handler the switch uses.
            item.slipListener.onSlipChanged(item.switchButton, !item.selected);
        }

        int submenu = item.code;
        LangUtil.discard( submenu );
        // 自定义轨迹类别
        switch ( submenu )
        {
            // Each detail row opens the class manager for its style number, 0 to 4.
            case styleDetailId0:
                MapTrackClassMgrActivity.launch(this, 0 );
                return;
            case styleDetailId1:
                MapTrackClassMgrActivity.launch( this, 1 );
                return;
            case styleDetailId2:
                MapTrackClassMgrActivity.launch( this, 2 );
                return;
            case styleDetailId3:
                MapTrackClassMgrActivity.launch( this, 3 );
                return;
            case styleDetailId4:
                MapTrackClassMgrActivity.launch( this, 4 );
                return;

            default:
                break;
        }

        // Type rows open a single-choice picker. The picker's answer comes back through
        // onActivityResult, keyed by the row position.
        if( submenu == dataTypeId1 || submenu == dataTypeId2 )
        {
            // 单选框，启动弹出单选框窗口
            SingleCheckActivity.launchFromItem(this, position, item);
            return;
        }

        // 标题，文本输入框
        if( submenu == styleNameId0 ||
                submenu == styleNameId1 ||
                submenu == styleNameId2 ||
                submenu == styleNameId3 ||
                submenu == styleNameId4 ||
                submenu == dataNameId1 ||
                submenu == dataNameId2 ||
                submenu == ptIntNameId ||
                submenu == ptDoubleNameId )
        {
            editItemText(item);
            return;
        }
    }

    @Override
    public void onSlipChanged( View view, boolean checkState )
    {
        // Maps the switch view back to its row. A view without a row is ignored.
        TreeNode item = TreeNode.fromSwitchView(view);
        if (item == null)
            return;

        // 存储塞入数据中
        int submenu = item.code;
        // The row's selected flag and the attrs byte are both updated, so a later row tap toggles
        // from the right state.
        item.selected = checkState;

        // Flags are stored as byte 1 or 0 in attrs. Codes without a branch change only the row.
        if( submenu == styleCheckId0 )
            attrs.bUseStyle0 = (byte) (checkState ? 1 : 0);
        else if( submenu == styleCheckId1 )
            attrs.bUseStyle1 = (byte) (checkState ? 1 : 0);
        else if( submenu == styleCheckId2 )
            attrs.bUseStyle2 = (byte) (checkState ? 1 : 0 );
        else if( submenu == styleCheckId3 )
            attrs.bUseStyle3 = (byte) (checkState ? 1 : 0 );
        else if( submenu == styleCheckId4 )
            attrs.bUseStyle4 = (byte) (checkState ? 1 : 0 );
        else if( submenu == ptIntCheckId )
            attrs.bUsePtInt = (byte) (checkState ? 1 : 0 );
        else if( submenu == ptDoubleCheckId )
            attrs.bUsePtDouble = (byte) (checkState ? 1 : 0 );

        // Redraws the list so the new switch state is shown.
        adapter.notifyDataSetChanged();
    }

    //region 功能函数

    void setLabels() {
        // Every visible label is passed through LangUtil.translate before it is set.
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("轨迹属性扩展设置"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
        UiHelper.setTextIfChanged(shareButton, LangUtil.translate("分享"));
        UiHelper.setTextIfChanged(importButton, LangUtil.translate("导入"));
        UiHelper.setTextIfChanged(exportButton, LangUtil.translate("导出"));
        UiHelper.setTextIfChanged(resetButton, LangUtil.translate("默认"));
    }

    /**
     * Reloads attrs from the native side and rebuilds every row. Any in-memory edits are replaced.
     */
    void loadAttrs() {

        long pAdvAttr = JNIOMapSrv.GetMapTrackAdvAttrP(false);
        attrs = JNIOConvObj.GetMapTrackAdvAttrObj( pAdvAttr );
        // Falls back to a fresh object when conversion yields null, so later code can always
        // dereference attrs.
        if (attrs == null)
            attrs = new VcMapTrackAdvAttr();

        rebuildItemList();
    }

    /**
     * Appends three rows for one style: an enable switch (index 111), a detail row and a title row
     * (both index 112). An index outside 0 to 4 adds nothing; index 3, for example, adds codes 31,
     * 32 and 33.
     */
    void addStyleItems( int nStyleIndex )
    {
        byte bUse = 0;
        // Placeholder only; every accepted index replaces it with the style's stored name bytes.
        byte[] sName = new byte[1];
        String strTitle = "";
        int resIdCheck = 0;
        int resIdDetail = 0;
        int resIdName = 0;

        if( nStyleIndex == 0 )
        {
            bUse = attrs.bUseStyle0;
            sName = attrs.sNameStyle0;

            resIdCheck = styleCheckId0;
            resIdDetail = styleDetailId0;
            resIdName = styleNameId0;
        }
        else if( nStyleIndex == 1 )
        {
            bUse = attrs.bUseStyle1;
            sName = attrs.sNameStyle1;

            resIdCheck = styleCheckId1;
            resIdDetail = styleDetailId1;
            resIdName = styleNameId1;
        }
        else if( nStyleIndex == 2 )
        {
            bUse = attrs.bUseStyle2;
            sName = attrs.sNameStyle2;

            resIdCheck = styleCheckId2;
            resIdDetail = styleDetailId2;
            resIdName = styleNameId2;
        }
        else if( nStyleIndex == 3 )
        {
            bUse = attrs.bUseStyle3;
            sName = attrs.sNameStyle3;

            resIdCheck = styleCheckId3;
            resIdDetail = styleDetailId3;
            resIdName = styleNameId3;
        }
        else if( nStyleIndex == 4 )
        {
            bUse = attrs.bUseStyle4;
            sName = attrs.sNameStyle4;

            resIdCheck = styleCheckId4;
            resIdDetail = styleDetailId4;
            resIdName = styleNameId4;
        }
        else
            return;

        // The style number is filled into the translated title, so style 0 is shown with the
        // number 0.
        strTitle = LangUtil.fillPlaceholders(LangUtil.translate("自定义轨迹类别%1"), nStyleIndex);

        TreeNode item = null;
        // 使用自定义轨迹
        item = new TreeNode( strTitle, resIdCheck );
        item.index = 111;
        item.selected = bUse != 0 ? true : false;
        item.slipListener = this;

        items.add(item);

        strTitle = LangUtil.translate("详情");
        item = new TreeNode( strTitle, resIdDetail );
        item.index = 112;
        item.value = LangUtil.translate("点击设置");

        items.add(item);

        strTitle = LangUtil.translate("标题");
        item = new TreeNode( strTitle, resIdName );
        item.index = 112;
        item.value = DataUtils.bytesToString(sName);

        items.add(item);
    }

    /**
     * Shows a summary of the incoming attributes and asks before overwriting. The native buffer is
     * freed by both buttons' listeners, and freeing happens only after the copy in the overwrite
     * path.
     */
    void confirmImport(final long lpAdvAttrImport)
    {
        String strTxt = "";
        strTxt += JNIOCommon.GetMapTrackAdvAttrInfoTxt(lpAdvAttrImport);
        strTxt += LangUtil.translate("确定要覆盖吗？");

        DialogInterface.OnClickListener lsn = (dialog, which) -> {
            // Copies the imported block over the current attributes before freeing it, then
            // reloads so the list shows the result.
            JNIOMapSrv.SetMapTrackAdvAttrCpyP(lpAdvAttrImport, true);
            JNIOMapSrv.FreeOmapBuf(lpAdvAttrImport, 34);
            loadAttrs();
        };
        DialogInterface.OnClickListener lsnNewAdd = (dialog, which) -> JNIOMapSrv.FreeOmapBuf(lpAdvAttrImport, 34);

        oFun.showTwoButtonDialog(this, LangUtil.translate("轨迹扩展属性"), strTxt, lsn,
                LangUtil.translate("覆盖"), lsnNewAdd, null);
    }

    void importFromFile( final String strPath )
    {
        // A handle of 0 means the file could not be loaded.
        long lpAdvAttrImport = JNIOCommon.LoadTrackAdvAttrFromFileP(strPath);
        if (lpAdvAttrImport == 0) {
            oFun.showMessage(this, LangUtil.translate("操作失败"));
            return;
        }

        confirmImport(lpAdvAttrImport);
    }

    /**
     * Rows must always be added in this fixed order, because list positions are used as keys by
     * onItemClick and by the picker result. The order is 15 style rows, two type/title pairs, one
     * spacer, then the integer and floating-point switch/title pairs: 24 rows in all.
     */
    public void rebuildItemList() {
        // 清空列表并添加父项和子项
        items.clear();

        addStyleItems(0);
        addStyleItems(1);
        addStyleItems(2);
        addStyleItems(3);
        addStyleItems(4);

        // 自定义数据1

        TreeNode item = null;
        String strTitle = "";

        // One list of choices is shared by both type rows. Its positions 0, 1 and 2 are the values
        // stored in bTypeData1 and bTypeData2.
        ArrayList<String> names = new ArrayList<String>();
        names.add(LangUtil.translate("无"));
        names.add(LangUtil.translate("时间"));
        names.add(LangUtil.translate("整数"));

        // 类型
        strTitle = LangUtil.format( "%s1", LangUtil.translate("自定义数据") );
        item = new TreeNode( strTitle, dataTypeId1 );
        item.index = 112;
        item.names = names;
        // The stored type byte selects the shown choice. syncValue follows each valueIndex change,
        // here and in onActivityResult.
        item.valueIndex = attrs.bTypeData1;
        item.syncValue();

        items.add(item);

        // 名称
        strTitle = LangUtil.translate("标题");
        item = new TreeNode( strTitle, dataNameId1 );
        item.index = 112;
        item.value = DataUtils.bytesToString(attrs.sNameData1);

        items.add(item);

        // 自定义数据2

        strTitle = LangUtil.format( "%s2", LangUtil.translate("自定义数据") );
        item = new TreeNode( strTitle, dataTypeId2 );
        item.index = 112;
        item.names = names;
        item.valueIndex = attrs.bTypeData2;
        item.syncValue();

        items.add(item);

        // 名称
        strTitle = LangUtil.translate("标题");
        item = new TreeNode( strTitle, dataNameId2 );
        item.index = 112;
        item.value = DataUtils.bytesToString(attrs.sNameData2);

        items.add(item);

        // 整数数据

        item = new TreeNode("", -1);
        items.add(item); // 留个间隙

        strTitle = LangUtil.translate("启用整数扩展");
        item = new TreeNode( strTitle, ptIntCheckId );
        item.index = 111;
        item.selected = attrs.bUsePtInt != 0;
        item.slipListener = this;

        items.add(item);

        // 名称
        strTitle = LangUtil.translate("标题");
        item = new TreeNode( strTitle, ptIntNameId );
        item.index = 112;
        // Unlike the style and data titles, the point-extension titles are passed through
        // translate before display.
        item.value = LangUtil.translate(DataUtils.bytesToString(attrs.sNamePtInt));

        items.add(item);

        // 浮点数数据

        strTitle = LangUtil.translate("启用浮点数扩展");
        item = new TreeNode( strTitle, ptDoubleCheckId );
        item.index = 111;
        item.selected = attrs.bUsePtDouble != 0;
        item.slipListener = this;

        items.add(item);

        // 名称
        strTitle = LangUtil.translate("标题");
        item = new TreeNode( strTitle, ptDoubleNameId );
        item.index = 112;
        item.value = LangUtil.translate(DataUtils.bytesToString(attrs.sNamePtDd));

        items.add(item);

        adapter.notifyDataSetChanged();
    }

    /**
     * The row's code is captured before the dialog opens. The callback converts the entered text
     * to UTF-8 bytes, stores it in the matching attrs field and shows the raw text on the row. The
     * change stays in memory until save.
     */
    void editItemText(TreeNode item) {
        final int submenu = item.code;
        String editTxt = item.value;
        DialogUtils.showSimpleInputDialog(this, editReturn -> {
            byte[] temp = DataUtils.utf8Bytes(editReturn);
            if (submenu == styleNameId0) {
                attrs.sNameStyle0 = temp;
            } else if (submenu == styleNameId1) {
                attrs.sNameStyle1 = temp;
            } else if (submenu == styleNameId2) {
                attrs.sNameStyle2 = temp;
            } else if (submenu == styleNameId3) {
                attrs.sNameStyle3 = temp;
            } else if (submenu == styleNameId4) {
                attrs.sNameStyle4 = temp;
            } else if (submenu == dataNameId1) {
                attrs.sNameData1 = temp;
            } else if (submenu == dataNameId2) {
                attrs.sNameData2 = temp;
            } else if (submenu == ptIntNameId) {
                attrs.sNamePtInt = temp;
            } else if (submenu == ptDoubleNameId) {
                attrs.sNamePtDd = temp;
            }

            item.value = editReturn;

            adapter.notifyDataSetChanged();
        }, item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), editTxt, null, null, 0);
    }
    //endregion
}
