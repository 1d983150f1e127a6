/*
 * Holds paging state for list ViewModels and turns it into request parameters. Subclasses call
 * resetPaging or nextPage, then buildQueryParams, and report the server's page total back through
 * updateHasMore.
 */
package com.welnelin.mishifeng.common.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.HashMap;

public class PageViewModel extends AndroidViewModel {

    private boolean loading;
    private boolean hasMore;
    private int pageNum;
    protected int pageLimit = 20;
    private String pageSerial;

    public PageViewModel(Application application) {
        super(application);
    }

    public PageViewModel(Application application, int pageLimit) {
        super(application);
        this.pageLimit = pageLimit;
    }

    /**
     * Compares the current page with the total. For example, page 2 of 3 leaves more to load,
     * while page 3 of 3 does not.
     */
    public void updateHasMore(int totalPage) {
        hasMore = getPageNum() < totalPage;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    /**
     * Every value is sent as a string. With page 2 and the default limit, this gives page_num "2"
     * and page_limit "20".
     */
    protected HashMap<String, Object> buildQueryParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_num", String.valueOf(pageNum));
        params.put("page_limit", String.valueOf(pageLimit));
        params.put("need_pagination", "1");
        if (pageSerial != null)
            params.put("page_serial", pageSerial);
        return params;
    }

    public int getPageNum() {
        return pageNum;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void nextPage() {
        pageNum++;
    }

    public void resetPaging() {
        pageNum = 1;
        pageSerial = "";
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
