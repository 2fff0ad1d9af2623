// Stands in for the pay gateway (pay.gateway.example: the /payment/ web cashier and
// asl/bill/aliNoAccPay) and for the web pages the app opens: the demo mini-app, the CEP pay page,
// the upload target and static images.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Web {
    /** A 1x1 PNG served for every /static/ image. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private Web() {
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // ---- pay gateway

    /** The web cashier (paymentBaseUrl + USER_PATH, form MSG=payInfo): pays only what a test marked paid. */
    static void cashier(Store s, Req r) {
        String msg = r.param("MSG");
        JsonObject order = null;
        if (msg != null && msg.startsWith("MPAY:")) order = s.payments.get(msg.split(":")[1]);
        JsonObject visit = new JsonObject();
        visit.addProperty("kind", "cashier");
        visit.addProperty("path", r.path);
        visit.addProperty("msg", msg);
        visit.addProperty("time", Store.now());
        s.payRequests.add(visit);
        String status = order == null ? null : Store.str(order, "status");
        boolean paid = "SUCCESS".equals(status) || "NOTIFIED".equals(status);
        String text = order == null ? "Unknown order" : "Order " + Store.str(order, "id") + ": " + Store.str(order, "subject")
                + ", " + order.get("amount").getAsBigDecimal().toPlainString() + " MOP, " + (paid ? "paid" : "unpaid");
        r.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Cashier</title></head><body><h3>Cashier</h3><p id=\"state\">" + esc(text) + "</p>"
                + "<button onclick=\"window.macaupay && macaupay.closePay()\">Close</button>"
                + "<script>if (" + paid + " && window.macaupay) { macaupay.payCallBack('{\"status\":\"0000\"}'); macaupay.closePay(); }</script>"
                + "</body></html>");
    }

    /** asl/bill/aliNoAccPay: takes the order JSON and answers the Alipay order string as a URL query. */
    static void aliNoAccPay(Store s, Req r) {
        JsonObject req;
        try {
            JsonElement e = JsonParser.parseString(r.bodyText());
            req = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            req = null;
        }
        JsonObject res = new JsonObject();
        if (req == null) {
            res.addProperty("respCode", "1001");
            res.addProperty("respMsg", "Body is not a JSON object");
            r.json(200, res);
            return;
        }
        String billNo = s.newId("BILL");
        JsonObject visit = new JsonObject();
        visit.addProperty("kind", "aliNoAccPay");
        visit.addProperty("billNo", billNo);
        visit.add("order", req);
        visit.addProperty("time", Store.now());
        s.payRequests.add(visit);
        JsonObject order = null;
        for (String key : new String[] {"paymentId", "orderId", "out_trade_no", "orderNo", "id"}) {
            if (order == null && req.has(key) && req.get(key).isJsonPrimitive()) order = s.payments.get(req.get(key).getAsString());
        }
        boolean paid = order != null && ("SUCCESS".equals(Store.str(order, "status")) || "NOTIFIED".equals(Store.str(order, "status")));
        JsonObject data = new JsonObject();
        data.addProperty("url", s.base + "payment/alipay?bill_no=" + billNo
                + (order == null ? "" : "&out_trade_no=" + Req.enc(Store.str(order, "id")))
                + "&trade_status=" + (paid ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY"));
        res.addProperty("respCode", "0000");
        res.addProperty("respMsg", "OK");
        res.add("Data", data);
        r.json(200, res);
    }

    // ---- web pages

    /** rest is the path after "/web/". */
    static void handle(Store s, Req r, String rest) {
        if (r.at("GET", "demo.html", rest)) {
            StringBuilder seen = new StringBuilder();
            for (String h : new String[] {"IamApp-Version", "IamApp-Language", "AuthToken", "AuthLevel"}) {
                seen.append("<li>").append(h).append(": <span id=\"").append(h).append("\">").append(esc(r.header(h))).append("</span></li>");
            }
            r.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>Demo mini-app</title></head><body><h3>Demo mini-app</h3><ul>" + seen + "</ul>"
                    + "<p><textarea id=\"call\" rows=\"3\" cols=\"40\">{\"method\":\"getAppInfo\"}</textarea><br>"
                    + "<button onclick=\"document.getElementById('result').textContent = window.MetaBridge"
                    + " ? MetaBridge.postMessage(document.getElementById('call').value) : 'no MetaBridge'\">Call bridge</button></p>"
                    + "<pre id=\"result\"></pre>"
                    + "<form method=\"post\" action=\"/web/upload\" enctype=\"multipart/form-data\">"
                    + "<input type=\"file\" name=\"files\"> <input name=\"note\"> <button>Upload</button></form></body></html>");
        } else if (r.at("GET", "cep/pay", rest)) {
            String id = r.param("paymentId");
            JsonObject order = id == null ? null : s.payments.get(id);
            if (order == null) {
                r.html(404, "<!DOCTYPE html><html><body><p>Order invalid</p></body></html>");
                return;
            }
            String status = Store.str(order, "status");
            boolean paid = "SUCCESS".equals(status) || "NOTIFIED".equals(status);
            r.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>CEP</title></head><body><h3>CEP payment</h3><p id=\"state\">Order " + esc(id) + ": "
                    + esc(Store.str(order, "subject")) + ", " + (paid ? "paid" : "unpaid") + "</p>"
                    + "<button onclick=\"window.MetaBridge ? MetaBridge.postMessage(JSON.stringify({method: 'closePage'})) : history.back()\">Close</button>"
                    + "</body></html>");
        } else if (r.at("POST", "upload", rest)) {
            upload(s, r);
        } else {
            r.html(404, "<!DOCTYPE html><html><body><p>Not found</p></body></html>");
        }
    }

    /** Keeps every part of a multipart upload and answers {"files":[{name,size,url}],"fields":{…}}. */
    static void upload(Store s, Req r) {
        JsonArray files = new JsonArray();
        JsonObject fields = new JsonObject();
        for (Req.Part p : r.multipart()) {
            if (p.filename == null) {
                fields.addProperty(p.name, new String(p.data, StandardCharsets.UTF_8));
                continue;
            }
            s.uploadData.add(p);
            JsonObject f = new JsonObject();
            f.addProperty("field", p.name);
            f.addProperty("name", p.filename);
            f.addProperty("size", p.data.length);
            f.addProperty("contentType", p.contentType);
            f.addProperty("url", s.base + "uploads/" + (s.uploadData.size() - 1));
            files.add(f);
            s.uploads.add(f);
        }
        if (files.size() == 0 && fields.size() == 0) {
            r.error(400, "bad_request", "Expected a multipart/form-data body");
            return;
        }
        JsonObject res = new JsonObject();
        res.add("files", files);
        res.add("fields", fields);
        r.json(200, res);
    }

    /** GET /uploads/{n}: the stored bytes of one uploaded file. */
    static void uploaded(Store s, Req r, String n) {
        int i;
        try {
            i = Integer.parseInt(n);
        } catch (NumberFormatException e) {
            i = -1;
        }
        if (i < 0 || i >= s.uploadData.size()) {
            r.error(404, "not_found", "No upload " + n);
            return;
        }
        Req.Part p = s.uploadData.get(i);
        r.status = 200;
        r.type = p.contentType == null ? "application/octet-stream" : p.contentType;
        r.out = p.data;
    }

    static void image(Req r) {
        r.status = 200;
        r.type = "image/png";
        r.out = PIXEL;
    }
}
