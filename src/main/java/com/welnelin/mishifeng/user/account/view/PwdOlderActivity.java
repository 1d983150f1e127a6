/*
 * Lets the user change the password by typing the old password and the new one twice, then sends
 * it through SettingsViewModel. onCreate subscribes to the update result before initView builds
 * the toolbar, the three masked inputs and one visibility toggle shared by them. The toolbar menu
 * item runs the local checks in submitChange, and only input that passes them reaches
 * requestUpdate. The observer shows the loading dialog while loading, dismisses it and toasts the
 * server message on error, and on success opens /user/login with the ischangepwd flag and
 * finishes; onDestroy releases the dialog.
 */
package com.welnelin.mishifeng.user.account.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.util.ColorUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.viewmodel.SettingsViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Route(path = "/user/pwdolder")
public class PwdOlderActivity extends MSFBaseActivity {


    private SimpleToolbar toolbar;
    private EditText oldPwdEdit;
    private EditText newPwdEdit, confirmPwdEdit;
    private SettingsViewModel settingsViewModel;
    private ImageView encryptToggle;
    /**
     * Shared by all three inputs; starts false to match the masked transformation initView gives
     * each field.
     */
    private boolean passwordVisible = false;
    /**
     * Created in initView and nulled in onDestroy; the update observer does nothing while this is
     * null.
     */
    private LoadingDialog loadingDialog;

    private void initView(){
        loadingDialog = LoadingDialog.create(this);
        /**导航栏部分*/
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText(getResources().getString(R.string.user_settings_password_title));
        toolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.ic_btn_back));
        // 点击监听事件
        toolbar.setNavigationOnClickListener((view) -> {
            this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // A single menu entry; any tap on it runs submitChange.
        List<SimpleToolbar.MenuEntity> menus = new ArrayList<>();
        SimpleToolbar.MenuEntity menu = new SimpleToolbar.MenuEntity();
        menu.title = "\u5b8c\u6210";
        menu.color = "#FF007AFF";
        menus.add(menu);
        toolbar.setMenuEntities(menus);
        // 顶部完成按钮
        toolbar.setOnMenuItemClickListener((menuItem) -> {
            submitChange();
            SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
            return false;
        });
        /**密码输入框部分*/
        encryptToggle = findViewById(R.id.iv_encrypted);
        oldPwdEdit = findViewById(R.id.edit_older_pwd);
        // Every field starts masked, in step with passwordVisible being false.
        oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdEdit = findViewById(R.id.edit_new_pwd);
        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwdEdit = findViewById(R.id.edit_new_pwd_comfirm);
        confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //点击密码小眼睛，切换表示加密的图片，密码可见则不加密
        encryptToggle.setOnClickListener((view) -> {
            // Reads the state before flipping it: the first tap sees false, reveals all three
            // fields and sets the flag to true, and the next tap masks them again.
            if (passwordVisible) {
                encryptToggle.setImageResource(R.drawable.ic_user_pwd_unencrypted);
                oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                encryptToggle.setImageResource(R.drawable.ic_user_pwd_encrypted);
                oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            passwordVisible = !passwordVisible;
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Checks run in order and the first failure toasts and returns, so one tap gives at most one
     * message and sends nothing. The old password is only checked for emptiness. The new password
     * needs at least 8 characters, so 7 is rejected and 8 passes, which also rejects an empty
     * value. The confirmation must match exactly, case included.
     */
    private void  submitChange(){
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String newPwd2 = confirmPwdEdit.getText().toString();

        if(TextUtils.isEmpty(oldPwd)){
            ToastUtils.showToast("\u8bf7\u8f93\u5165\u65e7\u5bc6\u7801");
            return;
        }

        if (newPwd.length()< 8) {
            ToastUtils.showToast("\u60a8\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u65b0\u8f93\u5165");
            return;
        }

        if(!newPwd2.equals(newPwd)){
            ToastUtils.showToast("\u60a8\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u65b0\u8f93\u5165");
            return;
        }

        HashMap<String, String> p = new HashMap<>();
        // change_type is sent as the string "2", and both copies of the new password go to the
        // server.
        p.put("change_type", String.valueOf(2));
        p.put("old_password", oldPwd);
        p.put("password", newPwd);
        p.put("dbl_password", newPwd2);

        settingsViewModel.requestUpdate(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_change_password_orlder);
        // The observer is bound to this activity's lifecycle, so LiveData delivers results only
        // while the activity is started.
        settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
        settingsViewModel.getUpdateResult().observe(this, (resource) -> {
            // Guards against results arriving after onDestroy has released the dialog.
            if (loadingDialog == null) return;
            switch (resource.status) {
                case LOADING:
                    loadingDialog.showSafely();
                    break;
                case ERROR:
                    loadingDialog.dismissSafely();
                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show();
                    break;
                // The dialog is not dismissed here; finish leads to onDestroy, which dismisses it.
                case SUCCESS:
                    ToastUtils.showToast("\u4fee\u6539\u5bc6\u7801\u6210\u529f");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ischangepwd",true);
                    JumpService.navigate("/user/login",bundle);
                    this.finish();
                    break;
                default:
                    break;
            }
        });
        // Runs after setContentView so every findViewById in initView finds the inflated layout.
        this.initView();
    }

    @Override
    protected void onDestroy() {
        // Dismissing and nulling here makes late update results hit the null guard in the
        // observer.
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
