/*
 * Captures uncaught exceptions and other reported errors as small JSON records and appends them to
 * one log file on external storage, then later reads that file back to build a single upload
 * payload. init installs the singleton as the process-wide default handler and keeps the previous
 * one, so uncaughtException can log first and then forward. dealWithException builds each record
 * and passes it to writeLog2SD, which appends it followed by a "|||" separator. String2Json reads
 * the whole file with readFile, splits it on that separator and wraps the pieces with device
 * details. Nothing here clears the file, so entries pile up across calls.
 */
package com.peltario.comicsisland.tv.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.peltario.comicsisland.tv.utils.AppUtils;
import com.peltario.comicsisland.tv.utils.PhoneUtils;
import com.peltario.comicsisland.tv.utils.RamUtil;
import com.peltario.comicsisland.tv.utils.Utils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误日志.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Computed once when the class loads, so a later change in the storage root does not move the
     * log.
     */
    public static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/manhuadao/log/"; // 外置SD卡
    public static final String LOG_FILE = "log.txt"; // 错误日志

    public static final String LOG_NULL = "0";
    public static final String LOG_CRASH = "1";
    public static final String LOG_NET = "2";
    public static final String LOG_CRASH_AND_NET = "3";

    public static final String TYPE_CRASH = "crash"; //程序崩溃。
    public static final String TYPE_NET_ERROR = "neterror"; //网络错误。
    public static final String TYPE_PAY_ERROR = "pay_error"; //支付错误。

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    // 程序的Context对象
    private Context mContext;

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {

    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        // The instance is created eagerly with the class, so every caller shares the same handler
        // and its saved context.
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        mContext = context;
        // The previous default must be saved before this handler replaces it; otherwise
        // uncaughtException would have nothing to forward to.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The record is written before forwarding, because the default handler may end the
        // process.
        dealWithException(mContext, ex.toString(), TYPE_CRASH, null);
        // A NoSuchMethodError is logged but not forwarded. If init was never called, the error is
        // only logged.
        if (!(ex instanceof NoSuchMethodError) && mDefaultHandler != null) {
            // 非NoSuchMethodError时交给系统默认的异常处理器处理
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 处理该异常
     */
    public static void dealWithException(Context context, String exception, String type, String urlName) {
        // A null or empty exception text writes nothing at all.
        if (!TextUtils.isEmpty(exception)) {
            String RAMAvailSize = RamUtil.getAvailMemory(context);
            JSONObject listJson = new JSONObject();
            try {
                listJson.put("RAMAvailSize", RAMAvailSize);
                listJson.put("exception", exception);
                listJson.put("type", type);
                if (!TextUtils.isEmpty(urlName))
                    listJson.put("urlName", urlName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // One record looks like {"RAMAvailSize":...,"exception":"java.lang.X:
            // msg","type":"crash"}, and urlName is added only when given.
            writeLog2SD(listJson.toString(), LOG_PATH, LOG_FILE);
        }
    }

    /**
     * 获取设备Id，返回md5字符串.如果mac地址和IMEI都为空，则返回null
     */
    public static String getMachineId(Context mContext) {
        String macAddress = PhoneUtils.getMacAddress(mContext);
        String IMEI = PhoneUtils.getImei(mContext);

        String id = null;
        // An id is produced if either value is present. A null part is joined as the text "null"
        // before hashing.
        if (!TextUtils.isEmpty(macAddress) || !TextUtils.isEmpty(IMEI)) {
            id = Utils.getMD5(((macAddress + IMEI).getBytes()));
        }
        return id;
    }

    /**
     * 读取日志文件并组合成json串。
     */
    public static String String2Json(Context context) {
        String json = null;
        String msg = readFile(LOG_PATH + LOG_FILE);
        if (!TextUtils.isEmpty(msg)) {
            // 组合失败时返回原始日志内容
            json = msg;
            // Splits on the separator written by writeLog2SD. Java's split drops trailing empty
            // strings, so "A|||B|||" gives ["A","B"].
            String[] arry = msg.split("\\|\\|\\|");
            if (arry != null && arry.length > 0) {

                JSONObject listJson = new JSONObject();
                try {
                    listJson.put("system", "1");
                    listJson.put("project", "1");
                    listJson.put("machineid", getMachineId(context));

                    /*----------------* data 的jsonArray----------------*/
                    JSONArray JAData = new JSONArray();
                    /*----------------* errorlog的jsonArray----------------*/
                    JSONArray JAErrorLog = new JSONArray();
                    for (int i = 0; i < arry.length; i++) {
                        JAErrorLog.put(arry[i]);
                    }
                    /*----------------* data 的jsonObject----------------*/
                    JSONObject JOData = new JSONObject();
                    JOData.put("model", Build.MANUFACTURER + " " + Build.MODEL);
                    JOData.put("version", Build.VERSION.RELEASE);
                    JOData.put("appVersion", AppUtils.getVersionName(context));
                    // The total is divided twice by 1024 and labelled MB; for example, 2147483648
                    // becomes "2048MB".
                    JOData.put("RAMTotalSize", (RamUtil.readTotalSize() / 1024 / 1024) + "MB");
                    JOData.put("errorlog", JAErrorLog);

                    JAData.put(JOData);

                    // data holds the array as a string, so the payload carries escaped JSON text
                    // rather than a nested array.
                    listJson.put("data", JAData.toString());
                    json = listJson.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when storage is unmounted, the file is missing, or the file is empty.
        return json;
    }

    /**
     * 将内容以追加的方式写进文件
     */
    public static void writeLog2SD(String msg, String path, String fileName) {// 定义将日志写入到SD卡
        if (!TextUtils.isEmpty(msg)) {
            // When external storage is not mounted, the record is silently dropped.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {    //判断SD卡是否可用
                File log = new File(path);
                if (!log.exists()) {    //判断文件夹是否存在
                    log.mkdirs();    //创建文件夹
                }
                FileOutputStream fos = null;
                OutputStreamWriter osw = null;
                BufferedWriter bfw = null;
                try {
                    // Append mode lets each call add one record without overwriting earlier ones.
                    fos = new FileOutputStream(path + fileName, true); //第二个参数意义是说是否以append方式添加内容
                    osw = new OutputStreamWriter(fos);
                    bfw = new BufferedWriter(osw);
                    // The trailing "|||" is the record boundary that String2Json splits on.
                    bfw.write(msg + "|||");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closing the buffered writer flushes it first. An IOException from one
                        // close skips the closes that follow it.
                        if (bfw != null)
                            bfw.close();
                        if (osw != null)
                            osw.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 根据指定路径读取文本文档内容
     */
    public static String readFile(String path) {
        String content = null;
        // Both storage state and path are checked; if either fails, the method returns null
        // without touching the file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !TextUtils.isEmpty(path)) {
            FileInputStream inStream = null;
            ByteArrayOutputStream outStream = null;
            try {
                byte[] buffer = new byte[1024];
                inStream = new FileInputStream(new File(path));
                outStream = new ByteArrayOutputStream();

                int len = -1;
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                byte[] res = outStream.toByteArray();
                // Decodes with the platform default charset, the same one OutputStreamWriter used
                // when writing.
                content = new String(res);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outStream != null)
                        outStream.close();
                    if (inStream != null)
                        inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

}
