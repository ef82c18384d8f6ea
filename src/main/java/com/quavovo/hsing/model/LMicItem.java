/*
 * Plain holder for one mic entry's id, song, time and uid ints plus an empty KProperty; unlike the
 * gift and room models it is not Serializable.
 */
package com.quavovo.hsing.model;

public class LMicItem {
  int id;
  KProperty propers=new KProperty();
  int song;
  int time;
  int uid;

  public int getId(){
    return id;
  }
  public KProperty getPropers(){
    return propers;
  }
  public int getSong(){

    return song;
  }
  public int getTime(){
    return time;
  }
  public int getUid(){
    return uid;
  }

  public void setId(int id){
    this.id=id;
  }
  /**
   * Null is ignored, so this setter never leaves propers null.
   */
  public void setPropers(KProperty propers){
    if(propers!=null){
      this.propers=propers;
    }

  }
  public void setSong(int song){
    this.song=song;
  }
  public void setTime(int time){
    this.time=time;
  }
  public void setUid(int uid){
    this.uid=uid;
  }
  class KProperty{

  }
}
