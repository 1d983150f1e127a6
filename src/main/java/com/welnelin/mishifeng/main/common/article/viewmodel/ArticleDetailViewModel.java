/*
 * Drives an article detail screen. Each request method builds a parameter map and posts it to its
 * own trigger, and a switchMap turns that trigger into the matching ArticleRepository call,
 * exposed as LiveData. Six triggers feed six results: detail, comments, two user lists, a
 * submitted comment and a share QR code. Every request except requestShareQr reads the id of the
 * article given to setArticle, so setArticle must be called before those methods. The two user
 * lists share one page counter and one totalPages, which callers set from the latest response
 * through setTotalPages.
 */
package com.welnelin.mishifeng.main.common.article.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.Comment;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.main.common.article.model.UserInfoList;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;

import java.util.HashMap;

public class ArticleDetailViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> detailTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> commentTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> secondUserListTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> userListTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> commentSubmitTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> shareQrTrigger = new MutableLiveData<>();
    /**
     * Upper bound checked by both loadMore methods; it stays 0 until setTotalPages is called, and
     * until then no further page is requested.
     */
    private int totalPages;

    private ArticleRepository repository;

    private ArticleDetail article;

    public void setArticle(ArticleDetail article) {
        this.article = article;
    }

    public ArticleDetail getArticle() {
        return article;
    }

    /**
     * setValue must run on the main thread; while detailLiveData is observed, the switchMap calls
     * the repository again with these params and drops the previous source.
     */
    public void loadDetail() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", article.getId());
        detailTrigger.setValue(params);
    }

    public void loadComments() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", article.getId());
        commentTrigger.setValue(params);
    }

    /**
     * Shared by both user lists, so reloading either one resets it to 1, and paging through the
     * two lists in turn advances a single counter.
     */
    private int page;

    public int getPage() {
        return page;
    }

    /**
     * Starts the first list over at page 1 with 20 users per page; results arrive in usersLiveData
     * through repository.getFans.
     */
    public void reloadUserList() {
        page = 1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", article.getId());
        params.put("page_num", page);
        params.put("page_limit", 20);
        params.put("need_pagination", 1);
        userListTrigger.setValue(params);
    }

    /**
     * Same query as reloadUserList, but posted to secondUserListTrigger, whose results arrive in
     * pagedUsersLiveData through getUserInfoList.
     */
    public void reloadSecondUserList() {
        page = 1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", article.getId());
        params.put("page_num", page);
        params.put("page_limit", 20);
        params.put("need_pagination", 1);
        secondUserListTrigger.setValue(params);
    }

    /**
     * Stops at the last page: with totalPages 3, page 2 becomes 3 and page_num 3 is requested,
     * while at page 3 nothing is sent.
     */
    public void loadMoreUserList() {
        if (page >= totalPages) {
            return;
        }
        this.page++;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", article.getId());
        params.put("page_num", page);
        params.put("page_limit", 20);
        params.put("need_pagination", 1);
        userListTrigger.setValue(params);
    }

    public void loadMoreSecondUserList() {
        if (page >= totalPages) {
            return;
        }
        this.page++;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", article.getId());
        params.put("page_num", page);
        params.put("page_limit", 20);
        params.put("need_pagination", 1);
        secondUserListTrigger.setValue(params);
    }

    public LiveData<Resource<ShareQrCode>> getShareQrLiveData() {
        return shareQrLiveData;
    }

    private final LiveData<Resource<UserInfoList>> pagedUsersLiveData;
    private final LiveData<Resource<ArticleDetail>> detailLiveData;
    private final LiveData<Resource<Comment.CommentItemBean>> commentItemLiveData;
    private final LiveData<Resource<Comment>> commentsLiveData;
    private final LiveData<Resource<UserInfoList>> usersLiveData;
    private final LiveData<Resource<ShareQrCode>> shareQrLiveData;

    public LiveData<Resource<UserInfoList>> getPagedUsersLiveData() {
        return pagedUsersLiveData;
    }

    public LiveData<Resource<ArticleDetail>> getDetailLiveData() {
        return detailLiveData;
    }

    public LiveData<Resource<Comment.CommentItemBean>> getCommentItemLiveData() {
        return commentItemLiveData;
    }

    public LiveData<Resource<Comment>> getCommentsLiveData() {
        return commentsLiveData;
    }

    public LiveData<Resource<UserInfoList>> getUsersLiveData() {
        return usersLiveData;
    }

    public ArticleDetailViewModel(Application application) {
        super(application);
        repository = ArticleRepository.getInstance();
        // Each switchMap runs only while its result has an active observer, and a new trigger
        // value replaces the previous repository source. A null trigger value becomes an empty
        // map, so the repository never receives null.
        detailLiveData = Transformations.switchMap(detailTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.getArticleDetail(params);
        });
        commentsLiveData = Transformations.switchMap(commentTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.getComment(params);
        });
        pagedUsersLiveData = Transformations.switchMap(secondUserListTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.getUserInfoList(params);
        });
        usersLiveData = Transformations.switchMap(userListTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.getFans(params);
        });
        commentItemLiveData = Transformations.switchMap(commentSubmitTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.getCommentDetail(params);
        });
        shareQrLiveData = Transformations.switchMap(shareQrTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.getShareQrCode(params);
        });
    }

    /**
     * The new comment goes through commentSubmitTrigger, and its result arrives as a single
     * CommentItemBean in commentItemLiveData.
     */
    public void submitComment(String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", article.getId());
        params.put("content", content);
        commentSubmitTrigger.setValue(params);
    }

    /**
     * Results arrive in shareQrLiveData; relatedType and id identify the item the QR code is for.
     */
    public void requestShareQr(String relatedType, String id, String baseUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("related_type", relatedType);
        params.put("related_id", id);
        params.put("user_id", baseUrl);
        shareQrTrigger.setValue(params);
    }

    /**
     * One limit serves both user lists; loadMoreUserList shows how it stops paging.
     */
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
