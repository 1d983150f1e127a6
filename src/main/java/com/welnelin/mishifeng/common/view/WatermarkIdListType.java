/*
 * Gson type token describing a list of Long watermark ids, used to parse the stored id list.
 */
package com.welnelin.mishifeng.common.view;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class WatermarkIdListType extends TypeToken<List<Long>> {
   WatermarkIdListType(ViewOrEditPhotoActivity activity) {
   }
}
