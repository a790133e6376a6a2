package com.fenrevo.paysdk.payment;

public class PaymentInfo {
    private String paymentInfo = null;
    public PaymentInfo() {
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }
}
