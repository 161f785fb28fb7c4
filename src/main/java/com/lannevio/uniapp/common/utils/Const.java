package com.lannevio.uniapp.common.utils;

/**
 * 接口地址常量
 */
public class Const {
    /**
     * ERP 接口地址，调用时在后面拼接 apiNumber 对应的方法名
     */
    public static String host = "https://www.erp-service.example/erpapi/api?apiNumber=";
}
