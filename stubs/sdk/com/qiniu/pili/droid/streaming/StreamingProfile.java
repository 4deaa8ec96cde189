/*
 * Stand-in for the Qiniu streaming SDK's StreamingProfile (the SDK is not served by a registry):
 * only its nested StreamStatus type is named by the project.
 */
package com.qiniu.pili.droid.streaming;

public class StreamingProfile {
    public static class StreamStatus {
    }
}
