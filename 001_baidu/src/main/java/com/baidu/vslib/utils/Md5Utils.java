/*
 * Computes MD5 digests as lowercase hex. md5Hex hashes a string's bytes and md5File a file's
 * contents, and both give 32 hex characters on success. md5Hex returns "" when MD5 is unavailable,
 * while md5File returns null on any failure.
 */
package com.baidu.vslib.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils{
    
    /**
     * md5加密，将字节转换为16进制编码
     */
    public static String md5Hex(String source) {
         MessageDigest MD5;
        String hex = "" ;
        try {
            MD5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so text outside ASCII can hash
            // differently where that charset differs.
            MD5.update(source.getBytes());
            byte[] messageDigest = MD5.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                int value = messageDigest[i];
                // Maps the signed byte into 0..255: -16 becomes 240 and prints as "f0". Values
                // below 16 get a leading zero, so every byte adds exactly two characters.
                value = (value < 0 ? 256 + value : value);
                if (value < 16) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(value));
            }
            hex = hexString.toString() ;
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(e.getMessage());
        }
        return hex;
    }

    /**
     * Streams the file in 8 KB chunks and returns the lowercase hex MD5 of its contents, or null
     * when the file can't be read.
     */
    public static String md5File(File file) {
        BufferedInputStream bis = null;
        MessageDigest digest = null;
        try {
            // 算法可更改为SHA1哦！
            digest = MessageDigest.getInstance("MD5");
            bis = new BufferedInputStream(new FileInputStream(
                    file.getAbsolutePath()));
            byte[] buffer = new byte[1024 * 8];
            int len = 0;
            // Each chunk goes into the running digest, so memory use stays at the buffer size
            // whatever the file length.
            while ((len = bis.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reuses the uppercase hex helper and lowercases its output to match md5Hex.
        return FileStringUtils.bytesToHex(digest.digest()).toLowerCase();
    }
    
    
}
