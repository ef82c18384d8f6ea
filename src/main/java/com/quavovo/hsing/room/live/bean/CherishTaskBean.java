/*
 * Plain mutable holder for one task: an int id, a boolean finish flag and four text fields, with
 * no parsing of its own.
 */
package com.quavovo.hsing.room.live.bean;

import kotlin.jvm.internal.Intrinsics;

public final class CherishTaskBean {
    /**
     * Defaults to false, and task_id to 0, until a setter is called.
     */
    private boolean finish_status;
    private int task_id;
    /**
     * The text fields start empty and their setters throw on null, so the getters never return
     * null.
     */
    private String title = "";
    private String sub_title = "";
    /**
     * accompany and done_num are Strings, so callers parse them before any arithmetic and must
     * handle "".
     */
    private String accompany = "";
    private String done_num = "";

    public CherishTaskBean() {
    }

    public final String getAccompany() {
        return this.accompany;
    }

    public final String getDone_num() {
        return this.done_num;
    }

    public final boolean getFinish_status() {
        return this.finish_status;
    }

    public final String getSub_title() {
        return this.sub_title;
    }

    public final int getTask_id() {
        return this.task_id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setAccompany(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.accompany = str;
    }

    public final void setDone_num(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.done_num = str;
    }

    public final void setFinish_status(boolean finish_status) {
        this.finish_status = finish_status;
    }

    public final void setSub_title(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.sub_title = str;
    }

    public final void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public final void setTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.title = str;
    }
}
