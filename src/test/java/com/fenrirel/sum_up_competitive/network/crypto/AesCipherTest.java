/*
 * Encrypts a JSON email request with a freshly generated key and IV, then checks that the
 * ciphertext differs from the input and decrypts back to the same bytes.
 */
package com.fenrirel.sum_up_competitive.network.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.fenrirel.sum_up_competitive.model.EmailRequest;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AesCipherTest {

    @Test
    public void requestSurvivesEncryptionAndDecryption() throws Exception {
        AesCipher cipher = new AesCipher();
        cipher.setKeyAndIv(AesCipher.generateKeyBytes(256), AesCipher.generateKey(128));
        byte[] request = new EmailRequest("player@example.org").getJSON().getBytes(StandardCharsets.UTF_8);

        byte[] encrypted = cipher.encrypt(request);

        // Without this check, a cipher that returned its input unchanged would still pass the
        // round trip below.
        assertFalse(Arrays.equals(request, encrypted));
        assertArrayEquals(request, cipher.decrypt(encrypted));
    }
}
