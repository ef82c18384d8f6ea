/*
 * Holds a topic's title, description, cover and background images, counts and creation time as
 * strings; only getListenNum transforms its value, the other getters return fields as stored.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.quavovo.hsing.utils.TextUtil;

public class TopicModel {
  /** 话题标题 */
  private String topic;
  
  /** 话题的描述 */
  private String topicDesc;
  
  /** 话题封面 */
  private String img;
  
  /** 话题背景 */
  private String bgImg;
  
  /** 话题下听唱数 */
  private String listenNum;
  
  /** 话题下作品数 */
  private String songNum;
  
  /** 话题创建时间 */
  private String createTime;

  public String getBgImg() {
    return bgImg;
  }

  public String getCreateTime() {
    return createTime;
  }

  public String getImg() {
    return img;
  }

  public String getListenNum() {
    // TextUtils.isEmpty is true for null and "", which are returned unchanged; any other value
    // must parse as an int, or Integer.parseInt throws NumberFormatException to the caller.
    if (!TextUtils.isEmpty(listenNum)) {
      // Parses the stored string, e.g. "1500" becomes 1500, and returns whatever
      // TextUtil.formatCount makes of it; the field itself keeps the raw text.
      return TextUtil.formatCount(Integer.parseInt(listenNum));
    }
    return listenNum;
  }

  public String getSongNum() {
    return songNum;
  }

  public String getTopic() {
    return topic;
  }

  public String getTopicDesc() {
    return topicDesc;
  }

  public void setBgImg(String bgImg) {
    this.bgImg = bgImg;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public void setListenNum(String listenNum) {
    this.listenNum = listenNum;
  }

  public void setSongNum(String songNum) {
    this.songNum = songNum;
  }

  public void setTopic(String topic) {
    this.topic = topic;
  }

  public void setTopicDesc(String topicDesc) {
    this.topicDesc = topicDesc;
  }

  @Override
  public String toString() {
    // Prints the raw listenNum field, not the formatted value from getListenNum.
    return "TopicModel{" +
        "topic='" + topic + '\'' +
        ", topicDesc='" + topicDesc + '\'' +
        ", img='" + img + '\'' +
        ", bgImg='" + bgImg + '\'' +
        ", listenNum='" + listenNum + '\'' +
        ", songNum='" + songNum + '\'' +
        ", createTime='" + createTime + '\'' +
        '}';
  }
}
