/*
 * Plays a local video file in a WebView: onCreate reads the path from the launching intent, sets
 * up the title bar, then initWebView loads the path as a file URL and makes the WebView the
 * content view. When the page finishes loading, injected JavaScript rewinds the page's first video
 * element and plays it.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class VideoActivity extends ImmersiveBaseActivity implements View.OnClickListener{
	public String videoPath;//视频文件本地路径
	TopBarViews titleBar;
	TextView titleText;
	ArrayList<TreeNode> items=new ArrayList<TreeNode>();
	ListItemAdapter2 helper=null;
	WebView webView;
	
	// 在页面中把视频定位到指定时间并播放
	private void seekToMillis(long timeMs) {
	    // Only whole seconds are used, because integer division drops the remainder: 2500 ms seeks
	    // to 2 s. Only the first video element is touched, and with none the script does nothing.
	    String js = "function your_function() { " +
                "  var video = document.querySelector('video'); " +
                " if (video) { " +
                "   video.currentTime = " + ((timeMs / 1000)) + "; " +
                "    video.play();" +
                "   }" +
                "}";
	    // The first call only defines the function and the second runs it, so their order matters.
	    webView.evaluateJavascript(js, null);
	    webView.evaluateJavascript("javascript:your_function()", null);
	}
	/**
	 * 初始化 bundle 中的数据
	 */
	boolean initBundleData() {
 		Bundle bundle = getIntent().getExtras();
		// Without extras there is no path to play, so onCreate finishes the activity.
		if( bundle == null ) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		// Stays null when the extras lack "strPath".
		this.videoPath = bundle.getString("strPath");
 		return true;
	}
	/**
	 * 初始化 子控件
	 */
	void initViews(){
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("标题"));//"标题"
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));//"确定"
		UiHelper.setTextIfChanged(titleText, "");//""
	}
	/**
	 * 页面切换回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result from the shared handler ends processing here.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data)>=0) {
			return;
		}
		UiHelper.getResultExtras(resultCode, data);
	}
	/**
	 * 点击相关控件回调
	 */
	@Override
	public void onClick(View v) {
		if(v == titleBar.leftButton){
			this.finish();
    	}
		else if(v == titleBar.rightButton){
		}
	}
	/**
	 * 屏幕横屏、竖屏切换回调
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 创建回调
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing before setContentView skips building views for an activity with nothing to
		// show.
		if(false == this.initBundleData()) {
			finish();
			return;
		}
		setContentView(ResourceIds3.layoutVideo);
		titleBar = new TopBarViews(this);
        this.titleText=(TextView)this.findViewById(ViewIds.textContent);

		initViews();
		titleBar.setClickListeners(this, true);
        // Runs last because it needs videoPath, and it replaces the layout set above with the
        // WebView as the content view.
        initWebView();
	}

	void initWebView()
	{
		webView = new WebView(this);
		// 创建WebChromeClient对象
		WebChromeClient webChromeClient = new WebChromeClient();

		// 创建WebViewClient对象
		WebViewClient webViewClient = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished load rewinds to 0 s and starts playback.
				seekToMillis(0);
				super.onPageFinished(view, url);
			}
		};

		// 设置WebChromeClient对象
		webView.setWebChromeClient(webChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		// 开启硬件加速
		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		webView.loadUrl("file://" + videoPath);
		webView.setWebViewClient(webViewClient);
		setContentView(webView);
	}
	@Override
	protected void onDestroy()
	{
		// The null check covers an activity that finished before initWebView ran.
		if(webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
