/*
 * Hosts the web page given by the url extra in a single fragment. Article, profile, comment and
 * theme-detail paths get MainWebFragment, and any other path gets the generic WebBrowserFragment.
 * All intent extras become the fragment's arguments, and a missing url closes the activity
 * straight away.
 */
package com.welnelin.mishifeng.main.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.browser.WebBrowser;
import com.welnelin.android.browser.view.WebBrowserFragment;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.main.R;
import com.gyf.immersionbar.ImmersionBar;

import timber.log.Timber;

@Route(path = "/main/browser")
public class MainWebActivity extends MSFBaseActivity {
    private static final String TAG = MainWebActivity.class.getSimpleName();

    private Fragment fragment;

    @Override
    public void onBackPressed() {
        // When the fragment is a WebBrowser and isAvailable() returns true, the back press is
        // consumed and the activity stays open.
        if (null != fragment && fragment instanceof WebBrowser) {
            boolean success = ((WebBrowser) fragment).isAvailable();
            if (success) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        String url = "";

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            // getExtras() can return null, which the check before setArguments handles.
            args = intent.getExtras();
        }
        if (TextUtils.isEmpty(url)) {
            Timber.tag(TAG).w("'url' must not be null.");
            finish();
            return;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null) {
            path = "";
        }
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
        // A plain substring test on the path: a url whose path is /article/12 gets
        // MainWebFragment, and so would any path that merely contains one of these words.
        if (path.contains("article") || path.contains("profile") || path.contains("comment") || path.contains("theme-detail")) {
            fragment = new MainWebFragment();
            setContentView(R.layout.main_activity_web);
        } else {
            fragment = new WebBrowserFragment();
            setContentView(R.layout.main_activity_web);
        }

        // After recreation the fragment manager has already restored the old fragment into the
        // container. That fragment is reused and the new instance is dropped, so no second copy is
        // added.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (restored != null) {
            fragment = restored;
            return;
        }

        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content_container, fragment);
        ft.commit();

    }

    @Override
    public  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
