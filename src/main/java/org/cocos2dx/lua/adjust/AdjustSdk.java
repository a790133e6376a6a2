/*
 * Sends tracking events to the Adjust SDK. pushEvent reports a bare event token. pushRechargeEvent
 * also attaches the purchase price, its currency code and an order id before tracking. init only
 * records the activity.
 */
package org.cocos2dx.lua.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import org.cocos2dx.lua.AppActivity;

public class AdjustSdk {

    private static AppActivity pActivity = null;
    public static void init(AppActivity activity)
    {
        pActivity = activity;
    }

    public static void pushEvent(String event)
    {
        AdjustEvent adjustEvent = new AdjustEvent(event);
        Adjust.trackEvent(adjustEvent);
    }

    public static void pushRechargeEvent(String event,String orderId,String currency,double price) {
        AdjustEvent adjustEvent = new AdjustEvent(event);
        adjustEvent.setRevenue(price, currency);
        adjustEvent.setOrderId(orderId);
        Adjust.trackEvent(adjustEvent);
    }

}
