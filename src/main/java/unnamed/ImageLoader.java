/*
 * A single shared instance keeps the server settings that initialize stores and does the image and
 * file work. load hops between the main thread and a pool of two daemon threads through runOnMain
 * and getExecutor. fetchBitmap reads http(s) addresses with HttpURLConnection and all other
 * addresses through the content resolver. downloadFile streams through the OkHttp client from
 * ApiRequests into a file, while Fresco serves loadImage and clearImageCache. getContext falls
 * back to BaseApplication.getApp() before initialize runs, and the pool and the main handler are
 * created on first use under the instance lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Images through Fresco, and the server settings the request layer reads: base URL (no trailing
 * '/'), sign key, timeout and debug flag, set once the privacy policy is accepted.
 */
public final class ImageLoader {

    /**
     * Created eagerly when the class loads, and getInstance returns this same object.
     */
    public static final ImageLoader instance = new ImageLoader();

    /**
     * Download ids come from incrementAndGet, so the first id is 1 and each later call gets one
     * more, even when calls come from several threads.
     */
    private static final AtomicLong downloadIds = new AtomicLong();

    /**
     * Holds the application context, and it stays null until initialize runs. Readers go through
     * getContext so they still get a context before that.
     */
    public Context context;
    public String baseUrl;
    public String signKey;
    public long timeout;
    public boolean debug;
    /**
     * load and downloadFile share this pool, so at most two fetches or downloads run at once and
     * the rest wait in its queue.
     */
    public ExecutorService executor;
    public Handler mainHandler;

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Stores only the application context, so no activity is held. A repeated call just overwrites
     * the settings, because Fresco is started only when it has not been started yet.
     */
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
     * data is no image, or onFailure. The Call argument is null.
     */
    public void load(final String url, final ResultCallback<Bitmap> callback) {
        // The whole sequence is first sent to the main thread, so onPrepare and onStart always run
        // there. The network check also happens there, before any work goes to the pool.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onPrepare(null);
                callback.onStart(null);
                // Only http(s) needs the network, so file and content addresses still load while
                // offline.
                if (isRemote(url) && !isNetworkAvailable()) {
                    callback.onNoNetwork(null);
                    return;
                }
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocks on the pool thread. A null result means the data did not
                            // decode, and the main thread reports it through onNoNetwork.
                            final Bitmap bitmap = fetchBitmap(url);
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap == null) callback.onNoNetwork(null);
                                    else callback.onResponse(null, bitmap);
                                }
                            });
                        } catch (final Throwable t) {
                            // Throwable is caught, so errors such as OutOfMemoryError during
                            // decoding also reach onFailure instead of ending the pool thread.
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

    /**
     * Synchronized, so two threads calling for the first time still end up with one pool. The
     * threads are daemons named "ImageLoader".
     */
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
        // On the main thread the action runs at once, so a caller there sees its callbacks
        // synchronously. Any other thread posts the action instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }
        synchronized (this) {
            // The handler is created once under the lock. After that it is only read, so the post
            // can happen outside the lock.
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
        // With no context the network counts as available. Otherwise a network type of -1 is the
        // only value taken as offline.
        return ctx == null || BaseActivity.getNetworkType(ctx) != -1;
    }

    /**
     * null when the data is no image.
     */
    public Bitmap fetchBitmap(String url) throws IOException {
        // A null or empty url yields null, which load reports the same way as data that is not an
        // image.
        if (url == null || url.length() == 0) return null;
        InputStream in;
        HttpURLConnection connection = null;
        if (isRemote(url)) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // These fixed 15-second connect and read limits do not use the timeout field.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            // Any status outside 200..299 throws. For example, a 404 gives "HTTP 404 for <url>",
            // and so does a redirect that HttpURLConnection does not follow, such as http to
            // https.
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = connection.getInputStream();
        } else {
            // Non-remote addresses go to ContentResolver.openInputStream, which handles content
            // and file addresses.
            Context ctx = getContext();
            if (ctx == null) throw new IOException("no context for " + url);
            in = ctx.getContentResolver().openInputStream(Uri.parse(url));
            if (in == null) throw new IOException("cannot open " + url);
        }
        // The stream is closed and the connection dropped even when decoding throws. A failure
        // while closing is ignored, so it cannot replace the decoded result.
        try {
            // BitmapFactory.decodeStream returns null when the bytes are not an image, and that
            // null is what reaches the caller.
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
     * Shows the image at url in the view; a null or empty url clears it.
     */
    public void loadImage(SimpleDraweeView view, String url) {
        // TextUtils.isEmpty covers both null and "", and a null Uri makes the view show nothing.
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    /**
     * Downloads url on a background thread into the app's external Download folder (the cache
     * folder when there is none) as fileName. Progress goes to the listener as a percentage,
     * 0..100, on the main thread; 100 once the file is complete. Returns the download's id.
     */
    public long downloadFile(final String fileName, final String url, final DownloadProgressListener listener) {
        // The id is taken before the task is queued, so the caller gets it right away while the
        // download is still waiting for a pool thread.
        final long id = downloadIds.incrementAndGet();
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context ctx = getContext();
                    // getExternalFilesDir returns null when external storage is unavailable. An
                    // existing file with the same name is overwritten, because the output stream
                    // does not append.
                    File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (dir == null) dir = ctx.getCacheDir();
                    if (!dir.exists()) dir.mkdirs();
                    File file = new File(dir, fileName);
                    Request request = new Request.Builder().url(url).build();
                    try (Response response = ApiRequests.getClient().newCall(request).execute()) {
                        ResponseBody body = response.body();
                        // A non-2xx response or a missing body throws, and the catch below handles
                        // it.
                        if (!response.isSuccessful() || body == null) {
                            throw new IOException("HTTP " + response.code() + " for " + url);
                        }
                        // contentLength is -1 when the server sends no length.
                        long total = body.contentLength();
                        long done = 0;
                        long reported = -1;
                        byte[] buffer = new byte[8192];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                done += n;
                                // For example, with total 1,000,000 and done 8,192, the result is
                                // 819,200 / 1,000,000, which truncates to 0. With no known length
                                // the value stays 0 for the whole download.
                                long percent = total > 0 ? Math.min(100, done * 100 / total) : 0;
                                // Only changes below 100 are posted, so each percentage reaches
                                // the listener at most once. 100 is held back until the file is
                                // closed.
                                if (percent != reported && percent < 100) {
                                    reported = percent;
                                    postProgress(listener, percent);
                                }
                            }
                        }
                        // Runs after the inner try has closed the output stream, so 100 means the
                        // file is fully written.
                        postProgress(listener, 100);
                    }
                } catch (Throwable t) {
                    // Any failure is only logged, and the listener gets no further progress.
                    Logger2.e("ImageLoader", "download failed: " + url + " " + t);
                }
            }
        });
        return id;
    }

    private void postProgress(final DownloadProgressListener listener, final long percent) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }

    /**
     * Empties Fresco's memory and disk caches; nothing to do before initialize.
     */
    public void clearImageCache() {
        if (Fresco.hasBeenInitialized()) Fresco.getImagePipeline().clearCaches();
    }
}
