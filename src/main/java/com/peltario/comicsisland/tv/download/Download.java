/*
 * Fetches and stores the data needed for offline reading. It saves book details, source lists and
 * chapter lists as files under the saved download path, asks the server for a chapter's page-image
 * list, and downloads each image into a per-book, per-chapter folder. getPageUrlFromNewWork wraps
 * one encrypted POST and repeats it once after refreshing the AES key or token, while downTwoPage
 * calls downPage up to twice. downPage and downNovelPic stream each image through
 * readWriteFileStream, which refuses targets outside downloadPath. When a write fails and free
 * space on the storage root chosen by getPaht is low, they show a system dialog and block the
 * calling thread until it closes.
 */
package com.peltario.comicsisland.tv.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.SourceBean;
import com.peltario.comicsisland.tv.common.CrashHandler;
import com.peltario.comicsisland.tv.encryptreq.EncryptionReqManager;
import com.peltario.comicsisland.tv.rsa.KeyManager;
import com.peltario.comicsisland.tv.tools.MemorySpaceCheck;
import com.peltario.comicsisland.tv.tools.Tools;
import com.peltario.comicsisland.tv.updata.UpdataInfo;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.LogUtils;
import com.peltario.comicsisland.tv.utils.SdCardUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 漫画下载逻辑工具类
 */
public class Download {

    /**
     * 保存下载漫画详情信息,源列表信息,章节列表信息
     */
    public static void saveDownBookInfo(Context context, String bigbook_id,
                                        String book_id) {
        // The folder root comes from the shared preference DownloadPath/path, so with an empty
        // value every path starts with "/". Any exception from a request or a write stops the
        // remaining saves and is only printed.
        try {
            // 保存漫画详情信息,源列表信息

            String bigPath = Tools.getSP(context, "DownloadPath", "path", "")
                    + "/" + bigbook_id + "big";
            String smallPath = Tools.getSP(context, "DownloadPath", "path", "")
                    + "/" + book_id;
            // Book details are saved only when Utils.isNull rejects the id, while the source list
            // and chapter list below are saved regardless. For example, id 123 gives folder
            // <root>/123big holding files 123s and 123p.
            if (!Utils.isNull(bigbook_id))
                Utils.saveFileToSD(bigPath, bigbook_id + "s",
                        UpdataInfo.updataBookInfo(context, bigbook_id));
            // The chapter list of book_id goes to <root>/<book_id>/<book_id>, next to, not inside,
            // the big folder.
            Utils.saveFileToSD(bigPath, bigbook_id + "p",
                    UpdataInfo.updataSource(context, bigbook_id));
            // 保存 当前的章节列表信息
            Utils.saveFileToSD(smallPath, book_id,
                    UpdataInfo.updataPart(context, book_id));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存收藏的漫画,详情信息,源列表信息,章节列表信息
     */
    public static void saveCollectBookInfo(Context context, String bigbook_id) {
        // Unlike saveDownBookInfo, chapter lists are fetched for every source the server returns,
        // not for one given book_id. Each source book gets its own <root>/<book_id>/<book_id>
        // file.
        try {
            // 保存漫画详情信息,源列表信息
            String bigPath = Tools.getSP(context, "DownloadPath", "path", "")
                    + "/" + bigbook_id + "big";
            if (!Utils.isNull(bigbook_id))
                Utils.saveFileToSD(bigPath, bigbook_id + "s",
                        UpdataInfo.updataBookInfo(context, bigbook_id));
            // The source JSON is kept in a variable because it is both written to disk and parsed
            // below to find the per-source book ids.
            String sourceJson = UpdataInfo.updataSource(context, bigbook_id);
            Utils.saveFileToSD(bigPath, bigbook_id + "p", sourceJson);

            // 分别请求各个源的 章节列表信息

            if (!Utils.isNull(sourceJson)) {

                // 解析源列表信息 ,获得本地漫画源列表

                if ("200".equals(Utils.getJsonStr(sourceJson, "code"))) {
                    String json = Utils.getJsonStr(sourceJson, "info");
                    List<SourceBean> listBook = null;
                    String comicssource = Utils.getJsonStr(json, "comicssource");
                    // A length of 2 or less covers an empty string or an empty array "[]", and no
                    // list is parsed then.
                    if (comicssource.length() > 2) {

                        listBook = JsonUtils
                                .jsonStrToList(
                                        comicssource,
                                        new TypeToken<ArrayList<SourceBean>>() {
                                        }.getType());

                        // 请求每个源的对应章节列表,并保存到本地

                        if (listBook != null && listBook.size() > 0) {
                            String bookid = null;
                            String smallPath = null;
                            // The chapter lists are requested one after another on this thread. An
                            // exception for one source skips all later sources through the outer
                            // catch.
                            for (int i = 0; i < listBook.size(); i++) {
                                bookid = listBook.get(i).book_id;
                                smallPath = Tools.getSP(context,
                                        "DownloadPath", "path", "")
                                        + "/" + bookid;
                                Utils.saveFileToSD(smallPath, bookid,
                                        UpdataInfo.updataPart(context, bookid));
                            }
                        }

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获得新的漫画章节图片的链接
     */
    public static String getPageUrlFromNewWork(Context context, String MID,
                                               String CID, String partversion, String sourceparturl,
                                               String buytype, String monthtype, String price) {
        // A 200 response is parsed and returned right away. Codes 920 and 901 refresh the AES key
        // or the token and send the same request once more. The second result is then parsed
        // whatever its code.
        String result = getPageUrlFromSever(context, MID, CID, partversion,
                sourceparturl, buytype, monthtype, price);

        if (!TextUtils.isEmpty(result)) {

            String code = JsonUtils.getJsonStr(result, "code");
            // Any other code, or an empty response, falls through and parses the first result as
            // it is.
            if ("200".equals(code)) {
                return EncryptionReqManager.toJson(EncryptionReqManager
                        .parseResponse(result, context));
            } else if ("920".equals(code)) {
                // AES 密钥失效，重新获取后再请求一次
                EncryptionReqManager.getAESKey(context);
                result = getPageUrlFromSever(context, MID, CID, partversion,
                        sourceparturl, buytype, monthtype, price);
            } else if ("901".equals(code)) {
                // token 失效，重新获取后再请求一次
                EncryptionReqManager.getToken(context);
                result = getPageUrlFromSever(context, MID, CID, partversion,
                        sourceparturl, buytype, monthtype, price);
            }

        }
        // This line is reached after a retry or for a non-200 response, so what is returned
        // depends on how parseResponse handles that body.
        return EncryptionReqManager.toJson(EncryptionReqManager.parseResponse(
                result, context));
    }

    // 从服务器上获得图片链接
    private static String getPageUrlFromSever(Context context, String MID,
                                              String CID, String partversion, String sourceparturl,
                                              String buytype, String monthtype, String price) {

        // Result stays empty when any step throws, so callers get an empty string for network,
        // JSON or parsing failures. The failure is also reported through CrashHandler with the
        // book and chapter ids.
        String Result = "";

        PrintWriter out = null;
        BufferedReader in = null;
        try {
            // A stored key and token are reused, and only a missing one is requested from
            // EncryptionReqManager before this request.
            String keyAndIv = KeyManager.getAESKey(context);
            if (TextUtils.isEmpty(keyAndIv)) {
                keyAndIv = EncryptionReqManager.getAESKey(context);
            }

            String token = KeyManager.getToken(context);
            if (TextUtils.isEmpty(token)) {
                token = EncryptionReqManager.getToken(context);
            }
            JSONObject data = new JSONObject();
            data.put("bookid", MID);
            data.put("partid", CID);
            // The purchase fields are added only when both price and monthtype are non-empty.
            // buytype is then sent even if it is empty.
            if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(monthtype)) {
                data.put("buytype", buytype);
                data.put("systemid", 1);
                data.put("userid",
                        TextUtils.isEmpty(Constant.user.uid) ? "" : Constant.user.uid);
            }
            if (!TextUtils.isEmpty(partversion)) {
                // A partversion of "3" sends the source chapter URL along with that version, while
                // any other number or an empty value sends version "1". A non-numeric value throws
                // NumberFormatException, which is caught below, so the method returns "".
                if (Integer.parseInt(partversion) == 3) {
                    data.put("parturl", sourceparturl);
                    data.put("partVersion", partversion);
                } else {
                    data.put("partVersion", "1");
                }
            } else {
                data.put("partVersion", "1");
            }
            // The token travels in the query string, while the body carries only the encrypted
            // JSON.
            URL realUrl = new URL("http://api.example/comic_v2/comicsread_v3?token="
                    + token);

            HttpURLConnection conn = (HttpURLConnection) realUrl
                    .openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setUseCaches(false);
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Both timeouts are 20 seconds, twice the value used for image downloads.
            conn.setReadTimeout(20 * 1000);
            conn.setConnectTimeout(20 * 1000);

            // The first 16 characters of keyAndIv and the remainder are passed as the two key
            // arguments of the encryption call. A stored value shorter than 16 characters
            // therefore throws and yields "".
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数

            out.print(EncryptionReqManager.encrpytPostData2Sever(keyAndIv.substring(
                    0, 16), keyAndIv.substring(16), data.toString()));
            out.flush();// flush输出流的缓冲
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            // Lines are joined without separators, so the response becomes one string with its
            // line breaks dropped.
            while ((line = in.readLine()) != null) {
                Result += line;

            }

        } catch (Exception e) {
            CrashHandler.dealWithException(context, e.toString() + ",MID="
                    + MID + "CID=" + CID, "neterror", "downloadimageurl");
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return Result;

    }


    /**
     * 获得新的轻小说图片的链接
     */

    public static String getNovelPageUrlFromNewWork(Context context, String sourceparturl) {
        // This is a plain GET with a 10-second connect timeout. The body is decoded as UTF-8 only
        // for HTTP 200, and null is returned for any other status or any exception.
        HttpURLConnection urlConn = null;
        String urlJosn = null;
        try {
            URL url = null;
            url = new URL(sourceparturl);
            Log.i("test", "url = " + url);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(10 * 1000);
            urlConn.connect();
            if (urlConn.getResponseCode() == 200) {
                byte[] data = readStream(urlConn.getInputStream());
                urlJosn = new String(data, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }

        }
        return urlJosn;
    }

    // 图片失败 再请求一次
    public static boolean downTwoPage(Context context, String MID,
                                      String CID, String PID, String pageUrl, String referer, String downloadPath) {

        // At most two attempts are made with the same arguments. The second runs only when the
        // first returns false, and its result is returned as it is.
        if (downPage(context, MID, CID, PID, pageUrl, referer, downloadPath)) {
            return true;
        } else {
            return downPage(context, MID, CID, PID, pageUrl, referer, downloadPath);
        }

    }

    /** Ends the Looper.loop that the low-space dialog runs on a download thread, once it closes. */
    private static final DialogInterface.OnDismissListener QUIT_LOOPER = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The dialog's listeners run on the thread that created it, so this quits that
            // thread's looper and lets Looper.loop() return in downPage or downNovelPic.
            Looper.myLooper().quit();
        }
    };

    /**
     * 下载图片并缓存到本地
     */
    public static boolean downPage(Context context, String MID,
                                   String CID, String PID, String pageUrl, String referer, String downloadPath) {
        // Returns true only when HTTP 200 is received and the image is written or already exists.
        // Every other outcome returns false, and non-200 statuses and exceptions are reported to
        // CrashHandler with the book and chapter ids.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(pageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // The Referer header is sent only when one is given. Some image hosts serve images
            // only with it.
            if (!TextUtils.isEmpty(referer)) {
                conn.setRequestProperty("Referer", referer);
            }
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                LogUtils.d("test", "pageTask执行成功,pageno：" + PID);
                // 请求成功，保存下载的页面
                InputStream is = conn.getInputStream();
                String imagename;
                // For .../a/b/012.jpg?v=2 the name is "/012.jpg": the query is cut off and the
                // leading slash is kept. new File(dir, name) still resolves it as a child of the
                // chapter folder.
                if (pageUrl.indexOf("?") != -1) {
                    imagename = pageUrl.substring(pageUrl.lastIndexOf("/"),
                            pageUrl.indexOf("?"));
                } else {
                    imagename = pageUrl.substring(pageUrl.lastIndexOf("/"));
                }

                // The image is stored at downloadPath/MID/CID/ under that name.
                if (readWriteFileStream(is, imagename, MID + "/" + CID
                        + "/", downloadPath)) {
                    LogUtils.d("test", "pageTask写入执行成功,pageno：" + PID);
                    return true;
                } else {
                    LogUtils.d("test", "pageTask写入执行失败,pageno：" + PID);
                    // 如果存储空间不足，暂停下载并弹窗提示
                    if (MemorySpaceCheck.getCanUserSize(getPaht(context)) < 5) {

                        Intent pauseBook = new Intent(
                                MyIntents.Action.ACTION_DOWNLOADSERVICE);
                        pauseBook.putExtra(MyIntents.TYPE,
                                MyIntents.Types.PAUSE);
                        pauseBook.putExtra("MID", MID);
                        pauseBook.putExtra("CID", CID);
                        context.startService(pauseBook);

                        Intent pauseAll = new Intent(
                                MyIntents.Action.ACTION_DOWNLOADSERVICE);
                        pauseAll.putExtra(MyIntents.TYPE,
                                MyIntents.Types.PAUSE_ALL);
                        context.startService(pauseAll);

                        // AlertDialog creation needs a Looper on the calling thread, and this code
                        // runs off the main thread. The loop ends when the dialog closes.
                        Looper.prepare();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setTitle(context
                                .getString(R.string.app_name));
                        builder.setMessage(context
                                .getString(R.string.down_nomermoty));
                        builder.setPositiveButton(
                                context.getString(R.string.bookrack_sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                        // Closing the dialog, including the cancel in the button handler, fires
                        // QUIT_LOOPER, which ends the loop below.
                        builder.setOnDismissListener(QUIT_LOOPER);
                        AlertDialog dialog = builder.create();
                        // The system-alert window type lets a dialog appear from a non-activity
                        // context such as a service. The app needs the overlay permission for it.
                        dialog.getWindow().setType(
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        dialog.show();

                        // Blocks this thread until the dialog is dismissed, and only then does the
                        // method return false.
                        Looper.loop();

                    }
                    return false;
                }

            } else {
                // Non-200 statuses are reported with the status code itself, not an exception
                // text.
                CrashHandler.dealWithException(context, code + ",MID="
                        + MID + "CID=" + CID, "neterror", "downloadimage");
                LogUtils.d("test", "pageTask执行失败,pageno：" + PID);
                return false;
            }


        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.dealWithException(context,
                    e.toString() + ",MID=" + MID + "CID=" + CID, "neterror",
                    "downloadimage");
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

        }
    }

    /**
     * 下载图片并缓存到本地
     */
    public static boolean downNovelPic(Context context, String MID,
                                       String CID, String PID, String pageUrl, String downloadPath) {
        // Works like downPage but sends no Referer, and on low space it only shows the dialog
        // without pausing the service. Each page gets its own folder,
        // downloadPath/novel/MID/CID/PID/. Every failure, including one inside the inner try, ends
        // at the final return false.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(pageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);

            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            if (conn.getResponseCode() == 200) {
                try {
                    // 请求成功，保存下载的页面
                    InputStream is = conn.getInputStream();
                    String imagename;
                    if (pageUrl.indexOf("?") != -1) {
                        imagename = pageUrl.substring(pageUrl.lastIndexOf("/"),
                                pageUrl.indexOf("?"));
                    } else {
                        imagename = pageUrl.substring(pageUrl.lastIndexOf("/"));
                    }

                    if (readWriteFileStream(is, imagename, "novel/" + MID + "/"
                            + CID + "/" + PID + "/", downloadPath)) {
                        LogUtils.d("test", "pageTask写入执行成功,pageno：" + PID);
                        return true;
                    } else {

                        LogUtils.d("test", "pageTask写入执行失败,pageno：" + PID);
                        // 如果存储空间不足，弹窗提示
                        if (MemorySpaceCheck.getCanUserSize(getPaht(context)) < 5) {

                            Looper.prepare();
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    context);
                            builder.setTitle(context
                                    .getString(R.string.app_name));
                            builder.setMessage(context
                                    .getString(R.string.down_nomermoty));
                            builder.setPositiveButton(
                                    context.getString(R.string.bookrack_sure),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });
                            builder.setOnDismissListener(QUIT_LOOPER);
                            AlertDialog dialog = builder.create();
                            dialog.getWindow().setType(
                                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            dialog.show();

                            Looper.loop();

                        }
                        return false;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }

        }
        // Reached after a non-200 status or after either catch.
        return false;
    }

    /**
     * 获取下载路径所在的存储根目录
     */
    public static String getPaht(Context context) {
        // If the saved download path starts with the secondary external storage path, that path is
        // the root. Otherwise the primary external storage directory is used, and "" is returned
        // when an exception occurs. For example, with a secondary path /storage/sd1 and a saved
        // path /storage/sd1/comic, the result is /storage/sd1.
        String path = "";
        try {
            String mPath = Tools.getSP(context, "DownloadPath", "path", "");
            String inPath = Environment.getExternalStorageDirectory().getPath();
            String outPath = SdCardUtils.getSecondExterPath(context);

            if (!Utils.isNull(outPath) && mPath.startsWith(outPath)) {
                path = outPath;
            } else {
                path = inPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;

    }

    /**
     * 读取输入流存入本地文件
     */
    public static boolean readWriteFileStream(InputStream inputStream,
                                              String ImageName, String mPath, String downloadPath) throws Exception {
        // Returns false only when the target escapes downloadPath or the copy throws, which removes
        // the partly written file. An existing file is left untouched and still counts as written.
        boolean written = true;
        // For downloadPath /sd/dl, mPath 12/34/ and name /001.jpg, the target is
        // /sd/dl/12/34/001.jpg.
        String dirPath = downloadPath + "/" + mPath;
        File file = new File(dirPath);
        File imagefile = new File(file, ImageName);
        // The check runs on canonical paths before any folder is created, so a name or mPath with
        // ".." that climbs above downloadPath creates nothing.
        if (!isInsideFolder(new File(downloadPath + "/"), imagefile)) {
            return false;
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!imagefile.exists()) {
            FileOutputStream fos = null;
            try {
                imagefile.createNewFile();
                fos = new FileOutputStream(imagefile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                // The input stream is closed here only after a complete copy. On failure, the
                // caller's finally block disconnects the connection.
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // The partial file is deleted because an existing file counts as written.
                // Otherwise a later attempt would skip it.
                imagefile.delete();
                if (fos != null) fos.close();
                written = false;
            }
        }
        return written;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test, so only real
     * descendants of base pass.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps sibling folders out. With base /sd/dl, the target
        // /sd/dl2/x.jpg fails, because /sd/dl2/x.jpg does not start with /sd/dl/.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return targetPath.startsWith(basePath);
    }

    /**
     * 读取输入流为字节数组
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        // Reads the whole stream into memory in 1024-byte chunks and closes the stream. An empty
        // stream yields a zero-length array.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] data = baos.toByteArray();
        inputStream.close();
        baos.close();
        return data;
    }

}
