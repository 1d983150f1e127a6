/*
 * Developer settings screen registered with ARouter under "/common/laboratory". It shows its
 * preference fragment only when the intent's "action.optional.type" extra is "laboratory", and
 * finishes at once otherwise. The fragment loads its entries from an XML resource, seeds the
 * switches and proxy field from Laboratory, and handles changes and clicks itself. Returning true
 * from onPreferenceChange lets the framework keep a value for Laboratory to read, while the URL
 * entry returns false.
 */
package com.welnelin.mishifeng.common.laboratory;

import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/common/laboratory")
public class LaboratoryActivity extends BaseActivity {

    /**
     * One listener object serves every entry and dispatches on the preference key, which must
     * match the XML and the keys Laboratory reads.
     */
    public static class LaboratoryFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.laboratory);
            initPreferences();
        }

        private void initPreferences() {
            // bug-tags(toggle)
            SwitchPreference bugTags = (SwitchPreference) findPreference("key_bug_tags_enable");
            // Seeding from Laboratory makes the switch show the same default, true here, that
            // readers fall back on.
            bugTags.setChecked(Laboratory.isBugTagsEnabled());
            bugTags.setOnPreferenceChangeListener(this);
            // web-view-打开指定URL(text)
            Preference webViewURL = findPreference("key_web_view_open_url");
            webViewURL.setOnPreferenceChangeListener(this);
            // A click on the URL entry falls to the default case of onPreferenceClick; the URL is
            // acted on only when a new value is submitted.
            webViewURL.setOnPreferenceClickListener(this);
            // web-view-debug(toggle)
            SwitchPreference debugSlaver = (SwitchPreference) findPreference("key_web_view_debug_enable");
            debugSlaver.setChecked(Laboratory.isWebViewDebugEnabled());
            debugSlaver.setOnPreferenceChangeListener(this);
            // web-view-console-log-enable(toggle)
            SwitchPreference webConsole = (SwitchPreference) findPreference("key_web_view_console_enable");
            webConsole.setChecked(Laboratory.isWebViewConsoleEnabled());
            webConsole.setOnPreferenceChangeListener(this);
            // web-view-clear-state(trigger)
            Preference webClearState = findPreference("key_web_view_clear_data");
            webClearState.setOnPreferenceClickListener(this);
            // net-proxify-enable(toggle)
            Preference proxifyEnabled = findPreference("key_net_proxy_enable");
            proxifyEnabled.setOnPreferenceChangeListener(this);
            // net-proxify-info(EditText)
            EditTextPreference proxifyInfo = (EditTextPreference) findPreference("key_net_proxy_info");
            // Shows the stored proxy text, or the default template when nothing non-empty is
            // stored.
            proxifyInfo.setText(Laboratory.getString("key_net_proxy_info", Laboratory.getNetProxyInfo()));
            proxifyInfo.setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            // A preference without a key would make this String switch throw NullPointerException;
            // every entry wired above has a key.
            switch (key) {
                case "key_web_view_open_url": {
                    try {
                        // The text is parsed and re-serialised as a URI before
                        // JumpService.openScheme; any Throwable from either step shows an
                        // invalid-URL dialog.
                        JumpService.openScheme(Uri.parse(String.valueOf(newValue)).toString());
                    } catch (Throwable e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("无效URL");
                        builder.show();
                    }
                    // Returning false keeps the typed URL from being stored, so the field works as
                    // a launcher.
                    return false;
                }
                default:
                    return true;
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            switch (key) {
                case "key_web_view_clear_data": {
                    try {
                        // A short-lived WebView is created only to call the clearing methods and
                        // is destroyed straight after. clearCache(true) also removes disk files,
                        // and any errors are ignored.
                        WebView webView = new WebView(getActivity());
                        webView.clearHistory();
                        webView.clearCache(true);
                        webView.destroy();
                    } catch (Throwable ignore) {

                    }
                    // Returning true marks the click as handled.
                    return true;
                }
                default:
                    return true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laboratory);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is expected to be non-null once the toolbar is set as the action
        // bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        String type = getIntent().getStringExtra("action.optional.type");
        // Mapping a missing extra to "" keeps the String switch from throwing and sends it to
        // finish().
        if (TextUtils.isEmpty(type)) {
            type = "";
        }
        switch (type) {
            case "laboratory": {
                PreferenceFragment fragment = new LaboratoryFragment();
                Bundle bundle = new Bundle();
                // The fragment's arguments carry "extra.optional.type" from the intent, which may
                // be null.
                bundle.putString("extra.optional.type", getIntent().getStringExtra("extra.optional.type"));
                fragment.setArguments(bundle);
                // replace() removes any fragment already in the container, such as one restored
                // after recreation, before adding the new one.
                getFragmentManager().beginTransaction().replace(R.id.laboratory_container, fragment).commit();
                break;
            }
            default: {
                finish();
                break;
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
        // Both branches record the menu click for analytics after choosing the result.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return onOptionsItemSelected;
    }
}
