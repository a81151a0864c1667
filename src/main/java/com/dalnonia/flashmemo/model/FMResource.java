/*
 * Maps one row of the ORMLite table fm_resource: a resource's id, file name, type and encoding.
 * The type is kept as text and converted to PublicEnum.ResourceType. The content is not read from
 * the data column. getData and setData pass a type, id and name to ResourceHelper, which loads or
 * saves the content as Base64.
 */
package com.dalnonia.flashmemo.model;

import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.simpleFunction.ResourceHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fm_resource")
public class FMResource {
	@DatabaseField(id = true)
	private String id;// id,
	@DatabaseField
	private String resName;// 资源名称,如某某.png
	@DatabaseField
	private String resType;// 资源类型
	@DatabaseField
	private String encodeType;// data编码类型
	/**
	 * None of the accessors here read or write this column.
	 */
	@DatabaseField
	private String data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public PublicEnum.ResourceType getResType() {
		// This getter has no null check and no catch. An unset resType throws
		// NullPointerException, and text that names no constant throws IllegalArgumentException.
		return Enum.valueOf(PublicEnum.ResourceType.class, this.resType);
	}

	public void setResType(PublicEnum.ResourceType resType) {
		this.resType = resType.toString();
	}

	public String getEncodetype() {
		return encodeType;
	}

	public void setEncodetype(String encodeType) {
		this.encodeType = encodeType;
	}

	/**
	 * Uses only its arguments, not this object's fields, and returns whatever ResourceHelper gives
	 * for that type, id and name.
	 */
	public String getData(PublicEnum.ResourceType resourceType, String resId, String resName) {
		return ResourceHelper.getResourceBase64(resourceType, resId,
				resName);
	}

	public void setData(PublicEnum.ResourceType resourceType, String resId,
			String resName, String data) {
		ResourceHelper.saveResource(data, resourceType, resId, resName);
	}

}
