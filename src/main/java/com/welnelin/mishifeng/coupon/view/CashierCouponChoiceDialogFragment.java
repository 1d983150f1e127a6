/*
 * Shows a bottom sheet of coupons of one type, optionally tied to an activity id, and reports the
 * user's pick as an EventBus CouponNotifyEvent of type 1. showCouponChoice packs activityId and
 * type into the arguments. onCreate reads them, sets up a fragment-scoped CouponViewModel and
 * observes its coupon page. onCreateView builds the list, and onViewCreated starts loading with a
 * page size of 100. onStart stretches the sheet and sets its peek height once it is laid out. If
 * the arguments lack a type, no view model is created and nothing is loaded.
 */
package com.welnelin.mishifeng.coupon.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.event.CouponNotifyEvent;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.ListDividerItemDecoration;
import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.coupon.view.adapter.CouponListAdapter;
import com.welnelin.mishifeng.coupon.viewmodel.CouponViewModel;
import com.welnelin.mishifeng.main.common.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class CashierCouponChoiceDialogFragment extends BottomSheetDialogFragment {
    private View closeButton;
    private RecyclerView recyclerView;
    private CouponViewModel viewModel;
    private CouponListAdapter adapter;
    private View bottomButton;

    /**
     * Called from onCreateView, which runs after onCreate registers the page observer; LiveData
     * only delivers to a started owner, so adapter exists before any page arrives.
     */
    private void initView(View contentView) {
        closeButton = contentView.findViewById(R.id.btn_close);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        bottomButton = contentView.findViewById(R.id.btn_bottom);
        ListDividerItemDecoration decoration = new ListDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        decoration.setDivider(getResources().getDrawable(R.drawable.main_divider_5dp));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new CouponListAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // Picking a coupon dismisses the sheet first and then posts the event carrying that
        // coupon's id.
        adapter.setOnItemSelectedListener(new CouponListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(CouponItem item) {
                dismiss();
                notifyCouponSelected(item);
            }
        });

        // A tap on the wrapper outside the content closes the sheet without a selection. Because
        // onStart stretches the sheet to full height, this wrapper acts as the outside-tap area.
        View clContentWrapper = contentView.findViewById(R.id.cl_container_wrapper);
        View clContent = contentView.findViewById(R.id.cl_container);
        clContentWrapper.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Swallows clicks so that taps on the content don't reach the wrapper
        clContent.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        closeButton.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Closes the sheet like the close button but also posts the event, with no coupon message
        // because item is null.
        bottomButton.setOnClickListener(v -> {
            dismiss();
            notifyCouponSelected(null);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or an empty type leave viewModel null, and onViewCreated checks for
        // that, so the sheet stays without data.
        Bundle args = getArguments();
        if (args == null) {
            ToastUtils.showToast("无效优惠券类型");
            return;
        }

        String activityId = args.getString("activityId");
        String type = args.getString("type");
        if (TextUtils.isEmpty(type)) {
            ToastUtils.showToast("无效优惠券类型");
            return;
        }
        viewModel = new ViewModelProvider(this).get(CouponViewModel.class);
        viewModel.setStatus(type);
        viewModel.setActivityId(activityId);
        viewModel.getCouponPage().observe(this, pageResource -> {
            if (pageResource == null) {
                return;
            }

            // Any finished result, success or failure, clears the view model's loading flag; only
            // LOADING leaves it alone.
            if (pageResource.status != Resource.Status.LOADING) {
                viewModel.setLoading(false);
            }

            switch (pageResource.status) {
                case SUCCESS:
                    Page<CouponItem> page = pageResource.data;
                    // A successful response without a page body is treated as no usable coupons: a
                    // toast is shown and the sheet closes. Errors fall to default and leave the
                    // list unchanged.
                    if (page == null) {
                        ToastUtils.showToast("无可用优惠券");
                        dismiss();
                        break;
                    }
                    adapter.updateItems(page.getList(), true);
                    break;
                default:
                    break;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.main_layout_coupon_cashier_choice, container, false);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the dialog window's own background so only what the layout draws is visible.
        Window window = this.getDialog().getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            final View contentView = getView();
            // design_bottom_sheet is the Material container holding the content. Forcing it to
            // MATCH_PARENT lets the sheet cover the screen, so outside taps land on the wrapper
            // set up in initView.
            View bottomSheetInternal = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheetInternal.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            setCancelable(true);

            if (contentView != null) {
                // Posted so it runs after layout, when the content's measured height is known;
                // before layout the measured height can still be 0.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        View parent = (View) contentView.getParent();
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent.getLayoutParams());
                        CoordinatorLayout.Behavior behavior = params.getBehavior();
                        // The peek height becomes the full measured content height, so the sheet
                        // opens showing all of it. For example, content measured at 1200px gives a
                        // peek of 1200px.
                        if (behavior instanceof BottomSheetBehavior) {
                            ((BottomSheetBehavior) behavior).setPeekHeight(contentView.getMeasuredHeight());
                        }
                        // The parent is the sheet container, and clearing its background lets
                        // areas the layout does not paint show through.
                        parent.setBackgroundColor(Color.TRANSPARENT);
                    }
                });
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewModel == null) {
            return;
        }
        // Sets 100 coupons per page and restarts from the first page. This runs after
        // onCreateView, so the adapter is ready when results arrive.
        viewModel.setPageLimit(100);
        viewModel.resetPaging();
    }

    /**
     * Adds the sheet through a plain transaction instead of show(); a DialogFragment still shows
     * its dialog once added. commit() is asynchronous and throws if called after the activity has
     * saved its state.
     */
    public static void showCouponChoice(AppCompatActivity activity, String activityId, String type) {
        Bundle args = new Bundle();
        args.putString("activityId", activityId);
        args.putString("type", type);
        CashierCouponChoiceDialogFragment fragment = new CashierCouponChoiceDialogFragment();
        fragment.setArguments(args);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(fragment, "coupon-choice-dialog");
        ft.commit();
    }

    private void notifyCouponSelected(CouponItem item) {
        // The event type is always 1. The message is the coupon id as a string, so id 42 gives
        // "42", and it stays unset when item is null.
        CouponNotifyEvent event = new CouponNotifyEvent(1);
        if (null != item) {
            event.setCouponMessage( String.valueOf(item.getId()) );
        }
        EventBus.getDefault().post(event);
    }
}
