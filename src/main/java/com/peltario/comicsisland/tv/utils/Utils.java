/*
 * Collects assorted helpers: JSON lookups, a null-or-blank string test, a connectivity check, a
 * toast, an MD5 hex digest, timestamp formatting, and UTF-8 text file save and load. The file
 * helpers are asymmetric. saveFileToSD takes a directory and a base name and appends ".txt", while
 * getDataFromSD takes a full path, so a reader must add the extension itself.
 */
package com.peltario.comicsisland.tv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具
 */
public class Utils {

    public static String getJsonStr(String json, String key) {
        return JsonUtils.getJsonStr(json, key);
    }

    /**
     * Unlike JsonUtils.jsonStrToBean, this builds a new Gson on each call and lets a
     * JsonSyntaxException reach the caller.
     */
    public static Object json2Object(String json, Class<?> cls) {
        return new Gson().fromJson(json, cls);
    }

    public static boolean isNull(String str) {
        // Treats null, whitespace-only strings and the literal text "null" as empty. " null " is
        // not matched, because only the blank test trims.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /** 网络是否连通 */
    public static boolean isConnect(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no network, which counts as not
            // connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getIp(Context context) {
        return PhoneUtils.getIPAdress(context);
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * Each digest byte is masked to 0..255 and printed as two lowercase hex digits, so the result
     * is always 32 characters; a byte of -1 becomes "ff". Any failure, including a missing
     * algorithm, gives null.
     */
    public static String getMD5(byte[] source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(source)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurrentTime() {
        return toLocalDate(new Date());
    }

    public static String toLocalDate(Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe.
        // Locale.CHINA fixes only digit and symbol output; the time zone is the device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /** 把内容写入 path 目录下的 name.txt */
    public static void saveFileToSD(String path, String name, String content) {
        if (isNull(path) || content == null) {
            return;
        }
        File dir = new File(path);
        // Creates missing parent directories; if that fails, opening the stream throws and the
        // catch below prints it.
        dir.mkdirs();
        // FileOutputStream truncates, so an existing name.txt is overwritten, not appended to.
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 读取文件内容，文件不存在时返回 null */
    public static String getDataFromSD(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer matches the file length taken at this moment.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // Loops because read may return fewer bytes than asked. It stops when the buffer is
            // full or at end of stream, and only off bytes are decoded, so a file that shrank
            // meanwhile gives a shorter string, not trailing zeros.
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
