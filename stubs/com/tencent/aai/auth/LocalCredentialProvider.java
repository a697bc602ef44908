// Stand-in for the Tencent real-time ASR SDK: credentials held on the device (a secret key).
package com.tencent.aai.auth;

public class LocalCredentialProvider extends AbsCredentialProvider {
    private final String secretKey;

    public LocalCredentialProvider(String secretKey) { this.secretKey = secretKey; }

    public String getSecretKey() { return secretKey; }
}
