/*
 * Offers delete, edit and play actions for one video item in a bottom sheet. newInstance copies
 * the item's id, path and video parameters into the arguments. Those arguments feed the delete
 * task and are also passed whole as the navigation bundles for the edit and preview routes. Delete
 * first asks for confirmation in an AlertDialog, then removes the file on the I/O executor and
 * posts a DeletePhotoEvent. The fragment, registered with EventBus from attach to detach, answers
 * that event on the main thread with a toast and a dismissal, and edit and play are hidden when
 * the item has no video media string.
 */
package com.welnelin.mishifeng.publish.view.gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welnelin.android.arch.platform.executor.TaskExecutors;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.event.DeletePhotoEvent;
import com.welnelin.mishifeng.publish.widget.PhotoUploadLayout;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class EditVideoBottomDialogFragment extends BottomSheetDialogFragment {
    public static EditVideoBottomDialogFragment newInstance(PhotoUploadLayout.PhotoItem photoItem) {
        EditVideoBottomDialogFragment fragment = new EditVideoBottomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", photoItem.getId());
        bundle.putString("path",photoItem.getPath());
        // These video strings are stored as they are and reach the edit route unchanged; key
        // "videoParam" holds getVideoOutPutCompleteParam.
        bundle.putString("videoOutPutParams", photoItem.getVideoOutPutParams());
        bundle.putString("videoMedias", photoItem.getVideoMedias());
        bundle.putString("videoParam", photoItem.getVideoOutPutCompleteParam());
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window =dialog.getWindow();
        // The mask limits the change to FLAG_NOT_TOUCH_MODAL.
        window.setFlags(34, 32);
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.publish_custom_bottom_sheet_dialogt_heme);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publish_fragment_video_edit_dialog, container, false);
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            new AlertDialog.Builder(getContext())
                    .setMessage("确认删除该视频吗？")
                    .setPositiveButton("确认",(dialog,which)->{
                        // deleteFile only queues the task; the sheet is dismissed right away, and
                        // the task reads getArguments later on the I/O thread.
                        deleteFile();
                        dismissAllowingStateLoss();
                    })
                    .setNegativeButton("取消",(dialog,which)->{
                        dialog.dismiss();
                    })
                    .show();
        });
        // A null or empty media string hides both the edit and play actions, and neither gets a
        // click listener.
        String videoMedias = getArguments().getString("videoMedias");
        if(TextUtils.isEmpty(videoMedias)){
            view.findViewById(R.id.tv_edit).setVisibility(View.GONE);
            view.findViewById(R.id.tv_play).setVisibility(View.GONE);
        }else{
                view.findViewById(R.id.tv_edit).setOnClickListener(v -> {
                    // The whole argument bundle, with id, path and all three video strings, is
                    // handed to the edit route.
                    JumpService.navigate("/publish/video/edit",getArguments());
                    dismissAllowingStateLoss();
                });
                view.findViewById(R.id.tv_play).setOnClickListener(v -> {
                    Bundle bundle = getArguments();
                    // This writes "mPath" into the fragment's own arguments bundle, not a copy, so
                    // the key stays there after the preview route is opened.
                    bundle.putString("mPath", getArguments().getString("path"));
                    JumpService.navigate("/publish/video/preview",bundle);
                    dismissAllowingStateLoss();
                });
            }

        view.findViewById(R.id.tv_cancle).setOnClickListener((view1)-> dismiss());
        return view;
    }
    private void deleteFile() {
        TaskExecutors.getInstance().ioExecutor().execute(()->{
            Bundle bundle = getArguments();
            String path = bundle.getString("path");
            int id = bundle.getInt("id");
            // The selected flag is set only when the path is non-empty; otherwise the event goes
            // out without setSelected being called.
            DeletePhotoEvent event = new DeletePhotoEvent(id,path);
            try {
                if(!TextUtils.isEmpty(path)){
                    File file =new File(path);
                    // exists() short-circuits, so delete() is attempted only on a present file,
                    // and either failure reports false.
                    event.setSelected(file.exists() && file.delete());
                }
                EventBus.getDefault().post(event);
            }catch (Exception e){
                Timber.d("deleteFile is error %s",e.getMessage());
                // On an exception a fresh event for the same id and path is posted, without a
                // selected value set.
                EventBus.getDefault().post(new DeletePhotoEvent(id,path));
            }
        });
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted from the I/O executor but delivered here on the UI thread, which the toast and
     * dismissal require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeletePhotoEvent event){
        if(event.getSelected()){

            dismissAllowingStateLoss();
            ToastUtils.show("删除成功");

        }else {
            ToastUtils.show("删除失败");
            dismissAllowingStateLoss();
        }
    }
}
