/*
 * Synchronizes memo assets between the local database and the API server through three paged
 * exchanges. synIndex sends pending local delete records as an XML index request carrying the
 * platform's last sync time. saveIndexs then purges the sent records and stores the server's
 * per-asset index entries and new sync time. getAsset sends those index entries back 30 at a time,
 * and saveAsset turns each XML reply into new or updated local assets and resources. commitAsset
 * uploads locally added or edited assets, and deleteAsset removes assets the server marked
 * deleted. Paging counters live in fields that persist between calls, so the matching reSet method
 * must run before a fresh pass; each page after the first is sent by the method calling itself.
 */
package com.dalnonia.flashmemo.service;

import android.util.Log;
import android.util.Xml;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.function.Callback;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMCategory;
import com.dalnonia.flashmemo.model.FMObjDelete;
import com.dalnonia.flashmemo.model.FMPlatform;
import com.dalnonia.flashmemo.model.FMResource;
import com.dalnonia.flashmemo.model.FMServerIndexs;
import com.dalnonia.flashmemo.publiceObject.PublicEnum.ObjState;
import com.dalnonia.flashmemo.publiceObject.PublicEnum.ResourceType;
import com.dalnonia.flashmemo.publiceObject.PublicEnum.ServerIndexsType;
import com.dalnonia.flashmemo.publiceObject.PublicEnum.UpdateFieldsAsset;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.dalnonia.flashmemo.util.Option;
import com.dalnonia.simpleFunction.Common;
import com.dalnonia.simpleFunction.CursorToModel;
import com.dalnonia.simpleFunction.ResourceHelper;
import com.dalnonia.simpleFunction.TimeConvert;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * @ClassName     SerAsset 
 * @Description   TODO(网络数据获取类：备忘录)
 * @Use	          请访问 : new SerAsset()							<br/>
 */
class SerAsset extends BaseSer{
	
	/**@Fields commitObjPageSize : TODO(提交object更新数据的分页大小)				*/
	private final int commitObjPageSize=100;
	/**@Fields commitObjPageCount : TODO(提交object更新数据的页数)					*/
	private  int commitObjPageCount=0;
	/**@Fields commitObjPageNumber : TODO(提交object更新数据的当前页号)				*/
	private  int commitObjPageNumber=0;
	/**@Fields listCommitObj : TODO(提交object更新操作集合)						*/
	private List<Object> listCommitObj= null;
	
	/**@Fields listGetAsset : TODO(获取服务器端备忘录数据集合)						*/
	private List<FMServerIndexs> listGetAsset=null;
	/**@Fields getAssetPageSize : TODO(获取服务器端备忘录数据的分页大小)				*/
	private final int getAssetPageSize=30;
	/**@Fields getAssetPageCount : TODO(获取服务器端备忘录数据的页数)					*/
	private  int getAssetPageCount=0;
	/**@Fields getAssetPageNumber : TODO(获取服务器端备忘录数据的当前页号)			*/
	private  int getAssetPageNumber=0;
	
	/**@Fields commitAssetMaxLen : TODO(提交服务器端备忘录数据的单次最大数据量)		*/
	private final Long commitAssetMaxLen=3145728L;
	/**@Fields commitAssetPageSize : TODO(提交服务器端备忘录数据的分页大小)			*/
	private final int commitAssetPageSize=10;
	/**@Fields commitAssetPageCount : TODO(提交服务器端备忘录数据的页数)		*/
	private  int commitAssetPageCount=0;
	/**@Fields commitAssetPageNumber : TODO(提交服务器端备忘录数据的当前页号)		*/
	private  int commitAssetPageNumber=0;
	
	/** <p>Title: 备忘录同步信息构造函数</p>
	 *  <p>Description: TODO备忘录同步信息构造函数</p>
	 *  @param dbHleper 数据库操作帮助类 
	 */	
	public SerAsset(DatabaseOpenHelper dbHleper) {
		// The helper is handed to BaseSer; the helper, db and TAG members used below are
		// inherited, not declared in this class.
		super(dbHleper);
	}
	
	/** <p>Title: 类function 重置上传“Object更新记录”操作需要的分页参数</p> 
     * 	<p>Description: 重置上传“Object更新记录”操作需要的分页参数</p> 
     */
	public void reSetCommitObjVariables(){
		// The cached delete list is cleared rather than dropped, so synIndex reuses the same list
		// object; a zero page count makes the next synIndex reload it from the database.
		if(listCommitObj!=null)
			listCommitObj.clear();
		commitObjPageCount=0;
		commitObjPageNumber=0;			
	}
	/** <p>Title: 类function 重置下载“备忘录实体”操作需要的分页参数</p> 
     * 	<p>Description: 重置下载“备忘录实体”操作需要的分页参数</p> 
     */
	public void reSetGetAssetVariables(){
		// With the count back at zero, the next getAsset call reloads the index entries to fetch
		// instead of continuing an old page sequence.
		if(listGetAsset!=null)
			listGetAsset.clear();
		getAssetPageCount=0;
		getAssetPageNumber=0;
	}
	/** <p>Title: 类function 重置上传“备忘录实体”操作需要的分页参数</p> 
     * 	<p>Description: 重置上传“备忘录实体”操作需要的分页参数</p> 
     */
	public void reSetCommitAssetVariables(){
		// commitAsset keeps no list between pages, so only the two counters need resetting; a zero
		// count makes the next call recount the pending assets.
		commitAssetPageNumber=0;
		commitAssetPageCount=0;
	}
	
	/** 
     * <p>Title: 备忘录同步信息</p> 
     * <p>Description: 同步备忘录：提交未同步的本地数据，获取服务器上未同步数据，同步备忘录</p> 
     * @param ticket 通信标识			
     * @return true/false
     */
	public boolean synIndex(String ticket) {
		// Builds one page of the index request and sends it with PUT. On HTTP 200 it passes both
		// the sent body and the reply to saveIndexs, then recurses for the next page of delete
		// records.
		try {
			SerCommon serCommon= null;
			String uri =Option.APISERVER_HOST+"sync/Index";  
			String lastSyncTime= null;
			serCommon= new SerCommon(helper);
			// 将要向服务器提交的数据需要用到XmlSerializer
			XmlSerializer xmlSerializer;// 声明一个xml序列化的引用对象  
			// 新建xmlpullparserfactory对象 
			XmlPullParserFactory xmlPullParserFactory= XmlPullParserFactory.newInstance(); 
			// The body is written into this in-memory writer; the same text is sent to the server
			// and later re-read by saveIndexs.
			StringWriter stringWriterCommit= new StringWriter();
			// 来序列化xml
			xmlSerializer= xmlPullParserFactory.newSerializer();
            // 设置xmlSerializer的输出"out"为stringWriter  
			xmlSerializer.setOutput(stringWriterCommit);   
			// startDocument is never called, so no XML declaration precedes the sync element.
			xmlSerializer.startTag("", "sync");
			// Without a platform row for the current app there is no sync time to send, so the
			// whole sync stops with false before any request is made.
			FMPlatform platform = helper.getIPlatformService().getPlatformByAppId(PublicVariable.appId);//以平台Id查找
			if(platform==null)
				return false;
			lastSyncTime= platform.getLastSynTime();
			// A null or empty stored time is sent as "0".
			if(lastSyncTime==null || lastSyncTime.length()==0)
				lastSyncTime="0";//以平台Id查找,获取最后一次提交的时间	
			
			int n, pos, start, end;
			Type objType;
			// The delete list is loaded and the page count computed only on the first page;
			// recursive calls for later pages reuse listCommitObj as it stands.
			if(commitObjPageCount==0){
				List<FMObjDelete> listDel= helper.getIObjDeleteService().getObjDeleteList(1);
				if(listCommitObj==null)
					listCommitObj= new ArrayList<Object>();
				// The list is cleared before refilling so that records from an earlier pass are
				// not sent twice.
				listCommitObj.clear();
				if(listDel != null && listDel.size()>0){	
					for (Object objD : listDel) {
						listCommitObj.add(objD);
					}
				
				}
				n= listCommitObj.size();
				pos=commitObjPageSize;
				// Ceiling division: 250 records at 100 per page give 2 + 1 = 3 pages. With no
				// records the count stays 0, yet one request with an empty assets element is still
				// sent, so the server's index entries are fetched anyway.
				commitObjPageCount= n/pos+(n%pos>0?1:0);
			}
			else{
				n= listCommitObj.size();
			}
			
			// Page number 1 covers indexes 100 to 199; end is clamped to the last index, so with
			// 250 records the third page spans 200 to 249.
			start=commitObjPageNumber*commitObjPageSize;
			end=(commitObjPageNumber+1)*commitObjPageSize-1;
			if(end>n-1){
				end=n-1;
			}
			// Serializer attributes can only be added right after startTag, so this must come
			// before the indexes child is opened.
			xmlSerializer.attribute("","lastSyncTime",lastSyncTime);
			xmlSerializer.startTag("", "indexes");
			xmlSerializer.startTag("", "assets");            
			// start exceeds end when the list is empty or the page lies past its end, which leaves
			// the assets element empty.
			if(start<=end){
				objType= FMObjDelete.class;//默认为FMObjDelete类型
				//拼接assets节点
				for(int i=start;i<=end;i++){
					// Entries are filtered by their runtime class; only FMObjDelete entries are
					// written, and those are the only kind added to the list above.
					objType=listCommitObj.get(i).getClass();
					if(objType==FMObjDelete.class){
						FMObjDelete obj= (FMObjDelete)listCommitObj.get(i);
		    			xmlSerializer.startTag("","asset");
		    			// Each record becomes an asset element with the D status value and its
		    			// object id; saveIndexs reads these same id attributes back to delete the
		    			// local records.
		    			xmlSerializer.attribute("","status",ServerIndexsType.D.toString());
		    			xmlSerializer.attribute("","id",obj.getObjId());
						xmlSerializer.endTag("","asset");
					}				
				}	
			}			
			xmlSerializer.endTag("", "assets");
			// An empty resources element is sent with every page.
			xmlSerializer.startTag("", "resources");
			xmlSerializer.endTag("", "resources");
			xmlSerializer.endTag("", "indexes");
			xmlSerializer.endTag("", "sync");
            // 写上文档末尾结束的空格  
			xmlSerializer.endDocument();
			// Flushing ensures the StringWriter holds the complete document before it is read for
			// the request and for saveIndexs.
			xmlSerializer.flush();
			//提交要上传的信息	
			InputStream inputStreamDownload = serCommon.getRequestStreamFromApi(uri, "PUT", true,stringWriterCommit.toString(),ticket);
			// 返回结果： 
			if(serCommon.getResponseCode()==200){				
				// saveIndexs gets a fresh reader over the same body, so local delete records are
				// removed only after the server answered 200; if saving fails, the page number is
				// not advanced and false is returned.
				if(!saveIndexs(new StringReader(stringWriterCommit.toString()),inputStreamDownload,lastSyncTime))
					return false;
				// 继续提交下一页
				commitObjPageNumber++;
					// Pages are sent by recursion, and the last page's result is returned.
					if(commitObjPageNumber<commitObjPageCount){
					// Each recursive call re-reads lastSyncTime from the platform, which
					// saveIndexs has just updated from the reply.
					return synIndex(ticket);
				}
				return true;
			}
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "synIndex error",ex);
			return false;
		}
		// Reached for any response code other than 200; the paging state is left as it was.
		return false;
	}
	
	/** 
     * <p>Title: private 保存 备忘录同步信息(强化版) </p> 
     * <p>Description: 同时保存“备忘录唯一标示类”和上传至服务器备忘录实体 要删除的信息</p> 
     * @param stringReaderCommit 提交服务器的信息
     * @param inputStreamDownload 服务器上传下来的信息流			
     * @return true/false
     */
	private boolean saveIndexs(StringReader stringReaderCommit,InputStream inputStreamDownload,String lastSyncTime){
		// Runs two passes with one parser: the first over the sent body to purge local delete
		// records, the second over the server reply to store index entries. Each pass has its own
		// catch, so a failure in the first pass skips the second and returns false.
		try	{	
			XmlPullParser parser= Xml.newPullParser();	
			FMServerIndexs assetIds;
			//删除已提交服务器的待删除记录	
			try	{				
				// Re-reading the serialized request, rather than listCommitObj, means only the ids
				// actually sent in this page are deleted.
				parser.setInput(stringReaderCommit);
				int eventType = parser.getEventType();// 获得第一次进入的触发事件
				String nodeName= null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {					
						case XmlPullParser.START_TAG:
							// 获取解析器当前指向的元素的名称
							nodeName = parser.getName(); 
							if (nodeName.equals("asset")) {
								String sId = parser.getAttributeValue(null, "id");
								// Every asset element in the sent body carries a delete-record id,
								// so each one is removed locally once the server has accepted the
								// page.
								helper.getIObjDeleteService().deleteByObjId(sId);
							}
							break;
					}
					// 获取下一个事件类型
					eventType = parser.next(); 
				}
				stringReaderCommit.close();
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "saveIndexs error",e);
				return false;
			}
			//保存服务器下载的备忘录唯一值
			try	{
				// The same parser is pointed at the reply stream; setInput resets it, discarding
				// the state left by the first pass.
				parser.setInput(inputStreamDownload,"UTF-8");               //设置输入流 并指明编码方式	
				int eventType = parser.getEventType();// 获得第一次进入的触发事件
				String nodeName= null;
				// sLastSyncTime starts empty and changes only at a sync element, where a missing
				// attribute yields null. Either value is then stored as the platform's time, which
				// synIndex later sends as "0".
				String assetId, status, sLastSyncTime="";
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {					
						case XmlPullParser.START_TAG:
							// 获取解析器当前指向的元素的名称
							nodeName = parser.getName(); 
							if (nodeName.equals("sync")) {
								sLastSyncTime = parser.getAttributeValue(null, "lastSyncTime");
							}
							if (nodeName.equals("asset")) {
								assetId = parser.getAttributeValue(null, "id");
								status = parser.getAttributeValue(null, "status");
								// Entries without an id are skipped; break leaves only the switch,
								// so parsing continues with the next event.
								if(assetId==null || assetId.length()==0 ){
									break;
								}
								// Deleting any existing row first keeps one index entry per asset
								// id, so the latest status from the server replaces an earlier
								// one.
								if(helper.getIServerIndexService().getServerIndex(assetId)!=null)//检查是否已经存在，如存在则删除
									helper.getIServerIndexService().deleteServerIndex(assetId);
								assetIds= new FMServerIndexs();
								assetIds.setAssetId(assetId);
								// Each entry records the time sent in this request, not the new
								// time from the reply; getAsset later sends it back per asset.
								assetIds.setLastSyncTime(lastSyncTime);
								assetIds.setUserId(PublicVariable.userId);
								// Status matching ignores case. Any other value saves the entry
								// with no operation type set, and a missing status attribute makes
								// toLowerCase throw, which ends this pass with false.
								if(status.toLowerCase().equals("c")){
									assetIds.setOperaType(ServerIndexsType.C.toString());
								}
								else if (status.toLowerCase().equals("u")){
									assetIds.setOperaType(ServerIndexsType.U.toString());									
								}
								else if (status.toLowerCase().equals("d")){
									assetIds.setOperaType(ServerIndexsType.D.toString());									
								}
								helper.getIServerIndexService().addServerIndex(assetIds);						
							}
							break;
					}
					// 获取下一个事件类型
					eventType = parser.next(); 
				}
				inputStreamDownload.close();
				// The new sync time is written only after the whole reply has been parsed and the
				// stream closed.
				helper.getIPlatformService().setLastSyncTime(PublicVariable.appId,sLastSyncTime);
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "saveIndexs error",e);
				return false;
			}
			
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG, "saveIndexs error",e);
			return false;
		} 
	}
	
	/** 
     * <p>Title: 上传备忘录实体 </p> 
     * <p>Description:  生成描述备忘录实体数据的xml格式字符串信息并提交</p> 
     * @param ticket 通信标识			
     * @return true/false
     */
	public boolean commitAsset(String ticket) {
		// Counts the pending assets on the first call. Each call then re-queries the assets still
		// pending, packs up to one page into a dom4j document and sends it with PUT.
		try {
			SerCommon serCommon= null;
			String uri =Option.APISERVER_HOST+"sync/LocalAssets";  
			serCommon= new SerCommon(helper);
			// Pending means state Add or Edit in a category belonging to the current user and app;
			// the count query and the list query share this filter.
			String sCustom=" t2.userId ='"+PublicVariable.userId+"' AND t2.AppId ='"+PublicVariable.appId+"' AND t1.State IN('"+ObjState.Add.toString()+"','"+ObjState.Edit.toString()+"') ";
			if(commitAssetPageCount==0){				
				String qSql =sCustom.length()>0?" WHERE " + sCustom:"";
				qSql= "SELECT COUNT(1) FROM (SELECT t1.id FROM fm_asset t1 JOIN fm_category t2 ON t1.categoryId = t2.categoryId "+qSql+")";				
				String value= helper.getSingleValueFromSql(qSql, null);
				int n= Integer.parseInt(value);
				int pos;
				// With nothing pending, it returns true without contacting the server and leaves
				// the page count at zero.
				if(n==0){
					return true;
				}
				pos=commitAssetPageSize;
				// Ceiling division: 23 pending assets at 10 per page give 2 + 1 = 3 pages.
				commitAssetPageCount= n/pos+(n%pos>0?1:0);
			}
			
			String qSql =sCustom.length()>0? " WHERE " + sCustom:"";			
			// No page offset is applied. Assets that committed successfully become Normal and drop
			// out of this query, so each call starts at the first asset still pending. Ordering by
			// state groups Add and Edit rows.
			qSql= "SELECT t1.id,t1.state,t1.sizes FROM fm_asset t1 JOIN fm_category t2 ON t1.categoryId =t2.categoryId"+qSql+" ORDER BY t1.state";
			List<FMAsset> listCommitAsset= CursorToModel.toModelList(db.rawQuery(qSql, null),FMAsset.class); 			
			// An empty result means earlier pages already committed everything, so the call
			// succeeds.
			if(listCommitAsset==null || listCommitAsset.size()==0){
				return true;
			}			
			
			//声明一个xml文档的数据结构对象
			List<String> assetCommitIds= new ArrayList<String>();
			// commitSize sums only the sizes of Add assets; Edit assets add nothing to the byte
			// budget.
			long commitSize=0;//已添加的上传文件尺寸
			int commitCount=0;//已添加的上传源记录数
			Document document= DocumentHelper.createDocument();		
			Element root= document.addElement("sync");
			Element eAssets= root.addElement("assets");
			// Edited assets go inside this update child, while added assets sit directly under
			// assets; saveAsset uses the same update element to tell the two apart when
			// downloading.
			Element eUpdate= eAssets.addElement("update");
			// Maps placeholder keys to resource data, which is spliced into the final XML string
			// instead of being added as element text.
			HashMap<String, String> hmResData= new HashMap<String, String>();			
			for (FMAsset asset : listCommitAsset) {
				// Every row examined counts, including rows skipped later for a missing id, so at
				// most 10 rows are looked at per page.
				commitCount++;
				if(commitCount>commitAssetPageSize)
					break;
				if(asset.getState()==ObjState.Add){
					commitSize+=asset.getSizes();
				}
				// The byte limit ends a page only after at least one asset has been taken, so a
				// single oversized asset is still sent alone. Example: Add sizes 2000000 then
				// 1500000 reach 3500000 on row two, which exceeds 3145728, so the page stops after
				// the first asset and the page count grows by one.
				if(commitSize>commitAssetMaxLen && commitCount>1){
					commitAssetPageCount++;//总页数增加
					break;
				}				
				if(asset.getId()==null || asset.getId().length()==0){
					continue;
				}
				// The full record is reloaded by id because the list query fetched only id, state
				// and sizes.
				FMAsset fAsset= helper.getIAssetService().getAssetById(asset.getId());
				if(fAsset!=null){
					// The id is recorded before the element is built, and removed again if
					// building fails.
					assetCommitIds.add(asset.getId());
					if(fAsset.getState()==ObjState.Add){
						// An Add asset is sent whole, and an Edit asset only when it lists update
						// fields. An Edit asset with none is still kept in assetCommitIds and
						// reset to Normal on success. One whose element fails is left out and
						// stays pending.
						if(!createCommitAssetElement(fAsset,eAssets,hmResData))
							assetCommitIds.remove(asset.getId());
					}
					else if(fAsset.getState()==ObjState.Edit && fAsset.getUpdateFields()!=null && fAsset.getUpdateFields().trim().length()!=0){
						if(!createUpdateAssetElement(fAsset,eUpdate,hmResData))
							assetCommitIds.remove(asset.getId());
					}
				}
			}
			// The document is serialized once, with the placeholder keys as text; each key is then
			// replaced by its data in the resulting string.
			String xml=document.asXML();
			document.clearContent();
			// 用资源数据替换占位Id
			if(hmResData.size()>0){
				Iterator<String> iterator = hmResData.keySet().iterator();
				String xmlKey, data;
				while (iterator.hasNext()) {
					xmlKey = iterator.next();
					data = hmResData.get(xmlKey);
					// String.replace swaps every occurrence of the key; the data goes in as raw
					// text, without the escaping dom4j applies to element text.
					xml=xml.replace(xmlKey,data);
				}			
			}
			//提交要上传的信息			
			serCommon.getRequestFromApi(uri, "PUT", true,xml,ticket,false);		
			document.clearContent();
			//修改已上传备忘录实体文件状态
			// 返回结果： 
			if(serCommon.getResponseCode()==200){				
				// Each id kept in assetCommitIds gets state Normal and an empty update field list,
				// and updateMapStateByAssetId is called with Normal. An error here is only logged,
				// and the method still moves on to the next page.
				try	{
					for (String id : assetCommitIds) {
						FMAsset assetUpdate= new FMAsset();
						assetUpdate.setId(id);
						assetUpdate.setState(ObjState.Normal);
						assetUpdate.setUpdateFields("");
						helper.getIAssetService().updateAsset(assetUpdate);	
						helper.getIAssetService().updateMapStateByAssetId(id, ObjState.Normal);
					}
				}
				catch (Exception e) {
					Log.e(TAG, "commitAsset error",e);				
	
				}
				// This call returns true for its own page; the outcome of the recursive call for
				// later pages is not reflected in the return value.
				commitAssetPageNumber++;
				if(commitAssetPageNumber<commitAssetPageCount){
					commitAsset(ticket);
				}
				return true;
				
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "commitAsset error",ex);			
			return false;
		}
		// A non-200 reply leaves asset states untouched and the page number unadvanced, and false
		// is returned.
		return false;
	}
	
	/** 
     * <p>Title: 转化备忘录实体Xml格式  新建</p>
     * <p>Description:  代码封装：生成描述备忘录实体数据的xml格式字符串信息</p>
     * @param asset 备忘录实体
     * @param eParent xml父节点
     * @param hmResData 资源类 key=占位Id，data=String=资源数据
     */
	private boolean  createCommitAssetElement(FMAsset asset,Element eParent,HashMap<String, String> hmResData){
		// This builds the full element for a locally added asset. Each resource's data is written
		// as a placeholder key kept in hmResData and swapped in after serialization. On failure
		// the partial element is removed and false is returned.
		Element eAsset= eParent.addElement("asset");
		try {
			eAsset.addAttribute("id", asset.getId())					
					.addAttribute("size", asset.getSizes().toString());
			Element eMeta= eAsset.addElement("meta");
			eMeta.addElement("owner").addText(PublicVariable.userId);
			eMeta.addElement("name").addText(asset.getTitle());
			// The mark flag is sent as its Boolean text, the same form saveAsset reads back with
			// Boolean.valueOf.
			eMeta.addElement("tag").addText(asset.getIsMark().toString());
			eMeta.addElement("created_time").addText(TimeConvert.getGmtFromTimeStamp(asset.getAddTimeStamp()));
			eMeta.addElement("last_modified_time").addText(TimeConvert.getGmtFromTimeStamp(asset.getUpdateTimeStamp()));
			// The original category id goes in an attribute on the category element, as an empty
			// string when there is none.
			eMeta.addElement("category")
					.addAttribute("original", asset.getOriCategoryId()==null?"":asset.getOriCategoryId())
					.addText(asset.getCategoryId());				
			eMeta.addElement("version").addText(asset.getVersion());
			// location and source are always sent as empty elements.
			eMeta.addElement("location").addText("");
			eMeta.addElement("source").addText("");
			Element eDetail= eAsset.addElement("detail");
			eDetail.addElement("content").addText(asset.getContents());
			eDetail.addElement("comment").addText(asset.getRemark()==null?"":asset.getRemark());
			Element eResources= eAsset.addElement("resources");
			List<FMResource> listResource= helper.getIAssetService().getResourceListByAssetId(asset.getId());
			
			if(listResource!=null && listResource.size()>0){
				for (FMResource resource : listResource) {
					Element eResource= eResources.addElement("resource").addAttribute("object_id",resource.getId());
					eResource.addElement("mime")
								.addText(resource.getResType().getDesc().replace(ResourceType.IMAGE.getDesc(), "img"));
					eResource.addElement("file_name").addText(resource.getResName());
					String data= resource.getData(resource.getResType(),resource.getId(),resource.getResName());
					String dataKey=Common.getKeyId();//生成数据占位Id
					hmResData.put(dataKey, data);
					// The encoding attribute carries the resource's encode type, which saveAsset
					// stores back with setEncodetype.
					eResource.addElement("data")
							.addAttribute("encoding",resource.getEncodetype())
							.addText(dataKey);
				}
			}
			return true;
		}
		catch (Exception e) {
			Log.e(TAG, "getCommitAssetElement error", e);		
			eParent.remove(eAsset);
			return false;
		}
		
	} 	
	/** 
     * <p>Title: 转化备忘录实体Xml格式  更新</p>
     * <p>Description:  代码封装：生成描述备忘录实体更新数据的xml格式字符串信息</p>
     * @param asset 备忘录实体
     * @param eParent xml父节点
     * @param hmResData 资源类 key=占位Id，data=String=资源数据
     */
	private boolean  createUpdateAssetElement(FMAsset asset,Element eParent,HashMap<String, String> hmResData){
		// Builds an asset element with one field child per name in the semicolon-separated update
		// list, plus a last-modified field. Names matching none of the branches below add nothing.
		Element eAsset= eParent.addElement("asset");
		try {
			// For example, a list naming Title and Remark yields meta.name and detail.comment
			// fields; a name listed twice produces its field twice.
			String[] updateFields= asset.getUpdateFields().split(";");
			Element eResource;
			String dataKey;
			
			eAsset.addAttribute("id", asset.getId())
				.addAttribute("size", asset.getSizes().toString());
			// The resources document is created lazily and cleared after use, so it exists only
			// when there are newly added resources to send.
			Document docRes=null;
			//把更新过的数据写入元素
			for (String str : updateFields) {
				if(str.equals(UpdateFieldsAsset.Contents.toString()) ){
					eAsset.addElement("field").addAttribute("name", "detail.content").addText(asset.getContents());
					//新增
					List<FMResource> listResourceAdd= helper.getIAssetService().getResourceListByAssetId(asset.getId(), ObjState.Add);
					if(listResourceAdd!=null && listResourceAdd.size()>0){
						if(docRes==null)
							docRes= DocumentHelper.createDocument();
						Element eResources= docRes.addElement("resources");
						for (FMResource fResource : listResourceAdd) {
							eResource= eResources.addElement("resource").addAttribute("object_id",fResource.getId());
							eResource.addElement("mime")
										.addText(fResource.getResType().getDesc().replace(ResourceType.IMAGE.getDesc(), "img"));
							eResource.addElement("file_name").addText(fResource.getResName());
							String dataTem= fResource.getData(fResource.getResType(),fResource.getId(),fResource.getResName());
							dataKey=Common.getKeyId();//生成数据占位Id
							hmResData.put(dataKey, dataTem);
							eResource.addElement("data").addAttribute("encoding",fResource.getEncodetype()).addText(dataKey);
						}
						// The whole resources document, placeholder keys included, becomes the
						// escaped text of a field named resources; saveAsset re-parses that text
						// with a second parser.
						eAsset.addElement("field").addAttribute("name", "resources").addText(docRes.asXML());
						docRes.clearContent();
					}				
				}
				else if(str.equals(UpdateFieldsAsset.Remark.toString()) ){
					eAsset.addElement("field").addAttribute("name", "detail.comment").addText(asset.getRemark()==null?"":asset.getRemark());
				}
				else if(str.equals(UpdateFieldsAsset.Title.toString()) ){
					eAsset.addElement("field").addAttribute("name", "meta.name").addText(asset.getTitle());
				}
				else if(str.equals(UpdateFieldsAsset.Category.toString()) ){
					// A category change sends two fields: the new category and the original one.
					eAsset.addElement("field").addAttribute("name", "meta.category").addText(asset.getCategoryId());
					eAsset.addElement("field").addAttribute("name", "meta.original").addText(asset.getOriCategoryId()==null?"":asset.getOriCategoryId());
					
				}
				else if(str.equals(UpdateFieldsAsset.IsMark.toString()) ){
					eAsset.addElement("field").addAttribute("name", "meta.tag").addText(asset.getIsMark().toString());	
				}
			}		
			// The last-modified field is added whenever a timestamp exists, even when no listed
			// name matched.
			if(asset.getUpdateTimeStamp()!=null){
				eAsset.addElement("field").addAttribute("name", "meta.last_modified_time").addText(TimeConvert.getGmtFromTimeStamp(asset.getUpdateTimeStamp()));
			}
			return true;
		}
		catch (Exception e) {
			Log.e(TAG, "getUpdateAssetElement error", e);		
			eParent.remove(eAsset);
			return false;
		}
	} 	
	
	/** 
     * <p>Title: 获取服务器上备忘录数据（包括新增，修改，删除）</p> 
     * <p>Description: 分页获取服务器上未同步的备忘录数据并保存到本地</p> 
     * @param ticket 通信标识			
     * @return true/false
     */
	public boolean getAsset(String ticket,Callback callback) {
		// Loads all pending server index entries on the first call. Each call sends one page of 30
		// as an assetList request, hands the reply to saveAsset and recurses while pages remain.
		try {
			SerCommon serCommon= null;
			int n, pos, start, end;
			if(getAssetPageCount==0){//第一次
				// An empty result ends the download with true and leaves the page count at zero.
				listGetAsset= helper.getIServerIndexService().getToGetPageList();
				if(listGetAsset==null || listGetAsset.size()==0)
				return true;
				
				n= listGetAsset.size();
				if(n==0)
					return true;
				pos=getAssetPageSize;
				getAssetPageCount= n/pos+(n%pos>0?1:0);
			}
			else{
				// A list missing after the first page becomes empty here, so start exceeds n - 1
				// below and the call returns true.
				if(listGetAsset==null){
					listGetAsset= new ArrayList<FMServerIndexs>();
				}
				n= listGetAsset.size();	
			}
			List<FMServerIndexs> list= new ArrayList<FMServerIndexs>();
			// Page number 2 spans indexes 60 to 89; with 75 entries end is clamped to 74.
			start=getAssetPageNumber*getAssetPageSize;
			end=(getAssetPageNumber+1)*getAssetPageSize-1;
			// A page number already past the data, for example when no reset was done, finishes
			// with true.
			if(start>n-1){
				return true;
			}
			if(end>n-1){
				end=n-1;
			}
			// The page is copied out so its ids can be passed to saveAsset for deletion
			// afterwards.
			for(int i=start;i<=end;i++){
				list.add(listGetAsset.get(i));
			}
			
			String uri =Option.APISERVER_HOST+"sync/ServerAssets";  
			serCommon= new SerCommon(helper);
			// 将要向服务器提交的数据需要用到XmlSerializer
			XmlSerializer xmlSerializer;// 声明一个xml序列化的引用对象  
			// 新建xmlpullparserfactory对象 
			XmlPullParserFactory xmlPullParserFactory= XmlPullParserFactory.newInstance(); 
			StringWriter stringWriterCommit= new StringWriter();
			// 来序列化xml
			xmlSerializer= xmlPullParserFactory.newSerializer();
            // 设置xmlSerializer的输出"out"为stringWriter  
			xmlSerializer.setOutput(stringWriterCommit);   
			xmlSerializer.startTag("", "sync");	
			xmlSerializer.startTag("", "assetList");				
			for (FMServerIndexs temStr : list) {
				xmlSerializer.startTag("", "asset");
				xmlSerializer.attribute("","id",temStr.getAssetId());
				xmlSerializer.attribute("","status",temStr.getOperaType());
				// Each asset carries the lastSyncTime stored with its own index entry, not a
				// single request-wide time.
				xmlSerializer.attribute("","lastSyncTime",temStr.getLastSyncTime());
				xmlSerializer.endTag("", "asset");
			}
			xmlSerializer.endTag("", "assetList");
			xmlSerializer.endTag("", "sync");
            // 写上文档末尾结束的空格  
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			//提交要上传的信息	
			InputStream inputStreamDownload = serCommon.getRequestStreamFromApi(uri, "PUT", true,stringWriterCommit.toString(),ticket);
			// 返回结果： 
			if(serCommon.getResponseCode()==200){				
				// 从服务器端获取数据并保存到本地
				try	{
					// Only this page's ids are passed on, so saveAsset deletes exactly the index
					// entries whose assets were requested.
					List<String> listServerIndexId= new ArrayList<String>();
					for (FMServerIndexs object : list) {
						listServerIndexId.add(object.getAssetId());
					}
					// A failed save returns false without advancing the page. An exception thrown
					// here is only logged, and the page then still counts as done.
					if(!saveAsset(inputStreamDownload,listServerIndexId))
						return false;
					// Progress is reported as 0 after each saved page, whichever page it is.
					if(callback!=null)
						callback.onProgress(0);
				}
				catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "getAsset error",e);
				}
				getAssetPageNumber++;
				if(getAssetPageNumber<getAssetPageCount){
					// As in commitAsset, the result of the recursive call does not change the true
					// returned for this page.
					getAsset(ticket,callback);
				}
				return true;
				
			}
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "getAsset error",ex);
			return false;
		}
		// Reached for a non-200 reply: returns false with the page number unchanged.
		return false;
	}
	
	/** 
     * <p>Title: 备忘录同步信息</p> 
     * <p>Description: 删除服务器端已删除的备忘录</p> 
     * @return true/false
     */
	public boolean deleteAsset() {	
		// Collects the asset ids of every index entry with the delete type and removes those
		// assets in one call; the index entries themselves stay in place.
		try {
			List<FMServerIndexs> listDel= helper.getIServerIndexService().getServerIndexList(ServerIndexsType.D);
			if(listDel!=null && listDel.size()>0){
				List<String> ids= new ArrayList<String>();
				for(FMServerIndexs obj : listDel){
					ids.add(obj.getAssetId());
				}
				
				helper.getIAssetService().deleteAsset(ids,false);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "deleteAsset error",ex);
			return false;
		}
		return true;
	}
	/** 
     * <p>Title: 保存备忘录 </p> 
     * <p>Description: 同时保存“备忘录实体”和“备忘录实体对应存储文件实体”</p> 
     * @param inputStreamDownload xml信息流			
     * @param listServerIndexId 保存后须删除的服务器索引Id
     * @return true/false
     */
	private boolean saveAsset(InputStream inputStreamDownload,List<String> listServerIndexId){	
		// Streams the reply once, building FMAsset objects and their resources. Assets outside an
		// update element are collected as new, those inside as updates. Both maps are written only
		// after the whole stream has parsed, and then this page's index entries are deleted. The
		// default category is fetched first for the category fallback below.
		FMCategory categoryDefault= helper.getICategoryService().getDefaultCategory();//获取默认分类
		FMAsset asset= null;
		FMResource resourceAdd= null;
		List<FMResource> listResource=null;
		HashMap<FMAsset, List<FMResource>> hashMapAdd = new HashMap<FMAsset, List<FMResource>>();
		// Updated assets map to null because their resources are saved directly while parsing.
		HashMap<FMAsset,List<FMResource>> hashMapUpdate = new HashMap<FMAsset, List<FMResource>>();
        boolean isUpdate=false;
		XmlPullParser parser= Xml.newPullParser(); 
		// The second parser handles the resources field, whose text is itself an XML document.
		XmlPullParser parserResource= Xml.newPullParser();   
		try	{
			
			parser.setInput(inputStreamDownload,"UTF-8");// 设置缓冲流对象 
			 
			int eventType = parser.getEventType();// 获得第一次进入的触发事件
			String nodeName= null;
			
			boolean haveStartedAsset = false;// 判断是否从<asset> 开始了
			boolean haveStartedResource = false;// 判断是否从<resource>
			boolean haveStartedUpdate = false;// 判断是否从<update> 开始了
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					nodeName = parser.getName(); // 获取解析器当前指向的元素的名称
					// The update element only switches mode: assets inside it are read as lists of
					// field elements, assets outside as full meta, detail and resources trees.
					if (nodeName.equals("update")) {
						haveStartedUpdate = true;
						break;
					}
					if (!haveStartedUpdate) {
						if (nodeName.equals("asset")) {
							haveStartedAsset = true;
							asset= new FMAsset(); 
							listResource= new ArrayList<FMResource>();
							asset.setId(parser.getAttributeValue(null, "id"));
							// size is parsed with Integer.parseInt, so a missing or non-numeric
							// size ends the whole page with false.
							asset.setSizes(Integer.parseInt( parser.getAttributeValue(null, "size")));
						} 
						else if (haveStartedAsset) {
							if (nodeName.equals("tag")) {
								// Boolean.valueOf yields true only for "true" in any case; any
								// other text gives false.
								asset.setIsMark(Boolean.valueOf(parser.nextText()));								
							}
							else if (nodeName.equals("last_modified_time")) {
								String last_modified_time = parser.nextText();		
								if(last_modified_time != null && last_modified_time.length()>0){
									asset.setUpdateTimeStamp(TimeConvert.getStampFromTimeGmt(last_modified_time));
								}
							}
							else if (nodeName.equals("category")) {
								// An empty category id, or one not found locally, is replaced by
								// the default category's id.
								asset.setCategoryId(parser.nextText());
								if(asset.getCategoryId().trim().length()==0)
									asset.setCategoryId(categoryDefault.getCategoryId());
								else {
									FMCategory tem=helper.getICategoryService().getCategoryById(asset.getCategoryId());
									if(tem==null)
										asset.setCategoryId(categoryDefault.getCategoryId());
								}
								asset.setOriCategoryId(parser.getAttributeValue(null, "original"));
							}
							else if (nodeName.equals("name")) {
								asset.setTitle(parser.nextText());
							} 
							else if (nodeName.equals("location")) {
								asset.setLocation(parser.nextText());								
							}
							else if (nodeName.equals("created_time")) {
								asset.setAddTimeStamp(TimeConvert.getStampFromTimeGmt(parser.nextText()));
							}
							else if (nodeName.equals("version")) {
								asset.setVersion(parser.nextText());
							} 
							else if (nodeName.equals("source")) {
								// The location attribute is split at its first colon into machine
								// name and url, so "a:b:c" gives "a" and "b:c". Without a colon,
								// or without the attribute, the machine name is empty.
								String compSource= parser.getAttributeValue(null, "location");
								if(compSource==null || !compSource.contains(":")){
									asset.setMachineName("");
									asset.setSourceUrl(compSource);
								}
								else{											
									String[] names = compSource.split(":",2);
									asset.setMachineName(names[0]);
									asset.setSourceUrl(names[1]);
								}
							}
							else if (nodeName.equals("content")) {
								asset.setContents(parser.nextText());
							} 
							else if (nodeName.equals("comment")) {
								asset.setRemark(parser.nextText());
							}
							else if (nodeName.equals("resource")) {
								// The object_id is checked against the resources already collected
								// for this asset, so a repeated id within one asset is read only
								// once.
								String resoureId= parser.getAttributeValue(null, "object_id");
								boolean isExist= false;
								for(int m=0;m<listResource.size();m++){
									if(listResource.get(m).getId().equals(resoureId)){
										isExist= true;
										break;
									}
								}
								if(!isExist){
									haveStartedResource = true;
									resourceAdd= new FMResource();
									resourceAdd.setId(resoureId);	
								}
							}
							else if (haveStartedResource) {
								// Resource children are read only while haveStartedResource is
								// set; for a repeated id they match nothing and are ignored.
								if (nodeName.equals("file_name")) {
									resourceAdd.setResName(parser.nextText());
								} 
								else if (nodeName.equals("mime")) {
									 // "img" is turned back into the image constant's name and
									 // upper-cased before valueOf, so an unrecognized mime text
									 // throws and fails the page.
									 String resTypeStr=parser.nextText().replace("img", ResourceType.IMAGE.toString());
									 ResourceType resourceType=ResourceType.valueOf(resTypeStr.toUpperCase());
									 resourceAdd.setResType(resourceType);
								}
								else if (nodeName.equals("data")) {
									resourceAdd.setEncodetype(parser.getAttributeValue(null, "encoding"));
									// setData takes the type and name read earlier, so it relies
									// on mime and file_name preceding data within the resource
									// element.
									resourceAdd.setData(resourceAdd.getResType(),resourceAdd.getId(),resourceAdd.getResName(),parser.nextText());
								}
							}
						}
					} 
					else {
						// Inside update, an asset carries only id and size attributes plus field
						// children.
						if (nodeName.equals("asset")) {
							haveStartedAsset = true;
							asset= new FMAsset(); 
							listResource= new ArrayList<FMResource>();
							asset.setId(parser.getAttributeValue(null, "id"));
							asset.setSizes(Integer.parseInt( parser.getAttributeValue(null, "size")));
						} 
						else if (haveStartedAsset) {
							if (nodeName.equals("field")) {
								String fieldName= parser.getAttributeValue(null, "name");
								if(fieldName.equals("detail.content")){
									asset.setContents(parser.nextText());
									// New content also refreshes the sample text derived from it
									// through Common.getSample.
									asset.setSample(Common.getSample(asset.getContents()));
								}
								else if(fieldName.equals("resources")){
									//处理资源
									StringReader stringReader= new StringReader(parser.nextText());
									parserResource.setInput(stringReader);
									int eventTypeResource = parserResource.getEventType();// 获得第一次进入的触发事件
									String nodeNameResource= null;
									boolean haveStartResourceUpdate = false;// 判断是否从<resource> 开始了
									FMResource resourceUpdate=null;
									while (eventTypeResource != XmlPullParser.END_DOCUMENT) {
										switch (eventTypeResource) {
											case XmlPullParser.START_TAG:
												nodeNameResource = parserResource.getName(); // 获取解析器当前指向的元素的名称
												if (nodeNameResource.equals("resource")) {
													haveStartResourceUpdate = true;
													resourceUpdate= new FMResource();
													resourceUpdate.setId(parserResource.getAttributeValue(null, "object_id")); 	
												} 
												else if (haveStartResourceUpdate) {
													if (nodeNameResource.equals("file_name")) {
														resourceUpdate.setResName(parserResource.nextText());
													} 
													else if (nodeNameResource.equals("mime")) {
														 ResourceType resourceType=ResourceType.valueOf(parserResource.nextText().replace("img", ResourceType.IMAGE.toString()).toUpperCase());
														 resourceUpdate.setResType(resourceType);
													}
													else if (nodeNameResource.equals("data")) {
														resourceUpdate.setEncodetype(parserResource.getAttributeValue(null, "encoding"));
														resourceUpdate.setData(resourceUpdate.getResType(),resourceUpdate.getId(),resourceUpdate.getResName(),parserResource.nextText());
													}
												}
												break;								
											case XmlPullParser.END_TAG:	
												nodeNameResource = parserResource.getName(); // 获取解析器当前指向的元素的名称
												if (nodeNameResource.equals("resource")){
													haveStartResourceUpdate = false;
													// If the asset still has no sample image, this
													// resource's saved file name becomes it, so the
													// first resource received supplies it.
													if(asset.getSampleImg()==null || asset.getSampleImg().equals("")){
														String sImgName= ResourceHelper.getResourceSaveName(resourceUpdate.getId(), resourceUpdate.getResName());
														asset.setSampleImg(sImgName);
													}
													helper.getIAssetService().addResource(resourceUpdate,asset.getId(),ObjState.Normal);	
												}
												break;
										}
										eventTypeResource = parserResource.next();
									}
									stringReader.close();
								}
								else if(fieldName.equals("detail.comment")){
									asset.setRemark(parser.nextText());
								}
								else if(fieldName.equals("meta.name")){
									asset.setTitle(parser.nextText());
								}
								else if(fieldName.equals("meta.category")){
									// Unlike new assets, an updated category id is stored as
									// received, without a check against local categories.
									asset.setCategoryId(parser.nextText());
								}
								else if(fieldName.equals("meta.original")){
									asset.setOriCategoryId(parser.nextText());
								}
								else if(fieldName.equals("meta.tag")){
									asset.setIsMark(Boolean.valueOf(parser.nextText()));
								}
								else if(fieldName.equals("meta.last_modified_time")){
									asset.setUpdateTimeStamp(TimeConvert.getStampFromTimeGmt(parser.nextText()));
								}
							} 
						}
					}
					break;
				case XmlPullParser.END_TAG:	
					nodeName = parser.getName(); // 获取解析器当前指向的元素的名称
					if (nodeName.equals("update")) {
						haveStartedUpdate = false;
						break;
					}
					// At the end of an asset, its state is set to Normal and it is filed under
					// update or add according to whether the update element is still open.
					if (nodeName.equals("asset")) {
						haveStartedAsset = false;
						asset.setState(ObjState.Normal);
						if (haveStartedUpdate) {
							hashMapUpdate.put(asset, null);
						}
						else {
							// New assets keep their resource list so that addAsset can save both
							// together.
							hashMapAdd.put(asset, listResource);								
						}
					}					
					else if (nodeName.equals("resource")){
						// A repeated resource id started no new resource, so nothing is added.
						if (haveStartedResource)
							listResource.add(resourceAdd);
						haveStartedResource = false;
					}
					break;
				}
				eventType = parser.next();
			}
			// Adds run before updates, and the index entries are deleted only after both succeed;
			// an exception stops the rest and returns false, leaving the entries in place.
			if(hashMapAdd.size()>0)
				helper.getIAssetService().addAsset(hashMapAdd);
			if(hashMapUpdate.size()>0)
				helper.getIAssetService().updateAsset(hashMapUpdate,isUpdate);
			helper.getIServerIndexService().deleteServerIndex(listServerIndexId);			
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "saveAsset error",e);
			return false;
		}	
		
		return true;
	}

}
