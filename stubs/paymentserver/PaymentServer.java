/*
 * Stand-in for the MyCard payment server (api./test1api./testapi.payment.example, the fixed https
 * addresses of ApkDownloadTask/VersionCheckTask; a JVM hosts file maps them to this machine).
 * It answers the payment app's current version (MyBillingPaySDKAuthApi/Ver), serves that version
 * as PaymentApp.apk (packaged by aapt from the app's manifest) and the web billing page, which
 * answers unpaid. HTTPS on port 443 with the JVM's default key store (javax.net.ssl.keyStore).
 */
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * Serves HTTPS on loopback port 443 for every host, logging each Host plus URI, and start()
 * retries a busy port for up to 180 seconds. Paths ending /MyBillingPaySDKAuthApi/Ver return
 * versionCode. /PaymentApp.apk returns an APK that aapt builds for that version, cached until
 * versionCode changes. /MyBillingPay/Web returns a page reporting payResult 0 with the query's
 * AuthCode. Any other path, a thrown error or a versionCode below 1 gives 404.
 */
public class PaymentServer {

    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    private static HttpsServer server;
    private static final List<String> log = new ArrayList<>();
    // 目前發布的付款 App 版本
    private static int versionCode = 2;
    private static int apkVersion;
    private static byte[] apk;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        // 端口被另一個測試進程佔用時，等它結束
        for (long end = System.currentTimeMillis() + 180_000; server == null; Thread.sleep(200)) {
            try {
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", PaymentServer::handle);
        server.start();
    }

    public static synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String line = ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
        synchronized (PaymentServer.class) {
            log.add(line);
        }
        System.out.println("PaymentServer: " + line);
        byte[] body;
        String type = "text/plain";
        try {
            if (versionCode < 1) {
                // 尚無發布的版本
                body = null;
            } else if (path.endsWith("/MyBillingPaySDKAuthApi/Ver")) {
                body = String.valueOf(versionCode).getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/PaymentApp.apk")) {
                body = apk();
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/MyBillingPay/Web")) {
                String query = ex.getRequestURI().getQuery();
                String authCode = query != null && query.startsWith("AuthCode=") ? query.substring(9) : "";
                body = ("<html><body><script>jsInterface.Call('{\"returnCode\":\"1\",\"payResult\":\"0\",\"AuthCode\":\""
                        + authCode + "\"}');</script></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                body = null;
            }
        } catch (Exception e) {
            body = null;
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    // 以 aapt 打包目前版本的付款 App
    private static synchronized byte[] apk() throws Exception {
        if (apk == null || apkVersion != versionCode) {
            File dir = Files.createTempDirectory("paymentapp").toFile();
            File manifest = new File(dir, "AndroidManifest.xml");
            File out = new File(dir, "PaymentApp.apk");
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"soft_world.mycard.paymentapp\" android:versionCode=\"" + versionCode
                    + "\" android:versionName=\"1." + versionCode + "\"><application>"
                    + "<activity android:name=\".ui.MainActivity\"/>"
                    + "<activity android:name=\".ui.billing.BillingWebViewActivity\"/>"
                    + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                    "-I", FRAMEWORK_RES, "-F", out.getPath()).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("aapt failed");
            apk = Files.readAllBytes(out.toPath());
            apkVersion = versionCode;
        }
        return apk;
    }
}
