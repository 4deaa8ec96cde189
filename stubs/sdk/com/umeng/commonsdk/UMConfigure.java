/*
 * Stand-in for the Umeng analytics SDK's UMConfigure (the SDK is not served by a registry).
 * preInit only records the channel; no data is collected or sent.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static String sChannel = "";

    public static void preInit(Context context, String appKey, String channel) {
        sChannel = channel == null ? "" : channel;
    }
}
