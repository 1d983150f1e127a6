/*
 * Pages through an order list for a given filter. reloadList resets page to 1 and posts a query.
 * loadNextPage advances page and posts a query, but only while page is below totalPages, which the
 * caller supplies through setTotalPages. decrementPage lets the caller step the counter back by
 * one. Every query passes through switchMap to repository.getOrderList, and observers of getList
 * see only the result for the most recent query.
 */
package com.welnelin.mishifeng.product.order.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.order.model.OrderListEntity;
import com.welnelin.mishifeng.product.order.repository.OrderRepository;

import java.util.HashMap;

public class OrderListViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String,Object>> listQuery;
    private OrderRepository repository;
    private final LiveData<Resource<Page<OrderListEntity>>> list;
    /**
     * Starts at 0 until reloadList sets it to 1, and only loadNextPage and decrementPage change it
     * afterwards.
     */
    private int page;
    /**
     * Starts at 0, so loadNextPage posts nothing until setTotalPages is given a value above the
     * current page.
     */
    private int totalPages;

    public OrderListViewModel(@NonNull Application application) {
        super(application);

        listQuery = new MutableLiveData<>();
        repository = new OrderRepository();

        list = Transformations.switchMap(listQuery, new Function<HashMap<String, Object>, LiveData<Resource<Page<OrderListEntity>>>>() {

            @Override
            public LiveData<Resource<Page<OrderListEntity>>> apply(HashMap<String, Object> input) {
                if(input == null) {
                    input = new HashMap<>();
                }
                return repository.getOrderList(input);
            }
        });
    }

    public void decrementPage() {
        page--;
    }

    public int getPage() {
        return page;
    }

    public LiveData<Resource<Page<OrderListEntity>>> getList() {
        return list;
    }

    /**
     * Builds the first-page query; any later paging keeps using whatever filterType the caller
     * passes to loadNextPage.
     */
    public void reloadList(int filterType) {
        page = 1;
        HashMap<String,Object> query = new HashMap<>();
        query.put("filter_type", filterType);
        // The page number goes in as a String while page_limit and need_pagination go in as
        // Integers, so the map carries mixed value types to the repository.
        query.put("page_num", String.valueOf(page));
        query.put("page_limit", 10);
        query.put("need_pagination", 1);
        listQuery.setValue(query);
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void loadNextPage(int filterType) {

        // Example: with page 3 and totalPages 3 this returns without a request; with page 2 and
        // totalPages 3, page becomes 3 and page 3 is requested.
        if(page >= totalPages) {
            return;
        }
        HashMap<String,Object> query = new HashMap<>();
        // The counter is bumped before the map is filled, so page_num carries the new page number.
        page++;
        query.put("page_num", String.valueOf(page));
        query.put("page_limit", 10);
        query.put("need_pagination", 1);
        query.put("filter_type", filterType);
        listQuery.setValue(query);
    }
}
