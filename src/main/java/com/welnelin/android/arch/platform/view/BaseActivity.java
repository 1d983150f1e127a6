/*
 * Base class for the app's activities, adding a single hook: every runtime permission result is
 * handled by AppCompatActivity first and then passed, with this activity, to PermissionManager's
 * static handler.
 */
package com.welnelin.android.arch.platform.view;

import androidx.appcompat.app.AppCompatActivity;

import com.welnelin.android.arch.platform.permission.PermissionManager;

/**
 * Activity 的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first, then results go to PermissionManager, as in BaseFragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
