/*
 * Describes one mall item and its purchase state: images, text, duration, ownership and in-use
 * flags, type and id numbers, a default price, optional price options, family info, balance and
 * emoticons. The outer class and all five nested types implement Serializable, so a whole item can
 * travel as one serialized value. It holds data only; each getter returns its field unchanged and
 * no setter validates input.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.List;

public class MallProp implements Serializable {
    private String background_img;
    private String cover;
    private String description;
    private int duration;
    private String font_color;
    /**
     * has_owned, is_using, is_new and is_nobility_item are kept as ints exactly as set; the class
     * gives them no boolean meaning, so any test on them is up to the caller.
     */
    private int has_owned;
    /**
     * id, item_id and store_item_id are three independent numbers; setting one never changes the
     * others.
     */
    private int id;
    private int is_using;
    private int is_new;
    private int item_id;
    private int item_type;
    private String name;
    private String preview_img;
    private String resource_url;
    private String remaining_time;  //剩余的开通时间（显示用）
    private int store_item_id;
    private int price;//默认价格
    private String advertising_img;
    private String animation_url;
    /**
     * Public unlike the other fields, so it can be written directly as well as through
     * setCar_level, with no check either way.
     */
    public int car_level;//座驾的等级
    private List<Price> price_list;//价格列表，每项价格和duration为一组
    /**
     * Every reference field starts null and no getter substitutes a default, so callers must
     * handle null for the lists, nested objects and strings alike.
     */
    private FamilyInfo family_info;
    private Balance balance;
    private List<Emoticon> emoticon_list;
    private int is_nobility_item;
    public String getAdvertising_img() {
        return advertising_img;
    }

    /**
     * Most setters return this for chains such as new MallProp().setName(n).setPrice(p);
     * setAdvertising_img, setAnimation_url, setId, setCar_level, setFamily_info and
     * setIs_nobility_item return void, so each must end a chain or stand alone.
     */
    public void setAdvertising_img(String advertising_img) {
        this.advertising_img = advertising_img;
    }

    public String getAnimation_url() {
        return animation_url;
    }

    public void setAnimation_url(String animation_url) {
        this.animation_url = animation_url;
    }

    public String getBackground_img() {
        return background_img;
    }

    public MallProp setBackground_img(String background_img) {
        this.background_img = background_img;
        return this;
    }

    public String getCover() {
        return cover;
    }


    public MallProp setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public MallProp setDescription(String description) {
        this.description = description;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public MallProp setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public String getFont_color() {
        return font_color;
    }

    public MallProp setFont_color(String font_color) {
        this.font_color = font_color;
        return this;
    }

    public int getHas_owned() {
        return has_owned;
    }

    public MallProp setHas_owned(int has_owned) {
        this.has_owned = has_owned;
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_using() {
        return is_using;
    }

    public MallProp setIs_using(int is_using) {
        this.is_using = is_using;
        return this;
    }

    public int getIs_new() {
        return is_new;
    }

    public MallProp setIs_new(int is_new) {
        this.is_new = is_new;
        return this;
    }

    public int getItem_id() {
        return item_id;
    }

    public MallProp setItem_id(int item_id) {
        this.item_id = item_id;
        return this;
    }

    public int getItem_type() {
        return item_type;
    }

    public MallProp setItem_type(int item_type) {
        this.item_type = item_type;
        return this;
    }

    public String getName() {
        return name;
    }

    public MallProp setName(String name) {
        this.name = name;
        return this;
    }

    public String getPreview_img() {
        return preview_img;
    }

    public MallProp setPreview_img(String preview_img) {
        this.preview_img = preview_img;
        return this;
    }

    public String getResource_url() {
        return resource_url;
    }

    public MallProp setResource_url(String resource_url) {
        this.resource_url = resource_url;
        return this;
    }

    public int getStore_item_id() {
        return store_item_id;
    }

    public MallProp setStore_item_id(int store_item_id) {
        this.store_item_id = store_item_id;
        return this;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    public MallProp setRemaining_time(String remaining_time) {
        this.remaining_time = remaining_time;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public MallProp setPrice(int price) {
        this.price = price;
        return this;
    }

    public List<Price> getPrice_list() {
        return price_list;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list are visible through
     * getPrice_list.
     */
    public MallProp setPrice_list(List<Price> price_list) {
        this.price_list = price_list;
        return this;
    }

    public Balance getBalance() {
        return balance;
    }

    public MallProp setBalance(Balance balance) {
        this.balance = balance;
        return this;
    }

    public List<Emoticon> getEmoticon_list() {
        return emoticon_list;
    }

    public MallProp setEmoticon_list(List<Emoticon> emoticon_list) {
        this.emoticon_list = emoticon_list;
        return this;
    }

    public void setCar_level(int car_level) {
        this.car_level = car_level;
    }

    public int getCar_level() {
        return car_level;
    }

    public void setFamily_info(FamilyInfo family_info) {
        this.family_info = family_info;
    }

    public FamilyInfo getFamily_info() {
        return family_info;
    }

    public void setIs_nobility_item(int is_nobility_item) {
        this.is_nobility_item = is_nobility_item;
    }

    public int getIs_nobility_item() {
        return is_nobility_item;
    }

    /**
     * One entry of price_list; static, so it can be created without a MallProp. It holds a price,
     * a duration and optional deduction settings, which stay null until set.
     */
    public static class Price implements Serializable{

        private int duration;
        private int price;
        private BeanDeduction bean_deduction;


        public int getDuration() {
            return duration;
        }

        public Price setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public int getPrice() {
            return price;
        }

        public Price setPrice(int price) {
            this.price = price;
            return this;
        }

        public BeanDeduction getBean_deduction() {
            return bean_deduction;
        }

        public Price setBean_deduction(BeanDeduction bean_deduction) {
            this.bean_deduction = bean_deduction;
            return this;
        }

        /**
         * Stores a ratio, a maximum and a maximum percentage with no calculation of its own; how
         * they combine is decided by the code that reads them. setMax_deduction_percentage returns
         * void, so in a chain it must come last.
         */
        public static class BeanDeduction implements Serializable{

            private int bean_deduction_ratio;
            private int max_deduction;
            private int max_deduction_percentage;

            public int getBean_deduction_ratio() {
                return bean_deduction_ratio;
            }

            public BeanDeduction setBean_deduction_ratio(int bean_deduction_ratio) {
                this.bean_deduction_ratio = bean_deduction_ratio;
                return this;
            }

            public int getMax_deduction() {
                return max_deduction;
            }

            public BeanDeduction setMax_deduction(int max_deduction) {
                this.max_deduction = max_deduction;
                return this;
            }

            public int getMax_deduction_percentage() {
                return max_deduction_percentage;
            }

            public void setMax_deduction_percentage(int max_deduction_percentage) {
                this.max_deduction_percentage = max_deduction_percentage;
            }
        }
    }

    /**
     * Non-static private inner class holding two integer amounts, bean and coin; each instance is
     * tied to an enclosing MallProp.
     */
    private class Balance implements Serializable{

        private int bean;
        private int coin;

        public int getBean() {
            return bean;
        }

        public Balance setBean(int bean) {
            this.bean = bean;
            return this;
        }

        public int getCoin() {
            return coin;
        }

        public Balance setCoin(int coin) {
            this.coin = coin;
            return this;
        }
    }

    /**
     * Static nested pair of an emoticon name and picture URL, creatable without a MallProp
     * instance.
     */
    public static class Emoticon implements Serializable{

        private String name;
        private String pic_url;
        public String getName() {
            return name;
        }

        public Emoticon setName(String name) {
            this.name = name;
            return this;
        }

        public String getPic_url() {
            return pic_url;
        }

        public Emoticon setPic_url(String pic_url) {
            this.pic_url = pic_url;
            return this;
        }
    }

    /**
     * Non-static inner class, so creating one from outside needs an enclosing item, as in prop.new
     * FamilyInfo(); its setters return void and do not chain.
     */
    public class FamilyInfo implements Serializable {

        private int fid;
        private String fname;

        public void setFid(int fid) {
            this.fid = fid;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public int getFid() {
            return fid;
        }

        public String getFname() {
            return fname;
        }
    }
}
