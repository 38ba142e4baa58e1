/*
 * Holds the constants for intents sent to the download service: the action string, the numeric
 * task types carried in the "type" extra, and the names of other extras.
 */
package com.peltario.comicsisland.tv.download;

/**
 * 关于下载管理的常量
 */
public class MyIntents {
    /**
     * Download.downPage starts the service with this action to pause downloads when storage runs
     * low.
     */
    public class Action {
        public static final String ACTION_DOWNLOADSERVICE = "com.android.comicsisland.download.DownloadService";
    }

    /**
     * Each value here is distinct but not in declaration order: PAUSE is 3, DELETE is 4 and
     * CONTINUE is 5. A receiver must compare against these exact numbers, so changing one alters
     * the meaning of intents already built with it.
     */
    public class Types {
        public static final int PAUSE = 3; // 暂停一个漫画
        public static final int CONTINUE = 5; // 继续一个漫画

        public static final int DELETE = 4; // 删除一个漫画

        public static final int ADD = 6; // 添加任务

        public static final int STOP = 7; // 停止一个章节的下载

        public static final int CONTINUE_ONEPART = 8; // 继续一个章节的下载

        // 下载错误提示信息 漫画 小说都有
        public static final int ERROR = 9;

        // 删除一本漫画
        public static final int DELETE_ONEBOOK = 10;

        // 当有新任务 ，或者 删除任务,需要重启线程池
        public static final int RESET_THREADPOOL = 11;
        // 停止所有任务下载
        public static final int PAUSE_ALL = 12;
        // 停止一组任务
        public static final int PAUSE_LIST = 13;
        // 删除一组任务
        public static final int DELETE_LIST = 14;
        // 发表书评
        public static final int POST_DISCUSS = 15;
        // 发表无图书评
        public static final int POST_DISCUSS_NO_IMAGE = 16;

        // 添加小说下载任务
        public static final int NOVEL_ADD = 17;
        // 删除某个小说
        public static final int DELETE_ONENOVEL = 18;
        // 重启小说下载线程
        public static final int RESET_NOVEL_THREADPOOL = 19;
        // 删除小说任务
        public static final int NOVEL_DELETE = 20;
        // 删除一组小说任务
        public static final int DELETE_NOVEL_LIST = 21;
        // 新版发表书评
        public static final int NEW_POST_DISCUSS = 22;
        // 新版发表无图书评
        public static final int NEW_POST_DISCUSS_NO_IMAGE = 23;

        // 更新铃声列表信息
        public static final int RING_TASK = 24;

    }

    /**
     * downPage stores PAUSE or PAUSE_ALL under this key, and for PAUSE it adds the "MID" and "CID"
     * extras.
     */
    public static final String TYPE = "type";

    public static final String URL = "url";

    public static final String IS_PAUSED = "is_paused";

    public static final String ADD_DOWNTASK = "add_downtask";// 下载任务

    public static final String DELETE_DOWN_LIST = "delete_list";// 删除任务列表



    public static final String PAUSE_DOWN_LIST = "pause_list";// 暂停任务列表

    public static final String ERROR_CODE = "error_code";// 错误类型

    public static final String ERROR_INFO = "error_info";// 错误信息

    public static final String PROCESS_PROGRESS = "process_progress";// 进度条
}
