/*
 * Stores download tasks in an SQLite database split over three tables. The downloads table holds
 * one row per task, app_downloads holds extra fields for tasks whose resource is an App, and
 * download_frag holds the blocks of a task that is split into parts. A task's taskId is written as
 * mid in both downloads and app_downloads. A fragment belongs to the task whose downloads row id,
 * kept in the task through setStartSize, equals its download_id. Tables are built once, when
 * DownloadResDbHelper.onCreate calls back into createTables, and queryDownloads rebuilds tasks by
 * loading all app rows and fragments into memory and then joining each downloads row to them.
 */
package com.baidu.vslib.advanced.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.vslib.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DownloadResDatabase {
    /**
     * Log tag; DownloadResDbHelper logs under the same literal.
     */
    private static final String TAG = "DownloadResDB2";
    private final DownloadResDbHelper dbHelper;
    /**
     * Opened once in the constructor and kept open; every read and write method of one instance
     * works on this same connection.
     */
    private final SQLiteDatabase database;
    /**
     * Passed to DownloadResInfo.startDownload when queryDownloads rebuilds tasks.
     */
    private final Context context;
    /**
     * Set by the first getInstance call; the constructor is public, so other instances can still
     * exist beside it.
     */
    private static DownloadResDatabase instance = null;

    /**
     * On the first run getWritableDatabase makes the helper call createTables on this object
     * before the database field is assigned. That is why createTables and its helpers work only on
     * the db they are given.
     */
    public DownloadResDatabase(Context context) {
        this.context = context;
        this.dbHelper = new DownloadResDbHelper(this, context);
        this.database = this.dbHelper.getWritableDatabase();
    }
    /**
     * Synchronized on the class, so two threads calling at once build only one instance; the
     * context from the first call is kept and later ones are ignored.
     */
    public synchronized static DownloadResDatabase getInstance(Context context){
        if(instance == null){
            instance = new DownloadResDatabase(context);
        }
        return instance;
    }
    /**
     * Runs inside the helper's onCreate. createAppTable and createDownloadsTable catch and log
     * their own errors, so in practice only an error from createDownloadFragTable leaves this
     * method and makes onCreate fail.
     */
    void createTables(SQLiteDatabase db) {
        try{
            DebugLog.debug(TAG, "create db");
            createAppTable(db);
            createDownloadsTable(db);
            createDownloadFragTable(db);
        }catch(SQLException e){
            throw e;
        }
    }
    private void createAppTable(SQLiteDatabase db){
        // One row per App download; mid holds the task's taskId and is the key used by
        // deleteDownload and by the in-memory join in queryDownloads. The column spelled lable is
        // written and read under that exact name, so a rename must change insertAppDownload and
        // queryAppDownloads together.
        String s = "CREATE TABLE " + "app_downloads" + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "version" +" TEXT, "
                + "versioncode" + " INTEGER, "
                + "market_id" + " TEXT, "
                + "market_name" + " TEXT, "
                + "lable" +" TEXT, "
                + "rating" +" INTEGER DEFAULT -1, "
                + "game_id" +" TEXT, "
                + "pkg_name" +" TEXT, "
                + "finger_print" +" TEXT, "
                + "apkmd5" + " TEXT, "
                + "mid" +" INTEGER);";
        try{
            db.execSQL(s);
        }catch(Exception e){
            // Failure is only logged, so table creation goes on and the later tables are still
            // built.
            DebugLog.error(TAG, "createAppTable failed");
        }
    }

    private void createDownloadsTable(SQLiteDatabase db) {
        // Column names do not describe their contents, because toContentValues and queryDownloads
        // hold the real mapping. For example, mFuzz stores retryCount, mCookies stores fileName
        // and mNoIntegrity stores the paused flag, so both methods must change together with this
        // schema.
        String s = "CREATE TABLE " + "downloads" + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "mid" +" INTEGER, "
                + "mFuzz" +" INTEGER, "
                + "mDestination" +" INTEGER, "
                + "mVisibility" +" INTEGER, "
                + "mControl" +" INTEGER, "
                + "mNumFailed" +" INTEGER, "
                + "mRetryAfter" +" INTEGER, "
                + "mRedirectCount" +" INTEGER, "
                + "mNoIntegrity" +" BOOLEAN, "
                + "mCreateTime" +" BIGINT, "
                + "mHint" + " TEXT, "
                + "mMimeType" + " TEXT, "
                + "mClass" + " TEXT, "
                + "mExtras" + " TEXT, "
                + "mCookies" + " TEXT, "
                + "mUserAgent" + " TEXT, "
                + "mReferer" + " TEXT, "
                + "mETag" + " TEXT, "
                + "mAuditionUrl" + " TEXT, "
                + "mFormat" + " TEXT, "
                + "id"+" TEXT, "
                + "name" +" TEXT, "
                + "categoryCode" +" TEXT, "
                + "downloadPath" +" TEXT, "
                + "iconPath" +" TEXT, "
                + "categoryBrief" +" TEXT, "
                + "resId" + " TEXT, "
                + "marketId" + " TEXT, "
                + "marketName" + " TEXT, "
                + "mSavedPath" + " TEXT, "
                + "rating" + " INTEGER, "
                + "bPackage" + " INTEGER, "
                + "mDownloadStatus" + " INTEGER, "
                + "size" + " BIGINT, "
                + "mCurrentBytes" + " BIGINT, "
                + "mTotalBytes"+" BIGINT, "
                + "lastModifTime" +" BIGINT, "
                + "downloadCount" + " BIGINT, "
                + "mDownloadId" + " BIGINT, "
                + "extra1" + " TEXT, "
                + "extra2" + " TEXT, "
                + "extra3" + " TEXT"
                + ");";
        try{
            db.execSQL(s);
            // SQLite matches column names without regard to case, so categorycode here indexes the
            // categoryCode column.
            String indexSql = "CREATE INDEX " + "downloads_categorycode_index" + " ON "
                    + "downloads(categorycode)" + ";";
            db.execSQL(indexSql);
            DebugLog.debug(TAG, indexSql);
        }catch(Exception e){
            // The index is created after the table in the same try, so an index failure still
            // leaves the table in place.
            DebugLog.error(TAG, "couldn't create table in downloads database");
        }
    }
    /**
     * The row is found by its mid column, matched against info.taskId. toContentValues never
     * writes mid, so the key does not change on update. The value is inlined into the SQL, which
     * works because taskId is an int.
     */
    public void updateDownload(DownloadResInfo  downloadResInfo){
        try{
            database.beginTransaction();
            ContentValues values = toContentValues(downloadResInfo);
            // If no row has this mid, update changes nothing and reports no error.
            String whereClause = "mid" +" = " +downloadResInfo.taskId;
            database.update("downloads", values, whereClause, null);
            // Any exception skips this call, so endTransaction rolls the update back; the
            // exception itself is dropped without a log.
            database.setTransactionSuccessful();
        }catch(Exception e){

        }finally{
            database.endTransaction();
        }
    }
    /**
     * Fragments belong to the downloads row whose id the task holds as startSize; insertDownload
     * sets it and queryDownloads restores it from _id. A null info deletes nothing, and when
     * called from deleteDownload this runs inside that method's transaction.
     */
    public void deleteFragments(DownloadResInfo info){
        if(info != null){
            database.delete("download_frag", "download_id=?", new String[] { Long.toString(info.getStartSize()) });
        }
    }
    /**
     * Removes the downloads row, its fragments and, only when the resource is an App, the
     * app_downloads row, all in one transaction. Any failure is logged and the transaction is
     * rolled back, so nothing is removed.
     */
    public void deleteDownload(DownloadResInfo downloadResInfo) {
        try{
            database.beginTransaction();
            String where = "mid" + " = " + downloadResInfo.taskId;
            database.execSQL("DELETE FROM downloads WHERE " + where);
            deleteFragments(downloadResInfo);
            if( downloadResInfo.resource instanceof App){
                database.execSQL("DELETE FROM app_downloads WHERE " + where);
            }
            database.setTransactionSuccessful();
        }catch(Exception e){
            DebugLog.info(TAG, e.toString());
        }finally{
            try{
                // Guarded on its own, so an error while ending the transaction is printed instead
                // of reaching the caller.
                database.endTransaction();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Fills every downloads column except _id and mid. The same values therefore serve
     * insertDownload, which adds mid, and updateDownload, which must not change it. If a getter
     * throws, for example because resource is null, the rest is skipped and the values filled so
     * far are returned.
     */
    public ContentValues toContentValues(DownloadResInfo info) {
        ContentValues values = new ContentValues();
        try{
        values.put("mFuzz", info.retryCount);
        values.put("mDestination", info.networkType);
        values.put("mVisibility", info.priority);
        values.put("mControl", info.control);
        values.put("mNumFailed", info.connectionCount);
        values.put("mRetryAfter", info.threadCount);
        values.put("mRedirectCount", info.fileIndex);
        // Stored as 1 or 0; queryDownloads reads it back as true only when the column holds 1.
        values.put("mNoIntegrity", info.paused);
        values.put("mCreateTime", info.startTime);
        values.put("mHint", info.resourceId);
        values.put("mMimeType", info.resourceName);
        values.put("mClass", info.resourceUrl);
        values.put("mExtras", info.savePath);
        values.put("mCookies", info.fileName);
        values.put("mUserAgent", info.mimeType);
        values.put("mReferer", info.md5);
        values.put("mETag", info.version);
        values.put("mAuditionUrl", info.packageName);
        values.put("mFormat", info.iconUrl);

        //put Resource
        values.put("id", info.resource.getId());//id
        // The package name goes into name, and queryDownloads passes it back through setName
        // rather than a package-name setter.
        values.put("name", info.resource.getPackageName());//name
        values.put("categoryCode", info.resource.getCategoryCode());
        values.put("downloadPath", info.resource.getDownloadPath());
        values.put("iconPath", info.resource.getIconPath());
        values.put("categoryBrief", info.resource.getCategoryBrief());
        values.put("resId", info.resource.getResId());
        values.put("marketId", info.resource.getMarketId());
        values.put("marketName", info.resource.getMarketName());
        values.put("mSavedPath", info.resource.getSavedPath());
        values.put("rating", info.resource.getRating());
        values.put("bPackage", info.resource.getPackageCode());
        values.put("mDownloadStatus", info.resource.getDownloadStatus());
        values.put("size", info.resource.getSize());
        // Taken from the task rather than the resource. queryDownloads uses this stored count as
        // the resume offset only when the task has no fragments and its status is neither started
        // nor 193.
        values.put("mCurrentBytes", info.getDownloadedBytes());
        values.put("mTotalBytes", info.resource.getTotalBytes());
        values.put("lastModifTime", info.resource.getLastModifTime());
        values.put("downloadCount", info.resource.getDownloadCount());
        values.put("mDownloadId", info.resource.getDownloadId());
        values.put("extra1", info.resource.getExtra1());
        values.put("extra2", info.resource.getExtra2());
        values.put("extra3", info.resource.getExtra3());
        }catch(Exception e){

        }
        return values;
    }
    /**
     * Each block is inserted in its own transaction, which nests within the outer one when called
     * from insertDownload. There is no catch, so an exception reaches the caller after the
     * transaction is ended without success.
     */
    public void insertFragment(DownloadBlock block){
        if(block != null){
            database.beginTransaction();
            try{
                ContentValues values = fragmentToValues(block);
                long id = database.insert("download_frag", null, values);
                // insert returns -1 on failure, and in that case the block keeps its old id.
                if (id != -1) {
                    block.setId(id);
                }
                database.setTransactionSuccessful();
            }finally{
                database.endTransaction();
            }
        }
    }
    /**
     * Does nothing for a null task or a null block list; blocks are inserted one at a time in list
     * order.
     */
    public void insertFragments(DownloadResInfo info){
        if (info != null) {
            List<DownloadBlock> blocks = info.getBlocks();
            if (blocks != null) {
                for (DownloadBlock block : blocks) {
                    insertFragment(block);
                }
            }
        }
    }
    /**
     * _id is left out so SQLite assigns it, and insertFragment copies it back to the block.
     * download_id comes from the block itself, so it links to a task only if it equals that task's
     * downloads row id.
     */
    private ContentValues fragmentToValues(DownloadBlock block){
        ContentValues values= new ContentValues();
        values.put("download_id", block.getDownloadId());
        values.put("download_path", block.getDownloadPath());
        values.put("downloaded_size", block.getDownloadedSize());
        values.put("block_id", block.getBlockId());
        values.put("block_size", block.getBlockSize());
        values.put("start_pos", block.getStartPos());
        return values;
    }
    /**
     * Inserts the downloads row, the app row for App resources and every fragment as one
     * transaction; any Throwable is logged and all of these inserts are rolled back. The downloads
     * row goes in first, so startSize already holds its new row id when the fragments are written.
     */
    public void insertDownload(DownloadResInfo downloadResInfo) {
        DebugLog.info(TAG, "insertDownloadResInfo");
        try{
            database.beginTransaction();
            ContentValues values = toContentValues(downloadResInfo);
            // mid is added only here, since toContentValues leaves it out.
            values.put("mid", downloadResInfo.taskId);
            long rowId = database.insertOrThrow("downloads", null, values);
            if(rowId != -1){
                downloadResInfo.setStartSize(rowId);
            }
            if(downloadResInfo.resource instanceof App){
                // taskId is written as the app row's mid. This is the join key that queryDownloads
                // uses in findAppById.
                insertAppDownload((App)downloadResInfo.resource, downloadResInfo.taskId);
            }
            insertFragments(downloadResInfo);
            database.setTransactionSuccessful();
        }catch(Throwable e){
            DebugLog.info(TAG, e.toString());
        }finally{
            try{
             database.endTransaction();
            }catch(Throwable e){
            }
        }
    }

    /**
     * The field mapping differs from the getter names: getId goes to game_id, getAlternateName to
     * lable and getVariant to finger_print. insertOrThrow makes a failure abort the whole
     * insertDownload transaction.
     */
    private void insertAppDownload(App app, int id) {
        ContentValues values = new ContentValues();
        values.put("mid", id);
        values.put("versioncode", app.getVersionCode());
        values.put("version", app.getVersion());
        values.put("market_id", app.getMarketId());
        values.put("market_name", app.getMarketName());
        values.put("lable", app.getAlternateName());
        values.put("rating", app.getRating());
        values.put("game_id", app.getId());
        values.put("pkg_name", app.getPackageName());
        values.put("finger_print", app.getVariant());
        values.put("apkmd5", app.getApkMd5());
        database.insertOrThrow("app_downloads", null, values);
    }

    /**
     * Returns an empty list when the table has no rows. If reading fails part way, the apps read
     * before the error are still returned.
     */
    private ArrayList<App> queryAppDownloads() {
        ArrayList<App> app_res = new ArrayList<App>();
        Cursor downloads_cursor = null;
        try {
            String query = "SELECT * FROM app_downloads";
            downloads_cursor = database.rawQuery(query, null);
            if(downloads_cursor != null && downloads_cursor.getCount() > 0){
            while (downloads_cursor.moveToNext()) {
                App app = new App();
                // mid is copied into mId, the field that findAppById matches against the task's
                // taskId.
                app.mId = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mid"));
                app.setVersionCode(downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("versioncode")));
                app.setVersion(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("version")));
                app.setMarketId(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("market_id")));
                app.setMarketName(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("market_name")));
                app.setLabel(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("lable")));
                app.setRating(downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("rating")));
                app.setName(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("pkg_name")));
                app.setFingerprint(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("finger_print")));
                app.setApkMd5(downloads_cursor.getString(downloads_cursor.getColumnIndex("apkmd5")));
                app.setId(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("game_id")));
                app_res.add(app);
            }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.debug(TAG, ex.toString());
        } finally {
            try{
            if (downloads_cursor != null){
                downloads_cursor.close();
            }
            }catch(Exception e){
                DebugLog.debug(TAG, "get exception when close db" + e.toString());
                e.printStackTrace();
            }
        }
        return app_res;
    }

    /**
     * A linear scan that returns the first app whose mId equals the task id, or null when none
     * does. For n downloads and m apps, queryDownloads makes up to n times m comparisons. If two
     * apps share a mid, only the first in cursor order is ever found.
     */
    private BaseResource findAppById(int mId, ArrayList<App> apps) {
        BaseResource found = null;
        for (App app : apps) {
            if (app.mId == mId) {
                found = app;
                break;
            }
        }
        return found;
    }

    /**
     * Returns null rather than an empty list when the table has no rows or the query fails.
     */
    private List<DownloadBlock> queryFragments() {
        Cursor downloads_cursor = null;
        List<DownloadBlock> blocks = null;
        try {
            String query = "SELECT * FROM download_frag";
            downloads_cursor = database.rawQuery(query, null);
            if(downloads_cursor != null && downloads_cursor.getCount() > 0){
                blocks = new ArrayList<DownloadBlock>();
                while(downloads_cursor.moveToNext()){
                    DownloadBlock block = new DownloadBlock();
                    // The stored _id is restored, so the block keeps the row id that
                    // insertFragment gave it.
                    block.setId(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("_id")));
                    block.setBlockId(downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("block_id")));
                    block.setBlockSize(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("block_size")));
                    block.setDownloadedSize(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("downloaded_size")));
                    block.setDownloadId(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("download_id")));
                    block.setDownloadPath(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("download_path")));
                    block.setStartPos(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("start_pos")));
                    blocks.add(block);
                }
            }
        } catch (Exception ex) {
            // An error mid-loop still returns the blocks already read, since the list was created
            // before the loop.
            ex.printStackTrace();
        } finally {
            if (downloads_cursor != null)
                downloads_cursor.close();
        }
        return blocks;
    }
    /**
     * Returns tasks keyed by their resource, in the order the downloads rows are read. A downloads
     * row with no app_downloads row of the same mid is skipped. An error while reading stops the
     * scan but keeps the entries already added.
     */
    public LinkedHashMap<ResourceKey, DownloadResInfo> queryDownloads() {
        LinkedHashMap<ResourceKey, DownloadResInfo> downloads = new LinkedHashMap<ResourceKey, DownloadResInfo>();
        ArrayList<App> apps = queryAppDownloads();
        List<DownloadBlock> blocks = queryFragments();
        Cursor downloads_cursor = null;
        try {
            String query = "SELECT * FROM downloads";
            downloads_cursor = database.rawQuery(query, null);
            if(downloads_cursor != null && downloads_cursor.getCount() > 0){
                DebugLog.info("数量", "" + downloads_cursor.getCount());
            while (downloads_cursor.moveToNext()) {
                DownloadResInfo info = new DownloadResInfo();
                // Set first because fragments are matched by this row id. Example: a downloads row
                // with _id 5 takes every fragment whose download_id is 5.
                info.setStartSize(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("_id")));
                // Every fragment is scanned for every row. When none match, setBlocks is not
                // called, so the task keeps whatever block list it was created with.
                if(blocks != null){
                    ArrayList<DownloadBlock> ownBlocks = new ArrayList<DownloadBlock>();
                    for(DownloadBlock block : blocks){
                        if(block.getDownloadId() == info.getStartSize()){
                            ownBlocks.add(block);
                        }
                    }
                    if(ownBlocks.size() > 0){
                        info.setBlocks(ownBlocks);
                    }
                }
                info.taskId = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mid"));
                info.retryCount = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mFuzz"));
                info.networkType = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mDestination"));
                info.priority = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mVisibility"));
                info.control = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mControl"));
                info.connectionCount = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mNumFailed"));
                info.threadCount = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mRetryAfter"));
                info.fileIndex = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mRedirectCount"));
                info.paused = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mNoIntegrity")) == 1;
                info.startTime = downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("mCreateTime"));
                info.resourceId = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mHint"));
                info.resourceName = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mMimeType"));
                info.resourceUrl = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mClass"));
                info.savePath = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mExtras"));
                info.fileName = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mCookies"));
                info.mimeType = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mUserAgent"));
                info.md5 = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mReferer"));
                info.version = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mETag"));
                info.packageName = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mAuditionUrl"));
                info.iconUrl = downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mFormat"));

                // The App object from queryAppDownloads becomes the resource, and the setters
                // below overwrite some of its fields with this row's values. For example, id
                // replaces game_id and name replaces pkg_name, and rating, marketId and marketName
                // also come from this row.
                info.resource = findAppById(info.taskId, apps);
                if (info.resource != null) {
                    info.resource.setId(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("id")));
                    info.resource.setName(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("name")));
                    info.resource.setCategoryCode(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("categoryCode")));
                    info.resource.setDownloadPath(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("downloadPath")));
                    info.resource.setIconPath(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("iconPath")));
                    info.resource.setCategoryBrief(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("categoryBrief")));
                    info.resource.setResId(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("resId")));
                    info.resource.setMarketId(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("marketId")));
                    info.resource.setMarketName(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("marketName")));
                    info.resource.setSavedPath(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("mSavedPath")));
                    info.resource.setRating(downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("rating")));
                    info.resource.setPackageCode(downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("bPackage")));

                    // The raw stored status chooses the resume offset below; it is normalized only
                    // afterwards.
                    int status = downloads_cursor.getInt(downloads_cursor.getColumnIndexOrThrow("mDownloadStatus"));
                    // The resume offset comes from the first of these cases that applies. If this
                    // download has fragments, it is the sum of their downloaded sizes, or 0 if the
                    // saved file is gone. Otherwise, if the status counts as started or equals
                    // 193, it is the file's length on disk. Otherwise it is the stored
                    // mCurrentBytes.
                    if(info.getBlocks() != null){
                        // The saved path is the mSavedPath value set on the resource just above.
                        File tmpFile = new File(info.resource.getSavedPath());
                        if(tmpFile.exists()){
                            long length = 0;
                            for(DownloadBlock block : info.getBlocks()){
                                // Example: fragments with downloaded sizes 100 and 250 resume at
                                // 350, as long as the saved file still exists.
                                length += block.getDownloadedSize();
                            }
                            info.startDownload(context, length);
                        }else{
                            info.startDownload(context, 0);
                        }
                    }else if(DownloadStatus.isStarted(status) || status == 193){
                        File tmpFile = new File(info.resource.getSavedPath());
                        if(tmpFile.exists()){
                            // Here the file's length on disk is used instead of the stored
                            // mCurrentBytes.
                            info.startDownload(context, tmpFile.length());
                        }else{
                            info.startDownload(context, 0);
                        }
                    }else{
                        long size = downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("mCurrentBytes"));
                        info.startDownload(context, size);
                    }
                    // any status outside the kept ones is reset to 193, and 197 is stored as 493
                    if(!(DownloadStatus.isSuccess(status)||(status == 493||(status == 197 || (status == 189 || DownloadStatus.isError(status)))))){
                        status = 193;
                    }
                    if(status == 197){
                        status = 493;
                    }
                    info.resource.setDownloadStatus(status);
                    info.resource.setSize(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("size")));
                    info.resource.setTotalBytes(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("mTotalBytes")));
                    info.resource.setLastModifTime(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("lastModifTime")));
                    info.resource.setDownloadCount(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("downloadCount")));
                    info.resource.setDownloadId(downloads_cursor.getLong(downloads_cursor.getColumnIndexOrThrow("mDownloadId")));
                    info.resource.setExtra1(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("extra1")));
                    info.resource.setExtra2(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("extra2")));
                    info.resource.setExtra3(downloads_cursor.getString(downloads_cursor.getColumnIndexOrThrow("extra3")));
                    // If two rows give equal keys, the later row's task replaces the earlier
                    // one's.
                    downloads.put(info.resource, info);
                }
            }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.debug(TAG, ex.toString());
        } finally {
            try{
            if (downloads_cursor != null)
                downloads_cursor.close();
            }catch(Exception e){
                DebugLog.debug(TAG, "get exception when close db" + e.toString());
                e.printStackTrace();
            }
        }
        return downloads;
    }
    /**
     * Drops any existing download_frag first, so this always leaves an empty table. Unlike the
     * other two table creators, it does not catch errors.
     */
    private void createDownloadFragTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS download_frag");
        String sql = "CREATE TABLE download_frag(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                          + "download_id LONG,"
                                          + "download_path TEXT,"
                                          + "block_id INTEGER,"
                                          + "block_size LONG,"
                                          + "start_pos LONG,"
                                          + "downloaded_size LONG);";
        db.execSQL(sql);
    }
}
