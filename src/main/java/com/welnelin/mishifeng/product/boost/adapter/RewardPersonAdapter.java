/*
 * Feeds a list of text lines to an IAdvertAdapter consumer. It reports the count, inflates a row
 * view on request and writes a given string into that row's text view.
 */
package com.welnelin.mishifeng.product.boost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnelin.mishifeng.common.widget.IAdvertAdapter;
import com.welnelin.mishifeng.product.R;

import java.util.List;

public class RewardPersonAdapter implements IAdvertAdapter<String> {

    private Context context;
    private List<String> awardList;

    public RewardPersonAdapter(Context context, List<String> awardList) {
        this.context = context;
        this.awardList = awardList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives 0.
        return awardList != null ? awardList.size() : 0;
    }

    @Override
    public View makeView() {
        return LayoutInflater.from(context).inflate(R.layout.product_awarded_person_item, null);
    }

    @Override
    public void bindView(View view, String item) {
        TextView textView = view.findViewById(R.id.tv_award);
        textView.setText(item);

    }

    @Override
    public String getItem(int position) {
       // An empty list returns an empty string instead of calling get.
       return awardList.isEmpty() ? "" : awardList.get(position);
    }
}
