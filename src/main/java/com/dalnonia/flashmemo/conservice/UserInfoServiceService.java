/*
 * Saves the FMUserInfo record, inserting it the first time its user id is seen and updating it
 * after that, and reads it back for the current PublicVariable.userId.
 */
package com.dalnonia.flashmemo.conservice;

import android.text.TextUtils;
import android.util.Log;

import com.dalnonia.flashmemo.contract.IUserInfoService;
import com.dalnonia.flashmemo.model.FMUserInfo;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.dalnonia.simpleFunction.Common;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

class UserInfoServiceService extends BaseService implements IUserInfoService {


	private Dao<FMUserInfo,Object> daoUserInfo;

	public UserInfoServiceService(DatabaseOpenHelper helper) {
		super(helper);
		
		try {
			this.daoUserInfo = helper.getDao(FMUserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"UserInfoServiceService() error",e);
		}
	}
	
	@Override
	public Boolean setUserInfo(FMUserInfo userInfo)  {
		Boolean result = false;
		try{
			if(userInfo==null){
				return result;
			}
			
			QueryBuilder<FMUserInfo,Object> queryBuilder = this.daoUserInfo.queryBuilder();
			queryBuilder.where().eq("userId", userInfo.getUserId());
			// On first insert an Origin parameter is set to a fresh key id through a new
			// ParamService before the user row is created; that parameter is stored under
			// PublicVariable.userId, not under userInfo's userId.
			if (queryBuilder.countOf()==0){
				ParamService paramService = new ParamService(helper);
				paramService.setParam(PublicEnum.Params.Origin, Common.getKeyId());
				
				result = this.daoUserInfo.create(userInfo)>0;
			}
			else
			{
				result = this.daoUpdateById(daoUserInfo, userInfo)>0;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"setUserInfo error",e);
		}
		return result;
	}


	@Override
	public FMUserInfo getUserInfo()  {
		FMUserInfo result = null;
		try{
			String user = PublicVariable.userId;
			if (TextUtils.isEmpty(user)){
				return result;
			}
			// queryForId uses the current user id as the primary key, so the lookup matches only
			// when the stored record's id equals that user id.
			result = this.daoUserInfo.queryForId(user);
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,"getUserInfo error",e);
		}
		return result;
	}

}
