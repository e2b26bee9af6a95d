package com.daltedex.shanyan.listener;

/**
 * @功能描述 页面元素的点击监听
 */
public interface ShanYanActionListener {

    /**
     *
     * @param operateCode  操作码
     * @param code 	状态码
     * @param result 	结果信息
     */
    void ActionListner(int operateCode, int code, String result);
}
