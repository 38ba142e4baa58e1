/*
 * Keeps one process-wide object holding a single SQLiteDatabase handle from DatabaseHelper, and
 * offers insert, update, delete and query helpers over the app's tables for downloaded chapters
 * and pages, novel chapters, collection sync, comic details, adverts and click counts. The handle
 * is shared by every method, and only insertData, insertPageInfo and execSQL call openDatabase
 * themselves, so callers must open the database before using the others. Batch methods wrap their
 * loops in beginTransaction and endTransaction, and helpers called inside them (insertPageInfo,
 * deleteData, queryBySql) start no transaction of their own, so their writes join the caller's.
 * Most failures are printed and turned into a false, 0 or null result rather than thrown. execSQL
 * and deleteFromComicInfo close the handle when done, so a later caller must reopen it.
 */
package com.peltario.comicsisland.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.Log;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.Comic_InfoBean;
import com.peltario.comicsisland.tv.bean.DownloadBean;
import com.peltario.comicsisland.tv.bean.GetproadBean;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.SourceReadBean;
import com.peltario.comicsisland.tv.bean.SyncCollectionBean;
import com.peltario.comicsisland.tv.utils.LogUtils;
import com.peltario.comicsisland.tv.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作相关
 */
public class DatabaseOperator {
    public static final String TAG = "DatabaseOperator";
    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static DatabaseOperator instance = null;
    /**
     * Used to build DatabaseHelper and to show the storage-full toast.
     */
    public Context myContext = null;
    /**
     * The one shared handle. It is null until openDatabase succeeds and is set back to null by
     * closeDatabase.
     */
    private SQLiteDatabase mySQLiteDatabase = null;
    /**
     * Kept beside the handle so closeDatabase can close the helper as well.
     */
    private DatabaseHelper myDatabaseHelper = null;
    private DatabaseOperator() {
        super();
    }
    /**
     * Stores the context that openDatabase later hands to DatabaseHelper.
     */
    private DatabaseOperator(Context myContext) {
        this.myContext = myContext;
    }
    /**
     * The first call builds the instance with its context, and later calls return that same object
     * and ignore their argument. Use setMyContext to change the context afterwards.
     */
    public static DatabaseOperator getInstance(Context myContext) {
        if (instance == null) {
            synchronized (DatabaseOperator.class) {
                instance = new DatabaseOperator(myContext);
            }
        }
        return instance;
    }
    /**
     *   打开数据库
     */
    public void openDatabase() {
        // Failures leave the previous handle in place, so ifOpen can still report false after this
        // call.
        try {
            // Opens only when there is no handle or the handle was closed, so calling this before
            // every operation is cheap once it is open.
            if ((mySQLiteDatabase == null) || (!mySQLiteDatabase.isOpen())) {
                myDatabaseHelper = new DatabaseHelper(myContext);
                // getWritableDatabase may create or upgrade the schema through DatabaseHelper on
                // first use.
                mySQLiteDatabase = myDatabaseHelper.getWritableDatabase();
                Log.v(TAG, "open Database success");
            }
        } catch (SQLiteFullException e) {
            e.printStackTrace();
            // A full disk is the one failure the user sees, through the full_rom string. Other
            // errors are only logged.
            ToastUtils.showLong(myContext,myContext.getString(R.string.full_rom));
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "open Database fail", e);
        }
    }
    /**
     *  关闭数据库
     */
    public void closeDatabase() {
        // Expects a handle to exist. Both fields are nulled so the next openDatabase builds a
        // fresh helper and handle.
        if (mySQLiteDatabase.isOpen()) {
            mySQLiteDatabase.close();
            mySQLiteDatabase = null;
            myDatabaseHelper.close();
            myDatabaseHelper = null;
        }
    }
    /**
     * 判断数据库是否打开
     * @return
     */
    public boolean ifOpen() {
        // True only when a handle exists and SQLite reports it open.
        boolean flag = true;
        if ((mySQLiteDatabase == null) || (!mySQLiteDatabase.isOpen())) {
            flag = false;
        }
        return flag;
    }
    /**
     * 执行SQL语句
     *
     * @param strSql
     */
    public void executeSQL(String strSql) {
        // Runs on the current handle without opening it first, so the database must already be
        // open.
        mySQLiteDatabase.execSQL(strSql);
    }
    /**
     *   插入操作
     * @param strTableName
     * @param values
     * @return
     */
    public long insertData(String strTableName, ContentValues values) {
        // Stays 0 if an exception escapes before insert returns. insert itself returns -1 when the
        // row is rejected, otherwise the new row id.
        long id = 0;
        // Opens on demand, unlike most methods here, so this can be called on a closed database.
        openDatabase();
        try {
            mySQLiteDatabase.beginTransaction();
            // Passing "id" as the null-column hack lets an empty ContentValues still insert a row,
            // with id set to NULL.
            id = mySQLiteDatabase.insert(strTableName, "id", values);
            mySQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                // Commits when setTransactionSuccessful was reached and rolls back otherwise. A
                // full disk at commit is printed and the id is still returned.
                mySQLiteDatabase.endTransaction();
            } catch(SQLiteFullException e){
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return id;
    }
    /**
     * Returns null for null or empty input and on any exception. Otherwise it writes the synced
     * read time, page and chapter into the MY_COLLECTION rows that exist and returns the entries
     * whose bigbookid has no MY_COLLECTION row, in input order. The database must already be open.
     */
    public List<SyncCollectionBean> updataSync(List<SyncCollectionBean> list){
        List<SyncCollectionBean> temList=null;
        if(list==null||list.isEmpty())
            return temList;
        temList=new ArrayList<SyncCollectionBean>();
        // One transaction covers all the updates, so they commit together or not at all.
        try {
            mySQLiteDatabase.beginTransaction();
            for(int i=0;i<list.size();i++){
                // Each lookup uses the same handle and runs inside the open transaction.
                Cursor cursor=queryBySql("select * from MY_COLLECTION where BIGMID = ?", new String[]{String.valueOf(list.get(i).bigbookid)});
                if(null!=cursor&&cursor.getCount()>0){
                    ContentValues cv=new ContentValues();
                    cv.put("READTIME", list.get(i).lastreadtime);
                    cv.put("CLICKPID", list.get(i).pageindex);
                    cv.put("CID", list.get(i).partid);
                    mySQLiteDatabase.update("MY_COLLECTION", cv, "BIGMID = ?", new String[]{String.valueOf(list.get(i).bigbookid)});
                }else{
                    temList.add(list.get(i));
                }
                // Closed every pass so a long list does not keep one open cursor per entry.
                if(null!=cursor){
                    cursor.close();
                    cursor=null;
                }
            }
            mySQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Skipping setTransactionSuccessful here means endTransaction rolls back the updates
            // already made in this call.
            temList=null;
        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch(SQLiteFullException e){
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return temList;
    }
    /**
     * 插入集合里面的所有数据
     * @param strTableName
     * @param list
     * @return
     */
    public boolean insertListInfo(String strTableName, List<ContentValues> list) {
        // All or nothing: insertOrThrow makes any bad row throw, which skips
        // setTransactionSuccessful, and endTransaction then rolls back the rows already inserted.
        // An empty list returns true. Running out of storage at commit shows the full_rom toast and
        // returns false.
        boolean isOK = false;
        try {
            mySQLiteDatabase.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                mySQLiteDatabase.insertOrThrow(strTableName, null, list.get(i));
            }
            isOK = true;
            mySQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch(SQLiteFullException e){
                e.printStackTrace();
                isOK = false;
                ToastUtils.showLong(myContext,myContext.getString(R.string.full_rom));
            } catch (Exception e) {
            }
        }
        return isOK;
    }

    /**
     * 插入页信息
     * @param strTableName
     * @param values
     * @return
     */
    public long insertPageInfo(String strTableName, ContentValues values) {
        // Stays 0 when insertOrThrow fails, because the exception is caught here and not passed
        // on.
        long id = 0;
        openDatabase();
        try {
            // Starts no transaction, so inside insertDown or insertNovelDown the row joins the
            // caller's transaction.
            id = mySQLiteDatabase.insertOrThrow(strTableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 打开数据库，执行SQL语句后关闭
     *
     * @param sql
     */
    public void execSQL(String sql) {
        // Opens on demand and then closes the raw handle but leaves the field set. openDatabase's
        // isOpen check will reopen it next time.
        openDatabase();
        mySQLiteDatabase.execSQL(sql);
        mySQLiteDatabase.close();
    }
    /**
     *   删除操作
     * @param strTableName
     * @param strWhere
     * @param strArgs
     * @return
     */
    public boolean deleteData(String strTableName, String strWhere, String[] strArgs) {
        // Opens no database and starts no transaction, so it runs inside whatever transaction the
        // caller has begun.
        boolean flag = false;
        try {
            int result = mySQLiteDatabase.delete(strTableName, strWhere, strArgs);
            // True when at least one row matched. False both for no match and for an exception,
            // which are not told apart.
            if (result > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除漫画
     *
     * @param list
     */
    public void deleteBook(List<ContentValues> list) {
        // Each entry must carry MID and CID. For MID 12 and CID 3 the chapter row and all of its
        // page rows are removed.
        try {
            mySQLiteDatabase.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                String[] bookArgs = new String[]{list.get(i).getAsString("MID"), list.get(i).getAsString("CID")};
                // deleteData catches its own errors, so one failing delete does not stop the loop
                // or the commit.
                deleteData("BOOK_INFO", "MID = ? and CID = ?", bookArgs);
                deleteData("PAGE_INFO", "MID = ? and CID = ?", bookArgs);
            }
            mySQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除小说章节
     *
     * @param list
     */
    public void deleteNovel(List<ContentValues> list) {
        // Each entry must carry MID, CID and PID, and each removes only the NOVEL_INFO rows
        // matching all three.
        try {
            mySQLiteDatabase.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                deleteData("NOVEL_INFO",
                        "MID = ? and CID = ? and PID = ?",
                        new String[]{list.get(i).getAsString("MID"), list.get(i).getAsString("CID"), list.get(i).getAsString("PID")});
            }
            mySQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清空某张表全部数据
     * @param tabName
     */
    public void cleanAllData(String tabName) {
        // The table name goes straight into the SQL text, so it must be a real table name.
        // Deleting the rows leaves AUTOINCREMENT counters untouched.
        String sql = "delete from " + tabName;
        // Setting seq to 0 in sqlite_sequence makes the next AUTOINCREMENT id start at 1 again.
        // For a table without AUTOINCREMENT no row matches and nothing changes.
        String csql = "update sqlite_sequence set seq=0 where name = '" + tabName + "'";
        mySQLiteDatabase.execSQL(sql);
        mySQLiteDatabase.execSQL(csql);
    }

    /**
     * 检查前 begin 个章节是否都已存在于 BOOK_INFO
     *
     * @param batch
     * @param mid
     * @param begin
     * @return
     */
    public boolean qureDown(ArrayList<PartInfoBean> batch, String mid, int begin) {
        // Returns true only if each of the first begin chapters in batch has a BOOK_INFO row for
        // mid. begin must not exceed batch.size().
        boolean flag = true;
        Cursor c = null;
        try {
            mySQLiteDatabase.beginTransaction();
            // The loop keeps checking after a miss. For begin=3 and part ids 101, 102, 103, a
            // missing 102 gives false even if 103 exists.
            for (int i = 0; i < begin; i++) {
                c = queryBySql("select * from BOOK_INFO where MID = ? and CID = ?", new String[]{String.valueOf(mid), String.valueOf(batch.get(i).getPart_id())});
                if (c.getCount() <= 0) {
                    flag = false;
                }
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            mySQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Closes a cursor left open when an exception broke out of the loop.
            if(c!=null){
                c.close();
            }
        }
        return flag;
    }

    /**
     * 插入一组下载数据
     *
     * @param list
     * @return
     */
    public boolean insertDown(List<ContentValues> list) {
        // Rows go through insertPageInfo, which reopens nothing while the database is open and
        // joins this transaction.
        boolean flag = false;
        try {
            mySQLiteDatabase.beginTransaction();
            for (int i = 0; i < list.size(); i++) {

                insertPageInfo("BOOK_INFO", list.get(i));
            }
            mySQLiteDatabase.setTransactionSuccessful();
            // insertPageInfo swallows row failures, so this becomes true once the loop finishes,
            // even if some rows were not written.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 插入一组小说下载数据
     *
     * @param list
     * @return
     */
    public boolean insertNovelDown(List<ContentValues> list) {
        // Same flow as insertDown, but it writes NOVEL_INFO rows.
        boolean flag = false;
        try {
            mySQLiteDatabase.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                insertPageInfo("NOVEL_INFO", list.get(i));
            }
            mySQLiteDatabase.setTransactionSuccessful();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     *   更新操作
     * @param strTableName
     * @param values
     * @param strWhere
     * @param strArgs
     * @return
     */
    public boolean updateData(String strTableName, ContentValues values, String strWhere, String[] strArgs) {
        // Opens no database. Returns true when at least one row changed, and false for no match or
        // an exception.
        boolean flag = false;

        try {
            mySQLiteDatabase.beginTransaction();
            int result = mySQLiteDatabase.update(strTableName, values, strWhere, strArgs);
            if (result > 0) {
                flag = true;
            } else {
                flag = false;
            }
            mySQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
    /**
     * 批量更新，通过MID选择
     * @param list
     */
    public void updataList(List<ContentValues> list,String table){
        // Empty or null input and an empty table name make no changes.
        if(list==null||list.isEmpty()||TextUtils.isEmpty(table))return;
        try {
            mySQLiteDatabase.beginTransaction();
            for(int i=0;i<list.size();i++){
                // Each ContentValues must contain MID. All rows with that MID get every column in
                // the entry, MID included.
                mySQLiteDatabase.update(table, list.get(i), "MID=?", new String[]{list.get(i).getAsString("MID")});
            }
            mySQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 更新下载的漫画的状态
     *
     * @param list
     */
    public void updateAll(String table,List<ContentValues> list) {
        // The transaction begins outside the try, so a failure in beginTransaction reaches the
        // caller.
        mySQLiteDatabase.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                String mid = list.get(i).getAsString("MID");
                String cid = list.get(i).getAsString("CID");
                // getAsInteger is unboxed here, so an entry without STATES throws. The catch then
                // skips the commit and every update in this call is rolled back.
                int states = list.get(i).getAsInteger("STATES");
                // The table name is concatenated into the statement, while the values are bound.
                // For MID "5", CID "2" and STATES 3, that chapter's row gets STATES 3.
                mySQLiteDatabase.execSQL("update "+table+" set STATES = ? where MID = ? and CID = ?", new Object[]{states, mid, cid});
            }
            mySQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行SQL语句
     *
     * @param strSql
     * @param obj
     */
    public void executeSQLs(String strSql, Object[] obj) {
        // Runs with bound arguments on the current handle and does not open it first.
        mySQLiteDatabase.execSQL(strSql, obj);
    }
    /**
     * 批量插入下载漫画
     * @param pageurl
     * @param mid
     * @param cid
     * @param states
     * @param pagesum
     * @return
     */
    public boolean executeLongSQLs(List<SourceReadBean> pageurl, String mid, String cid, String states, String pagesum) {
        // All pages share mid, cid, states and pagesum. An empty pageurl list commits nothing and
        // returns true.
        boolean flag = false;
        try {
            mySQLiteDatabase.beginTransaction();
            for (int j = 0; j < pageurl.size(); j++) {
                String pageurlitem = pageurl.get(j).imgurl;
                // PID is 1-based from list position, so the third image is stored with PID "3".
                String pageitem = (j + 1) + "";
                Log.d("test", "PID ------------> " + pageitem);
                ContentValues contentValues = new ContentValues();
                contentValues.put("MID", mid);
                contentValues.put("CID", cid);
                contentValues.put("PID", pageitem);
                contentValues.put("PAGESTATES", states);
                contentValues.put("PAGESUM", pagesum);
                contentValues.put("PAGEURL", pageurlitem);
                contentValues.put("REFERER", pageurl.get(j).referer);
                // insertOrThrow makes one bad row skip setTransactionSuccessful, so every page
                // inserted so far is rolled back and the method returns false.
                mySQLiteDatabase.insertOrThrow("PAGE_INFO", null, contentValues);

            }
            mySQLiteDatabase.setTransactionSuccessful();
            flag = true;

        } catch (Exception e) {
            e.printStackTrace();

        }finally{
            try {
                mySQLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 条件查询操作
     * @param strTableName
     * @param strCols
     * @param strSelection
     * @param strSelectionArgs
     * @param strGroupBy
     * @param strHaving
     * @param strOrderBy
     * @param limit
     * @return
     */
    public Cursor fetchDataByCondition(String strTableName, String[] strCols, String strSelection, String[] strSelectionArgs, String strGroupBy,
                                       String strHaving, String strOrderBy,String limit) {
        // Passes straight through to SQLiteDatabase.query. The caller owns the returned cursor and
        // must close it.
        return mySQLiteDatabase.query(strTableName, strCols, strSelection, strSelectionArgs, strGroupBy, strHaving, strOrderBy,limit);
    }
    /**
     *	基于SQL语句查询
     * @param strSql
     * @param selectionArgs
     * @return
     */
    public Cursor queryBySql(String strSql,String[] selectionArgs) {
        // Returns null when no handle exists. Otherwise the caller must close the cursor it gets.
        Cursor cursor = null;
        if(mySQLiteDatabase==null)
            return cursor;
        return mySQLiteDatabase.rawQuery(strSql, selectionArgs);
    }

    /**
     * 获取对应表全部数量
     *
     * @param nametable
     * @return
     */
    public int getCount(String nametable, String where, String[] arg) {
        // Counts by fetching every matching row. Returns 0 both for an empty result and for an
        // error.
        Cursor cursor=null;
        int count=0;
        try {
            cursor=mySQLiteDatabase.query(nametable, null, where, arg, null, null, null);
            count=cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count=0;
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the context currently used for the helper and the toasts.
     */
    public Context getMyContext() {
        return myContext;
    }

    /**
     * Replaces the context that later openDatabase calls and full-disk toasts will use.
     */
    public void setMyContext(Context myContext) {
        this.myContext = myContext;
    }


    /**
     * Reads only the first BOOK_INFO row for mid. Returns null when that comic has no rows.
     */
    public DownloadBean getDownloadInfo(int mid) {
        DownloadBean result = null;
        String sql = "select * from BOOK_INFO where MID = " + mid;
        Cursor cursor = mySQLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = new DownloadBean();
            String cid = cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID"));
            String processtype = cursor.getString(cursor.getColumnIndex("PROCESSTYPE"));
            String iconUrl = cursor.getString(cursor.getColumnIndex("ICONURL"));
            result.setCUR_UPDATE_CID(cid);
            result.setPROCESSTYPE(processtype);
            result.setICON_RUL(iconUrl);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns CID and CNAME for each BOOK_INFO row of mid whose STATES is 7, in cursor order, or
     * an empty list when none match.
     */
    public List<DownloadBean> getAllPart(int mid) {
        String sql = "select cid, cname from BOOK_INFO where MID = " + mid + " and STATES = 7";
        Cursor cursor = mySQLiteDatabase.rawQuery(sql, null);
        List<DownloadBean> list = new ArrayList<DownloadBean>();
        while (cursor.moveToNext()) {
            DownloadBean bean = new DownloadBean();
            bean.setCID(cursor.getString(cursor.getColumnIndex("CID")));
            bean.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * insert reports a rejected row by returning -1, which is ignored here, so a failed add is
     * silent.
     */
    public void addToComicInfo(Comic_InfoBean comic_infoBean) {
        ContentValues values = new ContentValues();
        values.put("mid", comic_infoBean.getMid());
        values.put("brief", comic_infoBean.getBrief());
        values.put("author", comic_infoBean.getAuthor());
        values.put("subjectname", comic_infoBean.getSubjectname());
        values.put("keyword", comic_infoBean.getKeyword());
        values.put("updatedate", comic_infoBean.getUpdatedate());
        mySQLiteDatabase.insert("COMIC_INFO", null, values);
    }

    /**
     * Closes the raw handle after deleting, so the next database use needs openDatabase first.
     */
    public void deleteFromComicInfo(int mid) {
        String sql = "delete from COMIC_INFO where MID = " + mid;
        mySQLiteDatabase.execSQL(sql);
        mySQLiteDatabase.close();
    }

    /**
     * Only updates an existing row with that MID. When no row exists, nothing is inserted.
     */
    public void updataComicInfo(Comic_InfoBean comic_infoBean) {
        ContentValues values = new ContentValues();
        values.put("mid", comic_infoBean.getMid());
        values.put("brief", comic_infoBean.getBrief());
        values.put("author", comic_infoBean.getAuthor());
        values.put("subjectname", comic_infoBean.getSubjectname());
        values.put("keyword", comic_infoBean.getKeyword());
        values.put("updatedate", comic_infoBean.getUpdatedate());
        String[] args = { String.valueOf(comic_infoBean.getMid()) };
        mySQLiteDatabase.update("COMIC_INFO", values, "MID=?", args);
    }

    /**
     * Returns null when COMIC_INFO has no row for mid. When there are several, only the first is
     * read.
     */
    public Comic_InfoBean selectFromComic_Info(int mid) {
        Comic_InfoBean comicInfoBean = new Comic_InfoBean();
        String sql = "select * from COMIC_INFO where MID = " + mid;
        Cursor cursor = mySQLiteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            comicInfoBean.setMid(cursor.getInt(cursor.getColumnIndex("MID")));
            comicInfoBean.setBrief(cursor.getString(cursor.getColumnIndex("BRIEF")));
            comicInfoBean.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
            comicInfoBean.setSubjectname(cursor.getString(cursor.getColumnIndex("SUBJECTNAME")));
            comicInfoBean.setKeyword(cursor.getString(cursor.getColumnIndex("KEYWORD")));
            comicInfoBean.setUpdatedate(cursor.getString(cursor.getColumnIndex("UPDATEDATE")));
            cursor.close();
        } else {
            cursor.close();
            comicInfoBean = null;
        }
        return comicInfoBean;
    }

    /**
     * Returns every stored MID in cursor order, or an empty list when the table is empty.
     */
    public List<Integer> readAllMid() {
        List<Integer> mids = new ArrayList<Integer>();
        String sql = "select MID from COMIC_INFO";
        Cursor cursor = mySQLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int mid = cursor.getInt(cursor.getColumnIndex("MID"));
            mids.add(mid);
        }
        cursor.close();
        return mids;
    }

    //保存广告到数据库
    public void saveAd(List<GetproadBean> beans) {
        // A null list changes nothing. An empty list leaves no ads active and marks all stored ads
        // paused.
        if (beans==null)
            return;
        Cursor cursor=null;
        List<String>adidList=new ArrayList<String>();
        try {
            // Collects the existing ADIDs first so each incoming ad can be sorted into update or
            // insert.
            cursor=queryBySql("select * from ADVERT_INFO", null);
            while(cursor.moveToNext()){
                adidList.add(cursor.getString(cursor.getColumnIndex("ADID")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        // Works without a transaction, so each write stands alone and a failed write is skipped
        // silently.
        for (int i = 0; i < beans.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("ADID", beans.get(i).id);
            values.put("TITLE", beans.get(i).title);
            values.put("CORNERMARK", beans.get(i).cornermark);
            values.put("IMAGEURL", beans.get(i).imageurl);
            values.put("TARGETMETHOD", beans.get(i).targetmethod);
            values.put("TARGETARGUMENT", beans.get(i).targetargument);
            values.put("STARTTIME", beans.get(i).starttime);
            values.put("ENDTIME", beans.get(i).endtime);
            // An ad in the incoming list is always marked active again, even if it was paused
            // before.
            values.put("ISONPAUSE", 0);
            values.put("NAME", beans.get(i).name);
            values.put("DESCRIPTION", beans.get(i).description);

            if(adidList.contains(beans.get(i).id)){
                String[] args = { beans.get(i).id };
                try {
                    mySQLiteDatabase.update("ADVERT_INFO", values, "ADID=?", args);
                } catch (Exception e) {}
            } else {
                // ISDELETE and DELETETIME are set only for new rows, so updates keep their stored
                // values.
                values.put("ISDELETE", 0);
                values.put("DELETETIME", "2014-07-22 18:30");
                try {
                    mySQLiteDatabase.insert("ADVERT_INFO", null, values);
                } catch (Exception e) {}
            }
        }
        // Ads stored but absent from beans are paused rather than deleted. With stored {a, b} and
        // beans {b, c}, b is updated, c is inserted and a gets ISONPAUSE 1.
        boolean contain=false;
        for(int i=0;i<adidList.size();i++){
            contain=false;
            for(int k=0;k<beans.size();k++){
                // Matches either the same String object or equal text.
                if(adidList.get(i)==beans.get(k).id||adidList.get(i).equals(beans.get(k).id))
                    contain=true;
            }
            if(contain==false){
                ContentValues values = new ContentValues();
                values.put("ISONPAUSE", 1);
                String[] args = { adidList.get(i)};
                try {
                    mySQLiteDatabase.update("ADVERT_INFO", values, "ADID=?", args);
                } catch (Exception e) {}
            }
        }
    }

    //保存广告点击统计
    public void saveClicksInfo(String mTargetid, String mTargetType) {
        // Counts clicks per target and type pair, inserting a first count of 1 or adding 1 to the
        // stored count.
        Cursor cursor=null;
        Map<String, String> typeidMap=new HashMap<String, String>();
        try {
            cursor=queryBySql("SELECT * FROM CLICKS_INFO", null);
            while(cursor.moveToNext()){
                // The map key is TARGETID followed directly by TYPE, and the value is the stored
                // CLICKS text.
                typeidMap.put(cursor.getString(cursor.getColumnIndex("TARGETID"))+cursor.getString(cursor.getColumnIndex("TYPE")), cursor.getString(cursor.getColumnIndex("CLICKS")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        // Built the same way as the map keys. Target "42" with type "1" looks up "421".
        String idtypeString=mTargetid+mTargetType;
        try {
            if(typeidMap.containsKey(idtypeString)){
                ContentValues values = new ContentValues();
                values.put("TARGETID", mTargetid);
                values.put("TYPE", mTargetType);
                // CLICKS is stored as text, so a stored "5" is parsed, becomes 6 and is written
                // back as "6". Text that is not a number throws, and nothing is written.
                int clicks=Integer.parseInt(typeidMap.get(idtypeString))+1;
                values.put("CLICKS", String.valueOf(clicks));
                // Filters on both columns, so only this target and type pair changes.
                mySQLiteDatabase.update("CLICKS_INFO", values, "TARGETID=? and TYPE=?",new String[]{mTargetid, mTargetType});
                LogUtils.d("点击统计", "数据库     已有  该id"+mTargetid+"的统计记录,数量+1,当前点击次数"+clicks);
            }else{
                ContentValues values = new ContentValues();
                values.put("TARGETID", mTargetid);
                values.put("TYPE", mTargetType);
                values.put("CLICKS", "1");
                mySQLiteDatabase.insert("CLICKS_INFO", null, values);
                LogUtils.d("点击统计", "数据库  还没有  该id"+mTargetid+"的统计记录,新增该id到数据库,当前点击次数 1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 清空点击推广的点击记录
     */
    public void clearClicksInfo(){
        // Deletes every click record and resets the table's AUTOINCREMENT counter through
        // cleanAllData.
        cleanAllData("CLICKS_INFO");
    }
}
