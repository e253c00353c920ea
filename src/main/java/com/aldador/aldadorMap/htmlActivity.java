/*
 * Hosts a WebView that loads a bundled HTML page, exposes a JsBridge to its scripts and injects
 * JavaScript from button taps. When each page starts loading, a global ovSetTokenCallback function
 * is defined in the page; calling it forwards the data through the bridge to oFun.onTokenCallback.
 * The activity registers itself in ActivityHolder while alive and destroys the WebView on exit.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.aldador.aldadorLib.ThreadUtil;

public class htmlActivity extends ImmersiveBaseActivity implements View.OnClickListener {
    private WebView webView;
    Button closeButton;
    Button reloadButton;
    TrackSetViews testButtons;

    private void setupTestButtons() {
        UiHelper.setTextIfChanged(testButtons.buttonBack, "测试1");
        UiHelper.setTextIfChanged(testButtons.buttonOk, "测试2");
        UiHelper.setTextIfChanged(testButtons.buttonShareA, "测试3");
        UiHelper.setTextIfChanged(testButtons.buttonShareB, "测试4");
        UiHelper.setTextIfChanged(testButtons.buttonShareC, "测试5");
    }

    /**
     * The bridge is exposed under the name toastandroid, which is the name the injected script
     * calls as window.toastandroid.
     */
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "toastandroid");
        webView.loadUrl("file:///android_asset/html.html");
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            finish();
        } else if (view == reloadButton) {
            // Resets the page-global counter that add() prints and increments.
            webView.loadUrl("javascript:var index = 1;");
        } else if (view == testButtons.buttonBack) {
            // Two loads are needed: the first defines add() in the page and the second calls it.
            // Each tap inserts a span before the element with id title, labelled with the current
            // index, then increments it.
            webView.loadUrl("javascript:function add() {var title = document.getElementById('title');var addInfo = document.createElement('span');addInfo.onclick=function(){console.log(index)};addInfo.innerHTML='追加的内容'+index++ +'<br>'; title.before(addInfo);}");
            webView.loadUrl("javascript:add();");
        } else if (view == testButtons.buttonOk) {
            // 其余测试按钮暂无操作
        } else if (view == testButtons.buttonShareA) {
        } else if( view == testButtons.buttonShareB){
        }
        else if (view == testButtons.buttonShareC) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.html_activity);

        webView = findViewById(ViewIds.webview);
        closeButton = findViewById(ViewIds.button_close);
        reloadButton = findViewById(ViewIds.button_reload);

        testButtons = new TrackSetViews(this);
        // Publishes this instance globally; onDestroy clears it.
        ActivityHolder.htmlActivity = this;

        setupTestButtons();
        setupWebView();

        closeButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        testButtons.setClickListener(this);

        // 获得浏览器回调的 token
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("++++++++++++++++" + System.currentTimeMillis());
                @SuppressLint("DefaultLocale") 
                final String js = String.format("javascript:" + "function ovSetTokenCallback(data){window.toastandroid.ovSetTokenCallback(data);};");
                webView.loadUrl(js);
                System.out.println("++++++++++++++++" + System.currentTimeMillis());

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // 更改缩放支持
        webView.getSettings().setBuiltInZoomControls(true);
        // Keeps pinch zoom while hiding the on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the holder only if it still points here, so a newer instance that registered
        // itself is not wiped.
        if (ActivityHolder.htmlActivity == this) {
            ActivityHolder.htmlActivity = null;
        }
        webView.destroy();
    }

    public final class JsBridge {
        private htmlActivity outerActivity() {
            return htmlActivity.this;
        }

        @JavascriptInterface
        public void show(String msg, double num, int idx) {
            // The three values arrive already converted from JavaScript to the declared Java
            // types.
            ThreadUtil.runOnMain(() -> {
                System.out.println(num);
                System.out.println(idx);
            });
        }

        @JavascriptInterface
        public void ovSetTokenCallback(final String data) {
            ThreadUtil.runOnMain(() -> {
                // Passes this activity and the raw string from the page to oFun, queued through
                // ThreadUtil.runOnMain.
                oFun.onTokenCallback(outerActivity(), data);
            });
        }
    }

}
