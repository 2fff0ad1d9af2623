package mo.gov.iam.component.picker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.OnClick;

import com.lannoro.lib.util.FileProviderUtils;

import j.f.a.a.b0;
import j.f.a.a.c0;
import j.f.a.a.d1.l_2;
import j.f.a.a.q0.g_2;
import j.f.a.a.x0.f;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.lib.component.picker.PickerImageEngine;
import app.core.lib.component.picker.PickerStyle;
import app.storage.StorageDirs;
import app.core.lib.ui.dialog.DialogUtils;
import app.util.FileUtils;
import app.log.AppLogger;

import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.friend.R;

import v.a.a.a;

public final class ImagePickerActivity extends BaseActivity implements v.a.a.c.a {

    public static String TAG = ImagePickerActivity.class.getSimpleName();

    public int imageCount = 1;
    public float maxFileSize = -1;
    public boolean compressImages = false;
    public boolean useCustomCamera = false;
    public String cameraImagePath;

    @Override
    public void initData() {
        imageCount = getIntent().getIntExtra("extra_bundle_image_count", 1);
        maxFileSize = getIntent().getFloatExtra("extra_bundle_image_max_filesize", -1);
        compressImages = getIntent().getBooleanExtra("extra_bundle_image_compressed", false);
        useCustomCamera = getIntent().getBooleanExtra("extra_bundle_image_CustomCamera", false);

        if (imageCount <= 0) {
            imageCount = 1;
        }

        List<String> list = getIntent().getStringArrayListExtra("extra_bundle_image_sourceType");
        if (list != null && !list.isEmpty()) {
            if (!list.contains(SourceType.CAMERA.getValue())) {
                findViewById(R.id.btn_camera).setVisibility(View.GONE);
            }
            if (!list.contains(SourceType.ALBUM.getValue())) {
                findViewById(R.id.btn_album).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 24) {
            handleCameraResult(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        v.a.a.c.a(requestCode, permissions, grantResults, this);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void initView() {
        setContentView(R.layout.activity_image_picker);

        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (android.os.Build.VERSION.SDK_INT
                == android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @a(1110)
    public void chooseFromAlbum() {
        if (v.a.a.c.a(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            openAlbumPicker();
        } else {
            v.a.a.c.a(this, getString(R.string.picker_permission_album), 1110, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    @a(1111)
    public void takePhoto() {
        String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (v.a.a.c.a(context, permissions)) {
            openCameraCapture();
        } else if (v.a.a.c.a(context, new String[]{"android.permission.CAMERA"})) {
            v.a.a.c.a(this, getString(R.string.picker_permission_album), 1111, permissions);

        } else {
            v.a.a.c.a(this, getString(R.string.picker_permission_camera), 1111, permissions);
        }
    }

    public final File createImageFile() {
        final String cameraDir = StorageDirs.getCameraDir();
        final String fileName = cameraDir + "/" + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        final File file = new File(fileName);

        cameraImagePath = file.getAbsolutePath();

        return file;
    }

    public final void openAlbumPicker() {
        b0 selector = c0.a(this).b(j.f.a.a.r0.a.c());
        selector.a(PickerImageEngine.create());
        selector.j(R.style.PictureTheme);

        selector.m(true);
        selector.a(PickerStyle.create());
        selector.b(StorageDirs.getCameraDir());

        selector.b(imageCount);
        selector.d(1);

        selector.a(maxFileSize);

        selector.a(4);
        selector.k(false);

        selector.i(-1);
        selector.j(true);

        selector.g(2);

        selector.p(true);
        selector.q(true);
        selector.d(true);

        selector.g(true);
        selector.n(true);

        selector.c(true);
        selector.b(compressImages);
        selector.u(true);
        selector.a(StorageDirs.getCompressDir());

        selector.f(false);
        selector.i(true);
        selector.e(true);
        selector.a(false);

        selector.s(true);
        selector.t(true);

        selector.o(false);
        selector.r(false);

        selector.a(new f<j.f.a.a.v0.a>() {
            @Override
            public void a(List<j.f.a.a.v0.a> result) {
                if (result != null && !result.isEmpty()) {
                    ArrayList<String> list = new ArrayList<String>();

                    for (j.f.a.a.v0.a media : result) {
                        if (media.q() && !TextUtils.isEmpty(media.b())) {
                            list.add(media.b());
                        } else if (media.r() && !TextUtils.isEmpty(media.c())) {
                            list.add(media.c());
                        } else if (!TextUtils.isEmpty(media.i())) {
                            list.add(media.i());

                        } else if (!TextUtils.isEmpty(media.m())) {
                            list.add(media.m());

                        } else if (!TextUtils.isEmpty(media.k())) {
                            list.add(media.k());
                        }
                    }
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            list,
                            SourceType.ALBUM.getValue()
                    );

                } else {
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            null,
                            SourceType.ALBUM.getValue()
                    );
                }
            }

            @Override
            public void onCancel() {
                ImagePickerActivity.this.returnResult(
                        ImagePickerActivity.this,
                        null,
                        SourceType.ALBUM.getValue()
                );
            }
        });
    }

    public final void openCameraCapture() {
        if (useCustomCamera) {
            openCustomCamera();
            return;
        }

        cameraImagePath = null;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (photoFile != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(context, photoFile));
                startActivityForResult(intent, 24);
            }
        }
    }

    public final void openCustomCamera() {
        b0 selector = c0.a(this).a(j.f.a.a.r0.a.c());
        selector.a(PickerImageEngine.create());
        selector.j(R.style.PictureTheme);

        selector.l(true);
        selector.b(StorageDirs.getCameraDir());
        selector.h(257);

        selector.a(PickerStyle.create());
        selector.b(1);
        selector.d(1);
        selector.c(1);
        selector.e(1);
        selector.a(4);
        selector.k(false);

        selector.i(-1);
        selector.j(true);

        selector.g(2);

        selector.p(true);
        selector.q(true);
        selector.d(true);

        selector.h(true);

        selector.r(true);

        selector.g(true);
        selector.n(true);

        selector.c(false);
        selector.b(compressImages);
        selector.u(true);
        selector.a(StorageDirs.getCompressDir());

        selector.f(true);
        selector.e(true);
        selector.a(false);

        selector.s(true);
        selector.t(true);

        selector.o(false);

        selector.a(new f<j.f.a.a.v0.a>() {
            @Override
            public void a(List<j.f.a.a.v0.a> result) {
                if (result != null && !result.isEmpty()) {
                    ArrayList<String> list = new ArrayList<String>();

                    for (j.f.a.a.v0.a media : result) {
                        if (media.q() && !TextUtils.isEmpty(media.b())) {
                            list.add(media.b());

                        } else if (media.r() && !TextUtils.isEmpty(media.c())) {
                            list.add(media.c());

                        } else if (!TextUtils.isEmpty(media.i())) {
                            list.add(media.i());

                        } else if (l_2.a() && !TextUtils.isEmpty(media.a())) {
                            list.add(media.a());

                        } else if (!TextUtils.isEmpty(media.k())) {
                            list.add(media.k());
                        }
                    }
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            list,
                            SourceType.CAMERA.getValue()
                    );

                } else {
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            null,
                            SourceType.CAMERA.getValue()
                    );
                }
            }

            @Override
            public void onCancel() {
                ImagePickerActivity.this.returnResult(
                        ImagePickerActivity.this,
                        null,
                        SourceType.CAMERA.getValue()
                );
            }
        });
    }

    public final void handleCameraResult(boolean resultOk) {

        if (resultOk) {
            boolean success = false;

            do {
                if (TextUtils.isEmpty(cameraImagePath)) {
                    break;
                }

                File imageFile = new File(cameraImagePath);
                if (!imageFile.exists()) {
                    break;
                }

                if (!imageFile.isFile() || (imageFile.length() == 0)) {
                    FileUtils.deleteFile(imageFile);
                    break;
                }
                success = true;

            } while (false);

            if (success) {
                if(this.compressImages) {
                    compressCameraImage(cameraImagePath);
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(cameraImagePath);
                    this.returnResult(this,  list, SourceType.CAMERA.getValue());
                }

            } else {
                this.returnResult(this, null, SourceType.CAMERA.getValue());
            }

        } else if(!TextUtils.isEmpty(cameraImagePath)) {

            FileUtils.deletePath(cameraImagePath);
        }
    }

    public final void setResultAndFinish(ArrayList<String> imageFiles, String sourceType) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("extra_result_selection_image", imageFiles);
        intent.putExtra("extra_result_sourceType", sourceType);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public static void returnResult(ImagePickerActivity activity, ArrayList<String> imageFiles, String sourceType) {
        activity.setResultAndFinish(imageFiles, sourceType);
    }

    public static void start(Activity activity, int requestCode, int maxSelectImageCount, float maxFileSize, ArrayList<String> sourceTypes, boolean compressImages, boolean useCustomCamera) {
        Intent intent = new Intent(activity, ImagePickerActivity.class)
                .putExtra("extra_bundle_image_count", maxSelectImageCount)
                .putExtra("extra_bundle_image_max_filesize", maxFileSize)
                .putExtra("extra_bundle_image_sourceType", sourceTypes)
                .putExtra("extra_bundle_image_compressed", compressImages)
                .putExtra("extra_bundle_image_CustomCamera", useCustomCamera);

        activity.startActivityForResult(intent, requestCode);
    }

    public static String getSourceType(Intent data) {
        return (data != null) ? data.getStringExtra("extra_result_sourceType") : null;
    }

    public static List<String> getSelectedImages(Intent data) {
        return (data != null) ? data.getStringArrayListExtra("extra_result_selection_image") : null;
    }

    public final void compressCameraImage(String filePath) {
        AppLogger.verbose(TAG, "compresseCameraImage filePath:" + filePath);

        List<j.f.a.a.v0.a> list = new ArrayList<>();
        list.add(new j.f.a.a.v0.a(filePath, 0L, 0, "image/jpeg"));

        j.f.a.a.q0.f.b compressor = j.f.a.a.q0.f.d(this);
        compressor.a(list);
        compressor.a(200);
        compressor.a(false);
        compressor.b(50);
        compressor.b(StorageDirs.getCompressDir());
        compressor.b(false);
        compressor.a(new g_2() {

            @Override
            public void onStart() {

            }

            @Override
            public void a(List<j.f.a.a.v0.a> result) {

                if (result != null) {
                    ArrayList<String> list = new ArrayList<String>();

                    for (j.f.a.a.v0.a media : result) {
                        if (media.q() && !TextUtils.isEmpty(media.b())) {
                            list.add(media.b());

                        } else if (media.r() && !TextUtils.isEmpty(media.c())) {
                            list.add(media.c());

                        } else if (!TextUtils.isEmpty(media.i())) {
                            list.add(media.i());

                        } else if (!TextUtils.isEmpty(media.k())) {
                            list.add(media.k());
                        }
                    }
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            list,
                            SourceType.CAMERA.getValue()
                    );
                } else {
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            null,
                            SourceType.CAMERA.getValue()
                    );
                }
            }

            @Override
            public void onError(Throwable e) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(filePath);

                ImagePickerActivity.this.returnResult(
                        ImagePickerActivity.this,
                        list,
                        SourceType.CAMERA.getValue()
                );
            }
        });
        compressor.c();
    }

    @Override
    public void a(int requestCode, List<String> perms) {
        AppLogger.verbose(TAG, "onPermissionsDenied: " + requestCode + " >> " + perms);

        switch (requestCode) {
            case 1110:

                if (v.a.a.c.a(this, perms)) {
                    DialogUtils.showMessage(
                            this,
                            getString(R.string.picker_permission_album_failure)
                    );
                } else {
                    AppLogger.verbose(TAG, "onPermissionsDenied:  用户拒绝权限");
                }
                break;
            case 1111:

                if (v.a.a.c.a(this, perms)) {
                    if (!v.a.a.c.a(context, new String[]{"android.permission.CAMERA"})) {
                        //相机权限没有开启
                        DialogUtils.showMessage(
                                this,
                                getString(R.string.picker_permission_camera_failure)
                        );
                    } else if (!v.a.a.c.a(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        //存储权限没有开启
                        DialogUtils.showMessage(
                                this,
                                getString(R.string.picker_permission_album_failure)
                        );
                    }

                } else {
                    AppLogger.verbose(TAG, "onPermissionsDenied:  用户拒绝权限");
                }
                break;
        }
    }

    @Override
    public void b(int requestCode, List<String> perms) {
        AppLogger.verbose(TAG, "onPermissionsGranted: " + requestCode + " >> " + perms);
    }

    @OnClick(R.id.btn_cancel)
    public void close() {
        finish();
    }

    @OnClick(R.id.btn_camera)
    public void camera() {
        takePhoto();
    }

    @OnClick(R.id.btn_album)
    public void album() {
        chooseFromAlbum();
    }
}
