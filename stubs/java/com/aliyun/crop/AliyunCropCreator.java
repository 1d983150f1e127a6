/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.crop), which no registry serves: only the
 * members the app calls. Cropping itself needs the SDK's native codec; what the app asks of it, a
 * video's length, comes from the platform's MediaMetadataRetriever.
 */
package com.aliyun.crop;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.aliyun.crop.supply.AliyunICrop;

public class AliyunCropCreator {

    public static AliyunICrop createCropInstance(Context context) {
        return new AliyunICrop() {
            @Override
            public long getVideoDuration(String path) throws Exception {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (ms == null) {
                        throw new Exception("no duration: " + path);
                    }
                    return Long.parseLong(ms) * 1000L;
                } finally {
                    retriever.release();
                }
            }

            @Override
            public void dispose() {
            }
        };
    }
}
