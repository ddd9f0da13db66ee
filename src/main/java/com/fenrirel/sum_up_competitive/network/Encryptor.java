/*
 * Keeps one static RsaEncryptor; loadPublicKey must run before encrypt, which takes the text's
 * UTF-8 bytes and returns the encrypted bytes.
 */
package com.fenrirel.sum_up_competitive.network;

import com.fenrirel.sum_up_competitive.network.crypto.RsaEncryptor;

public class Encryptor
{
    private static RsaEncryptor cipher;
    static int sessionToken;
    
    static void loadPublicKey() {
        Encryptor.cipher = new RsaEncryptor();
        try {
            Encryptor.cipher.loadPublicKey("certificate/public_key.pem");
        }
        catch (Exception ignored) {}
    }
    
    /**
     * Returns null on any exception, including a call made before loadPublicKey has created the
     * cipher.
     */
    public static byte[] encrypt(final String text) {
        try {
            return Encryptor.cipher.encrypt(text.getBytes("UTF-8"));
        }
        catch (Exception ignored) {
            return null;
        }
    }
}
