/*
 * Stand-in for the Qiniu ByteDance effect plugin's ComposerMode (not served by a registry).
 */
package com.qiniu.bytedanceplugin.model;

public enum ComposerMode {
    ALONE
}
