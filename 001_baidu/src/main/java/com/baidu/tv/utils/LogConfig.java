/*
 * Process-wide logging settings held in mutable public static fields. Logger consults only
 * enabled, which turns debug and info output on or off.
 */
package com.baidu.tv.utils;

public class LogConfig {

	/**
	 * 输出日志开关
	 */
	public static boolean enabled = true;

	/**
	 * 日志文件名前缀
	 */
	public static String logPrefix = "lib-utils-";

	/**
	 * 应用名称
	 */
	public static String appName = "bd-android-tv";

	/**
	 * 标签前缀
	 */
	public static String tag = "";

	/**
	 * 应用版本号
	 */
	public static String version = "1.0";

	/**
	 * 日志参数
	 */
	public static int level = 1;

	/**
	 * 日志存储文件后缀
	 */
	public static String suffix = "";

	/**
	 * 日志文件路径
	 */
	public static String logDir = "/mnt/sdcard/vendor/log/";

	/**
	 * 日志前缀
	 */
	public static String filePrefix = "lib-utils-";
}
