/*
 * Finds the root of a secondary storage volume by taking the app's external files dirs, one per
 * volume, and trimming each back to its volume root.
 */
package com.peltario.comicsisland.tv.utils;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * 存储卡路径
 */
public class SdCardUtils {

    /**
     * 第二张存储卡（外置卡）的根目录，没有时返回 null。
     * The root is the app's files dir on that volume with its "/Android/data/..." part cut off.
     */
    public static String getSecondExterPath(Context context) {
        // Index 0 is the primary volume, so the loop starts at 1; later entries are null when
        // their volume is unavailable, hence the skip.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        String primary = Environment.getExternalStorageDirectory().getPath();
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getPath();
            int end = path.indexOf("/Android/data/");
            // For example, "/storage/ABCD-1234/Android/data/pkg/files" is cut at the marker to
            // give "/storage/ABCD-1234"; a path without the marker is used whole.
            String root = end > 0 ? path.substring(0, end) : path;
            // Skips an entry that resolves to the primary storage root, so the first volume that
            // differs from it wins.
            if (!root.equals(primary)) {
                return root;
            }
        }
        return null;
    }
}
