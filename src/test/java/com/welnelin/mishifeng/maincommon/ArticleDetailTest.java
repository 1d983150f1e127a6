/*
 * Opens the article detail screen by route through an AppDriver in Robolectric and exercises it
 * against the store's seeded articles and users, checking the screen first and then the store.
 * setUp logs out, so every test starts signed out and logs in only when it needs a user.
 * openDetail waits until the like count is filled or the error layout shows, so later lookups read
 * a loaded screen. clickShareEntry opens the toolbar's share panel and clicks one of its function
 * entries by title. Tests that change data add a user or article of their own, so the seeded ones
 * stay as the other tests expect them.
 */
package com.welnelin.mishifeng.maincommon;

import static com.welnelin.mishifeng.maincommon.Screens.READER;
import static com.welnelin.mishifeng.maincommon.Screens.await;
import static com.welnelin.mishifeng.maincommon.Screens.extras;
import static com.welnelin.mishifeng.maincommon.Screens.login;
import static com.welnelin.mishifeng.maincommon.Screens.route;
import static com.welnelin.mishifeng.maincommon.Screens.store;
import static com.welnelin.mishifeng.maincommon.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.view.ArticleDetailActivity;
import com.welnelin.mishifeng.main.common.article.view.ArticleListFragment;
import com.welnelin.mishifeng.main.common.article.view.ReportReasonsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.Store;

// Job: the article detail (/article/detail): the article with its shop, comments, likes and
// favourites; commenting, liking, saving, following the author, and the share panel with delete
// for the author and report for the others.
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    /**
     * One driver for the test instance; route, await, waitFor and follow all run through it.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        store();
        AccountUtils.logout();
    }

    private Activity openDetail(String id) throws Exception {
        Activity detail = route(driver, "/article/detail", extras("id", id));
        assertTrue(detail instanceof ArticleDetailActivity);
        // Either outcome ends the wait, so a missing article returns the screen with its error
        // layout instead of timing out.
        await(driver, "the detail loads", () -> !text(detail, R.id.tv_like_count).isEmpty()
                || detail.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String tab(Activity detail, int index) {
        // Tab 0 shows the comment count and tab 1 the like count, each after its label and a dot.
        return ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(index).getText().toString();
    }

    private void clickShareEntry(Activity detail, String title) throws Exception {
        // Read and write storage are granted before the share action is triggered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SimpleToolbar toolbar = detail.findViewById(R.id.browser_toolbar);
        // The menu item with id 2 is the one that brings up the share panel.
        toolbar.getMenu().performIdentifierAction(2, 0);
        // The condition never holds, so this always waits the full 300 ms for the panel to show.
        driver.waitFor(() -> false, java.time.Duration.ofMillis(300));
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        GridView functions = panel.getContentView().findViewById(com.welnelin.share.R.id.share_btn_layout_function);
        // Each entry's view is built from the adapter to read its title, and the matching index is
        // clicked on the grid. A title that is not found fails the test.
        for (int i = 0; i < functions.getAdapter().getCount(); i++) {
            View item = functions.getAdapter().getView(i, null, functions);
            String itemTitle = ((android.widget.TextView) item.findViewById(com.welnelin.share.R.id.tv_title)).getText().toString();
            if (title.equals(itemTitle)) {
                functions.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no share entry " + title);
    }

    @Test
    public void showsTheArticleWithItsShopCountsFirstCommentsAndRelatedArticles() throws Exception {
        Store store = store();
        Activity detail = openDetail("20001");

        assertEquals("西湖边这家片儿川，汤头绝了", text(detail, R.id.tv_title));
        assertEquals("雪菜、笋片、瘦肉，一碗下去浑身暖和。\n\n中午十一点半以后要排队。", text(detail, R.id.tv_content));
        assertEquals("奎元馆", text(detail, R.id.shop_tv_nick_name));
        assertEquals("探店老王", text(detail, R.id.tv_nick_name));
        // The comment tab must match the store's count, and the like tab must show the same number
        // as the like counter.
        assertEquals("评论·" + store.commentCount(20001), tab(detail, 0));
        assertEquals(tab(detail, 1), "点赞·" + text(detail, R.id.tv_like_count));

        RecyclerView comments = detail.findViewById(R.id.rv_comment);
        // The comment list must hold exactly two items.
        await(driver, "two comments show", () -> comments.getAdapter().getItemCount() == 2);
        ArticleListFragment related = (ArticleListFragment) ((ArticleDetailActivity) detail).getSupportFragmentManager()
                .findFragmentByTag(com.welnelin.mishifeng.main.common.article.view.ArticleDetailFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(ArticleListFragment.class.getName());
        RecyclerView relatedList = related.getView().findViewById(R.id.recycler_view);
        // 20004 shares a tag with it; the article in review (20005) and the article itself do not show
        await(driver, "related articles show", () -> relatedList.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void aReaderCommentsLikesSavesAndFollowsTheAuthor() throws Exception {
        Store store = store();
        // a reader of the test's own, who follows nobody yet
        long reader = store.addUser("新读者", 0);
        login(reader);
        Activity detail = openDetail("20002");
        // Counts are read before acting, so each check expects one more than before: 4 likes
        // become 5.
        int comments = store.commentCount(20002);
        int likes = Integer.parseInt(text(detail, R.id.tv_like_count));
        int favorites = Integer.parseInt(text(detail, R.id.tv_favor_count));

        EditText input = detail.findViewById(R.id.et_send);
        input.setText("看起来不错");
        // Sending from the keyboard posts the comment, and both the tab and the store gain one.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(driver, "the comment count grows", () -> tab(detail, 0).equals("评论·" + (comments + 1)));
        assertEquals(comments + 1, store.commentCount(20002));

        detail.findViewById(R.id.iv_like).performClick();
        await(driver, "the like counts", () -> text(detail, R.id.tv_like_count).equals(String.valueOf(likes + 1)));
        detail.findViewById(R.id.iv_favor).performClick();
        await(driver, "the favourite counts", () -> text(detail, R.id.tv_favor_count).equals(String.valueOf(favorites + 1)));
        // Besides the count, the favourite icon turns selected.
        assertTrue(detail.findViewById(R.id.iv_favor).isSelected());

        View header = detail.findViewById(R.id.cl_layout);
        // The follow button is found inside the header layout. Once it shows the followed label,
        // the store must show the reader following 1003.
        header.findViewById(R.id.tv_follow).performClick();
        await(driver, "the author is followed", () -> "已关注".equals(text(detail, R.id.tv_follow)));
        assertTrue(store.follows(reader, 1003));
    }

    @Test
    public void withoutLoginALikeIsRefusedAndAMissingArticleShowsTheError() throws Exception {
        Activity detail = openDetail("20001");
        String likes = text(detail, R.id.tv_like_count);
        // Signed out, a tap on like gives the login toast and leaves the count unchanged.
        detail.findViewById(R.id.iv_like).performClick();
        await(driver, "the login is asked for", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(likes, text(detail, R.id.tv_like_count));

        // 29999 is not an article, so openDetail returns once the error layout shows, along with
        // the not-found toast.
        Activity missing = openDetail("29999");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.layout_error).getVisibility());
        assertEquals("笔记不存在或已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAuthorDeletesTheArticleFromTheSharePanel() throws Exception {
        login(READER);
        // a note of the author's own, which the other tests don't read
        long own = store().addArticle(READER, "要删掉的一篇笔记");
        Activity detail = openDetail(String.valueOf(own));
        // The author's panel has a delete entry. Confirming it finishes the screen, toasts success
        // and removes the article from the store.
        clickShareEntry(detail, "删除");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(driver, "the detail closes", detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!store().hasArticle(own));
    }

    @Test
    public void aReaderReportsFromTheSharePanel() throws Exception {
        login(READER);
        Activity detail = openDetail("20001");
        clickShareEntry(detail, "举报");
        // For a reader, the report entry opens ReportReasonsActivity with the article id as a
        // string extra.
        Activity reasons = driver.follow(detail);
        assertTrue(reasons instanceof ReportReasonsActivity);
        assertEquals("20001", reasons.getIntent().getStringExtra("article_id"));
    }
}
