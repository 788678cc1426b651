package com.baidu.tv.utils;

/**
 * 防止proguard删除方法
 * 
 */
public interface INoProguardMethod {

}
