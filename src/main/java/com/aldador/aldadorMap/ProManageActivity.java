/*
 * Shows this device's VIP binding and account status, and sends the user to the upgrade, unbind,
 * assets, orders, offline authorization and privilege screens. onCreate finds the views,
 * translates the fixed labels, hides the VIP, login and score panels, fills in the machine code,
 * registers for command groups 144 and 356, calls JNIOmClient.GetMacServiceStatus and shows a hint
 * built from locally held VIP data. Replies reach onResult, which stores a VcUserVipStatus in
 * vipStatus and calls refreshVipStatus to fill and reveal the panels. A group 356 result, or an OK
 * return for request 21002, repeats the status request instead. onClick dispatches on the identity
 * of the tapped view, and onDestroy drops both callback registrations.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons and as the ResultCallback for the native command
 * groups it registers. Its state is held in the view fields plus vipStatus.
 */
public class ProManageActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback {

    /**
     * Each text view is looked up once in onCreate. Label views get fixed translated text in
     * initLabels, while value views are rewritten by refreshVipStatus and updateVipHint.
     */
    TextView 	titleText,statusMessageText,machineCodeText,macNameText,macSnText,userIdText
                ,expiryText,vipTypeText,statusLabel,myObText
                ,unbindLabel,upgradeLabel,assetsLabel,ordersLabel,offlineAuthLabel,privilegeLabel
                ,myScoreText,macSnLabel,machineCodeLabel,boundVipLabel,vipTypeLabel,deviceNameLabel
                ,expiryLabel, lastUpgradeLabel,lastUpgradeText
                ,limitTipText,currentUserLabel
                ,bindOmbLabel,bindScoreLabel,unusedLabel;
    Button 		backButton,extraButton;
    ImageView	warnIcon;
    /**
     * Holds the latest status from a successful group 144 result and stays null until one arrives.
     * Until then refreshVipStatus does nothing and the rename dialog is not offered, while the
     * unbind screen receives whatever value the field holds.
     */
    VcUserVipStatus vipStatus=null;

    /**
     * These panels are toggled as whole groups: vipPanel stays hidden until a status arrives, and
     * loginPanel and scorePanel are shown only while a user is logged in.
     */
    LinearLayout macCopyLayout,upgradePanel,loginPanel,vipPanel,vipInfoPanel,vipTypePanel,expiryPanel,scorePanel;
    ImageButton	unbindButton,upgradeButton,propertyButton,orderButton,offlineAuthButton,privilegeButton;

    /**
     * Must run after onCreate has assigned the view fields, because every call here writes into
     * one of them; for example, titleText gets the translation of "VIP management".
     */
    void initLabels()   {
        UiHelper.setTextIfChanged(titleText, LangUtil.translate("VIP管理"));
        UiHelper.setTextIfChanged(macSnLabel, LangUtil.translate("本机编号"));
        UiHelper.setTextIfChanged(machineCodeLabel, LangUtil.translate("机器码"));
        UiHelper.setTextIfChanged(boundVipLabel, LangUtil.translate("绑定的VIP用户"));
        UiHelper.setTextIfChanged(vipTypeLabel, LangUtil.translate("VIP类型"));
        UiHelper.setTextIfChanged(deviceNameLabel, LangUtil.translate("设备名称"));
        UiHelper.setTextIfChanged(expiryLabel, LangUtil.translate("到期时间"));
        UiHelper.setTextIfChanged(lastUpgradeLabel, LangUtil.translate("最后一次升级时间"));
        UiHelper.setTextIfChanged(limitTipText, LangUtil.translate("超出VIP设备绑定限制而无法与本机绑定"));

        UiHelper.setTextIfChanged(currentUserLabel, LangUtil.translate("当前登录用户"));
        UiHelper.setTextIfChanged(bindOmbLabel, LangUtil.translate("绑定奥维币"));
        UiHelper.setTextIfChanged(bindScoreLabel, LangUtil.translate("绑定积分"));

        UiHelper.setTextIfChanged(unbindLabel, LangUtil.translate("VIP设备解绑"));
        UiHelper.setTextIfChanged(upgradeLabel, LangUtil.translate("升级到VIP"));
        UiHelper.setTextIfChanged(assetsLabel, LangUtil.translate("我的财产"));
        UiHelper.setTextIfChanged(ordersLabel, LangUtil.translate("我的订单"));
        UiHelper.setTextIfChanged(offlineAuthLabel, LangUtil.translate("离线授权"));
        UiHelper.setTextIfChanged(privilegeLabel, LangUtil.translate("查看VIP特权"));
    }

    /**
     * Builds a hint from the locally held VIP level, end time and expire flag without waiting for
     * a server reply. A level of zero or below leaves str null, so statusMessageText is hidden.
     */
    void updateVipHint(){
        int iVipType=JNIOMapSrv.GetMiVipLevel();
        String str=null;
        if (iVipType>0){
            int iVipTime = JNIOMapSrv.GetVipEndTime();
            int bVipExpir = JNIOMapSrv.GetMbVipExpire();
            // htime is compared directly with the end time at the expiry check below, so the two
            // are treated as values on the same time scale.
            int htime = JNIOCommon.htime();
            String dateStr = DateUtil.formatDateTime(iVipTime, "yyyy-mm-dd");

            // An expire flag of 0 gives the "will expire on" text, naming the level and the end
            // date.
            if (bVipExpir==0){
                str=LangUtil.fillPlaceholders(LangUtil.translate("当前设备所绑定的%1将于%2过期"), JNIOCommon.GetVipLevelName(iVipType),dateStr);
            }else{
                str=LangUtil.fillPlaceholders(LangUtil.translate("当前设备所绑定的VIP%1处于失效状态"), iVipType);
                // Example: with end time 900 and current time 1000, the text becomes "expired on
                // <date>". With current time 800 the end lies ahead although the flag is set, so
                // the "invalid" text gets advice appended to verify online and to check the device
                // clock.
                if (htime > iVipTime)   {
                    str=LangUtil.fillPlaceholders(
                            LangUtil.translate("当前设备所绑定的VIP%1已于%2过期")
                            ,iVipType,dateStr);
                }
                else    {
                    str=LangUtil.format("%s,%s[%s]",str,
                            LangUtil.translate("请联网验证")
                            ,
                            LangUtil.translate("请检测当前设备时间是否正确")
                            );
                }
            }
        }

        // A non-null hint only replaces the text; the view keeps whatever visibility it already
        // has.
        if(str!=null)
            UiHelper.setTextIfChanged(statusMessageText, str);
        else
            UiHelper.setVisibilityIfChanged(statusMessageText, View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // OnActivityPicked is consulted first. The status is fetched again only when it returns a
        // negative value, the result is OK and the request code is 21002.
        if(UiHelper.OnActivityPicked(this,requestCode,resultCode,data)<0 && resultCode==RESULT_OK && requestCode==21002){
            JNIOmClient.GetMacServiceStatus();
        }
    }

    @Override
    public void onClick(View v){
        // Each branch compares against the view reference itself, so any tapped view matches at
        // most one branch.
        if(v==this.backButton){      //返回键
            finish();
        }

        else if (v==this.privilegeButton){
            int[] vipId={0,2,6};
            String vipIntroduce=LangUtil.translate("VIP用户与免费用户相比增加如下功能：照相录像标签、备注模板化、直线导航、显示GPS信息窗口、对象批量修改、收藏夹内对象搜索与排序、专用设计工具条等，同时更高的VIP级别将支持更多的对象数量");
            ArrayList<String> items = new ArrayList<>();
            for (int aVipId : vipId) {
                StringBuilder vipIdName = new StringBuilder();
                for (int j = 0; j < 2; j++) {
                    if (j != 0)
                        vipIdName.append("\n");
                    vipIdName.append(oFun.getVipPrivilegeLine(aVipId, j));
                }
                items.add(vipIdName.toString());
            }
            TextListActivity.startTextList(
                    this,
                    LangUtil.translate("VIP特权"),
                    vipIntroduce,
                    items
            );
        }else if (v==this.upgradeButton){
            if(oFun.checkLogin(this, null, null)){
                // itemNames and actions are filled in step, so a dialog position maps to a fixed
                // action code even when some options are skipped. On a pad the direct purchase
                // entry is left out, so position 0 means action 2.
                ArrayList<String> itemNames = new ArrayList<>();
                ArrayList<Integer> actions = new ArrayList<>();

                if (!AppSettings.isPad) {
                    itemNames.add(LangUtil.translate("直接购买"));
                    actions.add(1);
                }

                itemNames.add(LangUtil.translate("奥维币升级"));
                actions.add(2);

                itemNames.add(LangUtil.translate("用序列号升级"));
                actions.add(3);

                int iVipLevel = JNIOMapSrv.GetVipLevel();
                // The price-difference upgrade to SVIP is offered only to an existing VIP at level
                // 5 or below, and never on a pad.
                if (iVipLevel <= 5 && JNIOMapSrv.IsVip() && !AppSettings.isPad) {
                    itemNames.add(LangUtil.translate("补差价升级到SVIP"));
                    actions.add(4);
                }

                String[] items = itemNames.toArray(new String[0]);
                Integer[] actionArray = actions.toArray(new Integer[0]);

                DialogUtils.showItemsDialog(
                        this, LangUtil.translate("VIP"), items,
                        (dialog, position) -> {
                            // The choice is made after the dialog was shown, so the position is
                            // checked against actionArray's bounds and the login is checked again
                            // before acting.
                            if (position < 0 || position >= actionArray.length) return;
                            if (!oFun.checkLogin(this, null, null)) return;

                            int action = actionArray[position];
                            // Action 1 opens the purchase screen with iBuyType 1 for a result, 2
                            // opens the coin upgrade screen, 3 opens the serial-number upgrade for
                            // a result, and 4 opens a web page whose address comes from the native
                            // link for the UpgradeVip page.
                            if (action == 1) {
                                Bundle b = new Bundle();
                                b.putInt("iBuyType", 1);
                                UiHelper.startActivityForDefaultResult(this, AppBuyActivity.class, b);
                            } else if (action == 2) {
                                UiHelper.startActivityWithExtras(this, UpgradeVipActivity.class, null);
                            } else if (action == 3) {
                                if (!oFun.checkLogin(this, null, null)) return;
                                UiHelper.startActivityForDefaultResult(this, VipsnUpgradeActivity.class, new Bundle());
                            } else if (action == 4) {
                                Bundle b = new Bundle();
                                b.putString(WebActivity.KEY_URL,
                                        DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.UpgradeVip.ordinal())));
                                b.putBoolean(WebActivity.KEY_WEB_PAGE, true);
                                UiHelper.startActivityWithExtras(this, WebActivity.class, b);
                            }
                        }
                );
            }
        }else if (v==this.propertyButton){
            if(oFun.checkLogin(this, null, null)){
                UiHelper.startActivityWithExtras(this, MyPropertyActivity.class, null);
            }
        }else if (v==this.unbindButton){
            if(oFun.checkLogin(this, null, null)){
                Bundle b = new Bundle();
                // vipStatus is passed as a serializable extra in whatever state it currently
                // holds.
                b.putSerializable("vipStatus", vipStatus);
                UiHelper.startActivityWithExtras(this, VipDevManageActivity.class, b);
            }
        } else if (v==this.warnIcon ||v==this.macNameText){
            // Renaming is offered only after a status has arrived. The dialog is prefilled with
            // the current device name and is wired to JNIOmClient.SendChangeMacName through the
            // method reference.
            if(vipStatus!=null)
                DialogUtils.showSimpleInputDialog(
                    this
                    , JNIOmClient::SendChangeMacName
                    , LangUtil.translate("修改设备名称")
                    , LangUtil.translate("设备名称")
                    , DataUtils.bytesToString(vipStatus.strMacName)
                    , null
                    , null
                    , 0);
        }else if (v==this.orderButton){
            if(oFun.checkLogin(this, null, null)){
                Bundle b = new Bundle();
                // The order page address is fetched from the native layer by the MyOrder page
                // ordinal and opened as a web page.
                b.putString(WebActivity.KEY_URL,DataUtils.bytesToString(
                        JNIOmClient.GetPageWebLink(oFun.PageId.MyOrder.ordinal())));
                b.putBoolean(WebActivity.KEY_WEB_PAGE, true);
                UiHelper.startActivityWithExtras(this, WebActivity.class, b);
            }
        }else if (v==this.offlineAuthButton){
            UiHelper.startActivityForDefaultResult(this, VipAuthOfflineActivity.class, null);
        }else if (v==this.macCopyLayout){
            // Copies the text machineCodeText currently shows, which onCreate filled from
            // GetMacCodeText, and repeats the code inside the confirmation message.
            String sMac=UiHelper.getTextViewText(machineCodeText);
            oFun.copyToClipboard(this,sMac,LangUtil.format("%s(%s)%s",LangUtil.translate("机器码"),sMac,LangUtil.translate("复制成功")));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the base class; no views are rebuilt or refilled here.
        super.onConfigurationChanged(newConfig);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById lookup below depends on this layout having been set first.
        setContentView(ResourceIds3.activity_pro_manage);

        titleText = (TextView)findViewById(ViewIds.text_title);
        backButton = (Button)findViewById(ViewIds.btn_back);
        extraButton = (Button)findViewById(ViewIds.btn_extra);
        macCopyLayout = (LinearLayout) findViewById(ViewIds.layout_mac_copy);
        statusMessageText = (TextView)findViewById(ViewIds.text_status_message);
        macSnLabel = (TextView) findViewById(ViewIds.text_mac_sn_label);
        macSnText = (TextView) findViewById(ViewIds.text_mac_sn);
        machineCodeLabel = (TextView) findViewById(ViewIds.text_machine_code_label);
        machineCodeText = (TextView) findViewById(ViewIds.text_machine_code);
        deviceNameLabel = (TextView) findViewById(ViewIds.text_device_name_label);
        macNameText = (TextView) findViewById(ViewIds.text_mac_name);
        warnIcon = (ImageView) findViewById(ViewIds.img_warn);
        vipInfoPanel=(LinearLayout)findViewById(ViewIds.layout_vip_info);
        boundVipLabel = (TextView) findViewById(ViewIds.text_bound_vip_label);
        userIdText = (TextView) findViewById(ViewIds.text_user_id);
        vipTypePanel=(LinearLayout)findViewById(ViewIds.layout_vip_type);
        vipTypeLabel = (TextView) findViewById(ViewIds.text_vip_type_label);
        vipTypeText = (TextView) findViewById(ViewIds.text_vip_type);
        expiryPanel=(LinearLayout)findViewById(ViewIds.layout_expiry);
        expiryLabel = (TextView) findViewById(ViewIds.text_expiry_label);
        expiryText = (TextView) findViewById(ViewIds.text_expiry);
        upgradePanel=(LinearLayout)findViewById(ViewIds.layout_upgrade);
        lastUpgradeLabel=(TextView)findViewById(ViewIds.text_last_upgrade_label);
        lastUpgradeText=(TextView)findViewById(ViewIds.text_last_upgrade);
        limitTipText = (TextView) findViewById(ViewIds.text_limit_tip);
        vipPanel=(LinearLayout)findViewById(ViewIds.layout_vip_panel);

        currentUserLabel = (TextView) findViewById(ViewIds.text_current_user_label);
        statusLabel = (TextView) findViewById(ViewIds.text_current_user);
        loginPanel = (LinearLayout) findViewById(ViewIds.layout_login);
        bindOmbLabel = (TextView) findViewById(ViewIds.text_bind_omb_label);
        myObText = (TextView)findViewById(ViewIds.text_my_ob);
        scorePanel = (LinearLayout) findViewById(ViewIds.layout_score);
        bindScoreLabel = (TextView) findViewById(ViewIds.text_bind_score_label);
        myScoreText = (TextView) findViewById(ViewIds.text_my_score);
        unusedLabel = (TextView) findViewById(ViewIds.text_unused);

        unbindButton = (ImageButton) findViewById(ViewIds.btn_unbind);
        upgradeButton = (ImageButton) findViewById(ViewIds.btn_upgrade);
        propertyButton = (ImageButton) findViewById(ViewIds.btn_property);
        orderButton = (ImageButton) findViewById(ViewIds.btn_order);
        offlineAuthButton = (ImageButton) findViewById(ViewIds.btn_offline_auth);
        privilegeButton=(ImageButton)findViewById(ViewIds.btn_privilege);
        unbindLabel = (TextView) findViewById(ViewIds.text_unbind_label);
        upgradeLabel = (TextView) findViewById(ViewIds.text_upgrade_label);
        assetsLabel = (TextView) findViewById(ViewIds.text_assets_label);
        ordersLabel = (TextView) findViewById(ViewIds.text_orders_label);
        offlineAuthLabel = (TextView) findViewById(ViewIds.text_offline_auth_label);
        privilegeLabel = (TextView) findViewById(ViewIds.text_privilege_label);

        loginPanel=(LinearLayout)findViewById(ViewIds.layout_login);

        // Runs only now, after every label field it writes to has been assigned.
        initLabels();

        backButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);
        macCopyLayout.setOnClickListener(this);
        warnIcon.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        propertyButton.setOnClickListener(this);
        offlineAuthButton.setOnClickListener(this);
        privilegeButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        macNameText.setOnClickListener(this);

        // Sets the state shown before any reply: the limit tip is gone, the warning icon is
        // invisible but still takes up space, and the VIP panel gets its themed background and is
        // then hidden.
        UiHelper.setVisibilityIfChanged(limitTipText, View.GONE);
        UiHelper.setVisibilityIfChanged(warnIcon, View.INVISIBLE);
        if(!AppSettings.isAltTheme)
            vipPanel.setBackgroundResource(ResourceIds2.bg_vip_panel);
        else
            vipPanel.setBackgroundResource(ResourceIds2.bg_vip_panel_alt);
        UiHelper.setVisibilityIfChanged(vipPanel, View.GONE);

        UiHelper.setVisibilityIfChanged(loginPanel, View.GONE);
        UiHelper.setVisibilityIfChanged(scorePanel, View.GONE);

        // The machine code comes from the local layer, so it appears before any server reply.
        UiHelper.setTextIfChanged(machineCodeText, JNIOCommon.GetMacCodeText());

        // Registering groups 144 and 356 before requesting status lets onResult receive the reply;
        // onDestroy removes both registrations.
        OmCmdCallback.SetCmdCallback(144, true, 0, this);
        OmCmdCallback.SetCmdCallback(356, true, 0, this);
        JNIOmClient.GetMacServiceStatus();

        //增加vip状态错误提示
        updateVipHint();
    }

    @Override
    protected void onDestroy() {
        // Both registrations are removed before the base teardown so that results stop reaching
        // this activity.
        OmCmdCallback.SetCmdCallback(144, false, 0, this);
        OmCmdCallback.SetCmdCallback(356, false, 0, this);
        super.onDestroy();
    }

    /**
     * Does nothing until vipStatus is set. Otherwise each call hides the local hint from
     * updateVipHint, shows the warning icon that opens the rename dialog, and reveals the VIP
     * panel.
     */
    void refreshVipStatus(){
        if(vipStatus==null)
            return;

        UiHelper.setVisibilityIfChanged(statusMessageText, View.GONE);
        UiHelper.setVisibilityIfChanged(warnIcon, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(vipPanel, View.VISIBLE);
        String str=null;
        UiHelper.setTextIfChanged(macNameText, DataUtils.bytesToString(vipStatus.strMacName));
        UiHelper.setTextIfChanged(macSnText, LangUtil.format("%d", vipStatus.iMacSn));

        String vipTypeName;
        String strPromptMsg=null;
        // Level 0 shows fixed texts: no user, standard edition, never expires and no upgrade.
        if(vipStatus.iVipLevel==0)
        {
            UiHelper.setTextIfChanged(userIdText, LangUtil.translate("无"));
            vipTypeName=LangUtil.translate("普通版");
            UiHelper.setTextIfChanged(expiryText,LangUtil.translate("永不过期"));
            UiHelper.setTextIfChanged(lastUpgradeText, LangUtil.translate("无"));
        }
        else
        {
            UiHelper.setTextIfChanged(userIdText, "" + vipStatus.idUser);
            vipTypeName= JNIOCommon.GetVipTypeName(vipStatus.iVipType,vipStatus.iVipLevel,false);
            str= DateUtil.formatDateTime(vipStatus.iVipTime, "yyyy-mm-dd");
            // An iVipFlag of 1 appends an expired marker to the date. A flag of 2 or more switches
            // the label to "unbound VIP user" and shows the limit tip.
            if(vipStatus.iVipFlag == 1)
                str+= LangUtil.format("[%s]",LangUtil.translate("到期"));
            UiHelper.setTextIfChanged(expiryText, str);
            if(vipStatus.iVipFlag >= 2) {
                UiHelper.setTextIfChanged(boundVipLabel, LangUtil.translate("未绑定的VIP用户"));
                UiHelper.setVisibilityIfChanged(limitTipText, View.VISIBLE);
                // Type 3, or fewer than 5 bindings, gives "not bound to this device", with "VIP
                // type not supported" added for type 3. Otherwise the binding limit is given as
                // the reason and the unbind button is shown. Example: type 1 with iBindCnt 5 shows
                // the unbind button; type 3 with iBindCnt 7 shows the not-bound text with the
                // unsupported marker.
                if(vipStatus.iVipType == 3 || vipStatus.iBindCnt < 5) {
                    strPromptMsg = LangUtil.format("%s", LangUtil.translate("未与本机绑定"));
                    if(vipStatus.iVipType == 3) {
                        strPromptMsg+= LangUtil.format("[%s]",LangUtil.translate("VIP类型不支持"));
                    }
                    UiHelper.setTextIfChanged(limitTipText, strPromptMsg);
                }else{
                    UiHelper.setVisibilityIfChanged(unbindButton, View.VISIBLE);
                    UiHelper.setTextIfChanged(limitTipText, LangUtil.translate("超出VIP设备绑定限制而无法与本机绑定"));
                }
            } else {
                UiHelper.setTextIfChanged(boundVipLabel, LangUtil.translate("绑定的VIP用户"));
                UiHelper.setVisibilityIfChanged(limitTipText, View.GONE);
            }
            //最后一次升级
            str = LangUtil.translate("无");
            // An iUpTime of zero or below counts as no recorded upgrade and keeps the "none" text.
            if (vipStatus.iUpTime > 0)
                str = DateUtil.formatDateTime(vipStatus.iUpTime, "yyyy-mm-dd");
            UiHelper.setTextIfChanged(lastUpgradeText, str);

            // On a device clock error the status message is shown again with a "Note:" prefix.
            // "VIP invalid" is added when the status reports flag 0 but its level differs from the
            // level JNIOMapSrv.GetVipLevel holds locally.
            if(JNIOCommon.IsDeviceTimeErr())
            {
                str=LangUtil.translate("当前设备时间出错");
                if (vipStatus.iVipLevel!=0&&vipStatus.iVipFlag==0&&vipStatus.iVipLevel != JNIOMapSrv.GetVipLevel())
                    str += LangUtil.format(", %s", LangUtil.translate("VIP已失效"));
                String sSolu = LangUtil.format("%s: %s", LangUtil.translate("注意"),str);
                UiHelper.setVisibilityIfChanged(statusMessageText, View.VISIBLE);
                UiHelper.setTextIfChanged(statusMessageText, sSolu);
            }

            // When debug logging is enabled, the unbind button is also exposed for any non-zero
            // level.
            if(AppLog.isDebugEnabled())
                UiHelper.setVisibilityIfChanged(unbindButton, View.VISIBLE);
        }

        // vipTypeName is assigned in both branches above before it is written here.
        UiHelper.setTextIfChanged(vipTypeText, vipTypeName);

        // When logged in, the current-user value reuses vipTypeName, and the coin and score counts
        // come from iMyOb and iMyScore. The panel switches to the login background for the active
        // theme.
        if(JNIOmClient.IsLogin()) {

            UiHelper.setTextIfChanged(statusLabel,vipTypeName);//当前登录用户:的值
            UiHelper.setTextIfChanged(myObText,LangUtil.format("%d",vipStatus.iMyOb));
            UiHelper.setTextIfChanged(myScoreText,LangUtil.format("%d",vipStatus.iMyScore));
            UiHelper.setVisibilityIfChanged(loginPanel, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(scorePanel, View.VISIBLE);

            if(!AppSettings.isAltTheme)
                vipPanel.setBackgroundResource(ResourceIds2.bg_vip_panel_login);
            else
                vipPanel.setBackgroundResource(ResourceIds2.bg_vip_panel_login_alt);
        }
        else{

            // When logged out, the user is shown as "none", the panel gets the default background,
            // and the login and score panels are hidden again, undoing an earlier logged-in
            // refresh.
            UiHelper.setTextIfChanged(statusLabel,LangUtil.translate("无"));
            if(!AppSettings.isAltTheme)
                vipPanel.setBackgroundResource(ResourceIds2.bg_vip_panel);
            else
                vipPanel.setBackgroundResource(ResourceIds2.bg_vip_panel_alt);

            UiHelper.setVisibilityIfChanged(loginPanel, View.GONE);
            UiHelper.setVisibilityIfChanged(scorePanel, View.GONE);
        }
    }

    @Override
    public void onResult(NativeHandle result) {
        // Only groups 144 and 356 are handled, matching the registrations made in onCreate.
        if(result.group!=144&&result.group!=356)
            return;

        // A group 356 result only triggers a new status request; its contents are not read.
        if((result.group==356)){
            JNIOmClient.GetMacServiceStatus();
            return;
        }

        // A null extra or a negative kind shows a failure message and leaves the previous
        // vipStatus and display unchanged.
        if((result.extra==null)||result.kind<0){
            String strMsg=LangUtil.translate("从服务器获取信息失败");
            oFun.showMessage(this, null, strMsg);
            return;
        }

        // The extra of a group 144 result is cast to VcUserVipStatus. It must be stored before
        // refreshVipStatus runs, because that method reads only the field.
        vipStatus=(VcUserVipStatus)result.extra;
        refreshVipStatus();

    }
}
