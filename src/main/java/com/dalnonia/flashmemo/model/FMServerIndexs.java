/*
 * Maps one row of the ORMLite table fm_serverIndexs. A row holds the operation type, the last sync
 * time and the user id for one asset, all as plain text fields.
 */
package com.dalnonia.flashmemo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fm_serverIndexs")
public class FMServerIndexs {
  /**
   * Because assetId is the primary key, the table holds at most one row per asset, whatever the
   * user.
   */
  @DatabaseField(id = true)
  private String assetId;
  @DatabaseField
  private String operaType; // 类型,新增或变更或删除,
  @DatabaseField
  private String lastSyncTime; // 最后同步时间
  @DatabaseField
  private String userId;

  public String getAssetId() {
    return assetId;
  }

  public void setAssetId(String assetId) {
    this.assetId = assetId;
  }

  public String getOperaType() {
    return operaType;
  }

  public void setOperaType(String operaType) {
    this.operaType = operaType;
  }

  public String getLastSyncTime() {
    return lastSyncTime;
  }

  public void setLastSyncTime(String lastSyncTime) {
    this.lastSyncTime = lastSyncTime;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

}
