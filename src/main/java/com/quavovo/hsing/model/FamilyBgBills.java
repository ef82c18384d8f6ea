package com.quavovo.hsing.model;

import java.util.List;

/**
 * The clan background purchases and gifts of a clan (the clan trading record).
 */
public class FamilyBgBills {
    private List<BuySendRecord> list;

    public List<BuySendRecord> getList() {
        return list;
    }

    /**
     * One purchase: the background bought, for how many days, when and by (or for) which clan.
     */
    public static class BuySendRecord {
        /** The record's id; the next page is asked for with the last row's id (lastId). */
        private int id;
        private String fname;
        private String name;
        private String description;
        private String preview_img;
        private String created_date;
        private int days;

        public int getId() {
            return id;
        }

        public String getFname() {
            return fname;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPreview_img() {
            return preview_img;
        }

        public String getCreated_date() {
            return created_date;
        }

        public int getDays() {
            return days;
        }
    }
}
