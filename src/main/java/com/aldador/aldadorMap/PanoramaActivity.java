/*
 * Shows a panorama image whose local file path arrives in the "strPath" intent extra. It reads the
 * path first and closes at once if the path is absent. Otherwise it loads a bundled HTML page into
 * a WebView. When that page finishes loading, it calls the page's updatePanorama function with a
 * URL on a made-up host. Requests to that host are intercepted and served from the image's
 * directory.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldador.aldadorLib.LangUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PanoramaActivity extends ImmersiveBaseActivity implements View.OnClickListener
{
    WebView webView;
    TopBarViews titleBar;

    final int mode = 1;     // 1: 通过虚拟主机加载本地全景文件
    /**
     * Returns false when there are no extras or no "strPath", which makes onCreate finish. fileDir
     * is filePath with the trailing fileName cut off, so it keeps the separator before the name:
     * if the name is "a.jpg" in "/sdcard/pano/a.jpg", fileDir is "/sdcard/pano/".
     */
    boolean initBundleData()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        filePath = bundle.getString("strPath", null);
        if(null != filePath) {
            fileName = JNIOCommon.GetPathFileName(filePath);
            fileDir = filePath.substring(0, filePath.length() - fileName.length());
        }
        return null != filePath;
    }

    void setupTitle()
    {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("全景模式"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative result means UiHelper already handled this result, so nothing else is
        // read.
        if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle b = UiHelper.getResultExtras(resultCode, data);
        if(null == b) {
            return;
        }

        if(requestCode == 1) {
            int nSelect = b.getInt("nSelect");
            int[] iValueList = b.getIntArray("iValueList");
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view == titleBar.leftButton) {
            finish();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    String fileName;
    String fileDir;     // fileDir + fileName 为完整路径
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This runs before the layout is inflated, so a missing path ends the activity before any
        // WebView exists.
        if(!initBundleData()) {
            finish(); // 无法显示全景图
            return;
        }

        setContentView(ResLt.activityPanorama);
        titleBar = new TopBarViews(this);

        setupTitle();

        webView = findViewById(R.id.webView);


        titleBar.setClickListeners(this, false);

        // JavaScript must be enabled for the later evaluateJavascript call to reach
        // updatePanorama.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.loadUrl("file:///android_asset/panorama/Panorama.html");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {


                if(mode == 1) {
                    // Only the file name goes into the URL, and shouldInterceptRequest maps the
                    // URL path back under fileDir.
                    String newFilePath = "https://myvirtualhost/" + fileName;
                    // 转义后再放入 JS 字符串
                    String jsArg = newFilePath.replace("\\", "\\\\").replace("'", "\\'");
                    String script2 = String.format("window.updatePanorama('%s');", jsArg);
                    webView.evaluateJavascript(script2, value -> {
                    });
                }

                super.onPageFinished(view, url);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                if (url.startsWith("https://myvirtualhost/")){
                    try{
                        // The request path starts with "/", so this gives e.g.
                        // "/sdcard/pano//a.jpg". Canonicalizing collapses that and resolves any
                        // "..", so the prefix check below sees the real location.
                        String res = fileDir + request.getUrl().getPath();
                        File file = new File(res).getCanonicalFile();
                        String baseDir = new File(fileDir).getCanonicalPath();
                        // The trailing separator stops a sibling such as "/sdcard/panorama2" from
                        // matching the base "/sdcard/pano".
                        if (!baseDir.endsWith(File.separator)) {
                            baseDir += File.separator;
                        }
                        if (!file.getPath().startsWith(baseDir)) {
                            // Returning null hands the request back to the WebView's default
                            // loading instead of serving a file outside fileDir.
                            return null;
                        }
                        FileInputStream inputStream = new FileInputStream(file);

                        String encoding = "UTF-8";
                        // The type comes from filePath's extension, so every response from the
                        // virtual host carries the same MIME type.
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(JNIOCommon.GetPathNameExt(filePath));
                        return new WebResourceResponse(mimeType, encoding, inputStream);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return super.shouldInterceptRequest(view,request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){

                return super.shouldOverrideUrlLoading(view,url);
            }


        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
