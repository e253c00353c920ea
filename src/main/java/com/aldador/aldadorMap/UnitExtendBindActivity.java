/*
 * Lets the user choose a new device-binding limit from 5 to 100 in steps of 5, shows what the
 * change costs in coins, and sends the chosen limit as a native command. On create it registers
 * for result groups 144 and 510, requests the service status, and keeps the confirm button
 * disabled until a group-144 result supplies a VcUserVipStatus. Picking a value opens
 * SingleCheckActivity, and its result updates targetDevLimit, selectedLevel and tipText;
 * refreshItems then rebuilds the two-row list from these fields. Confirming compares the cost with
 * the balance, and a confirmation dialog sends the limit; the group-510 result reports the
 * outcome.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class UnitExtendBindActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
    ListView listView;
    TopBarViews titleBar;
    ArrayList<TreeNode> items = new ArrayList<TreeNode>();
    ItemListAdapter4 adapter = null;
    VcUserVipStatus vipStatus;
    String tipText = "";
    /**
     * Starts at 5, the lowest choice, so that (targetDevLimit - 5) / 5 gives list index 0 before
     * any status arrives.
     */
    int targetDevLimit = 5;
    /**
     * Zero means the picker has not returned a choice, so refreshItems uses the index derived from
     * targetDevLimit instead.
     */
    int selectedLevel = 0;
    boolean hasStatus = false;
    final int requestCode = 100;

    // Little-endian encoding of an int
    public static byte[] toBytes(int i) {
        // For example, 0x01020304 gives {0x04, 0x03, 0x02, 0x01}, and 20 gives {0x14, 0, 0, 0}.
        byte[] result = new byte[4];
        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[3] = (byte) ((i >> 24) & 0xFF);
        return result;
    }

    void setTexts() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("扩展绑定限制"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));

    }

    public void refreshItems() {
        items.clear();
        NameList nl = new NameList();
        // Index k holds 5 * (k + 1), so index 0 is 5 and index 19 is 100; these values become both
        // the names and the values in the list.
        int[] values = new int[20];
        for (int i = 1; i <= 20; ++i)
            values[i - 1] = 5 * i;
        nl.reset();
        for (int i = 0; i < 20; i++)
            nl.addNamedValue(String.valueOf(values[i]), values[i]);
		TreeNode ti = new TreeNode(LangUtil.translate("更改为："), 100);
		ti.index = 32768;
		// Maps a limit back to its index, so a limit of 20 gives (20 - 5) / 5 = 3, the slot that
		// holds 20.
		ti.setValueIndex((this.targetDevLimit - 5) / 5, 0);
		ti.setIndexNameListRef(nl);
		if (selectedLevel != 0)
			ti.valueIndex = selectedLevel;
        ti.syncValue();
        // The selector row stays hidden until a status result sets hasStatus.
        ti.visible = hasStatus;
        items.add(ti);
        // The tip row uses code -1, so onItemClick ignores it.
        items.add(new TreeNode(tipText, -1));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that the helper dispatches elsewhere return here, before the extras are read.
        if (UiHelper.dispatchActivityResult(this, requestCode, resultCode, data) >= 0) return;

        Bundle bd = UiHelper.getResultExtras(resultCode, data);
        if (null == bd) return;

        if (requestCode == 100) {
            int nSelect = bd.getInt("nSelect");
            int iData = bd.getInt("iData");

            // iData is used as a position in items, so it must point at the selector row.
            TreeNode node = items.get(iData);
            if (null == node) return;

            node.valueIndex = nSelect;
            this.selectedLevel = nSelect;
            // With nSelect 3, the list built in refreshItems yields 20, and 20 becomes the new
            // target.
            int item = node.getCurrentIntValue();
            this.targetDevLimit = item;
            // Keeping the current limit shows only that limit and the balance (iMyIob plus iMyOb).
            // Any other value asks native code for the cost of moving from iDevLimit to item, with
            // the level, time and bind limit passed unchanged on both sides.
            if (item == this.vipStatus.iDevLimit) {
                tipText = LangUtil.fillPlaceholders(
                        LangUtil.translateWithLong("当前最多只能绑定%1台设备，您的VIP账户目前还剩下%2奥维币。",
                                this.vipStatus.iDevLimit), this.vipStatus.iDevLimit, (this.vipStatus.iMyIob + this.vipStatus.iMyOb));
            } else {
                int cacheNeedOb = JNIOmShare.GetVipUpgradeNeedOb1(
                        this.vipStatus.iVipLevel, this.vipStatus.iVipTime, this.vipStatus.iBindLimit, this.vipStatus.iDevLimit,
                        this.vipStatus.iVipLevel, this.vipStatus.iVipTime, this.vipStatus.iBindLimit, item, this.vipStatus.iVipUpgradeOb
                );
                tipText = LangUtil.fillPlaceholders("%1, %2。", LangUtil.fillPlaceholders(
                        LangUtil.translateWithLong("当前最多只能绑定%1台设备", this.vipStatus.iDevLimit), this.vipStatus.iDevLimit
                ), LangUtil.fillPlaceholders(LangUtil.translateWithLong("更改为%1台需要%2奥维币。", this.targetDevLimit), this.targetDevLimit, cacheNeedOb));
            }
            refreshItems();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button closes without the online check. Every other click needs the online
        // state, and offline clicks stop here.
        if (v == titleBar.leftButton)
            finish();
        else if (!oFun.checkOnlineState(this, null, null))
            return;

        if (v == titleBar.rightButton) {
            // An unchanged limit needs no command, so the screen just closes.
            if (this.targetDevLimit == this.vipStatus.iDevLimit)
                finish();
            else {
                int needOb = JNIOmShare.GetVipUpgradeNeedOb1(
                        this.vipStatus.iVipLevel, this.vipStatus.iVipTime, this.vipStatus.iBindLimit, this.vipStatus.iDevLimit,
                        this.vipStatus.iVipLevel, this.vipStatus.iVipTime, this.vipStatus.iBindLimit, this.targetDevLimit, this.vipStatus.iVipUpgradeOb
                );
                // The balance is the sum of the two coin fields. For example, a cost of 30 against
                // 10 + 15 shows the insufficient-coins toast.
                if (needOb > this.vipStatus.iMyIob + this.vipStatus.iMyOb) {
                    oFun.showToast(this, LangUtil.translate("奥维币不足"));
                } else {
                    // The confirm button sends command 509 with the limit as 4 little-endian
                    // bytes; the reply comes back through the group-510 branch of onResult.
                    DialogInterface.OnClickListener listener = (dialog, which) -> JNIOmClient.SendCmd3(509, 0, 4, toBytes(this.targetDevLimit));
                    oFun.showConfirmBoxWithButtons(this, null, LangUtil.fillPlaceholders(LangUtil.translateWithLong(
                            "确定要花%2奥维币，将设备绑定限制更改为%1台吗？", this.targetDevLimit), this.targetDevLimit, needOb), listener, LangUtil.translate("确定"), null, LangUtil.translate("取消"));
                }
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
        setContentView(R.layout.activity_unit_extbd1);

        listView = findViewById(R.id.listView1);
        titleBar = new TopBarViews(this);

        setTexts();
        listView.setOnItemClickListener(this);
        titleBar.setClickListeners(this, true);
        this.adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        // These two registrations must stay paired with the removals in onDestroy, so that no
        // callback reaches a destroyed activity.
        OmCmdCallback.SetCmdCallback(144, true, 0, this);
        OmCmdCallback.SetCmdCallback(510, true, 0, this);

        JNIOmClient.GetMacServiceStatus();
        this.hasStatus = false;
        // The right button stays disabled until status arrives, and onItemClick also reads this
        // state as its gate.
        UiHelper.setButtonEnabled(titleBar.rightButton, false);
        refreshItems();
    }

    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(144, false, 0, this);
        OmCmdCallback.SetCmdCallback(510, false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        if (!oFun.checkOnlineState(this, null, null))
            return;
        // Until the status is loaded the button is disabled, so the picker cannot open while
        // vipStatus is still null.
        if (!titleBar.rightButton.isEnabled())
            return;

        if (av == listView) {
            TreeNode node = items.get(position);
            if (node == null) return;
            int code = node.code;
            LangUtil.discard(code);
            switch (code) {
                default:
                    break;
                case 100: {
                    // Only the selector row, with code 100, opens the picker.
                    SingleCheckActivity.launchFromItem(this, position, node);
                    break;
                }
            }
        }

    }

    @Override
    public void onResult(NativeHandle result) {
        int group = result.group, kind = result.kind, subKind = result.subKind, size = result.slotCount;
        long ptr = result.nativePtr;

        LangUtil.discard(group, kind, subKind, ptr, size);

        // Negative kinds are ignored, which leaves the button disabled and the selector hidden.
        if (result.group == 144 && kind >= 0) {
            Object object = result.extra;
            if (object != null) {
                this.vipStatus = DataUtils.castObject(object, VcUserVipStatus.class);
                if (this.vipStatus == null) {
                    AppLog.logDetail(this, "Cast obj error of get status");
                    return;
                }
                // Raising values below 5 keeps the index (iDevLimit - 5) / 5 from going negative.
                if (this.vipStatus.iDevLimit < 5) this.vipStatus.iDevLimit = 5;
                // A larger current limit becomes the starting choice; for example, 30 selects
                // index 5.
                if (this.vipStatus.iDevLimit > 5) {
                    this.targetDevLimit = this.vipStatus.iDevLimit;
                    refreshItems();
                }
                tipText = LangUtil.fillPlaceholders(LangUtil.translateWithLong(
                        "当前最多只能绑定%1台设备，您的VIP账户目前还剩下%2奥维币。", this.vipStatus.iDevLimit
                ), this.vipStatus.iDevLimit, (this.vipStatus.iMyIob + this.vipStatus.iMyOb));
                UiHelper.setButtonEnabled(this.titleBar.rightButton, true);
                this.hasStatus = true;
                refreshItems();
            }
        }

        // A positive kind means success. Kind -2 means the currently bound devices exceed the new
        // limit, and any other kind is reported as a failure.
        if (result.group == 510) {
            if (kind > 0) {
                oFun.showToast(this, LangUtil.translate("操作成功"));
            } else if (kind == -2) {
                oFun.showMessageBox(this, null,
                        LangUtil.translate("您当前已绑定的设备数量大于更改后的限制，请先解绑设备后再执行此操作。"));
            } else {
                oFun.showToast(this, LangUtil.translate("操作失败"));
            }
        }
    }
}
