/*
 * open(type) routes to "/common/laboratory" with the "action.optional.type" extra and returns the
 * intent recorded as started. That intent then builds the LaboratoryActivity, so each test sees
 * the intent that routing produces. With "laboratory" the screen shows a preference fragment. One
 * switch writes the WebView debug flag that Laboratory reads. A URL entered there opens the
 * browser without being kept. Any other type closes the screen at once.
 */
package com.welnelin.mishifeng.common.laboratory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import androidx.appcompat.app.AppCompatActivity;

import com.welnelin.android.browser.view.WebBrowserActivity;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.RouteMapped;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaboratoryActivityTest {

    private static Intent open(String type) {
        // A set-up host activity, from whose shadow the started intent is read back.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("action.optional.type", type);
        JumpService.navigate("/common/laboratory", extras);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void aSwitchOnTheScreenSetsWhatLaboratoryReads() {
        LaboratoryActivity activity = Robolectric.buildActivity(LaboratoryActivity.class, open("laboratory")).setup().get();
        // A framework PreferenceFragment, so it is looked up through getFragmentManager by its
        // container id.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.laboratory_container);
        SwitchPreference debug = (SwitchPreference) fragment.findPreference("key_web_view_debug_enable");
        // Checked first, so the later true must come from the switch.
        assertFalse(Laboratory.isWebViewDebugEnabled());

        // Setting the switch writes its preference, and Laboratory reads the new value at once.
        debug.setChecked(true);

        assertTrue(Laboratory.isWebViewDebugEnabled());
    }

    @Test
    public void aURLEnteredOnTheScreenOpensInTheBrowserAndIsNotKept() {
        LaboratoryActivity activity = Robolectric.buildActivity(LaboratoryActivity.class, open("laboratory")).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.laboratory_container);
        EditTextPreference url = (EditTextPreference) fragment.findPreference("key_web_view_open_url");
        String page = RouteMapped.buildUrl("/files/activity/food-festival.html");

        // Calling the change listener directly stands in for typing a URL. Returning false tells
        // the preference not to store the value.
        assertFalse(url.getOnPreferenceChangeListener().onPreferenceChange(url, page));

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser must be started with the entered page as its "url" extra.
        assertEquals(page, browser.getStringExtra("url"));
    }

    @Test
    public void anotherTypeClosesTheScreen() {
        LaboratoryActivity activity = Robolectric.buildActivity(LaboratoryActivity.class, open("debug")).setup().get();
        // The "debug" type leaves the activity finishing right after setup.
        assertTrue(activity.isFinishing());
    }
}
