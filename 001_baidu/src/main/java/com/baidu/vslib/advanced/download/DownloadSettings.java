/*
 * Plain settings holder with public, mutable fields and no logic; numeric and flag fields default
 * to zero or false and strings to null.
 */
package com.baidu.vslib.advanced.download;

/**
 * 下载设置
 *
 */
class DownloadSettings {
    /**
     *文件路径
     */
    public String filePath;
    /**
     * 文件url
     */
    public String url;
    /**
     * 文件名
     */
    public String fileName;
    /**
     * 文件md5
     */
    public String md5;
    /**
     * apk版本
     */
    public int versionCode = 0;
    public boolean forceUpdate = false;
    public int maxSize = 0;
    /**
     * 超时时间
     */
    public long timeout = 0;
}
