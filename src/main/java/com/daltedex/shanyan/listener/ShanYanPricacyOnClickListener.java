package com.daltedex.shanyan.listener;

/**
 * @功能描述 协议点击监听
 */
public interface ShanYanPricacyOnClickListener {

    /**
     *
     * @param name 协议名称
     * @param url 协议地址
     */
    void onClick(String name, String url);
}
