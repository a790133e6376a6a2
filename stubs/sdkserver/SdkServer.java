/*
 * Stand-in for the SDK's account and payment server (the ApiUrls endpoints under /hcsdk/). Plain
 * HTTP on the port that src/main/assets/hcplaysettings.json's server_url names. A POST body is
 * {fgame_id, data, sign}: data is AES/GCM under the settings' app_key (12-byte IV + text + tag,
 * Base64, then "version:<v>"), sign is MD5 of the values in key order + sign_key, as
 * PostParamUtil builds them. Accounts, tokens, mail codes and orders are kept in memory; each
 * request and each sent mail code is logged.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SdkServer {

    private static final String SETTINGS = "src/main/assets/hcplaysettings.json";
    private static final String SUCCESS_URL = "https://pay.example/orderstatus.html?pay=succeed";
    private static final String CANCEL_URL = "https://pay.example/orderstatus.html?pay=cancel";

    private static HttpServer server;
    private static String baseUrl;
    private static String appKey;
    private static String signKey;
    private static final List<String> log = new ArrayList<>();
    private static final Random random = new Random();
    // 只有测试可以通过反射改为已付款
    private static boolean paid = false;

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> mailCodes = new HashMap<>();
    private static final Map<String, String> orders = new HashMap<>();
    private static final Map<String, String> authCodes = new HashMap<>();
    private static int nextId = 10001;

    private static class Account {
        String openId;
        String account;
        String password;
        String token = "";
        String email = "";
        int id;
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        JSONObject settings = new JSONObject(new String(Files.readAllBytes(Paths.get(SETTINGS)), StandardCharsets.UTF_8));
        appKey = settings.getString("app_key");
        signKey = settings.getString("sign_key");
        baseUrl = settings.getString("server_url");
        // 端口被另一个测试进程占用时，等它结束
        for (long end = System.currentTimeMillis() + 180_000; server == null; Thread.sleep(200)) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(baseUrl).getPort()), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        server.createContext("/hcsdk/", SdkServer::handle);
        server.start();
    }

    public static synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private static synchronized void log(String line) {
        log.add(line);
        System.out.println("SdkServer: " + line);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/hcsdk/".length());
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String answer;
        try {
            if (path.equals("Paycheck/paypal")) {
                String to = paid ? SUCCESS_URL : CANCEL_URL;
                log("GET /hcsdk/" + path + " " + query + " -> " + to);
                ex.getResponseHeaders().set("Location", to);
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            } else if (path.equals("agreement.html")) {
                log("GET /hcsdk/" + path);
                send(ex, "text/html", "<html><body><h1>用户协议</h1><p>KP 用户协议</p></body></html>");
                return;
            } else if (ex.getRequestMethod().equals("GET")) {
                answer = "GET /hcsdk/" + path + " " + query + " -> " + get(path, query);
            } else {
                Map<String, String> params = decode(readBody(ex.getRequestBody()));
                answer = "POST /hcsdk/" + path + " " + (params == null ? "(bad body or sign)" : params) + " -> "
                        + (params == null ? reply(4, "签名错误") : post(path, params));
            }
        } catch (Exception e) {
            answer = path + " -> " + reply(-1, "服务器异常:" + e);
        }
        log(answer);
        send(ex, "application/json; charset=utf-8", answer.substring(answer.lastIndexOf(" -> ") + 4));
    }

    private static synchronized JSONObject get(String path, Map<String, String> q) throws Exception {
        if (path.equals("Login/facility")) {
            Map<String, String> signed = new TreeMap<>(q);
            String sign = signed.remove("sign");
            if (!sign(signed, signKey).equals(sign)) return reply(4, "签名错误");
            return reply(1, "ok");
        } else if (path.equals("Paycheck/check_mycard")) {
            String order = authCodes.get(q.get("auth_code"));
            return order == null ? reply(2, "auth_code不存在") : reply(1, "ok").put("order_id", order);
        }
        return reply(404, "没有这个接口");
    }

    private static synchronized JSONObject post(String path, Map<String, String> p) throws Exception {
        String name = p.getOrDefault("account", "");
        Account acc = accounts.get(name);
        switch (path) {
            case "Register/hcregister": {
                if (!name.matches("[A-Za-z0-9]{6,18}") || acc != null) return reply(2, "账号已存在或不可用");
                if (!p.getOrDefault("password", "").matches("[A-Za-z0-9]{6,18}")) return reply(3, "密码格式不正确");
                acc = create(name, p.get("password"));
                return login(acc);
            }
            case "Login/hclogin": {
                int type = Integer.parseInt(p.getOrDefault("register_type", "0"));
                if (type > 2 && !p.containsKey("token")) { // a fresh Google/Facebook sign-in; a saved token is checked below
                    if (name.isEmpty() || p.getOrDefault("third_token", "").isEmpty()) return reply(3, "第三方登录失败");
                    boolean first = acc == null;
                    if (first) acc = create(name, "");
                    return login(acc).put("flogin", first ? 1 : 0);
                }
                if (acc == null) return reply(2, "账号不存在");
                if (p.containsKey("password")) {
                    if (!acc.password.equals(p.get("password"))) return reply(3, "密码错误");
                } else if (!acc.token.equals(p.getOrDefault("token", "")) || acc.token.isEmpty()) {
                    return reply(6, "登录已过期");
                }
                return login(acc).put("flogin", 0);
            }
            case "Register/positive_official": {
                Account guest = byOpenId(p.get("openid"));
                if (guest == null) return reply(2, "游客账号不存在");
                if (!name.matches("[A-Za-z0-9]{6,18}") || acc != null) return reply(2, "账号已存在或不可用");
                accounts.remove(guest.account);
                guest.account = name;
                guest.password = p.getOrDefault("new_password", "");
                accounts.put(name, guest);
                return reply(1, "绑定成功");
            }
            case "Register/positive_party": {
                Account guest = byOpenId(p.get("openid"));
                if (guest == null) return reply(2, "游客账号不存在");
                if (acc != null || p.getOrDefault("thrid_token", "").isEmpty()) return reply(2, "第三方账号已绑定");
                accounts.remove(guest.account);
                guest.account = name;
                accounts.put(name, guest);
                return reply(1, "绑定成功");
            }
            case "Register/check_info": {
                Account user = byOpenId(p.get("openid"));
                if (user == null) return reply(2, "账号不存在");
                return reply(1, "ok").put("info", new JSONObject().put("email", user.email).put("account_id", String.valueOf(user.id)));
            }
            case "Retrieve/SendCode": {
                String email = p.getOrDefault("email", "");
                if (acc == null) return reply(2, "账号不存在");
                if (!email.contains("@")) return reply(7, "邮箱格式不正确");
                if ("1".equals(p.get("send_type")) && !email.equals(acc.email)) return reply(7, "邮箱与账号不符");
                String code = String.valueOf(100000 + random.nextInt(900000));
                mailCodes.put(email, code);
                log("mail code to " + email + ": " + code);
                return reply(1, "ok");
            }
            case "Retrieve/hcretrieve": {
                if (acc == null) return reply(2, "账号不存在");
                if (!checkCode(p)) return reply(3, "验证码错误");
                acc.email = p.get("email");
                return reply(1, "绑定成功");
            }
            case "Retrieve/Reset": {
                if (acc == null) return reply(2, "账号不存在");
                if (!p.getOrDefault("email", "").equals(acc.email)) return reply(7, "邮箱与账号不符");
                if (!checkCode(p)) return reply(3, "验证码错误");
                acc.password = p.getOrDefault("NewPassword", "");
                acc.token = "";
                return reply(1, "修改成功");
            }
            case "Retrieve/CheckAccount": {
                String email = p.getOrDefault("email", "");
                List<String> names = new ArrayList<>();
                for (Account a : accounts.values()) {
                    if (!email.isEmpty() && email.equals(a.email)) names.add(a.account);
                }
                if (names.isEmpty()) return reply(2, "该邮箱没有绑定账号");
                log("mail accounts to " + email + ": " + names);
                return reply(1, "ok");
            }
            case "Paycheck/generate": {
                Account user = byToken(p.get("token"));
                if (user == null) return reply(6, "登录已过期");
                String orderId = "SDK" + System.currentTimeMillis() + random.nextInt(1000);
                orders.put(orderId, user.openId);
                JSONObject r = reply(1, "ok").put("order_id", orderId);
                if ("3".equals(p.get("pay_type"))) {
                    r.put("purl", baseUrl + "/hcsdk/Paycheck/paypal?order_id=" + orderId);
                } else if ("4".equals(p.get("pay_type"))) {
                    String authCode = UUID.randomUUID().toString().replace("-", "");
                    authCodes.put(authCode, orderId);
                    r.put("auth_code", authCode);
                }
                return r;
            }
            case "Paycheck/google_pay": {
                if (!orders.containsKey(p.get("order_id")) || p.getOrDefault("purchase_data", "").isEmpty()) {
                    return reply(2, "订单不存在");
                }
                // 商店的签名：购买数据的 SHA-256 摘要（Base64）
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(p.get("purchase_data").getBytes(StandardCharsets.UTF_8));
                // Google Play signs the purchase JSON with the app's RSA key (SHA1withRSA), and
                // that signature is checked against the app's Base64 public key; this stub instead
                // accepts data_signature only when it equals the Base64 SHA-256 digest of
                // purchase_data, so no key is involved.
                if (!Base64.getEncoder().encodeToString(digest).equals(p.get("data_signature"))) {
                    return reply(5, "购买签名错误");
                }
                return reply(1, "ok");
            }
        }
        return reply(404, "没有这个接口");
    }

    private static Account create(String name, String password) {
        Account acc = new Account();
        acc.id = nextId++;
        acc.openId = UUID.randomUUID().toString().replace("-", "");
        acc.account = name;
        acc.password = password;
        accounts.put(name, acc);
        return acc;
    }

    private static JSONObject login(Account acc) throws Exception {
        acc.token = UUID.randomUUID().toString().replace("-", "");
        return reply(1, "ok").put("openid", acc.openId).put("token", acc.token);
    }

    private static boolean checkCode(Map<String, String> p) {
        String code = mailCodes.get(p.getOrDefault("email", ""));
        if (code == null || !code.equals(p.get("ekey"))) return false;
        mailCodes.remove(p.get("email"));
        return true;
    }

    private static Account byOpenId(String openId) {
        for (Account a : accounts.values()) {
            if (a.openId.equals(openId)) return a;
        }
        return null;
    }

    private static Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (!a.token.isEmpty() && a.token.equals(token)) return a;
        }
        return null;
    }

    private static JSONObject reply(int state, String msg) {
        try {
            return new JSONObject().put("state", state).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parameters of a POST body, or null when it does not decrypt or its sign is wrong. */
    static Map<String, String> decode(String body) {
        try {
            JSONObject json = new JSONObject(body);
            String data = json.getString("data");
            data = data.substring(0, data.indexOf("version:"));
            byte[] bytes = Base64.getDecoder().decode(data);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new GCMParameterSpec(128, bytes, 0, 12));
            JSONObject plain = new JSONObject(new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8));
            Map<String, String> params = new TreeMap<>();
            for (java.util.Iterator<String> it = plain.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, plain.getString(key));
            }
            return sign(params, signKey).equals(json.getString("sign")) ? params : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String sign(Map<String, String> params, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String value : new TreeMap<>(params).values()) sb.append(value);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb.toString().trim() + key).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new TreeMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
