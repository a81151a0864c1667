package com.dalnonia.flashmemo.conservice;

/**
 * 数据库版本及对应的更新语句
 */
class DataVersion {
    /**
     * Pairs one database version number with its update SQL.
     */
    public int Version;//版本号
    public String Sql;//对应版本号的sql语句
}
