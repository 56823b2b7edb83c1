// Stands in for the SDK's sign-in and billing server at http://qd.sdk.example/, reached through the JVM proxy setting (http.proxyHost/http.proxyPort).
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory server on 127.0.0.1 (ephemeral port). Reads the form fields service, data (JSON) and,
 * for sdk.pay.google, gameOrderId; answers {"state":{"code":1|0,"msg":...},"data":{...}}.
 * Orders are unpaid until a test calls markPaid.
 */
public class SdkServer {

    private static class Account {
        String uid;
        String email = "";
        String password = "";
    }

    private static HttpServer server;
    private static int nextUid = 100001;
    private static int nextOrder = 1;
    private static String payState = "2";
    private static final Map<String, Account> byUid = new HashMap<>();
    private static final Map<String, Account> byEmail = new HashMap<>();
    private static final Map<String, Account> byFbId = new HashMap<>();
    private static final Map<String, Account> byGoogleId = new HashMap<>();
    private static final Map<String, Account> byUdid = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Map<String, Boolean> paid = new HashMap<>();
    private static final Map<String, JSONObject> roles = new HashMap<>();

    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("SdkServer: " + e, e);
            }
            server.createContext("/", SdkServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void setPayState(String state) {
        payState = state;
    }

    public static synchronized void markPaid(String orderId) {
        if (!orders.containsKey(orderId)) {
            throw new IllegalArgumentException("unknown order " + orderId);
        }
        paid.put(orderId, true);
    }

    public static synchronized JSONObject role(String roleId) {
        return roles.get(roleId);
    }

    public static synchronized void reset() {
        payState = "2";
        nextOrder = 1;
        byUid.clear();
        byEmail.clear();
        byFbId.clear();
        byGoogleId.clear();
        byUdid.clear();
        sessions.clear();
        orders.clear();
        paid.clear();
        roles.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            answer = answer(form).toString();
        } catch (Exception e) {
            answer = "{\"state\":{\"code\":0,\"msg\":" + JSONObject.quote("bad request: " + e)
                    + "},\"data\":{}}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(buffer.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static synchronized JSONObject answer(Map<String, String> form) throws JSONException {
        String service = form.containsKey("service") ? form.get("service") : "";
        JSONObject data = new JSONObject(form.containsKey("data") ? form.get("data") : "{}");
        switch (service) {
            case "sdk.init":
                return ok("ok", new JSONObject().put("state", 0));
            case "sdk.login.visitor": {
                String udid = data.optString("udid");
                if (udid.isEmpty()) {
                    return refuse("udid missing");
                }
                Account account = byUdid.get(udid);
                if (account == null) {
                    account = newAccount();
                    byUdid.put(udid, account);
                }
                return login(account);
            }
            case "sdk.login.email": {
                Account account = byEmail.get(data.optString("email"));
                if (account == null) {
                    return refuse("email not registered");
                }
                if (!account.password.equals(data.optString("password"))) {
                    return refuse("wrong password");
                }
                return login(account);
            }
            case "sdk.login.facebook":
                return loginById(byFbId, data.optString("fbId"), "facebook id missing");
            case "sdk.login.google":
                return loginById(byGoogleId, data.optString("id"), "google id missing");
            case "sdk.user.register": {
                String email = data.optString("email");
                String password = data.optString("password");
                if (email.isEmpty() || password.isEmpty()) {
                    return refuse("email and password required");
                }
                if (byEmail.containsKey(email)) {
                    return refuse("email already registered");
                }
                Account account = newAccount();
                account.email = email;
                account.password = password;
                byEmail.put(email, account);
                return login(account);
            }
            case "sdk.user.retrievePassword": {
                String email = data.optString("email");
                if (!byEmail.containsKey(email)) {
                    return refuse("email not registered");
                }
                return ok("a password reset mail was sent to " + email, new JSONObject());
            }
            case "sdk.user.modifyPassword": {
                Account account = byEmail.get(data.optString("email"));
                if (account == null) {
                    return refuse("email not registered");
                }
                if (!account.password.equals(data.optString("oldPassword"))) {
                    return refuse("wrong old password");
                }
                if (data.optString("newPassword").isEmpty()) {
                    return refuse("new password missing");
                }
                account.password = data.optString("newPassword");
                return ok("password changed", new JSONObject());
            }
            case "sdk.user.bindEmail": {
                String uid = data.optString("uid");
                Account account = byUid.get(uid);
                if (account == null || !data.optString("sid").equals(sessions.get(uid))) {
                    return refuse("not logged in");
                }
                String email = data.optString("email");
                if (email.isEmpty()) {
                    return refuse("email missing");
                }
                if (byEmail.containsKey(email)) {
                    return refuse("email already registered");
                }
                byEmail.remove(account.email);
                account.email = email;
                account.password = data.optString("password");
                byEmail.put(email, account);
                return ok("bound", new JSONObject().put("uid", uid).put("email", email));
            }
            case "sdk.role.submit": {
                String roleId = data.optString("roleId");
                if (roleId.isEmpty()) {
                    return refuse("roleId missing");
                }
                roles.put(roleId, data);
                return ok("ok", new JSONObject());
            }
            case "sdk.pay.getPayState":
                if (!sessions.containsKey(data.optString("uid"))) {
                    return refuse("not logged in");
                }
                return ok("ok", new JSONObject().put("payState", payState));
            case "sdk.pay.getOrder": {
                if (!data.optString("price").matches("[0-9]+(\\.[0-9]+)?")) {
                    return refuse("invalid price");
                }
                String orderId = "O" + nextOrder++;
                orders.put(orderId, data);
                paid.put(orderId, false);
                return ok("ok", new JSONObject().put("order_id", orderId)
                        .put("pay_url", "http://qd.sdk.example/pay?order_id=" + orderId));
            }
            case "sdk.pay.query": {
                String orderId = data.optString("orderId");
                if (!orders.containsKey(orderId)) {
                    return refuse("unknown order");
                }
                boolean isPaid = paid.get(orderId);
                return ok("ok", new JSONObject().put("code", isPaid ? 1 : 0)
                        .put("msg", isPaid ? "paid" : "order not paid").put("isSend", isPaid ? 1 : 0));
            }
            case "sdk.pay.google": {
                String orderId = form.containsKey("gameOrderId") ? form.get("gameOrderId") : "";
                if (Boolean.TRUE.equals(paid.get(orderId))) {
                    return ok("ok", new JSONObject().put("isSend", 1));
                }
                return refuse("order not paid");
            }
            default:
                return refuse("unknown service");
        }
    }

    private static Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        byUid.put(account.uid, account);
        return account;
    }

    // facebook / google: the account is created on the first login
    private static JSONObject loginById(Map<String, Account> accounts, String id, String missing)
            throws JSONException {
        if (id.isEmpty()) {
            return refuse(missing);
        }
        Account account = accounts.get(id);
        if (account == null) {
            account = newAccount();
            accounts.put(id, account);
        }
        return login(account);
    }

    // A new sid for each login.
    private static JSONObject login(Account account) throws JSONException {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(account.uid, sid);
        return ok("login ok", new JSONObject().put("uid", account.uid).put("sid", sid)
                .put("email", account.email));
    }

    private static JSONObject ok(String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("code", 1).put("msg", msg))
                .put("data", data);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("code", 0).put("msg", msg))
                .put("data", new JSONObject());
    }
}
