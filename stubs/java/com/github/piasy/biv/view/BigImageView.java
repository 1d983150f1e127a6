/*
 * Stand-in for BigImageView (com.github.piasy:BigImageViewer), which no registry serves: only the
 * members the app calls. It shows one image from a file or http(s) Uri in a zoomable
 * SubsamplingScaleImageView; downloads go to the app's cache directory and are reused from there.
 */
package com.github.piasy.biv.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.loader.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BigImageView extends FrameLayout {
    private static final int TYPE_STILL = 0;
    private static final int TYPE_GIF = 1;
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "BigImageView-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrescoImageViewFactory imageViewFactory;
    private ImageLoader.Callback callback;
    private SubsamplingScaleImageView ssiv;
    private View imageView;
    /**
     * Bumped by every showImage, so the results of an older load are dropped.
     */
    private int request;

    public BigImageView(Context context) {
        this(context, null);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageViewFactory(FrescoImageViewFactory imageViewFactory) {
        this.imageViewFactory = imageViewFactory;
    }

    public void setImageLoaderCallback(ImageLoader.Callback callback) {
        this.callback = callback;
    }

    /**
     * The subsampling view showing the current still image; null before an image is shown or
     * while an animated one is.
     */
    public SubsamplingScaleImageView getSSIV() {
        return ssiv;
    }

    /**
     * Loads and shows the image: a file Uri is read in place, an http(s) Uri is downloaded to the
     * cache first (or taken from it).
     */
    public void showImage(Uri uri) {
        final int id = ++request;
        final ImageLoader.Callback cb = callback;
        final Context appContext = getContext().getApplicationContext();
        if (cb != null) {
            cb.onStart();
        }
        // Loading here runs on one shared background thread, and downloads go through
        // HttpURLConnection; the library's BigImageView instead hands the Uri to the ImageLoader
        // given to BigImageViewer.initialize, such as a Glide or Fresco one.
        LOADER.execute(() -> {
            try {
                String scheme = uri.getScheme();
                File file;
                boolean cached;
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    file = cacheFile(appContext, uri.toString());
                    cached = file.length() > 0;
                    if (!cached) {
                        download(uri.toString(), file, id, cb);
                    }
                } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                    file = new File(uri.getPath());
                    if (!file.isFile()) {
                        throw new FileNotFoundException(file.getPath());
                    }
                    cached = true;
                } else {
                    throw new IllegalArgumentException("unsupported image uri: " + uri);
                }
                int type = isGif(file) ? TYPE_GIF : TYPE_STILL;
                mainHandler.post(() -> {
                    if (id != request) {
                        return;
                    }
                    if (cb != null) {
                        cb.onFinish();
                        if (cached) {
                            cb.onCacheHit(type, file);
                        } else {
                            cb.onCacheMiss(type, file);
                        }
                    }
                    display(file, type);
                    if (cb != null) {
                        cb.onSuccess(file);
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (id == request && cb != null) {
                        cb.onFinish();
                        cb.onFail(e);
                    }
                });
            }
        });
    }

    private void display(File file, int type) {
        if (imageView != null) {
            removeView(imageView);
        }
        View animated = null;
        if (type == TYPE_GIF && imageViewFactory != null) {
            animated = imageViewFactory.createAnimatedImageView(getContext(), file);
        }
        if (animated != null) {
            ssiv = null;
            imageView = animated;
        } else {
            ssiv = new SubsamplingScaleImageView(getContext());
            ssiv.setImage(ImageSource.uri(Uri.fromFile(file)));
            imageView = ssiv;
        }
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void download(String url, File target, int id, ImageLoader.Callback cb) throws IOException {
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0 && cb != null) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mainHandler.post(() -> {
                                if (id == request) {
                                    cb.onProgress(percent);
                                }
                            });
                        }
                    }
                }
            }
            if (!partial.renameTo(target)) {
                throw new IOException("can't move the download to " + target);
            }
        } finally {
            connection.disconnect();
            partial.delete();
        }
    }

    private static File cacheFile(Context context, String url) throws IOException {
        File dir = new File(context.getCacheDir(), "biv");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static boolean isGif(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }
}
