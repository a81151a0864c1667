package com.dalnonia.flashmemo.model;

import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The account as the server describes it, keyed by userId.
 */
@DatabaseTable(tableName = "fm_userInfo")
public class FMUserInfo {
	@DatabaseField(id = true)
	private String userId;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String email;
	@DatabaseField
	private String nickName;
	@DatabaseField
	private String icode;// 推荐码
	@DatabaseField
	private Long usedSpace;
	@DatabaseField
	private Long totalSpace;
	@DatabaseField
	private String appId;// 当前所在云平台
	/**
	 * Stored as the UserType constant name.
	 */
	@DatabaseField
	private String userType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setIcode(String icode) {
		this.icode = icode;
	}

	public void setUsedSpace(Long usedSpace) {
		this.usedSpace = usedSpace;
	}

	public void setTotalSpace(Long totalSpace) {
		this.totalSpace = totalSpace;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserType(PublicEnum.UserType userType) {
		this.userType = userType.toString();
	}
}
