/*
 * Shows the user's avatar with a pendant frame, lets them pick and apply a pendant from a grid,
 * and lets them replace the avatar photo. onCreate registers three observers: the pendant page,
 * the pendant submit and the profile update. It then calls initView, which wires the views and
 * starts the page request. Grid clicks update the shared selection fields (selectedPosition,
 * userPendantId, selectedPendantUrl) and decide what the bottom button shows. A submit success
 * copies them into currentPendantId and the stored account. Avatar replacement runs from the album
 * options through onActivityResult, then uploadAvatar, then updateProfileField, and finally the
 * update observer.
 */
package com.welnelin.mishifeng.user.account.view;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Account;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.AlbumUtils;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.adapter.AvatarPendaAdapter;
import com.welnelin.mishifeng.user.account.model.PendantModel;
import com.welnelin.mishifeng.user.account.viewmodel.AvatarPendantViewModel;
import com.welnelin.mishifeng.user.account.viewmodel.UpdateInfoViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Reached through its router path; the caller may pass the current avatar URL as the "avatar"
 * string extra.
 */
@Route(path = "/user/avatar-pendant")
public class AvatarPendantActivity extends MSFBaseActivity {

    private RecyclerView pendantRecycler;
    private HexagonImageView headImage;
    private SimpleImageView pendantImage;
    private TextView changeAvatarText;
    private SuperTextView setPendantButton;
    private FrameLayout avatarPendantLayout;
    private AlbumUtils albumUtils;
    private Uri selectedImageUri;
    private String avatarUrl;

    private AvatarPendantViewModel avatarPendantViewModel;
    private List<PendantModel> pendantList = new ArrayList<>();
    private AvatarPendaAdapter pendantAdapter;
    private LoadingDialog loadingDialog;
    private UpdateInfoViewModel updateInfoViewModel;
    /**
     * Starts as the account's saved pendant id, then holds the id of the last active pendant
     * clicked; a submit success copies it into currentPendantId.
     */
    private int userPendantId = 0;
    /**
     * Id of the pendant currently applied; clicking an active pendant with this id hides the set
     * button instead of offering it again.
     */
    private int currentPendantId = 0;
    /**
     * Changed only by grid clicks; a submit success saves it as the account's pendant URL and
     * sends it in the event.
     */
    private String selectedPendantUrl = "";
    /**
     * Index into pendantList of the highlighted item; item clicks clear this index before marking
     * the new one.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        // On notched screens the status bar is made translucent and the window fits system
        // windows; other screens use flag-based full screen instead.
        if (PhoneUtils.hasNotch(this)) {
            StatusBarCompat.setTranslucent(getWindow(), true);
            StatusBarCompat.setFitsSystemWindows(getWindow(),true);
        } else {
            enableFullScreen();
        }
        setContentView(R.layout.user_activity_avatar_pendant);
        // May be null when the extra is absent; it is handed to headImage.loadImage as is.
        avatarUrl = getIntent().getStringExtra("avatar");
        loadingDialog = LoadingDialog.create(this);
        avatarPendantViewModel = new ViewModelProvider(this).get(AvatarPendantViewModel.class);
        if (AccountUtils.getAccount() != null) {
            userPendantId = AccountUtils.getAccount().getUserPendantId();
        }
        initView();
        avatarPendantViewModel.getPageResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.showSafely();
                    }
                    break;
                case SUCCESS:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismissSafely();
                    }
                    // The server marks the applied pendant with isSelected. If several are
                    // flagged, the last one wins. Example: three items with only index 1 flagged
                    // leaves selectedPosition 1 and currentPendantId equal to that item's id.
                    if (resource.data != null && !resource.data.getList().isEmpty()) {
                        ArrayList<PendantModel> temp = resource.data.getList();
                        for (int i = 0; i < temp.size(); i++) {
                            if (temp.get(i).isSelected()) {
                                selectedPosition = i;
                                currentPendantId = temp.get(i).getId();
                                pendantImage.setImageURI(temp.get(i).getPic());
                            }
                        }
                        // Appends to the adapter's backing list rather than replacing it, so each
                        // successful page result adds rows.
                        pendantList.addAll(temp);
                        pendantAdapter.notifyDataSetChanged();
                    }
                    break;
                case ERROR:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismissSafely();
                    }
                    ToastUtils.showToast(resource.message);
                    break;
            }
        });

        avatarPendantViewModel.getSubmitResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    ToastUtils.showToast("更换挂件成功");
                    // Makes the just-applied pendant current, so clicking it again hides the set
                    // button.
                    currentPendantId = userPendantId;
                    Account ac = AccountUtils.getAccount();
                    ac.setUserPendantId(userPendantId);
                    ac.setUserPendantUrl(selectedPendantUrl);
                    // Writes the whole updated account back as JSON under "user.login", so the new
                    // pendant persists.
                    Settings.putString("user.login", new Gson().toJson(ac));
                    setPendantButton.setVisibility(View.GONE);
                    HashMap<String, Object> result = new HashMap<>();
                    result.put("pendantUrl", selectedPendantUrl);
                    // Subscribers receive the new pendant URL under the key "pendantUrl".
                    EventBus.getDefault().post(new NotifyEvent(-288, result));
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.message);
                    break;
            }
        });

        updateInfoViewModel = new ViewModelProvider(this).get(UpdateInfoViewModel.class);
        updateInfoViewModel.getUpdateResult().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    // The refresh event is posted before the loading check, so it is sent even
                    // when no dialog exists. In that case the early return skips setSettingResult.
                    EventBus.getDefault().post(new NotifyEvent(-200, new HashMap<String, Object>(){
                        {
                            put("refresh", "profile");
                        }
                    }));
                    if (loadingDialog == null) {
                        return;
                    }
                    updateInfoViewModel.setSettingResult(resource.data);
                    loadingDialog.dismissSafely();
                    break;
                case ERROR:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        });
    }

    private void initData() {
        if (avatarPendantViewModel != null) {
            // Requests the pendant page with no parameters; results arrive in the page observer
            // registered in onCreate.
            avatarPendantViewModel.requestPage(new HashMap<>());
        }
    }

    private void initView() {
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("头像挂件");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        pendantRecycler = findViewById(R.id.recycler_pendant);
        headImage = findViewById(R.id.iv_head);
        pendantImage = findViewById(R.id.siv_pendant);
        changeAvatarText = findViewById(R.id.tv_change_avatar);
        setPendantButton = findViewById(R.id.stv_set_pendant);
        avatarPendantLayout = findViewById(R.id.fl_avatar_pendant);
        avatarPendantLayout.setOnClickListener(view -> {
            // A fresh AlbumUtils is created on every tap; onActivityResult request code 18 reads
            // the photo URI from this latest instance.
            albumUtils = new AlbumUtils();
            albumUtils.showAvatarOptions(changeAvatarText, "", false);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // post defers loading until the view is attached, so the hexagon view has its size.
        headImage.post(() -> headImage.loadImage(this.avatarUrl));
        // Vertical grid with three pendants per row.
        pendantRecycler.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        pendantAdapter = new AvatarPendaAdapter(pendantList);
        pendantRecycler.setAdapter(pendantAdapter);

        pendantAdapter.setOnItemClickListener((adapter, view, i) -> {
            // Moves the highlight only when a different item is tapped or the tapped one lost its
            // flag. Example: with item 0 selected, tapping 2 clears 0, marks 2, redraws both rows
            // and sets selectedPosition to 2.
            if (selectedPosition != i || !pendantList.get(i).isSelected()) {
                pendantList.get(selectedPosition).setSelected(false);
                pendantList.get(i).setSelected(true);
                // 显示选中状态
                pendantAdapter.notifyItemChanged(i);
                pendantAdapter.notifyItemChanged(selectedPosition);
                selectedPosition = i;
                selectedPendantUrl = pendantList.get(i).getPic();
                pendantImage.setImageURI(Uri.parse(pendantList.get(i).getPic()));
            }
            // Active pendants offer "set" only if they differ from the applied one; inactive
            // pendants always show the unlock prompt.
            if (pendantList.get(i).isActive()) {
                if (pendantList.get(i).getId() != currentPendantId) {
                    setPendantButton.setVisibility(View.VISIBLE);
                    userPendantId = pendantList.get(i).getId();
                    setPendantButton.setText("设为头像挂件");
                } else {
                    setPendantButton.setVisibility(View.GONE);
                }
            } else {
                setPendantButton.setVisibility(View.VISIBLE);
                setPendantButton.setText("去升级解锁挂件");
            }
        });
        initData();
        setPendantButton.setOnClickListener(view -> {
            if (setPendantButton.getText().equals("去升级解锁挂件")) {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.honeyLevelPath));
            } else {
                HashMap<String, Object> data = new HashMap<>();
                // Sends the id at selectedPosition, which is the item last clicked, the same one
                // whose id went into userPendantId when it is active.
                data.put("avatar_pendant_id", pendantList.get(selectedPosition).getId());
                avatarPendantViewModel.requestSubmit(data);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A two-step chain. Codes 18 and 19 crop the camera or gallery image and store the crop
        // target in selectedImageUri. Codes 69 and 20 later preview and upload that stored URI, so
        // the field must survive between the two results.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 18:
                    if (albumUtils != null) {
                        selectedImageUri = AlbumUtils.cropImage(this, albumUtils.getPhotoUri());
                    }
                    break;
                case 19:
                    if (data != null) {
                        selectedImageUri = AlbumUtils.cropImage(this, data.getData());
                    }
                    break;
                case 69:
                case 20:
                    if (selectedImageUri != null) {
                        headImage.post(() -> headImage.loadImage(selectedImageUri.toString()));
                        uploadAvatar(selectedImageUri);
                    }
                    break;
            }
        }
    }

    private void enableFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 全屏模式
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    private void uploadAvatar(Uri uri) {
        // The dialog stays visible after a successful upload until the profile-update observer
        // dismisses it.
        loadingDialog.showSafely();
        Cursor cursor = null;
        try {
            if (uri == null) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
                return;
            }
            // Asks the content resolver for the MediaStore DATA column to obtain a filesystem
            // path. When the query yields no row, the URI's own path is used instead.
            String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
            cursor =
                    getContentResolver().query(uri, filePathColumn, null, null, null);

            File imageFile;
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imageFile = new File(cursor.getString(columnIndex));
            } else {
                imageFile = new File(uri.getPath());
            }
            if (!imageFile.exists()) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
                ToastUtils.showToast("文件读取失败");
                return;
            }
            // Uploads asynchronously with type 2. On success the "key" field of the response
            // becomes the new avatar value, is saved to the profile, and is broadcast under
            // "avatar".
            HttpUtils.uploadFile(null, imageFile, 2, (status, msg, code, data) -> {
                if (!status) {
                    Timber.d(msg);
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    return;
                }
                try {
                    String newUrl = data.optString("key");
                    updateProfileField("avatar", newUrl);
                    HashMap<String, Object> result = new HashMap<>();
                    result.put("avatar", newUrl);
                    EventBus.getDefault().post(new NotifyEvent(-289, result));
                } catch (Throwable t) {
                    Timber.d("file upload failed: %s", t.getMessage());
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            if (loadingDialog != null) {
                loadingDialog.dismissSafely();
            }
        } finally {
            // Runs as soon as the upload is queued; the callback does not use the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Wraps one field in a map for the profile update; the result arrives in the update observer.
     */
    private void updateProfileField(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        updateInfoViewModel.requestUpdate(params);
    }
}
