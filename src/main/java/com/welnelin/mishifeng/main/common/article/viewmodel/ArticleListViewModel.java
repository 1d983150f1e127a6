/*
 * Loads pages of articles for one list screen, with the source picked by mode flags.
 * reloadFirstPage and loadNextPage build the query from the stored filters (category, search
 * keyword, ad flags and page serial) and post it to queryTrigger. The switchMap on queryTrigger
 * then chooses the repository call by checking the flags in the order hot, latest, recommend,
 * collection, and falls back to the plain article list. Callers set the flags, filters, maxPage
 * and pageSerial from outside, so these must be in place before the reload they should affect.
 */
package com.welnelin.mishifeng.main.common.article.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;

import java.util.HashMap;

public class ArticleListViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> queryTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> searchTrigger = new MutableLiveData<>();
    private String searchKeyword;
    private String searchTag = "";
    private String categoryId;
    /**
     * Zero, the default, makes both query builders add ad_show "1"; any other value leaves it out.
     */
    private int adShow;
    private int pageNum;
    /**
     * Stays 0 until setMaxPage is called, and while it is 0 loadNextPage sends nothing.
     */
    private int maxPage;
    /**
     * Cursor added to next-page queries only when it is non-empty; reloadFirstPage clears it.
     */
    private String pageSerial;
    private int adFlag = 0;
    private int collectionId;
    boolean hotMode;
    boolean latestMode;
    boolean recommendMode;
    boolean collectionMode;
    private ArticleRepository repository;
    private final LiveData<Resource<Page<Article>>> articlesLiveData;

    public ArticleListViewModel(Application app) {
        super(app);
        repository = new ArticleRepository();
        articlesLiveData = Transformations.switchMap(queryTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            // These two modes page by number only, without a page serial
            if (hotMode || latestMode) {
                // Replaces the string "1" set by the query builders with a boolean true.
                params.put("need_pagination", true);
                params.remove("page_serial");
            }
            // Only the first flag that is set counts, so with hotMode and latestMode both set,
            // latestMode's repository call is never made.
            if (hotMode) {
                return repository.getUserArticles(params);
            }
            if (latestMode) {
                return repository.getFollowedArticles(params);
            }
            if (recommendMode) {
                return repository.getCollectedArticles(params);
            }
            // Collection mode discards every filter and paging field and sends only the collection
            // id, so page changes do not alter its query.
            if (collectionMode) {
                params.clear();
                params.put("id", collectionId);
                return repository.getRecommendArticles(params);
            }
            return repository.getArticleList(params);
        });
        Transformations.switchMap(searchTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.likeArticle(params);
        });
    }

    public LiveData<Resource<Page<Article>>> getArticlesLiveData() {
        return articlesLiveData;
    }


    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }


    public String getSearchTag() {
        return searchTag;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isLatestMode() {
        return latestMode;
    }

    public boolean isCollectionMode() {
        return collectionMode;
    }

    public boolean isRecommendMode() {
        return recommendMode;
    }

    public boolean isHotMode() {
        return hotMode;
    }

    /**
     * Example: with maxPage 4 and pageNum 3, pageNum becomes 4 and page_num "4" is sent; at
     * pageNum 4 the method returns without posting.
     */
    public void loadNextPage() {
        if (pageNum >= maxPage) {
            return;
        }
        this.pageNum++;
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("category_id", categoryId);
        }
        if (adShow == 0) {
            params.put("ad_show", "1");
        }
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.put("search", searchKeyword);
        }
        params.put("page_num", String.valueOf(pageNum));
        params.put("page_limit", "20");
        params.put("need_pagination", "1");
        params.put("is_af", adFlag);
        if (!TextUtils.isEmpty(pageSerial)) {
            params.put("page_serial", pageSerial);
        }
        queryTrigger.setValue(params);
    }

    /**
     * Resets the paging state before building the query and, unlike loadNextPage, always sends
     * page_serial as an empty string.
     */
    public void reloadFirstPage() {
        this.pageNum = 1;
        this.pageSerial = "";
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("category_id", categoryId);
        }
        if (adShow == 0) {
            params.put("ad_show", "1");
        }
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.put("search", searchKeyword);
        }
        params.put("page_num", String.valueOf(pageNum));
        params.put("page_limit", "20");
        params.put("need_pagination", "1");
        params.put("page_serial", "");
        params.put("is_af", adFlag);
        queryTrigger.setValue(params);
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }


    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }


    public void setAdShow(int adShow) {
        this.adShow = adShow;
    }

    /**
     * Undoes one increment from loadNextPage, so the next call requests the same page number
     * again.
     */
    public void decrementPage() {
        this.pageNum--;
    }

    public void setRecommendMode(boolean recommendMode) {
        this.recommendMode = recommendMode;
    }


    public void setHotMode(boolean hotMode) {
        this.hotMode = hotMode;
    }


    public void setCollectionMode(boolean collectionMode) {
        this.collectionMode = collectionMode;
    }


    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public void setPageSerial(String pageSerial) {
        this.pageSerial = pageSerial;
    }

    public void setLatestMode(boolean latestMode) {
        this.latestMode = latestMode;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }
}
