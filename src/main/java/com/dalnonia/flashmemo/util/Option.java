package com.dalnonia.flashmemo.util;

/**
 * Production server base URLs. All end in a slash so request paths append directly.
 */
public class Option {
//以上下方是生产环境的host配置
    public static String APISERVER_HOST="https://api.memo-sync.example/v2/";
    public static String UCA_HOST="https://uca.memo-sync.example/";
    public static String UPDATE_HOST="https://10.0.58.8:8088/portal/";
    public static String INSTALLER_HOST="https://www.updates.example/";
}
