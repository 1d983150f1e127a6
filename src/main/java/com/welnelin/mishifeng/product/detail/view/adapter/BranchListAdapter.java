/*
 * Shows a list of shop branches in a RecyclerView, each row with name, rating, note count,
 * address, distance and call and details buttons, plus an optional footer row after the last
 * branch. The footer is driven by footerState: any non-zero value adds one extra row, which
 * getItemViewType tags as -1 so onCreateViewHolder inflates the footer layout for it.
 * setBranchList replaces the data and addBranches appends more rows. Row and button taps log
 * tracking events, then either open the shop detail route or offer to dial the branch's phone
 * through callPhone.
 */
package com.welnelin.mishifeng.product.detail.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.widget.BeeRatingBar;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.BranchListData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BranchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Zero means no footer row; any other value adds one row at the end and is passed to
     * FooterMessage.create when that row is bound.
     */
    private int footerState = 0;
    /**
     * Starts empty so getItemCount works before any data arrives.
     */
    private ArrayList<BranchListData> branchList = new ArrayList<>();
    /**
     * Used by setFooterState to check whether layout is in progress and to post the notify.
     */
    private RecyclerView recyclerView;
    /**
     * Kept for callPhone, which starts the dial activity from it.
     */
    private Context context;

    public BranchListAdapter(Context context, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.context = context;
    }

    public void setBranchList(ArrayList<BranchListData> branchList) {
        // Keeps the caller's list itself, not a copy, so later addBranches calls append into that
        // same list.
        this.branchList = branchList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Branches plus one footer row when footerState is non-zero; e.g. 8 branches with a footer
        // gives 9.
        return branchList.size() + (footerState != 0 ? 1 : 0);
    }

    //如果底部有footerTip
    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position; other rows fall back to the default view type 0,
        // which onCreateViewHolder maps to a branch row.
        if (footerState != 0 && position == getItemCount() - 1) {
            return -1;
        }
        return super.getItemViewType(position);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Captured once at bind time; the row and more-button listeners read id, article count
            // and distance from this object, while navigation and the store-id events re-read the
            // list at the holder's position when tapped.
            BranchListData data = branchList.get(viewHolder.getAdapterPosition());
            viewHolder.branchName.setText(branchList.get(position).getBranchName());
            // Row tap: logs the branch click with its distance, then opens the shop detail page
            // for the branch's id.
            viewHolder.container.setOnClickListener(v -> {
                int distanceValue = data.getDistance()!=0?data.getDistance():0;
                TrackManager.trackBranchClick("分店列表页", String.valueOf(data.getId()), String.valueOf(data.getArticleCount()), (Boolean) null, distanceValue);
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, Long.valueOf(branchList.get(viewHolder.getAdapterPosition()).getId())));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    try {
                        // The dialog is attached to the application's current activity; any
                        // failure building or showing it is caught and printed, and the tracking
                        // below still runs.
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getInstance().getCurrentActivity());
                        builder.setMessage("是否呼出店铺联系电话");
                        builder.setPositiveButton("是", (dialog, which) -> {
                            // Looks the phone up again at the holder's current position when the
                            // user confirms.
                            callPhone(branchList.get(viewHolder.getAdapterPosition()).getPhone());
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // Logged on every tap of the call button, whether or not the dialog appeared
                    // or the user confirmed.
                    Tracker.trackEventMap("c_store_phone", new HashMap<String, Object>() {
                        {
                            put("storeId", String.valueOf(branchList.get(viewHolder.getAdapterPosition()).getId()));
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Does the same as a row tap and also logs a store event with the branch id.
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int distanceValue = data.getDistance()!=0?data.getDistance():0;
                    TrackManager.trackBranchClick("分店列表页", String.valueOf(data.getId()), String.valueOf(data.getArticleCount()), (Boolean) null, distanceValue);
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, Long.valueOf(branchList.get(viewHolder.getAdapterPosition()).getId())));
                    Tracker.trackEventMap("c_store", new HashMap<String, Object>() {
                        {
                            put("storeId", String.valueOf(branchList.get(viewHolder.getAdapterPosition()).getId()));
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });


            // The star value is divided by 10 before it reaches the rating bar.
            viewHolder.ratingBar.updateRating(branchList.get(position).getStar() / 10);
            // The notes label is hidden for branches with no articles, but its text is still set.
            if (branchList.get(position).getArticleCount() != 0) {
                viewHolder.notesCount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.notesCount.setVisibility(View.GONE);
            }
            viewHolder.notesCount.setText(branchList.get(position).getArticleCount() + "篇觅食笔记");
            // Shows the call button only when the branch has a non-empty phone; getPhone must not
            // return null here.
            if (!branchList.get(position).getPhone().isEmpty()) {
                viewHolder.callButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.callButton.setVisibility(View.GONE);

            }
            viewHolder.location.setText(branchList.get(position).getAddress());
            // Under 1000 the distance is shown as is with an M suffix, e.g. 850 gives "850M";
            // otherwise it is divided by 1000 and formatted to one decimal, e.g. 1534 gives 1.534
            // and then "1.5KM".
            int distance = branchList.get(position).getDistance();
            if (branchList.get(position).getDistance() < 1000) {
                viewHolder.distance.setText(distance + "M");
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                String dist = decimalFormat.format(distance / 1000.0);
                viewHolder.distance.setText(dist + "KM");
            }
        } else if (holder instanceof FooterMessageHolder) {
            ((FooterMessageHolder) holder).setData(FooterMessage.create(footerState, "好厉害！看完了......"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the footer type from getItemViewType; every other type becomes a branch row.
        if (viewType == -1) {
            return new FooterMessageHolder(inflater.inflate(R.layout.product_branch_product_item_footer_message, parent, false));
        }
        return new ViewHolder(inflater.inflate(R.layout.product_branch_product_item_list, parent, false));
    }

    /**
     * Holds the views of one branch row, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView branchName, notesCount, distance, location;
        BeeRatingBar ratingBar;
        ImageView callButton, moreButton;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ctl_branch);
            branchName = itemView.findViewById(R.id.tv_branch_name);
            TextView realBranchName = itemView.findViewById(R.id.tv_branch_real_name);
            ratingBar = itemView.findViewById(R.id.bee_rating_bar);
            notesCount = itemView.findViewById(R.id.tv_notes_num);
            distance = itemView.findViewById(R.id.tv_distance);
            location = itemView.findViewById(R.id.tv_location);
            callButton = itemView.findViewById(R.id.iv_call);
            moreButton = itemView.findViewById(R.id.iv_more);
        }
    }

    public void addBranches(ArrayList<BranchListData> newBranches) {
        branchList.addAll(newBranches);
        // Notifies only the new tail: with 10 existing and 5 added, size becomes 15 and items 10
        // to 14 are reported inserted, ahead of any footer row.
        notifyItemRangeInserted(branchList.size() - newBranches.size(), newBranches.size());
    }

    public int getFooterState() {
        return footerState;
    }

    /**
     * The footer row is counted, so every change is notified. RecyclerView rejects
     * notifyDataSetChanged during layout, so there the notify is posted to run afterwards.
     */
    public void setFooterState(int footerState) {
        this.footerState = footerState;
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Builds an ACTION_VIEW intent with a tel: URI. A non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK or startActivity throws, and any failure, such as no app handling the
     * intent, is caught and printed.
     */
    private void callPhone(String phone) {
        try {
            Intent phoneIntent = new Intent("android.intent.action.VIEW");
            phoneIntent.setData(Uri.parse("tel:" + phone));
            if (!(context instanceof Activity)) {
                phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(phoneIntent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
