/*
 * Manages FMServerIndexs rows, fetched and deleted by their server asset id as primary key, and
 * listed for the current user by operation type. Deletions run inside one database transaction, so
 * a batch is removed entirely or not at all. Reads return null on a miss or an error.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import com.dalnonia.flashmemo.contract.IServerIndexService;
import com.dalnonia.flashmemo.model.FMServerIndexs;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.Arrays;
import java.util.List;

class ServerIndexsService extends BaseService implements IServerIndexService {

	private Dao<FMServerIndexs, Object> daoServerIndexs;

	public ServerIndexsService(DatabaseOpenHelper helper) {
		super(helper);
		try {
			this.daoServerIndexs = helper.getDao(FMServerIndexs.class);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "ServerIndexsService() error", e);
		}
	}

	@Override
	public Boolean addServerIndex(FMServerIndexs serverIndexs)  {
		Boolean result = false;
		try {
			// The caller supplies the whole row, id included; no existence check is made before
			// create.
			result = this.daoServerIndexs.create(serverIndexs) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "addServerIndex error", e);
		}
		return result;
	}

	@Override
	public Boolean deleteServerIndex(String serverAssetId)  {
		// Wraps the single id in a list so it shares the transactional path below.
		return this.deleteServerIndex(Arrays.asList(serverAssetId));
	}

	@Override
	public Boolean deleteServerIndex(List<String> serverAssetIds)  {

		Boolean result = false;
		// A null or empty list returns false without opening a transaction.
		if (serverAssetIds == null || serverAssetIds.size() == 0) {
			return result;
		}
		try {
			db.beginTransaction();
			for (String serverAssetId : serverAssetIds) {
				// Null or empty ids are skipped rather than failing the batch.
				if (serverAssetId != null && serverAssetId.length() != 0) {
					this.daoServerIndexs.deleteById(serverAssetId);
				}
			}
			// Reached only if every delete succeeded; if any throws, endTransaction in finally
			// rolls back all deletes done so far and false is returned.
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "deleteServerIndex error", e);
		} finally {
			db.endTransaction();
		}
		return result;
	}

	@Override
	public FMServerIndexs getServerIndex(String serverAssetId) {
		FMServerIndexs result = null;
		try {
			if (serverAssetId == null || serverAssetId.length() == 0) {
				return result;
			} else {
				result = this.daoServerIndexs.queryForId(serverAssetId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getServerIndex error", e);
		}
		return result;
	}

	@Override
	public List<FMServerIndexs> getServerIndexList(PublicEnum.ServerIndexsType serverIndexsType) {

		List<FMServerIndexs> result = null;
		try {
			QueryBuilder<FMServerIndexs, Object> queryBuilder = daoServerIndexs
					.queryBuilder();
			// The type is matched by its enum name; a null type throws on toString and null is
			// returned.
			queryBuilder.where().eq("userId", PublicVariable.userId).and()
					.eq("operaType", serverIndexsType.toString());
			result = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getServerIndexList error", e);
		}
		return result;
	}

	@Override
	public List<FMServerIndexs> getToGetPageList()  {
		List<FMServerIndexs> list = null;
		try{
			QueryBuilder<FMServerIndexs,Object> queryBuilder = daoServerIndexs.queryBuilder();
			// Selects the current user's rows whose type is either C or U, the two conditions
			// joined with and.
			Where<FMServerIndexs, Object> where =  queryBuilder.where();
			where.eq("userId", PublicVariable.userId);
			where.and().in("operaType", PublicEnum.ServerIndexsType.C.toString(),PublicEnum.ServerIndexsType.U.toString());
			list = queryBuilder.query();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"getServerIndexList error",e);
		}
		return list;
	}

}
