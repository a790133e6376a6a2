/*
 * Callbacks the download and version-check tasks use to report back to their activity.
 */
package app.payment.update;

public interface PaySdkCallback {

    void onDownloadSucceeded();

    void onDownloadFailed(String errorMsg);

    void onVersionChecked(int newVersionCode);
}
