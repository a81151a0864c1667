/*
 * Maps one row of the ORMLite table fm_asset: a stored item with title, contents, timestamps,
 * source details, thumbnail, category ids, version, size and a mark flag. Most columns are exposed
 * through plain getters and setters. The state column is kept as text and converted to and from
 * PublicEnum.ObjState in getState and setState.
 */
package com.dalnonia.flashmemo.model;

import android.util.Log;

import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fm_asset")
public class FMAsset {
	/**
	 * The string id is the primary key ORMLite uses for lookups and updates, so the caller must
	 * set it before saving.
	 */
	@DatabaseField(id = true)
	private String id;// id,
	@DatabaseField
	private String title;// 标题,
	/**
	 * LONG_STRING stores the contents as a text column, without the width limit of the default
	 * string type, because the contents can be long.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String contents;// 内容,
	@DatabaseField
	private Long addTimeStamp;// 添加时间,
	@DatabaseField
	private Long updateTimeStamp;// 更新时间,
	@DatabaseField
	private String location;// 所在云平台,
	@DatabaseField
	private String sourceUrl;// 来源url,
	@DatabaseField
	private String sourceType;// 来源类型,
	@DatabaseField
	private String sample;
	@DatabaseField
	private String sampleImg;// 缩略图,
	@DatabaseField
	private String sourceDocId;// 来源文档,
	@DatabaseField
	private String remark;// 备注
	@DatabaseField
	private String other;// 备用字段
	/**
	 * Holds the ObjState constant as text. Read and write it through getState and setState so that
	 * the text stays a valid constant name.
	 */
	@DatabaseField
	private String state;// 状态
	@DatabaseField
	private String machineName; // 机器名称
	@DatabaseField
	private String version;// 版本
	/**
	 * Starts at 0, so a newly built asset reports a size of zero, not null.
	 */
	@DatabaseField
	private Integer sizes = 0;// 大小
	@DatabaseField
	private Boolean isMark;// 是否标记
	@DatabaseField
	private String categoryId;// 目录Id
	@DatabaseField
	private String oriCategoryId;// 原始目录id
	@DatabaseField
	private String updateFields;// 更新的字段
	@DatabaseField// 记录当前知识从剪裁工具中选取的部分的信息
	private String sourceDocSelectInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public Long getAddTimeStamp() {
		return addTimeStamp;
	}

	public void setAddTimeStamp(Long addTimeStamp) {
		this.addTimeStamp = addTimeStamp;
	}

	public Long getUpdateTimeStamp() {
		return updateTimeStamp;
	}

	public void setUpdateTimeStamp(Long updateTimeStamp) {
		this.updateTimeStamp = updateTimeStamp;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSample() {
		return sample;
	}

	public void setSample(String sample) {
		this.sample = sample;
	}

	public String getSampleImg() {
		return sampleImg;
	}

	public void setSampleImg(String sampleImg) {
		this.sampleImg = sampleImg;
	}

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceDocId() {
		return sourceDocId;
	}

	public void setSourceDocId(String sourceDocId) {
		this.sourceDocId = sourceDocId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	/**
	 * A null or empty column gives null. Text that names no ObjState constant makes valueOf throw,
	 * and that is logged and also turned into null, so callers must treat null as "unknown".
	 */
	public PublicEnum.ObjState getState() {
		try {
			if (state == null || state.length() == 0)
				return null;
			return Enum.valueOf(PublicEnum.ObjState.class, state);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(this.getClass().getName(), "getState error", e);
			return null;
		}
	}

	/**
	 * Stores value.toString(), which getState reads back with Enum.valueOf. Passing null throws
	 * NullPointerException, so this setter cannot clear the state.
	 */
	public void setState(PublicEnum.ObjState value) {
		state = value.toString();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getSizes() {
		return sizes;
	}

	public void setSizes(Integer sizes) {
		this.sizes = sizes;
	}

	public Boolean getIsMark() {
		return isMark;
	}

	public void setIsMark(Boolean isMark) {
		this.isMark = isMark;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getOriCategoryId() {
		return oriCategoryId;
	}

	public void setOriCategoryId(String oriCategoryId) {
		this.oriCategoryId = oriCategoryId;
	}

	public String getUpdateFields() {
		return updateFields;
	}

	public void setUpdateFields(String updateFields) {
		this.updateFields = updateFields;
	}

	public String getSourceDocSelectInfo() {
		return this.sourceDocSelectInfo;
	}

	public void setSourceDocSelectInfo(String sourceDocSelectInfo) {
		this.sourceDocSelectInfo = sourceDocSelectInfo;
	}

}
