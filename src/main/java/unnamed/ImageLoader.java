package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalritec.core.base.BaseApplication;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Images through Fresco, and the server settings the request layer reads: base URL (no trailing
 * '/'), sign key, timeout and debug flag, set once the privacy policy is accepted.
 */
public final class ImageLoader {

    public static final ImageLoader instance = new ImageLoader();

    public Context context;
    public String baseUrl;
    public String signKey;
    public long timeout;
    public boolean debug;
    public ExecutorService executor;
    public Handler mainHandler;

    public static ImageLoader getInstance() {
        return instance;
    }

    public void initialize(Context app, String baseUrl, String signKey, long timeout, boolean debug) {
        this.context = app.getApplicationContext();
        this.baseUrl = baseUrl;
        this.signKey = signKey;
        this.timeout = timeout;
        this.debug = debug;
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(context);
    }

    /**
     * Fetches and decodes one image (http(s), file or content address) off the main thread; the
     * bitmap is the caller's own, so it may recycle it. Slots run on the main thread: onPrepare
     * and onStart first, then onResponse with the bitmap, onNoNetwork when offline or when the
     * data is no image, or onFailure. The ApiCall argument is null.
     */
    public void load(final String url, final ResultCallback<Bitmap> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onPrepare(null);
                callback.onStart(null);
                if (isRemote(url) && !isNetworkAvailable()) {
                    callback.onNoNetwork(null);
                    return;
                }
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bitmap = fetchBitmap(url);
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap == null) callback.onNoNetwork(null);
                                    else callback.onResponse(null, bitmap);
                                }
                            });
                        } catch (final Throwable t) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(null, t);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ImageLoader");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    public void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }
        synchronized (this) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(action);
    }

    public static boolean isRemote(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public Context getContext() {
        return context != null ? context : BaseApplication.getApp();
    }

    public boolean isNetworkAvailable() {
        Context ctx = getContext();
        if (ctx == null) return true;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * null when the data is no image.
     */
    public Bitmap fetchBitmap(String url) throws IOException {
        if (url == null || url.length() == 0) return null;
        InputStream in;
        HttpURLConnection connection = null;
        if (isRemote(url)) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = connection.getInputStream();
        } else {
            Context ctx = getContext();
            if (ctx == null) throw new IOException("no context for " + url);
            in = ctx.getContentResolver().openInputStream(Uri.parse(url));
            if (in == null) throw new IOException("cannot open " + url);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Empties Fresco's memory and disk caches; nothing to do before initialize.
     */
    public void clearImageCache() {
        if (Fresco.hasBeenInitialized()) Fresco.getImagePipeline().clearCaches();
    }
}
