/*
 * Drives the share panel under Robolectric. Each test builds a ShareBean limited to chosen
 * channels, opens the panel through ShareUtils, then takes the newest popup window and checks its
 * grids by the titles their adapters bind. Clicks go through each grid's item-click path, so the
 * handler a tap would reach is the one that runs. The tests then check the side effects: the
 * clipboard, the listener's record, the popup closing, or a second popup for the poster. The
 * poster test serves its images from a LocalServer and idles until the file is written.
 */
package com.welnelin.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnelin.testing.LocalServer;
import com.welnelin.vendor.share.util.BitmapUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job: the share panel: it lists the channels of the ShareBean that this device can serve, copies
// the link, and draws the poster.
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    private Activity activity;
    /**
     * Gets the package name from each listener callback, in click order. JUnit makes a new
     * instance for each test, so this list starts empty every time.
     */
    private final List<String> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through its whole start-up, so it can host a popup window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ShareBean bean(String... channels) {
        ShareBean bean = new ShareBean("好店推荐", "一家好吃的面馆", "https://shop.example/s/1", null);
        // Only the channels given here, in this order, may be offered. Which of them appear still
        // depends on the device.
        bean.onlySelectChannel = Arrays.asList(channels);
        return bean;
    }

    private static PopupWindow shownPanel() {
        // Idles first, so work queued by the share call has run before the newest popup is read.
        // After a second click, the same helper returns the poster popup.
        LocalServer.idleFor(50);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails at once if the latest popup was dismissed, so the checks below never run against a
        // closed panel.
        assertTrue(popup.isShowing());
        return popup;
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        // A grid with no adapter yields an empty list instead of failing on null.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Builds each item view anew from the adapter, so the check is on the bound text
            // rather than on views the grid has laid out.
            titles.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** The grid is as wide as ShareUtils sets it, 70 dp an item, and shows its items. */
    private void assertShown(GridView grid) {
        // Example: one item must be exactly 70 dp wide in pixels, and two items twice that.
        assertEquals(BitmapUtils.dpToPx(activity, 70) * grid.getCount(), grid.getWidth());
        // An equal child count means every item was laid out and none was clipped.
        assertEquals(grid.getCount(), grid.getChildCount());
    }

    private static void click(GridView grid, int position) {
        // The row id passed is the position itself.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void thePanelListsTheServableChannelsAndCopiesTheLink() {
        ShareUtils.shareWithListener(activity, bean("weixin", "qq", "weibo", "copy_link"),
                (layoutType, packageName, url, link) -> clicked.add(packageName));
        PopupWindow popup = shownPanel();
        View panel = popup.getContentView();

        // no WeChat or QQ here; Weibo needs only its key
        GridView platforms = panel.findViewById(R.id.share_btn_layout_platform);
        GridView functions = panel.findViewById(R.id.share_btn_layout_function);
        assertEquals(List.of("微博"), titles(platforms));
        assertEquals(List.of("复制链接"), titles(functions));
        assertShown(platforms);
        assertShown(functions);

        // Position 0 is the only function item, 复制链接.
        click(functions, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://shop.example/s/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The listener fired once, with the channel name as its package name.
        assertEquals(List.of("copy_link"), clicked);
        assertFalse(popup.isShowing());
    }

    @Test
    public void thePosterIsDrawnFromItsImagesAndSaved() throws Exception {
        // One 60 by 100 PNG serves as both the background and the QR image.
        BufferedImage image = new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        try (LocalServer server = new LocalServer()) {
            server.answer("/bg.png", 200, png.toByteArray(), "Content-Type", "image/png");
            server.answer("/qr.png", 200, png.toByteArray(), "Content-Type", "image/png");
            ShareBean bean = bean("copy_link", "image");
            bean.extras = "{\"width\":750,\"height\":1334,\"tip\":\"扫码进店\",\"user_name\":\"小食\","
                    + "\"bg_img\":\"" + server.url("/bg.png") + "\",\"qr_img\":\"" + server.url("/qr.png") + "\"}";
            ShareUtils.share(activity, bean);
            GridView functions = shownPanel().getContentView().findViewById(R.id.share_btn_layout_function);
            // The function grid lists copy link before poster, so position 1 opens the poster.
            assertEquals(List.of("复制链接", "生成海报"), titles(functions));

            click(functions, 1);
            View poster = shownPanel().getContentView();
            assertTrue(poster.findViewById(R.id.iv_close) != null);
            assertEquals(List.of("保存", "微博"), titles(poster.findViewById(R.id.share_btn_layout_function)));
            assertShown(poster.findViewById(R.id.share_btn_layout_function));
            // Saving finishes after the click returns, so this waits for diskPath to be filled in
            // before checking the file.
            LocalServer.idleUntil(() -> bean.diskPath != null && !bean.diskPath.isEmpty());
            assertTrue(new File(bean.diskPath).length() > 0);
            // The QR image was fetched exactly once while drawing and saving.
            assertEquals(1, server.count("/qr.png"));
        }
    }

    @Test
    public void aLowestPriceProductsPosterShowsItsPriceInYuan() {
        ShareBean bean = bean("copy_link", "image");
        // Set before share, so the poster built from these extras is the one with the 最低价 label.
        bean.setShareObjectType(1);
        // prices come in cents
        bean.extras = "{\"price_now\":8990,\"price_pre\":9990,\"title\":\"片儿川双人套餐\",\"source_type\":2}";
        ShareUtils.share(activity, bean);
        // Position 1 is 生成海报, as in the previous test.
        click(shownPanel().getContentView().findViewById(R.id.share_btn_layout_function), 1);

        View poster = shownPanel().getContentView();
        assertEquals("最低价", ((TextView) poster.findViewById(R.id.iv_low_price)).getText().toString());
        assertEquals("￥99.90", ((TextView) poster.findViewById(R.id.tv_price_now)).getText().toString());
    }
}
