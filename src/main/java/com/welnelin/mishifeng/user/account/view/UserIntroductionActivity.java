/*
 * Lets the user edit a free-text introduction and submit it through UpdateInfoViewModel. The
 * current text comes in the "introduction" intent extra and prefills the input. The toolbar's
 * single menu entry sends the field's text to requestUpdate. onCreate registers the result
 * observer before initView wires the toolbar. On success the observer posts a profile-refresh
 * event, returns the text and the first-complete flag with RESULT_OK, and finishes; on error it
 * only shows the message.
 */
package com.welnelin.mishifeng.user.account.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.common.widget.TextDrawable;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.SettingResult;
import com.welnelin.mishifeng.user.account.viewmodel.UpdateInfoViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.textfield.TextInputEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/user/introduction")
public class UserIntroductionActivity extends MSFBaseActivity {

    private TextInputEditText introductionInput;
    /**
     * Created in onCreate before initView runs, so the menu listener can always reach it.
     */
    private UpdateInfoViewModel updateInfoViewModel;

    private void initView() {
        String intro = getIntent().getStringExtra("introduction");
        introductionInput = findViewById(R.id.et_content);
        introductionInput.setText(intro);
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        // The text navigation icon finishes without calling setResult, so the caller receives the
        // default canceled result and nothing is saved.
        toolbar.setNavigationIcon(new TextDrawable(this, "取消"));
        toolbar.setNavigationOnClickListener((view) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        toolbar.setInnerText(getResources().getString(R.string.user_introduction_title));
        List<SimpleToolbar.MenuEntity> menuEntityList = new ArrayList<>();
        SimpleToolbar.MenuEntity menuEntity = new SimpleToolbar.MenuEntity();
        menuEntity.title = "完成";
        menuEntityList.add(menuEntity);
        toolbar.setMenuEntities(menuEntityList);
        toolbar.setOnMenuItemClickListener((menuItem) -> {
            // The whole current text is sent as-is, including an empty string if the field was
            // cleared.
            String input = introductionInput.getText().toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("introduction", input);
            updateInfoViewModel.requestUpdate(params);
            SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
            // Returning false leaves the click unconsumed; the request's outcome arrives only
            // through the observer registered in onCreate.
            return false;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.user_activity_introduction);
        updateInfoViewModel = new ViewModelProvider(this).get(UpdateInfoViewModel.class);
        updateInfoViewModel.getUpdateResult().observe(this, (resource) -> {
            // Statuses other than SUCCESS and ERROR match no case and are ignored.
            switch (resource.status) {
                case SUCCESS: {
                    EventBus.getDefault().post(new NotifyEvent(-200, new HashMap<String, Object>() {{
                        put("refresh", "profile");
                    }}));
                    // The field is read again here rather than reusing the submitted value, so the
                    // result carries whatever the input holds when success arrives.
                    String introduction = introductionInput.getText().toString();
                    Intent intent = new Intent(this, SettingsActivity.class);
                    intent.putExtra("introduction", introduction);
                    // The cast assumes a successful update always carries a SettingResult as its
                    // data.
                    intent.putExtra("is_first_complete", ((SettingResult) resource.data).isFirstComplete());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
                case ERROR:
                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show();
                    break;
            }
        });
        initView();
    }
}
