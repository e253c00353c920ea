package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;

/**
 * Shows a web page or a comment. The extras:
 * <ul>
 * <li>the content (KEY_URL and its other names): a link to load, or a comment, which is shown
 * through its comment template when it names one, else as HTML or text;</li>
 * <li>the init JSON (KEY_INIT_JSON): handed with the comment to the template page's ov_load;</li>
 * <li>the title (KEY_TITLE);</li>
 * <li>the page flag (KEY_WEB_PAGE and its other names): a page of the web to browse. The title bar shows
 * the page's own title, Back steps back through the pages, the right button copies the link,
 * and the page may hand over a login token through window.toastandroid.ovSetTokenCallback;</li>
 * <li>the pay flag (KEY_PAY_PAGE): links to other apps (such as the payment apps) open in those apps.</li>
 * </ul>
 * Opened for a result without the page flag, the screen edits the comment: its text stands
 * below the preview, the middle button renders it again, and the right button returns it under
 * the same content key.
 */
public class WebActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	public static final String KEY_URL = "sUrl";
	public static final String EXTRA_URL = KEY_URL;
	public static final String KEY_CONTENT = KEY_URL;
	public static final String EXTRA_CONTENT = KEY_URL;
	public static final String KEY_TEXT = KEY_URL;
	public static final String EXTRA_HTML = KEY_URL;
	public static final String htmlKey = KEY_URL;
	public static final String sStartUrlKey = KEY_URL;

	public static final String KEY_INIT_JSON = "sInitJson";
	public static final String EXTRA_INIT_JSON = KEY_INIT_JSON;
	public static final String initJsonKey = KEY_INIT_JSON;
	public static final String omapDataKey = KEY_INIT_JSON;

	public static final String KEY_TITLE = "sTitle";

	public static final String KEY_WEB_PAGE = "bWebPage";
	public static final String KEY_OPEN_FLAG = KEY_WEB_PAGE;
	public static final String KEY_INNER = KEY_WEB_PAGE;
	public static final String KEY_SHOW_TOOLBAR = KEY_WEB_PAGE;
	public static final String KEY_AUTO_LOGIN = KEY_WEB_PAGE;
	public static final String KEY_SHOW_COPY_URL_BUTTON = KEY_WEB_PAGE;
	public static final String EXTRA_SHOW_TITLE = KEY_WEB_PAGE;
	public static final String EXTRA_IS_PAGE_LINK = KEY_WEB_PAGE;
	public static final String EXTRA_URL_FLAG = KEY_WEB_PAGE;
	public static final String EXTRA_FLAG = KEY_WEB_PAGE;
	public static final String EXTRA_OPTION_FLAG = KEY_WEB_PAGE;

	public static final String KEY_PAY_PAGE = "bPayPage";
	public static final String EXTRA_OTHER_OPTION_FLAG = KEY_PAY_PAGE;

	TitleBarHelper titleBar;
	WebView webView;
	EditText contentEdit;

	String content;
	String initJson;
	String title;
	boolean webPage;
	boolean payPage;
	boolean editing;
	/** The comment handed to the template page once it has loaded. */
	String pendingComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Bundle extras = UiHelper.getIntentExtras(this);
		content = extras.getString(KEY_URL);
		initJson = extras.getString(KEY_INIT_JSON);
		title = extras.getString(KEY_TITLE);
		webPage = extras.getBoolean(KEY_WEB_PAGE);
		payPage = extras.getBoolean(KEY_PAY_PAGE);
		editing = !webPage && getCallingActivity() != null;

		titleBar = new TitleBarHelper(this);
		webView = findViewById(R.id.webView);
		contentEdit = findViewById(R.id.contentEdit);
		titleBar.bindListeners(this, false);

		UiHelper.setTextIfChanged(titleBar.leftButton, LangUtil.translate("返回"));
		UiHelper.setTextIfChanged(titleBar.titleView, title != null ? title : "");
		if (editing) {
			UiHelper.setTextIfChanged(titleBar.centerButton, LangUtil.translate("预览"));
			UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
		} else if (webPage) {
			UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("复制链接"));
		}
		UiHelper.setVisibilityIfChanged(titleBar.rightButton, editing || webPage ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(titleBar.centerButton, editing ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(contentEdit, editing ? View.VISIBLE : View.GONE);
		if (editing)
			UiHelper.setTextIfChanged(contentEdit, content != null ? content : "");

		setupWebView();
		showContent(content);
	}

	@SuppressLint("SetJavaScriptEnabled")
	void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		if (webPage)
			webView.addJavascriptInterface(new JsBridge(), "toastandroid");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				// A title given by the opener stays; otherwise a web page shows its own.
				if (title == null && webPage && pageTitle != null)
					UiHelper.setTextIfChanged(titleBar.titleView, pageTitle);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file"))
					return false;
				// Other schemes open another app: only for the pay pages.
				if (payPage) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
						oFun.showMessage(WebActivity.this, LangUtil.translate("未安装相应的应用"));
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (pendingComment == null)
					return;
				String b64 = JNIOCommon.hBase64EncodeTxt2(pendingComment);
				pendingComment = null;
				if (b64 == null)
					return;
				String json = oFun.toJsString(initJson);
				view.loadUrl(LangUtil.format("javascript:ov_load(\"%s\", \"%s\");", b64, json == null ? "" : json));
			}
		});
	}

	static boolean isLink(String text) {
		String s = text.trim().toLowerCase();
		return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("file://");
	}

	/**
	 * Loads a link as it is. A comment that names a template is shown through the template's
	 * page, which receives the comment's own text in ov_load; other comments show as HTML or text.
	 */
	void showContent(String text) {
		pendingComment = null;
		if (text == null)
			text = "";
		if (isLink(text)) {
			webView.loadUrl(text.trim());
			return;
		}
		String strText = oFun.prepareCommentText(text);
		String[] tmplName = new String[1];
		String[] tmplHtml = new String[1];
		String[] tmplContent = new String[1];
		int iRet = JNIOMapSrvFunc.GetCommentTemplateHtml(strText, tmplName, tmplHtml, tmplContent);
		if (iRet > 0)
			pendingComment = tmplContent[0] != null ? tmplContent[0] : "";
		else if (iRet < 0)
			oFun.showAlert(this, null, LangUtil.formatIndexed(LangUtil.tr("在备注模板库中没有找到[%1]模板"), tmplName[0]));
		if (iRet >= 0 && tmplHtml[0] != null)
			strText = tmplHtml[0];
		int bAssetFirst = strText.contains("<?aldador_ct name=\"") ? 2 : 1;
		boolean isHtml = JNIOMapSrvFunc.CheckIsHtmlTxt(strText, bAssetFirst);
		JNIOMapSrv.CheckAndLoadCommentHtmlOmapAttachment(DataUtils.utf8Bytes(strText));
		oFun.loadWebContent(webView, strText, false, JNIOSysDep.HGetTempPath(1), isHtml);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.centerButton) {
			showContent(UiHelper.getEditTextText(contentEdit));
		} else if (v == titleBar.rightButton) {
			if (editing) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_URL, UiHelper.getEditTextText(contentEdit));
				UiHelper.finishOkWithExtras(this, bundle);
			} else {
				String url = webView.getUrl() != null ? webView.getUrl() : content;
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm != null && url != null) {
					cm.setPrimaryClip(ClipData.newPlainText("url", url));
					oFun.showToast(this, LangUtil.translate("已复制到剪贴板"));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a web page, Back first steps back through the visited pages.
		if (keyCode == KeyEvent.KEYCODE_BACK && webPage && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null)
			webView.destroy();
		super.onDestroy();
	}

	/** Script of the app's own pages reaches this under window.toastandroid. */
	public final class JsBridge {
		@JavascriptInterface
		public void ovSetTokenCallback(final String data) {
			ThreadUtil.runOnMain(() -> oFun.onTokenCallback(WebActivity.this, data));
		}
	}
}
