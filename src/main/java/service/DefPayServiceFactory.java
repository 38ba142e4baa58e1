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
        // Matches when the channel contains the constant, e.g. "tv_xiaomi" selects Xiaomi.
        if (channel.contains(TvPaySdk.XIAOMI)) {
            service = new MiTVPayService();
        } else if (channel.contains(TvPaySdk.LEISHI)) {
            service = new LeTVPayService();
        } else if (channel.contains(TvPaySdk.BAISHITONG)) {
        }
        return service;
    }
}
