package com.dalnonia.flashmemo.contract;

import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMResource;
import com.dalnonia.flashmemo.model.FMResourceToAsset;
import com.dalnonia.flashmemo.model.FMSearch;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;

import java.util.HashMap;
import java.util.List;

/**
 * Service contract for assets, their resources, and the link records that join an asset to a
 * resource.
 */
public interface IAssetService {
    /**
     * 根据id查询FMAsset
     * @param id
     * @return FMAsset
     */
    public FMAsset getAssetById(String id);
    /**
     * Same lookup as the one-argument form; with isContainedContent false the contents are not read.
     */
    public FMAsset getAssetById(String id, Boolean isContainedContent);
    /**
     * Filtered listing driven by the criteria in an FMSearch.
     */
    public List<FMAsset> getAssetList(FMSearch search);

    /**
     * 根据类别id，查询所有Asset
     * @return List<FMAsset>
     */
    public List<FMAsset> getAssetListByCategoryId(String categoryId);
    public List<FMAsset> getAssetListByCategoryId(String categoryId, Boolean isContainedContent);

    /**
     * 记录总数
     * @return long
     */
    public long getRecordCount();

    /**
     * 某一类别下的记录总数
     * @param categoryId
     * @return long
     */
    public long getRecordCountByCategoryId(String categoryId);

    /**
     * 添加Asset记录
     * @param asset
     * @return boolean
     */
    public boolean addAsset(FMAsset asset, List<FMResource> resources);

    /**
     * 更新Asset记录, 同时能更新关联的resources
     * @param assetMap
     * @param updateResources
     * @return boolean
     */
    public boolean updateAsset(HashMap<FMAsset, List<FMResource>> assetMap, boolean updateResources);
    /**
     * Batch add: each map key is an asset, and its value is the list of resources added with it.
     */
    public boolean addAsset(HashMap<FMAsset, List<FMResource>> assetMap);
    public boolean updateAsset(FMAsset asset);
    public boolean updateAsset(FMAsset asset, List<FMResource> resources, boolean overWriteResource);

    /**
     * 根据id进行删除,且通知服务器进行同步,添加删除信息
     * @param id
     * @param defaultDel false进行逻辑插入(逻辑删除), true进行物理删除
     * @return boolean
     */
    public boolean deleteAsset(String id, boolean defaultDel);
    /**
     * Batch form of deleteAsset; defaultDel has the same meaning for every id in the list.
     */
    public boolean deleteAsset(List<String> list, boolean defaultDel);

    /**
     * 更新本地asset。里面没有删除同步资源
     * @param id
     * @param valueMap
     * @param resources
     * @return
     */
    public boolean updateAssetByLocal(String id, HashMap<PublicEnum.UpdateFieldsAsset, Object> valueMap, List<FMResource> resources);

    /**
     * 添加resource,只插入和delete，不能update
     * @param res
     * @return Boolean
     */
    public Boolean addResource(FMResource res, String objId, PublicEnum.ObjState deleteFlag);

    /**
     * 根据id查询resource
     * @param id
     * @return FMResource
     */
    public FMResource getResourceById(String id);

    /**
     * 根据assetId获取资源列表
     * @param assetId
     * @return
     */
    public List<FMResource> getResourceListByAssetId(String assetId);
    /**
     * Overload that also filters by the ObjState passed as deleteFlag.
     */
    public List<FMResource> getResourceListByAssetId(String assetId, PublicEnum.ObjState deleteFlag);

    /**
     * 根据id进行删除资源,并且通知服务器进行同步
     * @param id
     * @param objectId
     * @return boolean
     */
    public boolean dropResource(String id, String objectId);

    /**
     * Both set the ObjState of link records: this one by asset id, the next one by a single link
     * id.
     */
    public boolean updateMapStateByAssetId(String id, PublicEnum.ObjState deleteFlag);
    public boolean updateMapStateById(String id, PublicEnum.ObjState deleteFlag);

    /**
     * 根据id获取关系表
     * @param id
     * @return
     */
    public FMResourceToAsset getResourceToAsset(String id);

    /**
     * 根据assetId和resId获得关系表
     * @param assetId
     * @param resId
     * @return
     */
    public FMResourceToAsset getResourceToAsset(String assetId, String resId);

    /**
     * Link records looked up from either side: all links of one asset, or all links of one
     * resource.
     */
    public List<FMResourceToAsset> getResourceToAssetListByAssetId(String assetId);

    public List<FMResourceToAsset> getResourceToAssetListByResourceId(String resId);

}
