package com.quarero.chamahushi.bean;

/**
 * 联系人的一个联系手机 (contact/info 的 mobiles)
 */
public class MobilesBean {
    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
