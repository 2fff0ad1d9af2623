/*
 * Bridges page requests to native features: QR scanning, bound card lists, image and video
 * pickers, camera capture, permission requests and mini app launches. Each answer is a JSON string
 * passed to success or fail on a callback looked up by id in CallbackHub. Most requests store
 * their id in a field for that kind of request, start a screen, and answer later from
 * onActivityResult, a picker listener or an Rx observer, so a newer request replaces the older id.
 * Camera photos and picked images may become a PDF on a new thread, camera videos may be
 * compressed, and both deliver results on the UI thread.
 */
package app.web.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.card.CardRepository;
import app.image.glide.GlideImageLoader;
import app.image.glide.PickerStyle;
import app.json.JsParams;
import app.permission.PermissionUtils;
import app.webview.url.WebUrlUtils;
import app.launcher.AppLauncher;
import app.storage.StorageDirs;
import app.dialog.DialogUtils;
import app.util.FileUtils;
import app.util.PdfExporter;
import app.log.AppLogger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lannoro.webview.Callback;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.SdkVersionUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.picker.ImagePickerActivity;
import mo.gov.iam.component.picker.MediaItem;
import mo.gov.iam.component.picker.MediaManager;
import mo.gov.iam.component.picker.SourceType;
import mo.gov.iam.component.picker.VideoPickerActivity;
import mo.gov.iam.component.qrcode.ScanActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.component.webview.permission.PermissionStatus;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.activity.CardListActivity;
import mo.gov.iam.iamfriends.domain.CardInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * WebViewActivity 中与 Web 交互的 native 能力管理。
 */
public final class WebViewManager implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes given to launched activities and matched in onActivityResult;
     * OPERATION_QUEST_PERMISSION is instead matched in the EasyPermissions callbacks below.
     */
    public static final int OPERATION_OPEN_SCANNER = 2631;
    public static final int OPERATION_OPEN_CARD_LIST = 2632;
    public static final int OPERATION_OPEN_IMAGE_PICKER = 2633;
    public static final int OPERATION_OPEN_VIDEO_PICKER = 2634;
    public static final int OPERATION_QUEST_PERMISSION = 2109;
    /**
     * Set by each openImagePicker call and read in onActivityResult to choose between plain image
     * paths and a PDF; it keeps its value until the next openImagePicker call.
     */
    public boolean convertPdf = false;
    /**
     * Held weakly so the manager does not keep the activity alive; get() can return null at any
     * time, which most methods check before use.
     */
    public WeakReference<WebViewActivity> activityRef;
    /**
     * Callback ids saved between starting an operation and delivering its result, one per kind of
     * request; a new request of the same kind overwrites the earlier id, and only mediaCallbackId
     * is cleared after an answer.
     */
    public String scanCallbackId;
    public String cardCallbackId;
    public String videoCallbackId;
    public String mediaCallbackId;
    public String permissionCallbackId;
    public String imageCallbackId;

    public WebViewManager(WebViewActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Static accessor used by the task classes and the anonymous observers; the reference is raw,
     * so callers cast get() to WebViewActivity.
     */
    public static WeakReference getActivityRef(WebViewManager instance) {
        return instance.activityRef;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        AppLogger.verbose("WebViewManager", "onPermissionsGranted: " + requestCode + " >> " + perms);
        // Only the code sent by requestPermission is answered; grants for any other request code
        // are just logged.
        if (requestCode == OPERATION_QUEST_PERMISSION) {
            sendAuthStatus(permissionCallbackId, PermissionStatus.Authorized);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        AppLogger.verbose("WebViewManager", "onPermissionsDenied: " + requestCode + " >> " + deniedPermissions);
        // Same filter as the granted path; denials for other codes are only logged.
        if (requestCode == OPERATION_QUEST_PERMISSION) {
            handleDeniedPermissions(deniedPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the raw result to the permission library, which calls back into
        // onPermissionsGranted or onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Shows at most one dialog, for the first location permission in the list that is permanently
     * denied, and then reports Denied to the pending permission callback. Example: fine location
     * denied with never ask again shows its failure message and sends Denied; a plain first denial
     * only sends Denied.
     */
    public final void handleDeniedPermissions(List<String> deniedPermissions) {
        //用户对定位权限选择了[不再询问]时，弹出提示权限的对话框
        if (activityRef != null && activityRef.get() != null) {
            String alertMessage = null;
            for (String perm : deniedPermissions) {
                if (isLocationPermission(perm)) {
                    boolean neverAskAgain = EasyPermissions.permissionPermanentlyDenied(activityRef.get(), perm);
                    if (neverAskAgain) {
                        alertMessage = PermissionUtils.getFailureMessage(activityRef.get(), perm);
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(alertMessage)) {
                DialogUtils.showMessageDialog(activityRef.get(), alertMessage);
            }
        }

        // Outside the activity check, so the page gets its answer even when the activity is gone.
        sendAuthStatus(permissionCallbackId, PermissionStatus.Denied);
    }

    /**
     * Only these three location permissions can lead to the dialog in handleDeniedPermissions.
     */
    public final boolean isLocationPermission(String permission) {
        return Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) ||
                Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) ||
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS.equals(permission);
    }

    /**
     * The id is stored before the activity check so sendScanResult can find the callback either
     * way; with no activity it fails at once, otherwise the scanned text comes back through
     * onActivityResult.
     */
    public void openScanner(@NonNull String id) {
        scanCallbackId = id;
        if (null == activityRef.get()) {
            sendScanResult(null);
            return;
        }
        ScanActivity.launchForResult((Activity) activityRef.get(), OPERATION_OPEN_SCANNER);
    }

    /**
     * 打开指定的 miniApp
     */
    public void openMiniApp(@NonNull Activity activity, @NonNull String id, JsParams params) {
        // Without a registered callback nothing is opened at all. The mini app id is read from the
        // miniApp key; null params or an empty key fail the callback, otherwise the app is opened
        // with the args map and the callback succeeds with "{}".
        Callback callback = CallbackHub.INSTANCE.getCallback(id);
        if (callback == null) {
            return;
        }
        String miniApp;
        if (params != null) {
            miniApp = params.getString("miniApp");
        } else {
            miniApp = null;
        }

        if (!TextUtils.isEmpty(miniApp)) {
            // params is non-null here, because miniApp can only be non-empty when params was
            // given.
            AppLauncher.openById(activity, miniApp, params.getMap("args"));
            callback.success("{}");
        } else {
            callback.fail("{}");
        }
    }

    /**
     * Defaults are no compression, no PDF, video quality 1 and a 60 second limit, each overridden
     * by its key in the page's params. The id is stored before the activity check; with no
     * activity the method returns and no answer is sent.
     */
    public void openCamera(@NonNull String id, Object callbackParams) {
        mediaCallbackId = id;//拍摄，回调id
        String jsCompressQuality = null;
        boolean jsCompressed = false;
        boolean jsConvertPDF = false;
        float jsVideoQuality = 1;
        int jsMaxDuration = 60;
        if (callbackParams != null) {
            JsParams params = JsParams.parse(callbackParams.toString());
            jsMaxDuration = params.getInt("maxDuration", jsMaxDuration);
            jsCompressed = params.getBoolean("compressed", false);
            jsCompressQuality = params.getString("compressQuality");
            jsVideoQuality = MediaManager.parseVideoQuality(params.getString("videoQuality"));
            jsConvertPDF = params.getBoolean("convertPDF", false);
        }

        if (null == activityRef.get()) {
            return;
        }

        // Final copies so the anonymous result listener below can capture them.
        final boolean compressed = jsCompressed;
        final String compressQuality = jsCompressQuality;
        final boolean convertPDF = jsConvertPDF;

        // The camera allows any media type and returns one item; compression runs only when the
        // page asked for it, and both the video length limit and the recording limit use
        // jsMaxDuration.
        PictureSelector.create(activityRef.get())
                .openCamera(PictureMimeType.ofAll())
                .imageEngine(GlideImageLoader.getInstance())
                .theme(R.style.PictureTheme)
                .isUseCustomCamera(true)
                .setOutputCameraPath(StorageDirs.getCameraDir())
                .setButtonFeatures(259)
                .setPictureStyle(PickerStyle.create())//配置选择样式
                .maxSelectNum(1)
                .minSelectNum(1)
                .maxVideoSelectNum(1)
                .minVideoSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .setRequestedOrientation(-1)
                .isOriginalImageControl(true)
                .selectionMode(2)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isEnablePreviewAudio(true)
                .isCameraRotateImage(true)
                .rotateEnabled(true)
                .isCamera(true)
                .isZoomAnim(true)
                .isEnableCrop(false)
                .isCompress(compressed) // 是否启动压缩
                .synOrAsy(true)
                .compressSavePath(StorageDirs.getCompressDir())
                .hideBottomControls(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .isOpenClickSound(false)
                .videoQuality((int) jsVideoQuality)
                .videoMaxSecond(jsMaxDuration)
                .recordVideoSecond(jsMaxDuration)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        // A null or empty result list fails the media callback.
                        if (list != null && !list.isEmpty()) {
                            LocalMedia mediaItem = list.get(0);
                            // Stays null when none of the four candidate paths is present, which
                            // sends the fail answer below. Example: an uncompressed photo with an
                            // original path uses that path; a compressed one with a compress path
                            // uses the compress path.
                            String resultPath = null;
                            //按优先级选取结果路径
                            if (mediaItem.isCompressed() && !TextUtils.isEmpty(mediaItem.getCompressPath())) {
                                resultPath = mediaItem.getCompressPath();
                            } else if (!TextUtils.isEmpty(mediaItem.getOriginalPath())) {
                                resultPath = mediaItem.getOriginalPath();
                            } else if (SdkVersionUtils.isQ() && !TextUtils.isEmpty(mediaItem.getAndroidQToPath())) {
                                resultPath = mediaItem.getAndroidQToPath();
                            } else if (!TextUtils.isEmpty(mediaItem.getPath())) {
                                resultPath = mediaItem.getPath();
                            }

                            if (TextUtils.isEmpty(resultPath)) {
                                sendItemStatic(WebViewManager.this, null);
                            } else {
                                MediaItem resultItem = new MediaItem();
                                resultItem.setFilePath(resultPath);
                                // pdfPath starts as the file URI of the capture itself;
                                // convertToPdfAndSend replaces it only when a PDF is written.
                                resultItem.setPdfPath(FileUtils.toFileUri(resultPath));
                                resultItem.setSourceType(SourceType.CAMERA.getValue());
                                resultItem.setWidth(mediaItem.getWidth());
                                resultItem.setHeight(mediaItem.getHeight());
                                resultItem.setDuration(mediaItem.getDuration());

                                // Videos go to optional compression and every other type,
                                // including a null mime type, to optional PDF conversion.
                                String mimeType = mediaItem.getMimeType();
                                if (null != mimeType && mimeType.startsWith("video")) {
                                    sendVideoStatic(WebViewManager.this, resultItem, compressed, compressQuality);
                                } else {
                                    dispatchMediaItem(WebViewManager.this, resultItem, convertPDF);
                                }
                            }
                        } else {
                            sendItemStatic(WebViewManager.this, null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Closing the camera without a capture fails the media callback.
                        sendItemStatic(WebViewManager.this, null);
                    }
                });
    }

    /**
     * The selected card comes back through onActivityResult and sendCardInfo; with no activity the
     * id is stored but nothing is sent.
     */
    public void openCardList(@NonNull String id) {
        cardCallbackId = id;
        if (null == activityRef.get()) {
            return;
        }
        CardListActivity.start((Activity) activityRef.get(), OPERATION_OPEN_CARD_LIST);
    }

    /**
     * Refreshes cards on an io thread and then, on the main thread, sends the stored bound cards
     * whether the refresh succeeded or failed, so a failed refresh still answers with the local
     * list. The subscription is tied to the activity lifecycle, so if that ends first, nothing is
     * sent.
     */
    public void loadCardsThenSend(@NonNull final String callbackId, final boolean checkFace) {
        if (null == activityRef.get()) {
            return;
        }
        CardRepository.getInstance().refreshCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activityRef.get().bindToLifecycle())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean hasUpload) {
                        sendCardListStatic(WebViewManager.this, callbackId, checkFace);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendCardListStatic(WebViewManager.this, callbackId, checkFace);
                    }
                });
    }

    /**
     * Unknown names answer Unkonw at once and granted permissions answer Authorized at once; only
     * a missing permission stores the id and asks the user, and the answer then arrives through
     * onPermissionsGranted or onPermissionsDenied.
     */
    public void requestPermission(@NonNull String id, String permission) {

        String perm = PermissionUtils.getPermissionName(permission);
        if (TextUtils.isEmpty(perm)) {
            sendAuthStatus(id, PermissionStatus.Unkonw);
            return;
        }

        // Checked against the application context, so this step does not need the activity.
        boolean hasPermission = EasyPermissions.hasPermissions(CustomApplication.getInstance(), new String[]{perm});
        if (hasPermission) {
            sendAuthStatus(id, PermissionStatus.Authorized);
        } else {
            permissionCallbackId = id;
            if (null == activityRef.get()) {
                return;
            }
            PermissionUtils.requestPermission(activityRef.get(), perm, OPERATION_QUEST_PERMISSION);
        }
    }

    /**
     * The picked paths return through onActivityResult; with no activity the id is stored but
     * nothing is sent. The defaults below apply to any key the page leaves out.
     */
    public void openImagePicker(@NonNull String id, Object callbackParams) {
        imageCallbackId = id;
        if (activityRef.get() == null) {
            return;
        }

        //最大张数，选择本地图片数量
        int jsCount = 1;
        //如果此字段有值，当图片文件大小超过指定值时，图片不接受
        float jsMaxFileSize = -1;
        //来源类型数组
        ArrayList<String> jsSourceType = null;
        //是否转换为 PDF
        boolean jsConvertPDF = false;
        //是否压缩图片
        boolean jsCompressed = false;
        //是否使用自定义相机
        boolean jsUseCustomCamera = false;

        if (callbackParams != null) {
            JsParams params = JsParams.parse(callbackParams.toString());
            jsCount = params.getInt("count", jsCount);
            jsMaxFileSize = params.getFloat("maxFileSize", jsMaxFileSize);
            jsSourceType = params.getStringList("sourceType");
            jsConvertPDF = params.getBoolean("convertPDF", false);
            jsCompressed = params.getBoolean("compressed", false);
            jsUseCustomCamera = params.getBoolean("useCustomCamera", false);
        }

        // Kept on the instance because the picker answers later in onActivityResult, where this
        // flag decides on PDF conversion.
        convertPdf = jsConvertPDF;
        ImagePickerActivity.start((Activity) activityRef.get(), OPERATION_OPEN_IMAGE_PICKER,
                jsCount, jsMaxFileSize, jsSourceType, jsCompressed, jsUseCustomCamera);
    }

    /**
     * The picked item returns through onActivityResult and sendVideoResult; with no activity the
     * id is stored but nothing is sent.
     */
    public void openVideoPicker(@NonNull String id, Object callbackParams) {
        videoCallbackId = id;//视频选择，回调id
        if (activityRef.get() == null) {
            return;
        }

        //最长录制时间
        int maxDuration = 60;
        //视频清晰度
        String jsVideoQuality = null;
        //如果此字段有值，当视频文件大小超过指定值时，视频不接受
        float maxFileSize = -1;
        //来源类型数组
        ArrayList<String> jsSourceType = null;
        //是否压缩视频
        boolean jsCompressed = false;
        //压缩质量
        String jsCompressQuality = null;
        if (callbackParams != null) {
            JsParams params = JsParams.parse(callbackParams.toString());
            maxDuration = params.getInt("maxDuration", maxDuration);
            jsVideoQuality = params.getString("videoQuality");
            maxFileSize = params.getFloat("maxFileSize", maxFileSize);
            jsSourceType = params.getStringList("sourceType");
            jsCompressed = params.getBoolean("compressed", false);
            jsCompressQuality = params.getString("compressQuality");
        }

        // The quality string is parsed here, so a missing videoQuality reaches parseVideoQuality
        // as null.
        VideoPickerActivity.startPicker((Activity) activityRef.get(), OPERATION_OPEN_VIDEO_PICKER,
                MediaManager.parseVideoQuality(jsVideoQuality), maxDuration, maxFileSize, jsSourceType, jsCompressed, jsCompressQuality);
    }

    /**
     * Scanner and card results pass data straight to their getters, while image and video picks
     * read it only on RESULT_OK; any other result code leaves the paths or item null, which the
     * send methods answer with fail. Unknown request codes are ignored.
     */
    public void onActivityResult(WebViewActivity activity, int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case OPERATION_OPEN_SCANNER:
                sendScanResult(ScanActivity.getScanResult(data));
                break;
            case OPERATION_OPEN_CARD_LIST:
                sendCardInfo(CardListActivity.getSelectedCard(data));
                break;
            case OPERATION_OPEN_IMAGE_PICKER:
                String sourceType = null;
                List<String> paths = null;
                if (resultCode == Activity.RESULT_OK) {
                    paths = ImagePickerActivity.getSelectedImages(data);
                    sourceType = ImagePickerActivity.getSourceType(data);
                }
                // convertPdf is whatever the latest openImagePicker set; null paths skip
                // conversion inside convertImagesToPdf.
                if (convertPdf) {
                    convertImagesToPdf(paths, sourceType);
                } else {
                    sendImageResult(paths, null, sourceType);
                }
                break;
            case OPERATION_OPEN_VIDEO_PICKER:
                MediaItem mediaItem = null;
                if (resultCode == Activity.RESULT_OK) {
                    mediaItem = VideoPickerActivity.getResultItem(data);
                }
                sendVideoResult(mediaItem);
                break;
            default:
                break;
        }
    }

    /**
     * Empty or null content fails; otherwise Gson builds {"result": content}, escaping quotes in
     * the text. The String.format form is used only if serialization throws.
     */
    public final void sendScanResult(String content) {
        Callback callback = CallbackHub.INSTANCE.getCallback(scanCallbackId);
        if (callback == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("result", content);
            try {
                Gson gson = new Gson();
                callback.success(gson.toJson(map));
            } catch (Exception e) {
                callback.success(String.format("{result: \"%s\"}", content));
            }
        } else {
            callback.fail("{}");
        }
    }

    /**
     * The callback succeeds even with no cards, answering "{}" instead of an array. When checkFace
     * is false, each card's photo is set to an empty string before serializing, so the JSON
     * carries no photo data.
     */
    public final void sendCardList(@NonNull String id, boolean checkFace) {

        Callback callback = CallbackHub.INSTANCE.getCallback(id);
        if (callback == null) {
            return;
        }
        List<CardInfo> cardInfoList = CardRepository.loadBoundCards();
        if (null != cardInfoList && !cardInfoList.isEmpty()) {
            if (!checkFace) {
                for (CardInfo cardInfo : cardInfoList) {
                    cardInfo.setPhoto("");
                }
            }
            // HTML escaping is off, so characters such as <, > and = stay literal in the JSON
            // instead of becoming Unicode escapes.
            Gson gson = new Gson();
            GsonBuilder g = gson.newBuilder();
            g.disableHtmlEscaping();
            callback.success(g.create().toJson(cardInfoList));
        } else {
            callback.success("{}");
        }

    }

    /**
     * A null card fails the callback; otherwise the card is serialized with HTML escaping off.
     */
    public final void sendCardInfo(CardInfo card) {
        Callback callback = CallbackHub.INSTANCE.getCallback(cardCallbackId);
        if (callback == null) {
            return;
        }
        if (null != card) {
            Gson gson = new Gson();
            GsonBuilder g = gson.newBuilder();
            g.disableHtmlEscaping();
            callback.success(g.create().toJson(card));
        } else {
            callback.fail("{}");
        }
    }

    /**
     * Photo path of openCamera: PDF conversion when the page asked for it, else a direct answer.
     */
    public final void sendMediaItem(MediaItem mediaItem, boolean convertPdf) {
        if (convertPdf) {
            convertToPdfAndSend(mediaItem);
        } else {
            sendMediaItemResult(mediaItem);
        }
    }

    /**
     * Video path of openCamera: compression when asked, else a direct answer.
     */
    public final void sendMediaItemWithCompress(MediaItem mediaItem, boolean compressed, String compressQuality) {
        if (compressed) {
            compressVideoAndSend(mediaItem, compressQuality);
        } else {
            sendMediaItemResult(mediaItem);
        }
    }

    /**
     * With no activity the uncompressed item is sent at once. Otherwise a loading indicator is
     * shown and MediaCallback later answers through SuccessTask, CancelTask or ErrorTask, each of
     * which hides it again.
     */
    public final void compressVideoAndSend(MediaItem mediaItem, String quality) {
        WebViewActivity activity = activityRef.get();
        if (null == activity) {
            sendMediaItemResult(mediaItem);
            return;
        }

        activity.showLoading(activity.getString(R.string.picker_compress_video));
        MediaManager.compress(mediaItem.getFilePath(), quality, new MediaCallback(this, mediaItem));
    }

    /**
     * normalize() runs before toString() builds the JSON. The id is cleared after every answer,
     * success or fail, but not when no callback is found.
     */
    public final void sendMediaItemResult(MediaItem mediaItem) {
        Callback callback = CallbackHub.INSTANCE.getCallback(mediaCallbackId);
        if (callback == null) {
            return;
        }
        if (null != mediaItem) {
            mediaItem.normalize();
            callback.success(mediaItem.toString());
        } else {
            callback.fail("{}");
        }
        mediaCallbackId = null;
    }

    //将图片转换为 PDF 后回调
    public final void convertToPdfAndSend(MediaItem mediaItem) {
        // With no activity the photo is sent without conversion. Otherwise the single photo is
        // exported on a new thread to a PDF in the PDF directory, named IMG_ plus a
        // yyyyMMdd_HHmmss stamp of the current time.
        if (null == activityRef.get()) {
            sendMediaItemResult(mediaItem);
            return;
        }
        activityRef.get().showLoading(activityRef.get().getString(R.string.processing));
        Observable<MediaItem> observable = Observable.just(mediaItem)
                .map(new Function<MediaItem, MediaItem>() {
                    @Override
                    public MediaItem apply(MediaItem mediaItem) throws Exception {
                        StringBuffer sb = new StringBuffer();
                        sb.append(StorageDirs.getPdfDir())
                                .append("/")
                                .append("IMG_")
                                .append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()))
                                .append(".pdf");
                        // Any exception or OutOfMemoryError is caught and the item returned
                        // unchanged, so the page still gets the photo with the capture's file URI
                        // as pdfPath; generatePdf and the new pdfPath are set only when exportPdf
                        // reports success.
                        try {
                            String path = sb.toString();
                            List<String> paths = Arrays.asList(mediaItem.getFilePath());
                            boolean result = PdfExporter.exportPdf(path, paths);
                            if (result) {
                                mediaItem.setGeneratePdf(true);
                                mediaItem.setPdfPath(path);
                            }
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        return mediaItem;
                    }
                });

        // Bound until the activity's DESTROY event; if that comes first, neither consumer runs and
        // the media callback gets no answer.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activityRef.get().bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<MediaItem>() {
                    @Override
                    public void accept(MediaItem item) throws Exception {
                        // The activity may be gone by the time conversion ends, so hiding the
                        // indicator is guarded while the answer is still sent.
                        if (null != getActivityRef(WebViewManager.this).get()) {
                            ((WebViewActivity) getActivityRef(WebViewManager.this).get()).hideLoading();
                        }
                        sendItemStatic(WebViewManager.this, item);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (null != getActivityRef(WebViewManager.this).get()) {
                            ((WebViewActivity) getActivityRef(WebViewManager.this).get()).hideLoading();
                        }
                        // On an error the incoming item is sent, so the page still gets its photo.
                        sendItemStatic(WebViewManager.this, mediaItem);
                    }
                });
    }

    /**
     * Null or empty paths skip conversion and go straight to sendImageResult, which fails. With no
     * activity nothing is sent. Otherwise all paths are exported together into one PDF on a new
     * thread, named like the single photo PDF.
     */
    public final void convertImagesToPdf(List<String> paths, String sourceType) {
        if (null == paths || paths.size() <= 0) {
            sendImageResult(paths, null, sourceType);
            return;
        }
        if (null == activityRef.get()) {
            return;
        }
        activityRef.get().showLoading(activityRef.get().getString(R.string.processing));
        Observable<String> observable = Observable.just(paths)
                .flatMap(new Function<List<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(List<String> paths) throws Exception {
                        StringBuffer sb = new StringBuffer();
                        sb.append(StorageDirs.getPdfDir())
                                .append("/")
                                .append("IMG_")
                                .append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()))
                                .append(".pdf");
                        try {
                            String path = sb.toString();
                            // The PDF path is emitted after the export call returns; a thrown
                            // exception or OutOfMemoryError emits an empty path instead, which
                            // sendImageResult treats as no PDF.
                            PdfExporter.exportPdf(path, paths);

                            return Observable.just(path);
                        } catch (Exception e) {
                            return Observable.just("");
                        } catch (OutOfMemoryError error) {
                            return Observable.just("");
                        }
                    }
                });

        // Same lifecycle binding as convertToPdfAndSend: after DESTROY no answer is sent.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activityRef.get().bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        if (null != getActivityRef(WebViewManager.this).get()) {
                            ((WebViewActivity) getActivityRef(WebViewManager.this).get()).hideLoading();
                        }
                        // The original image paths are sent along with the PDF path, so the page
                        // gets both.
                        sendImagesStatic(WebViewManager.this, paths, path, sourceType);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (null != getActivityRef(WebViewManager.this).get()) {
                            ((WebViewActivity) getActivityRef(WebViewManager.this).get()).hideLoading();
                        }
                        // Errors send the images without a PDF.
                        sendImagesStatic(WebViewManager.this, paths, null, sourceType);
                    }
                });
    }

    /**
     * Each local path becomes a URL through WebUrlUtils.toIamFileUrl, and the answer holds
     * imagePaths, sourceType and, when non-empty, pdfPath. Example: two paths and no PDF give an
     * object with a two-element imagePaths array and the sourceType. Null or empty paths, or any
     * exception while building, fail the callback.
     */
    public final void sendImageResult(List<String> paths, String pdfPath, String sourceType) {
        Callback callback = CallbackHub.INSTANCE.getCallback(imageCallbackId);
        if (callback == null) {
            return;
        }
        try {
            if (paths != null && paths.size() > 0) {
                List<String> urls = new ArrayList<>();
                for (String p : paths) {
                    String browserUrl = WebUrlUtils.toIamFileUrl(p);
                    urls.add(browserUrl);
                }
                JSONObject object = new JSONObject();
                object.put("imagePaths", new JSONArray(urls));
                // org.json removes the key when the value is null, so a missing source type leaves
                // sourceType out of the answer.
                object.put("sourceType", sourceType);

                if (!TextUtils.isEmpty(pdfPath)) {
                    object.put("pdfPath", WebUrlUtils.toIamFileUrl(pdfPath));
                }
                callback.success(object.toString());
            } else {
                callback.fail("{}");
            }
        } catch (Exception e) {
            callback.fail("{}");
        }
    }

    /**
     * Same shape as sendMediaItemResult, but videoCallbackId is kept after answering.
     */
    public final void sendVideoResult(MediaItem mediaItem) {
        Callback callback = CallbackHub.INSTANCE.getCallback(videoCallbackId);
        if (callback == null) {
            return;
        }

        if (null != mediaItem) {
            mediaItem.normalize();
            callback.success(mediaItem.toString());
        } else {
            callback.fail("{}");
        }
    }

    /**
     * Always answers success, with the status constant's name, e.g. Denied gives {authStatus:
     * "Denied"}; an unknown permission therefore also arrives as success carrying Unkonw.
     */
    public final void sendAuthStatus(String callbackId, PermissionStatus status) {
        Callback callback = CallbackHub.INSTANCE.getCallback(callbackId);
        if (callback == null) {
            return;
        }
        callback.success(String.format("{authStatus: \"%s\"}", status.name()));
    }

    /**
     * Static forwarders to the instance methods, called by the anonymous listeners, observers and
     * task classes with an explicit instance.
     */
    public static void sendCardListStatic(WebViewManager instance, String callbackId, boolean checkFace) {
        instance.sendCardList(callbackId, checkFace);
    }

    public static void sendImagesStatic(WebViewManager instance, List<String> paths, String pdfPath, String sourceType) {
        instance.sendImageResult(paths, pdfPath, sourceType);
    }

    public static void sendVideoStatic(WebViewManager instance, MediaItem mediaItem, boolean compress, String compressQuality) {
        instance.sendMediaItemWithCompress(mediaItem, compress, compressQuality);
    }

    public static void sendItemStatic(WebViewManager instance, MediaItem mediaItem) {
        instance.sendMediaItemResult(mediaItem);
    }

    public static void dispatchMediaItem(WebViewManager instance, MediaItem mediaItem, boolean convertPdf) {
        instance.sendMediaItem(mediaItem, convertPdf);
    }

}
