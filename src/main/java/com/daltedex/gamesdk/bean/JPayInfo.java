/*
 * Carries one payment order as four independently set fields, with no validation. payType is a
 * plain int code, and an order whose type is never set keeps 0, the first code listed on the
 * class.
 */
package com.daltedex.gamesdk.bean;

/**
 * An order for WJGameSDK.JPay. Pay type 0 is Alipay H5, 6 is WeChat H5.
 */
public class JPayInfo {
    private String accountName;
    private String productName;
    private String orderSN;
    private int payType;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderSN() {
        return orderSN;
    }

    public void setOrderSN(String orderSN) {
        this.orderSN = orderSN;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // Strings are quoted and a null one prints inside the quotes, e.g. orderSN='null'. payType
        // is unquoted, e.g. payType=6.
        return "JPayInfo{accountName='" + accountName + "', productName='" + productName
                + "', orderSN='" + orderSN + "', payType=" + payType + "}";
    }
}
