package app.webview.url;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lannoro.lib.util.SDCardUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import mo.gov.iam.component.webview.data.WebOption;

public class WebUrlUtils {

  public static String stripIamFilePrefix(String url) {
    if (url.startsWith("iamfile://")) {
      url = url.replaceFirst("iamfile://", "");
    }
    return url;
  }

  /**
   * Whether a page may have the file of an iamfile url: any file outside the app's data folder
   * (shared storage, the album), and inside it only the media folder that StorageDirs falls back
   * to.
   */
  public static boolean isPageFile(@NonNull Context context, @NonNull File file) {
    try {
      String path = file.getCanonicalPath();
      // Canonical paths resolve ".." and symbolic links. The trailing separator keeps a folder
      // whose name merely begins with the data folder's name from counting as inside it.
      String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
      String mediaDir = SDCardUtils.getCacheDir(context, "files").getCanonicalPath() + File.separator;
      return !path.startsWith(dataDir) || path.startsWith(mediaDir);
    } catch (IOException e) {
      return false;
    }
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

  /**
   * The type of defaultValue picks the conversion. A String default turns the value into its text.
   * A Boolean default accepts a Boolean or "true"/"false" in any case, and falls back to the
   * default for anything else, so "yes" gives the default. Any other default, including null,
   * returns the stored value unchanged.
   */
  public static Object getOptionValue(@NonNull HashMap<String, Object> options,
        @NonNull WebOption webOption, Object defaultValue) {
    if (options == null) {
      return defaultValue;
    }
    Object value = options.get(webOption.value());
    if (value == null) {
      return defaultValue;
    }
    if (defaultValue instanceof String) {
      value = value.toString();
    } else if (defaultValue instanceof Boolean) {
      if (!(value instanceof Boolean)) {
        if (value.toString().equalsIgnoreCase("true")) {
          value = true;
        } else if (value.toString().equalsIgnoreCase("false")){
          value = false;
        } else {
          value = defaultValue;
        }
      }
    }
    return value;
  }

}
