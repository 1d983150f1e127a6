/*
 * Shows and edits the user's profile: avatar, pendant, nickname, gender, birthday and
 * introduction. Settings arrive from SettingsViewModel. Nickname and introduction are edited on
 * other screens and come back through onActivityResult. Gender and birthday use dialogs, and the
 * avatar goes through crop and upload. Every change is sent as a one-field map through
 * updateProfileField to UpdateInfoViewModel, whose reply replaces the SettingResult. The
 * profile-status flags in that result decide, in checkTasksAndExit, whether leaving shows the
 * unfinished-task dialog, the success dialog or simply finishes. Event-bus events can also swap
 * the pendant or avatar, or close the screen.
 */
package com.welnelin.mishifeng.user.account.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Account;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.AlbumUtils;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.common.widget.WheelView;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.SettingResult;
import com.welnelin.mishifeng.user.account.model.Settings;
import com.welnelin.mishifeng.user.account.viewmodel.LogoutViewModel;
import com.welnelin.mishifeng.user.account.viewmodel.SettingsViewModel;
import com.welnelin.mishifeng.user.account.viewmodel.UpdateInfoViewModel;
import com.welnelin.mishifeng.user.account.widget.TitleLayout;
import com.welnelin.vendor.RpcEngine;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@Route(path = "/user/profilesettings")
public class ProfileSettingsActivity extends MSFBaseActivity {
    private HexagonImageView avatarView;
    private TitleLayout nameLayout;
    private TitleLayout sexLayout;
    private TitleLayout birthdayLayout;
    private TitleLayout descLayout;
    private UpdateInfoViewModel updateInfoViewModel;
    /**
     * Current profile values: replaced as a whole on a settings SUCCESS, and changed in place by
     * the pickers and result handlers before each server update.
     */
    private Settings settings;

    /**
     * Created again on each tap of the header row; it must outlive the picker because case 18 in
     * onActivityResult reads its photo URI.
     */
    private AlbumUtils albumUtils;
    /**
     * Crop output, set by cases 18 and 19 and read by cases 20 and 69 to show and upload the
     * avatar.
     */
    private Uri imageUri;
    /**
     * Read from the "first" extra. It picks the toolbar mode, shows the intro dialog, and decides
     * whether leaving lists unfinished tasks.
     */
    private boolean isFirstSetup;
    private LoadingDialog loadingDialog;
    private SimpleImageView pendantView;
    /**
     * Pendant URL from the "pendant" extra; used only when the cached account has no pendant URL
     * at all.
     */
    private String pendantUrl;

    /**
     * Registers a one-shot lifecycle callback so the success dialog appears on whichever activity
     * resumes next, posted 200 ms after that resume through the "main" plugin.
     */
    private void showSuccessDialogOnResume() {
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(final Activity activity) {
                super.onActivityResumed(activity);

                try {
                    // The plugin call needs a support fragment manager. Any other activity gets no
                    // dialog, but the callback is still removed.
                    if (activity instanceof FragmentActivity) {
                        RpcEngine.postToMainDelayed(() -> {
                            try {
                                PluginUtils.invokePlugin("main", "showSettingSuccessDialog", ((FragmentActivity) activity).getSupportFragmentManager());
                            } catch (PluginException e) {
                                e.printStackTrace();
                            }
                        }, 200);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Removing itself here makes the callback fire only once; exceptions are caught
                // above, so this line is always reached.
                BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }

    /**
     * Wires the toolbar and every row's click handler; it relies on settings already holding a
     * non-null placeholder, because the handlers read it directly.
     */
    private void initView() {
        loadingDialog = LoadingDialog.create(this);


        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText(getResources().getString(R.string.user_settings_profile_title));
        // In normal mode checkTasksAndExit(false) never shows the task dialog, and the back arrow
        // always ends with finish.
        if (!isFirstSetup) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
            toolbar.setNavigationOnClickListener(v -> {
                //退出
                checkTasksAndExit(false);
                finish();
            });
        } else {
            // In first-setup mode the only exit is the "完成" menu item, which may keep the screen
            // open behind the task dialog.
            List<SimpleToolbar.MenuEntity> menuEntities = new ArrayList<>();
            SimpleToolbar.MenuEntity entity = new SimpleToolbar.MenuEntity();
            entity.title = "完成";
            menuEntities.add(entity);
            toolbar.setMenuEntities(menuEntities);
            toolbar.setOnMenuItemClickListener(item -> {
                //退出
                checkTasksAndExit(true);
                return false;
            });
        }

        RelativeLayout ll_head = findViewById(R.id.ll_head);
        ll_head.setOnClickListener(view -> {
            // A fresh AlbumUtils on each tap means case 18 reads the photo URI of the latest
            // avatar pick.
            albumUtils = new AlbumUtils();
            albumUtils.showAvatarOptions(findViewById(android.R.id.content), settings.getAvatar(), true);
        });
        avatarView = findViewById(R.id.iv_head);
        pendantView = findViewById(R.id.siv_pendant);
        String userPendantUrl = AccountUtils.getAccount().getUserPendantUrl();

        // The account's pendant wins even when it is an empty string; then nothing is shown and
        // the extra is ignored. Only a null account URL falls back to pendantUrl.
        if(userPendantUrl != null){
            if(!TextUtils.isEmpty(AccountUtils.getAccount().getUserPendantUrl())){
                pendantView.setImageURI(Uri.parse(AccountUtils.getAccount().getUserPendantUrl()));
            }
        }else if(pendantUrl != null){
            pendantView.setImageURI(Uri.parse(pendantUrl));
        }
        nameLayout = findViewById(R.id.tl_name);
        nameLayout.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("nickname", settings.getNickname());
            // Request code 998 matches the nickname branch in onActivityResult, which expects
            // "nickname" and "is_first_complete" extras back.
            JumpService.navigateForResult(this, 998, "/user/nickname", bundle);
        });

        sexLayout = findViewById(R.id.tl_sex);
        sexLayout.setOnClickListener(view -> {
            showGenderPicker(view.getContext());
        });

        birthdayLayout = findViewById(R.id.tl_birthday);
        birthdayLayout.setOnClickListener(view -> {
            showBirthdayPicker(view.getContext());
        });

        descLayout = findViewById(R.id.tl_desc);
        descLayout.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("introduction", settings.getIntroduction());
            // Request code 999 matches the introduction branch, which reads "introduction" and
            // "is_first_complete".
            JumpService.navigateForResult(this, 999, "/user/introduction", bundle);
        });

        showCompleteProfileDialog();
    }

    /**
     * Runs on every settings change. Besides updating the rows, it writes the current nickname and
     * avatar, when set, into the cached login account stored under "user.login". Empty values show in gray
     * and filled values in black.
     */
    private void refreshProfileViews() {
        // Null only if a SUCCESS resource carried no data; the rows then keep their previous
        // content.
        if (settings == null) {
            return;
        }

        //更新缓存的用户信息
        Account account = AccountUtils.getAccount();
        // Null values are skipped, so a missing nickname or avatar never clears the cached account
        // field.
        if (settings.getNickname() != null) account.setNickname(settings.getNickname());
        if (settings.getAvatar() != null) account.setAvatar(settings.getAvatar());
        com.welnelin.mishifeng.common.provider.Settings.putString("user.login", new Gson().toJson(account));

        avatarView.post(() -> avatarView.loadImage(settings.getAvatar()));
        nameLayout.setContent(settings.getNickname());

        sexLayout.setContent(settings.getShowGender());
        // Only genders 1 and 2 count as filled in; any other value shows gray.
        if (settings.gender == 1 || settings.gender == 2) {
            sexLayout.setContentColor(R.color.black);
        } else {
            sexLayout.setContentColor(R.color.text_gray);
        }

        birthdayLayout.setContent(settings.getShowBirthday());
        if (TextUtils.isEmpty(settings.birthday)) {
            birthdayLayout.setContentColor(R.color.text_gray);
        } else {
            birthdayLayout.setContentColor(R.color.black);
        }

        descLayout.setContent(settings.getShowIntroduction());
        if (TextUtils.isEmpty(settings.introduction)) {
            descLayout.setContentColor(R.color.text_gray);
        } else {
            descLayout.setContentColor(R.color.black);
        }
    }

    private void showCompleteProfileDialog() {
        if (isFirstSetup) {
            new AlertDialog.Builder(ProfileSettingsActivity.this)
                    .setTitle("完善个人资料")
                    .setMessage("换掉默认头像和昵称，完善性别、生日、个人描述，只要完成这些信息，将能领取新人大礼包哦！！")
                    .setNegativeButton("马上行动起来", null)
                    .create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every code, so imageUri and settings stay
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Codes 18 and 19 start cropping, from the album helper's photo URI and from the
                // returned data URI respectively; the crop output URI is kept for the next result.
                case 18:
                    if (albumUtils != null)
                        imageUri = AlbumUtils.cropImage(this, albumUtils.getPhotoUri());
                    break;
                case 19:
                    if (data != null)
                        imageUri = AlbumUtils.cropImage(this, data.getData());
                    break;
                // Both codes are handled as the finished crop. The avatar is shown and stored in
                // settings before the upload succeeds.
                case 20:
                case 69:
                    // Null when no crop was started in this activity instance; nothing is shown or
                    // uploaded then.
                    if (imageUri != null) {
                        avatarView.post(() -> avatarView.loadImage(imageUri.toString()));
                        settings.setAvatar(imageUri.toString());
                        //头像上传
                        uploadAvatar(imageUri);
                    }
                    break;
                case 998: {
                    String newNick = data.getStringExtra("nickname");
                    boolean isFirstComplete = data.getBooleanExtra("is_first_complete", false);
                    // The sub-screen's flag overwrites the stored one; a missing extra resets it
                    // to false, which later keeps the success dialog from showing.
                    updateInfoViewModel.getSettingResult().setFirstComplete(isFirstComplete);
                    settings.setNickname(newNick);
                    // The nickname task is marked done locally only for a non-empty result; an
                    // empty one leaves the flag as it was.
                    if (!TextUtils.isEmpty(newNick)) {
                        updateInfoViewModel.getSettingResult().getProfileStatus().setNickname(true);
                    }
                    refreshProfileViews();
                }
                break;
                case 999: {
                    String newIntro = data.getStringExtra("introduction");
                    boolean isFirstComplete = data.getBooleanExtra("is_first_complete", false);
                    updateInfoViewModel.getSettingResult().setFirstComplete(isFirstComplete);
                    settings.setIntroduction(newIntro);
                    // Same rule as the nickname branch: only a non-empty introduction sets the
                    // task flag.
                    if (!TextUtils.isEmpty(newIntro)) {
                        updateInfoViewModel.getSettingResult().getProfileStatus().setIntroduction(true);
                    }
                    refreshProfileViews();
                }
                break;
            }
        }
    }

    /**
     * super is not called, so the system never finishes the activity by itself. In first-setup
     * mode only checkTasksAndExit decides whether to leave.
     */
    @Override
    public void onBackPressed() {
        if (isFirstSetup) {
            checkTasksAndExit(true);
        } else {
            checkTasksAndExit(false);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_settings_profile);
        // Registered before anything else so onNotifyEvent can receive events; it is unregistered
        // in onDestroy.
        EventBus.getDefault().register(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);

        // Defaults to false, giving the normal back-arrow mode.
        isFirstSetup = getIntent().getBooleanExtra("first", false);
        pendantUrl = getIntent().getStringExtra("pendant");

        SettingsViewModel settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
        settingsViewModel.getSettingsResult().observe(this, resource -> {
            // loadingDialog is null before initView and after onDestroy; results arriving then are
            // dropped entirely, including any settings data.
            if(loadingDialog == null)return;

            switch (resource.status) {
                case LOADING:
                    loadingDialog.showSafely();
                    break;
                case SUCCESS:
                    // Replaces the placeholder built below, then redraws every row.
                    settings = (Settings) resource.data;
                    loadingDialog.dismissSafely();
                    refreshProfileViews();
                    break;
                case ERROR:
                    loadingDialog.dismissSafely();
                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show();
                    break;
            }
        });
        // The request is issued before the placeholder settings is assigned; the SUCCESS branch is
        // what later replaces that placeholder.
        settingsViewModel.requestSettings();

        LogoutViewModel logoutViewModel = new ViewModelProvider(this).get(LogoutViewModel.class);
        updateInfoViewModel = new ViewModelProvider(this).get(UpdateInfoViewModel.class);
        updateInfoViewModel.getUpdateResult().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    //通知刷新个人资料
                    EventBus.getDefault().post(new NotifyEvent(-200, new HashMap<String, Object>(){{put("refresh", "profile");}}));

                    if(loadingDialog == null)return;

                    //用来判断状态
                    updateInfoViewModel.setSettingResult((SettingResult) resource.data);
                    loadingDialog.dismissSafely();
                    break;
                case ERROR:
                    if(loadingDialog != null) loadingDialog.dismissSafely();
                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show();
                    break;
            }
        });

        // Placeholder so the click handlers and refreshProfileViews have an object before the
        // request returns.
        settings = new Settings();

        initView();
        refreshProfileViews();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching views of a destroyed activity.
        EventBus.getDefault().unregister(this);

        if(loadingDialog != null){
            // The field is nulled so later observer callbacks see null and stop early.
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        // Event -288 replaces the pendant from the "pendantUrl" extra, -289 reloads the avatar
        // from "avatar", and -202 closes the screen unless it is already finishing.
        if (event.getEventType() == -288) {
            Map<String, Object> extra = event.getExtras();
            String pendantUrl = (String) extra.get("pendantUrl");
            pendantView.setImageURI(Uri.parse(pendantUrl));
        }else if(event.getEventType() == -289){
            //更改头像
            Map<String, Object> extra = event.getExtras();
            String avatar = (String)extra.get("avatar");
            avatarView.post(() -> avatarView.loadImage(avatar));
        }else if(event.getEventType() == -202){
            if(!isFinishing()){
                finish();
            }
        }
    }

    /**
     * 需要完成的任务
     */
    private void checkTasksAndExit(boolean exitCheck) {
        // Collects one line per unfinished task from the five profile-status flags of the latest
        // SettingResult.
        StringBuffer failedText = new StringBuffer();
        if (!updateInfoViewModel.getSettingResult().getProfileStatus().isAvatar()) {
            failedText.append("修改默认头像" + "\n");
        }
        if (!updateInfoViewModel.getSettingResult().getProfileStatus().isNickname()) {
            failedText.append("修改默认昵称" + "\n");
        }
        if (!updateInfoViewModel.getSettingResult().getProfileStatus().isGender()) {
            failedText.append("性别填写" + "\n");
        }
        if (!updateInfoViewModel.getSettingResult().getProfileStatus().isBirthday()) {
            failedText.append("生日填写" + "\n");
        }
        if (!updateInfoViewModel.getSettingResult().getProfileStatus().isIntroduction()) {
            failedText.append("完成个人描述" + "\n");
        }
        // There are three outcomes. With tasks missing and exitCheck set, a dialog opens and the
        // screen stays unless the user gives up. With tasks missing and no exitCheck, nothing
        // happens here and the caller finishes. With no tasks missing, the screen finishes,
        // running the success flow first when isFirstComplete is set.
        if (!failedText.toString().isEmpty() && exitCheck) {
            String showText = "加油！还差一点就能领取礼包啦" + "\n\n" + failedText.toString();
            SpannableString spannableString = new SpannableString(showText);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FDCC02"));
            // The span covers characters 0 to 14, exactly the 14-character header
            // "加油！还差一点就能领取礼包啦", so only the header is yellow and the task list keeps the default
            // color.
            spannableString.setSpan(span, 0, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            SpannableString negBtnText = new SpannableString("暂时放弃");
            negBtnText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), 0, negBtnText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            new AlertDialog.Builder(ProfileSettingsActivity.this)
                    .setTitle("新手任务")
                    .setMessage(spannableString)
                    .setNegativeButton(negBtnText, (dialogInterface, i) -> {
                        // The reminder callback is registered before finish so it catches the
                        // activity that resumes once this one closes.
                        showRemindOnResume();
                        finish();
                    })
                    .setPositiveButton("继续填写", null)
                    .create().show();
        }else if(failedText.toString().isEmpty()){
            //保存填写完成
            if(updateInfoViewModel.getSettingResult().isFirstComplete()){
                // The completion flag is saved before the success dialog is scheduled and the
                // screen closes.
                PreferenceUtils.putBoolean2("REGISTER_PROFILE_COMPLETE", true);
                //弹框
                showSuccessDialogOnResume();
                finish();
            }else{
                //退出
                finish();
            }
        }
    }

    /**
     * A one-shot callback like showSuccessDialogOnResume. It acts only when the resumed activity's
     * content view has a window token. It resets a negative stored remind time to 0 before asking
     * the "main" plugin for the reminder. For example, a stored -5 becomes 0, while 0 or a
     * positive value is left alone.
     */
    private void showRemindOnResume() {
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(final Activity activity) {
                super.onActivityResumed(activity);

                try {
                    View content = activity.findViewById(android.R.id.content);
                    if (content.getWindowToken() != null) {
                        RpcEngine.postToMainDelayed(() -> {
                            try {
                                long remindTime = PreferenceUtils.getLong("SettingRemindTime", 0L);
                                if (remindTime < 0) {
                                    PreferenceUtils.putLong2("SettingRemindTime", 0L);
                                }
                                PluginUtils.invokePlugin("main", "showSettingRemind", activity);
                            } catch (PluginException e) {
                                e.printStackTrace();
                            }
                        }, 200);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }

    /**
     * Turns the cropped image URI into a local file, uploads it, and sends the returned "key" as
     * the new avatar. The loading dialog stays up until the update observer or a failure branch
     * dismisses it.
     */
    private void uploadAvatar(Uri uri) {
        loadingDialog.showSafely();

        Cursor cursor = null;
        try {
            if (uri == null) {
                if(loadingDialog != null) loadingDialog.dismissSafely();
                return;
            }
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            File file;
            // The path comes from the MediaStore DATA column of the first row; when the query
            // gives no cursor or no row, the URI's own path is used instead.
            if (cursor != null && cursor.moveToFirst()) {
                String imagePath = cursor.getString(cursor
                        .getColumnIndex(filePathColumn[0]));
                file = new File(imagePath);
            } else {
                file = new File(uri.getPath());
            }
            if (file.exists()) {
                HttpUtils.uploadFile(null, file, 2, (success, code, message, data) -> {
                    // A failed upload only logs the code and dismisses the dialog; the avatar
                    // already shown locally is not reverted.
                    if(!success){
                        Timber.d(code);
                        if(loadingDialog != null) loadingDialog.dismissSafely();
                        return;
                    }
                    try {
                        //上传成功
                        updateProfileField("avatar", data.optString("key"));

                    } catch (Throwable e) {
                        Timber.d("file upload failed: %s", e.getMessage());

                    }
                });
            } else {
                if(loadingDialog != null) loadingDialog.dismissSafely();
                ToastUtils.showToast("文件读取失败");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if(loadingDialog != null) loadingDialog.dismissSafely();
        } finally {
            // Runs on every path, including the early return for a null URI, where cursor is still
            // null.
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Opens a date dialog seeded from the stored birthday, with values outside the expected range
     * clamped; a picked date is formatted, shown, and sent as the "birthday" field.
     */
    private void showBirthdayPicker(Context context) {
        Calendar c = Calendar.getInstance();

        String birthday = settings.getBirthday();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Expects "yyyy-MM-dd". Unparseable text falls back to 1990-01-01, so the dialog opens
            // on that date.
            c.setTime(format.parse(birthday));
        } catch (ParseException e) {
            //try 90
            try {
                c.setTime(format.parse("1990-01-01"));
            } catch (ParseException e2) {
                Timber.e(e2, "parse date error");
            }
        }

        int dialogSelectYear = c.get(Calendar.YEAR);
        // Clamps the seed year to 1900 to 2100. For example, a stored 1850-05-01 opens the dialog
        // at 1900.
        if (dialogSelectYear < 1900) {
            dialogSelectYear = 1900;
        } else if (dialogSelectYear > 2100) {
            dialogSelectYear = 2100;
        }

        int dialogSelectMonth = c.get(Calendar.MONTH);
        // Calendar months are zero-based, 0 to 11, so this clamp keeps the value in that range for
        // the dialog.
        if (dialogSelectMonth < 0) {
            dialogSelectMonth = 0;
        } else if (dialogSelectMonth >= 12) {
            dialogSelectMonth = 11;
        }
        int month = dialogSelectMonth;
        int dialogSelectDay = c.get(Calendar.DAY_OF_MONTH);

        Calendar minCalendar = Calendar.getInstance();
        minCalendar.set(1900, 1, 1);
        long minTimeStamp = minCalendar.getTimeInMillis();

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(2100, 12, 31);
        long maxTimeStamp = maxCalendar.getTimeInMillis();

        // 初始化Picker
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.userDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int dialogSelectedYear, int dialogSelectedMonth, int dialogSelectedDay) {
                // Day and month are zero-padded to two digits, and the month index is shifted by
                // one. For example, year 1995, month index 2 and day 7 give "1995-03-07".
                String hours = dialogSelectedDay < 10 ? "0" + dialogSelectedDay : "" + dialogSelectedDay;
                String months = dialogSelectedMonth < 9 ? "0" + (dialogSelectedMonth + 1) : "" + (dialogSelectedMonth + 1);
                String resultDate = dialogSelectedYear + "-" + months + "-" + hours;

                // Local settings and rows change before the server update is sent, so a failed
                // update still leaves the new date on screen.
                settings.setBirthday(resultDate);
                refreshProfileViews();

                //update info task
                updateProfileField("birthday", settings.getBirthday());
            }
        }, dialogSelectYear, month, dialogSelectDay);

        // Any exception from the bounds or from show is only printed, and the dialog may then not
        // appear.
        try {
            // 此方法设置年月日显示的最小值
            datePickerDialog.getDatePicker().setMinDate(minTimeStamp);
            // 此方法设置年月日显示的最大值
            datePickerDialog.getDatePicker().setMaxDate(maxTimeStamp);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call sends a map holding exactly one field; the reply arrives through the
     * getUpdateResult observer set up in onCreate.
     */
    private void updateProfileField(String field, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(field, value);
        updateInfoViewModel.requestUpdate(map);
    }

    private void showGenderPicker(Context context) {
        // A one-element array, because the anonymous listeners can only capture effectively final
        // locals yet must update the choice.
        int[] selected = new int[1];
        String[] sexes = context.getResources().getStringArray(R.array.user_sex);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View wheelView = View.inflate(context, R.layout.common_dialog_wheel, null);
        WheelView finalWheelView = wheelView.findViewById(R.id.wv_sex);
        finalWheelView.setItems(Arrays.asList(sexes));
        finalWheelView.setOffset(1);
        finalWheelView.setSeletion(settings.getGender() - 1);
        // Starts as the current gender, so confirming without scrolling sends the same value
        // again; for example, gender 1 is resent as "1".
        selected[0] = settings.getGender();
        finalWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selected[0] = selectedIndex;
            }
        });
        builder.setTitle("请选择");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After scrolling, selected holds the wheel's reported index. Index 3 is sent as
                // gender 2, and every other index is sent unchanged.
                if (selected[0] == 3) {//选中索引3按性别2处理
                    selected[0] = 2;
                }
                // Settings and rows update before the "gender" field is sent to the server.
                settings.setGender(selected[0]);
                refreshProfileViews();
                updateProfileField("gender", String.valueOf(settings.getGender()));
            }
        });
        builder.setView(wheelView);
        builder.show();
    }
}
