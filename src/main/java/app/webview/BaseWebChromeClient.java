/*
 * Answers web page file inputs by launching a picker chosen from the page's accept types. Before
 * each launch the WebView's ValueCallback is stored in the shared FileChooser helper. The intent
 * then goes through the ActivityStarter with a request code that differs per picker kind, so the
 * result handler can tell which picker returned. onShowFileChooser always returns true, which
 * tells WebView the callback will be answered later.
 */
package app.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BaseWebChromeClient extends WebChromeClient {

    public ChromeClientConfig chromeClientConfig;

    public BaseWebChromeClient(ChromeClientConfig config) {
        this.chromeClientConfig = config;
    }

    public FileChooser getHelper() {
        return chromeClientConfig.helper;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(
      WebView webView, ValueCallback<Uri[]> filePathCallback,
      final FileChooserParams fileChooserParams) {

        if (fileChooserParams != null) {

            String[] acceptTypes = fileChooserParams.getAcceptTypes();

            // check types
            boolean isMulti = (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
            boolean isImageType = false;
            boolean isVideoType = false;
            boolean isUnknownType = false;
            if (acceptTypes != null && acceptTypes.length > 0) {
                for (String type: acceptTypes) {
                    if (type.startsWith("image")) {
                        isImageType = true;
                    } else if (type.startsWith("video")) {
                        isVideoType = true;
                    } else {
                        isUnknownType = true;
                    }
                }

                if (isImageType && !isVideoType && !isUnknownType) {
                    // show system image picker
                    chromeClientConfig.helper.setFileCallback(filePathCallback);
                    // In multiple mode 10 is passed as the count argument, otherwise 1.
                    Intent intent = chromeClientConfig.helper.getImagePickerIntent(
                      webView.getContext(),
                      isMulti ? 10 : 1);

                    chromeClientConfig.starter.startActivityForResult(intent, 10420);
                    return true;
                } else if (isVideoType && !isImageType && !isUnknownType) {
                    // show system video picker
                    chromeClientConfig.helper.setFileCallback(filePathCallback);
                    Intent intent = chromeClientConfig.helper.getVideoPickerIntent(webView.getContext());
                    chromeClientConfig.starter.startActivityForResult(intent, 10430);
                    return true;
                }
            }
        }

        // system file picker
        chromeClientConfig.helper.setFileCallback(filePathCallback);
        // fileChooserParams may be null at this point and is passed on unchanged.
        Intent intent = chromeClientConfig.helper.getFileChooserIntent(fileChooserParams);
        chromeClientConfig.starter.startActivityForResult(intent, 10410);
        return true;
    }

    /**
     * Holds the helper and starter that the picker branches use; each config creates its own
     * helper.
     */
    public static class ChromeClientConfig {
        public FileChooser helper = new FileChooser();
        public ActivityStarter starter;
        public ChromeClientConfig(ActivityStarter starter) {
            this.starter = starter;
        }
    }


    public interface ActivityStarter {
        void startActivityForResult(Intent intent, int requestCode);
    }
}
