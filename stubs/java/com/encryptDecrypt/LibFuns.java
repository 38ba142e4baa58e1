package com.encryptDecrypt;

/**
 * Stand-in for the app's native encryption library, which can't be had here: its code never
 * loads, so EncryptStr throws UnsatisfiedLinkError, as on a device without the library.
 */
public class LibFuns {

    public static String EncryptStr(String str) {
        throw new UnsatisfiedLinkError("native library encryptDecrypt is not available");
    }
}
