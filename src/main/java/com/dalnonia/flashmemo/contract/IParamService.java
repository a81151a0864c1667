package com.dalnonia.flashmemo.contract;

import com.dalnonia.flashmemo.model.FMParam;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;

/**
 * Parameters keyed by PublicEnum.Params; ISysParamService keeps a separate set keyed by
 * PublicEnum.SysParams.
 */
public interface IParamService {
    /**
     * 查询某个参数值
     * @param param
     * @return String
     */
    public String getParamValue(PublicEnum.Params param);

    /**
     * 查询某个参数
     * @param param
     * @return FMParam
     */
    public FMParam getParam(PublicEnum.Params param);

    /**
     * 查询某个参数值，转化成Boolean
     * @param param
     * @param defaultIfEmpty
     * @return Boolean
     */
    public Boolean getParamBoolValue(PublicEnum.Params param, Boolean defaultIfEmpty);

    /**
     * 添加新参数
     * @param param
     * @param value
     * @return Boolean
     */
    public Boolean addParam(PublicEnum.Params param, String value);
    /**
     * Overload that also stores a flag string alongside the value.
     */
    public Boolean addParam(PublicEnum.Params param, String value, String flag);

    /**
     * 更新参数
     * @param param
     * @param value
     * @return Boolean
     */
    public Boolean setParam(PublicEnum.Params param, String value);
    /**
     * Same as the two-argument setParam, with the flag string stored too.
     */
    public Boolean setParam(PublicEnum.Params param, String value, String flag);

    /**
     * 删除参数
     * @param param
     * @return Boolean
     */
    public Boolean deleteParam(PublicEnum.Params param);

}
