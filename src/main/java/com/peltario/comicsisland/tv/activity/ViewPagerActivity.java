/*
 * Runs the TV home screen: a tab strip above a pager of four fragment pages, and a bottom bar with
 * the user entry, search and settings. Tab selection and page changes both go through
 * switchFocusTab, so the highlighted title follows the page shown; each page change also logs an
 * analytics event and posts "switchover" on EventBus. On creation it opens the local database and
 * sends the stored history and collection book ids, with their last update times, to an update
 * service. The returned update info is written back into both tables, and the version info is
 * requested. Replies to the encrypted requests come back through finishQuery by request code: 5 is
 * the version check and 115 is the account query that toggles the VIP badge. Login, logout and
 * payment results arrive as String events on EventBus, registered in onCreate and unregistered in
 * onDestroy.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.UpdataComicBean;
import com.peltario.comicsisland.tv.bean.UserAccountBean;
import com.peltario.comicsisland.tv.bean.VersionInfoBean;
import com.peltario.comicsisland.tv.common.ActivitiesManager;
import com.peltario.comicsisland.tv.common.CrashHandler;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.fragment.CategoryFragment;
import com.peltario.comicsisland.tv.fragment.RankingFragment;
import com.peltario.comicsisland.tv.fragment.RecommendFragment;
import com.peltario.comicsisland.tv.fragment.SelectionFragment;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.unit.weight.CircleImageView;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.HttpUtils;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;
import com.peltario.comicsisland.tv.view.NoScrollViewPager;
import com.peltario.comicsisland.tv.view.TabHost.OpenTabHost;
import com.peltario.comicsisland.tv.view.TabHost.OpenTabTitleAdapter;
import com.peltario.comicsisland.tv.view.TextViewWithTTF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the tab strip's select listener and the click listener for the three bottom-bar
 * labels, so onTabSelect and onClick dispatch on the position or view they receive.
 */
public class ViewPagerActivity extends BaseActivity implements OpenTabHost.OnTabSelectListener,View.OnClickListener{
    
    private OpenTabTitleAdapter openTabTitleAdapter;
    private OpenTabHost openTabHost;
    /**
     * Page indexes matching the order in which initViewPager adds the fragments, so a tab
     * position, a page index and a fragments index are the same number.
     */
    private final static int TAB_RECOMMEND = 0;
    private final static int TAB_SELECTION = 1;
    private final static int TAB_RANKING = 2;
    private final static int TAB_CATEGORY = 3;
    
    private NoScrollViewPager viewpager;
    /**
     * Filled once in initViewPager; ViewPagerAdapter reads it by position, so its size is the page
     * count.
     */
    private List<Fragment> fragments;
    private TextView userName;
    private CircleImageView userHead;
    private ImageView userVIP;
    /**
     * Built in onCreate with the default user drawable as placeholder; initBottom and the login
     * event use it for the avatar.
     */
    private DisplayImageOptions options;
    /**
     * Opened in onCreate; the history and collection query and the update callback both go through
     * it.
     */
    public DatabaseOperator dbo;
    
    static final String QQ_Web_Login_URL = "https://graph.qq.com/oauth2.0/authorize?" +
    		"client_id=YOUR_QQ_APP_ID&response_type=code" +
    		"&redirect_uri=http%3A%2F%2Fwww.tvcomics.example%2FAccount%2FQQAuthorizeCallBack&state=TVLogin";
    
    /**
     * Last parsed account reply from request 115; stays null until a reply parses.
     */
    public UserAccountBean userAccountBean;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        // The database is opened here, before updataCollectionAndHistory queries it at the end of
        // onCreate.
        dbo = DatabaseOperator.getInstance(getApplicationContext());
        dbo.openDatabase();
        // Must be set before initBottom runs, because initBottom passes these options when loading
        // the avatar.
        options = new ImageLoadConfig().getOptions(
                R.drawable.user, true,
                ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        // Registered before anything else runs, so String events posted while this screen lives
        // reach onEventMainThread.
        EventBus.getDefault().register(this);
        // The title bar goes first; its last step highlights tab 0, covering the start state
        // without waiting for a page-change callback.
        initTitleBar();
        initViewPager();
        initBottom();
        // 更新收藏和历史 
        updataCollectionAndHistory();
        // 检查新版本：回复以请求码 5 进 finishQuery
        exePostQureyForEncrypt(Constant.TEST_VERSION_URL, new JSONObject().toString(), false, 5);
    }

    private void initTitleBar() {
        openTabHost = (OpenTabHost) findViewById(R.id.openTabHost);
        openTabTitleAdapter = new OpenTabTitleAdapter(this);
        
        openTabHost.setOnTabSelectListener(this);
        openTabHost.setAdapter(openTabTitleAdapter);
        // 设置tab宽度
        RelativeLayout.LayoutParams tabParams = (RelativeLayout.LayoutParams) openTabHost.getLayoutParams();
        // 300dp in pixels scaled by screenWidth/1280, multiplied before dividing to keep integer
        // precision; e.g. if 300dp is 450px on a 1920-wide screen, 450 * 1920 / 1280 = 675px.
        tabParams.width = DensityUtil.dip2px(this, 300.0F) * screenWidth / 1280;
        openTabHost.setLayoutParams(tabParams);
        
        // Highlight the first tab to match the pager's starting page 0.
        switchFocusTab(openTabHost, TAB_RECOMMEND);
    }
    
    
    private void initViewPager(){
        viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) viewpager.getLayoutParams();
        // Height is 647/1080 of the screen height: 1080 gives 647px, and 720 gives 465840 / 1080 =
        // 431px after integer division.
        coverParams.height = (screenHeight * 647) / 1080;
        coverParams.setMargins(0, 0, 0, DensityUtil.dip2px(this, 36.0F));
        coverParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        viewpager.setLayoutParams(coverParams);

        fragments = new ArrayList<Fragment>();
        RecommendFragment recommendFragment = new RecommendFragment();
        SelectionFragment selectionFragment = new SelectionFragment();
        RankingFragment rankingFragment = new RankingFragment();
        CategoryFragment categoryFragment = new CategoryFragment();
        // Add order fixes the page index: 0 recommend, 1 selection, 2 ranking, 3 category, the
        // same mapping the analytics switch in MySimpleOnPageChangeListener uses.
        fragments.add(recommendFragment);
        fragments.add(selectionFragment);
        fragments.add(rankingFragment);
        fragments.add(categoryFragment);
        
        viewpager.setAdapter(new ViewPagerAdapter());
        // Keeps one page on each side of the current one attached; pages farther away go through
        // destroyItem, which detaches only their view.
        viewpager.setOffscreenPageLimit(1);
        
        // Page changes re-sync the tab highlight, so tabs and pager stay in step whichever side
        // moves.
        viewpager.setOnPageChangeListener(new MySimpleOnPageChangeListener());
        viewpager.setCurrentItem(0);
    }
	
	private void initBottom(){
        userHead = (CircleImageView) findViewById(R.id.user_cover);
        userVIP = (ImageView) findViewById(R.id.icon_V);
        userName = (TextView) findViewById(R.id.user_name);
        TextView tvSearch = (TextView) findViewById(R.id.tv_search);
        TextView tvSetting = (TextView) findViewById(R.id.tv_setting);
        ImageView ivSearch = (ImageView) findViewById(R.id.icon_search);
        ImageView ivSetting = (ImageView) findViewById(R.id.icon_setting);
        
        userName.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvSetting.setOnClickListener(this);

        // A non-empty uid means a signed-in user: show the screen name if set and load the avatar.
        // Otherwise show the signed-out label and the default avatar.
        if(!TextUtils.isEmpty(Constant.user.uid)){
            if(!TextUtils.isEmpty(Constant.user.screenname))userName.setText(Constant.user.screenname);
            imageLoader.displayImage(Constant.user.profileimageurl, userHead, options, null);
        }else{
            userName.setText("未登录");
            userHead.setImageResource(R.drawable.user);
        }
        
		// Each bottom label grows from size 20 to 25 and takes the highlight color while focused,
		// then reverts on losing focus; search and settings also swap their icon to the selected
		// drawable and back.
		userName.setTextSize(20);
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					userName.setTextSize(25);
					userName.setTextColor(getResources().getColor(
							R.color.TV_color_C1));
				} else {
					userName.setTextSize(20);
					userName.setTextColor(getResources().getColor(
							R.color.white_50));
				}
			}
		});
		
		tvSearch.setTextSize(20);
		tvSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvSearch.setTextSize(25);
                    tvSearch.setTextColor(getResources().getColor(
                            R.color.TV_color_C1));
                    ivSearch.setBackgroundResource(R.drawable.search_sel);
                } else {
                    tvSearch.setTextSize(20);
                    tvSearch.setTextColor(getResources().getColor(
                            R.color.white_50));
                    ivSearch.setBackgroundResource(R.drawable.search);
                }
			}
		});
		
        tvSetting.setTextSize(20);
		tvSetting.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvSetting.setTextSize(25);
                    tvSetting.setTextColor(getResources().getColor(
                            R.color.TV_color_C1));
                    ivSetting.setBackgroundResource(R.drawable.setting_sel);
                } else {
                    tvSetting.setTextSize(20);
                    tvSetting.setTextColor(getResources().getColor(
                            R.color.white_50));
                    ivSetting.setBackgroundResource(R.drawable.setting);
                }
			}
		});
	}
    
    /**
     * Same focus styling as in initBottom, but the focused size is 23 and there is no icon swap.
     */
    private void setBottomFocus(final TextView textView){
        textView.setTextSize(20);
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textView.setTextSize(23);
                    textView.setTextColor(getResources().getColor(
                            R.color.TV_color_C1));
                } else {
                    textView.setTextSize(20);
                    textView.setTextColor(getResources().getColor(
                            R.color.white_50));
                }
            }
        });
    }
	
	/**
	 * EventBus delivers every posted String here on the main thread, including the "switchover"
	 * this activity posts on page changes, which matches no branch and is ignored.
	 */
	public void onEventMainThread(String flag) {
        // 登录事件
        if("login_success".equals(flag)){
            userName.setText(Constant.user.screenname);
            imageLoader.displayImage(Constant.user.profileimageurl,
                    userHead, options, null);
            // After login, account info is fetched so the VIP badge reflects the new user.
            getUserAccountInfo(Constant.user.uid);
        }else if("logout_success".equals(flag)){
            userName.setText("未登录");
            userHead.setImageResource(R.drawable.user);
            // Logout hides the badge; only a parsed account reply can show it again.
            userVIP.setVisibility(View.INVISIBLE);
        }
        // 支付成功
        if("pay_success".equals(flag)){
        	// Payment refreshes the account info so a newly bought monthly status can show the VIP
        	// badge.
        	getUserAccountInfo(Constant.user.uid);
        }
    };

    /**
     * 查询用所有账户月票数等 GetUserAccountInfo
     */
    public void getUserAccountInfo(String userId){
        // Sends only when online and userId is non-empty; if either check fails, the network-error
        // toast is shown.
        if(Utils.isConnect(this)&&!TextUtils.isEmpty(userId)){
            reqParam.clear();
            JSONObject object = new JSONObject();
            try {
                // The uid string is sent as a JSON number.
                object.put("userid", Integer.parseInt(userId));
                // Request code 115 routes the reply to parserUserAccountInfoJson through
                // finishQuery.
                exePostQureyForEncrypt("http://pay.tvcomics.example/TVUser/GetUserAccountInfo", object.toString(), true, 115);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }
	
	
    @Override
    public void onTabSelect(OpenTabHost openTabHost, View titleWidget, int position) {
        // Highlights first, then moves the pager, whose onPageSelected highlights again. The null
        // check covers a selection before initViewPager has set viewpager.
        switchFocusTab(openTabHost, position);
        if(viewpager != null){
            viewpager.setCurrentItem(position);
        }
    }
    

    /**
     * Walks every title view. The one at position gets white bold text, selected state and a
     * visible marker; all others get white_50, normal weight and a hidden marker. A position
     * outside the list leaves every tab dimmed. Any exception is printed and swallowed so tab
     * switching cannot crash the screen.
     */
    public void switchFocusTab(OpenTabHost openTabHost,int position){
        try {
            ImageView viewI;
            TextViewWithTTF viewT;
            List<View> viewList = openTabHost.getAllTitleView();
            if(viewList != null && viewList.size()>0){
                for(int i=0;i<viewList.size();i++){
                    View viewC = viewList.get(i);
                    viewT = (TextViewWithTTF) viewC.findViewById(R.id.tv_tab_indicator);
                    viewI = (ImageView) viewC.findViewById(R.id.nav_cat);
                    Resources res = viewC.getResources();
                    if(i == position){
                        viewT.setTextColor(res.getColor(android.R.color.white));
                        viewT.setTypeface(null, Typeface.BOLD);
                        viewT.setSelected(true);
                        viewI.setVisibility(View.VISIBLE);
                    }else{
                        viewT.setTextColor(res.getColor(R.color.white_50));
                        viewT.setTypeface(null, Typeface.NORMAL);
                        viewT.setSelected(false);
                        viewI.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_name:
            // No stored uid opens the login screen; a signed-in user gets the logout screen
            // instead.
            if(TextUtils.isEmpty(Constant.user.uid)){
                Intent logInIntent = new Intent(this,LoginActivity.class);
                startActivity(logInIntent);
            }else{
                Intent logInIntent = new Intent(this,LogoutActivity.class);
                startActivity(logInIntent);
            }
            break;
            
        case R.id.tv_search:
            //统计检索入口统计
            MobclickAgent.onEvent(ViewPagerActivity.this, "comicisland_tv_search", ViewPagerActivity.this.getString(R.string.search_entry_count));
            Intent searchIntent = new Intent(this,NewSearchActivity.class);
            startActivity(searchIntent);
            break;
            
        case R.id.tv_setting:
            Intent settingIntent = new Intent(this, SettingActivity.class);
            startActivity(settingIntent);
            break;

        default:
            break;
        }
        
    }

    /**
     * Fires for user-driven and programmatic page changes alike, keeping tab highlight, analytics
     * and the "switchover" event tied to the visible page.
     */
    class MySimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            switchFocusTab(openTabHost, position);
            
            // Positions map to the same tab labels as the fragments order; a position outside 0 to
            // 3 logs nothing but still posts the event below.
            switch (position) {
            case 0:
                MobclickAgent.onEvent(ViewPagerActivity.this, "home_tab",getString(R.string.tab_recommend));
                break;
            case 1:
                MobclickAgent.onEvent(ViewPagerActivity.this, "home_tab",getString(R.string.tab_select));
                break;
            case 2:
                MobclickAgent.onEvent(ViewPagerActivity.this, "home_tab",getString(R.string.tab_ranking));
                break;
            case 3:
                MobclickAgent.onEvent(ViewPagerActivity.this, "home_tab",getString(R.string.tab_category));
                break;

            default:
                break;
            }

            // 发送事件重新获取数据
            EventBus.getDefault().post("switchover");
        }
    }
    
    /**
     * Pages are fragment root views managed by hand: each fragment is added to the FragmentManager
     * once, and only its view is attached to or detached from the pager as it moves in and out of
     * range.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the fragment's view itself, so identity is the right test.
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the fragment stays added, so when the page returns the
            // transaction is skipped and the same view is reused.
            container.removeView(fragments.get(position).getView());
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            if (!fragment.isAdded()) {      //如果没有添加
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Added without a container, tagged by the class's simple name, which differs for
                // each of the four fragments.
                ft.add(fragment, fragment.getClass().getSimpleName());
                // commitAllowingStateLoss lets the add go through even after instance state has
                // been saved.
                ft.commitAllowingStateLoss();
                // Runs the transaction at once so the fragment has created its view and getView
                // below is not null.
                fm.executePendingTransactions();
            }
            // The view may still be attached from before; adding a view that already has a parent
            // throws IllegalStateException.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }
            return fragment.getView();
        }
    }
    
    @Override
    protected void finishQuery(String Result, int requestCode) {
        super.finishQuery(Result, requestCode);
        if(requestCode == 5){parserCheckUpdateJson(Result);}
        else if(requestCode == 115) parserUserAccountInfoJson(Result);
    }
    
    /**
     * A "200" code parses info into the inherited versioninfo and calls UpdateVersion(1). Any
     * other code shows a request-failure toast, and a null result does nothing.
     */
    private void parserCheckUpdateJson(String Result) {
        if(Result!=null){
            try {
                String code = Utils.getJsonStr(Result, "code");
                if("200".equals(code)){
                    String info = Utils.getJsonStr(Result, "info");
                    versioninfo = (VersionInfoBean)Utils.json2Object(info, VersionInfoBean.class);
                    UpdateVersion(1);
                }else{
                    showToast(getString(R.string.request_fail));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 处理获取用户账户月票数等json数据
     */
    public void parserUserAccountInfoJson(String result){
        
        // Each failure (a non-200 code, empty info, a null bean or an exception) is reported
        // through CrashHandler with the uid, and only the non-200 report carries the code. An
        // empty result does nothing and leaves the badge as it was.
        if(!TextUtils.isEmpty(result)){
            try {
                String code = JsonUtils.getJsonStr(result, "code");
                if("200".equals(code)){
                    String info = JsonUtils.getJsonStr(result, "info");
                    if(!TextUtils.isEmpty(info)){
                        userAccountBean = JsonUtils.jsonStrToBean(info, UserAccountBean.class);
                        if(userAccountBean != null){
                            // ismonthly equal to "1" shows the VIP badge; any other value, null
                            // included, hides it.
                            if(TextUtils.equals("1", userAccountBean.ismonthly)){
                                userVIP.setVisibility(View.VISIBLE);
                            }else{
                                userVIP.setVisibility(View.INVISIBLE);
                            }
                        }else{
                            CrashHandler.dealWithException(this, "code=resolve json error,userid="+Constant.user.uid+"requestName=GetUserAccountInfo", "pay_error", "PayOrder");
                        }
                    }else{
                        CrashHandler.dealWithException(this, "code=resolve json error,userid="+Constant.user.uid+"requestName=GetUserAccountInfo", "pay_error", "PayOrder");
                    }
                }else{
                    CrashHandler.dealWithException(this, "code="+code+",userid="+Constant.user.uid+"requestName=GetUserAccountInfo", "pay_error", "PayOrder");
                }
            } catch (Exception e) {
                CrashHandler.dealWithException(this, "code=resolve json error,userid="+Constant.user.uid+"requestName=GetUserAccountInfo", "pay_error", "PayOrder");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 更新收藏和历史
     */
    public void updataCollectionAndHistory() {
        Cursor cursor = null;
        JSONArray params = new JSONArray();
        try {
            // 从本地数据库读取数据
            String sql = "select mid,lastuptime from "
                    + "MY_HISTORY union select mid,lastuptime from MY_COLLECTION";
            cursor = dbo.queryBySql(sql, null);
            if(cursor!=null){
                while (cursor.moveToNext()) {
                    JSONObject param = new JSONObject();
                    // Column 1 is lastuptime and column 0 is mid, following the select order.
                    param.put("updatetime", cursor.getString(1));
                    param.put("bookid", cursor.getString(0));
                    params.put(param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // 释放资源
            if(cursor!=null)cursor.close();
        }
        // Posts only when something was read. A failing query leaves params empty and skips the
        // request; a failure partway still sends the rows read before it.
        if (params.length() > 0) {
            try {
                HttpUtils.doPostAsyn("http://update.tvcomics.example/comic/comicsupdateinfo_sb",
                        params.toString(), new updataCallBack());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads info.books from the reply into update beans and builds one row per book with MID,
     * LASTUPTIME, PROCESSTYPE, SCORE, UPDATAPARTNAME and UPFLAG "1". Non-200 replies and a null
     * list write nothing, and exceptions are swallowed silently.
     */
    public class updataCallBack implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            try {
                String code = JsonUtils.getJsonStr(result, "code");
                if ("200".equals(code)) {
                    String info = JsonUtils.getJsonStr(result, "info");
                    String books = JsonUtils.getJsonStr(info, "books");
                    List<UpdataComicBean> list = JsonUtils.jsonStrToList(
                            books, new TypeToken<List<UpdataComicBean>>() {}
                            .getType());
                    List<ContentValues> list2 = new ArrayList<ContentValues>();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            ContentValues values = new ContentValues();
                            values.put("MID", list.get(i).bookid);
                            values.put("LASTUPTIME", list.get(i).updatetime);
                            // Bean and column names differ here: progresstype goes to PROCESSTYPE
                            // and gradescore to SCORE.
                            values.put("PROCESSTYPE", list.get(i).progresstype);
                            values.put("SCORE", list.get(i).gradescore);
                            values.put("UPDATAPARTNAME", list.get(i).lastpartname);
                            values.put("UPFLAG", "1");
                            list2.add(values);
                        }
                        // The same row list is applied to both tables, matching the query that
                        // read from both.
                        dbo.updataList(list2, "MY_HISTORY");
                        dbo.updataList(list2, "MY_COLLECTION");
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the first back press counts; held-key repeats are ignored. A second press
            // within 2000 ms exits: a press at t shows the toast and stores t, a press at t+1500
            // exits, and one at t+2500 shows the toast again and restarts the window.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if ((System.currentTimeMillis() - mExitTime) < 2000) {
                    ActivitiesManager.getInstance().moveAllActivities();
                    finish();
                    return super.onKeyDown(keyCode, event);
                } else {
                    Toast.makeText(this, R.string.and_then_press_again_exit_not, Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
        }
        // Every other key, and a first back press after its toast, returns false.
        return false;
    }
    
    /**
     * Starts at 0, so the first back press is always far outside the 2000 ms window and only shows
     * the toast.
     */
    private long mExitTime;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so EventBus stops delivering to and holding this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
    
}
