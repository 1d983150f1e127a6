/*
 * Lists shop categories by name, and tapping a name hands that category back to the hosting
 * screen. setItems fills an adapter-owned list, and each bound row gets a click handler that, when
 * the context is an Activity, sets the category as the result and finishes that Activity.
 */
package com.welnelin.mishifeng.publish.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.model.ShopCatItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopCatAdapter extends RecyclerView.Adapter<ShopCatAdapter.ShopCatViewHolder> {
    Context context;
    /**
     * Owned by the adapter: setItems copies entries into it instead of keeping the caller's list.
     */
    List<ShopCatItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    public ShopCatAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ShopCatViewHolder viewHolder, int i) {
        ShopCatItem item = items.get(i);
        viewHolder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ShopCatItem> items) {
        // Clearing first means a null or empty argument leaves the list empty instead of keeping
        // the old items.
        this.items.clear();
        if (items!=null&&!items.isEmpty()){
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ShopCatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ShopCatViewHolder(inflater.inflate(R.layout.publish_item_cat_list,viewGroup,false));
    }


    class ShopCatViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        public ShopCatViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_cat);
        }

        public void bind(ShopCatItem item) {
            nameText.setText(item.getName());
            // A new listener is set on each bind, so a recycled holder always reports the item it
            // now shows.
            nameText.setOnClickListener(v -> {
                if (context instanceof Activity){
                    Intent intent = new Intent();
                    // The item travels under the key "shop_cat" through Intent.putExtra, so
                    // ShopCatItem must be Parcelable or Serializable.
                    intent.putExtra("shop_cat",item);
                    ((Activity) context).setResult(Activity.RESULT_OK,intent);
                    ((Activity) context).finish();
                }
                // Tracking runs after the result is set, whether or not the context was an
                // Activity.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

}
