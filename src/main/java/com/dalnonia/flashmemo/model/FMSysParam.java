package com.dalnonia.flashmemo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named setting shared by all users.
 */
@DatabaseTable(tableName = "fm_sysParam")
public class FMSysParam {
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String paramName;
	@DatabaseField
	private String paramValue;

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
}
