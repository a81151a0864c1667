/*
 * Reads and deletes FMObjDelete rows through an ORMLite DAO taken from the shared
 * DatabaseOpenHelper. Listing and the value-based deletes are limited to the PublicVariable userId
 * and appId read at call time, while deleting by object id matches rows of any user or app. Errors
 * inside the methods are logged under the inherited TAG and reported as null or false instead of
 * being thrown. The batch delete runs the single-id delete for each id inside one transaction on
 * the inherited db.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import com.dalnonia.flashmemo.contract.IObjDeleteService;
import com.dalnonia.flashmemo.model.FMObjDelete;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

class ObjDeleteServiceService extends BaseService implements IObjDeleteService {
    private Dao<FMObjDelete, Object> daoObjDelete;

    public ObjDeleteServiceService(DatabaseOpenHelper dbHelper) {
        super(dbHelper);

        try {
            // If getDao fails the field stays null, and every later call then throws inside its
            // own try and returns null or false.
            daoObjDelete = dbHelper.getDao(FMObjDelete.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "ObjDeleteServiceService() error", ex);
        }
    }

    @Override
    public List<FMObjDelete> getObjDeleteList(int objType) {
        // Stays null only on error; a query that matches nothing returns an empty list.
        List<FMObjDelete> list = null;
        try {
            QueryBuilder<FMObjDelete, Object> queryBuilder = daoObjDelete.queryBuilder();
            Where<FMObjDelete, Object> where = queryBuilder.where();
            where.eq("userId", PublicVariable.userId).and().eq("appId", PublicVariable.appId).and().eq("objType", objType);

            list = queryBuilder.query();
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "getObjDeleteList error", ex);
        }
        return list;
    }

    @Override
    public Boolean addObjDelete(FMObjDelete objDelete) {
        boolean result = false;
        try {
            // create returns the number of rows inserted, so more than zero means the row was
            // written.
            result = daoObjDelete.create(objDelete) > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "addObjDelete error", ex);
        }
        return result;
    }

    @Override
    public Boolean deleteByObjId(String objId) {
        boolean result = false;
        try {
            // A null or empty id returns false without running any delete.
            if (objId == null || objId.length() == 0) {
                return result;
            }
            DeleteBuilder<FMObjDelete, Object> deleteObjectDeleteBuilder = daoObjDelete.deleteBuilder();
            Where<FMObjDelete, Object> where = deleteObjectDeleteBuilder.where();
            where.eq("objId", objId);
            // False also when no row matched, not only on error.
            result = deleteObjectDeleteBuilder.delete() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "deleteByObjId error", ex);
        }
        return result;
    }

    @Override
    public Boolean deleteByValue1(String objValue1) {
        boolean result = false;
        try {
            if (objValue1 == null || objValue1.length() == 0) {
                return result;
            }
            DeleteBuilder<FMObjDelete, Object> deleteObjectDeleteBuilder = daoObjDelete.deleteBuilder();
            Where<FMObjDelete, Object> where = deleteObjectDeleteBuilder.where();
            where.eq("objValue1", objValue1).and().eq("userId", PublicVariable.userId).and().eq("appId", PublicVariable.appId);
            result = deleteObjectDeleteBuilder.delete() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "deleteByValue1 error", ex);
        }
        return result;
    }

    @Override
    public Boolean deleteByValue12(String objValue1, String objValue2) {
        boolean result = false;
        try {
            // Both values must be non-empty; either one blank returns false with nothing deleted.
            if (objValue1 == null || objValue1.length() == 0) {
                return result;
            }
            if (objValue2 == null || objValue2.length() == 0) {
                return result;
            }
            DeleteBuilder<FMObjDelete, Object> deleteObjectDeleteBuilder = daoObjDelete.deleteBuilder();
            Where<FMObjDelete, Object> where = deleteObjectDeleteBuilder.where();
            where.eq("objValue1", objValue1).and().eq("objValue2", objValue2).and().eq("userId", PublicVariable.userId).and().eq("appId", PublicVariable.appId);
            result = deleteObjectDeleteBuilder.delete() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "deleteByValue12 error", ex);
        }
        return result;
    }

    @Override
    public Boolean deleteByObjIds(String[] objIds) {
        // The transaction begins before the try and the finally always ends it; changes are
        // committed only if setTransactionSuccessful ran, so an error or empty input rolls back.
        db.beginTransaction();
        boolean result = false;
        try {
            if (objIds == null || objIds.length == 0) {
                return result;
            }
            for (String id : objIds) {
                // Per-id results are ignored: deleteByObjId catches its own errors and skips blank
                // ids, so one bad id neither stops the loop nor prevents the commit.
                deleteByObjId(id);
            }
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "deleteByObjIds error", ex);
        } finally {
            db.endTransaction();
        }
        return result;
    }

}
