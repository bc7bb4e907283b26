/*
 * Stand-in for the account service that the sample signs in against (log in, plan check, register, forgot
 * password); the real service can't be had here. It answers the four POST endpoints of http/LoginService on
 * 127.0.0.1 at a free port and keeps the accounts registered through it in memory. A new account's plan is
 * unpaid (CANCEL): only a test's own call to setPlanStatus makes it active.
 */
package stub.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telviren.innovation.sample.common.SubscriptionStatus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    private static final Gson GSON = new Gson();

    private static class Account {
        String email, password, name, phone;
        String publicKey = UUID.randomUUID().toString();
        String servicePlan = UUID.randomUUID().toString();
        SubscriptionStatus plan = SubscriptionStatus.CANCEL;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth/oauth/token", exchange -> answer(exchange, logIn(read(exchange))));
        server.createContext("/bill-service/project-service-plan/sub/check-register",
                exchange -> answer(exchange, checkRegister(exchange.getRequestHeaders().getFirst("Authorization"))));
        server.createContext("/auth/v2/register", exchange -> answer(exchange, register(read(exchange))));
        server.createContext("/auth/v2/account/create-forgot-password",
                exchange -> answer(exchange, forgotPassword(read(exchange))));
        server.start();
    }

    public static AccountServer start() throws IOException {
        return new AccountServer(0);
    }

    /** Starts again on a given port (as after an outage), with no accounts. */
    public static AccountServer start(int port) throws IOException {
        return new AccountServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The plan's billing status; only a test's own call sets it. */
    public void setPlanStatus(String email, SubscriptionStatus status) {
        accounts.get(email).plan = status;
    }

    private Object[] logIn(JsonObject body) {
        Account account = accounts.get(text(body, "username"));
        if (account == null || !account.password.equals(text(body, "password"))) {
            return reply(401, message("IDG-00000001"));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.email);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token);
        return reply(200, json);
    }

    private Object[] checkRegister(String authorization) {
        String email = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (email == null) {
            return reply(401, message("IDG-00000001"));
        }
        Account account = accounts.get(email);
        JsonObject plan = new JsonObject();
        plan.addProperty("publicKey", account.publicKey);
        plan.addProperty("uuidProjectServicePlan", account.servicePlan);
        plan.addProperty("policyStatus", account.plan.getCode());
        JsonObject json = message("IDG-00000000");
        json.add("object", plan);
        return reply(200, json);
    }

    private Object[] register(JsonObject body) {
        Account account = new Account();
        account.email = text(body, "username");
        account.password = text(body, "password");
        account.name = text(body, "fullName");
        account.phone = text(body, "phoneNumber");
        if (account.email == null || accounts.putIfAbsent(account.email, account) != null) {
            JsonObject field = new JsonObject();
            field.addProperty("fieldName", "username");
            field.addProperty("message", "IDG-00000002");
            JsonObject json = message("IDG-00000002");
            json.add("messageFields", GSON.toJsonTree(new JsonObject[] {field}));
            return reply(400, json);
        }
        return withObject(message("IDG-00000000"));
    }

    private Object[] forgotPassword(JsonObject body) {
        String email = text(body, "email");
        if (email == null || !accounts.containsKey(email)) {
            return reply(400, message("IDG-00000003"));
        }
        return withObject(message("IDG-00000000"));
    }

    private static Object[] withObject(JsonObject json) {
        json.add("object", new JsonObject());
        return reply(200, json);
    }

    private static JsonObject message(String code) {
        JsonObject json = new JsonObject();
        json.addProperty("message", code);
        return json;
    }

    private static Object[] reply(int status, JsonObject body) {
        return new Object[] {status, body};
    }

    private static String text(JsonObject body, String key) {
        return body != null && body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static JsonObject read(HttpExchange exchange) {
        return GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static void answer(HttpExchange exchange, Object[] reply) throws IOException {
        byte[] bytes = reply[1].toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
