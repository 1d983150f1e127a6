/*
 * Shows a bottom sheet that asks whether to delete one image file, deletes it on an I/O thread and
 * reports the outcome through the default EventBus. newInstance stores the position and path as
 * arguments, and the delete button runs deleteFile, which posts a DeletePhotoEvent saying whether
 * the file was removed. The fragment is registered from attach to detach, so its own onEventDelete
 * gets that event on the main thread, shows a toast and closes the sheet. Other subscribers, such
 * as the gallery screen, get the same event.
 */
package com.welnelin.mishifeng.publish.view.gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welnelin.android.arch.platform.executor.TaskExecutors;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.event.DeletePhotoEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class DeleteBottomDialogFragment extends BottomSheetDialogFragment {
    /**
     * The position is stored under key "id"; the gallery passes the item's id here and later
     * matches the event's position against item ids.
     */
    public static DeleteBottomDialogFragment newInstance(int position, String path) {
        DeleteBottomDialogFragment fragment = new DeleteBottomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", position);
        bundle.putString("path",path);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window =dialog.getWindow();
        // Let touches outside reach the window behind and drop the dimmed background.
        window.setFlags(32, 32);
        window.clearFlags(2);
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.publish_custom_bottom_sheet_dialogt_heme);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publish_fragment_delete_dialog, container, false);
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> deleteFile());
        view.findViewById(R.id.tv_cancle).setOnClickListener((view1)-> dismiss());
        return view;
    }

    /**
     * The arguments are read inside the task on the I/O executor, not before it is queued, so the
     * file work never runs on the UI thread.
     */
    private void deleteFile() {
        TaskExecutors.getInstance().ioExecutor().execute(()->{
            Bundle bundle = getArguments();
            String path = bundle.getString("path");
            int id = bundle.getInt("id");
            DeletePhotoEvent event = new DeletePhotoEvent(id,path);
            try {
                // A null or empty path skips deletion, and the event is posted without setSelected
                // being called.
                if(!TextUtils.isEmpty(path)){
                    File file =new File(path);
                    // exists() is checked first, so delete() runs only on a file that is present;
                    // a missing file and a refused delete both give false.
                    event.setSelected(file.exists() && file.delete());
                }
                EventBus.getDefault().post(event);
            }catch (Exception e){
                Timber.d("deleteFile is error %s",e.getMessage());
                // After an exception a new event with the same id and path is posted, so no
                // selected flag from the failed attempt is carried over.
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
     * MAIN mode delivers the event on the UI thread even though it is posted from the I/O
     * executor, so dismissing and toasting here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeletePhotoEvent event){
        if(event.getSelected()){
            // The state-loss variant is used because the event can arrive after the host has saved
            // its state.
            dismissAllowingStateLoss();
            ToastUtils.show("删除成功");
        }else {
            ToastUtils.show("删除失败");
            dismissAllowingStateLoss();
        }
    }
}
