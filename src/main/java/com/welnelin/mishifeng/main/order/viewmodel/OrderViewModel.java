/*
 * Holds state for a paged order list and for one order action. Each request map posted to one of
 * two MutableLiveData triggers becomes a repository call through switchMap. loadNextPage, refresh
 * and loadFilterType feed the orders stream, advancing or resetting pageNum and reading
 * pageSerial. submitOrderAction feeds the separate action stream. Callers supply totalPages and
 * pageSerial from earlier responses and observe getOrders or getActionResult.
 */
package com.welnelin.mishifeng.main.order.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.home.repository.MainRepository;
import com.welnelin.mishifeng.main.order.model.Order;

import java.util.HashMap;
import java.util.List;

public class OrderViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> pageRequest = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> actionRequest = new MutableLiveData<>();
    private MainRepository repository = new MainRepository();
    /**
     * switchMap starts a new repository call for every posted map and stops forwarding the
     * previous one, so observers see only the latest page request; a null map becomes an empty
     * parameter set.
     */
    private final LiveData<Resource<Page<Order>>> orders = Transformations.switchMap(pageRequest, input -> {
        HashMap<String, Object> params;
        if (input == null) {
            params = new HashMap<>();
        } else
            params = input;
        return repository.getOrders(params);
    });
    private final LiveData<Resource<String>> actionResult = Transformations.switchMap(actionRequest, input -> {
        HashMap<String, Object> params;
        if (input == null) {
            params = new HashMap<>();
        } else
            params = input;
        return repository.getText(params);
    });
    private int pageNum;
    /**
     * Stays 0 until setTotalPages is called, and with pageNum also 0 the guard in loadNextPage
     * blocks every load until then.
     */
    private int totalPages;
    private String pageSerial;


    public OrderViewModel(Application application) {
        super(application);
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void rollbackPage(){
        pageNum = pageNum -1;
    }

    public int getPageNum() {
        return pageNum;
    }

    public LiveData<Resource<Page<Order>>> getOrders() {
        return orders;
    }

    public LiveData<Resource<String>> getActionResult() {
        return actionResult;
    }

    public void onOrdersChanged(List<Order> orderList) {

    }

    public void loadNextPage() {
        // With totalPages 3, pageNum 2 advances to 3 and requests "3"; the next call returns here
        // without posting anything.
        if (pageNum >= totalPages) {
            return;
        }
        pageNum += 1;
        HashMap<String, Object> pageParam = new HashMap<>();
        pageParam.put("page_num", String.valueOf(pageNum));
        pageParam.put("page_limit", "20");
        pageParam.put("need_pagination", "1");
        pageParam.put("filter_type", 5);
        // After refresh clears the serial, the next-page request goes out without it until
        // setPageSerial stores a non-empty value.
        if (!TextUtils.isEmpty(pageSerial)) {
            pageParam.put("page_serial", pageSerial);
        }
        pageRequest.setValue(pageParam);
    }

    /**
     * Sends only filter_type 4, with no paging fields, and leaves pageNum and pageSerial
     * untouched.
     */
    public void loadFilterType(){
        HashMap<String, Object> pageParam = new HashMap<>();
        pageParam.put("filter_type", 4);
        pageRequest.setValue(pageParam);
    }

    public void refresh() {
        // Resetting to page 1 bypasses the totalPages guard, so a list that reached its last page
        // can load again.
        pageNum = 1;
        pageSerial = "";
        HashMap<String, Object> pageParam = new HashMap<>();
        pageParam.put("page_num", String.valueOf(pageNum));
        pageParam.put("page_limit", "20");
        pageParam.put("need_pagination", "1");
        pageParam.put("page_serial", "");
        pageParam.put("filter_type", 5);
        pageRequest.setValue(pageParam);
    }

    public void setPageSerial(String pageSerial) {
        this.pageSerial = pageSerial;
    }

    public void submitOrderAction(String articleId, String orderId) {
        // Both ids must be non-empty; otherwise nothing is posted and actionResult keeps its last
        // value.
        if (TextUtils.isEmpty(articleId) || TextUtils.isEmpty(orderId))
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("article_id", articleId);
        params.put("order_id", orderId);
        actionRequest.setValue(params);
    }
}
