/*
 * Shows one order and lets the user pay it by one of three options. onCreate reads the serialized
 * order info and a non-zero buyer id from the intent extras, and finishes at once if either is
 * missing. It then builds a summary of order id, amount and description. Picking an option sets
 * payType and redraws the check icons. Confirm disables the controls and calls startPayment:
 * options 0 and 1 send a JSON body through the inherited requestPayment, and option 2 opens the
 * order's web page. The outcome comes back through the static PayActivity.payInProgress, which
 * onResume reads after onCreate has reset it to 0.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;

import org.json.JSONObject;

/**
 * Order payment screen: the user picks option 0, 1 or 2 and confirms. The outcome is read back in
 * onResume from the shared PayActivity.payInProgress.
 */
public class AppPayActivity extends PayActivity implements
		android.view.View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears any status left by an earlier payment, so onResume does not treat an old outcome
		// as this order's result.
		PayActivity.payInProgress = 0;

		// Runs before the layout is inflated, so when the screen finishes here no view field has
		// been set.
		if (!initBundleData()) {
			finish();
			return;
		}

		this.setContentView(ResourceIds3.activityAppPay);
		titleBar = new TopBarViews(this);
		titleView = (TextView) findViewById(ViewIds.textViewOrderInfo);
		payTypeLabel = (TextView) findViewById(ViewIds.textViewPayType);
		payOption0Layout = (LinearLayout) findViewById(ViewIds.layoutPayOption0);
		payOption1Layout = (LinearLayout) findViewById(ViewIds.layoutPayOption1);
		payOption2Layout = (LinearLayout) findViewById(ViewIds.layoutPayOption2);
		payOption0Icon = (ImageView) findViewById(ViewIds.imageViewPayOption0);
		payOption1Icon = (ImageView) findViewById(ViewIds.imageViewPayOption1);
		payOption2Icon = (ImageView) findViewById(ViewIds.imageViewPayOption2);
		confirmPayButton = (Button) findViewById(ViewIds.buttonConfirmPay);

		applyLabels();
		titleBar.setClickListeners(this, false);
		payOption0Layout.setOnClickListener(this);
		payOption1Layout.setOnClickListener(this);
		payOption2Layout.setOnClickListener(this);
		confirmPayButton.setOnClickListener(this);

		// 订单号、支付金额和描述
		String tipString = LangUtil.format("%s: %d",
				LangUtil.translate("订单号"), payInfo.idOrder);

		tipString += LangUtil.format("\n%s", LangUtil.fillPlaceholders(
				LangUtil.translate("支付金额: %1元"), payInfo.iBuyYuan));

		String sOb;
		// iOb below 10 is a membership purchase, 0 to 4 labelled VIP and 5 to 9 SVIP. Its length
		// is iBuyTime in seconds divided into whole 365-day years: 63072000 gives 2, and anything
		// under a year gives 0. An iOb of 10 or more is shown as a purchase of iOb units.
		if (payInfo.iOb < 10) {
			int year = payInfo.iBuyTime / (60 * 60 * 24 * 365);
			String sUnit = LangUtil.fillPlaceholders(
					LangUtil.translateWithLong("%1年", year), year);
			sOb = LangUtil.fillPlaceholders(
					LangUtil.translate("为用户[%1]购买%2的%3服务"),
					payInfo.idBuyForUser, sUnit, payInfo.iOb < 5 ? "VIP":"SVIP");
		} else {
			sOb = LangUtil.fillPlaceholders(
					LangUtil.translate("为用户[%1]购买%2奥维币"),
					payInfo.idBuyForUser, payInfo.iOb);
		}

		tipString += LangUtil.format("\n%s: %s", LangUtil.translate("描述"), sOb);
		UiHelper.setTextIfChanged(titleView, tipString);
		UiHelper.setTextIfChanged(payTypeLabel, LangUtil.translate("支付方式"));

		// payType is still -1 here, so confirm starts disabled and every icon starts unchecked.
		updatePayTypeSelection();
	}

	TopBarViews titleBar;
	TextView titleView, payTypeLabel;
	LinearLayout payOption0Layout, payOption1Layout, payOption2Layout;
	ImageView payOption0Icon, payOption1Icon, payOption2Icon;
	Button confirmPayButton;

	/**
	 * -1 means no choice yet; 0, 1 and 2 match the three option layouts and the cases in
	 * startPayment.
	 */
	int payType = -1; // 支付方式
	VcBuyObFromAlipay payInfo = null; // 支付的信息
	long buyUserId = 0; // 购买的用户

	boolean initBundleData() {
		Bundle bd = getIntent().getExtras();

		if (bd == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		// Read under the key "oBuyObFromAlipay"; a missing or wrong-typed extra leaves payInfo
		// null and fails the check below.
		payInfo = DataUtils.getSerializable(bd,
				"oBuyObFromAlipay", VcBuyObFromAlipay.class);
		buyUserId = bd.getLong("lBuyUser");

		// Bundle.getLong returns 0 for an absent key, so a missing buyer id is rejected the same
		// way as an explicit 0.
		if (payInfo == null || buyUserId == 0) {
			AppLog.logDetail(this, "InitBundleData payinfo == null");
			return false;
		}

		return true;
	}

	void applyLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("支付订单"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(confirmPayButton, LangUtil.translate("确认支付"));
	}

	public void startPayment() {
		// Confirm is enabled only once payType is 0 to 2 (see updatePayTypeSelection), so there is
		// no default case.
		switch (payType) {
		case 0: // 微信支付
		{
			String param;
			// JSONObject.put can throw JSONException; in that case a generic error is shown and no
			// request is made.
			try {
				JSONObject json = new JSONObject();
				json.put("paytype", 4);
				json.put("orderid", payInfo.idOrder);
				param = json.toString();
			} catch (Exception e) {
				oFun.showMessageDialog(this, null, LangUtil.translate("未知错误"));
				return;
			}

			final int finalType = payType;
			final String finalParam = param;
			// requestPayment is inherited; its failures come back through onRequestError.
			requestPayment(finalType, "https://pay2.mapvendor.example/api/cgi-php/getPayData.php", finalParam);
			break;
		}
		case 1: // 支付宝支付
		{
			String param;
			try {
				JSONObject json = new JSONObject();
				json.put("paytype", 3);
				json.put("orderid", payInfo.idOrder);
				param = json.toString();
			} catch (Exception e) {
				oFun.showMessageDialog(this, null, LangUtil.translate("未知错误"));
				return;
			}

			final int finalType = payType;
			final String finalParam = param;
			requestPayment(finalType, "https://pay2.mapvendor.example/api/cgi-php/getPayData.php", finalParam);
			break;
		}
		// The order id is appended to the page address, and WebActivity is started for a result,
		// which onActivityResult then handles.
		case 2: {
			String url = "https://www.mapvendor.example/m/duigong.php?orderid="
					+ payInfo.idOrder;
			Bundle bd = new Bundle();
			bd.putString(WebActivity.EXTRA_URL, url);
			bd.putBoolean(WebActivity.EXTRA_OPTION_FLAG, true);
			bd.putBoolean(WebActivity.EXTRA_OTHER_OPTION_FLAG, true);
			UiHelper.startActivityForDefaultResult(this, WebActivity.class, bd);
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		int payResult = PayActivity.payInProgress;
		// Only 2 and 3 are treated as finished outcomes. Any other value, including the 0 set in
		// onCreate, keeps the screen open.
		switch (payResult) {
		case 2:
		case 3: {
			// Reset first so that a later resume does not act on the same outcome again.
			PayActivity.payInProgress = 0;
			if (payResult == 2) {
				getExtraPayInfo();
				// After outcome 2 for a membership, if the VIP level still reads 0, the screen
				// closes only from the dialog's button. The break skips the immediate finish
				// below.
				if (payInfo.iOb < 10 && JNIOMapSrv.GetVipLevel() == 0) {
					DialogInterface.OnClickListener cl = (dialog, which) -> {
						UiHelper.finishCancelled(this);
					};
					oFun.showConfirmDialog(
							this,
							null,
							LangUtil.format("\n%s: %s",
									LangUtil.translate("提示"),
									LangUtil.translate("若VIP信息没有发生变化, 请尝试重新登录用户")),
							cl);
					break;
				}
			}
			UiHelper.finishCancelled(this);
			break;
		}
		default:
			break;
		}
	}

	void setPayButtonsEnabled(boolean enabled) {
		payOption0Layout.setEnabled(enabled);
		payOption1Layout.setEnabled(enabled);
		payOption2Layout.setEnabled(enabled);
		confirmPayButton.setEnabled(enabled);
	}

	void updatePayTypeSelection() {
		// Confirm is enabled only when an option is chosen. Only the chosen option's icon gets the
		// checked image.
		confirmPayButton.setEnabled(payType != -1);
		payOption0Icon.setBackgroundResource(payType == 0 ? ResourceIds2.iconChecked
				: ResourceIds2.iconUnchecked);
		payOption1Icon.setBackgroundResource(payType == 1 ? ResourceIds2.iconChecked
				: ResourceIds2.iconUnchecked);
		payOption2Icon.setBackgroundResource(payType == 2 ? ResourceIds2.iconChecked
				: ResourceIds2.iconUnchecked);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int iRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		// A non-negative result means the helper consumed the result; any other result closes the
		// screen.
		if (iRet >= 0) {
			return;
		}

		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == payOption0Layout) {
			payType = 0;
			updatePayTypeSelection();
		} else if (v == payOption1Layout) {
			payType = 1;
			updatePayTypeSelection();
		} else if (v == payOption2Layout) {
			payType = 2;
			updatePayTypeSelection();
		} else if (v == confirmPayButton) {
			// Disabled before the request so a second tap cannot start another payment.
			// onRequestError restores them according to its flag.
			setPayButtonsEnabled(false);
			startPayment();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPayDialogDismissed(Activity activity, boolean payVIPInPurchase) {
		if (payVIPInPurchase) {
			UiHelper.finishCancelled(this);
		} else {
			activity.finish();
		}
	}

	@Override
	public String getExtraPayInfo() {
		String sErr = null;
		// Memberships refresh the service status, and other purchases send a numeric command. The
		// return value is a hint text or null.
		if (payInfo.iOb < 10) {
			JNIOmClient.GetMacServiceStatus();
		} else {
			JNIOmClient.SendCmd(217);
		}

		if (payInfo.iOb < 10 && JNIOMapSrv.GetVipLevel() == 0) {
			sErr = LangUtil.format(
					"\n%s: %s",
					LangUtil.translate("提示"),
					LangUtil.translate("若VIP信息没有发生变化, 请尝试重新登录用户"));
		}

		return sErr;
	}

	@Override
	public void onRequestError(String sErr, boolean payButtonsEnabled) {
		// Can be called off the main thread, so the dialog and the enable state are posted to the
		// main thread.
		ThreadUtil.runOnMain(() -> {
			oFun.showMessageDialog(this, null, sErr);
			setPayButtonsEnabled(payButtonsEnabled);
		});
	}

}
