/*
 * Keeps one FMPlatform record per app id for the current PublicVariable.userId, holding its name,
 * authorization flag and last sync time. setPlatform upserts by looking the app id up first, the
 * list overload repeats that per item, and the sync-time methods read and patch the same row found
 * by getPlatformByAppId. Errors are logged and turned into false or null.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import com.dalnonia.flashmemo.contract.IPlatformService;
import com.dalnonia.flashmemo.model.FMPlatform;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.dalnonia.simpleFunction.Common;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

class PlatformService extends BaseService implements IPlatformService {

	private Dao<FMPlatform, Object> daoPlatform;

	public PlatformService(DatabaseOpenHelper helper) {
		super(helper);
		try {
			this.daoPlatform = helper.getDao(FMPlatform.class);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "PlatformService() error", e);
		}
	}

	@Override
	public Boolean setPlatform(String APP_ID, String platformName,
			Boolean isAuthorized)  {
		Boolean result = false;
		try {
			FMPlatform fmPlatform = new FMPlatform();
			fmPlatform.setUserId(PublicVariable.userId);
			fmPlatform.setAppId(APP_ID);
			fmPlatform.setIsAuthorized(isAuthorized);
			fmPlatform.setPlatformName(platformName);
			// This lookup decides insert versus update: an existing row's id is reused so the
			// update overwrites that row, otherwise a new key from Common.getKeyId is used for a
			// fresh insert.
			FMPlatform temPlatform = this.getPlatformByAppId(APP_ID);
			if (temPlatform != null) {
				fmPlatform.setId(temPlatform.getId());
				// The update's row count is not checked here; result becomes true once no
				// exception occurs.
				this.daoUpdateById(daoPlatform, fmPlatform);
			} else {
				fmPlatform.setId(Common.getKeyId());
				daoPlatform.create(fmPlatform);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "setPlatform error", e);
		}

		return result;
	}

	@Override
	public Void setPlatform(List<FMPlatform> platForms)  {

		// Null or empty lists do nothing; each item is saved on its own, so a failing item is
		// logged inside setPlatform and the loop carries on. The method always returns null.
		if (platForms != null && platForms.size()!=0) {
			for (FMPlatform temPlatform : platForms) {
				this.setPlatform(temPlatform.getAppId(),
						temPlatform.getPlatformName(),
						temPlatform.getIsAuthorized());
			}
		}
		return null;
	}

	@Override
	public FMPlatform getPlatformByAppId(String APP_ID)  {
		FMPlatform result = null;
		try {
			QueryBuilder<FMPlatform, Object> queryBuilder = this.daoPlatform
					.queryBuilder();
			queryBuilder.where().eq("appId", APP_ID).and()
					.eq("userId", PublicVariable.userId);
			result = queryBuilder.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getPlatformByAppId error", e);
		}
		return result;
	}

	@Override
	public FMPlatform getPlatformByName(String platformName)  {
		FMPlatform result = null;
		try {
			QueryBuilder<FMPlatform, Object> queryBuilder = this.daoPlatform
					.queryBuilder();
			queryBuilder.where().eq("userId", PublicVariable.userId).and()
					.eq("platformName", platformName);
			result = queryBuilder.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getPlatformByName error", e);
		}
		return result;
	}

	@Override
	public String getLastSyncTime(String APP_ID)  {
		String result = null;
		try{
			FMPlatform platform = this.getPlatformByAppId(APP_ID);
			// When no row exists for the app id, platform is null, this call throws, and the
			// caught exception leaves null as the result.
			result = platform.getLastSynTime();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"getLastSyncTime error",e);
		}
		return result;
	}

	@Override
	public Boolean setLastSyncTime(String APP_ID,
			String lastSyncTime)  {
		Boolean result = false;
		try {
			FMPlatform temPlatform = this.getPlatformByAppId(APP_ID);
			// Only id and lastSynTime are set on a fresh object before daoUpdateById; if no row
			// exists for the app id, getId throws and false is returned.
			FMPlatform fmPlatform = new FMPlatform();
			fmPlatform.setId(temPlatform.getId());
			fmPlatform.setLastSynTime(lastSyncTime);
			result = daoUpdateById(daoPlatform, fmPlatform)>0;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "setLastSyncTime error", e);
		}
		return result;
	}

	@Override
	public List<FMPlatform> getPlatformList() {
		List<FMPlatform> result = null;
		try{
			QueryBuilder<FMPlatform, Object> queryBuilder = this.daoPlatform.queryBuilder();
			// Filters only by user, so every platform of the current user comes back; null is
			// returned only when the query throws.
			queryBuilder.where().eq("userId", PublicVariable.userId);
			result  = queryBuilder.query();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"getPlatformList error",e);
		}
		return result;
	}

}
