/*
 * Bottom sheet that asks the user to confirm deleting one gallery photo, named by the id and path
 * that newInstance stores in its arguments. Confirming deletes the file on a background executor
 * and posts a DeletePhotoEvent on the default EventBus. The sheet listens on that bus while it is
 * attached, and when the event arrives on the main thread it shows a toast and dismisses itself.
 * Other subscribers, such as the gallery screen, get the same event.
 */
package com.welnelin.mishifeng.common.widget.gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnelin.android.arch.platform.executor.TaskExecutors;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class DeleteBottomDialogFragment extends BottomSheetDialogFragment {

    /**
     * Arguments survive when the fragment is recreated, so deletePhoto reads the id and path from
     * them rather than from fields.
     */
    public static DeleteBottomDialogFragment newInstance(int id, String path) {
        DeleteBottomDialogFragment instance = new DeleteBottomDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("path", path);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The sheet is registered only from attach to detach, so an event posted after detach no
        // longer reaches it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.publish_custom_bottom_sheet_dialogt_heme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // 窗口外的触摸事件交给后面的窗口处理
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // 去掉背景变暗效果
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_fragment_delete_dialog, container, false);
        view.findViewById(R.id.tv_delete).setOnClickListener(view1 -> {
            deletePhoto();
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);});
        // Cancel only dismisses the sheet and posts no event, so the gallery list is left as it
        // is.
        view.findViewById(R.id.tv_cancle).setOnClickListener(view1 -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);});
        return view;
    }


    private void deletePhoto() {
        // File work runs off the main thread, and its result reaches subscribers only through the
        // posted event.
        TaskExecutors.getInstance().getNetworkExecutor().execute(() -> {
            Bundle args = DeleteBottomDialogFragment.this.getArguments();
            String path = args.getString("path");
            int id = args.getInt("id");
            DeletePhotoEvent event = new DeletePhotoEvent(id, path);
            try {
                // An empty or null path skips deletion and leaves the event's deleted flag at
                // false, so the sheet shows the failure toast.
                if (!TextUtils.isEmpty(path)) {
                    File imgFile = new File(path);
                    // The delete is tried only when the file exists, so a missing file counts as
                    // not deleted.
                    boolean deleted = imgFile.exists() && imgFile.delete();
                    event.setDeleted(deleted);
                }
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                Timber.d("deleteFile is error %s", e.getMessage());
                // A fresh event with deleted false is posted here so the sheet still closes after
                // an exception.
                EventBus.getDefault().post(new DeletePhotoEvent(id, path));
            }
        });
    }


    /**
     * MAIN thread mode runs the toast and dismiss on the UI thread, even though the event was
     * posted from the executor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeletePhotoEvent event) {
        if (event.isDeleted()) {
            // Allowing state loss avoids an exception when the event arrives after the host has
            // saved its state.
            dismissAllowingStateLoss();
            ToastUtils.showToast("删除成功");
        } else {
            ToastUtils.showToast("删除失败");
            dismissAllowingStateLoss();
        }
    }
}
