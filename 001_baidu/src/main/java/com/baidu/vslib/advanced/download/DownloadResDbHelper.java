/*
 * Opens the app_downloads.db SQLite file for DownloadResDatabase and, when the file is first
 * created, hands table creation back to that owner.
 */
package com.baidu.vslib.advanced.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.vslib.utils.DebugLog;

final class DownloadResDbHelper extends SQLiteOpenHelper {
    public DownloadResDbHelper(DownloadResDatabase owner, Context context) {
        super(context, "app_downloads.db", null, 100);
        this.owner = owner;
    }

    final DownloadResDatabase owner;

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.verbose("DownloadResDB2", "populating new database");
        owner.createTables(db);
    }

    /**
     * Empty, so a version change leaves existing tables and rows as they are; onDowngrade calls it
     * too.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
