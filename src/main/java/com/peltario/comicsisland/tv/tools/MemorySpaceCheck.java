/*
 * Measures disk space through StatFs: free bytes on a given path or on the system root, used bytes
 * under a path, and the total size of a directory tree. The string helpers call the numeric ones
 * and divide by 1024 per unit step, and amounts of 1024 G or more fall through to "0". Path-based
 * checks return zero for a path Utils.isNull rejects. The external ones also return zero when
 * external storage isn't mounted.
 */
package com.peltario.comicsisland.tv.tools;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

import com.peltario.comicsisland.tv.utils.Utils;

import java.io.File;

@SuppressLint("DefaultLocale")
public class MemorySpaceCheck {
	/**
	 * Free bytes are available blocks times block size; 1000 blocks of 4096 bytes give 4,096,000.
	 */
	public static long getSDAvailableSize(String path) {
		if (Utils.isNull(path) || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return 0;
		}
		StatFs sf = new StatFs(path);
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取所有数据块数
		long blockCount = sf.getBlockCount();
		// 空闲的数据块的数量
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize; // 单位Byte
	}

	@SuppressLint("DefaultLocale")
	public static String getSDAvailableSizeString(String path) {
		if (Utils.isNull(path)) {
			return "0";
		}
		// Example: 3,145,728 bytes is 3072 K, which is not under 1024, so the third branch prints
		// 3.00M.
		double totalSize = getSDAvailableSize(path);
		if (totalSize < 1024) {
			return String.format("%.2fB", totalSize);
		} else if (totalSize / 1024 < 1024) {
			return String.format("%.2fK", totalSize / 1024);
		} else if (totalSize / 1024 / 1024 < 1024) {
			return String.format("%.2fM", totalSize / 1024 / 1024);
		} else if (totalSize / 1024 / 1024 / 1024 < 1024) {
			return String.format("%.2fG", totalSize / 1024 / 1024 / 1024);
		}
		return "0";

	}

	/**
	 * Uses the same block arithmetic as getSDAvailableSize but on the system root directory, with
	 * no mount check.
	 */
	public static long getSystemAvailableSize() {
		// 手机系统
		File root = Environment.getRootDirectory();
		StatFs sf = new StatFs(root.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取所有数据块数
		long blockCount = sf.getBlockCount();
		// 空闲的数据块的数量
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize; // 单位Byte
	}

	/**
	 * Long division truncates each unit: 1,572,864 bytes is 1536 K, which is not under 1024, so
	 * the result is 1M rather than 1.5M.
	 */
	public static String getSystemAvailableSizeString() {

		long totalSize = getSystemAvailableSize();
		if (totalSize < 1024) {
			return (totalSize + "B");
		} else if (totalSize / 1024 < 1024) {
			return (totalSize / 1024 + "K");
		} else if (totalSize / 1024 / 1024 < 1024) {
			return (totalSize / 1024 / 1024 + "M");
		} else if (totalSize / 1024 / 1024 / 1024 < 1024) {
			return (totalSize / 1024 / 1024 / 1024 + "G");
		}
		return "0";

	}

	/**
	 * Adds free space on the path to free space on the system root, then formats the sum with two
	 * decimals.
	 */
	@SuppressLint("DefaultLocale")
	public static String getTotalSize(String path) {
		if (Utils.isNull(path)) {
			return "0";
		}
		double sdSize = getSDAvailableSize(path);
		double systemSize = getSystemAvailableSize();
		double totalSize = sdSize + systemSize;
		if (totalSize < 1024) {
			return String.format("%.2fB", totalSize);
		} else if (totalSize / 1024 < 1024) {
			return String.format("%.2fK", totalSize / 1024);
		} else if (totalSize / 1024 / 1024 < 1024) {
			return String.format("%.2fM", totalSize / 1024 / 1024);
		} else if (totalSize / 1024 / 1024 / 1024 < 1024) {
			return String.format("%.2fG", totalSize / 1024 / 1024 / 1024);
		}
		return "0";
	}

	/**
	 * Returns whole megabytes, truncated, and skips the mount check. Any StatFs failure is caught
	 * and leaves 0.
	 */
	@SuppressLint("DefaultLocale")
	public static long getCanUserSize(String path) {
		long size = 0;
		if (Utils.isNull(path)) {
			return 0;
		}
		try {
			File file = new File(path);
			StatFs statfs = new StatFs(file.getPath());
			// 获取可供程序使用的Block的数量
			long nAvailaBlock = statfs.getAvailableBlocks();
			// 获取SDCard上每个block的SIZE
			long nBlocSize = statfs.getBlockSize();
			size = (nAvailaBlock * nBlocSize) / 1024 / 1024;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Used bytes are total blocks minus available blocks, times block size. Example: 1000 blocks
	 * with 400 free at 4096 bytes give 2,457,600.
	 */
	public static long getComicSize(File path) {
		if (path == null)
			return 0;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return 0;
		}
		File sdcardDir = path;
		long size = 0;
		try {
			StatFs sf = new StatFs(sdcardDir.getPath().toString());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			size = (blockSize * blockCount) - availCount * blockSize; // 单位Byte
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	@SuppressLint("DefaultLocale")
	public static String getComicSizeString(File path) {

		double totalSize = getComicSize(path);
		if (totalSize < 1024) {
			return String.format("%.2fB", totalSize);
		} else if (totalSize / 1024 < 1024) {
			return String.format("%.2fK", totalSize / 1024);
		} else if (totalSize / 1024 / 1024 < 1024) {
			return String.format("%.2fM", totalSize / 1024 / 1024);
		} else if (totalSize / 1024 / 1024 / 1024 < 1024) {
			return String.format("%.2fG", totalSize / 1024 / 1024 / 1024);
		}
		return "0";

	}

	/**
	 * Sums file lengths, recursing into subdirectories. For a plain file listFiles returns null,
	 * so the length access throws, and the catch returns 0.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (StackOverflowError e) {
			// too deeply nested: return the size counted so far
		}
		return size;
	}

	/**
	 * Formats a byte count with two decimals, so 1536 gives 1.50K.
	 */
	public static String getFileSizeString(double totalSize) {

		if (totalSize < 1024) {
			return String.format("%.2fB", totalSize);
		} else if (totalSize / 1024 < 1024) {
			return String.format("%.2fK", totalSize / 1024);
		} else if (totalSize / 1024 / 1024 < 1024) {
			return String.format("%.2fM", totalSize / 1024 / 1024);
		} else if (totalSize / 1024 / 1024 / 1024 < 1024) {
			return String.format("%.2fG", totalSize / 1024 / 1024 / 1024);
		}
		return "0";

	}
}
