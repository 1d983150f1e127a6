/*
 * Binds one user row in a list, showing the avatar, badge, level icon, nickname, introduction and
 * a follow button, all filled from the UserInfo passed to setData. Tapping the row opens that
 * user's profile route. Tapping the follow button runs requestFollow, which sends the follow
 * request through the shared ArticleRepository and observes the returned LiveData on the main
 * thread. The follow result is written back into the UserInfo itself, so a later setData on that
 * same item shows the updated state even after the row has been recycled.
 */
package com.welnelin.mishifeng.main.common.article.view.holder;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.helper.UserUIConfig;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.Follow;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

public class UserListHolder extends MultiTypeHolder<UserInfo> implements View.OnClickListener, View.OnLongClickListener {

    private SimpleImageView avatarView;
    private TextView nickNameView;
    private ImageView vipView;
    private TextView introView;
    TextView followButton;
    /**
     * Singleton repository, shared with every other caller of ArticleRepository.getInstance().
     */
    private ArticleRepository repository = ArticleRepository.getInstance();

    public UserListHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        followButton=itemView.findViewById(R.id.tv_follow);
        nickNameView=itemView.findViewById(R.id.tv_nick_name);
        introView=itemView.findViewById(R.id.tv_context);
        vipView=itemView.findViewById(R.id.iv_vip);
        // data is read when the row is tapped, not when it is bound, so the profile opened is the
        // one for the item bound at tap time.
        itemView.setOnClickListener(view -> {
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, data.getId()));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false reports the long press as not handled, so it is not consumed here.
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void requestFollow() {
        // Captures the bound item now, because the holder may be rebound to another user before
        // the response arrives; the SUCCESS branch compares this capture with data to detect that.
        final UserInfo item = data;
        HashMap<String, Object> params = new HashMap<>();
        params.put("follow_user_id", item.getId());
        LiveData<Resource<Follow>> followLiveData = repository.followUser(params);
        // observeForever must be called on the main thread, so registration is posted to the main
        // looper; this observer has no lifecycle owner and is removed by hand below.
        new Handler(Looper.getMainLooper()).post(() -> {
            followLiveData.observeForever(new Observer<Resource<Follow>>() {
                @Override
                public void onChanged(Resource<Follow> followResource) {
                    if (followResource == null || followButton == null) {
                        return;
                    }
                    // Any status other than LOADING detaches this observer and re-enables the
                    // button, so each request is followed only up to its first final update.
                    if (followResource.status != Resource.Status.LOADING) {
                        followLiveData.removeObserver(this);
                        followButton.setEnabled(true);
                    }
                    switch (followResource.status) {
                        case LOADING:
                            // A disabled view does not deliver clicks, so repeated taps cannot
                            // send more follow requests while this one is in flight.
                            followButton.setEnabled(false);
                            break;
                        case SUCCESS:
                            // A missing result or 3 clears the followed state; 1 and 2 set it
                            Integer result = followResource.data.getResult();
                            if (result==null||(result == 3)) {
                                item.setSearchFollowed(false);
                            } else if (result!=null&&(result == 1 || result == 2)) {
                                item.setSearchFollowed(true);
                            }
                            // If the row now shows someone else, only the captured item is updated
                            // and the button keeps what setData drew for the new user.
                            if (item != data) {
                                break;
                            }
                            followButton.setText(data.isSearchFollowed() ? "已关注" : "关　注");
                            followButton.setBackgroundResource(data.isSearchFollowed() ? R.drawable.main_round_stroke_yellow : R.drawable.main_round_bg_yellow);
                            break;
                        case ERROR:
                            ToastUtils.showToast(followResource.getMessage());
                            break;
                    }
                }
            });
        });
    }


    /**
     * Maps userType to the badge: 0 clears the image, 1 to 4 each pick their own drawable, and any
     * other value leaves the image the view already had.
     */
    public void setVipIcon(ImageView vipView, int userType) {
        if (userType == 0) {
            vipView.setImageResource(0);
        } else if (userType == 1) {
            vipView.setImageResource(R.drawable.v_yellow);
        } else if (userType == 2) {
            vipView.setImageResource(R.drawable.ic_main_avatar_probe_tip);
        } else if (userType == 3) {
            vipView.setImageResource(R.drawable.ic_main_avatar_official_tip);
        } else if (userType == 4) {
            vipView.setImageResource(R.drawable.v_violet);
        }
    }

    public void setData(UserInfo item) {
        super.setData(item);
        // Only avatar strings starting with "http" are fetched remotely; anything else, including
        // a relative path, shows the bundled default profile image.
        if (item.getAvatar().startsWith("http")) {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(avatarView.getResources())
                    .setOverlay(ContextCompat.getDrawable(avatarView.getContext(), R.drawable.ic_main_hexagon_overlay)).build();
            // Passing the current controller as the old one lets Fresco reuse it when the holder
            // is rebound, instead of building a new one each time.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(item.getAvatar())
                    .setOldController(avatarView.getController())
                    .build();
            avatarView.setHierarchy(hierarchy);
            avatarView.setController(draweeController);
        } else {
            // Builds a res: URI whose path is the default drawable's resource id.
            Uri uri = new Uri.Builder().scheme("res")
                    .path(String.valueOf(R.drawable.ic_user_default_profile))
                    .build();
            avatarView.setImageURI(uri);
        }

        setVipIcon(vipView, item.getUserType());
        introView.setText(item.getIntroduction());
        nickNameView.setText(item.getNickname());
        // The level icon goes at the right end of the nickname; 0 for the other three sides leaves
        // them without a drawable.
        nickNameView.setCompoundDrawablesWithIntrinsicBounds(0,0, UserUIConfig.getUserLevelIcon(item.getLevelId()),0);
        followButton.setText(item.isSearchFollowed() ? "已关注" : "关　注");
        followButton.setBackgroundResource(item.isSearchFollowed() ? R.drawable.main_round_stroke_yellow : R.drawable.main_round_bg_yellow);
        // Each bind replaces the previous listener, and requestFollow reads data, so the request
        // always targets the item bound last.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                requestFollow();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
