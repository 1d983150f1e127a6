/*
 * Base activity that adds a floating browse-countdown task widget, dialog control through
 * EventBus, and Bugtags touch and lifecycle hooks. onCreate reads the countdown flag, duration and
 * task id from string intent extras. onPostCreate then builds the float through
 * toggleCountdownFloat and routes the toolbar's navigation to onBackPressed. When the timer ends,
 * the task id goes to UserTaskViewModel, and its finish result marks the task finished. Back
 * navigation, from the system key or from the float's back image, posts a completion event only
 * when a task id is set and both the timer and the task have finished. EventBus registration lasts
 * from onStart to onDestroy, and the sticky subscribers remove the events they handle.
 */
package com.welnelin.mishifeng.common.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.bugtags.library.Bugtags;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.tracker.TrackerActivity;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.ActivityCollector;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.UserTaskViewModel;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.share.ShareTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MSFBaseActivity extends TrackerActivity {

    /**
     * The window's android.R.id.content frame; it is set in onPostCreate and again in
     * toggleCountdownFloat, and the float is added to it as a direct child.
     */
    public FrameLayout contentLayout;
    /**
     * The floating countdown widget; each toggleCountdownFloat(true) call replaces it, and
     * setmCountdownView can also supply it.
     */
    private View countdownView;

    private boolean showCountdown = false;
    /**
     * Countdown length in seconds. It defaults to 15 unless the browse_duration extra or a sticky
     * event overrides it; 0 or less shows the float without starting a timer.
     */
    private int browseDuration = 15;
    /**
     * -1 means there is no task; while it stays -1, back navigation never posts the completion
     * event.
     */
    private int taskId = -1;

    private UserTaskViewModel userTaskViewModel;
    /**
     * Both flags must be true for the completion event: taskFinished comes from the server result
     * and countdownFinished from the local timer.
     */
    private boolean taskFinished = false;
    private boolean countdownFinished = false;

    private View toolbarView;
    private AlertDialog alertDialog;
    private LoadingDialog loadingDialog;
    private CountDownTimer countDownTimer;

    /**
     * Returns the running timer, or null when none was started or it was cancelled by back
     * navigation or onDestroy.
     */
    public CountDownTimer copyTrackParams() {
        return countDownTimer;
    }

    /**
     * Handles three NotifyEvent codes on the main thread: -274 dismisses the alert dialog and
     * drops it, -294 shows the loading dialog, and -293 hides it only if it is showing; other
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDialog(NotifyEvent event) {
        if (event.getEventType() == -274) {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } else if (event.getEventType() == -294) {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        } else if (event.getEventType() == -293) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    public void hideCountdownView() {
        if (countdownView != null) {
            countdownView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards each touch to Bugtags before normal dispatch and returns the super result
     * unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public void showCountdownView() {
        if (countdownView != null) {
            countdownView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the default back handling: post the completion event if it is due, then hide and
     * cancel the countdown. If the current activity's class name contains MainActivity, it opens
     * the honey level route; otherwise it finishes that activity. It acts on BaseApplication's
     * current activity rather than on this one, and it does nothing more when there is no current
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (taskId != -1) {
            if (taskFinished && countdownFinished) {
                EventBus.getDefault().post(new NotifyEvent(-263));
            }
        }
        hideCountdownView();
        // Nulling the timer makes copyTrackParams return null afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (BaseApplication.getInstance().getCurrentActivity() != null) {
            if (BaseApplication.getInstance().getCurrentActivity().getLocalClassName().contains("MainActivity")) {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.honeyLevelPath));
            } else {
                BaseApplication.getInstance().getCurrentActivity().finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        ActivityCollector.register(this, getClass());

        // Extras arrive as strings. parseBoolean gives false for anything other than "true",
        // ignoring case, and the integer extras throw NumberFormatException when they are not
        // numeric. A missing extra keeps the field's default.
        if (getIntent().getStringExtra("isShowCountdown") != null) {
            showCountdown = Boolean.parseBoolean(getIntent().getStringExtra("isShowCountdown"));
        }
        if (getIntent().getStringExtra("browse_duration") != null) {
            browseDuration = Integer.parseInt(getIntent().getStringExtra("browse_duration"));
        }
        if (getIntent().getStringExtra("task_id") != null) {
            taskId = Integer.parseInt(getIntent().getStringExtra("task_id"));
        }
        if (getIntent().getStringExtra("event_type") != null) {
            Integer.parseInt(getIntent().getStringExtra("event_type"));
        }

        // Created once here and afterwards shown or hidden only through closeDialog events.
        loadingDialog = LoadingDialog.create(this);

        userTaskViewModel = new ViewModelProvider(this).get(UserTaskViewModel.class);
        // Finish result: a finished task sets taskFinished and cancels the timer, and an error
        // shows a toast; null values and other statuses are ignored.
        userTaskViewModel.getFinishResult().observe(this, ret -> {
            if (ret == null) {
                return;
            }
            switch (ret.status) {
                case SUCCESS:
                    if (ret.data.isFinish()) {
                        taskFinished = true;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(ret.message);
                    break;
                default:
                    break;
            }
        });
        // The share-report result, fed by shareTask, can also mark the task finished, but it
        // leaves the timer alone.
        userTaskViewModel.getReceiveResult().observe(this, ret -> {
            if (ret == null) {
                return;
            }
            switch (ret.status) {
                case SUCCESS:
                    if (ret.data.isFinish()) {
                        taskFinished = true;
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(ret.message);
                    break;
                default:
                    break;
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.unregister(this);

        // Removes the float by its tag so the content frame no longer holds it after the activity
        // is gone.
        if (contentLayout != null) {
            if (contentLayout.findViewWithTag("countdownViewTag") != null) {
                contentLayout.removeView(contentLayout.findViewWithTag("countdownViewTag"));
            }
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Because unregistering happens in onDestroy rather than onStop, this activity keeps
        // receiving events while it is in the background.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // By onPostCreate the subclass's onCreate has finished, so its layout, including any
        // toolbar, is already inside the content frame.
        contentLayout = this.findViewById(android.R.id.content);

        // Called with false, this only hides the float, which is still null at this point.
        toggleCountdownFloat(showCountdown);
        if (contentLayout != null) {
            toolbarView = contentLayout.findViewById(R.id.toolbar);
            // Only a SimpleToolbar gets this handler, so its navigation button goes through the
            // same countdown cleanup as the system back key.
            if (toolbarView != null && (toolbarView instanceof SimpleToolbar)) {
                ((SimpleToolbar) toolbarView).setNavigationOnClickListener(v -> {
                    onBackPressed();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check prevents EventBus from throwing on a second registration when onStart runs
        // again after onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sticky, so a publish result posted before this activity registered is still shown when it
     * registers. For code -266 it toasts the publishTip extra, or a default message when that
     * extra is null or empty. The sticky event is removed whatever its code, so no later
     * registration receives it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void publishFinished(NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == -266) {
            String publishTip = notifyEvent.getExtraString("publishTip", null);
            if (TextUtils.isEmpty(publishTip)) {
                ToastUtils.showToastCenter("笔记上传成功了👏", false);
            } else {
                ToastUtils.showToastCenter(publishTip, false);
            }
        }
        EventBus.getDefault().removeStickyEvent(notifyEvent);
    }

    public void setmCountdownView(View mCountdownView) {
        this.countdownView = mCountdownView;
    }

    /**
     * Turns a sticky ShareTask into report parameters: report_scene always, and relation_id only
     * when it is not null. It passes them to the view model and removes the event so it is handled
     * only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void shareTask(ShareTask shareTask) {
        if (shareTask != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("report_scene", shareTask.getReportScene());
            if (shareTask.getRelationId() != null) {
                hashMap.put("relation_id", shareTask.getRelationId());
            }
            userTaskViewModel.setReceiveParams(hashMap);
            EventBus.getDefault().removeStickyEvent(shareTask);
        }
    }

    /**
     * For code -262, and only when the current activity's class name contains MainActivity, the
     * extras' duration and id replace browseDuration and taskId, and the float is rebuilt with a
     * fresh timer. A missing key makes the int unboxing throw NullPointerException. That exception
     * is caught, any values already assigned are kept, and the float is still shown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showTaskFloatView(NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == -262) {
            if (BaseApplication.getInstance().getCurrentActivity().getLocalClassName().contains("MainActivity")) {
                if (notifyEvent.getExtras() != null) {
                    try {
                        browseDuration = (int) notifyEvent.getExtras().get("duration");
                        taskId = (int) notifyEvent.getExtras().get("id");
                        int type = (int) notifyEvent.getExtras().get("type");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                toggleCountdownFloat(true);
            }
        }
        EventBus.getDefault().removeStickyEvent(notifyEvent);
    }

    /**
     * With true, rebuilds the float. Any earlier tagged view is removed first so only one exists,
     * the new one is anchored at the bottom-start corner with 27 dp and 145 dp margins, and any
     * running timer is replaced. With false, it only hides the current float and does not stop its
     * timer.
     */
    public void toggleCountdownFloat(boolean showCountdown) {
        this.showCountdown = showCountdown;
        if (this.showCountdown) {
            contentLayout = this.findViewById(android.R.id.content);
            if (contentLayout.findViewWithTag("countdownViewTag") != null) {
                contentLayout.removeView(contentLayout.findViewWithTag("countdownViewTag"));
            }
            FrameLayout.LayoutParams countdownViewParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            countdownViewParams.gravity = Gravity.START | Gravity.BOTTOM;
            countdownViewParams.setMargins(PhoneUtils.dp2px(this, 27.0f), 0, 0, PhoneUtils.dp2px(this, 145.0f));

            countdownViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            countdownViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            countdownView = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.common_float_view, contentLayout, false);
            TextView rtv_count = countdownView.findViewById(R.id.tv_hint);
            ImageView imgBack = countdownView.findViewById(R.id.img_back);

            // The float's back image repeats onBackPressed's steps inline.
            imgBack.setOnClickListener(v -> {
                if (taskId != -1) {
                    if (taskFinished && countdownFinished) {
                        EventBus.getDefault().post(new NotifyEvent(-263));
                    }
                }
                hideCountdownView();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                if (BaseApplication.getInstance().getCurrentActivity().getLocalClassName().contains("MainActivity")) {
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.honeyLevelPath));
                } else {
                    BaseApplication.getInstance().getCurrentActivity().finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (browseDuration > 0) {
                // Duration in milliseconds with 1 s ticks. For example, 15 s gives 15000 ms, and a
                // tick with 9400 ms left shows 9 because integer division truncates.
                countDownTimer = new CountDownTimer(browseDuration * 1000, 1000) {
                    @SuppressLint("SetTextI18n") @Override public void onTick(long l) {
                        rtv_count.setText("浏览" + (l / 1000) + "s\n涨经验值");
                    }

                    // countdownFinished is set here, but taskFinished waits for the server's
                    // finish result, so back navigation posts the completion event only after
                    // both.
                    @Override public void onFinish() {
                        countdownFinished = true;
                        rtv_count.setText("任务完成");
                        HashMap<String, Object> hashMap = new HashMap<>();
                        // Sends the current taskId, which is still -1 if none was supplied.
                        hashMap.put("task_id", taskId);
                        userTaskViewModel.setFinishParams(hashMap);
                        // The back image becomes visible here, once the timer ends; its starting
                        // visibility comes from the layout.
                        imgBack.setVisibility(View.VISIBLE);
                    }
                };
                countDownTimer.start();
            }

            // The tag lets onDestroy and later toggles find and remove this view.
            countdownView.setTag("countdownViewTag");
            contentLayout.addView(countdownView, countdownViewParams);
            showCountdownView();
        } else {
            hideCountdownView();
        }
    }
}
