/*
 * Stores, changes, deletes and lists memo assets and the resources linked to them, through ORMLite
 * DAOs and raw SQL on the shared db handle. Asset rows are written inside a db transaction, and
 * only after that succeeds are the touched assets handed to indexHelper. Resources and their links
 * are handled afterwards, outside that transaction, so a resource failure is logged and the method
 * still reports success. Resources belong to assets only through fm_resourceToAsset rows. A
 * resource row and its file are removed once its last link is gone. Keyword listing depends on ids
 * that the first page of a search saves into a temp table through tempForSearchService.
 */
package com.dalnonia.flashmemo.conservice;

import android.database.Cursor;
import android.util.Log;

import com.dalnonia.flashmemo.contract.IAssetService;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMResource;
import com.dalnonia.flashmemo.model.FMResourceToAsset;
import com.dalnonia.flashmemo.model.FMSearch;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.publiceObject.PublicEnum.ObjState;
import com.dalnonia.flashmemo.publiceObject.PublicEnum.UpdateFieldsAsset;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.dalnonia.simpleFunction.AssetHelper;
import com.dalnonia.simpleFunction.Common;
import com.dalnonia.simpleFunction.CursorToModel;
import com.dalnonia.simpleFunction.ResourceHelper;
import com.dalnonia.simpleFunction.TimeConvert;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class AssetService extends BaseService implements IAssetService{

	/**
	 * Receives assets to index after writes, removes them from the index after deletes, and
	 * supplies the matching ids for keyword searches.
	 */
	private IndexHelper indexHelper;
	private Dao<FMAsset, Object> daoAsset;
	/**
	 * Holds the keyword-search id set that getAssetList joins against as fm_tempForSearch.
	 */
	private TempForSearchService tempForSearchService;
	private Dao<FMResource,Object> daoResource;
	/**
	 * Link table rows pairing a resource id with an asset id, each carrying its own state.
	 */
	private Dao<FMResourceToAsset, Object> daoResourceToAsset;
	
	public AssetService(DatabaseOpenHelper databaseOpenHelper) {
		super(databaseOpenHelper);
		
		// If any DAO or helper fails to build, the error is only logged and that field stays null,
		// so later calls fail inside their own catch blocks and return false or null.
		try {
			daoAsset = databaseOpenHelper.getDao(FMAsset.class);
			daoResource = databaseOpenHelper.getDao(FMResource.class);
			daoResourceToAsset=databaseOpenHelper.getDao(FMResourceToAsset.class);
			indexHelper = new IndexHelper();
			tempForSearchService = new TempForSearchService(databaseOpenHelper);			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "AssetService() error", e);
		}
	}
		
	@Override
	public boolean addAsset(FMAsset asset,List<FMResource> listResource) {

		// Wraps the single asset in a one-entry map so both overloads share the batch path.
		HashMap<FMAsset,List<FMResource>> hashMap=new HashMap<FMAsset,List<FMResource>>();
		hashMap.put(asset, listResource);
		return addAsset(hashMap);
	}

	@Override
	public boolean addAsset(HashMap<FMAsset,List<FMResource>> hashMap) {

		// A null or empty map writes nothing and returns false.
		if(hashMap==null || hashMap.size()==0){
			return false;
		}

		try {
			db.beginTransaction();
			List<FMAsset> listAsset=new ArrayList<FMAsset>();
			Iterator<FMAsset> itAsset=hashMap.keySet().iterator();
			while(itAsset.hasNext()){
				FMAsset asset=itAsset.next();
				// An asset with no state is treated as newly added; a state set by the caller is
				// kept as given.
				if(asset.getState()==null){
					asset.setState(ObjState.Add);
				}
				asset.setSample(Common.getSample(asset.getContents()));//设置简述
				List<FMResource> listResource=hashMap.get(asset);
				// The preview image name comes from the first resource's id and name, and it is
				// set before any resource row exists.
				if(listResource!=null&&listResource.size()>0){
					asset.setSampleImg(ResourceHelper.getResourceSaveName(listResource.get(0).getId(), listResource.get(0).getResName()));//设置示例图
				}
				listAsset.add(asset);//索引才用
				daoAsset.create(asset);
			}
			db.setTransactionSuccessful();
			// Indexing runs only after the transaction has been marked successful, so assets whose
			// insert failed are never indexed.
			indexHelper.createIndexByThread(listAsset);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "addAsset error", e);
			return false;
		} finally{
			db.endTransaction();
		}

		// Resources are linked after the transaction ends, using the id each asset now has, and
		// each link takes the asset's state; errors here are logged but still return true.
		try {
			Iterator<FMAsset> itAsset=hashMap.keySet().iterator();
			while(itAsset.hasNext()){
				FMAsset asset=itAsset.next();
				List<FMResource> listResource=hashMap.get(asset);
				if(listResource!=null&&listResource.size()!=0){
					for(FMResource resourceItem:listResource){				
						addResource(resourceItem, asset.getId(),asset.getState());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "addAsset error", e);
		}

		return true;
	}

	@Override
	public boolean updateAsset(FMAsset asset) {

		return updateAsset(asset,null,false);
	}


	@Override
	public boolean updateAsset(FMAsset asset, List<FMResource> listResource,boolean isUpdateResources) {

		HashMap<FMAsset,List<FMResource>> hashMap=new HashMap<FMAsset,List<FMResource>>();
		hashMap.put(asset, listResource);
		return updateAsset(hashMap, isUpdateResources);
	}

	@Override
	public boolean updateAsset(HashMap<FMAsset,List<FMResource>> hashMap, boolean isUpdateResources) {

		if(hashMap==null||hashMap.size()==0){
			return false;
		}

		try {
			db.beginTransaction();
			List<FMAsset> listAsset=new ArrayList<FMAsset>();
			Iterator<FMAsset> itAsset=hashMap.keySet().iterator();
			while (itAsset.hasNext()) {
				FMAsset asset=itAsset.next();
				// Returning here ends the transaction in finally without marking it successful, so
				// updates already made earlier in the batch are rolled back.
				if(asset==null){				
					return false;
				}
				if(asset.getId()==null||asset.getId().isEmpty()){
					return false;
				}
				daoUpdateById(daoAsset, asset);					
				if(asset.getTitle()!=null||asset.getRemark()!=null||asset.getContents()!=null){
					// The asset is read back after the update so the index receives its stored
					// title, remark and contents, not only the fields this call set.
					listAsset.add(getAssetById(asset.getId()));//只更新标题、备注、contents 时需要
				}
			}
			db.setTransactionSuccessful();
			indexHelper.updateIndexByThread(listAsset);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateAsset error", e);
			return false;
		}finally{
			db.endTransaction();
		}

		// With isUpdateResources false, the resource lists in the map are ignored, even when they
		// are non-null.
		if(!isUpdateResources){
			return true;
		}

		try {
			Iterator<FMAsset> itAsset=hashMap.keySet().iterator();
			while (itAsset.hasNext()) {
				FMAsset asset=itAsset.next();
				if(asset==null||asset.getId()==null||asset.getId().length()==0){
					continue;
				}
				List<FMResource> listResouce=hashMap.get(asset);
				updateResource(asset.getId(), listResouce);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateAsset error", e);
		}


		return true;
	}

	/**
	 * Reconciles an asset's links with listResource by id. For example, old {a,b} and new {b,c}
	 * links c and drops a. A null or empty list drops every existing link.
	 */
	private void updateResource(String assetId,List<FMResource> listResource){

		try {
			if(assetId==null||assetId.length()==0){
				return ;
			}
			List<FMResource> listAdd=new ArrayList<FMResource>();
			List<FMResource> listOld=new ArrayList<FMResource>();
			// Copied into a separate list so the drop loop below compares against the links that
			// existed before anything was added.
			List<FMResource> listTmep=getResourceListByAssetId(assetId);

			if(listTmep!=null){
				for(FMResource itemTemp:listTmep){
					listOld.add(itemTemp);
				}
			}

			if(listResource!=null&&listResource.size()>0){//添加的资源
				if(listOld!=null&&listOld.size()!=0){
					//添加的资源在db中不存在
					for(FMResource item:listResource){
						boolean isNew=true;
						for(FMResource itemOld:listOld){
							// A resource with a null id throws here; the catch below logs it and
							// stops the reconciliation part way through.
							if(item.getId().equals(itemOld.getId())){
								isNew=false;
								break;
							}
						}
						if(isNew){
							listAdd.add(item);
						}
					}
				}else{
					listAdd=listResource;
				}
			}

			// addResource skips a link that already exists, so resources that are already linked
			// gain no duplicate rows when this loop runs.
			if(listAdd!=null&&listAdd.size()>0){
				for(FMResource resourceAdd:listResource){
					addResource(resourceAdd, assetId, ObjState.Add);
				}
			}

			//删除的资源
			if(listOld!=null&&listOld.size()>0){
				for(FMResource resourceDrop:listOld){
					boolean needDrop=true;
					if(listResource!=null&&listResource.size()>0){
						for(FMResource item:listResource){
							if(resourceDrop.getId().equals(item.getId())){
								needDrop=false;
								break;
							}
						}
					}
					if(needDrop){
						// dropResource also deletes the resource row and file when no other asset
						// still links to it.
						dropResource(resourceDrop.getId(), assetId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateResource error", e);
		} 
	}

	/**
	 * Applies a partial update. The new FMAsset carries only the id plus the fields named in
	 * hashMap, and fields it leaves unset are treated as unchanged when the row is updated and
	 * indexed.
	 */
	@Override
	public boolean updateAssetByLocal(String assetId,HashMap<UpdateFieldsAsset, Object> hashMap,List<FMResource> listResource) {

		try {
			if(assetId==null||assetId.length()==0){
				return false;
			}
			FMAsset oldAsset=getAssetById(assetId);
			if(oldAsset==null){
				return false;
			}
			ObjState state=oldAsset.getState();
			FMAsset newAsset=new FMAsset();
			newAsset.setId(assetId);//id

			// Assets still in Add state keep that state and record no changed fields. Any other
			// state becomes Edit, gets a fresh timestamp and builds on the changed-field list
			// already stored.
			if(state!=ObjState.Add){
				newAsset.setState(ObjState.Edit);//状态
				newAsset.setUpdateTimeStamp(TimeConvert.getCurrentStamp());
				newAsset.setUpdateFields(oldAsset.getUpdateFields());
			}

			Iterator<UpdateFieldsAsset> iterator=hashMap.keySet().iterator();
			while (iterator.hasNext()) {
				UpdateFieldsAsset key=iterator.next();
				// A null key returns false before anything is written. A null value throws on
				// toString and also ends in false through the catch.
				if(key==null){
					return false;
				}
				Object updateValue=hashMap.get(key);
				if(state!=ObjState.Add){
					newAsset.setUpdateFields(Common.addFieldToFields(newAsset.getUpdateFields(), key.toString()));//设置字段
				}
				if(key==UpdateFieldsAsset.Title){
					newAsset.setTitle(updateValue.toString());
				}else if(key==UpdateFieldsAsset.Remark){
					newAsset.setRemark(updateValue.toString());
				}else if(key==UpdateFieldsAsset.Category){
					newAsset.setCategoryId(updateValue.toString());//移动到另一个类别
					newAsset.setOriCategoryId(oldAsset.getCategoryId());
				}else if(key==UpdateFieldsAsset.IsMark){
					// Boolean.valueOf yields true only for the text "true" in any case; any other
					// value sets the mark to false.
					newAsset.setIsMark(Boolean.valueOf(updateValue.toString()));
				}else if(key==UpdateFieldsAsset.Contents){
					newAsset.setContents(updateValue.toString());//内容
					newAsset.setSample(Common.getSample(updateValue.toString()));//更新文章简述
					// New contents reset the preview image to the first given resource and
					// reconcile the links. With no resources the image becomes an empty string and
					// the existing links are left untouched.
					if(listResource!=null&&listResource.size()>0){
						newAsset.setSampleImg(ResourceHelper.getResourceSaveName(listResource.get(0).getId(), listResource.get(0).getResName()));//文章示例图,替换原来的封面图片
						updateResource(assetId, listResource);
					}else {
						newAsset.setSampleImg("");
					}
				}
			}
			//更新文章
			daoUpdateById(daoAsset, newAsset);
			//更新索引
			if(newAsset.getTitle()!=null||newAsset.getRemark()!=null||newAsset.getContents()!=null){
				// Blank fields are filled from the stored asset so the index entry is rebuilt with
				// all three text fields.
				if(newAsset.getTitle()==null){
					newAsset.setTitle(oldAsset.getTitle());//更新索引时,确保更新后全部字段都有值
				}
				if(newAsset.getRemark()==null){
					newAsset.setRemark(oldAsset.getRemark());
				}
				if(newAsset.getContents()==null){
					newAsset.setContents(oldAsset.getContents());
				}
				indexHelper.updateIndexByThread(newAsset);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateAssetByLocal error", e);
			return false;
		}
	}

	@Override
	public boolean deleteAsset(String assetId, boolean isLocalDelete) {

		// Arrays.asList allows a null id, and the loop below skips it.
		return deleteAsset(Arrays.asList(assetId), isLocalDelete);
	}

	@Override
	public boolean deleteAsset(List<String> listAsset, boolean isLocalDelete) {

		// The transaction is opened before the empty-list check, so the early return still passes
		// through endTransaction in finally.
		db.beginTransaction();
		try {
			if(listAsset==null||listAsset.size()<=0){
				return false;
			}
			long deleteTimeStamp=TimeConvert.getCurrentStamp();
			String appId=PublicVariable.appId;

			for(String assetId:listAsset){
				// Null or empty ids are skipped, but the whole list is still passed to the index
				// and cache removal.
				if(assetId==null||assetId.length()<=0){
					continue;
				}

				String sql = "";
				if(isLocalDelete){
					//记录删除信息（新增状态的文章不记录）
					sql = "INSERT INTO fm_objDelete(objID,objType,delTimeStamp,appId,userId) SELECT id,1,"+String.valueOf(deleteTimeStamp)+",?,? FROM fm_asset WHERE id =? AND state <>?;";
					// This insert reads the asset's state, so it must run before the asset row is
					// deleted below. The timestamp is written into the SQL, while appId, userId,
					// id and state are bound as parameters.
					db.execSQL(sql, new Object[]{String.valueOf(appId),String.valueOf(PublicVariable.userId),assetId,PublicEnum.ObjState.Add.toString()});
				}else{
					// A delete that is not local clears any deletion record already held for this
					// id.
					sql = "DELETE FROM fm_objDelete WHERE objId =?;";
					db.execSQL(sql, new Object[]{assetId});
				}

				//删除文章
				sql = "DELETE FROM fm_asset WHERE id =?;";
				db.execSQL(sql, new Object[]{assetId});

				//删除该文章下的所有资源引用
				List<FMResource> listResource=getResourceListByAssetId(assetId);
				if(listResource==null||listResource.size()<=0){

				}else {
					for(FMResource item:listResource){
						dropResource(item.getId(), assetId);
					}
				}

				//删除文章与云端id的对应记录
				sql = "DELETE FROM fm_serverIndexs WHERE assetId =?";
				db.execSQL(sql, new Object[]{assetId});
			}
			db.setTransactionSuccessful();
			// Index and cache entries are removed only after every row delete has succeeded; an
			// exception before this point rolls back the whole batch.
			indexHelper.deleteIndexByThread(listAsset);

			//清除被删除文章的缓存
			AssetHelper.deleteAssetCaches(listAsset);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "deleteAsset error", e);
			return false;
		}
		finally{
			db.endTransaction();
		}

	}

	@Override
	public FMAsset getAssetById(String assetId) {
		return getAssetById(assetId,true);
	}

	@Override
	public FMAsset getAssetById(String assetId, Boolean isContainedContent) {

		try {
			if(assetId==null||assetId.length()==0){
				return null;
			}
			// When content is not wanted, getSelectColumns is given contents as the one named
			// column.
			QueryBuilder<FMAsset, Object> qb=daoAsset.queryBuilder();
			if(!isContainedContent){
				List<String> listColumns=new ArrayList<String>();
				listColumns.add("contents");
				qb.selectColumns(getSelectColumns(FMAsset.class, listColumns));
			}
			qb.where().eq("id", assetId);
			return qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "getAssetById error", e);
			return null;
		}
	}

	@Override
	public List<FMAsset> getAssetListByCategoryId(String categoryId) {
		return getAssetListByCategoryId(categoryId,true);
	}

	@Override
	public List<FMAsset> getAssetListByCategoryId(String categoryId, Boolean isContainedContent) {

		// Returns null for an empty category id or on query failure, and a list otherwise.
		List<FMAsset> lstAsset = null;
		try {
			if(categoryId==null||categoryId.length()==0){
				return lstAsset;
			}
			QueryBuilder<FMAsset, Object> qb=daoAsset.queryBuilder();
			if(!isContainedContent){
				List<String> listColumns=new ArrayList<String>();
				listColumns.add("contents");
				qb.selectColumns(getSelectColumns(FMAsset.class, listColumns));
			}
			qb.where().eq("categoryId", categoryId);
			lstAsset = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "getAssetListByCategoryId error", e);

		}
		return lstAsset;
	}

	@Override
	public List<FMAsset> getAssetList(FMSearch search) {

		try {
			// Turns the caller's 1-based page number into the 0-based index used for the offset;
			// the search object keeps the decremented value. For example, page 3 with pageSize 20
			// becomes index 2, giving LIMIT 20 OFFSET 40.
			search.currentPageIndex--;
			String sql = "";
			// The selected columns leave out contents, so listed assets come back without their
			// bodies.
			String selectColumns="t1.id,t1.addTimeStamp,t1.title,t1.sample,t1.sampleImg,t1.remark,t1.sourceUrl,t1.categoryId,t1.oriCategoryId,t1.isMark,t1.sizes";
			String orderBySql="";
			//排序
			if(search.sortColumn!=null&&search.sortColumn.trim().length()>0){
				// Marked assets always sort first, then by the requested column. With no
				// sortColumn there is no ORDER BY at all, including the mark ordering.
				orderBySql = " ORDER BY t1.isMark DESC,t1."+search.sortColumn;
				if(search.sortType!=null&&search.sortType.length()>0){
					orderBySql=orderBySql+" "+search.sortType;
				}
			}
			String whereLimitBySql = " LIMIT "+String.valueOf(search.pageSize)+" OFFSET "+String.valueOf(search.currentPageIndex*search.pageSize);

			Cursor c = null;
			if(search.keywords!=null&&search.keywords.trim().length()>0){
				//按关键词查询
				if(search.currentPageIndex==0){
					//获取搜索结果id
					tempForSearchService.setIds(indexHelper.getIds(search));
				}

				// Keyword results are limited to categories of the current app whose flag is not
				// 9.
				String whereBySql = " WHERE t3.appId = ? AND t3.flag<>9 ";
				sql = "SELECT "+selectColumns+" FROM fm_asset t1 JOIN fm_tempForSearch t2 ON t1.id =t2.id JOIN fm_category t3 ON t1.categoryId =t3.categoryId " + whereBySql+orderBySql+whereLimitBySql; 
				c = db.rawQuery(sql, new String[]{PublicVariable.appId});
			}else{
				//按类别或用户查询
				if(search.categoryId!=null&&search.categoryId.trim().length()>0){
					// A category listing joins nothing, so no app, user or flag filter applies to
					// it.
					String whereBySql = " WHERE categoryId = ?";
					sql = "SELECT "+selectColumns+" FROM fm_asset t1"+ whereBySql+orderBySql+whereLimitBySql;
					c = db.rawQuery(sql, new String[]{search.categoryId});
				}else{
					// With neither keywords nor a category, the list covers every asset in
					// categories owned by the current user and app whose flag is not 9.
					String whereBySql = " WHERE t2.userId =? AND t2.appId =? AND t2.flag<>9";
					sql = "SELECT "+selectColumns+" FROM fm_asset t1 JOIN fm_category t2 ON t1.categoryId=t2.categoryId" + whereBySql+orderBySql+whereLimitBySql;
					c = db.rawQuery(sql, new String[]{PublicVariable.userId,PublicVariable.appId});
				}

			}

			// Any failure, including a null search, returns null rather than an empty list.
			return CursorToModel.toModelList(c, FMAsset.class);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getAssetList error", e);
			return null;
		}
	}

	@Override
	public long getRecordCountByCategoryId(String categoryId) {

		// Returns 0 when the count query fails, which cannot be told apart from an empty category.
		long count=0;
		try {
			QueryBuilder<FMAsset, Object> qb = daoAsset.queryBuilder();
			qb.where().eq("categoryId", categoryId);
			count=qb.countOf();

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "getRecordCountByCategoryId error", e);
		}

		return count;	
	}

	@Override
	public long getRecordCount() {
		try {

			String userId=PublicVariable.userId;
			String appId=PublicVariable.appId;

			// Uses the same user, app and flag filter as the unfiltered list in getAssetList, so
			// the two stay consistent.
			String sql = "SELECT count(1) FROM fm_asset t1 JOIN fm_category t2 ON t1.categoryId=t2.categoryId WHERE t2.userId =? AND t2.appId = ? AND t2.flag <> 9";
			Cursor c = db.rawQuery(sql, new String[]{userId,appId});
			c.moveToFirst();
			// count(1) always yields a single row, read here as text and parsed; any failure
			// returns 0.
			long count = Long.parseLong(c.getString(0));
			c.close();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getRecordCount error", e);
			return 0;
		}
	}

	@Override
	public Boolean addResource(FMResource resource,String assetId,ObjState mapState) {

		try {
			daoResource.create(resource);
		} catch (Exception e1) {
			//创建失败时忽略，继续处理关联
		}

		try {
			// With no asset id only the resource row is created, and no link is written.
			if(assetId!=null&&assetId.length()>0){
				try {
					QueryBuilder<FMResourceToAsset, Object> qb = daoResourceToAsset.queryBuilder();
					qb.where().eq("assetId", assetId).and().eq("resourceId", resource.getId());
					long count=qb.countOf();
					// The link is created only when no row already pairs this asset and resource,
					// which keeps repeated calls from adding duplicates.
					if(count==0){
						FMResourceToAsset map=new FMResourceToAsset();
						// Each link gets its own new key from Common.getKeyId, separate from the
						// resource and asset ids.
						map.setId(Common.getKeyId());
						map.setResourceId(resource.getId());
						map.setAssetId(assetId);
						map.setState(mapState);
						daoResourceToAsset.create(map);
					}
				} catch (SQLException e) {
					e.printStackTrace();
					Log.e(TAG, "addResource error", e);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "addResource error", e);
			return false;
		} 
	}

	@Override
	public FMResource getResourceById(String resourceId) {

		try {
			if(resourceId==null||resourceId.length()==0){
				return null;
			}
			return daoResource.queryForId(resourceId);	
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getResourceById error", e);
			return null;
		}
	}

	@Override
	public List<FMResource> getResourceListByAssetId(String assetId) {
		// Returns null for an empty id or on failure, and a possibly empty list otherwise.
		List<FMResource> lstResource=null;
		try {
			if(assetId==null||assetId.length()==0){
				return null;
			}
			String sql="SELECT t1.* FROM fm_resource t1 JOIN fm_resourceToAsset t2 ON t1.id =t2.resourceId WHERE t2.assetId =?";			
			final Cursor c = db.rawQuery(sql,new String[]{assetId});
			lstResource=CursorToModel.toModelList(c,FMResource.class);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getResourceListByAssetId error", e);
		}
		return lstResource;
	}

	@Override
	public List<FMResource> getResourceListByAssetId(String assetId,ObjState mapState) {

		List<FMResource> lstResource=null;
		try {
			if(assetId==null||assetId.length()==0){
				return null;
			}
			String sql="SELECT t1.* FROM fm_resource t1 JOIN fm_resourceToAsset t2 ON t1.id =t2.resourceId WHERE t2.assetId =? AND t2.state =?";			
			// The state is matched as the enum's text; a null mapState throws, and the catch
			// returns null.
			final Cursor c = db.rawQuery(sql,new String[]{assetId,mapState.toString()});
			lstResource=CursorToModel.toModelList(c,FMResource.class);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getResourceListByAssetId error", e);
		}
		return lstResource;
	}
	
	@Override
	public FMResourceToAsset getResourceToAsset(String resourceToAssetId) {

		FMResourceToAsset map=null;
		try {
			// Null means either no such link or a failed lookup; both are only logged.
			map=daoResourceToAsset.queryForId(resourceToAssetId);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getResourceToAsset error", e);
		}
		return map;
	}

	@Override
	public FMResourceToAsset getResourceToAsset(String resourceId,String assetId) {

		FMResourceToAsset map=null;
		try {
			QueryBuilder<FMResourceToAsset, Object> qb=daoResourceToAsset.queryBuilder();
			qb.where().eq("resourceId", resourceId).and().eq("assetId", assetId);
			// Only the first matching link is returned, even if several rows pair the same
			// resource and asset.
			map=qb.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getResourceToAsset error", e);
		}
		return map;
	}

	@Override
	public boolean updateMapStateById(String resourceToAssetId,ObjState mapState) {

		// True only when at least one link row changed, so an unknown id gives false.
		boolean blResult=false;
		try {
			UpdateBuilder<FMResourceToAsset, Object> ub=daoResourceToAsset.updateBuilder();
			ub.updateColumnValue("state", mapState.toString());
			ub.where().eq("id", resourceToAssetId);
			int result=ub.update();
			if(result>0){
				blResult=true;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateMapStateById error", e);
		}
		return blResult;
		
	}

	@Override
	public boolean updateMapStateByAssetId(String assetId,ObjState mapState) {

		boolean blResult=false;
		try {
			UpdateBuilder<FMResourceToAsset, Object> ub=daoResourceToAsset.updateBuilder();
			// Changes the state of every link belonging to the asset; an asset with no links gives
			// false.
			ub.updateColumnValue("state", mapState.toString());
			ub.where().eq("assetId", assetId);
			int result=ub.update();
			if(result>0){
				blResult=true;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateMapStateByAssetId error", e);
		}
		return blResult;
	}

	@Override
	public boolean dropResource(String resourceId, String assetId) {

		// Links the resource to a single asset, then deletes the resource row and its file once no
		// link to it remains anywhere. For example, a resource linked to A and B keeps its file
		// when dropped from A, since the B link still counts 1.
		boolean blResult=false;
		try {
			if(resourceId==null||resourceId.length()==0||assetId==null||resourceId.length()==0){
				return false;
			}
			DeleteBuilder<FMResourceToAsset, Object> deleteBuilder=daoResourceToAsset.deleteBuilder();
			deleteBuilder.where().eq("resourceId", resourceId).and().eq("assetId", assetId);
			deleteBuilder.delete();
			QueryBuilder<FMResourceToAsset, Object> qb = daoResourceToAsset.queryBuilder();
			qb.where().eq("resourceId", resourceId);
			// The count runs after the delete, so it covers only links to other assets.
			long count=qb.countOf();
			if(count==0){
				FMResource resource=getResourceById(resourceId);
				// A missing resource row still returns true, because only the link existed to
				// remove.
				if(resource!=null){
					daoResource.deleteById(resourceId);
					ResourceHelper.deleteResource(resource.getResType(), resourceId, resource.getResName());//删除资源文件 				
				}
			}
			blResult=true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "dropResource error", e);
		}
		return blResult;
	}

	@Override
	public List<FMResourceToAsset> getResourceToAssetListByAssetId(String assetId) {
		// Returns null on failure, and a possibly empty list otherwise.
		List<FMResourceToAsset> lstResult=null;
		try {
			QueryBuilder<FMResourceToAsset, Object> qb=daoResourceToAsset.queryBuilder();
			qb.where().eq("assetId", assetId);
			lstResult=qb.query();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getResourceToAssetListByAssetId error", e);
		}
		return lstResult;
	}

	@Override
	public List<FMResourceToAsset> getResourceToAssetListByResourceId(String resourceId) {
		// Returns every link for the resource across all assets, or null when the query fails.
		List<FMResourceToAsset> lstResult=null;
		try {
			QueryBuilder<FMResourceToAsset, Object> qb=daoResourceToAsset.queryBuilder();
			qb.where().eq("resourceId", resourceId);
			lstResult=qb.query();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getResourceToAssetListByResourceId error", e);
		}
		return lstResult;
	}



}
