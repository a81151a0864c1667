package com.dalnonia.flashmemo.contract;

import com.dalnonia.flashmemo.model.FMUserInfo;

/**
 * Reads and writes a single FMUserInfo; getUserInfo takes no key.
 */
public interface IUserInfoService {
    /**
     * 获取用户信息
     * @return
     */
    public FMUserInfo getUserInfo();

    /**
     * 设置用户信息
     * @param userInfo
     * @return
     */
    public Boolean setUserInfo(FMUserInfo userInfo);
}
