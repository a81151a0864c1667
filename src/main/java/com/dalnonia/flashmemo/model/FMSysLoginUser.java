package com.dalnonia.flashmemo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An account that has logged in on this device, keyed by its login name.
 */
@DatabaseTable(tableName = "fm_sysLoginUser")
public class FMSysLoginUser {
	@DatabaseField(id = true)
	private String loginName;

	public String getLoginName() {
		return loginName;
	}
}
