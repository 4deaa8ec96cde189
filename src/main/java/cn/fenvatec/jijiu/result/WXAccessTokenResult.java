/*
 * Holds the access token and open id from a token response, and counts the response as successful
 * only when the access token is non-empty, replacing the inherited success check.
 */
package cn.fenvatec.jijiu.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

public class WXAccessTokenResult extends YLResult {
    private String access_token;
    private String openid;

    public String getAccessToken() {
        return access_token;
    }

    public String getOpenId() {
        return openid;
    }

    @Override
    public boolean isSuccess() {
        return !TextUtils.isEmpty(getAccessToken());
    }
}
