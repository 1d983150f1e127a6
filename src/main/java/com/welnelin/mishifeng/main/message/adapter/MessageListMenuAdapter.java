/*
 * Shows a vertical list of message menu entries, with the adapter acting as click listener for
 * every row. A click flags the MessageViewModel for auto refresh. It then either navigates in-app
 * to the message list path with an empty bundle or opens the entry's url as a route, and it tracks
 * whether the entry has unread items. The divider is hidden under the last row, and bind shows or
 * hides the subtitle block, time, left icon and unread dot from the model.
 */
package com.welnelin.mishifeng.main.message.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.databinding.MainItemListMessageMenuBinding;
import com.welnelin.mishifeng.main.message.model.MessageListMenuModel;
import com.welnelin.mishifeng.main.message.viewmodel.MessageViewModel;

import java.util.HashMap;
import java.util.List;

/**
 * 消息
 */
public class MessageListMenuAdapter extends RecyclerView.Adapter<MessageListMenuAdapter.ViewHolder> implements CustomClickListener{
    /**
     * Stored by reference and not copied; a null list makes getItemCount throw.
     */
    private List<MessageListMenuModel> menus;
    private MessageViewModel viewModel;

    public MessageListMenuAdapter(MessageViewModel viewModel, List<MessageListMenuModel> menus) {
        this.menus = menus;
        this.viewModel = viewModel;
    }

    public void updateMenus(List<MessageListMenuModel> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MainItemListMessageMenuBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.main_item_list_message_menu, parent,
                false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(menus.get(position));
        holder.binding.setClickListener(this);
        // With 5 items only position 4 hides its divider. Because updateMenus redraws all rows, a
        // row that was last before the update gets its divider back.
        holder.binding.dividerView.setVisibility(position == menus.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(Object object) {
        viewModel.setAutoRefresh(true); // 返回刷新标记
        MessageListMenuModel item = (MessageListMenuModel) object;
        String url = item.getUrl();
        // Only this exact path goes through navigate with an empty bundle. Any other url, null
        // included, is wrapped by RouteMapped.buildPath and opened as a scheme.
        if ("/main/messagelist".equals(url)) {

            JumpService.navigate(url, Bundle.EMPTY);
        } else {
            // 跳转
            JumpService.openScheme(RouteMapped.buildPath(item.getUrl()));
        }

        //埋点
        Tracker.trackEventMap(item.getTrackConstKey(), new HashMap<String, Object>() {{

            // An unread count above zero tracks "1"; otherwise "0" is tracked.
            int count = item.getUnReadCount();
            put("notificationOn", count>0?"1":"0");
        }});

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public MainItemListMessageMenuBinding binding;

        public ViewHolder(MainItemListMessageMenuBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(MessageListMenuModel object) {


            binding.setListMenuModel(object);
            binding.executePendingBindings();

            binding.arrowView.setImageResource(object.getResId());
            // TextUtils.isEmpty hides the block when the subtitle is null or has length zero.
            binding.itemLayout.setVisibility(TextUtils.isEmpty(object.getSubTitle()) ? View.GONE : View.VISIBLE);
            // getTime must be non-null here; a time starting with "1970" hides the time view.
            binding.timeView.setVisibility(object.getTime().startsWith("1970") ? View.GONE : View.VISIBLE);
            // A title resource id of 0 hides the left icon.
            binding.leftIconView.setVisibility(object.getTitleResId() == 0 ?  View.GONE : View.VISIBLE);
            binding.dotView.setVisibility(object.getUnReadCount() > 0 ?  View.VISIBLE : View.GONE);
        }
    }
}
