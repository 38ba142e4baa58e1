/*
 * Reports memory: available memory as a display string from ActivityManager, and total memory
 * parsed from the first line of /proc/meminfo.
 */
package com.peltario.comicsisland.tv.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 内存信息
 */
public class RamUtil {

    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // formatFileSize turns the byte count into a localized, human-readable size, so the result
        // is for display and not for arithmetic.
        return Formatter.formatFileSize(context, mi.availMem);
    }

    /** 总内存，单位字节，读取 /proc/meminfo */
    public static long readTotalSize() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = br.readLine();
            if (line != null) {
                // The first line reads like "MemTotal: 2048000 kB". Stripping every non-digit
                // leaves 2048000, and multiplying by 1024 gives 2097152000 bytes. A read or parse
                // failure falls through to return 0.
                return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
