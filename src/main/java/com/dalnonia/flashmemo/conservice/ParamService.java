/*
 * Stores named parameters per user in the FMParam table, each row scoped by the current
 * PublicVariable.userId and keyed by the enum's toString name. Writes go through setParam, which
 * counts matching rows and then adds, updates or rebuilds. Reads go through getParam, with
 * getParamValue and getParamBoolValue adding defaults on top. Every method catches exceptions,
 * logs them, and returns false, null or an empty string rather than throwing.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import com.dalnonia.flashmemo.contract.IParamService;
import com.dalnonia.flashmemo.model.FMParam;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.dalnonia.simpleFunction.Encrypt;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

class ParamService extends BaseService implements IParamService {

	/**
	 * Stays null if getDao fails in the constructor; every later call then throws inside its own
	 * try and returns its fallback value.
	 */
	private Dao<FMParam,Object> daoParam;

	public ParamService (DatabaseOpenHelper helper){
		super(helper);
		try {
			this.daoParam = helper.getDao(FMParam.class);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"ParamService error",e);
		} 
	}

	@Override
	public Boolean addParam(PublicEnum.Params paramName,
			String paramValue)  {
		return this.addParam(paramName, paramValue, null);
		
	}
	
	/**
	 * Always inserts a new row with a fresh UUID id, without checking for an existing one, so
	 * callers wanting one row per name should go through setParam. Returns true only when create
	 * reports at least one row written.
	 */
	@Override
	public Boolean addParam(PublicEnum.Params paramName,
			String paramValue, String additionalValue)  {
		Boolean result = false;
		try{
			FMParam param = new FMParam();
			param.setId(Encrypt.getUUId());
			param.setParamName(paramName.toString());
			param.setParamValue(paramValue);
			param.setAddtionalValue(additionalValue);
			param.setUserId(PublicVariable.userId);
			
			result = daoParam.create(param)>0;
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"updateCategory error",e);
		}
		return result;
	}

	@Override
	public Boolean deleteParam(PublicEnum.Params paramName)  {
		
		Boolean result = false;
		try{
			DeleteBuilder<FMParam,Object> deleteBuilder = daoParam.deleteBuilder();
			Where<FMParam,Object> where = deleteBuilder.where();
			where.eq("userId", PublicVariable.userId).and().eq("paramName", paramName.toString());
			// Removes every row of the current user with this name, so duplicates all go; result
			// is set to true even when nothing matched, meaning only that the delete ran without
			// an exception.
			deleteBuilder.delete();
			result = true;
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"deleteParam error",e);
		}
		return result;
	}

	@Override
	public Boolean setParam(PublicEnum.Params paramName,
			String paramValue)  {
		return this.setParam(paramName, paramValue, null);
	}
	
	@Override
	public Boolean setParam(PublicEnum.Params paramName,
			String paramValue,String additionalValue)  {

		Boolean result = false;
		try {
			String currentUserId = PublicVariable.userId;
			QueryBuilder<FMParam, Object> queryBuilder = daoParam
					.queryBuilder();
			queryBuilder.where().eq("userId", currentUserId).and()
					.eq("paramName", paramName.toString());
			// Three cases: 0 rows inserts a new one, 1 row updates it in place, and 2 or more rows
			// are all deleted and replaced by a single fresh row, which restores one row per user
			// and name.
			long count = queryBuilder.countOf();
			if (count == 0) {
				result = this.addParam(paramName, paramValue,additionalValue);
			}
			else if (count == 1) {
				FMParam fmParam = this.getParam(paramName);
				fmParam.setParamValue(paramValue);
				fmParam.setAddtionalValue(additionalValue);
				daoUpdateById(daoParam, fmParam);
				result = true;
			}
			else{
				this.deleteParam(paramName);
				this.addParam(paramName, paramValue,additionalValue);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "setParam error", e);
		}
		return result;
	}

	@Override
	public String getParamValue(PublicEnum.Params paramName)  {
		String result = "";
		try {
			FMParam fmParam = this.getParam(paramName);
			// A missing row becomes "" so callers never get null from a lookup miss; an exception
			// also leaves "".
			result = (fmParam==null)?"":fmParam.getParamValue();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getParamValue error", e);
		}
		return result;
	}
	
	@Override
	public Boolean getParamBoolValue(PublicEnum.Params paramName,
			Boolean defaultValueIfNullOrEmpty) {
		Boolean result = defaultValueIfNullOrEmpty;
		try {
			String temValue = this.getParamValue(paramName);
			if (temValue==null||temValue.length()==0){
				return result;
			}
			else{
				// parseBoolean ignores case and yields true only for "true": "TRUE" gives true,
				// while "yes" or "1" give false; the default is used only for an empty value.
				result = Boolean.parseBoolean(temValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getParamValue error", e);
		}
		return result;
	}
	
	@Override
	public FMParam getParam(PublicEnum.Params paramName) {
		FMParam result = null;
		try{
			QueryBuilder<FMParam,Object> queryBuilder = daoParam.queryBuilder();
			queryBuilder.where().eq("userId", PublicVariable.userId).and().eq("paramName", paramName.toString());
			// queryForFirst returns null when nothing matches; with duplicate rows no order is
			// set, so which one comes first is not fixed here.
			result = queryBuilder.queryForFirst();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"getParam error",e);
		}
		return result;
	}
}
