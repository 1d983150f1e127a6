/*
 * Checks the server for a newer app build and, when one is offered, shows a dialog that downloads
 * and installs the APK. Both public entry points go through requestUpdate, which observes
 * AppUpdateViewModel's result, records red-point flags and the last offered version name in
 * preferences, then hands off to showUpdateDialog. The dialog asks for storage permission,
 * downloads into the cache directory through AppUpdater and installs on success. Its ignore button
 * stores a timestamp that holds back silent checks for seven days. The activity is held weakly,
 * and requestUpdate and its observer return early once it is gone.
 */
package com.welnelin.mishifeng.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.mishifeng.common.model.AppUpdate;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.viewmodel.AppUpdateViewModel;
import com.welnelin.updater.AppUpdater;
import com.welnelin.updater.net.INetDownloadCallBack;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import timber.log.Timber;

public class UpdateManager {
    /**
     * Preference key for the time the user last tapped ignore; only showUpdateDialog reads it, and
     * only for silent checks.
     */
    private static String lastCheckUpdateTime = "last_check_update_time";
    /**
     * Preference key for the last version name offered; a server name that differs from it is what
     * counts as new for the red points.
     */
    public static String lastCheckVersionName = "last_check_version_name";
    /**
     * One flag per place a red point can appear; all three are set to true together when a new
     * version name is seen, and nothing here clears them.
     */
    public static String missingVersionsToolbar = "missing_versions_toolbar";
    public static String missingVersionsSetting = "missing_versions_setting";
    public static String missingVersionsProfile = "missing_versions_profile";
    /**
     * Weak, so a pending observer or download callback does not keep the activity reachable; every
     * use calls get() again and may see null.
     */
    private WeakReference<FragmentActivity> activityRef;

    public UpdateManager(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    // 静默更新
    public void checkUpdate(CheckUpdateShowRedPointListener listener) {
        // Silent path: when the app is current no toast is shown, and the seven-day ignore window
        // in showUpdateDialog applies.
        requestUpdate(false, listener);
    }

    // 手动更新
    public void checkUpdateManually() {
        // Manual path: the dialog is shown regardless of the ignore window, a toast reports an
        // up-to-date app, and no red-point listener is told.
        requestUpdate(true, null);
    }

    private void requestUpdate(boolean needCheckTime, CheckUpdateShowRedPointListener listener) {
        if (activityRef.get() == null) {
            return;
        }
        // Scoped to the activity, so repeated calls from the same activity get the same ViewModel
        // and the same result LiveData.
        AppUpdateViewModel appUpdateViewModel = new ViewModelProvider(activityRef.get()).get(AppUpdateViewModel.class);
        // Bound to the activity's lifecycle, so results arrive only while it is started and stop
        // once it is destroyed.
        appUpdateViewModel.getUpdateResult().observe(activityRef.get(), appUpdateResource -> {
            if (appUpdateResource == null || activityRef.get() == null) {
                return;
            }
            switch (appUpdateResource.status) {
                case ERROR:
                    // Errors are toasted on the silent path too, not only on manual checks.
                    Toast.makeText(activityRef.get(), appUpdateResource.message, Toast.LENGTH_SHORT).show();
                    break;

                case SUCCESS:
                    AppUpdate appUpdate = appUpdateResource.data;
                    if (appUpdate == null) {
                        Toast.makeText(activityRef.get(), appUpdateResource.message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (appUpdate.isCanUpdate()) {
                        // Example: stored "1.2" and server "1.3" sets the three flags and reports
                        // true; the next check that sees "1.3" again reports false.
                        if (!PreferenceUtils.getString(lastCheckVersionName, "").equals(appUpdate.getName())) {
                            PreferenceUtils.putBoolean2(missingVersionsToolbar, true);
                            PreferenceUtils.putBoolean2(missingVersionsSetting, true);
                            PreferenceUtils.putBoolean2(missingVersionsProfile, true);
                            if (listener != null) {
                                listener.onRedPointChanged(true);
                            }
                        } else {
                            if (listener != null) {
                                listener.onRedPointChanged(false);
                            }
                        }

                        // Written after the comparison, so the next check compares against this
                        // version name.
                        PreferenceUtils
                                .putString2(lastCheckVersionName, appUpdate.getName());
                        showUpdateDialog(activityRef.get(), appUpdate.getUrl(), appUpdate.getName(), appUpdate.getTitle(), appUpdate.getDescription(), appUpdate.isForceUpdate(), needCheckTime);
                    } else {
                        // Silent checks say nothing when there is no update.
                        if (!needCheckTime) {
                            return;
                        }
                        Toast.makeText(activityRef.get(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        });
        appUpdateViewModel.getUpdateResult();
    }

    private void showUpdateDialog(Context context, String url, String name, String title, String desc, boolean forceUpdate, boolean needCheckTime) {
        // The window is 1000*60*60*24*7 = 604800000 ms, seven days, which still fits in an int;
        // with no stored time the default 0 makes the difference huge, so the dialog shows.
        if (!needCheckTime && System.currentTimeMillis() - PreferenceUtils.getLong(lastCheckUpdateTime, 0L) < (1000 * 60 * 60 * 24 * 7)) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.alert_dialog);
        View view = ViewUtils.inflateView(context, R.layout.update_dialog_msf_layout);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvInfo = view.findViewById(R.id.tv_update_info);
        TextView tvOk = view.findViewById(R.id.btn_ok);
        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tvIgnore = view.findViewById(R.id.tv_ignore);
        tvIgnore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvIgnore.getPaint().setAntiAlias(true);//抗锯齿

        tvTitle.setText(title);
        Timber.e("更新内容是->%s", desc);
        tvInfo.setText(desc);
        alert.setView(view);

        // Disabled at once so repeated taps cannot start several requests; it is re-enabled on
        // denial, on success and on error.
        tvOk.setOnClickListener(v -> {
            tvOk.setEnabled(false);
            // Permission is asked through the activity BaseApplication reports as current, not
            // through the context passed in.
            PermissionManager.Builder builder = PermissionManager
                    .request(BaseApplication.getInstance().getCurrentActivity());
            builder.setListener((allGranted, grantedList, deniedList, deniedAlwaysList) -> {
                if (!allGranted) {
                    tvOk.setEnabled(true);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setTitle("权限申请");
                    builder1.setMessage("需要您提供文件读写权限，才能更新版本\n请在\"设置->权限\"中开启");
                    builder1.setPositiveButton("去设置", (dialog, which) -> {
                        PermissionManager.openAppSettings(context);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
                    builder1.setNegativeButton("取消", null);
                    builder1.show();
                    return;
                }
                // Slashes are replaced so the name cannot form a path; name "1.3/beta" gives
                // "msf1.3_beta.apk", and a null name gives "msfnull.apk".
                String fileVersion = String.valueOf(name).replace('/', '_').replace('\\', '_');
                File apkCacheFile = new File(context.getCacheDir(), "msf" + fileVersion + ".apk");
                // Tagged with the activity, the same key that close and ignore pass to cancel.
                AppUpdater.getInstance().getNetManager().download(url, apkCacheFile, new INetDownloadCallBack() {
                    @Override
                    public void onSuccess(File file) {
                        tvOk.setEnabled(true);
                        AppUpdater.installApk(context, file);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onProgress(int progress) {
                        // Text becomes the percentage while downloading, for example "42%".
                        tvOk.setEnabled(false);
                        tvOk.setText(progress + "%");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        tvOk.setEnabled(true);
                        throwable.printStackTrace();
                        tvOk.setText("下载失败,请稍后重试.");
                        ToastUtils.showToast("软件更新包下载失败,请稍后重试。");
                    }
                }, activityRef.get());
            });
            builder.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            builder.request();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Close and ignore are only made visible here, so a forced update offers no way out of the
        // dialog.
        if (!forceUpdate) {
            img_close.setVisibility(View.VISIBLE);
            tvIgnore.setVisibility(View.VISIBLE);
        }

        // Back presses and outside taps do not dismiss it; only the close and ignore views do.
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        dialog.show();
        // Attached after create because they need the dialog instance to dismiss it.
        tvIgnore.setOnClickListener(v -> {
            if (dialog.getWindow() != null && dialog.isShowing()) {
                dialog.dismiss();
                AppUpdater.getInstance().getNetManager().cancel(activityRef.get());
            }

            // Only ignore records the time, so the next seven days of silent checks skip the
            // dialog.
            PreferenceUtils.putLong2(lastCheckUpdateTime, System.currentTimeMillis());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Unlike ignore, closing stores no time, so the next silent check shows the dialog again.
        img_close.setOnClickListener(v -> {
            if (dialog.getWindow() != null && dialog.isShowing()) {
                dialog.dismiss();
                AppUpdater.getInstance().getNetManager().cancel(activityRef.get());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Told true when a new version name is seen and false when the offered name matches the stored
     * one.
     */
    public interface CheckUpdateShowRedPointListener {
        void onRedPointChanged(boolean show);
    }
}
