package com.dalnonia.flashmemo.contract;

import com.dalnonia.flashmemo.model.FMSysParam;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;

/**
 * System parameters keyed by PublicEnum.SysParams. Unlike IParamService, there is no flag overload
 * and no boolean getter.
 */
public interface ISysParamService {
    /**
     * 查询某个参数值
     * @param param
     * @return String
     */
    public String getParamValue(PublicEnum.SysParams param);

    /**
     * 查询某个参数
     * @param param
     * @return FMSysParam
     */
    public FMSysParam getParam(PublicEnum.SysParams param);

    /**
     * 添加新参数
     * @param param
     * @param value
     * @return Boolean
     */
    public Boolean addParam(PublicEnum.SysParams param, String value);

    /**
     * 更新参数
     * @param param
     * @param value
     * @return Boolean
     */
    public Boolean setParam(PublicEnum.SysParams param, String value);

    /**
     * 删除参数
     * @param param
     * @return Boolean
     */
    public Boolean deleteParam(PublicEnum.SysParams param);

}
