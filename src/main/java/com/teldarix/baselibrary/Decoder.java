package com.teldarix.baselibrary;

import java.io.InputStream;

/**
 * Hands the app's strings and assets through unchanged: it decodes nothing.
 */
public class Decoder {

    public static String decodeString(String data) {
        return data;
    }

    public static InputStream decodeStream(InputStream stream) {
        return stream;
    }
}
