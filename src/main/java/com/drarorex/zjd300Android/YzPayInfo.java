/*
 * Holds a payment order's method, prepay link and trade number, and maps the method name to the
 * SDK's numeric pay type.
 */
package com.drarorex.zjd300Android;

public class YzPayInfo {

  private String paymentMethod;
  private String prepayLink;
  private String outTradeNo;

  public String getPaymentMethod() {
    return paymentMethod;
  }

  public void setPaymentMethod(String paymentMethod) {
    this.paymentMethod = paymentMethod;
  }

  public String getPrepayLink() {
    return prepayLink;
  }

  public void setPrepayLink(String prepayLink) {
    this.prepayLink = prepayLink;
  }

  public String getOutTradeNo() {
    return outTradeNo;
  }

  public void setOutTradeNo(String outTradeNo) {
    this.outTradeNo = outTradeNo;
  }

  /**
   * 根据 paymentMethod 映射为 SDK 支付类型 payType
   * alipay -> 0（支付宝）
   * wechat -> 6（微信）
   */
  public int getPayType() {
    // Matching ignores case: "WeChat" gives 6 and "ALIPAY" gives 0.
    if ("alipay".equalsIgnoreCase(paymentMethod)) {
      return 0;
    }
    if ("wechat".equalsIgnoreCase(paymentMethod)) {
      return 6;
    }
    // Any other value, including null, falls back to 0, the same code as alipay.
    return 0;
  }

  @Override
  public String toString() {
    return "YzPayInfo{paymentMethod='" + paymentMethod + "', prepayLink='" + prepayLink + "', outTradeNo='" + outTradeNo + "'}";
  }
}
