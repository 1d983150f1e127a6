/*
 * Shows a paged list of activities split into two sections, plus a banner carousel, a sign-up
 * counter with avatars, and a grid of up to four articles. onViewCreated first calls initView,
 * which assigns both view models, the adapters and the listeners. It then observes the page,
 * toggle and article LiveData and requests the first page. Each successful page goes to
 * copyTrackParams, which rebuilds or extends the shared lists that back the two adapters. Sticky
 * NotifyEvents from EventBus patch the sign-up count, the avatars and single rows in between
 * loads, so they read the same lists and freePage.
 */
package com.welnelin.mishifeng.product.free;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.ImageInfo;
import com.welnelin.mishifeng.common.model.ImageLink;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.widget.AvatarListView;
import com.welnelin.mishifeng.common.widget.BannerView;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.view.ArticleListAdapter;
import com.welnelin.mishifeng.main.common.article.viewmodel.ArticleListViewModel;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.free.adapter.FreeMealCurAdapter;
import com.welnelin.mishifeng.product.free.adapter.FreeMealPreAdapter;
import com.welnelin.mishifeng.product.free.model.FreePage;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;
import com.welnelin.mishifeng.product.free.viewmodel.ProductFreeViewModel;
import com.welnelin.mishifeng.product.widget.ProductFreeSuccessDialogFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gives the Sensors Data SDK the page title it records for this fragment.
 */
@SensorsDataFragmentTitle(title = "霸王餐列表")
public class ProductFreeListFragmentNew
        extends TrackerFragment
        implements
        BannerView.OnItemClickListener {

    /**
     * Returns "1" for any entered activity whatever its type, otherwise "2" for item type 0 and
     * "3" for type 1, and an empty string for any other type. The caller must ensure
     * curItem.getActivity() is non-null; every click listener below checks that before calling.
     */
    public static Object getActivityStatus(ProductFreeModel curItem) {
        Object status = "";
        if (curItem.getActivity().isEntered()) {
            status = "1";
        } else if (curItem.getItemType() == 0){
            status = "2";
        } else if (curItem.getItemType() == 1) {
            status = "3";
        }
        return status;
    }

    private NestedScrollView scrollView;
    private ImageView fabView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView curRecycler;
    private RecyclerView preRecycler;
    private LoadingDialog loadingDialog;
    private BannerView bannerView;
    /**
     * onItemClick looks banners up by the carousel position, so this list must hold exactly the
     * items last passed to bannerView.setData, in the same order.
     */
    private ArrayList<ImageLink> bannerLinks = new ArrayList<>();

    /**
     * Both sizes stay 0 until a first page arrives whose banner has a positive width and height;
     * after that a page without valid sizes reuses the last computed values.
     */
    private int bannerWidthPx = 0;
    private int bannerHeightPx = 0;
    private ProductFreeViewModel viewModel;
    /**
     * Last successfully loaded page; onNotify reads nationalEntry.num from it.
     */
    private FreePage<ProductFreeModel> freePage;
    private TextView tvLookMoreCur;
    /**
     * Kept so copyTrackParams can read the "page_num" extra of the result it is rendering.
     */
    private Resource<FreePage<ProductFreeModel>> latestResource;
    private TextView signUpNumText;
    private AvatarListView avatarListView;
    private FreeMealCurAdapter curAdapter;
    private List<String> avatarUrls = new ArrayList<>();
    /**
     * True while the first section shows every loaded item; false while it shows at most five.
     */
    private boolean expanded = false;
    /**
     * curList holds every type-0 item from all loaded pages, and curVisibleList is the part shown.
     * The code only mutates curVisibleList in place and never reassigns it, because curAdapter was
     * built over it and is notified after each change.
     */
    private List<ProductFreeModel> curList = new ArrayList<>();
    private List<ProductFreeModel> curVisibleList = new ArrayList<>();
    /**
     * preList is filled only from the first page and is used only for the empty-section check;
     * later pages append to preVisibleList alone, which backs freeMealPreAdapter.
     */
    private List<ProductFreeModel> preList = new ArrayList<>();
    private List<ProductFreeModel> preVisibleList = new ArrayList<>();
    private ImageView titleImage3;
    private ImageView titleImage1;
    private FrameLayout rootView;
    private FreeMealPreAdapter freeMealPreAdapter;
    private TextView tvLookMoreReport;
    private RecyclerView reportRecycler;
    private Group articleGroup;
    private ArticleListViewModel articleViewModel;
    private ArticleListAdapter articleAdapter;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private RelativeLayout emptyLayout;
    /**
     * Reused buffer for the first four articles when a page has more than four.
     */
    private ArrayList<Article> articleList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onNotify is a sticky subscriber, so this registration also delivers any sticky
        // NotifyEvent that was posted earlier.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.product_free_fragment_list_new, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering when the view goes away stops onNotify from writing to views of a layout
        // that no longer exists.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotify(NotifyEvent event) {
        // Event types other than the two handled below are ignored.
        switch (event.getEventType()) {
            // an item left the current list
            case -258:
                // The "position" extra is unboxed from an Integer. This branch leaves the sticky
                // event registered, while the sign-up branch removes its event.
                int curPosition = (Integer) event.getExtra("position", null);
                curAdapter.notifyItemRemoved(curPosition);
                break;
            // the user signed up for an activity
            case -256:
                curPosition = (Integer) event.getExtra("position", null);
                // The count is always the loaded page's num plus one, not a running total: with
                // num 10 it shows 11, however many times the event arrives.
                signUpNumText.setText(String.valueOf(freePage.nationalEntry.num + 1));
                // The old avatars are copied before the list is cleared so they can follow the
                // user's own. For example, [a, b, c, d] becomes [me, a, b, c], which keeps at most
                // four entries.
                List<String> tempAvatars = new ArrayList<>(avatarUrls);
                String myAvartar = AccountUtils.getAccount().getAvatar();
                avatarUrls.clear();
                avatarUrls.add(myAvartar);
                if (tempAvatars.size() <= 3) {
                    avatarUrls.addAll(tempAvatars);
                } else {
                    for (int i = 0; i < 3; i ++) {
                        avatarUrls.add(tempAvatars.get(i));
                    }
                }

                avatarListView.setAvatars(getActivity(), avatarUrls);
                // A position of -1 means no row to update. Any other value indexes curVisibleList,
                // so only that row is marked entered and redrawn.
                if (curPosition != -1) {
                    curVisibleList.get(curPosition).getActivity().setEntered(true);
                    curAdapter.notifyItemChanged(curPosition);
                }
                // Removing the event stops it from being delivered again when the fragment
                // registers next time.
                EventBus.getDefault().removeStickyEvent(event);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = LoadingDialog.create(getContext());
        // Must run before the observers below, since it assigns viewModel and articleViewModel.
        initView(view);
        viewModel.getFreePageResult().observe(getViewLifecycleOwner(), new Observer<Resource<FreePage<ProductFreeModel>>>() {
            @Override
            public void onChanged(Resource<FreePage<ProductFreeModel>> resource) {

                if (resource == null) {
                    return;
                }
                // Stored before rendering because copyTrackParams reads the page number from it
                // rather than from a parameter.
                latestResource = resource;
                switch (resource.status) {
                    case LOADING:
                        // The pull-to-refresh spinner is stopped in every state, so it never waits
                        // on the result of a load.
                        refreshLayout.finishRefresh();
                        break;
                    case SUCCESS:
                        refreshLayout.finishRefresh();
                        // data may be null; in that case copyTrackParams returns before touching
                        // any view.
                        freePage = resource.data;
                        copyTrackParams();
                        break;
                    case ERROR:
                        refreshLayout.finishRefresh();
                        ToastUtils.showToast(resource.getMessage());
                        break;
                }
            }
        });


        viewModel.getToggleFreeResult().observe(getViewLifecycleOwner(), resource -> {
            // Toggle results are dropped once the host activity is gone or finishing, because the
            // dialog and the toast below need it.
            if (loadingDialog == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    loadingDialog.showSafely();
                    break;
                case SUCCESS:
                    // Without a window token the content view is detached. The handler then
                    // returns before dismissing the loading dialog and before flipping the entered
                    // flag.
                    if (getActivity().findViewById(android.R.id.content).getWindowToken() == null) {
                        return;
                    }
                    // The entered flag still holds its value from before the toggle here, so true
                    // means the request cancelled a sign-up. The flag is flipped only after the
                    // message and the share dialog are chosen.
                    ToastUtils.showToast(viewModel.getProductFree().getActivity().isEntered()?"取消成功":"报名成功");
                    if(!viewModel.getProductFree().getActivity().isEntered()) {
                        // The share dialog is shown only for a new sign-up. show() throws
                        // IllegalStateException if the fragment manager has already saved its
                        // state; catching it lets the toggle still finish.
                        try {
                            Bundle bundle = new Bundle();
                            ProductFreeSuccessDialogFragment successFragment = new ProductFreeSuccessDialogFragment();
                            bundle.putParcelable("free_share", viewModel.getProductFree().getShare());
                            successFragment.setArguments(bundle);
                            successFragment.show(getChildFragmentManager(), "ProductFreeSuccessDialogFragment");
                        }catch (IllegalStateException e){
                            e.printStackTrace();
                        }
                    }
                    loadingDialog.dismissSafely();
                    // The local flag is flipped last so that the toast and the dialog decision
                    // above both see the value from before the toggle.
                    viewModel.getProductFree().getActivity().setEntered(!viewModel.getProductFree().getActivity().isEntered());
                    break;
                case ERROR:
                    loadingDialog.dismissSafely();
                    ToastUtils.showToast(resource.message);
                    break;
            }
        });
        // true asks for the first page, so the result resets both sections.
        viewModel.loadFreePage(true);
        articleViewModel.getArticlesLiveData().observe(getViewLifecycleOwner(), pageResource -> {
            if (pageResource == null) {
                return;
            }
            switch (pageResource.status) {
                case SUCCESS:
                    // data is cast unchecked to Page<Article>. A null page leaves the article
                    // group's visibility unchanged.
                    Page<Article> page = (Page<Article>) pageResource.data;
                    if(page != null){
                        if(page.getList().size() > 0) {
                            articleGroup.setVisibility(View.VISIBLE);
                            // At most four articles are shown. With seven, the first four are
                            // copied into articleList; with four or fewer, the page's own list is
                            // passed directly.
                            if (page.getList().size() <= 4) {
                                articleAdapter.updateArticles(page.getList(), true);
                            } else {
                                articleList.clear();
                                for (int i = 0; i < 4; i++) {
                                    articleList.add(page.getList().get(i));
                                }
                                articleAdapter.updateArticles(articleList, true);
                            }
                            articleAdapter.notifyDataSetChanged();
                        } else {
                            articleGroup.setVisibility(View.GONE);
                        }
                    }


                    break;
            }
        });
        articleViewModel.setAdFlag(1);
        articleViewModel.reloadFirstPage();
    }

    // Shows the loaded page: the first page resets the lists, later pages append to them.
    private void copyTrackParams(){
        // Only a "page_num" extra equal to the string "1" counts as the first page; any other or
        // missing value is handled as an appended page.
        boolean firstPage = "1".equals(latestResource.getExtra("page_num"));

        if (freePage == null || freePage.getList() == null) {
            return;
        }
        // The color is checked only for null and empty. Color.parseColor throws
        // IllegalArgumentException for any other unparseable string.
        if(freePage.bgColor != null && !freePage.bgColor.equals("") ) {
            rootView.setBackgroundColor(Color.parseColor(freePage.bgColor));
        }
        // These two values are handed to the view model on every page, first or later.
        viewModel.updateHasMore(freePage.getTotalPage());
        viewModel.setShareMode(freePage.share);
        if (firstPage){
            // The prompt appears only on the first page. Its text depends on whether the first
            // waiting order already has a non-zero articleId.
            if (freePage.waitArticleOrders != null && !freePage.waitArticleOrders.isEmpty()){
                View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.product_have_unpublish_article, null, false);
                ImageView imgClose = viewDialog.findViewById(R.id.img_close);
                TextView tvHint = viewDialog.findViewById(R.id.tv_hint);
                if (freePage.waitArticleOrders.get(0).articleId != 0){
                    tvHint.setText("您有一篇霸王餐笔记待修改，修改后可再次报名～");
                } else {
                    tvHint.setText("您有一篇霸王餐笔记待发布，发布后可再次报名～");
                }
                LinearLayout goTOPublish = viewDialog.findViewById(R.id.li_go_to_publish);
                if (getActivity() != null) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.alert_dialog).setView(viewDialog).create();
                    dialog.show();
                    // The width is applied to the window after show(), setting it to 275 dp
                    // converted to pixels for this device.
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = PhoneUtils.dp2px(getActivity(), 275);
                    dialog.getWindow().setAttributes(layoutParams);
                    imgClose.setOnClickListener(v -> {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    goTOPublish.setOnClickListener(v -> {
                        Intent intent = new Intent();
                        // Opens MyProductFreeTabActivity with the extra "position" set to 1, then
                        // closes the prompt.
                        intent.putExtra("position", 1);
                        intent.setClass(getActivity(), MyProductFreeTabActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
            }
        }

        if (firstPage) {
            // When topScrollBanner is present its list must be non-null, because isEmpty() is
            // called on it.
            if (freePage.topScrollBanner != null && !freePage.topScrollBanner.list.isEmpty()) {
                bannerView.setVisibility(View.VISIBLE);
                int price = freePage.topScrollBanner.width;
                int hight = freePage.topScrollBanner.height;
                // If either banner dimension is zero or negative, the previous pixel sizes are
                // kept. Those start at 0, so on a first load the banner height would be set to 0.
                if (price > 0 && hight > 0) {
                    bannerWidthPx = bannerView.getResources().getDisplayMetrics().widthPixels;
                    bannerHeightPx = DipUtil.getScaledHeight(price, hight, bannerWidthPx);
                }
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerView.getLayoutParams();
                layoutParams.height = bannerHeightPx;
                bannerView.setLayoutParams(layoutParams);

                bannerLinks.clear();
                for (int i = 0; i < freePage.topScrollBanner.list.size(); i++) {
                    // Items without an image get one built from their own pic, width and height.
                    // These list objects are changed in place, so a later reload of the same
                    // objects skips this step.
                    if (freePage.topScrollBanner.list.get(i).getImage() == null) {
                        ImageInfo image = new ImageInfo();
                        image.setUrl(freePage.topScrollBanner.list.get(i).pic);
                        image.setHeight(freePage.topScrollBanner.list.get(i).height);
                        image.setWidth(freePage.topScrollBanner.list.get(i).width);
                        freePage.topScrollBanner.list.get(i).setImage(image);
                    }
                }
                // Clearing first and then refilling keeps bannerLinks positions aligned with the
                // carousel data passed next.
                bannerLinks.addAll(freePage.topScrollBanner.list);
                bannerView.setNewWidth(bannerWidthPx);
                bannerView.setData(bannerLinks, 5000);
                // The fragment itself handles banner taps through onItemClick.
                bannerView.setOnItemClickListener(this);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }

        if (firstPage && freePage.nationalEntry != null){
            avatarUrls.clear();

            signUpNumText.setText(String.valueOf(freePage.nationalEntry.num));
            // users must be non-null. At most the first three avatars are taken, so five users
            // yield three avatars.
            if (!freePage.nationalEntry.users.isEmpty()) {
                if (freePage.nationalEntry.users.size() <= 3) {
                    for (int i = 0; i < freePage.nationalEntry.users.size(); i++) {
                        avatarUrls.add(freePage.nationalEntry.users.get( i).userAvatar);
                    }
                } else {
                    for(int i = 0; i < 3; i ++){
                        avatarUrls.add(freePage.nationalEntry.users.get( i).userAvatar);
                    }
                }
            }

            avatarListView.setAvatars(getActivity(), avatarUrls);
        }

        List<ProductFreeModel> list = freePage.getList();
        // Index 0 holds the type-0 items and index 1 the type-1 items; items of any other type
        // appear in neither.
        List<ProductFreeModel> newItems[] = splitByItemType(list);
        if (firstPage) {
            // The empty view depends on the whole raw list, including items of types that
            // splitByItemType drops.
            if (list.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            curList.clear();
            preList.clear();
            curVisibleList.clear();
            preVisibleList.clear();
            curList.addAll(newItems[0]);
            preList.addAll(newItems[1]);
            // The first page always starts collapsed at five rows with the "more" label shown when
            // there are more. For seven items, five are visible. expanded itself is not reset
            // here.
            if (curList.size() > 5) {

                for (int i = 0; i < 5; i++) {
                    curVisibleList.add(curList.get(i));
                }
                tvLookMoreCur.setVisibility(View.VISIBLE);

            } else {
                curVisibleList.addAll(curList);
                tvLookMoreCur.setVisibility(View.GONE);
            }

            preVisibleList.addAll(preList);
            // Setting the adapters again forces a full rebind. The lists above were cleared and
            // refilled without any item notifications.
            curRecycler.setAdapter(curAdapter);
            preRecycler.setAdapter(freeMealPreAdapter);
        } else {
            // For later pages only the new type-1 rows are announced. If 8 were visible and 4
            // arrive, the insert runs at position 8 with count 4.
            int oldNum = preVisibleList.size();
            preVisibleList.addAll(newItems[1]);
            int insertedNum = preVisibleList.size();
            freeMealPreAdapter.notifyItemRangeInserted(oldNum, insertedNum -oldNum);

            // New type-0 items always go into curList, but they become visible right away only
            // when the section is expanded. Otherwise they appear when "more" is tapped, and the
            // "more" label's visibility is not updated on later pages.
            curList.addAll(newItems[0]);
            if (expanded) {
                List<ProductFreeModel> tempList = new ArrayList<>(curVisibleList);
                curVisibleList.clear();
                curVisibleList.addAll(curList);
                curAdapter.notifyItemRangeInserted(tempList.size(), newItems[0].size());
            }
        }
        // Both sections are hidden only on an empty first page; any later page makes them visible.
        if (curList.isEmpty() && firstPage) {

            titleImage1.setVisibility(View.GONE);
            curRecycler.setVisibility(View.GONE);
        } else {

            titleImage1.setVisibility(View.VISIBLE);
            curRecycler.setVisibility(View.VISIBLE);
        }
        if (preList.isEmpty() && firstPage) {

            titleImage3.setVisibility(View.GONE);
            preRecycler.setVisibility(View.GONE);
        } else {

            titleImage3.setVisibility(View.VISIBLE);
            preRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        fabView = view.findViewById(R.id.fab);
        avatarListView = view.findViewById(R.id.avatar_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        scrollView = view.findViewById(R.id.nsv);
        bannerView = view.findViewById(R.id.banner_view);
        curRecycler = view.findViewById(R.id.recycle_free_meal_cur);
        reportRecycler = view.findViewById(R.id.recycle_report);
        preRecycler = view.findViewById(R.id.recycle_free_meal_pre);
        signUpNumText = view.findViewById(R.id.tv_sign_up_num);
        titleImage3 = view.findViewById(R.id.img_title3);
        titleImage1 = view.findViewById(R.id.img_title1);
        tvLookMoreCur = view.findViewById(R.id.tv_look_more_cur);
        rootView = view.findViewById(R.id.root_view);
        tvLookMoreReport = view.findViewById(R.id.tv_look_more_report);
        articleGroup = view.findViewById(R.id.group_article);
        emptyLayout = view.findViewById(R.id.rl_empty);
        LinearLayoutManager curLayoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager preLayoutManager = new LinearLayoutManager(getActivity());

        // The adapters receive the visible lists that the rest of the fragment mutates in place.
        curAdapter = new FreeMealCurAdapter(curVisibleList);
        freeMealPreAdapter = new FreeMealPreAdapter(preVisibleList);
        // Taps on the sign-in button inside a row go to the child click listener set at the end of
        // this method.
        curAdapter.addChildClickViewIds(R.id.tv_sign_in_btn);
        curRecycler.setLayoutManager(curLayoutManager);
        preRecycler.setLayoutManager(preLayoutManager);
        articleAdapter = new ArticleListAdapter(getActivity(), reportRecycler);
        articleAdapter.setSource("霸王餐列表");
        // The article view model is scoped to this fragment, so each fragment instance has its
        // own.
        articleViewModel = new ViewModelProvider(this).get(ArticleListViewModel.class);
        articleAdapter.setViewModel(articleViewModel);
        reportRecycler.setAdapter(articleAdapter);
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        reportRecycler.setLayoutManager(staggeredLayoutManager);
        // Without arguments the page view model is shared with the host activity and the floating
        // button is shown. With arguments it is scoped to this fragment and the button is hidden.
        if (getArguments() == null) {
            viewModel = new ViewModelProvider(getActivity()).get(ProductFreeViewModel.class);
            fabView.setVisibility(View.VISIBLE);
            fabView.setOnClickListener(v -> {
                Tracker.trackEvent("ex_home_tag");
                HashMap<String, Object> vdata = new HashMap<>();
                vdata.put("page_name", "我的霸王餐");
                TrackEvent.Builder builder = TrackEvent.track();
                builder.setValue(vdata);
                Tracker.trackEventObject("my_freemeal", builder.build());
                // Navigation to the user's own list goes through JumpService's login-required
                // route.
                JumpService.navigateLoginRequired("/product/myproductfree/", null, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            viewModel = new ViewModelProvider(this).get(ProductFreeViewModel.class);
            fabView.setVisibility(View.GONE);
        }
        // The refresh callback runs later, so it sees articleViewModel after the assignment above.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Pull-to-refresh reloads the first page of both the activity list and the articles.
            viewModel.loadFreePage(true);
            articleViewModel.reloadFirstPage();
        });
        // load the next page once the scroll view reaches its bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollerDiff is the largest scroll offset; for a 3000 px child in an 1800 px
                // view it is 1200. The next page is requested only when scrollY equals it exactly.
                int scrollerDiff = v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight();
                if (scrollY == scrollerDiff) {
                    viewModel.loadFreePage(false);
                }
            }
        });
        tvLookMoreReport.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), FreeMealArticleActivity.class));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        tvLookMoreCur.setOnClickListener(v -> {
            // Collapsing keeps the first five items and removes the rest starting at position 5;
            // with nine items, four rows are removed. The "more" label shows only when the first
            // page had more than five, and curList only grows, so five items always exist here.
            if (expanded){
                List<ProductFreeModel> tempList = new ArrayList<>(curList);
                curVisibleList.clear();
                for (int i = 0; i < 5; i++) {
                    curVisibleList.add(tempList.get(i));
                }
                curAdapter.notifyItemRangeRemoved(5, tempList.size() - 5);
                expanded = false;
                tvLookMoreCur.setText("查看更多");
            } else {
                List<ProductFreeModel> tempList = new ArrayList<>(curList);
                curVisibleList.clear();
                curVisibleList.addAll(tempList);
                // Expanding shows the whole curList and announces the rows after the fifth; with
                // nine items, four rows are inserted at position 5.
                curAdapter.notifyItemRangeInserted(5, tempList.size() - 5);
                expanded = true;
                tvLookMoreCur.setText("收起");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // A row tap opens the detail route with the activity id, a source label and the row's
        // position in curVisibleList.
        curAdapter.setOnItemClickListener((adapter, view1, position1) -> {
            ProductFreeModel curItem = curAdapter.getItem(position1);
            if (curItem == null || curItem.getActivity() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(curItem.getActivity().getId()));
            bundle.putString("pagefrom", "霸王餐列表");
            bundle.putInt("position", position1);
            JumpService.navigate("/product/detailfree", bundle);

            // The tracking map is an anonymous HashMap subclass filled in its initializer. Its
            // status comes from getActivityStatus and ifApplied is "1" or "0".
            Tracker.trackEventMap(
                    "c_freemeals",
                    new HashMap<String, Object>() {{
                        put(
                                "freeMealId",
                                String.valueOf(curItem.getActivity().getId()));
                        put(
                                "freeActivityStatus",
                                getActivityStatus(curItem));
                        put(
                                "ifApplied",
                                curItem.getActivity().isEntered()?"1":"0");
                    }});
        });
        // Same navigation and tracking as the first section, except that the position here indexes
        // preVisibleList.
        freeMealPreAdapter.setOnItemClickListener((adapter, view1, position1) -> {
            ProductFreeModel curItem = freeMealPreAdapter.getItem(position1);
            if (curItem == null || curItem.getActivity() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(curItem.getActivity().getId()));
            bundle.putString("pagefrom", "霸王餐列表");
            bundle.putInt("position", position1);
            JumpService.navigate("/product/detailfree", bundle);

            Tracker.trackEventMap(
                    "c_freemeals",
                    new HashMap<String, Object>() {{
                        put(
                                "freeMealId",
                                String.valueOf(curItem.getActivity().getId()));
                        put(
                                "freeActivityStatus",
                                getActivityStatus(curItem));
                        put(
                                "ifApplied",
                                curItem.getActivity().isEntered()?"1":"0");
                    }});
        });
        // Tapping the sign-in button does exactly what a row tap does; it opens the detail route
        // and does not toggle the sign-up here.
        curAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            ProductFreeModel curItem = curAdapter.getItem(position);
            if (curItem == null || curItem.getActivity() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(curItem.getActivity().getId()));
            bundle.putString("pagefrom", "霸王餐列表");
            bundle.putInt("position", position);
            JumpService.navigate("/product/detailfree", bundle);

            Tracker.trackEventMap(
                    "c_freemeals",
                    new HashMap<String, Object>() {{
                        put(
                                "freeMealId",
                                String.valueOf(curItem.getActivity().getId()));
                        put(
                                "freeActivityStatus",
                                getActivityStatus(curItem));
                        put(
                                "ifApplied",
                                curItem.getActivity().isEntered()?"1":"0");
                    }});
        });
    }

    @Override
    public void onItemClick(int position, ImageLink link) {
        // The link is built from the stored banner at this position. is_need_login is appended
        // only when it is true, and user_identity only when it is not -1.
        URLBuilder builder = new URLBuilder();
        builder.appendPath(bannerLinks.get(position).getLink());
        builder.appendParam("module_name_class1", "霸王餐列表页");
        if (bannerLinks.get(position).isNeedLogin()) {
            builder.appendParam("is_need_login", String.valueOf(bannerLinks.get(position).isNeedLogin()));
        }
        if (bannerLinks.get(position).getUserIdentify() != -1) {
            builder.appendParam("user_identity", String.valueOf(bannerLinks.get(position).getUserIdentify()));
        }
        String link2 = builder.toString();
        JumpService.openScheme(link2);
        // banner item click tracking
        String id = bannerLinks.get(position).getId();
        TrackEvent.Builder itemBuilder = TrackEvent.track();
        itemBuilder.setIndex(position);
        itemBuilder.put("id", link.getId());
        itemBuilder.put("link", link.getLink());
        Tracker.trackEventObject(id, itemBuilder.build());
        HashMap<String, Object> bannerMap = new HashMap<>();
        // Empty ids and titles are recorded as "" so the map never holds null for them.
        bannerMap.put("banner_id", TextUtils.isEmpty(bannerLinks.get(position).getId()) ? "" : bannerLinks.get(position).getId());
        bannerMap.put("banner_name", TextUtils.isEmpty(link.getTitle()) ? "" : link.getTitle());
        bannerMap.put("module_index", 0);
        bannerMap.put("index", position);
        bannerMap.put("page_name", "霸王餐");
        bannerMap.put("module_name", "轮播图");
        // page_link records the built URL, but only when the clicked link's raw value is
        // non-empty.
        bannerMap.put("page_link", TextUtils.isEmpty(link.getLink()) ? "" : link2);
        bannerMap.put("is_new", false);
        bannerMap.put("module_name_class1", "霸王餐列表页");
        TrackEvent.Builder bannerBuilder = TrackEvent.track();
        bannerBuilder.setValue(bannerMap);
        Tracker.trackEventObject( "banner_click", bannerBuilder.build());
    }

    /**
     * The two lists are new, and the input list is not changed. The local names hide the fields of
     * the same name, which stay untouched here. For item types [0, 1, 0, 2], the result holds two
     * current items and one previous item, and the type-2 item is dropped.
     */
    private List<ProductFreeModel> [] splitByItemType(List<ProductFreeModel> list) {
        List<ProductFreeModel> curList = new ArrayList<>();
        List<ProductFreeModel> preList = new ArrayList<>();
        // The array is created from a raw List[], an unchecked conversion, because Java cannot
        // create arrays of a generic type.
        List<ProductFreeModel>[] newItems = new List[] {curList, preList};
        for (int i = 0; i < list.size(); i++) {
            ProductFreeModel item = list.get(i);
            if (item.getItemType() == 0) {
                curList.add(item);
            } else if (item.getItemType() == 1) {
                preList.add(item);
            }
        }
        return newItems;
    }
}
