/*
 * Hosts a WebBrowserFragment in R.id.content_container, reached through the route "/browser/view".
 * onCreate requires a non-empty "url" extra and passes all intent extras to the fragment as its
 * arguments. If the FragmentManager has already restored a fragment, onCreate reuses it instead of
 * adding another. onBackPressed asks that fragment first and falls through to the default back
 * handling only when the fragment does not take the press.
 */
package com.welnelin.android.browser.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.browser.R;
import com.welnelin.android.browser.WebBrowser;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.gyf.immersionbar.ImmersionBar;

import timber.log.Timber;

@Route(path = "/browser/view")
public class WebBrowserActivity extends MSFBaseActivity {

    private static final String TAG = WebBrowserActivity.class.getSimpleName();

    /**
     * Set in onCreate to either the restored fragment or the new one. It stays null if onCreate
     * finished early because the url was missing.
     */
    private Fragment fragment;

    @Override
    public void onBackPressed() {
        // When the hosted WebBrowser's isAvailable() returns true, the press is consumed here and
        // the activity stays open.
        if (fragment != null && fragment instanceof WebBrowser) {
            if (((WebBrowser) fragment).isAvailable()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_activity_web);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ImmersionBar.with(this)
                    .init();
        }

        Intent intent;
        String url = "";
        Bundle extras = new Bundle();
        intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            extras = intent.getExtras();
        }

        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so in either
        // case the activity closes without adding a fragment.
        if (TextUtils.isEmpty(url)) {
            Timber.tag(TAG).w("'url' must not be null.");
            finish();
            return;
        }

        // After recreation the FragmentManager has already re-added the fragment, so adding a new
        // one here would stack two fragments in the container.
        fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (fragment != null) {
            return;
        }

        fragment = new WebBrowserFragment();
        // The whole extras Bundle, "url" included, becomes the fragment's arguments.
        if (extras != null) {
            fragment.setArguments(extras);
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
