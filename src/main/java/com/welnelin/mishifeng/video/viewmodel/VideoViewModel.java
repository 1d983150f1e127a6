/*
 * Turns screen requests into repository calls for the video feed. Each load method builds a
 * parameter map and sets it on one of four MutableLiveData triggers. switchMap turns each new map
 * into a fresh repository LiveData, which observers of the matching getter see. The setters store
 * the article id, branch, type, cursor and inquiry user that loadVideoList reads, so they must be
 * called before it. Paging state comes from PageViewModel through resetPaging, nextPage and
 * buildQueryParams.
 */
package com.welnelin.mishifeng.video.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.viewmodel.PageViewModel;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.video.model.VideoItem;
import com.welnelin.mishifeng.video.model.VideoPlayAuth;
import com.welnelin.mishifeng.video.repository.VideoRepository;

import java.util.HashMap;

public class VideoViewModel extends PageViewModel {

    private MutableLiveData<HashMap<String, Object>> videoListParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> articleDetailParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> videoPlayAuthParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> shareQrCodeParams = new MutableLiveData<>();
    private VideoRepository repository;
    private final LiveData<Resource<Page<VideoItem>>> videoListData;
    private final LiveData<Resource<ArticleDetail>> articleDetailData;
    private final LiveData<Resource<VideoPlayAuth>> videoPlayAuthData;
    private final LiveData<Resource<ShareQrCode>> shareQrCodeData;
    private String articleId;
    private String branchId;
    private String type;
    private String pageCursor;
    private String pageCursorFirst;
    private String inquiryUserId;

    public VideoViewModel(@NonNull Application application) {
        super(application, 5);
        repository = VideoRepository.getInstance();
        // switchMap drops the previous repository source when a new map arrives, so observers only
        // get results of the latest request. A null map is sent as an empty one.
        videoListData = Transformations.switchMap(videoListParams, new Function<HashMap<String, Object>, LiveData<Resource<Page<VideoItem>>>>() {
            @Override
            public LiveData<Resource<Page<VideoItem>>> apply(HashMap<String, Object> input) {
                if (input == null) {
                    input = new HashMap<>();
                }
                return repository.getVideoList(input);
            }
        });
        articleDetailData = Transformations.switchMap(articleDetailParams, new Function<HashMap<String, Object>, LiveData<Resource<ArticleDetail>>>() {
            @Override
            public LiveData<Resource<ArticleDetail>> apply(HashMap<String, Object> input) {
                if (input == null) {
                    input = new HashMap<>();
                }
                return repository.getArticleDetail(input);
            }
        });
        videoPlayAuthData = Transformations.switchMap(videoPlayAuthParams, new Function<HashMap<String, Object>, LiveData<Resource<VideoPlayAuth>>>() {
            @Override
            public LiveData<Resource<VideoPlayAuth>> apply(HashMap<String, Object> input) {
                if (input == null) {
                    input = new HashMap<>();
                }
                return repository.getPlayAuth(input);
            }
        });
        shareQrCodeData = Transformations.switchMap(shareQrCodeParams, new Function<HashMap<String, Object>, LiveData<Resource<ShareQrCode>>>() {
            @Override
            public LiveData<Resource<ShareQrCode>> apply(HashMap<String, Object> input) {
                if (input == null) {
                    input = new HashMap<>();
                }
                return repository.getShareQrCode(input);
            }
        });
    }

    public void setInquiryUserId(String inquiryUserId) {
        this.inquiryUserId = inquiryUserId;
    }

    public void setPageCursor(String pageCursor) {
        this.pageCursor = pageCursor;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LiveData<Resource<ShareQrCode>> getShareQrCodeData() {
        return shareQrCodeData;
    }

    public String getType() {
        return type;
    }

    public LiveData<Resource<VideoPlayAuth>> getVideoPlayAuthData() {
        return videoPlayAuthData;
    }

    public LiveData<Resource<ArticleDetail>> getArticleDetailData() {
        return articleDetailData;
    }

    public LiveData<Resource<Page<VideoItem>>> getVideoListData() {
        return videoListData;
    }

    public void loadArticleDetail(String id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        // Each call sets a new map, so even the same id triggers a new request.
        articleDetailParams.setValue(params);
    }

    public void loadVideoList(boolean isRefresh) {
        // Without an article id nothing is requested, so setArticleId must come before the first
        // load.
        if (articleId == null) {
            return;
        }
        if (isRefresh) {
            resetPaging();
        } else {
            nextPage();
            // Any load-more marks later cursor requests as not first. A refresh does not set it
            // back to "1".
            pageCursorFirst = "0";
        }
        HashMap<String, Object> params = buildQueryParams();
        params.put("article_id", articleId);
        // An empty or null type falls back to "1", which is a cursor type.
        params.put("type", !TextUtils.isEmpty(type) ? type : "1");
        if (!TextUtils.isEmpty(inquiryUserId)) {
            params.put("inquiry_user_id", inquiryUserId);
        }
        // Only types "1" and "6" send cursor fields. For example, with no type, article "42" and
        // no cursor, the first refresh sends type "1", page_cursor "42" and page_cursor_first "1".
        // A following load-more sends page_cursor_first "0".
        if (isCursorType((String) params.get("type"))) {
            params.put("page_cursor", TextUtils.isEmpty(pageCursor) ? articleId : pageCursor);
            // Null only before any load-more, so the first cursor request is flagged "1".
            if (pageCursorFirst == null) {
                pageCursorFirst = "1";
            }
            params.put("page_cursor_first", pageCursorFirst);
            if (!TextUtils.isEmpty(branchId)) {
                params.put("branch_id", branchId);
            }
        }
        videoListParams.setValue(params);
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void loadVideoPlayAuth(int position, String videoId, boolean isPlaying) {
        HashMap<String, Object> params = new HashMap<>();
        // The position and play flag travel in the same map as video_id to repository.getPlayAuth.
        params.put("param_position", position);
        params.put("param_need_play", isPlaying);
        params.put("video_id", videoId);
        videoPlayAuthParams.setValue(params);
    }

    public void loadShareQrCode(String relateType, String videoId, String inquiryUserId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("related_type", relateType);
        // The video id goes out as related_id and the inquiry user as user_id.
        params.put("related_id", videoId);
        params.put("user_id", inquiryUserId);
        shareQrCodeParams.setValue(params);
    }

    public boolean isCursorType(String type) {
        // A null type returns false, since the literal is the receiver of equals.
        return "1".equals(type) || "6".equals(type);
    }
}
