/*
 * Robolectric tests of user screens and the user plug-in against the server behind UserScreens:
 * feedback sent from the settings with two album photos, the coupon list with its redeem dialog
 * and history, a list flung while its coupons are still coming, a coupon bag shown and drawn
 * through the plug-in, and WeChat binding through the plug-in. UserScreens.start and stop bracket
 * each test, and tearDown also clears the static feedback types that loadFeedbackTypes sets.
 * Screens are opened by route, followed with next, and checked through their views and toasts; the
 * feedback test also reads the server's store by reflection to compare the stored files with the
 * picked ones.
 */
package com.welnelin.mishifeng.user;

import static com.welnelin.mishifeng.user.UserScreens.await;
import static com.welnelin.mishifeng.user.UserScreens.call;
import static com.welnelin.mishifeng.user.UserScreens.click;
import static com.welnelin.mishifeng.user.UserScreens.data;
import static com.welnelin.mishifeng.user.UserScreens.login;
import static com.welnelin.mishifeng.user.UserScreens.next;
import static com.welnelin.mishifeng.user.UserScreens.open;
import static com.welnelin.mishifeng.user.UserScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.model.CanaryConfigModel;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.widget.CountEditText;
import com.welnelin.mishifeng.common.widget.UpLoadPhotoView;
import com.welnelin.mishifeng.coupon.model.CouponPkgModel;
import com.welnelin.mishifeng.coupon.view.CouponListFragment;
import com.welnelin.mishifeng.popup.model.PopupCouponListModel;
import com.welnelin.mishifeng.popup.viewmodel.PopupViewModel;
import com.welnelin.mishifeng.publish.MediaStoreRule;
import com.welnelin.mishifeng.publish.view.PublishEntranceActivity;
import com.welnelin.mishifeng.user.account.view.FeedbackActivity;
import com.welnelin.mishifeng.user.coupon.view.CouponDialogFragment;
import com.welnelin.mishifeng.user.coupon.view.GetCouponSuccessDialogFragment;
import com.welnelin.mishifeng.user.coupon.view.MyCouponListActivity;
import com.welnelin.mishifeng.user.coupon.view.MyCouponListHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import apiserver.Store;

// Jobs: FeedbackActivity /user/feedback from the settings (with photos from the album), MyCouponListActivity /user/coupon-list
// and MyCouponListHistoryActivity /user/coupon-history, UserPlugin's coupon dialog and WeChat
// binding.
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndCouponsTest {
    /**
     * One driver per test, as JUnit builds a new instance of the class for each test.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        UserScreens.start();
    }

    @After
    public void tearDown() {
        UserScreens.stop();
        // feedbackTypes is static, so without this the types set in one test would still be there
        // in the next.
        AppConst.feedbackTypes = null;
    }

    /** What the main module's plug-in does with the client configuration (not in the build yet). */
    private void loadFeedbackTypes() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        // The configuration is fetched straight through ApiService as a LiveData that gets a value
        // when the call answers.
        LiveData<BaseResult<CanaryConfigModel>> config = HttpUtils.createService(ApiService.class).fetchCanaryConfig(params);
        List<BaseResult<CanaryConfigModel>> answers = new ArrayList<>();
        // observeForever needs no lifecycle owner, so the answer is collected even with no screen
        // open.
        config.observeForever(answers::add);
        await(driver, "the configuration comes", () -> !answers.isEmpty());
        // Only the first answer is used; its feedback types are put in AppConst for the screens
        // opened after.
        AppConst.feedbackTypes = answers.get(0).payload.feedbackTypeList;
    }

    @Test
    public void feedbackFromTheSettingsNeedsATypeAndATextAndIsSentWithPhotos() throws Exception {
        login(1001, "13800001001");
        // The store is taken at the start so the sent feedback and its files can be looked up at
        // the end.
        Store store = AppDriver.server().store();
        // Both storage permissions are granted before the album is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        // Two pictures of different sizes are put in the media store for the album to list.
        MediaStoreRule.addPicture("menu.jpg", 800, 600, 0);
        MediaStoreRule.addPicture("bill.jpg", 600, 800, 0xFF2196F3);
        // Loaded before the settings screen opens, so the feedback screen opened from it finds the
        // types set.
        loadFeedbackTypes();
        Activity settings = open(driver, "/user/settings", Bundle.EMPTY);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tl_feedback).getVisibility());
        click(settings, R.id.tl_feedback);
        Activity feedback = next(driver, settings, "/user/feedback");
        assertTrue(feedback instanceof FeedbackActivity);

        // Each submit before the form is complete is refused with a toast: first for the missing
        // text, then for the missing type.
        click(feedback, R.id.stv_submit);
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        ((CountEditText) feedback.findViewById(R.id.cet_feedback_content)).getEtContent().setText("优惠券列表偶尔刷新不出来");
        click(feedback, R.id.stv_submit);
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());

        click(feedback, R.id.tv_select_type);
        Dialog types = ShadowDialog.getLatestDialog();
        RecyclerView list = types.findViewById(R.id.recycler_feedback_type);
        // The dialog's list is measured at 480 wide and up to 800 high and laid out by hand, so
        // its rows are bound and findViewHolderForAdapterPosition can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // Four types, the number in the configuration loaded above.
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking the first row writes that type's name into the type field.
        assertEquals("功能异常", text(feedback, R.id.tv_select_type));

        ((EditText) feedback.findViewById(R.id.et_input_phone)).setText("1380000");
        // The seven-digit mobile typed above is too short and is refused at submit; the full
        // mobile is typed back before the photos.
        click(feedback, R.id.stv_submit);
        await(driver, "a wrong mobile is refused", () -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) feedback.findViewById(R.id.et_input_phone)).setText("13800001001");
        // two photos from the album (the add tile opens it) come back to the feedback
        UpLoadPhotoView photos = feedback.findViewById(R.id.upv);
        RecyclerView tiles = photos.findViewById(R.id.recycler_image);
        // A spec of 0 is UNSPECIFIED with size 0 in both directions, so the list takes its own
        // size before being laid out at 480 by 800 and binding its tiles.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 480, 800);
        // With no photo picked yet, position 0 is the add tile, which opens the album.
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        // next returns the album screen the tap started; pickAll picks every picture the rule
        // added and sends them back to the feedback.
        MediaStoreRule.pickAll(driver, (PublishEntranceActivity) next(driver, feedback, "the album"));
        await(driver, "the photos are on the feedback", () -> photos.getSelectedImagesNum() == 2);
        List<UploadPhotoItem> picked = photos.getAlreadySelectImages();
        // The tiles are the two photos in the order they were picked, then the add tile again.
        assertEquals(List.of(MediaStoreRule.tile(picked.get(0)), MediaStoreRule.tile(picked.get(1)), MediaStoreRule.ADD_TILE),
                MediaStoreRule.tiles(photos));
        // ByteBuffer equality compares the remaining bytes, so a set of wrapped arrays compares
        // the files by content and ignores their order.
        Set<ByteBuffer> files = new HashSet<>();
        for (UploadPhotoItem photo : photos.getAlreadySelectImages().subList(0, 2)) {
            files.add(ByteBuffer.wrap(Files.readAllBytes(Paths.get(photo.getUri().getPath()))));
        }
        click(feedback, R.id.stv_submit);
        // The screen finishes only after the server has answered the submit.
        await(driver, "the feedback is sent", feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // the server holds the feedback with the keys of the two files it stores
        Method feedbacks = Store.class.getDeclaredMethod("feedbacks");
        feedbacks.setAccessible(true);
        List<?> sent = (List<?>) feedbacks.invoke(store);
        Field images = sent.get(sent.size() - 1).getClass().getDeclaredField("images");
        images.setAccessible(true);
        Set<ByteBuffer> held = new HashSet<>();
        for (Object key : (List<?>) images.get(sent.get(sent.size() - 1))) {
            // Each key is turned back into the bytes the store holds for it.
            held.add(ByteBuffer.wrap(store.uploaded((String) key)));
        }
        // The server holds the same two files the feedback showed, whichever order they were sent
        // in.
        assertEquals(files, held);
    }

    @Test
    public void theCouponListShowsTheUsableCouponsWithHistoryAndRedeemCode() throws Exception {
        String token = login(1001, "13800001001");
        Activity coupons = open(driver, "/user/coupon-list", Bundle.EMPTY);
        assertTrue(coupons instanceof MyCouponListActivity);
        // The list screen hosts a CouponListFragment in content_container.
        Fragment list = ((FragmentActivity) coupons).getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(list instanceof CouponListFragment);
        // The "type" argument of "1" matches the status asked of the server just below.
        assertEquals("1", list.getArguments().getString("type"));
        // The first usable coupon's title is read from the server with the same token, so the
        // check follows the server's data.
        String first = data(call("GET", "open/coupon/lists", "status", "1", "token", token))
                .getAsJsonArray("list").get(0).getAsJsonObject().get("title").getAsString();
        await(driver, "the server's coupons are listed", () -> AppDriver.shows(list.getView(), first));

        click(coupons, R.id.btn_coupon_add);
        // The condition never holds, so this lets 200 ms pass for the dialog fragment to be added
        // before it is looked up by its tag.
        driver.waitFor(() -> false, java.time.Duration.ofMillis(200));
        assertNotNull(((FragmentActivity) coupons).getSupportFragmentManager().findFragmentByTag("add-coupon-redeem-code-dialog"));

        click(coupons, R.id.btn_coupon_history);
        // The history button starts the history screen, whose pager has the two page titles
        // checked below.
        Activity history = next(driver, coupons, "/user/coupon-history");
        assertTrue(history instanceof MyCouponListHistoryActivity);
        ViewPager pager = history.findViewById(R.id.viewpager);
        assertEquals("已使用", pager.getAdapter().getPageTitle(0));
        assertEquals("已过期", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void couponsThatComeWhileTheListStillMovesAreShown() throws Exception {
        String token = login(1001, "13800001001");
        String first = data(call("GET", "open/coupon/lists", "status", "1", "token", token))
                .getAsJsonArray("list").get(0).getAsJsonObject().get("title").getAsString();
        Activity coupons = open(driver, "/user/coupon-list", Bundle.EMPTY);
        View list = ((FragmentActivity) coupons).getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waiting for the refresh means the screen's own request for coupons is on its way when
        // the list is flung.
        await(driver, "the screen's refresh asks for the coupons", refresh::isRefreshing);
        // the user flings the list before they come; frames follow the clock, as on a phone, so the
        // list still settles when the answer, waited for without letting time pass, is handled
        ShadowChoreographer.setPaused(true);
        // fling returns true only if the list takes the fling and starts moving.
        assertTrue(rows.fling(0, 2000));
        // Sleeps in 20 ms steps while the main looper stays idle, for at most 250 steps or about
        // five seconds of real time; the loop ends as soon as work, such as the server's answer,
        // is posted to the main thread.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // The answer is handled while the fling is still under way, and its first coupon must
        // still be shown.
        await(driver, "the server's coupons are listed", () -> AppDriver.shows(rows, first));
    }

    @Test
    public void thePluginShowsACouponBagAndDrawsIt() throws Exception {
        login(1005, "13800001005");
        // A bare AppCompatActivity, built, set up and passed through UserScreens.track, hosts the
        // view model and the dialogs.
        AppCompatActivity host = UserScreens.track(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        PopupViewModel popups = new ViewModelProvider(host).get(PopupViewModel.class);
        List<Resource<CouponPkgModel>> bags = new ArrayList<>();
        // Every resource is kept, with the host as lifecycle owner, so each value posted while the
        // host is active is seen.
        popups.getCouponPkgResult().observe(host, bags::add);
        popups.queryCouponBag("BAG-SUMMER");
        // The wait is for the latest value to be SUCCESS, so earlier values, such as a loading
        // state, do not end it.
        await(driver, "the bag comes", () -> !bags.isEmpty() && bags.get(bags.size() - 1).status == Resource.Status.SUCCESS);

        // The popup model is built from JSON with a type, a title and a button label; the bag's
        // coupons and its code are set on it after.
        PopupCouponListModel model = new com.google.gson.Gson().fromJson(
                "{\"type\":\"mk-coupon-activity\",\"title\":\"夏日美食券包\",\"confirm_btn_text\":\"一键领取\"}",
                PopupCouponListModel.class);
        model.setContent(bags.get(bags.size() - 1).data.getList());
        model.setCouponBagCode("BAG-SUMMER");
        // The plug-in is called by module and method name, with the model as its only argument.
        PluginUtils.invokePlugin("user", "showCouponListDialog", model);
        driver.waitFor(() -> false, java.time.Duration.ofMillis(200));
        // The dialog is found on the host's fragment manager by its tag, after 200 ms for it to be
        // added.
        CouponDialogFragment dialog = (CouponDialogFragment) host.getSupportFragmentManager().findFragmentByTag("popup-show-coupon-dialog");
        assertNotNull(dialog);
        assertEquals("夏日美食券包", ((android.widget.TextView) dialog.getView().findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("一键领取", ((android.widget.TextView) dialog.getView().findViewById(R.id.btn_confirm)).getText().toString());

        // Confirming draws the bag, and the success dialog then shows under its own tag.
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        await(driver, "the bag is drawn", () ->
                host.getSupportFragmentManager().findFragmentByTag("popup-show-coupon-dialog-success") instanceof GetCouponSuccessDialogFragment);
    }

    @Test
    public void thePluginBindsWeChatForTheWebPages() throws Exception {
        login(1004, "13800001004");
        // The binding body: bind type, platform, scope and an auth code that the server takes only
        // once.
        HashMap<String, String> body = new HashMap<>();
        body.put("bind_type", "2");
        body.put("platform", "android");
        body.put("auth_scope", "auth_user");
        body.put("auth_code", "wx-code-2003");
        List<String> answers = new ArrayList<>();
        // The callback keeps the response body, or "fail" when onFailure runs, so both calls can
        // be checked in order.
        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                answers.add(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                answers.add("fail");
            }
        };
        // The plug-in gets the application context, the body and the callback.
        PluginUtils.invokePlugin("user", "bindWeixin", org.robolectric.RuntimeEnvironment.getApplication(), body, callback);
        await(driver, "the binding answers", () -> !answers.isEmpty());
        // A binding that works answers with an empty JSON object.
        assertEquals("{}", answers.get(0));

        // a code is good once
        PluginUtils.invokePlugin("user", "bindWeixin", org.robolectric.RuntimeEnvironment.getApplication(), body, callback);
        await(driver, "the second binding answers", () -> answers.size() == 2);
        // The same body sent again ends in onFailure.
        assertEquals("fail", answers.get(1));
    }
}
