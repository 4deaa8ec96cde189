/*
 * Replaces this device's JPush tag set with a set holding one tag, or with an empty set when the
 * tag is null or empty. The application context comes from BaseApplication.
 */
package unnamed;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dalritec.core.base.BaseApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Gives this device the push tag the server hands out at login; an empty tag clears the tags.
 */
public final class PushTagHelper {

    public static void setTag(String tag) {
        Set<String> tags = new HashSet<>();
        if (!TextUtils.isEmpty(tag)) tags.add(tag);
        JPushInterface.setTags(BaseApplication.getApp(), 1, tags);
    }
}
