/*
 * Supplies the app name, the local file name and the version key that an update check sends to the
 * server and uses to find local files.
 */
package com.baidu.vslib.update;

public interface UpdateConfig {

	public String getVersionKey();

	public String getFileName();

	public String getAppName();

}
