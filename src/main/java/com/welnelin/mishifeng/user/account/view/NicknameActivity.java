/*
 * Lets the user edit their nickname and send it to the server through UpdateInfoViewModel.
 * onCreate registers the result observer and then calls initView, which pre-fills the field and
 * wires up the toolbar. The "done" menu item checks the input and calls requestUpdate. On success
 * the observer posts a profile-refresh event, rewrites the stored account JSON with the new
 * nickname, and returns the nickname to the caller as the activity result. On error it shows the
 * server message and keeps the screen open.
 */
package com.welnelin.mishifeng.user.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Account;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.common.widget.TextDrawable;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.SettingResult;
import com.welnelin.mishifeng.user.account.viewmodel.UpdateInfoViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/user/nickname")
public class NicknameActivity extends MSFBaseActivity {
    /**
     * The success handler reads this field again, so the saved and returned nickname is whatever
     * the field holds when the response arrives.
     */
    private EditText nicknameInput;

    /**
     * Created in onCreate before initView runs, so the menu listener can always reach it.
     */
    private UpdateInfoViewModel viewModel;

    private void initView() {
        nicknameInput = (EditText)findViewById(R.id.et_nickname);
        // The field is pre-filled only for a non-empty extra, and the cursor is placed at the end
        // of the existing text.
        String nickname = getIntent().getStringExtra("nickname");
        if(!TextUtils.isEmpty(nickname)){
            nicknameInput.setText(nickname);
            nicknameInput.setSelection(nickname.length());
        }

        SimpleToolbar toolbar = (SimpleToolbar)findViewById(R.id.toolbar);
        // The text navigation icon cancels editing: finish() runs with no result set.
        toolbar.setNavigationIcon(new TextDrawable(this, "取消"));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setInnerText(getResources().getString(R.string.user_nickname_title));
        List<SimpleToolbar.MenuEntity> list = new ArrayList<SimpleToolbar.MenuEntity>();
        SimpleToolbar.MenuEntity menuEntity = new SimpleToolbar.MenuEntity();
        // There is only one menu entry, so the item-click listener below does not check which item
        // was tapped.
        menuEntity.title = "完成";
        list.add(menuEntity);
        toolbar.setMenuEntities(list);
        // Every branch returns false. Empty input is ignored silently, and a single character
        // shows a toast. Any other value is sent as the only entry under the key "nickname".
        toolbar.setOnMenuItemClickListener(menuItem -> {
            String value = nicknameInput.getText().toString();
            if(TextUtils.isEmpty(value)){
                SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
                return false;
            }
            // length() counts UTF-16 units, so one emoji made of a surrogate pair counts as two
            // and passes this check.
            if(value.length() == 1){
                Toast.makeText(this, "至少输入两个字符", Toast.LENGTH_SHORT).show();
                SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
                return false;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("nickname", value);
            viewModel.requestUpdate(params);
            SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
            return false;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_nickname);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);

        // The observer is registered before initView, so a result can never arrive with no handler
        // attached.
        viewModel = new ViewModelProvider(this).get(UpdateInfoViewModel.class);
        viewModel.getUpdateResult().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    // Event code -200 carries refresh=profile so that other screens listening on
                    // the default EventBus can reload the profile.
                    EventBus.getDefault().post(new NotifyEvent(-200, new HashMap<String, Object>(){
                        {
                            put("refresh", "profile");
                        }
                    }));
                    String nickname = nicknameInput.getText().toString();
                    Account account = AccountUtils.getAccount();
                    account.setNickname(nickname);
                    // Stores the whole account as JSON under "user.login", so later reads of the
                    // account see the new nickname.
                    Settings.putString("user.login", new Gson().toJson(account));
                    Intent intent = new Intent(this, SettingsActivity.class);
                    intent.putExtra("nickname", nickname);
                    // resource.data is cast to SettingResult, and its first-completion flag is
                    // passed back next to the nickname.
                    intent.putExtra("is_first_complete", ((SettingResult) resource.data).isFirstComplete());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case ERROR:
                    // Failures only show the message in tv_caution. The user can correct the input
                    // and submit again.
                    TextView textView = (TextView)findViewById(R.id.tv_caution);
                    textView.setText(resource.message);
                    break;
                default:
                    break;
            }
        });
        initView();
    }

}
