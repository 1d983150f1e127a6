/*
 * Bottom sheet of actions for one media item: delete, set cover, edit, play and cancel.
 * newInstance copies the item's id, path and video parameters into the arguments, and every action
 * reads them back. The cover, edit and play actions forward that bundle as the route extras.
 * Delete runs after a confirmation dialog: a background task removes the file and posts a
 * DeletePhotoEvent on EventBus. This fragment, registered from onAttach to onDetach, receives that
 * event to show the result and close.
 */
package com.welnelin.mishifeng.publish.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.welnelin.android.arch.platform.executor.TaskExecutors;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.gallery.DeletePhotoEvent;
import com.welnelin.mishifeng.publish.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Description: 图片/视频编辑操作弹框
 */
public class EditVideoBottomDialogFragment extends BottomSheetDialogFragment {

    /**
     * The "videoParam" key holds the complete output parameter, while getVideoOutPutParams is
     * stored under "videoOutPutParams".
     */
    public static EditVideoBottomDialogFragment newInstance(@NonNull PhotoItem item) {
        EditVideoBottomDialogFragment fragment = new EditVideoBottomDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", item.getId());
        args.putString("path", item.getPath());
        args.putString("videoOutPutParams", item.getVideoOutPutParams());
        args.putString("videoMedias", item.getVideoMedias());
        args.putString("videoParam", item.getVideoOutPutCompleteParam());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 在onAttach注册，在onDetach解除注册
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.publish_custom_bottom_sheet_dialogt_heme);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // setFlags replaces only the bits in the mask. FLAG_NOT_TOUCH_MODAL is set and
        // FLAG_DIM_BEHIND is cleared, so the window behind is not dimmed and touches outside the
        // sheet reach it.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publish_fragment_video_edit_dialog, container, false);
        // 删除
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("确认删除该视频吗？");
            builder.setPositiveButton("确认", (dialog, which) -> {
                deleteVideoFile();
                // The sheet closes at once while the file is removed on another thread; the result
                // toast comes from onEventDelete.
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
            builder.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        String mediaString = getArguments().getString("videoMedias");
        // When videoMedias is null or empty, only delete and cancel remain visible.
        if (TextUtils.isEmpty(mediaString)) {// 没有视频素材时不提供这些编辑功能
            // 设置封面
            view.findViewById(R.id.tv_cover).setVisibility(View.GONE);
            // 编辑视频
            view.findViewById(R.id.tv_edit).setVisibility(View.GONE);
            // 播放
            view.findViewById(R.id.tv_play).setVisibility(View.GONE);
        } else {
            // 设置封面
            view.findViewById(R.id.tv_cover).setOnClickListener(v -> {
                JumpService.navigate("/publish/video/cover", getArguments());
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // 编辑视频
            view.findViewById(R.id.tv_edit).setOnClickListener(v -> {
                JumpService.navigate("/publish/video/edit", getArguments());
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // 播放
            view.findViewById(R.id.tv_play).setOnClickListener(v -> {
                Bundle arguments = getArguments();
                // Writes "mPath" into the fragment's own arguments Bundle, so the key stays there
                // after this click.
                arguments.putString("mPath", arguments.getString("path"));
                JumpService.navigate("/publish/video/preview", arguments);
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        // 取消
        view.findViewById(R.id.tv_cancle).setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 删除视频文件
     */
    private void deleteVideoFile() {
        // Runs on the network executor, so the file check and delete happen off the main thread.
        TaskExecutors.getInstance().getNetworkExecutor().execute(() -> {
            Bundle arguments = getArguments();
            String path = arguments.getString("path");
            int id = arguments.getInt("id");
            DeletePhotoEvent deletePhotoEvent = new DeletePhotoEvent(id, path);
            try {
                if (!TextUtils.isEmpty(path)) {
                    File needDeleteFile = new File(path);
                    // The flag is true only when the file existed and File.delete succeeded, so a
                    // missing file reports false. With an empty path, setDeleted is never called
                    // and the event keeps its constructed state.
                    deletePhotoEvent.setDeleted(needDeleteFile.exists() && needDeleteFile.delete());
                }
                EventBus.getDefault().post(deletePhotoEvent);
            } catch (Exception e) {
                Timber.d("deleteFile is error %s", e.getMessage());
                // On any exception, a fresh event with the same id and path is posted without
                // setDeleted, so a result is still delivered.
                EventBus.getDefault().post(new DeletePhotoEvent(id, path));
            }
        });
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, although the event is posted from the
     * executor thread. Both branches close the sheet; only the toast text differs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeletePhotoEvent event) {
        if (event.isDeleted()) {
            dismissAllowingStateLoss();
            ToastUtils.showToast("删除成功");
        } else {
            ToastUtils.showToast("删除失败");
            dismissAllowingStateLoss();
        }
    }
}
