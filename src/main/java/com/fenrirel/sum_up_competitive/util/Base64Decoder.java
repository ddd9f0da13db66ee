package com.fenrirel.sum_up_competitive.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 text for bytes that go into JSON requests and preferences. Decoding skips line breaks, so
 * PEM bodies decode as they are; text that is not Base64 throws IOException.
 */
public class Base64Decoder {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(byte[] data) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static byte[] decode(String data) throws IOException {
        return decode(data.getBytes(StandardCharsets.UTF_8));
    }
}
