// Stands in for all of the app's servers on one local port, by path prefix: the gateway (/gateway/),
// the card service (/IAMFriendsMS/...) and portal (/service.ashx), the sign-in servers (/oauth/{type}/),
// the pay gateway (/payment/..., /asl/bill/aliNoAccPay), web pages (/web/, /static/, /uploads/),
// and /admin/ hooks for tests. State is in memory; seed data is stubs/server/seed.json.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts on 127.0.0.1 at a free port. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool, new Store(base));
        http.createContext("/", server::serve);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    /** http://127.0.0.1:&lt;port&gt;/ */
    public String url() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- hooks for tests (the same as the /admin/ endpoints)

    /** Marks a payment paid (SUCCESS); false when there is no such payment. */
    public boolean markPaid(String paymentId) {
        synchronized (store) {
            JsonObject order = store.payments.get(paymentId);
            if (order == null) return false;
            order.addProperty("status", "SUCCESS");
            return true;
        }
    }

    /** Adds or replaces a message (Message JSON; personal ones add recipientType, recipient and optionally deviceId). */
    public JsonObject addMessage(String json) {
        synchronized (store) {
            JsonObject m = store.parse(json).getAsJsonObject();
            if (!m.has("id")) m.addProperty("id", store.newId("MSG"));
            if (!m.has("modifiedTime")) m.addProperty("modifiedTime", Store.now());
            if (!m.has("sentTime")) m.add("sentTime", m.get("modifiedTime"));
            if (!m.has("active")) m.addProperty("active", true);
            String id = m.get("id").getAsString();
            store.messages.put(id, m);
            store.readMessages.remove(id);
            store.cancelledMessages.remove(id);
            return m.deepCopy();
        }
    }

    /** Adds or replaces a topic (Topic JSON with a code). */
    public JsonObject addTopic(String json) {
        synchronized (store) {
            JsonObject t = store.parse(json).getAsJsonObject();
            store.topics.put(t.get("code").getAsString(), t);
            return t.deepCopy();
        }
    }

    /** Adds or replaces a payment (Order JSON with an id). */
    public JsonObject addPayment(String json) {
        synchronized (store) {
            JsonObject p = store.parse(json).getAsJsonObject();
            if (!p.has("status")) p.addProperty("status", "INIT");
            store.payments.put(p.get("id").getAsString(), p);
            return p.deepCopy();
        }
    }

    /** The last SMS code sent (phone sign-in or card validation), or null. */
    public String lastSmsCode() {
        synchronized (store) {
            return store.lastSms == null ? null : store.lastSms.get("code").getAsString();
        }
    }

    /** What the app has stored through the servers, plus the request log. */
    public JsonObject state() {
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.add("devices", objects(store.devices));
            o.add("agreements", objects(store.agreements));
            o.add("payments", objects(store.payments));
            JsonObject cards = new JsonObject();
            for (Map.Entry<String, Map<String, Boolean>> d : store.deviceCards.entrySet()) {
                JsonObject bound = new JsonObject();
                d.getValue().forEach((k, v) -> bound.addProperty(k, v ? "main" : "bound"));
                cards.add(d.getKey(), bound);
            }
            o.add("deviceCards", cards);
            o.add("deviceEuid", store.parse(Req.GSON.toJson(store.deviceEuid)));
            o.add("readMessages", store.parse(Req.GSON.toJson(store.readMessages)));
            o.add("cancelledMessages", store.parse(Req.GSON.toJson(store.cancelledMessages)));
            o.add("lastSms", store.lastSms);
            o.add("uploads", store.uploads.deepCopy());
            o.add("payRequests", store.payRequests.deepCopy());
            o.add("requests", store.requestLog.deepCopy());
            return o;
        }
    }

    private static JsonObject objects(Map<String, JsonObject> map) {
        JsonObject o = new JsonObject();
        map.forEach((k, v) -> o.add(k, v.deepCopy()));
        return o;
    }

    // ---- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            synchronized (store) {
                log(r);
                try {
                    route(r);
                } catch (RuntimeException e) {
                    r.error(500, "server_error", String.valueOf(e));
                }
            }
            r.write();
        } catch (IOException | RuntimeException e) {
            ex.close();
        }
    }

    private void log(Req r) {
        JsonObject e = new JsonObject();
        e.addProperty("method", r.method);
        e.addProperty("uri", r.ex.getRequestURI().toString());
        for (String h : new String[] {"UUID", "App-version", "Platform", "Authorization"}) e.addProperty(h, r.header(h));
        store.requestLog.add(e);
        if (store.requestLog.size() > 500) store.requestLog.remove(0);
    }

    private void route(Req r) {
        String p = r.path;
        if (p.startsWith("/gateway/")) {
            String rest = p.substring("/gateway/".length());
            if (rest.startsWith("public/api/v1/")) rest = rest.substring("public/api/v1/".length());
            Gateway.handle(store, r, rest);
        } else if (p.startsWith("/" + CardService.PREFIX)) {
            CardService.handle(store, r, p.substring(CardService.PREFIX.length() + 1));
        } else if (p.equals("/service.ashx") || p.equals("/portal/service.ashx")) {
            CardService.portal(store, r);
        } else if (p.startsWith("/oauth/")) {
            SignIn.handle(store, r, p.substring("/oauth/".length()));
        } else if (p.equals("/asl/bill/aliNoAccPay") && r.method.equals("POST")) {
            Web.aliNoAccPay(store, r);
        } else if (p.startsWith("/payment/")) {
            Web.cashier(store, r);
        } else if (p.startsWith("/web/")) {
            Web.handle(store, r, p.substring("/web/".length()));
        } else if (p.startsWith("/uploads/") && r.method.equals("GET")) {
            Web.uploaded(store, r, p.substring("/uploads/".length()));
        } else if (p.equals("/upload") && r.method.equals("POST")) {
            Web.upload(store, r);
        } else if (p.startsWith("/static/")) {
            Web.image(r);
        } else if (p.startsWith("/admin/")) {
            admin(r, p.substring("/admin/".length()));
        } else {
            r.error(404, "not_found", "Nothing at " + p);
        }
    }

    private void admin(Req r, String rest) {
        try {
            if (r.at("POST", "payment/{id}/paid", rest)) {
                if (markPaid(r.vars.get("id"))) r.json(200, store.payments.get(r.vars.get("id")));
                else r.error(404, "not_found", "No payment " + r.vars.get("id"));
            } else if (r.at("POST", "payments", rest)) {
                r.json(200, addPayment(r.bodyText()));
            } else if (r.at("POST", "messages", rest)) {
                r.json(200, addMessage(r.bodyText()));
            } else if (r.at("POST", "topics", rest)) {
                r.json(200, addTopic(r.bodyText()));
            } else if (r.at("GET", "sms", rest)) {
                if (store.lastSms == null) r.error(404, "not_found", "No SMS sent yet");
                else r.json(200, store.lastSms);
            } else if (r.at("GET", "state", rest)) {
                r.json(200, state());
            } else {
                r.error(404, "not_found", "No admin endpoint " + r.method + " " + rest);
            }
        } catch (RuntimeException e) {
            r.error(400, "bad_request", "Expected a JSON object with the needed fields: " + e);
        }
    }

    /** Runs the stand-in until killed: java stubs.server.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server at " + server.url());
    }
}
