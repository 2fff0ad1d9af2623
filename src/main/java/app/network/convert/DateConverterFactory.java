/*
 * Registers a Date adapter in a copy of the given Gson and uses that copy for both directions.
 * Each response body is parsed into a tree first, so the envelope's success flag is checked before
 * the typed conversion runs. Requests are delegated to the stock GsonConverterFactory built on the
 * same Gson, so dates go out in the same form.
 */
package app.network.convert;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mo.gov.iam.api.exception.ExceptionHandle;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson converter for the card service. Its dates come as "/Date(1735660800000+0800)/" (epoch
 * milliseconds plus the server's zone), and a body of the {success, message, details} envelope
 * with success false is turned into an ExceptionHandle.IAMFriendsException whose code is the
 * "code:NNNN" message, so callbacks get the localized text through ExceptionHandle.
 */
public final class DateConverterFactory extends Converter.Factory {

    /**
     * Group 1 holds the milliseconds, which may be negative for instants before the epoch, and
     * group 2 the optional sign and four-digit zone; "/Date(1735660800000+0800)/" gives
     * 1735660800000 and "+0800".
     */
    public static final Pattern DOTNET_DATE = Pattern.compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/$");

    public final Gson gson;

    public static DateConverterFactory create(Gson gson) {
        return new DateConverterFactory(gson);
    }

    /**
     * The given Gson's own Date adapter is captured before registering the new one, so the
     * fallback never calls back into DateAdapter.
     */
    public DateConverterFactory(Gson gson) {
        // Other date texts still go through the given Gson's own date format.
        this.gson = gson.newBuilder().registerTypeAdapter(Date.class, new DateAdapter(gson.getAdapter(Date.class))).create();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter comes from the wrapped Gson, so Date fields nested anywhere in the type use
        // DateAdapter.
        return new ResponseConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Using the wrapped Gson writes request dates in the "/Date(...)/" form as well.
        return GsonConverterFactory.create(gson).requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    public static final class ResponseConverter<T> implements Converter<ResponseBody, T> {

        public final Gson gson;
        public final TypeAdapter<T> adapter;

        public ResponseConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                JsonReader reader = gson.newJsonReader(value.charStream());
                JsonElement element = JsonParser.parseReader(reader);
                // Only JSON objects are checked for the envelope; arrays and primitives go
                // straight to the adapter.
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    JsonElement success = object.get("success");
                    // A missing or non-primitive success field means a normal body; only a
                    // primitive reading false raises the exception.
                    if (success != null && success.isJsonPrimitive() && !success.getAsBoolean()) {
                        JsonElement message = object.get("message");
                        // A missing or JSON-null message gives a null code.
                        String code = message == null || message.isJsonNull() ? null : message.getAsString();
                        throw new ExceptionHandle.IAMFriendsException(code, code);
                    }
                }
                // The already parsed tree is converted, since the reader was consumed by the
                // parse.
                return adapter.fromJsonTree(element);
            } finally {
                // The body is closed in finally, so it is released also when the envelope
                // exception is thrown.
                value.close();
            }
        }
    }

    /**
     * Reads "/Date(ms[+zzzz])/" as that instant; writes a date the same way, with the device's zone.
     */
    public static final class DateAdapter extends TypeAdapter<Date> {

        public final TypeAdapter<Date> fallback;

        public DateAdapter(TypeAdapter<Date> fallback) {
            this.fallback = fallback;
        }

        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            if (date == null) {
                out.nullValue();
                return;
            }
            long time = date.getTime();
            // getOffset returns milliseconds for that instant, daylight saving included; dividing
            // by 60000 gives minutes, for example 28800000 becomes 480.
            int offsetMinutes = TimeZone.getDefault().getOffset(time) / 60000;
            int abs = Math.abs(offsetMinutes);
            // 480 minutes becomes "+0800" (480 / 60 = 8, 480 % 60 = 0); -210 becomes "-0330".
            out.value(String.format(Locale.US, "/Date(%d%s%02d%02d)/", time, offsetMinutes < 0 ? "-" : "+", abs / 60, abs % 60));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (in.peek() == JsonToken.NUMBER) {
                // A bare number is taken as epoch milliseconds.
                return new Date(in.nextLong());
            }
            String text = in.nextString();
            // Trimming lets surrounding whitespace still match the anchored pattern.
            Matcher matcher = DOTNET_DATE.matcher(text.trim());
            if (matcher.matches()) {
                // The milliseconds are already UTC; the zone part only tells the server's offset.
                return new Date(Long.parseLong(matcher.group(1)));
            }
            // Text that is not in "/Date(...)/" form is wrapped as a JSON string and parsed by the
            // original Gson date format.
            return fallback.fromJsonTree(new JsonPrimitive(text));
        }
    }
}
