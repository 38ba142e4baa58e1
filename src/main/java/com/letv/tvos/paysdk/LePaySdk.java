/*
 * Entry point for the payment flow, and initWithDataCache must succeed before anything else works.
 * It reads the app id and key from manifest meta-data and sets up statistics, image loading and an
 * optional data cache. Each pay method runs checkAndPrepare, which validates and fills in the
 * order model and records the listener, then starts the payment or VIP-choice screen. Those
 * screens read the listener, order params and payment model back through the static getters.
 * clearSession finishes the tracked activities and resets this shared static state.
 */
package com.letv.tvos.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dataeye.channel.tv.DCChannelAgent;
import com.letv.commons.net.NetManager;
import com.letv.commons.net.Url;
import com.letv.commons.utils.DeviceUtil;
import com.letv.tvos.paysdk.application.ChannelResolver;
import com.letv.tvos.paysdk.application.activity.BaseActivity;
import com.letv.tvos.paysdk.application.network.UrlSet;
import com.letv.tvos.paysdk.appmodule.pay.PayHomeActivity;
import com.letv.tvos.paysdk.appmodule.pay.VipChooseActivity;
import com.letv.tvos.paysdk.appmodule.pay.model.BaseParamsModel;
import com.letv.tvos.paysdk.appmodule.pay.model.CoinParamsModel;
import com.letv.tvos.paysdk.appmodule.pay.model.NoSkuParamsModel;
import com.letv.tvos.paysdk.appmodule.pay.model.PaymentModel;
import com.letv.tvos.paysdk.appmodule.pay.model.SkuParamsModel;
import com.letv.tvos.paysdk.appmodule.pay.model.VipParamsModel;
import com.letv.tvos.paysdk.interfaces.OnLeGetProductInfoListener;
import com.letv.tvos.paysdk.interfaces.OnLePayListener;
import com.letv.tvos.paysdk.utils.AppUtil;
import com.letv.tvos.paysdk.utils.Blowfish;
import com.letv.tvos.paysdk.utils.ImageLoaderUtil;
import com.letv.tvos.paysdk.utils.LogUtils;
import com.letv.tvos.paysdk.utils.ToastUtil;
import com.letv.tvos.statistics.LetvEventAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

/**
 * 支付SDK入口，每个方法提供指定的产品购买。
 */
public final class LePaySdk {
	private static OnLePayListener payListener;
	/**
	 * Kept only for no-SKU and SKU purchases. Coin, VIP and repay calls set it to null, so
	 * getOrderParams returns null after them.
	 */
	private static BaseParamsModel orderParams;
	private static PaymentModel paymentModel;
	/**
	 * Set only by initWithDataCache on its first non-null call, so getAppId and getAppKey return
	 * null before that.
	 */
	private static Context appContext = null;
	/**
	 * Guards queryProductInfo and every pay method. It is true only after both manifest values
	 * were found.
	 */
	private static boolean initialized = false;

	/**
	 * 获取AppId
	 * 
	 * @return AppId，未获取到则为null
	 */
	public static String getAppId() {
		// Reads the LeOpen_AppId meta-data through the context saved at init, and returns null
		// until init has stored one.
		if (appContext != null)
			return AppUtil.getMetaData(appContext, "LeOpen_AppId");
		else
			return null;
	}

	public static String getAppKey() {
		// Same lookup as getAppId, but for the LeOpen_AppKey meta-data entry.
		if (appContext != null)
			return AppUtil.getMetaData(appContext, "LeOpen_AppKey");
		else
			return null;
	}

	/**
	 * 直接购买乐币
	 * 
	 * @param activity
	 * @param orderParams_coin
	 *            用户购买COIN产品时的订单参数
	 * @param onpayListener
	 *            支付回调接口
	 */
	public static void payCoin(final Activity activity, CoinParamsModel orderParams_coin,
			final OnLePayListener onpayListener) {
		// On failure checkAndPrepare shows a toast and returns false, so nothing starts. On
		// success the model has already been filled in place.
		if (checkAndPrepare(activity, orderParams_coin, onpayListener)) {
			LePaySdk.orderParams = null;
			PayHomeActivity.start(activity, orderParams_coin);
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * 直接购买无SKU产品
	 * 
	 * @param activity
	 * @param orderParams_no_sku
	 *            用户购买无SKU产品时的订单参数
	 * @param onpayListener
	 *            支付回调接口
	 */
	public static void payNoSku(final Activity activity, NoSkuParamsModel orderParams_no_sku,
			final OnLePayListener onpayListener) {
		if (checkAndPrepare(activity, orderParams_no_sku, onpayListener)) {
			LePaySdk.orderParams = orderParams_no_sku;
			PayHomeActivity.start(activity, orderParams_no_sku);
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * 直接购买SKU产品
	 * 
	 * @param activity
	 * @param orderParams_sku
	 *            用户购买SKU产品时的订单参数
	 * @param onpayListener
	 *            支付回调接口
	 */
	public static void paySku(final Activity activity, SkuParamsModel orderParams_sku,
			final OnLePayListener onpayListener) {
		if (checkAndPrepare(activity, orderParams_sku, onpayListener)) {
			LePaySdk.orderParams = orderParams_sku;
			PayHomeActivity.start(activity, orderParams_sku);
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * 直接购买VIP产品
	 * 
	 * @param activity
	 * @param orderParams_vip
	 *            用户购买VIP产品时的订单参数
	 * @param onpayListener
	 *            支付回调接口
	 */
	public static void payVip(final Activity activity, VipParamsModel orderParams_vip,
			final OnLePayListener onpayListener) {
		if (checkAndPrepare(activity, orderParams_vip, onpayListener)) {
			LePaySdk.orderParams = null;
			// VIP purchases go to VipChooseActivity rather than PayHomeActivity.
			VipChooseActivity.start(activity, orderParams_vip);
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * 初始化支付SDK，不设置数据缓存目录。
	 * 
	 * @param context
	 *            上下文
	 */
	public static void init2(Context context) {
		initWithDataCache(context, null);
	}

	public static void initWithDataCache(Context context, String apiCacheDir) {
		if (context == null) {
			initialized = false;
			LogUtils.e("init:the context can't be null");
		} else {
			// A second call after success changes nothing, so a later context or apiCacheDir is
			// ignored.
			if (initialized) {
				initialized = true;
			} else {
				// The context is saved before the meta-data check, so getAppId works even if init
				// then fails.
				appContext = context;
				String tmpAppId = AppUtil.getMetaData(context, "LeOpen_AppId");
				String tmpSecretKey = AppUtil.getMetaData(context, "LeOpen_AppKey");
				// Both manifest values must be non-empty. Otherwise initialized stays false and
				// every pay call is refused.
				if (TextUtils.isEmpty(tmpAppId) || TextUtils.isEmpty(tmpSecretKey)) {
					initialized = false;
					LogUtils.e("init:please set the 'appId' or 'secretKey' at the 'AndroidManifest'");
				} else {
					// 数据统计配置
					LetvEventAgent.setAppKey("YOUR_LETV_EVENT_APP_KEY");
					LetvEventAgent.setChannel("letv_pay_sdk");
					
					DCChannelAgent.setDebugMode(true);// 调试模式
					DCChannelAgent.openPageTrack(false);// 禁止页面统计
					
					// The debug flag is read at this point, so setDebugMode only changes the
					// channel passed here if it is called before init.
					if (SdkDebugConfig.debugMode) {
						DCChannelAgent.initConfig(context, "YOUR_DATAEYE_APP_ID", "Letv_Debug");
					} else {
						DCChannelAgent.initConfig(context, "YOUR_DATAEYE_APP_ID",
								ChannelResolver.getChannel(context));
					}
					// 图片加载缓存
					ImageLoader.getInstance().init(ImageLoaderUtil.getDefaultConfiguration(context));
					// 数据缓存
					if (!TextUtils.isEmpty(apiCacheDir)) {
						NetManager.getInstance().setDataCache(apiCacheDir);
					}
					initialized = true;
				}
			}
		}
	}

	/**
	 * 保存支付信息
	 * 
	 * @param model
	 */
	public static void setPaymentModel(PaymentModel model) {
		paymentModel = model;
	}

	/**
	 * 查询产品信息
	 * 
	 * @param productId
	 *            产品ID
	 * @param version
	 *            版本号
	 * @param appName
	 *            应用名称
	 * @param onGetProductInfoListener
	 *            产品查询回调接口
	 */
	public static void queryProductInfo(String productId, String version, String appName,
			OnLeGetProductInfoListener onGetProductInfoListener) {
		// Without init, only an error is logged and the listener is never called. Otherwise the
		// request runs through NetManager, and the result reaches the listener via
		// ProductInfoRequestCallback, which is given the type from ProductInfoTypeToken.
		if (initialized) {
			Url url = UrlSet.getProductInfoUrl(false, productId, version, appName);
			Type type = new ProductInfoTypeToken().getType();
			NetManager.getInstance().doRequest(url, new ProductInfoRequestCallback(type, onGetProductInfoListener));
		} else {
			LogUtils.e("please init the sdk");
		}
	}

	/**
	 * 设置sdk的调试模式
	 * 
	 * @param debug
	 *            true代表调试模式
	 */
	public static void setDebugMode(boolean debug) {
		SdkDebugConfig.debugMode = debug;
	}

	/**
	 * Checks run in order: activity, initialized, non-null params, then login. The first failure
	 * logs an error, shows a toast when an activity exists, and returns false. On success it
	 * mutates the passed model in place and stores the listener.
	 */
	private static boolean checkAndPrepare(Activity activity, BaseParamsModel orderParams,
			OnLePayListener onLePayListener) {
		boolean prepared = false;
		if (activity == null) {
			LogUtils.e("the activity can't be null");
		} else {
			if (!initialized) {
				ToastUtil.showToast(activity, "请初始化SDK");
				LogUtils.e("please init the sdk");
			} else {
				if (orderParams == null) {
					ToastUtil.showToast(activity, "请提交正确的订单参数");
					LogUtils.e("please submit correct order params");
				} else {
					// Le products and SKU-available orders need both an SSO uid and an access
					// token. Other orders may omit them, and a missing uid is later filled with
					// the device MAC.
					if (((orderParams.isLeProduct() || orderParams.isSkuAvailable())
							&& (TextUtils.isEmpty(orderParams.getSSOUidOrMac()) || TextUtils.isEmpty(orderParams
									.getAccessToken())))) {
						ToastUtil.showToast(activity, "请登录乐视账号");
						LogUtils.e("ssoUid and token can't be null,please login");
					} else {
						if (orderParams != null) {
							if ("cp.uc".equals(orderParams.getMaster()))
								orderParams.setMaster(AppUtil.getMetaData(activity, "LeOpen_AppId"));
							// 自定义回调地址处理
							String url = AppUtil.getMetaData(activity, "LePay_CallbackUrl");
							if (!TextUtils.isEmpty(orderParams.getCustomCallbackParams())) {
								if (!TextUtils.isEmpty(url)) {
									url = url + "?params=" + orderParams.getCustomCallbackParams();
								} else {
									if (!TextUtils.isEmpty(orderParams.getCallbackUrl())) {
										url = orderParams.getCallbackUrl() + "?params="
												+ orderParams.getCustomCallbackParams();
									}
								}
							}
							if (!TextUtils.isEmpty(url)) {
								orderParams.setCallbackUrl(url);
							}
							// 解密token
							if (!TextUtils.isEmpty(orderParams.getAccessToken())) {
								// The token is replaced in place by its Blowfish decryption, and
								// each call on the same model decrypts the current value again.
								Blowfish blowfish = new Blowfish();
								orderParams.setAccessToken(blowfish.decrypt(orderParams.getAccessToken()));
							}
							// 如果昵称为空，则使用Mac地址作为昵称。
							if (TextUtils.isEmpty(orderParams.getNickName())) {
								orderParams.setNickName(DeviceUtil.getLetvMac());
							}
							// 如果ssouidormac为空，则使用Mac地址。
							if (TextUtils.isEmpty(orderParams.getSSOUidOrMac())) {
								orderParams.setSSOUidOrMac(DeviceUtil.getLetvMac());
							}
							// 购买产品数量默认为1
							if (orderParams.getQuantity() == null) {
								orderParams.setQuantity(1);
							} else if (orderParams.getQuantity() <= 0) {
								orderParams.setQuantity(1);
							}
							// 设置MAC地址
							if (TextUtils.isEmpty(orderParams.getMacAddress())) {
								orderParams.setMacAddress(DeviceUtil.getLetvMac());
							}
						}
						// The listener is stored only on success, so a failed check leaves any
						// earlier listener in place.
						LePaySdk.payListener = onLePayListener;
						prepared = true;
					}
				}
			}
		}
		return prepared;
	}

	public static void repay(Activity activity, NoSkuParamsModel orderParams_no_sku, OnLePayListener onPayListener) {
		// Forcing the Le-product flag makes the login check require both an SSO uid and a token.
		// The screen then starts in REPAY mode with orderParams cleared.
		if (orderParams_no_sku != null) {
			orderParams_no_sku.setLeProduct(true);
		}
		if (checkAndPrepare(activity, orderParams_no_sku, onPayListener)) {
			LePaySdk.orderParams = null;
			PayHomeActivity.start(activity, orderParams_no_sku, "REPAY");
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public static void openGameCenter(Context context) {
		// Any failure to start the external game center, such as no handler for this action, is
		// caught and shown as a toast instead of propagating.
		try {
			Intent intent = new Intent("com.letv.tvos.gamecenter.external.new");
			intent.putExtra("resource", 2048);
			intent.putExtra("type", 8);
			intent.putExtra("typeString", "COIN");
			// NEW_TASK is required when the context is not an activity, and CLEAR_TASK starts the
			// target in a fresh task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "请安装乐视游戏中心", Toast.LENGTH_SHORT).show();
		}
	}

	public static OnLePayListener getPayListener() {
		return payListener;
	}

	public static BaseParamsModel getOrderParams() {
		return orderParams;
	}

	public static PaymentModel getPaymentModel() {
		return paymentModel;
	}

	public static void clearSession() {
		// Every tracked activity is finished before the list is cleared. Then the image memory and
		// disk caches and the stored order, payment and listener are wiped. The initialized flag
		// is kept, so pay calls still work afterward.
		for (Activity activity : BaseActivity.activities) {
			if (activity != null) {
				activity.finish();
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
		BaseActivity.activities.clear();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		orderParams = null;
		paymentModel = null;
		payListener = null;
	}
}
