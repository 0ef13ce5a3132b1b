/*
 * Read-only contact request. Acting on the request uses id, while user_id points to the person who
 * asked. state is an int that holds one of the three values listed above.
 */
package com.quarero.chamahushi.bean;

/**
 * 一条添加联系人的申请 (my/newContacts)。id 是申请id，user_id 是申请人，state 0待验证 1已通过 2已拒绝
 */
public class NewContactBean {
    private int id;
    private int user_id;
    private String name;
    private String avatar;
    private String say_hello;
    private int state;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSay_hello() {
        return say_hello;
    }

    public int getState() {
        return state;
    }
}
