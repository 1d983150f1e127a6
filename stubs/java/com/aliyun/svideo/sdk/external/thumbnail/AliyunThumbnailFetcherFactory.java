/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.sdk), which no registry serves: only
 * the members the app calls. The fetcher reads frames with the platform's MediaMetadataRetriever on
 * a worker thread and cuts them to the set size (the middle of the frame); a frame that cannot be
 * read is reported with onError(ERROR_NO_FRAME).
 */
package com.aliyun.svideo.sdk.external.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AliyunThumbnailFetcherFactory {
    public static final int ERROR_NO_FRAME = -1;

    public static AliyunIThumbnailFetcher createThumbnailFetcher() {
        return new Fetcher();
    }

    private static class Fetcher implements AliyunIThumbnailFetcher {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService worker = Executors.newSingleThreadExecutor();
        private volatile String path;
        private volatile int width;
        private volatile int height;

        @Override
        public int addVideoSource(String path, long startTime, long endTime, long overlapTime) {
            this.path = path;
            return 0;
        }

        @Override
        public int setParameters(int width, int height, CropMode cropMode, VideoDisplayMode displayMode, int cacheSize) {
            this.width = width;
            this.height = height;
            return 0;
        }

        @Override
        public long getTotalDuration() {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return ms == null ? 0 : Long.parseLong(ms);
            } catch (RuntimeException e) {
                return 0;
            } finally {
                release(retriever);
            }
        }

        @Override
        public int requestThumbnailImage(long[] times, OnThumbnailCompletion callback) {
            worker.execute(() -> {
                for (long time : times) {
                    Bitmap frame = frameAt(time);
                    mainHandler.post(() -> {
                        if (frame != null) {
                            callback.onThumbnailReady(frame, time);
                        } else {
                            callback.onError(ERROR_NO_FRAME);
                        }
                    });
                }
            });
            return 0;
        }

        private Bitmap frameAt(long timeMs) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null || width <= 0 || height <= 0) {
                    return frame;
                }
                return ThumbnailUtils.extractThumbnail(frame, width, height);
            } catch (RuntimeException e) {
                return null;
            } finally {
                release(retriever);
            }
        }

        private static void release(MediaMetadataRetriever retriever) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void release() {
            worker.shutdownNow();
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
