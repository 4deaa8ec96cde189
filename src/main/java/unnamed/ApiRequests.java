/*
 * Sends a named API call. request signs the caller's map into the c, b, sign triple, and
 * requestWithArgs passes its arguments as given. Both go through send, which creates a Retrofit
 * proxy for the interface, invokes the method reflectively and enqueues the Call, posting every
 * callback to the main thread through ImageLoader. The OkHttp client and one Retrofit per base URL
 * are cached under the class lock and rebuilt when BaseApplication.getApp() returns a different
 * application. ImageLoader supplies baseUrl, signKey, timeout and the debug flag.
 */
package unnamed;

import android.content.Context;

import cn.fenvatec.common.result.YLResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The request helper behind BaseActivity, BaseFragment and BaseDialogFragment.requestApi.
 * <p>
 * The API method is looked up by name on the Retrofit proxy of the interface. Every /jijiu
 * method takes the three form fields: c = unix seconds, b = JSON object of the caller's params,
 * the app's common params and client_id, sign = lower-hex md5(c + b + signKey). Offline, only
 * onNoNetwork runs and nothing is sent; otherwise onPrepare and onStart run before the request,
 * then onResponse (body, null on an HTTP error) or onFailure, all on the main thread. After that
 * the application hears of the response, and of the three session-ending result codes.
 */
public final class ApiRequests {

    public static final int MIN_TIMEOUT_MS = 10000;

    /**
     * Also builds b in buildParams; with HTML escaping off, characters such as < and = are signed
     * and sent unescaped.
     */
    public static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * One Retrofit (with its OkHttp client) per base URL, for the application that built them.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();
    /**
     * The application the cached client was built for; getClient compares it by identity.
     */
    private static Object clientOwner;
    private static OkHttpClient client;

    public static <T> void request(Context context, Class<?> api, String method, Map<String, String> params, ResultCallback<T> callback) {
        // Whole seconds: 12345678 ms gives "12345".
        String c = String.valueOf(System.currentTimeMillis() / 1000);
        String b = buildParams(params);
        // The sign covers exactly the strings that are sent, so reordering params or changing b
        // after this point changes what the server must match.
        String sign = md5(c + b + ImageLoader.getInstance().signKey);
        send(context, api, method, new Object[]{c, b, sign}, callback);
    }

    public static <T> void requestWithArgs(Context context, Class<?> api, String method, String[] args, ResultCallback<T> callback) {
        // No signing and no common params: args go straight to the interface method and must match
        // its parameter count and types, or send reports onFailure with a null call.
        send(context, api, method, args, callback);
    }

    /**
     * The caller's params, then the common params, then client_id.
     */
    public static String buildParams(Map<String, String> params) {
        // Insertion order carries into the JSON. A common param or client_id with the same key as
        // a caller's param replaces its value but keeps the caller's position; a null or empty map
        // still yields the common params and client_id.
        Map<String, Object> all = new LinkedHashMap<>();
        if (params != null) all.putAll(params);
        BaseApplication app = BaseApplication.getApp();
        all.putAll(app.getCommonParams());
        all.put("client_id", app.getClientId());
        return gson.toJson(all);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte d : digest) {
                // Each byte gives two lowercase hex digits, high nibble first. The 0xf mask undoes
                // sign extension, so byte 0xA3 (-93) gives "a3" and the result is always 32
                // characters.
                sb.append(Character.forDigit((d >> 4) & 0xf, 16)).append(Character.forDigit(d & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void send(Context context, Class<?> api, final String method, Object[] args, final ResultCallback<T> callback) {
        final ImageLoader loader = ImageLoader.getInstance();
        // Offline, nothing else runs: no onPrepare, onStart or onApiResponse.
        if (!isNetworkAvailable(context)) {
            loader.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onNoNetwork(null);
                }
            });
            return;
        }
        Call<T> created = null;
        Throwable error = null;
        try {
            // Retrofit requires a base URL ending in a slash; the cache key includes that slash.
            Object service = getRetrofit(loader.baseUrl + "/").create(api);
            // The method is matched by name only. A wrong argument count or type makes invoke
            // throw IllegalArgumentException, which the RuntimeException branch catches.
            created = (Call<T>) findMethod(api, method).invoke(service, args);
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the proxy arrive wrapped; onFailure receives the cause.
            error = e.getCause();
        } catch (IllegalAccessException | RuntimeException e) {
            error = e;
        }
        final Call<T> call = created;
        // Without a Call, onFailure gets a null call, onPrepare and onStart never run, and the
        // application still hears of a failed response.
        if (call == null) {
            final Throwable failure = error;
            loader.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(null, failure);
                    BaseApplication.getApp().onApiResponse(method, false);
                }
            });
            return;
        }
        loader.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Both run on the main thread before enqueue, so the caller holds the Call before
                // any reply can arrive.
                callback.onPrepare(call);
                callback.onStart(call);
                call.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> c, final Response<T> response) {
                        loader.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // body() is null for a non-2xx response, and onResponse still
                                // receives it.
                                T body = response.body();
                                callback.onResponse(call, body);
                                BaseApplication app = BaseApplication.getApp();
                                // A body that is not a YLResult counts as success whenever it is
                                // present; a YLResult counts only when isSuccess() is true.
                                boolean success = body != null && (!(body instanceof YLResult) || ((YLResult) body).isSuccess());
                                app.onApiResponse(method, success);
                                if (body instanceof YLResult) {
                                    YLResult result = (YLResult) body;
                                    int code = result.getCode();
                                    // After the caller's onResponse and onApiResponse, only these
                                    // three codes reach onResultError.
                                    if (YLResult.isShotOff(code) || YLResult.isBanned(code) || YLResult.isReject(code)) {
                                        app.onResultError(code, result.getMsg());
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<T> c, final Throwable t) {
                        loader.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(call, t);
                                BaseApplication.getApp().onApiResponse(method, false);
                            }
                        });
                    }
                });
            }
        });
    }

    public static Method findMethod(Class<?> api, String name) {
        // getMethods includes inherited public methods and has no set order, so among overloads of
        // one name, whichever comes first is used.
        for (Method m : api.getMethods()) {
            if (m.getName().equals(name)) return m;
        }
        throw new IllegalArgumentException("No method " + name + " in " + api.getName());
    }

    public static boolean isNetworkAvailable(Context context) {
        Context ctx = context != null ? context : ImageLoader.getInstance().getContext();
        // Without any Context, the request is attempted anyway; otherwise any network type other
        // than -1 counts as online.
        return ctx == null || BaseActivity.getNetworkType(ctx) != -1;
    }

    /**
     * The shared OkHttp client: timeouts from ImageLoader.timeout (ms, at least MIN_TIMEOUT_MS);
     * proxies come from the JVM's default ProxySelector. A new application builds new clients.
     */
    public static synchronized OkHttpClient getClient() {
        Object owner = BaseApplication.getApp();
        // A new application instance invalidates the cache: the stored Retrofits hold the old
        // client, so they are cleared before the new client is built.
        if (client == null || clientOwner != owner) {
            retrofits.clear();
            clientOwner = owner;
            // A timeout of 3000 ms is raised to 10000, while 15000 stays 15000; the same value
            // serves connect, read and write.
            long timeout = Math.max(ImageLoader.getInstance().timeout, MIN_TIMEOUT_MS);
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
            if (ImageLoader.getInstance().debug) {
                // Logs the method, URL and status of each response; a call whose proceed throws is
                // not logged.
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Response response = chain.proceed(chain.request());
                        Logger2.debug("ApiRequests", chain.request().method() + " " + chain.request().url() + " -> " + response.code());
                        return response;
                    }
                });
            }
            client = builder.build();
        }
        return client;
    }

    public static synchronized Retrofit getRetrofit(String baseUrl) {
        // getClient runs first, so a change of application clears the cache before this lookup;
        // both methods share the class lock.
        OkHttpClient okHttpClient = getClient();
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
