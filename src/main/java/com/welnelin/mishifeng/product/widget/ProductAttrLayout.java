/*
 * Shows product labels, each an icon and a text, in a three-column grid. setAttrList passes the
 * list to AttrAdapter, which copies it into its own list and refreshes the whole grid. Each
 * ViewHolder then binds one Label's icon URI and text.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.Label;

import java.util.ArrayList;

/**
 * 商品属性布局
 */
public class ProductAttrLayout extends ConstraintLayout {
    /**
     * Kept so that setAttrList can reach the adapter set on the RecyclerView.
     */
    private AttrAdapter adapter;

    public ProductAttrLayout(Context context) {
        super(context);
        initView(context);
    }

    public ProductAttrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProductAttrLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.product_layout_model_attr, this, true);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Three columns: seven labels fill rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // Disabled so the grid does not take part in nested scrolling with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Size may change with content, as the item count varies between calls.
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter = new AttrAdapter(context));
    }

    public void setAttrList(ArrayList<Label> labels) {
        adapter.updateLabels(labels);
    }

    static class AttrAdapter extends RecyclerView.Adapter<AttrAdapter.ViewHolder> {
        private LayoutInflater inflater;
        /**
         * Adapter-owned copy; changes to the caller's list after updateLabels are not seen until
         * the next call.
         */
        private ArrayList<Label> labels = new ArrayList<>();

        AttrAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void updateLabels(ArrayList<Label> labels) {
            // Cleared first so that a null or empty argument empties the grid rather than keeping
            // the old labels.
            this.labels.clear();
            if (labels != null && !labels.isEmpty()) {
                this.labels.addAll(labels);
            }
            // Full refresh, since the whole list may have changed.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return labels != null ? labels.size() : 0;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.product_layout_model_attr_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position comes from RecyclerView and stays below getItemCount.
            holder.bind(labels.get(position));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private SimpleImageView iconView;
            private TextView titleView;

            public ViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_icon);
                titleView = itemView.findViewById(R.id.tv_title);
            }

            public void bind(Label label) {
                iconView.setImageURI(label.getIcon());
                // String.valueOf turns whatever getText returns into text.
                titleView.setText(String.valueOf(label.getText()));
            }
        }
    }
}
