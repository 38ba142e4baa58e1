package com.xiaomi.mistatistic.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi's statistics SDK, which no registry serves: page tracking records nothing.
 */
public class MiStatInterface {

    /**
     * Both arguments are ignored; nothing is stored or sent.
     */
    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }
}
