/*
 * Shows a home-page popup ad as a dialog from a FloatAdBean.HomePageFloatBean passed in through
 * newInstance. When the view is built, it appends the ad id to a JSON list stored under "homeAds",
 * loads the ad image and reports an exposure event. Tapping the image opens the ad link with
 * tracking parameters, sends click events and dismisses; the close button only dismisses.
 * newInstance stores the fragment in a static field that show() adds, so newInstance must run
 * before show. The Sensors hooks pass lifecycle events to analytics.
 */
package com.welnelin.mishifeng.main.common.article.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.FloatAdBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePagePopsDialogFragment extends DialogFragment {

    /**
     * Holds the fragment most recently built by newInstance; each call replaces it.
     */
    private static HomePagePopsDialogFragment instance;

    public static HomePagePopsDialogFragment newInstance(FloatAdBean.HomePageFloatBean bean) {
        Bundle bundle = new Bundle();
        // The bean travels as a Serializable argument and is read back under the same "bean" key
        // in onViewCreated.
        bundle.putSerializable("bean", bean);
        instance = new HomePagePopsDialogFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible; a touch outside
        // the dialog does not cancel it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        View localView = inflater.inflate(R.layout.main_fragment_dialog_homepagepop, container, false);
        return localView;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        SimpleImageView ivImage = view.findViewById(R.id.iv_image);
        ivClose.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        FloatAdBean.HomePageFloatBean bean = (FloatAdBean.HomePageFloatBean) getArguments().getSerializable("bean");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<Integer> element type so that Gson can
        // build the list.
        Type type = new TypeToken<List<Integer>>() {
        }.getType();
        List<Integer> list = gson.fromJson(PreferenceUtils.getString("homeAds", ""), type);
        // The id is added only when a list was parsed from the stored string, and it is appended
        // even if that id is already in the list.
        if (list != null) {
            list.add(bean.getId());
            PreferenceUtils.putString2("homeAds", gson.toJson(list));
        }
        ivImage.loadImage(bean.getPic(), bean.getWidth(), bean.getHeight());
        ivImage.setOnClickListener(v -> {
            URLBuilder builder = new URLBuilder();
            builder.appendPath(bean.getLink());
            builder.appendParam("module_name_class1", "首页");
            // A value of -1 means no identity, so the parameter is left out.
            if (bean.getUserIdentify() != -1) {
                builder.appendParam("user_identity", String.valueOf(bean.getUserIdentify()));
            }
            // Added only when true, so its value is always "true".
            if (bean.isNeedLogin()) {
                builder.appendParam("is_need_login", String.valueOf(bean.isNeedLogin()));
            }
            builder.appendParam("adType", String.valueOf(AppConst.LoginEvent.HOMEPOPUP));
            final String url = builder.toString();
            JumpService.openScheme(url);
            HashMap<String, Object> attribute = new HashMap<>();
            String bannerId = String.valueOf(bean.getId());
            // String.valueOf of an int is never empty, so banner_id is stored as the Integer id.
            attribute.put("banner_id", TextUtils.isEmpty(bannerId) ? "" : Integer.valueOf(bean.getId()));
            String bannerName = bean.getTitle();
            bannerName = TextUtils.isEmpty(bannerName) ? "首页弹窗" : bannerName;
            attribute.put("banner_name", bannerName);
            attribute.put("module_index", 0);
            attribute.put("index", 0);
            attribute.put("page_name", "首页");
            attribute.put("module_name", "首页弹窗");
            String pageLink = bean.getLink();
            // When a link exists, page_link is the full built URL with its parameters, not the raw
            // link.
            pageLink = TextUtils.isEmpty(pageLink) ? "" : url;
            attribute.put("page_link", pageLink);
            attribute.put("is_new", false);
            attribute.put("module_name_class1", "首页");
            TrackEvent.Builder builder2 = TrackEvent.track();
            builder2.setValue(attribute);
            // Two events per click: banner_click with the attribute map, and c_home_popup_banner
            // with only the ad id.
            Tracker.trackEventObject("banner_click", builder2.build());
            Tracker.trackEventValue("c_home_popup_banner", String.valueOf(bean.getId()));
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
        // 曝光打点
        Tracker.trackEventValue("ex_home_popup_banner", String.valueOf(bean.getId()));
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (instance != null) {
            transaction.add(instance, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
