/*
 * Shows a form for reporting an article, with the reason picked earlier, an optional link,
 * required text and optional photos, and sends it through ReportArticleViewModel. The reason
 * starts from the intent extras and can be swapped by opening ReportReasonsActivity for a result.
 * When photos are selected, the submit button only starts their upload, and the photo view's
 * upload listener then calls submitReport with the uploaded items. Without photos, submitReport is
 * called directly. Photo selections and deletions arrive over EventBus, which is registered in
 * onCreate and unregistered in onDestroy. A successful result shows a toast and closes the screen.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.CountEditText;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.common.widget.UpLoadPhotoView;
import com.welnelin.mishifeng.common.widget.gallery.DeletePhotoEvent;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.viewmodel.ReportArticleViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/article/report-detail")
public class ReportDetailActivity extends MSFBaseActivity {

    private ReportArticleViewModel viewModel;
    /**
     * Id of the reason currently shown: set from the "reportId" extra in onCreate and replaced by
     * onActivityResult, so a submit always sends the last reason chosen.
     */
    private String reportId;
    private LoadingDialog loadingDialog;
    private String articleId;
    private UpLoadPhotoView photoView;
    /**
     * Last image list received in getImages; reassigned on each event with type -253.
     */
    private List<UploadPhotoItem> selectedImages = new ArrayList<>();
    private SimpleToolbar toolbar;
    private SuperTextView submitView;
    private TextView reasonText;
    private EditText linkEdit;
    private CountEditText contentEdit;
    private String reportName;


    /**
     * Reads the link and the text at call time, so whatever is typed while photos upload is what
     * gets sent. The link is not checked and may be empty; only the text is required, by the
     * submit click handler.
     */
    private void submitReport(List<UploadPhotoItem> photos) {

        String link = linkEdit.getText().toString();
        String reason = contentEdit.getEtContent().getText().toString();
        // With no photos the last argument is an empty string; otherwise it is the array built
        // below. For example, two uploaded items become a two-element array string.
        if (photos.size() == 0) {
            viewModel.submitReport(articleId, "1", link, reportId, reason, "");
        } else {
            // Uploaded photos are sent as a JSON array of {pic, width, height}
            JsonArray urls = new JsonArray();
            for (int i = 0; i < photos.size(); i++) {

                UploadPhotoItem item = photos.get(i);
                JsonObject object = new JsonObject();
                object.addProperty("pic", item.getKey());
                object.addProperty("width", item.getWidth());
                object.addProperty("height", item.getHeight());
                urls.add(object);
            }
            viewModel.submitReport(articleId, "1", link, reportId, reason, urls.toString());
        }
    }

    /**
     * Must run after onCreate has read the extras, because reasonText is filled from reportName
     * here.
     */
    private void  initView() {
        loadingDialog = LoadingDialog.create(this);
        toolbar = findViewById(R.id.mToolbar);
        toolbar.setInnerText("举报详情");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        photoView = findViewById(R.id.upv);
        submitView = findViewById(R.id.stv_submit);
        reasonText = findViewById(R.id.tv_report_reason);
        reasonText.setText(reportName);
        linkEdit = findViewById(R.id.et_from_link);
        contentEdit = findViewById(R.id.cet_report_content);

        // Pick another reason; the result comes back in onActivityResult with request code 105
        reasonText.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("article_id", articleId);
            intent.putExtra("isAnother", true);
            intent.setClass(ReportDetailActivity.this, ReportReasonsActivity.class);
            startActivityForResult(intent, 105);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // This is the submit path when photos were selected: the items the upload view passes to
        // this listener go straight into submitReport.
        photoView.setUploadListener(photos -> submitReport(photos));

        // Blank text only shows a toast. Otherwise the loading dialog is shown on either path, and
        // the result observer in onCreate dismisses it on SUCCESS or ERROR.
        submitView.setOnClickListener(v -> {
            if (contentEdit.getEtContent().getText().toString().isEmpty()) {
                ToastUtils.showToast("请填写举报内容");
            } else {
                if (photoView.getSelectedImagesNum() > 0) {
                    photoView.uploadAll();
                } else {
                    submitReport(new ArrayList<>());
                }
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
    }
    /**
     * Sticky, so a deletion posted before this activity registered is still delivered. Each
     * selected image whose URI path equals the event path is removed. The sticky event is then
     * cleared so it is not delivered again to a later subscriber.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void deleteImage(DeletePhotoEvent event) {
        for (int i = 0; i < photoView.getAlreadySelectImages().size(); i++) {
            if (event.getPath().equals(photoView.getAlreadySelectImages().get(i).getUri().getPath())) {
                photoView.removeImage(i);
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getImages(NotifyEvent event) {
        // Events of other types, or without extras, are ignored. An empty image list leaves the
        // photos already shown in place.
        if (event.getEventType() == -253 && event.getExtras() != null) {
            selectedImages = (List<UploadPhotoItem>) event.getExtra("images", new ArrayList<>());
            if (!selectedImages.isEmpty()) {
                photoView.setImages(selectedImages);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the reason picker started with request code 105 is handled. A cancelled pick or a
        // missing Intent keeps the current reason.
        if (resultCode == RESULT_OK && requestCode == 105) {
            if (data == null) {
                return;
            }
            String title = data.getStringExtra("reportName");
            String id = data.getStringExtra("reportId");
            reportName = title;
            reportId = id;
            reasonText.setText(title);
        }
    }

    /**
     * Order matters: EventBus is registered and the extras are read before initView, which needs
     * reportName. In the observer, SUCCESS with null data only dismisses the dialog and keeps the
     * screen open. ERROR shows the message and leaves the form filled in for another try.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,
                getResources().getColor(R.color.toolbar_color), true);

        setContentView(R.layout.main_activity_report_detail);

        EventBus.getDefault().register(this);
        reportId = getIntent().getStringExtra("reportId");
        reportName = getIntent().getStringExtra("reportName");
        articleId = getIntent().getStringExtra("articleId");
        viewModel = new ViewModelProvider(this).get(ReportArticleViewModel.class);
        viewModel.getReportResultLiveData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS: {
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    if (resource.data == null) {
                        return;
                    }
                    ToastUtils.showToast("投诉信息已收到，等待运营审核～");
                    finish();
                    break;
                }
                case ERROR: {
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    ToastUtils.showToast(resource.message);
                    break;
                }
                case LOADING: {
                    break;
                }
            }
        });
        initView();

    }

    /**
     * Unregistering stops EventBus from delivering events to this destroyed activity, and the
     * photo view's images are cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        photoView.clearImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
