/*
 * Carries the user type of the login reply on top of the common envelope. The field keeps the
 * reply's head_image key so that parsing matches it, while the getter has a camel-case name.
 */
package cn.fenvatec.jijiu.result;

import cn.fenvatec.common.result.YLResult;

public class UserInfoResult extends YLResult {

    /**
     * The signed-in user, kept in SP as JSON; the field names are those of the login reply.
     */
    public static class UserAuthInfo {
        private String uid;
        private String token;
        private String name;
        private String head_image;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public String getHeadImage() {
            return head_image;
        }
    }
}
