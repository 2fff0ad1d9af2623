/*
 * Holds five process-wide string values and a token cache in static fields, and most readers and
 * the bulk setters lock on the class. The a(b) and a(c) overloads copy values in from a b or c
 * object, g packs the current five back into a new c, and h resets everything to empty. Tokens
 * live in map f under the prefix apdidTokenCache plus the token name. a(Context, String) judges
 * freshness by comparing a time stored through h against a window that h.a may override.
 */
package com.alipay.apmobilesecuritysdk.e;

import android.content.Context;

import com.alipay.security.mobile.module.a.a_2;

import java.util.HashMap;
import java.util.Map;

public final class i_2 {

    public static String a_4 = "";
    public static String d = "";

    public static synchronized String b() {
        return a_4;
    }

    public static void b(String value) {
        a_4 = value;
    }

    public static String b = "";
    public static String e = "";

    public static synchronized String c() {

        return b;

    }

    public static void c(String value) {
        b = value;

    }
    
    public static synchronized String d() {
        return d;
    }
    
    public static void e(String value) {
        d = value;
    }
    
    public static synchronized String e() {
        return e;
    }

    public static void f(String value) {
        e = value;

    }
    
    public static String c = "";

    public static synchronized String f() {
        return c;
    }
    
    public static void d(String value) {
        c = value;

    }
    
    


    /**
     * A null info changes nothing; otherwise d and e keep their previous values because only a_4,
     * b and c are copied here.
     */
    public static synchronized void a(final b info) {
        if (info != null) {
            a_4 = info.a();
            b = info.b();
            c = info.c();
        }
    }
    
    /**
     * A null info changes nothing; otherwise all five fields are replaced together under the class
     * lock.
     */
    public static synchronized void a(final c info) {
        if (info != null) {
            a_4 = info.a();
            b = info.b();
            d = info.d();
            e = info.e();
            c = info.c();
        }
    }

    /**
     * 存储token缓存
     */
    public static Map<String, String> f = new HashMap<>();

    public static synchronized void a() {
    }

    /**
     * cache token
     *
     * @param name  token name
     * @param value token value
     */
    public static synchronized void a(String name, String value) {
        // The prefix keeps a(String) and this method on the same key; for example, name "x" is
        // stored under "apdidTokenCachex".
        final String keyName = "apdidTokenCache" + name;
        if (f.containsKey(keyName)) {
            f.remove(keyName);
        }
        f.put(keyName, value);
    }

    /**
     * @param source token name
     * @return token value
     */
    public static synchronized String a(final String source) {
        final String keyName = "apdidTokenCache" + source;
        if (!f.containsKey(keyName)) return "";
        final String token = f.get(keyName);
        // An entry that exists but fails the a_2.b check reads as an empty string, the same as a
        // missing key.
        return a_2.b(token) ? token : "";
    }

    /**
     * @param source token name
     * @param ctx    Context
     * @return 距上次记录的时间是否仍在缓存有效期内
     */
    public static synchronized boolean a(Context ctx, final String source) {
        // The default window is one day, 24*60*60*1000 = 86,400,000 ms. It is replaced by h.a(ctx)
        // only when that returns zero or more; a negative value or an exception keeps the default.
        long timer = 24L * 60L * 60L * 1000L;
        try {
            long _token_cache_time = h.a(ctx);
            if (_token_cache_time >= 0L) timer = _token_cache_time;
        } catch (Throwable t) {
        }

        try {
            long last_time = h.h(ctx, source);
            // Math.abs also counts a stored time in the future as fresh if it falls within the
            // window. With the default window, 3 hours ago gives true and 25 hours ago gives
            // false; any exception is reported and gives false.
            if (Math.abs(System.currentTimeMillis() - last_time) < timer)
                return true;
        } catch (Throwable t) {
            com.alipay.apmobilesecuritysdk.c.a.a(t);
        }
        return false;
    }

    public static synchronized c g() {
        return new c(a_4, b, c, d, e);
    }

    /**
     * Restores the initial state: an empty cache and all five fields set to empty strings.
     */
    public static void h() {
        f.clear();
        a_4 = "";
        b = "";
        d = "";
        e = "";
        c = "";
    }
}
