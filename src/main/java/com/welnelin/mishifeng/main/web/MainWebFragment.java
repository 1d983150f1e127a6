/*
 * Hosts a web page in a fragment and sets up its toolbar, layout and listeners by which substring
 * the URL path contains ("shop", "profile", "article", "theme-detail", "comment"). onAttach reads
 * the page id from the arguments. onCreateView inflates a layout chosen by path and registers for
 * EventBus; onDestroyView unregisters and releases the article helper. setupToolbar does the shop
 * and profile title work, then configureToolbar creates the article or profile helper and adds it
 * as a scroll listener. handle passes bridge messages to those helpers before the base class.
 * Event type -203 refreshes the shop toolbar, and event type -200 reloads the page when its
 * "refresh" extra equals pageId.
 */
package com.welnelin.mishifeng.main.web;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelin.android.browser.bridge.BridgeHandler;
import com.welnelin.android.browser.bridge.Message;
import com.welnelin.android.browser.view.WebBrowserFragment;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.widget.CityTextDrawable;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.MainActivity;
import com.welnelin.mishifeng.main.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainWebFragment extends WebBrowserFragment {
    /**
     * Taken from the "id" argument in onAttach; compared with the "refresh" extra of event type
     * -200 to decide whether this page reloads.
     */
    private String pageId = "";
    private ArticleToolbarHelper articleHelper;
    private ProfileToolbarHelper profileHelper;
    @Override
    protected void setupToolbar(View view) {
        super.setupToolbar(view);
        SimpleToolbar toolbar = this.toolbar;
        // Clears any inherited navigation icon by default. Only the shop branch sets one here;
        // configureToolbar may set a back icon afterwards.
        toolbar.setNavigationIcon(null);
        // Uri.getPath can return null, so it falls back to "" to keep the contains checks below
        // from throwing.
        String path = Uri.parse(url).getPath();
        if(path == null) {
            path = "";
        }
        if(path.contains("shop")){
            TextView textView = toolbar.getInnerTitleView();
            textView.setOnClickListener(v->{
                JumpService.navigate("/main/selectcbd", Bundle.EMPTY);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            textView.setCompoundDrawablePadding(DipUtil.dipToPx(view.getContext(), 3));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location,0,R.drawable.ic_main_nav_city_select,0);
            City city = LocateUtils.getSelectedCity();
            // Fallback label used when no city is selected or the selected city has an empty name.
            String name = "上海";
            if(city != null && !TextUtils.isEmpty(city.getName())) {
                name = city.getName();
            }
            toolbar.setNavigationIcon(new CityTextDrawable(view.getContext(), name, R.drawable.ic_main_nav_city_select));
            toolbar.setNavigationOnClickListener(v->{
                JumpService.navigate("/city/list", Bundle.EMPTY);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            ArrayList<SimpleToolbar.MenuEntity> menuEntities = new ArrayList<>();
            SimpleToolbar.MenuEntity menuEntity = new SimpleToolbar.MenuEntity();
            menuEntity.title = "搜索";
            menuEntity.iconRes = R.drawable.ic_btn_search;
            // The menu click listener finds this entry by its title, not by this id.
            menuEntity.id = 999;
            menuEntities.add(menuEntity);
            toolbar.setMenuEntities(menuEntities);
        } else if (path.contains("profile")) {
            // 长按进入实验室页
            if(AppConst.DEBUG) {
                TextView textView = toolbar.getInnerTitleView();
                textView.setOnLongClickListener(v->{
                    Bundle bundle = new Bundle();
                    bundle.putString("action.optional.type", "laboratory");
                    JumpService.navigate("/common/laboratory", bundle);
                    return false;
                });
            }
        }
        // Set on every page type. Only the entry titled "搜索" is handled here; any other item goes
        // to the inherited onMenuItemClick, and both paths are tracked.
        toolbar.setOnMenuItemClickListener(item->{
            SimpleToolbar.MenuEntity purePanelMenuEntity = toolbar.getMenuEntity(item.getItemId());
            if(purePanelMenuEntity != null && "搜索".equals( purePanelMenuEntity.title)) {
                JumpService.navigate("/search/article", Bundle.EMPTY);
                SensorsDataAutoTrackHelper.trackMenuItem(MainWebFragment.this, item);
                return true;
            }
            boolean consume = super.onMenuItemClick(item);
            SensorsDataAutoTrackHelper.trackMenuItem(MainWebFragment.this, item);
            return consume;
        });
        // Runs after the shop and profile setup above, so on profile pages the back icon and
        // scroll helper are added on top of the debug long-press handler.
        configureToolbar(view);
    }

    private void configureToolbar(View view) {
        String url = Uri.parse(this.url).getPath();
        if(url == null) {
            url = "";
        }
        // The checks match the first substring found, so a path containing both "article" and
        // "comment" only gets the article setup.
        if (url.contains("article")) {
            // Missing "id" or "order_id" query parameters reach the helper as null.
            articleHelper = new ArticleToolbarHelper(this, toolbar, viewModel, Uri.parse(this.url).getQueryParameter("id"));
            articleHelper.setOrderId(Uri.parse(this.url).getQueryParameter("order_id"));
            addScrollListener(articleHelper);
        } else if(url.contains("profile")) {
            // Shows a back icon only outside MainActivity, where there is presumably no tab
            // navigation to leave by.
            if(!(getActivity() instanceof MainActivity)) {
                toolbar.setNavigationIcon(R.drawable.ic_browser_nav_bridge_back);
            }
            useWebTitle = false;
            profileHelper = new ProfileToolbarHelper(this, toolbar);
            addScrollListener(profileHelper);
        } else if(url.contains("theme-detail")) {
            if(!(getActivity() instanceof MainActivity)) {
                toolbar.setNavigationIcon(R.drawable.ic_browser_nav_bridge_back);
            }
            useWebTitle = false;
            // mutate() gives this toolbar its own drawable state, so setting alpha to 0 does not
            // change other views that share the same background drawable.
            toolbar.getBackground().mutate().setAlpha(0);
        } else if(url.contains("comment")) {
            if(!(getActivity() instanceof MainActivity)) {
                toolbar.setNavigationIconVertical(R.drawable.ic_btn_back);
            }
            toolbar.setBackgroundResource(R.drawable.main_nav_message_bg);
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with the guarded register in onCreateView, so the fragment holds at most one
        // EventBus registration across view re-creations.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(articleHelper != null) {
            articleHelper.unregister();
        }
        // Helper cleanup runs before the base class tears the view down.
        super.onDestroyView();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        super.onNotifyEvent(event);
        // The toolbar update below needs the Activity as the drawable's context, so events that
        // arrive while detached stop here.
        if (getActivity() == null) {
            return;
        }
        switch (event.getEventType()) {
            case -203: {
                String path = Uri.parse(url).getPath();
                if(!path.contains("shop")) {
                    break;
                }
                // The navigation icon shows the selected city and is left unchanged when none is
                // selected. The inner title shows the located city, or "附近美食" when that city is
                // missing or unnamed.
                City city = LocateUtils.getSelectedCity();
                if(city != null) {
                    toolbar.setNavigationIcon(new CityTextDrawable(getActivity(), city.getName(), R.drawable.ic_main_nav_city_select));
                }

                City poiCity = LocateUtils.getLocatedCity();
                if(poiCity != null && !TextUtils.isEmpty(poiCity.getName())) {
                    toolbar.setInnerText(poiCity.getName());
                } else {
                    toolbar.setInnerText("附近美食");
                }

                break;
            }
            case -200:
                String refresh = event.getExtraString("refresh", null);
                if (refresh != null && refresh.equals(pageId)) {
                    onRefresh();
                }

                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before the view is created so the base class builds a visible toolbar.
        showToolbar = true;
        Bundle bundle = getArguments();
        if(bundle != null) {
            pageId = bundle.getString("id", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = Uri.parse(this.url).getPath();
        if(url == null) {
            url = "";
        }
        View view;
        // These three page types use the alternate layout. Every other path, including shop and
        // comment, uses the default one.
        if (url.contains("article") || url.contains("profile") || url.contains("theme-detail")) {
            view = inflater.inflate(R.layout.main_fragment_web_temp2, container, false);
        } else {
            view = inflater.inflate(R.layout.main_fragment_web, container, false);
        }
        // If initView throws, the error is printed, and the view is still registered and returned.
        try {
            super.initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public BridgeHandler.Result handle(String name, Message message) {
        // The helpers only see the message. Every message then reaches the base handler, whose
        // result is returned unchanged.
        if(articleHelper != null) {
            articleHelper.handleBridgeMessage(name, message);
        }
        if(profileHelper != null) {
            profileHelper.handleBridgeMessage(name, message);
        }
        return super.handle(name, message);
    }
}
