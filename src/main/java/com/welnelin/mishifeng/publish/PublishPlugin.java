/*
 * Publishing entry points that a plugin framework calls by the names given in @Action. init
 * registers the instance with EventBus, which delivers NotifyEvent to onNotifyEvent on the main
 * thread. showPublishDialogWithBundle blocks a second publish while AppConst.isPublishing is set,
 * and otherwise routes to the entrance or the article screen. startVideoEditActivity forwards its
 * arguments to VideoEditActivity.launch.
 */
package com.welnelin.mishifeng.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.video.VideoEditActivity;

import org.cn.plugin.Action;
import org.cn.plugin.Plugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishPlugin implements Plugin {
    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }


    @Action(value = "showPublishDialogWithBundle")
    public void getShowPublishDialog(Bundle bundle, Activity activity) {
        // A null activity returns before any toast, navigation or animation.
        if (activity == null) return;
        // A missing key reads as false, which sends the user to the article route.
        boolean isHome = bundle.getBoolean("publish_entrance", false);
        if (isHome) {
            if (AppConst.isPublishing) {
                ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
            } else {
                JumpService.navigateLoginRequired("/publish/entrance", bundle, true);
            }
        } else {
            if (AppConst.isPublishing) {
                ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
            } else {
                JumpService.navigateLoginRequired("/publish/article/", bundle, true);
            }
        }
        // Runs in every branch, including the ones that only show the toast.
        activity.overridePendingTransition(R.anim.main_activity_push_up_open,
                R.anim.main_activity_exit_hold);
    }

    @Action(value = "startVideoEditActivity")
    public void startVideoEditActivity(Context context, AlivcEditInputParam alivcEditInputParam, Bundle bundle){
        VideoEditActivity.launch(context, alivcEditInputParam, bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent notifyEvent) {

    }
}
