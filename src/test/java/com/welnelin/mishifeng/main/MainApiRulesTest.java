/*
 * Exercises the main module's server endpoints directly through Home's static helpers, with no
 * screen involved. Each test gets a token for a numbered user, makes calls, and checks either the
 * answer's data or its code. Where earlier calls can change what the server holds, the checks are
 * written against the first answer (the unread total, the pop flag) rather than fixed numbers.
 * Expected titles, names and ids come from the server's seeded data. The values helper flattens
 * one key of a JSON list into strings so that whole lists can be compared in order.
 */
package com.welnelin.mishifeng.main;

import static com.welnelin.mishifeng.main.Home.call;
import static com.welnelin.mishifeng.main.Home.code;
import static com.welnelin.mishifeng.main.Home.data;
import static com.welnelin.mishifeng.main.Home.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

// The rules the main module's screens rest on, as the server answers them: messages and their
// unread counts, the first-order benefit and the user's settings, push devices, the agreement,
// business areas, and which orders a note can be bound to (and unbinding a taken-down note).
@RunWith(RobolectricTestRunner.class)
public class MainApiRulesTest {

    /**
     * Reads one key of every element as a string, in list order. An element lacking the key fails,
     * because Gson's get returns null and getAsString is then called on it. Numeric fields such as
     * id and status come back as their decimal text, which is why callers compare against "900002"
     * and "3".
     */
    private static List<String> values(JsonArray list, String key) {
        List<String> values = new ArrayList<>();
        for (JsonElement e : list) {
            values.add(e.getAsJsonObject().get(key).getAsString());
        }
        return values;
    }

    @Test
    public void listingNoticesMarksThemReadAndTheCountsFollow() throws Exception {
        String token = token(1002);
        // With no token the unread endpoint answers 9610010, the same code the push-device call
        // gives below when its token is left out.
        assertEquals(9610010, code(call("GET", "open/message/unread")));
        // The starting count is read rather than assumed, so the later check rests only on the
        // difference, not on the seeded total.
        int unread = data(call("GET", "open/message/unread", "token", token)).get("count").getAsInt();
        JsonObject index = data(call("GET", "open/message/typev2", "token", token));
        JsonObject notice = index.getAsJsonArray("notices").get(0).getAsJsonObject();
        int notices = notice.get("unread_count").getAsInt();
        assertEquals("欢迎来到觅食蜂", notice.get("title").getAsString());

        // Listing type 6 is what marks the notices read. Its first item must be the same notice
        // the index showed first.
        JsonObject page = data(call("GET", "open/message/lists", "front_type", "6", "page_num", "1", "page_limit", "10", "need_pagination", "1", "token", token));
        assertEquals("欢迎来到觅食蜂", page.getAsJsonArray("list").get(0).getAsJsonObject().get("title").getAsString());
        // After the listing the notice group reports no unread, and the total drops by exactly
        // that group's former count: 5 unread with 2 notices leaves 3.
        assertEquals(0, data(call("GET", "open/message/typev2", "token", token)).getAsJsonArray("notices").get(0).getAsJsonObject().get("unread_count").getAsInt());
        assertEquals(unread - notices, data(call("GET", "open/message/unread", "token", token)).get("count").getAsInt());
        // A front_type outside the accepted set, 9 here, is refused with 400.
        assertEquals(400, code(call("GET", "open/message/lists", "front_type", "9", "token", token)));
    }

    @Test
    public void theFirstOrderBenefitIsClaimedOnceAndStopsBeingOffered() throws Exception {
        String token = token(1003);
        JsonObject config = data(call("GET", "open/common/depend", "token", token));
        // User 1003 is still offered the benefit, so the config's pop flag is true before any
        // claim.
        assertTrue(config.getAsJsonObject("first_order_benefit").get("is_show_pop").getAsBoolean());
        // The first claim answers a record with a positive id. A second claim of the same type is
        // refused, and the pop flag then turns false.
        assertTrue(data(call("POST", "open/user/receivebenefit", "benefit_type", "1", "token", token)).get("id").getAsInt() > 0);
        assertEquals(400, code(call("POST", "open/user/receivebenefit", "benefit_type", "1", "token", token)));
        assertFalse(data(call("GET", "open/common/depend", "token", token)).getAsJsonObject("first_order_benefit").get("is_show_pop").getAsBoolean());
        // Type 2 for user 1004 is also refused. The test does not single out whether the type or
        // the user causes it.
        assertEquals(400, code(call("POST", "open/user/receivebenefit", "benefit_type", "2", "token", token(1004))));
    }

    @Test
    public void videosAreForUsersOfTheLevelAndTheInviteCodeStays() throws Exception {
        JsonObject user = data(call("GET", "open/user/profile", "user_id", "1001"));
        JsonObject video = data(call("GET", "open/common/depend", "token", token(1001))).getAsJsonObject("video");
        // Permission must equal level_id >= 2: level 1 gives false, level 3 gives true.
        assertEquals(user.get("level_id").getAsInt() >= 2, video.get("permission").getAsBoolean());
        assertEquals(60, video.getAsJsonObject("time").get("max").getAsInt());
        String code = data(call("GET", "open/invite/getcode", "token", token(1001))).get("invite_code").getAsString();
        assertEquals(6, code.length());
        // Repeated calls answer the same six-character code, so asking again does not issue a new
        // one.
        assertEquals(code, data(call("GET", "open/invite/getcode", "token", token(1001))).get("invite_code").getAsString());
    }

    @Test
    public void aPushDeviceIsReportedForTheSignedInUserOnly() throws Exception {
        // Type 1 needs only a client_id and is accepted without a token. Dropping client_id is
        // refused.
        assertEquals(0, code(call("POST", "open/user/logpushdevice", "type", "1", "client_id", "cid-main-1")));
        assertEquals(400, code(call("POST", "open/user/logpushdevice", "type", "1")));
        String token = token(1002);
        // Type 2 names a user, and that user_id must match the token's user. Another id gives 400,
        // and a missing token gives 9610010.
        assertEquals(0, code(call("POST", "open/user/logpushdevice", "type", "2", "user_id", "1002", "client_id", "cid-main-1", "token", token)));
        assertEquals(400, code(call("POST", "open/user/logpushdevice", "type", "2", "user_id", "1001", "client_id", "cid-main-1", "token", token)));
        assertEquals(9610010, code(call("POST", "open/user/logpushdevice", "type", "2", "user_id", "1002", "client_id", "cid-main-1")));
    }

    @Test
    public void theAgreementIsSentUntilItsVersionIsAccepted() throws Exception {
        // An empty protocol_version gets the full agreement text. Sending back the version_code it
        // returned gets an empty description, meaning there is nothing new to accept.
        JsonObject first = data(call("GET", "open/common/protocolversion", "protocol_version", ""));
        assertTrue(first.get("description").getAsString().contains("《隐私政策》"));
        JsonObject again = data(call("GET", "open/common/protocolversion", "protocol_version", first.get("version_code").getAsString()));
        assertEquals("", again.get("description").getAsString());
    }

    @Test
    public void businessAreasAreTheCitysNearestFirstAndFoundByWord() throws Exception {
        // With coordinates, the near list is ordered by distance, so its first entry is the
        // closest area. The hot list keeps a fixed order.
        JsonObject areas = data(call("GET", "open/branch/nearcbd", "zone_id", "330100", "lat", "30.2600", "lng", "120.1650"));
        assertEquals("湖滨", areas.getAsJsonArray("near").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(List.of("湖滨", "武林广场", "滨江星光大道"), values(areas.getAsJsonArray("hot"), "name"));
        // Without lat and lng, the near list is still answered for a zone. With no zone at all,
        // the call is refused.
        assertTrue(values(data(call("GET", "open/branch/nearcbd", "zone_id", "310100")).getAsJsonArray("near"), "name").contains("静安寺"));
        assertEquals(400, code(call("GET", "open/branch/nearcbd")));
        // The keyword search may match areas whose names do not contain the keyword. Here it must
        // answer exactly one area.
        assertEquals(List.of("南宋御街"), values(data(call("GET", "open/search/cbdnearlist", "zone_id", "330100", "keyword", "中山")).getAsJsonArray("list"), "name"));
    }

    @Test
    public void theNotesTabHasTheUsedOrdersWithoutANoteAndOnlyAnAuthorsTakenDownNoteIsUnbound() throws Exception {
        // filter_type 5 lists the orders a note can be written for. 900002 must be among user
        // 1001's orders, and every listed status must be "3".
        JsonArray toWrite = data(call("GET", "open/order/list", "filter_type", "5", "token", token(1001))).getAsJsonArray("list");
        assertTrue(values(toWrite, "id").contains("900002"));
        assertEquals("used ones only", List.of(), values(toWrite, "status").stream().filter(s -> !"3".equals(s)).toList());
        assertTrue(values(data(call("GET", "open/order/list", "filter_type", "5", "token", token(1005))).getAsJsonArray("list"), "id").contains("900005"));

        String token = token(1005);
        // Unbinding is refused three ways: another user's token gives 404, an order not bound to
        // the note gives 400, and a note still shown gives 400.
        assertEquals("not the author's", 404, code(call("GET", "open/article/unbindorder", "article_id", "20006", "order_id", "900005", "token", token(1001))));
        assertEquals("not its order", 400, code(call("GET", "open/article/unbindorder", "article_id", "20006", "order_id", "900002", "token", token)));
        assertEquals("a note still shown is not unbound", 400, code(call("GET", "open/article/unbindorder", "article_id", "20004", "order_id", "0", "token", token)));
    }
}
