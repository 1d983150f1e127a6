/*
 * Settings menu for changing the password, offering two routes: with the old password, or by phone
 * verification. onCreate reads the optional "phonenum" extra and then initView wires the toolbar
 * and both entries. The phone route passes the number on to /user/PwdPhone when one is known.
 */
package com.welnelin.mishifeng.user.account.view;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.widget.TitleLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

@Route(path = "/user/passwordsetting")
public class PasswordSettingActivity extends MSFBaseActivity {
    private SimpleToolbar toolbar;
    private TitleLayout olderPasswordLayout;
    private TitleLayout phonePasswordLayout;
    /**
     * Read in onCreate before initView. It may be null when the caller passes no "phonenum" extra.
     */
    private String phoneNum;

    private void initView() {
        toolbar = (SimpleToolbar) findViewById(R.id.toolbar);
        toolbar.setInnerText(getResources().getString(R.string.user_settings_password_title));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        olderPasswordLayout = (TitleLayout) findViewById(R.id.tl_orlder_password);
        // The old-password route opens /user/pwdolder and passes no data.
        olderPasswordLayout.setOnClickListener(v -> {
            JumpService.navigate("/user/pwdolder", Bundle.EMPTY);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        phonePasswordLayout = (TitleLayout) findViewById(R.id.tl_phonenum_password);
        // The number is forwarded under the same "phonenum" key only when non-empty. Otherwise the
        // target screen receives an empty bundle.
        phonePasswordLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(phoneNum)) {
                bundle.putString("phonenum", phoneNum);
            }
            // The route path is case-sensitive and written as "/user/PwdPhone", unlike the
            // lowercase routes elsewhere.
            JumpService.navigate("/user/PwdPhone", bundle);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_password_setting);
        phoneNum = getIntent().getStringExtra("phonenum");
        initView();
    }
}
