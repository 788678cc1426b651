/*
 * Runs UpdateManager.checkVersion off the main thread and broadcasts the outcome. The broadcast
 * always carries the state name and app name, and adds the update JSON and download URL when a
 * newer version was found or is already downloaded. It reads the manager's config and the
 * updateJson and downloadUrl fields that checkVersion fills, so the values sent come from the same
 * check.
 */
package com.baidu.vslib.update;

import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.vslib.update.UpdateManager.CheckVersionState;
import com.baidu.vslib.utils.DebugLog;

class CheckUpdateTask extends AsyncTask<Void, Void, CheckVersionState> {
    final UpdateManager manager;

    CheckUpdateTask(UpdateManager updateManager) {
        this.manager = updateManager;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected CheckVersionState doInBackground(Void... params) {
        // The network request runs here in the background; checkVersion catches its own
        // exceptions, so errors arrive as ERROR_CHECK_VERSION.
        CheckVersionState state = manager.checkVersion(manager.getContext(), manager.config.getAppName(), manager.config.getFileName(), manager.config.getVersionKey());
        DebugLog.debug("Update Log : check result = " + state);
        return state;
    }

    @Override
    protected void onPostExecute(CheckVersionState result) {
        super.onPostExecute(result);
        sendResultBroadcast(result);
    }

    private void sendResultBroadcast(CheckVersionState result){
        Intent intent = new Intent("com.baidu.vslib.upgrade_check_result_minilauncher");
        intent.putExtra("result", result.name());
        intent.putExtra("type",manager.config.getAppName());
        // NEWER_VERSION_FOUND_BREAKPOINT is not in this test, so that state is sent without
        // updateJson or downloadUrl even though checkVersion set both.
        if(result == CheckVersionState.NEWER_VERSION_FOUND ||
                result == CheckVersionState.ALREADY_DOWNLOADED){
            DebugLog.debug("sendBroadcastForCheckResult updateJson "+manager.updateJson);
            intent.putExtra("updateJson",manager.updateJson);
            intent.putExtra("downloadUrl", manager.downloadUrl);
        }
        manager.context.sendBroadcast(intent);

    }
}
