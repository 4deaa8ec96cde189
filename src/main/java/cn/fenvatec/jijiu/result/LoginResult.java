/*
 * Wraps a Login payload and exposes its fields through getters that return an empty string when
 * the payload is absent. getUserAuthInfo converts the same payload into a
 * UserInfoResult.UserAuthInfo by writing it to JSON with Gson and reading it back, so only fields
 * whose JSON names match that class carry over.
 */
package cn.fenvatec.jijiu.result;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class LoginResult extends YLResult {
    private Login data;

    public String getHeadImage() {
        // A present payload with a null field still yields null here, not an empty string.
        if (data == null) return "";
        return data.head_image;
    }

    public String getJpushTag() {
        if (data == null) return "";
        return data.jpushTag;
    }

    public String getName() {
        if (data == null) return "";
        return data.name;
    }

    public String getToken() {
        if (data == null) return "";
        return data.token;
    }

    public String getUid() {
        if (data == null) return "";
        return data.uid;
    }

    public UserInfoResult.UserAuthInfo getUserAuthInfo() {
        try {
            Gson gson = new Gson();
            // With no payload, "{}" parses into a UserAuthInfo with default field values instead
            // of null; a JsonSyntaxException yields null.
            String json = "{}";
            if (data != null) {
                json = gson.toJson(data);
            }
            return gson.fromJson(json, UserInfoResult.UserAuthInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static class Login {
        private String head_image;
        private String jpushTag;
        private String name;
        private String token;
        private String uid;

        public String getHeadImage() {
            return head_image;
        }

        public String getJpushTag() {
            return jpushTag;
        }

        public String getName() {
            return name;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }
    }
}
