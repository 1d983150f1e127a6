/*
 * Hosts one page of the video editor inside VideoEditActivity, chosen by an index argument.
 * onViewCreated pulls the matching media item and the video parameters from the activity and
 * configures the edit view. Lifecycle events, visibility changes and activity results are then
 * forwarded to that view, each behind a null check because the view stays null when the fragment
 * is restored from saved state.
 */
package com.welnelin.mishifeng.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.svideo.base.MediaInfo;
import com.aliyun.svideo.editor.view.AlivcEditView;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.publish.R;

import java.io.File;

/**
 * 视频编辑页面视图
 */

public class VideoEditFragment extends TrackerVisibleFragment {
    /**
     * The index selects which entry of the host activity's media list this page edits.
     */
    public static VideoEditFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        VideoEditFragment fragment = new VideoEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AlivcEditView editView;
    public int pageIndex;
    public Uri projectUri;

    @Override
    public void trackVisibility(boolean visible) {
        super.trackVisibility(visible);
        // Pauses the editor when the page becomes invisible and resumes it when the page becomes
        // visible again.
        if (visible) {
            if (editView != null) {
                editView.onResume();
            }
        } else if (editView != null) {
            editView.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (editView != null) {
            editView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_fragment_video_edit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editView != null) {
            editView.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (editView != null) {
            editView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (editView != null) {
            editView.onStop();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When recreated from saved state, setup is skipped entirely, leaving editView and
        // projectUri null and turning every forwarded call into a no-op.
        if (savedInstanceState != null) {
            return;
        }

        editView = view.findViewById(R.id.alivc_edit_view);
        pageIndex = getArguments().getInt("index");
        // Requires the host to be VideoEditActivity, with a media list that has an entry at
        // pageIndex.
        MediaInfo mediaInfo = (MediaInfo) (((VideoEditActivity) getActivity()).getMediaList().get(pageIndex));
        // The project path is wrapped as a file URI for the editor.
        projectUri = Uri.fromFile(new File(mediaInfo.projectUri));
        editView.setIndex(pageIndex);
        editView.setParam(((VideoEditActivity) getActivity()).getVideoParam(), projectUri, false, true);
        editView.setReplaceMusic(true);
        editView.setHasRecordMusic(false);
        // The finish listener is empty, so finishing an edit triggers nothing in this fragment.
        editView.setmOnFinishListener((param) -> {

        });
    }
}
