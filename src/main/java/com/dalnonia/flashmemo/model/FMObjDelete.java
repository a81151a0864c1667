package com.dalnonia.flashmemo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A deletion made on this device that the next sync still has to send; objType 1 is a note, 2 a
 * category.
 */
@DatabaseTable(tableName = "fm_objDelete")
public class FMObjDelete {
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String objId;// 被删除对象的id
	@DatabaseField
	private Integer objType;// 1 笔记, 2 类别
	@DatabaseField
	private Long delTimeStamp;// 删除时间
	@DatabaseField
	private String objValue1;
	@DatabaseField
	private String objValue2;
	@DatabaseField
	private String appId;
	@DatabaseField
	private String userId;

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public void setObjType(Integer objType) {
		this.objType = objType;
	}

	public void setDelTimeStamp(Long delTimeStamp) {
		this.delTimeStamp = delTimeStamp;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
