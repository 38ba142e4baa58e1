/*
 * Thin subclass of the library's persistent cookie store with no added behaviour.
 */
package com.peltario.comicsisland.tv.unit;

import android.content.Context;

/**
 * 保存在 SharedPreferences 中的 cookie（android-async-http）
 */
public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {

    public PersistentCookieStore(Context context) {
        super(context);
    }
}
