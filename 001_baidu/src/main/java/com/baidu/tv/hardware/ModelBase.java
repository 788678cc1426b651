/*
 * An empty abstract base class with no members, extended by MacAddressHelper.
 */
package com.baidu.tv.hardware;

public abstract class ModelBase {

}
