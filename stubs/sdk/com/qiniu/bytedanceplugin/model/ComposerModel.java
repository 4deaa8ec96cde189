/*
 * Stand-in for the Qiniu ByteDance effect plugin's ComposerModel (not served by a registry): one
 * effect resource and the key of its intensity.
 */
package com.qiniu.bytedanceplugin.model;

public class ComposerModel {
    private String filePath;
    private String key;

    public ComposerModel(String filePath, String key) {
        this.filePath = filePath;
        this.key = key;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getKey() {
        return key;
    }
}
