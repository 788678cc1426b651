/*
 * A plain mutable pair of two public int values.
 */
package com.baidu.tv.bdlauncher.widget;

public class IntPair {

    public int first;
    public int second;

    public IntPair(int first, int second) {
        super();
        this.first = first;
        this.second = second;
    }

}
