/*
 * Declares the native entry points of the mad library, which is loaded once when the class
 * initializes; every method but initDecoder takes the long handle that initDecoder returns.
 */
package com.iflytek.codec;

import java.io.InputStream;
import java.io.OutputStream;

public class MP3PullDecoder {
    static {
        System.loadLibrary("mad");
    }

    public static native long initDecoder();

    public static native boolean registerInputStream(long decoder, InputStream in);

    public static native boolean registerOutputStream(long decoder, OutputStream out);

    public static native int startDecode(long decoder);

    public static native int stopDecode(long decoder);

    public static native void unInitDecoder(long decoder);

    public static native long getDecodeProgress(long decoder);

}
