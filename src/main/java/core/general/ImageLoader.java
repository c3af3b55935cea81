package core.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import core.exceptions.ExceptionsManager;
import core.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from a URL or a local file path. Downloads are kept as files in the app's cache
 * dir, decoded bitmaps in a memory cache shared by every loader. DisplayImage shows the stub
 * image at once and the loaded one when it is ready, unless the view was asked for another image
 * in between.
 */
public class ImageLoader {

    // Decoded images are scaled down by powers of two until no side is above this size.
    private static final int REQUIRED_SIZE = 1024;

    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final int stubResId, final ImageView imageView) {
        try {
            imageViews.put(imageView, url);
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }

            imageView.setImageResource(stubResId);
            executorService.submit(() -> {
                final Bitmap loaded = GetBitmap(url);
                if (loaded != null)
                    memoryCache.put(url, loaded);
                handler.post(() -> {
                    // A view reused for another image meanwhile keeps that one.
                    if (!url.equals(imageViews.get(imageView)))
                        return;
                    if (loaded != null)
                        imageView.setImageBitmap(loaded);
                    else
                        imageView.setImageResource(stubResId);
                });
            });
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "DisplayImage");
        }
    }

    /**
     * Reads the image synchronously (call it off the UI thread for a URL); null when it cannot be
     * read or decoded.
     */
    public Bitmap GetBitmap(String url) {
        try {
            if (url.startsWith("file:"))
                return decodeFile(new File(Uri.parse(url).getPath()));
            if (!url.contains("://"))
                return decodeFile(new File(url));

            File cached = new File(cacheDir, String.valueOf(url.hashCode()));
            Bitmap bitmap = cached.exists() ? decodeFile(cached) : null;
            if (bitmap != null)
                return bitmap;

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            try {
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(cached);
                Utilities.CopyStream(is, os);
                os.close();
                is.close();
            } finally {
                conn.disconnect();
            }
            return decodeFile(cached);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "GetBitmap");
            return null;
        }
    }

    private Bitmap decodeFile(File f) throws Exception {
        if (!f.exists())
            return null;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(f);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();

        int scale = 1;
        int width = bounds.outWidth, height = bounds.outHeight;
        while (width / 2 >= REQUIRED_SIZE || height / 2 >= REQUIRED_SIZE) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        in = new FileInputStream(f);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
