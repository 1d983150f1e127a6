package com.welnelin.mishifeng.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeScratchTest {
    private final AppDriver driver = new AppDriver();

    private static Bundle b(String... kv) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < kv.length; i += 2) bundle.putString(kv[i], kv[i + 1]);
        return bundle;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void probe() throws Exception {
        AppDriver.server();
        String token = AppDriver.server().store().issueToken(1001);
        AccountUtils.saveAccount("{\"id\":1001,\"token\":\"" + token + "\",\"nickname\":\"u\"}");
        String[][] routes = {
            {"/product/detail", "id", "50001"}, {"/product/detail", "id", "50002"},
            {"/product/branch-list", "activityId", "50001"},
            {"/product/remind-list"}, {"/product/order-list"}, {"/product/order-detail", "orderId", "900001"},
            {"/product/order-refund"}, {"/product/cashier", "id", "50001"}, {"/product/paymentresult", "orderId", "900001"},
            {"/product/free/"}, {"/product/detailfree", "id", "7101"}, {"/product/detailfreeredeem", "orderId", "900001"},
            {"/product/myproductfree/"}, {"/product/friends-boost-list/"}, {"/product/friends-boost-detail/", "act_id", "8101"},
            {"/product/pre-friends-boost-list/"}, {"/product/activity-list/", "type", "1", "title", "团购"}, {"/product/hot/"},
            {"/product/collected/"}, {"/product/shopscan", "orderId", "900001"}, {"/product/shopcode", "orderId", "900001"},
        };
        for (String[] r : routes) {
            try {
                Bundle extras = new Bundle();
                for (int i = 1; i < r.length; i += 2) extras.putString(r[i], r[i + 1]);
                if (r[0].equals("/product/order-refund")) extras.putLong("orderId", 900001L);
                JumpService.navigate(r[0], extras);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) { System.out.println("PROBE " + r[0] + " -> nothing"); continue; }
                Activity a = driver.open(next);
                driver.waitFor(() -> false, Duration.ofMillis(2500));
                StringBuilder sb = new StringBuilder();
                texts(a.getWindow().getDecorView(), sb);
                System.out.println("PROBE " + r[0] + " -> " + a.getClass().getSimpleName() + " finishing=" + a.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast() + " :: " + sb);
            } catch (Throwable t) {
                System.out.println("PROBE " + r[0] + " FAILED " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
