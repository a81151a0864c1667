package com.dalnonia.flashmemo.contract;

import com.dalnonia.flashmemo.model.FMServerIndexs;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;

import java.util.List;

/**
 * Server index records, listed by type or as pages still to fetch, and added or removed by id.
 */
public interface IServerIndexService {
    /**
     * 获取serverIndex列表
     * @return
     */
    public List<FMServerIndexs> getToGetPageList();

    /**
     * 获取相对应的serverIndex列表
     * @param type
     * @return
     */
    public List<FMServerIndexs> getServerIndexList(PublicEnum.ServerIndexsType type);

    /**
     * 根据id获取serverIndex
     * @param id
     * @return
     */
    public FMServerIndexs getServerIndex(String id);

    /**
     * 新增serverIndex
     * @param serverIndex
     * @return
     */
    public Boolean addServerIndex(FMServerIndexs serverIndex);

    /**
     * 根据id删除serverIndex
     * @param id
     * @return
     */
    public Boolean deleteServerIndex(String id);

    /**
     * Batch removal that takes a whole list of ids.
     */
    public Boolean deleteServerIndex(List<String> idList);
}
