/*
 * Splash screen: it checks the app signature, loads the stored user, and after DISPLAY_TIME moves
 * on to ViewPagerActivity. If SignUtils finds a mismatch, it shows a warning toast and closes.
 * Otherwise it fetches a key when none is stored, opens the database, shows the loading background
 * and starts a timer thread. The thread posts message 0 to MyHandler, which starts
 * ViewPagerActivity and finishes. The volatile needLoop flag is shared between the timer thread
 * and onDestroy, so leaving early cancels the launch.
 */
package com.peltario.comicsisland.tv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.rsa.KeyManager;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.SignUtils;
import com.peltario.comicsisland.tv.utils.ToastUtils;

public class MainActivity extends BaseActivity{
	
	/**启动页面展示时间 1s*/
	private int DISPLAY_TIME=1000;
	protected MyHandler handler;
	/**
	 * Volatile because onDestroy writes it on the UI thread while the timer thread reads it.
	 */
	private volatile boolean needLoop=true;
	private ImageView headImg;
    public final int RC_STATE = 121;
    private RelativeLayout backLay;
	private ImageView backimg;
	private Thread thread;
    public DatabaseOperator dbo;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        init();
    }

    /**
	 * 初始化控件
	 */
	private void init(){
		if (!SignUtils.equals(this, getPackage())) {
			ToastUtils.showLong(MainActivity.this, getString(R.string.install_pirate));
			finish();
		}else {
			// A key request is made only when KeyManager has no stored key.
			if(TextUtils.isEmpty(KeyManager.getAESKey(this))) getAesKey(null,null,false,0,true,false);
			dbo = DatabaseOperator.getInstance(this);
	        dbo.openDatabase();
			// The handler is created on the UI thread before the timer starts, so message 0 is
			// always handled on the main thread.
			handler=new MyHandler();	
			headImg = (ImageView) findViewById(R.id.head_welcome_img);
			setImage(headImg);
			threadDelayedTime(DISPLAY_TIME);
			// Runs on the UI thread right after the timer starts, so the user data loads while the
			// splash is showing.
			getData();
		}
	}

	private void setImage(ImageView imageView){
		backLay = (RelativeLayout) findViewById(R.id.back_lay);
		try {
			backimg = new ImageView(this);
			backimg.setBackgroundResource(R.drawable.loading);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			backimg.setLayoutParams(params);
			backLay.addView(backimg);
		} catch (OutOfMemoryError e){
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Intent intent = new Intent(MainActivity.this,ViewPagerActivity.class);
				startActivity(intent);
                MainActivity.this.finish();
				break;
			}
		}
	}
	
	/***
	 * 延时
	 * @param time 延时时间
	 */
	private void threadDelayedTime(final int time){
		thread = new Thread(){
			@Override
			public void run() {
				// The loop body runs only once: sleep, post message 0 if still wanted, then clear
				// the flag. If onDestroy cleared needLoop during the sleep, nothing is posted. An
				// interrupt only prints a trace and then does the same check.
				while (needLoop) {
					try {
						sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (needLoop) handler.sendEmptyMessage(0);
					needLoop=false;
				}
			}
		};
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending timer from launching ViewPagerActivity after this screen is gone.
		needLoop=false;
		if(backimg != null){
			backLay.removeView(backimg);
			backimg = null;
		}
	}

    /**
     * 查询本地数据库用户信息
     */
    private void getData() {
        String sql = "select * from USER";
        Cursor cursor = null;
        try {
            // Clearing first means an empty table, or a row with an empty UID, leaves no user from
            // an earlier session in memory.
            Constant.user.cleanUser();//清除所有信息
            cursor = dbo.queryBySql(sql, null);
            if (cursor.getCount() > 0) {
                // Only the first row of USER is read.
                cursor.moveToFirst();
                String userid = cursor.getString(cursor.getColumnIndex("UID"));
                if (!TextUtils.isEmpty(userid)) {
                    Constant.user.otherUid = cursor.getString(cursor.getColumnIndex("OTHERUID"));
                    Constant.user.uid = userid;
                    Constant.user.islogout = cursor.getString(cursor.getColumnIndex("ISLOGOUT"));
                    Constant.user.screenname = cursor.getString(cursor.getColumnIndex("SCREENNAME"));
                    Constant.user.profileimageurl = cursor.getString(cursor.getColumnIndex("PROFILEIMAGEURL"));
                    Constant.user.gender = cursor.getString(cursor.getColumnIndex("GENDER"));
                    Constant.user.accesstoken = cursor.getString(cursor.getColumnIndex("ACCESSTOKEN"));
                    Constant.user.platform = cursor.getString(cursor.getColumnIndex("PLATFORM"));
                    Constant.user.lastlogindevicename = cursor.getString(cursor.getColumnIndex("LASTLOGINDEVICENAME"));
                    Constant.user.lastloginsystemversion = cursor.getString(cursor.getColumnIndex("LASTLOGINSYSTEMVERSION"));
                    Constant.user.fromarea = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                    Constant.user.birthday =  cursor.getString(cursor.getColumnIndex("BIRTHDAY"));
                    Constant.user.signatures =  cursor.getString(cursor.getColumnIndex("SIGNATURES"));
                    Constant.user.userlevel =  cursor.getString(cursor.getColumnIndex("USERLEVEL"));
                } else {
                    // This early return still runs the finally block that closes the cursor, but
                    // it skips the collection delete below.
                    return;
                }
            }
        } catch (Exception e) {
            // A read failure is only printed, and the collection delete below still runs.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //删除离线收藏
        dbo.deleteData("MY_COLLECTION","MID=?",new String[]{"0"});
    }

}
