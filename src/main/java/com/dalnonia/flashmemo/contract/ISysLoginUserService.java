package com.dalnonia.flashmemo.contract;

import com.dalnonia.flashmemo.model.FMSysLoginUser;

import java.util.List;

/**
 * Locally stored login users, listed all together or looked up by name.
 */
public interface ISysLoginUserService {
    /**
     * 添加本地用户列表
     * @param user
     * @return
     */
    public Boolean addLoginUser(FMSysLoginUser user);

    /**
     * 获取登录用户列表
     * @return
     */
    public List<FMSysLoginUser> getLoginUserList();

    /**
     * 根据name获取对应用户
     * @param name
     * @return
     */
    public FMSysLoginUser getLoginUserByName(String name);
}
