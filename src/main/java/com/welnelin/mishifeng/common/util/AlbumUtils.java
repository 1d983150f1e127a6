/*
 * Captures, picks and crops images for a user avatar. showAvatarOptions and
 * requestCameraPermission first ask for camera and storage permissions through PermissionManager.
 * Once they are granted, the avatar sheet lets the user take a photo, open the gallery or go to
 * the pendant page. The camera and the gallery are started with request codes 18 and 19, and
 * cropImage uses 20 for the system crop or hands off to UCrop, so the hosting activity's
 * onActivityResult has to match these codes. The camera output Uri is kept in the instance, so the
 * same AlbumUtils must be asked for getPhotoUri when the photo comes back.
 */
package com.welnelin.mishifeng.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.android.common.utils.AppUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import timber.log.Timber;

/**
 * 相机和相册的帮助方法
 *
 */
public class AlbumUtils {

    /**
     * Output Uri of the latest camera launch, written by openCamera and read through getPhotoUri;
     * null until the camera has been opened from this instance.
     */
    private Uri photoUri;

    /**
     * 根据 uri 获取文件
     *
     * @param uri 待获取uri
     * @return 文件，无法获取时为 null
     */
    @SuppressLint("Recycle")
    public static File getFileFromUri(Context context, Uri uri) {
        // Only content Uris are resolved, by querying the media DATA column; file Uris and every
        // other scheme end in null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            try {
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                // A null cursor, an empty result or a query error all yield null, and so does a
                // missing column, because getColumnIndexOrThrow then throws.
                if (cursor == null) return null;
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) return new File(cursor.getString(columnIndex));
            } catch (Exception e) {
                return null;
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
        } // FIXME 未实现 File 转 file path


        return null;
    }

    public static Uri cropImage(Context context, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri out;
        // Above API 28 cropping always goes through UCrop and returns a cache-file Uri; the system
        // crop intent is used only on older versions.
        if (Build.VERSION.SDK_INT > 28) {
            out = startCrop(context, uri);
        } else {
            // The null check covers only the system crop path; UCrop receives the Uri as it is.
            if (uri == null) {
                return null;
            }
            // 裁剪后的输出图片
            out = BitmapUtils.createImageUri(context);
            // 裁剪
            intent.putExtra("crop", "true");
            // The brand match is case-sensitive on Build.BRAND; every other device gets a 1:1
            // aspect.
            if (Build.BRAND.contains("Huawei")) {
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }
            // 输出大小
            intent.putExtra("outputX", 200);
            // The output is fixed at 200 by 200, the same limit that UCrop gets in startCrop.
            intent.putExtra("outputY", 200);
            // 是否缩放
            intent.putExtra("scale", true);
            // true的话直接返回bitmap，可能会很占内存 不建议
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // 不需要人脸识别
            intent.putExtra("noFaceDetection", true);

            // 处理Uri
            Uri dataUri;
            // Above Marshmallow, a content Uri that resolves to a file is rewrapped as a
            // FileProvider Uri under the app's ".provider" authority; otherwise the original Uri
            // is passed on. Read and write grants are added in both cases.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//判断sdk版本进行适配
                File file = getFileFromUri(context, uri);
                dataUri = null != file
                        ? FileProvider.getUriForFile(context, BaseApplication.getInstance().getPackageName() + ".provider", file)
                        : uri;
                //addFlags添加临时访问权限.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//临时写入权限
            } else {
                dataUri = uri;
            }
            // 设置裁剪图片的路径
            intent.setDataAndType(dataUri, "image/*");
            // The crop writes into out, a fresh MediaStore entry from BitmapUtils.createImageUri,
            // which is also the Uri returned to the caller.
            intent.putExtra("output", out);
            // When the context is not an Activity nothing is launched, but out is still returned.
            if (context instanceof Activity) {
                try {
                    ((Activity) context).startActivityForResult(intent, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If starting the crop intent throws, UCrop takes over and its cache-file Uri
                    // replaces out.
                    out = startCrop(context, uri);
                }
            }
        }
        return out;
    }

    private static Uri startCrop(Context context, Uri uri) {
        // The millisecond timestamp keeps file names apart across calls; the file lives in the
        // cache directory.
        String destinationFileName = System.currentTimeMillis() + "MSFHeaderCropImage.png";
        File file = new File(context.getCacheDir(), destinationFileName);
        Uri result = Uri.fromFile(file);
        UCrop.Options options = new UCrop.Options();
        Bundle options1 = options.getOptionBundle();
        // Uses the app's primary color for UCrop's active widget, set through the raw option key.
        options1.putInt("com.yalantis.ucrop.UcropColorWidgetActive", context.getResources().getColor(R.color.colorPrimary));
        options1.putBoolean("com.yalantis.ucrop.HideBottomControls", true);// 隐藏底部控件：旋转，缩放
        // Square 1:1 crop capped at 200 px on each side. The context is cast to Activity, and the
        // result Uri is returned right away, before cropping finishes.
        UCrop.of(uri, result).withAspectRatio(1, 1).withMaxResultSize(200, 200)
                .withOptions(options).start((Activity) context);
        return result;
    }

    /**
     * 权限申请 + 打开相机
     *
     * @param context: 实例
     */
    public void requestCameraPermission(Context context) {
        // Permissions are requested on the application's current activity, not on the context that
        // was passed in.
        PermissionManager.Builder builder = PermissionManager.request(BaseApplication.getInstance().getCurrentActivity());
        // The listener calls openCamera without reading granted, so the camera is tried after any
        // answer, and failures are handled inside openCamera.
        builder.setListener((granted, permissions, grantResults, always) -> openCamera(context));
        builder.setPermissions(Manifest.permission.CAMERA
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE);
        builder.request();
    }


    public Uri getPhotoUri() {
        return this.photoUri;
    }

    private void openCamera(Context context) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A fresh MediaStore entry for each launch, stored before the intent starts so that
            // getPhotoUri can return it when the result arrives.
            photoUri = BitmapUtils.createImageUri(context);
            if (Build.VERSION.SDK_INT >= 24) {
                //对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Launches only from an Activity with a camera app installed; otherwise nothing starts
            // and no toast is shown, though photoUri is already set.
            if (context instanceof Activity && intent.resolveActivity(context.getPackageManager()) != null) {
                ((Activity) context).startActivityForResult(intent, 18);
            }
        } catch (Throwable e) {
            // Any failure, including createImageUri or startActivityForResult throwing, is logged
            // and shown to the user as a toast.
            Timber.e(e, "can not open camera");
            ToastUtils.showToast("无法打开系统相机");
        }
    }

    /**
     * 显示头像选项，分别用于拍照，相册、头像挂件
     * 统一采用申请权限的方式获取
     *
     * @param view:          View to location
     * @param avatar:        头像
     * @param pendantSwitch: 是否显示头像装扮
     */
    public void showAvatarOptions(View view, String avatar, boolean pendantSwitch) {
        PermissionManager.Builder builder = PermissionManager.request(BaseApplication.getInstance().getCurrentActivity());
        builder.setListener((granted, permissions, grantResults, always) -> {
            // The view's context is cast to Activity, so the view must be hosted directly in an
            // activity; a destroyed activity skips both dialogs.
            if (view.getContext() == null || ((Activity) view.getContext()).isDestroyed()) return;
            if (!granted) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("权限申请")
                        .setMessage("需要您开启摄像头权限、存储卡读写权限，才能拍摄照片\n请在\"设置->权限\"中开启")
                        .setPositiveButton("去设置", (dialog1, which) -> {
                            PermissionManager.openAppSettings(view.getContext());
                            SensorsDataAutoTrackHelper.trackDialog(dialog1, which);
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                Context mContext = view.getContext();
                // 18 dp of side padding, converted to pixels for the dialog's decor view.
                int padding = PhoneUtils.dp2px(mContext, 18.0F);

                View contentView = LayoutInflater.from(mContext).inflate(R.layout.user_select_avatar_option_dialog, null);
                TextView cancel = contentView.findViewById(R.id.tv_option_cancel);
                TextView camera = contentView.findViewById(R.id.tv_option_camera);
                TextView photo = contentView.findViewById(R.id.tv_option_photo);
                TextView pendant = contentView.findViewById(R.id.tv_option_pendant);
                View pendantLine = contentView.findViewById(R.id.view);

                // The pendant row and its divider line are shown or hidden together.
                if (pendantSwitch) {
                    pendantLine.setVisibility(View.VISIBLE);
                    pendant.setVisibility(View.VISIBLE);
                } else {
                    pendantLine.setVisibility(View.GONE);
                    pendant.setVisibility(View.GONE);
                }

                AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.alert_dialog)
                        .setView(contentView)
                        .create();
                dialog.show();

                Window window = dialog.getWindow();
                if (window != null) {
                    // 左右留出边距
                    window.getDecorView().setPadding(padding, 0, padding, 0);
                    // 显示在底部
                    window.setGravity(Gravity.BOTTOM);
                }

                // The width is set to the current activity's display width only when that activity
                // and its window manager exist; otherwise the dialog keeps its default width.
                if (BaseApplication.getInstance().getCurrentActivity() != null &&
                        BaseApplication.getInstance().getCurrentActivity().getWindowManager() != null) {
                    // 宽度铺满屏幕
                    Display display = BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = display.getWidth();
                    dialog.getWindow().setAttributes(params);
                }

                cancel.setOnClickListener(v -> {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                // Each option dismisses the sheet before it starts its own action.
                camera.setOnClickListener(v -> {
                    // 拍照
                    dialog.dismiss();
                    openCamera(view.getContext());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                photo.setOnClickListener(v -> {
                    // 相册
                    dialog.dismiss();
                    openGallery(view.getContext());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                pendant.setOnClickListener(v -> {
                    // 头像挂件
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    // The current avatar string is passed to the pendant page under the "avatar"
                    // key.
                    bundle.putString("avatar", avatar);
                    JumpService.navigate("/user/avatar-pendant", bundle);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
        });
        builder.setPermissions(Manifest.permission.CAMERA
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE);
        builder.request();
    }

    private void openGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The gallery pick targets images in external MediaStore storage.
        boolean flag = AppUtil.canResolveIntent(context, intent);

        // Without a gallery app a toast is shown; with one, nothing starts unless the context is
        // an Activity.
        if (flag) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 19);
            }
        } else {
            Toast.makeText(context, "没有相册应用", Toast.LENGTH_SHORT).show();
        }
    }
}
