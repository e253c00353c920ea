/*
 * Lets the user pick a target VIP level and expiry date, shows the estimated coin cost, and sends
 * the upgrade request through the native client. onCreate binds the list, registers handlers for
 * command groups 144, 190 and 166, and asks for the service status. The group 144 reply fills
 * vipStatus, then calcUpgradeEndTime, updateCostText and rebuildItems run in that order, because
 * each reads what the one before it set. A group 190 reply stores upgradeCalc and, if the balance
 * covers the price, confirms and calls doUpgrade(false). A successful group 166 reply registers
 * group 422 for a follow-up query, and that reply reports the new level and end time.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;

public class UpgradeVipActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, AdapterView.OnItemClickListener {

	TextView titleView;
	Button closeButton, upgradeButton;
	ListView vipListView;
	/**
	 * Null until the first group 144 reply, so the calculations that need it return early or skip
	 * their rows until then.
	 */
	VcUserVipStatus vipStatus = null;
	/**
	 * Set from each group 190 reply; doUpgrade(false) takes its coin kind from here and sends
	 * nothing while it is null.
	 */
	CalcVipUpgrade upgradeCalc = null;
    String buyTips = null;
    String upgradeCostText = null;
    /**
     * This class only ever assigns 2 or 6; the selector maps index 0 to 2 and any other index to
     * 6.
     */
    int targetVipLevel = 2;
    /**
     * Chosen expiry in seconds; onCreate seeds it with server time plus 90 days, e.g.
     * 1,700,000,000 + 7,776,000 = 1,707,776,000.
     */
    long upgradeExpireTime = 0;
    /**
     * Coin kind for the cost text and for requests that allow rollback; onCreate sets it to the OB
     * property type.
     */
    int coinType = 0;

	/**
	 * Backing list shared with listAdapter; rebuildItems clears and refills it, so onItemClick
	 * positions index the latest rebuild.
	 */
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ToggleListAdapter listAdapter = null;
    void setStaticTexts() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("升级到VIP"));
        UiHelper.setTextIfChanged(upgradeButton, LangUtil.translate("确定"));
    }

    /**
     * Derives the default expiry from the current VIP end plus the day count the native calculator
     * returns for the target level and the user's balance in the selected coin kind.
     */
    public void calcUpgradeEndTime()
    {
        if (vipStatus == null) return;

        int iMyOvb = coinType == JNIODef.PROPERTY_TYPE_OB() ? vipStatus.iMyOb : vipStatus.iMyIob;
        int iSrvTime = JNIOCommon.htime();
        // An already expired VIP counts from server time, so the added days never start in the
        // past.
        long iVipTime = vipStatus.iVipTime < iSrvTime ? iSrvTime : vipStatus.iVipTime;
        int iDay = JNIOmShare.CalVipUpgradeDays(vipStatus.iVipLevel, iVipTime, vipStatus.iBindLimit, vipStatus.iDevLimit, targetVipLevel, vipStatus.iVipUpgradeOb, iMyOvb);
		// A non-positive day count falls back to 90 days; e.g. iVipTime 1,000,000 with iDay 30
		// gives 1,000,000 + 2,592,000 = 3,592,000, while iDay 0 gives 1,000,000 + 7,776,000.
		if ( iDay <=0 ) {
            upgradeExpireTime = iVipTime+ 86400L * 90;
        } else {
            upgradeExpireTime = iVipTime+ 86400L * iDay;
        }
    }

    /**
     * bCanRollBack true is the button path and sends coinType; false is the path after the cost
     * confirmation and sends upgradeCalc's coin kind. A move to a lower level with time left is
     * refused or needs confirmation before anything is sent.
     */
    void doUpgrade(final boolean bCanRollBack) {
        if (!oFun.checkLogin(this, null, null)) return;
        if (vipStatus == null) return;
        final int iVipLevel = targetVipLevel;
        // Staying at level 0 is refused with a message instead of sending a request.
        if (vipStatus.iVipLevel == 0 && iVipLevel == 0) {
            oFun.showAlertWithCallback(this, null, LangUtil.translate("无法从普通版本升级到普通版本"));
            return;
        }
        // Deferred so the downgrade confirmation below can run it later; it disables the button,
        // which the group 144 and 190 handlers turn back on.
        final VoidCallback tryUpgrade = () -> {
                    int iVipType = coinType;
                    if(!bCanRollBack) {
                        if(upgradeCalc==null) return;
                        iVipType = upgradeCalc.iVipType;
                    }
                    // A zero or already past expiry is passed through GetDayBeginTime before the
                    // int cast used by the request.
                    if (upgradeExpireTime==0 || upgradeExpireTime < System.currentTimeMillis()/1000)
                        upgradeExpireTime = JNIOCommon.GetDayBeginTime((int)upgradeExpireTime);
                    JNIOmClient.SendUpgradeVipLevel(iVipLevel, (int)upgradeExpireTime, iVipType, bCanRollBack);
                    upgradeButton.setEnabled(false);
			    };
        int iSrvTime = JNIOmClient.GetSrvTime();
        // A downgrade with more than 15 days left is refused, and the message differs when the
        // current level is 6. With 1 to 15 days left the user confirms first, and with none left
        // it proceeds directly.
        if( iVipLevel<vipStatus.iVipLevel){
            long iLeftSec=vipStatus.iVipTime - iSrvTime;
            // more than half a month left
            if(iLeftSec>86400*15){
                if(vipStatus.iVipLevel!=6)
                    oFun.showAlertWithCallback(this, null, LangUtil.translate("VIP收费方案有改动，请先调整VIP后再升级"));
                else oFun.showAlertWithCallback(this, null, LangUtil.translate("当前VIP剩余时间大于半个月, 不允许降级操作"));
                return;
            }
            if(iLeftSec>0){
                // Remaining days are shown with one decimal, e.g. 432,000 seconds left gives 5.0.
                oFun.showConfirmWithButtons(this, null, LangUtil.fillPlaceholders(LangUtil.translate("当前SVIP剩余时间%1天，购买VIP后当前SVIP将会变为VIP，是否继续？"), LangUtil.format("%.1f", (double)(iLeftSec/86400.0f))), (dialog, which) -> {tryUpgrade.call();}, LangUtil.translate("是"), null, LangUtil.translate("否"));
                return;
            }
        }
        tryUpgrade.call();
    }

	/**
	 * Rebuilds upgradeCostText from the native price for reaching targetVipLevel by the start of
	 * the expiry day. A positive price gives an estimate, a negative one a time-limit message, and
	 * zero leaves the text null, so rebuildItems adds no cost row.
	 */
	public void updateCostText()
	{
        upgradeCostText = null;
        if(vipStatus==null) return;
        // Cost is computed to the day boundary, matching the midnight time the date picker stores.
        int iEndDay = JNIOCommon.GetDayBeginTime((int)upgradeExpireTime);
        int iNumOb = JNIOmShare.GetVipUpgradeNeedOb(
                vipStatus.iVipLevel, vipStatus.iVipTime,
                targetVipLevel, iEndDay,
                vipStatus.iBindLimit, vipStatus.iDevLimit,vipStatus.iVipUpgradeOb);
        if( iNumOb> 0 ) {
            upgradeCostText = LangUtil.fillPlaceholders(LangUtil.translateWithArg("奥维币", "大约需要%1%2"), iNumOb, JNIOCommon.GetOviCoinType(coinType, -1));
            int iRealLevel=JNIOmShare.GET_REAL_VIP_LEVEL(targetVipLevel);
            // The minimum is the upgrade rate times the real level times 3; e.g. rate 10 and real
            // level 2 give 60, so an estimate of 45 gets the minimum note appended.
            int iPriceAtLeast=vipStatus.iVipUpgradeOb*iRealLevel*3;
            if(iNumOb<iPriceAtLeast)
                upgradeCostText+=LangUtil.format("(%s)", LangUtil.fillPlaceholders(LangUtil.translate("本次升级至少需要%1奥维币"), iPriceAtLeast));
        }
        if( iNumOb<0 ){
            upgradeCostText=LangUtil.translate("时间超出限制");
        }
    }

    /**
     * Row codes double as request codes: TYPE_SELECT and TYPE_ADJUST come back in
     * onActivityResult, so they must stay distinct from each other and from 21002.
     */
    public final int TYPE_LINK = 0;
    public final int TYPE_SELECT = TYPE_LINK + 2;
    public final int TYPE_DATE = TYPE_LINK+3;
    public final int TYPE_ADJUST = TYPE_LINK+4;

    /**
     * Refills items in display order: tips header, feature link, level selector, expiry date, the
     * optional adjust row and the optional cost row, then notifies the adapter. Callers update
     * buyTips, targetVipLevel, upgradeExpireTime and upgradeCostText first.
     */
    public void rebuildItems()
    {
        items.clear();
        // Level 5 or above selects the second choice (level 6), and anything lower selects the
        // first (level 2).
        int iVipLevelIdx = (targetVipLevel >= 5) ? 1 : 0;

        {
            // Header row shows buyTips, which stays null until the first group 144 reply.
            TreeNode node = new TreeNode(buyTips, -1);
            node.styleOverride =11;
            items.add(node);
        }

        ArrayList<Integer> iarrUnit=new ArrayList<Integer>();
        ArrayList<String> arrUnit=new ArrayList<String>();
        iarrUnit.add(JNIODef.PROPERTY_TYPE_OB());
        if(!JNIODef.IS_DEF_OVB_ONLY()&&vipStatus!=null&&vipStatus.iMyIob>0) iarrUnit.add(JNIODef.PROPERTY_TYPE_IOB());
        for (int i : iarrUnit) {
            arrUnit.add(JNIOCommon.GetOviCoinType(i, -1));
        }

        {
			String s = LangUtil.translate("查看VIP特权介绍");
            TreeNode node = new TreeNode(s, TYPE_LINK);
            node.index = 112;
			items.add(node);
        }
        {
            ArrayList<String> arr = new ArrayList<String>();
            arr.add(JNIOCommon.GetVipTypeName(1, 2, false));
            arr.add(JNIOCommon.GetVipTypeName(1, 6, false));
			String s = LangUtil.translate("升级到VIP");
            TreeNode node = new TreeNode(s, TYPE_SELECT);
            node.index = 112;
            node.setNameValues(iVipLevelIdx, arr, true);
			items.add(node);
        }
        {
			String s = LangUtil.translate("升级后到期时间");
            // Anonymous subclass, so syncValue re-reads upgradeExpireTime whenever the node
            // refreshes, not only at build time.
            TreeNode node = new TreeNode(s, TYPE_DATE) {
                @Override
                public void syncValue() {
                    this.value = MapUtils.formatDateTime(upgradeExpireTime, "yyyy-mm-dd");
                }
            };
            node.index = 112;
            node.syncValue();
			items.add(node);
        }

        // The adjust row is added only for a known non-zero level other than 2 and 6, and is
        // hidden once that VIP has expired.
        if (vipStatus != null && (vipStatus.iVipLevel != 2 && vipStatus.iVipLevel != 6) && vipStatus.iVipLevel != 0) {
			String s = LangUtil.format("VIP%s", LangUtil.translate("调整"));
            TreeNode node = new TreeNode(s, TYPE_ADJUST);
            node.index = 112;
            if( vipStatus!=  null) {
                node.visible = vipStatus.iVipTime > JNIOCommon.htime();
            }
			items.add(node);
        }

        if (upgradeCostText != null) {
            items.add(new TreeNode(upgradeCostText, -1));
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Relies on upgradeCalc and vipStatus being set; it is called only after a group 190 reply
     * passes the balance check, and accepting calls doUpgrade(false).
     */
    void showUpgradeConfirm() {
        String upgradeToName = JNIOCommon.GetVipTypeName(upgradeCalc.iVipType, targetVipLevel, false);
        String srcName = null;
        String msg = "";
        // Users with an active level see a from-to message with both end dates, and others see
        // only the target.
        if (vipStatus.iVipLevel > 0 && vipStatus.iVipTime > 0) {
            srcName = JNIOCommon.GetVipTypeName(vipStatus.iVipType, vipStatus.iVipLevel, false);
            msg = LangUtil.fillPlaceholders(LangUtil.translate("从%1(%2 到期)更改到%3(%4 到期)"),
                    srcName, MapUtils.formatDateTime(vipStatus.iVipTime, "yyyy-mm-dd"),
                    upgradeToName, MapUtils.formatDateTime(upgradeExpireTime, "yyyy-mm-dd"));
        } else {
            msg = LangUtil.fillPlaceholders(LangUtil.translate("升级到%1(%2 到期)"),
                    upgradeToName, MapUtils.formatDateTime(upgradeExpireTime, "yyyy-mm-dd"));
        }
        String sureString = LangUtil.translate("您确定要升级吗？");
        msg += LangUtil.format("\n%s%s: %d, %s", LangUtil.translate("需要"), JNIOCommon.GetOviCoinType(upgradeCalc.iVipType, -1), upgradeCalc.iNeedValue, sureString);
        oFun.showConfirm(this, null, msg, (dialog, which) -> doUpgrade(false));
    }

	@Override
	public void onClick(View v) {
		if(v == closeButton) {
			finish();
		} else if(v == upgradeButton) {
			// The button path allows rollback and uses the chosen coin kind.
			doUpgrade(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.upgradeVipLayout);
		titleView = (TextView)findViewById(ViewIds.titleView);
		closeButton = (Button)findViewById(ViewIds.closeButton);
		upgradeButton = (Button)findViewById(ViewIds.upgradeButton);
		vipListView = (ListView)findViewById(ViewIds.vipListView);
		setStaticTexts();
		UiHelper.setVisibilityIfChanged(upgradeButton, View.VISIBLE);
		closeButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		vipListView.setOnItemClickListener(this);
		listAdapter = new ToggleListAdapter(this, items);
		vipListView.setAdapter(listAdapter);
        // A user who already has VIP starts with the selector on 2 for levels 1 to 5 and on 6
        // above that.
        if (JNIOMapSrv.GetVipLevel() > 0) {
            targetVipLevel = (JNIOMapSrv.GetVipLevel() <= 5) ? 2 : 6;
        }
        // Default expiry, which stays in use until a status reply lets calcUpgradeEndTime run.
        upgradeExpireTime=JNIOmClient.GetSrvTime() + 86400L * 90;

        // Registered before the status request below, so its group 144 reply has a receiver; group
        // 422 is registered only after a successful upgrade.
        OmCmdCallback.SetCmdCallback(190, true, 0, this);
		OmCmdCallback.SetCmdCallback(144, true, 0, this);
        OmCmdCallback.SetCmdCallback(166, true, 0, this);

		JNIOmClient.GetMacServiceStatus();
        // Disabled until a status reply fills vipStatus.
        upgradeButton.setEnabled(false);
        coinType= JNIODef.PROPERTY_TYPE_OB();
        // With vipStatus still null, calcUpgradeEndTime returns early and updateCostText leaves
        // the text null, so the first list has no cost row.
        calcUpgradeEndTime();
        updateCostText();
        rebuildItems();
	}

	@Override
	protected void onDestroy() {
        // Removes all four groups, including 422 in case a follow-up query is still pending.
        OmCmdCallback.SetCmdCallback(190, false, 0, this);
        OmCmdCallback.SetCmdCallback(144, false, 0, this);
        OmCmdCallback.SetCmdCallback(166, false, 0, this);
        OmCmdCallback.SetCmdCallback(422, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == vipListView) {
			TreeNode treeNode = items.get(position);
			if(treeNode == null) return;
			if(treeNode.code == TYPE_LINK) {
				oFun.openWebPage(this, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.VIP.ordinal())));
            } else if(treeNode.code == TYPE_SELECT){
                // The selection returns through onActivityResult with request code TYPE_SELECT.
                SingleCheckActivity.launchFromItem(this, treeNode.code, treeNode);
            } else if (treeNode.code == TYPE_DATE) {
                int[] date = JNIOCommon.GetTimeDateInfo(upgradeExpireTime);
                if (date != null) {
                    long nowSec = System.currentTimeMillis()/1000;
                    oFun.showDatePicker(this, date, d -> {
                        DateEntity entity = (DateEntity) d;
                        // The picked day is stored as its midnight, and only the cost and rows are
                        // recomputed. calcUpgradeEndTime is not rerun, so the user's choice is
                        // kept.
                        upgradeExpireTime = JNIOCommon.MakeDateLongTime(entity.getYear(), entity.getMonth(), entity.getDay(), 0, 0, 0);
                        updateCostText();
                        rebuildItems();
                    }, vipStatus != null ? Math.max(vipStatus.iVipTime, nowSec) : nowSec, 2524492800L);
                }
            } else if (treeNode.code == TYPE_ADJUST) {
                String scLevel = JNIOCommon.GetVipTypeName(0, vipStatus.iVipLevel, false);
                // The row is never built for levels 0 and 6, but the click still checks before
                // opening the adjust screen.
                if(vipStatus.iVipLevel==0||vipStatus.iVipLevel==6){
                    oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("您当前是%1, 不需要进行VIP调整"), scLevel));
                    return;
                }
                Bundle b = new Bundle();
                b.putInt("iVipLevel", vipStatus.iVipLevel);
                b.putLong("iVipTime", vipStatus.iVipTime);
                UiHelper.startActivityForResultWithExtras(this, VipAdjActivity.class, TYPE_ADJUST, b);
            }
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared helper gets the first chance; a non-negative return means it consumed the
        // result.
        int r=UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if(r>=0) return;
        // Request 21002 only refreshes the status and needs no extras.
        if (requestCode == 21002) {
            JNIOmClient.GetMacServiceStatus();
            return;
        }
        Bundle b = UiHelper.getResultExtras(resultCode, data);
        if (b == null) return;

        if (requestCode == TYPE_SELECT) {
            // nSelect 0 chooses level 2 and any other index level 6, then the end time, cost and
            // rows are recomputed in that order.
            targetVipLevel=b.getInt("nSelect")!=0? 6 : 2;
            calcUpgradeEndTime();
            updateCostText();
            rebuildItems();
        } else if (requestCode == TYPE_ADJUST) {
            // The status is re-requested, but this rebuild still uses the old vipStatus until the
            // group 144 reply arrives.
            JNIOmClient.GetMacServiceStatus();
            rebuildItems();
        }
    }
    @Override
	public void onResult(NativeHandle handle) {
		int group=handle.group;
		int id=handle.kind;
		int param=handle.subKind;

        // Status reply: a negative kind or a missing payload counts as failure and leaves the
        // button as it was.
        if (group == 144) {
            if (id < 0 || handle.extra == null) {
                oFun.showAlertWithCallback(this, null, LangUtil.translate("从服务器获取信息失败"));
                return;
            }
            vipStatus = (VcUserVipStatus) handle.extra;
            upgradeButton.setEnabled(true);

            // A VIP user above level 5 whose target is still the default 2 is moved to 6.
            if ( vipStatus.iVipFlag == 1 && vipStatus.iVipLevel > 1 && targetVipLevel == 2) {
                if (vipStatus.iVipLevel != targetVipLevel && vipStatus.iVipLevel > 5) {
                    targetVipLevel = 6;
                }
            }

            String vipType = JNIOCommon.GetVipTypeName(vipStatus.iVipType, vipStatus.iVipLevel, true);
            String vipInfo = LangUtil.format("%s%s", LangUtil.translate("您当前是"), vipType);
            if (vipStatus.iVipLevel != 0) {
                vipInfo += LangUtil.format(", %s: %s", LangUtil.translate("服务到期时间"), MapUtils.formatDateTime(vipStatus.iVipTime, "yyyy-mm-dd"));
            }
            vipInfo += "\n" + MapFunctions.buildPointsText(-1, vipStatus.iMyOb, vipStatus.iMyIob);
            buyTips = LangUtil.format("%s\n%s", LangUtil.format("%s",JNIOMapSrv.GetVipBuyTips()), vipInfo);
            calcUpgradeEndTime();
            updateCostText();
            rebuildItems();
        } else if (group == 190) {
            upgradeButton.setEnabled(true);
            if (id == -1) {
                oFun.showMessage(this, LangUtil.translate("您所设置的服务时间太短, 您至少需要延长三个月的服务时间"));
                return;
            }
            if (handle.extra == null) return;

            upgradeCalc = (CalcVipUpgrade) handle.extra;
            // When the balance is short, type 3 shows a points message only. Other types offer the
            // purchase screen, or just an alert when AppSettings.isPad is set.
            if (upgradeCalc.iMyValue < upgradeCalc.iNeedValue) {
                if(upgradeCalc.iVipType==3){
                    oFun.showAlertWithCallback(this, null, LangUtil.fillPlaceholders(LangUtil.translate("此次升级所需积分: %1, 您当前只有积分: %2"), upgradeCalc.iNeedValue, upgradeCalc.iMyValue));
                    return;
                }
                String str= JNIOCommon.GetOviCoinType(upgradeCalc.iVipType, -1);
                String msg = LangUtil.fillPlaceholders(LangUtil.translate("此次升级所需%1: %2, 您当前只有%3: %4, 请先充值"), str, upgradeCalc.iNeedValue, str, upgradeCalc.iMyValue);
                msg += LangUtil.format(", %s", LangUtil.translate("是否前往购买"));
                if(AppSettings.isPad) {
                    oFun.showAlertWithCallback(this, null, msg);
                    return;
                }
                oFun.showConfirm(this, null, msg, (dialog, which) -> {
                    Bundle b = new Bundle();
                    b.putInt("iBuyType", 0);
                    UiHelper.startActivityForDefaultResult(this, AppBuyActivity.class, b);
                });
                return;
            }

            showUpgradeConfirm();
        } else if (group == 166) {
            if (param != 0) {
                oFun.showMessage(this, LangUtil.translate("升级超时"));
                return;
            }
            String msg = "";
            if (id < 0) {
                msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), id);

                if (id == IntConstants.errTimeTooShort) msg = LangUtil.translate("您所设置的服务时间太短, 您至少需要延长二个月的服务时间");
                if (id == IntConstants.errVersionTooLow) msg = LangUtil.translate("当前软件版本太低, 无法升级");
                if ((id == IntConstants.errCoinShortA) || (id == IntConstants.errCoinShortB))
                    msg = LangUtil.translate("奥维币不足, 无法升级");

                oFun.showMessage(this, msg);
                return;
            }

            // handle.level is passed on as the VIP type, and 422 is registered just before sending
            // so its reply is caught.
            if (id > 0) {
                int iVipType = handle.level;
                OmCmdCallback.SetCmdCallback(422, true, 0, this);
                JNIOmClient.SendGetVipAutoInfo(iVipType);
            }
        } else if (group == 422) {
            // One-shot handler that unregisters itself on arrival. It reports the new level only
            // when it lies between 0 and GetMaxVipLevel minus one.
            OmCmdCallback.SetCmdCallback(422, false, 0, this);
            JNIOmClient.GetMacServiceStatus();
            int level = JNIOMapSrv.GetMiVipLevel();
            if (level < 0 || level >= JNIODef.GetMaxVipLevel()) return;
            long endTime = JNIOMapSrv.GetMiVipEndTime();
            String vipName = JNIOCommon.GetVipTypeName(-1, level, false);
            oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("升级到%1(%2 到期)成功"), vipName, MapUtils.formatDateTime(endTime, "yyyy-mm-dd")));
        }
    }
}
