/*
 * Holds the extra key under which payment result strings pass between activities.
 */
package app.payment.update;

public class PaySdkConstants {
    public static String resultKey = "PaySdkResult";
}
