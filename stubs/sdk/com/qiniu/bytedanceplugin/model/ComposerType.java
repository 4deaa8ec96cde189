/*
 * Stand-in for the Qiniu ByteDance effect plugin's ComposerType (not served by a registry).
 */
package com.qiniu.bytedanceplugin.model;

public enum ComposerType {
    BEAUTY, RESHAPE
}
