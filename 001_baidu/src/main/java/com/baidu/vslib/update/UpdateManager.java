/*
 * Asks a server for a newer build of one update type and classifies the answer as a
 * CheckVersionState. checkUpdate or startCheck launches a CheckUpdateTask, whose background step
 * calls checkVersion with this manager's config. checkVersion leaves the server JSON in updateJson
 * and the link in downloadUrl, which the task then broadcasts, so each manager should run one
 * check at a time. The local version compared against depends on the app name. An earlier download
 * counts as finished when a marker file's JSON buildid reaches the server's build.
 */
package com.baidu.vslib.update;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.vslib.utils.AppEnvironment;
import com.baidu.vslib.utils.DebugLog;
import com.baidu.vslib.utils.FileStringUtils;
import com.baidu.vslib.utils.MiscUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.StoragePaths;
import unnamed.UpdateApi;

public class UpdateManager {
    public final static String TAG = MiscUtils.getClassSimpleName(UpdateManager.class);
    public enum CheckVersionState {
        ALREADY_UP_TO_DATE,
        ALREADY_DOWNLOADED, // 已经下载完成
        NEWER_VERSION_FOUND, // 有更新
        ERROR_CHECK_VERSION, // 发生错误
        NEWER_VERSION_FOUND_BREAKPOINT,
    }

    final Context context;
    final UpdateConfig config;
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Boolean> downloadFlags = new HashMap<Integer, Boolean>();
    private final UpdateListener callback;
    /**
     * Filled by checkVersion and read by CheckUpdateTask after it returns; both stay empty until a
     * check sets them.
     */
    String downloadUrl = "";
    String updateJson = "";

    public UpdateManager(Context context, UpdateConfig config,UpdateListener callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public static boolean checkUpdate(Context context, UpdateConfig updateConfig) {
        // No listener is passed, so callback is null; true is returned once the task is queued,
        // before any result exists.
        UpdateManager updateManager = new UpdateManager(context,updateConfig,null);
        updateManager.startCheck();
        DebugLog.debug("Update Log : " + updateConfig.getAppName()
                + " start check update");
        return true;
    }

    public void startCheck() {
        new CheckUpdateTask(this).execute();
    }

    final Context getContext(){
        return context;
    }


    /**
     * @param appName 升级类型，如 BaiduCasterDevice、CasterUpdate
     * @description 检查服务器版本是否高于当前版本
     */
    public CheckVersionState checkVersion(Context context, String appName, String fileName, String versionKey) {
        // Starts as the error state, and each branch below overwrites it; any exception, such as a
        // non-numeric buildid or a missing key, also ends as this state.
        CheckVersionState state = CheckVersionState.ERROR_CHECK_VERSION;
        try {
            JSONObject updateResult = UpdateApi.requestUpdateInfo(context, appName,versionKey);
            if (updateResult == null) {
                DebugLog.debug("Update Log :  updateResult = null");
                state = CheckVersionState.ERROR_CHECK_VERSION;
            } else {
                String status = updateResult.optString("retcode");
                // A retcode of "0" means no update is offered, so the result is up to date without
                // buildid ever being read.
                if (status.equals("0")) {
                    DebugLog.debug("Update Log :  http return null");
                    state = CheckVersionState.ALREADY_UP_TO_DATE;
                } else {
                    // 不同升级类型与各自的本地版本号比较
                    int versionCode = AppEnvironment.versionCode;
                    // The ROM type compares with the incremental version, CasterUpdate with its
                    // own code, and every other name with the app versionCode.
                    if("BaiduCasterDevice".equals(appName)){
                        versionCode = AppEnvironment.incrementalVersion;
                    }else if("CasterUpdate".equals(appName)){
                        versionCode = AppEnvironment.casterVersionCode;
                    }
                    int serverVersionCode = Integer.parseInt(updateResult.getString("buildid"));
                    // Only a strictly greater server build counts: server 120 against local 120
                    // gives ALREADY_UP_TO_DATE.
                    if (serverVersionCode > versionCode) {
                        // 检查一下本地是否已经完成下载
                        final File updateFile = new File(StoragePaths.storageDir + FileStringUtils.hashCodeString(fileName));
                        // The marker file is named by the hash string of fileName in the storage
                        // dir; an unreadable marker is deleted and buildid stays null, so the
                        // shortcut below is skipped.
                        if(updateFile.exists()){
                            String buildid = null;
                            try {
                                JSONObject jsonUpdate = new JSONObject(FileStringUtils.readFileToString(updateFile));
                                buildid = jsonUpdate.optString("buildid");
                            } catch (Exception e) {
                                updateFile.delete();
                            }
                            final File updateDownloadFile = new File(StoragePaths.storageDir + fileName);
                            // Both the downloaded file and a marker buildid at least equal to the
                            // server's are needed: a marker of 130 against a server build of 125
                            // returns ALREADY_DOWNLOADED and leaves downloadUrl unchanged.
                            if (updateDownloadFile.exists() && !(FileStringUtils.isNullOrEmpty(buildid)) && Integer.parseInt(buildid) >= serverVersionCode ) {
                                updateJson = updateResult.toString();
                                return CheckVersionState.ALREADY_DOWNLOADED;
                            }
                        }

                        // getString throws when appurl is absent, which ends as an error; an empty
                        // link is treated as no update.
                        downloadUrl = updateResult.getString("appurl");
                        if(FileStringUtils.isNullOrEmpty(downloadUrl)){
                            DebugLog.debug("Update Log : " + appName
                                    + " downloadUrl为null");
                            state = CheckVersionState.ALREADY_UP_TO_DATE;
                        }else{
                            //校验MD5是否为空
                            String md5 = updateResult.getString("md5");
                            if(FileStringUtils.isNullOrEmpty(md5)){
                                DebugLog.debug("Update Log : " + appName
                                        + " MD5为空");
                                state = CheckVersionState.ALREADY_UP_TO_DATE;
                            }else{
                                // updateJson is set only when both the link and the MD5 are
                                // present; the ROM type then reports the BREAKPOINT state and
                                // other types NEWER_VERSION_FOUND.
                                updateJson = updateResult.toString();
                                if("BaiduCasterDevice".equals(appName)){
                                    state = CheckVersionState.NEWER_VERSION_FOUND_BREAKPOINT;
                                }else{
                                    state = CheckVersionState.NEWER_VERSION_FOUND;
                                }
                            }

                        }

                    } else {
                        DebugLog.error("Already up to date", "Update Log : " + appName
                                + " 已经是最新版本");
                        state = CheckVersionState.ALREADY_UP_TO_DATE;
                    }
                }
            }
        } catch (Exception e) {
            state = CheckVersionState.ERROR_CHECK_VERSION;
            e.printStackTrace();
        }
        return state;
    }
}
