/*
 * Holds the open id, nickname and head image address from a user-info response, and treats the
 * response as successful only when the nickname is non-empty, replacing the inherited check.
 */
package cn.fenvatec.jijiu.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

public class WXUserInfoResult extends YLResult {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getHeadImgurl() {
        return headimgurl;
    }

    public String getNickName() {
        return nickname;
    }

    public String getOpenId() {
        return openid;
    }

    @Override
    public boolean isSuccess() {
        return !TextUtils.isEmpty(getNickName());
    }
}
