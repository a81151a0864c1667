/*
 * Maps one row of the ORMLite table fm_resourceToAsset, which links a resource id to an asset id
 * under its own id. The state is kept as text and exposed as PublicEnum.ObjState.
 */
package com.dalnonia.flashmemo.model;

import android.util.Log;

import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fm_resourceToAsset")
public class FMResourceToAsset {
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String resourceId;// 资源记录Id
	@DatabaseField
	private String assetId;// 知识Id
	@DatabaseField
	private String state;// 状态

	public String getId() {
		return id;
	}

	public void setId(String value) {
		id = value;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String value) {
		resourceId = value;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String value) {
		assetId = value;
	}

	/**
	 * Returns null when the state is unset or names no ObjState constant. In the second case the
	 * error is logged, not thrown.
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
	 * Stores the constant as text for getState to read back. A null value throws
	 * NullPointerException.
	 */
	public void setState(PublicEnum.ObjState value) {
		state = value.toString();
	}

}
