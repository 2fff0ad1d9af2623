// Stands in for the servers' HTTP plumbing: one request to the stand-in server (path, query, form,
// JSON or multipart body, headers) and the response it builds.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final HttpExchange ex;
    final String method;
    final String path;
    final byte[] body;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, String> vars = new LinkedHashMap<>();

    int status = 200;
    String type = "text/plain; charset=utf-8";
    byte[] out = new byte[0];
    final Map<String, String> outHeaders = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            this.body = in.readAllBytes();
        }
        parse(ex.getRequestURI().getRawQuery());
        String ct = header("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parse(bodyText());
        }
    }

    private void parse(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = dec(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : dec(pair.substring(eq + 1));
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A query or form parameter; the first value wins. */
    String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** All values of a repeated parameter, also split on commas. */
    List<String> paramList(String name) {
        List<String> res = new ArrayList<>();
        for (String v : params.getOrDefault(name, Collections.emptyList())) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) res.add(s.trim());
            }
        }
        return res;
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The Authorization header without a "Bearer " or "Mobile " prefix. */
    String credential() {
        String h = header("Authorization");
        if (h == null) return null;
        h = h.trim();
        for (String prefix : new String[] {"Bearer ", "Mobile "}) {
            if (h.regionMatches(true, 0, prefix, 0, prefix.length())) return h.substring(prefix.length()).trim();
        }
        return h.isEmpty() ? null : h;
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Matches the path (already cut to the part after the host's prefix) against a pattern with {var} segments. */
    boolean at(String method, String pattern, String rest) {
        if (!this.method.equals(method)) return false;
        String[] p = pattern.split("/");
        String[] s = rest.split("/");
        if (p.length != s.length) return false;
        Map<String, String> found = new LinkedHashMap<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].startsWith("{") && p[i].endsWith("}")) {
                if (s[i].isEmpty()) return false;
                found.put(p[i].substring(1, p[i].length() - 1), dec(s[i]));
            } else if (!p[i].equals(s[i])) {
                return false;
            }
        }
        vars.clear();
        vars.putAll(found);
        return true;
    }

    // ---- responses

    void json(int status, JsonElement json) {
        send(status, "application/json; charset=utf-8", GSON.toJson(json));
    }

    void text(int status, String s) {
        send(status, "text/plain; charset=utf-8", s);
    }

    void html(int status, String s) {
        send(status, "text/html; charset=utf-8", s);
    }

    void send(int status, String type, String s) {
        this.status = status;
        this.type = type;
        this.out = s.getBytes(StandardCharsets.UTF_8);
    }

    void empty(int status) {
        this.status = status;
        this.out = new byte[0];
    }

    void redirect(String location) {
        outHeaders.put("Location", location);
        empty(302);
    }

    /** The gateway's and sign-in server's error body: {"error":"…","message":"…"}. */
    void error(int status, String error, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("message", message);
        json(status, o);
    }

    void write() throws IOException {
        for (Map.Entry<String, String> h : outHeaders.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean noBody = status == 204 || status == 304 || out.length == 0 || method.equals("HEAD");
        if (!noBody) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, noBody ? -1 : out.length);
        if (!noBody) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    // ---- multipart/form-data, for uploads

    /** One part of a multipart body. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    List<Part> multipart() {
        List<Part> parts = new ArrayList<>();
        String ct = header("Content-Type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps bytes 1:1 to chars, so binary parts survive the string split.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Part part = new Part();
            for (String line : chunk.substring(0, head).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            String data = chunk.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            part.data = data.getBytes(StandardCharsets.ISO_8859_1);
            if (part.name != null) parts.add(part);
        }
        return parts;
    }

    private static String attr(String line, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
