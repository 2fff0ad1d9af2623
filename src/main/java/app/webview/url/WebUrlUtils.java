package app.webview.url;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

import mo.gov.iam.component.webview.data.WebOption;

public class WebUrlUtils {

  /**
   * Expects a non-null url; only a leading prefix is removed.
   */
  public static String stripIamFilePrefix(String url) {
    if (url.startsWith("iamfile://")) {
      url = url.replaceFirst("iamfile://", "");
    }
    return url;
  }

  public static String toIamFileUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return "";
    } else if (url.startsWith("iamfile://")) {
      return url;
    } else if (url.startsWith("file://")) {
      url = url.replaceFirst("file://", "iamfile://");
    } else {
      url = "iamfile://" + url;
    }
    return url;
  }

  public static Object getOptionValue(@NonNull HashMap<String, Object> options,
        @NonNull WebOption webOption, Object defaultValue) {
    if (options == null) {
      return defaultValue;
    }
    Object value = options.get(webOption.value());
    if (value == null) {
      return defaultValue;
    }
    // The type of defaultValue picks the conversion; for other types the stored value is returned
    // as is.
    if (defaultValue instanceof String) {
      value = value.toString();
    } else if (defaultValue instanceof Boolean) {
      if (!(value instanceof Boolean)) {
        if (value.toString().equalsIgnoreCase("true")) {
          value = true;
        } else if (value.toString().equalsIgnoreCase("false")){
          value = false;
        } else {
          // Strings other than "true"/"false" (any case) fall back to the default instead of
          // failing.
          value = defaultValue;
        }
      }
    }
    return value;
  }

}
