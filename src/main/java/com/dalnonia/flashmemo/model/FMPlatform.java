/*
 * Maps one row of the ORMLite table fm_platform. A row holds a platform's id, app id and name,
 * whether it is authorized, the last sync time and its tag, and the owning user id. Every accessor
 * reads or writes its field directly, with no conversion.
 */
package com.dalnonia.flashmemo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fm_platform")
public class FMPlatform {
  /**
   * id is the primary key and has no generated value, so it must be set before saving.
   */
  @DatabaseField(id = true)
  private String id;
  @DatabaseField
  private String appId;
  @DatabaseField
  private String platformName;
  @DatabaseField
  private Boolean isAuthorized;
  /**
   * The last sync time and its tag are stored as text, so their format is set by whatever code
   * writes them.
   */
  @DatabaseField
  private String lastSynTime;
  @DatabaseField
  private String lastSynTimeTag;
  @DatabaseField
  private String userId;

  public String getId() {
    return id;
  }

  public void setId(String value) {
    id = value;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String apptId) {
    appId = apptId;
  }

  public String getPlatformName() {
    return platformName;
  }

  public void setPlatformName(String platformName) {
    this.platformName = platformName;
  }

  public Boolean getIsAuthorized() {
    return isAuthorized;
  }

  public void setIsAuthorized(Boolean isAuthorized) {
    this.isAuthorized = isAuthorized;
  }

  public String getLastSynTime() {
    return lastSynTime;
  }

  public void setLastSynTime(String lastSynTime) {
    this.lastSynTime = lastSynTime;
  }

  public String getLastSynTimeTag() {
    return lastSynTimeTag;
  }

  public void setLastSynTimeTag(String lastSynTimeTag) {
    this.lastSynTimeTag = lastSynTimeTag;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

}
