package com.welnelin.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnelin.android.browser.view.WebBrowserActivity;
import com.welnelin.android.browser.view.WebBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserSmokeTest {

    @Test
    public void loadsTheUrlOfTheIntent() {
        String url = "https://shop.example/shop-detail?id=12";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class)
                .putExtra("url", url);
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class, intent)
                .setup().get();

        WebBrowserFragment fragment = (WebBrowserFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        assertNotNull(fragment);
        // the fragment adds the page-tracking parameter pre_spm to the URL it is given
        String loaded = shadowOf(fragment.getWebView()).getLastLoadedUrl();
        assertEquals(url, loaded.replaceFirst("&pre_spm=[^&]*$", ""));
    }
}
