// Stands in for the card service (https://service.example/IAMFriendsMS/servlet/api/v1/...) with its
// {success, message, details} envelope, and for the portal's terms/privacy service.ashx.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Error codes in "message" are this stand-in's own choice: code:2001 no card for that ID and mobile,
 * code:2002 wrong SMS code, code:2003 card not bound on this device, code:2004 unknown card,
 * code:2005 card of another person, code:3000 invalid token, code:5001 bad request.
 */
final class CardService {
    static final String PREFIX = "IAMFriendsMS/servlet/api/v1/";

    private CardService() {
    }

    /** rest is the path after "/IAMFriendsMS/servlet/api/v1/". */
    static void handle(Store s, Req r, String rest) {
        if (r.at("POST", "card/credentials", rest)) {
            ok(r, Gateway.array(s.credentials));
        } else if (r.at("POST", "activity/center/{lang}", rest)) {
            places(s, r);
        } else if (r.at("POST", "card/validate/{lang}", rest)) {
            String lang = r.vars.get("lang");
            JsonObject req = jsonBody(r);
            List<JsonObject> cards = req == null ? null : holderCards(s, req);
            if (!lang.matches("[cep]") || req == null) {
                fail(r, "code:5001");
            } else if (cards.isEmpty()) {
                fail(r, "code:2001");
            } else {
                String idNo = first(req, "idAnList"), mobile = first(req, "mobileList");
                String code = s.newSmsCode();
                s.cardSmsCodes.put(idNo + "|" + mobile, code);
                s.sms("card", mobile, code, null);
                ok(r, null);
            }
        } else if (r.at("POST", "card/bindCard", rest)) {
            JsonObject req = jsonBody(r);
            String deviceId = req == null ? null : Store.str(req, "deviceId");
            if (deviceId == null || deviceId.isEmpty()) {
                fail(r, "code:5001");
                return;
            }
            List<JsonObject> cards = holderCards(s, req);
            String key = first(req, "idAnList") + "|" + first(req, "mobileList");
            if (cards.isEmpty()) {
                fail(r, "code:2001");
            } else if (!String.valueOf(s.cardSmsCodes.get(key)).equals(Store.str(req, "captcha"))) {
                fail(r, "code:2002");
            } else {
                s.cardSmsCodes.remove(key);
                Map<String, Boolean> bound = s.deviceCards.computeIfAbsent(deviceId, d -> new LinkedHashMap<>());
                JsonArray res = new JsonArray();
                for (JsonObject c : cards) {
                    bound.putIfAbsent(Store.str(c, "memberNumber"), false);
                    res.add(card(s, c, deviceId));
                }
                ok(r, res);
            }
        } else if (r.at("POST", "card/unBindCard", rest)) {
            JsonObject req = jsonBody(r);
            String deviceId = Store.str(req, "deviceId"), cardId = Store.str(req, "cardId");
            Map<String, Boolean> bound = deviceId == null ? null : s.deviceCards.get(deviceId);
            if (cardId == null) {
                fail(r, "code:5001");
            } else if (bound == null || bound.remove(cardId) == null) {
                fail(r, "code:2003");
            } else {
                ok(r, null);
            }
        } else if (r.at("POST", "card/cardInfo2", rest)) {
            String deviceId = stringBody(r);
            if (deviceId == null || deviceId.isEmpty()) {
                fail(r, "code:5001");
                return;
            }
            Map<String, Boolean> bound = s.deviceCards.getOrDefault(deviceId, new LinkedHashMap<>());
            String owner = Store.euid(s.userByToken(r.credential()));
            if (owner == null) owner = s.deviceEuid.get(deviceId);
            JsonArray res = new JsonArray();
            for (JsonObject c : s.members.values()) {
                // Unbound cards are offered only to their owner.
                if (bound.containsKey(Store.str(c, "memberNumber")) || (owner != null && owner.equals(Store.str(c, "euid")))) {
                    res.add(card(s, c, deviceId));
                }
            }
            ok(r, res);
        } else if (r.at("GET", "card/bind-main-card2", rest)) {
            JsonObject user = s.userByToken(r.param("token"));
            String deviceId = r.param("deviceId");
            if (user == null) {
                fail(r, "code:3000");
            } else if (deviceId == null || deviceId.isEmpty()) {
                fail(r, "code:5001");
            } else {
                String euid = Store.euid(user);
                s.deviceEuid.put(deviceId, euid);
                JsonObject main = null;
                for (JsonObject c : s.members.values()) {
                    if (euid.equals(Store.str(c, "euid"))) {
                        main = c;
                        break;
                    }
                }
                ok(r, main == null ? null : card(s, main, deviceId));
            }
        } else if (r.at("GET", "card/bind-main-card3", rest)) {
            String cardId = r.param("cardId"), deviceId = r.param("deviceId");
            JsonObject c = cardId == null ? null : s.members.get(cardId);
            if (deviceId == null || deviceId.isEmpty()) {
                fail(r, "code:5001");
            } else if (c == null) {
                fail(r, "code:2004");
            } else if (Store.str(c, "euid") == null || !Store.str(c, "euid").equals(s.deviceEuid.get(deviceId))) {
                fail(r, "code:2005");
            } else {
                Map<String, Boolean> bound = s.deviceCards.computeIfAbsent(deviceId, d -> new LinkedHashMap<>());
                bound.replaceAll((k, v) -> false);
                bound.put(cardId, true);
                ok(r, null);
            }
        } else if (r.at("GET", "card/cancelMainCard", rest)) {
            String cardId = r.param("cardId"), deviceId = r.param("deviceId");
            Map<String, Boolean> bound = deviceId == null ? null : s.deviceCards.get(deviceId);
            if (cardId == null) {
                fail(r, "code:5001");
            } else if (bound == null || !Boolean.TRUE.equals(bound.get(cardId))) {
                fail(r, "code:2003");
            } else {
                bound.put(cardId, false);
                s.deviceEuid.remove(deviceId);
                ok(r, null);
            }
        } else {
            r.status = 404;
            fail(r, "code:5001");
        }
    }

    /** The card as the app reads it, with binded and main for this device. */
    private static JsonObject card(Store s, JsonObject c, String deviceId) {
        JsonObject res = c.deepCopy();
        Boolean main = s.deviceCards.getOrDefault(deviceId, new LinkedHashMap<>()).get(Store.str(c, "memberNumber"));
        res.addProperty("binded", main != null);
        res.addProperty("main", Boolean.TRUE.equals(main));
        return res;
    }

    /** Cards whose holder has the ID number, mobile and (when given) ID type of the request. */
    private static List<JsonObject> holderCards(Store s, JsonObject req) {
        String idNo = first(req, "idAnList"), mobile = first(req, "mobileList");
        JsonArray types = req.has("idTypeList") && req.get("idTypeList").isJsonArray() ? req.getAsJsonArray("idTypeList") : null;
        JsonObject idType = types != null && types.size() > 0 && types.get(0).isJsonObject() ? types.get(0).getAsJsonObject() : null;
        List<JsonObject> res = new ArrayList<>();
        if (idNo == null || mobile == null) return res;
        for (JsonObject c : s.members.values()) {
            if (!idNo.equalsIgnoreCase(Store.str(c, "identityCardNumber")) || !mobile.equals(Store.str(c, "ownerMobilePhoneNumber"))) continue;
            String type = Store.str(c, "identityCardType");
            if (idType != null && !type.equals(Store.str(idType, "cdbIdtypeID")) && !type.equals(Store.str(idType, "crmIdtypeID"))) continue;
            res.add(c);
        }
        return res;
    }

    private static String first(JsonObject req, String key) {
        JsonElement e = req.get(key);
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0 || e.getAsJsonArray().get(0).isJsonNull()) return null;
        return e.getAsJsonArray().get(0).getAsString();
    }

    /** The places list when it changed after the app's cache date, else no list, which keeps the app's copy. */
    private static void places(Store s, Req r) {
        String lang = r.vars.get("lang");
        if (!lang.matches("[cep]")) {
            fail(r, "code:5001");
            return;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date since, changed;
        try {
            String body = stringBody(r);
            since = body == null || body.isEmpty() ? null : f.parse(body);
            changed = f.parse(s.placesCacheDate);
        } catch (ParseException e) {
            fail(r, "code:5001");
            return;
        }
        JsonObject res = new JsonObject();
        res.addProperty("cacheDate", s.placesCacheDate);
        if (since == null || since.before(changed)) {
            JsonArray list = new JsonArray();
            for (JsonObject p : s.places) {
                JsonObject c = p.deepCopy();
                for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                    if (e.getValue().isJsonObject()) c.add(e.getKey(), e.getValue().getAsJsonObject().get(lang));
                }
                list.add(c);
            }
            res.add("list", list);
        } else {
            res.add("list", null);
        }
        ok(r, res);
    }

    private static JsonObject jsonBody(Req r) {
        try {
            JsonElement e = com.google.gson.JsonParser.parseString(r.bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A body sent as a JSON string literal ("abc"), read leniently as raw text too. */
    private static String stringBody(Req r) {
        String t = r.bodyText().trim();
        try {
            JsonElement e = com.google.gson.JsonParser.parseString(t);
            if (e.isJsonPrimitive()) return e.getAsString();
            if (e.isJsonNull()) return null;
        } catch (RuntimeException ignored) {
            // not JSON: fall through to the raw text
        }
        return t.replace("\"", "");
    }

    private static void ok(Req r, JsonElement details) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", "OK");
        o.add("details", details);
        r.json(200, o);
    }

    private static void fail(Req r, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        o.add("details", null);
        r.json(r.status, o);
    }

    // ---- portal

    /** service.ashx?s=appterms|appprivacy&lang=c|e|p: the XML that AppPrivacy.parseXml reads. */
    static void portal(Store s, Req r) {
        String which = r.param("s"), lang = r.param("lang") == null ? "c" : r.param("lang");
        JsonObject doc = which == null ? null : s.portal.getAsJsonObject(which);
        if (doc == null || !doc.has(lang)) {
            r.send(404, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><error>not found</error></root>");
            return;
        }
        String content = doc.get(lang).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        r.send(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><\u5167\u5bb9>" + content
                + "</\u5167\u5bb9><Modified>" + Store.str(s.portal, "modified") + "</Modified></root>");
    }
}
