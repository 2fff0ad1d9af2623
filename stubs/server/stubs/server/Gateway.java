// Stands in for the app's main gateway (https://service.example/gateway/): content, menu, messages,
// device registration, payments, phone sign-in (AuthApi), employee check (IdentityApi), app upgrade.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Gateway {
    private Gateway() {
    }

    /** rest is the path after "/gateway/", with an optional "public/api/v1/" removed. */
    static void handle(Store s, Req r, String rest) {
        if (r.at("GET", "banner", rest)) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : s.banners) if ("ACTIVE".equals(Store.str(b, "status"))) list.add(b);
            list.sort(Comparator.comparingInt(b -> b.get("index").getAsInt()));
            r.json(200, array(list));
        } else if (r.at("GET", "announcement", rest)) {
            Instant now = Instant.now();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : s.announcements) {
                Instant start = Store.time(a, "startTime"), end = Store.time(a, "endTime");
                if ((start == null || !now.isBefore(start)) && (end == null || !now.isAfter(end))) list.add(a);
            }
            r.json(200, array(list));
        } else if (r.at("GET", "term", rest)) {
            JsonObject term = currentTerm(s);
            if (term == null) r.error(404, "not_found", "No term");
            else r.json(200, term);
        } else if (r.at("GET", "term/agreement/{euid}", rest)) {
            JsonObject a = s.agreements.get(r.vars.get("euid"));
            JsonObject term = currentTerm(s);
            if (a == null) {
                r.error(404, "not_found", "No agreement for " + r.vars.get("euid"));
                return;
            }
            JsonObject res = a.deepCopy();
            // An agreement to an older version does not count for the current term.
            res.addProperty("agreed", a.get("agreed").getAsBoolean() && term != null
                    && a.get("version").getAsInt() == term.get("version").getAsInt());
            r.json(200, res);
        } else if (r.at("POST", "term/agreement/{euid}", rest)) {
            String agreed = r.param("agreed");
            JsonObject term = currentTerm(s);
            if (agreed == null || term == null) {
                r.error(400, "bad_request", "agreed is required");
                return;
            }
            JsonObject a = new JsonObject();
            a.addProperty("euid", r.vars.get("euid"));
            a.addProperty("agreed", Boolean.parseBoolean(agreed));
            a.addProperty("version", term.get("version").getAsInt());
            s.agreements.put(r.vars.get("euid"), a);
            r.empty(204);
        } else if (r.at("GET", "article/{code}", rest)) {
            for (JsonObject a : s.articles) {
                if (r.vars.get("code").equals(Store.str(a, "code"))) {
                    r.json(200, a);
                    return;
                }
            }
            r.error(404, "not_found", "No article " + r.vars.get("code"));
        } else if (r.at("GET", "whitelist", rest)) {
            r.json(200, array(s.whitelist));
        } else if (r.at("GET", "menu", rest)) {
            // Read as a raw String by the app; the body is still JSON text.
            r.json(200, s.menu);
        } else if (r.at("GET", "personal", rest)) {
            r.json(200, array(s.personal));
        } else if (r.at("GET", "app/upgrade", rest)) {
            r.json(200, s.appUpgrade);
        } else if (rest.startsWith("message/")) {
            messages(s, r, rest);
        } else if (rest.startsWith("payment/")) {
            payment(s, r, rest);
        } else if (rest.startsWith("auth/mobile/")) {
            phoneSignIn(s, r, rest);
        } else if (r.at("GET", "identity/employee", rest)) {
            JsonObject user = s.userByToken(r.credential());
            if (user == null) {
                r.error(401, "TOKEN_INVALID", "Not signed in");
                return;
            }
            JsonObject profile = user.getAsJsonObject("profile");
            boolean employee = "public".equals(Store.str(user, "type"))
                    && profile.has("employee") && profile.get("employee").getAsBoolean();
            r.text(200, String.valueOf(employee));
        } else if (r.at("POST", "upload", rest)) {
            Web.upload(s, r);
        } else {
            r.error(404, "not_found", "No gateway endpoint " + r.method + " " + rest);
        }
    }

    static JsonObject currentTerm(Store s) {
        JsonObject best = null;
        for (JsonObject t : s.terms) {
            if (best == null || t.get("version").getAsInt() > best.get("version").getAsInt()) best = t;
        }
        return best;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    // ---- messages

    private static void messages(Store s, Req r, String rest) {
        if (r.at("GET", "message/topic", rest)) {
            r.json(200, array(new ArrayList<>(s.topics.values())));
        } else if (r.at("GET", "message/inbox/topic", rest)) {
            Instant from = time(r, "from");
            if (r.status == 400) return;
            List<JsonObject> list = topicMessages(s, r.paramList("topic"));
            list.removeIf(m -> from != null && !Store.time(m, "modifiedTime").isAfter(from));
            list.sort(Comparator.comparing(m -> Store.time(m, "modifiedTime")));
            r.json(200, out(s, list));
        } else if (r.at("GET", "message/inbox/topic/search", rest)) {
            List<JsonObject> list = topicMessages(s, r.paramList("topic"));
            search(s, r, list);
        } else if (r.at("POST", "message/inbox/user", rest)) {
            List<JsonObject> list = new ArrayList<>();
            for (String id : r.paramList("msgId")) {
                JsonObject m = s.messages.get(id);
                if (m != null && isPersonal(m) && !s.cancelledMessages.contains(id)) {
                    s.readMessages.add(id);
                    list.add(m);
                }
            }
            r.json(200, out(s, list));
        } else if (r.at("POST", "message/inbox/user/cancel", rest)) {
            String id = r.param("msgId");
            JsonObject m = id == null ? null : s.messages.get(id);
            if (m == null || !isPersonal(m)) {
                r.error(404, "not_found", "No personal message " + id);
                return;
            }
            s.cancelledMessages.add(id);
            r.text(200, "OK");
        } else if (r.at("GET", "message/inbox/user/{type}/{recipient}", rest)) {
            List<JsonObject> list = userMessages(s, r);
            if (list == null) return;
            Instant from = time(r, "from");
            if (r.status == 400) return;
            list.removeIf(m -> from != null && !Store.time(m, "modifiedTime").isAfter(from));
            list.sort(Comparator.comparing(m -> Store.time(m, "modifiedTime")));
            r.json(200, out(s, list));
        } else if (r.at("GET", "message/inbox/user/{type}/{recipient}/search", rest)) {
            List<JsonObject> list = userMessages(s, r);
            if (list == null) return;
            search(s, r, list);
        } else if (r.at("POST", "message/device/register", rest)) {
            String deviceId = r.param("deviceId"), token = r.param("token");
            if (deviceId == null || deviceId.isEmpty() || token == null || token.isEmpty()) {
                r.error(400, "bad_request", "deviceId and token are required");
                return;
            }
            JsonObject d = new JsonObject();
            d.addProperty("deviceId", deviceId);
            d.addProperty("token", token);
            d.addProperty("platform", r.param("platform"));
            d.addProperty("euid", r.param("euid"));
            d.addProperty("mobile", r.param("mobile"));
            d.addProperty("registeredTime", Store.now());
            s.devices.put(deviceId, d);
            r.empty(200);
        } else if (r.at("POST", "message/device/unregister", rest)) {
            String deviceId = r.param("deviceId");
            if (deviceId == null || deviceId.isEmpty()) {
                r.error(400, "bad_request", "deviceId is required");
                return;
            }
            s.devices.remove(deviceId);
            r.empty(200);
        } else {
            r.error(404, "not_found", "No gateway endpoint " + r.method + " " + rest);
        }
    }

    static boolean isPersonal(JsonObject m) {
        return m.has("recipientType");
    }

    /** Topic messages of the given topics that are inside their publish window. */
    private static List<JsonObject> topicMessages(Store s, List<String> topicCodes) {
        Instant now = Instant.now();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : s.messages.values()) {
            if (isPersonal(m) || !topicCodes.contains(Store.str(m, "topic"))) continue;
            Instant start = Store.time(m, "publishStartTime"), end = Store.time(m, "publishEndTime");
            if ((start != null && now.isBefore(start)) || (end != null && now.isAfter(end))) continue;
            list.add(m);
        }
        return list;
    }

    /** Personal messages addressed to {type}/{recipient}, minus cancelled ones; null after an error reply. */
    private static List<JsonObject> userMessages(Store s, Req r) {
        String type = r.vars.get("type"), recipient = r.vars.get("recipient"), deviceId = r.param("deviceId");
        if (!type.equals("EUID") && !type.equals("MOBILE") && !type.equals("DEVICE")) {
            r.error(400, "bad_request", "Unknown recipient type " + type);
            return null;
        }
        String credential = r.credential();
        if (credential != null && s.revokedTokens.contains(credential)) {
            r.error(401, "TOKEN_INVALID", "Token revoked");
            return null;
        }
        JsonObject user = s.userByToken(credential);
        String mobile = credential == null ? null : s.phoneTokens.get(credential);
        if ((type.equals("EUID") && user != null && !recipient.equals(Store.euid(user)))
                || (type.equals("MOBILE") && mobile != null && !recipient.equals(mobile))) {
            r.error(403, "forbidden", "Not the recipient");
            return null;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : s.messages.values()) {
            if (!isPersonal(m) || s.cancelledMessages.contains(Store.str(m, "id"))) continue;
            if (!type.equals(Store.str(m, "recipientType")) || !recipient.equals(Store.str(m, "recipient"))) continue;
            String only = Store.str(m, "deviceId");
            if (deviceId != null && only != null && !only.equals(deviceId)) continue;
            list.add(m);
        }
        return list;
    }

    /** Pageable of the messages modified before "to", newest first. */
    private static void search(Store s, Req r, List<JsonObject> list) {
        Instant to = time(r, "to");
        if (r.status == 400) return;
        int size, page;
        try {
            size = r.param("size") == null ? 20 : Integer.parseInt(r.param("size"));
            page = r.param("page") == null ? 0 : Integer.parseInt(r.param("page"));
        } catch (NumberFormatException e) {
            r.error(400, "bad_request", "size and page must be numbers");
            return;
        }
        if (size <= 0 || page < 0) {
            r.error(400, "bad_request", "size must be > 0 and page >= 0");
            return;
        }
        Instant limit = to == null ? Instant.now() : to;
        list.removeIf(m -> !Store.time(m, "modifiedTime").isBefore(limit));
        list.sort(Comparator.comparing((JsonObject m) -> Store.time(m, "modifiedTime")).reversed());
        int total = list.size();
        int pages = (total + size - 1) / size;
        int from = Math.min(page * size, total), end = Math.min(from + size, total);
        JsonObject p = new JsonObject();
        p.add("content", out(s, list.subList(from, end)));
        p.addProperty("last", page >= pages - 1);
        p.addProperty("totalElements", total);
        p.addProperty("number", page);
        p.addProperty("totalPages", pages);
        p.addProperty("size", size);
        r.json(200, p);
    }

    /** Messages as the app reads them: read state filled in, server-only addressing left out. */
    private static JsonArray out(Store s, List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject m : list) {
            JsonObject c = m.deepCopy();
            c.remove("recipientType");
            c.remove("recipient");
            c.remove("deviceId");
            c.addProperty("read", s.readMessages.contains(Store.str(m, "id")));
            c.addProperty("archived", false);
            a.add(c);
        }
        return a;
    }

    private static Instant time(Req r, String name) {
        try {
            return Store.time(r.param(name));
        } catch (RuntimeException e) {
            r.error(400, "bad_request", name + " is not an ISO-8601 time: " + r.param(name));
            return null;
        }
    }

    // ---- payments

    private static void payment(Store s, Req r, String rest) {
        String[] seg = rest.split("/");
        JsonObject order = seg.length > 1 ? s.payments.get(Req.dec(seg[1])) : null;
        if (order == null) {
            r.error(404, "not_found", "Order invalid");
            return;
        }
        String status = Store.str(order, "status");
        boolean paid = "SUCCESS".equals(status) || "NOTIFIED".equals(status);
        if (r.at("GET", "payment/{id}", rest)) {
            r.json(200, order);
        } else if (r.at("POST", "payment/{id}/start", rest)) {
            String channel = r.param("channel");
            boolean supported = false;
            for (JsonElement c : order.getAsJsonArray("supportedChannels")) supported |= c.getAsString().equals(channel);
            if (!supported) {
                r.error(400, "bad_request", "Channel not supported: " + channel);
            } else if (paid) {
                r.error(409, "conflict", "Order already paid");
            } else {
                String id = r.vars.get("id");
                String payInfo = channel.equals("CEP")
                        ? s.base + "web/cep/pay?paymentId=" + Req.enc(id)
                        : "MPAY:" + id + ":" + s.newToken();
                order.addProperty("status", "STARTED");
                order.addProperty("channel", channel);
                order.addProperty("payInfo", payInfo);
                r.text(200, payInfo);
            }
        } else if (r.at("POST", "payment/{id}/cancel", rest)) {
            if (paid) {
                r.error(409, "conflict", "Order already paid");
            } else {
                order.addProperty("status", "CANCELLED");
                r.empty(204);
            }
        } else {
            r.error(404, "not_found", "No gateway endpoint " + r.method + " " + rest);
        }
    }

    // ---- phone sign-in (AuthApi)

    private static void phoneSignIn(Store s, Req r, String rest) {
        if (r.at("POST", "auth/mobile/code", rest)) {
            String mobile = r.param("mobile");
            if (mobile == null || !mobile.matches("\\d{8}")) {
                r.error(400, "bad_request", "mobile must be 8 digits");
                return;
            }
            String token = s.newToken(), code = s.newSmsCode();
            s.phoneVerifications.put(token, new String[] {mobile, code});
            s.sms("mobile", mobile, code, token);
            r.text(200, token);
        } else if (r.at("POST", "auth/mobile/resend", rest)) {
            String[] v = s.phoneVerifications.get(String.valueOf(r.param("token")));
            if (v == null) {
                r.text(200, "false");
                return;
            }
            v[1] = s.newSmsCode();
            s.sms("mobile", v[0], v[1], r.param("token"));
            r.text(200, "true");
        } else if (r.at("POST", "auth/mobile/verify", rest)) {
            String token = String.valueOf(r.param("token"));
            String[] v = s.phoneVerifications.get(token);
            if (v == null || !v[1].equals(r.param("code"))) {
                r.text(200, "false");
                return;
            }
            s.phoneVerifications.remove(token);
            String phoneToken = s.newToken();
            s.phoneTokens.put(phoneToken, v[0]);
            r.outHeaders.put("Authorization", "Mobile " + phoneToken);
            r.text(200, "true");
        } else {
            r.error(404, "not_found", "No gateway endpoint " + r.method + " " + rest);
        }
    }
}
