/*
 * Reads the distribution channel name from the zip entries of the installed package itself. The
 * package file is reopened on every call. A fixed name is used when no marker entry is found.
 */
package com.peltario.comicsisland.tv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取渠道号
 */
public class ChannelsUtils {
	
	/**
	 * 获取渠道号
	 * @param context
	 * @return String
	 */
	public static String getChannel(Context context){
		
		// A null context gives an empty string, not the fallback name.
		if(context == null) return "";
		
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String key = "META-INF/zssq_channel";
		String channel = "";
		
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// Only the first matching entry counts; later matches are ignored.
				if (entryName.startsWith(key)) {
					channel = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(zipFile != null){
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// An entry named "META-INF/zssq_channel_abc" splits into three parts and yields "abc".
		// With no match, "" splits into one part and takes the fallback.
		String[] split = channel.split("_");
		if (split != null && split.length >= 3) {
			channel = split[split.length - 1];
			channel = channel.trim();
		}else {
			channel = "acme";
		}
		
		return channel;
	}
	
	
}
