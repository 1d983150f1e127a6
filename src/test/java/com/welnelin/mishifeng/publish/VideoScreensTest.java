/*
 * Drives the video screens and the publish plug-in through Robolectric, checking how far the app's
 * own code goes where the video SDK cannot work. Each test logs user 1002 in, then opens a screen
 * by route or through PluginUtils.invokePlugin from a bare AppCompatActivity host, and checks
 * toasts, enabled states, dialogs and fragments. setUp resets AppConst.isPublishing, a static flag
 * the entrance test sets to true, so its value cannot carry into the next test. The helpers build
 * picture media from MediaStoreRule files, set the account's video permission and tip, and find an
 * attached fragment by class.
 */
package com.welnelin.mishifeng.publish;

import static com.welnelin.mishifeng.publish.Publishing.await;
import static com.welnelin.mishifeng.publish.Publishing.count;
import static com.welnelin.mishifeng.publish.Publishing.laidOut;
import static com.welnelin.mishifeng.publish.Publishing.login;
import static com.welnelin.mishifeng.publish.Publishing.route;
import static com.welnelin.mishifeng.publish.Publishing.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.MediaInfo;
import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.model.UserConfig;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.publish.event.AppendPhotoEvent;
import com.welnelin.mishifeng.publish.view.EntranceCameraFragment;
import com.welnelin.mishifeng.publish.view.PublishEntranceActivity;
import com.welnelin.mishifeng.video.VideoCoverSelectedActivity;
import com.welnelin.mishifeng.video.VideoEditActivity;
import com.welnelin.mishifeng.video.VideoPreviewActivity;
import com.welnelin.mishifeng.video.VideoRecordFragment;
import com.welnelin.mishifeng.video.view.VideoListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

// Jobs: VideoListActivity /video/list, VideoEditActivity /publish/video/edit (started by the
// publish plug-in), VideoCoverSelectedActivity /publish/video/cover, VideoPreviewActivity
// /publish/video/preview, the camera and video tabs of /publish/entrance, and PublishPlugin.
// Playing, recording, editing and composing need Aliyun's SDK and VOD service: their stand-ins
// say so, and the screens carry on as far as the app's own code goes.
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        Publishing.prepare();
        AppConst.isPublishing = false;
    }

    /** The screens the test opened are destroyed after it, as the system does. */
    @After
    public void tearDown() {
        driver.close();
    }

    private static MediaInfo picture(String name) throws Exception {
        // The file is 720 by 1280, and the MediaInfo repeats the same size so the editor sees the
        // picture's real dimensions.
        File file = MediaStoreRule.addPicture(name, 720, 1280, 0);
        MediaInfo media = new MediaInfo();
        media.filePath = file.getPath();
        media.mimeType = "image/jpeg";
        media.width = 720;
        media.height = 1280;
        return media;
    }

    private static void allowVideo(boolean permission) {
        // Starting from the default config replaces any earlier one; the tip set here is the text
        // the entrance toasts when permission is false.
        UserConfig config = AccountUtils.createDefaultUserConfig();
        config.getVideo().setPermission(permission);
        config.getVideo().setTips("先发几篇图文笔记，再来拍视频吧");
        AccountUtils.setUserConfig(config);
    }

    private static Fragment fragment(AppCompatActivity activity, Class<?> type) {
        // The first fragment of the type wins; null comes back when none is attached, which the
        // tests assert against.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theVideoListShowsTheVideoAndItsArticleButCannotPlayHere() throws Exception {
        login(1002);
        Bundle video = new Bundle();
        video.putString("id", "20004");
        // The video id goes in as a string extra.
        VideoListActivity list = (VideoListActivity) route(driver, "/video/list", video);
        RecyclerView pages = list.findViewById(com.welnelin.mishifeng.video.R.id.recycler_view);
        await(driver, "the video is listed", () -> count(pages) == 1);
        View page = laidOut(pages).findViewHolderForAdapterPosition(0).itemView;
        TextView title = page.findViewById(com.welnelin.mishifeng.video.R.id.tv_title);
        assertEquals("深夜的烤串摊，一周去三次", title.getText().toString());
        // the white title is drawn over the page's dark, which the empty video (nothing plays yet) lets through
        pages.requestLayout();
        // requestLayout followed by waiting until no layout is pending gives the page its real
        // size in the window before it is drawn.
        await(driver, "the page is laid out in the window", () -> !pages.isLayoutRequested());
        View window = list.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        int[] at = new int[2];
        title.getLocationInWindow(at);
        // The pixel sampled is the last column of the title's box at half its height, in window
        // coordinates; it must be opaque and darker than half luminance.
        int behind = shot.getPixel(at[0] + title.getWidth() - 1, at[1] + title.getHeight() / 2);
        assertTrue(Color.alpha(behind) == 255 && Color.luminance(behind) < 0.5f);
        // the page in view asks for its play credential and its article
        await(driver, "the VOD player stand-in refuses to play", () -> ShadowToast.showedToast("本机无法播放点播视频 v-20004(4001)0"));
        TextView likes = page.findViewById(com.welnelin.mishifeng.video.R.id.tv_like_count);
        // The counts come from the article request, which runs apart from playback, so they fill
        // in even though playing is refused.
        await(driver, "the article's counts show", () -> likes.getText().length() > 0);

        page.findViewById(com.welnelin.mishifeng.video.R.id.iv_favor_status).performClick();
        // Tapping the favourite icon goes to the server, and the success toast confirms the save.
        await(driver, "the video is saved", () -> ShadowToast.showedToast("收藏成功"));
    }

    @Test
    public void anEditedVideoCannotBeComposedHere() throws Exception {
        login(1002);
        // MediaStoreRule is installed before any picture is added to it.
        MediaStoreRule.install();
        ArrayList<MediaInfo> media = new ArrayList<>();
        media.add(picture("first.jpg"));
        AlivcEditInputParam input = new AlivcEditInputParam.Builder().addMediaInfos(media).setRatio(2).build();
        // as the recording screen hands a finished recording on
        Activity recorder = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The plug-in starts the editor from recorder; started waits for that intent and opens it.
        PluginUtils.invokePlugin("publish", "startVideoEditActivity", recorder, input, new Bundle());
        VideoEditActivity edit = (VideoEditActivity) started(driver, "the editor opens");
        TextView duration = edit.findViewById(R.id.tv_duration_value);
        TextView title = edit.findViewById(R.id.tv_title);
        View next = edit.findViewById(R.id.tv_next_step);
        // a picture lasts three seconds, shorter than a video may be
        await(driver, "the clip is loaded", () -> "3S".contentEquals(duration.getText()));
        // Three seconds is under the five-second minimum, so the title shows the minimum message
        // and next step is disabled.
        assertEquals("最短需要5秒哦", title.getText().toString());
        assertFalse(next.isEnabled());

        // a second picture appended makes it long enough
        AppendPhotoEvent append = new AppendPhotoEvent();
        ArrayList<MediaInfo> more = new ArrayList<>();
        more.add(picture("second.jpg"));
        append.setMediaInfos(more);
        // The editor takes the event from the default EventBus; two three-second pictures make 6S,
        // past the minimum, which enables next step.
        EventBus.getDefault().post(append);
        await(driver, "the second clip is loaded", () -> "6S".contentEquals(duration.getText()));
        assertTrue(next.isEnabled());
        assertEquals(2, edit.getMediaList().size());

        edit.findViewById(R.id.ll_volume).performClick();
        // Selecting volume turns its label to the primary colour.
        assertEquals(edit.getResources().getColor(R.color.colorPrimary), ((TextView) edit.findViewById(R.id.tv_volume)).getCurrentTextColor());
        edit.findViewById(R.id.ll_cut).performClick();
        // The cut entry only shows a toast that effects need the SDK, and the menu row stays
        // visible.
        assertEquals("视频特效需要阿里云短视频 SDK，本机无法使用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_menus).getVisibility());

        // clips are composed one by one under a "please wait" dialog; the stand-in refuses the
        // first, and the app's per-clip callback just closes the dialog and stops the chain
        next.performClick();
        // Waiting for a ProgressDialog in particular keeps an earlier dialog from satisfying the
        // wait.
        await(driver, "the compose dialog opens", () -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        await(driver, "composing is refused and the dialog closes", () -> !dialog.isShowing());
        assertFalse(edit.isFinishing());
        // After composing is refused, the editor neither finishes nor starts another screen.
        assertNull(shadowOf(edit).peekNextStartedActivity());
    }

    @Test
    public void theCoverAndPreviewScreensOpenOnAVideoTheyCannotRead() throws Exception {
        login(1002);
        Bundle cover = new Bundle();
        // The outputs are a JSON array of path and size; the path does not exist, so no frame can
        // be read from it.
        cover.putString("videoOutPutParams", "[{\"outPutPath\":\"/nowhere/video.mp4\",\"outputVideoWidth\":720,\"outputVideoHeight\":1280}]");
        VideoCoverSelectedActivity covers = (VideoCoverSelectedActivity) route(driver, "/publish/video/cover", cover);
        RecyclerView frames = covers.findViewById(R.id.rv_cover);
        // The 25 frame rows exist at once, before any frame has been read.
        assertEquals(25, count(frames));
        // A never-true condition runs the app for two seconds, giving frame loading time to fail
        // before the checks.
        driver.waitFor(() -> false, java.time.Duration.ofSeconds(2));
        // no frame can be read, so no cover is chosen and the next step stays off
        assertNull(covers.findViewById(R.id.cover_image).getTag());
        assertFalse(covers.findViewById(R.id.tv_next_step).isEnabled());

        Bundle preview = new Bundle();
        preview.putString("path", "/nowhere/video.mp4");
        VideoPreviewActivity player = (VideoPreviewActivity) route(driver, "/publish/video/preview", preview);
        // With no readable file, the total time stays at zero.
        assertEquals("00:00", ((TextView) player.findViewById(R.id.tv_time_total)).getText().toString());
        player.findViewById(R.id.btn_nav_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theEntranceOffersTheCameraAndTheVideoTabAsTheAccountAllows() throws Exception {
        login(1002);
        allowVideo(false);
        Bundle home = new Bundle();
        // The bundle asks the plug-in for the entrance screen.
        home.putBoolean("publish_entrance", true);
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PluginUtils.invokePlugin("publish", "showPublishDialogWithBundle", home, host);
        PublishEntranceActivity entrance = (PublishEntranceActivity) started(driver, "the plug-in opens the entrance");

        // without video permission the video tab refuses the touch with the account's tip
        View videoTab = entrance.getTabView(entrance.tabLayout, 2);
        // Only ACTION_DOWN is sent, so the tip toast comes from the down event itself, with no
        // click needed.
        long now = SystemClock.uptimeMillis();
        videoTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("先发几篇图文笔记，再来拍视频吧", ShadowToast.getTextOfLatestToast());

        // Tab 1 is the camera tab; the never-true wait after selecting it lets its fragment
        // attach.
        entrance.tabLayout.getTabAt(1).select();
        driver.waitFor(() -> false, java.time.Duration.ofSeconds(1));
        Fragment camera = fragment(entrance, EntranceCameraFragment.class);
        assertTrue(camera != null);
        assertTrue(camera.getView().findViewById(R.id.camera) != null);

        // Permission is turned on with the entrance already open, so the video tab goes by the
        // config at the moment it is selected.
        allowVideo(true);
        entrance.tabLayout.getTabAt(2).select();
        driver.waitFor(() -> false, java.time.Duration.ofSeconds(1));
        Fragment record = fragment(entrance, VideoRecordFragment.class);
        assertTrue(record != null);
        View recorder = record.getView().findViewById(com.aliyun.demo.R.id.testRecordView);
        // isShown also requires every ancestor to be visible, so the record view is really on
        // screen.
        assertTrue(recorder != null && recorder.isShown());

        // one publish at a time
        AppConst.isPublishing = true;
        // With the flag set, the plug-in answers with a toast instead of opening another entrance.
        PluginUtils.invokePlugin("publish", "showPublishDialogWithBundle", home, host);
        assertEquals("您还有一个未完成的发布，请完成后再发布", ShadowToast.getTextOfLatestToast());
    }
}
