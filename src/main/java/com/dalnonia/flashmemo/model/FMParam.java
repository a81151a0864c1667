package com.dalnonia.flashmemo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named setting of one user.
 */
@DatabaseTable(tableName = "fm_param")
public class FMParam {
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String paramName;
	@DatabaseField
	private String paramValue;
	@DatabaseField
	private String addtionalValue;
	@DatabaseField
	private String userId;

	public void setId(String id) {
		this.id = id;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public void setAddtionalValue(String addtionalValue) {
		this.addtionalValue = addtionalValue;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
