/*
 * Shows a grid of message menu entries through data binding and passes the adapter itself to every
 * row as the click listener. A click flags the shared MessageViewModel for auto refresh, opens the
 * entry's url as a route, and sends a tracking event saying whether the entry's count is above
 * zero. updateMenus swaps the whole list and redraws every row.
 */
package com.welnelin.mishifeng.main.message.adapter;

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
import com.welnelin.mishifeng.main.databinding.MainItemGridMessageMenuBinding;
import com.welnelin.mishifeng.main.message.model.MessageGridMenuModel;
import com.welnelin.mishifeng.main.message.viewmodel.MessageViewModel;

import java.util.HashMap;
import java.util.List;

/**
 * 消息
 */
public class MessageGridMenuAdapter extends RecyclerView.Adapter<MessageGridMenuAdapter.ViewHolder> implements CustomClickListener{
    /**
     * Stored by reference and never null-checked, so a null list makes getItemCount throw. Changes
     * made to it from outside need updateMenus to show.
     */
    private List<MessageGridMenuModel> menus;
    private MessageViewModel viewModel;

    public MessageGridMenuAdapter(MessageViewModel viewModel, List<MessageGridMenuModel> menus) {
        this.menus = menus;
        this.viewModel = viewModel;
    }

    public void updateMenus(List<MessageGridMenuModel> menus) {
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
        MainItemGridMessageMenuBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.main_item_grid_message_menu, parent,
                false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(menus.get(position));

        // Each row gets this adapter as its listener, which is why onItemClick must cast the
        // Object it receives.
        holder.binding.setClickListener(this);
    }

    @Override
    public void onItemClick(Object object) {
        viewModel.setAutoRefresh(true); // 返回刷新标记

        // Throws ClassCastException if the object is not a MessageGridMenuModel.
        MessageGridMenuModel item = (MessageGridMenuModel) object;
        // 跳转
        JumpService.openScheme(RouteMapped.buildPath(item.getUrl()));

        //埋点
       Tracker.trackEventMap(item.getTrackConstKey(), new HashMap<String, Object>() {{

            // A count of 3 tracks "1", and a count of 0 or below tracks "0".
            int count = item.getCount();
            put("notificationOn", count>0?"1":"0");
        }});

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public MainItemGridMessageMenuBinding binding;

        public ViewHolder(MainItemGridMessageMenuBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(MessageGridMenuModel object) {
            binding.setMenuModel(object);
            binding.executePendingBindings();
            // Icon, title and dot are also set directly after the binding pass. The dot shows only
            // when the count is above zero.
            binding.iconView.setImageResource(object.getResId());
            binding.titleView.setText(object.getTitle());
            binding.dotView.setVisibility(object.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
