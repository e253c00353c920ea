package com.aldador.aldadorLib;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Data Cloud API Signer
 * 数据云API 签名
 */
public class DataCloudSigner extends SignedRequestSigner {

    /**
     * Create a new signer with the given credentials
     *
     * @param secretId  Secret ID
     * @param secretKey Secret key
     */
    public DataCloudSigner(String secretId, String secretKey)
            throws NoSuchAlgorithmException, InvalidKeyException {
        // Fixed service name passed to the base signer. This subclass adds nothing else.
        super(secretId, secretKey, "geovis-data-cloud");
    }
}
