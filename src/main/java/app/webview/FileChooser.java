/*
 * Converts the result of a file, image or video pick into Uri values for a WebView file-chooser
 * callback. A caller stores a pending callback in fileCallback (many files) or singleFileCallback
 * (one file), starts one of the picker intents built here, and forwards the activity result to
 * onActivityResult. That method delivers the converted value to whichever callback is set and then
 * clears it. The many-file path reacts only to the three picker request codes.
 * getFileChooserIntent turns the page's accept types into a MIME filter for the system picker.
 */
package app.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;

import androidx.annotation.NonNull;

import com.lannoro.lib.util.FileProviderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.picker.ImagePickerActivity;
import mo.gov.iam.component.picker.MediaItem;
import mo.gov.iam.component.picker.VideoPickerActivity;

/**
 * 原生文件选择器
 */
public class FileChooser {

    /**
     * 多文件选择回调
     */
    public ValueCallback<Uri[]>  fileCallback;
    /**
     * 单文件选择回调
     */
    public ValueCallback<Uri> singleFileCallback;

    /**
     * 选择器请求码
     */
    private static final int REQUEST_CODE_FILE_PICKER = 10410;
    /**
     * isPickerRequest and the switch in handleImagePickResult both rely on these codes, so each
     * one must stay distinct.
     */
    private static final int REQUEST_CODE_IMAGE_PICKER = 10420;
    private static final int REQUEST_CODE_VIDEO_PICKER = 10430;

    /**
     * Replaces any pending callback without calling it.
     */
    public void setFileCallback(ValueCallback<Uri[]> fileCallback) {
        this.fileCallback = fileCallback;
    }

    /**
     * If the request code is not one of the picker codes, the method returns before touching
     * fileCallback, so the callback stays pending. For a picker code, the callback gets null when
     * the result is not RESULT_OK, when there is no data, or when nothing was picked. Otherwise it
     * gets one Uri per chosen item.
     */
    @TargetApi(VERSION_CODES.LOLLIPOP)
    public final void handleImagePickResult(final int requestCode, final int resultCode, final Intent data) {
        if (!isPickerRequest(requestCode)) {
            return;
        }
        if (fileCallback == null) {
            return;
        }

        Uri[] uri = null;
        // ActivityResult
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // 文件
                case REQUEST_CODE_FILE_PICKER: {
                    // 文件
                    final String dataString = data.getDataString();
                    final ClipData clipData = data.getClipData();

                    // A multi-select result lists every item in ClipData, so ClipData is checked
                    // first. The plain data string is used only as a single-item fallback.
                    if (clipData != null) {
                        uri = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            uri[i] = clipData.getItemAt(i).getUri();
                        }
                    } else if (dataString != null) {
                        uri = new Uri[]{Uri.parse(dataString)};
                    }
                } break;

                // 图片
                case REQUEST_CODE_IMAGE_PICKER: {
                    // Get image list
                    final List<String> images = ImagePickerActivity.getSelectedImages(data);
                    // Each entry is a filesystem path, which FileProviderUtils turns into a
                    // content Uri. For example, three selected paths give a three-element array in
                    // the same order.
                    if (images != null && !images.isEmpty()) {
                        uri = new Uri[images.size()];
                        for (int i = 0; i < images.size(); i++) {
                            final File imgFile = new File(images.get(i));
                            uri[i] = FileProviderUtils.getUriForFile(CustomApplication.getInstance(), imgFile);
                        }
                    }
                } break;

                // 视频
                case REQUEST_CODE_VIDEO_PICKER: {
                    final MediaItem videoItem = VideoPickerActivity.getResultItem(data);
                    // A missing item or an empty file path leaves uri null, so the page receives
                    // null.
                    if (videoItem != null && !TextUtils.isEmpty(videoItem.getFilePath())) {
                        uri = new Uri[] { FileProviderUtils.getUriForFile(CustomApplication.getInstance(), new File(videoItem.getFilePath())) };
                    }
                } break;
            }
        }

        // The callback is cleared right after it is called, so each stored callback gets at most
        // one value from this method.
        fileCallback.onReceiveValue(uri);
        fileCallback = null;
    }

    /**
     * 获取图片选择器意图
     */
    public Intent getImagePickerIntent(@NonNull Context context, int imageCount) {
        // The maximum number of images is passed under the "extra_bundle_image_count" extra.
        return new Intent(context, ImagePickerActivity.class)
                .putExtra("extra_bundle_image_count", imageCount);
    }

    /**
     * 获取视频选择器意图
     */
    public Intent getVideoPickerIntent(@NonNull Context context) {
        // MediaStore.EXTRA_DURATION_LIMIT is given in seconds, so this caps video length at 60
        // seconds.
        return new Intent(context, VideoPickerActivity.class)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60); // 60s
    }

    /**
     * 获取系统文件选择器
     */
    public Intent getFileChooserIntent(final FileChooserParams fileChooserParams) {
        final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        if (fileChooserParams != null) {
            final String[] mimeTypes = toMimeTypes(fileChooserParams.getAcceptTypes());
            if (mimeTypes.length > 0) {
                i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            // Allow multiple selection when the page asks for it
            if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        return i;
    }

    private static String[] toMimeTypes(final String[] acceptTypes) {
        final List<String> mimeTypes = new ArrayList<>();
        if (acceptTypes == null) {
            return new String[0];
        }
        for (String entry : acceptTypes) {
            if (entry == null) {
                continue;
            }
            for (String type : entry.split(",")) {
                type = type.trim().toLowerCase(Locale.ROOT);
                if (type.isEmpty()) {
                    continue;
                }
                if (type.startsWith(".")) {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1));
                }
                if (type == null || !type.contains("/")) {
                    // Unknown type: do not restrict the picker
                    return new String[0];
                }
                if (!mimeTypes.contains(type)) {
                    mimeTypes.add(type);
                }
            }
        }
        return mimeTypes.toArray(new String[0]);
    }

    /**
     * 处理选择器请求结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // check for callback
        if (singleFileCallback != null || fileCallback != null) {
            // check result
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            if (fileCallback != null) {
                handleImagePickResult(requestCode, resultCode, data);
            } else {
                singleFileCallback.onReceiveValue(result);
                singleFileCallback = null;
            }
        }
    }

    /**
     * Static, so an activity can tell whether a result belongs to these pickers before it has a
     * FileChooser instance.
     */
    public static boolean isPickerRequest(final int requestCode) {
        return requestCode == REQUEST_CODE_FILE_PICKER
                || requestCode == REQUEST_CODE_IMAGE_PICKER
                || requestCode == REQUEST_CODE_VIDEO_PICKER;
    }
}
