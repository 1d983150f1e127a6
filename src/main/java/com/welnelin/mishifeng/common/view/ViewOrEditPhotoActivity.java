/*
 * Full-screen pager for viewing and watermarking a batch of photos, with each page a
 * PhotoViewOrEditFragment built by the nested GalleryPagerAdapter. onCreate reads the photos and
 * mode flags from the intent, builds the views and then observes WaterMarkViewModel. The returned
 * watermarks fill a horizontal picker, and those whose ids are not in the stored list are
 * downloaded through the two listener classes. Pages and activity talk over EventBus with
 * NotifyEvent codes: the activity posts sticky events for selection, apply-to-all and submit, and
 * counts incoming events to decide when the next step is enabled and when the processed photos are
 * sent on.
 */
package com.welnelin.mishifeng.common.view;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.adapter.WatermarkListAdapter;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.ArticleLocal;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.model.WaterMarkModel;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.FileUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.viewmodel.WaterMarkViewModel;
import com.welnelin.mishifeng.common.widget.GuideWatermarkView;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.ScaleViewPager;
import com.welnelin.vendor.RpcEngine;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/common/view-or-edit-gallery")
public class ViewOrEditPhotoActivity extends MSFBaseActivity {
    /**
     * Static so the static GalleryPagerAdapter can pass it to each page; it is set from the intent
     * on every onCreate, so the most recently created instance decides its value.
     */
    private static boolean isEditInto=false;
    /**
     * Selects the -284 route in the -282 handler when isEditInto is false.
     */
    private static boolean isAppend=false;
    private FrameLayout closeLayout; //关闭
    private LinearLayout waterMarkLayout; //水印
    private LinearLayout selectWaterMarkLayout;
    private TextView titleView;//标题
    private SuperTextView nextStepView;//下一步
    private ImageView backView;
    private ScaleViewPager viewPager;//翻页
    private CheckBox applyAllCheckBox;//一键水印
    //图片
    private ArrayList<PhotoItem> photoItems = new ArrayList<>();
    private int startPosition = 0;
    private GalleryPagerAdapter pagerAdapter;
    private RecyclerView recyclerWaterMark;
    private WatermarkListAdapter watermarkAdapter;
    private List<WaterMarkModel> waterMarks = new ArrayList<WaterMarkModel>();
    /**
     * Index into waterMarks of the highlighted watermark; it is -1 in edit mode, where no item
     * starts selected, so the first tap has nothing to deselect.
     */
    private int selectedWaterMarkIndex=0;//水印选择角标
    /**
     * Photos reported back by pages through -282 events; once it holds as many entries as the
     * pager has child views, the whole list is sent on.
     */
    private ArrayList<PhotoItem> loadedPhotos = new ArrayList<>();
    private WaterMarkViewModel waterMarkViewModel;
    private LoadingDialog loadingDialog;
    public int currentPosition = 0;
    /**
     * Updated on page change and by -290 and -291 events, and sent with -277 when apply-to-all is
     * checked.
     */
    private Point watermarkPosition;//水印初始位置
    private long watermarkId;//水印id
    private int realHeight;//预览图片真实高度
    private WaterMarkModel selectedWaterMark;//选择的水印
    private GuideWatermarkView guideView;//水印引导页
    /**
     * Copy of the firstIntoEdit preference at creation; cleared the first time the watermark
     * button dismisses the guide.
     */
    private boolean isFirstIntoEdit;
    private boolean canSubmit=true;//提交
    public ViewOrEditPhotoActivity() {
        new AtomicInteger(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_edit_photo);
        StatusBarCompat.setFitsSystemWindows(getWindow(), false);
        // Intent extras give the starting page, the two mode flags and the photo list; a missing
        // list leaves the pager empty.
        startPosition = getIntent().getIntExtra("position", 0);
        isEditInto=getIntent().getBooleanExtra("isEditInto",false);
        isAppend=getIntent().getBooleanExtra("isAppend",false);
        isFirstIntoEdit= PreferenceUtils.getBoolean("firstIntoEdit",true);
        if (getIntent().getSerializableExtra("gallery_list") != null) {
            ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) getIntent().getSerializableExtra("gallery_list");
            if (photos != null) {
                photoItems.addAll(photos);
            }
        }
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadingDialog = LoadingDialog.create(this);
        //加载本地存储的水印
        String localWatermarks=PreferenceUtils.getString("watermarks","");
        // localWatermarks is read once, above, so every SUCCESS delivery picks its branch by what
        // was stored when the activity was created, not by what the download listeners write
        // later.
        Gson gson=new Gson();
        // initView must run before the observer is attached, because the SUCCESS branch calls
        // notifyDataSetChanged on the adapter that initView creates.
        initView();
        if(isEditInto){
            selectedWaterMarkIndex=-1;
        }
        waterMarkViewModel = new ViewModelProvider(this).get(WaterMarkViewModel.class);
        // LOADING shows the dialog, SUCCESS fills the picker and starts downloads, and ERROR
        // dismisses the dialog and shows the server message; SUCCESS with a non-empty list and
        // ERROR both post -279 when the watermark folder is available outside edit mode.
        waterMarkViewModel.getWaterMarks().observe(this, waterMarks -> {
            if (waterMarks == null) {
                return;
            }
            switch (waterMarks.status) {
                case LOADING:
                    if(loadingDialog!=null){
                        loadingDialog.showSafely();
                    }
                    break;
                case SUCCESS:
                    if (waterMarks.data == null) {
                        return;
                    }
                    if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismissSafely();
                    }
                    // An empty or null list leaves the picker unchanged and posts nothing.
                    if(waterMarks.data.getList()!=null&&!waterMarks.data.getList().isEmpty()){
                        this.waterMarks.clear();
                        //如果是本地没有的水印
                        //保存到本地已经加载的水印
                        if(localWatermarks.isEmpty()){
                            // Nothing is stored yet, so both preference lists start as empty JSON
                            // arrays and every returned watermark is downloaded; each download
                            // appends its own id and model.
                            PreferenceUtils.putString2("watermarks",gson.toJson(new ArrayList<>()));
                            PreferenceUtils.putString2("watermarkModels",gson.toJson(new ArrayList<>()));
                            for(int i=0;i<waterMarks.data.getList().size();i++){
                                //默认选择第一个水印
                                if(!isEditInto){
                                    // Outside edit mode only the first item is selected; for three
                                    // watermarks the flags become true, false, false, which
                                    // matches selectedWaterMarkIndex 0.
                                    waterMarks.data.getList().get(i).setSelected(i==0);
                                }
                                long waterMarkId=waterMarks.data.getList().get(i).getId();
                                String picUrl=waterMarks.data.getList().get(i).getPic();
                                WaterMarkModel watermarkModel=waterMarks.data.getList().get(i);
                                RpcEngine.loadBitmapAsync(picUrl, 0, new WatermarkDownloadListener(this, waterMarkId, gson, watermarkModel));
                            }
                        }
                        //如果本地已加载的水印和返回的水印存在时
                        else{
                            // Stored ids are parsed, and only watermarks whose id is absent are
                            // downloaded; for example, stored [1, 2] and returned ids 1, 2, 3
                            // fetch only 3.
                            List<Long> watermarkIds=gson.fromJson(localWatermarks,new WatermarkIdListType(this).getType());
                            for(int i=0;i<waterMarks.data.getList().size();i++){
                                //默认选择第一个水印
                                if(!isEditInto){
                                    waterMarks.data.getList().get(i).setSelected(i==0);
                                }
                                long waterMarkId=waterMarks.data.getList().get(i).getId();
                                String picUrl=waterMarks.data.getList().get(i).getPic();
                                WaterMarkModel watermarkModel=waterMarks.data.getList().get(i);
                                //如果包含本地的水印，则不需要加载
                                if(watermarkIds.contains(waterMarkId)){

                                }
                                //如果不包含本地水印，所需要在本地加载
                                else{
                                    RpcEngine.loadBitmapAsync(picUrl, 0, new MissingWatermarkDownloadListener(this, waterMarkId, gson, watermarkModel));
                                }

                            }
                        }

                        // The picker list was cleared above and is refilled with the full server
                        // list each time, cached watermarks included.
                        this.waterMarks.addAll(waterMarks.data.getList());
                        watermarkAdapter.notifyDataSetChanged();
                        //这是水印文件夹路径
                        String waterMarkPath= BitmapUtils.getWatermarkPath(this,1L);
                        //如果创建成功，则
                        boolean flage=FileUtils.ensureDirectory(waterMarkPath);
                        // -279 is posted only when ensureDirectory reports the watermark folder
                        // available, and never in edit mode.
                        if(flage){
                            if(!isEditInto){
                                //通知再更新水印文件
                                EventBus.getDefault().postSticky(new NotifyEvent(-279));
                            }

                        }
                    }

                    break;
                case ERROR:
                    if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismissSafely();
                    }
                    //这是水印文件夹路径
                    String waterMarkPath= BitmapUtils.getWatermarkPath(this,1L);
                    //如果创建成功，则
                    boolean flage=FileUtils.ensureDirectory(waterMarkPath);
                    if(flage){
                        if(!isEditInto){
                            //通知再更新水印文件
                            EventBus.getDefault().postSticky(new NotifyEvent(-279));
                        }
                    }
                    // The message is shown after the same -279 step as in SUCCESS, so pages are
                    // notified even when the list request fails.
                    ToastUtils.showToast(waterMarks.getMessage());
                    break;
            }
        });
        // Called last, once the observer is attached and the adapter exists; an empty parameter
        // map is passed.
        waterMarkViewModel.setQueryParams(new HashMap<String, Object>());
    }



    @SuppressLint("SetTextI18n")
    private void initView() {
        titleView = findViewById(R.id.tv_title);
        nextStepView = findViewById(R.id.tv_next_step);
        viewPager = findViewById(R.id.vp_container);
        backView = findViewById(R.id.iv_back);
        waterMarkLayout = findViewById(R.id.li_water_mark);
        selectWaterMarkLayout=findViewById(R.id.li_select_water_mark);
        ImageView closeImageView=findViewById(R.id.img_close);
        closeLayout = findViewById(R.id.fl_close);
        applyAllCheckBox = findViewById(R.id.cb_apply_all);
        //水印引导页
        ConstraintLayout guideLayout=findViewById(R.id.cl_guide);
        SuperTextView bgView=findViewById(R.id.stv_bg);
        TextView userNameView=findViewById(R.id.tv_user_name);
        recyclerWaterMark=findViewById(R.id.recycler_water_mark);
        // Leaving also clears the global apply-to-all flag, which onDestroy clears again.
        backView.setOnClickListener(view -> {
            finish();
            AppConst.applyWatermarkToAll=false;
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        //这里下一步的实现
        nextStepView.setOnClickListener(view -> {
            // Shows the dialog and disables the button before posting sticky -276, so repeated
            // taps post nothing more until the button is enabled again by the -282 or -280
            // handling.
            if(canSubmit){
                if(loadingDialog!=null){
                    loadingDialog.showSafely();
                }
                nextStepView.setEnabled(false);
                EventBus.getDefault().postSticky(new NotifyEvent(-276));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        //点击关闭
        closeLayout.setOnClickListener(view -> {
            selectWaterMarkLayout.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        //设置水印点击
        waterMarkLayout.setOnClickListener(view -> {
            //关闭引导页
            if(isFirstIntoEdit){
                // The first opening of the picker also dismisses the guide, re-enables paging,
                // posts -286 and stores the preference, the same steps as tapping the guide
                // itself, so the guide does not come back.
                isFirstIntoEdit=false;
                if(guideView!=null){
                    guideView.setVisibility(View.GONE);
                    guideView.clearBackgroundAnimation();
                    contentLayout.removeView(guideView);
                }
                viewPager.setCanScroll(true);
                EventBus.getDefault().postSticky(new NotifyEvent(-286));
                PreferenceUtils.putBoolean2("firstIntoEdit",false);
            }
            selectWaterMarkLayout.setVisibility(View.VISIBLE);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        //一键水印的监听
        applyAllCheckBox.setOnCheckedChangeListener((button,b)-> {
                // Unchecking only clears the flag; checking also posts sticky -277 with the last
                // known watermark position, preview height, model and id, which come from picker
                // taps, page changes and -290/-291 events.
                AppConst.applyWatermarkToAll=b;
                //应用
                if(b){
                    HashMap<String,Object>params=new HashMap<>();
                    params.put("position",watermarkPosition);
                    params.put("mRealHeight",realHeight);
                    params.put("watermark",selectedWaterMark);
                    params.put("watermarkId",watermarkId);
                    EventBus.getDefault().postSticky(new NotifyEvent(-277,params));
                }
             SensorsDataAutoTrackHelper.trackViewOnClick(button);
        });
        currentPosition = startPosition;
        // Outside edit mode the next step stays off until every page has posted -280.
        if(!isEditInto){
            nextStepView.setEnabled(false);
            nextStepView.setClickable(false);
        }
        // Keeps up to 9 pages on each side alive. With 10 photos, all 10 fragments stay created,
        // which the -282 count and the fragment lookup below depend on.
        viewPager.setOffscreenPageLimit(9);
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), photoItems);
        viewPager.setAdapter(pagerAdapter);
        updatePageText(startPosition);
        // Each page change updates the title, currentPosition and the watermark position taken
        // from that page's photo.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePageText(position);
                currentPosition = position;
                //切换显示水印
                try{
                    // The page's fragment, by the tag FragmentPagerAdapter gives it. Any failure,
                    // such as a page not created yet, is swallowed and leaves watermarkPosition
                    // unchanged.
                    PhotoItem tempPhoto= ((PhotoViewOrEditFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(position))).photo;
                    if(tempPhoto!=null&&tempPhoto.getWMPoint()!=null){
                        // The photo's watermark point is converted into an Android Point before
                        // being stored.
                        Point point=new Point();
                        point.set(tempPhoto.getWMPoint().getX(),tempPhoto.getWMPoint().getY());
                        watermarkPosition=point;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Moving to the start page runs the listener just added when startPosition differs from
        // the current item; for start page 0 it does not fire.
        viewPager.setCurrentItem(startPosition);
        //初始化水印列表
        watermarkAdapter = new WatermarkListAdapter(waterMarks);
        // Only active watermarks respond, and tapping the current one does nothing. For example,
        // with item 0 selected, tapping active item 2 selects 2, deselects 0, records its id and
        // model, and posts sticky -281 with the current page and index 2.
        watermarkAdapter.setOnItemClickListener((adapter,view,position)-> {
            if(waterMarks.get(position).isActive()){
                if(selectedWaterMarkIndex!=position){
                    waterMarks.get(position).setSelected(true);
                    watermarkAdapter.notifyItemChanged(position);
                    if(selectedWaterMarkIndex>=0){
                        waterMarks.get(selectedWaterMarkIndex).setSelected(false);
                        watermarkAdapter.notifyItemChanged(selectedWaterMarkIndex);
                    }
                    selectedWaterMarkIndex=position;
                    watermarkId=waterMarks.get(position).getId();
                    selectedWaterMark=waterMarks.get(position);
                    HashMap<String,Object>params=new HashMap<>();
                    params.put("id",watermarkId);
                    params.put("watermark",selectedWaterMark);
                    params.put("curPosition",viewPager.getCurrentItem());
                    params.put("selectedWatermarkPosition",position);
                    params.put("isCanUse",waterMarks.get(position).isActive());
                    EventBus.getDefault().postSticky(new NotifyEvent(-281,params));
                }
            }
        });
        LinearLayoutManager chipLayoutManager=new LinearLayoutManager(this);
        chipLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerWaterMark.setLayoutManager(chipLayoutManager);
        recyclerWaterMark.setAdapter(watermarkAdapter);
    }

    @SuppressLint("DefaultLocale")
    private void updatePageText(int position) {
        titleView.setText(String.format("%d/%d", position + 1, photoItems.size()));
    }


    @Override
    protected void onDestroy() {
        // Resets the -280 counter and the apply-to-all flag, which live in AppConst and would
        // otherwise carry into the next gallery.
        super.onDestroy();
        AppConst.requestCounter.set(0);
        AppConst.applyWatermarkToAll=false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyEvent messageEvent) {
        // -282 means a page returned its processed photo. When the count matches the pager's child
        // views, the dialog closes, -285 is posted, and the photos go to the edit route (-283),
        // the append route (-284) or a new article; the activity finishes in each case.
        if (messageEvent.getEventType() == -282) {
            if(messageEvent.getExtras().get("photo")!=null){
                PhotoItem photo=(PhotoItem)messageEvent.getExtras().get("photo");
                loadedPhotos.add(photo);
                // With three pages as children, the third -282 triggers the hand-off; a repeated
                // report from one page also counts toward the total.
                if(loadedPhotos.size()==viewPager.getChildCount()){
                    if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismissSafely();
                    }
                    nextStepView.setEnabled(true);
                    EventBus.getDefault().post(new NotifyEvent(-285));
                    HashMap<String,Object> params=new HashMap<>();
                    params.put("photos",loadedPhotos);
                    if(isEditInto){
                        //是在编辑页
                        EventBus.getDefault().postSticky(new NotifyEvent(-283,params));
                    }else if(isAppend){
                        EventBus.getDefault().postSticky(new NotifyEvent(-284,params));
                    }else{
                        // The new article gets local id -1 and the photos, and is put into the
                        // incoming extras so that they travel on to the publish route, which
                        // requires login.
                        ArticleLocal articleLocal=new ArticleLocal();
                        articleLocal.setLocalId(-1L);
                        articleLocal.setPhoto(loadedPhotos);
                        Bundle b;
                        if (getIntent().getExtras()!=null){
                            b = getIntent().getExtras();
                        }else{
                            b=new Bundle();
                        }
                        b.putSerializable("key_create_article",articleLocal);
                        JumpService.navigateLoginRequired("/publish/article/", b, true);
                    }
                    finish();
                }
            }
        }else if(messageEvent.getEventType() == -280){
            //水印绘制完毕
            if(AppConst.requestCounter.incrementAndGet()==pagerAdapter.getCount()){
                // The counter is global and goes up once per -280 event; with 4 pages, the fourth
                // event enables the next step.
                nextStepView.setEnabled(true);
                nextStepView.setClickable(true);
            }
        }
        //水印位置刷新
        else if(messageEvent.getEventType() == -290){
            // -290 refreshes the position and preview height, and -291 also records the watermark
            // id; missing keys keep the previous values.
            if(messageEvent.getExtras().get("position")!=null){
                watermarkPosition=(Point)messageEvent.getExtras().get("position");
            }
            if(messageEvent.getExtras().get("mRealHeight")!=null){
                realHeight =(int) messageEvent.getExtras().get("mRealHeight");
            }
        }
        //水印应用完毕
        else if(messageEvent.getEventType() == -291){
            if(messageEvent.getExtras().get("watermarkId")!=null){
                watermarkId=(Long) messageEvent.getExtras().get("watermarkId");
            }
            if(messageEvent.getExtras().get("position")!=null){
                watermarkPosition=(Point)messageEvent.getExtras().get("position");
            }
            if(messageEvent.getExtras().get("mRealHeight")!=null){
                realHeight =(int) messageEvent.getExtras().get("mRealHeight");
            }
        }
        //水印引导页
        else if(messageEvent.getEventType() == -295){
            // The guide is built only while the firstIntoEdit preference is still true, read fresh
            // here rather than from the field, and is added only when extras are given.
            HashMap<String,Object>params=messageEvent.getExtras();
            boolean isFirstIntoEdit=PreferenceUtils.getBoolean("firstIntoEdit",true);
            if(isFirstIntoEdit)
            {
                guideView=new GuideWatermarkView(this);
                guideView.setUsername("@"+ AccountUtils.getAccount().getNickname());
                guideView.startScaleAnimation();
                if(params!=null){
                    int x=0;
                    int y=0;
                    if(params.get("x")!=null){
                        x=(int)params.get("x");
                    }
                    if(params.get("y")!=null){
                        y=(int)params.get("y");
                    }
                    // Vertical placement is screen height/2 + y/2 - 80dp; a height of 2000 and y
                    // of 400 give 1200 px minus 80dp.
                    int height= PhoneUtils.getScreenHeight(this);
                    int width= PhoneUtils.getScreenWidth(this);
                    int finalX = width;
                    int finalY = y;
                    // Horizontal placement waits for a post so the guide can be measured first,
                    // then puts its right edge 12dp from the screen's right side.
                    guideView.post(()-> guideView.setX(finalX -ViewUtils.measureViewWidth(guideView)- PhoneUtils.dp2px(ViewOrEditPhotoActivity.this,12.0F)));
                    guideView.setY(height/2+finalY /2- PhoneUtils.dp2px(ViewOrEditPhotoActivity.this,80.0F));
                    // 设置点击事件
                    guideView.setOnClickListener(view -> {
                        guideView.setVisibility(View.GONE);
                        guideView.clearBackgroundAnimation();
                        contentLayout.removeView(guideView);
                        viewPager.setCanScroll(true);
                        EventBus.getDefault().postSticky(new NotifyEvent(-286));
                        PreferenceUtils.putBoolean2("firstIntoEdit",false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    });
                    contentLayout.addView(guideView);
                }
            }
        }
    }


    @Override
    protected void onStop() {
        // The loading dialog is dismissed whenever the screen stops being visible.
        super.onStop();
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismissSafely();
        }
    }




    /**
     * Makes one PhotoViewOrEditFragment per photo in the list it was given, which is the
     * activity's own photoItems.
     */
    public static class GalleryPagerAdapter extends FragmentPagerAdapter {
        private List<PhotoItem> photos;

        public GalleryPagerAdapter(FragmentManager fm, List<PhotoItem> photos) {
            super(fm);
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its photo, its index and the current edit flag as arguments.
            Fragment fragment = new PhotoViewOrEditFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("photo", photos.get(position));
            bundle.putInt("curPosition", position);
            bundle.putBoolean("isEditInto", isEditInto);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // The photo id becomes part of each fragment's tag, which onPageSelected rebuilds to
            // find the page, so two photos with the same id would share one tag.
            return photos.get(position).getId();
        }
    }
}
