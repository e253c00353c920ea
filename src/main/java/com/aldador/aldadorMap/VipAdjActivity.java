/*
 * Lets the user switch a VIP subscription between levels 2 and 6 and previews how the expiry date
 * would change. onCreate reads the current level and expiry from the intent, builds a four-row
 * list (status text, level picker, spacer, help link) and wires the title buttons. Choosing the
 * picker row opens a single-choice screen; its answer comes back through onActivityResult and
 * rebuilds the list. The adjust button checks the choice, shows a before/after confirmation, then
 * subscribes to reply group 638 and sends command 637. onResult reports the reply, and onDestroy
 * drops the subscription.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class VipAdjActivity extends ImmersiveBaseActivity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener,ResultCallback{
    TextView titleView;
    Button backButton;
    Button adjustButton;
    ListView levelList;

	/**
	 * Level passed in as "iVipLevel"; levels of 5 and above count as the higher tier.
	 */
	int currentLevel;
	/**
	 * Expiry passed in as "iVipTime", in the same unit as JNIOCommon.htime(); dividing the
	 * difference by 86400 yields days, so both are in seconds.
	 */
	long expireTime;
	String expireText=null;
	/**
	 * Target level, only ever 2 or 6; it starts as the tier the user is already in.
	 */
	int selectedLevel = 2;
	/**
	 * These codes tag list rows, and typeUpgrade doubles as the request code matched in
	 * onActivityResult.
	 */
	public final int typeUpgrade=2;
	public final int typeHelp=3;
	ArrayList items=new ArrayList<TreeNode>();
    ToggleListAdapter adapter = null;

	boolean initFromIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		currentLevel = bundle.getInt("iVipLevel");
		expireTime = bundle.getLong("iVipTime");
		// Below 5 maps to 2, otherwise to 6, e.g. level 3 gives 2 and level 5 gives 6.
		selectedLevel = (currentLevel < 5) ? 2 : 6;
		return true;
	}
	void initTitleBar(){
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("VIP调整"));
		UiHelper.setTextIfChanged(adjustButton, LangUtil.translate("VIP调整"));
	}
    /**
     * Needs adapter and expireText set first, as onCreate does; rows carrying code -1 do nothing
     * on click.
     */
    public void rebuildItems() {
        items.clear();
        ArrayList list;
        TreeNode item;
        item = new TreeNode(expireText, -1);
        item.styleOverride = 11;
        items.add(item);
        list = new ArrayList<String>();
        list.add(JNIOCommon.GetVipTypeName(1,2,false));
        list.add(JNIOCommon.GetVipTypeName(1, 6,false));
        item = new TreeNode(LangUtil.translate("升级到VIP"), typeUpgrade);
        item.index = 112;
        // Index 0 is level 2 and index 1 is level 6, matching the list order above and the nSelect
        // mapping in onActivityResult.
        item.setNameValues((selectedLevel < 5) ? 0 : 1, list, true);
        items.add(item);
        item = new TreeNode("", -1);
        item.styleOverride = 0;
        items.add(item);
        item = new TreeNode(LangUtil.translate("VIP调整介绍"), typeHelp);
        item.index = 112;
        items.add(item);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent == levelList) {
            TreeNode item = (TreeNode) this.items.get(position);
            if(item == null) {
                return;
            }
            // Only the picker and help rows react; the status and spacer rows have code -1.
            switch (item.code) {
                case typeUpgrade:
                    SingleCheckActivity.launchFromItem(this, typeUpgrade, item);
                    break;
                case typeHelp:
                    oFun.openWebPage(this,
                            DataUtils.bytesToString(JNIOmClient.GetHelpWebLink(oFun.HelpId.VIPPrice.getCode())));
                    break;
            }
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		// Request 21002 is not a level choice; it only refreshes service status and skips result
		// parsing.
		if (requestCode == 21002){
			JNIOmClient.GetMacServiceStatus();
			return;
		}

		Bundle result = UiHelper.getResultExtras(resultCode, data);
		if (result == null)
		{
			return;
		}

		if (requestCode == typeUpgrade) {
			int nSelect = result.getInt("nSelect");
			// Any non-zero selection index means the second entry, level 6.
			this.selectedLevel = (nSelect != 0) ? 6 : 2;
			rebuildItems();
		}
	}
	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
			return;
		}
		if (view == adjustButton) {
			// Dropping to level 2 is refused when the user is already at level 5 or above.
			boolean toLowerLevel = (selectedLevel == 2);
			boolean deny = toLowerLevel && (currentLevel >= 5);

			// Disabled to block repeated taps. Each early return and the cancel button re-enable
			// it, while confirming keeps it disabled until onResult.
			UiHelper.setButtonEnabled(adjustButton, false);

			if (deny) {
				oFun.showMessage(this, LangUtil.translate("VIP不允许往低级别调整"));
                UiHelper.setButtonEnabled(adjustButton, true);

                return;
			}
			if (selectedLevel == currentLevel) {
				oFun.showMessage(this, LangUtil.translate("VIP级别没有变化"));
                UiHelper.setButtonEnabled(adjustButton, true);

                return;
			}

			long newExpireTime = JNIOmShare.GetVipAdjustTime(currentLevel, expireTime, selectedLevel);
			// Integer division truncates toward zero, e.g. 907200 seconds left is 10.5 days, shown
			// as 10.
			long daysBefore = (expireTime - JNIOCommon.htime()) / 86400L;
            // A zero from GetVipAdjustTime falls back to the current expiry for the "after" line.
            long daysAfterBase = (newExpireTime != 0 ? newExpireTime : expireTime);
			long daysAfter = (daysAfterBase - JNIOCommon.htime()) / 86400L;

			String message = LangUtil.fill("%1\n%2\n%3",
					LangUtil.fill(LangUtil.translatePlural("调整前: %2, 到期时间%3(%1天)", daysBefore),
							daysBefore,
                            JNIOCommon.GetVipTypeName(0, currentLevel,false),
							DateUtil.formatDateTime(expireTime, "yyyy-mm-dd")),
					LangUtil.fill(LangUtil.translatePlural("调整后: %2, 到期时间%3(%1天)", daysAfter),
							daysAfter,
                            JNIOCommon.GetVipTypeName(0, selectedLevel,false),
							DateUtil.formatDateTime(daysAfterBase, "yyyy-mm-dd")),
					LangUtil.translate("确定要继续吗？")//确定要继续吗？
			);

			oFun.showConfirmDialog(
					this,
					null,
					message,
					(dialog, which) -> {
					    // Subscribing before sending makes sure the group 638 reply reaches
					    // onResult.
					    OmCmdCallback.SetCmdCallback(638,true,0,this);//订阅指令回调
						JNIOmClient.SendCmd1(637, selectedLevel);
					},
					LangUtil.translate("确定"),//"确定"
					(dialog, which) -> UiHelper.setButtonEnabled(adjustButton, true),
					LangUtil.translate("取消")//"取消"
			);
		}
	}

	/**
	 * 屏幕横屏、竖屏切换回调
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!initFromIntent()) {
			finish();
			return;
		}

		setContentView(ResourceIds3.layoutVipAdj);

        titleView = findViewById(ViewIds.textTitle);
        backButton = findViewById(ViewIds.btnTitleLeft);
        adjustButton = findViewById(ViewIds.btnTitleRight);
        levelList = findViewById(ViewIds.listView);

		initTitleBar();

		UiHelper.setVisibilityIfChanged(adjustButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		adjustButton.setOnClickListener(this);

		levelList.setOnItemClickListener(this);

        adapter = new ToggleListAdapter(this, items);
		levelList.setAdapter(adapter);

		// expireText must exist before rebuildItems, since row 0 shows it; the plural form is
		// chosen from the int-cast day count, while the long value is filled into the text.
		long remainingDays = (expireTime - JNIOCommon.htime()) / 86400L;
        expireText = LangUtil.fill(LangUtil.translatePlural("您当前是%2, 服务到期时间为%3(%1天)", (int)remainingDays),//您当前是%2, 服务到期时间为%3(%1天)
				remainingDays,
                JNIOCommon.GetVipTypeName(0, currentLevel,false),
				DateUtil.formatDateTime(expireTime, "yyyy-mm-dd"));

		this.rebuildItems();
    }
	@Override
	protected void onDestroy(){
        // Removes the subscription taken when the command was confirmed, so no reply is routed
        // here after the screen is gone.
        OmCmdCallback.SetCmdCallback(638,false,0,this);//取消订阅指令回调
        super.onDestroy();
	}
	@Override
	public void onResult(NativeHandle result) {
		int iCmdGrp = result.group;
		int retCode = result.kind;
		if (iCmdGrp == 638) {
			UiHelper.setButtonEnabled(adjustButton, true);
			// 0 means success; the alert closes the screen when confirmed.
			if (retCode == 0) {
				DialogInterface.OnClickListener confirmHandler = (dialog, which) -> UiHelper.closeActivity(this);
				oFun.showAlertDialog(
						this,
						null,
						LangUtil.translate("操作成功"),
						confirmHandler,
						LangUtil.translate("确定")
				);
				return;
			}
			String unknownMsg = LangUtil.fill(LangUtil.translate("未知错误[%1]"), retCode);
			// -1 gets a dedicated message, and any other code shows as an unknown error with its
			// number; either alert closes the screen when confirmed.
			String msg = retCode == -1
					? LangUtil.translate("VIP调整后的时间太短, 您可以直接执行升级操作")
					: unknownMsg;
			oFun.showAlertDialog(
					this,
					null,
					msg,
					(dialog, which) -> UiHelper.closeActivity(this),
					LangUtil.translate("确定")
			);
		}
	}
}
