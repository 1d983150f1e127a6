/*
 * Exercises the coupon flows against the shared server store, with a plain AppCompatActivity as
 * lifecycle owner that setUp creates fresh after logging out. coupons drives CouponViewModel for
 * one state and returns its first page. That page is used both to check the list and to count
 * coupons before and after a redeem. The redeem tests show RedeemCodeDialog, type a code and wait
 * for its toasts; the captcha test ends the round by posting the captcha session on EventBus.
 * PopupViewModel supplies the coupon bag and the reminder of coupons about to expire.
 */
package com.welnelin.mishifeng.maincommon;

import static com.welnelin.mishifeng.maincommon.Screens.READER;
import static com.welnelin.mishifeng.maincommon.Screens.await;
import static com.welnelin.mishifeng.maincommon.Screens.login;
import static com.welnelin.mishifeng.maincommon.Screens.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.coupon.model.CouponPkgModel;
import com.welnelin.mishifeng.coupon.view.RedeemCodeDialog;
import com.welnelin.mishifeng.coupon.view.adapter.CouponListAdapter;
import com.welnelin.mishifeng.coupon.viewmodel.CouponViewModel;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.popup.model.PopupCouponListModel;
import com.welnelin.mishifeng.popup.viewmodel.PopupViewModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Jobs: the coupon list (its paging view model and rows; CouponListFragment itself sits in a
// SmartRefreshLayout, see the report), the redeem-code dialog with its captcha round, coupon bags,
// and the home pop-up that reminds of coupons about to expire.
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Owner of the view models and observers; replaced in each test so no view model survives from
     * one test to the next.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        store();
        AccountUtils.logout();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The first page of the logged-in user's coupons in a state (1 unused, 2 used, 3 expired). */
    private List<CouponItem> coupons(String status) throws Exception {
        // The status is the view model's key, so each state keeps its own instance in the host's
        // store.
        CouponViewModel model = new ViewModelProvider(host).get(status, CouponViewModel.class);
        List<Resource<Page<CouponItem>>> pages = new ArrayList<>();
        model.getCouponPage().observe(host, pages::add);
        // The status is set before resetPaging, which requests page one for it.
        model.setStatus(status);
        model.resetPaging();
        // The wait is on the last emission, because a LOADING state is recorded before the answer.
        await(driver, "the coupons of state " + status, () -> !pages.isEmpty() && pages.get(pages.size() - 1).status != Resource.Status.LOADING);
        Resource<Page<CouponItem>> page = pages.get(pages.size() - 1);
        // If the page did not succeed, the server's message becomes the failure text.
        assertEquals(page.getMessage(), Resource.Status.SUCCESS, page.status);
        return page.data.getList();
    }

    private RedeemCodeDialog showRedeemDialog() throws InterruptedException {
        RedeemCodeDialog dialog = new RedeemCodeDialog();
        dialog.show(host.getSupportFragmentManager(), "redeem");
        // Waits up to a second for the dialog's view; the result is not checked, so a late view
        // fails at the first findViewById.
        driver.waitFor(() -> dialog.getView() != null, java.time.Duration.ofSeconds(1));
        return dialog;
    }

    private static void submit(RedeemCodeDialog dialog, String code) {
        ((EditText) dialog.getView().findViewById(R.id.edit_redeemcode)).setText(code);
        dialog.getView().findViewById(R.id.btn_redeem_submit).performClick();
    }

    @Test
    public void theListShowsTheUsersCouponsOfAStateWithTheirTerms() throws Exception {
        login(READER);
        List<CouponItem> unused = coupons("1");
        assertFalse(unused.isEmpty());
        for (CouponItem coupon : unused) {
            // Every unused coupon carries row status 1, just as used ones carry 2.
            assertEquals(1, coupon.getRowStatus());
        }
        assertEquals(2, coupons("2").get(0).getRowStatus());
        assertEquals("奎元馆店铺券", coupons("3").get(0).getTitle());

        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(rows);
        CouponListAdapter adapter = new CouponListAdapter(host, rows);
        rows.setAdapter(adapter);
        adapter.replaceItems(new ArrayList<>(coupons("3")));
        rows.measure(0, 0);
        // Laid out 1600 tall so row 0 has a view holder to read.
        rows.layout(0, 0, 480, 1600);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // An expired coupon's row shows its value in tv_title and its type label, and hides the
        // use button.
        assertEquals("¥10.00", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("店铺券", ((TextView) row.findViewById(R.id.coupon_type)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btn_use).getVisibility());
    }

    @Test
    public void aRedeemedCodeAddsTheCouponAndTheHomePopUpRemindsOfItsEnd() throws Exception {
        login(READER);
        int before = coupons("1").size();
        RedeemCodeDialog dialog = showRedeemDialog();
        // Two spaces count as no code and are refused with the enter-code toast.
        submit(dialog, "  ");
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        submit(dialog, "MSF2024");
        // A valid code ends in the success toast, and the dialog is dismissed.
        await(driver, "the coupon is redeemed", () -> "优惠券领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isAdded());
        List<CouponItem> unused = coupons("1");
        // Exactly one new unused coupon, compared with the count taken before the redeem.
        assertEquals(before + 1, unused.size());

        PopupViewModel popups = new ViewModelProvider(host).get(PopupViewModel.class);
        List<Resource<String>> answers = new ArrayList<>();
        popups.getStringResult().observe(host, answers::add);
        // resetStringQuery asks for the home pop-ups; the first entry of the answer's list reminds
        // of the coupon just redeemed.
        popups.resetStringQuery();
        await(driver, "the pop-ups come", () -> !answers.isEmpty() && answers.get(answers.size() - 1).status == Resource.Status.SUCCESS);
        JSONObject remind = new JSONObject(answers.get(answers.size() - 1).data).getJSONArray("list").getJSONObject(0);
        // The entry is written back to JSON and read with Gson into the app's model to check its
        // type and coupon title.
        PopupCouponListModel model = new Gson().fromJson(remind.toString(), PopupCouponListModel.class);
        assertEquals("userCouponRemind", model.getType());
        assertEquals("套餐立减券", model.getContent().get(0).getTitle());

        // the code is spent
        login(1002);
        // Another user gets a new dialog, since the first one was dismissed, and the same code is
        // refused as spent.
        submit(showRedeemDialog(), "MSF2024");
        await(driver, "a spent code is refused", () -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void afterThreeWrongCodesTheRedeemWaitsForTheCaptcha() throws Exception {
        // User 1004 makes all three wrong tries in the same dialog.
        login(1004);
        RedeemCodeDialog dialog = showRedeemDialog();
        for (int i = 0; i < 3; i++) {
            // The toast count is taken before each submit, so the wait ends only on this try's
            // toast and not on an earlier identical one.
            int shown = ShadowToast.shownToastCount();
            submit(dialog, "WRONG" + i);
            await(driver, "a wrong code is refused", () -> ShadowToast.shownToastCount() > shown);
            assertEquals("兑换码无效，请检查后重新输入", ShadowToast.getTextOfLatestToast());
        }
        // After the third refusal even a valid code is held back until the captcha is done.
        submit(dialog, "SUMMER10");
        // showedToast looks through every toast shown, not only the latest.
        await(driver, "the captcha is asked for", () -> ShadowToast.showedToast("请先完成安全验证"));

        // the captcha page hands its session back; the dialog sends the code again with it
        HashMap<String, Object> verified = new HashMap<>();
        verified.put("session_id", "slide-session-1");
        // Posted sticky, so EventBus keeps the event for subscribers that register after the post;
        // the success wait shows that the dialog sends the code again with the session.
        EventBus.getDefault().postSticky(new NotifyEvent(-292, verified));
        await(driver, "the code is redeemed", () -> "优惠券领取成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCouponBagShowsItsCouponsAndIsDrawnOncePerUser() throws Exception {
        login(1003);
        PopupViewModel popups = new ViewModelProvider(host).get(PopupViewModel.class);
        List<Resource<CouponPkgModel>> bags = new ArrayList<>();
        popups.getCouponPkgResult().observe(host, bags::add);
        // Asked by bag code; the answer lists the bag's coupons and a link.
        popups.queryCouponBag("BAG-SUMMER");
        await(driver, "the bag comes", () -> !bags.isEmpty() && bags.get(bags.size() - 1).status == Resource.Status.SUCCESS);
        CouponPkgModel bag = bags.get(bags.size() - 1).data;
        assertEquals(2, bag.getList().size());
        assertNotNull(bag.getLink());

        // The unkeyed CouponViewModel is a different instance from the ones coupons() creates.
        CouponViewModel draw = new ViewModelProvider(host).get(CouponViewModel.class);
        List<Resource<String>> results = new ArrayList<>();
        draw.getRedeemResult().observe(host, results::add);
        draw.setCouponBagCode(bag.getCouponBagCode());
        // With no redeem code and no session, the bag code set above is what gets drawn.
        draw.requestRedeem(null, null);
        await(driver, "the bag is drawn", () -> !results.isEmpty() && results.get(results.size() - 1).status != Resource.Status.LOADING);
        assertEquals("success", new JSONObject(results.get(results.size() - 1).data).getString("result"));
        // User 1003 ends with exactly the bag's two unused coupons.
        assertEquals(2, coupons("1").size());

        draw.requestRedeem(null, null);
        // The same draw again ends in ERROR with the already-drawn message, and the count stays at
        // two.
        await(driver, "a second draw is refused", () -> results.get(results.size() - 1).status == Resource.Status.ERROR);
        assertEquals("您已领取过该券包", results.get(results.size() - 1).message);
        assertTrue(coupons("1").size() == 2);
    }
}
