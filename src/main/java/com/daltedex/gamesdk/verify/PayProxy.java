/*
 * Builds the signed web payment URL for one order. getPayWebCash checks that the account name,
 * product name and order number are each non-null and non-empty. On the first failure it logs and
 * returns null; otherwise getPayWebCashParam collects merchant, order, pay type and channel
 * fields, adds a timestamp and signature, and appends the formatted parameters to the pay jump
 * URL. A null result means either that a check failed or that building threw.
 */
package com.daltedex.gamesdk.verify;

import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.api.BaseUrlManager;
import com.daltedex.gamesdk.bean.JPayInfo;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.MD5Utils;
import com.daltedex.network.utils.DalteDexSDkLoger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PayProxy {

    /**
     * 获取支付URL
     */
    public static String getPayWebCash(JPayInfo jPayInfo) {
        if (jPayInfo.getAccountName() == null) {
            DalteDexSDkLoger.e("DalteDexSDK", "UsreName is null");
            return null;
        }
        if (jPayInfo.getAccountName().isEmpty()) {
            DalteDexSDkLoger.e("DalteDexSDK", "UsreName is empty");
            return null;
        }
        if (jPayInfo.getProductName() == null) {
            DalteDexSDkLoger.e("DalteDexSDK", "ProductName is null");
            return null;
        }
        if (jPayInfo.getProductName().isEmpty()) {
            DalteDexSDkLoger.e("DalteDexSDK", "ProductName is empty");
            return null;
        }
        if (jPayInfo.getOrderSN() == null) {
            DalteDexSDkLoger.e("DalteDexSDK", "OrderNO is null");
            return null;
        }
        if (jPayInfo.getOrderSN().isEmpty()) {
            DalteDexSDkLoger.e("DalteDexSDK", "OrderNO is empty");
            return null;
        }
        return getPayWebCashParam(jPayInfo);
    }

    private static String getPayWebCashParam(JPayInfo jPayInfo) {
        try {
            DalteDexSDkLoger.e("DalteDexSDK", jPayInfo.toString());
            // Seconds, not milliseconds: 12345678 ms becomes 12345. The same value goes into
            // Timestamp and into the signature, so the two always agree.
            long time = System.currentTimeMillis() / 1000;

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("MerId", WJGameSDK.getInstance().getMerId() +""); // 商户ID
            parameters.put("AccountName", jPayInfo.getAccountName()); // 玩家账号
            parameters.put("OrderSN", jPayInfo.getOrderSN()); // 订单号
            parameters.put("OrderTitle", jPayInfo.getProductName()); // 订单名称
            parameters.put("PayType", jPayInfo.getPayType()); // 支付类型
            parameters.put("Timestamp", time);
            // The signature input is MerId + OrderSN + PayType + seconds + secret key, joined with
            // no separators. It is built apart from the HashMap, so map ordering cannot change it.
            // PayType is not checked above, so a null value is joined as the text "null".
            String SignStr = WJGameSDK.getInstance().getMerId() + jPayInfo.getOrderSN() + jPayInfo.getPayType() + time + WJGameSDK.getInstance().getSecretKey();
            parameters.put("Sign", MD5Utils.MD52String(SignStr));
            parameters.put("InnerSource", URLEncoder.encode(Objects.toString(WJGameSDK.getInstance().getChannelInfo(), ""))); //渠道参数
            String encode_param = CommUtil.parametersFormat(parameters);

            // Nothing is inserted between the URL and the formatted parameters, so any separator
            // must come from parametersFormat.
            return BaseUrlManager.getOAuthFullUrl("/sdk/pay/v2.jump") + encode_param;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
