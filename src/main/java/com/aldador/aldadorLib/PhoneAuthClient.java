/*
 * Sends a signed GET request asking a remote passport service to authenticate a phone number, and
 * returns the raw response body as a string. The constructor checks the three credentials and
 * falls back to built-in base URLs when they are null. It also builds one pooled OkHttp client and
 * one DataCloudSigner, which every call to requestPhoneAuth then reuses. Each request builds its
 * query string, signs the method, path, query and an empty body with the current time, and carries
 * the signature in the auth header.
 */
package com.aldador.aldadorLib;

import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;

/**
 * 手机号获取签名
 */

public class PhoneAuthClient {

    /**
     * Base URL for the API
     */
    private final String apiBaseUrl;
    private final String dataBaseUrl;

    /**
     * Channel ID sent with each request
     */
    private final String channelId;

    /**
     * Signer for request authentication
     */
    private final DataCloudSigner signer;

    /**
     * HTTP client for API requests
     */
    okhttp3.OkHttpClient httpClient;

    /**
     * Create a new client with the given credentials
     *
     * @param secretId  Secret ID
     * @param secretKey Secret key
     * @param channelId Channel ID
     * @throws InvalidKeyException      If the secret key is invalid
     */
    public PhoneAuthClient(String secretId, String secretKey, String channelId, String apiBaseUrl, String dataBaseUrl)
            throws InvalidKeyException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // A single client keeps up to 100 idle connections for 5 minutes and applies 30-second
        // connect, read and write timeouts, so repeated requests can share connections.
        this.httpClient = new okhttp3.OkHttpClient.Builder()
                .connectionPool(new okhttp3.ConnectionPool(100, 5, TimeUnit.MINUTES))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // A null or empty credential fails fast with IllegalArgumentException, while the base URLs
        // below fall back to defaults instead.
        if (secretId == null || secretId.isEmpty()) {
            throw new IllegalArgumentException("secretId is required");
        }
        if (secretKey == null || secretKey.isEmpty()) {
            throw new IllegalArgumentException("secretKey is required");
        }
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channelId is required");
        }

        // Only null selects the default, and any other value, including an empty one, is used
        // exactly as given.
        this.apiBaseUrl = apiBaseUrl == null ? "https://api.geovisearth.com" : apiBaseUrl;
        this.dataBaseUrl = dataBaseUrl == null ? "https://datacloud.geovisearth.com" : dataBaseUrl;
        this.channelId = channelId;
        // The signer lives as long as this client and signs every request it sends.
        this.signer = new DataCloudSigner(secretId, secretKey);
    }

    /**
     * Request phone authentication
     *
     * @param phoneNum 手机号
     */
    public String requestPhoneAuth(String phoneNum) throws java.io.IOException {
        // 构造请求参数
        String queryString = "channel=" + channelId + "&phone=" + java.net.URLEncoder.encode(phoneNum, "UTF-8");

        // This timestamp is in epoch milliseconds and is given to the signer together with the
        // method, path and query.
        long now = System.currentTimeMillis();

        // 构造路径
        String path = "/datacloud/auth/phone";
        // 生成签名
        String auth = signer.sign("GET", path, queryString, "", now);

        // The signed path lacks the /passport prefix that this URL adds, and the query must stay
        // byte-for-byte the same as the one that was signed.
        String urlString = apiBaseUrl + "/passport" + path + "?" + queryString;

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(urlString)
                .addHeader("Content-Type", "application/json")
                .addHeader("auth", auth)
                .addHeader("referer", "https://datacloud.geovisearth.com")
                .get()
                .build();

        // execute() blocks the calling thread, and the body is returned as text whatever HTTP
        // status came back.
        return httpClient.newCall(request).execute().body().string();
    }
}
