/*
 * Stores login users in FMSysLoginUser across all users, with no userId filter, using loginName to
 * avoid duplicates. Adding skips names already present, and reads return null on a miss or an
 * error.
 */
package com.dalnonia.flashmemo.conservice;

import android.text.TextUtils;
import android.util.Log;

import com.dalnonia.flashmemo.contract.ISysLoginUserService;
import com.dalnonia.flashmemo.model.FMSysLoginUser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

class SysLoginUserServiceService extends BaseService implements ISysLoginUserService{


	private Dao<FMSysLoginUser,Object> daoSysLoginUser;

	public SysLoginUserServiceService(DatabaseOpenHelper helper) {
		super(helper);
		
		try {
			this.daoSysLoginUser = helper.getDao(FMSysLoginUser.class);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"SysLoginUserServiceService() error",e);
		}
	}
	
	@Override
	public Boolean addLoginUser(FMSysLoginUser loginUser)  {
		Boolean result = false;
		try{
			QueryBuilder<FMSysLoginUser,Object> queryBuilder = this.daoSysLoginUser.queryBuilder();
			queryBuilder.where().eq("loginName", loginUser.getLoginName());
			// An existing login name returns true without writing, so the stored record is not
			// refreshed from the new object; a null loginUser throws and gives false.
			if (queryBuilder.countOf()>0){
				result = true;
			}
			else
			{
				result = this.daoSysLoginUser.create(loginUser)>0;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"addLoginUser error",e);
		}
		return result;
	}

	@Override
	public FMSysLoginUser getLoginUserByName(String loginName)
			 {
		FMSysLoginUser result = null;
		try{
			// Null or empty names return null without running a query.
			if(TextUtils.isEmpty(loginName)){
				return result;
			}
			QueryBuilder<FMSysLoginUser,Object> queryBuilder = this.daoSysLoginUser.queryBuilder();
			queryBuilder.where().eq("loginName", loginName);
			result = queryBuilder.queryForFirst();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"getLoginUserByName error",e);
		}
		return result;
	}

	@Override
	public List<FMSysLoginUser> getLoginUserList() {
		List<FMSysLoginUser> result = null;
		try{
			// Returns every stored login user; null only when the query throws.
			result = this.daoSysLoginUser.queryForAll();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"getLoginUserList error",e);
		}
		return result;
	}

}
