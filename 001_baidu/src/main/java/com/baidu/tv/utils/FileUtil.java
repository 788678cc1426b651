/*
 * Static helpers that read a text file, write a string to a file while external storage is
 * mounted, and delete a file or a directory tree. Failures are logged or printed rather than
 * thrown, and they surface as false or as an empty string.
 */
package com.baidu.tv.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {
	private static final String TAG = "FileUtil";


	public static String readFile(String path) {
		// 读取整个文件内容
		StringBuilder resultSb = new StringBuilder();

		try {
			BufferedReader reader = new BufferedReader(
					new FileReader(path));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line is rejoined with CRLF whatever the file's own line endings. The final
				// trim removes the last CRLF along with any outer whitespace, e.g. "a\nb\n" gives
				// "a\r\nb".
				resultSb.append(line).append("\r\n");
			}
			reader.close();
		} catch (FileNotFoundException e) {
			Logger.debug(TAG, "FileNotFoundException " + path);

		} catch (IOException e) {
			Logger.debug(TAG, "IOException " + path);
		}

		// A missing or unreadable file returns "", and so can a partly read one.
		return resultSb.toString().trim();
	}

	


	/**
	 * 字符串写入文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param content
	 *            写入内容
	 * @return 是否成功
	 */
	public static boolean writeFile(String filePath, String content) {
		return writeFile(filePath, content, "UTF-8");
	}

	public static boolean writeFile(String filePath,
			String content, String encoding) {
		boolean result = false;
		// 必须判断sdcard是否可写
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The mount check comes first, so null content with storage unmounted also returns
			// false.
			if (content == null) {
				return false;
			}
			try {
				File targetFile = new File(filePath);
				// 目标路径为文件夹时先删除
				if (targetFile.isDirectory()) {
					// A directory at the target path is removed with all its contents, so that the
					// stream below can create a file there.
					deleteFile(targetFile);
				}

				// FileOutputStream truncates an existing file, so the content replaces it rather
				// than being appended.
				FileOutputStream fos = new FileOutputStream(targetFile);
				fos.write(content.getBytes(encoding));
				fos.close();
				result = true;
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		} else {
			result = false;
		}
		return result;
	}

	

	/**
	 * Works depth-first: the contents of each directory go before the directory itself, since
	 * File.delete fails on a non-empty directory. It returns true whatever the individual deletes
	 * report.
	 */
	public static boolean deleteFile(File targetFile) {
		File[] files = targetFile.listFiles();
		if (files != null) {
			for (File childFile : files) {
				if (childFile.isDirectory()) {
					deleteFile(childFile);
					continue;
				}
				childFile.delete();
			}
		}
		targetFile.delete();
		return true;
	}

	
}
