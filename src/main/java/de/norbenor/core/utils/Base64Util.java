package de.norbenor.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding of UTF-8 text, used for the keys and values kept in the preferences.
 */
public class Base64Util {

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
