package com.baidu.tv.utils;

/**
 * <p>
 * 该类用于字符串操作
 * </p>
 * 
 */
public class StringUtils {

    /**
     * <p>
     * 检查字符串的空
     * </p>
     * 
     * @param string
     * @return 若字符串为空 -&gt; return true
     */
    public static boolean isEmpty(String string) {
        // Only null and "" count as empty; "  " does not.
        return string == null || "".equals(string);
    }
}
