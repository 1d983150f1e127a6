/*
 * Loads shop categories and submits a new shop through two trigger and result LiveData pairs. A
 * call sets a trigger, switchMap calls the matching PublishRepository or LocationRepository
 * method, and the LiveData that call returns becomes the exposed result. switchMap only runs while
 * its result is observed, so a screen should observe getShopCatResult or getShopResult before it
 * calls requestShopCats or submitShop.
 */
package com.welnelin.mishifeng.publish.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.publish.model.ShopCatList;
import com.welnelin.mishifeng.publish.model.ShopResult;
import com.welnelin.mishifeng.publish.repository.LocationRepository;
import com.welnelin.mishifeng.publish.repository.PublishRepository;

import java.util.HashMap;

public class CreateRestaurantViewModel extends AndroidViewModel {

    private MutableLiveData<String> catTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> shopTrigger = new MutableLiveData<>();
    private LocationRepository locationRepository = new LocationRepository();
    private PublishRepository publishRepository = new PublishRepository();
    /**
     * The trigger string is ignored; every setValue, even one repeating the same empty string,
     * starts a fresh category load and drops the previous one.
     */
    private final LiveData<Resource<ShopCatList>> shopCatResult = Transformations.switchMap(catTrigger, spec -> {
        return locationRepository.loadShopCategories();
    });

    private final LiveData<Resource<ShopResult>> shopResult = Transformations.switchMap(shopTrigger, spec -> {
        // A null spec passed to submitShop is sent as an empty map.
        spec = spec == null ? new HashMap<>() : spec;
        return publishRepository.fetchShopResult(spec);
    });

    public CreateRestaurantViewModel(Application application) {
        super(application);
    }

    public LiveData<Resource<ShopCatList>> getShopCatResult() {
        return shopCatResult;
    }

    public void requestShopCats() {
        // setValue must be called on the main thread.
        catTrigger.setValue("");
    }

    public void submitShop(HashMap<String, Object> spec){
        shopTrigger.setValue(spec);
    }

    public LiveData<Resource<ShopResult>> getShopResult() {
        return shopResult;
    }
}
