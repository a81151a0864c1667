/*
 * Manages categories for the current user and app, whose ids come from PublicVariable and filter
 * most queries. Writes go through ORMLite DAOs created in the constructor, with partial updates
 * through the inherited daoUpdateById and raw SQL on the inherited database handle. Local edits
 * mark a stored category as edited and record the changed field names. Deletion writes a deletion
 * record, can move assets to the default category, and runs inside one transaction. The list
 * builders turn categories into string maps for display, putting the category named 默认 first and
 * the one named 废件箱 last.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import com.dalnonia.flashmemo.contract.ICategoryService;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMCategory;
import com.dalnonia.flashmemo.model.FMObjDelete;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.dalnonia.simpleFunction.Common;
import com.dalnonia.simpleFunction.TimeConvert;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//分类接口实现类
class CategoryService extends BaseService implements ICategoryService {
    private Dao<FMCategory, Object> daoCategory;
    private Dao<FMObjDelete, Object> daoObjDelete;
    private Dao<FMAsset, Object> daoAssset;

    /**
     * A failed DAO lookup is logged and leaves that DAO and any fetched after it null, yet the
     * object is still constructed.
     */
    public CategoryService(DatabaseOpenHelper dbHelper) {
        super(dbHelper);

        try {
            daoCategory = dbHelper.getDao(FMCategory.class);
            daoObjDelete = dbHelper.getDao(FMObjDelete.class);
            daoAssset = dbHelper.getDao(FMAsset.class);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "CategoryService() error", ex);
        }
    }

    //添加分类
    @Override
    public Boolean addCategory(FMCategory category) {
        Boolean ret = false;
        try {
            // 判断该分类是否存在
            QueryBuilder<FMCategory, Object> qb = daoCategory.queryBuilder();
            qb.where().eq("userId", PublicVariable.userId).and()
                    .eq("categoryName", category.getCategoryName());

            if (qb.countOf() > 0) {
                return ret;
            }

            // Owner and library id are always overwritten, while app id and state are filled in
            // only when the caller left them null, so a new category defaults to the Add state.
            category.setUserId(PublicVariable.userId);
            if (category.getAppId() == null) {
                category.setAppId(PublicVariable.appId);
            }

            category.setLibraryId("10000");

            if (category.getState() == null) {
                category.setState(PublicEnum.ObjState.Add);
            }

            int r = daoCategory.create(category);
            ret = r > 0;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "addCategory error", ex);
        }

        return ret;
    }

    //修改分类
    @Override
    public Boolean updateCategory(FMCategory category) {
        Boolean ret = false;
        try {
            if (category == null) {
                return ret;
            }

            // A null or empty id returns false before any query is made.
            if (category.getCategoryId() == null || category.getCategoryId().length() == 0) {
                return ret;
            }

            // True only when at least one row changed; null fields of the argument leave their
            // columns untouched.
            ret = daoUpdateById(daoCategory, category) > 0;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "updateCategory error", ex);
        }

        return ret;
    }

    //设置默认类别
    @Override
    public Boolean setFirst(String CategoryId) {
        Boolean ret = false;
        try {
            if (CategoryId == null || CategoryId.length() == 0) {
                return ret;
            }

            // 判断该分类是否存在
            FMCategory categoryTmp = getCategoryById(CategoryId);
            if (categoryTmp == null) {
                return ret;
            }

            FMCategory category = new FMCategory();
            category.setCategoryId(CategoryId);
            category.setIsFirst(true);
            // Clears the flag on every category of this user and app that has it, then sets it on
            // the target, so after both updates the target is the only flagged row.
            UpdateBuilder<FMCategory, Object> ub = daoCategory.updateBuilder();
            ub.where().eq("userId", PublicVariable.userId).and()
                    .eq("appId", PublicVariable.appId).and()
                    .eq("isFirst", true);
            ub.updateColumnValue("isFirst", false);
            ub.update();
            daoUpdateById(daoCategory, category);
            // True is returned once both updates ran without an exception, whatever row count the
            // second update reported.
            ret = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "setFirst error", ex);
        }

        return ret;
    }

    //本地更新分类
    @Override
    public Boolean updateCategoryByLocal(String CategoryId, PublicEnum.UpdateFieldsCategory updateField, Object objToUpdate) {
        Boolean ret = false;
        try {
            if (CategoryId == null || CategoryId.length() == 0) {
                return ret;
            }

            // 判断该分类是否存在
            FMCategory categoryTmp = getCategoryById(CategoryId);
            if (categoryTmp == null) {
                return ret;
            }

            FMCategory category = new FMCategory();
            category.setCategoryId(CategoryId);

            // A category still in the Add state keeps that state; otherwise the field name is
            // merged into the stored update field list through Common.addFieldToFields and the
            // state becomes Edit.
            if (categoryTmp.getState() != PublicEnum.ObjState.Add) {
                category.setUpdateFields(Common.addFieldToFields(categoryTmp.getUpdateFields(),
                        updateField.toString()));
                category.setState(PublicEnum.ObjState.Edit);
            }

            // Only the name and first-choice values are written here; for IsFirst the objToUpdate
            // value is not read and the flag is always set to true, and other enum values change
            // only the state and field list.
            if (updateField == PublicEnum.UpdateFieldsCategory.CategoryName) {
                category.setCategoryName(objToUpdate.toString());
            }
            else if (updateField == PublicEnum.UpdateFieldsCategory.IsFirst) {
                category.setIsFirst(true);

                // 置为0
                UpdateBuilder<FMCategory, Object> ub = daoCategory.updateBuilder();
                ub.where().eq("userId", PublicVariable.userId).and()
                        .eq("appId", PublicVariable.appId).and()
                        .eq("isFirst", true);
                ub.updateColumnValue("isFirst", false);
                ub.update();
            }

            // Its row count is not checked; any outcome without an exception returns true.
            daoUpdateById(daoCategory, category);
            ret = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "updateCategoryByLocal error", ex);
        }

        return ret;
    }

    //删除分类
    @Override
    public Boolean deleteCategory(String CategoryId, Boolean isSyn) {
        // The transaction starts before the argument checks; each early return passes through
        // finally, which ends it without marking success, so nothing done inside is committed.
        db.beginTransaction();

        try {
            if (CategoryId == null || CategoryId.length() == 0) {
                return false;
            }

            long delStamp = TimeConvert.getCurrentStamp();

            // 判断该分类是否存在
            FMCategory category = getCategoryById(CategoryId);
            if (category == null) {
                return false;
            }

            // A default category must exist to take over the first-choice flag and the assets;
            // without one nothing is removed.
            FMCategory categoryDef = getDefaultCategory();
            if (categoryDef == null) {
                return false;
            }

            // When the deleted category is the first choice, the flag moves to the default
            // category; this nested update runs inside the same transaction and is rolled back
            // with it.
            if (category.getIsFirst()) {
                updateCategoryByLocal(categoryDef.getCategoryId(),
                        PublicEnum.UpdateFieldsCategory.IsFirst, true);
            }

            // 记录删除信息
            FMObjDelete objDelete = new FMObjDelete();
            // The record stores the category id, object type 2, owner, app and the timestamp taken
            // before the lookups.
            objDelete.setObjId(CategoryId);
            objDelete.setObjType(2);
            objDelete.setUserId(PublicVariable.userId);
            objDelete.setAppId(PublicVariable.appId);
            objDelete.setDelTimeStamp(delStamp);
            daoObjDelete.create(objDelete);

            // 删除分类
            daoCategory.deleteById(CategoryId);

            // When isSyn is false, the deletion record just written is removed again by object id
            // and app, and the assets are moved; when it is true, the record stays and assets keep
            // their category id.
            if (isSyn == false) {
                // 删除删除表中的数据
                DeleteBuilder<FMObjDelete, Object> deleteObjectDeleteBuilder = daoObjDelete
                        .deleteBuilder();
                deleteObjectDeleteBuilder.where().eq("objId", CategoryId)
                        .and().eq("appId", PublicVariable.appId);
                deleteObjectDeleteBuilder.delete();

                if (categoryDef != null) {
                    String sql = "UPDATE fm_asset SET categoryId=?,OriCategoryId=? WHERE categoryId=?";

                    // Example: deleting category c7 with default category c1 gives every asset
                    // whose categoryId is c7 the categoryId c1 and the OriCategoryId c7.
                    db.execSQL(sql,
                            new Object[]{categoryDef.getCategoryId(), category.getCategoryId(), category.getCategoryId()});
                }
            }

            // Reached only when every step succeeded; an exception skips it, so the finally block
            // ends the transaction without committing.
            db.setTransactionSuccessful();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "deleteCategory error", ex);
        }
        finally {
            db.endTransaction();
        }

        return false;
    }

    //判断分类是否存在
    @Override
    public Boolean isExist(String categoryName) {
        Boolean ret = false;

        try {
            QueryBuilder<FMCategory, Object> qb = daoCategory.queryBuilder();
            // Unlike the duplicate check in addCategory, this one also filters by app id.
            qb.where().eq("userId", PublicVariable.userId).and()
                    .eq("appId", PublicVariable.appId).and()
                    .eq("categoryName", categoryName);
            ret = qb.countOf() > 0;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "isExist error", ex);
        }

        return ret;
    }

    //id获取分类
    @Override
    public FMCategory getCategoryById(String CategoryId) {
        FMCategory ret = null;
        try {
            // Not filtered by user or app; returns null when the id is absent or the query fails.
            ret = daoCategory.queryForId(CategoryId);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "getCategoryById error", ex);
        }

        return ret;
    }

    //获取默认分类
    @Override
    public FMCategory getDefaultCategory() {
        FMCategory ret = null;

        try {
            QueryBuilder<FMCategory, Object> qb = daoCategory.queryBuilder();
            // The default category is the row whose flag equals 1; queryForFirst gives null when
            // none matches, as does any logged exception.
            qb.where().eq("userId", PublicVariable.userId).and()
                    .eq("appId", PublicVariable.appId).and()
                    .eq("flag", 1);
            ret = qb.queryForFirst();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "getDefaultCategory error", ex);
        }

        return ret;
    }

    //获取首选分类
    @Override
    public FMCategory getFirstCategory() {
        FMCategory ret = null;
        try {
            QueryBuilder<FMCategory, Object> qb = daoCategory.queryBuilder();
            // Only the first flagged row is returned, even if several carry the flag.
            qb.where().eq("userId", PublicVariable.userId).and()
                    .eq("appId", PublicVariable.appId).and()
                    .eq("isFirst", true);
            ret = qb.queryForFirst();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "getFirstCategory error", ex);
        }

        return ret;
    }

    //获取废件箱分类节点
    @Override
    public FMCategory getRecycleCategory() {
        FMCategory ret = null;

        try {
            QueryBuilder<FMCategory, Object> qb = daoCategory.queryBuilder();
            // The recycle category is the row whose flag equals 9; null is returned when none
            // matches.
            qb.where().eq("userId", PublicVariable.userId).and()
                    .eq("appId", PublicVariable.appId).and()
                    .eq("flag", 9);
            ret = qb.queryForFirst();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "getRecycleCategory error", ex);
        }

        return ret;
    }

    //分类状态获取
    @Override
    public List<FMCategory> getCategoryListByState(PublicEnum.ObjState state) {
        List<FMCategory> items = null;

        try {
            QueryBuilder<FMCategory, Object> qb = daoCategory.queryBuilder();
            qb.where().eq("userId", PublicVariable.userId).and()
                    .eq("appId", PublicVariable.appId).and()
                    .eq("state", state.toString());

            items = qb.query();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "getRecycleCategory error", ex);
        }

        return items;
    }

    //获取分类清单
    @Override
    public List<FMCategory> getCategoryList(Boolean isContainRecycle) {
        List<FMCategory> items = null;

        try {
            QueryBuilder<FMCategory, Object> qb = daoCategory.queryBuilder();
            Where<FMCategory, Object> where = qb.where();
            where.eq("userId", PublicVariable.userId).and()
                    .eq("appId", PublicVariable.appId);
            // Rows with flag 9 are left out only when false is passed; the results are then sorted
            // by name in ascending order.
            if (isContainRecycle == false) {
                where.and().ne("flag", 9);
            }

            qb.orderBy("categoryName", true);

            items = qb.query();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "getCategoryList error", ex);
        }

        return items;
    }

    public ArrayList<FMCategory> findCategories(String fieldName, Object value) {
        ArrayList<FMCategory> categories = new ArrayList<FMCategory>();

        try {
            // On a SQLException the empty list created above is returned; other exceptions are not
            // caught here.
            categories = (ArrayList<FMCategory>) daoCategory.queryForEq(fieldName, value);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return categories;
    }

    /** (non-Javadoc)
     * @see com.dalnonia.flashmemo.contract.ICategoryService#findCategoriesByCurrentAppId(java.lang.String)
     */
    @Override
    public ArrayList<HashMap<String, String>> findCategoriesByCurrentAppId(String mainCategoryId) {
        // Every category, including the recycle one, is fetched; each other row gets a map with
        // name, id, isPrimary and its asset count in parentheses, counted by a separate query per
        // category.
        List<FMCategory> categories = getCategoryList(true);
        ArrayList<HashMap<String, String>> views = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> trashMap = new HashMap<String, String>();
        try {
            for (FMCategory category : categories) {
                HashMap<String, String> map = new HashMap<String, String>();
                QueryBuilder<FMAsset, Object> qb = daoAssset.queryBuilder();
                qb.setCountOf(true);
                qb.where().eq("categoryId", category.getCategoryId());
                long count = daoAssset.countOf(qb.prepare());
                Log.i("category", category.getCategoryId() + "   " + category.getCategoryName());
                // The 废件箱 row goes into its own map and is held back so it can be appended last.
                if ("废件箱".equals(category.getCategoryName().trim())) {
                    trashMap.put("name", category.getCategoryName());
                    trashMap.put("id", category.getCategoryId());
                    trashMap.put("assetNo", "(" + count + ")");
                    continue;
                } else if ("默认".equals(category.getCategoryName().trim())) {
                    // Each 默认 row is inserted at the front, ahead of the rows already placed in
                    // sorted order; the map is added before it is filled, and the puts below still
                    // appear because it is the same object.
                    views.add(0, map);
                } else {
                    views.add(map);
                }
                map.put("name", category.getCategoryName());
                map.put("id", category.getCategoryId());
                map.put("isPrimary", category.getIsFirst().toString());
                map.put("assetNo", "(" + count + ")");
            }
            // Example: sorted names A, B, 默认, 废件箱 give the rows 类别 header, 默认, A, B, 废件箱; the
            // header has an empty id and an empty count.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", "类别");
            map.put("id", "");
            map.put("assetNo", "");
            views.add(0, map);
            // When no category carries that name, the appended trash map is empty.
            views.add(views.size(), trashMap);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            Log.e(getClass().getName(), "query asset count error", ex);
        }
        return views;
    }

    /** (non-Javadoc)
     * 获取所有分类列表（废件箱排在最后）
     * @see com.dalnonia.flashmemo.contract.ICategoryService#getAllCategories()
     */
    @Override
    public ArrayList<HashMap<String, String>> getAllCategories() {
        // Same ordering as findCategoriesByCurrentAppId, but the maps carry no isPrimary entry and
        // the recycle name gets two leading spaces.
        List<FMCategory> categories = getCategoryList(true);
        ArrayList<HashMap<String, String>> views = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> trashMap = new HashMap<String, String>();
        try {
            for (FMCategory category : categories) {
                HashMap<String, String> map = new HashMap<String, String>();
                QueryBuilder<FMAsset, Object> qb = daoAssset.queryBuilder();
                qb.setCountOf(true);
                qb.where().eq("categoryId", category.getCategoryId());
                long count = daoAssset.countOf(qb.prepare());
                Log.i("category", category.getCategoryId() + category.getCategoryName());
                if ("废件箱".equals(category.getCategoryName().trim())) {
                    trashMap.put("name", "  " + category.getCategoryName());
                    trashMap.put("id", category.getCategoryId());
                    trashMap.put("assetNo", "(" + count + ")");
                    continue;
                } else if ("默认".equals(category.getCategoryName().trim())) {
                    views.add(0, map);
                } else {
                    views.add(map);
                }
                map.put("name", category.getCategoryName());
                map.put("id", category.getCategoryId());
                map.put("assetNo", "(" + count + ")");
            }

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", "类别");
            map.put("id", "");
            map.put("assetNo", "");
            views.add(0, map);
            views.add(views.size(), trashMap);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            Log.e(getClass().getName(), "query asset count error", ex);
        }
        return views;
    }

    /** (non-Javadoc)
     * 获取可用分类列表，仅在编辑资产时包含废件箱
     * @see com.dalnonia.flashmemo.contract.ICategoryService#getAvaiableCategories(PublicEnum.Type)
     */
    @Override
    public ArrayList<HashMap<String, String>> getAvaiableCategories(PublicEnum.Type type) {
        List<FMCategory> categories = getCategoryList(true);
        ArrayList<HashMap<String, String>> views = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> trashMap = new HashMap<String, String>();
        try {
            for (FMCategory category : categories) {
                HashMap<String, String> map = new HashMap<String, String>();
                QueryBuilder<FMCategory, Object> qb = daoCategory.queryBuilder();
                qb.setCountOf(true);
                qb.where().eq("categoryId", category.getCategoryId());
                Log.i("category", category.getCategoryId() + category.getCategoryName());
                // The recycle map is filled for every type except ADD_ASSET but is appended only
                // for EDIT_ASSET, so other types list no recycle row.
                if ("废件箱".equals(category.getCategoryName().trim())) {
                    if (type != PublicEnum.Type.ADD_ASSET) {
                        trashMap.put("name", category.getCategoryName());
                        trashMap.put("id", category.getCategoryId());
                    }
                    continue;
                }  else if ("默认".equals(category.getCategoryName().trim())) {
                    // 默认 rows go to the front; unlike the other list builders there is no header
                    // row and no asset count in these maps.
                    views.add(0, map);
                } else {
                    views.add(map);
                }
                map.put("name", category.getCategoryName());
                map.put("id", category.getCategoryId());
                map.put("isPrimary", category.getIsFirst().toString());
            }
            // For EDIT_ASSET the trash map goes last, and it is empty when no category carries
            // that name.
            if (type == PublicEnum.Type.EDIT_ASSET) {
                views.add(views.size() , trashMap);
            }
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            Log.e(getClass().getName(), "query asset count error", ex);
        }
        return views;
    }
}
