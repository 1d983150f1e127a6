/*
 * Runs the edit, report and delete actions offered on article lists and detail screens.
 * handleArticleAction picks a branch by numeric action code. Edit and delete first require a
 * login. Edit either shows an explanatory dialog or opens the publish screen, and report opens the
 * report-reasons page. Delete asks for confirmation through showConfirmDialog, and only then does
 * deleteArticle call the repository. That result is observed on the main thread; on success the
 * activity is closed and a NotifyEvent carrying the caller's params is posted.
 */
package com.welnelin.mishifeng.main.common.article.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.common.article.model.ArticleDelete;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ArticleOperateHelper {

    /**
     * 处理跟文章列表和文章详情相关的交互，比如编辑、举报和删除
     */
    public void handleArticleAction(Activity activity, String articleId, String videoId, String articleSource, int action, HashMap<String, Object> params) {
        // A finishing activity could no longer show dialogs or be finished, so every action is
        // dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Action codes other than the three cases fall through and do nothing.
        switch (action) {
            case -214:
                if (!AccountUtils.isLoggedIn()) {
                    JumpService.startLogin(null);
                    return;
                }

                // For source "1", the dialog has no title change, no negative button (empty text)
                // and a null positive listener, so the button only dismisses it.
                if ("1".equals(articleSource)) {
                    showConfirmDialog(
                            activity,
                            "文章编辑",
                            "乐享官方精选笔记不支持再编辑哦～",
                            "",
                            "我知道啦",
                            null
                    );
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("article_id", articleId);
                    // video_id is put only when non-empty, so the publish screen can tell a video
                    // article from a plain one.
                    if (videoId != null && !TextUtils.isEmpty(videoId)) {
                        bundle.putString("video_id", videoId);
                    }
                    // The publish screen stays closed while AppConst.isPublishing is set, which
                    // prevents two publishes running at once.
                    if (AppConst.isPublishing) {
                        ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                    } else {
                        JumpService.navigate("/publish/article/", bundle);
                    }
                }
                break;
            case -212:
                // Unlike edit and delete, reporting does not check the login first.
                openReportPage(articleId);
                break;
            case -211:
                if (!AccountUtils.isLoggedIn()) {
                    JumpService.startLogin(null);
                    return;
                }

                showConfirmDialog(
                    activity,
                    "",
                    "确认删除这篇觅食笔记吗？",
                    "取消",
                    "确定",
                    (dialog, which) -> {
                        // Deletion starts only from the positive button; cancelling merely
                        // dismisses the dialog.
                        deleteArticle(activity, articleId, params);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                );
                break;
        }
    }

    /**
     * The title is set only when non-empty, and a negative button is added only when its text is
     * non-empty. That button dismisses the dialog and records the click for analytics. The
     * positive button always exists and runs the given listener, or just dismisses when the
     * listener is null.
     */
    private void showConfirmDialog(Activity activity,String title, String content, String negativeBtnTxt, String positiveTxt, DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(!TextUtils.isEmpty(title)){
            builder.setTitle(title);
        }
        builder.setMessage(content);
        if(!TextUtils.isEmpty(negativeBtnTxt)){
            builder.setNegativeButton(negativeBtnTxt,(dialog, which) -> {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
        }

        builder.setPositiveButton(positiveTxt, listener);
        builder.show();
    }


    /**
     * 删除文章
     */

    private void deleteArticle(
        Activity activity,
        String articleId,
        HashMap<String, Object> params) {
        // Only article_id is sent. The caller's params are not part of the request; they are
        // forwarded in the success event.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("article_id", articleId);

        LiveData<Resource<ArticleDelete>> resLiveData = ArticleRepository.getInstance().deleteArticle(paramsMap);

        // LiveData.observeForever must run on the main thread, so posting to the main looper lets
        // this start from any thread. Such an observer is not tied to a lifecycle, so it has to be
        // removed by hand.
        new Handler(Looper.getMainLooper()).post(() ->
                resLiveData.observeForever(new Observer<Resource<ArticleDelete>>() {
                    @Override
                    public void onChanged(Resource<ArticleDelete> resource) {
                        if (resource == null) {
                            return;
                        }

                        // The observer is removed at the first non-LOADING state, so each delete
                        // produces at most one toast and one event.
                        if (resource.status != Resource.Status.LOADING) {
                            resLiveData.removeObserver(this);
                        }

                        switch (resource.status) {
                            case SUCCESS:
                                Timber.d("deleteArticle resource : %s", resource);
                                ToastUtils.showToast("删除成功");
                                // The activity may have finished while the request ran, so it is
                                // checked again before finish.
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                }
                                // Listeners get the caller's original params, so they can drop the
                                // deleted article from their own lists.
                                EventBus.getDefault().post(new NotifyEvent(-216, params));
                                break;
                            case ERROR:
                                ToastUtils.showToast(resource.getMessage());
                                break;
                        }
                    }
                })
        );
    }

    /**
     * Opens the report-reasons screen with only the article id; the login state is not checked.
     */
    private void openReportPage(String articleId){
        Bundle bundle = new Bundle();
        bundle.putString("article_id", articleId);
        JumpService.navigate("/article/report-reasons", bundle);

    }

}
