package com.cynoro.qiuzhimianshi.util;

/**
 * 常量类
 */
public class Constants {

    /** 监听器value */
    public static final String PATH_LISTENER = "path";
    /** 监听器value */
    public static final String TITLE_LISTENER = "title";
}
