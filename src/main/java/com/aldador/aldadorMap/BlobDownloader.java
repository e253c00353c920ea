/*
 * Saves a blob: URL from a WebView page to app storage. buildBlobScript stores the MIME type and
 * file name in static fields and returns a javascript: URL. That script fetches the blob, reads it
 * as a data URL and passes it to getBase64FromBlobData through the JavaScript interface named
 * Android. promptAndSave may then ask for a new name, and saveToFile strips the data-URL prefix,
 * decodes the data and writes the file. The fields are static and shared by every instance, so
 * buildBlobScript has to run before the callback arrives.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.aldador.aldadorLib.LangUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class BlobDownloader {

    private Context context;

    /**
     * Set by buildBlobScript; writeBase64ToFile uses it to build the data-URL prefix it strips
     * before decoding.
     */
    private static String blobMimeType = "";
    /**
     * Overwritten both by buildBlobScript and by the rename dialog, so the latest download or
     * rename applies to every instance.
     */
    private static String fileName = "";

    public BlobDownloader(Context context) {
        this.context = context;
    }

    private void promptAndSave(String base64Data) {

        // A name containing ".bin" gets a rename dialog prefilled with that name, and the save
        // then happens only in the dialog callback, after fileName takes the entered text.
        if(fileName.contains(".bin")) {

            StringCallback callback = text -> {

                fileName = text;
                saveToFile(base64Data);

            };
            DialogUtils.showSimpleInputDialog(context, callback, LangUtil.translate("下载文件"), LangUtil.translate("文件名"), fileName, null, null, 0);
        }
        else {
            saveToFile(base64Data);
        }
    }

    private void saveToFile(String base64Data) {

        File folder = new File("/storage/emulated/0/Android/data/com.aldador.aldadorMap/files/omap/");
        File file = new File(folder, fileName);
        if (!isInsideFolder(folder, file)) {
            return;
        }
        if (!writeBase64ToFile(base64Data, file)) {
            oFun.showMessage(context, null, LangUtil.translate("保存失败"));
            return;
        }
        oFun.showMessage(context, null, LangUtil.fillPlaceholders(LangUtil.translate("文件已保存至%1"), file.getAbsolutePath()));
    }

    /**
     * The appended separator stops a sibling such as ".../omap2/f" from passing the prefix test
     * for ".../omap", and canonical paths resolve "..", so a name like "../x.txt" is refused. An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static String buildBlobScript(String blobUrl, String mimeType, String fileName) {
        // The script reads the blob as a data URL and passes it to getBase64FromBlobData
        if (blobUrl.startsWith("blob")) {
            blobMimeType = mimeType;
            BlobDownloader.fileName = fileName;
            return "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '" + blobUrl + "', true);" +
                    "xhr.setRequestHeader('Content-type','" + mimeType + ";charset=UTF-8');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobFile = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobFile);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            Android.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();";
        } else {
            return  "javascript: console.log('It is not a Blob URL');";
        }
    }

    private boolean writeBase64ToFile(String base64Data, File file) {
        try {
            // Pattern.quote makes characters in the MIME type, such as '+' or '.', match
            // literally. If the stored type differs from the reader's, the prefix is left in the
            // string that is decoded.
            byte[] fileData = Base64.decode(base64Data.replaceFirst(Pattern.quote("data:" + blobMimeType + ";base64,"), ""), Base64.DEFAULT);
            try (FileOutputStream os = new FileOutputStream(file, false)) {
                os.write(fileData);
                os.flush();
                os.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) {
        promptAndSave(base64Data);
    }

}
