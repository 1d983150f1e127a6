/*
 * Lists coupons in a RecyclerView through the shared coupon-list holder, with every row's use
 * button hidden.
 */
package com.welnelin.mishifeng.product.detail.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.coupon.view.holder.CouponListHolder;
import com.welnelin.mishifeng.main.common.R;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList<CouponItem> coupons;
    public CouponAdapter(Context context){
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getItemCount() {
        // Reports zero rows until setData has stored a non-null list.
        return coupons!=null?coupons.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CouponListHolder) {
            CouponListHolder couponListHolder = (CouponListHolder) holder;
            couponListHolder.setShowUseButton(false);
            couponListHolder.setData(coupons.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponListHolder(inflater.inflate(R.layout.main_layout_coupon_list_item,parent,false));
    }

    /**
     * Null or empty input is ignored, keeping any earlier list. It only stores the reference and
     * does not notify, so rows change on the next notify or layout.
     */
    public void setData(ArrayList<CouponItem> coupons){
        if(coupons==null||coupons.isEmpty()){
            return;
        }
        this.coupons=coupons;
    }
}
