/*
 * Robolectric tests for writing and publishing articles. They go from the album, through the photo
 * editor and the publish screen, to the articles the server then returns, and also cover editing
 * an existing video article and keeping drafts on the device. The test registers itself on
 * EventBus so that every NotifyEvent posted during a test lands in events, and posted and event
 * look types up there. Some tests drive the screens as a user would. Others call
 * PublishViewModel.requestArticle directly with the fields the publish screen would hand on, then
 * read the article back through the server's endpoints.
 */
package com.welnelin.mishifeng.publish;

import static com.welnelin.mishifeng.publish.Publishing.await;
import static com.welnelin.mishifeng.publish.Publishing.call;
import static com.welnelin.mishifeng.publish.Publishing.count;
import static com.welnelin.mishifeng.publish.Publishing.data;
import static com.welnelin.mishifeng.publish.Publishing.laidOut;
import static com.welnelin.mishifeng.publish.Publishing.login;
import static com.welnelin.mishifeng.publish.Publishing.next;
import static com.welnelin.mishifeng.publish.Publishing.put;
import static com.welnelin.mishifeng.publish.Publishing.route;
import static com.welnelin.mishifeng.publish.Publishing.started;
import static com.welnelin.mishifeng.publish.Publishing.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.view.ViewOrEditPhotoActivity;
import com.welnelin.mishifeng.common.widget.GuideWatermarkView;
import com.welnelin.mishifeng.common.widget.BeeRatingBar;
import com.welnelin.mishifeng.main.MainActivity;
import com.welnelin.mishifeng.publish.model.ArticleResult;
import com.welnelin.mishifeng.publish.model.PicReq;
import com.welnelin.mishifeng.publish.view.ArticleLocalListActivity;
import com.welnelin.mishifeng.publish.view.PublishActivity;
import com.welnelin.mishifeng.publish.view.PublishEntranceActivity;
import com.welnelin.mishifeng.publish.viewmodel.PublishViewModel;
import com.welnelin.mishifeng.publish.widget.EditVideoBottomDialogFragment;
import com.welnelin.mishifeng.publish.widget.PhotoUploadLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Jobs: PublishEntranceActivity /publish/entrance (the album), PublishActivity /publish/article/
// and ArticleLocalListActivity /publish/local (drafts). A photo article goes from the album
// through the photo editor to the publish screen; its pictures go to the server replacement's
// storage, and the home screen then sends the article (PublishViewModel.requestArticle with the
// publish screen's fields), which is read back through the article endpoints.
@RunWith(RobolectricTestRunner.class)
public class PublishArticleTest {
    /**
     * User id that every test logs in as; its profile's article list is read back to find the
     * newest article.
     */
    private static final long AUTHOR = 1004;
    private final AppDriver driver = new AppDriver();
    /**
     * Every NotifyEvent received during a test, in the order posted; cleared only because JUnit
     * builds a new instance per test.
     */
    private final List<NotifyEvent> events = new ArrayList<>();

    /**
     * Called by EventBus for each NotifyEvent posted while this instance is registered in setUp.
     */
    @Subscribe
    public void onEvent(NotifyEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        Publishing.prepare();
        // AppConst.isPublishing is a static field and so outlives a test; it is reset so that an
        // earlier publish does not leave it set.
        AppConst.isPublishing = false;
        // Registration must come before any screen starts, or early events would be missed.
        EventBus.getDefault().register(this);
    }

    /** The screens the test opened (the photo editor among them) are destroyed after it. */
    @After
    public void tearDown() {
        driver.close();
        // Unregistering and removing sticky events keeps one test's events from reaching the next
        // test.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
    }

    private boolean posted(int type) {
        return event(type) != null;
    }

    private NotifyEvent event(int type) {
        // Returns the first event of the given type in posting order, or null when none was
        // posted.
        for (NotifyEvent event : events) {
            if (event.getEventType() == type) {
                return event;
            }
        }
        return null;
    }

    /** Taps publish again; the button takes one tap a second (of the device's clock). */
    private static void publishAgain(Activity publish) throws InterruptedException {
        // 1100 ms of real sleep exceeds the one-second gap between accepted taps by 100 ms.
        Thread.sleep(1100);
        publish.findViewById(R.id.tv_next_step).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Whether the view is, or holds, the photo editor's watermark guide. */
    private static boolean guide(View view) {
        // Depth-first search through the view tree; it returns true at the first
        // GuideWatermarkView found.
        if (view instanceof GuideWatermarkView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (guide(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the photo editor, on the first visit, to its next step: the visit shows the watermark
     * guide, and opening the watermarks dismisses it.
     */
    private void nextInTheEditor(Activity editor) throws Exception {
        // The editor's ids come from the common module's R because the editor activity lives in
        // that module.
        View editorNext = editor.findViewById(com.welnelin.mishifeng.common.R.id.tv_next_step);
        // The guide shows only on the first visit, which is why the tests remove firstIntoEdit
        // before using this method.
        await(driver, "the watermark guide shows", () -> guide(editor.getWindow().getDecorView()));
        editor.findViewById(com.welnelin.mishifeng.common.R.id.li_water_mark).performClick();
        // Next stays disabled until the editor is ready, so clicking earlier would do nothing.
        await(driver, "the editor is ready", editorNext::isEnabled);
        editorNext.performClick();
        await(driver, "the photo editor closes", editor::isFinishing);
    }

    private static void confirm() {
        // Takes the most recent dialog, which must be an AlertDialog, and presses its positive
        // button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread, so callers can assert its result at
        // once.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoPhotosGoFromTheAlbumThroughThePhotoEditorIntoAPublishedArticle() throws Exception {
        String token = login(AUTHOR);
        // The two pictures differ in size (800x600 and 600x800) and in fill, so the two uploaded
        // files can be told apart.
        MediaStoreRule.install();
        MediaStoreRule.addPicture("noodles.jpg", 800, 600, 0);
        MediaStoreRule.addPicture("soup.jpg", 600, 800, 0xFF4CAF50);
        // the author's first visit of the photo editor: the app's preferences outlive a test here
        // (PreferenceUtils keeps the first app's file)
        PreferenceUtils.remove2("firstIntoEdit");

        PublishEntranceActivity entrance = (PublishEntranceActivity) route(driver, "/publish/entrance", new Bundle());
        // Tab 0 is the album, from which pickAll chooses both pictures.
        assertEquals("相册", entrance.tabLayout.getTabAt(0).getText());
        assertEquals("拍视频", entrance.tabLayout.getTabAt(2).getText());
        MediaStoreRule.pickAll(driver, entrance);

        Activity editor = started(driver, "the cut pictures go to the photo editor");
        assertTrue(editor instanceof ViewOrEditPhotoActivity);
        nextInTheEditor(editor);
        // Moving on from the editor also finishes the album screen.
        assertTrue(entrance.isFinishing());

        PublishActivity publish = (PublishActivity) started(driver, "the photos go to the publish screen");
        PhotoUploadLayout photos = publish.findViewById(R.id.upload_layout);
        // the screen shows the draft's photos once it has the publish config (from the server when
        // none is kept)
        await(driver, "the photos are on the publish screen", () -> photos.getPhotoList().size() == 2);
        // the edited files, which the app deletes with the draft once the article is published
        List<byte[]> files = new ArrayList<>();
        for (PhotoItem photo : photos.getPhotoList()) {
            // The bytes are read now because the files are deleted once the article is published.
            // Index i is later compared with the i-th served picture.
            files.add(Files.readAllBytes(Paths.get(photo.path)));
        }
        // Each tap checks one thing in order: title length, then content length, then rating. The
        // first failed check is shown as a toast.
        publish.findViewById(R.id.tv_next_step).performClick();
        assertEquals("标题太短啦！至少写5个字吧！", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.et_title, "一碗好面条的故事");
        type(publish, R.id.et_content, "汤底浓郁，面条劲道。");
        // publishAgain waits past the one-second limit, or the tap would be ignored and the
        // previous toast would still be the latest.
        publishAgain(publish);
        assertEquals("加油再写10个字就能发布啦~", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.et_content, "汤底是用老母鸡慢炖的，面条劲道，浇头给得很足。");
        publishAgain(publish);
        assertEquals("请选择推荐指数！", ShadowToast.getTextOfLatestToast());
        ((BeeRatingBar) publish.findViewById(R.id.rating_bar)).updateRating(4);
        publishAgain(publish);

        // the photos upload while the app goes home, which sends the article once they are stored
        // (-267) and says it is published (-266)
        assertTrue(posted(-265));
        assertTrue(started(driver, "the app goes home") instanceof MainActivity);
        await(driver, "the article is published", () -> posted(-266));
        // The first entry of the author's profile list is taken as the article just published.
        JsonObject mine = data(call("GET", "open/user/profile", "user_id", String.valueOf(AUTHOR)))
                .getAsJsonObject("article").getAsJsonArray("list").get(0).getAsJsonObject();
        JsonObject detail = data(call("GET", "open/article/detail", "id", mine.get("id").getAsString(), "token", token));
        assertEquals("一碗好面条的故事", detail.get("title").getAsString());
        JsonArray pics = detail.getAsJsonArray("pic_list");
        assertEquals(2, pics.size());
        for (int i = 0; i < 2; i++) {
            // Fetches each served picture by its URL and requires exactly the bytes of the edited
            // file at the same index.
            try (InputStream served = new URL(pics.get(i).getAsJsonObject().get("pic").getAsString()).openStream()) {
                assertArrayEquals(files.get(i), served.readAllBytes());
            }
        }
    }

    @Test
    public void photosAddedAfterTheVideoIsRemovedAllGoInTheGrid() throws Exception {
        login(AUTHOR);
        MediaStoreRule.install();
        MediaStoreRule.addPicture("noodles.jpg", 800, 600, 0);
        MediaStoreRule.addPicture("soup.jpg", 600, 800, 0xFF4CAF50);
        PreferenceUtils.remove2("firstIntoEdit");
        // the composed video as the video editor hands it to the publish screen
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "composed.mp4");
        Files.write(file.toPath(), "mp4".getBytes(StandardCharsets.UTF_8));
        JsonObject video = new JsonObject();
        video.addProperty("path", file.getPath());
        video.addProperty("videoParam", "{\"outputWidth\":720,\"outputHeight\":1280}");
        Bundle extras = new Bundle();
        extras.putString("video", video.toString());
        PublishActivity publish = (PublishActivity) route(driver, "/publish/article/", extras);
        PhotoUploadLayout photos = publish.findViewById(R.id.upload_layout);
        // The first child of the upload layout is the grid of tiles.
        RecyclerView tiles = (RecyclerView) photos.getChildAt(0);
        await(driver, "the video is on the publish screen", () -> photos.getPhotoList().size() == 1);

        // the video's tile opens the video sheet, whose delete removes the file and the tile
        laidOut(tiles).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_picture).performClick();
        ShadowLooper.idleMainLooper();
        // The video sheet is looked up by the tag it was shown with.
        EditVideoBottomDialogFragment sheet = (EditVideoBottomDialogFragment)
                publish.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet");
        sheet.getDialog().findViewById(R.id.tv_delete).performClick();
        // Confirming the delete must remove both the tile and the file on disk.
        confirm();
        await(driver, "the video is removed", () -> photos.getPhotoList().isEmpty());
        assertFalse(file.exists());

        // the add tile opens the album; the picked photos come back through the photo editor
        laidOut(tiles).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_picture).performClick();
        MediaStoreRule.pickAll(driver, (PublishEntranceActivity) started(driver, "the album opens"));
        nextInTheEditor(started(driver, "the photos go to the photo editor"));
        // Both picked photos end up in the same grid.
        assertEquals(2, photos.getPhotoList().size());
    }

    @Test
    public void theArticleTheHomeScreenSendsIsCreatedAndReadBack() throws Exception {
        String token = login(AUTHOR);
        // the publish screen's fields after the upload, as publishArticle hands them on (-267)
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("title", "街角那家牛肉面");
        fields.put("content", "牛肉切得很厚，汤是清汤，撒一把香菜，辣油另外放，吃完很舒服。");
        fields.put("star", 50);
        List<PicReq> pics = new ArrayList<>();
        pics.add(new PicReq("http://cdn.test/beef.jpg", 800, 600));
        fields.put("pic_list", new Gson().toJson(pics));
        Tags tag = new Tags();
        tag.setName("牛肉面");
        List<Tags> tags = new ArrayList<>();
        tags.add(tag);
        fields.put("tag_list", new Gson().toJson(tags));
        fields.put("branch_id", "40001");
        fields.put("branch_tmp_id", "0");

        PublishActivity publish = (PublishActivity) route(driver, "/publish/article/", new Bundle());
        PublishViewModel viewModel = new ViewModelProvider(publish).get(PublishViewModel.class);
        List<Resource<ArticleResult>> results = new ArrayList<>();
        // observeForever records every emission, including ones before success, so the await below
        // looks only at the last one.
        viewModel.getArticleResult().observeForever(results::add);
        viewModel.requestArticle(fields);
        await(driver, "the article is created", () -> !results.isEmpty() && results.get(results.size() - 1).status == Resource.Status.SUCCESS);
        ArticleResult created = results.get(results.size() - 1).data;
        // The tip for a new article names the honey reward.
        assertEquals("发布成功，获得10g蜂蜜", created.getPublishTip());

        JsonObject detail = data(call("GET", "open/article/detail", "id", String.valueOf(created.getId()), "token", token));
        assertEquals("街角那家牛肉面", detail.get("title").getAsString());
        assertEquals("牛肉面", detail.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("http://cdn.test/beef.jpg", detail.getAsJsonArray("pic_list").get(0).getAsJsonObject().get("pic").getAsString());
        JsonObject profile = data(call("GET", "open/user/profile", "user_id", String.valueOf(AUTHOR)));
        // The new article's id must lead the author's profile list.
        assertEquals(String.valueOf(created.getId()),
                profile.getAsJsonObject("article").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void anEditedVideoArticleStartsFromTheServerAndGoesBackWithItsVideo() throws Exception {
        String token = login(AUTHOR);
        // The upload auth gives a video id and an address; PUT sends the bytes there, and
        // uploadconfirm marks the upload done before the article refers to the video.
        JsonObject upload = data(call("GET", "open/video/getuploadauth", "token", token, "file_name", "night.mp4"));
        String videoId = upload.get("video_id").getAsString();
        put(upload.get("upload_address").getAsString(), "mp4".getBytes(StandardCharsets.UTF_8));
        call("POST", "open/video/uploadconfirm", "token", token, "video_id", videoId);
        // Creates the article on the server first, so the editor below has something to load.
        String id = data(call("POST", "open/article/create", "token", token, "title", "半夜的砂锅粥", "content",
                "砂锅粥熬得很绵，虾和蟹都新鲜，凌晨一点还排着队。", "star", "40", "video_id", videoId,
                "pic_list", "[{\"pic\":\"http://cdn.test/congee.jpg\",\"width\":720,\"height\":1280}]")).get("id").getAsString();

        // as the video page's share panel opens the editor
        Bundle edit = new Bundle();
        edit.putString("article_id", id);
        edit.putString("video_id", videoId);
        // article_id and video_id together open the publish screen in edit mode for that article.
        PublishActivity publish = (PublishActivity) route(driver, "/publish/article/", edit);
        EditText title = publish.findViewById(R.id.et_title);
        await(driver, "the editor starts from the article", () -> "半夜的砂锅粥".contentEquals(title.getText()));
        // The server's star of 40 shows as a rating of 40.
        assertEquals(40, ((BeeRatingBar) publish.findViewById(R.id.rating_bar)).getRating());
        PhotoUploadLayout tile = publish.findViewById(R.id.upload_layout);
        assertEquals("video", tile.getPhotoList().get(0).getMimeType());
        // the tip, the video's tile and the 关联套餐 row lie one below another
        View tip = publish.findViewById(R.id.tv_upload_tip_top);
        // Checks the vertical order by edges: each view's bottom must not pass the top of the
        // next.
        assertTrue(tip.getBottom() <= tile.getTop() && tile.getBottom() <= publish.findViewById(R.id.rl_product_bind).getTop());

        title.setText("半夜的砂锅粥（二刷）");
        publishAgain(publish);
        // a video already on the server is not uploaded again: the article goes on at once (-267)
        await(driver, "the article is handed on", () -> posted(-267));
        // The extras are copied into a mutable map because viewModel must be removed before the
        // rest is sent.
        HashMap<String, Object> fields = new HashMap<>(event(-267).getExtras());
        assertEquals(videoId, fields.get("video_id"));
        assertEquals(id, fields.get("article_id"));

        // The event carries the screen's own view model, and the request is sent through it as the
        // home screen would do.
        PublishViewModel viewModel = (PublishViewModel) fields.remove("viewModel");
        List<Resource<ArticleResult>> results = new ArrayList<>();
        viewModel.getArticleResult().observeForever(results::add);
        viewModel.requestArticle(fields);
        await(driver, "the article is updated", () -> !results.isEmpty() && results.get(results.size() - 1).status == Resource.Status.SUCCESS);
        // An update answers with 编辑成功 rather than the reward tip given for a new article.
        assertEquals("编辑成功", results.get(results.size() - 1).data.getPublishTip());
        // The detail is read without a token and must show the new title.
        assertEquals("半夜的砂锅粥（二刷）", data(call("GET", "open/article/detail", "id", id)).get("title").getAsString());
    }

    @Test
    public void aDraftIsKeptOnTheDeviceListedOpenedAndDeleted() throws Exception {
        login(AUTHOR);
        PublishActivity publish = (PublishActivity) route(driver, "/publish/article/", new Bundle());
        TextView save = publish.findViewById(R.id.tv_save_local);
        // The save button stays hidden until the form has content; typing a title shows it.
        assertEquals(View.GONE, save.getVisibility());
        type(publish, R.id.et_title, "还没写完的小馆子");
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        confirm();
        assertEquals("已保存草稿", ShadowToast.getTextOfLatestToast());
        // Saving a draft after confirmation also closes the publish screen.
        assertTrue(publish.isFinishing());

        ArticleLocalListActivity drafts = (ArticleLocalListActivity) route(driver, "/publish/local", new Bundle());
        RecyclerView list = drafts.findViewById(R.id.rv_article);
        assertEquals(1, count(list));
        RecyclerView.ViewHolder row = laidOut(list).findViewHolderForAdapterPosition(0);
        assertEquals("还没写完的小馆子", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
        row.itemView.findViewById(R.id.cl_item).performClick();
        // Opening a row starts the publish screen with the draft's fields.
        PublishActivity reopened = (PublishActivity) next(driver);
        EditText reopenedTitle = reopened.findViewById(R.id.et_title);
        await(driver, "the draft is back in the editor", () -> "还没写完的小馆子".contentEquals(reopenedTitle.getText()));

        // the row's delete button lies beyond its right edge until the row is swiped to the left
        View delete = laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete);
        View swiped = (View) delete.getParent();
        // Before the swipe, the delete button's left edge, adjusted by the row's scroll, lies at
        // or beyond the visible width, so the button cannot be seen.
        assertTrue(delete.getLeft() - swiped.getScrollX() >= swiped.getWidth());
        long now = SystemClock.uptimeMillis();
        int[][] swipe = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int i = 0; i < swipe.length; i++) {
            // Drags left from x 400 to x 100 at y 40, a 300 px swipe, with events 20 ms apart
            // after one shared down time.
            swiped.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, swipe[i][0], swipe[i][1], 40, 0));
        }
        // After the swipe the button's right edge meets the row's visible right edge, so the
        // button is fully shown.
        assertEquals(swiped.getWidth(), delete.getRight() - swiped.getScrollX());
        delete.performClick();
        confirm();
        assertEquals(0, count(list));
        // An empty draft list shows the error layout in place of rows.
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.layout_error).getVisibility());
    }
}
