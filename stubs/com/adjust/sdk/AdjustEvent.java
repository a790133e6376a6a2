/*
 * Stand-in for the Adjust SDK's event, com.adjust.sdk.AdjustEvent (see Adjust).
 */
package com.adjust.sdk;

public class AdjustEvent {

    private final String eventToken;
    private Double revenue;
    private String currency;
    private String orderId;

    /**
     * Takes any token, unlike Adjust's event, which checks its validity.
     */
    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "event=" + eventToken + " revenue=" + revenue + " currency=" + currency + " orderId=" + orderId;
    }
}
