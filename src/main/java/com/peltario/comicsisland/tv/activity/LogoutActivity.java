/*
 * Shows the signed-in user's profile screen on a TV, with VIP, feedback and logout entries
 * navigated by focus. onCreate registers with EventBus, opens the database, builds the views and
 * then sends a request tagged 115 for the account info. finishQuery turns the reply into a
 * UserAccountBean and updates the VIP label, expiry text and the stored days count. A
 * "pay_success" event sends the same request again. Confirming logout clears the in-memory user
 * and the USER table, posts "logout_success" and closes the screen, and onDestroy unregisters from
 * EventBus.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.UserAccountBean;
import com.peltario.comicsisland.tv.common.CrashHandler;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.unit.weight.CircleImageView;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;
import com.peltario.comicsisland.tv.view.CommonDialog;
import com.peltario.comicsisland.tv.view.FeedBackDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置页面
 */
public class LogoutActivity extends BaseActivity implements View.OnClickListener{
	private TextView logout, vip,vip_days, daodan, feedback;
	private RelativeLayout vipFrame, daodanFrame, feedbackFrame;
	private CommonDialog logoutDialog;
	private RelativeLayout backLay;
	private ImageView backimg;
	private CircleImageView userHeadIV;
	private TextView daodanCountTV ;
	private ImageView iconVIP;
	private TextView userNameTV;
	public DatabaseOperator dbo;
	private TextView logoutBg;
	private RelativeLayout rightLayout;
	/**
	 * Remaining VIP days as text, filled from the account reply. The "0" default lets a VIP click
	 * made before the reply arrives parse to 0 and open the purchase screen.
	 */
	private String days = "0";

	@Override
	   public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       setContentView(R.layout.activity_logout);
	       // Needed so onEventMainThread receives posts. It is paired with the unregister in
	       // onDestroy.
	       EventBus.getDefault().register(this);
	       dbo = DatabaseOperator.getInstance(this);
	       // The database must be open here because the logout confirmation clears its USER table.
	       dbo.openDatabase();
	       initview();
	       // Runs after initview because finishQuery writes into iconVIP, vip and vip_days, which
	       // are looked up there.
	       getUserAccountInfo(Constant.user.uid);
	   }
	
	
	
	private void initview() {
		backLay=(RelativeLayout)findViewById(R.id.back_lay);
		// The background image is added in code, and an OutOfMemoryError is swallowed so the
		// screen still opens without it.
		try {
			backimg=new ImageView(this);
			backimg.setBackgroundResource(R.drawable.back);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			backimg.setLayoutParams(params);
			backLay.addView(backimg);
		} catch (OutOfMemoryError e) {}
		userHeadIV =(CircleImageView) findViewById(R.id.user_avatar);
		iconVIP=(ImageView) findViewById(R.id.icon_V);
		userNameTV = (TextView) findViewById(R.id.username);
		// Name and avatar are filled only for a logged-in uid and only when each value is
		// non-empty; otherwise the layout defaults stay.
		if(!TextUtils.isEmpty(Constant.user.uid)){
			if(!TextUtils.isEmpty(Constant.user.screenname)){
				userNameTV.setText(Constant.user.screenname);
			}
			if(!TextUtils.isEmpty(Constant.user.profileimageurl)){
				imageLoader.displayImage(Constant.user.profileimageurl, userHeadIV, null, null);
			}
		}
		daodanCountTV =(TextView) findViewById(R.id.daodan_count);
        logout = (TextView) findViewById(R.id.logout);
        logoutBg = (TextView) findViewById(R.id.logout_bg);
        
        rightLayout = (RelativeLayout) findViewById(R.id.right_part);
        
        vipFrame = (RelativeLayout) findViewById(R.id.vip_frame);
        vip = (TextView) findViewById(R.id.vip);
        vip_days = (TextView) findViewById(R.id.vip_days);
        daodanFrame = (RelativeLayout) findViewById(R.id.daodan_frame);
        daodan = (TextView) findViewById(R.id.daodan);
        
        feedback = (TextView) findViewById(R.id.feedback);
        feedbackFrame = (RelativeLayout) findViewById(R.id.feedback_frame);
        // The VIP and daodan entries start hidden. Because daodanFrame is gone, the right part is
        // pushed down by a fixed top margin of 187.5 passed through DensityUtil.dip2px.
        vipFrame.setVisibility(View.INVISIBLE);
        vip.setVisibility(View.GONE);
        daodanCountTV.setVisibility(View.INVISIBLE);
        daodanFrame.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();  
        params.setMargins(0, DensityUtil.dip2px(this, 187.5f), 0,0);  
        rightLayout.setLayoutParams(params);
        
        logout.setOnClickListener(this);
        
        // With a remote, focus replaces the touch highlight: the logout button swaps its
        // background and shows logoutBg only while it is focused.
        logout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					logout.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
					logoutBg.setVisibility(View.VISIBLE);
				}else{
					logout.setBackgroundResource(R.drawable.shape_reader_btn_bg);
					logoutBg.setVisibility(View.INVISIBLE);
				}
			}
		});
        setFocus(vip, vipFrame);
        setFocus(daodan, daodanFrame);
        setFocus(feedback, feedbackFrame);
        
        vip.requestFocus();
	}
	
	/**
	 * EventBus delivers String events on the main thread. Only "pay_success" refreshes the
	 * account, so the VIP label and days reflect a new purchase.
	 */
	public void onEventMainThread(String event){
		if("pay_success".equals(event)){
        	getUserAccountInfo(Constant.user.uid);
		}
	}
	
	/**
	 * Outlines the frame with blue_frame_2 while the button has focus, and clears the background
	 * with resource 0 otherwise. It also routes the button's clicks to onClick, which dispatches
	 * by view id.
	 */
	private void setFocus(final TextView btn, final RelativeLayout btnFrame){
        btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnFrame.setBackgroundResource(R.drawable.blue_frame_2);
                }else{
                    btnFrame.setBackgroundResource(0);
                }
            }
        });
        btn.setOnClickListener(this);
    }
	
	@Override
    public void onClick(View v) {
    	// The daodan button also lands here but has no case, so the default ignores it.
    	switch (v.getId()) {
	      case R.id.logout:{
	    	  showLogoutDialog();
	    	  break;
	      }
		  case R.id.feedback:{
			  new FeedBackDialog(this).show();
			  break;
		  }
		  case R.id.vip:{
			  // The VIP click is blocked above 360 days: days "400" shows the limit toast, while
			  // "360" opens VipActivity with "days" passed as an extra.
			  if(Integer.parseInt(days) > 360){
				  Toast.makeText(this, getResources().getString(R.string.pay_max_days), Toast.LENGTH_SHORT).show();
			  }else{
				  startActivity(new Intent(this, VipActivity.class).putExtra("days", days));
			  }
			  break;
		  }
		default:{
			break;
		}
		}
	}
	
	 /**
	  * Sends the request only when a network is available and uid is non-empty; otherwise it shows
	  * the network-error toast. The body carries userid as an integer, and flag 115 lets
	  * finishQuery recognise the reply.
	  */
	 public void getUserAccountInfo(String uid) {
		if (Utils.isConnect(LogoutActivity.this) && !TextUtils.isEmpty(uid)) {
			reqParam.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("userid", Integer.parseInt(uid));
				exePostQureyForEncrypt("http://pay.service.example/TVUser/GetUserAccountInfo", object.toString(), true, 115);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(LogoutActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	 
	@Override
	protected void finishQuery(String result, int flag) {
		super.finishQuery(result, flag);
		 if (flag == 115) {
			if (!TextUtils.isEmpty(result)) {
				try {
					String code = JsonUtils.getJsonStr(result, "code");
					if ("200".equals(code)) {
						String info = JsonUtils.getJsonStr(result, "info");
						if (!TextUtils.isEmpty(info)) {
							UserAccountBean userAccountBean = JsonUtils
									.jsonStrToBean(info,
											UserAccountBean.class);
							if (userAccountBean != null) {
								// Days are stored before the monthly check, so the 360-day limit
								// in onClick always uses the latest reply.
								days = userAccountBean.days;
								// An ismonthly of "1" shows the VIP icon, renew text and expiry;
								// any other value shows the open text and hides the days line.
								if(TextUtils.equals("1", userAccountBean.ismonthly)){
									iconVIP.setVisibility(View.VISIBLE);
									vip.setText("续费 VIP ");
									vip_days.setText("VIP 至 "+ userAccountBean.expiretime + " 止");
								}else{
									iconVIP.setVisibility(View.INVISIBLE);
									vip.setText("开通 VIP");
									vip_days.setVisibility(View.GONE);
								}
							} else {
								CrashHandler.dealWithException(
										LogoutActivity.this,
										"code=resolve json error,userid="
												+ Constant.user.uid + "requestName=GetUserAccountInfo",
										"pay_error", "PayOrder");
							}
						} else {
							CrashHandler.dealWithException(LogoutActivity.this,
									"code=resolve json error,userid="
											+ Constant.user.uid
											+ "requestName=GetUserAccountInfo",
									"pay_error", "PayOrder");
						}
					} else {
						CrashHandler.dealWithException(LogoutActivity.this,
								"code=" + code + ",userid=" + Constant.user.uid
								+ "requestName=GetUserAccountInfo",
									"pay_error", "PayOrder");
					}
				} catch (Exception e) {
					CrashHandler.dealWithException(LogoutActivity.this,
							"code=resolve json error,userid=" + Constant.user.uid
							+ "requestName=GetUserAccountInfo",
							"pay_error", "PayOrder");
					e.printStackTrace();
				}
			}
		}
	}
	 
	/**
	 * The confirm action works only when a uid is set; otherwise the dialog just closes. It clears
	 * the user, the "rotateArgs" local string and the USER table, then tells other subscribers
	 * through "logout_success" before finishing.
	 */
	private void showLogoutDialog(){
    	logoutDialog=new CommonDialog(this, getString(R.string.discuss_login_out_ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                logoutDialog.dismiss();
                if(!Utils.isNull(Constant.user.uid)){
                	Constant.user.cleanUser();
                    setLocalString("rotateArgs", null);
                	dbo.cleanAllData("USER");

                	Constant.user.cleanUser();
                	Toast.makeText(LogoutActivity.this, getString(R.string.exit_success), Toast.LENGTH_SHORT).show();
                	EventBus.getDefault().post("logout_success");
                	finish();
                }
            }
        });
        logoutDialog.show();
    }
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the code-added background releases its drawable with the screen.
		EventBus.getDefault().unregister(this);
		if(backimg != null){
			backLay.removeView(backimg);
			backimg = null;
		}
	}
}
