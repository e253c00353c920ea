/*
 * Shows and edits one device's account details and map display settings. onCreate reads the device
 * id from the intent, loads its unit-list and extra-data records, fills the form and registers
 * result callbacks for command groups 66, 98 and 506. The top-bar save button validates the alpha,
 * the line width, and either the dot width or the chosen icon, then sends SetUnitInfo and waits
 * behind busyDialog until onResult receives group 66. Other buttons pick colours, switch between
 * icon and dot markers, locate, power off or open parameters, and delete the device after a
 * password check answered through group 158; onDestroy removes all four callbacks.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

import java.util.ArrayList;

public class SetUnitInfoActivity    extends ImmersiveBaseActivity
        implements CompoundButton.OnCheckedChangeListener,
            View.OnClickListener,
            DialogHandler,
            ResultCallback
{
    /**
     * Line colour as stored by applyColorButton or the picker callback; on save it goes through
     * DataUtils.withAlpha(lineColor, false) into dwLineStyle.
     */
    int lineColor;
    final int requestCodeFinish = 1;
    final int requestCodeSpare = 2;
    final int requestCodePicker = 3;
    final int requestCodePicSelect = 4;

    TopBarViews topBar;
    TextView fndTitle;
    TextView nameLabel;
    TextView deviceIdLabel;
    TextView macLabel;
    TextView modelLabel;
    TextView startTimeLabel;
    TextView expireTimeLabel;
    TextView lastConnectLabel;
    TextView typeLabel;
    TextView lineWidthLabel;
    TextView lineWidthUnitLabel;
    TextView lineColorLabel;
    /**
     * Dot colour kept the same way as lineColor; it becomes dwMarkStyle only when the dot marker
     * is chosen.
     */
    int circleColor;
    TextView circleWidthLabel;
    TextView circleWidthUnitLabel;
    TextView circleColorLabel;
    TextView alphaLabel;
    EditText nameEdit;
    EditText macSnEdit;
    EditText idEdit;
    EditText typeEdit;
    EditText createTimeEdit;
    EditText serviceEndEdit;
    EditText lastTimeEdit;
    EditText batteryEdit;
    EditText lineColorEdit;
    ImageButton lineColorButton;
    EditText circleColorEdit;
    ImageButton circleColorButton;
    EditText alphaEdit;
    CheckBox showNickCheck;
    View fndDivider;
    RelativeLayout fndHintRow;
    CheckBox bindCheck;
    Button locateButton;
    Button powerOffButton;
    Button paramsButton;
    Button deleteButton;
    RelativeLayout fndRow;
    RelativeLayout circleWidthRow;
    RelativeLayout circleAlphaRow;
    RelativeLayout tableRow;
    RelativeLayout lineStyleRow;
    TextView iconLabel;
    Button iconPickButton;
    RelativeLayout iconSettingsRow;
    TextView iconNameLabel;
    ImageButton iconPreviewButton;
    long unitId;
    /**
     * Both records come from the native client in onCreate, which finishes before building the
     * layout if either is null, so the handlers below use them without null checks.
     */
    VcUnitList unitItem = null;
    UnitExtData unitExtData = null;
    /**
     * Two-entry chooser built in onCreate: index 0 is the icon marker, index 1 the dot marker; its
     * valueIndex decides which fields save reads and which rows are visible.
     */
    TreeNode iconPicker;
    /**
     * Icon id sent as dwMarkStyle in icon mode; onCreate sets it to 1, or to the low 24 bits of
     * clrCircle when the top byte of clrCircle is zero.
     */
    int picSelId;

    public final int modeType = 1;
    long devIdExtra;
    /**
     * Progress dialog for a pending save or delete; it is cleared either by handleDialog or when
     * finishCommand in onResult returns true.
     */
    CommandProgressDialog busyDialog = null;

    @Override
    public boolean handleDialog( AlertDialog aDlg )
    {
        if( busyDialog == aDlg )
        {
            busyDialog = null;
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( ( resultCode == RESULT_OK ) )
        {
            if (requestCode == requestCodeFinish)
            {
                JNIOmClient.SendGetMyUnit();
                finish();
            }
            if( requestCode == requestCodePicSelect )
            {
                // When the extras are null, picSelId keeps its previous value and that value is
                // still loaded and previewed.
                BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
                if( bd != null )
                    picSelId = bd.getInt( "iPicSel" );
                // Database sign images are loaded into the map service before the preview asks for
                // their bitmap.
                if( JNIODef.IS_DB_SIGN_IMG( picSelId ) )
                    JNIOMapSrv.DbLoadMapSignImg( picSelId, true );

                showIconPreview( picSelId );

                return;
            }

            BaseBundle bd = UiHelper.getResultExtras(resultCode, data);

            if( bd == null )
                return;

            int nSelect = bd.getInt( "nSelect" );

            // Only a result with requestCodePicker reaches iconPicker; for other codes nd stays
            // null and nSelect is discarded.
            TreeNode nd = null;
            if( requestCode == requestCodePicker )
                nd = iconPicker;
            if( nd != null )
            {
                nd.valueIndex = nSelect;
                // syncValue refreshes the picker button text and swaps the icon and dot rows to
                // match the new index.
                nd.syncValue();
            }
        }

    }


    @Override
    public void onClick(View v) {
        if(v == topBar.leftButton)
        {
            finish();
        }
        else if(v == topBar.rightButton)
        {
            int bAlpha;
            int lineWidth;
            int circleWidth;
            int dwLineStyle;
            int dwMarkStyle;
            try {
                // atoi parses the field text; any exception it throws lands in the catch below,
                // which asks for an integer and aborts the save.
                bAlpha = JNIOCommon.atoi( UiHelper.getEditTextText( alphaEdit ) );

                // The width is read from lineColorEdit, which onCreate fills with the top byte of
                // clrFill, so a stored width of 5 round-trips as "5".
                lineWidth = JNIOCommon.atoi( UiHelper.getEditTextText( lineColorEdit ) );
                dwLineStyle = DataUtils.withAlpha(lineColor, false);

                dwMarkStyle = DataUtils.withAlpha(circleColor, false);

                // Each range check shows its limits and returns before anything is sent, e.g. a
                // width of 0 or 21 is refused.
                if( ( lineWidth < 1 ) || ( lineWidth > 20 ) )
                {
                    oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("线条宽度为%1-%2像素"), 1, 20));
                    return;
                }

                if( ( bAlpha < 1 ) || ( bAlpha > 100 ) )
                {
                    oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("线条不透明度为%1-%2"), 1, 100));
                    return;
                }
                // Icon mode: non-VIP users are stopped when the chosen id is a VIP image;
                // otherwise the dot width is forced to 0.
                if(iconPicker.valueIndex == 0 )
                {
                    if( !JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX( picSelId ) )
                    {
                        oFun.showAlert(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
                        return;
                    }
                    // icon mode: the mark style carries the selected icon id
                    dwMarkStyle = picSelId;
                    circleWidth = 0;
                }
                else
                {
                    // Dot mode reads the dot width from circleColorEdit, which holds the top byte
                    // of clrCircle, and accepts 1 to 100.
                    circleWidth =  JNIOCommon.atoi( UiHelper.getEditTextText(circleColorEdit) );
                    if( ( circleWidth < 1 ) || ( circleWidth > 100 ) )
                    {
                        oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("圆点宽度为%1-%2像素"), 1, 100));
                        return;
                    }
                }
            }
            catch( Exception e)
            {
                // All parse or validation exceptions land here; the exception text is only logged.
                AppLog.logInfo( this, e.toString() );
                oFun.showMessage(this, LangUtil.translate("请输入一个整数"));
                return;
            }
            String name = UiHelper.getEditTextText(nameEdit);

            // Group 66 is registered again just before sending, so the result still reaches
            // onResult; it must precede the send to catch a fast reply.
            OmCmdCallback.SetCmdCallback( 66, true, 0, this );
            // A true return shows the progress dialog and waits for group 66 in onResult; a false
            // return closes the screen without waiting.
            if( JNIOmClient.SetUnitInfo( unitItem.idUnit, name,
                    bAlpha, lineWidth, circleWidth,
                    dwLineStyle, dwMarkStyle, showNickCheck.isChecked(), bindCheck.isChecked() ) )
            {
                busyDialog = oFun.showCommandProgress(this, LangUtil.translate("正在保存，请稍候 ..."),
                        66, null, false);
            }
            else
                finish();
        }
        else if(v == lineColorButton)
        {
            // The picker callback repaints the button and stores the colour; applyColorButton
            // already sets lineColor, and the next line sets it again through withAlpha.
            ObjectCallback callback = new ObjectCallback() {
                @Override
                public void onObject(final Object value) {
                    int newColor = (Integer)value;
                    applyColorButton( newColor,false, lineColorButton );

                    lineColor = DataUtils.withAlpha(newColor, true);
                }
            };

            // The picker starts from the current colour passed through withAlpha(…, true).
            int color = DataUtils.withAlpha(lineColor, true);
            oFun.showColorPicker(this, color, callback);
        }
        else if(v == circleColorButton)
        {
            ObjectCallback callback = new ObjectCallback() {
                @Override
                public void onObject(final Object value) {
                    int newColor = (Integer)value;
                    applyColorButton( newColor,false, circleColorButton );

                    circleColor = DataUtils.withAlpha(newColor, true);
                }
            };

            int color = DataUtils.withAlpha(circleColor, true);
            oFun.showColorPicker(this, color, callback);
        }
        else if(v == locateButton)
        {
            // Uses unitExtData's id; when no last position is available the screen stays open with
            // a message.
            if (!AppUtils.gotoLastStaPosition(unitExtData.idUnit))
            {
                oFun.showMessage( this, LangUtil.translate("获取不到设备位置") );
                return;
            }
            finish();
            // The device list tab is closed too, so the map with the located device is what
            // remains visible.
            if(AppUtils.fndListTabActivity != null)
                AppUtils.fndListTabActivity.finish();
        }
        else if(v == deleteButton)
        {
            // The entered password is sent as UTF-8 bytes; group 158 is registered here only, and
            // its reply in onResult continues the deletion.
            InputDialogHelper.showSimpleInputDialog(this, (String password) -> {
            JNIOmClient.SendCheckPasswd(DataUtils.utf8Bytes(password));
            OmCmdCallback.SetCmdCallback(158, true, 0, SetUnitInfoActivity.this);
        }, LangUtil.translate("密码确认"), LangUtil.format("%s:", LangUtil.translate("请输入用户的登录密码以删除此设备")), null, null, null, 3);
        }
        else if(v == powerOffButton)
        {
            // The command is sent only after the warning is confirmed; the button stays disabled
            // until onResult sees group 506.
            DialogInterface.OnClickListener onClickListener =  (DialogInterface dialog, int which) ->
            {
                JNIOmClient.SendUserDevPoweroff( unitId );
                UiHelper.setEnabledIfChanged(powerOffButton, false);
            };
            oFun.showWarningDialog( this, LangUtil.translate("温馨提示"),
                            LangUtil.translate("您一旦对设备远程关机后，如需开机，需打开设备后盖，手动开机"),
                            onClickListener );
        }
        else if(v == paramsButton)
        {
            // The parameters screen receives the device id and type under the keys idDev and
            // iDevType.
            Bundle bd = new Bundle();
            bd.putLong("idDev", unitId);
            bd.putInt( "iDevType", unitItem.iType );

            UiHelper.startActivityForDefaultResult(this, UnitArgvInfoActivity.class, bd);
        }
        else if(v == iconPickButton)
        {
            // The title is set on the shared node each time before the single-choice screen is
            // launched with it.
            iconPicker.title = LangUtil.translate("设备图标");
            SingleCheckActivity.launchFromItem(this, 0, iconPicker);
        }
        else if(v == iconPreviewButton)
        {
            // The current icon id is passed in, and the chosen one comes back as iPicSel under
            // requestCodePicSelect.
            Bundle dataBd = new Bundle();
            dataBd.putInt( "iPicSel", picSelId );

            UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, requestCodePicSelect, dataBd);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure to read the id or load the records finishes the activity before
        // setContentView, so the fields stay unset.
        super.onCreate(savedInstanceState);

        if(!readDevIdExtra())       //读取intent数据
        {
            finish();
            return;
        }
        // Both lookups use the id from the intent; unitId is then taken from the loaded record.
        unitItem = JNIOmClient.GetUnitListItem( true, devIdExtra );
        unitExtData = JNIOmClient.GetUnitExtDataItem( true, devIdExtra );
        if ( unitItem == null || unitExtData == null )
        {
            finish();
            return;
        }
        unitId = unitItem.idUnit;

        setContentView(LayoutIds.setUnitInfo);
        topBar = new TopBarViews(this);
        fndTitle = (TextView)findViewById(ViewIds.fndTitle);
        nameLabel = (TextView)findViewById(ViewIds.nameLabel);
        deviceIdLabel = (TextView)findViewById(ViewIds.deviceIdLabel);
        macLabel = (TextView)findViewById(ViewIds.macLabel);
        modelLabel = (TextView)findViewById(ViewIds.modelLabel);
        startTimeLabel = (TextView)findViewById(ViewIds.startTimeLabel);
        expireTimeLabel = (TextView)findViewById(ViewIds.expireTimeLabel);
        lastConnectLabel = (TextView)findViewById(ViewIds.lastConnectLabel);
        typeLabel = (TextView)findViewById(ViewIds.typeLabel);
        lineWidthLabel = (TextView)findViewById(ViewIds.lineWidthLabel);
        lineWidthUnitLabel = (TextView)findViewById(ViewIds.lineWidthUnitLabel);
        lineColorLabel = (TextView)findViewById(ViewIds.lineColorLabel);
        circleWidthLabel = (TextView)findViewById(ViewIds.circleWidthLabel);
        circleWidthUnitLabel = (TextView)findViewById(ViewIds.circleWidthUnitLabel);
        circleColorLabel = (TextView)findViewById(ViewIds.circleColorLabel);
        alphaLabel = (TextView)findViewById(ViewIds.alphaLabel);
        nameEdit = (EditText)findViewById(ViewIds.nameEdit);
        macSnEdit = (EditText)findViewById(ViewIds.macSnEdit);
        idEdit = (EditText)findViewById(ViewIds.idEdit);
        typeEdit = (EditText)findViewById(ViewIds.typeEdit);
        createTimeEdit = (EditText)findViewById(ViewIds.createTimeEdit);
        serviceEndEdit = (EditText)findViewById(ViewIds.serviceEndEdit);
        lastTimeEdit = (EditText)findViewById(ViewIds.lastTimeEdit);
        batteryEdit = (EditText)findViewById(ViewIds.batteryEdit);
        lineColorEdit = (EditText)findViewById(ViewIds.lineColorEdit);
        lineColorButton = (ImageButton)findViewById(ViewIds.lineColorButton);
        circleColorEdit = (EditText)findViewById(ViewIds.circleColorEdit);
        circleColorButton = (ImageButton)findViewById(ViewIds.circleColorButton);
        alphaEdit = (EditText)findViewById(ViewIds.alphaEdit);
        showNickCheck = (CheckBox)findViewById(ViewIds.showNickCheck);
        fndDivider = findViewById(ViewIds.fndDivider);
        fndHintRow = (RelativeLayout)findViewById(ViewIds.fndHintRow);
        bindCheck = (CheckBox)findViewById(ViewIds.bindCheck);
        locateButton = (Button)findViewById(ViewIds.locateButton);
        powerOffButton = (Button)findViewById(ViewIds.powerOffButton);
        paramsButton = (Button)findViewById(ViewIds.paramsButton);
        deleteButton = (Button)findViewById(ViewIds.deleteButton);
        fndRow = (RelativeLayout)findViewById(ViewIds.fndRow);
        circleWidthRow = (RelativeLayout)findViewById(ViewIds.circleWidthRow);
        circleAlphaRow = (RelativeLayout)findViewById(ViewIds.circleAlphaRow);
        tableRow = (RelativeLayout)findViewById(ViewIds.tableRow);
        lineStyleRow = (RelativeLayout)findViewById(ViewIds.lineStyleRow);
        iconLabel = (TextView)findViewById(ViewIds.iconLabel);
        iconPickButton = (Button)findViewById(ViewIds.iconPickButton);
        iconSettingsRow = (RelativeLayout)findViewById(ViewIds.iconSettingsRow);
        iconNameLabel = (TextView)findViewById(ViewIds.iconNameLabel);
        iconPreviewButton = (ImageButton)findViewById(ViewIds.iconPreviewButton);

        // The labels are set before the values; the battery percentage set afterwards replaces the
        // label text that setLabelTexts writes into batteryEdit.
        setLabelTexts();
        topBar.setClickListeners( this, true );


        UiHelper.setTextIfChanged(nameEdit, DataUtils.bytesToString(unitItem.strUname));

        UiHelper.setTextIfChanged(macSnEdit, LangUtil.format("%d", JNIOmShare.GetUserDevMacSn(unitItem.idUnit)));
        UiHelper.setTextIfChanged(idEdit, LangUtil.format("%d", unitItem.idUnit));
        UiHelper.setTextIfChanged(typeEdit, JNIOCommon.GetOvUnitTypeTxt(unitItem.iType));
        UiHelper.setTextIfChanged(createTimeEdit, DateUtil.formatDateTime(unitItem.iCreateTm, "yyyy-mm-dd"));
        UiHelper.setTextIfChanged(serviceEndEdit, DateUtil.formatDateTime(unitItem.iEndServiceTm, "yyyy-mm-dd"));
        UiHelper.setTextIfChanged(lastTimeEdit, DateUtil.formatDateTime(unitItem.tmLastTime, "yyyy-mm-dd hh:mi"));
        UiHelper.setTextIfChanged(batteryEdit, LangUtil.format("%d%%", unitItem.bElec));

        // The low 24 bits give the button's RGB colour, and the top byte is the width shown below.
        // Example: clrFill 0x05FF0000 paints 0xFF0000 and shows "5".
        applyColorButton( unitItem.clrFill & 0xffffff, false, lineColorButton );
        applyColorButton( unitItem.clrCircle & 0xffffff, false, circleColorButton );
        // The >> is arithmetic, so a top byte of 0x80 or more yields a negative value, and masking
        // it gives a number far above 20.
        UiHelper.setTextIfChanged(lineColorEdit, LangUtil.format("%d", (unitItem.clrFill >> 24) & 0xffffff));
        UiHelper.setTextIfChanged(circleColorEdit, LangUtil.format("%d", (unitItem.clrCircle >> 24) & 0xffffff));
        UiHelper.setTextIfChanged(alphaEdit, LangUtil.format("%d", unitItem.iShowAlpha));

        // The stored flag is inverted: bNotShowNick == 0 means the nickname checkbox is ticked.
        showNickCheck.setChecked(unitItem.bNotShowNick == 0);
        bindCheck.setChecked(unitItem.iStaBind != 0);

        locateButton.setOnClickListener(this);
        powerOffButton.setOnClickListener(this);
        paramsButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        lineColorButton.setOnClickListener(this);
        circleColorButton.setOnClickListener(this);
        iconPickButton.setOnClickListener(this);
        iconPreviewButton.setOnClickListener(this);

        // The divider and hint row appear only for the user's own devices (idFnd == 0).
        UiHelper.setVisibilityIfChanged(fndDivider, unitItem.idFnd == 0 ? View.VISIBLE: View.GONE);
        UiHelper.setVisibilityIfChanged(fndHintRow, unitItem.idFnd == 0 ? View.VISIBLE: View.GONE);

        // own devices of type 2 and above show the extra rows; power off only for type 2
        int iSetFnd = View.GONE;
        int canSet = View.GONE;
        int canOp = View.GONE;
        if( unitItem.idFnd == 0 && unitItem.iType >= 2 )
        {
            iSetFnd = View.VISIBLE;
            canSet = View.VISIBLE;
            canOp = unitItem.iType == 2 ? View.VISIBLE : View.GONE;
        }

        // A friend's device gets a title of the form "id[name]" placed into the translated
        // template.
        if( unitItem.idFnd > 0 )
        {
            String fndName = JNIOmClient.GetOsFndName(false, true, unitItem.idFnd);
            fndName = LangUtil.format("%d[%s]", unitItem.idFnd, fndName);
            String fndTitleStr = LangUtil.fillPlaceholders(LangUtil.translate("%1的设备"), fndName);

            UiHelper.setTextIfChanged(fndTitle, fndTitleStr);
            UiHelper.setVisibilityIfChanged(fndTitle, View.VISIBLE);
        }

        int iicon = 0;
        ArrayList<String> iconNames = new ArrayList<String>();

        // A zero top byte in clrCircle means the low 24 bits hold an icon id, so icon mode (index
        // 0) is chosen; otherwise the dot mode is chosen and picSelId stays 1.
        int clrFill = unitItem.clrCircle & 0xffffff;
        boolean bShowColor = ( ( ( unitItem.clrCircle >> 24 ) & 0xffffff ) == 0 );
        iconNames.add( LangUtil.translate("图标") );
        iconNames.add( LangUtil.translate("圆点") );
        picSelId = 1;
        if( bShowColor )
            picSelId = clrFill;
        else
            iicon = 1;

        // The preview is drawn before the picker exists; showIconPreview only touches the preview
        // button and the icon name label.
        iconPreviewButton.setBackgroundResource( R.drawable.tr_bg );
        showIconPreview( picSelId );

        // The anonymous subclass keeps the visible rows in step with the selected mode whenever
        // syncValue runs, both here and after a picker result.
        TreeNode nd = new TreeNode(LangUtil.translate("好友图标"), 3)
        {
            @Override
            public void syncValue() {
                super.syncValue();
                UiHelper.setTextIfChanged(iconPickButton, getCurrentName());
                // 0 and 8 are View.VISIBLE and View.GONE: icon mode shows the icon row and hides
                // the dot width and alpha rows, and dot mode does the reverse.
                int canSet = valueIndex == 0 ? 0 : 8;
                UiHelper.setVisibilityIfChanged(iconSettingsRow, canSet);
                canSet = valueIndex == 0 ? 8 : 0;
                UiHelper.setVisibilityIfChanged(circleWidthRow, canSet);
                UiHelper.setVisibilityIfChanged(circleAlphaRow, canSet);
            }
        };
        nd.names = iconNames;
        nd.valueIndex = iicon;
        // This first sync applies the initial mode before iconPicker is assigned; the save path
        // reads iconPicker later.
        nd.syncValue();


        iconPicker = nd;

        // Applies the visibilities decided above: the row and parameters button need an own device
        // of type 2 or more, and power off also needs exactly type 2.
        UiHelper.setVisibilityIfChanged(fndRow, iSetFnd);
        UiHelper.setVisibilityIfChanged(paramsButton, canSet);
        UiHelper.setVisibilityIfChanged(powerOffButton, canOp);

        // Group 66 answers save and delete, 98 closes and refreshes, and 506 re-enables power off;
        // 158 is added only by the delete flow.
        OmCmdCallback.SetCmdCallback( 66, true, 0, this );
        OmCmdCallback.SetCmdCallback( 98, true, 0, this );
        OmCmdCallback.SetCmdCallback( 506, true, 0, this );

    }

    @Override
    protected void onDestroy() {
        // All four groups are unregistered, including 158, which may never have been registered.
        OmCmdCallback.SetCmdCallback( 66, false, 0, this );
        OmCmdCallback.SetCmdCallback( 98, false, 0, this );
        OmCmdCallback.SetCmdCallback( 506, false, 0, this );
        OmCmdCallback.SetCmdCallback( 158, false, 0, this );

        super.onDestroy();
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so an absent id and an id of 0 are both
     * rejected.
     */
    boolean readDevIdExtra()
    {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle == null)
        {
            AppLog.logDetail( this, "InitBundleData bundle == null" );
            return false;
        }
        devIdExtra = bundle.getLong("idDev");
        if(devIdExtra == 0)
        {
            AppLog.logDetail( this, "InitBundleData data == 0" );
            return false;
        }
        return true;
    }

    @Override
    public void onResult(NativeHandle res)
    {
        if( res.group == 66 ||
                res.group == 98 )
        {
            if( busyDialog != null && busyDialog.finishCommand(res.group, null) )
                busyDialog = null;

            // The screen closes first and then a unit list refresh is requested.
            if(res.group == 98)
            {
                finish();
                JNIOmClient.SendGetMyUnit();
                return;
            }

            // With subKind 0, kind 0 means success and closes the screen; any other kind reports
            // that another user holds the binding, using res.timeStamp as that user's id.
            if( res.subKind == 0 )
            {
                if( res.kind == 0 )
                    finish();
                else
                    oFun.showMessage(this, LangUtil.fillPlaceholders( LangUtil.translate( "该设备已经被ID号为%1的用户所绑定\n一个设备可以最多可以有3个管理员，但只能被其中的一个管理员所绑定" ), res.timeStamp ) );
            }
        }else if( res.group == 506 )
        {
            // Re-enables the button that the power-off confirmation disabled.
            UiHelper.setEnabledIfChanged(powerOffButton, true);
        }
        else if( res.group == 158 )
        {
            // Any non-zero kind is treated as a wrong password and the device is kept.
            if( res.kind != 0 )
            {
                oFun.showMessage( this, LangUtil.translate("密码错误") );
                return;
            }

            VcUnitList pUnit = unitItem;
            int iLevel = unitItem.iLevel;

            // The delete command carries the unit id and its owner's id; the progress dialog waits
            // on group 66, whose success reply closes the screen.
            JNIOMapLib.SendDelUnitCmd(pUnit.idUnit, pUnit.idFnd);

            busyDialog = oFun.showCommandProgress(this, LangUtil.translate("正在保存，请稍候 ..."),
                    66, null, false );
        }
    }

    /**
     * Stores the colour in the field that belongs to the button and paints the button with it.
     * Colours without alpha first pass through withAlpha(clr, true); other buttons are only
     * painted.
     */
    public void applyColorButton(int clr, boolean hasAlpha, final ImageButton button)
    {
        if( !hasAlpha )
            clr = DataUtils.withAlpha(clr, true);

        if(button == lineColorButton)
            lineColor = clr;
        else if(button == circleColorButton)
            circleColor = clr;
        button.setBackgroundColor(clr);
    }

    /**
     * Loads the bitmap for the icon id into the preview button and labels it with the id, e.g.
     * "(ID: 3)".
     */
    public void showIconPreview(int picId)
    {
        Bitmap bm = oFun.getIconBitmap(picId);
        iconPreviewButton.setImageBitmap(bm);
        String toastStr = LangUtil.format("%s\n(ID: %d)", LangUtil.translate("图标"), picId);
        UiHelper.setTextIfChanged(iconNameLabel, toastStr);
    }

    /**
     * Sets the translated static texts once in onCreate; values written later into the same views,
     * such as batteryEdit, replace them.
     */
    void setLabelTexts() {
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("设置设备属性"));
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("保存"));
        UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("名称"));
        UiHelper.setTextIfChanged(deviceIdLabel, LangUtil.translate("设备ID"));
        UiHelper.setTextIfChanged(modelLabel, LangUtil.translate("设备型号"));
        UiHelper.setTextIfChanged(startTimeLabel, LangUtil.translate("开通时间"));
        UiHelper.setTextIfChanged(expireTimeLabel, LangUtil.translate("到期时间"));
        UiHelper.setTextIfChanged(lastConnectLabel, LangUtil.translate("最后连接时间"));
        UiHelper.setTextIfChanged(batteryEdit, LangUtil.translate("最后联机时电量"));
        UiHelper.setTextIfChanged(lineWidthLabel, LangUtil.translate("线条宽度"));
        UiHelper.setTextIfChanged(lineWidthUnitLabel, LangUtil.translate("像素"));
        UiHelper.setTextIfChanged(lineColorLabel, LangUtil.translate("线条颜色"));
        UiHelper.setTextIfChanged(circleWidthLabel, LangUtil.translate("圆点宽度"));
        UiHelper.setTextIfChanged(circleWidthUnitLabel, LangUtil.translate("像素"));
        UiHelper.setTextIfChanged(circleColorLabel, LangUtil.translate("圆点颜色"));
        UiHelper.setTextIfChanged(alphaLabel, LangUtil.translate("不透明度"));
        UiHelper.setTextIfChanged(showNickCheck, LangUtil.translate("显示昵称"));
        UiHelper.setTextIfChanged(bindCheck, LangUtil.translate("将我的位置与此设备绑定"));
        UiHelper.setTextIfChanged(locateButton, LangUtil.translate("定位到当前设备"));
        UiHelper.setTextIfChanged(powerOffButton, LangUtil.translate("关机"));
        UiHelper.setTextIfChanged(paramsButton, LangUtil.translate("设备参数"));
        UiHelper.setTextIfChanged(deleteButton, LangUtil.translate("删除此设备"));
        UiHelper.setTextIfChanged(iconLabel, LangUtil.translate("设备图标"));
    }
}
