/*
 * String and file helpers: a null-or-empty test, uppercase hex of a byte array, reading and
 * writing a whole file as UTF-8, and the decimal text of a string's hashCode.
 */
package com.baidu.vslib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.http.util.EncodingUtils;

/**
 * 文件与String相关的工具方法
 */
public class FileStringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || "".equals(s);
	}

	/**
	 * 字节转16进制字符串,且都为大写
	 */
	public static String bytesToHex(byte[] bytes) {
		String hex = "";
		for (int offset = 0; offset < bytes.length; offset++) {
			// Masking to 0..255 stops sign extension. A single-digit value is zero-padded, so byte
			// -1 gives "FF" and byte 10 gives "0A".
			int bit = (bytes[offset] & 0x0FF);
			String buf = Integer.toHexString(bit);
			if (buf.length() == 1) {
				hex += "0" + buf;
			} else {
				hex += buf;
			}
		}
		return hex.toUpperCase();
	}

	/**
	 * @return 文件内容转换为String
	 */
	@SneakyThrows
	public static String readFileToString(File file) {
		String str = null;
		FileInputStream fis = new FileInputStream(file);
		// The buffer is sized by available() and filled by a single read call. @SneakyThrows lets
		// an IOException escape without a throws clause.
		int length = fis.available();
		byte[] buffer = new byte[length];
		fis.read(buffer);
		str = EncodingUtils.getString(buffer, "UTF-8");
		fis.close();
		return str;
	}
	
	/**
	 * 将String数据写入文件
	 */
	public static void writeStringToFile(File file, String contents)
			throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = contents.getBytes("UTF-8");
			out.write(buf);
			out.flush();
		} finally {
			out.close();
		}
	}
	
	public static String hashCodeString(String str) {
		// "a" gives "97"; a null argument throws NullPointerException.
		return String.valueOf(str.hashCode());
	}
	

}
