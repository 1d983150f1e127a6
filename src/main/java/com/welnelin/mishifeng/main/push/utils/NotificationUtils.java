/*
 * Shows a system notification for a PushMsg, optionally with a large icon downloaded through
 * Fresco. showNotification first makes sure the notification channel exists on Android 8.0 and
 * later. It then either fetches the message's image and builds the notification from the fetch
 * callback, or builds it at once when there is no usable image URL. buildAndNotify does the
 * building and posts the notification under a randomly generated id.
 */
package com.welnelin.mishifeng.main.push.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.push.entity.PushMsg;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Random;

public class NotificationUtils {
    /**
     * Channel id shared by channel creation and every builder; on Android 8.0 and later a
     * notification posted with it needs the channel created first.
     */
    private static String channelId = "default";


    /**
     * A null avatarBitmap just leaves out the large icon, so both the failure path and the
     * no-image path reuse this method.
     */
    private static void buildAndNotify(Context context, NotificationManager notificationManager, String channelId, PendingIntent pendingIntent, PushMsg message, Bitmap avatarBitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setAutoCancel(true);
        builder.setColor(Color.WHITE);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.push_small);
        builder.setShowWhen(true);
        builder.setTicker(message.getTitle());
        builder.setContentText(message.getContent());
        builder.setContentTitle(message.getTitle());
        builder.setContentIntent(pendingIntent);
        if (avatarBitmap != null) {
            builder.setLargeIcon(avatarBitmap);
        }
        Notification notification = builder.build();
        notificationManager.notify(NotificationUtils.generateNotificationId(), notification);
    }

    public static void showNotification(Context context, PendingIntent pendingIntent, PushMsg message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//是8.0则 操作通知模式 下面则为低版本做兼容
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Runs on every call; creating a channel whose id already exists does not fail, so no
            // separate existence check is made.
            @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(channelId, "默认", importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        // Only URLs beginning with "http", which includes https, are fetched; anything else,
        // including null or empty, posts a text-only notification immediately.
        if (!TextUtils.isEmpty(message.getImageUrl()) && message.getImageUrl().startsWith("http")) {
            ImageRequest request = ImageRequest.fromUri(message.getImageUrl());
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
            // The notification is posted from whichever callback fires: with the bitmap on success
            // and without an icon on failure, so a failed download still shows the message. The
            // UI-thread executor runs these callbacks on the main thread.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    buildAndNotify(context, notificationManager, channelId, pendingIntent, message, null);
                }

                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    buildAndNotify(context, notificationManager, channelId, pendingIntent, message, bitmap);
                }
            }, UiThreadImmediateExecutorService.getInstance());
        } else {
            buildAndNotify(context, notificationManager, channelId, pendingIntent, message, null);

        }
    }


    /**
     * Returns a value from 0 to Integer.MAX_VALUE - 1; because ids differ from call to call, a new
     * push is normally added beside earlier notifications rather than replacing one.
     */
    public static int generateNotificationId() {
        return new Random().nextInt(Integer.MAX_VALUE);
    }


}
