/*
 * Exercises the server's product rules directly, with no screens, through Shop.call. Each test
 * mints tokens with issueToken and asserts the envelope's status code for refused requests and the
 * data's numbers for accepted ones. The server is the one AppDriver.server() shares with the
 * screen tests, so steps that others may have changed are read first or allow either outcome. A
 * test that leaves a change behind, such as an unpaid order, undoes it before it ends.
 */
package com.welnelin.mishifeng.product;

import static com.welnelin.mishifeng.product.Shop.call;
import static com.welnelin.mishifeng.product.Shop.code;
import static com.welnelin.mishifeng.product.Shop.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.welnelin.mishifeng.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules the product screens rest on, as the server answers them: prices, bargains and
// reminders, what the cashier previews and what placing, paying, cancelling, refunding and
// redeeming an order may do, free meal entries and boosts.
@RunWith(RobolectricTestRunner.class)
public class ProductApiRulesTest {

    /**
     * Mints a fresh token for a seeded user without logging the app in, since these tests talk
     * only to the server.
     */
    private static String token(long userId) throws Exception {
        return AppDriver.server().store().issueToken(userId);
    }

    /**
     * The wording beside the status code, used where a refusal's text matters.
     */
    private static String message(JsonObject answer) {
        return answer.getAsJsonObject("status").get("message").getAsString();
    }

    @Test
    public void aVisitIsBargainedDownOnceAPersonToItsFloorOnly() throws Exception {
        // Read without a token, so the starting price does not depend on any user.
        int start = data(call("GET", "open/activity/detail", "activity_id", "50002")).get("current_price").getAsInt();
        // 2900 is the floor: each accepted bargain takes 500 off but never goes below it.
        int floor = 2900;
        int price = start;
        // Users try in turn until the floor is reached; from a start of 3900, user 1001 brings the
        // price to 3400 and user 1002 to 2900, and the loop ends before user 1003.
        for (long user = 1001; user <= 1003 && price > floor; user++) {
            JsonObject answer = call("POST", "open/activity/bargain", "activity_id", "50002", "token", token(user));
            // A user may already have bargained in another test on the shared server, so the
            // one-per-person refusal is accepted in place of a cut.
            if (code(answer) == 0) {
                // With price 3200, max(2900, 2700) makes the cut land on 2900, not 2700.
                assertEquals(Math.max(floor, price - 500), data(answer).get("current_price").getAsInt());
                price = data(answer).get("current_price").getAsInt();
            } else {
                assertEquals("one bargain a person", 91220014, code(answer));
            }
        }
        // User 1001 either bargained in the loop or earlier, so a second attempt is always
        // refused.
        assertEquals(91220014, code(call("POST", "open/activity/bargain", "activity_id", "50002", "token", token(1001))));
        assertEquals("group buys are not bargained", 400,
                code(call("POST", "open/activity/bargain", "activity_id", "50001", "token", token(1001))));
        // The call carries no token at all, and it is refused with a code of its own.
        assertEquals(9610010, code(call("POST", "open/activity/bargain", "activity_id", "50002")));
    }

    @Test
    public void aReminderWantsAPriceBelowTheCurrentOneOncePerProduct() throws Exception {
        String token = token(1003);
        // 3990 is refused because it is not below the product's current price, and 0 is refused
        // outright.
        assertEquals(400, code(call("POST", "open/activity/setremind", "activity_id", "50001", "expected_price", "3990", "token", token)));
        assertEquals(400, code(call("POST", "open/activity/setremind", "activity_id", "50001", "expected_price", "0", "token", token)));
        assertEquals(0, code(call("POST", "open/activity/setremind", "activity_id", "50001", "expected_price", "3000", "token", token)));
        // A second reminder for the same product is refused; changing the price goes through
        // updateremind instead.
        assertEquals("only one", 400, code(call("POST", "open/activity/setremind", "activity_id", "50001", "expected_price", "2000", "token", token)));
        assertEquals(0, code(call("POST", "open/activity/updateremind", "activity_id", "50001", "expected_price", "2500", "token", token)));
        JsonObject listed = data(call("GET", "open/activity/remindlist", "token", token)).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(2500, listed.get("expected_price").getAsInt());
        assertEquals(0, code(call("POST", "open/activity/cancelremind", "activity_id", "50001", "token", token)));
        // After the reminder is cancelled there is nothing left to cancel, so the second call
        // finds nothing.
        assertEquals(404, code(call("POST", "open/activity/cancelremind", "activity_id", "50001", "token", token)));
    }

    @Test
    public void theCashierTakesTheBestCouponAndHoneyAndOffersTheUnpaidOrderFirst() throws Exception {
        String token = token(1001);
        // user_coupon_id 0 lets the server pick the coupon, while -1 below asks for none and
        // leaves the amount at 3990.
        JsonObject preview = data(call("GET", "open/order/prepayment", "activity_id", "50001", "user_coupon_id", "0", "token", token));
        assertEquals(3990, preview.get("total_amount").getAsInt());
        JsonObject coupon = preview.getAsJsonObject("coupon_discount");
        int discount = coupon.get("discount_price").getAsInt();
        assertTrue("the seeded ¥5 coupon or a better one", discount >= 500);
        assertEquals(3990 - discount, preview.get("amount").getAsInt());
        int honey = preview.getAsJsonObject("honey_deduction").get("dec_amount").getAsInt();
        // Honey is capped at a tenth of the amount after the coupon, with integer division: after
        // a 500 discount, (3990 - 500) / 10 = 349.
        assertTrue("at most a tenth, at most the user's honey", honey > 0 && honey <= (3990 - discount) / 10);
        // The coupon comes off first and then the honey; with both at 500 and 349, the final
        // amount is 3990 - 500 - 349 = 3141.
        assertEquals(3990 - discount - honey, preview.get("final_amount").getAsInt());
        JsonObject without = data(call("GET", "open/order/prepayment", "activity_id", "50001", "user_coupon_id", "-1", "token", token));
        assertEquals(3990, without.get("amount").getAsInt());
        // Product 50003 is sold out, so even the preview is refused.
        assertEquals("sold out", 91220001, code(call("GET", "open/order/prepayment", "activity_id", "50003", "token", token)));

        String couponId = coupon.get("user_coupon_id").getAsString();
        // The order is placed with the coupon the preview chose, so the coupon check at the end
        // uses the same id.
        JsonObject order = data(call("POST", "open/order/pay", "activity_id", "50001", "pay_channel_id", "1",
                "user_coupon_id", couponId, "token", token));
        String id = order.get("order_id").getAsString();
        assertTrue(order.get("need_pay").getAsBoolean());
        // The order's amount drops the coupon but not the honey, unlike the preview's
        // final_amount.
        assertEquals(3990 - discount, order.get("amount").getAsInt());
        assertTrue("WeChat's request", order.get("pay_sign_data").getAsString().contains("\"prepayid\""));
        // While an order is unpaid, previewing another product returns that order instead, with
        // its id and its product.
        JsonObject pending = data(call("GET", "open/order/prepayment", "activity_id", "50002", "token", token));
        assertEquals(id, pending.get("order_id").getAsString());
        assertEquals("50001", pending.get("activity_id").getAsString());
        assertEquals("one unpaid order at a time", 400,
                code(call("POST", "open/order/pay", "activity_id", "50002", "pay_channel_id", "1", "token", token)));
        // Paying the existing order by order_id with channel 9 is refused; channel 2 then signs
        // the same order again for Alipay.
        assertEquals(400, code(call("POST", "open/order/pay", "order_id", id, "pay_channel_id", "9", "token", token)));
        JsonObject alipay = data(call("POST", "open/order/pay", "order_id", id, "pay_channel_id", "2", "token", token));
        assertTrue(alipay.get("pay_sign_data").getAsString().startsWith("app_id="));
        // No payment was completed, so the result query is expected to fail with that code rather
        // than return data.
        assertEquals(91210002, code(call("GET", "open/order/payresult", "order_id", id, "token", token)));
        assertEquals("only its user", 404, code(call("GET", "open/order/payresult", "order_id", id, "token", token(1002))));

        assertEquals(0, code(call("POST", "open/order/cancel", "order_id", id, "token", token)));
        assertEquals("cancelled once", 400, code(call("POST", "open/order/cancel", "order_id", id, "token", token)));
        // After cancelling, the same coupon still previews with its full discount.
        assertEquals("the coupon is still the user's", discount, data(call("GET", "open/order/prepayment", "activity_id", "50001",
                "user_coupon_id", couponId, "token", token)).getAsJsonObject("coupon_discount").get("discount_price").getAsInt());
    }

    @Test
    public void onlyAPaidOrderIsRefundedOrRedeemedAndOnlyWithTheShopsCode() throws Exception {
        String token = token(1005);
        JsonObject order = data(call("POST", "open/order/pay", "activity_id", "50001", "pay_channel_id", "1", "token", token));
        String id = order.get("order_id").getAsString();
        // Refund information is refused for an order that was never paid.
        assertEquals(400, code(call("GET", "open/order/refundinfo", "order_id", id, "token", token)));
        assertEquals("not paid yet", 400, code(call("POST", "open/order/redeem", "order_id", id, "redeem_type", "1",
                "code", "2580", "token", token)));
        // Cancelling leaves user 1005 with no unpaid order, which the one-unpaid-order rule would
        // otherwise hold against any later pay call.
        call("POST", "open/order/cancel", "order_id", id, "token", token);

        String buyer = token(1001);
        // 1357 is the code that redeemed the free meal in the screen test, but order 900002
        // belongs to another shop, so the same code is refused.
        assertEquals("another shop's code", 400, code(call("POST", "open/order/redeem", "order_id", "900002",
                "redeem_type", "1", "code", "1357", "token", buyer)));
        JsonObject refused = call("POST", "open/order/refund", "order_id", "900002", "refund_reason_id", "1", "token", buyer);
        assertEquals("a used order is not refunded", 400, code(refused));
        assertEquals("该订单不能退款", message(refused));
    }

    @Test
    public void aFreeMealIsEnteredFreeAtItsLevelOrForHoneyBelowIt() throws Exception {
        // a user of the test's own at Lv1 (15 honey), below the draw's Lv2, whom no other test raises
        long user = AppDriver.server().store().addUser("见习食客", 15);
        // The profile call takes the user id as a string.
        String id = String.valueOf(user);
        String low = token(user);
        // Without pay_entry, a user below the draw's level is refused.
        assertEquals("level too low without paying", 400, code(call("POST", "open/free/toggle", "af_id", "7101", "token", low)));
        int before = data(call("GET", "open/user/profile", "user_id", id, "token", low)).get("total_honey").getAsInt();
        // pay_entry 1 enters by paying honey instead of meeting the level.
        JsonObject entered = data(call("POST", "open/free/toggle", "af_id", "7101", "pay_entry", "1", "token", low));
        assertTrue(entered.get("is_entered").getAsBoolean());
        // Entry costs 10 honey, so the seeded 15 becomes 5.
        assertEquals(before - 10, data(call("GET", "open/user/profile", "user_id", id, "token", low)).get("total_honey").getAsInt());
        // Toggling again without pay_entry leaves the draw, and the next check shows the 10 honey
        // returned.
        assertFalse(data(call("POST", "open/free/toggle", "af_id", "7101", "token", low)).get("is_entered").getAsBoolean());
        assertEquals("paid back", before, data(call("GET", "open/user/profile", "user_id", id, "token", low)).get("total_honey").getAsInt());
        // Draw 7100 is over, so entering it is refused whatever the level.
        assertEquals("the draw is over", 400, code(call("POST", "open/free/toggle", "af_id", "7100", "token", low)));
    }

    @Test
    public void aBoostIsStartedOnceWhileItGoes() throws Exception {
        String token = token(1003);
        // Starting boost 8102 the first time succeeds.
        assertEquals(0, code(call("POST", "open/boost/create", "act_id", "8102", "token", token)));
        // Starting it again while the first group is still going is refused.
        assertEquals(400, code(call("POST", "open/boost/create", "act_id", "8102", "token", token)));
        JsonObject detail = data(call("GET", "open/boost/detail", "act_id", "8102", "token", token));
        assertEquals(1, detail.get("group_status").getAsInt());
        assertEquals("nobody has helped yet", 0, detail.getAsJsonArray("group_support_users").size());
        // There is no boost with act_id 1, so the server answers 404.
        assertEquals(404, code(call("POST", "open/boost/create", "act_id", "1", "token", token)));
    }
}
