/*
 * Declares an empty public class with no members.
 */
package com.baidu.vslib.utils;

public class Placeholder {
}
