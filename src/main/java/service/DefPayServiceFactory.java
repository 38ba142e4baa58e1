package service;

public class DefPayServiceFactory extends PayServiceFactory {

    @Override
    public TvPayService getService(String channel) {
        // Returning null makes TvPaySdk fall back to its default service.
        TvPayService service = null;
        // 未设置渠道时交由默认服务处理
        if (channel == null) {
            return null;
        }
        // Matches when the channel is a substring of the constant, e.g. "mi" also selects Xiaomi.
        if (TvPaySdk.XIAOMI.contains(channel)) {
            service = new MiTVPayService();
        } else if (TvPaySdk.LEISHI.contains(channel)) {
            service = new LeTVPayService();
        } else if (TvPaySdk.BAISHITONG.contains(channel)) {
        }
        return service;
    }
}
