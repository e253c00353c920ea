package com.aldador.aldadorLib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs API requests with an HMAC-SHA256 of the secret key over the request's method, path,
 * query, body and time, for the "auth" header of the named service.
 */
public class SignedRequestSigner {
    private final String secretId;
    private final String service;
    private final Mac mac;

    public SignedRequestSigner(String secretId, String secretKey, String service)
            throws NoSuchAlgorithmException, InvalidKeyException {
        this.secretId = secretId;
        this.service = service;
        mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    }

    /**
     * The header value "service secretId:timestamp:signature", the signature being the Base64
     * HMAC of the lines method, path, query, body and timestamp (ms).
     */
    public synchronized String sign(String method, String path, String query, String body, long timestamp) {
        String canonical = method + "\n" + path + "\n" + query + "\n" + body + "\n" + timestamp;
        byte[] digest = mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        return service + " " + secretId + ":" + timestamp + ":" + signature;
    }
}
