/*
 * Holds one notification channel definition. It is either read by Gson from a JSON array whose
 * keys come from the SerializedName annotations, or built directly for the default channel.
 * BasePushClient uses isAllParamsValid to decide whether to create the channel, and checkNotNull
 * to decide whether to create a group as well.
 */
package com.tortatix.push.base.config;

import android.app.NotificationManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Android 8.0 中的渠道配置类
 */

public class ChannelConfig implements Serializable {

  @SerializedName("channel_gid")
  private String gId;
  @SerializedName("channel_gname")
  private String gName;
  @SerializedName("channel_id")
  private String id;
  @SerializedName("channel_name")
  private String name;
  @SerializedName("channel_description")
  private String description;
  /**
   * When the JSON omits channel_importance, Gson uses the no-argument constructor and this
   * initializer keeps IMPORTANCE_DEFAULT.
   */
  @SerializedName("channel_importance")
  private int importance = NotificationManager.IMPORTANCE_DEFAULT;

  public ChannelConfig() {
  }

  public ChannelConfig(String gId, String gName, String id, String name, String description,
      int importance) {
    this.gId = gId;
    this.gName = gName;
    this.id = id;
    this.name = name;
    this.description = description;
    this.importance = importance;
  }

  public boolean checkNotNull(Object object) {
    // Null and the exact empty string count as missing; a string of spaces passes.
    return object != null && !"".equals(object);
  }

  public String getDescription() {
    return description;
  }

  public String getId() {
    return id;
  }

  public int getImportance() {
    return importance;
  }

  public String getName() {
    return name;
  }

  public String getgId() {
    return gId;
  }

  public String getgName() {
    return gName;
  }

  public boolean isAllParamsValid() {
    // Only the channel fields are required; gId and gName may be missing, in which case no group
    // is created.
    return checkNotNull(description) && checkNotNull(name) && checkNotNull(id);
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImportance(int importance) {
    this.importance = importance;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setgId(String gId) {
    this.gId = gId;
  }

  public void setgName(String gName) {
    this.gName = gName;
  }

  @Override
  public String toString() {
    return "ChannelConfig{" +
        "gId='" + gId + '\'' +
        ", gName='" + gName + '\'' +
        ", id='" + id + '\'' +
        ", name='" + name + '\'' +
        ", description='" + description + '\'' +
        ", importance=" + importance +
        '}';
  }
}
