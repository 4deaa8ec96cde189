/*
 * Stand-in for the JPush (Jiguang) SDK's JCommonService, the service an app subclasses so that
 * JCore can keep its push connection alive (the SDK is not served by a registry). Here it is a
 * plain service that accepts no binding.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
