/*
 * Lets the user extend a unit's service end time by a chosen number of months, paid in account
 * units at a per-month price fetched from the server. onCreate registers callbacks for command
 * groups 176, 172 and 174 and sends two requests. Replies on 176 set the owned balance and replies
 * on 172 set the price, and the confirm button is enabled only once both are known. Picking a
 * duration updates the preview of the new expiry and the cost. Confirming checks the balance and
 * asks the user before the extension is sent, and a reply on 174 reports success or failure.
 * onDestroy unregisters the callbacks.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/*
 * idUnit: unit id
 */
public class ExtendUnitExpireActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, CmdCallback {

    TextView titleView;
    Button   closeButton;
    Button   confirmButton;
    TextView statusView;
    TextView expireLabel;
    TextView expireView;
    LinearLayout extendRow;
    TextView extendLabel;
    TextView durationView;
    TextView costView;

    /**
     * Index into durationOptions, 0 to 13. It starts at 1, which means two months.
     */
    int    selectedDuration;
    long   unitId;
    /**
     * Compared with server time; the extension is added to the later of the two, in seconds (days
     * times 86400).
     */
    int    oldEndTime;
    public final int durationRequestCode = 1;

    ArrayList durationOptions = new ArrayList();
    /**
     * Stays -1 until the balance reply arrives. unitPrice stays 0 until a positive price arrives.
     */
    int ownedUnits = -1;
    int unitPrice = 0;

    /**
     * Maps the option index to months: 0 to 10 give 1 to 11 months, 11 gives 12, 12 gives 24 and
     * 13 gives 36. Indexes above 13 clamp to 13, and negative indexes give 0. Example: index 12
     * yields (12 - 10) * 12 = 24.
     */
    int getMonthsForSelection() {
        if (selectedDuration < 0) {
            return 0;
        }

        int index = selectedDuration;
        if (index > 13) {
            index = 13;
        }

        int months = index + 1;
        if (index >= 11) {
            months = (index - 10) * 12;
        }
        return months;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (null == bundle) return;

        int nSelected = bundle.getInt("nSelect");
        switch (requestCode) {
        case durationRequestCode: {
            selectedDuration = nSelected;
            // The picker returns an option index, which is used directly to fetch the label;
            // months here holds that index, not a month count.
            int months = selectedDuration;
            UiHelper.setTextIfChanged(durationView, (String)durationOptions.get(months));
            updateCostView();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            finish();
        } else if (view == confirmButton) {
            // Without a price the cost cannot be computed, so the tap is ignored.
            if (unitPrice == 0) return;
            int months = getMonthsForSelection();
            if (months < 0) {
                return;
            }

            int nowTime = JNIOmClient.GetSrvTime();
            // The extension starts from the later of now and the old end, so any remaining time is
            // kept.
            final int baseTime = nowTime > oldEndTime ? nowTime : oldEndTime;
            final int costUnits = unitPrice * months;
            // While the balance is still unknown, -1 is below any positive cost, so the user sees
            // the shortage message.
            if (ownedUnits < costUnits) {
                oFun.showMessage(this, LangUtil.translate("奥维币不足"));
                return;
            }
            // Half-month rounding: 1 month gives 30 + 1 = 31 days, 2 give 61, 3 give 91 + 1 = 92,
            // and 12 give 366.
            final int extendDay =
                    (int)(months * 30.5) + ((months % 2 == 0) ? 0 : 1);
            final int expireTime = baseTime + (extendDay * 86400);
            String message = LangUtil.fillPlaceholders(LangUtil.translate("您确定要花费%1奥维币将设备服务期延长至%2"),
                    costUnits,
                    DateUtil.formatDateTime(expireTime, "yyyy-mm-dd"));
            oFun.showConfirmDialog(this,
                    LangUtil.translate("温馨提示"),
                    message,
                    (dialog, which) -> {
                        // Disabling the button after sending blocks a second request; the outcome
                        // arrives on group 174 in onResult.
                        JNIOmClient.AddUnitSrvTime(unitId, months);
                        confirmButton.setEnabled(false);
                    });
        } else if (view == extendRow) {
            SingleCheckActivity.launch(this,
                    durationRequestCode,
                    LangUtil.translate("延长服务时间"),
                    durationOptions,
                    selectedDuration,
                    0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logBoth(getClass().getSimpleName(), "onCreate bundle == null");
            finish();
            return;
        }
        unitId = bundle.getLong("idUnit");
        oldEndTime = bundle.getInt("iOldEndTime");

        setContentView(ResourceIds3.extendUnitExpireLayout);
        titleView = (TextView)findViewById(ViewIds.titleTextView);
        closeButton = (Button)findViewById(ViewIds.leftButton);
        confirmButton = (Button)findViewById(ViewIds.rightButton);
        statusView = (TextView)findViewById(ViewIds.statusTextView);
        expireLabel = (TextView)findViewById(ViewIds.expireLabelTextView);
        expireView = (TextView)findViewById(ViewIds.expireTextView);
        extendRow = (LinearLayout)findViewById(ViewIds.extendRowLayout);
        extendLabel = (TextView)findViewById(ViewIds.extendLabelTextView);
        durationView = (TextView)findViewById(ViewIds.extendValueTextView);
        costView = (TextView)findViewById(ViewIds.costTextView);

        initTexts();
        UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
        confirmButton.setEnabled(false);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        extendRow.setClickable(true);
        extendRow.setOnClickListener(this);

        // Builds 14 labels in the order getMonthsForSelection expects: 1 to 11 months, then 1, 2
        // and 3 years (i - 11 for i = 13 and 14).
        for (int i = 1; i <= 14; i++) {
            String item;
            if (i == 1) {
                item = LangUtil.translate("1个月");
            } else if (i < 12) {
                item = LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1个月", i), i);
            } else if (i == 12) {
                item = LangUtil.translate("1年");
            } else {
                item = LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1年", i - 11), i - 11);
            }
            durationOptions.add(item);
        }

        selectedDuration = 1;
        UiHelper.setTextIfChanged(durationView, (String)durationOptions.get(1));
        UiHelper.setTextIfChanged(expireView, DateUtil.formatDateTime(oldEndTime, "yyyy-mm-dd"));

        OmCmdCallback.SetCmdCallback(176, true, 0, this);
        OmCmdCallback.SetCmdCallback(172, true, 0, this);
        OmCmdCallback.SetCmdCallback(174, true, 0, this);
        JNIOmClient.SendCmdByte(171, 0, null);
        JNIOmClient.SendCmdByte(175, 0, null);
    }

    @Override
    protected void onDestroy() {
        // Unregisters exactly the three groups registered in onCreate, so no reply reaches a
        // destroyed activity.
        OmCmdCallback.SetCmdCallback(176, false, 0, this);
        OmCmdCallback.SetCmdCallback(172, false, 0, this);
        OmCmdCallback.SetCmdCallback(174, false, 0, this);
        super.onDestroy();
    }

    void initTexts() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("延长设备服务期限"));
        UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(statusView, LangUtil.translate("正在获取奥维币信息"));
        UiHelper.setTextIfChanged(expireLabel, LangUtil.translate("设备到期时间"));
        UiHelper.setTextIfChanged(extendLabel, LangUtil.translate("延长服务时间"));
        UiHelper.setTextIfChanged(costView, "");
    }

    /**
     * Repeats the confirm-path arithmetic to preview the new expiry date and the total cost. It
     * does nothing until a price is known.
     */
    public void updateCostView() {
        if (unitPrice == 0) {
            return;
        }
        int months = getMonthsForSelection();
        if (months < 0) {
            return;
        }
        int nowTime = JNIOmClient.GetSrvTime();
        final int baseTime = nowTime > oldEndTime ? nowTime : oldEndTime;
        final int costUnits = unitPrice * months;
        final int extendDay =
                (int)(months * 30.5) + ((months % 2 == 0) ? 0 : 1);
        final int expireTime = baseTime + (extendDay * 86400);
        String payInfo = LangUtil.format("%s: %s\n%s: %d",
                LangUtil.translate("设备到期时间"),
                DateUtil.formatDateTime(expireTime, "yyyy-mm-dd"),
                LangUtil.translate("所需奥维币"),
                costUnits);
        UiHelper.setTextIfChanged(costView, payInfo);
    }

    @Override
    public void onResult(NativeHandle result) {
        int nCmdGroup = result.group;
        int nValue = result.kind;
        // kind carries the payload: the balance for 176, the price for 172 and a success flag for
        // 174.
        if (nCmdGroup == 176) {
            if (nValue >= 0) {
                ownedUnits = nValue;
                // Each reply enables confirm only if the other value has already arrived, so the
                // order of the two replies does not matter.
                if (unitPrice != 0) {
                    confirmButton.setEnabled(true);
                }
                String accountInfo = LangUtil.format("%s: %s",
                        LangUtil.translate("您拥有奥维币"),
                        ownedUnits);
                UiHelper.setTextIfChanged(statusView, accountInfo);
            }
            updateCostView();
        } else if (nCmdGroup == 172) {
            if (nValue > 0) {
                unitPrice = nValue;
                if (ownedUnits != -1) {
                    confirmButton.setEnabled(true);
                }
            }
            updateCostView();
        } else if (nCmdGroup == 174) {
            if (nValue > 0) {
                oFun.showAlertDialog(this,
                        LangUtil.translate("温馨提示"),
                        LangUtil.translate("操作成功"),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // Closing the success dialog finishes this screen through
                            // finishCancelled.
                            UiHelper.finishCancelled(this);
                        });
            } else {
                oFun.showMessage(this, LangUtil.translate("操作失败"));
            }
        }
    }
}
