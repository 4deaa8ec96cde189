package unnamed;

/**
 * The answer to a request, always on the main thread. Before the request goes out onPrepare and
 * then onStart run (both: show loading); then exactly one of onNoNetwork (offline, nothing sent;
 * for ImageLoader.load: ended without a bitmap), onFailure (transport or parse failure) or
 * onResponse (a reply arrived; result may be null or not successful).
 */
public interface ResultCallback<T> {

    void onFailure(ApiCall<T> call, Throwable error);

    void onNoNetwork(ApiCall<T> call);

    void onPrepare(ApiCall<T> call);

    void onResponse(ApiCall<T> call, T result);

    void onStart(ApiCall<T> call);
}
