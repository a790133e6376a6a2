/*
 * Checks that OrderInfo.fillBundle and the OrderInfo(Bundle) constructor agree, so an order
 * carried in a Bundle keeps its fields.
 */
package com.fenrevo.open;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An order written with fillBundle comes back whole from OrderInfo(Bundle). */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {

    @Test
    public void bundleRoundTrip() {
        OrderInfo order = new OrderInfo();
        order.setProductId("gem60");
        order.setProductName("60 gems");
        order.setGameOrderId("G-1");
        order.setCallbackInfo("cb-1");
        order.setPrice(30);
        order.setSdkOrderId("SDK-9");
        Bundle bundle = new Bundle();
        order.fillBundle(bundle);
        // Comparing toString output checks every field that toString includes in one assertion.
        assertEquals(order.toString(), new OrderInfo(bundle).toString());
    }
}
