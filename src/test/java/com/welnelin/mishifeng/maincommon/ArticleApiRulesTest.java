/*
 * Calls the article, user and coupon endpoints through AppDriver.call and checks the status code,
 * message or data of each answer envelope; the private helpers only pick fields out of that
 * envelope. Tokens are issued straight from the store for seeded users, without any login screen.
 * Some calls toggle state that persists on the server, so the like and follow checks compare
 * against the first answer rather than a fixed value. The wrap helper reshapes a profile's article
 * page into the data.list form that ids reads, so one helper serves both feeds and profiles.
 */
package com.welnelin.mishifeng.maincommon;

import static com.welnelin.mishifeng.maincommon.Screens.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnelin.mishifeng.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

// The rules the article and coupon screens rest on, as the server answers them: what the feed and
// profiles show, who may delete, follow answers, and refused input.
@RunWith(RobolectricTestRunner.class)
public class ArticleApiRulesTest {

    /** The answer envelope of a call; params as "key", "value", ... */
    private static JsonObject call(String method, String path, String... params) throws Exception {
        return AppDriver.call(method, path, params);
    }

    private static int code(JsonObject answer) {
        // Answers use 400 and 404 for refusals and 9610010 when no token is sent, as the tests
        // below show.
        return answer.getAsJsonObject("status").get("code").getAsInt();
    }

    private static String message(JsonObject answer) {
        return answer.getAsJsonObject("status").get("message").getAsString();
    }

    private static List<String> ids(JsonObject answer) {
        List<String> ids = new ArrayList<>();
        // Reads data.list and returns the ids as text, in list order.
        for (JsonElement item : answer.getAsJsonObject("data").getAsJsonArray("list")) {
            ids.add(item.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    @Test
    public void theFeedShowsShownArticlesByCategoryAndSearchAndItsBannerOnlyFirst() throws Exception {
        // With ad_show 1 and two items per page, the first item is 60004, with type 2.
        JsonObject first = call("GET", "open/article/articlelist", "ad_show", "1", "page_num", "1", "page_limit", "2", "need_pagination", "1");
        List<String> page1 = ids(first);
        assertEquals("60004", page1.get(0));
        assertEquals(2, first.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("type").getAsInt());
        String serial = first.getAsJsonObject("data").get("page_serial").getAsString();
        // Page 2 is requested with the page_serial that page 1 returned. Neither 60004 nor 20005,
        // the article in review, may appear on it.
        List<String> page2 = ids(call("GET", "open/article/articlelist", "ad_show", "1", "page_num", "2", "page_limit", "2",
                "need_pagination", "1", "page_serial", serial));
        assertFalse(page2.contains("60004"));
        assertFalse(page2.contains("20005"));

        // Category 2 includes 20002 and excludes 20001. The search word answers exactly 20004.
        List<String> category2 = ids(call("GET", "open/article/articlelist", "category_id", "2", "page_num", "1", "page_limit", "20", "need_pagination", "1"));
        assertTrue(category2.contains("20002"));
        assertFalse(category2.contains("20001"));
        assertEquals(List.of("20004"), ids(call("GET", "open/article/articlelist", "search", "烧烤", "page_num", "1", "page_limit", "20", "need_pagination", "1")));
    }

    @Test
    public void anArticleInReviewShowsOnlyToItsAuthor() throws Exception {
        String author = store().issueToken(1003);
        String reader = store().issueToken(1002);
        // The author sees their in-review 20005 on their own profile and in detail with status 2.
        // Another reader sees it in neither and gets a 404.
        assertTrue(ids(wrap(call("GET", "open/user/profile", "user_id", "1003", "token", author))).contains("20005"));
        assertFalse(ids(wrap(call("GET", "open/user/profile", "user_id", "1003", "token", reader))).contains("20005"));
        JsonObject hidden = call("GET", "open/article/detail", "id", "20005", "token", reader);
        assertEquals(404, code(hidden));
        assertEquals(2, call("GET", "open/article/detail", "id", "20005", "token", author).getAsJsonObject("data").get("status").getAsInt());
    }

    /** A profile's article page as a list answer. */
    private static JsonObject wrap(JsonObject profile) {
        JsonObject answer = new JsonObject();
        // The profile's article page already carries a list field, so lifting it under data lets
        // ids read it unchanged.
        answer.add("data", profile.getAsJsonObject("data").getAsJsonObject("article"));
        return answer;
    }

    @Test
    public void onlyTheAuthorDeletesAndFollowingBackAnswersMutual() throws Exception {
        String reader = store().issueToken(1002);
        // A non-author's delete is refused with 400 and this message, and a call with no token
        // gets 9610010. Either way, 20002 stays in the store.
        JsonObject refused = call("POST", "open/user/articledelete", "article_id", "20002", "token", reader);
        assertEquals(400, code(refused));
        assertEquals("只能删除自己的笔记", message(refused));
        assertEquals(9610010, code(call("POST", "open/user/articledelete", "article_id", "20002")));
        assertTrue(store().hasArticle(20002));

        // 1005 follows 1003; 1003 following 1005 makes them mutual (2), unfollowing answers 3
        String writer = store().issueToken(1003);
        JsonObject follow = call("POST", "open/user/togglefollow", "follow_user_id", "1005", "token", writer);
        int result = follow.getAsJsonObject("data").get("result").getAsInt();
        JsonObject again = call("POST", "open/user/togglefollow", "follow_user_id", "1005", "token", writer);
        // The second toggle must answer the other of the two values: a first result of 3 expects
        // 2, and anything else expects 3.
        assertEquals(result == 3 ? 2 : 3, again.getAsJsonObject("data").get("result").getAsInt());
        // Following oneself, 1003 with 1003's own token, is refused.
        assertEquals(400, code(call("POST", "open/user/togglefollow", "follow_user_id", "1003", "token", writer)));
    }

    @Test
    public void wrongInputIsRefusedWithAMessage() throws Exception {
        String reader = store().issueToken(1002);
        // Rule 99 is not an accepted report rule, so the report is refused with a message. The
        // next three calls are refused for a bad type, ad position or coupon status, each with its
        // own message.
        JsonObject badRule = call("POST", "open/article/report", "related_id", "20001", "related_type", "1",
                "report_rule_id", "99", "token", reader);
        assertEquals("请选择举报理由", message(badRule));
        assertEquals("参数 type 无效", message(call("GET", "open/common/ruleoptionslist", "type", "3")));
        assertEquals("不支持的广告位: banner", message(call("GET", "open/common/adlistbyposition", "position", "banner")));
        assertEquals("无效优惠券类型", message(call("GET", "open/coupon/lists", "status", "7", "token", reader)));
        // An article that does not exist can't be liked.
        assertEquals(404, code(call("POST", "open/article/togglelikes", "id", "29999", "token", reader)));

        JsonObject liked = call("POST", "open/article/togglelikes", "id", "20004", "token", reader);
        // Each toggle flips the state, so status 1 is read as liked, and the liked list must agree
        // either way, whatever state earlier toggles left.
        boolean nowLiked = liked.getAsJsonObject("data").get("status").getAsInt() == 1;
        JsonArray likedList = call("GET", "open/user/likesarticlelist", "token", reader).getAsJsonObject("data").getAsJsonArray("list");
        boolean listed = false;
        for (JsonElement article : likedList) {
            listed |= article.getAsJsonObject().get("id").getAsInt() == 20004;
        }
        assertEquals(nowLiked, listed);
    }
}
