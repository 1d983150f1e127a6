/*
 * Handles the download of one watermark image that the server returned but the stored id list
 * lacks. When a bitmap arrives, it is saved under a file name built from the watermark id. The id
 * and its model are then appended to the JSON lists kept in preferences under "watermarks" and
 * "watermarkModels". Each list is read, extended and written back in turn, and a stored list that
 * parses to null is left as it is. onStart does nothing.
 */
package com.welnelin.mishifeng.common.view;

import android.graphics.Bitmap;

import com.welnelin.mishifeng.common.model.WaterMarkModel;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.vendor.RpcEngine;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class MissingWatermarkDownloadListener implements RpcEngine.OnBitmapDownloadedListener {
   final ViewOrEditPhotoActivity activity;
   final long watermarkId;
   final Gson gson;
   final WaterMarkModel watermarkModel;

   MissingWatermarkDownloadListener(ViewOrEditPhotoActivity activity, long watermarkId, Gson gson, WaterMarkModel watermarkModel) {
       this.activity = activity;
       this.watermarkId = watermarkId;
       this.gson = gson;
       this.watermarkModel = watermarkModel;
   }

   @Override
   public void onStart() {

   }

   @Override
   public void onDownloaded(int requestId, Bitmap bitmap) {
       if(bitmap!=null){
           String localPath="watermark_" + watermarkId + ".png";//这里生成file  format :  watermark_1.png watermark_2.png
           BitmapUtils.saveBitmap(localPath,bitmap, activity);
           List<Long> list=gson.fromJson(PreferenceUtils.getString("watermarks",""),new TypeToken<List<Long>>(){}.getType());
           if(list!=null){
               list.add(watermarkId);
               PreferenceUtils.putString2("watermarks",gson.toJson(list));
           }
           List<WaterMarkModel> watermarkModels=gson.fromJson(PreferenceUtils.getString("watermarkModels",""),new TypeToken<List<WaterMarkModel>>(){}.getType());
           if(watermarkModels!=null){
               watermarkModels.add(watermarkModel);
               PreferenceUtils.putString2("watermarkModels",gson.toJson(watermarkModels));
           }

       }
   }
}
