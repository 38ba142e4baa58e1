/*
 * Declares the SQLite schema of a local app database file and hands it to Android's
 * SQLiteOpenHelper, which decides whether to build or migrate it when the database is first
 * opened. Every table is a constant DDL string: comic and novel details, downloads, per-page
 * cache, collections, reading history, bookmarks, search history, adverts, home promotions, sort
 * filters, users, drafts, sticker packages, sync records and like/dislike records. On a fresh file
 * the helper calls onCreate, which runs each string once. On a file stamped with version 1 it
 * calls onUpgrade, which adds the reading-position column to MY_HISTORY.
 */
package com.peltario.comicsisland.tv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "Comics.db" at schema version 2. The helper reads the file's stored version on the first
 * getReadableDatabase or getWritableDatabase call and runs onCreate or onUpgrade inside one
 * transaction. It stamps the new version only if that callback returns normally, so a thrown SQL
 * error rolls the whole step back and it is retried on the next open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/*
	 * 广告信息表
	 */
	private static final String CREATE_AD_TABLE = "CREATE TABLE ADVERT_INFO("
			+ "ADID INTEGER NOT NULL, " + // 广告编号
			"TITLE VARCHAR(50), " + // 广告标题
			"CORNERMARK VARCHAR(20), " + // 广告角标
			"IMAGEURL VARCHAR(1000), " + // 广告图片
			"TARGETMETHOD VARCHAR(50), " + // 后续事件
			"TARGETARGUMENT VARCHAR(100), " + // 后续事件参数
			"STARTTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), "
			+
			// 广告开始显示的时间
			"ENDTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " +
			// 广告结束显示的时间
			"ISDELETE INTEGER," + // 广告是否已经删除
			"NAME, " + // 广告使用的模板名称
			"DESCRIPTION, " + // 广告使用的模板描述
			" ISONPAUSE INTEGER, " + // 是否下线了
			"DELETETIME TIMESTAMP, " + // 删除时间
			"CREATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " + //保存时间
			"PRIMARY KEY(ADID));";

	/*
	 * 漫画详情表
	 */
	private static final String CREATE_COMICINFO_TABLE = "CREATE TABLE IF NOT EXISTS COMIC_INFO("
			+ "MID INTEGER, " + // 大版块id
			"BRIEF VARCHAR(5000), " + // 简介
			"BIGMID INTEGER, " + // 大版块id
			"BIGMNAME VARCHAR(50), " + // 大版块名称
			"AUTHOR VARCHAR(50), " + // 作者
			"SUBJECTNAME VARCHAR(50), " + // 题材
			"KEYWORD VARCHAR(100), " + // 关键字
			"UPDATEDATE VARCHAR(20), " + // 连载中
			"CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));"; // 保存漫画详情时间

	/*
	 * 漫画下载信息表
	 */
	private static final String CREATE_DOWNLOADINFO_TABLE = "CREATE TABLE DOWNLOAD_INFO("
			+ "MID INTEGER NOT NULL, "
			+ // 大版块id
			"CID INTEGER NOT NULL, "
			+ // 分册id
			"POS INTEGER NOT NULL, "
			+ // 已经下载的文件数
			"TOTAL INTEGER NOT NULL, "
			+ // 总共下载的文件数
			"COVERURL VARCHAR(1000) ,"
			+ // 封面url
			"MNAME VARCHAR(50), "
			+ // 大版块名
			"CNAME VARCHAR(50), "
			+ // 分册名
			"STATUS INTEGER NOT NULL, "
			+ // 下载状态
			"ADDTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')),"
			+ // 添加下载的时间
			"CATE INTEGER NOT NULL DEFAULT(0), " + // 漫画/小说
			"PRIMARY KEY(MID,CID));";

	/*
	 * 搜索历史表
	 */
	private static final String CREATE_SEARCHHISTORY_TABLE = "CREATE TABLE SEARCH_HISTORY("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "KEYWORD VARCHAR(260) NOT NULL,"
			+ // 关键字搜索 ； 文本搜索（书籍，出版社，图库）
			"KEYTYPE CHAR(1) NOT NULL DEFAULT(0), " + // 关键字搜索  ；书籍搜索，用户搜索
			"SEARCHTIME DATETIME);"; // 本地搜索记录保存时间

	/*
	 * 首页活动推广表
	 */
	private static final String CREATE_HOMEADD_TABLE = "CREATE TABLE HOME_ADD("
			+ "ADDTYPE CHAR(1) NOT NULL, " + // 添加0, 分类1
			"ADDID INTEGER  NOT NULL, " + // 添加的id
			"ADDNAME VARCHAR(50)  NOT NULL, " + // 添加的name
			"CATEGORYPICURL VARCHAR(255), " + // 分类图标url
			"POSITION INTEGER, " + // 分类专用位置使用0,1;活动图片专用位置0,1;无,地三个个人中心专用
			"PICURL120 VARCHAR(255), " + // 活动120未选中图标用 url
			"PICURL210 VARCHAR(255), " + // 活动210选中图标用 url
			"TARGETMETHOD CHAR(1) , " + // 后续事件
			"TARGETID CHAR(1) , " + // 后续事件id
			"PICURL280 VARCHAR(255), " + // 活动280推荐图标
			"DEFAULTFLAG CHAR(1) NOT NULL);"; // 极速版默认分类chec标志

	/**
	 * 分类筛选条件表
	 */
	private static final String CREATE_SORTCHOICE_TABLE = "CREATE TABLE SORT_CHOICE("
			+ "SORT_TYPE VARCHAR(2) NOT NULL, " + // 分类类型
			"SORT_ID INTEGER, " + // 分类ID
			"SORT_NAME VARCAHR(50));";// 分类名称

	/*
	 * 漫画书籍信息表
	 */
	private static final String CREATE_BOOK_INFO_TABLE = "CREATE TABLE BOOK_INFO("
			+ "MID INTEGER NOT NULL, "
			+ // 大版块id
			"BIGMID INTEGER, "
			+ // 二级大版块id
			"BIGMNAME VARCHAR(50), "
			+ // 大版块名字
			"UPDATACNAME VARCHAR(50), "
			+ // 更新到 册名
			"CID INTEGER NOT NULL, "
			+ // 分册id
			"PARTNUM INTEGER, " + // 总册数
			"CUR_UPDATE_CID INTEGER, " + // 当前更新到分册id
			"CSIZE INTEGER, "
			+ // 原始分册大小
			"CURCSIZE INTEGER ,"
			+ // 优化后分册大小
			"CURCSIZETXT INTEGER, "
			+ // 考虑文字类型优化后分册大小
			"TOTALPAGE INTEGER, " + // 总页数
			"CURRPAGE INTEGER,"
			+ // 当前下载的页数
			"ICONURL VARCHAR(1000) ,"
			+ // 封面url
			"MNAME VARCHAR(50), "
			+ // 大版块名
			"CNAME VARCHAR(50), "
			+ // 分册名
			"STATES INTEGER NOT NULL, "
			+ // 下载状态
			"PARTVERSION INTEGER, "
			+ // 分册版本
			"SOURCEPARTURL VARCHAR(1000),"
			+ // 漫画文件
			"ADDTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), "
			+ // 添加下载的时间
			"LASTUPTIME VARCHAR(10), " + // 更新时间
			"SIZETYPE INTEGER, " +
			"BUYTYPE VARCHAR(10), " + // 购买标签
			"MONTHTYPE VARCHAR(10), " + // 包月标签
			"PRICE VARCHAR(10)," + // 是否定价
			"CATE INTEGER DEFAULT(0)," + // 漫画/小说
			"PROCESSTYPE CHAR(1) DEFAULT(1), " + // 更新中，完结
			"PRIMARY KEY(MID,CID));";

	/*
	 * 我的收藏
	 */
	private static final String CREATE_MYCOLLECTION_TABLE = "CREATE TABLE MY_COLLECTION("
			+ "MID INTEGER NOT NULL PRIMARY KEY, "
			+ "LASTSELECT INTEGER, "
			+ // 最末选中
			"FIRST INTEGER, "
			+ // 最上位置
			"BIGMID INTEGER, "
			+ // 二级大版块id,阅读历史专用
			"BIGMNAME VARCHAR(50), "
			+ // 二级大版块名称,阅读历史专用
			"MNAME VARCHAR(50)  NOT NULL, " +
					// 大版块名字
					"AUTHOR VARCHAR(50) , " +
					// 作者
					"SCORE VARCHAR(2), " +
					// 投票用
					"CID INTEGER NOT NULL, " +
					// 分册id
					"CNAME VARCHAR(50) NOT NULL, " +
					// 分册名
					"CNUM INTEGER NOT NULL, " +
					// 分册数量
					"CLICKPID INTEGER NOT NULL DEFAULT(0), " + // 最后操作的分册页面位置(0,pnum-1)
					"LOGOURL VARCHAR(1000) , " + // 封面url
					"CATE INTEGER NOT NULL DEFAULT(0)," + // 漫画/小说
					"READMODE INTEGER NOT NULL DEFAULT(0), " + // 阅读方向（垂直方向0， 水平方向1）
					"READWAY INTEGER NOT NULL DEFAULT(0), " + // 阅读方式(单页0，页内连续1，分册连续2)
					"LASTUPCID INTEGER NOT NULL DEFAULT(0), " + // 有更新时的开始未看分册
					"READTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " +
					// 阅读时间
					"PAGEURL VARCHAR(1000), " + // 缓存页面路径
					"SUPERSCRIPT VARCHAR(10), " + // 角标
					"READCOUNT, " + // 点击量
					"READPART, " + // 读者讨论数
					"UPDATAPARTNAME VARCHAR(50), " + // 更新到 册名,漫画专用
					"PROCESSTYPE CHAR(1) NOT NULL, " + // 连载状态
					"SIZETYPE INTEGER, " + // 省流量字段
					"COMMUNITYSECTIONID INTEGER, " + // 讨论区编号
					"LASTUPTIME VARCHAR(10) NOT NULL, " + // 书籍信息最后更新时间
					"UPDATEPARTNUM INTEGER DEFAULT(0)," +
					"UPFLAG INTEGER NOT NULL DEFAULT(0));";

	/*
	 * 阅读历史
	 */
	private static final String CREATE_MYHISTORY_TABLE = "CREATE TABLE MY_HISTORY("
			+ "MID INTEGER NOT NULL PRIMARY KEY, "
			+
					"BIGMID INTEGER, " + // 二级大版块id
					"BIGMNAME VARCHAR(50), " + // 二级大版块名称
					"MNAME VARCHAR(50)  NOT NULL, " + // 大版块名字
					"AUTHOR VARCHAR(50) , " + // 作者
					"SCORE VARCHAR(2), " + // 投票用
					"CID INTEGER NOT NULL, " + // 分册id
					"CNAME VARCHAR(50) NOT NULL, " + // 分册名
					"CNUM INTEGER NOT NULL, " + // 分册数量
					"CLICKPID INTEGER NOT NULL DEFAULT(0), " + // 最后操作的分册页面位置(0,pnum-1)
					"LOGOURL VARCHAR(1000) , " + // 封面url
					"CATE INTEGER NOT NULL DEFAULT(0)," + // 漫画/小说
					"VIEWTYPE VARCHAR(10),"
					+ // 填充页面使用(加载动画，倍速动画等)
					"READMODE INTEGER NOT NULL DEFAULT(0), " + // 阅读方向（垂直方向0， 水平方向1）
					"READWAY INTEGER NOT NULL DEFAULT(0), " + // 阅读方式(单页0，页内连续1，分册连续2),为0时适配使用
					"SIZETYPE INTEGER, " + // 用于适配
					"LASTUPCID INTEGER NOT NULL DEFAULT(0), " + // 有更新时的开始未看分册
					"READTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " + // 阅读时间
					"PROCESSTYPE CHAR(1), " + // 连载状态
					"UPDATAPARTNAME VARCHAR(50), " + // 更新到 册名,漫画专用
					"PAGEURL VARCHAR(1000) NOT NULL, " + // 缓存页面路径或者网络路径
					"SUPERSCRIPT VARCHAR(10), " + // 角标
					"PARTVERSION INTEGER, " + "SOURCEPARTURL VARCHAR(1000), " + // 仅用于内容页面分册
					"READPOSITION INTEGER NOT NULL DEFAULT(0)," + // 记录读取位置
					"LASTUPTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " +
					// 书籍信息最后更新时间
					"UPFLAG INTEGER NOT NULL DEFAULT(0));"; // 同步标识

	/*
	 * 书签表
	 */
	private static final String CREATE_BOOKMARK_TABLE = "CREATE TABLE BOOK_MARK ("
			+ "MID INTEGER NOT NULL, " + // 大版块id
			"BIGMID INTEGER, " + // 二级大版块id
			"BIGMNAME VARCHAR(50), " + // 二级大版块名
			"MNAME VARCHAR(50), " + // 大版块名
			"CID INTEGER NOT NULL, " + // 分册id
			"COVERURL VARCHAR(1000) ," + // 封面url
			"LASTUPTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime'))," + // 书签时间
			"CNAME VARCHAR(50), " + // 分册名
			"PID INTEGER NOT NULL DEFAULT(0)," + // 页id
			"PROCESSTYPE CHAR(1) NOT NULL, " + // 连载状态
			"CNUM INTEGER NOT NULL, " + // 分册数量
			"CINDEX INTEGER NOT NULL, " + // 分册索引
			"PRIMARY KEY(MID,CID,PID,CINDEX));";

	/*
	 * 分册信息表
	 */
	private static final String CREATE_PAGE_INFO_TABLE = "CREATE TABLE PAGE_INFO("
			+ "MID INTEGER NOT NULL, "
			+ // 大版块id
			"BIGMID INTEGER, "
			+ // 二级大版块id
			"BIGMNAME VARCHAR(50), "
			+ // 二级大版块名
			"CID INTEGER NOT NULL, " + // 分册id
			"PID INTEGER NOT NULL,"
			+ // 页id
			"PAGESTATES INTEGER, "
			+ // 页面状态
			"REFERER VARCHAR(1000)," + // 表示收到三条错误数据之后的参考页面即真实页面
			"PAGESUM INTEGER,"
			+ // 当前分册的总分页数
			"PSIZE INTEGER ,"
			+ // 分页面大小
			"PAGEURL VARCHAR(1000)," + // 表示其对应的缓存路径
			"PRIMARY KEY(MID,CID,PID));";

	/*
	 * 本地Id缺失信息表
	 */
	private static final String CREATE_SYNCINFO_TABLE = "CREATE TABLE IF NOT EXISTS SYNC_INFO(" +
			"BIGMID INTEGER PRIMARY KEY NOT NULL, " + // 二级书籍id
			"MID INTEGER, " + "CNAME TEXT, " +
			// 分册名 cid不靠谱，会覆盖
			" CID INTEGER, " + "PAGEINDEX INTEGER, " + "LASTREADTIME TEXT, " + // 读
																			// 上次读到时间，更新上次读到页面
																			// ，下载则为添加下载或者上次读边时间
			"TYPE INTEGER, " + // 1,疑似丢失，2，下载，3，读
			"CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));"; // 缓存数据创建时间

	/*
	 * 本地读过的阅读文件列表
	 */
	private static final String CREAT_LOCALREAD_TABLE = "CREATE TABLE IF NOT EXISTS LOCALREAD("
			+ "FILEPATH PRIMARY KEY NOT NULL, " + // 文件本地路径
			"FILENAME, " + // 文件名
			"FILETYPE, " + // 文件类型
			"CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));"; // 文件创建时间

	/**
	 * 本地原创贴表情信息表
	 */
	private static final String CREATE_STAMP_PACKAGE_LOCAL_TABLE = "CREATE TABLE IF NOT EXISTS STAMP_PACKAGE_LOCAL("
			+ "STAMPID INTEGER NOT NULL, "
			+ // 表情包ID
			"VERSION VARCHAR(20), "
			+ // 版本号
			"TITLE VARCHAR(50), "
			+ // 表情标题
			"DETAIL VARCHAR(200), "
			+ // 描述
			"LOCALPATH VARCHAR(1000), "
			+ // 表情包本地路径
			"SMALLICONPATH VARCHAR(1000), " + // 表情包图标本地路径,可能没有
			"PRIMARY KEY(STAMPID));";

	/***
	 * 本地草稿表
	 */
	private static final String CREATE_DISCUSS_DRAFT_TABLE = "CREATE TABLE DISCUSS_DRAFT(" +
			"ID INTEGER  PRIMARY KEY AUTOINCREMENT," +
			"PROFILEIMAGEURL VARCHAR(1000) , " + // 作者头像
			"TITLE VARCHAR(50),CONTENT VARCHAR(500)," +
			"SCREENNAME VARCHAR(50)," +
			"USERID VARCHAR(50)," +
			"CREATETIME VARCHAR(50)," +
			"IMAGEPATH0 VARCHAR(1000)," + // 文件路径
			"IMAGEPATH1 VARCHAR(1000)," +
			"IMAGEPATH2 VARCHAR(1000)," +
			"IMAGEPATH3 VARCHAR(1000)," +
			"IMAGEPATH4 VARCHAR(1000)," +
			"IMAGEPATH5 VARCHAR(1000)," +
			"COMMUNITYID INTEGER," +
			"COMMUNITYSECTIONID INTEGER," +
			"DISCUSSTYPE INTEGER," + // 漫画 1 小说名2
			"BIGBOOKID VARCHAR(50)," +
			"BOOKNAME VARCHAR(50)," +
			"KEYWORD VARCHAR(50)," +
			"BIGBOOKSCORE VARCHAR(50)," +
			"COVERURL VARCHAR(1000)," +
			"GRADESCORE VARCHAR(50))";

	/**
	 * 用户表
	 */
	private static final String CREATE_USER_TABLE = "CREATE TABLE USER("
			+ "UID INTEGER NOT NULL, " + // 用户id
			"ISLOGOUT INTEGER NOT NULL, " + // 是否退出登录
			"ISLOGINTYPE VARCHAR(5), " + // 登录类型god,bear等
			"POSTBOX VARCHAR(50), " + // 邮箱
			"SCREENNAME VARCHAR(50), " + // 用户名
			"PROFILEIMAGEURL VARCHAR(1000), " + // 头像url
			"GENDER INTEGER, " + // 性别
			"ACCESSTOKEN VARCHAR(100), " + // 用于获取别页面数据
			"PLATFORM INTEGER, " +
			// 登录平台标识
			"LASTLOGINDEVICENAME VARCHAR(50), " +
			// 最后一次登录用的手机
			"LASTLOGINSYSTEMVERSION VARCHAR(50), " +
			// 最后一次登录用的手机版本
			"LOGININFO VARCHAR(2000), " + // 最后一次登录信息，调用登录以后直接拿来用
			"DISCUSSCOUNT INTEGER, " +
			// 上次获取到讨论区的发帖数
			"OTHERUID VARCHAR(100), " +
			// 第三方uid
			"ADDRESS VARCHAR(50), " + // 地址
			"BIRTHDAY DATE, " + // 生日
			"SIGNATURES VARCHAR(100), " + // 个性签名
			"USERLEVEL VARCHAR(10), " + // 用户级别
			"CREATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " + // 创建时间
			"PRIMARY KEY(UID));";

	/**
	 * 点评信息点踩表，记录点踩过的动态，仅记录
	 */
	private static final String CREATE_CLICKS_INFO_TABLE = "CREATE TABLE IF NOT EXISTS CLICKS_INFO("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT," + // 动态id
			"TARGETID VARCHAR(50), " +
			"TYPE INTEGER(20)," + // 点踩操作类型，1点赞，2取消赞，3点踩，4，取消踩
			"CLICKS VARCHAR(20))"; // 点踩数量

	/**
	 * 发现草稿
	 */
	private static final String CREATE_BLOG_DRAFT_TABLE = "CREATE TABLE IF NOT EXISTS BLOG_DRAFT(" +
			"ID INTEGER NOT NULL PRIMARY KEY , JSONPATH VARCHAR(1000))";

	/**
	 * 点评顶表
	 */
	private static final String CREATE_DISCUSS_STAR_TABLE = "CREATE TABLE DISCUSS_STAR("
			+ "UID INTEGER NOT NULL, " + // 用户id
			"BIGBOOKID INTEGER NOT NULL, " + // 书籍id
			"GRADESCORE FLOAT NOT NULL, " + // 评论分数
			"DISCUSSTIME LONG NOT NULL, " + // 评论时间
			"CREATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " + // 创建时间
			"PRIMARY KEY(BIGBOOKID));";

	/**
	 * 本地书籍（外来）阅读历史表：小说阅读历史专用（仅MID为主键）
	 */
	private static final String CREATE_NOVEL_HISTORY_TABLE = "CREATE TABLE NOVEL_HISTORY("
			+ "MID INTEGER NOT NULL PRIMARY KEY, "
			+
					"PID INTEGER," +
					"PNAME VARCHAR(50)," +
					"MNAME VARCHAR(50) , " + // 大版块名字
					"AUTHOR VARCHAR(50) , " + // 作者
					"SCORE VARCHAR(2), " + // 投票用
					"CID INTEGER , " + // 分册id
					"CNAME VARCHAR(50), " + // 分册名
					"CNUM INTEGER , " + // 分册数量
					"CLICKPID INTEGER  DEFAULT(0), " + // 最后操作的分册页面位置(0,pnum-1)
					"LOGOURL VARCHAR(1000) , " + // 封面url
					"CATE INTEGER DEFAULT(0), " + // 漫画/小说
					"READMODE INTEGER  DEFAULT(0), " + // 阅读方向（垂直方向0， 水平方向1）
					"READWAY INTEGER DEFAULT(0),  " + // 阅读方式(单页0，页内连续1，分册连续2),为0时适配使用
					"LASTUPCID INTEGER  DEFAULT(0), " + // 有更新时的开始未看分册
					"READTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " + // 阅读时间
					"PROCESSTYPE CHAR(1), " + // 连载状态
					"UPDATAPARTNAME VARCHAR(50), " + // 更新到 册名
					"PAGEURL VARCHAR(1000) , " + // 缓存页面路径或者网络路径
					"LASTUPTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " +
					// 书籍信息最后更新时间
					"UPFLAG INTEGER  DEFAULT(0));"; // 同步标识

	/**
	 * 收藏表
	 */
	private static final String CREATE_NOVEL_COLLECTION_TABLE = "CREATE TABLE NOVEL_COLLECTION("
			+ "MID INTEGER NOT NULL PRIMARY KEY, "
			+ "LASTSELECT INTEGER, "
			+ // 最末选中
			"FIRST INTEGER, "
			+ // 最上位置
			"MNAME VARCHAR(50)  , " +
					// 大版块名字
					"AUTHOR VARCHAR(50) , " +
					// 作者
					"SCORE VARCHAR(2), " +
					// 投票用
					"CID INTEGER , " +
					// 分册id
					"CNAME VARCHAR(50) , " +
					// 分册名
					"CNUM INTEGER , " +
					// 分册数量
					"CLICKPID INTEGER  DEFAULT(0), " + // 最后操作的分册页面位置(0,pnum-1)
					"LOGOURL VARCHAR(1000) , " + // 封面url
					"CATE INTEGER  DEFAULT(0), " + // 漫画/小说
					"LASTUPCID INTEGER  DEFAULT(0), " + // 有更新时的开始未看分册
					"READTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " +
					// 阅读时间
					"PAGEURL VARCHAR(1000), " + // 缓存页面路径
					"READCOUNT, " + // 点击量
					"READPART, " + // 读者讨论数
					"UPDATAPARTNAME VARCHAR(50), " + // 更新到 册名,漫画专用
					"PROCESSTYPE CHAR(1) ,  " + // 连载状态
					"COMMUNITYSECTIONID INTEGER, " + // 讨论区编号
					"LASTUPTIME VARCHAR(10) , " + // 书籍信息最后更新时间
					"UPDATEPARTNUM INTEGER DEFAULT(0)," +
					"UPFLAG INTEGER DEFAULT(0)," +
					"PNAME VARCHAR(50));";

	/*
	 * 本地书籍（外来）信息表：小说专用
	 */
	private static final String CREATE_NOVEL_INFO_TABLE = "CREATE TABLE NOVEL_INFO("
			+ "MID INTEGER NOT NULL,  "
			+ // 大版块id 阅读依靠此值

			"UPDATACNAME VARCHAR(50), " + // 更新到 册名
			"CID INTEGER NOT NULL, " + // 分册id
			"PARTNUM INTEGER, " + // 总册数
			"CUR_UPDATE_CID INTEGER,  " + // 当前更新到分册id
			"TOTALPAGE INTEGER, " + // 总页数
			"CURRPAGE INTEGER,"
			+ // 当前下载的页数
			"ICONURL VARCHAR(1000) ,"
			+ // 封面url
			"MNAME VARCHAR(50), "
			+ // 大版块名
			"CNAME VARCHAR(50), "
			+ // 分册名
			"STATES INTEGER ,  "
			+ // 下载状态
			"SOURCEPARTURL VARCHAR(1000)," +
					  // 资源路径用于判断本地文件访问
					"ADDTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " +
					// 添加下载的时间通过添加下载时间查找本地小说位置
					"LASTUPTIME VARCHAR(10),  " + // 更新时间
					"AUTHOR VARCHAR(50) , " + // 作者
					"CHAPTERINDEX INTEGER," + // 分章节索引值
					"PARTINDEX INTEGER," + "CATE INTEGER DEFAULT(0)," + // 漫画/小说
					"PROCESSTYPE CHAR(1) DEFAULT(1), " + // 更新中，完结
					"PID INTEGER  NOT NULL, " + "PNAME VARCHAR(50)," +
					"PRIMARY KEY(MID,CID,PID));";

	SQLiteDatabase dbs;
	/**
	 * Compared with the version stored in the file: a stored 0 triggers onCreate, a stored 1
	 * triggers onUpgrade(db, 1, 2), and a stored value above 2 goes to onDowngrade. Raising this
	 * number also needs a matching case in onUpgrade and the same change in the CREATE strings, so
	 * that fresh installs and upgraded installs end with the same columns.
	 */
	private static final int version = 2;
	/**
	 * File name inside the app's database directory; changing it makes the helper open a new,
	 * empty file and leaves the old data behind.
	 */
	private static final String Name = "Comics.db";

	/**
	 * Only records the name, version and context; nothing touches the disk until a database is
	 * first requested, so schema errors show up at that call, not here.
	 */
	public DatabaseHelper(Context context) {
		// A null cursor factory makes queries return the platform's default cursor type.
		super(context, Name, null, version);
	}

	/**
	 * Runs only when the file has no stored version, so the plain CREATE TABLE statements cannot
	 * meet an existing table here. After it returns the helper stamps version 2 and skips
	 * onUpgrade, which is why this schema must already contain every column the upgrade steps add.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of the statements declares REFERENCES, so the order of creation is free. Each
		// string holds exactly one statement, which is what execSQL accepts.
		db.execSQL(CREAT_LOCALREAD_TABLE);
		// SYNC_INFO is keyed by BIGMID alone, so a second record for the same book replaces or
		// collides with the first one, depending on the insert mode used.
		db.execSQL(CREATE_SYNCINFO_TABLE);
		// ADVERT_INFO time defaults use datetime('now','localtime'), so they are stored as
		// device-local text timestamps, not UTC. Comparisons against server times have to account
		// for the offset.
		db.execSQL(CREATE_AD_TABLE);
		// DISCUSS_STAR's key is BIGBOOKID only, not (UID, BIGBOOKID), so it holds at most one
		// score per book whichever user wrote it.
		db.execSQL(CREATE_DISCUSS_STAR_TABLE);
		// USER has one row per UID; ISLOGOUT is NOT NULL with no default, so every insert must set
		// it.
		db.execSQL(CREATE_USER_TABLE);
		// COMIC_INFO has no primary key or unique column, so inserting the same MID twice keeps
		// both rows; callers have to delete or update instead.
		db.execSQL(CREATE_COMICINFO_TABLE);
		db.execSQL(CREATE_HOMEADD_TABLE);
		db.execSQL(CREATE_SORTCHOICE_TABLE);
		// DOWNLOAD_INFO holds one row per volume (MID,CID); POS and TOTAL are both required, so
		// progress such as 12 of 40 files is stored as POS=12, TOTAL=40.
		db.execSQL(CREATE_DOWNLOADINFO_TABLE);// 下载数据
		// AUTOINCREMENT makes SQLite keep the highest ID in sqlite_sequence, so IDs of deleted
		// search entries are never handed out again.
		db.execSQL(CREATE_SEARCHHISTORY_TABLE);// 搜索历史
		// Fresh databases get READPOSITION as NOT NULL DEFAULT(0). The version-1 upgrade adds it
		// with neither, so rows in upgraded files can read NULL there and code reading the column
		// should treat NULL like 0.
		db.execSQL(CREATE_MYHISTORY_TABLE);
		// MY_COLLECTION has one row per book (MID). MNAME, CID, CNAME, CNUM, PROCESSTYPE and
		// LASTUPTIME are NOT NULL without defaults, so an insert that leaves any of them out fails
		// with a constraint error.
		db.execSQL(CREATE_MYCOLLECTION_TABLE);
		// BOOK_MARK's key (MID,CID,PID,CINDEX) allows several bookmarks per volume, but only one
		// per page index pair; PROCESSTYPE, CNUM and CINDEX must always be supplied.
		db.execSQL(CREATE_BOOKMARK_TABLE);
		// PAGE_INFO keeps one row per page (MID,CID,PID); PAGESUM repeats the page count of the
		// volume on each of its rows.
		db.execSQL(CREATE_PAGE_INFO_TABLE);
		// BOOK_INFO is keyed like DOWNLOAD_INFO (MID,CID); STATES is the only required non-key
		// column.
		db.execSQL(CREATE_BOOK_INFO_TABLE);
		// Uses IF NOT EXISTS like SYNC_INFO, LOCALREAD, COMIC_INFO, BLOG_DRAFT and CLICKS_INFO, so
		// re-running it is harmless. The other CREATE strings throw if their table already exists.
		db.execSQL(CREATE_STAMP_PACKAGE_LOCAL_TABLE);
		// DISCUSS_DRAFT stores attached images in six fixed columns IMAGEPATH0 to IMAGEPATH5, so a
		// draft can keep six paths at most. Its AUTOINCREMENT ID never reuses a deleted draft's
		// number.
		db.execSQL(CREATE_DISCUSS_DRAFT_TABLE);
		// NOVEL_COLLECTION mirrors MY_COLLECTION but drops nearly all NOT NULL rules, so only MID
		// is required on insert.
		db.execSQL(CREATE_NOVEL_COLLECTION_TABLE);
		// NOVEL_HISTORY is keyed only by MID, so saving progress for a book overwrites or
		// conflicts with its single existing row rather than adding one.
		db.execSQL(CREATE_NOVEL_HISTORY_TABLE);
		// NOVEL_INFO's key adds PID to (MID,CID), so one volume can hold many rows; PID has no
		// default and must be set.
		db.execSQL(CREATE_NOVEL_INFO_TABLE);
		// BLOG_DRAFT's ID has no AUTOINCREMENT and stores only a path to a JSON file, so the
		// caller chooses the ID and the draft content lives outside the database.
		db.execSQL(CREATE_BLOG_DRAFT_TABLE);// 发现草稿
		// CLICKS_INFO's ID is autoincremented, and TARGETID has no unique rule, so repeated
		// actions on one target add separate rows.
		db.execSQL(CREATE_CLICKS_INFO_TABLE); // 点踩信息表
	}

	/**
	 * Called inside the helper's transaction when the file's version is lower than 2. With the
	 * current version, oldVersion can only be 1 here, because a stored 0 goes to onCreate instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cases have no break, so a future case 2 placed below would run after case 1. A file
		// several versions behind then applies every step from its own version upward, in order.
		// Any oldVersion without a case does nothing.
		switch (oldVersion) {
		// Version-1 files were created without READPOSITION in MY_HISTORY; this step brings them
		// up to the layout onCreate now builds, apart from the NOT NULL and default.
		case 1:// 1会执行2不会在执行
			// The try keeps a failed ALTER from aborting the upgrade. Without it the exception
			// would roll back the transaction, the version would stay at 1 and every later open
			// would fail the same way.
			try {
			// SQLite's ADD COLUMN fills existing rows with NULL here because no default is given.
			// ADD COLUMN cannot add a NOT NULL column without a non-null default.
			db.execSQL("ALTER TABLE MY_HISTORY ADD READPOSITION INTEGER");
			} catch (SQLiteException e){
				// An ALTER that fails, for example with a duplicate column name, is only printed.
				// The helper then still stamps version 2, so the step is not attempted again.
				e.printStackTrace();
			}
		}
	}

}
