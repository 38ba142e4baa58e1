/*
 * Holds the app's fixed server endpoints, HTTP timeouts and limits, experience increments and type
 * codes. It also holds a few mutable static fields that act as process-wide shared state. Each
 * endpoint repeats its host as a literal instead of using the base-address fields, so a base field
 * and its endpoints must be changed together. The mutable fields, such as user, the paging values
 * and the download list, are read and written by any class, and nothing here guards concurrent
 * access.
 */
package com.peltario.comicsisland.tv.utils;

import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.User;

import java.util.ArrayList;

public final class Constant {
    //正式url
    public static final String SERVER_URL = "http://******/";
    public static final String HOME_URL = "http://********/HomeList.php";
    public static final String HOTSEARCH_URL = "http://*******/HotSearch.php";
    public static final String HOMEADD_URL = "http://********/AddListView.php";
    /**
     * Built with + from two literals, so the compiler folds it into one constant; it does not
     * follow baseUrl if that field is edited.
     */
    public static final String RECOMMEND_URL = "http://api.demo.example" + "/comic/gltj_v2";
    public static final String SORTTYPE_URL = "http://******/SortTypeList.php";

    /**
     * No other field here refers to this one; endpoints on the same host spell the host out
     * themselves.
     */
    public static final String baseUrl = "http://api.demo.example";
    /**
     * The QR-code endpoints repeat this host literal instead of referring to this field.
     */
    public static final String baseGrcodeUrl = "http://api.acme.example";
    public static final String secreatUrl = "http://203.0.113.1/comic/tt";
    /**
     * The payment endpoints repeat this host literal as well, so changing PAY_IP alone moves none
     * of them.
     */
    public static final String PAY_IP = "http://pay.acme.example";

    /**
     * A single shared instance; UpdataInfo reads user.uid from it on every request. If the object
     * is replaced, every later reader sees the new one.
     */
    public static User user = new User();

    /**
     * shareperfence名字
     */
    public static final String PREFS_NAME = "com.android.comicsisland";
    /**
     * 超时
     */
    public final static int TIME_OUT = 10 * 1000;
    public final static String KEY = "KEY_PLACEHOLDER";

    /**
     * A string, not an int: compare server codes with equals, as requestPost does for "901" and
     * "902".
     */
    public final static String SUCCESS_CODE = "200";
    //http client参数
    public static final int SOCKET_TIMEOUT = 15 * 1000;
    public static final int CONNECTION_TIMEOUT = 15 * 1000;
    /**
     * Ten seconds, shorter than the socket and connection timeouts.
     */
    public static final int CONNECTION_POOL_TIMEOUT = 10 * 1000;
    /**
     * The per-route cap of 50 is half this total, so at least two routes are needed to reach it.
     */
    public static final int MAX_TOTAL_CONNECTIONS = 100;
    public static final int MAX_ROUTE_CONNECTIONS = 50;
    /**
     * Thirty seconds, double the 15-second socket timeout.
     */
    public static final int SINGLE_IMAGE_POST_TIME_OUT = 30 * 1000;

    //发布图片
    public static final int SHARE_ADD_EXPERIENCE_COUNT = 1;
    //上传头像
    public static final int IMPROVE_ADD_EXPERIENCE_COUNT = 1;
    //签到
    public static final int SIGN_IN_ADD_EXPERIENCE_COUNT = 1;
    //漫画阅读
    public static final int READER_ADD_EXPERIENCE_COUNT = 1;
    //漫画收藏
    public static final int CONCERN_ADD_EXPERIENCE_COUNT = 1;

    /**
     * Paging state shared across the process; it starts at 0 and keeps whatever the last writer
     * set.
     */
    public static int currentPage = 0;
    /**
     * Starts as an empty string, not null, so string methods can be called on it before any page
     * is set.
     */
    public static String currentPageUrl = "";
    public static int currentPageNums = 0;
    /**
     * Starts true and is not final, so any caller may flip it for everyone else.
     */
    public static boolean ifChangeScreen = true;

    //搜索次数
    public static int authorTimes = 0;

    /**
     * A bare relative name with no separator or parent directory.
     */
    public static final String IMG_CACHE_PATH = "cache";


    //对应板块的讨论状态
    /**
     * 译文
     **/
    public static final String DISCUSSTYPE_MULTI_PICS = "0";
    /**
     * 版块
     **/
    public static final String DISCUSSTYPE_BOOKDISCUSS = "1";
    /**
     * 无法识别页
     **/
    public static final String DISCUSSTYPE_SINGLE_PIC = "2";

    /**
     * 马上反馈
     */
    public static final String URL_ADDPIC = "http://upload.demo.example/MHD.FileUpload/api/Uploadapi/AddPic";
    /**
     * 论坛
     */
    public static final String URL_PHOTOUPLOADER = "http://upload.demo.example/MHD.FileUpload/api/Uploadapi/AddDiscuss";

    /**
     * Message text rather than a status code, so it is not comparable with SUCCESS_CODE.
     */
    public final static String SERVER_ERROR = "亲！服务器出问题了，请稍后再试！";

    public static final String TEST_URL = "http://api.demo.example" + "/comic/homelist";

    public static final String TEST_FEEDBACK_URL = "http://api.demo.example" + "/comic/addfeedback";
    public static final String TEST_KEMIKURESOUCE_URL = "http://stats.vendor.example/stat.html";
    public static final String TEST_HOTSEARCH_URL = "http://api.demo.example" + "/comic/hotsearch";
    public static final String TEST_HOMEADD_URL = "http://api.demo.example" + "/comic/addlistview";
    public static final String TEST_VISITRESULT_URL = "http://api.demo.example" + "/comic_v2/comicsfilterlist_v2";
    public static final String TEST_READBOOK_URL_V2 = "http://api.demo.example" + "/comic_v2/comicsread";
    public static final String TEST_READBOOK_URL_V3 = "http://api.demo.example" + "/comic_v2/comicsread_v3";
    /**
     * Has no query string of its own; updataPart appends channel, version and apptype, and request
     * then adds the token after &.
     */
    public static final String TEST_BOOKDETAILPART_URL = "http://api.demo.example" + "/comic_v2/partlistbybook_v4";
    public static final String TEST_SEARCH_URL = "http://api.demo.example" + "/comic_v2/searchbookauthor";
    public static final String TEST_VERSION_URL = "http://api.demo.example" + "/comic_v2/appversion";

    public static final String TEST_UPDATEINFO_URL = "http://api.demo.example" + "/comic/comicsupdateinfo";
    public static final String TEST_UPDATEINFO_URL_SB = "http://api.demo.example" + "/comic/comicsupdateinfo_sb";

    public static final String TEST_ASSOCIATE_URL = "http://api.demo.example" + "/comic/searchindex";

    public static final String UPDATA_BOOKID = "http://api.demo.example" + "/comic/bigbookbybookid_v2";

    public static final String URL_PAY_GET_USER_ORDER = "http://pay.acme.example" + "/TVOrder/GetUserDepositOrder";

    public static final String URL_SHOW_GAME_CENTER = "http://api.demo.example" + "/comic/getconfig";
    public static final String URL_SHOW_GAME_CENTER_V2 = "http://api.demo.example" + "/comic_v2/getconfig";

    public static final String URL_COLLECTLIST_BIGBOOK = "http://api.demo.example" + "/comic_v2/collectlist_bigbook";  //收藏
    public static final String URL_LOGIN = "http://api.demo.example" + "/comic_v2/userlogin";  //登录
    public static final String URL_GET_USER_LIST = "http://api.demo.example" + "/comic_v2/userlist";  //书架登录

    /**
     * Used by updataSource; since this value has no query string, request appends the token as
     * ?token=.
     */
    public static final String URL_DETIAL_SOURCE = "http://api.demo.example" + "/comic_v2/bigbooksource_v3";  //获取章节
    /**
     * Used by updataBookInfo, which sends only bigbookid in its encrypted body.
     */
    public static final String URL_DETIAL_BIGBOOK = "http://api.demo.example" + "/comic_v2/comicsdetail_v2";  //获取漫画信息
    public static final String URL_LIGHTBOOK_INFO = "http://api.demo.example" + "/comic/lightbookinfo";  //获取轻章节

    public static final String URL_LOGIN_USER_GET = "http://api.demo.example" + "/comic_v2/userinfo";  //获取用户信息
    public static final String URL_BLOG_COLLECT_ADD = "http://api.demo.example" + "/comic_v2/collectadd";  //添加收藏


    public static final String URL_RDO_GET_CODE = "http://verify.partner.example" + "/rdo/getCode";  //图片验证
    public static final String URL_RDO_POST_CODE = "http://verify.partner.example" + "/rdo/validationCode";  //图片验证

    public static final String URL_COLLECTION_BOOK = "http://api.demo.example" + "/comic/bigbookcollectadd";
    public static final String URL_COLLECTION_BOOK_CLIENT = "http://api.demo.example" + "/comic/bigbookcollectlist";
    public static final String URL_BANNER_V2 = "http://api.demo.example" + "/comic_v2/getproad";  // vip
    public static final String URL_CHECK = "http://pay.acme.example" + "/Order/GetUserSigninPresent";  // 签到
    /**
     * Unlike the other endpoints here, this one uses https.
     */
    public static final String URL_GET_PHONE_AREA = "https://tcc.taobao.com" + "/cc/json/mobile_tel_segment.htm";  // 当前手机

    public static final String URL_BUY_BOOKS = "http://pay.acme.example" + "/Order/GetPurchaseOrderBooks";  // 购买

    /**
     * 刀蛋支付
     **/
    public static final String URL_DAODAN_RECHARGE = "http://pay.acme.example" + "/User/GetUserDepositHistory";  // 充值历史
    public static final String URL_MHJUNAN_RECHARGE = "http://pay.acme.example" + "/User/GetUserPresentHistory";  //漫画券充值历史
    public static final String URL_DAODAN_SONSUME = "http://pay.acme.example" + "/User/GetUserDepositConsumption";  //刀蛋消费记录
    public static final String URL_MHJUAN_SONSUME = "http://pay.acme.example" + "/User/GetUserPresentConsumption";  //漫画券消费记录
    public static final String URL_MHJUAN_OVERTIME = "http://pay.acme.example" + "/User/GetUserInvalidPresent";  //失效漫画券记录
    public static final String URL_PAY_DAODAN = "http://pay.acme.example" + "/Payment/ExchangeMonthOrder";  //兑换VIP
    public static final String URL_PAY_PART = "http://pay.acme.example" + "/Payment/PackageUserOrder";
    public static final String URL_PAY_CREAT_ORDER = "http://pay.acme.example" + "/Payment/PackageMonthlyOrderForPayment";  //创建订单
    public static final String URL_GR_CODE_URL = "http://api.acme.example" + "/api/qrcode/TVAccess";
    public static final String URL_GR_CODE_LOGIN = "http://api.acme.example" + "/api/Qrcode/TVLogin";
    public static final String URL_LOG_CONFIG = "http://logconfig.demo.example" + "/lianyou/getlogconfig";
    public static final String URL_LOG_UPLOAD = "http://log.demo.example" + "/api/LogApi/Put";
    public static final String URL_UPLOAD_CLICKS_DATA = "http://api.demo.example" + "/comic_v2/customer_clicklog";  //账号上传log

    public static final String URL_COMMUNITY_SECTION_COLLECT = "http://api.demo.example" + "/comic/communitysectioncollect";  //收藏社区版块

    public static final String URL_GET_PAYMENT = "http://pay.acme.example" + "/Payment/CreateAlipayRequest";  //支付宝
    public static final String URL_GET_WEIXING_PAY = "http://pay.acme.example" + "/Payment/CreateWeiXinRequest";  //微信
    public static final String URL_GET_RDO_PAY = "http://pay.acme.example" + "/Payment/CreateRDORequest";  //刀蛋点卡官方
    public static final String URL_GET_USER_INFO = "http://pay.acme.example" + "/TVUser/GetUserAccountInfo";  //用户信息
    public static final String URL_GET_PRODUCT_PRICE = "http://pay.acme.example" + "/TVProduct/GetProductPrices";  //价格

    public static final String URL_GET_SMS_PAY = "http://pay.acme.example" + "/Order/CreateUserDepositOrder";  //短信支付
    public static final String URL_CREATE_TV_ORDER = "http://pay.acme.example" + "/TVPayment/CreateTVOrder";  //创建订单
    public static final String URL_CHANGE_VIP = "http://pay.acme.example" + "/Activity/ObtainMonthOrder";  //兑换VIP
    public static final String URL_CHANGE_VIP_CONFIG = "http://pay.acme.example" + "/Activity/GetCurrentValidActivity";  //兑换VIP活动

    /**
     * 取秘钥接口
     **/
    public static final String URL_GET_AES_KEY_TEST = "http://keys.acme.example/MHD.Interface/api/Encryption/GetKey";  //获取AESkkey
    public static final String URL_GET_TOKEY_TEST = "http://api.demo.example/comic_v2/gettoken";  //取token
    public static final String key = "SECRET_PLACEHOLDER";

    public static final String URL_IQIYI_VIDEO_INFO = "http://expand.video.iqiyi.com" + "/api/video/info.json";  //视频信息
    public static final String URL_IQIYI_TOP_LIST = "http://expand.video.iqiyi.com" + "/api/top/list.json";  //大分类
    public static final String URL_IQIYI_ALBUM_LIST = "http://expand.video.iqiyi.com" + "/api/album/list.json";  //专辑列表
    public static final String URL_IQIYI_SEARCH_LIST = "http://expand.video.iqiyi.com" + "/api/search/list.json";  //搜索列表

    /** 阅读提示关键字 **/
    public static String READ_HINT = "readHint";
    /**
     * A separate counter, not derived from the size of bookDownInfolist; nothing here keeps the
     * two in step.
     */
    public static int number = 0;// 下载列表数量
    /**
     * One ArrayList shared by the whole process; ArrayList is unsynchronized, so use from several
     * threads needs outside locking.
     */
    public static ArrayList<PartInfoBean> bookDownInfolist = new ArrayList<PartInfoBean>();// 缓存列表

}
