/*
 * Stand-in for the Qiniu short-video SDK's PLVideoSaveListener (the SDK is not served by a
 * registry).
 */
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String filePath);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
