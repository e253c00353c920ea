/*
 * Runs in-app payment through Alipay or WeChat Pay and shows the outcome to the user.
 * requestPayment posts the order data over HTTPS on a worker thread, then hands the reply to the
 * main thread. An Alipay reply becomes a PayResult for handlePayResult. A WeChat reply becomes a
 * JSONObject for startWxPay, which sends a PayReq through the lazily created wxApi. Subclasses
 * hook in through onRequestError, onPayDialogDismissed and getExtraPayInfo. wxState records the
 * AppSettings.stateOn value that requestPayment switches off, so onDestroy can switch it back on.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public abstract class PayActivity extends ImmersiveBaseActivity {
	/*支付宝订单处理结果*/
	void handlePayResult(PayResult payResult)
	{
		// The status string is parsed to an int before matching. For example "6001" gives 6001 and
		// selects the cancelled-payment branch, while any code not listed falls to the last branch
		// and is shown in brackets.
		String resultInfo = payResult.getResultStatus();
		int code = JNIOCommon.atoi(resultInfo);
		String resultStatus = null;
		
		if (code == 9000) {
			resultStatus = LangUtil.translate("支付成功");
			// On success a subclass can append text through getExtraPayInfo; the default returns
			// null, so nothing is added.
			String payInfo = getExtraPayInfo();
			if( payInfo != null ) {
				resultStatus += payInfo;
			}
		} else if (code == 8000) {
			resultStatus = LangUtil.format("%s, %s(%s), %s",
					LangUtil.translate("正在处理中"), LangUtil.translate("支付结果未知"), LangUtil.translate("有可能已经支付成功"),
					LangUtil.translate("请查询商户订单列表中订单的支付状态"));
		} else if( code == 4000 ) {
			resultStatus = LangUtil.translate("订单支付失败")+LangUtil.format("\n(%s)",LangUtil.translate("如果你确定进行了支付操作, 请以支付宝内的订单为准"));
			// Failure, cancel, network-error and unknown codes set closeOnDismiss to false; the
			// dialog button later passes that value to onPayDialogDismissed.
			closeOnDismiss = false;
		} else if( code == 5000 ) {
			resultStatus = LangUtil.translate("重复请求")+LangUtil.format("\n(%s)",LangUtil.translate("如果你确定进行了支付操作, 请以支付宝内的订单为准"));
		} else if( code == 6001 ) {
			resultStatus = LangUtil.translate("取消支付")+LangUtil.format("\n(%s)",LangUtil.translate("如果你确定进行了支付操作, 请以支付宝内的订单为准"));
			closeOnDismiss = false;
		} else if( code == 6002 ) {
			resultStatus = LangUtil.translate("网络连接出错")+LangUtil.format("\n(%s)",LangUtil.translate("如果你确定进行了支付操作, 请以支付宝内的订单为准"));
			closeOnDismiss = false;
		} else if( code == 6004 ) {
			resultStatus = LangUtil.format("%s(%s), %s",
					LangUtil.translate("支付结果未知"), LangUtil.translate("有可能已经支付成功"),
					LangUtil.translate("请查询商户订单列表中订单的支付状态"));
		} else {
			resultStatus = LangUtil.format("%s[%d]", LangUtil.translate("支付错误"),code)+
					LangUtil.format("\n(%s)",LangUtil.translate("如果你确定进行了支付操作, 请以支付宝内的订单为准"));
			closeOnDismiss = false;
		}
		
		// Every outcome, success or not, gets the same promotional note appended.
		resultStatus += LangUtil.format("\n%s: %s", LangUtil.translate("小福利"),
				LangUtil.translate("关注\"奥维互动地图\"微信服务号并绑定VIP账号，可接收奥维互动地图最新开发资讯。"));
		
		final String resultStatus2 = resultStatus;
		DialogInterface.OnClickListener btnListener = (dialog, which) -> PayActivity.this.onPayDialogDismissed(PayActivity.this, closeOnDismiss);
		// If the activity is already finishing, no dialog is shown, so onPayDialogDismissed is
		// never called for this result.
		if(isFinishing()) return;
		oFun.showAlertDialog(PayActivity.this, null, resultStatus2, btnListener);
	}
	public void onRequestError(final String errMsg, boolean isSave)
	{
	}
	public void requestPayment(final int payType, final String strUrl, final String strPostData)
	{
		// Only the first call records the setting: 1 if stateOn was on, which is then switched
		// off, or -1 if it was off. onDestroy turns it back on only when this is 1.
		if (wxState == 0) {
			wxState = (AppSettings.stateOn) ? 1 : -1;
			if (wxState > 0) {
				AppSettings.setStateOn(false);
			}
		}
		
		if( payType == 1 ) {
			if( wxApi == null ) {
				wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			}
			// A WeChat client reporting a support level below this threshold stops the flow before
			// any network request, and the dialog button passes false as closeOnDismiss.
			if( wxApi.getWXAppSupportAPI() < 0x22000001 ) {
				DialogInterface.OnClickListener btnListener = (dialog, which) ->
						PayActivity.this.onPayDialogDismissed(PayActivity.this, false);
				oFun.showAlertDialog(this, null, LangUtil.translate("不支持微信支付"), btnListener);
				return ;
			}
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}
		// All network work runs off the main thread. onRequestError is therefore called from the
		// worker thread, while successful results are posted back with runOnMain.
		ThreadUtil.runOnThread(() -> {
			try
			{
				URL url = new URL(strUrl);
				URLConnection conn = url.openConnection();
				// Only HTTPS URLs go on; any other scheme reports an error and sends nothing.
				if( !(conn instanceof HttpsURLConnection) ) {
					onRequestError(LangUtil.translate("错误的链接类型"), true);
					return ;
				}
				HttpsURLConnection httpsConn = DataUtils.castObject(conn, HttpsURLConnection.class);
				// The SSL context is built from the embedded PEM certificate below, and a null
				// result stops the request.
				SSLContext sslContext = AppUtil.createSslContext(certificate);
				if( sslContext == null ) {
					onRequestError(LangUtil.translate("初始化证书失败"), true);
					return ;
				}
				
				httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
				httpsConn.setHostnameVerifier((hostname, session) -> true);
				httpsConn.setRequestMethod("POST");
				httpsConn.setConnectTimeout(8000);
				httpsConn.setReadTimeout(8000);
				
				OutputStream outputStream = httpsConn.getOutputStream(); // 获取输出流
				DataOutputStream writer = new DataOutputStream(outputStream);
				
				// A null body still opens the output stream, so the request is a POST with an
				// empty body.
				if( strPostData != null )
					writer.writeBytes(strPostData);
				
				InputStream in = httpsConn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				
				StringBuilder response = new StringBuilder();
				String line;
				// Lines are joined without separators, so any line breaks in the reply are dropped
				// before parsing.
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				
				final String strResult = response.toString();
				// A reply shorter than 10 characters is reported as bad data, with the raw text in
				// brackets, and is not parsed.
				if( strResult.length() < 10 ) {
					onRequestError(LangUtil.format("%s[%s]", LangUtil.translate("数据异常"), strResult), false);
					return ;
				}
				if( payType == 0 ) {
					MapProvider mp = new MapProvider();
					Map resultMap = mp.fetchMap(this, strResult, true);
					// A null map ends the request silently, with neither an error callback nor a
					// dialog.
					if(resultMap == null) {
						return ;
					}
					final PayResult payResult = new PayResult(resultMap);
					ThreadUtil.runOnMain(() -> handlePayResult(payResult));
				} else {
					// Any payType other than 0 is treated as WeChat; a reply that is not valid
					// JSON throws and ends in the generic exception branch.
					final JSONObject jObj = new JSONObject(strResult);
					ThreadUtil.runOnMain(() -> startWxPay(jObj));
				}
			} catch (MalformedURLException e1) {
				onRequestError(LangUtil.translate("错误的URL链接格式"),true);
			} catch (SocketTimeoutException e2) {
				onRequestError(LangUtil.translate("连接超时"),true);
			} catch (IOException ee) {
				onRequestError(LangUtil.format("%s: %s",
						LangUtil.translate("读写数据异常"), ee.getMessage()),true);
			} catch (Exception e) {
				onRequestError(LangUtil.format("%s: %s",
						LangUtil.translate("异常"), e.getMessage()),true);
			}
		});
	}
	private final String certificate = "-----BEGIN CERTIFICATE-----\nMIICnTCCAgYCCQCtSg4MNb9MPjANBgkqhkiG9w0BAQUFADCBkjELMAkGA1UEBhMC\nQ04xEDAOBgNVBAgMB0JlaWppbmcxEDAOBgNVBAcMB0JlaWppbmcxKjAoBgNVBAoM\nIUJlaWppbmcgT3ZpdGFsIFNvZnR3YXJlIENvLiwgTHRkLjESMBAGA1UEAwwJZ3Bz\nb3YuY29tMR8wHQYJKoZIhvcNAQkBFhBhZG1pbkBvdml0YWwubmV0MB4XDTE0MDQw\nOTAxMzcwOVoXDTI0MDQwNjAxMzcwOVowgZIxCzAJBgNVBAYTAkNOMRAwDgYDVQQI\nDAdCZWlqaW5nMRAwDgYDVQQHDAdCZWlqaW5nMSowKAYDVQQKDCFCZWlqaW5nIE92\naXRhbCBTb2Z0d2FyZSBDby4sIEx0ZC4xEjAQBgNVBAMMCWdwc292LmNvbTEfMB0G\nCSqGSIb3DQEJARYQYWRtaW5Ab3ZpdGFsLm5ldDCBnzANBgkqhkiG9w0BAQEFAAOB\njQAwgYkCgYEA13mk71v1DjCO8RkXyW53vTKnfoo7LoHVe3355P2prJnTfDfxc0Yf\nI7dbL2nkqXp5coqx1CiMg97xINDVmSR/84DVjtSFv4S0gDA/+GxHOrJO3wT/kCFN\npn4+6vZUy9vgNdMNFh0EimXrV5NDA97MKs8q4pXLmWzJ7qjq2DuwsI0CAwEAATAN\nBgkqhkiG9w0BAQUFAAOBgQCJnwt71CBZEzdAIdpowDvgyL3HCWeYCly56m4gj5Lo\n3tugZD+pVkBHf79fix3X2qcS+c/4TZDlIR3YLCaPL5WjmUPkPNn55Og5WZFTPBkB\ndkPkFK9htBhJz8KYYNK7/418mDmacgwXLw7049i4ApVrId6GBs16j3TBCvxvzGdN\nHA == \n-----END CERTIFICATE-----";
	boolean closeOnDismiss = true;//支付完成时，关闭对话框
	public void onPayDialogDismissed(final Activity activity, boolean closeOnDismiss) { };

	public String getExtraPayInfo(){
		return null;
	}
	void startWxPay(JSONObject jObj)
	{
		try {
			// A null object or one carrying "retcode" is treated as a server error; "retmsg" is
			// shown only when the object exists.
			if( jObj == null|| jObj.has("retcode") ) {
				if( jObj != null ) {
					String text = jObj.getString("retmsg");
					oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"),text));
				}
				return ;
			}
			PayReq req = new PayReq();
			// Each field is read with getString, so a missing key throws JSONException, which is
			// caught below and shown as a message without sending the request.
			req.appId			= jObj.getString("appid");
			req.partnerId		= jObj.getString("partnerid");
			req.prepayId		= jObj.getString("prepayid");
			req.nonceStr		= jObj.getString("noncestr");
			req.timeStamp		= jObj.getString("timestamp");
			req.packageValue	= jObj.getString("package");
			req.sign			= jObj.getString("sign");
			req.extData			= "app data"; // optional
			// The static flag is set before sendReq, so other code sees a payment in progress from
			// this point on.
			payInProgress = 1;
			wxApi.sendReq(req);
		}
		catch(Exception e) {
			oFun.showMessage(this, LangUtil.format("%s: %s",
					LangUtil.translate("异常"), e.getMessage()));
		}
	}
	static public boolean isAlipayInstalled(Context context){
		// Alipay counts as installed when some activity can handle this alipays: URI.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}
	public static String appendTimestamp(String url) {
		// The current millisecond clock is appended directly; a null url yields the digits alone,
		// and "a?t=" with clock 12345 yields "a?t=12345".
		return url == null ?  String.valueOf(System.currentTimeMillis()) : url + System.currentTimeMillis();
	}
	public boolean checkPayAvailable(boolean isAlipay){
		// For WeChat this reuses or lazily creates wxApi and applies the same support-level
		// threshold as requestPayment, but does not register the app.
		if( !isAlipay){
			if( wxApi == null ) {
				wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			}
			if( wxApi.getWXAppSupportAPI() < 0x22000001 ) {
				oFun.showMessage(this, LangUtil.translate("不支持微信支付"));
				return false;
			}
			return true;
		}
		return isAlipayInstalled(this);
	}

	@Override
	protected void onDestroy() {
		if( wxState > 0 ) {
			AppSettings.setStateOn(true);
		}
		super.onDestroy();
	}
	private IWXAPI wxApi;
	public int wxState = 0;
	public static int payInProgress = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to UiHelper after the superclass has handled them.
		UiHelper.handleActivityResult(this, requestCode, resultCode, data);

	}
}
