/*
 * Opens article screens by route through the Screens helpers and an AppDriver, follows the
 * activity each screen starts, and waits on background work with await. setUp resets the server
 * store, logs out and clears JumpService.lastScheme, so no login or route from an earlier test
 * carries over. The report test picks album pictures made by MediaStoreRule, removes one, and
 * compares the bytes and sizes the app sent with what the store kept, which it reads by
 * reflection. Other tests cover the like and save user lists, the feed with its sticky event and
 * home pop-up, and the search view model with a follow toggle on a result row.
 */
package com.welnelin.mishifeng.maincommon;

import static com.welnelin.mishifeng.maincommon.Screens.READER;
import static com.welnelin.mishifeng.maincommon.Screens.await;
import static com.welnelin.mishifeng.maincommon.Screens.extras;
import static com.welnelin.mishifeng.maincommon.Screens.host;
import static com.welnelin.mishifeng.maincommon.Screens.login;
import static com.welnelin.mishifeng.maincommon.Screens.route;
import static com.welnelin.mishifeng.maincommon.Screens.store;
import static com.welnelin.mishifeng.maincommon.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welnelin.android.browser.view.WebBrowserActivity;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.widget.CountEditText;
import com.welnelin.mishifeng.common.widget.UpLoadPhotoView;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.helper.HomeAdDialogHelper;
import com.welnelin.mishifeng.main.common.article.model.Branch;
import com.welnelin.mishifeng.main.common.article.model.FloatAdBean;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.view.AllLikeOrFavoriteActivity;
import com.welnelin.mishifeng.main.common.article.view.ArticleListFragment;
import com.welnelin.mishifeng.main.common.article.view.ReportDetailActivity;
import com.welnelin.mishifeng.main.common.article.view.ReportReasonsActivity;
import com.welnelin.mishifeng.main.common.article.view.UserInfoAdapter;
import com.welnelin.mishifeng.main.common.article.viewmodel.TagSearchViewModel;
import com.welnelin.mishifeng.main.common.article.widget.HomePagePopsDialogFragment;
import com.welnelin.mishifeng.publish.MediaStoreRule;
import com.welnelin.mishifeng.publish.view.PublishEntranceActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.Store;

// Jobs: reporting an article (/article/report-reasons, /article/report-detail, with photos from the
// album uploaded to the server's storage), the users who liked or saved one (/article/user-list),
// the article feed with its ads and home pop-up, and the user and shop search.
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Runs before logout so the logout applies to the store each test then uses.
        store();
        AccountUtils.logout();
        JumpService.lastScheme = null;
    }

    private static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    private static int count(RecyclerView list) {
        // A list whose adapter is not yet set counts as empty, so await can poll it before the
        // screen has loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Taps a reason. BaseQuickAdapter 3.0.14 answers a tap with RecyclerView 1.2's
     * getBindingAdapterPosition, which the build's RecyclerView 1.1 lacks: its listener is called
     * as the tap would.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void pick(RecyclerView reasons, int position) {
        // An unlaid-out RecyclerView binds no holders and findViewHolderForAdapterPosition returns
        // null; a fixed 480x800 layout makes the rows exist.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        BaseQuickAdapter adapter = (BaseQuickAdapter) reasons.getAdapter();
        // Calls the adapter's registered item listener directly with the row's view and position,
        // the same arguments a tap would pass.
        adapter.getOnItemClickListener().onItemClick(adapter, reasons.findViewHolderForAdapterPosition(position).itemView, position);
    }

    @Test
    public void aReaderPicksAReasonDescribesTheReportAndSendsItWithTwoPhotosLeftOfThree() throws Exception {
        login(READER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        MediaStoreRule.addPicture("copy.jpg", 520, 880, 0);
        MediaStoreRule.addPicture("original.jpg", 640, 640, 0xFF2196F3);
        MediaStoreRule.addPicture("detail.jpg", 800, 600, 0xFF4CAF50);
        // Read first so the later check proves exactly one new report, whatever earlier tests left
        // in the store.
        int before = store().reportCount(READER, 1, 20002);
        Activity reasons = route(driver, "/article/report-reasons", extras("article_id", "20002"));
        RecyclerView reasonList = list(reasons.getWindow().getDecorView(), R.id.recycler_view);
        await(driver, "the reasons show", () -> count(reasonList) == 5);
        // Row 1 is the reason expected on the detail screen; picking it finishes this screen and
        // starts the detail one, which driver.follow picks up.
        pick(reasonList, 1);
        assertTrue(reasons.isFinishing());

        Activity report = driver.follow(reasons);
        assertTrue(report instanceof ReportDetailActivity);
        assertEquals("抄袭或盗用他人内容", text(report, R.id.tv_report_reason));
        report.findViewById(R.id.stv_submit).performClick();
        // An empty description only shows a toast and sends nothing, so the report screen stays
        // open.
        assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());

        // three photos from the album (the add tile opens it)
        UpLoadPhotoView photos = report.findViewById(R.id.upv);
        // While the grid is empty, its only tile, position 0, is the add tile, which opens the
        // album screen where pickAll selects all three pictures.
        pick(photos.findViewById(R.id.recycler_image), 0);
        MediaStoreRule.pickAll(driver, (PublishEntranceActivity) driver.follow(report));
        await(driver, "the photos are on the report", () -> photos.getSelectedImagesNum() == 3);
        UploadPhotoItem first = photos.getAlreadySelectImages().get(0);
        UploadPhotoItem second = photos.getAlreadySelectImages().get(1);
        UploadPhotoItem third = photos.getAlreadySelectImages().get(2);
        // Three photos are followed by the add tile, so the grid still offers another photo.
        assertEquals(List.of(MediaStoreRule.tile(first), MediaStoreRule.tile(second), MediaStoreRule.tile(third),
                MediaStoreRule.ADD_TILE), MediaStoreRule.tiles(photos));
        // photo 1's badge deletes it
        RecyclerView tiles = photos.findViewById(R.id.recycler_image);
        // Deleting tile 0 removes the first photo and shifts the others up, leaving second, third
        // and the add tile.
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
        assertEquals(List.of(MediaStoreRule.tile(second), MediaStoreRule.tile(third), MediaStoreRule.ADD_TILE),
                MediaStoreRule.tiles(photos));
        // each file sent, with its own width and height
        Map<ByteBuffer, String> files = new HashMap<>();
        for (UploadPhotoItem photo : List.of(second, third)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the image bounds without decoding pixels, so each entry's value becomes a
            // string such as "640x640".
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photo.getUri().getPath(), bounds);
            files.put(ByteBuffer.wrap(Files.readAllBytes(Paths.get(photo.getUri().getPath()))),
                    bounds.outWidth + "x" + bounds.outHeight);
        }

        CountEditText content = report.findViewById(R.id.cet_report_content);
        content.getEtContent().setText("和另一篇笔记的图片一模一样");
        report.findViewById(R.id.stv_submit).performClick();
        await(driver, "the report is sent", report::isFinishing);
        assertEquals("投诉信息已收到，等待运营审核～", ShadowToast.getTextOfLatestToast());
        // The count rising by one shows that a single report was stored for this reader and
        // article.
        assertEquals(before + 1, store().reportCount(READER, 1, 20002));
        // the server holds the report with the keys of the photos left, the files it stores, and
        // each one's size
        Map<ByteBuffer, String> held = new HashMap<>();
        for (JsonElement pic : lastReportPics()) {
            // get("width") is a JsonElement whose toString prints a number as plain digits, so
            // width 640 and height 640 give "640x640", matching the decoded bounds.
            held.put(ByteBuffer.wrap(store().uploaded(pic.getAsJsonObject().get("pic").getAsString())),
                    pic.getAsJsonObject().get("width") + "x" + pic.getAsJsonObject().get("height"));
        }
        // Equal maps mean that exactly the two remaining photos were stored, each with its own
        // size, and that the deleted one was never sent.
        assertEquals(files, held);
    }

    /**
     * The pictures (pic_list) of the reader's last report on article 20002, as the server's store
     * holds it (it answers a report with none, and keeps its reports to itself).
     */
    private static JsonArray lastReportPics() throws Exception {
        // Store.reports is not public, so it is reached by reflection with its exact parameter
        // types.
        Method reports = Store.class.getDeclaredMethod("reports", long.class, int.class, long.class);
        reports.setAccessible(true);
        List<?> list = (List<?>) reports.invoke(store(), READER, 1, 20002L);
        // The test takes the last element as the report just sent, so it relies on reports being
        // listed in the order they were added.
        Object last = list.get(list.size() - 1);
        Field pics = last.getClass().getDeclaredField("pics");
        pics.setAccessible(true);
        // The pics field holds the picture list as a JSON string, parsed here into an array of
        // pic, width and height objects.
        return JsonParser.parseString((String) pics.get(last)).getAsJsonArray();
    }

    @Test
    public void theReasonCanBeChangedFromTheReportScreen() throws Exception {
        login(READER);
        // Opens the detail screen directly with a reason already chosen, so the reasons screen is
        // reached from it.
        Activity report = route(driver, "/article/report-detail",
                extras("reportId", "1", "reportName", "广告或营销内容", "articleId", "20002"));
        report.findViewById(R.id.tv_report_reason).performClick();
        Activity reasons = driver.follow(report);
        assertTrue(reasons instanceof ReportReasonsActivity);
        RecyclerView reasonList = list(reasons.getWindow().getDecorView(), R.id.recycler_view);
        await(driver, "the reasons show", () -> count(reasonList) == 5);
        // Row 4 is the reason the detail screen must show once the result comes back.
        pick(reasonList, 4);
        // Hands the reasons screen's result to the report screen as the system would, which
        // updates the shown reason.
        driver.deliverResult(report, reasons);
        assertEquals("其他", text(report, R.id.tv_report_reason));
    }

    @Test
    public void theUserListShowsWhoLikedOrSavedTheArticle() throws Exception {
        Bundle likes = new Bundle();
        // into_type 0 lists likers and 1 lists savers, and the title wording changes with it.
        likes.putInt("into_type", 0);
        likes.putInt("article_id", 20001);
        Activity likers = route(driver, "/article/user-list", likes);
        assertTrue(likers instanceof AllLikeOrFavoriteActivity);
        // The count title starts with its prefix only once the list has loaded, so it serves as
        // the load signal.
        await(driver, "the likers show", () -> text(likers, R.id.tv_all_num).startsWith("共"));
        RecyclerView users = likers.findViewById(R.id.recycler_user);
        // The number in the title must equal the rows the list shows.
        assertEquals("共" + count(users) + "人点赞", text(likers, R.id.tv_all_num));
        assertTrue(count(users) >= 2);

        Bundle favorites = new Bundle();
        favorites.putInt("into_type", 1);
        favorites.putInt("article_id", 20004);
        Activity savers = route(driver, "/article/user-list", favorites);
        await(driver, "the savers show", () -> text(savers, R.id.tv_all_num).startsWith("共"));
        assertEquals("共" + count(savers.findViewById(R.id.recycler_user)) + "人收藏", text(savers, R.id.tv_all_num));
    }

    @Test
    public void theFeedListsArticlesAfterItsBannerAndShowsTheHomePopUp() throws Exception {
        AppConst.showHomePopAd = true;
        Bundle args = new Bundle();
        args.putInt("key_tabs_position_index", 0);
        args.putString("page_name", "觅食记");
        args.putString("source", "1");
        // a pull on the free-meal reports, left for the next list
        EventBus.getDefault().postSticky(new NotifyEvent(-257));
        // The sticky event is posted before hosting so that the list finds it when it starts.
        ArticleListFragment feed = host(fragmentWith(new ArticleListFragment(), args));
        RecyclerView cards = list(feed.getView(), R.id.recycler_view);
        await(driver, "the feed loads", () -> count(cards) >= 4);
        // Once the feed has loaded, the sticky event must have been taken and removed.
        assertNull(EventBus.getDefault().getStickyEvent(NotifyEvent.class));

        HomeAdDialogHelper helper = HomeAdDialogHelper.getInstance();
        await(driver, "the pop-up ad is kept", () -> helper.getHomePageFloats() != null);
        List<FloatAdBean.HomePageFloatBean> pops = helper.getHomePageFloats();
        assertEquals("夏日美食节", pops.get(0).getTitle());

        // Starting from an empty JSON array, showing the pop-up records its id, so the stored
        // value becomes "[60001]".
        PreferenceUtils.putString2("homeAds", "[]");
        HomePagePopsDialogFragment.newInstance(pops.get(0)).show(feed.getParentFragmentManager(), "pop");
        // The condition is never true, so this is a plain 200 ms wait that lets the dialog show.
        driver.waitFor(() -> false, java.time.Duration.ofMillis(200));
        HomePagePopsDialogFragment pop = (HomePagePopsDialogFragment) feed.getParentFragmentManager().findFragmentByTag("pop");
        assertTrue(pop.getDialog().isShowing());
        assertEquals("[60001]", PreferenceUtils.getString("homeAds", ""));
        // Tapping the image opens the in-app browser on the ad link with a module_name_class1
        // query added.
        pop.getView().findViewById(R.id.iv_image).performClick();
        Intent page = shadowOf(feed.requireActivity()).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(pops.get(0).getLink() + "?module_name_class1="));
    }

    private static <F extends Fragment> F fragmentWith(F fragment, Bundle args) {
        // Arguments must be set before the fragment is added, since a fragment whose state is
        // saved rejects them.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The search's user and shop lists (UserListFragment, BranchListFragment) sit in a
     * SmartRefreshLayout, whose served AAR still needs the support library (see the report); their
     * view model and rows are driven here as the fragments drive them.
     */
    @Test
    public void theSearchFindsUsersAndShopsByKeywordAndARowFollowsTheUser() throws Exception {
        login(READER);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The view model is scoped to the host, so the host's lifecycle drives the observers
        // below.
        TagSearchViewModel search = new ViewModelProvider(host).get(TagSearchViewModel.class);
        List<Resource<Page<UserInfo>>> users = new ArrayList<>();
        List<Resource<Page<Branch>>> shops = new ArrayList<>();
        // Each observer collects every emission, including the loading ones that done skips.
        search.getUserResultsLiveData().observe(host, users::add);
        search.getBranchResultsLiveData().observe(host, shops::add);
        search.setKeyword("杭州");
        search.reloadFirstPage();
        // Both searches run from the one reloadFirstPage call and answer on their own, so the test
        // waits for both.
        await(driver, "both searches answer", () -> done(users) != null && done(shops) != null);
        assertEquals("杭州胃", done(users).data.getList().get(0).getNickname());
        assertEquals(1, done(users).data.getList().size());
        assertEquals(2, done(shops).data.getList().size());

        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(rows);
        // The found users are shown with the adapter the search fragment uses, so a row's follow
        // button can be tapped.
        UserInfoAdapter adapter = new UserInfoAdapter(host, rows);
        rows.setAdapter(adapter);
        adapter.appendItems(done(users).data.getList(), true);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        TextView follow = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_follow);
        // Read before the tap so the test passes whichever follow state the store starts in; a
        // followed user toggles back to the follow label, and an unfollowed one to the followed
        // label.
        boolean followed = store().follows(READER, 1003);
        follow.performClick();
        await(driver, "the follow toggles", () -> follow.getText().toString().equals(followed ? "关　注" : "已关注"));
        assertEquals(!followed, store().follows(READER, 1003));
    }

    /**
     * Returns the first result that is no longer loading, whether success or error, or null while
     * only loading results have arrived.
     */
    private static <T> Resource<T> done(List<Resource<T>> results) {
        for (Resource<T> result : results) {
            if (result.status != Resource.Status.LOADING) {
                return result;
            }
        }
        return null;
    }
}
