/*
 * Collects a feedback type, an optional phone number, the feedback text and photos, then sends
 * them together as one request. initView wires up the toolbar, a bottom dialog that sets
 * feedbackType, and the submit button. The submit button checks the text and the type, shows the
 * loading dialog, and then either starts the photo upload or submits at once. When an upload ends,
 * the UpLoadPhotoView listener calls submitFeedback with the uploaded items. EventBus events add
 * or remove picked photos, and the view model's LiveData dismisses the dialog and shows a toast,
 * finishing the activity on success.
 */
package com.welnelin.mishifeng.user.account.view;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.TextViewUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.CountEditText;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.common.widget.UpLoadPhotoView;
import com.welnelin.mishifeng.common.widget.gallery.DeletePhotoEvent;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.viewmodel.FeedbackViewModel;
import com.welnelin.mishifeng.user.account.widget.BottomDialogFeedbackType;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under a router path, so other modules can open this screen by path instead of by
 * class.
 */
@Route(path = "/user/feedback")
public
class FeedbackActivity extends MSFBaseActivity {

    private SimpleToolbar         toolbar;
    private TextView              typeSelectView;
    private TextView              inputInfoView;
    private EditText              phoneEdit;
    private CountEditText         contentEdit;
    private UpLoadPhotoView       photoView;
    private SuperTextView         submitView;
    /**
     * Replaced by the images list carried in a NotifyEvent of type -254 (see getImages).
     */
    private List<UploadPhotoItem> selectedImages  = new ArrayList<>();
    /**
     * -1 means no type has been chosen yet, and the submit handler refuses to send while it stays
     * -1. Picking an item in the bottom dialog overwrites it with that item's id.
     */
    private int                   feedbackType    = -1;
    private FeedbackViewModel     viewModel;
    private LoadingDialog   loadingDialog;

    private
    void initView() {
        // Created here, shown by the submit handler and dismissed by the result observer
        // registered in onCreate.
        loadingDialog = LoadingDialog.create(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("意见反馈");
        toolbar.setInnerTextColor(ContextCompat.getColor(this, R.color.color_030303));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_btn_back));

        typeSelectView = findViewById(R.id.tv_select_type);
        inputInfoView = findViewById(R.id.tv_input_info);

        phoneEdit = findViewById(R.id.et_input_phone);
        contentEdit = findViewById(R.id.cet_feedback_content);
        submitView = findViewById(R.id.stv_submit);
        // Colors only the span from index 0 to 1, the leading asterisk, in red so the label reads
        // as required.
        TextViewUtils.setClickableText(this, "*选择反馈类型", typeSelectView, 0, 1, R.color.color_f21833,
                                       false, null);
        TextViewUtils.setClickableText(this, "*请填写反馈详情", inputInfoView, 0, 1, R.color.color_f21833,
                                       false, null);
        typeSelectView.setOnClickListener(v -> {
            BottomDialogFeedbackType type = new BottomDialogFeedbackType(FeedbackActivity.this,
                                                                         R.style.MyDialogTheme);
            type.setItemClickListener(type1 -> {
                typeSelectView.setText(type1.getTitle());
                feedbackType = type1.getId();
                if (type.isShowing()) {
                    type.dismiss();
                }
            });
            type.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        photoView = findViewById(R.id.upv);
        // Once uploads complete, the request is built from the items the upload view hands back,
        // and their keys become the images list.
        photoView.setUploadListener(imageItems -> submitFeedback(imageItems));
        submitView.setOnClickListener(v -> {
            String content = contentEdit.getEtContent().getText().toString();
            // Content is checked before type, so with both missing only the content toast appears.
            if (content.isEmpty()) {
                ToastUtils.showToast("请填写反馈内容");
            } else if (feedbackType == -1) {
                ToastUtils.showToast("请选择反馈类型");
            } else {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                // With photos, submitFeedback runs later from the upload listener. Without photos
                // it runs now with an empty list, which sends an empty images array.
                if (photoView.getSelectedImagesNum() > 0) {
                    photoView.uploadAll();
                } else {
                    submitFeedback(new ArrayList<>());
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void deleteImage(DeletePhotoEvent event) {
        // Matches the deleted path against the URI path of each already selected image and removes
        // the match by its index.
        for (int i = 0; i < photoView.getAlreadySelectImages().size(); i++) {
            if (event.getPath()
                    .equals(photoView.getAlreadySelectImages().get(i).getUri().getPath())) {
                photoView.removeImage(i);
            }
        }
    }

    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_color), true);
        setContentView(R.layout.user_activity_feedback);
        // Registered here and unregistered in onDestroy, so both subscriber methods below receive
        // events on the main thread while the activity lives.
        EventBus.getDefault().register(this);
        initView();

        viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
        // Null resources are ignored, and statuses other than ERROR and SUCCESS fall through the
        // switch, leaving the loading dialog up.
        viewModel.getFeedbackResult().observe(this, resource -> {
            if (resource == null) return;
            switch (resource.status) {
                case  ERROR:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(resource.message);
                    break;
                case SUCCESS:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast("反馈成功");
                    finish();
                    break;
            }
        });
    }

    @Override
    protected
    void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        photoView.clearImages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void getImages(NotifyEvent event) {
        // Only event type -254 is acted on. Its "images" extra defaults to an empty list, and an
        // empty list leaves the photos already shown in place.
        switch (event.getEventType()) {
            case -254:
                if (event.getExtras() != null) {
                    selectedImages = (List<UploadPhotoItem>) event
                            .getExtra("images", new ArrayList<UploadPhotoItem>());
                    if (!selectedImages.isEmpty()) {
                        photoView.setImages(selectedImages);
                    }
                }
                break;
            default:
                break;
        }
    }

    private
    void submitFeedback(List<UploadPhotoItem> imageItems) {
        // Gathers each uploaded item's key in list order. For example, two items with keys a and b
        // produce images ["a","b"].
        List<String> list = new ArrayList<>();
        for (UploadPhotoItem item : imageItems) {
            list.add(item.getKey());
        }
        String[] images = new String[list.size()];
        images = list.toArray(images);
        // If any put throws, the exception is only printed and the request still goes out with the
        // fields set before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", feedbackType);
            jsonObject.put("mobile", phoneEdit.getText().toString());
            jsonObject.put("content", contentEdit.getEtContent().getText().toString());
            jsonObject.put("images", new JSONArray(list));
            jsonObject.put("user_id", AccountUtils.getUserId());
            jsonObject.put("client_id", AccountUtils.getPushClientId());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Sends the payload under the method name "user.feedback". The outcome arrives through
        // getFeedbackResult, which onCreate observes.
        viewModel.requestFeedback(HttpUtils.buildParams("user.feedback", jsonObject));
    }
}
