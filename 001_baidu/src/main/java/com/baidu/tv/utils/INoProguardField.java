package com.baidu.tv.utils;

/**
 * 防止proguard删除字段
 * 
 */
public interface INoProguardField {

}
