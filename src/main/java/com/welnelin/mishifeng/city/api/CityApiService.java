/*
 * Retrofit declaration of a single GET to open/common/zonelist, answered as a LiveData of
 * BaseResult wrapping CityListModel.
 */
package com.welnelin.mishifeng.city.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.city.model.CityListModel;

import retrofit2.http.GET;

public interface CityApiService {
    @GET("open/common/zonelist")
    LiveData<BaseResult<CityListModel>> getCityList();
}
