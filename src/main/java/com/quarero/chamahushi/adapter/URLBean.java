package com.quarero.chamahushi.adapter;

/**
 * 发布时的一张图片，Gson 转成 {"url":"..."} 作为 discovery 的 images
 */
public class URLBean {
    private String url;

    public URLBean(String url) {
        this.url = url;
    }
}
