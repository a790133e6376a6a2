/*
 * Carries one string of payment data, null until set; PayManager.toPay uses it as the MyCard auth
 * code.
 */
package com.fenrevo.paysdk.payment;

public class PaymentInfo {
    private String paymentInfo = null;
    public PaymentInfo() {
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }
}
