package com.dalnonia.flashmemo.contract;

import com.dalnonia.flashmemo.model.FMCategory;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Service contract for categories; the HashMap lists carry id=>name pairs, as the Javadoc below
 * states.
 */
public interface ICategoryService {
    /**
     * 根据id查询category
     * @param id
     * @return FMCategory
     */
    public FMCategory getCategoryById(String id);

    /**
     * Lookups of specially marked categories: the default one, the first one and the recycle one.
     */
    public FMCategory getDefaultCategory();
    public FMCategory getFirstCategory();
    public FMCategory getRecycleCategory();

    /**
     * 获取category列表
     * @return
     */
    public List<FMCategory> getCategoryList(Boolean includingDeleted);

    /**
     * 获取某一状态的category列表
     * @param state
     * @return
     */
    public List<FMCategory> getCategoryListByState(PublicEnum.ObjState state);

    /**
     * 根据当前appid获取category列表id=>name
     * @param currentAppId
     * @return
     */
    public ArrayList<HashMap<String, String >> findCategoriesByCurrentAppId(String currentAppId);

    /**
     * 获取所有的category列表id=>name
     * @return ArrayList<HashMap<String, String>>
     */
    public ArrayList<HashMap<String, String>> getAllCategories();

    /**
     * 根据当前的appId获取可用的category列表id=>name，并按名称排序
     * @param type
     * @return
     */
    public ArrayList<HashMap<String, String>> getAvaiableCategories(PublicEnum.Type type);

    /**
     * 添加category记录
     * @param category
     * @return boolean
     */
    public Boolean addCategory(FMCategory category);

    /**
     * 更新category记录
     * @param category
     * @return boolean
     */
    public Boolean updateCategory(FMCategory category);
    /**
     * Changes the single field named by key to value, instead of replacing the whole record.
     */
    public Boolean updateCategoryByLocal(
            String categoryId, PublicEnum.UpdateFieldsCategory key, Object value);
    /**
     * Marks the category with this id as first.
     */
    public Boolean setFirst(String id);

    /**
     * 根据id删除category
     * @param id
     * @return boolean
     */

    public Boolean deleteCategory(String id, Boolean isPhysicalDeletion);

    public Boolean isExist(String categoryName);



}
