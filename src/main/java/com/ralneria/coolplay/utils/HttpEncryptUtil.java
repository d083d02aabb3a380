package com.ralneria.coolplay.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts what the app sends in secret (the login password) with the server's RSA public key.
 */
public class HttpEncryptUtil {

    /** The server's 2048-bit RSA public key: X.509 SubjectPublicKeyInfo, Base64. */
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzIbut8LZAYf56UCWZiVuEeYH9ceys3gquOT4zQa6B5BXeuavAJTcl1ti85EO4OdjOzAhW0u404aC6zKSFVeQjAbqIOYst3q5+zgVbkkDRCGDzL4w5HAu0TBo+A5LSoCElcjIAaqnarQrqDjmrm6DPontjONA4L1caFFERp85WIKDiJudfEeSYhbnbEPS1YAk6b5fOtqSwxrMt7STVGI4AvMoT1ay1Bst5cp9am54ykL4ZBJ1+4lM3+9J/dtxB6j41ynm+aCog/l2Aadfol+/O+vvsvMqMK8ruFsDZ/wOZESeqCKNQ5YHihbAGM2SiuXFQlcX+oAfcDqGOGqUcGertQIDAQAB";

    /**
     * RSA/ECB/PKCS1Padding of the UTF-8 text with the Base64 public key; the result is Base64
     * without line breaks. The text must fit one block (at most 245 bytes).
     */
    public static String appEncrypt(String plain, String key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
