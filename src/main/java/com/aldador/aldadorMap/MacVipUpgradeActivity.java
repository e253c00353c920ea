/*
 * Lets the user buy VIP or SVIP time for the device described by the VcMacVipInfo passed in the
 * launching intent, paid from the account's coin balance. onCreate builds a status line from that
 * info, registers native command callbacks 218 and 416, and sends command 217. The 218 reply
 * delivers the MyProperty with balance and price; after it arrives, updateInfoText and
 * rebuildItems refresh the list and the OK button becomes usable. The level and duration rows open
 * a single-choice picker whose result lands in onActivityResult, which updates targetLevel or
 * timeIndex and rebuilds the rows. OK leads through an agreement dialog to a purchase command, and
 * the 416 reply reports success.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MacVipUpgradeActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, AdapterView.OnItemClickListener {
    
    TextView titleText;
    Button closeButton;
    Button okButton;
    ListView itemList;

    /**
     * Balance and price data from the 218 reply. It stays null until that reply arrives, and
     * showUpgradeDialog does nothing while it is null.
     */
    MyProperty property = null;
    /**
     * Text of the first list row: infoText plus, once property is known, the balance line.
     */
    String displayText = "";

    /**
     * Device number and current VIP state, built once in onCreate and used as the base for
     * displayText.
     */
    String infoText = "";
    /**
     * Text of the last row: either the cost or the downgrade refusal; null hides that row. Its
     * initial empty string produces an empty last row until property arrives.
     */
    String warningText = "";
    /**
     * Level to buy. It is only ever set to 2 (VIP) or 6 (SVIP) here, which map to choice positions
     * 0 and 1 of the level row.
     */
    int targetLevel = 2;
    /**
     * Chosen duration position 0 to 2, meaning timeIndex + 1 years.
     */
    int timeIndex = 0;
    boolean upgradeSent = false;
    int obPropertyType = 0;
    VcMacVipInfo macVipInfo = null;

    /**
     * Rows shown by the adapter, refilled in place by rebuildItems: info row, level row (code 2),
     * duration row (code 3), then an optional warning row.
     */
    ArrayList items = new ArrayList();
    ToggleListAdapter adapter = null;
    public final int typeLevel = 2;
    public final int typeTime = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A negative return means UiHelper did not consume the result, so it is handled here.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, intent) < 0) {
            // 21002 only triggers a status query for the device service; no row is updated.
            if (requestCode == 21002) {
                JNIOmClient.GetMacServiceStatus();
                return;
            }
            BaseBundle resultExtras = UiHelper.getResultExtras(resultCode, intent);
            if (resultExtras != null) {
                int selectedIndex = resultExtras.getInt("nSelect");
                int dataIndex = resultExtras.getInt("iData");
                // iData carries the row position the picker was opened for.
                TreeNode item = (TreeNode) this.items.get(dataIndex);
                if (item != null) {
                    item.valueIndex = selectedIndex;
                    if (requestCode == 2 || requestCode == 3) {
                        if (requestCode == 2) {
                            // Choice 0 is the VIP entry (value 2) and any other choice is the SVIP
                            // entry (value 6), matching the order built in rebuildItems.
                            this.targetLevel = selectedIndex == 0 ? 2 : 6;
                        } else {
                            this.timeIndex = selectedIndex;
                        }
                        // The cost text depends on level and years, so it is recomputed before the
                        // rows are rebuilt from it.
                        updateInfoText();
                        rebuildItems();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.closeButton) {
            finish();
        } else if (view == this.okButton && this.macVipInfo != null) {
            // Refuses a downgrade while at least 1296000 seconds of the current level remain. For
            // example, current level 6, target 2 and expiry 20 days away shows the alert instead
            // of the dialog.
            if (this.macVipInfo.iVipLevel > 0 && this.macVipInfo.iVipLevel > this.targetLevel && this.macVipInfo.iVipTime >= JNIOCommon.htime() + 1296000) {
                oFun.showAlert(this, null, LangUtil.translate("当前VIP剩余时间大于半个月, 不允许降级操作"));
                return;
            }
            showUpgradeDialog(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!loadVipInfo()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_list_1);
        this.titleText = (TextView) findViewById(R.id.textView_Title);
        this.closeButton = (Button) findViewById(R.id.button_Left);
        this.okButton = (Button) findViewById(R.id.button_Right);
        this.itemList = (ListView) findViewById(R.id.list_LL);
        initTexts();
        UiHelper.setVisibilityIfChanged(this.okButton, 0);
        this.closeButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        UiHelper.setVisibilityIfChanged(this.okButton, 0);
        this.closeButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.itemList.setOnItemClickListener(this);
        this.adapter = new ToggleListAdapter(this, this.items);
        this.itemList.setAdapter(this.adapter);
        if (this.macVipInfo != null) {
            this.infoText += LangUtil.format("%s: ", LangUtil.translate("设备编号"));
            this.infoText += LangUtil.format("%d", Integer.valueOf(this.macVipInfo.iMacSn));
            this.infoText += ", ";
            if (this.macVipInfo.iVipLevel > 0) {
                // Any current level below 6 preselects VIP (2), otherwise SVIP (6); for example,
                // level 3 gives 2 and level 9 gives 6.
                this.targetLevel = this.macVipInfo.iVipLevel < 6 ? 2 : 6;
                // Expired and active memberships get different wording; both show the level name
                // and the expiry date.
                if (this.macVipInfo.iVipTime < JNIOCommon.htime()) {
                    this.infoText += LangUtil.fillPlaceholders(LangUtil.translate("当前购买%1已于%2过期"), DateUtil.getVipLevelName(this.macVipInfo.iVipLevel), DateUtil.formatDateTime(this.macVipInfo.iVipTime, "yyyy-mm-dd"));
                } else {
                    this.infoText += LangUtil.fillPlaceholders(LangUtil.translate("当前购买%1，到期时间：%2"), DateUtil.getVipLevelName(this.macVipInfo.iVipLevel), DateUtil.formatDateTime(this.macVipInfo.iVipTime, "yyyy-mm-dd"));
                }
            } else {
                this.infoText += LangUtil.translate("当前未购买VIP");
            }
            // displayText starts as the bare device line, so the list shows it before the balance
            // arrives.
            this.displayText = this.infoText;
            rebuildItems();
        }
        // The callbacks are registered before command 217 is sent, so the 218 reply finds a
        // receiver; 416 is the purchase reply.
        OmCmdCallback.SetCmdCallback(218, true, 0, this);
        OmCmdCallback.SetCmdCallback(416, true, 0, this);
        JNIOmClient.SendCmd(217);
        // OK stays disabled until the 218 reply supplies property, since the dialog and the cost
        // both need it.
        this.okButton.setEnabled(false);
        this.obPropertyType = JNIODef.PROPERTY_TYPE_OB();
        updateInfoText();
        rebuildItems();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both callbacks so that replies arriving after the activity is destroyed are
        // not delivered to it.
        OmCmdCallback.SetCmdCallback(218, false, 0, this);
        OmCmdCallback.SetCmdCallback(416, false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (adapterView == this.itemList) {
            TreeNode item = (TreeNode) this.items.get(position);
            if (item != null) {
                int type = item.code;
                // The level row and the duration row each open the single-choice picker; the info
                // and warning rows (code -1) do nothing.
                if (type == 2) {
                    SingleCheckActivity.launchFromItem(this, type, item);
                } else if (type == 3) {
                    SingleCheckActivity.launchFromItem(this, position, item);
                }
            }
        }
    }

    /**
     * Reads the selected device's info from the intent extras. It stays null when there are no
     * extras, which leaves the status text empty and makes OK do nothing.
     */
    boolean loadVipInfo() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return true;
        }
        this.macVipInfo = (VcMacVipInfo) extras.getSerializable("oSelMacVipInfo");
        return true;
    }

    void initTexts() {
        UiHelper.setTextIfChanged(this.titleText, LangUtil.translate("为离线机器升级VIP"));
        UiHelper.setTextIfChanged(this.okButton, LangUtil.translate("确定"));
    }

    @Override
    public void onResult(NativeHandle result) {
        int group = result.group;
        if (group == 218) {
            // For group 218, result.extra is the property object; storing it enables the cost
            // computation and the purchase dialog.
            this.property = (MyProperty) result.extra;
            updateInfoText();
            rebuildItems();
            this.okButton.setEnabled(true);
        } else if (group == 416) {
            // Re-enables OK, which the purchase confirmation disabled, once the purchase reply
            // arrives.
            this.okButton.setEnabled(true);
            oFun.showMessage(this, LangUtil.translate("购买成功"));
        }
    }

    void showUpgradeDialog(boolean showAgreement) {
        // Shows nothing when a dialog cannot be shown now or when the balance data has not
        // arrived.
        if (oFun.canShowDialog(this, null, null) && this.property != null) {
            // The theme is set before inflating so that the dialog layout picks up the dark or
            // light dialog style.
            setTheme(AppSettings.useDarkTheme ? R.style.DialogThemeDeepDark : R.style.DialogThemeDeepLight);
            View inflate = View.inflate(this, R.layout.item_btn_with_check_box, null);
            final Button button = (Button) inflate.findViewById(R.id.button_Confirm);
            Button button2 = (Button) inflate.findViewById(R.id.button_Cancel);
            final CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.check_agree);
            checkBox.setVisibility(View.VISIBLE);
            // The confirm button follows the agreement checkbox and is enabled only while the box
            // is ticked.
            checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (compoundButton, isChecked) -> {
                boolean checked = checkBox.isChecked();
                button.setEnabled(checked);
            });
            UiHelper.setTextIfChanged(button, LangUtil.translate("确定"));
            UiHelper.setTextIfChanged(button2, LangUtil.translate("取消"));
            UiHelper.setTextIfChanged(checkBox, LangUtil.format("%s,%s", LangUtil.translate("我已阅读并接受"), LangUtil.translate("奥维互动地图在某些机器上存在兼容性问题，在这些机器上运行取到的机器码经常变化，导致VIP无法有效绑定，请在购买前务必确认您的设备每次启动后机器码是否都一样（在VIP管理的离线授权页面中可以看到），如果不一样请不要购买。因机器码变化而导致的VIP失效示例企业概不负责。")));
            checkBox.setTextColor(Color.RED);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AppSettings.domainId != 4 ? 3 : 2);
            builder.setTitle(LangUtil.translate("重要说明")).setView(inflate);
            AlertDialog show = builder.show();
            // When repositioning is needed, a configuration-change callback keeps the dialog
            // placed. It is removed on dismiss so it does not outlive the dialog.
            if (oFun.isDialogRepositionNeeded(this)) {
                oFun.repositionDialog(this, show);
                ConfigChangeRefresher refresher = new ConfigChangeRefresher(this, show);
                show.getContext().registerComponentCallbacks(refresher);
                show.setOnDismissListener(d -> show.getContext().unregisterComponentCallbacks(refresher));
            }
            button.setOnClickListener((View.OnClickListener) view -> {
                show.dismiss();
                int level = this.targetLevel;
                int years = this.timeIndex + 1;
                MyProperty myProperty = this.property;
                // Cost in coins is unit price × years × 12 × level, with level 9 counting as 20.
                // For example, unit price 5, two years and SVIP (6) gives 5×2×12×6 = 720.
                int cost = myProperty.iVipUpgradeOb * years * 12 * (level == 9 ? 20 : level);
                // Both balance fields count toward the payment.
                int balance = myProperty.iMyIob + myProperty.iMyOb;
                if (balance < cost) {
                    String translate = LangUtil.translate("奥维币");
                    String translate2 = LangUtil.translate("此次升级所需%1: %2, 您当前只有%3: %4, 请先充值");
                    oFun.showAlert(this, null, LangUtil.fillPlaceholders(translate2, translate, Integer.valueOf(cost), translate, Integer.valueOf(balance)));
                    return;
                }
                // OK is disabled after sending and re-enabled by the 416 reply in onResult.
                JNIOmClient.SendBuyMacVip(this.macVipInfo.idMac, level, years);
                this.upgradeSent = true;
                this.okButton.setEnabled(false);
            });
            button2.setOnClickListener((View.OnClickListener) view -> {
                show.dismiss();
            });
        }
    }



    /**
     * Rebuilds displayText and warningText from infoText, the balance and the current choices. It
     * does nothing until property is set, and it leaves warningText null when no device info was
     * passed.
     */
    public void updateInfoText() {
        if (this.property != null) {
            this.warningText = null;
            // Starting from infoText on each call keeps the balance line from being appended
            // again.
            this.displayText = this.infoText;
            if (this.macVipInfo != null) {
                this.displayText += "\r\n" + LangUtil.fillPlaceholders(
                        LangUtil.translate("您当前拥有%1奥维币"),
                        Integer.valueOf(this.property.iMyOb + this.property.iMyIob)
                );

                int level = this.targetLevel;
                int years = this.timeIndex + 1;
                // Uses the same cost formula as the confirm handler, so the amount shown matches
                // the balance check.
                int totalOb = this.property.iVipUpgradeOb * years * 12 * (level == 9 ? 20 : level);
                String upgradeText = LangUtil.fillPlaceholders(LangUtil.translate("升级需要%1奥维币"), totalOb);

                // 降级且当前VIP剩余时间超过15天（1296000秒）时不允许操作
                if (this.macVipInfo.iVipLevel > 0 && level < this.macVipInfo.iVipLevel && this.macVipInfo.iVipTime > JNIOCommon.htime() + 1296000) {
                    this.warningText = LangUtil.translate("当前VIP剩余时间大于半个月, 不允许降级操作");
                } else {
                    this.warningText = upgradeText;
                }
            }
        }
    }

    /**
     * Clears and refills the rows from the current fields, then notifies the adapter. The adapter
     * must already exist, which is why onCreate creates it before any call.
     */
    public void rebuildItems() {
        this.items.clear();
        TreeNode item = new TreeNode(this.displayText, -1);
        this.items.add(item);

        NameList nameList = new NameList();
        nameList.addNamedValue(LangUtil.format("VIP"), 2);
        nameList.addNamedValue(LangUtil.format("SVIP"), 6);
        TreeNode item2 = new TreeNode(LangUtil.translate("购买级别"), 2);
        item2.index = 112;
        item2.bindIntNameData(nameList);
        // Maps targetLevel back to the choice position: 6 or more selects SVIP (1), otherwise VIP
        // (0).
        item2.valueIndex = this.targetLevel >= 6 ? 1 : 0;
        item2.syncValue();
        this.items.add(item2);

        NameList nameList2 = new NameList();
        // Adds three durations, labelled n years with value n; the row's choice position is
        // timeIndex, so position 0 is one year.
        int i = 1;
        while (i <= 3) {
            nameList2.addNamedValue(LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1年", i), Integer.valueOf(i)), i);
            i++;
        }
        TreeNode item3 = new TreeNode(LangUtil.translate("购买时间"), 3);
        item3.index = 112;
        item3.bindIntNameData(nameList2);
        item3.valueIndex = this.timeIndex;
        item3.syncValue();
        this.items.add(item3);

        if (this.warningText != null) {
            this.items.add(new TreeNode(this.warningText, -1));
        }
        this.adapter.notifyDataSetChanged();
    }

}
