/*
 * Singleton entry point for TV payments. init builds the one instance: it installs
 * DefPayServiceFactory, creates and initialises the Ali service as the default, and reads MIAppId
 * from manifest meta-data. createOrderAndPay asks the factory for a service by the current channel
 * and falls back to the default service. getinstance returns null until init has run.
 */
package service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import bean.TvBuyOrder;

import utils.LogUtil;

public class TvPaySdk {
    public final static String ALITV = "aliTv";
    public final static String XIAOMI = "xiaomi";
    public final static String LEISHI = "leshi";
    public final static String BAISHITONG = "baishitong";
    public final static String TAG = TvPaySdk.class.getSimpleName();
    private static TvPaySdk instance;
    private String channel;
    /**
     * Stays 0 if the manifest lookup throws; MiTVPayService then pays with this value.
     */
    private long MIAppId = 0L;
    private PayServiceFactory factory;
    private TvPayService defaultService;

    public TvPaySdk() {
        new IllegalAccessError("this is a sigle instance manager. please use TvPaySdk.getinstance() get the object ");
    }

    public TvPaySdk(Context context) {
        factory = new DefPayServiceFactory();
        AliTVPayService aliService = new AliTVPayService();
        aliService.initService(context);
        defaultService = aliService;
        try {

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Drops the first two characters of the meta-data string before parsing. For example,
            // "ab12345" gives 12345. A missing key makes getString return null and throws here.
            MIAppId = Long.valueOf(appInfo.metaData.getString("MIAppId").substring(2));

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TvPaySdk.class.getSimpleName(),
                    "not find '" + "MIAppId" + "' value in the AndroidManifest.xml, please check your meta-data key and value in the AndroidManifest.xml ");
        }

    }


    /**
     * Double-checked creation. Only the first call builds the instance, and later calls with
     * another context change nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (TvPaySdk.class) {
                if (instance == null) {
                    instance = new TvPaySdk(context);
                }
            }
        }
    }

    public static TvPaySdk getinstance() {
        if (instance == null) {
            new IllegalAccessError("please call TvPaySdk.init(context) before this way");
        }
        return instance;
    }

    public static void destory() {
        // Only an Ali or Letv default service is released. A service the factory chose for a
        // channel is not touched.
        TvPayService service = getinstance().getDefaultService();
        if (service != null && service instanceof AliTVPayService) {
            ((AliTVPayService) service).destory();
        } else if (service != null && service instanceof LeTVPayService) {
            ((LeTVPayService) service).destory();
        }

    }

    public void createOrderAndPay(Activity activity, TvBuyOrder order, PayListener listener) {
        // With no channel set, DefPayServiceFactory returns null, so the default Ali service
        // handles the payment.
        TvPayService service = factory.getService(channel);
        if (service == null) {
            service = defaultService;
        }
        service.createOrderAndPay(activity, order, listener);

    }

    public void setDefaultService(TvPayService defaultService) {
        this.defaultService = defaultService;
    }

    public String getChannel() {
        return channel;
    }

    public long getMIAppId() {
        return MIAppId;
    }

    public static boolean isDebug() {
        return LogUtil.isDebug;
    }

    public static void setDebug(boolean isDebug) {
        LogUtil.isDebug = isDebug;
    }

    public void setFactory(PayServiceFactory factory) {
        this.factory = factory;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }


    private TvPayService getDefaultService() {
        return defaultService;
    }
}
