/*
 * Gives every reply type a shared code and message, with checks for success and for the three
 * codes that end the session. Reply classes extend it and add their own data field, as
 * UnreadMessageResult does.
 */
package cn.fenvatec.common.result;

import com.dalritec.core.base.result.BaseResult;

/**
 * The envelope of every server reply: code 0 is success, msg is the text to show. Three codes
 * end the session: the account was signed in elsewhere, banned, or refused service.
 */
public class YLResult extends BaseResult {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_SHOT_OFF = 1001;
    public static final int CODE_BANNED = 1002;
    public static final int CODE_REJECT = 1003;

    /**
     * Starts at -1, so a reply without a code field is never taken for success.
     */
    private int code = -1;
    private String msg;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * These checks are static and take a bare code, so no parsed result is needed to test one.
     */
    public static boolean isShotOff(int code) {
        return code == CODE_SHOT_OFF;
    }

    public static boolean isBanned(int code) {
        return code == CODE_BANNED;
    }

    public static boolean isReject(int code) {
        return code == CODE_REJECT;
    }

    /**
     * What a web page hands the JS bridge: the action type.
     */
    public static class JSBridgeData {
        public String type;
    }
}
