/*
 * Downloads one HTTP file into a fixed app folder and reports progress as Messages posted to
 * listener.handler. downloadFile first connects to take the file name from the final URL and read
 * the content length, then preallocates the file. It then starts DownloadThreads, each making its
 * own ranged GET and writing through its own RandomAccessFile at its offset. The static fields
 * hold the shared state of a single download, and each call to downloadFile replaces them.
 * Progress messages carry "schedule" and "path", while errors carry "abnormal".
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.os.Message;

import com.aldador.aldadorLib.LangUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 离线地图下载
 */
public abstract class OfflineMapDownloader {
    public static int downloadedBytes = 0;
    public static int contentLength = 0;

    public static oFun.DownloadCallback listener = null;
    public static String filePath = null;

    /**
     * The method blocks on the first response, so it belongs off the main thread, where Android
     * rejects network calls.
     */
    public static void downloadFile(String fileUrl, oFun.DownloadCallback downloadListener) throws IOException {
        downloadedBytes = 0;
        int threadCount = 1; // 设置线程数量
        OfflineMapDownloader.listener = downloadListener;

        URL url = new URL(fileUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        String resultFileName;

        // getResponseCode sends the request and follows redirects, so getURL gives the final URL.
        // JNIOCommon derives the file name from its path and query.
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String disposition = conn.getURL().getFile();
            resultFileName = JNIOCommon.GetPathFileName(disposition);
        } else {
            // An empty name skips everything below, so a non-200 reply ends the call without
            // sending any message.
            resultFileName = "";
            conn.disconnect();
        }

        if (resultFileName != null && !resultFileName.isEmpty()) {
            filePath = "/storage/emulated/0/Android/data/com.aldador.aldadorMap/files/omap/otmp/";

            File myFolder = new File(filePath);
            if (!myFolder.exists() || !myFolder.isDirectory()) {
                myFolder.mkdirs();
            }

            filePath = filePath + resultFileName;

            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");

            // getContentLength returns -1 when the length is unknown. That case, or a length of 0,
            // is reported as "abnormal" and cancels the listener.
            contentLength = conn.getContentLength();
            // Nothing is created or started after this message.
            if (contentLength <= 0) {
                listener.cancelled = true;
                Bundle bundle = new Bundle();
                Message obt = new Message();
                bundle.putString("abnormal", LangUtil.translate("无法下载"));
                obt.setData(bundle);
                listener.handler.sendMessage(obt);
                conn.disconnect();
                return;
            }
            // 创建一个同样大小的空文件，留作分块下载使用。
            RandomAccessFile temp =  new RandomAccessFile(filePath, "rwd");
            // 将temp中文件的大小映射为contentLength大小的数据
            temp.setLength(contentLength);
            // The file is preallocated to the full length, so each block can be written at its own
            // offset.
            temp.close();
            conn.disconnect();

            // With one thread the loop runs once. For example, contentLength 5000 gives startPos 0
            // and a length of 5000 - 0 = 5000.
            int blockSize = contentLength;
            for (int i = 0; i < threadCount; i++) {
                int startPos = i * blockSize; // 下载范围：每一块的开始位置
                int endPos = (i == threadCount - 1) ? (contentLength - startPos) : blockSize; // 下载范围：每一块的长度

                // Each thread gets its own file handle and closes it when it finishes.
                RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
                raf.seek(startPos); // 定位到指定位置
                DownloadThread downloadThread = new DownloadThread(i, startPos, raf, endPos, fileUrl);
                downloadThread.start();
            }
        }
    }

    private static class DownloadThread extends Thread {
        private int rangeStart;
        private RandomAccessFile output;
        private int targetLength;
        private String url;
        /**
         * This is the last percentage reported, so a message goes out only when progress has risen
         * by at least one point.
         */
        private double schedule = 0;

        public DownloadThread(int threadNumber, int rangeStart, RandomAccessFile output, int targetLength, String url) {
            this.rangeStart = rangeStart;
            this.output = output;
            this.targetLength = targetLength;
            this.url = url;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                // 为当前线程开辟连接
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");

                // The open-ended range "bytes=N-" asks for everything from the offset onward, for
                // example "bytes=0-" for the first block. The read loop stops at targetLength. Any
                // reply code other than 206, or 200 at offset 0, ends in finally without a
                // message.
                conn.setRequestProperty("Range", LangUtil.format("bytes=%d-", this.rangeStart));
                int code = conn.getResponseCode();

                // A 206 reply is downloaded, and so is a 200 reply when the block starts at 0.
                if (code == HttpURLConnection.HTTP_PARTIAL
                        || (code == HttpURLConnection.HTTP_OK && this.rangeStart == 0)) {
                    // 开始分块下载，使用流的读取方式
                    InputStream input = conn.getInputStream();
                    // 定义读取长度
                    int len = 0;
                    // 设置读取容器
                    byte[] b = new byte[1024];
                    // 当前线程的大小
                    int cur = 0;

                    while (cur < this.targetLength && (len = input.read(b)) != -1) {
                        // Cancelling returns through finally, which closes the file and the
                        // connection without sending an "abnormal" message.
                        if (listener.cancelled) {
                            return;
                        }
                        // 对读取到的数据进行写入
                        output.write(b, 0, len);
                        cur += len;

                        // 更新进度
                        // 更新总的下载数据量
                        downloadedBytes += len;
                        // Multiplying by 1.0 forces double division. For example, 2048 of 200000
                        // bytes gives 1.024%, which is one point over schedule 0, so a message is
                        // sent; 3072 bytes gives 1.536%, which is no message.
                        double percent = (downloadedBytes) / (contentLength * 1.0) * 100;
                        if (percent - schedule >= 1) {
                            schedule = percent;
                            Bundle bundle = new Bundle();
                            bundle.putDouble("schedule", schedule);
                            bundle.putString("path", filePath);
                            Message obt = new Message();
                            obt.setData(bundle);
                            listener.handler.sendMessage(obt);
                        } else if (percent == 100) {
                            Bundle bundle = new Bundle();
                            bundle.putDouble("schedule", percent);
                            bundle.putString("path", filePath);
                            Message obt = new Message();
                            obt.setData(bundle);
                            listener.handler.sendMessage(obt);
                        }
                    }
                    // The second close in finally then has no effect.
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                // Any failure, whether in the URL, the connection or the I/O, sends an "abnormal"
                // message and ends the thread.
                Bundle bundle = new Bundle();
                Message obt = new Message();
                bundle.putString("abnormal", LangUtil.translate("下载出错"));
                obt.setData(bundle);
                listener.handler.sendMessage(obt);
            } finally {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
                // conn is still null if the URL or openConnection threw.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
