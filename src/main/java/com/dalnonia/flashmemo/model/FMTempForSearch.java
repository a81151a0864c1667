package com.dalnonia.flashmemo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Ids of the notes that the last keyword search found; getAssetList joins fm_asset with it.
 */
@DatabaseTable(tableName = "fm_tempForSearch")
public class FMTempForSearch {
	@DatabaseField(id = true)
	private String id;
}
