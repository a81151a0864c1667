package com.dalnonia.flashmemo.contract;

import com.dalnonia.flashmemo.model.FMObjDelete;

import java.util.List;

/**
 * Records of deleted objects, removed by id or by value1/value2 and read back per object type.
 */
public interface IObjDeleteService {
    /**
     * 根据id删除objId
     * @param ids
     * @return Boolean
     */
    public Boolean deleteByObjIds(String[] ids);
    public Boolean deleteByObjId(String id);
    /**
     * 根据id删除value1
     * @param value1
     * @return Boolean
     */
    public Boolean deleteByValue1(String value1);
    /**
     * Removes the records that match both value1 and value2.
     */
    public Boolean deleteByValue12(String value1, String value2);

    /**
     * 添加已经删除对象的id
     * @param objDelete
     * @return Boolean
     */
    public Boolean addObjDelete(FMObjDelete objDelete);

    public List<FMObjDelete> getObjDeleteList(int objType);
}
