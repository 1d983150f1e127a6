/*
 * Handles the download of one watermark image when no watermark list was stored yet. A non-null
 * bitmap is saved under a file name built from the watermark id. The id and its model are then
 * appended to the JSON lists in preferences under "watermarks" and "watermarkModels". Each list is
 * read, extended and written back, and a stored list that parses to null is replaced by a new
 * empty one. onStart does nothing.
 */
package com.welnelin.mishifeng.common.view;

import android.graphics.Bitmap;

import com.welnelin.mishifeng.common.model.WaterMarkModel;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.vendor.RpcEngine;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

class WatermarkDownloadListener implements RpcEngine.OnBitmapDownloadedListener {
   final ViewOrEditPhotoActivity activity;
   final long watermarkId;
   final Gson gson;
   final WaterMarkModel watermarkModel;

   WatermarkDownloadListener(ViewOrEditPhotoActivity activity, long watermarkId, Gson gson, WaterMarkModel watermarkModel) {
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
       String localPath="watermark_" + watermarkId + ".png";//这里生成file  format :  watermark_1.png watermark_2.png
       if(bitmap!=null){
           BitmapUtils.saveBitmap(localPath,bitmap, activity);
           List<Long> list=gson.fromJson(PreferenceUtils.getString("watermarks",""),new TypeToken<List<Long>>(){}.getType());
           if(list==null) list=new ArrayList<>();
           // Read, append and write back. If nothing is stored yet, a new list is
           // started.
           if(list!=null){
               list.add(watermarkId);
               PreferenceUtils.putString2("watermarks",gson.toJson(list));
           }
           // The model list follows the same read, append and write steps as the id list, starting
           // from an empty list when nothing parses.
           List<WaterMarkModel> watermarkModels=gson.fromJson(PreferenceUtils.getString("watermarkModels",""),new TypeToken<List<WaterMarkModel>>(){}.getType());
           if(watermarkModels==null) watermarkModels=new ArrayList<>();
           if(watermarkModels!=null){
               watermarkModels.add(watermarkModel);
               PreferenceUtils.putString2("watermarkModels",gson.toJson(watermarkModels));
           }
       }
   }
}
