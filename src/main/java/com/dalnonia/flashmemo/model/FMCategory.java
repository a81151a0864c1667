/*
 * Maps one row of the ORMLite table fm_category: a category with its name, library id, timestamp,
 * remark, flag, first-item marker, platform id, updated fields and owner id. The state is kept as
 * text and exposed as PublicEnum.ObjState through getState and setState.
 */
package com.dalnonia.flashmemo.model;

import android.util.Log;

import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fm_category")
public class FMCategory {
  /**
   * categoryId is the primary key, so each category id identifies one row and must be set before
   * saving.
   */
  @DatabaseField(id = true)
  private String categoryId;
  @DatabaseField
  private String categoryName;
  @DatabaseField
  private String libraryId;
  @DatabaseField
  private Long addTimeStamp;
  @DatabaseField
  private String remark;
  /**
   * Holds an ObjState constant as text; use getState and setState rather than writing it directly.
   */
  @DatabaseField
  private String state;
  @DatabaseField
  private Integer flag;
  @DatabaseField
  private Boolean isFirst;
  @DatabaseField
  private String appId;
  @DatabaseField
  private String updateFields;
  @DatabaseField
  private String userId;

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public String getLibraryId() {
    return libraryId;
  }

  public void setLibraryId(String libraryId) {
    this.libraryId = libraryId;
  }

  /**
   * Returns null for a missing or empty value, and also for text that names no ObjState constant.
   * In that last case the valueOf exception is logged rather than thrown.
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
   * Stores value.toString() for getState to read back. A null value throws NullPointerException.
   */
  public void setState(PublicEnum.ObjState value) {
    state = value.toString();
  }

  public Long getAddTimeStamp() {
    return addTimeStamp;
  }

  public void setAddTimeStamp(Long addTimeStamp) {
    this.addTimeStamp = addTimeStamp;
  }

  public Integer getFlag() {
    return flag;
  }

  public void setFlag(Integer flag) {
    this.flag = flag;
  }

  public Boolean getIsFirst() {
    return isFirst;
  }

  public void setIsFirst(Boolean isFirst) {
    this.isFirst = isFirst;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getUpdateFields() {
    return updateFields;
  }

  public void setUpdateFields(String updateFields) {
    this.updateFields = updateFields;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

}
