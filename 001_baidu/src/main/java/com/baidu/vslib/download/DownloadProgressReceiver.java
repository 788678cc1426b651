/*
 * Routes the dialog's broadcasts to DownloadDialog: progress, new file size or finish, for the
 * dialog's own download id only.
 */
package com.baidu.vslib.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadProgressReceiver extends BroadcastReceiver
{
  final DownloadDialog dialog;

  DownloadProgressReceiver(DownloadDialog dialog)
  {	  
	super();
    this.dialog = dialog;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // A broadcast for another download, or one with no id extra, is dropped.
    if (dialog.downloadInfo.getId() != intent.getIntExtra("com.baidu.vslib.download.intent_extra.downloadInfo_id", 0))
      return;
    // ACTION_MEDIA_MOUNTED matches none of these branches, so it passes the id check with no
    // effect.
    if (intent.getAction().equals("com.baidu.vslib.download.download_dialog_minilauncher.update_dialog_progressbar"))
      dialog.updateProgress(intent.getIntExtra("com.baidu.vslib.download.intent_extra.rate", 0));
    else if (intent.getAction().equals("com.baidu.vslib.download.download_dialog_minilauncher.finish_dialog"))
      dialog.finishDialog();
    else if (intent.getAction().equals("com.baidu.vslib.download.download_dialog_minilauncher.set_file_size"))
      dialog.setMaxProgress(intent.getIntExtra("com.baidu.vslib.download.intent_extra.file_size", 0));
  }
}
