/*
 * Backs a search screen with three triggers. searchTags and loadTags each post a fixed first-page
 * query, while reloadFirstPage and loadNextPage page through keyword results. userTrigger feeds
 * two switchMaps, so every keyword page request runs both searchUsers and searchBranches, each
 * delivered through its own LiveData while observed. The page counter is bounded by pageCount,
 * which callers set from responses with setPageCount, and keyword must be set before the reload it
 * should apply to.
 */
package com.welnelin.mishifeng.main.common.article.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.common.article.model.Branch;
import com.welnelin.mishifeng.main.common.article.model.TagsPage;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.repository.SearchRepository;

import java.util.HashMap;

public class TagSearchViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> searchTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> tagsTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> userTrigger = new MutableLiveData<>();
    /**
     * Current keyword page, shared by reloadFirstPage, loadNextPage and decrementPage; it is 0
     * until the first reload.
     */
    private int pageNum;
    private int pageCount;
    private String keyword;
    private SearchRepository repository;
    private final LiveData<Resource<Page<Tags>>> searchResultsLiveData;
    private final LiveData<Resource<TagsPage<Tags>>> tagsResultsLiveData;
    private final LiveData<Resource<Page<UserInfo>>> userResultsLiveData;
    private final LiveData<Resource<Page<Branch>>> branchResultsLiveData;

    public TagSearchViewModel(Application application) {
        super(application);
        repository = new SearchRepository();
        searchResultsLiveData = Transformations.switchMap(searchTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.searchTags(params);
        });
        tagsResultsLiveData = Transformations.switchMap(tagsTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.searchTagPage(params);
        });
        userResultsLiveData = Transformations.switchMap(userTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.searchUsers(params);
        });
        // Uses the same trigger as the user search above, so user and branch results always come
        // from the same query map.
        branchResultsLiveData = Transformations.switchMap(userTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.searchBranches(params);
        });
    }

    public LiveData<Resource<TagsPage<Tags>>> getTagsResultsLiveData() {
        return tagsResultsLiveData;
    }

    public LiveData<Resource<Page<Tags>>> getSearchResultsLiveData() {
        return searchResultsLiveData;
    }

    public LiveData<Resource<Page<UserInfo>>> getUserResultsLiveData() {
        return userResultsLiveData;
    }

    public void loadNextPage() {
        // Example: with pageCount 2 and pageNum 1, pageNum becomes 2 and page_num "2" is sent, and
        // the next call sends nothing; pageCount stays 0 until it is set, which blocks paging
        // entirely.
        if (pageNum >= pageCount) {
            return;
        }
        this.pageNum++;
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword is sent under both keyword and q; an empty or null keyword sends
            // neither, so the query carries no search term.
            params.put("keyword", keyword);
            params.put("q", keyword);
        }
        params.put("page_num", String.valueOf(pageNum));
        params.put("page_limit", "20");
        // Here need_pagination is a boolean, while loadTags and searchTags send the string "1".
        params.put("need_pagination", true);
        userTrigger.setValue(params);
    }

    public void reloadFirstPage() {
        this.pageNum = 1;
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
            params.put("q", keyword);
        }
        params.put("page_num", String.valueOf(pageNum));
        params.put("page_limit", "20");
        params.put("need_pagination", true);
        userTrigger.setValue(params);
    }

    /**
     * Always requests page 1 of 20 with no filter; results arrive in tagsResultsLiveData as a
     * TagsPage.
     */
    public void loadTags() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_num", "1");
        params.put("page_limit", "20");
        params.put("need_pagination", "1");
        tagsTrigger.setValue(params);
    }

    /**
     * Searches tags by name, first page only; this trigger has no next-page method, and results
     * come from searchResultsLiveData.
     */
    public void searchTags(String string) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", string);
        params.put("page_num", "1");
        params.put("page_limit", "20");
        params.put("need_pagination", "1");
        searchTrigger.setValue(params);
    }

    /**
     * Undoes one increment from loadNextPage, so the next call sends the same page number again.
     */
    public void decrementPage() {
        this.pageNum--;
    }

    public LiveData<Resource<Page<Branch>>> getBranchResultsLiveData() {
        return branchResultsLiveData;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
