/*
 * Runs UpdateManager against the releases seeded in ApiTestServer. The version the client reports
 * is set through the second argument of HttpUtils.initClient. A manual check from an older version
 * shows the newest release in a dialog with no way to close it, and a click downloads and installs
 * the package. A silent check reports a new version only the first time. A current version gets a
 * toast instead of a dialog. Server replies arrive asynchronously, so each result is polled with
 * ApiTestServer.await.
 */
package com.welnelin.mishifeng.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.welnelin.mishifeng.ApiTestServer;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * Sets up the store on the test server, then returns a created, started and resumed activity
     * for UpdateManager to show its dialog and toast on.
     */
    private static AppCompatActivity start() {
        ApiTestServer.store();
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The newest android release of the server. */
    private static JsonObject newest() {
        // Versions are compared as strings with compareTo, character by character, e.g. "3.5.0"
        // beats "3.4.0" at the third character. On a tie the earlier release is kept, and an empty
        // seed returns null.
        JsonObject newest = null;
        for (int i = 0; i < ApiTestServer.seed("releases").size(); i++) {
            JsonObject release = ApiTestServer.seed("releases").get(i).getAsJsonObject();
            if (newest == null || release.get("version").getAsString().compareTo(newest.get("version").getAsString()) > 0) {
                newest = release;
            }
        }
        return newest;
    }

    @Test
    public void aManualCheckOffersTheNewestReleaseForcesAMissedRequiredOneAndInstallsIt() throws Exception {
        AppCompatActivity activity = start();
        // an older install than the app as built: it has missed the forced 3.5.0
        HttpUtils.initClient(RouteMapped.buildUrl("/"), "3.4.0", false);

        new UpdateManager(activity).checkUpdateManually();
        ApiTestServer.await("the update dialog", () -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        JsonObject release = newest();
        // The dialog must show the newest release's title and description exactly as seeded.
        assertEquals(release.get("title").getAsString(), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(release.get("description").getAsString(), ((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString());
        // so the dialog can't be closed
        assertEquals(View.GONE, dialog.findViewById(R.id.img_close).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_ignore).getVisibility());

        // 立即更新: the release's package is downloaded and handed to the installer
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent[] installer = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // hands each intent out only once.
        ApiTestServer.await("the installer", () -> (installer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The installer must be given exactly the bytes served at the release's url, after its
        // "{base}" placeholder is replaced with AppConst.buildTag.
        try (InputStream given = activity.getContentResolver().openInputStream(installer[0].getData());
             InputStream served = new URL(release.get("url").getAsString().replace("{base}", AppConst.buildTag)).openStream()) {
            assertArrayEquals(served.readAllBytes(), given.readAllBytes());
        }
    }

    @Test
    public void aSilentCheckMarksANewVersionOnce() {
        AppCompatActivity activity = start();
        // the app's preferences outlive a test here (PreferenceUtils keeps the first app's file)
        PreferenceUtils.remove2(UpdateManager.lastCheckVersionName);
        List<Boolean> redPoints = new ArrayList<>();

        // The callback receives whether to show a red point, and each answer is collected in
        // order.
        new UpdateManager(activity).checkUpdate(redPoints::add);
        ApiTestServer.await("the first check", () -> redPoints.size() == 1);
        // A second manager on a new activity, so only the version stored by the first check, not
        // state kept in the first manager, can make this answer differ.
        new UpdateManager(Robolectric.buildActivity(AppCompatActivity.class).setup().get()).checkUpdate(redPoints::add);
        ApiTestServer.await("the second check", () -> redPoints.size() == 2);

        // The first check shows the red point and the repeat does not.
        assertEquals(List.of(true, false), redPoints);
    }

    @Test
    public void anUpToDateAppSaysSo() {
        AppCompatActivity activity = start();
        // the client sends the version it was built with
        HttpUtils.initClient(RouteMapped.buildUrl("/"), newest().get("version").getAsString(), false);

        new UpdateManager(activity).checkUpdateManually();
        // The answer is a toast, so the test waits for one.
        ApiTestServer.await("the answer", () -> ShadowToast.getLatestToast() != null);

        // Compared with the exact text UpdateManager shows.
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        // No dialog may appear alongside the toast.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
