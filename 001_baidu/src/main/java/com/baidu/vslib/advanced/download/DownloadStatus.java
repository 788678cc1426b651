package com.baidu.vslib.advanced.download;

import android.annotation.SuppressLint;

public class DownloadStatus {
	public static final String TAG = "Downloads";
	
	@SuppressLint("SdCardPath")
    private static String uploadDir = "/mnt/sdcard/baidu/BaiduCaster/Upload/";

    /**
     * 检测状态码是否表示错误
     * 
     * @param status
     *            http请求状态码
     * @return true:状态码在400到599之间
     */
    public static boolean isError(int status) {
        return (status >= 400 && status < 600);
    }

    /**
     * 检测此次HTTP请求是否成功
     * 
     * @param status
     *            http请求状态码
     * @return true:状态码为2xx或在1000到2000之间
     */
    public static boolean isSuccess(int status) {
        // 1000 to 2000 inclusive also counts as success, besides the 2xx codes.
        return (status >= 200 && status < 300) || (status >= 1000 && status <= 2000);
    }

    /**
     * A download has started if it's currently running or needs to be resumed
     */
    public static boolean isStarted(int status) {
        return status == 192
                || status == 197;
    }
    
    public static String getUploadDir() {
        return uploadDir;
    }

	/*
	 * 下载任务的状态码，自11259375起递增
	 */
	private static int codeCounter = 11259375;
	public static final int WAITING_FOR_RESOURCE = codeCounter++;

	public static final int STATUS_PAUSED_ERROR = codeCounter++;

}
