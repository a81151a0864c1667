/*
 * Fills the fm_tempForSearch table with a list of ids through raw SQL, replacing whatever it held
 * before.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import java.util.List;

class TempForSearchService extends BaseService {

	public TempForSearchService(DatabaseOpenHelper helper){
		super(helper);
	}

	public boolean setIds(List<String> ids){
		boolean result = true;
		// Clearing runs first and outside the transaction, so even null or empty input leaves the
		// table empty and returns true.
		clearTable();
		if(ids==null||ids.size()==0){
			return result;
		}
		try{
			db.beginTransaction();
			String sql = "INSERT INTO fm_tempForSearch(id) VALUES(?)";
			for (String id : ids) {
				// Null and empty ids are skipped; any SQL error rolls back this call's inserts and
				// returns false, while the earlier clear stays applied.
				if(id!=null&&id.length()!=0){
					db.execSQL(sql, new Object[]{id});	
				}
			}
			db.setTransactionSuccessful();
		}
		catch(Exception e){
			e.printStackTrace();
			result = false;
			Log.e(TAG,"setIds error",e);
		}
		finally{
			db.endTransaction();
		}
		return result;
	}
	
	public boolean clearTable(){
		boolean result = true;
		try{
			String sql = "DELETE FROM fm_tempForSearch";
			db.execSQL(sql);
		}
		catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
