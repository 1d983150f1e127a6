/*
 * Checks the server's article, shop, location-search and video endpoints directly through
 * Publishing.call and Publishing.put, with no screens involved. Each test issues tokens for fixed
 * users from Publishing.store, sends parameters as alternating key and value strings, and reads
 * the answer through code, message and data. The tests lean on seeded records the code names by
 * id, such as branches 40001 and 40002 and article 20004. They also lean on state written earlier
 * in the same test: an article or shop created first is then edited, liked, searched, listed or
 * published to.
 */
package com.welnelin.mishifeng.publish;

import static com.welnelin.mishifeng.publish.Publishing.call;
import static com.welnelin.mishifeng.publish.Publishing.code;
import static com.welnelin.mishifeng.publish.Publishing.data;
import static com.welnelin.mishifeng.publish.Publishing.message;
import static com.welnelin.mishifeng.publish.Publishing.put;
import static com.welnelin.mishifeng.publish.Publishing.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The rules the publish and video screens rest on, as the server answers them: what an article
// needs, who may edit it, the shops users create and the location search, the video upload, and
// the pages of the video list.
@RunWith(RobolectricTestRunner.class)
public class PublishApiRulesTest {
    /**
     * One picture with its URL and size, enough for the picture rule; create sends it unless a
     * test passes its own pic_list.
     */
    private static final String PICS = "[{\"pic\":\"http://cdn.test/p1.jpg\",\"width\":600,\"height\":600}]";
    /**
     * Long enough for the content minimum that the first test triggers with a two-character text.
     */
    private static final String CONTENT = "汤底是用老母鸡慢炖的，面条劲道，浇头给得很足，老板还送了一碟小菜。";

    /** Creates an article of the token's user: the answer; extra params as "key", "value", ... */
    private static JsonObject create(String token, String title, String... extra) throws Exception {
        // Defaults come first and the extra pairs are appended after them, so a test overrides a
        // default by repeating its key, as with star 0 or pic_list []; the refusals asserted show
        // the server reading the later value.
        List<String> params = new ArrayList<>(Arrays.asList("token", token, "title", title, "content", CONTENT,
                "star", "40", "pic_list", PICS, "tag_list", "[]"));
        params.addAll(Arrays.asList(extra));
        // toArray turns the list back into the alternating key and value arguments that call
        // takes.
        return call("POST", "open/article/create", params.toArray(new String[0]));
    }

    /**
     * Reads each item's id with getAsString, so ids compare equal whether the server sends them as
     * numbers or as strings.
     */
    private static List<String> ids(JsonArray list) {
        List<String> ids = new ArrayList<>();
        for (JsonElement item : list) {
            ids.add(item.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /**
     * Each refusal below changes one field of an otherwise valid article, so its message names
     * that rule alone.
     */
    @Test
    public void anArticleNeedsTitleTextRatingAndPicturesThenShowsInTheFeedAndProfile() throws Exception {
        // User 1004 is the author throughout these tests, and 1002 plays another user.
        String token = store().issueToken(1004);
        assertEquals("标题需要5到25个字", message(create(token, "太短")));
        // Sent without create, because create would add the standard content; this call also sends
        // no tag_list.
        assertEquals("正文至少需要20个字", message(call("POST", "open/article/create", "token", token,
                "title", "一碗好面条的故事", "content", "好吃", "star", "40", "pic_list", PICS)));
        // Ratings of 0 and 55 are both refused, while 30, 40 and 50 are accepted elsewhere in
        // these tests.
        assertEquals("请选择推荐指数", message(create(token, "一碗好面条的故事", "star", "0")));
        assertEquals("请选择推荐指数", message(create(token, "一碗好面条的故事", "star", "55")));
        assertEquals("请至少上传一张图片", message(create(token, "一碗好面条的故事", "pic_list", "[]")));
        // A picture entry without a pic is refused as an invalid parameter rather than as a
        // missing picture.
        assertEquals("参数 pic_list 无效", message(create(token, "一碗好面条的故事", "pic_list", "[{\"width\":1}]")));
        assertEquals("最多添加3个标签", message(create(token, "一碗好面条的故事", "tag_list",
                "[{\"id\":1},{\"id\":2},{\"id\":3},{\"id\":4}]")));
        // An unknown token is checked by its answer code, not by a message.
        assertEquals(9610010, code(create("no-such-token", "一碗好面条的故事")));

        // The honey total is read before publishing so the gain can be checked as a difference,
        // whatever the seeded total is.
        int points = data(call("GET", "open/user/profile", "user_id", "1004")).get("total_honey").getAsInt();
        // The second tag has id 0 and a name, the form of a new tag; the detail later lists it by
        // that name after the existing tag 1.
        JsonObject created = create(token, "一碗好面条的故事", "branch_id", "40001",
                "tag_list", "[{\"id\":1,\"name\":\"杭帮菜\"},{\"id\":0,\"name\":\"面条控\",\"unknown\":\"创建标签：\"}]");
        assertEquals(0, code(created));
        String id = data(created).get("id").getAsString();
        // the shop has articles already: the publish honey only
        assertEquals("发布成功，获得10g蜂蜜", data(created).get("publish_tip").getAsString());
        // The total grows by exactly the 10 named in publish_tip.
        assertEquals(points + 10, data(call("GET", "open/user/profile", "user_id", "1004")).get("total_honey").getAsInt());

        JsonObject detail = data(call("GET", "open/article/detail", "id", id));
        assertEquals("一碗好面条的故事", detail.get("title").getAsString());
        assertEquals(40, detail.get("star").getAsInt());
        assertEquals("奎元馆", detail.get("branch_name").getAsString());
        List<String> tags = new ArrayList<>();
        for (JsonElement tag : detail.getAsJsonArray("tags")) {
            tags.add(tag.getAsJsonObject().get("name").getAsString());
        }
        assertEquals(Arrays.asList("杭帮菜", "面条控"), tags);
        // The new article shows in the author's profile and within the first 50 items of the
        // article list.
        assertTrue(ids(data(call("GET", "open/user/profile", "user_id", "1004")).getAsJsonObject("article").getAsJsonArray("list")).contains(id));
        assertTrue(ids(data(call("GET", "open/article/articlelist", "page_num", "1", "page_limit", "50", "need_pagination", "1"))
                .getAsJsonArray("list")).contains(id));
    }

    /**
     * The author creates an article, another user likes it, and only the author may load it for
     * editing or update it.
     */
    @Test
    public void onlyTheAuthorEditsAnArticleAndTheEditorStartsFromIt() throws Exception {
        String author = store().issueToken(1004);
        // Tag 2 is given by id alone, and initdata later returns it under that id.
        String id = data(create(author, "巷子里的馄饨铺", "branch_id", "40002", "tag_list", "[{\"id\":2}]")).get("id").getAsString();
        // The like comes from another user and survives the edit: likes_num is still 1 after the
        // update.
        JsonObject liked = call("POST", "open/article/togglelikes", "id", id, "token", store().issueToken(1002));
        assertEquals(1, data(liked).get("status").getAsInt());

        assertEquals("只能编辑自己的笔记", message(call("GET", "open/article/initdata", "article_id", id, "token", store().issueToken(1002))));
        // initdata for the author carries the text minimum of 20 alongside the stored article
        // fields.
        JsonObject config = data(call("GET", "open/article/initdata", "article_id", id, "token", author));
        assertEquals(20, config.getAsJsonObject("words").get("min").getAsInt());
        JsonObject article = config.getAsJsonObject("article");
        assertEquals("巷子里的馄饨铺", article.get("title").getAsString());
        assertEquals(40, article.get("star").getAsInt());
        assertEquals(40002, article.get("branch_id").getAsInt());
        assertEquals("http://cdn.test/p1.jpg", article.getAsJsonArray("pic_list").get(0).getAsJsonObject().get("pic").getAsString());
        assertEquals(2, article.getAsJsonArray("tag_list").get(0).getAsJsonObject().get("id").getAsInt());
        // With a branch_id and no article, initdata looks up the shop, and 49999 is not one.
        assertEquals("门店不存在", message(call("GET", "open/article/initdata", "branch_id", "49999")));

        // An update sends every field again, not only the changed title and rating.
        JsonObject refused = call("POST", "open/article/update", "article_id", id, "token", store().issueToken(1002),
                "title", "别人改的标题不行", "content", CONTENT, "star", "30", "pic_list", PICS);
        assertEquals("只能编辑自己的笔记", message(refused));
        JsonObject edited = call("POST", "open/article/update", "article_id", id, "token", author,
                "title", "巷子里的馄饨铺（更新）", "content", CONTENT, "star", "50", "pic_list", PICS);
        assertEquals("编辑成功", data(edited).get("publish_tip").getAsString());
        JsonObject detail = data(call("GET", "open/article/detail", "id", id));
        assertEquals("巷子里的馄饨铺（更新）", detail.get("title").getAsString());
        assertEquals(50, detail.get("star").getAsInt());
        assertEquals(1, detail.get("likes_num").getAsInt());
    }

    /**
     * A shop created by a user gets a temporary id, can be found only by its creator, and only the
     * creator can publish to it.
     */
    @Test
    public void aShopAUserCreatesIsFoundOnlyByThemAndEarnsTheFirstArticleHoney() throws Exception {
        JsonArray categories = data(call("GET", "open/branch/catlist")).getAsJsonArray("list");
        // Categories are checked by name only; cat_id 4, used below, shows up in search under a
        // different name.
        assertEquals("中餐", categories.get(0).getAsJsonObject().get("name").getAsString());
        String creator = store().issueToken(1004);
        // Each refusal here adds one more valid field: name, type (99 is refused), city (999 is
        // refused), a district inside the city (110101 is not accepted with 330100), then address.
        assertEquals("请输入店铺名称", message(call("POST", "open/branch/create", "token", creator, "zone_id", "330100", "address", "x")));
        assertEquals("请选择店铺类型", message(call("POST", "open/branch/create", "token", creator, "branch_name", "阿婆馄饨",
                "cat_id", "99", "zone_id", "330100", "address", "x")));
        assertEquals("请选择城市", message(call("POST", "open/branch/create", "token", creator, "branch_name", "阿婆馄饨",
                "cat_id", "1", "zone_id", "999", "address", "x")));
        assertEquals("参数 district_id 无效", message(call("POST", "open/branch/create", "token", creator, "branch_name", "阿婆馄饨",
                "cat_id", "1", "zone_id", "330100", "district_id", "110101", "address", "x")));
        assertEquals("请输入详细地址", message(call("POST", "open/branch/create", "token", creator, "branch_name", "阿婆馄饨",
                "cat_id", "1", "zone_id", "330100")));
        JsonObject shop = call("POST", "open/branch/create", "token", creator, "branch_name", "阿婆馄饨", "cat_id", "4",
                "zone_id", "330100", "district_id", "330106", "address", "杭州市西湖区保俶路12号", "contactor", "阿婆", "mobile", "0571-88886666");
        // The answer's id is a temporary shop id: search returns it as branchTmpId with id 0, and
        // articles refer to it through branch_tmp_id.
        int tmpId = data(shop).get("id").getAsInt();

        // amap=1 selects the map search, and the creator finds the shop by part of its name.
        JsonObject found = data(call("GET", "open/search/branch", "amap", "1", "q", "馄饨", "token", creator,
                "page_num", "1", "page_limit", "20", "need_pagination", "1")).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(tmpId, found.get("branchTmpId").getAsInt());
        assertEquals(0, found.get("id").getAsInt());
        assertEquals("小吃快餐", found.getAsJsonObject("cat_info").get("name").getAsString());
        // Another user searching the full name gets an empty list.
        String other = store().issueToken(1002);
        assertEquals(0, data(call("GET", "open/search/branch", "amap", "1", "q", "阿婆馄饨", "token", other,
                "page_num", "1", "page_limit", "20", "need_pagination", "1")).getAsJsonArray("list").size());

        // Publishing to the temporary shop is refused for another user as if the shop did not
        // exist.
        assertEquals("门店不存在", message(create(other, "别人的小店也想写", "branch_tmp_id", String.valueOf(tmpId))));
        JsonObject first = create(creator, "阿婆馄饨的第一篇", "branch_tmp_id", String.valueOf(tmpId));
        // The first article on the new shop earns 40 and the second only the usual 10.
        assertEquals("发布成功，获得40g蜂蜜", data(first).get("publish_tip").getAsString());
        assertEquals("发布成功，获得10g蜂蜜", data(create(creator, "阿婆馄饨的第二篇", "branch_tmp_id", String.valueOf(tmpId))).get("publish_tip").getAsString());
    }

    /**
     * A coordinate query with amap=1 returns shops by distance and the surrounding areas, while
     * the same endpoint without amap answers with another item shape.
     */
    @Test
    public void theLocationSearchListsShopsNearestFirstWithTheAreasAround() throws Exception {
        // A "latitude,longitude" pair as q searches around a place; this point lies closest to
        // branch 40002, at a distance under 200.
        JsonObject near = data(call("GET", "open/search/branch", "amap", "1", "q", "30.2800,120.1350",
                "page_num", "1", "page_limit", "20", "need_pagination", "1"));
        JsonObject nearest = near.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(40002, nearest.get("id").getAsInt());
        assertEquals(330100, nearest.get("zone_id").getAsInt());
        assertTrue(nearest.get("distance").getAsLong() < 200);
        assertEquals("上城区", near.getAsJsonArray("near").get(0).getAsJsonObject().get("name").getAsString());
        // without amap the article module answers, with its own keys
        JsonObject shops = data(call("GET", "open/search/branch", "q", "奎元", "page_num", "1", "page_limit", "20", "need_pagination", "1"));
        // Without amap the items carry branch_image and the answer has no near list.
        assertTrue(shops.getAsJsonArray("list").get(0).getAsJsonObject().has("branch_image"));
        assertFalse(shops.has("near"));
    }

    /**
     * A video goes through upload authorisation, a signed upload and the owner's confirmation
     * before an article may carry it.
     */
    @Test
    public void aVideoIsUploadedToItsAddressAndConfirmedBeforeAnArticleCarriesIt() throws Exception {
        String token = store().issueToken(1004);
        // Without a token the upload authorisation is refused by answer code, as article creation
        // was.
        assertEquals(9610010, code(call("GET", "open/video/getuploadauth", "file_name", "a.mp4")));
        assertEquals("缺少参数 file_name", message(call("GET", "open/video/getuploadauth", "token", token, "title", "t")));
        // The authorisation returns a video id and a signed upload address, and the video stays
        // unusable until bytes arrive and its owner confirms it.
        JsonObject auth = data(call("GET", "open/video/getuploadauth", "token", token, "title", "夜宵", "file_name", "night.mp4"));
        String videoId = auth.get("video_id").getAsString();
        String address = auth.get("upload_address").getAsString();
        assertEquals("视频尚未上传完成", message(call("POST", "open/video/uploadconfirm", "token", token, "video_id", videoId)));
        // Adding "x" after "sign=" changes the signature, so only the address exactly as issued
        // accepts the upload.
        assertEquals("上传地址无效", message(put(address.replace("sign=", "sign=x"), new byte[]{1})));
        // The upload answers with the byte count: 3 for the bytes of "mp4".
        assertEquals(3, data(put(address, "mp4".getBytes(StandardCharsets.UTF_8))).get("size").getAsInt());
        // Another user's confirmation is answered as if the video did not exist.
        assertEquals("视频不存在", message(call("POST", "open/video/uploadconfirm", "token", store().issueToken(1002), "video_id", videoId)));

        // An uploaded but unconfirmed video cannot be attached to an article.
        assertEquals("视频未上传完成", message(create(token, "一段没确认的视频", "video_id", videoId)));
        assertEquals(0, code(call("POST", "open/video/uploadconfirm", "token", token, "video_id", videoId)));
        // Even once confirmed, the video can be attached only by its uploader; another user's
        // article gets the same refusal.
        assertEquals("视频未上传完成", message(create(store().issueToken(1002), "别人的视频不能用", "video_id", videoId)));
        String id = data(create(token, "凌晨两点的夜宵摊", "video_id", videoId)).get("id").getAsString();
        // Starting at the new article with page_cursor_first 1 and a page of one returns that
        // article's video first.
        JsonObject listed = data(call("GET", "open/video/lists", "article_id", id, "page_cursor", id, "page_cursor_first", "1",
                "page_num", "1", "page_limit", "1", "need_pagination", "1"));
        assertEquals(videoId, listed.getAsJsonArray("list").get(0).getAsJsonObject().get("video_id").getAsString());
        JsonObject play = data(call("GET", "open/video/getplayauth", "video_id", videoId)).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(videoId, play.get("video_id").getAsString());
        // An unknown video id is refused for playback.
        assertEquals("视频不存在", message(call("GET", "open/video/getplayauth", "video_id", "v-nothing")));
    }

    /**
     * The video list starts at the tapped article and later pages continue without repeating it.
     */
    @Test
    public void theVideoListPagesOnFromTheVideoTapped() throws Exception {
        // With page_cursor_first 1 and page_limit 1 only seeded article 20004 comes back, and the
        // answer's page_cursor stays 20004.
        JsonObject first = data(call("GET", "open/video/lists", "article_id", "20004", "type", "1", "page_cursor", "20004",
                "page_cursor_first", "1", "page_num", "1", "page_limit", "1", "need_pagination", "1"));
        JsonObject video = first.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("20004", video.get("id").getAsString());
        assertEquals("v-20004", video.get("video_id").getAsString());
        assertEquals("老街小笼烧烤", video.get("branch_name").getAsString());
        assertEquals("20004", first.get("page_cursor").getAsString());
        // Page 2 with page_cursor_first 0 continues after the tapped video and does not list it
        // again.
        JsonObject after = data(call("GET", "open/video/lists", "article_id", "20004", "type", "1", "page_cursor", "20004",
                "page_cursor_first", "0", "page_num", "2", "page_limit", "5", "need_pagination", "1"));
        assertFalse(ids(after.getAsJsonArray("list")).contains("20004"));
        // An unknown article_id is refused even without the paging parameters.
        assertEquals("笔记不存在或已被删除", message(call("GET", "open/video/lists", "article_id", "29999")));
    }
}
