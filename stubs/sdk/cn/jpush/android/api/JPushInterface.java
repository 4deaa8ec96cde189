/*
 * Stand-in for the JPush (Jiguang push) SDK's JPushInterface (the SDK is not served by a
 * registry). Only the members the app calls: the tag and alias operations are logged under the
 * tag "JPushInterface"; nothing is sent to a push server.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    /**
     * Nothing follows the log line here, unlike JPush, which reports the tag result to the app's
     * JPushMessageReceiver.
     */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        Log.i("JPushInterface", "setTags sequence=" + sequence + " tags=" + tags);
    }

    public static void deleteAlias(Context context, int sequence) {
        Log.i("JPushInterface", "deleteAlias sequence=" + sequence);
    }
}
