package com.dalnonia.flashmemo.contract;

import com.dalnonia.flashmemo.model.FMPlatform;

import java.util.List;

/**
 * Imported-site records, found by name or by appId. The list form of setPlatform returns Void, so
 * callers can only ever get null back from it.
 */
public interface IPlatformService {
    /**
     * 根据网站名称获取该网站的信息
     * @param name
     * @return
     */
    public FMPlatform getPlatformByName(String name);

    /**
     * 获取已导入的网站列表
     * @return
     */
    public List<FMPlatform> getPlatformList();

    /**
     * 更新和插入导入网站状态
     * @return
     */
    public Void setPlatform(List<FMPlatform> platforms);

    /**
     * 设置某个网站的类型和状态
     * @param appId
     * @return
     */
    public Boolean setPlatform(String appId, String type, Boolean state);

    /**
     * 根据不同的appId获取不同的lastSyncTime
     * @param appId
     * @return
     */
    public String getLastSyncTime(String appId);

    /**
     * 根据不同的appId设置不同的lastSyncTime
     * @param appId
     * @return
     */
    public Boolean setLastSyncTime(String appId, String lastSyncTime);

    /**
     * 根据不同的appId查询不同的platform
     * @param appId
     * @return
     */
    public FMPlatform getPlatformByAppId(String appId);
}
