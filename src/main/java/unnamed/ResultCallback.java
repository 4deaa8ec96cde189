/*
 * Generic over the reply type T. Every method receives the retrofit Call the answer belongs to, so
 * one receiver can tell concurrent requests apart.
 */
package unnamed;

import retrofit2.Call;

/**
 * The answer to a request, always on the main thread. Before the request goes out onPrepare and
 * then onStart run (both: show loading); then exactly one of onNoNetwork (offline, nothing sent;
 * for ImageLoader.load: ended without a bitmap), onFailure (transport or parse failure) or
 * onResponse (a reply arrived; result may be null or not successful).
 */
public interface ResultCallback<T> {

    void onFailure(Call<T> call, Throwable error);

    void onNoNetwork(Call<T> call);

    void onPrepare(Call<T> call);

    void onResponse(Call<T> call, T result);

    void onStart(Call<T> call);
}
