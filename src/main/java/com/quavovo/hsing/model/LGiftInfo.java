/*
 * Holds one gift's data: a top-level id, int price, url and name, plus a nested KProperty record
 * for its other attributes. Seven outer accessor pairs (bid, extra_text, resource_idx,
 * resource_new, resource_url, session, type) read and write straight through to propers, so the
 * gift and its KProperty share one store for those values. Both classes are Serializable, and the
 * gift's toString embeds the KProperty's own toString.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

/**
 * 文件描述：
 * <p>道具信息实体类
 */
public class LGiftInfo implements Serializable{
  int id;
  int price;
  String url;
  String name;
  /**
   * Starts as an empty KProperty, so the pass-through accessors work on a new object without a
   * prior setPropers call.
   */
  KProperty propers=new KProperty();
  /**
   * Reads from whichever KProperty is current, so after setPropers swaps it this returns the new
   * object's bid, not the old one.
   */
  public int getBid(){
    return propers.bid;
  }
  public String getExtra_text(){
    return propers.extra_text;
  }
  public int getId(){
    return id;
  }
  public String getName(){
    return name;
  }
  public int getPrice(){
    return price;
  }
  public KProperty getPropers(){
    return propers;
  }
  public int getResource_idx(){
    return propers.resource_idx;
  }
  public String getResource_new(){
    return propers.resource_new;
  }
  public String getResource_url(){
    return propers.resource_url;
  }
  public String getSession(){
    return propers.session;
  }
  public int getType(){
    return propers.type;
  }
  public String getUrl(){
    return url;
  }
  /**
   * Changes the held KProperty in place; if the same KProperty was passed to setPropers on two
   * gifts, both see the change.
   */
  public void setBid(int bid){
    this.propers.bid=bid;
  }
  public void setExtra_text(String extra_text){
    this.propers.extra_text=extra_text;
  }
  public void setId(int id){
    this.id=id;
  }
  public void setName(String name){
    this.name=name;
  }
  public void setPrice(int price){
    this.price=price;
  }
  /**
   * A null argument is ignored and the old KProperty is kept, so this setter cannot leave propers
   * null. The argument is stored by reference, not copied.
   */
  public void setPropers(KProperty propers){
    if(propers!=null){
      this.propers=propers;
    }

  }
  public void setResource_idx(int resource_idx){
    this.propers.resource_idx=resource_idx;
  }
  public void setResource_new(String resource_new){
    this.propers.resource_new=resource_new;
  }
  public void setResource_url(String resource_url){
    this.propers.resource_url=resource_url;
  }
  public void setSession(String session){
    this.propers.session=session;
  }
  public void setType(int type){
    this.propers.type=type;
  }
  public void setUrl(String url){
    this.url=url;
  }
  /**
   * Prints the four outer fields plus the KProperty text; a null url or name is printed inside the
   * quotes, giving url='null'.
   */
  @Override public String toString(){
    return "LGiftInfo{"+
        "id="+id+
        ", price="+price+
        ", url='"+url+'\''+
        ", name='"+name+'\''+
        ", propers="+propers+
        '}';
  }
  /**
   * Inner, non-static class, so each instance is tied to an enclosing LGiftInfo, and code outside
   * the gift must create one as gift.new KProperty(). Its price is a String kept apart from the
   * outer int price, and the outer getPrice never reads it.
   */
  class KProperty implements Serializable{
    private int bid;
    private String challenge;
    private String charm;
    private String currency;
    private String extra_text;
    private String giftCharm;
    private String giftPopularity;
    private String giftTicket;
    private String price;
    private String realPrice;
    private int resource_idx;
    private String resource_new;
    private String resource_url;
    private String session;
    private String ticket;
    private int type;

    public int getBid(){
      return bid;
    }

    public String getChallenge(){
      return challenge;
    }

    public String getCharm(){
      return charm;
    }

    public String getCurrency(){
      return currency;
    }

    public String getExtra_text(){
      return extra_text;
    }

    public String getGiftCharm(){
      return giftCharm;
    }

    public String getGiftPopularity(){
      return giftPopularity;
    }

    public String getGiftTicket(){
      return giftTicket;
    }

    public String getPrice(){
      return price;
    }

    public String getRealPrice(){
      return realPrice;
    }

    public int getResource_idx(){
      return resource_idx;
    }

    public String getResource_new(){
      return resource_new;
    }

    public String getResource_url(){
      return resource_url;
    }

    public String getSession(){
      return session;
    }

    public String getTicket(){
      return ticket;
    }

    public int getType(){
      return type;
    }

    public void setBid(int bid){
      this.bid=bid;
    }

    public void setChallenge(String challenge){
      this.challenge=challenge;
    }

    public void setCharm(String charm){
      this.charm=charm;
    }

    public void setCurrency(String currency){
      this.currency=currency;
    }

    public void setExtra_text(String extra_text){
      this.extra_text=extra_text;
    }

    public void setGiftCharm(String giftCharm){
      this.giftCharm=giftCharm;
    }

    public void setGiftPopularity(String giftPopularity){
      this.giftPopularity=giftPopularity;
    }

    public void setGiftTicket(String giftTicket){
      this.giftTicket=giftTicket;
    }

    public void setPrice(String price){
      this.price=price;
    }

    public void setRealPrice(String realPrice){
      this.realPrice=realPrice;
    }

    public void setResource_idx(int resource_idx){
      this.resource_idx=resource_idx;
    }

    public void setResource_new(String resource_new){
      this.resource_new=resource_new;
    }

    public void setResource_url(String resource_url){
      this.resource_url=resource_url;
    }

    public void setSession(String session){
      this.session=session;
    }

    public void setTicket(String ticket){
      this.ticket=ticket;
    }

    public void setType(int type){
      this.type=type;
    }

    /**
     * Prints only six fields: type, session, resource_url, resource_new, resource_idx and bid.
     * challenge, charm, currency, price, realPrice, ticket and the gift fields are left out, so
     * two objects can print alike and still differ.
     */
    @Override public String toString(){
      return "KProperty{"+
          "type="+type+
          ", session='"+session+'\''+
          ", resource_url='"+resource_url+'\''+
          ", resource_new='"+resource_new+'\''+
          ", resource_idx="+resource_idx+
          ", bid="+bid+
          '}';
    }

  }


}
