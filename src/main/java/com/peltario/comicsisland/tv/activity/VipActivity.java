/*
 * Shows up to three VIP membership offers as focusable cards on a TV screen and takes a purchase
 * of one through the payment SDK. onCreate sets up the SDKs, picks a channel id and requests the
 * product list. finishQuery routes each response by the flag passed with its request: the product
 * list fills the cards, a created order is handed to TvPaySdk, and an order-status answer either
 * confirms payment or schedules another status query. After the SDK reports success, the status is
 * polled every 500 ms until the server reports paid or failed, or ten pending answers have come
 * back. The outcome is posted on EventBus when the activity is destroyed.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.TvBuyOrder;
import bean.TvPayOrder;

import com.google.gson.reflect.TypeToken;
import com.letv.tvos.sdk.pay.LetvPaySdk;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.PayOrderBean;
import com.peltario.comicsisland.tv.bean.ProductInfoBean;
import com.peltario.comicsisland.tv.common.CrashHandler;
import com.peltario.comicsisland.tv.utils.ChannelsUtils;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.PhoneUtils;
import com.peltario.comicsisland.tv.utils.ToastUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import service.PayListener;
import service.TvPaySdk;

public class VipActivity extends BaseActivity{
	private RelativeLayout lay_l, lay_c, lay_r;
	private ImageView img_l, img_c, img_r;
	private TextView vip_l, vip_c, vip_r, price_l, price_c, price_r, price_now_l, price_now_c, price_now_r;
	private LinearLayout layout_bottom;
	private RelativeLayout.LayoutParams params_bottom;
	private ProductInfoBean bean_l, bean_c, bean_r;
	public Intent intent;
	public final int RC_READ_PHONE_STATE = 123;
	private final float XIAOMI_CHANNEL_ID = 1;
	private final float ALITV_CHANNEL_ID = 2;
	private final float LEISHI_CHANNEL_ID = 3;
	/**
	 * Sent with every order and compared against the three constants. Any channel string other
	 * than "xiaomi" or "leshi" keeps ALITV_CHANNEL_ID.
	 */
	private float channelid = ALITV_CHANNEL_ID;
	
	private final int PRODUCT_FLAG = 100;
	private final int CREATE_TVORDER_FLAG = 101;
	private final int GET_USER_TVORDER_FLAG = 102;
	/**
	 * Pixel defaults only; initview replaces all four with sizes scaled to the real screen.
	 */
	private int imgWidth = 387, imgHeight = 393, imgSelWidth = 393, imgSelHeight = 426;
	private float textSize, textDaySize, textSelSize, textSelDaySize;
	/**
	 * Every order created here. It is used to drop repeated create responses with the same
	 * custOrderId and to match a polled status back to a known order.
	 */
	private List<PayOrderBean> orderList = new ArrayList<PayOrderBean>();	
	/**
	 * Counts status responses since the last SDK success callback, which resets it to 0; it bounds
	 * the polling of pending orders.
	 */
	private int smsFlag = 0;
	/**
	 * Set only when the server confirms status "1"; onDestroy reads it to choose the event and
	 * result code.
	 */
	private boolean paySuccess = false;
	/**
	 * VIP days the user already holds, as a decimal string. The click handler checks it against
	 * the 390-day cap.
	 */
	private String days = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		// The pay SDK singletons are set up before products load, so an order can be placed as
		// soon as a card is clicked.
		initPaySdk();
		if(TextUtils.equals("xiaomi", ChannelsUtils.getChannel(this))){
			channelid = XIAOMI_CHANNEL_ID;
		}else if(TextUtils.equals("leshi", ChannelsUtils.getChannel(this))){
			channelid = LEISHI_CHANNEL_ID;
		}else{
			channelid = ALITV_CHANNEL_ID;
		}
		intent = getIntent();
		// getStringExtra returns null when the extra is absent. Integer.parseInt then throws on
		// every card click, the click handler catches it, and nothing happens.
		days = intent.getStringExtra("days");
		initview();
		getProductInfo();
	}

	/**
	 * 初始化PaySDK
	 */
	private void initPaySdk(){
		TvPaySdk.init(getApplicationContext());
        TvPaySdk instance = TvPaySdk.getinstance();
        instance.setDebug(false);

       // The Letv SDK is initialised only for the "leshi" channel, the same string onCreate maps
       // to LEISHI_CHANNEL_ID.
       if(TextUtils.equals("leshi", ChannelsUtils.getChannel(this))){
        LetvPaySdk.getInstance().init(getApplicationContext());
       }
	}
	public void initview() {
		lay_l = (RelativeLayout) findViewById(R.id.layout_l);
		img_l = (ImageView) findViewById(R.id.img_l);
		vip_l = (TextView) findViewById(R.id.vip_l);
		price_l = (TextView) findViewById(R.id.price_l);
		price_now_l = (TextView) findViewById(R.id.price_now_l);
		lay_c = (RelativeLayout) findViewById(R.id.layout_c);
		img_c = (ImageView) findViewById(R.id.img_c);
		vip_c = (TextView) findViewById(R.id.vip_c);
		price_c = (TextView) findViewById(R.id.price_c);
		price_now_c = (TextView) findViewById(R.id.price_now_c);
		lay_r = (RelativeLayout) findViewById(R.id.layout_r);
		img_r = (ImageView) findViewById(R.id.img_r);
		vip_r = (TextView) findViewById(R.id.vip_r);
		price_r = (TextView) findViewById(R.id.price_r);
		price_now_r = (TextView) findViewById(R.id.price_now_r);
		
		layout_bottom = (LinearLayout) findViewById(R.id.bottom);
		params_bottom = (RelativeLayout.LayoutParams) layout_bottom.getLayoutParams();
		// Sizes are dp values laid out for a 1920x1080 design and scaled by the screen size kept
		// by the base class. For example, a screen 720 px high at density 1 gives 720*150/1080 =
		// 100 px. Integer division truncates.
		params_bottom.height = screenHeight * DensityUtil.dip2px(this, 150) / 1080;
		layout_bottom.setLayoutParams(params_bottom);
		imgWidth = screenWidth * DensityUtil.dip2px(this, 194) / 1920;
		imgHeight = screenHeight * DensityUtil.dip2px(this, 197) / 1080;
		
		imgSelHeight = screenHeight * DensityUtil.dip2px(this, 213) / 1080;
		// The selected width follows from the selected height so the card keeps the unselected
		// aspect ratio: 426 * 387 / 393 = 419 with the defaults.
		imgSelWidth = imgSelHeight * imgWidth / imgHeight;
		textSize = 16;
		textDaySize = 19;
		textSelSize = 19;
		textSelDaySize = 22;
		// Each call styles its card as selected and requests focus before attaching its listener.
		// When focus moves on, the previous card's listener shrinks it. With the order right,
		// centre, left, the left card ends up focused and selected and the other two end up
		// unselected, provided each requestFocus succeeds.
		setFocusChange(lay_r, img_r, vip_r, price_r, price_now_r);
		setFocusChange(lay_c, img_c, vip_c, price_c, price_now_c);
		setFocusChange(lay_l, img_l, vip_l, price_l, price_now_l);
	}

	private void setFocusChange(final RelativeLayout lay, final ImageView img, final TextView day, final TextView price,
			final TextView priceNow) {
		// The same params object is captured by the listener below and mutated on every focus
		// change.
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lay.getLayoutParams();
		params.width = imgSelWidth;
		params.height = imgSelHeight;
		lay.setLayoutParams(params);
		lay.setBackgroundResource(R.drawable.blue_frame_2);
		img.setBackgroundResource(R.drawable.choosevip);
		day.setTextSize(textSelDaySize);
		price.setTextSize(textSelSize);
		priceNow.setTextSize(textSelSize);
		lay.setFocusable(true);
		// The listener is attached only after this request, so this card's own gain of focus does
		// not pass through it. The selected style is applied directly above instead.
		lay.requestFocus();
		lay.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					params.width = imgSelWidth;
					params.height = imgSelHeight;
					lay.setLayoutParams(params);
					lay.setBackgroundResource(R.drawable.blue_frame_2);
					img.setBackgroundResource(R.drawable.choosevip);
					day.setTextSize(textSelDaySize);
					price.setTextSize(textSelSize);
					priceNow.setTextSize(textSelSize);
				} else {
					params.width = imgWidth;
					params.height = imgHeight;
					lay.setLayoutParams(params);
					lay.setBackgroundResource(0);
					img.setBackgroundResource(R.drawable.shape_vip_type_bg);
					day.setTextSize(textDaySize);
					price.setTextSize(textSize);
					priceNow.setTextSize(textSize);
				}
			}
		});
		lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					switch (v.getId()) {
					case R.id.layout_l:
						// A purchase may not push the total above 390 days. With days "300" and a
						// 180-day product, 390-300 = 90 < 180, so the toast is shown and no order
						// is made. A null bean from a short product list throws and is swallowed
						// by the catch below.
						if(390 - Integer.parseInt(days) < Integer.parseInt(bean_l.days)){
							Toast.makeText(VipActivity.this, getResources().getString(R.string.pay_max_days), Toast.LENGTH_SHORT).show();
						}else{
							payVIP(bean_l);
						}
						break;
					case R.id.layout_c:
						if(390 - Integer.parseInt(days) < Integer.parseInt(bean_c.days)){
							Toast.makeText(VipActivity.this, getResources().getString(R.string.pay_max_days), Toast.LENGTH_SHORT).show();
						}else{
							payVIP(bean_c);
						}
						break;
					case R.id.layout_r:
						if(390 - Integer.parseInt(days) < Integer.parseInt(bean_r.days)){
							Toast.makeText(VipActivity.this, getResources().getString(R.string.pay_max_days), Toast.LENGTH_SHORT).show();
						}else{
							payVIP(bean_r);
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * 设置产品信息
	 */
	private void setInfo(){
		// If fewer than three products arrived, the first null bean throws here. Cards from that
		// one onward keep their layout text, because the catch ends the whole method.
		try {
			vip_l.setText(bean_l.days +"天 VIP");
			// Prices arrive as strings and are shown with two decimals, e.g. "29.9" becomes
			// "29.90".
			price_l.setText("原价 : "+String.format("%.2f", Float.parseFloat(bean_l.sourceprice))+"元");
			price_now_l.setText("现价 : "+String.format("%.2f", Float.parseFloat(bean_l.currentprice))+"元");
			vip_c.setText(bean_c.days +"天 VIP");
			price_c.setText("原价 : "+String.format("%.2f", Float.parseFloat(bean_c.sourceprice))+"元");
			price_now_c.setText("现价 : "+String.format("%.2f", Float.parseFloat(bean_c.currentprice))+"元");
			vip_r.setText(bean_r.days +"天 VIP");
			price_r.setText("原价 : "+String.format("%.2f", Float.parseFloat(bean_r.sourceprice))+"元");
			price_now_r.setText("现价 : "+String.format("%.2f", Float.parseFloat(bean_r.currentprice))+"元");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void payVIP(ProductInfoBean payBean){
		// With no logged-in uid, the user is sent to login and no order is created. The card must
		// be clicked again afterwards.
		if(TextUtils.isEmpty(Constant.user.uid)){
			startActivity(new Intent(this, LoginActivity.class));
			ToastUtils.showLong(this, getString(R.string.vip_log_toast), 2, 0, 100);
		}else{
			createTVOrder(payBean, channelid);
		}
	}
	/**
	 * 获取产品信息
	 */
	
	private void getProductInfo(){
		// Offline, nothing is requested and the cards stay unfilled, since no retry is scheduled
		// here.
		if(!Utils.isConnect(this)){
			return;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("pageindex", 0);
			object.put("pagesize", 10);
			object.put("ismonthly", 1);
			exePostQureyForEncrypt("http://pay.comics.example/TVProduct/GetProductPrices", object.toString(), true, PRODUCT_FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建订单
	 */
	
	private void createTVOrder(final ProductInfoBean bean, float channelid){
		// Only JSONException is caught here. A non-numeric uid, price or id throws
		// NumberFormatException up to the click handler's catch, so no order request is sent.
		if(!Utils.isConnect(this) || bean == null){
			return;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("userid", Integer.parseInt(Constant.user.uid));
			object.put("channelid", channelid);
			object.put("deposit", Float.parseFloat(bean.currentprice));
			object.put("clientip", PhoneUtils.getIPAdress(this));
			object.put("sourcetype", Integer.parseInt(bean.sourcetype));
			object.put("sourceid", Integer.parseInt(bean.sourceid));
			object.put("productid", Integer.parseInt(bean.productid));
			exePostQureyForEncrypt("http://pay.comics.example/TVPayment/CreateTVOrder", object.toString(), true, CREATE_TVORDER_FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询订单支付状态
	 */
	private void getUserTVOrder(final String userid, final String orderid){
		if(!Utils.isConnect(this) || TextUtils.isEmpty(userid) || TextUtils.isEmpty(orderid)){
			return;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("userid", Integer.parseInt(userid));
			object.put("innerno", orderid);
			exePostQureyForEncrypt("http://pay.comics.example/TVOrder/GetUserDepositOrder", object.toString(), true, GET_USER_TVORDER_FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void failQuery(Throwable exception, String error, int flag) {
		
		super.failQuery(exception, error, flag);
	}
	
	@Override
	protected void finishQuery(String result, int flag) {
		super.finishQuery(result, flag);
		// An empty response is ignored for every flag, so no failure toast or retry follows it.
		if(!TextUtils.isEmpty(result)){
			switch (flag) {
			case PRODUCT_FLAG:
				getProductInfoFromJson(result);
				break;
			case CREATE_TVORDER_FLAG:
				getPayOrderFromJson(result);
				break;
			case GET_USER_TVORDER_FLAG:
				getUserPaySuccess(result);
				break;
			default:
				break;
			}
		}
	}
	
	private void getProductInfoFromJson(String info){
		try {
			String code = JsonUtils.getJsonStr(info, "code");
			if("200".equals(code)){
				String result = JsonUtils.getJsonStr(info, "info");
				if(!TextUtils.isEmpty(result)){
					// Only the first three products are used, in server order, for the left,
					// centre and right cards.
					List<ProductInfoBean> list =  JsonUtils.jsonStrToList(result, new TypeToken<ArrayList<ProductInfoBean>>() {}.getType());
					if(list != null && !list.isEmpty()){
						int size = list.size();
						if(size > 0){
							bean_l = list.get(0);
						}
						if(size > 1){
							bean_c = list.get(1);
						}
						if(size > 2){
							bean_r = list.get(2);
						}
						setInfo();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getPayOrderFromJson(String info){
		try {
			String code = JsonUtils.getJsonStr(info, "code");
			if("200".equals(code)){
				String result = JsonUtils.getJsonStr(info, "info");
				if(!TextUtils.isEmpty(result)){
					PayOrderBean bean =  JsonUtils.jsonStrToBean(result, PayOrderBean.class);
					if(bean != null){
						// These channels need part of the order JSON passed on as raw text, so it
						// is re-read from the response besides being parsed into the bean.
						if(channelid == XIAOMI_CHANNEL_ID){
							bean.extraDataStr = JsonUtils.getJsonStr(result, "extraData");
						}else if(channelid == LEISHI_CHANNEL_ID){
							bean.serverMessageStr = JsonUtils.getJsonStr(result, "serverMessage");
						}
						boolean isExist = false;
						// A create response whose custOrderId is already known is ignored, so the
						// SDK pay flow starts only once per order.
						for(PayOrderBean payOrderBean : orderList){
							if(TextUtils.equals(payOrderBean.custOrderId, bean.custOrderId)){
								isExist = true;
							}
						}
						if(!isExist){
							orderList.add(bean);
							createOrder(bean);
						}
					}
				}
			}else{
				// A non-200 create response is counted as a failed payment in analytics and
				// reported through CrashHandler with the code and user id.
				MobclickAgent.onEvent(this, "vip_click", getString(R.string.pay_fail));
				ToastUtils.showLong(this, getString(R.string.vip_pay_fail), 2, 0, 0);
				CrashHandler.dealWithException(this, ",code=" + code + ",userid=" + Constant.user.uid, "pay_error", "PayOrder");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createOrder(final PayOrderBean orderBean){
		if(orderBean != null){
			TvBuyOrder buyOrder = new TvBuyOrder();
			buyOrder.setUserId(Constant.user.uid);
			buyOrder.setUserName(Constant.user.screenname);
			buyOrder.setOrderId(orderBean.custOrderId);
			buyOrder.setOrderDesc(orderBean.orderDesc);
			buyOrder.setOrderNum(1);
			// For XIAOMI_CHANNEL_ID the product id comes from the nested extraData and the raw
			// extraData string goes in as the mark. Other channels use the top-level productid.
			if(channelid == XIAOMI_CHANNEL_ID){
				buyOrder.setMark(orderBean.extraDataStr);			
				buyOrder.setProductId(orderBean.extraData.productid);
			}else{
				buyOrder.setProductId(orderBean.productid);
			}
			buyOrder.setProductName(orderBean.productName);
			buyOrder.setProductPrice(String.valueOf(orderBean.price));
			buyOrder.setServerCallbackUrl(orderBean.notify_url);
			// Only LEISHI_CHANNEL_ID orders carry a product image and the raw serverMessage text.
			if(channelid == LEISHI_CHANNEL_ID){
				buyOrder.setProductImgUrl("http://static.comics.example/upload/aaaa/logo-.jpg");
				buyOrder.setServerMessage(orderBean.serverMessageStr);
			}
            TvPaySdk paysdk = TvPaySdk.getinstance();
            paysdk.setChannel(ChannelsUtils.getChannel(this));
            // Payment runs inside the SDK. Only its success callback leads on to the server-side
            // status check.
            paysdk.createOrderAndPay(this, buyOrder, new PayListener() {

                @Override
                public void onPaySuccess(TvPayOrder payOrder) {
        			// The counter is reset before the first status query so each payment gets its
        			// own retry budget.
        			smsFlag = 0;
        			getUserTVOrder(Constant.user.uid, payOrder.getOrderId());
                }

                @Override
                public void onPayFailed(TvBuyOrder order, bean.State state) {
                }
            });
		}
	}
	
	private void getUserPaySuccess(String info){
		try {
			// The counter rises on every status response, whatever it contains. After onPaySuccess
			// the 1st to 10th pending answers each schedule another query, and the 11th pending
			// answer is treated as a failure.
			smsFlag++;
			String code = JsonUtils.getJsonStr(info, "code");
			if("200".equals(code)){
				String result = JsonUtils.getJsonStr(info, "info");
				if(!TextUtils.isEmpty(result)){
					final String innerno = JsonUtils.getJsonStr(result, "innerno");
					String status = JsonUtils.getJsonStr(result, "status");
					
					
					// Status "1" means paid: the result code 1 is set before finish so the caller
					// receives it. Status "0" means still pending. Any other status is a failure.
					if(TextUtils.equals(status, "1")){
						MobclickAgent.onEvent(this, "vip_click", getString(R.string.pay_success));
						ToastUtils.showLong(this, getString(R.string.vip_pay_success), 2, 0, 0);
						paySuccess = true;
						setResult(1,intent);
						finish();
					}else if(TextUtils.equals(status, "0") && smsFlag <= 10){
						// order still pending: poll its status again shortly
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Another query is sent only if the returned innerno matches an
								// order created in this activity.
								if(orderList != null && !orderList.isEmpty()){
									for(PayOrderBean bean : orderList){
										if(TextUtils.equals(innerno, bean.custOrderId)){
											getUserTVOrder(Constant.user.uid, bean.custOrderId);
										}
									}
								}
							}
						}, 500);
					}else{
						MobclickAgent.onEvent(this, "vip_click", getString(R.string.pay_fail));
						ToastUtils.showLong(this, getString(R.string.vip_pay_fail), 2, 0, 0);
						// The failure report carries the response code, user id and innerno so the
						// order can be traced.
						CrashHandler.dealWithException(this, "code=" + code + ",userid=" + Constant.user.uid + "innerno="+ innerno+",requestName=GetUserDepositOrder", "pay_error", "PayOrder");
					}
				}
			}else{
				MobclickAgent.onEvent(this, "vip_click", getString(R.string.pay_fail));
				ToastUtils.showLong(this, getString(R.string.vip_pay_fail), 2, 0, 0);
				CrashHandler.dealWithException(this, "code=" + code + ",userid=" + Constant.user.uid + "requestName=GetUserDepositOrder", "pay_error", "PayOrder");
			}
		} catch (Exception e) {
			// A parse error anywhere in the status handling is reported the same way as a failed
			// payment, and polling stops.
			e.printStackTrace();
			MobclickAgent.onEvent(this, "vip_click", getString(R.string.pay_fail));
			ToastUtils.showLong(this, getString(R.string.vip_pay_fail), 2, 0, 0);
			CrashHandler.dealWithException(this, "code=" + e + ",userid=" + Constant.user.uid + "requestName=GetUserDepositOrder", "pay_error", "PayOrder");
		}
	}
	
	@Override
	protected void onDestroy() {
		// Listeners receive one of two plain string events, depending on whether a payment was
		// confirmed while this activity was open.
		if(paySuccess){
			EventBus.getDefault().post("pay_success");
		}else{
			EventBus.getDefault().post("pay_no_success");
		}
		// When the "from" extra is "reader", the result code is set again from paySuccess: 1 for
		// paid, 0 otherwise.
		if(TextUtils.equals("reader", intent.getStringExtra("from"))){
			if(paySuccess){
				setResult(1, intent);
			}else{
				setResult(0,intent);
			}
		}
		super.onDestroy();
		// The pay SDK is released after the activity teardown, and any error from it is swallowed.
		try {
			if(TvPaySdk.getinstance() != null){
				TvPaySdk.getinstance().destory();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
