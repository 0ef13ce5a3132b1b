/*
 * Read-only system message row whose type is an int and created_at is text. With no setters,
 * whatever fills it must write the fields directly.
 */
package com.quarero.chamahushi.bean;

/**
 * 系统消息列表的一条 (my/messages)
 */
public class MessageBean {
    private int id;
    private String title;
    private String content;
    private int type;
    private String created_at;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getCreated_at() {
        return created_at;
    }
}
