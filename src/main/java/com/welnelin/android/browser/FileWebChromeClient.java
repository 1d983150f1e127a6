/*
 * Lets WebView pages pick an image for a file input. onShowFileChooser stores the WebView's
 * callback and shows a dialog that offers the camera or the gallery. The chosen option starts an
 * activity, and the host must forward its onActivityResult to handleActivityResult, which delivers
 * the picked or captured Uri. Request code 2000 is the gallery pick and 2001 the camera capture.
 * Cancel and failure paths call cancelFileChooser, which answers the pending callback with null so
 * the WebView is not left waiting for a result.
 */
package com.welnelin.android.browser;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.google.android.material.snackbar.Snackbar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileWebChromeClient extends WebChromeClient {
    private final Fragment fragment;
    /**
     * The only constructor sets this to null, so launches go through the fragment.
     */
    private final Activity activity;

    private ValueCallback<Uri> uriCallback;
    /**
     * Pending callback from onShowFileChooser; it is set to null after each answer.
     */
    private ValueCallback<Uri[]> uriArrayCallback;
    /**
     * MediaStore row created before capture; the camera writes into it, and it is returned on a
     * 2001 result.
     */
    private Uri cameraImageUri;

    public FileWebChromeClient(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    /**
     * The activity takes priority over the fragment; if both are null, nothing is launched.
     */
    private void launchIntent(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    // 标准的弹出相片选择
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Stored before the checks so that cancelFileChooser can answer it; returning true tells
        // the WebView that the request is being handled.
        uriArrayCallback = filePathCallback;
        if (activity == null && fragment == null) {
            cancelFileChooser();
            return true;
        }
        Activity currentActivity = activity;
        if (currentActivity == null) {
            // getActivity returns null while the fragment is detached.
            currentActivity = fragment.getActivity();
        }
        showImageSourceDialog(currentActivity);
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the host can forward every result here.
        if (requestCode != 2001 && requestCode != 2000) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2000) {
                if (data != null) {
                    Uri result = data.getData();
                    if (uriCallback != null) {
                        uriCallback.onReceiveValue(result);
                    } else if (uriArrayCallback != null) {
                        // A null Uri is still answered, with null, so the chooser ends.
                        if (result == null) {
                            uriArrayCallback.onReceiveValue(null);
                            uriArrayCallback = null;
                        } else {
                            uriArrayCallback.onReceiveValue(new Uri[]{result});
                            uriArrayCallback = null;
                        }
                    }
                } else {
                    cancelFileChooser();
                }
            } else if (requestCode == 2001) {
                // The data intent is not read for a capture, because the image went to the
                // EXTRA_OUTPUT Uri that openCamera set.
                if (cameraImageUri != null) {
                    if (uriCallback != null) {
                        uriCallback.onReceiveValue(cameraImageUri);
                    } else if (uriArrayCallback != null) {
                        uriArrayCallback.onReceiveValue(new Uri[]{cameraImageUri});
                        uriArrayCallback = null;
                    }
                } else {
                    cancelFileChooser();
                }
            }
        } else {
            cancelFileChooser();
        }
    }

    private void showImageSourceDialog(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("上传图片");
        builder.setCancelable(true);
        builder.setOnCancelListener(dialog -> cancelFileChooser());
        builder.setNegativeButton("相机", (dialog, i) -> {
            // Camera permission is asked for when the button is tapped; if it is denied, a short
            // snackbar (-1 is Snackbar.LENGTH_SHORT) is shown and the chooser is cancelled.
            PermissionManager.requestPermissions(context, (allGranted, permissions, grantResults, rationales) -> {
                if (allGranted) {
                    openCamera(context);
                } else {
                    Snackbar.make(context.findViewById(android.R.id.content), "没有使用相机的权限", -1).show();
                    cancelFileChooser();
                }
            }, new String[]{Manifest.permission.CAMERA});
            // Reports the dialog button click to the Sensors analytics SDK.
            SensorsDataAutoTrackHelper.trackDialog(dialog, i);
        });
        builder.setPositiveButton("相册", (dialog, i) -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Checked first because startActivityForResult throws ActivityNotFoundException when
            // no app handles the intent.
            if (hasActivityFor(context, intent)) {
                launchIntent(intent, 2000);
            } else {
                Snackbar.make(context.findViewById(android.R.id.content), "没有找到对应的APP", -1).show();
                cancelFileChooser();
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, i);
        });
        builder.show();
    }

    private void openCamera(Context context) {
        // The timestamp, down to the second, becomes the title of the new MediaStore row.
        String fileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        // insert can return null; a capture result then finds cameraImageUri null and cancels.
        cameraImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        launchIntent(intent, 2001);
    }

    private static boolean hasActivityFor(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY limits the query to activities with CATEGORY_DEFAULT, the ones an
        // implicit start can reach.
        return list.size() > 0;
    }

    private void cancelFileChooser() {
        // uriCallback is answered but not cleared, while uriArrayCallback is set to null after its
        // answer.
        if (this.uriCallback != null) {
            this.uriCallback.onReceiveValue(null);
        } else if (this.uriArrayCallback != null) {
            this.uriArrayCallback.onReceiveValue(null);
            this.uriArrayCallback = null;
        }
    }
}
