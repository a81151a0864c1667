/*
 * Uploads local category changes to the sync API and merges the server's reply back into the local
 * database. commitCategory gathers added, edited and pending-delete rows and serializes them into
 * one <sync> XML document, which it sends as a PUT through SerCommon. On a 200 reply it marks the
 * sent rows as synced, then hands the response stream to saveCategory. saveCategory parses the
 * categories of library 10000, inserts or updates them locally, and deletes local categories the
 * reply no longer lists. getCategoryFlag and getCategoryServerFlag translate between the local
 * integer flag and the server's type string in both directions.
 */
package com.dalnonia.flashmemo.service;

import android.util.Log;
import android.util.Xml;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.model.FMCategory;
import com.dalnonia.flashmemo.model.FMObjDelete;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.dalnonia.flashmemo.util.Option;
import com.dalnonia.simpleFunction.TimeConvert;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Category服务实现类
 */
class SerCategory extends BaseSer {

	/**
	 * 构造方法
	 * @param dbHleper 数据库对象
	 */
	public SerCategory(DatabaseOpenHelper dbHleper) {
		super(dbHleper);
	}
	
	/**
	 * 上传Category数据
	 * @param ticket 登录user的ticket
	 * @return 是否上传成功
	 */
	public boolean commitCategory(String ticket){
		// Becomes false when building the XML fails, on a non-200 reply, or when marking rows
		// synced or merging the reply fails.
		boolean returnValue = true;
		try{
			String url = Option.APISERVER_HOST + "sync/category";
			SerCommon serCommon = new SerCommon(helper);
			XmlPullParserFactory pullFactory=XmlPullParserFactory.newInstance();  
			StringWriter sw = new StringWriter();
			XmlSerializer xmlSerializer= pullFactory.newSerializer();
			xmlSerializer.setOutput(sw);
			
			xmlSerializer.startTag("", "sync");
			// The three lists are read once and reused after the upload, so only the rows that
			// were actually sent are later marked synced or cleared.
			List<FMCategory> listCategoryAdd = helper.getICategoryService().getCategoryListByState(PublicEnum.ObjState.Add);
			List<FMCategory> listCategoryEdit = helper.getICategoryService().getCategoryListByState(PublicEnum.ObjState.Edit);
			List<FMObjDelete> listCategoryDelete = helper.getIObjDeleteService().getObjDeleteList(2);
			// Added rows are sent whole with status C: id, name, creation time as GMT text,
			// library id, type string and primary flag.
			if (listCategoryAdd != null && listCategoryAdd.size() > 0){
				for (FMCategory category : listCategoryAdd){
					xmlSerializer.startTag("", "category");
					xmlSerializer.attribute("", "status", PublicEnum.ServerIndexsType.C.toString());
					
					xmlSerializer.startTag("", "id");
					xmlSerializer.text(category.getCategoryId());
					xmlSerializer.endTag("", "id");
					
					xmlSerializer.startTag("", "name");
					xmlSerializer.text(category.getCategoryName());
					xmlSerializer.endTag("", "name");
					
					xmlSerializer.startTag("", "created_time");
					xmlSerializer.text(TimeConvert.getGmtFromTimeStamp(category.getAddTimeStamp()));
					xmlSerializer.endTag("", "created_time");
					
					xmlSerializer.startTag("", "libraryId");
					xmlSerializer.text(category.getLibraryId());
					xmlSerializer.endTag("", "libraryId");
					
					xmlSerializer.startTag("", "type");
					xmlSerializer.text(getCategoryServerFlag(category.getFlag()));
					xmlSerializer.endTag("", "type");
					
					xmlSerializer.startTag("", "primary");
					xmlSerializer.text(category.getIsFirst() ? "true" : "false");
					xmlSerializer.endTag("", "primary");
					
					xmlSerializer.endTag("", "category");
				}
			}
			if (listCategoryEdit != null && listCategoryEdit.size() > 0){
				for (FMCategory category : listCategoryEdit){
					// Edited rows carry a semicolon-separated list of changed fields. A row with
					// no listed fields is not sent, yet it is still marked Normal after a 200
					// reply, because the loop below walks the whole edit list.
					if (category.getUpdateFields() == null || category.getUpdateFields().length() == 0) continue;
					String[] updateFields = category.getUpdateFields().split(";");
					if (updateFields == null || updateFields.length == 0) continue;
					
					xmlSerializer.startTag("", "category");
					xmlSerializer.attribute("", "status", PublicEnum.ServerIndexsType.U.toString());

					xmlSerializer.startTag("", "id");
					xmlSerializer.text(category.getCategoryId());
					xmlSerializer.endTag("", "id");
					
					// Only the name and primary fields have server tags. Other listed field names
					// produce nothing, so an edit holding only such fields sends a category
					// element with just its id.
					for(String updateField : updateFields){
						if (updateField.equals(PublicEnum.UpdateFieldsCategory.CategoryName.toString())) {
							xmlSerializer.startTag("", "name");
							xmlSerializer.text(category.getCategoryName());
							xmlSerializer.endTag("", "name");
						}else if(updateField.equals(PublicEnum.UpdateFieldsCategory.IsFirst.toString())){
							xmlSerializer.startTag("", "primary");
							xmlSerializer.text(category.getIsFirst() ? "true" : "false");
							xmlSerializer.endTag("", "primary");
						}
					}
					
					xmlSerializer.endTag("", "category");
				}
			}
			// Pending deletes send only the object id, with status D.
			if (listCategoryDelete != null && listCategoryDelete.size() > 0){
				for (FMObjDelete category : listCategoryDelete){
					xmlSerializer.startTag("", "category");
					xmlSerializer.attribute("", "status", PublicEnum.ServerIndexsType.D.toString());
					
					xmlSerializer.startTag("", "id");
					xmlSerializer.text(category.getObjId());
					xmlSerializer.endTag("", "id");
					
					xmlSerializer.endTag("", "category");
				}
			}
			
			xmlSerializer.endTag("", "sync");
			// endDocument closes any tags still open, and flush pushes the text into sw before it
			// is read as the request body.
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			 
			// If the request fails before a status is read, the code stays at the SerCommon
			// default of 0, so the else branch below reports failure.
			InputStream inputStream = serCommon.getRequestStreamFromApi(url, "PUT", true, sw.toString(), ticket);
			if (serCommon.getResponseCode() == 200){
				// Local rows are reset to Normal with empty update fields, and their delete
				// records are removed, before the reply is merged. A failure here sets false, but
				// the merge below still runs.
				try{
					if (listCategoryAdd != null && listCategoryAdd.size() > 0){
						for (FMCategory category : listCategoryAdd){
							FMCategory categoryUpdate = new FMCategory();
							categoryUpdate.setCategoryId(category.getCategoryId());
							categoryUpdate.setState(PublicEnum.ObjState.Normal);
							categoryUpdate.setUpdateFields("");
							helper.getICategoryService().updateCategory(categoryUpdate);
						}
					}
					if (listCategoryEdit != null && listCategoryEdit.size() > 0){
						for (FMCategory category : listCategoryEdit){
							FMCategory categoryUpdate = new FMCategory();
							categoryUpdate.setCategoryId(category.getCategoryId());
							categoryUpdate.setState(PublicEnum.ObjState.Normal);
							categoryUpdate.setUpdateFields("");
							helper.getICategoryService().updateCategory(categoryUpdate);
						}
					}
					if (listCategoryDelete != null && listCategoryDelete.size() > 0){
						for (FMObjDelete category : listCategoryDelete){
							helper.getIObjDeleteService().deleteByObjId(category.getObjId());
						}
					}
				}catch (Exception ex) {
					ex.printStackTrace();
					Log.e(TAG, "getSingleValueFromSql error", ex);
					returnValue = false;
				}
					try{
						// saveCategory catches its own errors and reports them by returning false.
						if (!saveCategory(inputStream))
							returnValue = false;
					}catch (Exception ex) {
						ex.printStackTrace();
						Log.e(TAG, "getSingleValueFromSql error", ex);
					}
			}else{
				returnValue = false;
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getSingleValueFromSql error", e);
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * 上传成功后处理返回value
	 * @param stream 返回数据stream
	 * @return 是否成功处理
	 */
	private boolean saveCategory(InputStream stream){
		// listCategoryOld is taken before parsing so it can be compared against every category id
		// the reply contains.
		boolean result = true;
		try{
			List<FMCategory> listCategoryOld = helper.getICategoryService().getCategoryList(true);
			List<FMCategory> listCategoryNew = new ArrayList<FMCategory>();
			FMCategory category = null;
			
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(stream, "UTF-8");
			int evtType = xmlPullParser.getEventType();
			String name;
			
			// isAssetStart is true only inside a library element whose id is 10000, and
			// isCategoryStart only inside a category within it. Tags outside these are skipped.
			boolean isAssetStart = false;
			boolean isCategoryStart = false;
			
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					name = xmlPullParser.getName();
					if (name.equals("library")){
						String libaryId = xmlPullParser.getAttributeValue(null, "id");
						// A library tag without an id attribute throws here. That abandons both
						// parsing and the delete pass and returns false.
						if (libaryId.equals("10000")){
							isAssetStart = true;
						}
					}else if (isAssetStart){
						if (name.equals("category")){
							isCategoryStart = true;
							// Each new category is stamped with the current user, the app, library
							// 10000 and Normal state. Its child tags fill in the rest.
							category = new FMCategory();
							category.setUserId(PublicVariable.userId);
							category.setAppId(PublicVariable.appId);
							category.setLibraryId("10000");
							category.setState(PublicEnum.ObjState.Normal);
						}else if (isCategoryStart) {
							if (name.equals("id")) {
								category.setCategoryId(xmlPullParser.nextText());
							}else if (name.equals("created_time")) {
								category.setAddTimeStamp(TimeConvert.getStampFromTimeGmt(xmlPullParser.nextText()));
							}else if (name.equals("name")) {
								category.setCategoryName(xmlPullParser.nextText());
							}else if (name.equals("primary")) {
								category.setIsFirst(Boolean.parseBoolean(xmlPullParser.nextText()));
							}else if (name.equals("type")) {
								// Example: type default becomes flag 1.
								category.setFlag(getCategoryFlag(xmlPullParser.nextText()));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = xmlPullParser.getName();
					if (name.equals("library")) {
						if (isAssetStart){
							isAssetStart = false;
						}
					}else if (name.equals("category")){
						if (isCategoryStart){
							isCategoryStart = false;
							// The category is stored when its end tag is reached, after all of its
							// child values have been read.
							listCategoryNew.add(category);
							FMCategory ca = helper.getICategoryService().getCategoryById(category.getCategoryId());
							// Unknown ids are inserted. If the row is primary, setFirst then marks
							// it as the default category.
							if (ca == null){
								helper.getICategoryService().addCategory(category);
								//设置是否为默认分类
								if (category.getIsFirst()){
									helper.getICategoryService().setFirst(category.getCategoryId());
								}
							}else{
								// For a known id only a changed name is written, and that write
								// also resets its state to Normal. Other fields from the reply are
								// not copied.
								FMCategory categoryTemp = new FMCategory();
								categoryTemp.setCategoryId(category.getCategoryId());
								categoryTemp.setState(PublicEnum.ObjState.Normal);
								categoryTemp.setUpdateFields("");
								if (!ca.getCategoryName().equals(category.getCategoryName())){
									categoryTemp.setCategoryName(category.getCategoryName());
									helper.getICategoryService().updateCategory(categoryTemp);
								}
								//设置是否为默认分类
								if (category.getIsFirst()){
									helper.getICategoryService().setFirst(category.getCategoryId());
								}
							}
						}
					}
					break;
				}
				evtType = xmlPullParser.next();
			}
			
			//删除数据
			stream.close();
			// Any previously listed category whose id is absent from the reply is deleted, so a
			// reply with no categories for library 10000 removes them all. The nested scan makes
			// old-count times new-count comparisons.
			if (listCategoryOld != null && listCategoryOld.size() > 0){
				for(int i = 0; i < listCategoryOld.size(); i++){
					String cId = listCategoryOld.get(i).getCategoryId();
					boolean isExist = false;
					for (int j = 0; j < listCategoryNew.size(); j++){
						if (cId.equals(listCategoryNew.get(j).getCategoryId())){
							isExist = true;
							break;
						}
					}
					if (!isExist){
						helper.getICategoryService().deleteCategory(cId, false);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "saveCategory error", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * 分类Flag服务器标识
	 */
	class FlagServer{
		/**
		 * These are the server type strings. getCategoryFlag maps them to flags 0, 1 and 9, and
		 * getCategoryServerFlag maps those flags back.
		 */
		public static final String FLAG_CUSTOM = "custom";
		public static final String FLAG_DEFAULT = "default";
		public static final String FLAG_TRASH = "trash";
	}
	
	/**
	 * 获取分类Flag
	 * @param serverFlag 服务器Flag
	 * @return 客户端Flag
	 */
	private int getCategoryFlag(String serverFlag){
		// Unknown strings fall to 0, the same flag as custom.
		int result = 0;
		if (serverFlag.equals(FlagServer.FLAG_CUSTOM)){
			result = 0;
		}else if(serverFlag.equals(FlagServer.FLAG_DEFAULT)){
			result = 1;
		}else if(serverFlag.equals(FlagServer.FLAG_TRASH)){
			result = 9;
		}
		return result;
	}
	
	/**
	 * 获取分类服务器Flag
	 * @param flag 客户端Flag
	 * @return 服务器Flag
	 */
	private String getCategoryServerFlag(int flag){
		// Example: flag 1 gives default. Any flag other than 0, 1 or 9 gives custom.
		String result = FlagServer.FLAG_CUSTOM;
		if(flag == 0){
			result = FlagServer.FLAG_CUSTOM;
		}else if (flag == 1){
			result = FlagServer.FLAG_DEFAULT;
		}else if (flag == 9){
			result = FlagServer.FLAG_TRASH;
		}
		return result;
	}
}
