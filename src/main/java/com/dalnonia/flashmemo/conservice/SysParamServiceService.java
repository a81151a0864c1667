/*
 * Keeps system-wide parameters in FMSysParam, keyed only by the enum's name with no user scoping.
 * setParam counts matches and then inserts, updates or rebuilds, while reads go through getParam.
 * All failures are logged and turned into false or null.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import com.dalnonia.flashmemo.contract.ISysParamService;
import com.dalnonia.flashmemo.model.FMSysParam;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.simpleFunction.Encrypt;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

class SysParamServiceService extends BaseService implements ISysParamService{

	private Dao<FMSysParam,Object> daoSysParam;

	public SysParamServiceService(DatabaseOpenHelper helper){
		super(helper);
		try {
			this.daoSysParam = helper.getDao(FMSysParam.class);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"SysParamServiceService error",e);
		} 
	}
	
	@Override
	public Boolean addParam(PublicEnum.SysParams paramName,
			String paramValue)  {
		Boolean result = false;
		try{
			FMSysParam param = new FMSysParam();
			// A fresh UUID id is used on each insert and no existence check is made, so setParam
			// is the usual entry point.
			param.setId(Encrypt.getUUId());
			param.setParamName(paramName.toString());
			param.setParamValue(paramValue);
			
			result = daoSysParam.create(param)>0;
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"updateCategory error",e);
		}
		return result;
	}

	@Override
	public Boolean deleteParam(PublicEnum.SysParams paramName)  {
		Boolean result = false;
		try{
			DeleteBuilder<FMSysParam,Object> deleteBuilder = daoSysParam.deleteBuilder();
			Where<FMSysParam,Object> where = deleteBuilder.where();
			where.eq("paramName", paramName.toString());
			// Here true means at least one row was removed, so deleting a name that is absent
			// returns false.
			result = deleteBuilder.delete()>0;
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"deleteParam error",e);
		}
		return result;
	}

	@Override
	public Boolean setParam(PublicEnum.SysParams paramName,
			String paramValue)  {
		Boolean result = false;
		try {
			QueryBuilder<FMSysParam, Object> queryBuilder = daoSysParam
					.queryBuilder();
			queryBuilder.where().eq("paramName", paramName.toString());
			// 0 rows inserts, 1 row updates that row's value in place, and 2 or more rows are all
			// deleted and replaced by one fresh row.
			long count = queryBuilder.countOf();
			if (count == 0) {
				result = this.addParam(paramName, paramValue);
			}
			else if (count == 1) {
				FMSysParam fmsysParam = this.getParam(paramName);
				fmsysParam.setParamValue(paramValue);
				daoUpdateById(daoSysParam,fmsysParam);
				result = true;
			}
			else{
				this.deleteParam(paramName);
				this.addParam(paramName, paramValue);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "setParam error", e);
		}
		return result;
	}

	@Override
	public String getParamValue(PublicEnum.SysParams paramName)  {
		String result = null;
		try {
			// This looks up the row by name. If there is none, the dereference throws, and null is
			// returned.
			result = this.getParam(paramName).getParamValue();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getParamValue error", e);
		}
		return result;
	}

	@Override
	public FMSysParam getParam(PublicEnum.SysParams paramName) {
		FMSysParam result = null;
		try{
			QueryBuilder<FMSysParam,Object> queryBuilder = daoSysParam.queryBuilder();
			queryBuilder.where().eq("paramName", paramName.toString());
			// When several rows share the name, no order is set, so which one comes first is not
			// fixed; null comes back when none match.
			result = queryBuilder.queryForFirst();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"getParam error",e);
		}
		return result;
	}
}
