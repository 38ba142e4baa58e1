/*
 * Reads device identifiers and the local IPv4 address. Most methods catch their own failures and
 * return "" instead of throwing. Each call queries the system fresh; nothing is cached or shared
 * between methods.
 */
package com.peltario.comicsisland.tv.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 设备信息
 */
public class PhoneUtils {

    /**
     * A missing permission or a missing telephony service lands in the catch and yields "". A null
     * returned by getDeviceId itself is passed through unchanged.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Asks the application context for the Wi-Fi service. A null connection info gives "", but a
     * null MAC from getMacAddress is returned as it is.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            return info == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A device without Bluetooth has no default adapter and gets "".
     */
    public static String getBluetoothAdd() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? "" : adapter.getAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns whatever the settings provider holds for ANDROID_ID, with no fallback.
     */
    public static String getSecure(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Walks interfaces and addresses in the order the system lists them and returns the first
     * non-loopback IPv4 address, skipping IPv6. With both Wi-Fi and Ethernet up, the result
     * depends on that order. Returns "" when nothing matches.
     */
    public static String getIPAdress(Context context) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
