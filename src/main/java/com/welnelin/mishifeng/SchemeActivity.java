/*
 * Turns an incoming deep link into a jump target, records push-open tracking, then hands the
 * target to startTargetApp and always finishes. The link comes from the intent data, or else from
 * the "url" string extra. The target is the link's "key.jump.scheme" parameter, else its "url"
 * parameter, else the index route rebuilt with all of the link's query parameters. Tracking runs
 * in its own try, so any failure there is swallowed and the jump still happens, while SPM page and
 * block segments are cleared on every path. startTargetApp either opens the target directly in
 * debug mode or stores it in JumpService.lastScheme and restarts the task at SplashActivity.
 */
package com.welnelin.mishifeng;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.TrackSPM;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackerImpl;
import com.welnelin.mishifeng.main.push.entity.PushMsg;
import com.welnelin.mishifeng.main.push.entity.Receipt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import timber.log.Timber;

@Route(path = "/scheme/jump")
public class SchemeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no catch here, so an exception still escapes onCreate, but the finally below
        // finishes the activity first and this screen never stays open.
        try {
            Uri uri = getIntent().getData();
            // Intent data wins, and the "url" extra is parsed only when no data Uri was delivered.
            // An empty extra leaves uri null, so startTargetApp receives null.
            if (uri == null) {
                String dataUrl = getIntent().getStringExtra("url");
                Timber.d("=========url=%s", dataUrl);
                if (!TextUtils.isEmpty(dataUrl))
                    uri = Uri.parse(dataUrl);
            }
            if (uri != null) {
                String url = uri.getQueryParameter("key.jump.scheme");
                if (TextUtils.isEmpty(url)) {
                    url = uri.getQueryParameter("url");
                }

                if (TextUtils.isEmpty(url)) {
                    Uri.Builder builder = Uri.parse(RouteMapped.buildPath(RouteMapped.indexPath)).buildUpon();
                    Set<String> names = uri.getQueryParameterNames();
                    for (String name : names) {
                        builder.appendQueryParameter(name, Uri.encode(uri.getQueryParameter(name)));
                    }
                    url = builder.build().toString();
                }
                try {
                    //处理推送按钮埋点
                    boolean isPush = getIntent().getBooleanExtra("isPush", false);
                    if (isPush) {
                        // A missing "one_push_data" extra makes the next line throw. The Throwable
                        // catch below absorbs it, which also skips the SPM switch and UTM capture
                        // further down.
                        PushMsg pushMsg = getIntent().getParcelableExtra("one_push_data");
                       Receipt receipt = pushMsg.getReceipt();
                        HashMap<String, Object> attributes = new HashMap<>();
                        String  sf_msg_title = TextUtils.isEmpty(pushMsg.getTitle()) ? "" : pushMsg.getTitle();
                        String sf_msg_content = TextUtils.isEmpty(pushMsg.getContent()) ? "" : pushMsg.getContent();
                        attributes.put("$sf_msg_title", sf_msg_title);
                        attributes.put("$sf_msg_content", sf_msg_content);
                        attributes.put("$sf_link_url", uri.toString());
                        // Receipt fields are sent only when a receipt exists. Null or empty
                        // strings are normalised to "", while audienceId is an int and is passed
                        // as is.
                        if(receipt != null){
                            String sf_plan_id = TextUtils.isEmpty(receipt.planId) ? "" : receipt.planId;
                            int sf_audience_id = receipt.audienceId;
                            String sf_plan_strategy_id = TextUtils.isEmpty(receipt.planStrategyId) ? "" : receipt.planStrategyId;
                            String sf_plan_type = TextUtils.isEmpty(receipt.planType) ? "" : receipt.planType;
                            String sf_strategy_unit_id = TextUtils.isEmpty(receipt.strategyUnitId) ? "" : receipt.strategyUnitId;
                            attributes.put("$sf_plan_id", sf_plan_id);
                            attributes.put("$sf_audience_id", sf_audience_id);
                            attributes.put("$sf_plan_strategy_id", sf_plan_strategy_id);
                            attributes.put("$sf_plan_type", sf_plan_type);
                            attributes.put("$sf_strategy_unit_id", sf_strategy_unit_id);
                        }
                        // push_click is "离线" when TrackerImpl.version is 1 and "在线" for any other
                        // value.
                        String sf_push_click = TrackerImpl.version == 1 ? "离线" : "在线";
                        attributes.put("push_click", sf_push_click);
                        TrackEvent.Builder trackEventBuilder = TrackEvent.track();
                        trackEventBuilder.setValue(attributes);
                        Tracker.trackEventObject("AppOpenNotification", trackEventBuilder.build());
                    }
                    //离线推送
                    if ("com.welnelin.mishifeng.main.push.PushReceiver".equals(getIntent().getAction())) {
                        // Launches tagged with the PushReceiver action carry the title, content
                        // and a JSON string of receipt properties as separate extras, and are
                        // always labelled "离线".
                        String content = getIntent().getStringExtra("content");
                        String title = getIntent().getStringExtra("title");
                        String push_propertie = getIntent().getStringExtra("sf_receipt_properties");
                        // A null or malformed "sf_receipt_properties" string, or a key that
                        // getString or getInt reads below and cannot find, throws and aborts the
                        // rest of this tracking block.
                        JSONObject jsonObject = new JSONObject(push_propertie);
                        HashMap<String, Object> attributes = new HashMap<>();
                        String  sf_msg_title = TextUtils.isEmpty(title) ? "" : title;
                        String sf_msg_content = TextUtils.isEmpty(content) ? "" : content;
                        attributes.put("$sf_msg_title", sf_msg_title);
                        attributes.put("$sf_msg_content", sf_msg_content);
                        attributes.put("$sf_link_url", uri.toString());
                        Object sf_plan_id = TextUtils.isEmpty(jsonObject.getString("sf_plan_id")) ? "" : jsonObject.get("sf_plan_id");
                        int sf_audience_id = jsonObject.getInt("sf_audience_id");
                        String sf_plan_strategy_id = TextUtils.isEmpty(jsonObject.getString("sf_plan_strategy_id")) ? "" : jsonObject.getString("sf_plan_strategy_id");
                        String sf_plan_type = TextUtils.isEmpty(jsonObject.getString("sf_plan_type")) ? "" : jsonObject.getString("sf_plan_type");
                        String sf_strategy_unit_id = jsonObject.getString("sf_strategy_unit_id") != null ? jsonObject.getString("sf_strategy_unit_id") : "";
                        attributes.put("$sf_plan_id", sf_plan_id);
                        attributes.put("$sf_audience_id", sf_audience_id);
                        attributes.put("$sf_plan_strategy_id", sf_plan_strategy_id);
                        attributes.put("$sf_plan_type", sf_plan_type);
                        attributes.put("$sf_strategy_unit_id", sf_strategy_unit_id);
                        String sf_push_click = "离线";
                        attributes.put("push_click", sf_push_click);
                        Timber.d("APPOPENNOTIFICATION==厂商%s", attributes);
                        TrackEvent.Builder trackEventBuilder = TrackEvent.track();
                        trackEventBuilder.setValue(attributes);
                        Tracker.trackEventObject("AppOpenNotification", trackEventBuilder.build());
                    }
                    // The SPM is taken from the link's Tracker.getSpmKey() parameter and switched
                    // to only when it is non-empty, after both push events are recorded.
                    String spms = uri.getQueryParameter(Tracker.getSpmKey());
                    TrackSPM spm = TrackSPM.parse(spms);
                    if (!spm.isEmpty()) {
                        TrackSPM.switchTo(spm);
                    }
                    // UTM parameters are captured from the original link, not from the derived
                    // target.
                    TrackerImpl.captureUtmParams(uri);
                } catch (Throwable e) {
                    // tracking errors must not stop the jump
                } finally {
                    // This runs whether tracking succeeded or threw, so the page and block
                    // segments are reset before the jump.
                    TrackSPM.clearPageSegment();
                    TrackSPM.clearBlockSegment();
                }
                startTargetApp(url);
            } else {
                // A launch with no link at all still restarts at SplashActivity, with lastScheme
                // set to null.
                startTargetApp(null);
            }
        } finally {
            finish();
        }
    }

    /**
     * In debug mode a non-empty url is opened through JumpService.openScheme and nothing else
     * happens. Otherwise the url, which may be null, is left in JumpService.lastScheme and
     * SplashActivity is launched.
     */
    private void startTargetApp(String url) {
        if (JumpService.debugMode && !TextUtils.isEmpty(url)) {
            JumpService.openScheme(url);
            return;
        }
        JumpService.lastScheme = url;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK discards the existing task, so the splash starts on an empty
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
