/*
 * Thin wrappers over one shared Gson instance and org.json that turn any parse failure into a
 * fixed fallback instead of an exception: "" for a single field, and null for beans and lists.
 * Callers must check for those values.
 */
package com.peltario.comicsisland.tv.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * json 解析工具
 */
public class JsonUtils {

    /**
     * Shared by both Gson methods; Gson instances are thread-safe, so one static copy serves every
     * caller.
     */
    private static final Gson gson = new Gson();

    /** 取 json 对象中 key 对应的值，取不到时返回 "" */
    public static String getJsonStr(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null both for malformed JSON and for a null or empty input, so null alone does not
     * tell which happened.
     */
    public static <T> T jsonStrToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("rawtypes")
    public static List jsonStrToList(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
