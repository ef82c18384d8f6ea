/*
 * Holds a hot topic's name and listen count as strings, plus a local selection flag.
 */
package com.quavovo.hsing.model;

public class TopicHotModel {
  /** 贴子话题 */
  private String topic;
  
  /** 贴子听唱数 */
  private String listenNum;
  
  /** 自定义数据 */
  private boolean isSelected;

  public String getListenNum() {
    return listenNum;
  }

  public String getTopic() {
    return topic;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setListenNum(String listenNum) {
    this.listenNum = listenNum;
  }

  public void setSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  public void setTopic(String topic) {
    this.topic = topic;
  }

  @Override
  public String toString() {
    // The selection flag is left out, so two models differing only in isSelected print the same.
    return "TopicHotModel{" +
        "topic='" + topic + '\'' +
        ", listenNum='" + listenNum + '\'' +
        '}';
  }
}
