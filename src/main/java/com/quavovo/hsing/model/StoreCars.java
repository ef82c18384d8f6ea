/*
 * Nested data holder for a store listing: a charm value plus StoreEntity groups, each with an id,
 * a name and a list of ListEntity items. There is no parsing or checking here, and getters return
 * stored references, which stay null until set.
 */
package com.quavovo.hsing.model;

import java.util.List;

public class StoreCars {

    private int charm;

    /**
     * Returned by reference, so changes made through getStore also change this object.
     */
    private List<StoreEntity> store;

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public List<StoreEntity> getStore() {
        return store;
    }

    public void setStore(List<StoreEntity> store) {
        this.store = store;
    }

    /**
     * An inner (non-static) class, so each group needs an enclosing StoreCars instance to be
     * created.
     */
    public class StoreEntity {
        private int id;
        private String name;

        /**
         * Null until setList runs, and shared by reference with callers of getList.
         */
        private List<ListEntity> list;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        /**
         * Nested two levels deep as inner classes, so creating an item needs a StoreEntity
         * instance, which in turn needs a StoreCars.
         */
        public class ListEntity {
            /**
             * days, price, purchasable, rank and type are kept as text and must be parsed by
             * callers.
             */
            private String days;
            /**
             * expire_time, user_status and using are stored as ints and default to 0 until set.
             */
            private int expire_time;
            private String id;
            private String name;
            private String picture;
            private String price;
            private String purchasable;
            private String rank;
            private String remark;
            private String tag;
            private String type;
            private int user_status;
            private int using;

            public String getDays() {
                return days;
            }

            public void setDays(String days) {
                this.days = days;
            }

            public int getExpire_time() {
                return expire_time;
            }

            public void setExpire_time(int expire_time) {
                this.expire_time = expire_time;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPicture() {
                return picture;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getPurchasable() {
                return purchasable;
            }

            public void setPurchasable(String purchasable) {
                this.purchasable = purchasable;
            }

            public String getRank() {
                return rank;
            }

            public void setRank(String rank) {
                this.rank = rank;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getUser_status() {
                return user_status;
            }

            public void setUser_status(int user_status) {
                this.user_status = user_status;
            }

            public int getUsing() {
                return using;
            }

            public void setUsing(int using) {
                this.using = using;
            }
        }
    }
}
