/*
 * Tests the bottom-sheet comment list against ApiTestServer, hosting it in a plain
 * AppCompatActivity. show builds the host and the sheet, gives the sheet the article id, the
 * author and the count read from the server's store, and shows it. openSheet then waits for the
 * adapter's first page, and openInput taps the input line and waits until
 * SendCommentDialogFragment is attached under its class-name tag and has a view. The tests cover
 * listing, sending and liking, refusing empty text, a list error, and a send with a revoked token.
 */
package com.welnelin.mishifeng.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.ApiTestServer;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.adapter.FirstCommentAdapter;
import com.welnelin.mishifeng.common.model.Comment;
import com.welnelin.mishifeng.common.util.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentSheetTest {
    /**
     * ARTICLE is an article with seeded comments. AUTHOR is passed to the sheet as the article's
     * author and is expected back on the first loaded comment.
     */
    private static final long ARTICLE = 20001;
    private static final long AUTHOR = 1005;

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity host;
    private CommonBottomSheetCommentFragment sheet;

    @After
    public void destroy() {
        // Every test calls show, which sets controller, so the hook can take the host through
        // pause and stop before destroy.
        controller.pause().stop().destroy();
    }

    /** Opens the sheet as the video list does and waits for the first page. */
    private List<Comment> openSheet(long articleId) {
        show(articleId);
        // recycler waits for the sheet's view first, because the fragment transaction started by
        // show runs later.
        FirstCommentAdapter adapter = (FirstCommentAdapter) recycler().getAdapter();
        // The first page arrives asynchronously. The returned list is read again by
        // listsSendsAndLikesComments, which expects the new comment to appear at index 0.
        ApiTestServer.await("the comments", () -> !adapter.getData().isEmpty());
        return adapter.getData();
    }

    private void show(long articleId) {
        // The header text and the number both come from the store's count at opening; for example,
        // 5 comments give the header built from 5.
        int count = ApiTestServer.store().commentCount(articleId);
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = controller.get();
        sheet = new CommonBottomSheetCommentFragment();
        sheet.setCommentCountText("共" + count + "条评论");
        sheet.setArticleId(String.valueOf(articleId));
        sheet.setCommentNum(count);
        sheet.setArticleUserId(AUTHOR);
        sheet.show(host.getSupportFragmentManager(), "comment");
    }

    private RecyclerView recycler() {
        ApiTestServer.await("the sheet", () -> sheet.getView() != null);
        return sheet.getView().findViewById(R.id.recycler_comment);
    }

    /** Taps the input line of the sheet and waits for the send dialog. */
    private SendCommentDialogFragment openInput() {
        // Clicks the sheet's view with id sl, which is expected to open the send dialog.
        sheet.getView().findViewById(R.id.sl).performClick();
        ApiTestServer.await("the input", () -> host.getSupportFragmentManager()
                .findFragmentByTag(SendCommentDialogFragment.class.getName()) != null);
        // Looked up again after the wait, because the lambda cannot hand the fragment it found
        // back out.
        SendCommentDialogFragment input = (SendCommentDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(SendCommentDialogFragment.class.getName());
        ApiTestServer.await("the input view", () -> input.getView() != null);
        return input;
    }

    @Test
    public void listsSendsAndLikesComments() {
        ApiTestServer.login(1004);
        List<Comment> comments = openSheet(ARTICLE);
        // Counted after the first page has loaded, so the send below is compared with the store's
        // count at that moment.
        int before = ApiTestServer.store().commentCount(ARTICLE);
        String seeded = ApiTestServer.seed("comments").get(0).getAsJsonObject().get("content").getAsString();
        assertTrue(comments.stream().anyMatch(c -> seeded.equals(c.getContent())));
        assertEquals(AUTHOR, comments.get(0).getArticleUserId());

        SendCommentDialogFragment input = openInput();
        // The nanoTime suffix makes the text unique, so no comment left from an earlier run
        // against the store can satisfy the wait.
        String text = "汤头确实鲜 " + System.nanoTime();
        ((EditText) input.getView().findViewById(R.id.et_send)).setText(text);
        input.getView().findViewById(R.id.stv_send).performClick();
        // The sent comment is expected at the head of the list once the server has accepted it.
        ApiTestServer.await("the new comment", () -> text.equals(comments.get(0).getContent()));

        assertEquals(before + 1, ApiTestServer.store().commentCount(ARTICLE));
        TextView counter = sheet.getView().findViewById(R.id.tv_comment_num);
        // The header is rebuilt from the new count; for example, 12 comments before the send give
        // the header built from 13.
        assertEquals("共" + (before + 1) + "条评论", counter.getText().toString());

        RecyclerView list = recycler();
        ApiTestServer.await("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.li_like_view).performClick();
        TextView likes = row.findViewById(R.id.tv_like_num);
        // The first row is the comment just sent, which starts without likes, so one tap should
        // make its count 1 and select the like image.
        ApiTestServer.await("the like", () -> "1".equals(likes.getText().toString()));
        assertTrue(row.findViewById(R.id.img_like).isSelected());
    }

    @Test
    public void anEmptyCommentIsRefused() {
        ApiTestServer.login(1004);
        openSheet(ARTICLE);
        int before = ApiTestServer.store().commentCount(ARTICLE);
        SendCommentDialogFragment input = openInput();
        EditText text = input.getView().findViewById(R.id.et_send);
        // the send button shows only with text; the keyboard's send action still sends
        assertEquals(View.GONE, input.getView().findViewById(R.id.stv_send).getVisibility());

        // The keyboard's send action is the only way to submit while the button is hidden.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ApiTestServer.await("the answer", () -> ShadowToast.getLatestToast() != null);

        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // An unchanged store count shows that nothing was created on the server.
        assertEquals(before, ApiTestServer.store().commentCount(ARTICLE));
    }

    @Test
    public void aFailedListShowsTheServersMessage() {
        // No login is made and the article id is one the server answers with an error, so the list
        // call itself fails.
        show(20999);
        ApiTestServer.await("the answer", () -> ShadowToast.getLatestToast() != null);

        assertEquals("笔记不存在", ShadowToast.getTextOfLatestToast());
        // After the failure the adapter still holds no rows.
        assertTrue(((FirstCommentAdapter) recycler().getAdapter()).getData().isEmpty());
    }

    @Test
    public void aSendWithAnExpiredLoginLogsOut() {
        // login returns the new token, which is revoked at once. Listing still works, as
        // openSheet's wait shows, and only the send is refused.
        ApiTestServer.store().revokeToken(ApiTestServer.login(1004));
        openSheet(ARTICLE);
        int before = ApiTestServer.store().commentCount(ARTICLE);
        SendCommentDialogFragment input = openInput();
        EditText text = input.getView().findViewById(R.id.et_send);
        text.setText("登录过期了还想评论");
        input.getView().findViewById(R.id.stv_send).performClick();
        ApiTestServer.await("the answer", () -> ShadowToast.getLatestToast() != null);

        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountUtils.isLoggedIn());
        // The typed text stays in the field after the refusal.
        assertEquals("登录过期了还想评论", text.getText().toString());
        assertEquals(before, ApiTestServer.store().commentCount(ARTICLE));
    }
}
