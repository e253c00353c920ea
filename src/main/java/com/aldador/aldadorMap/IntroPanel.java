/*
 * Shows a tab page whose body is HTML from the native DbGetAdvert call, loaded into a WebView with
 * file access turned off and placed inside a ScrollView. The constructor builds the view once and
 * keeps it in view. As a TabCallback, it supplies three translated labels. When
 * onTabVisibilityChanged gets true it closes the activity, and when it gets false it opens the
 * homepage URL from JNIOCommon; tab results are ignored.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.aldador.aldadorLib.LangUtil;

public class IntroPanel implements TabCallback {
    Activity activity;
    View view;

    public IntroPanel(Activity activity) {
        this.activity = activity;
        // 创建滚动视图 + Web视图
        ScrollView scrollView = new ScrollView(activity);
        WebView webView = new WebView(activity);

        // 将 Web 视图添加到滚动视图中
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(webView, webParams);

        WebSettings settings = webView.getSettings();

        // === 核心安全配置：禁用所有本地文件访问 ===
        settings.setAllowFileAccess(false);               // 禁止 file:// 协议加载本地资源
        settings.setAllowFileAccessFromFileURLs(false);   // 禁止 file:// URI 中的 JS 跨域访问
        settings.setAllowUniversalAccessFromFileURLs(false); // 禁止 file:// 中的 fetch/XHR 请求
        // 从 DbGetAdvert 获取 HTML 内容
        boolean loadConfig = true;
        boolean removeConfig = true;
        // Bytes from the native database are turned into a String before loading.
        byte[] htmlData = JNIOMapLib.DbGetAdvert();
        String htmlContent = DataUtils.bytesToString(htmlData);
        // 加载 HTML 内容到 WebView
        oFun.loadHtml(webView, htmlContent, loadConfig, null, removeConfig);
        view = scrollView;  // 保存根视图
    }

    // ---------- TabCallback 接口实现 ----------
    @Override
    public TabInfo getOvTabInfo() {
        return new TabInfo(
                LangUtil.translate("介绍"),
                LangUtil.translate("返回"),
                LangUtil.translate("主页")
        );
    }

    @Override
    public void onTabVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            // A true flag ends the hosting activity rather than showing anything.
            activity.finish();
        } else { // 打开主页
            // The homepage URL comes from the native layer and is handed to oFun.openUrl.
            String url = JNIOCommon.GetUrlAldadorHomepage();
            oFun.openUrl(activity, url);
        }
    }

    @Override
    public void onTabResult(int requestCode, int resultCode, Intent data) {
        // 无需处理 Tab 结果，空实现
    }
}
